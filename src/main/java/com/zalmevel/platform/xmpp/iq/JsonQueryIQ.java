package com.zalmevel.platform.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.Collection;
import java.util.Map;

/**
 * The request packets of the message server: an IQ whose child element is
 * {@code <query xmlns="http://zalmevel.com.cn/NAME">JSON</query>}, the JSON object holding the
 * request's fields. The server answers with the same element, holding the reply's JSON; the
 * Provider (registered for every NAME by registerProviders) reads it back into a Result, whose
 * child element text is that JSON alone, as MessageService's packet listener parses it.
 */
public abstract class JsonQueryIQ extends IQ {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE_PREFIX = "http://zalmevel.com.cn/";

    /** The query names of all request packets, for registering the provider. */
    public static final String[] NAMES = {
            "addGroupMembers",
            "changeGroupAdmin",
            "changeGroupIcon",
            "changeGroupName",
            "commonMembersAddGroupUser",
            "createGroup",
            "createGroupWords",
            "createVoice",
            "deleteDing",
            "deleteDiscussionAllFlags",
            "deleteDiscussionFlag",
            "deleteGroupManager",
            "deleteGroupMembers",
            "disbandGroup",
            "exitGroup",
            "getAllGroupNotices",
            "getBiDaMessageCount",
            "getConversation",
            "getDingDetail",
            "getDiscussionByMemberIds",
            "getDiscussionFlag",
            "getGroupMembers",
            "getHistoryMessages",
            "getMessageByType",
            "getMessageReadCount",
            "getMessageReadInfo",
            "getMyConversationAll",
            "getNotices",
            "getPrivateEncrptyGroup",
            "getPushKeys",
            "getPushSetting",
            "getUniteMessage",
            "getUserOnLineStatus",
            "pcLoginMsg",
            "pushSetting",
            "qrCodeAddGroupUser",
            "requestAllHistoryMessage",
            "saveUniteMessage",
            "searchMessageContains",
            "searchMessage",
            "seeHistoryMessage",
            "setAppPush",
            "setDisableMsgRead",
            "setDisableWords",
            "setDiscussionFlag",
            "setEncrptyGroup",
            "setFlagsById",
            "setGroupManager",
            "setGroupNoticeStatus",
            "setMaxGroupMember",
            "setNotice",
            "unRegisterPush",
            "getReplyMessage",
            "requestGroupPerssmion",
            "messageCollect",
            "pushRegister"
    };

    protected final JSONObject json = new JSONObject();
    private final String namespace;

    protected JsonQueryIQ(String name) {
        namespace = NAMESPACE_PREFIX + name;
    }

    /** Adds one field; lists become JSON arrays, maps JSON objects, a group type its value. */
    protected void put(String key, Object value) {
        try {
            if (value instanceof Collection) {
                value = new JSONArray((Collection<?>) value);
            } else if (value instanceof Map) {
                value = new JSONObject((Map<?, ?>) value);
            } else if (value instanceof SetEncrptyGroupIQ.GroupEncrptyType) {
                value = ((SetEncrptyGroupIQ.GroupEncrptyType) value).getValue();
            }
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public CharSequence getChildElementXML() {
        return "<" + ELEMENT + " xmlns=\"" + namespace + "\">" + StringUtils.escapeForXML(json.toString()) + "</" + ELEMENT + ">";
    }

    /**
     * Registers the Provider for the query of every request packet.
     */
    public static void registerProviders() {
        Provider provider = new Provider();
        for (String name : NAMES) {
            ProviderManager.addIQProvider(ELEMENT, NAMESPACE_PREFIX + name, provider);
        }
    }

    /**
     * A reply of the server: the namespace of its query and the JSON text inside it.
     */
    public static class Result extends IQ {
        private final String namespace;
        private final String text;

        public Result(String namespace, String text) {
            this.namespace = namespace;
            this.text = text;
        }

        public String getNamespace() {
            return namespace;
        }

        @Override
        public CharSequence getChildElementXML() {
            return text;
        }
    }

    /**
     * Reads a query element: its text, up to its end tag, is the reply's JSON.
     */
    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            String namespace = parser.getNamespace();
            int depth = parser.getDepth();
            StringBuilder text = new StringBuilder();
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_DOCUMENT
                        || (event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                    break;
                }
            }
            return new Result(namespace, text.toString().trim());
        }
    }
}
