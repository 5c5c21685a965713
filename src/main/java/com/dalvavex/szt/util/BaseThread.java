package com.dalvavex.szt.util;

/** A worker thread that runs until ThreadEnd is called; run() loops while !IsExit(). */
public class BaseThread extends Thread {
	private volatile boolean bExit = false;

	public void ThreadBegin() {
		bExit = false;
		start();
	}

	public void ThreadEnd() {
		bExit = true;
	}

	public boolean IsExit() {
		return bExit;
	}
}
