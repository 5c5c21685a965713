package com.dalvavex.szt.instance;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dalvavex.szt.struct.PersonTask;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.OFRect;

import java.util.Random;

/**
 * The flow of one liveness (body) check: it asks for a number of actions in turn, each within a
 * time limit, and posts its progress to the screen's handler. Messages (what, obj):
 * 0 hint code, 1 action code, 2 operation number, 3 result of an action (0 done, 1 failed),
 * 4 done count, 5 failed count, 6 seconds left, 7 done operations, 9 end of the check (0 passed,
 * 1 failed).
 */
public class BodyCheckFlowInstance {
	/** Number of actions asked for in one check. */
	public static final int OPERATION_COUNT = 3;
	/** Seconds given for one action. */
	public static final int OPERATION_SECONDS = 5;

	private static BodyCheckFlowInstance sInstance;

	private final Context mContext;
	private Handler mHandler;
	private PersonTask mPerson;
	private boolean bInit = false;

	private final Handler mTimer = new Handler();
	private final Random mRandom = new Random();
	private int mOperation;
	private int mAction;
	private int mSecondsLeft;
	private int mDoneCount;
	private int mFailCount;
	private long mLastFaceCheck;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			onTick();
		}
	};

	private BodyCheckFlowInstance(Context context) {
		mContext = context;
	}

	/** null until getInstance(Context) has created the shared instance. */
	public static BodyCheckFlowInstance getInstance() {
		return sInstance;
	}

	public static synchronized BodyCheckFlowInstance getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BodyCheckFlowInstance(context);
		}
		return sInstance;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setPerson(PersonTask person) {
		mPerson = person;
	}

	public PersonTask getPerson() {
		return mPerson;
	}

	public boolean IsInit() {
		return bInit;
	}

	/** Starts the check with its first action. */
	public void Init() {
		bInit = true;
		// The first frame is searched at once.
		mLastFaceCheck = SystemClock.elapsedRealtime() - 1000;
		mOperation = 0;
		mDoneCount = 0;
		mFailCount = 0;
		post(0, 0);
		post(4, mDoneCount);
		post(5, mFailCount);
		nextOperation();
	}

	/** Stops the check; nothing more is posted to the screen. */
	public void Release() {
		bInit = false;
		mTimer.removeCallbacks(mTick);
		mHandler = null;
		if (sInstance == this) {
			sInstance = null;
		}
	}

	/** Plays prompt soundIndex, after delayMs milliseconds. */
	public void PlaySoundChanged(int soundIndex, int delayMs) {
		final int index = soundIndex;
		Runnable play = new Runnable() {
			@Override
			public void run() {
				PlaySoundInstance sound = PlaySoundInstance.getInstance();
				if (sound == null) {
					sound = PlaySoundInstance.getInstance(mContext);
				}
				sound.PlaySound(index);
			}
		};
		if (delayMs > 0) {
			mTimer.postDelayed(play, delayMs);
		} else {
			play.run();
		}
	}

	/** The current action; 1 left, 2 right, 3 up, 4 down, 5 open mouth, 6 close eyes. */
	public int getAction() {
		return bInit ? mAction : 0;
	}

	/**
	 * Called by the face analysis with the action it has seen the person do: the current action
	 * counts as done and the next one is asked for.
	 */
	public void onActionDone(int action) {
		if (!bInit || action != mAction) {
			return;
		}
		mTimer.removeCallbacks(mTick);
		mDoneCount++;
		post(3, 0);
		post(4, mDoneCount);
		post(7, mDoneCount);
		nextOperation();
	}

	/**
	 * A camera frame (NV21) of the running check: about once a second its grey plane is searched
	 * for the face, and the hint tells the person when none or more than one is seen.
	 */
	public void onPreviewFrame(byte[] nv21, int width, int height) {
		long now = SystemClock.elapsedRealtime();
		if (!bInit || nv21 == null || now - mLastFaceCheck < 1000) {
			return;
		}
		mLastFaceCheck = now;
		int ret = InvokeSoLib.getInstance().getFacePosSyc(nv21, width, height, new OFRect());
		final int hint = ret == 0 ? 0 : (ret == 4 ? 5 : (ret == 5 ? 6 : -1));
		if (hint >= 0) {
			mTimer.post(new Runnable() {
				@Override
				public void run() {
					post(0, hint);
				}
			});
		}
	}

	private void nextOperation() {
		if (mOperation >= OPERATION_COUNT) {
			finish(mFailCount == 0 ? 0 : 1);
			return;
		}
		mOperation++;
		mAction = 1 + mRandom.nextInt(6);
		mSecondsLeft = OPERATION_SECONDS;
		post(2, mOperation);
		post(1, mAction);
		post(6, mSecondsLeft);
		mTimer.postDelayed(mTick, 1000);
	}

	private void onTick() {
		if (!bInit) {
			return;
		}
		mSecondsLeft--;
		post(6, mSecondsLeft);
		if (mSecondsLeft > 0) {
			mTimer.postDelayed(mTick, 1000);
			return;
		}
		// 动作验证超时
		mFailCount++;
		post(0, 7);
		post(3, 1);
		post(5, mFailCount);
		finish(1);
	}

	private void finish(int result) {
		mTimer.removeCallbacks(mTick);
		post(9, result);
	}

	private void post(int what, int value) {
		Handler handler = mHandler;
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = Integer.valueOf(value);
			handler.sendMessage(msg);
		}
	}
}
