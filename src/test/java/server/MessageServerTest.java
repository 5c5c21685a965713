package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalmevel.platform.xmpp.XmppConnection;
import com.zalmevel.platform.xmpp.iq.AddGroupMembersIQ;
import com.zalmevel.platform.xmpp.iq.ChangeGroupNameIQ;
import com.zalmevel.platform.xmpp.iq.CreateGroupIQ;
import com.zalmevel.platform.xmpp.iq.DeleteGroupMembersIQ;
import com.zalmevel.platform.xmpp.iq.GetBiDaMessageCountIQ;
import com.zalmevel.platform.xmpp.iq.GetGroupMembersIQ;
import com.zalmevel.platform.xmpp.iq.GetMessageReadCountIQ;
import com.zalmevel.platform.xmpp.iq.GetNoticesIQ;
import com.zalmevel.platform.xmpp.iq.GetPushSettingIQ;
import com.zalmevel.platform.xmpp.iq.JsonQueryIQ;
import com.zalmevel.platform.xmpp.iq.PushSettingIQ;
import com.zalmevel.platform.xmpp.iq.SearchMessageContainsIQ;
import com.zalmevel.platform.xmpp.iq.SetEncrptyGroupIQ;
import com.zalmevel.platform.xmpp.iq.SetNoticeIQ;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import weaver.fw.com.WeaverApplication;

