/*
 * Opens the group settings screen and the screens it leads to: search, notices, managers, members,
 * member selection, picture viewers and the signature pad. Each is built from an intent with fixed
 * extras, after MainScreensTest's login and with a server where nothing answers. The tests use two
 * waits. idle advances the main looper's clock by 500 ms. waitFor and the search test's loop also
 * sleep, so work done on other threads can post its result. Each test then checks a title, a
 * visibility, a page count or a started intent.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrilia.imkit.model.MessageBean;
import com.talrilia.message.ImageMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.DataHolder;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/** The group settings screen and the screens it opens, after a login, with a server where nothing listens. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSetScreensTest {

    /**
     * Used in picture URLs. With nothing answering there, picture loads cannot succeed.
     */
    private static final String SERVER = "http://127.0.0.1:9/emp";

    @Before
    public void logIn() {
        MainScreensTest.logIn();
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms, running any task posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets a screen's background load finish and its result reach the main thread. */
    private static void waitFor(TextView view, String text) throws InterruptedException {
        // Checks at most 30 times, sleeping 100 ms and idling each round, about 3 s of real time.
        // It returns without failing, so the caller's assert reports a text that never came.
        for (int i = 0; i < 30 && !text.equals(view.getText().toString()); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    private static ArrayList<String> list(String... items) {
        // A mutable ArrayList, because putStringArrayListExtra takes an ArrayList.
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void aGroupsSettingsShowTheChatSettingTitle() {
        ConversationSetActivity activity = Robolectric.buildActivity(ConversationSetActivity.class, new Intent()
                .putExtra("conversationType", Conversation.ConversationType.DISCUSSION.getValue())
                .putExtra("targetId", "g1").putExtra("title", "Team")).setup().get();
        idle();
        // A discussion's settings are titled with the localized "chat_setting".
        assertEquals(LanguageUtil.getText(activity, "chat_setting"), title(activity));
    }

    @Test
    public void aSearchTheMessageServerCanNotAnswerEndsTheSpinnerWithTheEmptyTip() throws Exception {
        com.talrilia.imkit.activity.ConversationSetSearchActivity activity = Robolectric.buildActivity(com.talrilia.imkit.activity.ConversationSetSearchActivity.class,
                new Intent().putExtra("targetId", "g1").putExtra("type_value", Conversation.ConversationType.DISCUSSION.getValue())
                        .putExtra("con_title", "Team")).setup().get();
        ((android.widget.EditText) activity.findViewById(R.id.condition_text)).setText("report");
        // Waits up to 30 rounds while the spinner still shows. With no message server answering,
        // the search should fail and hide the spinner.
        for (int i = 0; i < 30 && activity.findViewById(R.id.loading).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // The failed search ends with the spinner gone and the empty tip shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_empty).getVisibility());
    }

    @Test
    public void theGroupNoticesShowTheirTitle() {
        ConversationNoticeListActivty activity = Robolectric.buildActivity(ConversationNoticeListActivty.class,
                new Intent().putExtra("targetId", "g1")).setup().get();
        idle();
        // The title comes from the localized "discussion_notice".
        assertEquals(LanguageUtil.getText(activity, "discussion_notice"), title(activity));
    }

    @Test
    public void theGroupManagerScreenOpensTheSetManagerScreen() {
        DiscussionManagerActivity activity = Robolectric.buildActivity(DiscussionManagerActivity.class, new Intent()
                .putExtra("targetId", "g1").putExtra("seeHistoryMsg", "0").putExtra("isCreate", true)).setup().get();
        idle();
        // The tv_set_group_manager row starts SetDiscussionManagerActivity with operation_type set
        // to "operation_set".
        activity.findViewById(R.id.tv_set_group_manager).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetDiscussionManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("operation_set", next.getStringExtra("operation_type"));
    }

    @Test
    public void theGroupMembersShowTheMembersTitle() throws Exception {
        ShowDiscussionMemberActivity activity = Robolectric.buildActivity(ShowDiscussionMemberActivity.class,
                new Intent().putExtra("targetId", "g1").putExtra("isfromdelete", false)
                        .putStringArrayListExtra("memberIdList", list("1", "2"))
                        .putStringArrayListExtra("memberNameList", list("Ann", "Bob"))
                        .putExtra("creatorId", "1").putStringArrayListExtra("admins", list())).setup().get();
        // The members title is set after a background load, so the test waits for it before
        // asserting.
        String members = LanguageUtil.getText(activity, "groups_member");
        waitFor((TextView) activity.findViewById(R.id.tv_title), members);
        assertEquals(members, title(activity));
    }

    @Test
    public void choosingCallMembersShowsTheSelectPersonTitle() {
        Activity host = host();
        // Opens the member selection through MessageUtils. The intent it starts is then used to
        // build the screen.
        MessageUtils.openCurrentDiscussionSelectMember(host, "g1", "1", "9");
        ConversationMemberSelectActivity activity = Robolectric.buildActivity(ConversationMemberSelectActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(LanguageUtil.getText(activity, "select_person"), title(activity));
    }

    @Test
    public void aGroupPictureOpensInAPagerOfAllThePictures() {
        List<MessageBean> pictures = new ArrayList<>();
        // Builds two picture messages in g1, each with its own remote URI and imgUrl.
        for (int i = 0; i < 2; i++) {
            MessageBean bean = new MessageBean();
            ImageMessage image = new ImageMessage();
            image.setRemoteUri(Uri.parse("http://127.0.0.1:9/emp/p" + i + ".png"));
            bean.messageContent = image;
            bean.targetId = "g1";
            bean.imgUrl = "m" + i;
            pictures.add(bean);
        }
        // The picture screen reads its list from DataHolder under "detail_picture_id", not from
        // the intent.
        DataHolder.getInstance().setData("detail_picture_id", pictures);
        Message message = new Message();
        // The opened message carries the second picture's content, and currentIndex is 1.
        message.setContent(pictures.get(1).messageContent);
        message.setTargetId("g1");
        message.setConversationType(Conversation.ConversationType.DISCUSSION);
        ConversationDetailPictureActivity activity = Robolectric.buildActivity(ConversationDetailPictureActivity.class,
                new Intent().putExtra("message", message).putExtra("currentIndex", 1)).setup().get();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The pager holds both pictures from DataHolder and opens at index 1, the tapped one.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aGroupWithoutAPictureShowsItsNameBig() {
        Activity host = host();
        // Without a picture, the group's name and color are passed in place of an image.
        ShowSinglePictureActivity.startActivity(host, "Team", "#3385ff");
        ShowSinglePictureActivity activity = Robolectric.buildActivity(ShowSinglePictureActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.head_text);
        assertEquals(View.VISIBLE, name.getVisibility());
        // The name is shown in head_text.
        assertEquals("Team", name.getText().toString());
    }

    @Test
    public void thePicturePagerShowsWhichPictureOfHowMany() throws Exception {
        PicPagerActivity activity = Robolectric.buildActivity(PicPagerActivity.class, new Intent()
                .putStringArrayListExtra("urls", list(SERVER + "/a.png", SERVER + "/b.png", SERVER + "/c.png"))
                .putExtra("currenturl", SERVER + "/b.png")).setup().get();
        TextView page = (TextView) activity.findViewById(R.id.pageNumber);
        // b.png is the second of three URLs, so the counter reads "2/3". The test waits because
        // the counter may be set after the main looper runs.
        waitFor(page, "2/3");
        assertEquals("2/3", page.getText().toString());
    }

    @Test
    public void theSignaturePadShowsItsTitle() {
        PaneErenEbenActivity activity = Robolectric.buildActivity(PaneErenEbenActivity.class,
                new Intent().putExtra("isFromFlow", true)).setup().get();
        // With isFromFlow set, the title is this fixed text rather than a LanguageUtil lookup.
        assertEquals("手写签批", title(activity));
    }
}
