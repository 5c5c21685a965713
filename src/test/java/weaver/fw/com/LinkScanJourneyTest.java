/*
 * Drives the app end to end under Robolectric against a ReplacementServer that is started on
 * XmppConnection.PORT before each test and stopped after it, together with bob's Smack connection.
 * Alice logs in through the Journey helpers. In the group tests, bob then sends JSON-encoded
 * bodies to g1, and each test waits for their text on alice's chat screen; for a link, the test
 * follows the started intent into WebViewActivity. The scan test encodes text into a QR picture,
 * returns it as the album result and checks which screen follows. Native graphics mode means the
 * Bitmap pixel writes and PNG compression run on real graphics code.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.xmpp.XmppConnection;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.ReplacementServer;
import weaver.fw.com.scanning.ScanResultActivity;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.weaverlibrary.R;

/**
 * Alice, from the program's start: bob's notices and link in group g1 (bob a Smack client), and
 * Me → Scan → a QR code picture from the album, on the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkScanJourneyTest {

    private ReplacementServer server;
    /**
     * Set by bobWritesToProjectTeam and still null in a test that never calls it; Journey.stop is
     * handed it in either case.
     */
    private XMPPTCPConnection bob;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, on XmppConnection.PORT.
        server = Journey.startServer(XmppConnection.PORT);
    }

    @After
    public void stopServer() throws Exception {
        Journey.stop(server, bob);
    }

    /** Alice opens "Project Team" from her groups; bob logs in and writes the message bodies into g1. */
    private Activity bobWritesToProjectTeam(String... bodies) throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        // Alice's chat screen is already open before bob logs in, so his messages arrive while it
        // is showing.
        Journey.idle(10);
        Activity chat = Journey.openGroup(main, "Project Team");
        Journey.idle(10);
        bob = Journey.smack("1002", "bob123");
        for (String body : bodies) {
            // Addressed to g1 at the group subdomain of the server domain; each body goes out as
            // its own message, in argument order.
            Message message = new Message("g1@group." + XmppConnection.SERVER_DOMAIN, Message.Type.chat);
            message.setBody(body);
            bob.sendPacket(message);
        }
        return chat;
    }

    /**
     * The extra field is itself a JSON string rather than a nested object, carrying notice_id 1;
     * both notices in the test share that id.
     */
    private static String notice(String text) throws Exception {
        return new JSONObject().put("objectName", "RC:PublicNoticeMsg").put("content", text)
                .put("extra", new JSONObject().put("notice_id", "1").toString()).toString();
    }

    @Test
    public void bobsTwoNoticesShowTheirText() throws Exception {
        Activity chat = bobWritesToProjectTeam(notice("Office closed on Friday"), notice("Fire drill at 10am"));
        // The failure message is every text found on the screen, so a missing notice shows what
        // was there instead.
        assertTrue(Journey.texts(chat.getWindow().getDecorView()).toString(), Journey.until(chat, "Office closed on Friday").contains("Office closed on Friday"));
        assertTrue(Journey.until(chat, "Fire drill at 10am").contains("Fire drill at 10am"));
        Journey.shot(chat, "group-notices");
    }

    @Test
    public void tappingBobsLinkOpensItsAddressInTheWebView() throws Exception {
        // The link points back at the replacement server, so the WebView's load can be compared
        // with an exact address.
        String address = Journey.serverUrl(server) + "/agent/home?agentid=a1";
        // A link message has empty content; its title, url and description are packed into the
        // extra string.
        Activity chat = bobWritesToProjectTeam(new JSONObject().put("objectName", "FW:LinkMsg").put("content", "")
                .put("extra", new JSONObject().put("title", "Quarterly report").put("url", address)
                        .put("description", "Figures for the third quarter").toString()).toString());
        assertTrue(Journey.texts(chat.getWindow().getDecorView()).toString(), Journey.until(chat, "Quarterly report").contains("Quarterly report"));
        Journey.shot(chat, "group-link");
        assertTrue(Journey.clickText(chat.getWindow().getDecorView(), "Quarterly report"));
        // Android finds the screen that declares the tap's action
        Intent tap = shadowOf(chat).getNextStartedActivity();
        // Robolectric only records the started intent. Resolving it through the package manager
        // checks that the manifest sends it to WebViewActivity, and the activity is then built by
        // hand from that same intent.
        ResolveInfo screen = chat.getPackageManager().resolveActivity(tap, 0);
        assertEquals(WebViewActivity.class.getName(), screen.activityInfo.name);
        Activity page = Robolectric.buildActivity(WebViewActivity.class, tap).setup().visible().get();
        Journey.idle(10);
        // The WebView is the second child of the first child of fragment_layout, so a layout
        // change there breaks these casts.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.fragment_layout)).getChildAt(0)).getChildAt(1);
        assertEquals(address, shadowOf(web).getLastLoadedUrl());
        Journey.shot(page, "group-link-page");
    }

    /** Me → Scan → album: the user picks the picture of a QR code holding text; returns the screen it leads to. */
    private Activity scanPicture(MainActivity main, String text) throws Exception {
        main.findViewById(R.id.scan_mode).performClick();
        Activity scan = Journey.followTo(main, ScanningActivity.class);
        assertTrue(String.valueOf(scan), scan instanceof ScanningActivity);
        Journey.shot(scan, "scan");
        scan.findViewById(R.id.take_photo).performClick();
        Intent picker = shadowOf(scan).getNextStartedActivityForResult().intent;
        // A 300 by 300 QR matrix. Each module becomes a black or white ARGB pixel, with x as the
        // column and y as the row.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Both scans in a test write to the same code.png, so the second picture overwrites the
        // first.
        File picture = new File(scan.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Stands in for the album's answer to the picker request: RESULT_OK with a file Uri typed
        // image/png.
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(picture), "image/png"));
        // Text starting with http is expected to open the WebView, and anything else the result
        // screen. For example, the server address leads to WebViewActivity and "Room 4B, desk 12"
        // leads to ScanResultActivity.
        return Journey.followTo(scan, text.startsWith("http") ? WebViewActivity.class : ScanResultActivity.class);
    }

    @Test
    public void aScannedAddressOpensTheWebViewAndTextTheResultScreen() throws Exception {
        // a phone with shared storage, whose user has allowed the camera and access to all files
        ShadowEnvironment.addExternalDir(new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard").getPath());
        // Both grants are made up front, so no permission prompt stands between the taps and the
        // scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        Journey.idle(10);

        String address = Journey.serverUrl(server) + "/agent/home?agentid=a1";
        Activity page = scanPicture(main, address);
        assertTrue(String.valueOf(page), page instanceof WebViewActivity);
        Journey.idle(10);
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.fragment_layout)).getChildAt(0)).getChildAt(1);
        assertEquals(address, shadowOf(web).getLastLoadedUrl());
        Journey.shot(page, "scan-address");

        // The second scan starts again from main, not from the WebView page left open by the
        // first.
        Activity result = scanPicture(main, "Room 4B, desk 12");
        assertTrue(String.valueOf(result), result instanceof ScanResultActivity);
        assertTrue(Journey.texts(result.getWindow().getDecorView()).contains("Room 4B, desk 12"));
        Journey.shot(result, "scan-text");
    }
}
