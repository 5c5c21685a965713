/*
 * Ends the process with exit status 2 on any uncaught exception, recording nothing.
 */
package com.zalmevel.teams.imlib.ipc;

public class WeaverIpcExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		System.exit(2);
	}
}
