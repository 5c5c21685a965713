/*
 * Drives the payment-type screen under Robolectric with native graphics and checks how it finishes
 * when no wallet server answers. It starts the screen either from the intent its static launcher
 * builds or from a saved state bundle. Each visible run writes a PNG of the window. The restore
 * tests put "orderNum", "temp", "goodsName" and "amount" in the saved bundle, and "key" and
 * "orderNum" in the launch extras that payIntent builds.
 */
package com.velnetor.walletpaylib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.alipay.PayResult;
import com.velnetor.walletpaylib.model.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTypeActivityTest {

    /**
     * Draws the whole decor view into an ARGB_8888 bitmap of the same size and saves it as a PNG
     * at full quality. It needs a laid-out window, so callers run it after setup or visible; a
     * zero width or height would make createBitmap throw.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        android.view.View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The output folder comes from the build.dir system property, falling back to "target"
        // relative to the working directory.
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("build.dir", "target"), name))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startPayForResultLoadsTheOrderAndEndsNotPaidWithoutTheWalletServer() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PayTypeActivity.startPayForResult(caller, "order-7", 9);
        // The launcher starts the screen for a result on the caller, so the shadow records both
        // the intent and the request code passed in, 9 here.
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        PayTypeActivity activity = Robolectric.buildActivity(PayTypeActivity.class, started.intent).setup().visible().get();
        screenshot(activity, "pay-type-fresh.png");

        // With no server reachable, the screen finishes at once and still reports RESULT_OK. It
        // hands back the order number under "order_num" and "0001" under "order_state_code".
        assertTrue(activity.isFinishing());
        assertEquals("wallet server unreachable", ShadowToast.getTextOfLatestToast());
        assertEquals(9, started.requestCode);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("order-7", shadowOf(activity).getResultIntent().getStringExtra("order_num"));
        assertEquals("0001", shadowOf(activity).getResultIntent().getStringExtra("order_state_code"));
    }

    /**
     * Builds the launch extras the screen reads: "key" set to 1 and the order number "order-1".
     */
    private static Intent payIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key", 1);
        bundle.putString("orderNum", "order-1");
        intent.putExtras(bundle);
        return intent;
    }

    @Test
    public void aPaymentRestoredAfterTheScreenWasKilledIsAbandoned() {
        Bundle state = new Bundle();
        state.putInt("key", 1);
        // A non-null saved state makes create behave as a restore. With only "key" in that bundle,
        // the test expects the screen to finish straight away and answer "ER016".
        PayTypeActivity activity = Robolectric.buildActivity(PayTypeActivity.class, payIntent()).create(state).get();
        assertTrue(activity.isFinishing());
        assertEquals("ER016", shadowOf(activity).getResultIntent().getStringExtra("order_state_code"));
    }

    @Test
    public void alipayIsOfferedAndThePaymentEndsUnpaidWithoutTheWalletServer() throws Exception {
        OrderInfo order = new OrderInfo();
        order.mfOrderNo = "order-1";
        order.balance = "1.00";
        order.isSupportAliPay = "1";
        Bundle state = new Bundle();
        state.putString("orderNum", "order-1");
        // The OrderInfo travels as a Serializable under "temp". Its isSupportAliPay is set to "1",
        // and the test then expects the payment-type label checked below.
        state.putSerializable("temp", order);
        state.putString("goodsName", "会员");
        state.putString("amount", "5.00");
        PayTypeActivity activity = Robolectric.buildActivity(PayTypeActivity.class, payIntent()).create(state).start().resume().visible().get();
        screenshot(activity, "pay-type.png");

        assertEquals("支付宝支付", ((TextView) activity.findViewById(R.id.tv_paytype_name)).getText().toString());
        assertEquals("请支付", ((TextView) activity.findViewById(R.id.tv_pay_title)).getText().toString());
        // Tapping pay with no server reachable shows the same toast as a fresh start, but here the
        // screen stays open.
        activity.findViewById(R.id.btn_pay).performClick();
        assertEquals("wallet server unreachable", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Calls the payment SDK's PayTask directly and parses its answer with PayResult; under the
        // test runtime the status comes back as "6001".
        assertEquals("6001", new PayResult(new PayTask(activity).pay("order", true)).getResultStatus());
    }
}
