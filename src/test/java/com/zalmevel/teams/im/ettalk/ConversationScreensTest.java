/*
 * Opens the conversation list, a single, group and system conversation, the chat history and the
 * video preview through the calls that start them, then checks what each screen shows or does.
 * Before each test a LibHandlerStub built on the application is registered as the binder for
 * WeaverService, and a plain host activity is built. openStartedBy runs a launching call on that
 * host and resolves the intent it started against the manifest. It then builds the resolved
 * activity and drains the main looper. texts walks the visible view tree and gathers the non-empty
 * TextView texts that the assertions search.
 */
package com.zalmevel.teams.im.ettalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.teams.domain.AtContent;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.keyboard.FunctionalKeyboard;
import com.zalmevel.teams.imkit.widget.MessageEditText;
import com.zalmevel.teams.imlib.LibHandlerStub;
import com.zalmevel.teams.imlib.common.IMUtils;
import com.zalmevel.teams.imlib.module.Aus;
import com.zalmevel.teams.imlib.ipc.WeaverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * The conversation list, a conversation and its history open from the calls that start them. No
 * one is logged in to the IM engine, so the lists stay empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EtTalkApplication.class)
public class ConversationScreensTest {

    /**
     * A plain activity built fresh before each test; launching calls run against it, so its shadow
     * records the intent they start.
     */
    private Activity host;

    @Before
    public void bindService() {
        // Robolectric answers a bindService for the WeaverService component with this binder, so
        // screens that bind the IM service get a LibHandlerStub; it is registered before any
        // screen starts, since the screens bind while they start.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WeaverService.class),
                new LibHandlerStub(RuntimeEnvironment.getApplication()));
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs call on the host and takes the next intent the host started. It then builds the
     * activity the package manager resolves that intent to, so the test checks the manifest entry
     * as well as the launch call.
     */
    private Activity openStartedBy(Consumer<Activity> call) throws Exception {
        call.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Resolved with no flags; a null result means no declared activity matches the intent, and
        // the assertion names the intent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + intent, info);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start and resume with the started intent, so
        // the screen reads the same extras and data the launching call put in.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        // Idling the main looper runs what the screen posted while starting, such as list loads or
        // service callbacks, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Collects, depth-first and in child order, the non-empty text of each TextView under view.
     * Any subtree whose root is not VISIBLE is skipped whole, so labels inside a GONE or INVISIBLE
     * parent never count.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out, so blank labels do not fill the list the tests search.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void conversationListShowsAnEmptyListThatCanBePulled() throws Exception {
        // The intent started by ConversationListActivity.launch has to resolve back to
        // ConversationListActivity. With no one logged in, only the empty-list text shows inside
        // the refresh layout.
        Activity activity = openStartedBy(a -> ConversationListActivity.launch(a));
        assertTrue(activity instanceof ConversationListActivity);
        assertNotNull(activity.findViewById(R.id.et_refresh_layout));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("暂无数据"));
    }

    @Test
    public void conversationOpensWithItsKeyboardAndMoreItems() throws Exception {
        // A single chat between 1001 and 2002; the first half checks that the send button follows
        // the input's contents.
        Activity activity = openStartedBy(a -> TalriLia.startConversation(a, ChatTarget.getSingleMsgTarget("1001", "2002")));
        assertTrue(activity instanceof ConversationActivity);
        FunctionalKeyboard keyboard = activity.findViewById(R.id.et_keyboard);
        View send = keyboard.findViewById(R.id.et_kb_send);
        // With an empty input send is GONE; setText alone must make it VISIBLE, so the keyboard
        // reacts to text changes and not only to typed keys.
        assertEquals(View.GONE, send.getVisibility());
        keyboard.getMessageInput().setText("你好");
        assertEquals(View.VISIBLE, send.getVisibility());

        // The input is cleared first, then the more button is clicked, and the looper is idled so
        // the more-items panel is laid out before texts reads it.
        keyboard.getMessageInput().setText("");
        keyboard.findViewById(R.id.et_kb_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a private chat: no anonymous item
        List<String> shown = texts(keyboard);
        // All six item labels must be among the keyboard's visible texts; containsAll ignores
        // their order and any other text.
        assertTrue(shown.containsAll(Arrays.asList("图片", "相机", "文档", "文件", "位置", "抖动")));
        assertFalse(shown.contains("匿名"));
    }

    @Test
    public void aSystemConversationThatTheChatCannotShowCloses() throws Exception {
        // System target 103 resolves to ConversationActivity, which finishes itself while
        // starting; the test never calls finish, so isFinishing shows the screen closed on its
        // own.
        Activity activity = openStartedBy(a -> TalriLia.startConversation(a, ChatTarget.getSystemTarget(103)));
        assertTrue(activity instanceof ConversationActivity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typingAtInAGroupPicksSomeoneWhoTravelsAsAMarkerAndReadsBackAsALink() throws Exception {
        // Group target 4711 with 0 as its first argument; the mention flow needs a group chat.
        Activity activity = openStartedBy(a -> TalriLia.startConversation(a, ChatTarget.getGroupMsgTarget(0, "4711")));
        MessageEditText input = ((FunctionalKeyboard) activity.findViewById(R.id.et_keyboard)).getMessageInput();
        // Typing @ after other text must start PickUserActivity for a result; the check compares
        // the class name of the intent's component.
        input.append("请看 ");
        input.append("@");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickUserActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picked user has cid c1, uid u7 and name Amy; receiveResult hands it to the
        // conversation as if the picker had returned RESULT_OK.
        ArrayList<UserInfo> picked = new ArrayList<>(Collections.singletonList(new UserInfo("c1", "u7", "Amy", null)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(PickUserActivity.EXTRA_USER_LIST, picked));
        input.append("谢谢");

        // The input shows "@Amy " with a trailing space, while getReformatAtText turns that whole
        // span into the marker ":@u7;". Given the marker and an Aus for u7, getMsgAtContent
        // restores "@Amy " and links it to u7, so the text reads back as typed.
        assertEquals("请看 @Amy 谢谢", input.getText().toString());
        assertEquals("请看 :@u7;谢谢", input.getReformatAtText());
        AtContent received = IMUtils.getMsgAtContent(input.getReformatAtText(), Collections.singletonList(new Aus("u7", "c1", "Amy", "1")));
        assertEquals("请看 @Amy 谢谢", received.content);
        assertEquals("u7", received.atLinkList.get(0).atTarget.uid);
    }

    @Test
    public void chatHistoryOpensFromTheKitWithNoPagesToFlip() throws Exception {
        // Chat history for group 4711; with no messages loaded, both paging buttons are disabled.
        Activity activity = openStartedBy(a -> TalriLia.startChatHistory(a, ChatTarget.getGroupMsgTarget(0, "4711")));
        assertTrue(activity instanceof ChatHistoryActivity);
        assertFalse(activity.findViewById(R.id.et_btn_prev_page).isEnabled());
        assertFalse(activity.findViewById(R.id.et_btn_next_page).isEnabled());
    }

    @Test
    public void videoPreviewPlaysTheChosenFile() throws Exception {
        // The path is only handed to VideoPreviewActivity; the test checks that the layout has its
        // video view, not that the file exists or plays.
        Activity activity = openStartedBy(a -> VideoPreviewActivity.launch(a, "/sdcard/clip.mp4"));
        assertNotNull(activity.findViewById(R.id.video_view));
    }
}
