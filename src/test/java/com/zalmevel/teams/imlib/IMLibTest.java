/*
 * Tests the IM library from two sides. On the answer side, callbacks are registered in
 * CallbackHandler under sequence numbers and JSON answers are fed in; imcbtype picks the parser
 * and imcbseqid the callback, which records its outcome in the shared results list. On the call
 * side, WeaverService's binder and TalriLiaClient's calls run with no engine present and must end
 * in errors. The draft test swaps the client's private handler by reflection and puts it back
 * afterwards. The last tests check mention parsing and reply text, forwarding a video, parcelling
 * targets and ordering conversation items.
 */
package com.zalmevel.teams.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.zalmevel.teams.constant.ConnectionStatus;
import com.zalmevel.teams.domain.AtContent;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.ConversationItem;
import com.zalmevel.teams.domain.MsgObject;
import com.zalmevel.teams.domain.MsgType;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.callback.IGetSessionsCallback;
import com.zalmevel.teams.imlib.callback.IpcLoginCallback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.BeForceLogoutObject;
import com.zalmevel.teams.imlib.callback.result.GroupMemberOperationResult;
import com.zalmevel.teams.imlib.common.IMUtils;
import com.zalmevel.teams.imlib.common.MessageCreator;
import com.zalmevel.teams.imlib.ipc.WeaverService;
import com.zalmevel.teams.imlib.module.Anonymous;
import com.zalmevel.teams.imlib.module.Aus;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.IMSession;
import com.zalmevel.teams.imlib.module.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The IM library: the engine's answers reach the waiting callbacks through the callback parsers,
 * and the client's calls go through the bound service to the engine, which is not on this
 * machine, so they end in the engine's error.
 */
@RunWith(RobolectricTestRunner.class)
public class IMLibTest {

