/*
 * Tests the static XmppConnection helper, which builds its connection from the imAddress stored in
 * WeaverApplication.mPref, and also tests the ProtobufMessage stanza. The first test shows there
 * is no connection without an address. With an address, the service name is the host of the stored
 * URL, and connecting fails. The second test serialises a ProtobufMessage and reads it back with
 * Smack's parser. tearDown closes the shared connection and clears mPref so neither carries into
 * the next test.
 */
package com.zalmevel.platform.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

import weaver.fw.com.WeaverApplication;

@RunWith(RobolectricTestRunner.class)
public class XmppConnectionTest {

    @After
    public void tearDown() {
        XmppConnection.closeConnection();
        WeaverApplication.mPref = null;
    }

    @Test
    public void withoutAnAddressThereIsNoConnectionAndAnUnreachableServerLeavesItUnconnected() {
        // mPref is set before any helper call because the helper reads the address from it.
        WeaverApplication.mPref = RuntimeEnvironment.getApplication().getSharedPreferences("mPref", Context.MODE_PRIVATE);
        // No imAddress has been stored yet, so there is nothing to build a connection from.
        assertNull(XmppConnection.getConnection());
        assertFalse(XmppConnection.isConnected());

        // a name that never resolves (RFC 2606), so no XMPP server running beside the test answers
        WeaverApplication.mPref.edit().putString("imAddress", "http://xmpp.invalid:8999/").commit();
        XMPPTCPConnection connection = XmppConnection.getConnection();
        // The service name is the host alone, without the scheme, port or trailing slash.
        assertEquals("xmpp.invalid", connection.getServiceName());
        try {
            connection.connect();
            fail("nothing serves XMPP here");
        } catch (Exception expected) {
            // the unreachable server's path: connect fails
        }
        // After the failed connect, isConnected stays false and isLogin for the user is false as
        // well.
        assertFalse(XmppConnection.isConnected());
        assertFalse(XmppConnection.isLogin("u1"));
    }

    @Test
    public void aProtobufMessageIsAStanzaThatSmacksParserReads() throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // Namespace processing is on so the extension element is read together with its namespace.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(new ProtobufMessage("1002@127.0.0.1", Message.Type.chat).toXML().toString()));
        // next() moves the parser onto the message start tag, which is where parseMessage begins.
        parser.next();
        Message message = (Message) PacketParserUtils.parseMessage(parser);
        // Three things survive the round trip: the one extension named protobuf, the recipient and
        // the chat type.
        assertEquals("protobuf", message.getExtensions().iterator().next().getElementName());
        assertEquals("1002@127.0.0.1", message.getTo());
        assertEquals(Message.Type.chat, message.getType());
    }
}
