package com.drabetec.bean;

/**
 * What one identity check has collected so far, shared by its screens: the front photo of the ID
 * card, the liveness (body) check's outcome, the comparison's result code and text, and the
 * screen height the check was laid out for.
 */
public class CollectInfoInstance {
	private static CollectInfoInstance sInstance;

	private byte[] frontId;
	private boolean bodySuccess;
	private int iCompareSucess;
	private String strCompareResult;
	private int sHeight;
	private Thread helperThread;

	public static synchronized CollectInfoInstance getInstance() {
		if (sInstance == null) {
			sInstance = new CollectInfoInstance();
		}
		return sInstance;
	}

	/** 清除所有临时变量，重新开始 */
	public void Init() {
		frontId = null;
		bodySuccess = false;
		clearResult();
	}

	public void clearResult() {
		iCompareSucess = 0;
		strCompareResult = null;
	}

	public byte[] getFrontId() {
		return frontId;
	}

	public void setFrontId(byte[] frontId) {
		this.frontId = frontId;
	}

	public boolean isBodySuccess() {
		return bodySuccess;
	}

	public void setBodySuccess(boolean bodySuccess) {
		this.bodySuccess = bodySuccess;
	}

	public int getiCompareSucess() {
		return iCompareSucess;
	}

	public void setiCompareSucess(int iCompareSucess) {
		this.iCompareSucess = iCompareSucess;
	}

	public String getStrCompareResult() {
		return strCompareResult;
	}

	public void setStrCompareResult(String strCompareResult) {
		this.strCompareResult = strCompareResult;
	}

	public int getsHeight() {
		return sHeight;
	}

	public void setsHeight(int sHeight) {
		this.sHeight = sHeight;
	}

	/** A helper thread started for the check (for example an upload) that endHelperThread stops. */
	public void setHelperThread(Thread helperThread) {
		this.helperThread = helperThread;
	}

	public void endHelperThread() {
		if (helperThread != null) {
			helperThread.interrupt();
			helperThread = null;
		}
	}
}
