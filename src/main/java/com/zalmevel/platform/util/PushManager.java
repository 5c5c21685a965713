package com.zalmevel.platform.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.List;

/**
 * Notifications of the program: posts a notification for a message that arrives while the
 * program is in the background (a tap on it goes through NotificationBroadcastReceiver back to the
 * program), clears them, sets the launcher badge, and keeps whether a screen of the program is in
 * front. Also holds the tokens that the phone makers' push services handed out.
 */
public class PushManager implements Application.ActivityLifecycleCallbacks {

    private static final String CHANNEL_ID = "weaver_message";
    private static final int MESSAGE_NOTIFICATION_ID = 1001;

    private static PushManager instance;

    /** True while a screen of the program is started (visible). */
    public boolean isRunningInFront;
    /** Token of the Huawei push service, once it registered. */
    public String huaWeiToken;
    /** Registration id of the Xiaomi push service, once it registered. */
    public String xiaoMiRegist;

    private Application registeredWith;
    private int startedCount;
    private int notificationId = MESSAGE_NOTIFICATION_ID;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private PushManager() {
    }

    /**
     * Starts following the program's screens, so that isRunningInFront tells whether one is
     * visible. Called by every screen as it is created; only the first call of the application
     * registers.
     */
    public synchronized void register(Activity activity) {
        if (registeredWith != activity.getApplication()) {
            registeredWith = activity.getApplication();
            registeredWith.registerActivityLifecycleCallbacks(this);
            startedCount = 0;
        }
    }

    /** Whether the program's process is the one in front of the user. */
    public boolean isRunningForground(Context context) {
        if (isRunningInFront) {
            return true;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && startedCount > 0;
            }
        }
        return false;
    }

    public void pushMessage(Context context, String text, Object message) {
        pushMessage(context, text, message, true);
    }

    /**
     * Posts a notification with the text. A message notification replaces the previous one; any
     * other (a call, a task) gets its own.
     *
     * @param message   the chat message the text is made from, or null
     * @param isMessage whether this is a chat message
     */
    public void pushMessage(Context context, String text, Object message, boolean isMessage) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(weaver.fw.com.weaverlibrary.R.string.platform_message_channel),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent("xmppmessagepush");
        intent.setClassName(context, "com.zalmevel.platform.util.NotificationBroadcastReceiver");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = context.getApplicationInfo().icon;
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_chat;
        }
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        int id;
        if (isMessage) {
            id = MESSAGE_NOTIFICATION_ID;
        } else {
            synchronized (this) {
                id = ++notificationId;
            }
        }
        notificationManager.notify(id, builder.build());
    }

    /** Removes every notification of the program. */
    public void cleanPush(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Sets the number on the program's launcher icon (on launchers that take the badge
     * broadcast); 0 removes it.
     */
    public void updatePhoneWindowNum(Context context, int count) {
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", Math.max(count, 0));
            intent.putExtra("badge_count_package_name", context.getPackageName());
            if (launch != null && launch.getComponent() != null) {
                intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
            }
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedCount++;
        isRunningInFront = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isRunningInFront = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        isRunningInFront = startedCount > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
