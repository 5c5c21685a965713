package com.zalmevel.platform.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import weaver.fw.com.weaverlibrary.R;

/**
 * The background service of the program's periodic work (the server's main tasks, the calendar
 * sync). It runs in the foreground with a notification, and every cycle marks the main tasks as
 * due for an update (isMainTaskUpdate), which the task manager clears when it takes new ones.
 * stopEService ends it.
 */
public class EService extends Service {

    private static final String CHANNEL_ID = "weaver_service";
    private static final int NOTIFICATION_ID = 1002;
    /** Length of a cycle in milliseconds. */
    public static final long CYCLE = 300 * 1000L;

    /** Whether the main tasks are due for an update. */
    public static boolean isMainTaskUpdate;

    private static EService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            isMainTaskUpdate = true;
            handler.postDelayed(this, CYCLE);
        }
    };

    /** Stops the running service, if there is one. */
    public static void stopEService() {
        EService service = instance;
        if (service != null) {
            service.stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startForeground(NOTIFICATION_ID, buildNotification());
        handler.postDelayed(cycle, CYCLE);
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.platform_service_channel), NotificationManager.IMPORTANCE_LOW));
        }
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_sync;
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(getString(R.string.platform_service_running))
                .setOngoing(true)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(cycle);
        if (instance == this) {
            instance = null;
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
