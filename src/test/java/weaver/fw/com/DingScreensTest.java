/*
 * Opens single screens directly with Robolectric, after the shared login from MainScreensTest, and
 * checks what each shows first: titles, hints, names and no-data views. Screens that take a server
 * get SERVER. A load that fails against it leaves the no-data view in place of the list. Before
 * asserting, each test runs the main looper for 300 ms, so posted work and failed loads have a
 * chance to finish.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrilia.imkit.model.UIConversation;
import com.talrilia.message.TextMessage;
import com.zalmevel.platform.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import io.rong.imlib.model.Conversation;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.fragment.DingListFragment;
import weaver.fw.com.fragment.GroupNoticeListFragment;
import weaver.fw.com.fragment.MessageFragment;
import weaver.fw.com.fragment.ResendDialogFragment;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/** The ding, message and conversation screens, after a login, with a server where nothing listens. */
@RunWith(RobolectricTestRunner.class)
public class DingScreensTest {

    /**
     * Passed as the server extra to the screens that read one; port 9 on the loopback address.
     */
    private static final String SERVER = "http://127.0.0.1:9/emp";

    /**
     * Runs before each test, so every screen opens with a logged-in user already stored.
     */
    @Before
    public void logIn() {
        MainScreensTest.logIn();
    }

    /**
     * A plain started Activity, used to host a dialog or to launch a screen whose intent is then
     * taken back from its shadow.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Advances the main looper's clock by 300 ms and runs what falls due in that time; work
        // posted for later does not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String title(Activity activity) {
        // Every screen checked with this has a tv_title view; one without it would throw here.
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void theMessageTabSaysItIsDownloadingTheBasicDataAtTheFirstLogin() {
        // isFromLoginActivity marks a first login, before the contacts are synced, which is the
        // state the title reports.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("server", SERVER).putExtra("isFromLoginActivity", true)).setup().visible().get();
        idle();
        // The message tab's fragment is tagged "0".
        Fragment message = activity.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(message instanceof MessageFragment);
        TextView title = (TextView) message.getView().findViewById(R.id.tv_title);
        // a first login has not synced the contacts yet, and the title says so
        assertEquals(LanguageUtil.getText(activity, "downloading_the_basic_data"), title.getText().toString());
    }

    @Test
    public void theDingScreenShowsItsTitle() {
        DingActivity activity = Robolectric.buildActivity(DingActivity.class, new Intent()).setup().get();
        idle();
        assertEquals(LanguageUtil.getText(activity, "peg"), title(activity));
    }

    @Test
    public void theDingScreensFirstTabShowsNoDingsWithoutTheMessageServer() {
        DingActivity activity = Robolectric.buildActivity(DingActivity.class, new Intent()).setup().visible().get();
        idle();
        // Takes the first DingListFragment among those the manager holds, as the first tab's list.
        Fragment all = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DingListFragment && all == null) all = f;
        }
        // without the messaging service the first load fails, and the no-data view replaces the list
        assertEquals(View.GONE, all.getView().findViewById(R.id.search_layout).getVisibility());
        assertEquals(View.VISIBLE, all.getView().findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void theGroupNoticesShowTheConversationTitleAndNoNoticesWithoutTheMessageServer() {
        // The title comes straight from the intent's title extra. The targetId names the
        // group-notice conversation whose notices are loaded.
        GroupNoticeListActivity activity = Robolectric.buildActivity(GroupNoticeListActivity.class,
                new Intent().putExtra("title", "Group notices").putExtra("targetId", "group_notice|1")).setup().visible().get();
        idle();
        assertEquals("Group notices", title(activity));
        Fragment notices = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        assertTrue(notices instanceof GroupNoticeListFragment);
        // without the messaging service the first load fails, and the no-data view replaces the list
        assertEquals(View.VISIBLE, notices.getView().findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void aNewDingFromAPersonCardShowsItsTitle() {
        // userId 2 stands in for a Ding started from that person's card.
        AddDingWorkActivity activity = Robolectric.buildActivity(AddDingWorkActivity.class,
                new Intent().putExtra("userId", "2")).setup().get();
        idle();
        assertEquals(LanguageUtil.getText(activity, "create_bida"), title(activity));
    }

    @Test
    public void anEmptyDingReplyIsRefused() {
        // The content extra is the Ding's text, not the reply. The reply field starts empty, so
        // save must show content_is_empty and leave the screen open.
        DingReplyEditActivity activity = Robolectric.buildActivity(DingReplyEditActivity.class, new Intent()
                .putExtra("dingID", "d1").putExtra("sendID", "1").putExtra("content", "Meet at 3")).setup().get();
        activity.findViewById(R.id.iv_save).performClick();
        idle();
        assertEquals(activity.getString(R.string.content_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void choosingGroupsOffersTheGroupSearch() {
        // Multi-select mode allowing up to ten groups. In this mode the search field's hint must
        // be the search_group text.
        Intent intent = new Intent(host(), MyConversationListActivity.class).putExtra("maxSelect", 10)
                .putExtra("isSingleMode", false).putExtra("isSelectedMode", true).putExtra("menu", new Menu());
        MyConversationListActivity activity = Robolectric.buildActivity(MyConversationListActivity.class, intent).setup().get();
        idle();
        EditText search = (EditText) activity.findViewById(R.id.condition_text);
        assertEquals(LanguageUtil.getText(activity, "search_group"), search.getHint().toString());
    }

    @Test
    public void myInformationShowsTheUsersName() {
        MyMsgSettingActivity activity = Robolectric.buildActivity(MyMsgSettingActivity.class,
                new Intent().putExtra("server", SERVER).putExtra("menu", new Menu())).setup().get();
        idle();
        assertEquals(LanguageUtil.getText(activity, "my_information"), title(activity));
        // The name shown must be Ann, the user stored by the shared login.
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void theResendDialogNamesTheConversationAndTheMessage() {
        Activity host = host();
        // A single group conversation titled Team is the only selected target. The dialog must
        // name it and show the message's text.
        UIConversation team = new UIConversation();
        team.setConversationType(Conversation.ConversationType.GROUP);
        team.setConversationTargetId("g1");
        team.setUIConversationTitle("Team");
        ResendDialogFragment dialog = new ResendDialogFragment().setResendType(false).setResendUnitType(0)
                .setResendMsg(TextMessage.obtain("hello")).setShowContentTip(null, 1)
                .setSelectedCons(Collections.singletonList(team)).setResendCancelable(true);
        dialog.show(host.getFragmentManager(), "leave_msg");
        idle();
        assertEquals("Team", ((TextView) dialog.getView().findViewById(R.id.tev_conversation_msg)).getText().toString());
        assertEquals("hello", ((TextView) dialog.getView().findViewById(R.id.tev_msg_content)).getText().toString());
    }

    @Test
    public void theSharedLinksShowTheirTitle() {
        Activity host = host();
        // Under Robolectric this only records the intent. The test takes it from the host's shadow
        // and builds the screen from it, so the extras are exactly those startActivity sets.
        LinkShareActivity.startActivity(host, "g1", Conversation.ConversationType.GROUP);
        LinkShareActivity activity = Robolectric.buildActivity(LinkShareActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(LanguageUtil.getText(activity, "collect_link"), title(activity));
    }
}
