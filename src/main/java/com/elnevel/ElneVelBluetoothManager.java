/*
 * Runs a timed Bluetooth scan through one shared EsDeviceScanner and gives the caller the names of
 * found devices that fit a serial-number pattern. startScan stores the listener and starts an
 * 8-second scan. onScanStart empties the device list, and onDeviceFound adds each device not
 * already in it. onScanStop filters the names and delivers them in a single callback.
 */
package com.elnevel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mividex.transmit.EsDeviceInfo;
import com.mividex.transmit.EsDeviceScanner;
import com.elnevel.impl.QysScanResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

//获取蓝牙设备列表
class ElneVelBluetoothManager implements EsDeviceScanner.EsBluetoothScanListener {

    private static final int SCAN_TIME = 8000;

    /**
     * The scanner is built with the context stored by the first getInstance call; later calls
     * overwrite mContext but reuse this scanner.
     */
    private ElneVelBluetoothManager() {
        scaner = EsDeviceScanner.createScanner(mContext);
        scaner.setScanListener(this);
    }

    static ElneVelBluetoothManager instance;
    static Context mContext;

    public static ElneVelBluetoothManager getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new ElneVelBluetoothManager();
        }
        return instance;
    }

    EsDeviceScanner scaner;

    private List<EsDeviceInfo> deviceList = new ArrayList<>();
    private QysScanResultListener mQysScanResultListener = null;

    /**
     * Only one listener is held, so a second call before the first scan stops replaces it and only
     * the newer caller gets the result.
     */
    public void startScan(QysScanResultListener qysScanResultListener) {
        mQysScanResultListener = qysScanResultListener;
        scaner.startScan(SCAN_TIME);
    }

    @Override
    public void onBluetoothStateChange(EsDeviceScanner esDeviceScanner, int i) {

    }

    @Override
    public void onScanStart(EsDeviceScanner esDeviceScanner) {
        // Cleared at scan start so the list delivered at stop holds only devices seen during the
        // current scan.
        deviceList.clear();
    }

    @Override
    public void onScanStop(EsDeviceScanner esDeviceScanner) {
        // With no listener set, the devices found in this scan are not reported anywhere.
        if (mQysScanResultListener != null) {
            List<String> mList = new ArrayList<>();
            for (EsDeviceInfo deviceInfo : deviceList) {
                String deviceSn = deviceInfo.getName();
                // A name must start with a character from the class [1,2,3], then a 2, then one or
                // more digits: 3201 passes, while 3301 and 32 do not.
                if (!TextUtils.isEmpty(deviceSn) && Pattern.compile("^[1,2,3][2][0-9]+").matcher(deviceSn).matches()) {
                    mList.add(deviceSn);
                }
            }
            mQysScanResultListener.onScanResult(mList);
        }
    }

    @Override
    public void onDeviceFound(EsDeviceScanner esDeviceScanner, EsDeviceInfo esDeviceInfo) {
        Log.e("TAG", "onDeviceFound :" + esDeviceInfo.getName() + esDeviceInfo.getAddress());
        // Duplicate detection relies on EsDeviceInfo's equals, since contains compares with it.
        if (deviceList.contains(esDeviceInfo)) {
            return;
        }
        deviceList.add(esDeviceInfo);
    }

    @Override
    public void onScanTimeout(EsDeviceScanner esDeviceScanner) {

    }
}
