/*
 * Drives the message side of a ReplacementServer through the program's own client classes. The
 * server is started fresh for each test, with its HTTP port passed as 0 and its message port fixed
 * at XmppConnection.PORT. A test logs in over HTTP, and the access token it gets serves as the
 * message password for MessageService. XmppClient requests are then answered through Answer
 * callbacks, and await pumps the Robolectric main looper until an answer or callback arrives. Some
 * tests add a second user as a plain Smack connection. Tests that switch users close the shared
 * XmppConnection first.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.talrilia.imkit.RongIM;
import com.talrilia.message.TextMessage;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.BiDaInfo;
import com.zalmevel.platform.bean.BiDaVo;
import com.zalmevel.platform.bean.GroupNoticeItem;
import com.zalmevel.platform.bean.InviterBean;
import com.zalmevel.platform.util.ConnectCallBack;
import com.zalmevel.platform.xmpp.MessageService;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.XmppConnection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import weaver.fw.com.MainActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.WeaverUtil;

/**
 * The message server replacement, reached the way the program reaches it: the server address
 * kept as ServerActivity keeps it, the HTTP login's access token as the message password,
 * MessageService's login and packet listener, and XmppClient's requests with their callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServerTest {

    /**
     * Created and started in startServer; stopped in stopServer only after the program's message
     * connection is closed.
     */
    private ReplacementServer server;
    private String address;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer(ReplacementServer.defaultDataFile());
        // The message port is fixed at XmppConnection.PORT because both the program's client and
        // otherUser connect to that port.
        server.start(0, XmppConnection.PORT);
        address = "http://127.0.0.1:" + server.getHttpPort() + "/emp";
        context = RuntimeEnvironment.getApplication();
        WeaverApplication.application.setServerAddress(address);
        // As in the HTTP tests, the settings call stores the login public key before any login is
        // made.
        JSONObject settings = OkHttpHelper.getInstance(context).getAndGetJson(address + "/passport/getsetting?em_client_type=3");
        WeaverApplication.login_public_key = settings.getJSONObject("login_info").getString("login_public_key");
    }

    @After
    public void stopServer() {
        // The static connection is closed before the server stops, so the next test's login starts
        // with no open connection.
        XmppConnection.closeConnection();
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // 200 rounds of an idle plus a 50 ms sleep give the 10 s limit; idling runs what the
        // program posted to the main looper, which sleeping alone would not run.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so a timeout fails the test here
        // rather than returning quietly.
        assertTrue(condition.call());
    }

    /** The HTTP login; its access token is kept for the HTTP calls and returned. */
    private String loginHttp(String loginId, String password) throws Exception {
        JSONObject json = WeaverUtil.Login(context, address + "/passport/login", loginId, password, "udid", "");
        assertEquals("0", json.getString("errcode"));
        // what LoginActivity keeps of the login
        OkHttpHelper.getInstance(context).setAccess_token(json.getString("access_token"));
        // The base user id is stored globally next to the token, as the program's login screen
        // does.
        WeaverApplication.application.setBaseUserId(json.getString("base_user_id"));
        return json.getString("access_token");
    }

    /** MessageService's login; true when the callback tells success, false on failure. */
    private static boolean startMessaging(String userId, String password) throws Exception {
        // Stays null until either callback runs, which is what await waits for; after that it
        // holds true or false.
        final AtomicReference<Boolean> outcome = new AtomicReference<>();
        // Registered before start is called, so the outcome of this start reaches this reference.
        MessageService.getInstance().setConnectCallBack(new ConnectCallBack() {
            @Override
            public void onSuccess(String id) {
                outcome.set(true);
            }

            @Override
            public void onFail(RongIMClient.ErrorCode errorCode) {
                outcome.set(false);
            }
        });
        MessageService.getInstance().start(userId, password);
        await(() -> outcome.get() != null);
        // await has already asserted that the value is set, so the Boolean being returned is never
        // null here.
        return outcome.get();
    }

    /**
     * Logs in over HTTP, sets up the messaging of the user (IM id "userId|udid") and connects it
     * with the login's token, as the program does.
     */
    private void loginAs(String loginId, String password, String userId) throws Exception {
        String token = loginHttp(loginId, password);
        // The IM id joins the user id to the literal "udid", the same device id that loginHttp
        // sends, so user 1001 becomes 1001|udid.
        RongIM.getInstance().setMessageConfig("udid", userId + "|udid");
        // The HTTP token, not the account password, is the message password, and the login must
        // succeed.
        assertTrue(startMessaging(userId + "|udid", token));
    }

    /** An XmppClient callback that keeps what the answer was. */
    private static class Answer extends OnMessageSendStatueCallBack {
        /**
         * Either callback fills it: with the answer's data on success, or with the string "failed"
         * on failure.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onScuccess(String messageId, Object data) {
            result.set(data);
        }

        @Override
        public void onFailed(String messageId, Object data) {
            result.set("failed");
        }

        /**
         * Waits for either callback and returns the data as a JSONObject; a failure stores a
         * String, so the cast throws and the test errors. The value stays set, so calling await
         * again returns it at once.
         */
        JSONObject await() throws Exception {
            MessageServerTest.await(() -> result.get() != null);
            return (JSONObject) result.get();
        }
    }

    private static XMPPTCPConnection otherUser(String userId, String password) throws Exception {
        // A plain, unencrypted Smack connection to the same host and port stands in for a second
        // user who is outside the program's own client.
        ConnectionConfiguration configuration = new ConnectionConfiguration("127.0.0.1", XmppConnection.PORT, "127.0.0.1");
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection connection = new XMPPTCPConnection(configuration);
        connection.connect();
        // Logs in with resource "android" and the given password; the tests pass the data file's
        // password here, not a token.
        connection.login(userId, password, "android");
        return connection;
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheLoginsTokenConnects() throws Exception {
        // A wrong password makes MessageService report failure through onFail, so startMessaging
        // returns false.
        assertEquals(false, startMessaging("1001|udid", "wrong"));
        // Sleeps and then drains the main looper, so whatever the refused attempt posted has run
        // before the next login.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // what LoginActivity keeps of the login; then MainActivity connects the message server
        String token = loginHttp("alice", "alice123");
        // Fills in the user id and the message token in the global config before
        // getMessageConfigData runs.
        WeaverApplication.config.contacts = new Contacts();
        WeaverApplication.config.contacts.userId = "1001";
        WeaverApplication.config.msg_token = token;
        // The activity is only built, not started; getMessageConfigData(false) is called directly
        // to start the connection.
        Robolectric.buildActivity(MainActivity.class).get().getMessageConfigData(false);
        // On this path the IM id ends in the real device id from WeaverUtil.getDeviceId, not in
        // the literal "udid" that the helpers use.
        String imUserId = "1001|" + WeaverUtil.getDeviceId(context);
        await(() -> XmppConnection.isLogin(imUserId));
    }

    @Test
    public void aMessageSentByOneUserIsReceivedByTheOtherAndConfirmed() throws Exception {
        loginAs("alice", "alice123", "1001");
        // bob connects outside the program, with his password from the data file.
        XMPPTCPConnection bob = otherUser("1002|udid", "bob123");
        try {
            // Created before the send, so the chat message is collected even if it arrives before
            // nextResult is called.
            PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
            // Its result is a Smack Message receipt rather than JSON, so the test checks it with
            // instanceof instead of Answer.await.
            Answer sent = new Answer();
            XmppClient.getInstance().sendSingleMessage("1002|udid", TextMessage.obtain("lunch today?"), sent);
            // Waits up to 5000 ms; a timeout returns null, and the test then fails at getBody.
            Message received = (Message) inbox.nextResult(5000);
            // The body is JSON whose content field holds the text of the message.
            assertEquals("lunch today?", new JSONObject(received.getBody()).getString("content"));
            assertTrue(received.getFrom().startsWith("1001|udid@"));
            // the server's receipt reaches the sender's callback
            await(() -> sent.result.get() instanceof Message);
            // the answer reaches the program, which confirms it to the server
            Message reply = new Message("1001|udid@" + XmppConnection.SERVER_DOMAIN, Message.Type.chat);
            // The reply carries the objectName "RC:TxtMsg", the same name the search test expects
            // of a sent text.
            reply.setBody(new JSONObject().put("objectName", "RC:TxtMsg").put("content", "yes, at noon").toString());
            bob.sendPacket(reply);
            // the message service hands it to the kit, whose store keeps it for the conversation
            await(() -> RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "1002|udid", 5).size() == 1);
            // The conversation store holds only one message from bob, so the latest message is the
            // reply.
            io.rong.imlib.model.Message delivered = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "1002|udid", 5).get(0);
            assertEquals("yes, at noon", ((TextMessage) delivered.getContent()).getContent());
            // The read count is polled up to 50 times, each time with a new Answer, because the
            // program's confirmation of the reply is not awaited; the loop stops once the count is
            // not 0.
            int readCount = 0;
            for (int i = 0; i < 50 && readCount == 0; i++) {
                Answer count = new Answer();
                // The reply is looked up by the Smack packet id that bob's connection gave it.
                XmppClient.getInstance().getMessageReadCountFromOpenfire(count, Arrays.asList(reply.getPacketID()));
                readCount = count.await().getJSONArray("list").getJSONObject(0).getInt("readCount");
            }
            assertEquals(1, readCount);
        } finally {
            bob.disconnect();
        }
    }

    @Test
    public void aConversationsHistoryAndTheMessageSearchFindWhatWasSent() throws Exception {
        loginAs("alice", "alice123", "1001");
        Answer sent = new Answer();
        // Sent to bob with no second connection; the send is awaited so the message is stored
        // before the search runs.
        XmppClient.getInstance().sendSingleMessage("1002|udid", TextMessage.obtain("lunch today?"), sent);
        await(() -> sent.result.get() != null);
        final AtomicReference<List<io.rong.imlib.model.Message>> found = new AtomicReference<>();
        // The search is expected to find only the one text sent above, as an RC:TxtMsg sent by
        // alice.
        MessageUtils.getMessagesForConversationSetSearch(Conversation.ConversationType.PRIVATE, "1002", "lunch", "", "1001",
                "1002", System.currentTimeMillis() + 1000, "1001", 20, 1, new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {
                    @Override
                    public void onSuccess(List<io.rong.imlib.model.Message> data, String info) {
                        found.set(data);
                    }

                    // A failure is not recorded, so it shows up only as await timing out after 10
                    // s.
                    @Override
                    public void onFailure(int errorCode) {
                    }
                });
        await(() -> found.get() != null);
        assertEquals(1, found.get().size());
        assertEquals("RC:TxtMsg", found.get().get(0).getObjectName());
        assertEquals(io.rong.imlib.model.Message.MessageDirection.SEND, found.get().get(0).getMessageDirection());
        final AtomicReference<Object> all = new AtomicReference<>();
        MessageUtils.getMessageContainsData("lunch", "1001", 10, 1, new RongIMClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                all.set(data);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        await(() -> all.get() != null);
        // Conversations come back under string keys, "0" for the first one; its targetId is bob's
        // id without the |udid part, with one matching message.
        JSONObject conversation = ((JSONObject) all.get()).getJSONObject("chatMessage").getJSONObject("0");
        assertEquals("1002", conversation.getString("targetId"));
        assertEquals("1", conversation.getString("msgCount"));
        final AtomicReference<Object> groups = new AtomicReference<>();
        // Searching for "Carol" finds the group Project Team by a member's name, not its title,
        // and reports that member in groupContainMember.
        MessageUtils.getGroupTitleContainsData("Carol", 5, 1, new RongIMClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                groups.set(data);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        await(() -> groups.get() != null);
        JSONObject group = ((JSONObject) groups.get()).getJSONArray("allGroups").getJSONObject(0);
        assertEquals("Project Team", group.getString("groupName"));
        assertEquals("Carol Zhao", group.getString("groupContainMember"));
    }

    @Test
    public void aGroupIsCreatedRenamedAndItsMembersAddedAndRemoved() throws Exception {
        loginAs("alice", "alice123", "1001");
        Answer created = new Answer();
        // Creates a group of alice and bob; the answer names the creator, alice, as its first
        // admin.
        XmppClient.getInstance().createGroup("Trip", "", "", Arrays.asList("1001|udid", "1002|udid"), created);
        // created.await() is called twice; the second call returns the stored result at once.
        String groupId = created.await().getString("groupId");
        assertEquals("1001|udid", created.await().getJSONArray("admins").getString(0));
        Answer renamed = new Answer();
        // The rename and the addition are not awaited; only the removal is, yet the test expects
        // all three changes in the member list, so it relies on the requests being answered in the
        // order they were sent.
        XmppClient.getInstance().changeGroupName(groupId, "Trip 2", renamed);
        Answer added = new Answer();
        XmppClient.getInstance().addGroupMembers(groupId, Arrays.asList("1003|udid"), added);
        Answer removed = new Answer();
        XmppClient.getInstance().deleteGroupMembers(groupId, Arrays.asList("1002|udid"), removed);
        removed.await();
        Answer group = new Answer();
        XmppClient.getInstance().getGroupMembers(groupId, group);
        assertEquals("Trip 2", group.await().getString("groupName"));
        // After bob's removal the members come back as 1001 then 1003.
        assertEquals("[\"1001|udid\",\"1003|udid\"]", group.await().getJSONArray("members").toString());
    }

    @Test
    public void aMemberAddedByAnOrdinaryMemberWaitsInTheGroupNoticesForTheOwnersConsent() throws Exception {
        loginAs("alice", "alice123", "1001");
        Answer closed = new Answer();
        // As alice, turns off adding by ordinary members for g2, a group from the data file.
        XmppClient.getInstance().setCommonMembersAddGroupUser("g2", "false", closed);
        assertEquals("false", closed.await().getString("isCommonMembersAddGroupUser"));
        // The shared connection is closed before each change of user, so loginAs connects as the
        // new user.
        XmppConnection.closeConnection();
        loginAs("bob", "bob123", "1002");
        Answer asked = new Answer();
        XmppClient.getInstance().addGroupMembers("g2", Arrays.asList("1003|udid"), asked);
        // bob's addition leaves the member list unchanged and answers with inviterMems, the
        // request that waits for consent.
        assertEquals("[\"1001|udid\",\"1002|udid\"]", asked.await().getJSONArray("members").toString());
        assertTrue(asked.await().has("inviterMems"));
        XmppConnection.closeConnection();
        loginAs("alice", "alice123", "1001");
        Answer notices = new Answer();
        XmppClient.getInstance().getGroupNoticeDatas("getInviter", 1, 0, notices);
        // The notice answer is parsed by Gson into GroupNoticeItem; its first inviter entry is the
        // request for 1003, with status "0".
        InviterBean waiting = new Gson().fromJson(notices.await().toString(), GroupNoticeItem.class).inviterData.get(0);
        assertEquals("1003|udid", waiting.userId);
        assertEquals("0", waiting.status);
        Answer agreed = new Answer();
        // Status "1", sent with the request's group, inviter and user, agrees to the request; code
        // 200 is then expected, and after it 1003 is a member.
        XmppClient.getInstance().setGroupNoticeStatus("1", waiting.groupId, waiting.inviter, waiting.userId, agreed);
        assertEquals(200, agreed.await().getInt("code"));
        Answer group = new Answer();
        XmppClient.getInstance().getGroupMembers("g2", group);
        assertEquals("[\"1001|udid\",\"1002|udid\",\"1003|udid\"]", group.await().getJSONArray("members").toString());
    }

    @Test
    public void aGroupNoticeIsPublishedAndListed() throws Exception {
        loginAs("alice", "alice123", "1001");
        // The notice gives g1, its text and a sender id taken from
        // MessageUtils.getCurrentUserIdNotContainsUid.
        JSONObject notice = new JSONObject().put("groupId", "g1").put("content", "Meeting at 3").put("sendId", MessageUtils.getCurrentUserIdNotContainsUid());
        Answer published = new Answer();
        XmppClient.getInstance().setNoticeToServer(notice, published);
        // The success field of the answer holds the new notice's id, which the listing must show
        // as noticeid.
        String noticeId = MessageUtils.getDataFromJson(published.await(), "success");
        Answer list = new Answer();
        XmppClient.getInstance().getNoticesById("g1", list);
        JSONArray notices = list.await().getJSONArray("groupNoticeList");
        assertEquals(noticeId, notices.getJSONObject(0).getString("noticeid"));
        assertEquals("Meeting at 3", notices.getJSONObject(0).getString("content"));
    }

    @Test
    public void aDingSentByOneUserIsListedForTheReceiverAndConfirmed() throws Exception {
        // bob logs in only over HTTP; the ding is created through the HTTP API at the address from
        // getServerAddressNoEmp.
        loginHttp("bob", "bob123");
        Map<String, String> ding = new HashMap<>();
        // Sent to 1001 and 1003, so once alice (1001) confirms, only 1003 is left unconfirmed.
        ding.put("touserids", "1001,1003");
        ding.put("msg_content", "Send the report");
        ding.put("msg_type", "1");
        ding.put("send_type", "1");
        JSONObject createdDing = OkHttpHelper.getInstance(context).postJsonAndGetJson(
                WeaverApplication.application.getServerAddressNoEmp() + "/api/msg/ding/create", ding);
        assertEquals("0", createdDing.getString("errcode"));
        // alice then logs in over both HTTP and messaging, which replaces bob's token in
        // OkHttpHelper.
        loginAs("alice", "alice123", "1001");
        Map<String, String> page = new HashMap<>();
        page.put("method", "getDingList");
        // lastTime is twice the current time, far beyond any ding made so far, so the ding just
        // created falls within the page.
        page.put("lastTime", System.currentTimeMillis() * 2 + "");
        page.put("sendOrReceive", "receive");
        page.put("pageSize", "10");
        Answer list = new Answer();
        // The ding requests go as GET IQs that carry a method name and its parameters; the JSON
        // answer is parsed by Gson into BiDaVo.
        XmppClient.getInstance().getMessageNewReadCountFromOpenFire(list, page, IQ.Type.GET);
        BiDaInfo received = new Gson().fromJson(list.await().toString(), BiDaVo.class).getDingList().get(0);
        assertEquals("Send the report", received.getContent());
        assertEquals(createdDing.getString("dingid"), received.getDingId());
        // No one has confirmed the ding yet, so the count is "0".
        assertEquals("0", received.getConfirmCount());
        final AtomicReference<Object> confirmed = new AtomicReference<>();
        // Confirms as alice; errors are not recorded, so a failure appears only as a timeout.
        MessageUtils.setDingSureMethod(received.getDingId(), new RongIMClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                confirmed.set(data);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        await(() -> confirmed.get() != null);
        assertEquals("true", new Gson().fromJson(confirmed.get().toString(), BiDaInfo.class).getConfirm());
        Map<String, String> detail = new HashMap<>();
        detail.put("method", "getDingConfirmDetail");
        detail.put("dingId", received.getDingId());
        Answer read = new Answer();
        XmppClient.getInstance().getMessageNewReadCountFromOpenFire(read, detail, IQ.Type.GET);
        // After alice's confirmation one receiver has confirmed, and 1003 is still listed, in a
        // string, as unconfirmed.
        assertEquals("1", read.await().getString("confirmCount"));
        assertEquals("[1003]", read.await().getString("unConfirmUserIds"));
    }

    @Test
    public void aConversationsPushSettingIsKept() throws Exception {
        loginAs("alice", "alice123", "1001");
        Answer before = new Answer();
        // Conversation type "2" with g1; the default push status is expected to be "1".
        XmppClient.getInstance().getPushSetting("2", "g1", before);
        assertEquals("1", before.await().getString("status"));
        Answer set = new Answer();
        XmppClient.getInstance().setIsPush("2", "g1", 0, set);
        // Awaited so the setting is answered before it is read back.
        set.await();
        Answer after = new Answer();
        XmppClient.getInstance().getPushSetting("2", "g1", after);
        assertEquals("0", after.await().getString("status"));
    }
}
