package com.velnetor.walletpaylib.http;

import android.content.Context;

import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.walletpaylib.model.OrderInfoResponse;
import com.velnetor.walletpaylib.model.PayResponse;
import com.velnetor.walletpaylib.model.PayStatusResponse;
import com.velnetor.walletpaylib.model.VerifyCodeResponse;

/**
 * Calls to the wallet server. That server is not part of this program and cannot be reached from
 * it: each call ends in onFail, the path for an unreachable server; nothing is ever paid.
 */
public class HttpManager {
    static final String UNREACHABLE = "wallet server unreachable";

    private static <T> void unreachable(OkHttpModelCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onFail(UNREACHABLE);
        }
    }

    public static void getOrderInfo(Context context, String userToken, String orderNo,
                                    OkHttpModelCallBack<OrderInfoResponse> callBack) {
        unreachable(callBack);
    }

    public static void queryPayStatus(Context context, String userToken, String orderNo,
                                      OkHttpModelCallBack<PayStatusResponse> callBack) {
        unreachable(callBack);
    }

    public static void sendVerifyCode(Context context, String userToken, String orderNo, String bankCardNo,
                                      String tradeId, OkHttpModelCallBack<VerifyCodeResponse> callBack) {
        unreachable(callBack);
    }

    public static void pay(Context context, String userToken, int payType, String orderNo, String password,
                           String tradeId, String verifyCode, String partnerId,
                           OkHttpModelCallBack<PayResponse> callBack) {
        unreachable(callBack);
    }
}
