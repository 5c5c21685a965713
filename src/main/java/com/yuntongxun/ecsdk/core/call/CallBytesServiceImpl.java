/*
 * Receives byte-array callbacks from the native call layer and relays them to an IBytesCallback
 * whose methods can throw RemoteException. create registers the instance with ICallBytesNative so
 * that native code invokes onBytesCallBack. onBytesCallBack then dispatches on the numeric type to
 * one of three forwarders. Remote failures are logged and never reach native code.
 */
package com.yuntongxun.ecsdk.core.call;

import android.content.Context;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.BaseCallService;
import com.yuntongxun.ecsdk.core.InnerCallBytes;
import com.yuntongxun.ecsdk.core.ipc.IBytesCallback;
import com.yuntongxun.ecsdk.core.jni.ICallBytesNative;
import com.yuntongxun.ecsdk.core.log.LogUtil;

public class CallBytesServiceImpl extends BaseCallService {
    private static final String logTag = LogUtil.getLogTag(CallBytesServiceImpl.class);
    /**
     * Set once in create, before native registration; when it is null, every forwarder skips its
     * call.
     */
    private IBytesCallback callBytesCallback;

    /**
     * Private, so instances come only from create, which also registers them with native code.
     */
    private CallBytesServiceImpl(Context context) {
        super(context);
    }

    public static CallBytesServiceImpl create(Context context, IBytesCallback callBytesCallback) {
        CallBytesServiceImpl bytesService = new CallBytesServiceImpl(context);
        bytesService.callBytesCallback = callBytesCallback;
        // 注册 native 层回调的 Java 方法名与签名
        ICallBytesNative.setBytesCallBackParams(bytesService, "onBytesCallBack", "(ILjava/lang/String;[BI)Ljava/lang/Object;");
        return bytesService;
    }

    private Object forwardBytesEvent(String cmd, byte[] in) {
        if (callBytesCallback != null) {
            try {
                callBytesCallback.onForwardBytesEvent(cmd, in);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private Object handleCallBytes(boolean needCallback, byte[] in, int size) {
        if (callBytesCallback != null) {
            // Whatever data holds after the call, changed or not, goes back to native code, even
            // when the remote call threw.
            InnerCallBytes callBytes = new InnerCallBytes(in, size);
            try {
                callBytesCallback.onCallBytes(needCallback, callBytes);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return callBytes.data;
        }
        // With no callback, the input array is returned unchanged.
        return in;
    }

    private Object forwardBytesCall(String cmd, byte[] data) {
        if (callBytesCallback != null) {
            try {
                callBytesCallback.onForwardBytesCall(cmd, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Object onBytesCallBack(int type, String key, byte[] out, int len) {
        switch (type) {
            case 17:
            case 18:
                // Type 17 passes needCallback as false and type 18 passes it as true; both return
                // the handled bytes.
                return handleCallBytes(type != 17, out, len);
            case 92100:
                forwardBytesCall(key, out);
                break;
            case 92101:
                forwardBytesEvent(key, out);
                break;
            default:
                break;
        }
        // Every type other than 17 and 18, whether forwarded or not, returns null to native code.
        return null;
    }

}
