package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment SDK (a billing service that cannot be had). Every payment
 * answers "not paid" (resultStatus 6001, cancelled by the user); only a test's own call to
 * setResultForTest may make it answer otherwise.
 */
public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={payment not made};result={}";
    private static String sTestResult;

    public PayTask(Activity activity) {
    }

    public static synchronized void setResultForTest(String rawResult) {
        sTestResult = rawResult;
    }

    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            return sTestResult != null ? sTestResult : UNPAID;
        }
    }
}
