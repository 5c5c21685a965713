/*
 * Builds an XMPP message stanza whose only child is a protobuf element instead of a body. toXML
 * writes the usual message attributes, then serialises a Person record and embeds its bytes as
 * that element's text.
 */
package com.zalmevel.platform.xmpp;

import com.jinwei.test.pb.BaseProto;

import java.io.UnsupportedEncodingException;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ProtobufMessage extends Message {

    public ProtobufMessage(String to, Type type) {
        super(to, type);
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder builder = new XmlStringBuilder();
        builder.halfOpenElement("message");
        builder.xmlnsAttribute(getXmlns());
        builder.xmllangAttribute(getLanguage());
        addCommonAttributes(builder);
        // Normal is the default message type in XMPP, so the type attribute is written only for
        // other types.
        if (getType() != Type.normal) {
            builder.attribute("type", getType());
        }
        builder.rightAngelBracket();
        try {
            // The record is rebuilt with the same name and id on every call, whatever the message
            // itself holds.
            BaseProto.Person.Builder builder1 = BaseProto.Person.newBuilder();
            builder1.setName("张三");
            builder1.setId(9898);
            BaseProto.Person person = builder1.build();
            byte[] bytes = person.toByteArray();
            // Protobuf bytes carried as a Latin-1 string so each byte maps to one char
            builder.optElement("protobuf", new String(bytes, "ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        builder.closeElement("message");
        return builder;
    }

}
