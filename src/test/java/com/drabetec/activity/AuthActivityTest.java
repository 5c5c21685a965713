/*
 * Drives the liveness-check screen under Robolectric. The test launches it with a certificate type
 * and the caller's background and text colours, then checks the header, the top bar colour and the
 * prompt. A back press must then leave a cancel result in the static Result holder and finish the
 * activity. The controller field carries the built activity from the test to the @After method,
 * which tears it down.
 */
package com.drabetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.alderel.umplus.dao.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import weaver.fw.com.R;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest
{
    private ActivityController<AuthActivity> controller;

    @After
    public void closeTheCheck()
    {
        // Steps the activity back through the lifecycle in the order a device would, after the
        // test has left it resumed through setup().
        controller.pause().stop().destroy();
    }

    @Test
    public void showsTheLivenessCheckInTheCallersColoursAndBackCancelsItForTheWaitingCaller()
    {
        // The screen UniTrustFunc.faceAuth opens, with the caller's colours.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class);
        // These three extras are the whole launch contract the test relies on; the colours are
        // passed as strings, not ints.
        intent.putExtra("certtype", "个人移动证书_ALDEREL");
        intent.putExtra("bgcolor", "#336699");
        intent.putExtra("textcolor", "#FFFFFF");
        // setup() runs create, start, post-create, resume and visible, so the views below are laid
        // out and have their colours applied.
        controller = Robolectric.buildActivity(AuthActivity.class, intent).setup();
        AuthActivity activity = controller.get();

        assertEquals("活体检测", ((TextView) activity.findViewById(R.id.header_text)).getText().toString());
        // "#336699" becomes an opaque colour, so the parsed ARGB value is 0xFF336699 with the
        // alpha byte added; the cast also requires the top bar background to be a plain
        // ColorDrawable.
        assertEquals(0xFF336699, ((ColorDrawable) activity.findViewById(R.id.topbg).getBackground()).getColor());
        String action = ((TextView) activity.findViewById(R.id.operation_msg)).getText().toString();
        // Only the first character of the prompt is pinned, so any action prompt starting with it
        // passes; the full text is the failure message.
        assertTrue(action, action.startsWith("请"));

        activity.onBackPressed();

        // The cancel result is read from static state right after the back press, so it must
        // already be written synchronously; the whole result string is the failure message.
        assertTrue(Result.getPayResult(), Result.getPayResult().contains("10030"));
        assertTrue(Result.getPayResult().contains("操作取消"));
        assertTrue(activity.isFinishing());
    }
}
