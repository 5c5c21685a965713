/*
 * Shows the result of uploading the collected data for comparison. On a fresh start it runs
 * UploadPhotoThread with mHandler when the body check succeeded, or shows code -4 at once. The
 * handler takes a result code in what and a text in obj, stops the thread and its helper, and
 * shows and stores the result in CollectInfoInstance. A result saved in the instance state is
 * shown again after recreation without a new upload. While waiting, a tap on the result area can
 * cancel with code -120; afterwards the user may restart or open the details.
 */
package com.drabetec.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.instance.UploadPhotoThread;
import com.drabetec.util.DialogUtil;
import com.drabetec.util.Log;
import com.drabetec.view.WaitingBar;
import com.alderel.umplus.dao.MResource;

/**
 * 对比结果显示页面
 */
public class ResultActivity extends BaseActivity {
	public static final String KEY_INFO = "strInfo";
	public static final String KEY_RETURN = "iReturn";

	private CollectInfoInstance mInfoInstance;
	private UploadPhotoThread mUploadThread;
	/**
	 * Turned off after a cancel or in onDestroy, so a late upload message no longer overwrites
	 * what is shown or stored.
	 */
	private boolean mIsShowResult = true;
	private Button mBtnReac, mBtnCheckR;
	private TextView mShowResult;
	private WaitingBar mWaitingBar;
	private LinearLayout mLinShowResult;
	/**
	 * True only while an upload is running; it gates the cancel dialog.
	 */
	private boolean mCanCheckBlackout;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			mWaitingBar.setVisibility(View.GONE);
			ExitThread();
			CollectInfoInstance.getInstance().endHelperThread();
			if (mIsShowResult) {
				// String.valueOf turns a null obj into the text "null", and that text is also what
				// gets stored.
				showAuthResult(msg.what, String.valueOf(msg.obj));

				mInfoInstance.setiCompareSucess(msg.what);
				mInfoInstance.setStrCompareResult(String.valueOf(msg.obj));
			}
			mCanCheckBlackout = false;
		}
	};

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout",
			"jy_activity_result"));

		initView();
		onNextOperationAbled(false);

		// 拿页面变量
		mInfoInstance = CollectInfoInstance.getInstance();
		if (mInfoInstance == null) {
			return;
		}
		/*
		 * 如果页面被系统销毁过，savedInstanceState 保存的就是销毁前的数据。这里判断
		 * savedInstanceState 来取数据。
		 */
		if (savedInstanceState != null) {
			// -123 is a marker for "no code saved", which sends the activity down the fresh-upload
			// path.
			int iReturn = savedInstanceState.getInt(KEY_RETURN, -123);
			Log.i("==savedInstanceState:" + iReturn + ":"
				+ savedInstanceState.getString(KEY_INFO));
			if (iReturn != -123) {
				mInfoInstance.setiCompareSucess(iReturn);
				mInfoInstance.setStrCompareResult(savedInstanceState
					.getString(KEY_INFO));
				mCanCheckBlackout = false;
				showAuthResult(mInfoInstance.getiCompareSucess(),
					mInfoInstance.getStrCompareResult());
				return;
			}
		}
		// Clears the previous result so the new upload starts from an empty result.
		mInfoInstance.clearResult();

		// 开始上传检测
		if (mInfoInstance.isBodySuccess()) {
			mShowResult.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			mShowResult.setTextSize(15);
			mShowResult.setTextColor(getResources().getColor(
				MResource.getIdByName(this, "color", "desc_right")));
			mWaitingBar.setVisibility(View.VISIBLE);
			startThread();
			mCanCheckBlackout = true;
		} else {
			// No upload is sent when the body check failed; -4 is stored and shown, and the
			// buttons come back at once.
			mInfoInstance.setiCompareSucess(-4);
			showAuthResult(-4, null);
			mCanCheckBlackout = false;
			onNextOperationAbled(true);
		}
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mInfoInstance != null) {
			outState.putInt(KEY_RETURN, mInfoInstance.getiCompareSucess());
			outState.putString(KEY_INFO, mInfoInstance.getStrCompareResult());
		}
	}

	@Override
	protected void onResume () {
		super.onResume();

	}

	@Override
	protected void onDestroy () {
		// Cleared first so nothing shown is updated; queued result messages are then removed after
		// the thread is stopped.
		mIsShowResult = false;
		if (mUploadThread != null) {
			mUploadThread.breakOff();
			ExitThread();
			CollectInfoInstance.getInstance().endHelperThread();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initView () {
		mWaitingBar = (WaitingBar) findViewById(MResource.getIdByName(this,
			"id", "waitingBars"));
		mWaitingBar.setVisibility(View.GONE);
		mShowResult = (TextView) findViewById(MResource.getIdByName(this,
			"id", "result"));
		mBtnReac = (Button) findViewById(MResource.getIdByName(this, "id",
			"re_action"));
		mBtnCheckR = (Button) findViewById(MResource.getIdByName(this,
			"id", "check_result"));
		mLinShowResult = (LinearLayout) findViewById(MResource.getIdByName(
			this, "id", "lin_show_result"));
		mLinShowResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// A confirmed cancel stops the upload and helper, clears the result and shows -120
				// with the buttons enabled.
				if (mCanCheckBlackout) {
					DialogUtil.createNormalDialog(ResultActivity.this, "\ufffd\ufffd\u02be",
						"\ufffd\u01f7\ufffd\ufffd\u0436\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\u0237\ufffd\ufffd",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick (DialogInterface dialog,
																	 int which) {
								mIsShowResult = false;
								mCanCheckBlackout = false;
								if (mUploadThread != null) {
									mUploadThread.breakOff();
								}
								ExitThread();
								CollectInfoInstance.getInstance()
									.endHelperThread();
								mWaitingBar.setVisibility(View.GONE);
								mInfoInstance.clearResult();
								mInfoInstance
									.setiCompareSucess(-120);
								showAuthResult(-120,
									null);
							}
						}, "\u0221\ufffd\ufffd", null).show();
				}
			}
		});
		mBtnReac.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// 清除所有临时变量，重新开始
				if (mInfoInstance != null) {
					// Resets the shared data, and FLAG_ACTIVITY_CLEAR_TOP returns to an existing
					// MainActivity by closing the activities above it.
					mInfoInstance.Init();
				}
				Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		mBtnCheckR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// Reuses the received intent, retargeted to DetailActivity, so its extras pass
				// along.
				Intent intent = getIntent();
				intent.setClass(getApplicationContext(), DetailActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 显示界面身份验证结果
	 * @param status
	 */
	private void showAuthResult (int status, String str) {
		// Maps codes to messages: 0 success, -1 not sure, -2, -12, -13, -14, -26 and -27 fail, -4
		// body check failed, -120 cancelled in smaller neutral text, and any other code a "none"
		// message.
		onNextOperationAbled(true);
		mShowResult.setTextSize(22);
		if (status == 0) {
			mShowResult.setText(MResource.getIdByName(this, "string",
				"label_result_success"));
			mShowResult
				.setTextColor(getResources().getColor(
					MResource.getIdByName(this, "color",
						"alert_success")));
		} else if (status == -1) {
			mShowResult.setText(MResource.getIdByName(this, "string",
				"label_result_notsure"));
			mShowResult.setTextColor(getResources().getColor(
				MResource.getIdByName(this, "color", "alert_warn")));
		} else {
			mShowResult.setTextColor(getResources().getColor(
				MResource.getIdByName(this, "color", "alert_danger")));
			if (status == -2 || status == -12 || status == -13
				|| status == -14 || status == -26 || status == -27) {
				mShowResult.setText(MResource.getIdByName(this, "string",
					"label_result_fail"));
			} else if (status == -4) {
				mShowResult.setText(MResource.getIdByName(this, "string",
					"label_auth_body_fail"));
			} else if (status == -120) {
				mShowResult.setText(MResource.getIdByName(this, "string",
					"label_cancel_net"));
				mShowResult.setTextSize(15);
				mShowResult.setTextColor(getResources().getColor(
					MResource.getIdByName(this, "color", "desc_right")));
			} else {
				mShowResult.setText(MResource.getIdByName(this, "string",
					"label_result_none"));
			}
		}
	}


	/**
	 * Shows and enables Recheck and Details together, or hides and disables them together.
	 */
	public void onNextOperationAbled (boolean b) {
		if (b) {
			mBtnCheckR.setVisibility(View.VISIBLE);
			mBtnReac.setVisibility(View.VISIBLE);
			mBtnCheckR.setClickable(true);
			mBtnReac.setClickable(true);
		} else {
			mBtnCheckR.setVisibility(View.INVISIBLE);
			mBtnReac.setVisibility(View.INVISIBLE);
			mBtnCheckR.setClickable(false);
			mBtnReac.setClickable(false);
		}
	}

	private void startThread () {
		// Only one upload thread runs at a time; ExitThread nulls the field, so a later call would
		// start a new thread.
		if (mUploadThread == null) {
			mUploadThread = new UploadPhotoThread(mInfoInstance,
				mHandler);
			mUploadThread.ThreadBegin();
		}
	}

	private void ExitThread () {
		if (mUploadThread != null) {
			mUploadThread.ThreadEnd();
			mUploadThread = null;
		}
	}

}
