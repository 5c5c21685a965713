/*
 * Runs the liveness-check screen: it embeds a camera activity inside its own layout, gives its
 * Handler to BodyCheckFlowInstance, and turns the integer codes that arrive as messages into hint
 * text, action prompts, check-icon rows and result colours. The singletons for sound, settings and
 * the check flow are created in onCreate, initialised in onResume and released in onDestroy. A
 * full-screen overlay is shown on first use until its button records the "faceregauth" preference.
 * When message 9 arrives, the result is stored on the collect-info singleton and on the person
 * extra, and control passes to ResultActivity with the incoming extras. An optional timer posts
 * frame-rate text back through the same Handler.
 */
package com.dalvavex.szt.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetec.bean.CollectInfoInstance;
import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.gCount;
import com.alderel.umplus.dao.MResource;

import java.util.Timer;
import java.util.TimerTask;

/*
 * AuthAtivity 活体检测Ativity
 */

@SuppressWarnings("deprecation")
public class AuthActivity extends ActivityGroup {

	/**
	 * Tag under which the LocalActivityManager tracks the embedded camera activity;
	 * CreateCameraView starts the activity and then looks it up by this same id, so both uses must
	 * match.
	 */
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";

	/**
	 * Set only when the first-run overlay is shown; onDestroy and the overlay's click listener use
	 * it to remove mFloatLayout from the window.
	 */
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams wmParams;
	/**
	 * Non-null only while the overlay is attached; it is reset to null on removal, so the click
	 * handler and onDestroy do not remove it twice.
	 */
	private LinearLayout mFloatLayout;
	private ImageView mFloatView = null;

	private int stylePosition = 0;
	private int styleColor = 0;
	private int styleVoice = 1;

	private String strCertType = "";
	private String strValidity = "";
	private String strCertpwd = "";

	/**
	 * Set by any non-null "isFaceAuth" extra, whatever its text; parseFinishBodyCheck forwards it
	 * to ResultActivity as a fixed string.
	 */
	private boolean isFaceAuth = false;

	/**
	 * Created on the first resume with frame display enabled and cancelled only in onDestroy, so
	 * pauses leave it running.
	 */
	private Timer mTimer;
	/**
	 * Remembers whether sound was playing when onPause paused it, so onResume restarts only
	 * playback that the pause interrupted.
	 */
	private boolean bBeforePauseTickPlay = false;

