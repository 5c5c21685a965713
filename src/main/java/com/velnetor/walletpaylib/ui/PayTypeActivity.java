/*
 * Runs a payment sheet for one order and hands an order state code back to the caller through
 * setResult. loadOrderInfo fetches the order, then feeds it to initData, which works out
 * hasBankCards, hasPayPwd, balance and a default payType before showPayType lays out the sheet.
 * The user can switch type through a popup, enter a password or SMS code, and submit. The payType
 * field is shared state read by pay, submitPay, the popup, the countdown and setPayInputVisible,
 * so it must be set before any of them runs. Exits that carry a result go through
 * finishWithResult, and Alipay results reach the UI through MyHandler.
 */
package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ThreadUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.alipay.PayResult;
import com.velnetor.walletpaylib.http.HttpManager;
import com.velnetor.walletpaylib.model.OrderInfo;
import com.velnetor.walletpaylib.model.OrderInfoResponse;
import com.velnetor.walletpaylib.model.PayResponse;
import com.velnetor.walletpaylib.model.PayStatusResponse;
import com.velnetor.walletpaylib.model.VerifyCodeResponse;
import com.velnetor.walletpaylib.widget.BasePayTypeCheckPopWindow;
import com.velnetor.walletpaylib.widget.LimitDialog;

import java.lang.ref.WeakReference;

/**
 * Implements the error-dialog listener so that onLeft and onRight act on whichever dialog
 * showErrorDialog opened last, which is tracked by dialogType.
 */
public class PayTypeActivity extends BaseActivity implements InputPwdErrorDialogFragment.InputPwdErrorListener {

    private ImageView exitIcon;
    private TextView goodsNameText;
    private TextView amountText;
    private LinearLayout payTypeLayout;
    private ImageView payTypeIcon;
    private TextView payTypeNameText;
    private Button payButton;

    GridPasswordView passwordView;
    private TextView passwordTipsText;
    private TextView forgetPwdText;
    private TextView titleText;
    /**
     * Comes from the launching intent or the loaded bundle, and is echoed back as order_num in
     * every result intent.
     */
    private String orderNumber;
    /**
     * Stays null until initData runs with the loaded bundle; most methods below dereference it, so
     * they only work after that point.
     */
    private OrderInfo orderInfo;

    /**
     * True when the order reports isVailPwd == 1; decides whether balance pay shows the password
     * grid or sends the user to set a password first.
     */
    private boolean hasPayPwd = false;
    /**
     * Parsed by StringUtil.formatMoneyDouble from the same string shown in amountText, then
     * compared with balance to choose the default type and to build the popup.
     */
    private double amount;
    private double balance;
    private BasePayTypeCheckPopWindow payTypePopWindow;
    /**
     * Current pay type code, written by choosePayType, the popup and showPayType, and read when
     * paying and on every countdown tick.
     */
    int payType;

    View rootView;
    /**
     * A new timer is created on each successful code send; onDestroy cancels the current one.
     */
    MyCount countDown;
    /**
     * Null until the first code send succeeds; the returned trade_id is then sent with later code
     * requests and with submitPay.
     */
    String tradeId = null;
    /**
     * Set after a successful send so that choosing card pay again does not send another code
     * automatically.
     */
    boolean codeSent = false;

    private InputPwdErrorDialogFragment pwdErrorDialog;
    private boolean hasBankCards = false;
    /**
     * Read from SPManager only in the bundle branch of initData; a true value excludes card pay
     * from the default choice and hides the send-code link.
     */
    private boolean isCompanyAccount;

