/*
 * Controls the window's keep-screen-on flag. When keeping is enabled, restart sets the flag and
 * schedules a delayed message that clears it after the configured timeout; a timeout of -1 keeps
 * the flag on with no scheduled clear. The message carries the Activity, and each restart first
 * removes any pending message, so only the latest schedule counts.
 */
package com.nj.wellsign.young.verticalScreen.hq.manager.func;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class AppWoken {
	private final int MSG_USER_INTERACTION = 2561;
	
	private boolean mKeep;
	private int mTimeout;
	private int mSystemTimeout;
	
	private Handler mHandler;
	
	public AppWoken() {
		mKeep = false;
		mTimeout = 0;
		mSystemTimeout = 0;
		
		// Uses the no-argument Handler constructor, so it binds to the looper of the constructing
		// thread, which must have one.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(MSG_USER_INTERACTION == msg.what){
					Activity act = (Activity) msg.obj;
					if(null == act){
						return;
					}
					act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		};
	}
	
	/**
	 * Cancels a pending clear and turns keeping off, but leaves the window's current flag as it
	 * is.
	 */
	public void waken(Activity act) {
		mHandler.removeMessages(MSG_USER_INTERACTION);
		mKeep = false;
	}
	
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}
	
	public void setKeepScreenOn(boolean keep, Activity act) {
		mKeep = keep;
		
		if(mKeep){
			restart(act);
		} else {
			mHandler.removeMessages(MSG_USER_INTERACTION);
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	public void restart(Activity act) {
		mHandler.removeMessages(MSG_USER_INTERACTION);
		
		if(mKeep){
			if(-1 == mTimeout){
				act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				// mTimeout is in seconds, while mSystemTimeout is subtracted in milliseconds and
				// stays 0 here. A timeout of 30 therefore gives a 30000 ms wait, and a timeout of
				// 0 clears the flag at once.
				int waitTime = mTimeout * 1000 - mSystemTimeout;
				
				if(waitTime > 0) {
					act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					Message msg = mHandler.obtainMessage(MSG_USER_INTERACTION);
					msg.obj = act;
					mHandler.sendMessageDelayed(msg, waitTime);
				} else {
					mHandler.removeMessages(MSG_USER_INTERACTION);
					
					act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	}
	
	public void sleep(Activity act) {
        if(mKeep){
        	act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
	}
}
