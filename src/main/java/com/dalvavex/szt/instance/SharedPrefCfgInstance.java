package com.dalvavex.szt.instance;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the identity check, kept in shared preferences: whether the frame-rate info is
 * shown, and the addresses of the face recognition service.
 */
public class SharedPrefCfgInstance {
	private static final String PREF_NAME = "szt_config";
	private static SharedPrefCfgInstance sInstance;

	private final Context mContext;
	private SharedPreferences mPref;

	private SharedPrefCfgInstance(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** null until getInstance(Context) has created the shared instance. */
	public static SharedPrefCfgInstance getInstance() {
		return sInstance;
	}

	public static synchronized SharedPrefCfgInstance getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SharedPrefCfgInstance(context);
		}
		return sInstance;
	}

	public boolean IsInit() {
		return mPref != null;
	}

	public void Init() {
		mPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void Release() {
		mPref = null;
	}

	private String getString(String key) {
		SharedPreferences pref = mPref != null ? mPref : mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	public boolean IsFrameShow() {
		SharedPreferences pref = mPref != null ? mPref : mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean("frameShow", false);
	}

	/** Base address of the service's web project, ending in "/". */
	public String getServHttpProjectUrl() {
		return getString("servHttpProjectUrl");
	}

	public String getFaceRecognitionUrl() {
		return getString("faceRecognitionUrl");
	}

	public String getFaceRecognitionWithoutLoginUrl() {
		return getString("faceRecognitionWithoutLoginUrl");
	}
}
