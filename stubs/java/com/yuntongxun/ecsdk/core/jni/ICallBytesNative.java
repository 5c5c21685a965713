package com.yuntongxun.ecsdk.core.jni;

/**
 * Stand-in for the native call engine's bytes bridge (a native library that is not available).
 * It only records which Java object and method the engine would call back; no engine runs.
 */
public class ICallBytesNative {
    private static Object callbackTarget;
    private static String callbackMethod;
    private static String callbackSignature;

    public static synchronized void setBytesCallBackParams(Object target, String method, String signature) {
        callbackTarget = target;
        callbackMethod = method;
        callbackSignature = signature;
    }
}
