package com.yuntongxun.ecsdk.core.ipc;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.InnerCallBytes;

/**
 * Receives the bytes that the call engine passes up: call data to look at or replace, and
 * forwarded calls and events.
 */
public interface IBytesCallback {
    void onCallBytes(boolean needCallback, InnerCallBytes callBytes) throws RemoteException;

    void onForwardBytesCall(String cmd, byte[] data) throws RemoteException;

    void onForwardBytesEvent(String cmd, byte[] data) throws RemoteException;
}
