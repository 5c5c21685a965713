/*
 * Runs an XMPP server on Apache Vysper over the data store: logins are checked against the store's
 * passwords, and each session is marked encrypted so that SASL is offered without TLS. start must
 * run first: it sets the fields that the handlers use. Through reflection, start prefixes bound
 * resource names with the resource the client asked for and gives stanza handling and delivery one
 * thread each. It also wraps Vysper's internal delivery so that chat messages between local users
 * are saved under "messages" and confirmed to the sender. The "group" subdomain records a message
 * and sends it to the group's other members. The "confirm" subdomain marks a message read. An IQ
 * whose query is in one of the NAMES namespaces carries JSON, answered by IqLogic while holding
 * the store's lock.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.MinaBackedSessionContext;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.StanzaRelay;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryFailureStrategy;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.state.resourcebinding.BindException;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;
import org.apache.vysper.xmpp.uuid.UUIDGenerator;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * The XMPP side of the server replacement (stands in for the program's message server), built on
 * Apache Vysper: the stream, login of the data file's users (password, or the access token that
 * the HTTP login gave), presence, delivery of chat messages with a receipt to the sender (kept for a
 * user who is away until they connect), group messages through "group.DOMAIN", and the program's
 * own IQs: a "query" element in the namespace "http://zalmevel.com.cn/NAME" that holds a JSON
 * object, answered with the same element holding the reply's JSON, computed from the data store.
 */
public class XmppPart {

    public static final String NAMESPACE_PREFIX = "http://zalmevel.com.cn/";

    static final String[] NAMES = {
            "addGroupMembers", "changeGroupAdmin", "changeGroupIcon", "changeGroupName", "commonMembersAddGroupUser",
            "createGroup", "createGroupWords", "createVoice", "deleteDing", "deleteDiscussionAllFlags",
            "deleteDiscussionFlag", "deleteGroupManager", "deleteGroupMembers", "disbandGroup", "exitGroup",
            "getAllGroupNotices", "getBiDaMessageCount", "getConversation", "getDingDetail",
            "getDiscussionByMemberIds", "getDiscussionFlag", "getGroupMembers", "getHistoryMessages",
            "getMessageByType", "getMessageReadCount", "getMessageReadInfo", "getMyConversationAll", "getNotices",
            "getPrivateEncrptyGroup", "getPushKeys", "getPushSetting", "getUniteMessage", "getUserOnLineStatus",
            "pcLoginMsg", "pushSetting", "qrCodeAddGroupUser", "requestAllHistoryMessage", "saveUniteMessage",
            "searchMessageContains", "searchMessage", "seeHistoryMessage", "setAppPush", "setDisableMsgRead",
            "setDisableWords", "setDiscussionFlag", "setEncrptyGroup", "setFlagsById", "setGroupManager",
            "setGroupNoticeStatus", "setMaxGroupMember", "setNotice", "unRegisterPush", "getReplyMessage",
            "requestGroupPerssmion", "messageCollect", "pushRegister"
    };

    private final DataStore store;
    private final String host;
    private final int port;
    private XMPPServer server;
    private ServerRuntimeContext context;
    private StanzaRelay delivery;
    /** The resource that the session binding on this thread asked for, or null. */
    private final ThreadLocal<String> askedResource = new ThreadLocal<>();

    public XmppPart(DataStore store, String host, int port) {
        this.store = store;
        this.host = host;
        this.port = port;
    }

