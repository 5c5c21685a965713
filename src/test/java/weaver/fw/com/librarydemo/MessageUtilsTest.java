/*
 * Exercises MessageUtils and the code it feeds, through the program's own shared objects (RongIM,
 * RongContext, HrmManager and the store written by setMMKV_data). A blocked word stops a send, and
 * online states from the server become a sticky event on RongContext's bus. A flag stored per
 * message picks the read label, and a group may be made only while someone is selected. setUp
 * points the server at a local port where nothing listens and drops cached user info. Each test
 * undoes the shared caches it changes before it ends.
 */
package weaver.fw.com.librarydemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.message.TextMessage;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;

/** The rules of MessageUtils that sending, the conversation screen and group making rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessageUtilsTest {
    /**
     * Kept so tearDown can take this test's activity through pause, stop and destroy.
     */
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // StringUtil makes its Handler when the class loads, on the thread that loads it: the
        // program loads it on the main thread first, so do the same before the background fetches.
        StringUtil.isEmpty("");
        // Nothing listens there: what is asked of the server fails and the kept values are used.
        WeaverApplication.application.setServerAddress("http://127.0.0.1:9/emp");
        // Drops user info cached by an earlier test, so only what this test sets is found.
        MessageUtils.clearUserInfoData();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void aTextWithAForbiddenWordIsNotSent() {
        // The blocked words are kept as a JSON array string under sensitive_words; here the list
        // holds one word.
        MessageUtils.setMMKV_data("sensitive_words", "[\"secret\"]");
        final RongIMClient.ErrorCode[] error = new RongIMClient.ErrorCode[1];
        // The id carries a part after the bar. The send is expected to end in onError with
        // UNKNOWN, and the toast is expected to end with the word that was found.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "1002|d1", TextMessage.obtain("the secret plan"),
                null, null, null, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        error[0] = errorCode;
                    }
                });
        assertEquals(RongIMClient.ErrorCode.UNKNOWN, error[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("secret"));
        // containWordsAndToast gives true for a text that holds the word, while dealSensitive
        // gives true for a text without it, the opposite sense.
        assertTrue(MessageUtils.containWordsAndToast("a secret"));
        assertTrue(MessageUtils.dealSensitive(TextMessage.obtain("hello")));
    }

    @Test
    public void onlineStatesReachTheConversationScreenByUserId() throws Exception {
        // Each array element holds one list, onlineUsers or offlineUsers. The event keeps the
        // order given: 1002|d1 is cut at the bar to 1002 and marked MOBILE_ONLINE, then 1003 is
        // marked OFFLINE.
        MessageUtils.initOnlineStatusData(new JSONArray("[{\"onlineUsers\":[\"1002|d1\"]},{\"offlineUsers\":[\"1003\"]}]"));
        // Taking the sticky event off the bus reads it and also keeps it from reaching a later
        // test.
        Event.setUserOnlineStatusEvent event = RongContext.getInstance().getEventBus().removeStickyEvent(Event.setUserOnlineStatusEvent.class);
        assertEquals(Arrays.asList("1002", "1003"), event.getUserIds());
        assertEquals(Arrays.asList(Constants.onlineStatusType.MOBILE_ONLINE, Constants.onlineStatusType.OFFLINE), event.getStatusTypes());
    }

    @Test
    public void aSentMessageShowsItsReadStateUnlessTheGroupHidesIt() {
        TextView label = new TextView(activity);
        // A stored 1 under the message id m1 marks that message as read; nothing is stored for m2,
        // so it shows as unread.
        MessageUtils.setMMKV_data("m1", "1");
        UIMessage toBob = UIMessage.obtain(Message.obtain("1002|d1", Conversation.ConversationType.PRIVATE, TextMessage.obtain("hi")));
        MessageUtils.setSendMsgReadStatus(activity, label, "m1", toBob, null, toBob.getContent());
        assertEquals(LanguageUtil.getText(activity, "msg_has_read", "已读"), label.getText().toString());
        MessageUtils.setSendMsgReadStatus(activity, label, "m2", toBob, null, toBob.getContent());
        assertEquals(LanguageUtil.getText(activity, "doc_unread", "未读"), label.getText().toString());

        // With g1 in the cache of groups that hide read states, the label is hidden instead of
        // filled, whatever m1 holds. The entry is taken out again because the cache is shared.
        RongContext.getInstance().getCacheDisableGroupMsgRead().put("g1", true);
        UIMessage toGroup = UIMessage.obtain(Message.obtain("g1", Conversation.ConversationType.DISCUSSION, TextMessage.obtain("hi")));
        MessageUtils.setSendMsgReadStatus(activity, label, "m1", toGroup, null, toGroup.getContent());
        assertEquals(View.GONE, label.getVisibility());
        RongContext.getInstance().getCacheDisableGroupMsgRead().remove("g1");
    }

    @Test
    public void aGroupIsMadeOnlyWhileSomeoneIsSelected() {
        // A one-element array lets the anonymous callback leave a value for the test to read. If
        // the callback never ran, it stays null and the assertion fails when it is unboxed.
        final Boolean[] allowed = new Boolean[1];
        CommonRequestCallback<Boolean, Throwable> callback = new CommonRequestCallback<Boolean, Throwable>() {
            @Override
            public void onSuccess(Boolean ok) {
                allowed[0] = ok;
            }
        };
        // With nobody selected the answer is false; once bob is added under his id it is true. The
        // selection is cleared at the end so later tests start empty.
        HrmManager.getManager().clear();
        MessageUtils.blackListUserForCreateGroup(activity, callback);
        assertFalse(allowed[0]);

        PersonNode bob = new PersonNode();
        bob.id = "1002";
        HrmManager.getManager().add(bob.id, bob);
        MessageUtils.blackListUserForCreateGroup(activity, callback);
        assertTrue(allowed[0]);
        HrmManager.getManager().clear();
    }
}