    /**
     * Passes the order number and key=1 as extras; the caller later receives order_num and
     * order_state_code in the result intent.
     */
    public static void startPayForResult(Activity context, String orderNum, int requestCode) {
        Intent intent = new Intent(context, PayTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key", 1);
        bundle.putString("orderNum", orderNum);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_activity_pay_type;
    }

    @Override
    public void initView() {
        // Touching outside does not close the sheet, so the user leaves through the exit icon or
        // back, and both return "0001".
        setFinishOnTouchOutside(false);
        // The content view is hidden while the pay-type popup or an error dialog is shown, and
        // restored when they close.
        rootView = findViewById(android.R.id.content);
        exitIcon = (ImageView) findViewById(R.id.iv_exit);
        goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
        amountText = (TextView) findViewById(R.id.tv_pay_amount);
        payTypeLayout = (LinearLayout) findViewById(R.id.layout_paytype);
        payTypeIcon = (ImageView) findViewById(R.id.iv_paytype_icon);
        payTypeNameText = (TextView) findViewById(R.id.tv_paytype_name);
        payButton = (Button) findViewById(R.id.btn_pay);
        passwordView = (GridPasswordView) findViewById(R.id.gpv_pswd);
        passwordTipsText = (TextView) findViewById(R.id.tv_pswd_tips);
        forgetPwdText = (TextView) findViewById(R.id.tv_forget_pswd);
        titleText = (TextView) findViewById(R.id.tv_pay_title);
    }

    @Override
    public void initListener() {
        exitIcon.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                KeyboardUtil.hideKeyboard(PayTypeActivity.this);
                pay();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A non-null state bundle means the activity is being recreated. If it carries "key" == 1,
        // the payment is abandoned with ER016 rather than resumed. When the bundle is null, the
        // order of the intent's orderNum is loaded first and comes back here in the same form.
        if (savedInstanceState == null) {
            orderNumber = getIntent().getStringExtra("orderNum");
            loadOrderInfo();
            return;
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.getInt("key", 0) == 1) {
                finishWithResult("ER016", false);
                return;
            }
            orderNumber = savedInstanceState.getString("orderNum");
            // The order model arrives serialized under "temp", which loadOrderInfo fills from the
            // server response.
            orderInfo = (OrderInfo) savedInstanceState.getSerializable("temp");
            goodsNameText.setText(savedInstanceState.getString("goodsName"));
            amount = StringUtil.formatMoneyDouble(savedInstanceState.getString("amount"));

            amountText.setText(savedInstanceState.getString("amount"));
            // Read from shared preferences with false as the default.
            isCompanyAccount= SPManager.getInstance().getBoolean(context,"company_account_type",false);
        }

        if (orderInfo.myBankcards != null && orderInfo.myBankcards.size() > 0) {
            hasBankCards = true;
        }
        hasPayPwd = orderInfo.isVailPwd == 1;
        balance = StringUtil.formatMoneyDouble(orderInfo.balance);

        // Index 0 selects the first bank card when the default type is card pay.
        payType = choosePayType();
        int index = 0;
        showPayType(payType, index);
    }

