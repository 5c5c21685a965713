package weaver.fw.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.weaverlibrary.R;

/**
 * The program's start as a user walks it, for end-to-end tests under Robolectric (call from a
 * {@code @RunWith(RobolectricTestRunner.class)} test; add {@code @GraphicsMode(NATIVE)} for
 * {@link #shot}). Typical use:
 * <pre>
 *   ReplacementServer server = Journey.startServer();
 *   MainActivity main = Journey.logIn(server, "alice", "alice123");
 *   Journey.shot(main, "main");
 * </pre>
 * {@link #logIn} launches the manifest's MAIN/LAUNCHER activity (WelcomeActivity), agrees to the
 * privacy dialog, types {@code 127.0.0.1:<port>} into the server screen's field and presses its
 * button, types the user and password into the login screen's fields and presses login, and
 * follows each started activity (built with the intent the program started it with) to
 * MainActivity. Each step is also a method of its own, for tests that stop on the way.
 * Robolectric's main looper is paused: after each click, {@link #idle} lets background work end.
 */
public final class Journey {

    private Journey() {
    }

    /** Starts the server replacement on a free HTTP port, without XMPP. */
    public static ReplacementServer startServer() throws Exception {
        return startServer(0);
    }

    /** Starts the server replacement on a free HTTP port and XMPP on xmppPort (0: no XMPP). */
    public static ReplacementServer startServer(int xmppPort) throws Exception {
        // the program's XMPP port is fixed: wait while another run holds it
        for (int tries = 0; ; tries++) {
            ReplacementServer server = new ReplacementServer(ReplacementServer.defaultDataFile());
            try {
                server.start(0, xmppPort);
                return server;
            } catch (java.net.BindException busy) {
                server.stop();
                if (tries == 300) {
                    throw busy;
                }
                Thread.sleep(2000);
            }
        }
    }

    /** A user's Smack client on the replacement, logged in with the IM id the program gives users ("id|device id"). */
    public static org.jivesoftware.smack.tcp.XMPPTCPConnection smack(String userId, String password) throws Exception {
        return smack(userId, password, "android");
    }

    /** The same, bound as the given resource (a user's own computer logs in as "pc"). */
    public static org.jivesoftware.smack.tcp.XMPPTCPConnection smack(String userId, String password, String resource) throws Exception {
        org.jivesoftware.smack.ConnectionConfiguration configuration = new org.jivesoftware.smack.ConnectionConfiguration(
                ReplacementServer.HOST, com.zalmevel.platform.xmpp.XmppConnection.PORT, ReplacementServer.HOST);
        configuration.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
        org.jivesoftware.smack.tcp.XMPPTCPConnection connection = new org.jivesoftware.smack.tcp.XMPPTCPConnection(configuration);
        connection.connect();
        connection.login(userId + "|" + weaver.fw.com.util.WeaverUtil.getDeviceId(RuntimeEnvironment.getApplication()), password, resource);
        return connection;
    }

    /** Ends a journey: the other users' clients, the program's message connection, the server, the labels it kept. */
    public static void stop(ReplacementServer server, org.jivesoftware.smack.tcp.XMPPTCPConnection... others) throws Exception {
        for (org.jivesoftware.smack.tcp.XMPPTCPConnection other : others) {
            if (other != null) {
                other.disconnect();
            }
        }
        com.zalmevel.platform.xmpp.XmppConnection.closeConnection();
        if (server != null) {
            server.stop();
        }
        weaver.fw.com.util.LanguageUtil.getMultiLanguageHashMap().clear();
    }

    /** What a user types into the server screen: {@code 127.0.0.1:<port>}. */
    public static String address(ReplacementServer server) {
        return ReplacementServer.HOST + ":" + server.getHttpPort();
    }

    /** The program's address as it keeps it: {@code http://127.0.0.1:<port>/emp}. */
    public static String serverUrl(ReplacementServer server) {
        return "http://" + address(server) + "/emp";
    }

    /**
     * The whole start, as a user does it on a fresh install: launcher, privacy agree, server
     * screen, login; returns the MainActivity that the login opens (AssertionError where the way
     * stops, naming the screen and the last toast).
     */
    public static MainActivity logIn(ReplacementServer server, String user, String password) throws Exception {
        LoginActivity login = toLogin(server);
        Activity next = submitLogin(login, user, password);
        if (!(next instanceof MainActivity)) {
            throw new AssertionError("login as " + user + " reached " + name(next) + ", toast: " + ShadowToast.getTextOfLatestToast());
        }
        return (MainActivity) next;
    }

