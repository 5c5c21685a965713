/*
 * Wraps Android APIs that need a minimum SDK level. Each method checks AppBuildConfig.VERSION_SDK
 * before calling the API and otherwise does nothing or returns a fallback. The int constants hold
 * the same values as the matching View, ActivityInfo and MotionEvent constants.
 */
package com.nj.wellsign.young.verticalScreen.hq.manager.util;

import android.annotation.TargetApi;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.nj.wellsign.young.verticalScreen.hq.config.AppBuildConfig;

public class AppIncreased {
	
	public final static int LAYER_TYPE_NONE = 0;
	public final static int LAYER_TYPE_SOFTWARE = 1;
	public final static int LAYER_TYPE_HARDWARE = 2;
	
	public final static int SCREEN_ORIENTATION_FULL_SENSOR = 10;
	public final static int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	public final static int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 7;
	
	public final static int TOOL_TYPE_ERASER = 4;

	@TargetApi(11)
	public static void View_setLayerType(View view, int layerType, Paint paint) {
		final int version = AppBuildConfig.VERSION_SDK;
		
		if(version > 11) {
			view.setLayerType(layerType, paint);
		}
	}

	@TargetApi(14)
	public static int MotionEvent_getToolType(MotionEvent motionEvent, int pointerIndex) {
		final int version = AppBuildConfig.VERSION_SDK;
		
		if(version >= 14) {
			return motionEvent.getToolType(pointerIndex);
		}
		
		// Below API 14, every pointer is reported as a finger.
		return MotionEvent.TOOL_TYPE_FINGER;
	}

	@TargetApi(17)
	public static void Display_getRealMetrics(Display display, DisplayMetrics outMetrics) {
		final int version = AppBuildConfig.VERSION_SDK;
		
		if(version >= 17) {
			// On older versions outMetrics is left untouched, so callers see whatever it held
			// before the call.
			display.getRealMetrics(outMetrics);
		}
	}

	@TargetApi(9)
	public static long PackageInfo_firstInstallTime(PackageInfo packageInfo) {
		final int version = AppBuildConfig.VERSION_SDK;
		
		if(version >= 9){
			return packageInfo.firstInstallTime;
		}
		
		// -1 signals that the install time is unavailable on this SDK level.
		return -1;
	}
}