	/**
	 * Created on the main thread with no Looper argument, so it is bound to the main looper;
	 * messages from the check flow and from the timer thread are handled where views may be
	 * touched.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnMsg(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "activity_auth"));

		// Missing extras keep the empty-string defaults, and those defaults are still forwarded to
		// ResultActivity.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("certtype") != null) {
				this.strCertType = extras.getString("certtype");
			}
			if (extras.getString("validity") != null) {
				this.strValidity = extras.getString("validity");
			}
			if (extras.getString("certpwd") != null) {
				this.strCertpwd = extras.getString("certpwd");
			}
			if (extras.getString("isFaceAuth") != null) {
				this.isFaceAuth = true;
			}
		}

		stylePosition = 1;
		styleColor = 1;
		styleVoice = 1;

		// The overlay appears only while the "faceregauth" preference is unset; see showFaceReg.
		if (showFaceReg()) {
			createFloatView();
		}

		// Each singleton is created with this activity as context only if none exists yet; Init is
		// left to onResume, where IsInit guards against running it twice.
		if (PlaySoundInstance.getInstance() == null) {
			PlaySoundInstance.getInstance(this);
		}

		if (SharedPrefCfgInstance.getInstance() == null) {
			SharedPrefCfgInstance.getInstance(this);
		}

		if (BodyCheckFlowInstance.getInstance() == null) {
			BodyCheckFlowInstance.getInstance(this);
		}

		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// App sees the key first; a true result consumes the key and skips the default handling.
		if (App.onKeyDown(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (App.dispatchKeyEvent(this, event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Forces portrait on each resume, calling setRequestedOrientation only when the current
		// request differs.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The camera view is rebuilt on every resume; if it cannot be embedded, the whole app
		// exits.
		if (!CreateCameraView()) {
			App.ExitApp();
		}

		if (PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Init();
		}
		// The person extra from the launching intent is passed to the check flow on every resume,
		// before the handler is set and before Init runs.
		PersonTask person = (PersonTask) getIntent().getSerializableExtra("person");
		BodyCheckFlowInstance.getInstance().setPerson(person);
		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().setHandler(this.mHandler);
			if (!BodyCheckFlowInstance.getInstance().IsInit()) {
				BodyCheckFlowInstance.getInstance().Init();
			}
		}
		if (SharedPrefCfgInstance.getInstance() != null) {
			if (!SharedPrefCfgInstance.getInstance().IsInit()) {
				SharedPrefCfgInstance.getInstance().Init();
			}
		}

		// With frame display enabled, ShowFPSInfo first runs after 3000 ms and then every 3000 ms
		// on the timer thread.
		if (SharedPrefCfgInstance.getInstance().IsFrameShow()) {
			if (mTimer == null)
				mTimer = new Timer();
			mTimer.schedule(new ShowFPSInfo(), 3000, 3000);
		}

		if (bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().startMediaPlay();
		}
		//“无密化”
		App.setLockScreenAndPattern(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//恢复锁屏
		App.setLockScreenAndPattern(this, false);
		// Records the playing state before pausing; onResume reads it to decide whether to restart
		// playback.
		bBeforePauseTickPlay = PlaySoundInstance.getInstance().IsMediaPlaying();
		if (bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().pauseMediaPlay();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The overlay was added straight to the WindowManager, so if the user never dismissed it,
		// it is removed synchronously here, before super.onDestroy.
		if (mFloatLayout != null && mWindowManager != null) {
			mWindowManager.removeViewImmediate(mFloatLayout);
			mFloatLayout = null;
		}
		super.onDestroy();

		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().Release();
		}

		if (PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Release();
		}

		if (SharedPrefCfgInstance.getInstance() != null) {
			SharedPrefCfgInstance.getInstance().Release();
		}

		// Stops the frame-info timer so that no further SHOW_FRAME_INFO messages are posted.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Starts CameraViewActivity inside this ActivityGroup and moves its decor view into the
	 * CameraActivity_TakeInfo frame. It returns false if the manager, the frame or the started
	 * activity is missing. SINGLE_TOP with REORDER_TO_FRONT lets the manager reuse the embedded
	 * instance on later resumes, and the frame is cleared first so only one camera view stays
	 * attached.
	 */
	private boolean CreateCameraView() {
		LocalActivityManager activityManager = this.getLocalActivityManager();
		if (activityManager == null) {
			return false;
		}

		Intent startIntent = null;
		startIntent = new Intent(this, CameraViewActivity.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The surface-size flag is added only when the settings singleton exists; otherwise the
		// extra is absent.
		if (SharedPrefCfgInstance.getInstance() != null) {
			startIntent.putExtra("SURFACE_SIZE_RATE_BFULL", false);
		}
		activityManager.startActivity(CAMERAACTIVITYNAME, startIntent);
		FrameLayout frameLayout = null;
		frameLayout = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "CameraActivity_TakeInfo"));
		if (frameLayout == null) {
			return false;
		}
		frameLayout.removeAllViews();

		CameraViewActivity cameraViewActivity = (CameraViewActivity) activityManager.getActivity(CAMERAACTIVITYNAME);
		if (cameraViewActivity == null) {
			return false;
		}

		// Gives the camera activity's GreenSurface image the shape_corner_line_green background
		// when that view exists.
		ImageView enclosingImageView = (ImageView) cameraViewActivity.findViewById(MResource.getIdByName(this, "id", "GreenSurface"));
		if (enclosingImageView != null) {
			enclosingImageView.setBackgroundResource(MResource.getIdByName(this, "drawable", "shape_corner_line_green"));
		}

