package com.alderel.umplus.model;

import android.content.Context;

import com.alderel.JShcaCciStd.JShcaCciStd;

/**
 * The SM2 engine that the certificate screens share (gSdk) and the result code of its last
 * initialisation (errorCode, 0 when it is ready).
 */
public class ShcaCciStd {
    public static JShcaCciStd gSdk;
    public static int errorCode = -1;

    public static JShcaCciStd getInstance(Context context) {
        return JShcaCciStd.getIntence(context);
    }
}
