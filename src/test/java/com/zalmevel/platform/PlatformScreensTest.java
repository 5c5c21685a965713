/*
 * Opens several platform screens from the intents their callers build and checks what each shows
 * or returns. It also calls the utility entry points for the QYS page, a received shake and a
 * tapped notification, then checks the intent, message, vibration or animation they leave behind.
 * Every screen is created through open, which drains the main looper before assertions run. The
 * two text helpers walk the view tree recursively, so tests can find labels without knowing their
 * ids.
 */
package com.zalmevel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.platform.bean.ContactItem;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.NotificationBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.PatternLockActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The platform's screens open from the intents their callers build; the QYS page, the shake and
 * the notification tap are the platform's calls behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformScreensTest {

    /**
     * The test application, used for string lookups and as the context of launch intents.
     */
    private Context app;
    /**
     * A plain activity that acts as the caller for utility methods that start screens or animate a
     * view.
     */
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the screen through create, start and resume, then idles the main looper so work posted
     * during setup has run before the test reads the screen.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Collects the text of every non-empty TextView, depth first with parents before children;
     * empty labels are skipped.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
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

    /**
     * Returns the first TextView, depth first, whose text exactly equals the given string, or null
     * when none matches. A caller that clicks the result therefore fails with a
     * NullPointerException if the label is absent.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void colorPickerAnswersTheChosenBubbleColour() {
        // as the conversation settings open it (request 100)
        ColorPickActivity activity = open(ColorPickActivity.class, new Intent(app, ColorPickActivity.class));
        // Choosing the default colour closes the picker and answers with an empty string under
        // "selectColor".
        withText(activity.getWindow().getDecorView(), app.getString(R.string.platform_default_color)).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("selectColor"));
    }

    @Test
    public void phoneContactsShowTheCallersTitle() {
        // The title comes from LanguageUtil, so the test passes the same localized text a caller
        // would.
        String title = LanguageUtil.getText(app, "tel_to");
        Intent intent = new Intent(app, SystemPhoneActivity.class).putExtra("title", title);
        SystemPhoneActivity activity = open(SystemPhoneActivity.class, intent);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(title));
    }

    @Test
    public void scannedCardShowsThePersonsDetails() {
        ContactItem card = new ContactItem();
        card.lastname = "王小明";
        card.mobile = "13800000000";
        // The card is put in as the "data" extra, which compiles only because ContactItem is
        // Serializable or Parcelable.
        Intent intent = new Intent(app, ScanPersonMsgActivity.class).putExtra("title", "名片").putExtra("data", card);
        ScanPersonMsgActivity activity = open(ScanPersonMsgActivity.class, intent);
        assertEquals("名片", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("王小明", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("13800000000", ((TextView) activity.findViewById(R.id.mobile_num)).getText().toString());
    }

    @Test
    public void handWritingBoardOpensFromThePenPlugin() {
        Intent intent = new Intent(app, HandWritingActivity.class).putExtra("IsConversationTag", true);
        HandWritingActivity activity = open(HandWritingActivity.class, intent);
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.title));
    }

    @Test
    public void savingTheDrawingBoardWithOnlyHandwritingClosesTheBoard() {
        Intent intent = new Intent(app, HandWritingActivity.class).putExtra("IsConversationTag", true);
        HandWritingActivity activity = open(HandWritingActivity.class, intent);
        // Switches to the drawing board before drawing, then back to handwriting before saving.
        activity.findViewById(R.id.paint_writeboard).performClick();
        View board = activity.findViewById(R.id.fingerView);
        // A down, move and up sequence draws one stroke from (40,40) to (90,120), at event times
        // of 0, 10 and 20 ms.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, 120, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 120, 0));
        // Advancing the looper clock by one second lets any delayed work the board posts after a
        // stroke run before saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.paint_writing).performClick();
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPageShowsItsTitle() {
        Intent intent = new Intent(app, PrivacyActivity.class).putExtra("title", "隐私政策").putExtra("url", "about:blank");
        // The screen's title is expected to match the "title" extra; "about:blank" gives the web
        // view a page that needs no network.
        assertEquals("隐私政策", open(PrivacyActivity.class, intent).getTitle().toString());
    }

    @Test
    public void qysPageOpensInTheWebViewOrTurnsTheSwitchBackOn() {
        final List<Integer> messages = new ArrayList<>();
        // Records the what code of each message the utility posts back.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        // With an empty QYS domain, no screen is started and the handler receives OPEN_QYS_BUTTOn.
        // That message is only delivered after the looper is idled.
        WeaverApplication.config.qys_domain = "";
        ActivityUtil.openQYSPage(host, true, handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PatternLockActivity.OPEN_QYS_BUTTOn, (int) messages.get(0));
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        // With a domain set, the web view screen is started with both isQYSAuth and isCloseQYS
        // true, and it stays open when created from that intent.
        WeaverApplication.config.qys_domain = "https://qys.example/auth";
        ActivityUtil.openQYSPage(host, true, handler);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isQYSAuth", false));
        assertTrue(intent.getBooleanExtra("isCloseQYS", false));
        assertFalse(open(WebViewActivity.class, intent).isFinishing());
    }

    @Test
    public void aReceivedShakeVibratesAndShakesTheScreen() {
        // A null second argument is accepted. Afterwards the system vibrator is running and the
        // content view carries an animation.
        ActivityUtil.startShakeConversation(host, null);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertNotNull(host.findViewById(android.R.id.content).getAnimation());
    }

    @Test
    public void tappedNotificationOpensItsLink() {
        // The receiver starts an ACTION_VIEW intent on the application context whose data string
        // is exactly the "url" extra.
        new NotificationBroadcastReceiver().onReceive(app,
                new Intent("notification_clicked").putExtra("url", "https://example.com/news/1"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news/1", started.getDataString());
    }
}
