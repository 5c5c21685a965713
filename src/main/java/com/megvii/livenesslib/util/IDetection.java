package com.megvii.livenesslib.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.megvii.livenessdetection.Detector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import weaver.fw.com.weaverlibrary.R;

/**
 * The action prompts of the liveness screen: the random order of the actions asked for, and the
 * two prompt panels that take turns showing the current one.
 */
public class IDetection {
	/** Number of actions asked for in one check. */
	public static final int STEP_COUNT = 3;

	public View[] mAnimViews;
	public int mCurShowIndex = -1;
	public ArrayList<Detector.DetectionType> mDetectionSteps;

	private final Activity mActivity;
	private final View mRootView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public IDetection(Activity activity, View rootView) {
		mActivity = activity;
		mRootView = rootView;
	}

	public void viewsInit() {
		mAnimViews = new View[] { mRootView.findViewById(R.id.liveness_layout_first_layout),
				mRootView.findViewById(R.id.liveness_layout_second_layout) };
		for (View view : mAnimViews) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	public void animationInit() {
		mCurShowIndex = -1;
	}

	/** A new random order of the actions. */
	public void detectionTypeInit() {
		List<Detector.DetectionType> all = new ArrayList<Detector.DetectionType>();
		all.add(Detector.DetectionType.BLINK);
		all.add(Detector.DetectionType.MOUTH);
		all.add(Detector.DetectionType.POS_PITCH);
		all.add(Detector.DetectionType.POS_YAW);
		Collections.shuffle(all);
		mDetectionSteps = new ArrayList<Detector.DetectionType>(all.subList(0, STEP_COUNT));
	}

	/** Shows the prompt of type on the other panel after delayTime ms. */
	public void changeType(final Detector.DetectionType type, long delayTime) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int next = mCurShowIndex == 0 ? 1 : 0;
				if (mCurShowIndex >= 0) {
					mAnimViews[mCurShowIndex].setVisibility(View.INVISIBLE);
				}
				TextView name = (TextView) mAnimViews[next].findViewById(R.id.detection_step_name);
				name.setText(getStepName(type));
				mAnimViews[next].setVisibility(View.VISIBLE);
				mCurShowIndex = next;
			}
		}, delayTime);
	}

	private String getStepName(Detector.DetectionType type) {
		switch (type) {
			case BLINK:
				return mActivity.getString(R.string.meglive_blink);
			case MOUTH:
				return mActivity.getString(R.string.meglive_mouth_open_closed);
			case POS_PITCH:
				return mActivity.getString(R.string.meglive_pitch);
			case POS_YAW:
				return mActivity.getString(R.string.meglive_yaw);
			default:
				return "";
		}
	}

	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
