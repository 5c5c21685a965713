/*
 * Drives the card-scan screen under Robolectric through its two failure exits by feeding the
 * scanner's result back with receiveResult, then checking the toast and what comes next. In the
 * first test the screen launches the scanner for a result. The scanner activity, built from that
 * same intent, finishes at once with RESULT_CANCELED. The screen then shows the licence error,
 * starts AuthActivity with the certificate type carried over, and finishes. The second test
 * cancels with no data intent and expects a failure toast and the screen finishing.
 */
package com.pelrofen.idcardscancaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drabetec.activity.AuthActivity;
import com.pelrofen.idcardscan.sdk.ISCardScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardScanActivityTest
{
    @Test
    public void refusedOcrLicenceShowsTheErrorAndGoesOnToTheFaceCheckWithoutScanResult()
    {
        // The intent UniTrustFunc.faceAuth builds when the recognize level asks for the card scan.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("certtype", "个人移动证书_ALDEREL");
        bundle.putString("validity", "1");
        bundle.putString("certpwd", "123456");
        bundle.putBoolean("isDebug", false);
        intent.putExtras(bundle);
        // setup() runs create, start and resume, so the scan request is already queued when the
        // controller returns. The extras bundle is what the screen forwards later.
        ActivityController<CardScanActivity> controller = Robolectric.buildActivity(CardScanActivity.class, intent).setup();
        CardScanActivity activity = controller.get();

        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivityForResult takes the first queued launch off the queue, so a second
        // call would return the launch after it.
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(ISCardScanActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The OCR SDK's stand-in refuses its licence check the way the SDK does without network.
        ActivityController<ISCardScanActivity> sdk = Robolectric.buildActivity(ISCardScanActivity.class, scan.intent).setup();
        ShadowActivity sdkShadow = shadowOf(sdk.get());
        assertTrue(sdk.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, sdkShadow.getResultCode());
        // The scanner's own result code and result intent are passed back unchanged, so the
        // screen's result handling sees exactly what the scanner set.
        shadow.receiveResult(scan.intent, sdkShadow.getResultCode(), sdkShadow.getResultIntent());

        assertEquals("网络错误，第一次联网验证时，没有网络连接，导致没有验证通过", ShadowToast.getTextOfLatestToast());
        Intent next = shadow.getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("loginAccount"));
        // The certificate type set in the launch bundle reaches the next screen unchanged. The
        // login account comes through empty because no scan result was read.
        assertEquals("个人移动证书_ALDEREL", next.getStringExtra("certtype"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backingOutOfTheScannerEndsTheScreen()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardScanActivity.class);
        CardScanActivity activity = Robolectric.buildActivity(CardScanActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();

        // the scanner's back key: a cancel with no data
        shadow.receiveResult(scan.intent, Activity.RESULT_CANCELED, null);

        assertEquals("用户登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
