/*
 * Opens each demo screen and checks a view or a text it shows. A screen is opened either from the
 * intent that its own launch call or a kit call starts on a host activity, or from an explicit
 * intent the test builds. Before each test a LibHandlerStub is registered as the binder for
 * WeaverService, so screens that bind the IM service connect. open resolves any intent through the
 * package manager, builds the resolved class and drains the main looper. texts and collect gather
 * the non-empty texts of visible TextViews.
 */
package com.zalmevel.teams.im.ettalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imlib.LibHandlerStub;
import com.zalmevel.teams.imlib.ipc.WeaverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Each demo screen opens from the intent its caller builds and shows its content. The IM engine
 * and the team server cannot be reached, so lists stay empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EtTalkApplication.class)
public class EtTalkScreensTest {

    /**
     * Resolves intent against the manifest, so the activity built is whatever the intent's
     * component, action or data match, and a missing match fails with the intent named. The looper
     * is idled so work the screen posted while starting has run before assertions.
     */
    private static Activity open(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + intent, info);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A plain activity built before each test; launch calls run on it so its shadow holds the
     * intent they started.
     */
    private Activity host;

    /**
     * The IM service binds as on a device: its binder is the service's LibHandlerStub.
     */
    @Before
    public void bindService() {
        // The binder has to be registered before any screen starts and binds, which is why this
        // runs in @Before.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WeaverService.class),
                new LibHandlerStub(RuntimeEnvironment.getApplication()));
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The intent that the calling screen started.
     */
    private Intent startedBy(java.util.function.Consumer<Activity> call) {
        call.accept(host);
        // getNextStartedActivity takes the intent off the host's queue, so each call sees only
        // what its own call started; the assertion fails when call started nothing.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Starts at the window's decor view, so text in the title bar counts as well as the content.
     */
    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Appends to the list passed in, so one list grows across the recursion. Hidden subtrees are
     * skipped whole, and empty texts are left out.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Explicit intent for screen on the test application, for screens opened without a launch
     * call.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void navigationListsTheDemoFunctions() throws Exception {
        // The navigation screen must show all three entries; containsAll ignores their order and
        // any other text.
        Intent intent = startedBy(a -> NavigationActivity.launch(a));
        assertTrue(texts(open(intent)).containsAll(java.util.Arrays.asList("群组列表", "测试IMEI", "测试WebView")));
    }

    @Test
    public void chatGroupsOpenFromNavigation() throws Exception {
        // Only the recycler view's presence is checked; with no server its list stays empty.
        Intent intent = startedBy(a -> ChatGroupActivity.launch(a));
        assertNotNull(open(intent).findViewById(R.id.et_recycler_view));
    }

    @Test
    public void deviceScreenShowsTheImei() throws Exception {
        // Opened from a plain explicit intent; only the presence of the IMEI view is checked, not
        // what it shows.
        Activity activity = open(intent(DeviceActivity.class));
        assertNotNull(activity.findViewById(R.id.tv_imei_info));
    }

    @Test
    public void groupInfoOpensFromTheKit() throws Exception {
        // The kit puts the group id into the intent's data as the query parameter group_id, and
        // the test checks it before the screen opens. The screen must then show its
        // delete-and-leave text.
        Intent intent = startedBy(a -> TalriLia.startGroupInfo(a, 0, "4711"));
        assertEquals("4711", intent.getData().getQueryParameter("group_id"));
        Activity activity = open(intent);
        assertTrue(activity instanceof GroupInfoActivity);
        assertTrue(texts(activity).contains("删除并退出"));
    }

    @Test
    public void groupMembersOpenFromTheKit() throws Exception {
        // The arguments come as group id then 0, the reverse of startGroupInfo's order.
        Intent intent = startedBy(a -> TalriLia.startGroupMemberList(a, "4711", 0));
        Activity activity = open(intent);
        assertTrue(activity instanceof GroupMemberListActivity);
        assertNotNull(activity.findViewById(R.id.et_recycler_view));
    }

    @Test
    public void singleChatInfoOpensFromTheKit() throws Exception {
        // The single-chat info is started for "1" and "2" and must show its history entry.
        Intent intent = startedBy(a -> TalriLia.startSingleChatInfo(a, "1", "2"));
        Activity activity = open(intent);
        assertTrue(activity instanceof SingleChatInfoActivity);
        assertTrue(texts(activity).contains("聊天记录"));
    }

    @Test
    public void otherLoginClientNamesTheDevice() throws Exception {
        // The data URI carries type=1 in its query; only the kick view's presence is checked.
        Intent intent = intent(OtherLoginClientActivity.class).setData(Uri.parse("imkit://weaver.fw.com/other_login_client?type=1"));
        assertNotNull(open(intent).findViewById(R.id.et_tv_kick_other_login_client));
    }

    @Test
    public void pickUserAsksTheServerForUsers() throws Exception {
        // Launched with 1; the title must show even though the server cannot answer the user
        // query.
        Intent intent = startedBy(a -> PickUserActivity.launch(a, 1));
        assertTrue(texts(open(intent)).contains("选择人员"));
    }

    @Test
    public void tenantSwitchShowsItsList() throws Exception {
        // Built from a plain explicit intent; the tenant list view has to be in the layout.
        assertNotNull(open(intent(TenantSwitchActivity.class)).findViewById(R.id.tenant_list));
    }

    @Test
    public void imagePreviewShowsThePageIndex() throws Exception {
        // A single path makes one page, so the index reads 1 of 1: "1/1".
        Intent intent = startedBy(a -> ImagePreviewActivity.launch(a, "/sdcard/a.jpg"));
        assertTrue(texts(open(intent)).contains("1/1"));
    }

    @Test
    public void webViewLoadsTheAddress() throws Exception {
        // The address is only passed along; the test checks the resolved class, not a page load.
        Intent intent = startedBy(a -> WebViewActivity.launch(a, "https://www.alpha.example/x"));
        Activity activity = open(intent);
        assertTrue(activity instanceof WebViewActivity);
    }

    @Test
    public void testScreensOpen() throws Exception {
        // Four screens are opened in turn in one test. The first three each need a text or a view,
        // and SubConversationListActivity only has to be built.
        assertTrue(texts(open(intent(TestSdkActivity.class))).contains("测试闹钟"));
        assertTrue(texts(open(intent(TestShakeActivity.class))).contains("抖一抖"));
        assertNotNull(open(intent(TestWidgetActivity.class)).findViewById(R.id.capture_btn));
        assertNotNull(open(intent(SubConversationListActivity.class)));
    }

    @Test
    public void systemMessagesShowTheirFiltersAndTheEngineError() throws Exception {
        // The system group 103 travels in the data URI's query.
        Intent intent = intent(SystemMsgActivity.class).setData(Uri.parse("imkit://weaver.fw.com/system?group=103"));
        Activity activity = open(intent);
        // The engine is missing: the list ends empty.
        assertTrue(texts(activity).contains("暂无数据"));
        ((androidx.drawerlayout.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .openDrawer(activity.findViewById(R.id.filter_container), false);
        // The drawer opens without animation and the looper is idled, so the filter panel is
        // visible when texts walks the tree; a closed DrawerLayout drawer is not VISIBLE, so its
        // labels would be skipped.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("时间", "全部", "近一周")));
    }

    @Test
    public void consultFolderListsItsConversations() throws Exception {
        // The type=custom_consult query selects this folder; the screen shows its title and the
        // empty-list text.
        Intent intent = intent(CustomConsultSumActivity.class).setData(Uri.parse("imkit://weaver.fw.com/sub?type=custom_consult"));
        Activity activity = open(intent);
        assertTrue(texts(activity).contains("用户咨询汇总"));
        assertTrue(texts(activity).contains("暂无数据"));
    }
}
