/*
 * Runs a face-capture screen that drives the front camera (or the back one when no front camera
 * exists), feeds each preview frame to a liveness Detector, and uses a FaceQualityManager to coach
 * the user until a frame passes every quality check. On the first passing frame it stops the
 * preview, writes a best-face image to the app's external "rlsb" folder, and shows a bar to retake
 * or upload it. Uploading sends the file to the server's media endpoint and then registers the
 * returned media id. Liveness callbacks save the best and environment images and step through the
 * action list, and every exit path reports back through setResult with "isSuccess" and, where
 * relevant, failure counters. Camera, detector and surface state are shared across the lifecycle
 * callbacks, so onResume must open the camera before the surface callback starts preview and
 * detection.
 */
package com.megvii.livenesslib;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.EMobileTask;
import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.FaceQualityManager;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import com.megvii.livenessdetection.bean.FaceInfo;
import com.megvii.livenesslib.util.ConUtil;
import com.megvii.livenesslib.util.DialogUtil;
import com.megvii.livenesslib.util.ICamera;
import com.megvii.livenesslib.util.IDetection;
import com.megvii.livenesslib.util.IFile;
import com.megvii.livenesslib.util.Screen;
import com.megvii.livenesslib.util.SensorUtil;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.WaveView;
import com.talrilia.imkit.widget.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 人脸采集Activity
 */
