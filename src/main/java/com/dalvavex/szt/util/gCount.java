package com.dalvavex.szt.util;

import android.os.SystemClock;

/**
 * Frame counters of the liveness check, shown as frame-rate info when the frame display setting
 * is on: frames the camera delivered, frames processed, frames dropped while one was still being
 * processed, and the time in which no face was found.
 */
public class gCount {
	private static long sStartTime = SystemClock.elapsedRealtime();
	private static int sCameraFrameCount;
	private static int sProcessFrameCount;
	private static int sDropFrameCount;
	private static long sNullCountTime;

	public static synchronized void reset() {
		sStartTime = SystemClock.elapsedRealtime();
		sCameraFrameCount = 0;
		sProcessFrameCount = 0;
		sDropFrameCount = 0;
		sNullCountTime = 0;
	}

	/** Milliseconds since the counters were reset. */
	public static synchronized long getTimeCount() {
		return SystemClock.elapsedRealtime() - sStartTime;
	}

	public static synchronized int getCameraFrameCount() {
		return sCameraFrameCount;
	}

	public static synchronized void addCameraFrameCount() {
		sCameraFrameCount++;
	}

	public static synchronized int getProcessFrameCount() {
		return sProcessFrameCount;
	}

	public static synchronized void addProcessFrameCount() {
		sProcessFrameCount++;
	}

	public static synchronized int getDropFrameCount() {
		return sDropFrameCount;
	}

	public static synchronized void addDropFrameCount() {
		sDropFrameCount++;
	}

	public static synchronized long getNullCountTime() {
		return sNullCountTime;
	}

	public static synchronized void addNullCountTime(long ms) {
		sNullCountTime += ms;
	}
}
