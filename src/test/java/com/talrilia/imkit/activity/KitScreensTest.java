/*
 * Starts single kit activities under Robolectric with hand-built extras and no message server.
 * Each test checks what a screen shows, whether it finishes, and the result code and intent it
 * answers. start runs an activity to its visible state, views lists matching views in layout
 * order, and texts joins every TextView's text. Some tests set up state before starting a screen:
 * HrmManager's pick, AnnotationWithZoneActivity.PATH, files in the app's files directory, or
 * RongIMClient initialised with an app key.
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
import android.widget.ListView;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;

@RunWith(RobolectricTestRunner.class)
public class KitScreensTest {

    /**
     * Sets the intent's component to type in the test application and returns the activity after
     * Robolectric's setup has run it through create, start and resume.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Depth-first pre-order list of root and its descendants matching type, parents before
     * children. It returns plain Views, so callers cast. Subclasses match, so asking for TextView
     * also finds EditText and Button.
     */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static String texts(Activity activity) {
        StringBuilder all = new StringBuilder();
        // Every TextView, EditTexts and Buttons included, adds its text and a newline in layout
        // order.
        for (View v : views(activity.getWindow().getDecorView(), TextView.class)) all.append(((TextView) v).getText()).append('\n');
        return all.toString();
    }

    @Test
    public void largeContentShowsTheMessageTextAndClosesOnTap() {
        ShowLargeContentActivity activity = start(ShowLargeContentActivity.class, new Intent().putExtra("content", "see you at 9"));
        // The first TextView holds the content, and tapping it finishes the screen.
        TextView content = (TextView) views(activity.getWindow().getDecorView(), TextView.class).get(0);
        assertEquals("see you at 9", content.getText().toString());
        content.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void collectedTextShowsItsSourceAndContent() {
        CollectTextDetailActivity activity = start(CollectTextDetailActivity.class,
                new Intent().putExtra("content", "minutes of the meeting").putExtra("show_source", "Ann 2026-12-01"));
        String shown = texts(activity);
        assertTrue(shown.contains("minutes of the meeting"));
        assertTrue(shown.contains("Ann 2026-12-01"));
    }

    @Test
    public void discussionTitleKeepsThePageWhereTheMessageServerCantTakeTheName() {
        // RongIMClient is initialised with "screens" and RongContext after it, both before the
        // screen starts.
        RongIMClient.init(RuntimeEnvironment.getApplication(), "screens");
        RongContext.init(RuntimeEnvironment.getApplication());
        DiscussionTitleActivity activity = start(DiscussionTitleActivity.class,
                new Intent().putExtra("discussion_title", "old").putExtra("targetId", "group9"));
        EditText title = (EditText) views(activity.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("old", title.getText().toString());
        title.setText("Design team");
        // The first Button saves the new title.
        views(activity.getWindow().getDecorView(), Button.class).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the name goes to the message server (GroupJourneyTest renames g1 there); here none is connected
        assertFalse(activity.isFinishing());
        // 0 is Activity.RESULT_CANCELED, the code an activity keeps when no result was set.
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    @Test
    public void seeHistoryCountChecksTheCurrentChoiceAndAnswersThePicked() {
        SetSeeHistoryCountActivity activity = start(SetSeeHistoryCountActivity.class, new Intent().putExtra("seeHistory_count", "20"));
        ListView list = (ListView) views(activity.getWindow().getDecorView(), ListView.class).get(0);
        // The passed count "20" checks position 2 of the choices.
        assertEquals(2, list.getCheckedItemPosition());
        list.performItemClick(null, 0, 0);
        // A single tap is enough to set the result.
        assertEquals(111, shadowOf(activity).getResultCode());
        assertEquals("-1", shadowOf(activity).getResultIntent().getStringExtra("select_count"));
    }

    @Test
    public void noticeEditorPublishesOnlyAText() {
        NoticeEditPopWinActivity activity = start(NoticeEditPopWinActivity.class, new Intent());
        Button publish = (Button) views(activity.getWindow().getDecorView(), Button.class).get(0);
        publish.performClick();
        // Publishing with no text leaves the screen open.
        assertTrue(!activity.isFinishing());
        ((EditText) views(activity.getWindow().getDecorView(), EditText.class).get(0)).setText("Office closed on Friday");
        // The same button now answers with the typed text.
        publish.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Office closed on Friday", shadowOf(activity).getResultIntent().getStringExtra("inputStr"));
    }

    @Test
    public void fileChooserInSingleModeAnswersTheTappedFile() throws Exception {
        // A certs folder holding one empty file is the root the chooser starts in.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "certs");
        dir.mkdirs();
        File cert = new File(dir, "user.pfx");
        cert.createNewFile();
        FileChooserActivity activity = start(FileChooserActivity.class,
                new Intent().putExtra("singleMode", true).putExtra("rootPath", dir.getPath()));
        ListView list = (ListView) views(activity.getWindow().getDecorView(), ListView.class).get(0);
        // Adapter items are plain name strings, so the single file's row is "user.pfx".
        assertEquals("user.pfx", list.getAdapter().getItem(0));
        // In single mode a tap answers at once, with the file's URI as data.
        list.performItemClick(null, 0, 0);
        assertEquals(Uri.fromFile(cert), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void fileChooserBackFromAFolderChecksOnlyTheChosenFiles() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share");
        // The root holds the folder docs, containing plan.pdf, and the file notes.txt.
        new File(dir, "docs").mkdirs();
        new File(dir, "docs/plan.pdf").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        FileChooserActivity activity = start(FileChooserActivity.class, new Intent().putExtra("rootPath", dir.getPath()));
        ListView list = (ListView) views(activity.getWindow().getDecorView(), ListView.class).get(0);
        // Position 0 is the folder, listed as "docs/" ahead of notes.txt. Tapping it opens the
        // folder, where position 0 becomes plan.pdf.
        list.performItemClick(null, 0, 0);
        assertEquals("plan.pdf", list.getAdapter().getItem(0));
        // Outside single mode a tap on a file checks it instead of answering.
        list.performItemClick(null, 0, 0);
        assertTrue(list.isItemChecked(0));
        // Back returns to the root listing. There the check on plan.pdf at position 0 does not
        // carry over to "docs/" at the same position, and notes.txt is unchecked too.
        activity.onBackPressed();
        assertEquals("docs/", list.getAdapter().getItem(0));
        assertFalse(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
    }

    @Test
    public void flagOfOnlyChineseCharactersStopsAtEighteen() {
        DiscussionFlagActivity activity = start(DiscussionFlagActivity.class, new Intent().putExtra("targetId", "g1"));
        // The flag field is the first EditText inside id_flowlayout.
        EditText flag = (EditText) views(activity.findViewById(weaver.fw.com.weaverlibrary.R.id.id_flowlayout), EditText.class).get(0);
        flag.setText("项目组项目组项目组项目组项目组项目组项");
        // The appended character is dropped, so the text stays as it was set.
        flag.append("组");
        assertEquals("项目组项目组项目组项目组项目组项目组项", flag.getText().toString());
    }

    @Test
    public void pictureEditorOpenedToEditIsInEditModeOnceShown() throws Exception {
        // Overlay permission is granted and PATH is pointed at an empty file, both before the
        // screen starts.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "edit.png");
        picture.createNewFile();
        AnnotationWithZoneActivity.PATH = picture.getPath();
        AnnotationWithZoneActivity activity = start(AnnotationWithZoneActivity.class, new Intent().putExtra("isFromPicEdit", true));
        // Advances the main looper clock 300 ms, so tasks posted with delays up to that long run
        // before the title and the pen are checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(weaver.fw.com.util.LanguageUtil.getText(activity, "edit"),
                ((TextView) activity.findViewById(weaver.fw.com.weaverlibrary.R.id.tv_title)).getText().toString());
        assertTrue(activity.findViewById(weaver.fw.com.weaverlibrary.R.id.pen).isEnabled());
    }

    @Test
    public void videoPlayerWithNothingToPlaySaysSo() {
        VideoPlayerActivity activity = start(VideoPlayerActivity.class, new Intent().putExtra("video_name", "clip.mp4"));
        // video_name becomes the screen's title.
        assertEquals("clip.mp4", activity.getTitle().toString());
        boolean failedShown = false;
        // With no video data, a visible TextView must read exactly "This video cannot be played";
        // hidden ones are ignored.
        for (View v : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (v.getVisibility() == View.VISIBLE && "This video cannot be played".equals(((TextView) v).getText().toString())) failedShown = true;
        }
        assertTrue(failedShown);
    }

    @Test
    public void picturePagerShowsTheImageMessageAndClosesOnTap() {
        com.talrilia.message.ImageMessage picture = new com.talrilia.message.ImageMessage();
        // Only the thumb URI is set, and pictureOf answers it for this message.
        picture.setThumUri(Uri.parse("file:///nowhere/thumb.jpg"));
        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain("bob", io.rong.imlib.model.Conversation.ConversationType.PRIVATE, picture);
        PicturePagerActivity activity = start(PicturePagerActivity.class, new Intent().putExtra("message", message));
        assertEquals(Uri.parse("file:///nowhere/thumb.jpg"), PicturePagerActivity.pictureOf((com.talrilia.message.ImageMessage) message.getContent()));
        // getImageView gives the picture's view; tapping it finishes the screen.
        activity.getImageView().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emojiImageOpensForAnAnimatedEmojiAndClosesOnTap() {
        com.talrilia.message.GifEmojiMessage gif = new com.talrilia.message.GifEmojiMessage();
        // The content holds the GIF's file URI.
        gif.setContent("file:///nowhere/smile.gif");
        EmojiImageShowActivity activity = start(EmojiImageShowActivity.class, new Intent().putExtra("message", gif));
        views(activity.getWindow().getDecorView(), android.widget.ImageView.class).get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removingMembersForANewGroupTakesTheUncheckedOffThePick() {
        com.talrilia.imkit.utils.HrmManager pick = com.talrilia.imkit.utils.HrmManager.getManager();
        // The pick is cleared first so that nodes added elsewhere don't count toward the final
        // size.
        pick.clearSelectedAll();
        io.rong.imlib.model.Node ann = new io.rong.imlib.model.Node();
        ann.id = "ann";
        ann.name = "Ann";
        io.rong.imlib.model.Node me = new io.rong.imlib.model.Node();
        me.id = "me";
        me.name = "Me";
        // me has forbidCancle set; ann does not.
        me.forbidCancle = true;
        pick.add("ann", ann);
        pick.add("me", me);
        RemoveMemberForCreateGroupActivity activity = start(RemoveMemberForCreateGroupActivity.class, new Intent().putExtra("server", "http://server"));
        ListView list = (ListView) views(activity.getWindow().getDecorView(), ListView.class).get(0);
        // Both rows are unchecked, then position 1 is tapped before the first Button confirms.
        list.setItemChecked(0, false);
        list.setItemChecked(1, false);
        list.performItemClick(null, 1, 1);
        views(activity.getWindow().getDecorView(), Button.class).get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Afterwards the pick holds one node, "me", and "ann" is gone.
        assertEquals(1, pick.getData().size());
        assertTrue(pick.getData().containsKey("me"));
    }

    @Test
    public void miConversationListShowsTheMessageAccountsChatsAndOpensOne() {
        // Initialised with "mi"; two messages are then received, one from private_hr and one from
        // bob.
        RongIMClient.init(RuntimeEnvironment.getApplication(), "mi");
        RongContext.init(RuntimeEnvironment.getApplication());
        io.rong.imlib.model.Message notice = io.rong.imlib.model.Message.obtain("private_hr", io.rong.imlib.model.Conversation.ConversationType.PRIVATE,
                com.talrilia.message.TextMessage.obtain("Payslips are out"));
        notice.setSenderUserId("private_hr");
        RongIMClient.getInstance().receiveMessage(notice);
        io.rong.imlib.model.Message chat = io.rong.imlib.model.Message.obtain("bob", io.rong.imlib.model.Conversation.ConversationType.PRIVATE,
                com.talrilia.message.TextMessage.obtain("lunch?"));
        chat.setSenderUserId("bob");
        RongIMClient.getInstance().receiveMessage(chat);

        // unreadCount "3" shows up in the back label as "Back(3)".
        MiConversationListActivity activity = start(MiConversationListActivity.class, new Intent().putExtra("server", "http://server").putExtra("unreadCount", "3"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) views(activity.getWindow().getDecorView(), ListView.class).get(0);
        // Of the two received conversations only private_hr's appears, as one row showing
        // "Payslips are out".
        assertEquals(1, list.getAdapter().getCount());
        String shown = texts(activity);
        assertTrue(shown.contains("Payslips are out"));
        assertTrue(shown.contains("Back(3)"));
        // Tapping the row starts ConversationActivity by class name with private_hr as the
        // targetId query parameter.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("weaver.fw.com.ConversationActivity", opened.getComponent().getClassName());
        assertEquals("private_hr", opened.getData().getQueryParameter("targetId"));
    }
}
