/*
 * Runs a photo-capture screen that embeds CameraViewActivity as a child activity, checks each
 * captured frame with a native face check, and passes the accepted photo and the incoming
 * certificate extras on to AuthActivity. onResume rebuilds the embedded camera view and registers
 * this activity as its after-picture callback. The camera button calls takeRectPicture, and the
 * camera view later calls AfterTakePicture, which runs _CheckSelfPhoto. A failed check returns to
 * preview for another shot until a counter reaches its limit; a pass, or reaching the limit,
 * enables the next button and at once calls _OnNextBtnClick, which stores the JPEG bytes in
 * InvokeSoLib and starts AuthActivity. A full-screen guide overlay is shown until its button is
 * tapped, and a preference key records that it was tapped.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drabetec.so.InvokeSoLib;
import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.DrawImageView;
import com.dalvavex.szt.util.GrayBmpUtil;
import com.alderel.umplus.dao.MResource;

/**
 * Extends ActivityGroup so the camera activity can be hosted through LocalActivityManager.
 */
public class PictureActivity extends ActivityGroup implements AfterPictureInterfaceCallBack {
	/**
	 * Key used both to start and to look up the embedded camera activity; the two calls in
	 * _CreateCameraView must use the same value.
	 */
	private final static String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";
	public final static String JPEGBUF_KEY = "jpgBuf";
	private Button mNextBtn;
	private Button mCameraBtn;
	private CameraViewActivity mCameraView;
	/**
	 * True means the next camera-button press takes a picture; false means it returns to preview.
	 * onResume and _IsNextOperationAbled set it.
	 */
	private boolean initPhoto = true;
	private String mAccount = "";   //账户名称

	private WindowManager mWindowManager = null;
	private ImageView mFloatView = null;
	//记录选择的风格参数----开始
	private int stylePosition=0;
	private int styleColor=0;
	private	int styleVoice=1;
	//记录选择的风格参数----结束
	private String strCertType="";//证书类型
	private String strValidity="";
	private String strCertpwd="";
	private boolean isFaceAuth=false;
	/**
	 * Null until createFloatView runs and again once the overlay is dismissed; onDestroy removes
	 * it if it is still attached.
	 */
	private LinearLayout mFloatLayout;
	private WindowManager.LayoutParams wmParams;

	/**
	 * Consecutive failed face checks; reset to 0 whenever the next step is enabled. A limit of
	 * 20000 fits in a short, whose maximum is 32767.
	 */
	private short iCheckPhotoCount = 0;
	private short iTotalCheckCount = 20000;

