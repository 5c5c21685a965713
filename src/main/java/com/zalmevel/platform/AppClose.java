package com.zalmevel.platform;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The open screens of the program, in the order they were opened, so that all of them can be
 * closed at once (logout, account switch). Screens add themselves when created and remove
 * themselves when destroyed. Also keeps whether "original picture" is ticked in the picture
 * picker.
 */
public class AppClose {

    private static AppClose instance;

    private final List<Activity> activitys = new LinkedList<>();
    private boolean checked;

    public static synchronized AppClose getInstance() {
        if (instance == null) {
            instance = new AppClose();
        }
        return instance;
    }

    private AppClose() {
    }

    public synchronized void add(Activity activity) {
        if (activity != null && !activitys.contains(activity)) {
            activitys.add(activity);
        }
    }

    public synchronized void remove(Activity activity) {
        activitys.remove(activity);
    }

    /** A copy of the open screens, oldest first. */
    public synchronized LinkedList<Activity> getActivitys() {
        return new LinkedList<>(activitys);
    }

    /** The screen opened last that is still open, or null. */
    public synchronized Activity getCurrActivity() {
        for (int i = activitys.size() - 1; i >= 0; i--) {
            Activity activity = activitys.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** The main (tabs) screen if it is open, or null. */
    public synchronized Activity getMainActivity() {
        for (Activity activity : activitys) {
            if ("MainActivity".equals(activity.getClass().getSimpleName())) {
                return activity;
            }
        }
        return null;
    }

    /** Closes every open screen. */
    public void closeAll() {
        for (Activity activity : getActivitys()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        synchronized (this) {
            activitys.clear();
        }
    }

    /** Closes every open screen but the login screen. */
    public void closeAllWithOutLogin() {
        for (Activity activity : getActivitys()) {
            if ("LoginActivity".equals(activity.getClass().getSimpleName())) {
                continue;
            }
            if (!activity.isFinishing()) {
                activity.finish();
            }
            remove(activity);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
