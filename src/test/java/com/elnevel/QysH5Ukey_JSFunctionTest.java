/*
 * Checks the JavaScript bridge that connects web pages to the signing key. A request carries a
 * funcId, and the reply is loaded into the registered WebView as a javascript: URL that calls
 * callBacks[funcId]. Replies are posted to the main looper, so each test idles it before reading
 * the loaded URL. The bridge is a shared instance, and the page registered last receives the
 * replies. Other tests cover the PIN check with no key connected and the parsing of the sha256
 * flag.
 */
package com.elnevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.elnevel.bean.JsParamsBean;
import com.elnevel.impl.QysVerifyPinListener;
import com.elnevel.manager.ElneVelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import weaver.fw.com.util.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class QysH5Ukey_JSFunctionTest {

    @Test
    public void thePageHearsThatNoKeyIsConnected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The flag is stored through SPUtil before the bridge is registered on this activity.
        SPUtil.getInstance(activity).savePrivacyAlertDialogHasShow(true);
        WebView webView = new WebView(activity);
        QysH5Ukey_JSFunction bridge = QysH5Ukey_JSFunction.getInstance();
        bridge.registJSFunction(activity, webView);

        // The request is a JSON string whose funcId "7" must come back as the callback key in the
        // reply.
        bridge.elneVelSign_getConnectedDevice("{\"funcId\":\"7\",\"args\":{}}");
        // The reply is posted rather than loaded inline, so it only reaches the WebView once the
        // main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:window.jsBridge.callBacks[\"7\"]("));
        // "103" is also the code verifyPin reports in the no-key test below, so both paths use the
        // same answer for a missing key.
        assertTrue(url, url.contains("\"code\":\"103\""));
    }

    @Test
    public void aReplyGoesToThePageThatRegisteredLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SPUtil.getInstance(activity).savePrivacyAlertDialogHasShow(true);
        WebView earlierPage = new WebView(activity);
        // A WebView from the com.tencent.smtt.sdk library, registered through its own method, is
        // used as the second page.
        com.tencent.smtt.sdk.WebView page = new com.tencent.smtt.sdk.WebView(activity);
        QysH5Ukey_JSFunction bridge = QysH5Ukey_JSFunction.getInstance();
        bridge.registJSFunction(activity, earlierPage);
        // Registering the second page after the first makes it the only target for replies.
        bridge.registTbsJSFunction(activity, page);

        bridge.elneVelSign_getConnectedDevice("{\"funcId\":\"8\",\"args\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier page loaded nothing, so replies are not copied to every page that registered
        // before.
        assertNull(shadowOf(earlierPage).getLastLoadedUrl());
        // The library's WebView wraps an android.webkit.WebView here, which is why getView() can
        // be cast and read through its shadow.
        String url = shadowOf((WebView) page.getView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:window.jsBridge.callBacks[\"8\"]("));
    }

    @Test
    public void aPinCannotBeCheckedWithoutAConnectedKey() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init must run before getInstance hands out the manager.
        ElneVelManager.init(activity);
        final String[] code = new String[1];
        // The verify result may arrive on another thread, so the test waits on a latch; either
        // callback releases it.
        final CountDownLatch done = new CountDownLatch(1);
        ElneVelManager.getInstance().verifyPin("123456", new QysVerifyPinListener() {
            @Override
            public void onVerifySuccess() {
                done.countDown();
            }

            @Override
            public void onVerifyFaild(String c, String message, String... counts) {
                code[0] = c;
                done.countDown();
            }
        });
        // Fails if neither callback fires within 5 seconds, rather than hanging the test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("103", code[0]);
    }

    @Test
    public void theSha256OptionOfAPageIsReadForSigning() throws Exception {
        // traslateJsParams is private, so reflection is used to call it with the exact JSON a page
        // would send.
        Method parse = QysH5Ukey_JSFunction.class.getDeclaredMethod("traslateJsParams", String.class);
        parse.setAccessible(true);
        JsParamsBean bean = (JsParamsBean) parse.invoke(QysH5Ukey_JSFunction.getInstance(),
                "{\"funcId\":\"9\",\"args\":{\"digest\":\"YWJj\",\"sha256\":true}}");
        // A JSON boolean "sha256": true must surface as isSHA256() on the parsed arguments.
        assertTrue(bean.getArgs().isSHA256());
    }
}