	private DrawImageView mGreenSurface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("certtype") != null) {
				strCertType = bundle.getString("certtype");
			}
			if (bundle.getString("validity") != null) {
				strValidity = bundle.getString("validity");
			}
			if (bundle.getString("certpwd") != null) {
				strCertpwd = bundle.getString("certpwd");
			}
			// Only the presence of this key counts; its string value is ignored.
			if (bundle.getString("isFaceAuth") != null) {
				isFaceAuth=true;
			}
		}

		// Style values are fixed to 1 whatever the intent carried; showNextActivity forwards them.
		stylePosition=1;
		styleColor=1;
		styleVoice=1;

		setContentView(MResource.getIdByName(this,"layout","activity_picture"));
		// The overlay appears only while the "faceregpicture" preference has never been written.
		boolean bShowFaceReg = showFaceReg();
		if (bShowFaceReg)
			createFloatView();

		// The target rectangle height is half the screen height, but at least 320dp, and its width
		// is three quarters of the height. Example: on a screen 1920 px high at density 3, half
		// the height is 960 and 320dp is also 960, so the height is 960 and the width is 960*3/4 =
		// 720. These static values must be set here before onResume uses them.
		DST_CENTER_RECT_HEIGHT = DisplayUtil.getScreenMetrics(this).y/2;
		if (DST_CENTER_RECT_HEIGHT < DisplayUtil.dip2px(this, 320)) {
			DST_CENTER_RECT_HEIGHT = DisplayUtil.dip2px(this, 320);
		}
		DST_CENTER_RECT_WIDTH  = DST_CENTER_RECT_HEIGHT * 3/4;

		if( SharedPrefCfgInstance.getInstance() == null )
			SharedPrefCfgInstance.getInstance(this);

		mCameraBtn = (Button) findViewById(MResource.getIdByName(this,"id","camera_btn"));
		mCameraBtn.setBackground(this
				.getBaseContext()
				.getResources()
				.getDrawable(
						MResource.getIdByName(this,"drawable", "photonormal")));
		mCameraBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_OnCameraBtnClick();
			}
		});

		mNextBtn = (Button) this.findViewById(MResource.getIdByName(this,"id","login_btn_next"));
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_OnNextBtnClick();
			}
		});

		// Keeps the display on while this screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Each resume returns to capture mode, with the next button dimmed and disabled until a
		// photo passes.
		if (mCameraBtn != null) {
			initPhoto = true;
		}
		if (mNextBtn != null) {
			mNextBtn.setAlpha(0.5f);
			mNextBtn.setClickable(false);
		}

		// If the embedded camera view cannot be built, the whole app exits.
		if (!_CreateCameraView()) {
			App.ExitApp();
		}

		if (SharedPrefCfgInstance.getInstance() != null) {
			if (!SharedPrefCfgInstance.getInstance().IsInit()) {
				SharedPrefCfgInstance.getInstance().Init();
			}
		}
		if (InvokeSoLib.getInstance() != null) {
			InvokeSoLib.getInstance().Init();
		}

		// Paired with the call in onPause, so this setting is on only while the activity is in the
		// foreground.
		App.setLockScreenAndPattern(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.setLockScreenAndPattern(this, false);
	}

	@Override
	protected void onDestroy() {
		// The overlay was added directly to the window manager, so it must be removed here or it
		// outlives the activity; removeViewImmediate removes it synchronously.
		if (mFloatLayout != null && mWindowManager != null) {
			mWindowManager.removeViewImmediate(mFloatLayout);
			mFloatLayout = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// App gets the first chance at each key; a true result means the key was consumed.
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

		// Only logs the preview surface bounds. It relies on mCameraView having been set by
		// onResume.
		SurfaceView sfv = (SurfaceView) mCameraView.findViewById(MResource.getIdByName(this,"id","SurfaceView1"));
		Log.i("CameraPreview", "" + sfv.getLeft() + " " + sfv.getTop() + " "
				+ sfv.getRight() + " " + sfv.getBottom());
		Log.i("CameraPreview",
				"" + sfv.getHeight() + " " + sfv.getWidth());
	}

	//点击拍照结束后调用。
	@Override
	public boolean AfterTakePicture() {
		// Always returns true. Each failed check increments the counter; below the limit, preview
		// restarts for another shot, and at the limit the photo is accepted anyway. For example,
		// with the limit of 20000, the 20000th consecutive failure enables the next step.
		if (!_CheckSelfPhoto()) {
			iCheckPhotoCount++;
			if (iCheckPhotoCount >= iTotalCheckCount) {
				Log.i("CameraPreview", "自动重拍次数到达上限");
				_IsNextOperationAbled(true);
			} else {
				Log.i("CameraPreview", "自动重拍");
				_IsNextOperationAbled(false);
			}
			return true;
		}
		_IsNextOperationAbled(true);
		return true;
	}

	/**
	 * Returns false when the manager, the host frame or the child activity is missing, which makes
	 * onResume exit the app.
	 */
	private boolean _CreateCameraView() {
		LocalActivityManager mLocalActivityManager = this
				.getLocalActivityManager();
		if (mLocalActivityManager == null) {
			return false;
		}
		Intent intent = new Intent(this, CameraViewActivity.class);
		// With the same key and component, SINGLE_TOP lets the manager reuse the existing child
		// activity on later resumes instead of recreating it.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mLocalActivityManager.startActivity(CAMERAACTIVITYNAME, intent);

		FrameLayout frameLayout = (FrameLayout) PictureActivity.this
				.findViewById(MResource.getIdByName(this,"id","CameraActivity_TakeInfo"));
		if (frameLayout == null) {
			return false;
		}
		// Clears the host frame so that the child's decor view, added again below on each resume,
		// is detached from its old parent first.
		frameLayout.removeAllViews();

		Activity activity = mLocalActivityManager
				.getActivity(CAMERAACTIVITYNAME);
		mCameraView = (CameraViewActivity) activity;
		if (mCameraView == null) {
			return false;
		}
		// Drops any earlier frame, so the next button finds no photo until a new one is taken.
		mCameraView.setmCurFrame(null);
		// Registers the callback only once per child instance.
		if (mCameraView.getAfterPictureCallback() == null) {
			mCameraView.setAfterPictureCallback(this);
		}

		mGreenSurface = (DrawImageView) mCameraView.findViewById(MResource.getIdByName(this,"id","GreenSurface"));
		// A null view centres the rectangle on the screen.
		Rect rect = _createCenterScreenRect(DST_CENTER_RECT_WIDTH, DST_CENTER_RECT_HEIGHT, null);
		mGreenSurface.setCenterRect(rect);
		if (mGreenSurface != null) {
			FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) mGreenSurface
					.getLayoutParams();

			para.setMargins(0, 0,0,
					0);
			mGreenSurface.setLayoutParams(para);

			mGreenSurface.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mGreenSurface.setVisibility(View.VISIBLE);

		}

		// Places the child activity's whole window content inside this screen's frame.
		frameLayout.addView(mCameraView.getWindow().getDecorView());
		return true;
	}

	/**
	 * In capture mode the click takes a picture, and the result arrives later through
	 * AfterTakePicture; in review mode it restarts preview. The button stays disabled until
	 * _IsNextOperationAbled re-enables it.
	 */
	private boolean _OnCameraBtnClick() {
		if (mCameraView == null) {
			return false;
		}
		if (mCameraBtn == null) {
			return false;
		}
		mCameraBtn.setClickable(false);
		if (initPhoto == false) {
			Log.i("CameraPreview", "预览");
			_IsNextOperationAbled(false);
		} else {
			mCameraView.takeRectPicture();
			Log.i("CameraPreview", "拍照");
		}

		return true;
	}

	/**
	 * Needs a current frame; without one it shows a toast and returns false. Otherwise it converts
	 * the bitmap to bytes, hands them to the native library and leaves for AuthActivity.
	 */
	private boolean _OnNextBtnClick() {
		if (mCameraView != null) {
			Bitmap bm = mCameraView.getCurFrame();
			if (bm == null) {
				Toast.makeText(
						this,
						getResources().getString(
								MResource.getIdByName(this,"string","picture_none")),
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				if (InvokeSoLib.getInstance() != null) {
					InvokeSoLib.getInstance()
							.setSelfPhotoJpgBuffer(BmpUtil.Bitmap2Bytes(bm));
				}
			}
			showNextActivity();
		}
		return true;
	}

	/**
	 * true enables the next step, hides the guide rectangle, switches to review mode and proceeds
	 * at once. false restarts preview, clears the frame, shows the guide and disables next. Both
	 * branches re-enable the camera button.
	 */
	private void _IsNextOperationAbled(boolean bShowNext) {
		if (mCameraView == null) {
			return;
		}
		if (bShowNext) {
			iCheckPhotoCount = 0;

			mGreenSurface.setVisibility(View.INVISIBLE);
			mNextBtn.setAlpha((float) 1.0);
			mNextBtn.setClickable(true);
			initPhoto = false;

			_OnNextBtnClick();
		} else {
			mCameraView.startPreview();
			mCameraView.setmCurFrame(null);
			mGreenSurface.setVisibility(View.VISIBLE);
			mNextBtn.setAlpha((float) 0.5);
			mNextBtn.setClickable(false);
			initPhoto = true;
		}

		mCameraBtn.setClickable(true);
	}

	/**
	 * Converts the current frame to grayscale and passes the buffer with its size to the native
	 * check. Only result 0 passes. Results below 0 and results 1 to 5 show a matching toast; any
	 * other value, or a missing native library, returns false silently.
	 */
	private boolean _CheckSelfPhoto() {
		int nRet = 0;
		if (InvokeSoLib.getInstance() != null) {
			GrayBmpUtil grayBmp = new GrayBmpUtil();
			grayBmp.PutImg(mCameraView.getCurFrame());
			nRet = InvokeSoLib.getInstance().checkSelfPhotoGrayBuffer(
					grayBmp.getGrayImg(), grayBmp.getGrayWidth(),
					grayBmp.getGrayHeight());
			Log.i("CameraPreview", "========"+nRet);
			/*
			 * 返回值 < 0 : 程序出错 0: 拍照成功，可以下一步 1: 人脸面部大小不合适 2: 人脸姿态不合适 3: 人脸面部位置不适中 4:
			 * 检测到多个人脸 5: 检测到非人脸
			 */
			if (nRet < 0)// 程序错误
			{
				Toast.makeText(
						this,
						getResources().getString(
								MResource.getIdByName(this,"string","picture_error")),
						Toast.LENGTH_SHORT).show();
			} else if (nRet == 0)// 人脸校验通过
			{
				return true;
			} else if (nRet == 1)// 人脸面部大小不合适
			{
				Toast.makeText(
						this,
						getResources().getString(
								MResource.getIdByName(this,"string","picture_face_size")),
						Toast.LENGTH_SHORT).show();
			} else if (nRet == 2)// 人脸姿态不合适
			{
				Toast.makeText(this,getResources().getString(MResource.getIdByName(this,"string","picture_face_pose")), Toast.LENGTH_SHORT).show();
			} else if (nRet == 3)// 人脸面部位置不适中
			{
				Toast.makeText(
						this,
						getResources().getString(
								MResource.getIdByName(this,"string","picture_face_position")),
						Toast.LENGTH_SHORT).show();
			} else if (nRet == 4)// 检测到多个人脸
			{
				Toast.makeText(this,getResources().getString(MResource.getIdByName(this,"string","picture_face_more")), Toast.LENGTH_SHORT).show();
			} else if (nRet == 5)// 检测到非人脸
			{
				Toast.makeText(
						this,
						getResources().getString(
								MResource.getIdByName(this,"string","picture_face_none")),
						Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	public static int DST_CENTER_RECT_WIDTH;
	public static int DST_CENTER_RECT_HEIGHT;

	/**
	 * With a view of positive size, the rectangle is centred on that view; otherwise it is centred
	 * on the screen. Example: on a 1080x1920 screen with width 720 and height 960, left = 540-360
	 * = 180 and top = 960-480 = 480, giving (180,480,900,1440).
	 */
	private Rect _createCenterScreenRect(int width, int height, View view) {
		Log.i("CameraPreview", "目标矩形宽高 w：" + width + " h:" + height);
		int left = 0;
		int top = 0;
		if (view != null && view.getHeight() > 0 && view.getWidth() > 0) {
			left = view.getWidth() / 2 + view.getLeft() - width / 2;
			top = view.getHeight() / 2 + view.getTop() - width / 2;
		} else {
			left = DisplayUtil.getScreenMetrics(this).x / 2 - width / 2;
			top = DisplayUtil.getScreenMetrics(this).y / 2 - height / 2;
		}
		int right = left + width;
		int bottom = top + height;

		Log.i("CameraPreview", "目标矩形：" + left + ":" + top + ":" + right
				+ ":" + bottom);
		return new Rect(left, top,
				right, bottom);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu is empty.
		return true;
	}
	private boolean showFaceReg() {
		SharedPreferences settings = getSharedPreferences("alderel_settings", Context.MODE_PRIVATE);

		int reg=settings.getInt("faceregpicture",-1);

		// The default of -1 means the key is absent; setGuided writes 1, so the guide is not shown
		// again.
		return reg==-1?true:false;
	}

	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = getWindowManager();

		// Full-screen layout parameters at the origin, so the guide covers the whole window.
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;

		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		mFloatLayout = (LinearLayout) getLayoutInflater().inflate(
				MResource.getIdByName(this,"layout","face_reg_picture"), null);

		// The overlay is added to the window manager above the activity and stays until reg_btn is
		// tapped or the activity is destroyed.
		mWindowManager.addView(mFloatLayout, wmParams);
		mFloatView=(ImageView) mFloatLayout.findViewById(MResource.getIdByName(this,"id","reg_btn"));
		// Tapping the guide removes it and records that it was seen; the null check keeps a second
		// tap from removing the view twice.
		mFloatView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mFloatLayout != null) {
					mWindowManager.removeView(mFloatLayout);
					mFloatLayout = null;

					setGuided();//标记为已经引导
				}



			}
		});

	}
	private void setGuided() {
		SharedPreferences settings = getSharedPreferences("alderel_settings", Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("faceregpicture", 1);
			// commit writes synchronously; any exception only shows a toast.
			editor.commit();
		} catch (Exception e){
			Toast.makeText(this, "获取应用程序版本号失败!", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Decodes a Base64 image string to bytes, stores them as the self photo, then follows the same
	 * exit as the next button.
	 */
	private void setSelfPhoto(String strImgBase64) {
		if (InvokeSoLib.getInstance() != null) {
			byte[] imgbytes = Base64ImgUtil.GenerateImageByte(strImgBase64);
			InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(imgbytes);
		}
		showNextActivity();
	}
	private void showNextActivity() {
		// Reuses the launching intent, with its existing extras, retargeted to AuthActivity;
		// putExtras merges this bundle into those extras.
		Intent intent = this.getIntent();
		intent.setClass(this, AuthActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("stylePosition", stylePosition);
		bundle.putInt("styleColor", styleColor);
		bundle.putInt("styleVoice", styleVoice);

		bundle.putString("certtype", strCertType);
		bundle.putString("validity", strValidity);
		bundle.putString("certpwd", strCertpwd);
		// The key is added only when face auth was requested, matching the presence test in
		// onCreate.
		if (isFaceAuth) {
			bundle.putString("isFaceAuth", "dao");//人脸认证
		}
		intent.putExtras(bundle);
		this.startActivity(intent);
		// finish removes this screen, so Back from AuthActivity does not return here.
		finish();
	}




}
