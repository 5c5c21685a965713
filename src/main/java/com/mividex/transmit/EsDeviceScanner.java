/*
 * Runs one timed Bluetooth LE scan at a time and forwards its events to a single listener.
 * startScan stops any running scan, announces the new start, and then either ends at once through
 * stopScan or starts the system scanner and posts a timeout on the main looper. Each scan result
 * becomes an EsDeviceInfo built from the device's name and address, so one device can be reported
 * many times. The timeout reports onScanTimeout before stopping, and stopScan cancels the timeout,
 * stops the system scan and reports onScanStop once per started scan.
 */
package com.mividex.transmit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Scans for Bluetooth LE key devices for a given time and reports each device found. Without a
 * usable Bluetooth adapter (none, switched off, or no permission) the scan stops at once, having
 * found nothing.
 */
public class EsDeviceScanner {
    public interface EsBluetoothScanListener {
        void onBluetoothStateChange(EsDeviceScanner scanner, int state);

        void onScanStart(EsDeviceScanner scanner);

        void onScanStop(EsDeviceScanner scanner);

        void onDeviceFound(EsDeviceScanner scanner, EsDeviceInfo deviceInfo);

        void onScanTimeout(EsDeviceScanner scanner);
    }

    private final Context context;
    /**
     * Handler bound to the main looper, so the timeout runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EsBluetoothScanListener listener;
    private BluetoothLeScanner leScanner;
    /**
     * Set from startScan until stopScan, which limits onScanStop to one report per scan.
     */
    private boolean scanning;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results with no device are dropped. Repeats of the same device compare equal through
            // EsDeviceInfo, which matches by address.
            if (listener != null && result.getDevice() != null) {
                listener.onDeviceFound(EsDeviceScanner.this,
                        new EsDeviceInfo(result.getDevice().getName(), result.getDevice().getAddress()));
            }
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // onScanTimeout comes before onScanStop, and only while a scan is still running.
            if (scanning && listener != null) {
                listener.onScanTimeout(EsDeviceScanner.this);
            }
            stopScan();
        }
    };

    private EsDeviceScanner(Context context) {
        // The application context is kept when there is one, so a short-lived activity is not held
        // by the scanner.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static EsDeviceScanner createScanner(Context context) {
        return new EsDeviceScanner(context);
    }

    public void setScanListener(EsBluetoothScanListener listener) {
        this.listener = listener;
    }

    /**
     * @param scanTimeMs how long to scan
     */
    public void startScan(int scanTimeMs) {
        // Stopping first ends any earlier scan and its timeout, so that scan's onScanStop arrives
        // before this scan's onScanStart.
        stopScan();
        if (listener != null) {
            listener.onScanStart(this);
        }
        // Set before the adapter checks, so the early stopScan calls below still report
        // onScanStop.
        scanning = true;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        try {
            leScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            if (leScanner == null) {
                stopScan();
                return;
            }
            leScanner.startScan(callback);
        } catch (SecurityException e) {
            leScanner = null;
            stopScan();
            return;
        }
        // Posted only once the system scan has started, and a scanTimeMs of 0 or less makes the
        // timeout run on the next pass of the main loop.
        handler.postDelayed(timeout, scanTimeMs);
    }

    public void stopScan() {
        // Removed even when no scan is running, so a stale timeout cannot end a later scan.
        handler.removeCallbacks(timeout);
        if (!scanning) {
            return;
        }
        scanning = false;
        if (leScanner != null) {
            try {
                leScanner.stopScan(callback);
            } catch (SecurityException ignored) {
                // the permission was taken back while scanning
            }
            leScanner = null;
        }
        if (listener != null) {
            listener.onScanStop(this);
        }
    }
}
