/*
 * Starts single kit activities under Robolectric from hand-built intents, with no message server
 * running, and checks what each screen shows, the intent it starts or the result it answers. Every
 * test runs its screen through start, then finds widgets with views, which walks the window's view
 * tree, and picks them by index. The assertions therefore depend on the order widgets appear in
 * each layout. Steps that complete off the main thread are awaited with waitUntil, which keeps
 * draining the main looper. Tests that touch RongContext initialise it with the test application
 * before starting the screen.
 */
package com.talrilia.imkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import weaver.fw.com.fragment.MessageCollectFragment;
import weaver.fw.com.util.LanguageUtil;

/** The kit's screens that the app's pages and the input bar open. */
@RunWith(RobolectricTestRunner.class)
public class JoinedKitScreensTest {

    /**
     * Overwrites the intent's component with the given class in the test application, so callers
     * may pass a bare new Intent() or an intent recorded from another screen. Robolectric's setup
     * then takes the activity through create, start and resume to visible.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Collects root and every descendant that is an instance of type in depth-first pre-order: a
     * parent comes before its children, and children come in index order. So get(0) is the first
     * match in layout order. Subclasses match too, so asking for Button also finds a Switch.
     */
    private static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Polls done up to 200 times with 25 ms sleeps, about five seconds in all, idling the main
     * looper after each sleep so results posted from background threads reach the screen. It
     * returns quietly on timeout and leaves the failure to the assertion that follows.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void phrasesWithoutTheServerShowNoneAndANewOneIsNotTakenAsSaved() throws Exception {
        final ManagerPhaseActivity list = start(ManagerPhaseActivity.class, new Intent());
        // Index 2 is the third TextView in layout order, the list's empty notice; adding or moving
        // a TextView above it in the layout breaks this lookup.
        final TextView empty = views(list.getWindow().getDecorView(), TextView.class).get(2);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The first Button opens the editor. Robolectric only records the start, and
        // getNextStartedActivity hands back that intent for the next step.
        views(list.getWindow().getDecorView(), Button.class).get(0).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddOrEditPhaseActivity.class.getName(), add.getComponent().getClassName());

