package com.alderel.umplus.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Renews the app's licence to use the certificate client from the licence server, for the
 * screen that got the first licence (mActivity). The licence server cannot be had here: every
 * renewal is refused, the stored licence is left as it is, and the service stops.
 */
public class GetAppLicenceService extends Service {
    private static final String TAG = "GetAppLicenceService";
    public static Activity mActivity;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "licence server unreachable: licence renewal refused");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
