package com.shjysoft.zgj;

import android.content.Context;

/**
 * Stand-in for the seal device's Bluetooth SDK (the seal device is hardware that is not here).
 * Each order answers in the device's JSON form; with no device connected every order answers
 * status "0", and connecting finds no device.
 */
public class TTCBLEManage {
    public interface InstructionListen {
        void instructionCallBack(String s);

        void moveRedRange(String s);

        void bluetoothDisconnect(String s);

        void bracketCallBack(String s);
    }

    private static final TTCBLEManage INSTANCE = new TTCBLEManage();
    private Context context;
    private InstructionListen listen;

    public static TTCBLEManage getInstance() {
        return INSTANCE;
    }

    public TTCBLEManage withContext(Context context) {
        this.context = context;
        return this;
    }

    public void create() {
    }

    public void setInstructionListen(InstructionListen listen) {
        this.listen = listen;
    }

    private static String notConnected() {
        return "{\"status\":\"0\",\"errorCode\":\"1001\",\"content\":\"seal device not connected\"}";
    }

    public String connectDevice(String macAddress, String license, long timeoutMs) {
        return "{\"status\":\"0\",\"errorCode\":\"1000\",\"content\":\"seal device not found: " + macAddress + "\"}";
    }

    public String openLid() {
        return notConnected();
    }

    public String stampWithshockDetection() {
        return notConnected();
    }

    public String outStretchSeal() {
        return notConnected();
    }

    public String commonStamp() {
        return notConnected();
    }

    public String stampWithTime(int timeInMilliseconds) {
        return notConnected();
    }

    public String readDevicePower() {
        return notConnected();
    }

    public void onDestroy() {
        listen = null;
        context = null;
    }
}
