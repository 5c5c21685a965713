/*
 * A bound service: each bind returns a new LibHandlerStub built with this service as its argument,
 * and destroying the service kills its own process.
 */
package com.zalmevel.teams.imlib.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.LibHandlerStub;

public class WeaverService extends Service {

	public static final String TAG = WeaverService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		WLog.d(TAG, "------> " + TAG + " onBind receive");
		LibHandlerStub stub = new LibHandlerStub(this);
		WLog.d(TAG, "<------ " + TAG + " onBind return");
		return stub;
	}

	@Override
	public void onDestroy() {
		WLog.d(TAG, "<------ " + TAG + " onDestroy");
		// Kills the whole hosting process, not just this component.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