		frameLayout.addView(cameraViewActivity.getWindow().getDecorView());
		return true;
	}

	/**
	 * Dispatches on msg.what: codes 0 to 9 carry an Integer in obj and are ignored when obj is
	 * null, while SHOW_FRAME_INFO carries the String built by ShowFPSInfo. Any other code reaches
	 * default and does nothing.
	 */
	private void OnMsg(Message msg) {
		Object obj = msg.obj;
		switch (msg.what) {
		case 0:
			if (obj != null) {
				parseHintMsg((Integer) obj);
			}
			break;

		case 1:
			if (obj != null)
				parseTargetOperationAction((Integer) obj);
			break;

		// Code 2 updates both the operation text and the operation_count_range icon row from the
		// same count; for example, 2 shows operation_count2 and checks the first two icons.
		case 2:
			if (obj != null) {
				Integer count = (Integer) obj;
				parseTargetOperationCount(count);
				int viewId = MResource.getIdByName(this, "id", "operation_count_range");
				parseCheckImgView(viewId, count);
			}
			break;

		case 3:
			if (obj != null)
				parseOperationResult((Integer) obj);
			break;

		case 4:
			if (obj != null) {
				int viewId = MResource.getIdByName(this, "id", "operation_success_count");
				parseTotalCount(viewId, (Integer) obj);
			}
			break;

		case 5:
			if (obj != null) {
				int viewId = MResource.getIdByName(this, "id", "operation_fail_count");
				parseTotalCount(viewId, (Integer) obj);
			}
			break;

		case 6:
			if (obj != null) {
				parseClockTimeCheckImgView(MResource.getIdByName(this, "id", "operation_count_time"), (Integer) obj);
			}
			break;

		case 7:
			if (obj != null) {
				parseDoneOperationCount((Integer) obj);
			}
			break;

		case 8:
			if (obj != null) {
				int viewId = MResource.getIdByName(this, "id", "operation_action_range");
				parseCheckImgView(viewId, (Integer) obj);
			}
			break;

		case 9:
			if (obj != null) {
				parseFinishBodyCheck((Integer) obj);
			}
			break;

		// Writes the frame-rate text from the timer into CountTime_Warning.
		case SHOW_FRAME_INFO:
			String strFPS = (String) msg.obj;
			TextView count_time_warning = (TextView) findViewById(MResource.getIdByName(this, "id", "CountTime_Warning"));
			count_time_warning.setText(strFPS);
			break;

		default:
			break;
		}
	}

	/**
	 * Maps a hint code to a string on hint_msg: 0 clears it, 1 to 7 select a message, and codes 3
	 * and 4 also trigger a sound change through the check flow. A negative code or a missing view
	 * returns false; codes above 7 leave the text unchanged but still return true.
	 */
	private boolean parseHintMsg(int hintCount) {
		if (hintCount < 0)
			return false;

		TextView hint_msg = (TextView) findViewById(MResource.getIdByName(this, "id", "hint_msg"));
		if (hint_msg == null) {
			return false;
		}
		if (hintCount == 0) {// 清空提示信息
			hint_msg.setText("");
		} else if (hintCount == 1) {// 未完成动作警告
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_nodo_warn"));
		} else if (hintCount == 2) {// 人脸识别失败
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_nodo_fail"));
		} else if (hintCount == 3) {// 请将摄像头正对人脸
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(4, 0);
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_straight_camera"));
		} else if (hintCount == 4) {// 距离太近，请拉远镜头
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(3, 0);
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_close_camera"));
		} else if (hintCount == 5) {// 检测到多人脸
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_moreface"));
		} else if (hintCount == 6) {// 未检测到人脸
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_nobody"));
		} else if (hintCount == 7) {// 动作验证超时
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_timeout"));
		}

		return true;
	}

	/**
	 * 设置当前操作信息
	 */
	private boolean parseTargetOperationCount(int operationCount) {
		if (operationCount < 0)
			return false;

		TextView operation_count = (TextView) findViewById(MResource.getIdByName(this, "id", "operation_count"));
		if (operation_count == null)
			return false;

		// Only 0 to 3 change the text; larger counts keep the previous text and still return true.
		if (operationCount == 0) {
			operation_count.setText(MResource.getIdByName(this, "string", "operation_default"));
		} else if (operationCount == 1) {
			operation_count.setText(MResource.getIdByName(this, "string", "operation_count1"));
		} else if (operationCount == 2) {
			operation_count.setText(MResource.getIdByName(this, "string", "operation_count2"));
		} else if (operationCount == 3) {
			operation_count.setText(MResource.getIdByName(this, "string", "operation_count3"));
		}

		return true;
	}

	/**
	 * 设置当前动作信息
	 */
	private boolean parseTargetOperationAction(int actionCount) {
		if (actionCount < 0)
			return false;

		TextView operation_action = (TextView) findViewById(MResource.getIdByName(this, "id", "operation_action"));
		if (operation_action == null)
			return false;

		// Codes 3, 5 and 6 also play a prompt through the check flow before the text changes;
		// codes above 6 change nothing.
		if (actionCount == 0) {
			operation_action.setText(MResource.getIdByName(this, "string", "operation_default"));
		} else if (actionCount == 1) {
			operation_action.setText(MResource.getIdByName(this, "string", "operation_action_lefthead"));
		} else if (actionCount == 2) {
			operation_action.setText(MResource.getIdByName(this, "string", "operation_action_righthead"));
		} else if (actionCount == 3) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(7, 0);
			operation_action.setText(MResource.getIdByName(this, "string", "operation_action_uphead"));
		} else if (actionCount == 4) {
			operation_action.setText(MResource.getIdByName(this, "string", "operation_action_downhead"));
		} else if (actionCount == 5) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(5, 0);
			operation_action.setText(MResource.getIdByName(this, "string", "operation_action_openmouth"));
		} else if (actionCount == 6) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(6, 0);
			operation_action.setText(MResource.getIdByName(this, "string", "operation_action_closeeye"));
		}
		return true;
	}

	/*
	 * 设置活体检测结果为成功、失败
	 */
	private boolean parseOperationResult(int bResult) {
		if (bResult < 0)
			return false;

		TextView operation_fail = (TextView) findViewById(MResource.getIdByName(this, "id", "operation_fail"));
		TextView operation_success = (TextView) findViewById(MResource.getIdByName(this, "id", "operation_success"));

		if (operation_fail == null || operation_success == null)
			return false;

		// 0 brightens success and dims failure, 1 does the reverse, and any other non-negative
		// value dims both.
		if (bResult == 0) {
			operation_success.setTextColor(this.getResources().getColor(MResource.getIdByName(this, "color", "white")));
			operation_fail.setTextColor(this.getResources().getColor(MResource.getIdByName(this, "color", "lowwhite")));
		} else if (bResult == 1) {
			operation_fail.setTextColor(this.getResources().getColor(MResource.getIdByName(this, "color", "white")));
			operation_success.setTextColor(this.getResources().getColor(MResource.getIdByName(this, "color", "lowwhite")));
		} else {
			operation_fail.setTextColor(this.getResources().getColor(MResource.getIdByName(this, "color", "lowwhite")));
			operation_success.setTextColor(this.getResources().getColor(MResource.getIdByName(this, "color", "lowwhite")));
		}
		return true;
	}

	/**
	 * 设置成功、失败总个数
	 */
	private boolean parseTotalCount(int viewId, int totalCount) {
		if (totalCount < 0)
			return false;
		TextView operation_done_count = (TextView) findViewById(viewId);
		if (operation_done_count == null)
			return false;

		// Shared by the success and failure counters (codes 4 and 5); only 0 to 3 have a string,
		// so larger totals keep the old text.
		if (totalCount == 0) {
			operation_done_count.setText(MResource.getIdByName(this, "string", "operation_done_count0"));
		} else if (totalCount == 1) {
			operation_done_count.setText(MResource.getIdByName(this, "string", "operation_done_count1"));
		} else if (totalCount == 2) {
			operation_done_count.setText(MResource.getIdByName(this, "string", "operation_done_count2"));
		} else if (totalCount == 3) {
			operation_done_count.setText(MResource.getIdByName(this, "string", "operation_done_count3"));
		}
		return true;
	}

	/**
	 * Marks the first doneCount icons of operation_count_range with check2_enable, and counts
	 * above 3 are ignored. A count of 0 changes nothing because i <= 0 never holds, and icons
	 * already enabled are not reset here.
	 */
	private boolean parseDoneOperationCount(int doneCount) {
		if (doneCount < 0)
			return false;

		LinearLayout linearLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "operation_count_range"));
		if (linearLayout == null)
			return false;

		// 设置绿色
		if (doneCount >= 0 && doneCount <= 3) {
			setCheckAbleImgViewChanged(linearLayout, doneCount);
		}
		return true;
	}

	/**
	 * 设置动作完成个数
	 */
	private boolean parseCheckImgView(int viewId, int doneCount) {
		if (doneCount < 0)
			return false;

		LinearLayout linearLayout = (LinearLayout) findViewById(viewId);
		if (linearLayout == null)
			return false;

		// Checks icons 1 to doneCount and unchecks the rest; for example, 2 in a row of three
		// checks the first two and unchecks the third, and a count beyond the child count checks
		// all of them.
		if (doneCount >= 0) {
			setCheckImgViewChanged(linearLayout, 1, doneCount);
		}
		return true;
	}

	// 根据剩余时间点亮时钟图标
	private boolean parseClockTimeCheckImgView(int viewId, int doneCount) {
		if (doneCount < 0)
			return false;

		LinearLayout linearLayout = (LinearLayout) findViewById(viewId);
		if (linearLayout == null)
			return false;

		if (doneCount >= 0) {
			// Lights icons from 6 - doneCount up to 5: doneCount 2 lights icons 4 and 5, and 5
			// lights icons 1 to 5. With 0, the start of 6 exceeds 5, so every icon is unchecked.
			setCheckImgViewChanged(linearLayout, 6 - doneCount, 5);
		}
		return true;
	}

	/**
	 * Ends the check, where 0 means success, any other non-negative value means failure, and
	 * negative values are ignored. The check flow is released first and the result is stored on
	 * CollectInfoInstance and on the person extra. This activity's own intent is then redirected
	 * to ResultActivity, so the incoming extras travel with the updated ones, and finish() takes
	 * this screen off the back stack.
	 */
	private boolean parseFinishBodyCheck(int nResult) {
		if (nResult < 0)
			return false;

		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().Release();
		}

		Intent intent = this.getIntent();
		CollectInfoInstance collectInstance = CollectInfoInstance.getInstance();
		if (collectInstance != null) {
			if (nResult == 0) {
				collectInstance.setBodySuccess(true);
			} else {
				collectInstance.setBodySuccess(false);
			}
		}
		// The person is read from the intent again, updated, and written back below under the same
		// key, so ResultActivity receives the bBodySuccess value.
		PersonTask person = (PersonTask) this.getIntent().getSerializableExtra("person");
		if (person != null) {
			if (nResult == 0)
				person.setbBodySuccess(true);
			else
				person.setbBodySuccess(false);
		}

		intent.setClass(this, ResultActivity.class);
		intent.putExtra("person", person);
		intent.putExtra("certtype", this.strCertType);
		intent.putExtra("validity", this.strValidity);
		intent.putExtra("certpwd", this.strCertpwd);
		if (isFaceAuth)
			intent.putExtra("isFaceAuth", "dao");

		startActivity(intent);
		finish();

		return true;
	}

	/**
	 * 设置动作完成情况
	 * 
	 * @param linearLayout
	 * @param min
	 *            完成开始序号
	 * @param max
	 *            完成结束序号
	 */

	private boolean setCheckImgViewChanged(LinearLayout linearLayout, int min, int max) {
		if (linearLayout == null)
			return false;

		// Positions are 1-based while getChildAt is 0-based, hence i - 1; every child must be an
		// ImageView or the cast fails.
		for (int i = 1; i <= linearLayout.getChildCount(); i++) {
			ImageView checkImgView = (ImageView) linearLayout.getChildAt(i - 1);
			if (min <= i && i <= max) {
				checkImgView.setImageResource(MResource.getIdByName(this, "drawable", "check"));
			} else {
				checkImgView.setImageResource(MResource.getIdByName(this, "drawable", "uncheck"));
			}
		}
		return true;
	}

	/**
	 * 设置动作完成情况
	 * 
	 * @param linearLayout
	 * @param max
	 *            完成动作最大个数
	 */

	private boolean setCheckAbleImgViewChanged(LinearLayout linearLayout, int max) {
		if (linearLayout == null)
			return false;

		// Unlike setCheckImgViewChanged, this sets only the icons inside the range and leaves the
		// others as they were.
		for (int i = 1; i <= linearLayout.getChildCount(); i++) {
			ImageView checkImgView = (ImageView) linearLayout.getChildAt(i - 1);
			if (1 <= i && i <= max) {
				checkImgView.setImageResource(MResource.getIdByName(this, "drawable", "check2_enable"));
			}
		}
		return true;
	}

	/**
	 * 
	 * 判断是否提示人脸注册
	 * 
	 */
	private boolean showFaceReg() {
		int isShow = 0;
		SharedPreferences settingSHE = this.getSharedPreferences("alderel_settings", Context.MODE_PRIVATE);

		// A missing key yields -1 and so shows the overlay; setGuided stores 1, and any value
		// other than -1 counts as already guided.
		isShow = settingSHE.getInt("faceregauth", -1);

		if (isShow == -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inflates the face_reg_auth layout and adds it as a full-screen overlay directly through the
	 * activity's WindowManager. Clicking its reg_btn image removes the overlay and records the
	 * preference so it is not shown again.
	 */
	private void createFloatView() {

		wmParams = new WindowManager.LayoutParams();

		mWindowManager = getWindowManager();

		// 浮动窗口铺满全屏
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		wmParams.x = 0;
		wmParams.y = 0;

		mFloatLayout = (LinearLayout) getLayoutInflater().inflate(MResource.getIdByName(this, "layout", "face_reg_auth"), null);

		// Removed through the reg_btn click, or in onDestroy if still shown.
		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatView = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(this, "id", "reg_btn"));

		mFloatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null check and the reset stop a second click, or a later onDestroy, from
				// removing the view again.
				if (mFloatLayout != null) {
					mWindowManager.removeView(mFloatLayout);
					mFloatLayout = null;
					setGuided();
				}

			}
		});

	}

	/**
	 * 
	 * 写入是否认证状态
	 * 
	 */

	private void setGuided() {

		// Stores 1 under faceregauth with a synchronous commit; if an exception is thrown, a Toast
		// is shown instead and the key stays unset, so the overlay returns on the next launch.
		SharedPreferences settingSHE = this.getSharedPreferences("alderel_settings", Context.MODE_PRIVATE);

		try {
			SharedPreferences.Editor editor = settingSHE.edit();
			editor.putInt("faceregauth", 1);
			editor.commit();
		}

		catch (Exception e) {
			Toast.makeText(AuthActivity.this, "获取应用程序版本号失败!", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Message code for frame-rate text, kept apart from the codes 0 to 9 that the check flow
	 * sends.
	 */
	private static final int SHOW_FRAME_INFO = 10;

	/**
	 * Builds a frame-statistics line from the gCount counters on the Timer thread and posts it to
	 * mHandler, since views cannot be updated from that thread.
	 */
	class ShowFPSInfo extends TimerTask {
		@Override
		public void run() {
			long timecount = gCount.getTimeCount() / 1000;
			// Skips the report while the elapsed count is below 1000, which also keeps the
			// divisions below from dividing by zero.
			if (timecount == 0)
				return;

			StringBuilder progInfoSb = new StringBuilder();
			int cameraFrameCount = gCount.getCameraFrameCount();
			progInfoSb.append("[" + timecount + ";" + cameraFrameCount + "]");

			// Each rate is a count divided by timecount, times 100 and truncated: 250 frames over
			// 10 gives "[10;250]照2500;".
			progInfoSb.append("照" + ((int) (cameraFrameCount * 100.0 / timecount)) + ";");
			progInfoSb.append("处理:" + ((int) (gCount.getProcessFrameCount() * 100.0 / timecount)) + ";");
			progInfoSb.append("空:" + gCount.getNullCountTime() / 1000);
			progInfoSb.append(";丢弃:" + gCount.getDropFrameCount());

			if (mHandler != null) {
				Message msg = new Message();
				msg.what = SHOW_FRAME_INFO;
				msg.obj = progInfoSb.toString();
				mHandler.sendMessage(msg);
			}
		}
	}

}
