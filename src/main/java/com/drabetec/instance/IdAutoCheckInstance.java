package com.drabetec.instance;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.drabetec.bean.BitmapInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The automatic check of the ID card photo: while it runs, preview frames are scored for
 * sharpness; after FRAME_COUNT frames it posts 1 (pick the best frame), a stop by the user posts 2
 * (use the last frame), and 3 asks for autofocus when a check starts.
 */
public class IdAutoCheckInstance {
	public static final int FRAME_COUNT = 5;
	/** Sharpness (mean luma step between neighbouring pixels) a usable card photo reaches. */
	public static final int QUALIFIED_SCORE = 8;

	private static IdAutoCheckInstance sInstance;

	private Handler mHandler;
	private boolean bInit = false;
	private boolean bRunning = false;
	private final List<BitmapInfo> mBmpList = new ArrayList<BitmapInfo>();
	private BitmapInfo mLast;

	private IdAutoCheckInstance(Context context) {
	}

	/** null until getInstance(Context) has created the shared instance. */
	public static IdAutoCheckInstance getInstance() {
		return sInstance;
	}

	public static synchronized IdAutoCheckInstance getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new IdAutoCheckInstance(context);
		}
		return sInstance;
	}

	public boolean IsInit() {
		return bInit;
	}

	/** Starts the automatic check. */
	public void Init() {
		bInit = true;
		startThread();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public synchronized void startThread() {
		mBmpList.clear();
		mLast = null;
		bRunning = true;
		post(3);
	}

	public synchronized void exitThread() {
		bRunning = false;
	}

	/** Ends the check: auto true when it collected its frames, false when the user stopped it. */
	public synchronized void isFinish(boolean auto) {
		bRunning = false;
		post(auto ? 1 : 2);
	}

	/** A preview frame while the check runs. */
	public synchronized void addFrame(Bitmap bm) {
		if (!bRunning || bm == null) {
			return;
		}
		mLast = new BitmapInfo(bm, score(bm));
		mBmpList.add(mLast);
		if (mBmpList.size() >= FRAME_COUNT) {
			isFinish(true);
		}
	}

	public synchronized List<BitmapInfo> getBmpList() {
		return new ArrayList<BitmapInfo>(mBmpList);
	}

	public synchronized Bitmap getLastBmpCache() {
		return mLast == null ? null : mLast.getBitmap();
	}

	public synchronized boolean isIdPicQualified() {
		return mLast != null && mLast.getScore() >= QUALIFIED_SCORE;
	}

	public synchronized void Release() {
		bRunning = false;
		bInit = false;
		mHandler = null;
		mBmpList.clear();
		mLast = null;
	}

	private void post(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	private static int score(Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		if (w < 2 || h < 1) {
			return 0;
		}
		int[] row = new int[w];
		long sum = 0;
		long n = 0;
		for (int y = 0; y < h; y += 4) {
			bm.getPixels(row, 0, w, 0, y, w, 1);
			int prev = luma(row[0]);
			for (int x = 1; x < w; x++) {
				int l = luma(row[x]);
				sum += Math.abs(l - prev);
				prev = l;
				n++;
			}
		}
		return n == 0 ? 0 : (int) (sum / n);
	}

	private static int luma(int p) {
		return (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
	}
}
