/*
 * Hosts a QR code scanning screen that picks one of three scanner fragments (Zxing, Zbar or a
 * Huawei-kit scanner) from intent extras or a saved preference, and sends each decoded string
 * either back to the caller as an activity result or on to CommonRequest.ScanningRequest. onCreate
 * only sets the layout; view lookup, scanner choice, fragment creation and localized texts run 100
 * ms later, so the view fields and mode flags are unset before then. The isZxing/isZbar/isHwScan
 * flags chosen in initView then drive fragment creation, flash toggling, pinch zoom and the mode
 * popup. Images picked from the album are decoded through EMobileTask.doAsync and routed the same
 * way as camera scans, while choosing a mode in the popup saves it to preferences and closes the
 * screen.
 */
package weaver.fw.com.scanning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.simonlee.xcodescanner.core.CameraScanner;
import cn.simonlee.xcodescanner.core.OldCameraScanner;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.huawei.hms.hmsscankit.RemoteView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.PopNoRecordProxy;
import com.luck.picture.lib.tools.ToastUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.camera.CameraManager;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.talrilia.imkit.widget.AlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.NetVertifyUtil;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Serves as the click listener for the album, flashlight and top-right mode views; onClick tells
 * them apart by view id.
 */
public class ScanningActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Int extra: 1 returns the scan result to the caller through returnData, while any other
     * value, including the default 0 when absent, hands it to CommonRequest.ScanningRequest.
     * Whether this extra is present at all also decides, together with HIDE_CHANGE, if the mode
     * switch is shown.
     */
    public static final String NEED_RESULT = "need_result";
    /**
     * Boolean extra read only when NEED_RESULT is present; it defaults to true there, so a caller
     * that sets NEED_RESULT but omits this extra gets the mode switch hidden.
     */
    public static final String HIDE_CHANGE = "hide_change";
    /**
     * Honoured only when NEED_RESULT is 1; the value is compared with the lowercased ZXING, and
     * any other non-empty value selects the Huawei scanner.
     */
    public static final String H5_SCAN_STYLE = "h5_scan_style";
    /**
     * These mode names are stored as-is under the "scan_style" preference and shown as button
     * text; comparisons lowercase them because getScanStyle lowercases the stored value.
     */
    public static final String ZBAR = "Zbar";
    public static final String ZXING = "Zxing";
    public static final String HWSCAN = "hwScan";
    // 华为扫码使用bitmap字节流方式
    private static final boolean USE_HW_BITMAP_SCAN = true;
    /**
     * One callback instance is handed to every scanner fragment. A UDP network-verification code
     * is sent and closes the screen regardless of needResult; other codes follow needResult.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, final String result) {
            // Drops results that arrive once ActivityUtil reports this activity as destroyed, so
            // no request or result is issued for a dead screen.
            if (ActivityUtil.isActivityDestory(ScanningActivity.this)) return;
            if (NetVertifyUtil.isUdpQrCode(result)) {//网络验证二维码，发送后关闭页面
                NetVertifyUtil.sendQRcodeData(ScanningActivity.this, result);
                finish();
            } else {
                if (needResult == 1) { // H5扫码需要结果
                    returnData(result);
                } else { //交给扫码请求处理
                    try {
                        // A thrown exception is only logged, and this callback does not finish the
                        // activity on that branch.
                        CommonRequest.ScanningRequest(ScanningActivity.this,result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onAnalyzeFailed() {
            // Failure is reported with RESULT_OK and RESULT_TYPE set to RESULT_FAILED plus an
            // empty string, so a caller must read RESULT_TYPE, not the result code, to tell
            // failure from success.
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            bundle.putString(CodeUtils.RESULT_STRING, "");
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };
    private Activity activity;
    private ImageView open_light_image;
    private TextView open_light_text;
    private String open_light_str;
    private String close_light_str;
    private View open_light;
    private TextView rightTevTitle;// 右上角切换扫码方式
    private TextView tv_title;

    /**
     * Copied from the NEED_RESULT extra in initView; until that delayed call runs it stays 0.
     */
    private int needResult = 0;

    private boolean shouldHideAlbum;
    private boolean isZxing = false;//是否是zxing扫码
    private boolean isZbar = false;//是否是zbar扫码
    /**
     * At most one of these three flags is set. An unrecognised saved style leaves all of them
     * false, and initFragment, initMultiLanguage and showCreatePop then treat the screen as Huawei
     * mode.
     */
    private boolean isHwScan = false;

    /**
     * Only the Zbar and Huawei paths assign this field; the Zxing path commits a local
     * CaptureFragment, so in Zxing mode this field stays null.
     */
    private BaseScanFragment captureFragment;//统一的Fragment容器，三方扫码切换活是此处的实例改变

    /**
     * Captured in initView; 0 means not yet captured, which makes onConfigurationChanged skip its
     * rebuild.
     */
    private int screenLayout;// 屏幕布局信息，用来判断旋转屏幕
    private View changeFoldScreenTipView;


    /**
     * Posted 2000 ms after a screen-layout change; any pending copy is removed before reposting,
     * so back-to-back changes push the hide time out rather than hiding early.
     */
    private Runnable hideTips = new Runnable() {
        @Override
        public void run() {
            changeFoldScreenTipView.setVisibility(View.GONE);
        }
    };

    /**
     * for h5 调用扫码，为了直接跳转原生页面扫描拿到结果直接返回H5。
     */
    public static Intent getQRResultIntent(Context context) {
        // No H5_SCAN_STYLE is set here, so initView falls back to the saved preference;
        // HIDE_CHANGE false keeps the mode switch visible even though NEED_RESULT is present.
        Intent intent = new Intent(context, ScanningActivity.class);
        intent.putExtra(HIDE_CHANGE, false);
        intent.putExtra(NEED_RESULT, 1);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);
        //延迟初始化界面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initView();
                initMultiLanguage();
            }
        }, 100);
    }


    private void initView() {
        activity = this;
        screenLayout = getResources().getConfiguration().screenLayout;

        //决定扫码返回的Result
        Intent intent = getIntent();
        needResult = intent.getIntExtra(NEED_RESULT, 0); // 判断扫码的时候需要返回还是发送
        String h5ScanStyle = intent.getStringExtra(H5_SCAN_STYLE); //h5扫码风格，默认采用参数指定的风格

        // Example: needResult 1 with h5ScanStyle "zxing" selects Zxing, but "Zxing" fails the
        // exact equals against the lowercased constant and selects Huawei.
        if (needResult == 1 && !TextUtils.isEmpty(h5ScanStyle)) {
            //is h5 QR
            if (ZXING.toLowerCase().equals(h5ScanStyle)) {
                isZxing = true;
            } else {
                isHwScan = true;
            }
        } else {
            //is normal QR
            String str = getScanStyle();
            if (TextUtils.isEmpty(str)) {
                isHwScan = true;
            } else if (ZXING.toLowerCase().equals(str)) {
                isZxing = true;
            } else if (HWSCAN.toLowerCase().equals(str)) {
                isHwScan = true;
            } else if (ZBAR.toLowerCase().equals(str)) {
                isZbar = true;
            }
        }
        // The window gets FLAG_SECURE only when both the intent extra and the global config ask
        // for it; a null config never sets it.
        boolean noScreenRecord = intent.getBooleanExtra("and_no_screenshot", false);
        if (noScreenRecord && WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Hiding the album also hides the temp_width view alongside it, and no click listener is
        // attached in that case.
        shouldHideAlbum = intent.getBooleanExtra("shouldHideAlbum", false);

        //loading 界面
        changeFoldScreenTipView = findViewById(R.id.loading_layout);

        View albumView = findViewById(R.id.take_photo);
        if (shouldHideAlbum) {
            albumView.setVisibility(View.GONE);
            findViewById(R.id.temp_width).setVisibility(View.GONE);
        } else {
            albumView.setOnClickListener(this);
        }

        open_light = findViewById(R.id.open_light);
        open_light.setOnClickListener(this);

        open_light_text = findViewById(R.id.open_light_text);
        open_light_image = findViewById(R.id.open_light_image);

        tv_title = findViewById(R.id.tv_title);

        // Must run after the mode flags above are set, because initFragment picks the fragment
        // type from them.
        initFragment();
        rightTevTitle = findViewById(R.id.tv_right);
        // Any failure while reading or parsing the configured nav button colour, such as a
        // malformed string, falls back to a fixed blue.
        try {
            rightTevTitle.setTextColor(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
        } catch (Exception e) {
            e.printStackTrace();
            rightTevTitle.setTextColor(Color.parseColor("#2196F3"));
        }

        if ("en".equals(SsoLoginUtil.getCurrentLanguageTag(this))) { //英文下缩小字号
            rightTevTitle.setTextSize(12);
            tv_title.setTextSize(14);
        }

        // The switch is hidden only when NEED_RESULT is present and HIDE_CHANGE is not false.
        // Example: getQRResultIntent gives visible; a launch without NEED_RESULT gives visible
        // whatever HIDE_CHANGE says.
        if (intent.hasExtra(NEED_RESULT) && intent.getBooleanExtra(HIDE_CHANGE, true)) {
            rightTevTitle.setVisibility(View.INVISIBLE);
        } else {
            rightTevTitle.setVisibility(View.VISIBLE);
        }
        rightTevTitle.setOnClickListener(this);

    }

    /**
     * Uses replace on fl_my_container, so calling it again, as onConfigurationChanged does, swaps
     * in a fresh scanner rather than stacking one. commitAllowingStateLoss lets the commit go
     * through even after instance state has been saved.
     */
    private void initFragment() {
        if (isZxing) {
            //zxing相关配置
            CaptureFragment captureFragment = new CaptureFragment();
            int layoutId = R.layout.activity_scanning_camera;
            CodeUtils.setFragmentArgs(captureFragment, layoutId);
            captureFragment.setAnalyzeCallback(analyzeCallback);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commitAllowingStateLoss();
        } else {
            //处理华为或者ZBar扫描
            if (isZbar) {
                captureFragment = new ZbarCaptureFragment();
                CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_zbar_capture);
            } else {
                if (USE_HW_BITMAP_SCAN) {
                    captureFragment = new HwBitmapCaptureFragment();
                    CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_hw_scan);
                } else {
                    captureFragment = new HwCaptureFragment();
                    CodeUtils.setFragmentArgs(captureFragment, R.layout.activity_scanning_camera_hw);
                }
            }
            // The new instance gets the shared callback, so results from a rebuilt scanner follow
            // the same routing.
            captureFragment.setAnalyzeCallback(analyzeCallback);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_my_container,
                            captureFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //屏幕布局变化时显示提示并重新加载扫码界面
        try {
            int newScreenLayout = newConfig.screenLayout;
            // Example: unfolding a foldable changes screenLayout, so the tip shows for 2 s, the
            // scanner fragment is rebuilt and the new layout is stored. screenLayout is updated
            // only after initFragment succeeds, so an exception leaves the old value in place.
            if (screenLayout != 0 && screenLayout != newScreenLayout) {
                changeFoldScreenTipView.setVisibility(View.VISIBLE);
                changeFoldScreenTipView.removeCallbacks(hideTips);
                changeFoldScreenTipView.postDelayed(hideTips, 2000);
                initFragment();
                screenLayout = newScreenLayout;
            }
        } catch (Exception e) {
            // On failure the tip is hidden at once, since the pending hideTips may not have been
            // posted.
            if (changeFoldScreenTipView != null) {
                changeFoldScreenTipView.setVisibility(View.GONE);
            }
            e.printStackTrace();
        }

    }

    /**
     * Runs right after initView inside the same delayed runnable and relies on the mode flags and
     * rightTevTitle set there.
     */
    private void initMultiLanguage() {

        tv_title.setText(LanguageUtil.getText(this, "scan"));
        TextView localText = findViewById(R.id.tev_local_hint);

        //文案跟随扫码方式
        if (isZxing) {
            rightTevTitle.setText(ZXING);
        } else if (isZbar) {
            rightTevTitle.setText(ZBAR);
        } else {
            findViewById(R.id.tev_server_hint).setVisibility(View.GONE);
            localText.setVisibility(View.GONE);
            if (WeaverApplication.config.enable_hw_scan_default) {
                rightTevTitle.setText(LanguageUtil.getText(activity, "default_style"));
            } else {
                rightTevTitle.setText(LanguageUtil.getText(activity, "hw_scan"));
            }
        }
        localText.setText(LanguageUtil.getText(this, "scanning_hint"));
        ((TextView) findViewById(R.id.tev_album)).setText(LanguageUtil.getText(this, "album"));
        ((TextView) findViewById(R.id.open_light_text)).setText(LanguageUtil.getText(this, "flash_light"));
        // Cached for setFlashOperation, which switches the flashlight label between these two
        // strings.
        open_light_str = LanguageUtil.getText(this, "flash_light");
        close_light_str = LanguageUtil.getText(this, "flash_light");
        ((TextView) findViewById(R.id.tev_server_hint)).setText(LanguageUtil.getText(this, "scanning_scale"));

    }

    /**
     * Last measured distance between the first two fingers; the initial 1f is replaced at
     * ACTION_POINTER_DOWN before any move is compared.
     */
    private float oldDist = 1f;

    /**
     * 双指捏合变焦
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Single-finger events are ignored, and every event is consumed by returning true. Each
        // ACTION_MOVE changes zoom by one step whatever the distance change; example: spacing 200
        // to 210 px gives one zoom-in step.
        if (event.getPointerCount() >= 2) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // 不处理
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = getFingerSpacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newDist = getFingerSpacing(event);
                    if (newDist > oldDist) {
                        handleZoom(true, getCameraInstance());
                    } else if (newDist < oldDist) {
                        handleZoom(false, getCameraInstance());
                    }
                    oldDist = newDist;
                    break;
            }
        }
        return true;
    }

    /**
     * Zbar mode reaches the camera through OldCameraScanner and Zxing mode through the
     * CameraManager singleton; Huawei mode returns null, so pinch zoom has no effect there.
     */
    public Camera getCameraInstance() {
        Camera camera = null;
        if (isZbar) {
            if (captureFragment != null) {
                CameraScanner cameraScanner = ((ZbarCaptureFragment) captureFragment).getCameraScanner();
                if (cameraScanner != null) {
                    camera = ((OldCameraScanner) cameraScanner).getCamera();
                }
            }
        } else if (isZxing) {
            CameraManager manager = CameraManager.get();
            if (manager != null) {
                camera = manager.getCamera();
            }
        }
        return camera;
    }


    /**
     * Determine the space between the first two fingers
     */
    @SuppressWarnings("deprecation")
    private static float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * A null camera, as in Huawei mode, is a no-op.
     */
    private void handleZoom(boolean isZoomIn, Camera camera) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported()) {
                // Zoom is kept within 0..maxZoom; at either end the unchanged value is still
                // written back. Any camera exception is only logged.
                int maxZoom = params.getMaxZoom();
                int zoom = params.getZoom();
                if (isZoomIn) {
                    if (zoom < maxZoom) {
                        zoom++;
                    }
                } else if (zoom > 0) {
                    zoom--;
                }
                params.setZoom(zoom);
                camera.setParameters(params);
            } else {
                Log.i("ScanningActivity", "zoom not supported");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Theme colours fall back to 0 when TopMenuManager fails; they are copied into finals so
        // the dialog callbacks below can use them.
        if (v.getId() == R.id.take_photo) {
            int backGroundColor;
            try {
                backGroundColor = TopMenuManager.getManager().getBackGroundColor();
            } catch (Exception e) {
                e.printStackTrace();
                backGroundColor = 0;
            }
            final int finalBackGroundColor = backGroundColor;
            final boolean noScreen = WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot;

            int temp = 0;
            try {
                temp = TopMenuManager.getManager().getTitleColor();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final int finalTitleColor = temp;

            // On Android 11 and later the picker opens only with all-files access; otherwise a
            // dialog offers the system settings page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) { //检查文件管理权限的问题
                    gotoPictureSelectModel(noScreen, finalBackGroundColor, finalTitleColor);
                } else {
                    AlertDialog alertDialog = new AlertDialog(this).builder();
                    alertDialog.setTitle(LanguageUtil.getText(this, "tip"));
                    alertDialog.setMsg(LanguageUtil.getText(this, "request_file_persimisson"));
                    alertDialog.setCancelable(true);
                    alertDialog.setNegativeButton(LanguageUtil.getText(this, "cancel"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only shows a toast; the dialog is cancelable, so it can also
                            // be dismissed without either button.
                            ToastUtils.s(mContext, LanguageUtil.getText(ScanningActivity.this, "no_storage_permission"));
                        }
                    });
                    alertDialog.setPositiveButton(LanguageUtil.getText(this, "action_settings"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            try {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                //跳转特定应用的权限设置
                                intent.setData(Uri.parse("package:" + ActivityUtils.getTopActivity().getPackageName()));
                                // The returned request and result codes are ignored; the outcome
                                // is decided only by re-checking isExternalStorageManager after
                                // the settings page returns.
                                new AvoidOnResult(ActivityUtils.getTopActivity()).startForResult(intent, new AvoidOnResult.Callback() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        if (Environment.isExternalStorageManager()) {
                                            gotoPictureSelectModel(noScreen, finalBackGroundColor, finalTitleColor);
                                        } else {
                                            ToastUtils.s(mContext, LanguageUtil.getText(ScanningActivity.this, "no_storage_permission"));
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alertDialog.show();
                }
            } else {
                gotoPictureSelectModel(noScreen, finalBackGroundColor, finalTitleColor);
            }
        } else if (v.getId() == R.id.open_light) {
            try {
                setFlashOperation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.tv_right) {
            showCreatePop();
        }
    }

    /**
     * Opens a single-image gallery picker without the camera option; the pick comes back in
     * onActivityResult under PictureConfig.CHOOSE_REQUEST. Font size comes from the "currentIndex"
     * preference, defaulting to 1.
     */
    private void gotoPictureSelectModel(boolean noScreen, int backGroundColor, int finalTitleColor) {
        try {
            PictureSelector
                    .create(ScanningActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .isCamera(false)
                    .enableOriginalView(true)
                    .setNoScreen(noScreen)
                    .previewImage(true)
                    .unablePreviewEditMode(true)
                    .setStatusBarColorPrimaryDark(backGroundColor)//需要区别换肤
                    .setTitleTextColor(finalTitleColor)
                    .setFontSizeStyle(WeaverApplication.mPref.getInt("currentIndex", 1))
                    .selectionMode(PictureConfig.SINGLE)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requested flash state for the Zbar, Zxing and bitmap Huawei paths; the HwCaptureFragment
     * path reads the state from RemoteView instead.
     */
    private boolean isFlashOpened; //是否打开了闪光灯。

    /**
     * Branches in order: Zbar, Zxing, then the two Huawei fragment types; each handled branch
     * returns, and the Huawei branches are checked by the fragment's runtime type.
     */
    private void setFlashOperation() throws Exception {
        if (isZbar) {
            if (captureFragment != null) {
                CameraScanner cameraScanner = ((ZbarCaptureFragment) captureFragment).getCameraScanner();
                if (cameraScanner == null) {
                    return;
                }
                // The flag is flipped before the flash call, and the icon and label are updated
                // even when openFlash or closeFlash throws.
                if (isFlashOpened) {
                    isFlashOpened = false;
                    try {
                        cameraScanner.closeFlash();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    open_light_image.setImageResource(R.drawable.close_light);
                    open_light_text.setText(close_light_str);
                } else {
                    isFlashOpened = true;
                    try {
                        cameraScanner.openFlash();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    open_light_image.setImageResource(R.drawable.open_light);
                    open_light_text.setText(open_light_str);
                }
                return;
            }
        }

        if (isZxing) {
            CameraManager manager = CameraManager.get();
            if (manager == null) {
                return;
            }
            // flash returns a status string, empty meaning unsupported. The flag flips even then;
            // example: false, flash(true) returns empty, a toast shows, the flag becomes true and
            // the next tap requests flash(false).
            String lightStatus = manager.flash(!isFlashOpened);
            isFlashOpened = !isFlashOpened;

            if (StringUtil.isEmpty(lightStatus)) { //不支持闪光灯
                ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "not_support_light"));
            } else {
                // A status of "off" shows the open_light icon; any other non-empty status shows
                // close_light.
                if ("off".equals(lightStatus)) {
                    open_light_image.setImageResource(R.drawable.open_light);
                    open_light_text.setText(open_light_str);
                } else {
                    open_light_image.setImageResource(R.drawable.close_light);
                    open_light_text.setText(close_light_str);
                }
            }
            return;
        }

        if (captureFragment instanceof HwCaptureFragment) {
            RemoteView remoteView = ((HwCaptureFragment) captureFragment).getRemoteView();
            if (remoteView != null) {
                // getLightStatus is read before switchLight, so the icon shown matches the state
                // before the switch.
                if (remoteView.getLightStatus()) {
                    remoteView.switchLight();
                    open_light_image.setImageResource(R.drawable.open_light);
                    open_light_text.setText(open_light_str);
                } else {
                    remoteView.switchLight();
                    open_light_image.setImageResource(R.drawable.close_light);
                    open_light_text.setText(close_light_str);
                }
            }
        } else if (captureFragment instanceof HwBitmapCaptureFragment) {
            // Same contract as the Zxing branch: empty status means no flashlight, and the flag
            // flips either way.
            String lightStatus = ((HwBitmapCaptureFragment) captureFragment).flash(!isFlashOpened);
            isFlashOpened = !isFlashOpened;
            if (StringUtil.isEmpty(lightStatus)) { //不支持闪光灯
                ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "not_support_light"));
            } else {
                if ("off".equals(lightStatus)) {
                    open_light_image.setImageResource(R.drawable.open_light);
                    open_light_text.setText(open_light_str);
                } else {
                    open_light_image.setImageResource(R.drawable.close_light);
                    open_light_text.setText(close_light_str);
                }
            }
        }

    }

    /**
     * Built lazily on first show and reused, so its checkmarks and listeners are fixed at first
     * creation.
     */
    private PopupWindow createPop;

    private void showCreatePop() {
        if (createPop == null) {
            View popView = View.inflate(activity, R.layout.layout_scan_mode, null);
            View hwLayout = popView.findViewById(R.id.rel_hw_scan);
            View line2 = popView.findViewById(R.id.view_second_line);
            line2.setVisibility(View.VISIBLE);
            hwLayout.setVisibility(View.VISIBLE);

            // Two 45 dp rows plus 10 dp; example: at density 2.0 that is 90 * 2 + 20 = 200 px,
            // with a width of 300 px.
            int height = SizeUtils.dp2px(45) * 2 + SizeUtils.dp2px(10);
            createPop = new PopupWindow(popView, SizeUtils.dp2px(150),
                    height, true);
            createPop.setOutsideTouchable(false);
            createPop.setBackgroundDrawable(new BitmapDrawable());

            TextView tev_zx = popView.findViewById(R.id.tev_zxing);
            final ImageView img_zx_checked = popView.findViewById(R.id.img_zx_checked);
            TextView tev_zbar = popView.findViewById(R.id.tev_zbar);
            final ImageView imgZbarChecked = popView.findViewById(R.id.img_zbar_checked);

            TextView tevHwscan = popView.findViewById(R.id.tev_hw_scan);
            if (WeaverApplication.config.enable_hw_scan_default) {
                tevHwscan.setText(LanguageUtil.getText(activity, "default_style"));
            } else {
                tevHwscan.setText(LanguageUtil.getText(activity, "hw_scan"));
            }

            final ImageView imgHwscanChecked = popView.findViewById(R.id.img_hwscan_checked);

            // Checkmarks mirror the flags from initView; the flags do not change afterwards,
            // because every choice below finishes the activity.
            if (isZxing) {
                img_zx_checked.setVisibility(View.VISIBLE);
                imgZbarChecked.setVisibility(View.INVISIBLE);
                imgHwscanChecked.setVisibility(View.INVISIBLE);

            } else if (isZbar) {
                img_zx_checked.setVisibility(View.INVISIBLE);
                imgZbarChecked.setVisibility(View.VISIBLE);
                imgHwscanChecked.setVisibility(View.INVISIBLE);

            } else {
                img_zx_checked.setVisibility(View.INVISIBLE);
                imgZbarChecked.setVisibility(View.INVISIBLE);
                imgHwscanChecked.setVisibility(View.VISIBLE);
            }

            // Each option saves the style and then finishes the activity through dismissPop; the
            // new style applies on the next launch, through getScanStyle.
            popView.findViewById(R.id.rel_zxing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    img_zx_checked.setVisibility(View.VISIBLE);
                    imgZbarChecked.setVisibility(View.INVISIBLE);
                    imgHwscanChecked.setVisibility(View.INVISIBLE);
                    setZxingScan();
                    dismissPop();
                }
            });
            popView.findViewById(R.id.rel_zbar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    img_zx_checked.setVisibility(View.INVISIBLE);
                    imgZbarChecked.setVisibility(View.VISIBLE);
                    imgHwscanChecked.setVisibility(View.INVISIBLE);

                    setZbarScan();
                    dismissPop();
                }
            });

            hwLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    img_zx_checked.setVisibility(View.INVISIBLE);
                    imgZbarChecked.setVisibility(View.INVISIBLE);
                    imgHwscanChecked.setVisibility(View.VISIBLE);
                    setHwScan();
                    dismissPop();
                }
            });

        }
        // The no-record proxy is applied on every show, not just at creation.
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            PopNoRecordProxy.instance().noScreenRecord(createPop);
        }
        createPop.showAsDropDown(rightTevTitle);
    }

    /**
     * Selecting a mode closes the popup, shows a toast and ends the screen with RESULT_OK and no
     * data.
     */
    private void dismissPop() {
        if (createPop != null) {
            createPop.dismiss();
            ActivityUtil.DisplayShortToast(activity, LanguageUtil.getText(activity, "change_theme_success"));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //相册返回的图片进行解码
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList;
            try {
                selectList = PictureSelector.obtainMultipleResult(data);
                LocalMedia media = selectList.get(0);
                final String path = media.getPath();
                // The Callable decodes the file and then deletes the picker's image cache; the
                // success callback routes the text as a camera scan would; the error callback
                // toasts and clears the cache.
                EMobileTask.doAsync(this, null,
                        LanguageUtil.getText(this, "processing"),
                        new Callable<String>() {
                            @Override
                            public String call() {
                                String result = QRCodeDecoder.syncDecodeQRCode(path);
                                PictureFileUtils.deleteCacheDirFile(ScanningActivity.this, PictureMimeType.ofImage());
                                return result;
                            }
                        },
                        new Callback<String>() {
                            @Override
                            public void onCallback(String result) {
                                // An empty decode leaves the screen open with a not-found toast so
                                // the user can retry.
                                if (StringUtil.isEmpty(result)) {
                                    ActivityUtil.DisplayToast(ScanningActivity.this, LanguageUtil.getText(ScanningActivity.this, "notfindQR"));
                                } else {
                                    try {
                                        if (needResult == 1) {
                                            returnData(result);
                                        } else {
                                            CommonRequest.ScanningRequest(ScanningActivity.this,result);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        },
                        new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception e) {
                                ExceptionWorkAndToast.ExceptionToast(ScanningActivity.this, e);
                                PictureFileUtils.deleteCacheDirFile(ScanningActivity.this, PictureMimeType.ofImage());
                            }
                        }, false, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // super is called for every request code, including the album one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理h5扫码返回Result
     */
    private void returnData(String result) {
        // Success is reported with RESULT_SUCCESS and the decoded text, then the screen closes.
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
        bundle.putString(CodeUtils.RESULT_STRING, result);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public static void setZbarScan() {
        // Stores the mixed-case constant; getScanStyle lowercases it on read, so "Zbar" is later
        // compared as "zbar".
        WeaverApplication.mPref.edit().putString("scan_style", ZBAR).apply();
    }

    public static void setZxingScan() {
        WeaverApplication.mPref.edit().putString("scan_style", ZXING).apply();
    }

    public static void setHwScan() {
        WeaverApplication.mPref.edit().putString("scan_style", HWSCAN).apply();
    }

    /**
     * 读取保存的扫码方式（小写），未设置时为空字符串，读取异常时为zxing
     * @return String
     */
    public static String getScanStyle() {
        try {
            // Example: stored "hwScan" comes back as "hwscan", which matches HWSCAN.toLowerCase()
            // in initView.
            return WeaverApplication.mPref.getString("scan_style", "").toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ZXING.toLowerCase();
    }

}
