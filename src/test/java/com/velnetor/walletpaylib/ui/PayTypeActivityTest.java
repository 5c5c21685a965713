package com.velnetor.walletpaylib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTypeActivityTest {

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
        PayTypeActivity activity = Robolectric.buildActivity(PayTypeActivity.class, payIntent()).create(state).get();
        assertTrue(activity.isFinishing());
        assertEquals("ER016", shadowOf(activity).getResultIntent().getStringExtra("order_state_code"));
    }

    @Test
    public void alipayIsOfferedAndThePaymentEndsUnpaidWithoutTheWalletServer() {
        OrderInfo order = new OrderInfo();
        order.mfOrderNo = "order-1";
        order.balance = "1.00";
        order.isSupportAliPay = "1";
        Bundle state = new Bundle();
        state.putString("orderNum", "order-1");
        state.putSerializable("temp", order);
        state.putString("goodsName", "会员");
        state.putString("amount", "5.00");
        PayTypeActivity activity = Robolectric.buildActivity(PayTypeActivity.class, payIntent()).create(state).start().resume().get();

        assertEquals("支付宝支付", ((TextView) activity.findViewById(R.id.tv_paytype_name)).getText().toString());
        assertEquals("请支付", ((TextView) activity.findViewById(R.id.tv_pay_title)).getText().toString());
        activity.findViewById(R.id.btn_pay).performClick();
        assertEquals("wallet server unreachable", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        assertEquals("6001", new PayResult(new PayTask(activity).pay("order", true)).getResultStatus());
    }
}
