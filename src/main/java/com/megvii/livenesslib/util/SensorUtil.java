/*
 * Registers for the accelerometer on construction and keeps the latest y-axis reading. isVertical
 * is true before any reading arrives, then true while y is at least 8 m/s². release unregisters;
 * until it is called, the listener stays registered.
 */
package com.megvii.livenesslib.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Tells whether the phone is held upright, from the accelerometer; upright when there is none. */
public class SensorUtil implements SensorEventListener {
	private final SensorManager mSensorManager;
	private float mY = SensorManager.GRAVITY_EARTH;
	private boolean mHasValue = false;

	public SensorUtil(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public boolean isVertical() {
		// Held upright, y is about 9.8, so the result is true. Tilted back 45°, y is about 9.8 ×
		// cos 45° ≈ 6.9, so the result is false.
		return !mHasValue || mY >= 8f;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		mY = event.values[1];
		mHasValue = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void release() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}
}
