/*
 * Checks login-related screens one at a time under Robolectric. Each screen is built straight from
 * its activity class or hosted in a bare FragmentActivity, and MainScreensTest.logIn runs before
 * every test. Screens receive SERVER, a loopback address on port 9 where nothing listens, so their
 * network calls fail instead of reaching a service. Several tests compare a title or button text
 * with LanguageUtil's lookup for a key. The log upload tests point the application at their own
 * loopback socket or HttpServer instead, and pump the main looper in bounded sleep loops until the
 * upload_log dialog goes. They then check the dialog, crashes, toasts and undelivered RxJava
 * errors.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import weaver.fw.com.bean.Contacts;
import weaver.fw.com.fragment.LoginPasswordFragment;
import weaver.fw.com.fragment.PhoneCodeFragment;
import weaver.fw.com.fragment.UploadLogDialogFragment;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/** The login, account, language and VPN screens, after a login, with a server where nothing listens. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Port 9 on loopback, where nothing is expected to listen.
     */
    private static final String SERVER = "http://127.0.0.1:9/emp";

    @Before
    public void logIn() {
        // Shares the signed-in set-up with MainScreensTest, so each screen starts as if a user had
        // logged in.
        MainScreensTest.logIn();
    }

    /**
     * Passes SERVER as the fragment's server argument and adds the fragment to
     * android.R.id.content of a started FragmentActivity.
     */
    private static FragmentActivity hostFragment(Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("server", SERVER);
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's view exists on return; callers
        // reach it through getView.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView, or a NullPointerException if
     * the id is not on screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePasswordLoginOpensRegistrationOnItsRegisterLink() {
        Fragment fragment = LoginPasswordFragment.newInstance();
        FragmentActivity activity = hostFragment(fragment);
        fragment.getView().findViewById(R.id.btn_qtlogin).performClick();
        // Only the next started intent's target is checked; RegisterActivity itself is never
        // built.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void thePhoneCodeLoginOffersTheCodeAgainWhenTheServerCantBeReached() throws Exception {
        Fragment fragment = PhoneCodeFragment.newInstance();
        hostFragment(fragment);
        TextView send = (TextView) fragment.getView().findViewById(R.id.btn_code);
        send.performClick();
        // Polls up to 50 times, 100 ms apart, while the button still shows its sending text. Real
        // time passes for any request running off the main thread, and idle runs whatever that
        // work posts back.
        for (int i = 0; i < 50 && "发送中".contentEquals(send.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After about 5 s at most, the button must offer the send-code text again.
        assertEquals("发送验证码", send.getText().toString());
    }

    @Test
    public void theLanguageScreenFromLoginShowsItsTitle() {
        ChangeLanguageFromInternetActivity activity = Robolectric.buildActivity(ChangeLanguageFromInternetActivity.class,
                new Intent().putExtra("isFromLoginActivity", true).putExtra("server", SERVER)).setup().get();
        // Runs whatever setup posted to the main looper before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LanguageUtil.getText(activity, "multi_language"), text(activity, R.id.tv_title));
    }

    @Test
    public void changingThePasswordShowsTheSaveButton() {
        ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class,
                new Intent().putExtra("server", SERVER).putExtra("menu", new weaver.fw.com.bean.Menu())).setup().get();
        assertEquals(LanguageUtil.getText(activity, "save"), text(activity, R.id.btn_rtc));
    }

    @Test
    public void completingTheProfileShowsTheNameFromThePhoneLogin() {
        PerfectInfomationActivity activity = Robolectric.buildActivity(PerfectInfomationActivity.class,
                new Intent().putExtra("server", SERVER).putExtra("userName", "Ann")).setup().get();
        assertEquals("完善信息", text(activity, R.id.tv_title));
        assertEquals("Ann", text(activity, R.id.userName));
    }

    @Test
    public void switchingAccountsOffersToAddAnAccount() {
        SwitchAccountActivity activity = Robolectric.buildActivity(SwitchAccountActivity.class,
                new Intent().putExtra("title", "Switch account").putExtra("server", SERVER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup is also passed the add_account string resource, so the expected text matches
        // what the screen itself computes.
        assertEquals(LanguageUtil.getText(activity, "add_account", activity.getString(R.string.add_account)),
                text(activity, R.id.change_count));
    }

    @Test
    public void theNetworkCheckClosesWhenSaved() {
        NetVertifyActivity activity = Robolectric.buildActivity(NetVertifyActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        // The check is that the activity is finishing after the click, not that it has been
        // destroyed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNetworkCheckKeepsTheSavedAddress() {
        NetVertifyActivity activity = Robolectric.buildActivity(NetVertifyActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.udp_address)).setText("10.0.0.5");
        activity.findViewById(R.id.btn_login).performClick();
        // A new instance, not the same one, must show the address, so the value typed before the
        // click has to have been stored outside the activity.
        NetVertifyActivity again = Robolectric.buildActivity(NetVertifyActivity.class).setup().get();
        assertEquals("10.0.0.5", text(again, R.id.udp_address));
    }

    @Test
    public void theFaceCheckShowsItsTitle() {
        // Both failure counts start at 0.
        FaceVertifyNoActionActivity activity = Robolectric.buildActivity(FaceVertifyNoActionActivity.class,
                new Intent().putExtra("userid", "1").putExtra("vertifyFailedCount", 0).putExtra("liveFailedCount", 0))
                .setup().get();
        // The expected title comes from the face library's own string resource, not from
        // LanguageUtil.
        assertEquals(activity.getString(com.baidu.idl.face.platform.ui.R.string.baidu_face_verification),
                text(activity, R.id.tv_title));
    }

    @Test
    public void theNfcScreenShowsItsUploadButton() {
        NFCActivity activity = Robolectric.buildActivity(NFCActivity.class).setup().get();
        // Only visibility is checked; nothing is clicked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_upload).getVisibility());
    }

    @Test
    public void weChatsChosenCardsArePassedOnAndTheEntryCloses() {
        weaver.fw.com.wxapi.WXEntryActivity activity =
                Robolectric.buildActivity(weaver.fw.com.wxapi.WXEntryActivity.class).setup().get();
        ChooseCardFromWXCardPackage.Resp resp = new ChooseCardFromWXCardPackage.Resp();
        // A one-card JSON array string that must reach the broadcast unchanged.
        resp.cardItemList = "[{\"card_id\":\"c1\"}]";
        activity.onResp(resp);
        // Takes the first broadcast sent from the application, so any earlier broadcast would make
        // this pick the wrong intent.
        Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("wx.fapiao.action", sent.getAction());
        assertEquals(resp.cardItemList, sent.getStringExtra("wxJson"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVpnLoginShowsItsConfirmButton() {
        VPNLoginActivity activity = Robolectric.buildActivity(VPNLoginActivity.class).setup().get();
        assertEquals(LanguageUtil.getText(activity, "sure"), text(activity, R.id.vpn_login));
    }

    @Test
    public void theSangforVpnLoginShowsItsTitle() {
        SanForVPNLoginActivity activity = Robolectric.buildActivity(SanForVPNLoginActivity.class,
                new Intent()).setup().get();
        assertEquals(LanguageUtil.getText(activity, "vpn_login"), text(activity, R.id.vpn_title));
    }

    @Test
    public void theMaipuVpnLoginShowsItsTitle() {
        MaiPuVPNLoginActivity activity = Robolectric.buildActivity(MaiPuVPNLoginActivity.class).setup().get();
        assertEquals(LanguageUtil.getText(activity, "vpn_login"), text(activity, R.id.vpn_title));
    }

    @Test
    public void theMaipuVpnLoginTakesAnAddressEndingInAColon() {
        MaiPuVPNLoginActivity activity = Robolectric.buildActivity(MaiPuVPNLoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.vpn_ip)).setText("vpn.example:");
        ((TextView) activity.findViewById(R.id.vpn_name)).setText("ann");
        ((TextView) activity.findViewById(R.id.vpn_password)).setText("secret");
        activity.findViewById(R.id.vpn_login).performClick();
        // Lets the toast posted after the click appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The VPN gateway can't be reached: vpn.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadingTheLogsShowsTheUploadHint() throws Exception {
        // An empty temporary zip. The hint is read right after the dialog shows, before any upload
        // could finish.
        File zip = File.createTempFile("logs", ".zip");
        zip.deleteOnExit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UploadLogDialogFragment dialog = new UploadLogDialogFragment().setFilePath(zip.getPath());
        // The platform fragment manager is used, not the support one.
        dialog.show(activity.getFragmentManager(), "upload_log");
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(LanguageUtil.getText(activity, "uploading_log_to_server"),
                ((TextView) dialog.getView().findViewById(R.id.tev_upload_log_hint)).getText().toString());
    }

    @Test
    public void aLogUploadEndingWhileTheAppIsInTheBackgroundClosesItsDialog() throws Exception {
        File zip = File.createTempFile("logs", ".zip");
        zip.deleteOnExit();
        // a server that takes the upload and never answers, until it goes away
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        WeaverApplication.application.setServerAddress("http://127.0.0.1:" + server.getLocalPort() + "/emp");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        new UploadLogDialogFragment().setFilePath(zip.getPath()).show(activity.getFragmentManager(), "upload_log");
        activity.getFragmentManager().executePendingTransactions();
        // Pausing, stopping and saving state before the server goes means the upload ends after
        // onSaveInstanceState, when a plain fragment commit is no longer allowed; the dialog must
        // still be gone.
        controller.pause().stop().saveInstanceState(new Bundle());
        server.close();
        // Up to 300 rounds of 10 ms, about 3 s, ending as soon as the tag is gone.
        for (int i = 0; i < 300 && activity.getFragmentManager().findFragmentByTag("upload_log") != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(activity.getFragmentManager().findFragmentByTag("upload_log"));
    }

    @Test
    public void aLogUploadGoesOnWhenTheScreenTurns() throws Exception {
        File zip = File.createTempFile("logs", ".zip");
        zip.deleteOnExit();
        // a server that takes the upload and never answers, until it goes away
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
        WeaverApplication.application.setServerAddress("http://127.0.0.1:" + server.getLocalPort() + "/emp");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        new UploadLogDialogFragment().setFilePath(zip.getPath()).show(controller.get().getFragmentManager(), "upload_log");
        controller.get().getFragmentManager().executePendingTransactions();
        // recreate destroys the activity and builds a new one, as a rotation does, so the dialog
        // is looked up in the new activity's manager.
        Activity turned = controller.recreate().get();
        // A fixed second of pumping while the server is still open, so the upload should be
        // hanging rather than finished.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // still uploading, and not failed for want of its file
        assertNotNull(turned.getFragmentManager().findFragmentByTag("upload_log"));
        // Closed only after the assertion; if the assertion fails, the socket stays open until the
        // JVM ends.
        server.close();
    }

    @Test
    public void aLogUploadStartedBeforeTheScreenTurnedEndsQuietly() throws Exception {
        File zip = File.createTempFile("logs", ".zip");
        zip.deleteOnExit();
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
        WeaverApplication.application.setServerAddress("http://127.0.0.1:" + server.getLocalPort() + "/emp");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        new UploadLogDialogFragment().setFilePath(zip.getPath()).show(controller.get().getFragmentManager(), "upload_log");
        controller.get().getFragmentManager().executePendingTransactions();
        Activity turned = controller.recreate().get();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        // Collects whatever reaches this thread's uncaught-exception handler during the wait; the
        // previous handler is restored in finally.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            server.close();
            for (int i = 0; i < 300 && turned.getFragmentManager().findFragmentByTag("upload_log") != null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // An extra 300 ms and idle lets late callbacks from the upload started in the first
            // activity run before the checks.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
        // Exactly one toast in the whole test, even though the dialog lived in two activities.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aLogUploadRefusedByTheServerFailsWithoutAnUndeliveredError() throws Exception {
        File zip = File.createTempFile("logs", ".zip");
        zip.deleteOnExit();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the whole request, then answers 500 with no body (length -1), so the upload is
        // refused only after it has been sent.
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        WeaverApplication.application.setServerAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/emp");
        // where nothing takes an undelivered error, the app ends
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        // Sends errors that RxJava cannot deliver to a subscriber into the list instead of the
        // default handler. reset in finally puts the default back for later tests.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new UploadLogDialogFragment().setFilePath(zip.getPath()).show(activity.getFragmentManager(), "upload_log");
            activity.getFragmentManager().executePendingTransactions();
            for (int i = 0; i < 300 && activity.getFragmentManager().findFragmentByTag("upload_log") != null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A further 300 ms without idling, so an error that arrives after the dialog closed is
            // still caught.
            Thread.sleep(300);
        } finally {
            RxJavaPlugins.reset();
            server.stop(0);
        }
        assertTrue(undelivered.toString(), undelivered.isEmpty());
    }
}
