package com.alderel.umplus.dao;

/**
 * The answer of the last certificate operation (JSON text), handed from the screen that ran it
 * to the caller waiting in UniTrust.
 */
public class Result {
    private static volatile String sPayResult = "";

    public static void setPayResult(String result) {
        sPayResult = result;
    }

    public static String getPayResult() {
        return sPayResult;
    }
}