    /**
     * Every callback built here appends either its success value or its ErrorMsg, so assertions
     * read outcomes by position. JUnit makes a new instance for each test, so each test starts
     * with an empty list.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        // CallbackHandler gets the application before any answer is handled in the test.
        CallbackHandler.init(RuntimeEnvironment.getApplication());
        // The library's first use sets up its settings (login ids) on the application.
        TalriLiaClient.getContext();
    }

    /**
     * A callback for answers without data: success records "ok", failure records its ErrorMsg.
     */
    private Callback simple() {
        return new Callback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(ErrorMsg error) {
                results.add(error);
            }
        };
    }

    @Test
    public void simpleAnswersReachTheirCallbacksByTheirSequenceNumber() {
        final List<Integer> statuses = new ArrayList<>();
        // Collects connection status codes. It is replaced by a plain listener at the end, so
        // later code does not report into this test's list.
        NativeClient.getInstance().setConnectionStatusListener(new FakeConnectStatusListener() {
            @Override
            public void onChanged(int code) {
                statuses.add(code);
            }
        });
        // Three callbacks, under 7, 8 and 9, are all answered with type 1011.
        CallbackHandler.registerCallback(7, simple());
        CallbackHandler.registerCallback(8, simple());
        CallbackHandler.registerCallback(9, simple());

        // Seq 7 has ret 0 and succeeds. Seq 8 has ret 10003 and fails with that code and ret_msg
        // as its text. Seq 9 has no ret object and fails with code -1.
        CallbackHandler.handle("{\"imcbtype\":1011,\"imcbseqid\":7,\"ret\":{\"ret\":0}}");
        CallbackHandler.handle("{\"imcbtype\":1011,\"imcbseqid\":8,\"ret\":{\"ret\":10003,\"ret_msg\":\"offline\"}}");
        CallbackHandler.handle("{\"imcbtype\":1011,\"imcbseqid\":9}");
        // An answer is delivered once: the second one with the same number finds no callback.
        CallbackHandler.handle("{\"imcbtype\":1011,\"imcbseqid\":7,\"ret\":{\"ret\":0}}");

        // Four answers give three results, in the order the answers arrived.
        assertEquals(3, results.size());
        assertEquals("ok", results.get(0));
        assertEquals(10003, ((ErrorMsg) results.get(1)).getErrorCode());
        assertEquals("offline", ((ErrorMsg) results.get(1)).getErrorMsg());
        assertEquals(-1, ((ErrorMsg) results.get(2)).getErrorCode());
        // Code 10003 also reports the connection as lost.
        assertEquals(1, statuses.size());
        assertEquals(ConnectionStatus.DISCONNECTED.getValue(), (int) statuses.get(0));
        // Resets the listener so later status changes do not land in statuses.
        NativeClient.getInstance().setConnectionStatusListener(new FakeConnectStatusListener());
    }

    @Test
    public void loginAndDataAnswersAreParsedIntoTheirModels() {
        // A login callback under 21. Answer type 1000 with ret 0 carries cid and uid at the top
        // level, and they become the User's cid and uid.
        CallbackHandler.registerCallback(21, new IpcLoginCallback() {
            @Override
            public void onSuccess(User user) {
                results.add(user);
            }

            @Override
            public void onFail(ErrorMsg error, BeForceLogoutObject object) {
                results.add(object);
            }

            @Override
            public void onError(ErrorMsg error) {
                results.add(error);
            }
        });
        CallbackHandler.handle("{\"imcbtype\":1000,\"imcbseqid\":21,\"ret\":{\"ret\":0},\"cid\":\"100\",\"uid\":\"200\"}");
        CallbackHandler.registerCallback(22, new ResultCallback<Anonymous>() {
            @Override
            public void onSuccess(Anonymous result) {
                results.add(result);
            }

            @Override
            public void onError(ErrorMsg error) {
                results.add(error);
            }
        });
        // Type 1904 builds the Anonymous from the first element of datas, so the name given there
        // comes back from getName.
        CallbackHandler.handle("{\"imcbtype\":1904,\"imcbseqid\":22,\"ret\":{\"ret\":0},\"datas\":[{\"name\":\"甲\"}]}");

        User user = (User) results.get(0);
        assertEquals("100", user.getCid());
        assertEquals("200", user.getUid());
        assertEquals("甲", ((Anonymous) results.get(1)).getName());
    }

    @Test
    public void serviceServesTheHandlerOfTheEngine() throws Exception {
        // The service is created and bound directly, without the bind shadow. onBind must return a
        // LibHandlerStub, and in the same process asInterface hands back that local object itself.
        IBinder binder = Robolectric.buildService(WeaverService.class).create().get()
                .onBind(new Intent(RuntimeEnvironment.getApplication(), WeaverService.class));
        IHandler handler = IHandler.Stub.asInterface(binder);
        assertTrue(handler instanceof LibHandlerStub);
        // No engine library here: the IM client cannot start and is not connected.
        assertEquals(false, handler.initImClient("app", "1", "2", "device", "imei"));
        assertEquals(false, handler.IsConnected());
    }

    @Test
    public void clientCallsEndInTheEngineErrorWhenTheEngineIsMissing() {
        // The bind shadow is set here so the client's bindService reaches a LibHandlerStub. After
        // idling, the call must have failed exactly once with ENGINE_UNAVAILABLE's code.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WeaverService.class),
                new LibHandlerStub(RuntimeEnvironment.getApplication()));
        TalriLiaClient.getInstance().getConversationList(new ResultCallback<List<ConversationItem>>() {
            @Override
            public void onSuccess(List<ConversationItem> result) {
                results.add(result);
            }

            @Override
            public void onError(ErrorMsg error) {
                results.add(error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(NativeClient.ENGINE_UNAVAILABLE.getErrorCode(), ((ErrorMsg) results.get(0)).getErrorCode());
    }

    /** A conversation left with unsent text and a reply target gets both back when it is opened again. */
    @Test
    public void aDraftAndItsReplyTargetComeBackWhenTheConversationIsOpenedAgain() throws Exception {
        // A session of type 1 from cid 100 and uid 7, matching the single target built below.
        final IMSession session = new IMSession();
        session.setSession_type(1);
        session.setFrom_cid("100");
        session.setFrom_uid("7");
        TalriLiaClient client = TalriLiaClient.getInstance();
        // Idled first so whatever getInstance posted has run before the handler field is read and
        // replaced.
        shadowOf(Looper.getMainLooper()).idle();
        // mHandler is private, so reflection swaps it for a LibHandlerStub whose GetSession
        // answers at once with the one session. The earlier value is restored in finally so later
        // tests keep the bound handler.
        java.lang.reflect.Field handler = TalriLiaClient.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        Object bound = handler.get(client);
        // the engine's session list holds the conversation
        handler.set(client, new LibHandlerStub(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean GetSession(IGetSessionsCallback callback) {
                try {
                    callback.onSuccess(Collections.singletonList(session));
                } catch (android.os.RemoteException e) {
                    throw new RuntimeException(e);
                }
                return true;
            }
        });
        try {
            ChatTarget target = ChatTarget.getSingleMsgTarget("100", "7");
            UIMessage replied = new UIMessage();
            replied.id = "m1";
            // The draft text, the replied message m1 and reply type 2 are stored for the target.
            // Loading the session by the same target must return an item carrying all three.
            client.updateSessionDraft("see you at", replied, 2, target);
            client.loadSessionByChatTarget(target, this.<ConversationItem>result());
            shadowOf(Looper.getMainLooper()).idle();
            ConversationItem item = (ConversationItem) results.get(0);
            assertEquals("see you at", item.draft);
            assertEquals("m1", item.draftReplyTarget.id);
            assertEquals(2, item.draftReplyType);
        } finally {
            handler.set(client, bound);
        }
    }

    /**
     * A typed callback that records a success value or the ErrorMsg, so one helper serves answers
     * of any result type.
     */
    private <T> ResultCallback<T> result() {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(result);
            }

            @Override
            public void onError(ErrorMsg error) {
                results.add(error);
            }
        };
    }

    @Test
    public void everyAnswerEndsItsCallbackOnce() {
        // Success codes without datas: no anonymous identity is an error, lists come back empty.
        CallbackHandler.registerCallback(31, this.<Anonymous>result());
        // Seq 31: type 1904 without datas ends in an ErrorMsg whose code is 0, the success code
        // the answer carried.
        CallbackHandler.handle("{\"imcbtype\":1904,\"imcbseqid\":31,\"ret\":{\"ret\":0}}");
        CallbackHandler.registerCallback(32, result());
        // Seqs 32, 33 and 34: types 1903, 1900 and 1706 with ret 0 and no datas each succeed with
        // an empty list.
        CallbackHandler.handle("{\"imcbtype\":1903,\"imcbseqid\":32,\"ret\":{\"ret\":0}}");
        CallbackHandler.registerCallback(33, result());
        CallbackHandler.handle("{\"imcbtype\":1900,\"imcbseqid\":33,\"ret\":{\"ret\":0}}");
        CallbackHandler.registerCallback(34, result());
        CallbackHandler.handle("{\"imcbtype\":1706,\"imcbseqid\":34,\"ret\":{\"ret\":0}}");
        // A kick answer without the group id still reports its users.
        CallbackHandler.registerCallback(35, result());
        CallbackHandler.handle("{\"imcbtype\":1203,\"imcbseqid\":35,\"ret\":{\"ret\":0},\"users\":[]}");
        // A failed user query that still carries datas is only an error.
        CallbackHandler.registerCallback(36, result());
        CallbackHandler.handle("{\"imcbtype\":1900,\"imcbseqid\":36,\"ret\":{\"ret\":500},\"datas\":[]}");

        // Six registered callbacks give six results, so each answer ended its callback with
        // exactly one call to onSuccess or onError.
        assertEquals(6, results.size());
        assertEquals(0, ((ErrorMsg) results.get(0)).getErrorCode());
        assertEquals(Collections.emptyList(), results.get(1));
        assertEquals(Collections.emptyList(), results.get(2));
        assertEquals(Collections.emptyList(), results.get(3));
        assertEquals(0, ((GroupMemberOperationResult) results.get(4)).getFailedUsers().size());
        assertEquals(500, ((ErrorMsg) results.get(5)).getErrorCode());
    }

    @Test
    public void mentionsKeepTheirLinksAndRepliesTheirText() {
        // Worked example: in "hi :@7; ok" the marker starting at index 3 is replaced by "@Amy (HR)
        // ", the name plus a space, and the original space follows it, giving two spaces. The link
        // runs from 3 to 13 because "@Amy (HR) " is 10 characters long.
        AtContent at = IMUtils.getMsgAtContent("hi :@7; ok", Collections.singletonList(new Aus("7", "100", "Amy (HR)", "1")));
        assertEquals("hi @Amy (HR)  ok", at.content);
        assertEquals(1, at.atLinkList.size());
        assertEquals(3, at.atLinkList.get(0).start);
        assertEquals(13, at.atLinkList.get(0).end);
        assertEquals("7", at.atLinkList.get(0).atTarget.uid);

        // replied carries the parsed text and its link. For both the reply (getRmsg) and the quote
        // (getRef) the rebuilt text is "hi :@7;  ok": the marker stands where the name was,
        // followed by both spaces.
        UIMessage replied = new UIMessage();
        replied.id = "m1";
        replied.messageType = 1;
        replied.content = at.content;
        replied.atLinkList = at.atLinkList;
        replied.sender = new UserInfo("100", "7", "Amy (HR)", (android.net.Uri) null);
        MessageCreator creator = new MessageCreator("8", "100", "Bob");
        MsgObject reply = MsgObject.getTextObject("yes");
        reply.setReplyMsg(replied);
        assertEquals("hi :@7;  ok", creator.createMsg("c1", ChatTarget.getGroupMsgTarget("g1"), reply).getMsgO().getRmsg().getRcon());
        MsgObject quote = MsgObject.getTextObject("yes");
        quote.setRefMsg(replied);
        assertEquals("hi :@7;  ok", creator.createMsg("c2", ChatTarget.getGroupMsgTarget("g1"), quote).getMsgO().getRef().getRcon());
    }

    @Test
    public void forwardedVideosAndParcelledTargetsKeepTheirFields() {
        UIMessage video = new UIMessage();
        // Message type 7 becomes MsgType.VIDEO, carrying fileId and extension over; with fileId
        // null the conversion returns null.
        video.messageType = 7;
        video.fileId = "f1";
        video.extension = "mp4";
        MsgObject forwarded = MsgObject.getMsgObjectFromUI(video);
        assertEquals(MsgType.VIDEO, forwarded.getMsgType());
        assertEquals("f1", forwarded.getFileId());
        assertEquals("mp4", forwarded.getExtension());
        video.fileId = null;
        assertNull(MsgObject.getMsgObjectFromUI(video));

        // Two targets are written into one parcel and read back in the same order. The system
        // target must equal its copy, and the group target must keep mask 2.
        ChatTarget sys = ChatTarget.getSystemType(5, 9);
        ChatTarget masked = ChatTarget.getGroupMsgTarget("g1", 2);
        Parcel parcel = Parcel.obtain();
        sys.writeToParcel(parcel, 0);
        masked.writeToParcel(parcel, 0);
        // Rewinds to the start so the first read returns the system target.
        parcel.setDataPosition(0);
        assertEquals(sys, ChatTarget.CREATOR.createFromParcel(parcel));
        assertEquals(2, ChatTarget.CREATOR.createFromParcel(parcel).getGroupMask());
        parcel.recycle();

        // Two normal items of session type 3 are ordered by time, each seen from either side.
        ConversationItem older = new ConversationItem();
        older.sessionType = 3;
        older.updateTime = 1000;
        ConversationItem newer = new ConversationItem();
        newer.sessionType = 3;
        newer.updateTime = 2000;
        // The older item compares as 1 and the newer as -1, so an ascending sort puts the newer
        // item first.
        assertEquals(1, older.compareTo(newer));
        assertEquals(-1, newer.compareTo(older));
    }
}