        final AddOrEditPhaseActivity editor = start(AddOrEditPhaseActivity.class, add);
        // Saving while the text is still empty leaves the editor open.
        views(editor.getWindow().getDecorView(), Button.class).get(0).performClick();
        assertFalse(editor.isFinishing());
        views(editor.getWindow().getDecorView(), EditText.class).get(0).setText("On my way");
        // With text, saving goes to the server, which is absent here. The editor stays open and
        // the failure toast, looked up by its language key, becomes the latest toast.
        views(editor.getWindow().getDecorView(), Button.class).get(0).performClick();
        final String failed = LanguageUtil.getText(editor, "operation_failed");
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pcLoginScreenSwitchesThePhoneNotificationsAndCanNotLogOutWithoutTheServer() {
        RongContext.init(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the stored "1" is there when the screen reads it on
        // creation and the switch starts checked.
        RongContext.getInstance().sharedPreferences.edit().putString("pushStatus", "1").commit();
        ShowPCLoginMessageActivity activity = start(ShowPCLoginMessageActivity.class, new Intent());
        Switch notify = views(activity.getWindow().getDecorView(), Switch.class).get(0);
        assertTrue(notify.isChecked());
        notify.performClick();
        // A missing key would read as "", so this passes only when the toggle itself stored "0".
        assertEquals("0", RongContext.getInstance().sharedPreferences.getString("pushStatus", ""));

        Button logout = null;
        // A Switch is a Button subclass, so it is skipped here. logout ends as the last other
        // Button in layout order, and stays null if there is none.
        for (Button b : views(activity.getWindow().getDecorView(), Button.class)) if (!(b instanceof Switch)) logout = b;
        logout.performClick();
        // Runs the tasks queued on the main looper before the screen's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(LanguageUtil.getText(activity, "operation_failed"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatRecordShowsItsTitleAndThatItCanNotBeOpenedWithoutTheServer() {
        // The title is URL-encoded, so "Q3%20plan" reads back from the query parameter as "Q3
        // plan".
        Uri uri = Uri.parse("rong://weaver.fw.com/uniteconversation?title=Q3%20plan&uniteMsgId=u77");
        UniteMessageConversationActivity activity = start(UniteMessageConversationActivity.class, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> texts = views(activity.getWindow().getDecorView(), TextView.class);
        assertEquals("Q3 plan", texts.get(0).getText().toString());
        // With no server the record can't be opened, and the second TextView in layout order holds
        // the open_fail text.
        assertEquals(LanguageUtil.getText(activity, "open_fail"), texts.get(1).getText().toString());
    }

    @Test
    public void collectionScreenHostsTheCollectedMessagesList() {
        RongContext.init(RuntimeEnvironment.getApplication());
        // The program's helpers are first used on the main thread, as at its start.
        com.zalmevel.platform.util.StringUtil.isEmpty("");
        MessageCollectActivity activity = start(MessageCollectActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by the tag "collect".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("collect") instanceof MessageCollectFragment);
    }

    @Test
    public void videoRecordingWithoutACameraEndsWithNothingRecorded() {
        VideoRecordActivity activity = start(VideoRecordActivity.class, new Intent().putExtra("yasuo", false));
        // Right after setup the screen is already finishing with a cancelled result, so nothing
        // recorded reaches the caller.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void collectedVoiceShowsItsLengthAndSource() {
        // A voice message of duration 7 pointing at a file that does not exist; only its length
        // and the source extra are checked.
        com.talrilia.message.VoiceMessage voice = com.talrilia.message.VoiceMessage.obtain(Uri.parse("file:///nowhere/a.amr"), 7);
        CollectVoiceDetailActivity activity = start(CollectVoiceDetailActivity.class,
                new Intent().putExtra("voice", voice).putExtra("show_source", "Ann 12-01"));
        StringBuilder shown = new StringBuilder();
        for (TextView v : views(activity.getWindow().getDecorView(), TextView.class)) shown.append(v.getText()).append('\n');
        // The length shows as the number followed by a double quote mark.
        assertTrue(shown.toString().contains("7\""));
        assertTrue(shown.toString().contains("Ann 12-01"));
    }

    @Test
    public void collectedLocationOpensOnThePlaceItNames() {
        WeaverLocationActivity activity = start(WeaverLocationActivity.class, new Intent().putExtra("location_module", true)
                .putExtra("mlat", 31.2).putExtra("mlng", 121.5).putExtra("poi", "Harbour Road 8"));
        // A place to look at, not to pick: no picker, and the button offers the way there.
        assertEquals(View.GONE, activity.findViewById(weaver.fw.com.weaverlibrary.R.id.center_picker).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(weaver.fw.com.weaverlibrary.R.id.btn_rtc).getVisibility());
    }

    @Test
    public void groupPickerListsTheGivenGroupsAndOffersANewOne() {
        RongContext.init(RuntimeEnvironment.getApplication());
        ArrayList<io.rong.imlib.model.Conversation> groups = new ArrayList<>();
        groups.add(io.rong.imlib.model.Conversation.obtain(io.rong.imlib.model.Conversation.ConversationType.DISCUSSION, "g1", "Project Team"));
        // One discussion conversation is passed under "exist_groups", so the list adapter holds
        // exactly one row.
        CreateDiscussionPluginActivity activity = start(CreateDiscussionPluginActivity.class, new Intent().putParcelableArrayListExtra("exist_groups", groups));
        android.widget.ListView list = views(activity.getWindow().getDecorView(), android.widget.ListView.class).get(0);
        assertEquals(1, list.getAdapter().getCount());
        activity.findViewById(weaver.fw.com.weaverlibrary.R.id.ll_back2create).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        // The create row starts the app's CreateDiscussionActivity by class name, with a data URI
        // whose last path segment is "createDiscussion".
        assertEquals("weaver.fw.com.CreateDiscussionActivity", create.getComponent().getClassName());
        assertEquals("createDiscussion", create.getData().getLastPathSegment());
    }

    @Test
    public void onePicturePreviewAnswersThePictureToSend() {
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add("/sdcard/DCIM/a.jpg");
        SelectOnePictureActivity activity = start(SelectOnePictureActivity.class, new Intent().putStringArrayListExtra("Urilist", pictures));
        activity.findViewById(weaver.fw.com.weaverlibrary.R.id.sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent answer = shadowOf(activity).getResultIntent();
        // The default true makes this pass only when the answer carries the extra and it is false.
        assertFalse(answer.getBooleanExtra("isPictureOriginal", true));
        // The answer returns the same list of paths it was given under "Urilist".
        assertEquals(pictures, answer.getStringArrayListExtra("Urilist"));
    }
}
