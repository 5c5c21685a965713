/*
 * Builds a popup of pay-type rows from an order and reports the row picked. Rows are added in a
 * fixed order: balance, saved cards, Alipay, WeChat, then new card. A tap closes the popup and
 * then passes the row's pay type and position to the listener.
 */
package com.velnetor.walletpaylib.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.model.OrderInfo;

/**
 * The list of ways to pay an order: balance (when it covers the amount), each saved card, Alipay,
 * WeChat, and a new card. Pay types: 0 balance, 2 Alipay, 3 WeChat, 4 new card, 5 saved card
 * (with its position in the card list).
 */
public class BasePayTypeCheckPopWindow extends PopupWindow {

    public interface OnClickListener {
        void onClick(int payType, int position);

        void onDismisss();
    }

    private final Activity activity;
    private final LinearLayout list;
    private OnClickListener listener;

    public BasePayTypeCheckPopWindow(Activity activity, OrderInfo orderInfo, String balance, boolean balanceEnough) {
        super(activity);
        this.activity = activity;
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take the back press and close on it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Balance is shown only when the caller says it covers the amount and the order allows
        // balance pay (1).
        if (balanceEnough && orderInfo.isSupportBalancePay == 1) {
            addItem(activity.getString(R.string.jrmf_wp_balance, balance), 0, 0);
        }
        if (orderInfo.myBankcards != null) {
            for (int i = 0; i < orderInfo.myBankcards.size(); i++) {
                OrderInfo.BankCard card = orderInfo.myBankcards.get(i);
                // Position is the card's index in myBankcards; other rows send 0. Example: with
                // balance allowed, two cards, Alipay "1" and WeChat not supported, the rows are
                // (0,0), (5,0), (5,1), (2,0), (4,0).
                addItem(card.bankName + "(" + card.bankCardNoDesc + ")", 5, i);
            }
        }
        if ("1".equals(orderInfo.isSupportAliPay)) {
            addItem(activity.getString(R.string.jrmf_wp_alipay), 2, 0);
        }
        if ("1".equals(orderInfo.isSupportWeChatPay)) {
            addItem(activity.getString(R.string.jrmf_wp_wechat), 3, 0);
        }
        // The new-card row is always added, so the list is never empty.
        addItem(activity.getString(R.string.jrmf_wp_add_card_pay), 4, 0);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismisss();
                }
            }
        });
    }

    private void addItem(String text, final int payType, final int position) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(Color.parseColor("#222222"));
        item.setPadding(32, 32, 32, 32);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs the dismiss listener, so onDismisss is heard before onClick.
                dismiss();
                if (listener != null) {
                    listener.onClick(payType, position);
                }
            }
        });
        list.addView(item);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