    public void start() throws Exception {
        server = new XMPPServer(host);
        OpenStorageProviderRegistry registry = new OpenStorageProviderRegistry();
        registry.add(new Accounts());
        registry.add(new MemoryRosterManager());
        registry.add(new MemoryOfflineStorageProvider());
        server.setStorageProviderRegistry(registry);
        server.addEndpoint(new LocalEndpoint());
        // Vysper wants a TLS key even though the program connects without TLS: a throwaway one.
        Path keys = Files.createTempFile("server-tls-", ".jks");
        Files.delete(keys);
        keys.toFile().deleteOnExit();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keys.toString(), "-storetype", "JKS", "-storepass", "replacement",
                "-keypass", "replacement", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=" + host)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        keytool.waitFor();
        server.setTLSCertificateInfo(keys.toFile(), "replacement");
        server.start();
        server.addModule(new IqModule());
        context = server.getServerRuntimeContext();
        context.getServerFeatures().setStartTLSRequired(false);
        context.registerComponent(new GroupComponent());
        context.registerComponent(new ConfirmComponent());
        // Vysper names each bound resource with a UUID whatever the client asks; the program tells
        // the user's own computer by its resource ("/pc"), so the asked resource leads the name.
        Field ids = ResourceRegistry.class.getDeclaredField("resourceIdGenerator");
        ids.setAccessible(true);
        UUIDGenerator uuids = (UUIDGenerator) ids.get(context.getResourceRegistry());
        ids.set(context.getResourceRegistry(), (UUIDGenerator) () ->
                (askedResource.get() == null ? "" : askedResource.get() + "-") + uuids.create());
        StanzaRelayBroker broker = (StanzaRelayBroker) context.getStanzaRelay();
        Field internal = StanzaRelayBroker.class.getDeclaredField("internalRelay");
        internal.setAccessible(true);
        delivery = (StanzaRelay) internal.get(broker);
        // Vysper handles each stanza, and delivers it, on one of ten threads, so messages sent back to
        // back overtook each other: one thread for each keeps them in the order they came.
        Field handling = QueuedStanzaProcessor.class.getDeclaredField("executor");
        handling.setAccessible(true);
        handling.set(context.getStanzaProcessor(), Executors.newSingleThreadExecutor());
        Field delivering = DeliveringInternalInboundStanzaRelay.class.getDeclaredField("executor");
        delivering.setAccessible(true);
        delivering.set(delivery, Executors.newSingleThreadExecutor());
        broker.setInternalRelay(new RecordingRelay());
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    // ------------------------------------------------------------------ login

    /** Users and passwords of the data store. */
    private class Accounts implements UserAuthorization, AccountManagement {
        @Override
        public boolean verifyCredentials(Entity jid, String password, Object credentials) {
            return verifyCredentials(jid.getNode(), password, credentials);
        }

        @Override
        public boolean verifyCredentials(String username, String password, Object credentials) {
            if (username != null && username.contains("@")) {
                username = username.substring(0, username.indexOf('@'));
            }
            return store.checkPassword(username, password);
        }

        @Override
        public void addUser(Entity username, String password) throws AccountCreationException {
            throw new AccountCreationException("accounts come from the data file");
        }

        @Override
        public void changePassword(Entity username, String password) throws AccountCreationException {
            throw new AccountCreationException("passwords change through /api/baseuser/updatepassword");
        }

        @Override
        public boolean verifyAccountExists(Entity jid) {
            return store.user(jid.getNode()) != null;
        }
    }

    /** Vysper's TCP endpoint, bound to the given host only. */
    private class LocalEndpoint implements Endpoint {
        private ServerRuntimeContext serverRuntimeContext;
        private NioSocketAcceptor acceptor;

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext serverRuntimeContext) {
            this.serverRuntimeContext = serverRuntimeContext;
        }

        @Override
        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
            chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            acceptor.setFilterChainBuilder(chain);
            // The program connects without TLS (SecurityMode.disabled), while Vysper offers SASL
            // only on an encrypted stream: each session starts as if TLS were done. Each session
            // keeps the resource its bind request asks for, for the name it is bound under.
            XmppIoHandlerAdapter adapter = new XmppIoHandlerAdapter() {
                @Override
                public void sessionCreated(IoSession session) throws Exception {
                    SessionStateHolder holder = new SessionStateHolder();
                    session.setAttribute(ATTRIBUTE_VYSPER_SESSION, new MinaBackedSessionContext(serverRuntimeContext, holder, session) {
                        @Override
                        public String bindResource() throws BindException {
                            askedResource.set((String) getAttribute("askedResource"));
                            try {
                                return super.bindResource();
                            } finally {
                                askedResource.remove();
                            }
                        }
                    });
                    session.setAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER, holder);
                    holder.setState(SessionState.ENCRYPTED);
                }

                @Override
                public void messageReceived(IoSession session, Object message) throws Exception {
                    if (askedResource(message) != null) {
                        ((SessionContext) session.getAttribute(ATTRIBUTE_VYSPER_SESSION)).putAttribute("askedResource", askedResource(message));
                    }
                    super.messageReceived(session, message);
                }
            };
            adapter.setServerRuntimeContext(serverRuntimeContext);
            acceptor.setHandler(adapter);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress(host, port));
        }

        @Override
        public void stop() {
            if (acceptor != null) {
                acceptor.unbind();
                acceptor.dispose();
            }
        }
    }

    // ------------------------------------------------------------------ messages

    static String userId(Entity e) {
        if (e == null || e.getNode() == null) {
            return "";
        }
        String node = e.getNode();
        int bar = node.indexOf('|');
        return bar >= 0 ? node.substring(0, bar) : node;
    }

    /** The suffix of an IM id of the form "id|udid" ("|udid"), or "". */
    static String suffix(Entity e) {
        String node = e == null || e.getNode() == null ? "" : e.getNode();
        return node.contains("|") ? node.substring(node.indexOf('|')) : "";
    }

    static String body(Stanza stanza) {
        for (XMLElement e : stanza.getInnerElements()) {
            if ("body".equals(e.getName())) {
                XMLText t = e.getInnerText();
                return t == null ? "" : t.getText();
            }
        }
        return null;
    }

    private void record(String id, String from, String to, String type, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("messageId", id == null ? "" : id);
        m.addProperty("senderUserId", from);
        m.addProperty("targetId", to);
        m.addProperty("conversationType", type);
        m.addProperty("content", body);
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            m.addProperty("objectName", DataStore.str(json, "objectName"));
        } catch (Exception e) {
            m.addProperty("objectName", "");
        }
        m.addProperty("sentTime", System.currentTimeMillis());
        synchronized (store) {
            store.array("messages").add(m);
            store.save();
        }
    }

    /** The server's receipt of a sent message: a headline with the same id and the time stamp. */
    private void receipt(Entity sender, String id) {
        if (sender == null || id == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Stanza receipt = new StanzaBuilder("message", "jabber:client")
                .addAttribute("to", sender.getFullQualifiedName())
                .addAttribute("from", host)
                .addAttribute("type", "headline")
                .addAttribute("id", id)
                .startInnerElement("time", "urn:xmpp:time")
                .startInnerElement("stamp", "urn:xmpp:time").addText(format.format(new Date())).endInnerElement()
                .endInnerElement()
                .build();
        deliver(sender, receipt);
    }

    private void deliver(Entity to, Stanza stanza) {
        try {
            delivery.relay(to, stanza, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (DeliveryException e) {
            e.printStackTrace();
        }
    }

    /** A group's message to each of the members (IM ids with suffix), from "SENDERNODE@group.host/GROUPID". */
    static void toMembers(StanzaRelay relay, String host, List<String> members, String suffix, String senderNode,
                          String groupId, String id, String body) {
        for (String member : members) {
            Entity to = EntityImpl.parseUnchecked(member + suffix + "@" + host);
            // a MessageStanza, which Vysper keeps for a member who is away
            Stanza copy = new MessageStanza(new StanzaBuilder("message", "jabber:client")
                    .addAttribute("to", to.getFullQualifiedName())
                    .addAttribute("from", senderNode + "@group." + host + "/" + groupId)
                    .addAttribute("type", "chat")
                    .addAttribute("id", id)
                    .startInnerElement("body", "jabber:client").addText(body).endInnerElement()
                    .build());
            try {
                relay.relay(to, copy, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
            } catch (DeliveryException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Vysper's delivery, which also keeps the chat messages between users and confirms them, and
     * tells a user's session that comes online of the user's other sessions.
     */
    private class RecordingRelay implements StanzaRelay {
        @Override
        public void relay(Entity receiver, Stanza stanza, DeliveryFailureStrategy strategy) throws DeliveryException {
            delivery.relay(receiver, stanza, strategy);
            if (MessageStanza.isOfType(stanza)
                    && new MessageStanza(stanza).getMessageType() == MessageStanzaType.CHAT) {
                String body = body(stanza);
                Entity from = stanza.getFrom();
                // one kept for a user who was away comes again at login, to their session: recorded and confirmed already
                if (body != null && from != null && host.equals(from.getDomain()) && host.equals(receiver.getDomain())
                        && receiver.equals(stanza.getTo())) {
                    record(stanza.getAttributeValue("id"), userId(from), userId(receiver), "PRIVATE", body);
                    receipt(from, stanza.getAttributeValue("id"));
                }
            }
            // a user's session that comes online hears of the user's other sessions online too
            Entity from = stanza.getFrom();
            if ("presence".equals(stanza.getName()) && stanza.getAttributeValue("type") == null && from != null
                    && receiver.getBareJID().equals(from.getBareJID()) && !receiver.equals(from)) {
                delivery.relay(from, new StanzaBuilder("presence", "jabber:client").addAttribute("from", receiver.getFullQualifiedName())
                        .addAttribute("to", from.getFullQualifiedName()).build(), IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
            }
        }
    }

    /** "group.DOMAIN": a message to GROUPID@group.DOMAIN goes to every other member of the group. */
    private class GroupComponent implements Component, StanzaProcessor {
        @Override
        public String getSubdomain() {
            return "group";
        }

        @Override
        public StanzaProcessor getStanzaProcessor() {
            return this;
        }

        @Override
        public void processStanza(ServerRuntimeContext ctx, SessionContext session, Stanza stanza, SessionStateHolder holder) {
            if (!MessageStanza.isOfType(stanza)) {
                return;
            }
            Entity from = stanza.getFrom() != null ? stanza.getFrom() : session.getInitiatingEntity();
            String groupId = stanza.getTo().getNode();
            String sender = userId(from);
            String body = body(stanza);
            List<String> members;
            synchronized (store) {
                JsonObject g = store.group(groupId);
                if (g == null || body == null) {
                    return;
                }
                members = DataStore.strings(g.getAsJsonArray("members"));
            }
            String id = stanza.getAttributeValue("id");
            record(id, sender, groupId, "DISCUSSION", body);
            // IM ids may carry a suffix ("id|udid"), the same for every user of the server.
            String node = from.getNode();
            String suffix = node.contains("|") ? node.substring(node.indexOf('|')) : "";
            members.remove(sender);
            toMembers(delivery, host, members, suffix, from.getNode(), groupId, id == null ? "" : id, body);
            receipt(from, id);
        }

        @Override
        public void processTLSEstablished(SessionContext session, SessionStateHolder holder) {
        }
    }

    /**
     * "confirm.DOMAIN": the program acknowledges each message it received with a headline of the
     * same id sent here; the message is then read by that user.
     */
    private class ConfirmComponent implements Component, StanzaProcessor {
        @Override
        public String getSubdomain() {
            return "confirm";
        }

        @Override
        public StanzaProcessor getStanzaProcessor() {
            return this;
        }

        @Override
        public void processStanza(ServerRuntimeContext ctx, SessionContext session, Stanza stanza, SessionStateHolder holder) {
            if (!MessageStanza.isOfType(stanza)) {
                return;
            }
            Entity from = stanza.getFrom() != null ? stanza.getFrom() : session.getInitiatingEntity();
            String reader = userId(from);
            synchronized (store) {
                JsonObject m = store.find("messages", "messageId", String.valueOf(stanza.getAttributeValue("id")));
                if (m == null || reader.equals(DataStore.str(m, "senderUserId"))) {
                    return;
                }
                List<String> readers = DataStore.strings(m.getAsJsonArray("readers"));
                if (!readers.contains(reader)) {
                    readers.add(reader);
                    m.add("readers", DataStore.toArray(readers));
                    store.save();
                }
            }
        }

        @Override
        public void processTLSEstablished(SessionContext session, SessionStateHolder holder) {
        }
    }

    // ------------------------------------------------------------------ the program's IQs

    private class IqModule extends DefaultModule {
        @Override
        public String getName() {
            return "zalmevel-iq";
        }

        @Override
        public String getVersion() {
            return "1.0";
        }

        @Override
        protected void addHandlerDictionaries(List<HandlerDictionary> dictionaries) {
            for (String name : NAMES) {
                dictionaries.add(new NamespaceHandlerDictionary(NAMESPACE_PREFIX + name, new JsonQueryHandler(name)));
            }
        }
    }

    private class JsonQueryHandler extends DefaultIQHandler {
        private final String name;

        JsonQueryHandler(String name) {
            this.name = name;
        }

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NAMESPACE_PREFIX + name);
        }

        @Override
        protected boolean verifyInnerElement(Stanza stanza) {
            return verifyInnerElementWorker(stanza, "query");
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
            return answer(stanza, session);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
            return answer(stanza, session);
        }

        private Stanza answer(IQStanza stanza, SessionContext session) {
            XMLElement query = stanza.getFirstInnerElement();
            XMLText text = query.getInnerText();
            JsonObject request;
            try {
                request = text == null ? new JsonObject() : JsonParser.parseString(text.getText()).getAsJsonObject();
            } catch (Exception e) {
                request = new JsonObject();
            }
            Entity from = stanza.getFrom() != null ? stanza.getFrom() : session.getInitiatingEntity();
            JsonElement reply;
            synchronized (store) {
                reply = new IqLogic(store, context, suffix(from)).answer(name, request, userId(from));
                store.save();
            }
            return StanzaBuilder.createIQStanza(null, from, IQStanzaType.RESULT, stanza.getID())
                    .startInnerElement("query", NAMESPACE_PREFIX + name)
                    .addText(reply.toString())
                    .endInnerElement()
                    .build();
        }
    }

    /** The resource that a bind request ("iq", "bind", "resource") asks for, or null. */
    static String askedResource(Object message) {
        if (message instanceof Stanza && "iq".equals(((Stanza) message).getName())) {
            XMLElement bind = ((Stanza) message).getFirstInnerElement();
            if (bind != null && "bind".equals(bind.getName())) {
                for (XMLElement e : bind.getInnerElements()) {
                    if ("resource".equals(e.getName()) && e.getInnerText() != null) {
                        return e.getInnerText().getText();
                    }
                }
            }
        }
        return null;
    }

    /** Whether the stanza's first inner element is in the namespace. */
    static boolean verifyInnerNamespace(Stanza stanza, String namespace) {
        XMLElement first = stanza.getFirstInnerElement();
        return first != null && namespace.equals(first.getNamespaceURI());
    }

    static List<String> jsonStrings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return list;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                list.add(x.getAsString());
            }
        } else {
            for (String s : e.getAsString().split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    static JsonArray arr(List<String> list) {
        return DataStore.toArray(list);
    }
}