    /** From the launcher to the login screen, entering the replacement's address on the server screen. */
    public static LoginActivity toLogin(ReplacementServer server) throws Exception {
        Activity screen = toServerScreen();
        return enterServer((ServerActivity) screen, address(server));
    }

    /**
     * Launches the MAIN/LAUNCHER activity as StartTest does, agrees to the privacy dialog when it
     * shows, and follows the program to the server screen. Before the launch, where no address is
     * kept yet, one where nothing listens is kept (as StartTest does), so that the start never
     * calls the address that the code names, and so asks for the server.
     */
    public static ServerActivity toServerScreen() throws Exception {
        if (WeaverApplication.application.getServerAddress().isEmpty()) {
            WeaverApplication.application.setServerAddress("http://127.0.0.1:9/emp");
        }
        Activity welcome = launch();
        Activity next = followTo(welcome, ServerActivity.class);
        if (!(next instanceof ServerActivity)) {
            throw new AssertionError("the start reached " + name(next) + ", not the server screen");
        }
        return (ServerActivity) next;
    }

    /**
     * Launches the manifest's MAIN/LAUNCHER activity, lets its welcome time pass and presses
     * "agree" on the privacy dialog when it shows; returns the launcher activity. As a new
     * process does, it starts with no screens open: those an earlier test or start left open
     * (in the program's own list, AppClose) are closed first.
     */
    public static Activity launch() throws Exception {
        com.zalmevel.platform.AppClose.getInstance().closeAll();
        Application app = RuntimeEnvironment.getApplication();
        online(app);
        // the program's start loads StringUtil (and its handler) on the main thread
        com.zalmevel.platform.util.StringUtil.isEmpty("");
        // a new process reads FileProvider's roots anew (this JVM kept an earlier test's directories)
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // as Android does when the process starts, the manifest's content providers are created
        // (Robolectric creates one only when it is first asked for)
        for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            android.content.ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]);
            if (client != null) {
                client.close();
            }
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().visible().get();
        idle(25);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View agree = dialog.getWindow().getDecorView().findViewById(R.id.tv_agree);
            if (agree != null) {
                agree.performClick();
                idle(25);
            }
        }
        return activity;
    }

    /**
     * The device is online, as a phone on Wi-Fi: Robolectric's device has a connected network
     * but gives it no internet capability (so "has internet" reads false) until it is set.
     */
    private static void online(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities now = cm.getActiveNetwork() == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (cm.getActiveNetwork() != null && (now == null || !now.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))) {
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        }
    }

    /** Types the address into the server screen's field, presses its button; returns the LoginActivity it opens. */
    public static LoginActivity enterServer(ServerActivity screen, String address) throws Exception {
        ((EditText) screen.findViewById(R.id.server_edit)).setText(address);
        screen.findViewById(R.id.btn_server_ok).performClick();
        Activity next = followTo(screen, LoginActivity.class);
        if (!(next instanceof LoginActivity)) {
            throw new AssertionError("the server screen reached " + name(next) + ", error: "
                    + ((TextView) screen.findViewById(R.id.tv_server_error)).getText());
        }
        return (LoginActivity) next;
    }

    /**
     * Types user and password into the login screen's fields and presses login; returns the
     * screen that the login opens in the end (following the activities it starts: MainActivity,
     * or a check the user has set up), or null where it opens none (a refused login: read
     * ShadowToast for why).
     */
    public static Activity submitLogin(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_userpassword)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Activity next = followTo(login, MainActivity.class);
        return next == login ? null : next;
    }

    /**
     * Idles until {@code from} starts an activity, builds it (see {@link #next}), and goes on from
     * there until one of the given type shows or nothing more starts; returns the last one reached
     * ({@code from} itself where nothing started).
     */
    public static Activity followTo(Activity from, Class<? extends Activity> target) throws Exception {
        Activity current = from;
        for (int hop = 0; hop < 10 && !target.isInstance(current); hop++) {
            Activity next = null;
            for (int i = 0; i < 150 && next == null; i++) {
                idle(1);
                next = next(current);
            }
            if (next == null) {
                break;
            }
            current = next;
            idle(10);
        }
        return current;
    }

    /**
     * The activity that {@code activity} started last, built with that intent and shown
     * (create, start, resume, visible), or null when it started none.
     */
    public static Activity next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * The user leaves the program (home key) and comes back to the activity: pause, stop,
     * restart, start and resume, through the instrumentation as Android calls them, and the
     * post-resume in which Android resumes the activity's fragments; then idles.
     */
    public static void leaveAndReturn(Activity activity) throws Exception {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        java.lang.reflect.Method postResume = Activity.class.getDeclaredMethod("onPostResume");
        postResume.setAccessible(true);
        postResume.invoke(activity);
        idle(5);
    }

    /** Lets n rounds of background work end: sleeps 20 ms and runs 100 ms of the main looper, n times. */
    public static void idle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Draws the activity's window (its decor view) to {@code <build.dir>/shots/<name>.png}; returns the file. */
    public static File shot(Activity activity, String name) throws Exception {
        return shot(activity.getWindow().getDecorView(), name);
    }

    /** Scrolls the screen so that the view with id row shows, then draws the screen (see {@link #shot}). */
    public static File shotAt(Activity activity, int row, String name) throws Exception {
        View view = activity.findViewById(row);
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle(2);
        return shot(activity, name);
    }

    /** Draws the view to {@code <build.dir>/shots/<name>.png}; returns the file. */
    public static File shot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File(new File(System.getProperty("build.dir", "target"), "shots"), name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        return out;
    }

    /** The non-empty texts of the visible TextViews (buttons and fields too) under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** Lets the program work until the screen shows text (10 s at most); returns its texts. */
    public static List<String> until(Activity activity, String text) throws Exception {
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < 250 && !texts(screen).contains(text); i++) {
            idle(1);
        }
        return texts(screen);
    }

    /** The innermost (last) touchable view of a chat that shows text: the message's bubble. */
    public static View bubble(Activity chat, String text) {
        View found = null;
        for (View v : chat.getWindow().getDecorView().getTouchables()) {
            if (texts(v).contains(text)) {
                found = v;
            }
        }
        if (found == null) {
            throw new AssertionError(text + " not in " + texts(chat.getWindow().getDecorView()));
        }
        return found;
    }

    /** Presses the bubble that shows text long; returns the menu that shows (the latest popup window's content). */
    public static View longPress(Activity chat, String text) throws Exception {
        bubble(chat, text).performLongClick();
        idle(5);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the row of a list that shows text (a list item's tap, where the row itself takes no click). */
    public static boolean clickRow(View view, String text) {
        if (view instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    int position = list.getFirstVisiblePosition() + i;
                    return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickRow(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clicks the first visible view under root whose text is {@code text} (a row, a button, a
     * dialog's item: use ShadowDialog.getLatestDialog().getWindow().getDecorView() as root);
     * false where none shows it. A row of a ListView/ExpandableListView answers performItemClick
     * on its list, not this.
     */
    public static boolean clickText(View root, String text) {
        View view = find(root, text);
        return view != null && view.performClick();
    }

    /** Contacts tab, My groups, the group's row: returns the group's chat that opens. */
    public static Activity openGroup(MainActivity main, String name) throws Exception {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        idle(10);
        main.findViewById(R.id.my_group).performClick();
        Activity groups = followTo(main, MyConversationListActivity.class);
        until(groups, name);
        if (!clickText(groups.getWindow().getDecorView(), name)) {
            throw new AssertionError("my groups show no " + name + ": " + texts(groups.getWindow().getDecorView()));
        }
        return followTo(groups, ConversationActivity.class);
    }

    /** The chat's settings (the title bar's right button), once they have loaded. */
    public static ConversationSetActivity settingsOf(Activity chat) throws Exception {
        chat.findViewById(R.id.iv_right).performClick();
        Activity settings = followTo(chat, ConversationSetActivity.class);
        idle(20);
        return (ConversationSetActivity) settings;
    }

    /** The activity's window: its decor view, the root of what it shows. */
    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the main screen's tab at index (0 messages, 1 contacts, 3 Me); returns the main screen's root. */
    public static View tab(MainActivity main, int index) throws Exception {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        idle(10);
        return root(main);
    }

    /** Me, Settings: returns the settings screen that opens. */
    public static Activity settings(MainActivity main) throws Exception {
        tab(main, 3).findViewById(R.id.ll_myfragment_setting).performClick();
        return followTo(main, SettingActivity.class);
    }

    /** Me, Settings, Log out, and the question's "Log out": returns the login screen that opens. */
    public static Activity logOut(MainActivity main) throws Exception {
        Activity settings = settings(main);
        settings.findViewById(R.id.logout_layout).performClick();
        idle(2);
        if (!clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), weaver.fw.com.util.LanguageUtil.getText(settings, "exit_account"))) {
            throw new AssertionError("the log out question shows no exit_account");
        }
        return followTo(settings, LoginActivity.class);
    }

    /**
     * The phone's album: pictures of these colours (PNGs of 60 x 40) in the bucket, listed by a
     * media store stand-in as the phone lists them, which the user lets the program read.
     */
    public static void album(String bucket, int... colours) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] columns = {android.provider.MediaStore.Images.Media._ID, android.provider.MediaStore.Images.Media.DATA,
                android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME, android.provider.MediaStore.Images.Media.DATE_ADDED,
                android.provider.MediaStore.Images.Media.DATE_MODIFIED};
        final List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            File picture = new File(app.getExternalFilesDir(null), "IMG_" + i + ".png");
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(colours[i]));
            g.fillRect(0, 0, 60, 40);
            javax.imageio.ImageIO.write(image, "png", picture);
            rows.add(new Object[]{String.valueOf(i), picture.getPath(), bucket, 1765843200L + i, 1765843200L + i});
        }
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            public android.database.Cursor query(android.net.Uri uri, String[] c, String selection, String[] args, String order) {
                android.database.MatrixCursor copy = new android.database.MatrixCursor(columns);
                for (Object[] row : rows) {
                    copy.addRow(row);
                }
                return copy;
            }
            public String getType(android.net.Uri uri) { return "image/png"; }
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
            public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
            public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** In a chat: + (where its panel is closed), Pictures, Album; returns the albums screen that opens. */
    public static Activity openAlbums(Activity chat) throws Exception {
        String pictures = chat.getString(R.string.rc_plugins_image);
        // the + panel stays open after a send: + is pressed only where it is closed
        if (!texts(root(chat)).contains(pictures)) {
            chat.findViewById(R.id.new_input_add).performClick();
            idle(5);
        }
        if (!clickText(root(chat), pictures)) {
            throw new AssertionError("the chat shows no " + pictures + ": " + texts(root(chat)));
        }
        idle(20);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_pic).performClick();
        Activity albums = next(chat);
        idle(10);
        if (!(albums instanceof com.talrilia.imkit.activity.SelectPictureBucketActivity)) {
            throw new AssertionError("Album reached " + name(albums));
        }
        return albums;
    }

    /** Hands the result that {@code from} finished with back to the screen that opened it. */
    public static void returnResult(Activity from, Activity to) throws Exception {
        if (!from.isFinishing()) {
            throw new AssertionError(name(from) + " has not finished");
        }
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(10);
    }

    /** A picture on the phone as its camera keeps one: a PNG of that colour, in the media store under folder (e.g. "DCIM/"). */
    public static File picture(String folder, String name, int color) throws Exception {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, folder);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.database.Cursor cursor = resolver.query(resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lets the program work until the condition holds (10 s at most); returns whether it holds. */
    public static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            idle(1);
        }
        return condition.call();
    }

    /** Taps the row of the messages list titled title; returns the chat that opens. */
    public static Activity openRow(MainActivity main, String title) throws Exception {
        if (!clickText(root(main), title)) {
            throw new AssertionError("the messages list shows no " + title + ": " + texts(root(main)));
        }
        return followTo(main, ConversationActivity.class);
    }

    /** Presses the back arrow of the screen's title bar (iv_back) and lets the screen close. */
    public static void back(Activity screen) throws Exception {
        screen.findViewById(R.id.iv_back).performClick();
        idle(10);
    }

    /** A message as the program sends it (XmppClient): its kind, its content, its id as uuid and as the extra's msg_id. */
    public static org.json.JSONObject message(String objectName, String content) throws Exception {
        String id = java.util.UUID.randomUUID().toString();
        return new org.json.JSONObject().put("objectName", objectName).put("content", content).put("uuid", id)
                .put("extra", new org.json.JSONObject().put("msg_id", id).toString());
    }

    /** A Smack client sends body to a user on this phone (their id, "1001": the IM id "1001|device id") or to a group ("g1"). */
    public static void send(org.jivesoftware.smack.tcp.XMPPTCPConnection from, String to, org.json.JSONObject body) throws Exception {
        String address = to.startsWith("g") ? to + "@group." : to + "|" + weaver.fw.com.util.WeaverUtil.getDeviceId(RuntimeEnvironment.getApplication()) + "@";
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(
                address + com.zalmevel.platform.xmpp.XmppConnection.SERVER_DOMAIN, org.jivesoftware.smack.packet.Message.Type.chat);
        message.setBody(body.toString());
        from.sendPacket(message);
    }

    /** The first visible view under view whose text is text, or the clickable view that holds it; null where none. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String name(Activity activity) {
        return activity == null ? "no screen" : activity.getClass().getSimpleName();
    }
}
