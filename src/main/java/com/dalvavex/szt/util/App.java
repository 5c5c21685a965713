package com.dalvavex.szt.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Application-wide helpers of the identity check screens: showing them over the lock screen while
 * they run, Back handling, and closing every check screen when the check cannot go on.
 */
public class App {
	private static final List<WeakReference<Activity>> sActivities = new ArrayList<WeakReference<Activity>>();

	/**
	 * With bShow true the screen is shown over the lock screen and keeps it from locking
	 * ("无密化"); false restores the lock screen. Shown screens are remembered for ExitApp.
	 */
	public static void setLockScreenAndPattern(Activity activity, boolean bShow) {
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		if (bShow) {
			activity.getWindow().addFlags(flags);
			synchronized (sActivities) {
				for (WeakReference<Activity> ref : sActivities) {
					if (ref.get() == activity) {
						return;
					}
				}
				sActivities.add(new WeakReference<Activity>(activity));
			}
		} else {
			activity.getWindow().clearFlags(flags);
		}
	}

	/** Back leaves the check screen. */
	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
			return true;
		}
		return false;
	}

	/** Key events go on to the screen as usual. */
	public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
		return false;
	}

	/** Closes every check screen. */
	public static void ExitApp() {
		synchronized (sActivities) {
			for (WeakReference<Activity> ref : sActivities) {
				Activity activity = ref.get();
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
			sActivities.clear();
		}
	}
}