/**
 * The message server replacement, reached the way the program reaches it: the server address
 * kept as ServerActivity keeps it, the program's XmppConnection, and its own IQ classes.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServerTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer(ReplacementServer.defaultDataFile());
        server.start(0, XmppConnection.PORT);
        WeaverApplication.application.setServerAddress("http://127.0.0.1:" + server.getHttpPort() + "/emp");
    }

    @After
    public void stopServer() {
        XmppConnection.closeConnection();
        server.stop();
    }

    private static XMPPTCPConnection login(String userId, String password) throws Exception {
        XMPPTCPConnection connection = XmppConnection.getConnection();
        connection.connect();
        connection.login(userId, password, "android");
        return connection;
    }

    private static JSONObject ask(XMPPTCPConnection connection, JsonQueryIQ iq) throws Exception {
        iq.setType(IQ.Type.SET);
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        connection.sendPacket(iq);
        JsonQueryIQ.Result result = (JsonQueryIQ.Result) collector.nextResult(5000);
        collector.cancel();
        assertEquals(iq.getNamespace(), result.getNamespace());
        return new JSONObject(result.getChildElementXML().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheDataFilesPasswordLogsIn() throws Exception {
        try {
            login("u1001", "wrong");
            fail("logged in with a wrong password");
        } catch (SASLErrorException expected) {
            assertEquals("not-authorized", expected.getSASLFailure().getSASLError().toString());
        }
        XmppConnection.closeConnection();
        login("u1001", "alice123");
        assertTrue(XmppConnection.isLogin("u1001"));
    }

    @Test
    public void aGroupIsCreatedRenamedAndItsMembersAddedAndRemoved() throws Exception {
        XMPPTCPConnection alice = login("u1001", "alice123");
        JSONObject created = ask(alice, new CreateGroupIQ("Trip", "u1001", "", Arrays.asList("u1002"),
                SetEncrptyGroupIQ.GroupEncrptyType.UNENCRPTY_GROUP));
        String groupId = created.getString("groupId");
        assertEquals("u1001", created.getJSONArray("admins").getString(0));
        ask(alice, new ChangeGroupNameIQ(groupId, "Trip 2"));
        ask(alice, new AddGroupMembersIQ(groupId, Arrays.asList("u1003")));
        ask(alice, new DeleteGroupMembersIQ(groupId, Arrays.asList("u1002")));
        JSONObject group = ask(alice, new GetGroupMembersIQ(groupId));
        assertEquals("Trip 2", group.getString("groupName"));
        assertEquals("[\"u1001\",\"u1003\"]", group.getJSONArray("members").toString());
    }

    @Test
    public void aGroupNoticeIsPublishedAndListed() throws Exception {
        XMPPTCPConnection alice = login("u1001", "alice123");
        JSONObject notice = new JSONObject().put("groupId", "g1").put("content", "Meeting at 3").put("sendId", "u1001");
        String noticeId = ask(alice, new SetNoticeIQ(notice)).getString("success");
        JSONArray list = ask(alice, new GetNoticesIQ("g1")).getJSONArray("groupNoticeList");
        assertEquals(noticeId, list.getJSONObject(0).getString("noticeid"));
        assertEquals("Meeting at 3", list.getJSONObject(0).getString("content"));
    }

    @Test
    public void aConversationsPushSettingIsKept() throws Exception {
        XMPPTCPConnection alice = login("u1001", "alice123");
        assertEquals("1", ask(alice, new GetPushSettingIQ("2", "g1")).getString("status"));
        ask(alice, new PushSettingIQ("2", "g1", 0));
        assertEquals("0", ask(alice, new GetPushSettingIQ("2", "g1")).getString("status"));
    }

    @Test
    public void aReceivedDingIsListedAndConfirmedWhenItsDetailIsRead() throws Exception {
        XMPPTCPConnection alice = login("u1001", "alice123");
        Map<String, String> list = new HashMap<>();
        list.put("method", "getDingList");
        list.put("sendOrReceive", "receive");
        list.put("pageSize", "20");
        JSONObject ding = ask(alice, new GetBiDaMessageCountIQ(list)).getJSONArray("dingList").getJSONObject(0);
        assertEquals("Please send the sales report", ding.getString("content"));
        assertEquals("0", ding.getString("confirmCount"));
        Map<String, String> detail = new HashMap<>();
        detail.put("method", "getDingConfirmDetail");
        detail.put("dingId", ding.getString("dingId"));
        JSONObject read = ask(alice, new GetBiDaMessageCountIQ(detail));
        assertEquals("1", read.getString("confirmCount"));
        assertEquals("u1003", read.getString("unConfirmUserIds"));
    }

    @Test
    public void aMessageReachesTheOtherUserIsMarkedReadAndIsFoundBySearch() throws Exception {
        XMPPTCPConnection alice = login("u1001", "alice123");
        ConnectionConfiguration configuration = new ConnectionConfiguration("127.0.0.1", XmppConnection.PORT, "127.0.0.1");
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection bob = new XMPPTCPConnection(configuration);
        try {
            bob.connect();
            bob.login("u1002", "bob123", "android");
            PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
            PacketCollector receipts = alice.createPacketCollector(new MessageTypeFilter(Message.Type.headline));
            Chat chat = ChatManager.getInstanceFor(alice).createChat("u1002@" + XmppConnection.SERVER_DOMAIN, null);
            String body = new JSONObject().put("objectName", "RC:TxtMsg").put("content", "lunch today?").toString();
            Message message = new Message();
            message.setBody(body);
            chat.sendMessage(message);
            Message received = (Message) inbox.nextResult(5000);
            assertEquals(body, received.getBody());
            assertTrue(received.getFrom().startsWith("u1001@"));
            assertEquals(message.getPacketID(), receipts.nextResult(5000).getPacketID());
            Message seen = new Message("u1001@confirm." + XmppConnection.SERVER_DOMAIN, Message.Type.headline);
            seen.setPacketID(received.getPacketID());
            bob.sendPacket(seen);
            int readCount = 0;
            for (int i = 0; i < 50 && readCount == 0; i++) {
                Thread.sleep(100);
                JSONObject count = ask(alice, new GetMessageReadCountIQ(Arrays.asList(message.getPacketID())));
                readCount = count.getJSONArray("list").getJSONObject(0).getInt("readCount");
            }
            assertEquals(1, readCount);
            JSONObject found = ask(alice, new SearchMessageContainsIQ("u1001", "lunch", 1, 20));
            assertEquals(1, found.getInt("total"));
            assertFalse(ask(alice, new SearchMessageContainsIQ("u1001", "dinner", 1, 20)).getInt("total") > 0);
        } finally {
            bob.disconnect();
        }
    }
}
