/*
 * Round-trips a CreateGroupIQ through XML. The request carries JSON inside a namespaced query
 * element. Once JsonQueryIQ's providers are registered, the same XML retyped as a result parses
 * back into a JsonQueryIQ.Result. That result's child XML, minus its closing tag, is the request's
 * JSON.
 */
package com.zalmevel.platform.xmpp.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JsonQueryIQTest {

    /**
     * Parses one IQ from xml with Smack's own parser and passes no connection. next() puts the
     * parser on the iq start tag, which parseIQ starts from.
     */
    private static IQ parse(String xml) throws Exception {
        XmlPullParser parser = PacketParserUtils.newXmppParser();
        parser.setInput(new StringReader(xml));
        parser.next();
        return PacketParserUtils.parseIQ(parser, null);
    }

    @Test
    public void aRequestsQueryComesBackThroughTheProviderAsTheJsonTheMessageServiceParses() throws Exception {
        // The group name holds '&' and '<', so the checks below show it survives the XML and comes
        // back unchanged in the JSON.
        CreateGroupIQ request = new CreateGroupIQ("R&D <team>", "u1", "", Arrays.asList("u2", "u3"),
                SetEncrptyGroupIQ.GroupEncrptyType.ENCRPTY_GROUP);
        request.setType(IQ.Type.SET);
        String xml = request.toXML().toString();
        assertTrue(xml, xml.contains("<query xmlns=\"http://zalmevel.com.cn/createGroup\">"));

        // Registration comes before parse so the query element is handed to JsonQueryIQ's
        // provider.
        JsonQueryIQ.registerProviders();
        // The server answers a request with the same query element and the request's id.
        IQ reply = parse(xml.replace("type='set'", "type='result'").replace("type=\"set\"", "type=\"result\""));

        assertEquals(IQ.Type.RESULT, reply.getType());
        assertEquals(request.getPacketID(), reply.getPacketID());
        assertEquals("http://zalmevel.com.cn/createGroup", ((JsonQueryIQ.Result) reply).getNamespace());
        // MessageService strips "</query>" and reads the rest as a JSON object.
        JSONObject json = new JSONObject(reply.getChildElementXML().toString().replace("</query>", ""));
        assertEquals("R&D <team>", json.getString("groupName"));
        assertEquals("u3", json.getJSONArray("ids").getString(1));
        // The ENCRPTY_GROUP type is written into the JSON as the number 2.
        assertEquals(2, json.getInt("encrptyType"));
    }
}