public class CollectionLivenessActivity extends BaseFaceActivity implements Camera.PreviewCallback, Detector.DetectionListener
        , TextureView.SurfaceTextureListener, View.OnClickListener {
	/**
	 * Path of the saved best-face image from onDetectionSuccess; handleResult treats an empty
	 * value as an upload failure and deletes the file when it finishes.
	 */
	String filePath = "";
	/**
	 * Path of the saved environment image; it is written by onDetectionSuccess or getEnvFile, and
	 * an empty value makes handleResult report an image upload failure.
	 */
	String env_filePath = "";
	/**
	 * Seeded from the launching intent and returned, incremented, on each liveness failure; the
	 * failure toast only appears once it exceeds 3.
	 */
	private int liveFailedCount;//活体检测失败次数
	/**
	 * Seeded from the launching intent and incremented when the server status is not "1"; the
	 * message toast only appears once it exceeds 1.
	 */
	private int vertifyFailedCount;//验证失败次数
	/**
	 * Current water level of the wave view, starting at 0.2; handleResult's handler only raises
	 * it, up to a maximum of 1.
	 */
	float degress = 0.2f;
	private String delta = "";

	private TextView person_msg;
	private View collection_bottom;
	private View re_collection;
	private View complete_text;


	private	FaceQualityUtil faceQualityUtil;

	/**
	 * Defaults to true, so a failure while querying cameras in onCreate still leads to
	 * front-camera handling.
	 */
	private boolean hasFontCammer = true;

	private AlertDialog dialog;
	private TextureView camerapreview;
	private View loading_layout;
	private TextView loading;
	private WaveView waveView;
	private AnimatorSet mAnimatorSet;
	private Camera mCamera;
	private Detector mDetector;
	private DialogUtil mDialogUtil;
	private FaceMask mFaceMask;
	private FaceQualityManager mFaceQualityManager;
	private ICamera mICamera;
	private IDetection mIDetection;
	private IFile mIFile;
	private ProgressBar mProgressBar;
	private String mSession;
	private Handler mainHandler;
	private TextView promptText;
	private RelativeLayout rootView;
	private SensorUtil mSensorUtil;
	private View mHeadViewLinear;
	private LinearLayout mTimeoutLinear;
	private TextView mTimeoutText;
	/**
	 * Frame counter that throttles prompts: it rises on every quality-checked frame, and a prompt
	 * is only shown after it passes 10, when it is reset to 0.
	 */
	private int mFailFrame = 0;
	/**
	 * Index into mIDetection.mDetectionSteps of the action currently being checked.
	 */
	private int mCurStep = 0;
	private boolean mHasSurface = false;


	/**
	 * Scans the cameras for a front-facing one. When the loop ends without a break, i equals the
	 * camera count, so hasFontCammer becomes false and a toast reports the failure. Views are then
	 * set up in init, and the detector is built in initData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_collection_layout);
		faceQualityUtil = new FaceQualityUtil();
		try{
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int i = 0;
			for (; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					break;
				}
			}
			if (i == Camera.getNumberOfCameras()) {
				hasFontCammer = false;
				ActivityUtil.DisplayToast(this,getString(R.string.open_cammer_failed));
			}

		}catch (Exception e){
			e.printStackTrace();
			hasFontCammer = true;
		}

		init();
		initData();
	}

	/**
	 * Shared exit prompt. The dialog is built once and reused, and it is shared with the back key
	 * handler, so whichever path creates it first sets the negative button's label. Confirming
	 * returns RESULT_OK with isSuccess false and isCancle true.
	 */
	@Override
	public void onClick(View view) {
		if(dialog==null){
			(dialog = new AlertDialog(this)).builder();
			dialog.setMsg(getString(R.string.quit_face_collection) );
			dialog.setTitle(getString(R.string.tip));
			dialog.setCancelable(false);
			dialog.setNegativeButton(getString(R.string.cancle), new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			dialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("isSuccess", false);
					intent.putExtra("isCancle", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
		dialog.show();
	}

	/**
	 * Binds the views and wires the retake and upload buttons. It reads the failure counters from
	 * the intent, starts the endless wave animation and creates the camera, detection and file
	 * helpers that the lifecycle callbacks use later.
	 */
	private void init() {
		person_msg = (TextView) findViewById(R.id.person_msg);
		try {
			person_msg.setText(WeaverApplication.config.contacts.userName);
		}catch (Exception e){
			e.printStackTrace();
		}


		collection_bottom = findViewById(R.id.collection_bottom);
		re_collection = findViewById(R.id.re_collection);
		re_collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Raising isWaitting first makes onPreviewFrame drop frames while the preview
					// restarts. Clearing hasCollectionImage lets faceInfoChecker capture a new
					// image.
					isWaitting = true;
					promptText.setText("");
					hasCollectionImage = false;
					collection_bottom.setVisibility(View.GONE);
					mICamera.startPreview(camerapreview.getSurfaceTexture());
					EMobileTask.doAsync(CollectionLivenessActivity.this,null,getString(R.string.uploading), new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							try {
								// A fixed 2.5-second pause before detection restarts. The returned
								// value is ignored by the callback.
								Thread.sleep(2500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					}, new com.ecology.view.task.Callback<Boolean>() {
						@Override
						public void onCallback(Boolean aBoolean) {
							// Detection is re-armed only after the delay, and frames are accepted
							// again only after that.
							mICamera.actionDetect(CollectionLivenessActivity.this);
							isWaitting = false;
						}
					}, new com.ecology.view.task.Callback<Exception>() {
						@Override
						public void onCallback(Exception e) {
						}
					});
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		complete_text = findViewById(R.id.complete_text);
		complete_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				promptText.setText(R.string.uploading_face);
				// Two-step upload on a worker task. First the image file goes to the media upload
				// endpoint. When its errcode is "0", the returned media_id is passed to the face
				// formation endpoint. Only when both return errcode "0" is the local file deleted
				// and true returned. Otherwise errmsg is set to "(code):message" from whichever
				// response failed, for the callback to show.
				EMobileTask.doAsync(CollectionLivenessActivity.this, null, getString(R.string.uploading), new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						try {
							String url = WeaverApplication.config.contacts.server+"/api/media/upload?type=image&from=face";
							JSONObject result = OkHttpHelper.getInstance(CollectionLivenessActivity.this).uploadImage(url,new File(collectionFilePath),null,null);
							String errcode = ActivityUtil.getDataFromJson(result, "errcode");

							if("0".equals(errcode)){
								String mediaId = ActivityUtil.getDataFromJson(result, "media_id");
								url = WeaverApplication.config.contacts.server + "/api/face/formation?avatar_mediaid="+mediaId;
								JSONObject resultObject = OkHttpHelper.getInstance(CollectionLivenessActivity.this).getAndGetJson(url);
								errcode = ActivityUtil.getDataFromJson(resultObject, "errcode");
								if("0".equals(errcode)){
									try {
										File f=new File(collectionFilePath);
										f.delete();
									} catch (Exception e) {
										e.printStackTrace();
									}
									return true;
								}
								errmsg = "("+errcode+"):"+ ActivityUtil.getDataFromJson(resultObject, "errmsg");
								return false;
							}
							errmsg = "("+errcode+"):"+ ActivityUtil.getDataFromJson(result, "errmsg");
							return false;

						} catch (Exception e) {
							throw e;
						}
					}
				}, new com.ecology.view.task.Callback<Boolean>() {
					@Override
					public void onCallback(Boolean aBoolean) {
						// On true, the activity finishes with isSuccess true. On false, it stays
						// open so the user can retake or retry, and shows the stored errmsg.
						if(aBoolean){
							promptText.setText(LanguageUtil.getText(CollectionLivenessActivity.this,"upload_success"));
							ActivityUtil.DisplayToast(CollectionLivenessActivity.this, LanguageUtil.getText(CollectionLivenessActivity.this,"upload_success"));
							Intent intent = new Intent();
							intent.putExtra("isSuccess", true);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							promptText.setText(R.string.upload_failure);
							ActivityUtil.DisplayToast(CollectionLivenessActivity.this,errmsg);
						}
					}
				}, new com.ecology.view.task.Callback<Exception>() {
					@Override
					public void onCallback(Exception e) {
						promptText.setText(R.string.upload_failure);
						ExceptionWorkAndToast.ExceptionToast(CollectionLivenessActivity.this, e);
					}
				}, false, true);
			}
		});

		Intent intent = getIntent();
		vertifyFailedCount = intent.getIntExtra("vertifyFailedCount", 0);
		liveFailedCount = intent.getIntExtra("liveFailedCount", 0);

		loading_layout = findViewById(R.id.loading_layout);
		loading = (TextView)findViewById(R.id.loading);
		waveView = (WaveView)findViewById(R.id.waveView);
		List<Animator> animators = new ArrayList<>();
		// Sweeps waveShiftRatio from 0 to 1 each second, linearly, and repeats forever; onDestroy
		// cancels it through mAnimatorSet.
		ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
		waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
		waveShiftAnim.setDuration(1000);
		waveShiftAnim.setInterpolator(new LinearInterpolator());
		animators.add(waveShiftAnim);

		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playTogether(animators);

		waveView.setShowWave(true);
		if (mAnimatorSet != null) {
			mAnimatorSet.start();
		}

		findViewById(R.id.close).setVisibility(View.INVISIBLE);

		mSensorUtil = new SensorUtil(this);
		Screen.initialize(this);
		// The session string is a formatted start time and becomes the key for failure logs
		// written in onDetectionFailed.
		mSession = ConUtil.getFormatterTime(System.currentTimeMillis());
		mainHandler = new Handler();
		mIFile = new IFile();
		mDialogUtil = new DialogUtil(CollectionLivenessActivity.this);

		rootView = (RelativeLayout) findViewById(R.id.liveness_layout_rootRel);
		mIDetection = new IDetection(this, rootView);

		mFaceMask = (FaceMask) findViewById(R.id.liveness_layout_facemask);
		mICamera = new ICamera();

		promptText = (TextView) findViewById(R.id.liveness_layout_promptText);
		camerapreview = (TextureView) findViewById(R.id.liveness_layout_textureview);
		// Preview and detection start only from onSurfaceTextureAvailable, once the texture
		// exists.
		camerapreview.setSurfaceTextureListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.liveness_layout_progressbar);
		mProgressBar.setVisibility(View.INVISIBLE);

		mHeadViewLinear = findViewById(R.id.liveness_layout_bottom_tips_head);
		mHeadViewLinear.setVisibility(View.VISIBLE);
		mTimeoutLinear = (LinearLayout) findViewById(R.id.detection_step_timeoutLinear);
		mTimeoutText = (TextView) findViewById(R.id.detection_step_timeout);
	}


	/**
	 * The back key shows the same confirm dialog as onClick and returns true to consume the press,
	 * so the activity does not close without confirmation. Other keys fall through to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(dialog==null){
				(dialog = new AlertDialog(this)).builder();
				dialog.setMsg(getString(R.string.quit_face_collection) );
				dialog.setTitle(getString(R.string.tip));
				dialog.setCancelable(false);
				dialog.setNegativeButton(getString(R.string.pl_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				});
				dialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.putExtra("isSuccess", false);
						intent.putExtra("isCancle", true);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the preview callback before stopping, so no frame arrives during release, then nulls
	 * the field so a second call does nothing.
	 */
	private void freeCameraResource() {
		try{
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 初始化Views和detector
	 */
	private void initData() {

		// Sets up the detection views, then builds a Detector with a 20-second timeout per action
		// and loads the model; if init fails, a dialog is shown and the activity stays open.
		mIDetection.viewsInit();

		DetectionConfig detectionConfig = new DetectionConfig.Builder()
				.setDetectionTimeout(20 * 1000) // 超时时间,单位毫秒
				.build();
		mDetector = new Detector(this, detectionConfig);
		String model = ConUtil.readModel(this);
		boolean initSuccess = mDetector.init(this, model, "");
		if (!initSuccess) {
			mDialogUtil.showDialog(getString(R.string.check_failed));
		}
		//在子线程初始化动画
		new Thread(new Runnable() {
			@Override
			public void run() {
				mIDetection.animationInit();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing isHandleStart lets handleStart run once again after each resume.
		isHandleStart = false;
		mCamera = mICamera.openCamera(this);// 打开摄像头
		if (mCamera != null) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			// The scan stops at the first camera with the wanted facing. If none matches,
			// cameraInfo keeps the data of the last camera checked. That facing decides whether
			// the face mask is drawn mirrored for a front camera.
			int wantFacing = hasFontCammer ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
			for (int c = 0; c < Camera.getNumberOfCameras(); c++) {
				Camera.getCameraInfo(c, cameraInfo);
				if (cameraInfo.facing == wantFacing) {
					break;
				}
			}
			mFaceMask.setFrontal(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

			RelativeLayout.LayoutParams params = mICamera.getLayoutParam();
			camerapreview.setLayoutParams(params);
			mFaceMask.setLayoutParams(params);
			// Quality thresholds of 0.5, with faces larger than half the frame flagged as too
			// large. A new manager is created on every resume.
			mFaceQualityManager = new FaceQualityManager(0.5f, 0.5f);
			mFaceQualityManager.faceMaxSizeRatioThreshold = 0.5f;
			mIDetection.mCurShowIndex = -1;
			// The preview height is kept for faceQualityUtil.getBestImage when an image is
			// captured.
			cammerHeight = params.height;
		} else {
			mDialogUtil.showDialog(getString(R.string.open_cammer_failed));
		}
	}

	/**
	 * Runs once per resume because of isHandleStart. It slides the tip header out and the first
	 * action view in, shows the countdown after the slide-out ends, and posts mTimeoutRunnable to
	 * start the session. jsonObject is reset to one holding an empty "imgs" array.
	 */
	private void handleStart() {
		if (isHandleStart) {
			return;
		}
		isHandleStart = true;
		Animation rightIn = AnimationUtils.loadAnimation(this, R.anim.liveness_rightin);
		Animation leftOut = AnimationUtils.loadAnimation(this, R.anim.liveness_leftout);
		mHeadViewLinear.startAnimation(leftOut);
		mIDetection.mAnimViews[0].setVisibility(View.VISIBLE);
		mIDetection.mAnimViews[0].startAnimation(rightIn);
		leftOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mTimeoutLinear.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mainHandler.post(mTimeoutRunnable);
		try{
			jsonObject = new JSONObject();
			JSONArray imgs = new JSONArray();
			jsonObject.put("imgs",imgs);
		}catch (JSONException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Starts the detection session and switches to the first action with a 10 ms delay; it is
	 * skipped when no action list exists.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			initDetecteSession();
			if (mIDetection.mDetectionSteps != null) {
				changeType(mIDetection.mDetectionSteps.get(0), 10);
			}
		}
	};

	/**
	 * 初始化检测会话：隐藏进度条，重置动作序列和检测器
	 */
	private void initDetecteSession() {
		// Does nothing while the camera is closed. Otherwise it rebuilds the action list, returns
		// to step 0, and resets the detector to the first action.
		if (mICamera.mCamera == null) {
			return;
		}
		mProgressBar.setVisibility(View.INVISIBLE);
		mIDetection.detectionTypeInit();
		mCurStep = 0;
		mDetector.reset();
		mDetector.changeDetectionType(mIDetection.mDetectionSteps.get(mCurStep));
	}

	private boolean isWaitting = false;
	@Override
	public void onPreviewFrame(byte[] imgData, Camera camera) {
		// Frames are dropped while a retake is pending.
		if (isWaitting) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		Camera.Size size = params.getPreviewSize();
		if (hasFontCammer) {
			// The rotation passed to the detector depends on the lens. For a camera angle of 270,
			// the front lens gets 360 - 270 = 90 and the back lens gets 180 - 270 = -90.
			this.mDetector.doDetection(imgData, size.width, size.height, 360 - mICamera.getCameraAngle(CollectionLivenessActivity.this));
		} else {
			this.mDetector.doDetection(imgData, size.width, size.height, 180 - mICamera.getCameraAngle(CollectionLivenessActivity.this));
		}
	}

	//活体通过后的环境照片
	private void getEnvFile(){
		// Writes the detector's "image_env" bytes to a timestamped file in the external "rlsb"
		// folder and records its path in env_filePath. Nothing is written unless external storage
		// is mounted, and write errors are ignored apart from closing the stream.
		try {
			FaceIDDataStruct faceIDDataStruct = mDetector.getFaceIDDataStruct();

			HashMap<String, byte[]> endResult = (HashMap<String, byte[]>) faceIDDataStruct.images;
			byte[] bytes_one = endResult.get("image_env");
			FileOutputStream os = null;
			try {
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				long time = System.currentTimeMillis();
				String date = sDateFormat.format(new Date());
				String fileName = "crash-" + date + "-" + time + "_image_env.png";
				String app_dir = Environment.getExternalStorageDirectory().getPath() + File.separator
						+ "Android" + File.separator + "data" + File.separator + this.getPackageName()
						+ File.separator + "rlsb" + File.separator;
				env_filePath = app_dir + fileName;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File dir = new File(app_dir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					os = new FileOutputStream(env_filePath);
					os.write(bytes_one);
				}
			} catch (Exception e) {
				// 保存失败时忽略
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when an action passes. It saves the best and environment images and stores the delta,
	 * then advances mCurStep. With a one-action list, mCurStep goes from 0 to 1, and 1 >= 1 both
	 * triggers handleResult(success) and returns DONE. With more actions, it switches the UI and
	 * returns the next action type to the detector.
	 */
	@Override
	public Detector.DetectionType onDetectionSuccess(DetectionFrame validFrame) {
		FaceIDDataStruct faceIDDataStruct = mDetector.getFaceIDDataStruct();
		HashMap<String, byte[]> images = (HashMap<String, byte[]>) faceIDDataStruct.images;
		delta = faceIDDataStruct.delta;

		//保存最佳人脸照片
		byte[] bestImage = images.get("image_best");
		FileOutputStream os = null;
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			long time = System.currentTimeMillis();
			String date = sDateFormat.format(new Date());
			String fileName = "crash-" + date + "-" + time + ".png";
			String app_dir = Environment.getExternalStorageDirectory().getPath() + File.separator
					+ "Android" + File.separator + "data" + File.separator + this.getPackageName()
					+ File.separator + "rlsb" + File.separator;
			// filePath is set before the mount check, so it is non-empty even when the write is
			// skipped or fails.
			filePath = app_dir + fileName;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dir = new File(app_dir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				os = new FileOutputStream(filePath);
				os.write(bestImage);
			}
		} catch (Exception e) {
			// 保存失败时忽略
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		//保存环境照片
		byte[] envImage = images.get("image_env");
		FileOutputStream envOs = null;
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			long time = System.currentTimeMillis();
			String date = sDateFormat.format(new Date());
			String fileName = "crash-" + date + "-" + time + "_image_env.png";
			String app_dir = Environment.getExternalStorageDirectory().getPath() + File.separator
					+ "Android" + File.separator + "data" + File.separator + this.getPackageName()
					+ File.separator + "rlsb" + File.separator;
			// Same folder and timestamp scheme as the best image, with an "_image_env" suffix so
			// the two names differ.
			env_filePath = app_dir + fileName;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dir = new File(app_dir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				envOs = new FileOutputStream(env_filePath);
				envOs.write(envImage);
			}
		} catch (Exception e) {
			// 保存失败时忽略
		} finally {
			if (envOs != null) {
				try {
					envOs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		mCurStep++;
		// Clears the mask overlay between actions.
		mFaceMask.setFaceInfo(null);
		if (mCurStep >= mIDetection.mDetectionSteps.size()) {
			mProgressBar.setVisibility(View.INVISIBLE);
			handleResult(R.string.verify_success, true);
		} else {
			changeType(mIDetection.mDetectionSteps.get(mCurStep), 10);
		}
		return mCurStep >= mIDetection.mDetectionSteps.size() ? Detector.DetectionType.DONE
				: mIDetection.mDetectionSteps.get(mCurStep);
	}

	@Override
	public void onDetectionFailed(final Detector.DetectionFailedType type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mIFile.saveLog(mSession, type.name());
			}
		}).start();
		int resourceID = R.string.liveness_detection_failed;
		switch (type) {
			case ACTIONBLEND:
				resourceID = R.string.liveness_detection_failed_action_blend;
				break;
			case NOTVIDEO:
				resourceID = R.string.liveness_detection_failed_not_video;
				break;
			case TIMEOUT:
				resourceID = R.string.liveness_detection_failed_timeout;
				break;
			default:
				break;
		}
		handleResult(resourceID, false);
	}

	@Override
	public void onFrameDetected(long timeout, DetectionFrame detectionFrame) {
		if (mSensorUtil.isVertical()) {
			faceOcclusion(detectionFrame);
			handleNotPass(timeout);
			mFaceMask.setFaceInfo(detectionFrame);
		} else {
			promptText.setText(R.string.hold_phone);
		}
	}

	/**
	 * Eye occlusion above 0.5 on either eye, or mouth occlusion above 0.5, returns early. This
	 * skips the quality check, so no image is captured while the face is covered. The matching
	 * prompt is throttled by mFailFrame.
	 */
	private void faceOcclusion(DetectionFrame detectionFrame) {
		mFailFrame++;
		if (detectionFrame != null) {
			FaceInfo faceInfo = detectionFrame.getFaceInfo();
			if (faceInfo != null) {
				// 眼睛被遮挡
				if (faceInfo.eyeLeftOcclusion > 0.5 || faceInfo.eyeRightOcclusion > 0.5) {
					if (mFailFrame > 10) {
						mFailFrame = 0;
						promptText.setText(R.string.cover_with_out_hand);
					}
					return;
				}
				// 嘴巴被遮挡
				if (faceInfo.mouthOcclusion > 0.5) {
					if (mFailFrame > 10) {
						mFailFrame = 0;
						promptText.setText(R.string.cover_with_out_mouse);
					}
					return;
				}
			}
		}
		// Only unoccluded frames, or frames with no face info, reach the quality manager.
		faceInfoChecker(mFaceQualityManager.feedFrame(detectionFrame), detectionFrame);
	}

	/**
	 * Failure text set on the upload worker and shown by its result callback.
	 */
	private String errmsg;

	/**
	 * Set once an image is captured, so later passing frames are ignored until a retake clears it.
	 */
	private boolean hasCollectionImage = false;

	private JSONObject jsonObject;

	/**
	 * Preview height from onResume, used to size the captured image.
	 */
	private int cammerHeight;

	/**
	 * File written by faceInfoChecker and uploaded by the complete button.
	 */
	private String collectionFilePath;

	/**
	 * Only the first reported quality error is turned into a prompt, and it is shown only when
	 * mFailFrame has passed 10. Not-found, deviated and incomplete faces share one message. A null
	 * or empty error list counts as a passing frame: the first one stops the preview, shows the
	 * bottom bar, and saves faceQualityUtil's best image to collectionFilePath.
	 */
	public void faceInfoChecker(List<FaceQualityManager.FaceQualityErrorType> errorTypeList, DetectionFrame detectionFrame) {
		try {
			if (errorTypeList != null && errorTypeList.size() != 0) {
				FaceQualityManager.FaceQualityErrorType errorType = errorTypeList.get(0);
				String promptMsg = "";
				if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_NOT_FOUND) {
					promptMsg = getString(R.string.see_your_face);
				} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_POS_DEVIATED) {
					promptMsg = getString(R.string.see_your_face);
				} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_NONINTEGRITY) {
					promptMsg = getString(R.string.see_your_face);
				} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_TOO_DARK) {
					promptMsg = getString(R.string.lighter);
				} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_TOO_BRIGHT) {
					promptMsg = getString(R.string.dark);
				} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_TOO_SMALL) {
					promptMsg = getString(R.string.closer);
				} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_TOO_LARGE) {
					promptMsg = getString(R.string.away);
				} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_TOO_BLURRY) {
					promptMsg = getString(R.string.Backlight);
				} else if (errorType == FaceQualityManager.FaceQualityErrorType.FACE_OUT_OF_RECT) {
					promptMsg = getString(R.string.center);
				}
				if (mFailFrame > 10) {
					mFailFrame = 0;
					promptText.setText(promptMsg);
				}
			} else {
				if (!hasCollectionImage) {
					hasCollectionImage = true;
					if (mCamera != null) {
						mCamera.stopPreview();
					}
					collection_bottom.setVisibility(View.VISIBLE);
					try {
						faceQualityUtil.faceQuality(detectionFrame);
						// getBestImage needs the faceQuality call on the same frame first, and it
						// fills dataFull from it.
						faceQualityUtil.getBestImage(cammerHeight);

						byte[] dataFull = faceQualityUtil.dataFull;
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
						long time = System.currentTimeMillis();
						String date = sDateFormat.format(new Date());
						String fileName = "crash-" + date + "-" + time + "_image_env.png";
						String app_dir = Environment.getExternalStorageDirectory().getPath() + File.separator
								+ "Android" + File.separator + "data" + File.separator + this.getPackageName()
								+ File.separator + "rlsb" + File.separator;
						collectionFilePath = app_dir + fileName;
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File dir = new File(app_dir);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							FileOutputStream os = null;
							try {
								os = new FileOutputStream(collectionFilePath);
								os.write(dataFull);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (os != null) {
									try {
										os.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch (Throwable e){
			throw e;
		}

	}

	/**
	 * On failure, it increments liveFailedCount, returns it with isSuccess false and finishes,
	 * with a toast only after more than three failures. On success, it stops the preview, shows
	 * the wave and loading text, and checks the outcome on a worker task. An empty string from
	 * that task means success; any other string is the error text.
	 */
	private void handleResult(int stringId, boolean success) {
		String message = getResources().getString(stringId);
		if (!success) {
			Intent intent = new Intent();
			intent.putExtra("liveFailedCount", ++liveFailedCount);
			intent.putExtra("isSuccess", false);

			setResult(RESULT_OK, intent);
			finish();
			if(liveFailedCount > 3)
				ActivityUtil.DisplayToast(CollectionLivenessActivity.this, message);
			return;
		}


		mCamera.stopPreview();//停止预览
		//检测通过后动画的展示
		waveView.setVisibility(View.VISIBLE);
		waveView.setWaterLevelRatio(degress);
		loading_layout.setVisibility(View.VISIBLE);
		loading.setText(R.string.in_verification);

		// Message 101 replaces the loading text with a welcome line. Any other message carries a
		// level as text, which is applied only when it is between the current level and 1, so the
		// water never drops. A value that cannot be parsed becomes 0 and is ignored.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 101){
					String userName = "";
					try {
						userName = WeaverApplication.config.contacts.userName;
					} catch (Exception e) {
						e.printStackTrace();
					}
					userName = userName+" "+getString(R.string.welcome_back);
					loading.setText(userName);
				}else{
					String bl = msg.obj.toString();
					float degress = NumberUtils.toFloat(bl,0f);
					boolean update = degress>=CollectionLivenessActivity.this.degress&&degress<=1;
					if(update){
						CollectionLivenessActivity.this.degress = degress;
						waveView.setWaterLevelRatio(CollectionLivenessActivity.this.degress);
					}
				}
			}
		};

		//验证结果的后续操作
		EMobileTask.doAsync(this, null, null, new Callable<String>() {
			@Override
			public String call() throws Exception {
				try {

					String errmsg = "";
					// Fails early when either saved image path is empty.
					if(StringUtil.isEmpty(filePath)||StringUtil.isEmpty(env_filePath)){
						//人脸识别上传人脸图像失败
						errmsg = getString(R.string.image_upload_failure);
						return errmsg;
					}

					if (jsonObject == null) {
						errmsg = getString(R.string.failed_to_get_data_form_server);
						return errmsg;
					}
					// Success needs a "result" object whose "status" is "1"; any other status
					// counts as a verification failure and uses the server description when there
					// is one.
					if (jsonObject != null && jsonObject.has("result")) {
						JSONObject result = jsonObject.getJSONObject("result");
						String status = ActivityUtil.getDataFromJson(result, "status");
						if ("1".equals(status)) {
							float dl = 0.2f;
							// Fills the wave from 0.2 in steps of 0.01, every 8 ms: about 80
							// messages over about 0.65 s. The first value sent is 0.21, and a last
							// value slightly above 1 is rejected by the handler. The welcome text
							// then shows for 600 ms.
							while (dl<=1){
								dl+=0.01;
								Message message=new Message();
								message.what=100;
								message.obj=dl+"";
								handler.sendMessage(message);
								Thread.sleep(8);
							}
							Message message=new Message();
							message.what=101;
							handler.sendMessage(message);
							Thread.sleep(600);
							errmsg="";
						} else {
							vertifyFailedCount++;
							errmsg = ActivityUtil.getDataFromJson(result, "description");
							if (StringUtil.isEmpty(errmsg)) {
								//人脸验证失败
								errmsg = getString(R.string.face_verification_failed);
							}
						}
					} else {
						//人脸验证失败
						errmsg = getString(R.string.face_verification_failed);
					}
					return errmsg;
				} catch (Exception e) {
					e.printStackTrace();
					throw e;

				}
			}
		}, new com.ecology.view.task.Callback<String>() {
			@Override
			public void onCallback(String value) {
				try{
					// Both saved images are deleted whatever the outcome.
					File f=new File(filePath);
					f.delete();
				}catch (Exception e){
					e.printStackTrace();
				}
				try{
					File f=new File(env_filePath);
					f.delete();
				}catch (Exception e){
					e.printStackTrace();
				}

				Intent intent = new Intent();
				if("".equals(value)){
					intent.putExtra("isSuccess", true);
				}else{
					//验证失败
					intent.putExtra("isSuccess", false);
					intent.putExtra("vertifyFailedCount", vertifyFailedCount);
					// On a verification failure, the message is shown only when the failure count
					// is above 1; the count is always returned in the intent.
					if(vertifyFailedCount > 1)
						ActivityUtil.DisplayToast(CollectionLivenessActivity.this, value);
				}

				setResult(RESULT_OK, intent);
				finish();
			}
		}, new com.ecology.view.task.Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				// On an exception, the images are deleted and the error is shown, but the activity
				// finishes without setting a result.
				try{
					File f=new File(filePath);
					f.delete();
				}catch (Exception e1){
					e1.printStackTrace();
				}
				try{
					File f=new File(env_filePath);
					f.delete();
				}catch (Exception e1){
					e1.printStackTrace();
				}

				ExceptionWorkAndToast.ExceptionToast(CollectionLivenessActivity.this, e);
				finish();
			}
		});
	}

	/**
	 * 切换动作类型
	 *
	 * @param type
	 * @param delayTime
	 */
	public void changeType(final Detector.DetectionType type, long delayTime) {
		// Delegates the action switch to the detection helper and clears the stale face overlay.
		mIDetection.changeType(type, delayTime);
		mFaceMask.setFaceInfo(null);
	}

	private boolean isHandleStart;

	/**
	 * Posts the remaining time in whole seconds to the countdown. For example, 15300 ms shows
	 * "15". Values of 0 or below leave the text unchanged.
	 */
	public void handleNotPass(final long timeLeft) {
		if (timeLeft > 0) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					mTimeoutText.setText("" + timeLeft / 1000);
				}
			});
		}
	}


	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// The flag must be set before doPreview, which returns early without it. The listener is
		// attached before detection starts so that no callback is missed.
		mHasSurface = true;
		doPreview();
		mDetector.setDetectionListener(this);
		mICamera.actionDetect(this);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning true tells TextureView to release the SurfaceTexture itself.
		mHasSurface = false;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

	}

	/**
	 * Preview starts only when a surface exists; a failure to start shows a toast instead of
	 * crashing.
	 */
	private void doPreview() {
		if (!mHasSurface) {
			return;
		}
		try {
			mICamera.startPreview(camerapreview.getSurfaceTexture());
		} catch (Exception e) {
			e.printStackTrace();
			ActivityUtil.DisplayToast(this, "打开相机失败");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the pending timeout runnable and countdown posts before the camera closes. The
		// activity then finishes with isSuccess false, so leaving the screen always ends the
		// capture.
		mainHandler.removeCallbacksAndMessages(null);
		mICamera.closeCamera();
		mCamera = null;

		Intent intent = new Intent();
		intent.putExtra("isSuccess", false);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels the wave animation and releases the detector, dialog, detection views and
		// sensor; mDetector is checked for null first.
		super.onDestroy();
		if (mAnimatorSet != null) {
			mAnimatorSet.cancel();
		}
		if (mDetector != null) {
			mDetector.release();
		}
		mDialogUtil.onDestory();
		mIDetection.onDestroy();
		mSensorUtil.release();
	}

	@Override
	public boolean canUseStatueBar() {
		return false;
	}

}