    /**
     * Shows a non-cancelable loading dialog, then repackages a successful response into a Bundle
     * with the same keys that initData reads, so the fresh-load path and the bundle path share one
     * setup; a failed or unsuccessful response shows a toast and finishes with "0001".
     */
    private void loadOrderInfo() {
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading), this, false);
        HttpManager.getOrderInfo(context, userToken, orderNumber, new OkHttpModelCallBack<OrderInfoResponse>() {
            @Override
            public void onSuccess(OrderInfoResponse response) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (response.isSuc()) {
                    Bundle order = new Bundle();
                    order.putString("orderNum", orderNumber);
                    order.putSerializable("temp", response.orderInfo);
                    order.putString("goodsName", response.goodsName);
                    order.putString("amount", response.amount);
                    initData(order);
                } else {
                    onFail(response.respmsg);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, errorMsg);
                finishWithResult("0001", false);
            }
        });
    }

    private void reportOrderState() {
        // Status query with a null callback, so its response is ignored; it only notifies the
        // server after a local success.
        HttpManager.queryPayStatus(context, userToken, orderInfo.mfOrderNo, null);
    }

    /**
     * Status 1 finishes with "0000" and isReport true, so no second report is sent; status 2
     * leaves the sheet open with an optional toast; any other status, an unsuccessful response or
     * a network failure opens the NOT_PAY_RESULT dialog, whose retry button calls this method
     * again with showNotPayTip true.
     */
    private void queryPayStatus(final boolean showNotPayTip) {
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading), this, false);
        HttpManager.queryPayStatus(context, userToken, orderInfo.mfOrderNo, new OkHttpModelCallBack<PayStatusResponse>() {
            @Override
            public void onSuccess(PayStatusResponse response) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (response.isSuc()) {
                    if (1 == response.payStatus) {
                        finishWithResult("0000", true);
                    } else if (2 == response.payStatus) {
                        if (showNotPayTip) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_wp_not_pay));
                        }
                    } else {
                        showErrorDialog(false, getString(R.string.jrmf_wp_not_result), DialogType.NOT_PAY_RESULT);
                    }
                } else {
                    showErrorDialog(false, getString(R.string.jrmf_wp_not_result), DialogType.NOT_PAY_RESULT);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                showErrorDialog(false, getString(R.string.jrmf_wp_not_result), DialogType.NOT_PAY_RESULT);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_exit) {
            finishWithResult("0001", false);
        } else if (id == R.id.layout_paytype) {
            showPayTypePopup();
        } else if (id == R.id.btn_pay) {
            pay();
        } else if (id == R.id.tv_forget_pswd) {
            // The same link serves as the send-code link; showPayType makes it clickable under
            // card pay and unclickable with empty text under balance pay.
            sendVerifyCode();
        }
    }

    //showPayType
    private void showPayType(int type, int position) {
        rootView.setVisibility(View.VISIBLE);
        Drawable drawable = null;
        String payTypeName = "";
        // Clearing the tag keeps a card number chosen earlier from being sent by sendVerifyCode
        // after a non-card type is selected.
        payButton.setTag(null);

        if (type == 0) {
            passwordView.setPasswordVisibility(false);

            drawable = getResources().getDrawable(R.drawable.jrmf_wp_ic_charge);
            // The label is built from the raw balance string of the order, not from the parsed
            // double.
            payTypeName = "零钱（余额 ¥  " + orderInfo.balance + "）";
            passwordTipsText.setText(getString(R.string.jrmf_wp_input_pwd));
            forgetPwdText.setText("");
            forgetPwdText.setClickable(false);
            // With a password the grid is shown and its completion triggers pay; without one the
            // button is shown and pay routes to setting a password.
            if(hasPayPwd){
                setPayInputVisible(true);
                titleText.setText(getString(R.string.jrmf_wp_input_pwd));
            }else{
                setPayInputVisible(false);
                titleText.setText(getString(R.string.jrmf_wp_please_pay));
            }
        } else if (type == 5) {
            setPayInputVisible(true);
            passwordView.setPasswordVisibility(true);
            payType = 5;
            // The tag carries the selected card number, which sendVerifyCode reads.
            payButton.setTag(orderInfo.myBankcards.get(position).bankCardNo);
            payTypeName = orderInfo.myBankcards.get(position).bankName + "(" + orderInfo.myBankcards.get(position).bankCardNoDesc + ")";
            String temp = orderInfo.myBankcards.get(position).mobileNo;
            // Keeps the first three and the last four of an 11-character number, for example
            // "12345678901" becomes "123****8901"; a shorter mobileNo makes substring throw.
            String phoneNumber = temp.substring(0, 3) + "****" + temp.substring(7, 11);
            ImageLoadUtil.getInstance().loadImage(payTypeIcon, orderInfo.myBankcards.get(position).logo_url);
            passwordTipsText.setText(getString(R.string.jrmf_wp_input_verify_code).replace("{phonenum}", phoneNumber));
            forgetPwdText.setText(getString(R.string.jrmf_wp_send_code));
            forgetPwdText.setClickable(true);
            // The first time card pay is shown, a code is sent automatically.
            if (!codeSent) {
                sendVerifyCode();
            }
            titleText.setText(getString(R.string.jrmf_wp_input_verify_code_title));
        }else if (type == 4) {
            setPayInputVisible(false);

            drawable = getResources().getDrawable(R.drawable.jrmf_wp_ic_card);
            payTypeName = getString(R.string.jrmf_wp_add_card_pay);
            titleText.setText(getString(R.string.jrmf_wp_please_pay));
        } else if (type == 2) {
            setPayInputVisible(false);

            drawable = getResources().getDrawable(R.drawable.jrmf_wp_ic_alipay);
            payTypeName = getString(R.string.jrmf_wp_alipay);
            titleText.setText(getString(R.string.jrmf_wp_please_pay));
        } else if (type == 3) {
            setPayInputVisible(false);

            drawable = getResources().getDrawable(R.drawable.jrmf_wp_ic_wx);
            payTypeName = "微信支付";
            titleText.setText(getString(R.string.jrmf_wp_please_pay));
        }

        // For card pay the icon comes from the card's logo URL loaded above, so the null drawable
        // must not overwrite it.
        if (type != 5) {
            payTypeIcon.setImageDrawable(drawable);
        }

        payTypeNameText.setText(payTypeName);
    }

    private void setPayInputVisible(boolean visible) {

        // The pay button and the password grid are mutually exclusive: exactly one of them is
        // visible.
        payButton.setVisibility(!visible ? View.VISIBLE : View.GONE);

        passwordView.setVisibility(visible ? View.VISIBLE : View.GONE);
        passwordView.setFocusable(visible);
        passwordView.setEnabled(visible);

        passwordTipsText.setVisibility(visible?View.VISIBLE:View.GONE);

        // Three outcomes: input visible for a non-company account shows the link; otherwise
        // balance pay with a password keeps its space as INVISIBLE; every other case removes it. A
        // company account on balance pay with a password therefore gets INVISIBLE.
        forgetPwdText.setVisibility(visible && !isCompanyAccount ? View.VISIBLE : payType == 0 && hasPayPwd ? View.INVISIBLE : View.GONE);

        if (visible) {
            KeyboardUtil.popInputMethod(passwordView.getEditText());
        } else {
            KeyboardUtil.hideKeyboard(this);
        }
    }

    /**
     * payType; 0:钱包支付 2:支付宝支付 3:微信支付 4:快捷支付 5:卡支付
     */
    private int choosePayType() {
        // Checked in priority order. With amount 50, balance 30, one card and a personal account,
        // the balance test fails and card pay (5) wins; with no cards and no supported online
        // method, the result falls through to 4.
        payType = 0;
        if (amount <= balance && orderInfo.isSupportBalancePay == 1) {//零钱
            payType = 0;
        } else if (hasBankCards && !isCompanyAccount) {//卡支付非企业用户
            payType = 5;
        } else if ("1".equals(orderInfo.isSupportAliPay)) {//支付宝
            payType = 2;
        } else if ("1".equals(orderInfo.isSupportWeChatPay)) {//微信支付
            payType = 3;
        } else {//快捷卡支付
            payType = 4;
        }
        return payType;
    }

    /**
     * Sends the order number, the card number from the button tag and tradeId, which is null on
     * the first call; on success it stores trade_id and starts a 60-second countdown that ticks
     * each second.
     */
    private void sendVerifyCode() {
        KeyboardUtil.hideKeyboard(this);
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading));
        HttpManager.sendVerifyCode(context, userToken, orderInfo.mfOrderNo, (String) payButton.getTag(), tradeId, new OkHttpModelCallBack<VerifyCodeResponse>() {
            @Override
            public void onSuccess(VerifyCodeResponse response) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (response.isSuc()) {
                    codeSent = true;
                    tradeId = response.trade_id;
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_verify_code_suss));
                    countDown = new MyCount(60 * 1000, 1000);
                    countDown.start();
                } else {
                    ToastUtil.showToast(context, response.respmsg);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // The literal error string "timeout" gets its own message; any other failure text
                // is shown as it is.
                if ("timeout".equals(errorMsg)) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_send_code_time_out));
                } else {
                    ToastUtil.showToast(context, errorMsg);
                }
            }
        });
    }

    /**
     * Routes by type: balance pay needs a password, and personal accounts also need isComplete ==
     * 1, otherwise the certification screen opens while this sheet stays. Setting a password or
     * adding a card finishes the sheet without calling setResult; every other type submits
     * directly.
     */
    final void pay() {
        //余额支付
        if (payType == 0) {
            if(isCompanyAccount){
                if (!hasPayPwd) {
                    SetPwdActivity.start(context, SetPwdState.COMPANY);
                    finish();
                } else {
                    submitPay();
                }
            }else{
                if (orderInfo.isComplete == 1) {
                    if (!hasPayPwd) {
                        SetPwdActivity.start(context, SetPwdState.NORMAL);
                        finish();
                    } else {
                        submitPay();
                    }
                } else {
                    CertificationActivity.start(this);
                }
            }
        } else if (payType == 4) {//快捷卡支付
            AddCardActivity.start(context);
            finish();
        } else {
            submitPay();
        }
    }

    /**
     * 提交交易
     */
    private void submitPay() {
        // Sends the grid contents in two parameter positions together with tradeId, and clears the
        // grid after any response so a retry starts empty. On success, type 2 hands paramStr to
        // Alipay, type 3 opens payUrl in WebViewActivity, and the rest finish with "0000", which
        // also triggers reportOrderState.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading), this, false);
        HttpManager.pay(context, orderInfo.userToken, payType, orderInfo.mfOrderNo,
                passwordView.getPassWord(), tradeId, passwordView.getPassWord(), JrmfClient.getPartnerid(), new OkHttpModelCallBack<PayResponse>() {
                    @Override
                    public void onSuccess(PayResponse response) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        passwordView.clearPassword();

                        if (response.isSuc()) {
                            if (payType == 2) {
                                payWithAlipay(response.paramStr);
                            } else if (payType == 3) {
                                WebViewActivity.start(context, response.payUrl);
                            } else {
                                finishWithResult("0000", false);
                            }
                        } else {
                            //密码错误
                            if (response.respstat != null && response.respstat.equals("R0012")) {
                                showErrorDialog(false, response.respmsg, DialogType.PWD_ERROR);

                            } else if (response.respstat != null && response.respstat.equals("TP010")) {

                                // TP010 opens the same password dialog as R0012, but with
                                // isReCount true, so its left button reads "确定" instead of "重试".
                                showErrorDialog(true, response.respmsg, DialogType.PWD_ERROR);

                            } else if ("ER035".equals(response.respstat)) {
                                // ER035 leaves the outcome open, so the user gets the dialog whose
                                // retry button queries the payment status.
                                showErrorDialog(false, getString(R.string.jrmf_wp_not_result), DialogType.NOT_PAY_RESULT);
                            } else if (response.respstat != null && response.respstat.equals("R0015")) {
                                //超过交易限额
                                new LimitDialog(PayTypeActivity.this, response.limitMoney).show();
                            } else {
                                ToastUtil.showToast(context, response.respmsg);
                            }
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        passwordView.clearPassword();
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // A timeout on balance or card pay leaves the outcome unknown, so it opens
                        // the status-query dialog; other failures only show a toast.
                        if (payType == 0 || payType == 5) {
                            if ("timeout".equals(errorMsg)) {
                                showErrorDialog(false, getString(R.string.jrmf_wp_not_result), DialogType.NOT_PAY_RESULT);
                            } else {
                                ToastUtil.showToast(context, errorMsg);
                            }
                        } else {
                            ToastUtil.showToast(context, errorMsg);
                        }
                    }
                });
    }

    /**
     * Chooses the button labels in showErrorDialog and the action that onLeft and onRight take.
     */
    enum DialogType {
        PWD_ERROR, NOT_PAY_RESULT
    }

    /**
     * Kept between showing a dialog and handling its button, because the listener callbacks
     * receive no dialog argument.
     */
    private DialogType dialogType;

    /**
     * Hides the sheet and shows a non-cancelable dialog, so the user must press one of its
     * buttons, and each button restores the sheet or leaves it.
     */
    private void showErrorDialog(boolean isReCount, String respmsg, DialogType dialogType) {
        this.dialogType = dialogType;
        rootView.setVisibility(View.INVISIBLE);

        if (this.dialogType == DialogType.PWD_ERROR) {
            pwdErrorDialog = DialogDisplay.getInstance().dialogLeftAndRight(context, respmsg, isReCount ? "确定" : "重试", "忘记密码", this);
        } else if (this.dialogType == DialogType.NOT_PAY_RESULT) {
            pwdErrorDialog = DialogDisplay.getInstance().dialogLeftAndRight(context, respmsg, "取消", "重试", this);
        }
        pwdErrorDialog.setCancelable(false);
        pwdErrorDialog.show(getSupportFragmentManager(), dialogType.toString());
    }

    @Override
    public void onLeft() {
        pwdErrorDialog.dismiss();
        rootView.setVisibility(View.VISIBLE);
        if (dialogType == DialogType.PWD_ERROR) {
            KeyboardUtil.popInputMethod(passwordView.getEditText());
        }
    }

    @Override
    public void onRight() {
        // Under PWD_ERROR, opens password recovery, telling it whether any bank cards exist, and
        // finishes without a result; under NOT_PAY_RESULT, queries the status again and shows a
        // toast if the order is still unpaid.
        if (dialogType == DialogType.PWD_ERROR) {
            if (hasBankCards) {
                GetPwdActivity.start(context, true);
            } else {
                GetPwdActivity.start(context, false);
            }
            pwdErrorDialog.dismiss();
            finish();
        }else if(dialogType == DialogType.NOT_PAY_RESULT){
            pwdErrorDialog.dismiss();
            rootView.setVisibility(View.VISIBLE);
            queryPayStatus(true);
        }
    }


    private void showPayTypePopup() {
        KeyboardUtil.hideKeyboard(this);

        // The popup is built once, with the balance string and whether balance covers the amount,
        // and then reused, so those values are fixed at the first open.
        if (payTypePopWindow == null) {
            payTypePopWindow = new BasePayTypeCheckPopWindow(this, orderInfo, orderInfo.balance, balance >= amount);
            payTypePopWindow.setOnClickListener(new BasePayTypeCheckPopWindow.OnClickListener() {
                @Override
                public void onClick(int payType, int position) {
                    // Set before showPayType runs so that setPayInputVisible sees the new type;
                    // choosing type 4 leaves for the add-card screen.
                    PayTypeActivity.this.payType = payType;
                    if (payType == 4) {
                        AddCardActivity.start(context);
                        finish();
                    } else {
                        showPayType(payType, position);
                    }
                }

                @Override
                public void onDismisss() {
                    rootView.setVisibility(View.VISIBLE);
                }
            });
        }

        rootView.setVisibility(View.INVISIBLE);

        payTypePopWindow.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void finishWithResult(String orderState, boolean isReport) {
        // A "0000" state with isReport false first sends reportOrderState; callers pass true when
        // a status query has already confirmed the payment. The result code is always RESULT_OK,
        // and the state string carries the outcome.
        if ("0000".equals(orderState) && !isReport) {
            reportOrderState();
        }
        Intent intent = new Intent();
        intent.putExtra("order_num", orderNumber);
        intent.putExtra("order_state_code", orderState);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the popup if it is open, then returns "0001".
        if (payTypePopWindow != null && payTypePopWindow.isShowing()) {
            payTypePopWindow.dismiss();
        }
        finishWithResult("0001", false);
    }


    /**
     * Updates the send-code link only while card pay is selected; if the user switches away, the
     * timer keeps running but leaves the text alone.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (payType == 5) {
                // Integer division drops the fraction, so 42300 ms remaining shows as 42.
                forgetPwdText.setText(millisUntilFinished / 1000 + "秒后重试");
                forgetPwdText.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            if (payType == 5) {
                forgetPwdText.setText(getString(R.string.jrmf_wp_re_send_code));
                forgetPwdText.setClickable(true);
            }
        }
    }

    /**
     * PayTask.pay blocks until the payment flow returns, so it runs on the ThreadUtil pool, and
     * its result is posted as message 1 to handler so the UI work runs on the handler's thread.
     */
    public void payWithAlipay(final String paramStr) {

        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayTypeActivity.this);
                String result = alipay.pay(paramStr, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }


    Handler handler = new MyHandler(this);

    /**
     * Holds the activity through a weak reference so a queued result does not keep a destroyed
     * activity alive; each branch checks for null before acting.
     */
    private class MyHandler extends Handler {

        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayTypeActivity activity = (PayTypeActivity) reference.get();

                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // Status "9000" finishes with "0000", which also sends a report; "8000" or "6004"
                // ask the server without the not-paid toast; any other status shows the result
                // memo.
                if (TextUtils.equals(resultStatus, "9000")) {

                    if (activity != null) {
                        activity.finishWithResult("0000", false);
                    }
                } else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {

                    if (activity != null) {
                        queryPayStatus(false);
                    }
                } else {
                    if (activity != null) {
                        ToastUtil.showToast(activity, payResult.getMemo());
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending Alipay results are dropped and the countdown is cancelled, so neither touches
        // views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (countDown != null) {
            countDown.cancel();
        }
    }
}
