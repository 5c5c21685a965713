/*
 * Runs a camera liveness-check screen. onResume opens the preview, sizes the preview, face frame
 * and score bar from the screen height, and attaches mHandler to BodyCheckFlowInstance. OnMsg
 * routes that flow's messages by what code into hint text, action prompts with sounds and looping
 * frame animations, an animated 0–150 score, and the final result. A prompt with a positive value
 * reposts itself every five seconds until endCountDown clears it. Finishing records success in
 * CollectInfoInstance and the PersonTask extra, then opens ResultActivity with the incoming
 * extras; back publishes a cancel result through Result and wakes a thread waiting on
 * UniTrust.sLock.
 */
package com.drabetec.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.drabetec.bean.CollectInfoInstance;
import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.drabetec.instance.PictureBodyImpl;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.drabetec.so.InvokeSoLib;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.DisplayUtil;
import com.drabetec.util.Log;
import com.drabetec.util.MiniBitmap;
import com.drabetec.view.CameraView;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.struct.PersonTask;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;

import net.sf.json.JSONObject;

public class AuthActivity extends BaseActivity {

    /**
     * Score-bar background scaled to the screen; setParams replaces it and the previous one is
     * recycled only after the view shows the new bitmap.
     */
    private Bitmap mBmpProgressBg;
    /**
     * Face-frame overlay scaled to the preview width, managed the same way as mBmpProgressBg.
     */
    private Bitmap mBmpFace;
    private ImageView mFaceFrame;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws; setFeatureInt
        // must follow it to install the custom title layout.
        requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
        setContentView(MResource.getIdByName(this,"layout","jy_activity_auth"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,MResource.getIdByName(this,"layout","alderel_title"));
        TextView textView= (TextView) findViewById(MResource.getIdByName(this,"id","header_text"));
        textView.setText("活体检测");
        // runFrame reads these ids in consecutive pairs: 0–1 for the open-mouth tip, 2–3 for the
        // head-up tip, 4–5 for the eyes-closed tip.
        mImgIds = new int[] { MResource.getIdByName(this,"drawable","icon_mouse_normal")
                , MResource.getIdByName(this,"drawable","icon_mouse_open"),
                MResource.getIdByName(this,"drawable","icon_mouse_normal"),
                MResource.getIdByName(this,"drawable","icon_up_head"),
                MResource.getIdByName(this,"drawable","icon_mouse_normal"),
                MResource.getIdByName(this,"drawable","icon_eyes_closed")};
        initView();

        // The context-taking getInstance is called only when the no-argument one returns null, so
        // an existing instance is kept.
        if(PlaySoundInstance.getInstance()==null){
            PlaySoundInstance.getInstance(this);
        }
        if(SharedPrefCfgInstance.getInstance()==null){
            SharedPrefCfgInstance.getInstance(this);
        }
        if(InvokeSoLib.getInstance()!=null){
            InvokeSoLib.getInstance().Init();
        }
        mAccountDao = new AccountDao(this);


        // Only non-null extras replace the field defaults, so a missing certtype, validity or
        // certpwd stays "" and missing colors stay black and white.
        Bundle bundle = getIntent().getExtras();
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

            // Only the presence of this extra matters; its value is never read, and
            // parseFinishBodyCheck forwards the flag as "dao".
            if (bundle.getString("isFaceAuth") != null) {
                isFaceAuth = true;
            }

            // Color.parseColor throws IllegalArgumentException on an unrecognised color string, so
            // a malformed bgcolor or textcolor aborts onCreate.
            if (bundle.getString("bgcolor") != null) {
                strBGColor = bundle.getString("bgcolor");
                findViewById(MResource.getIdByName(this,"id","topbg")).setBackgroundColor(Color.parseColor(bundle.getString("bgcolor")));
            }

            if (bundle.getString("textcolor") != null) {
                strTextColor = bundle.getString("textcolor");
                TextView sTitle= (TextView) findViewById(MResource.getIdByName(this,"id","header_text"));
                sTitle.setTextColor(Color.parseColor(bundle.getString("textcolor")));
            }
        }
        stylePosition =1;
        styleColor = 1;
        styleVoice = 1;
    }



    /**
     * Set in onPause when sound was playing, so onResume restarts playback only in that case.
     */
    private boolean bBeforePauseTickPlay = false;

    // 动作帧容器
    private AnimationDrawable mTipAnim;
    /**
     * Null until onCreate fills it; runFrame indexes it directly.
     */
    private int[] mImgIds = null;

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so OnMsg may update views directly.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OnMsg(msg);
        }
    };
    private CameraView mCameraView;
    /**
     * The preview height is the screen height divided by this; widths derive from that height.
     */
    private static final int sHW_RATIO = 2;
    private ImageView mProgressBar;
    private TextView mProgress;
    private TextView mTxtOpAction;
    private TextView mTxthintMsg;
    private ImageView mActionTip;
    /**
     * Pixel length of the 150-point score scale; zero until onWindowFocusChanged reads it, so
     * scores arriving earlier produce no movement.
     */
    private float mProHeight;
    /**
     * True until the first score arrives, which animates from zero instead of from mCurindexT.
     */
    private boolean isFrist =true;
    /**
     * Last score shown by psrRangeTxt, capped at 150.
     */
    private int mCurindexT;
    /**
     * Kept across resumes, so a height found once is reused by later setParams calls.
     */
    private int mScreenHeight;
    private boolean mIsDao = false;
    private boolean mIsReset = false;
    private String mAccount = "";
    private AccountDao mAccountDao = null;

    private boolean mIsDownload = false;

    private int stylePosition =0;
    private int styleColor = 0;
    private int styleVoice = 1;
    private String  strCertType = "";
    private String  strValidity = "";
    private String  strCertpwd = "";
    private String strBGColor = "#000000";
    private String strTextColor = "#ffffff";
    private boolean isFaceAuth = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {// onCreate时，界面没完全展示就获取高度信息为零
            // psrRangeTxt and slide convert between this height and the 150-point score.
            mProHeight =mProgressBar.getHeight();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // initCameraView fails only when the layout has no camera view.
        if(!initCameraView()){
            App.ExitApp();
        }

        if(PlaySoundInstance.getInstance()!=null && !PlaySoundInstance.getInstance().IsInit()){
            PlaySoundInstance.getInstance().Init();
        }
        // onPause releases the check flow, so each resume re-attaches mHandler and re-initialises
        // the flow if needed.
        if(BodyCheckFlowInstance.getInstance()==null){
            BodyCheckFlowInstance.getInstance(this);
        }
        if(BodyCheckFlowInstance.getInstance()!=null){
            BodyCheckFlowInstance.getInstance().setHandler(mHandler);
            if(!BodyCheckFlowInstance.getInstance().IsInit())
                BodyCheckFlowInstance.getInstance().Init();
        }
        if(SharedPrefCfgInstance.getInstance()!=null && !SharedPrefCfgInstance.getInstance().IsInit()){
            SharedPrefCfgInstance.getInstance().Init();
        }

        // Resumes the sound that onPause interrupted, not one that had already stopped.
        if(bBeforePauseTickPlay){
            PlaySoundInstance.getInstance().startMediaPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The assignment records the playing state before pausing so onResume can restart it.
        if((bBeforePauseTickPlay=PlaySoundInstance.getInstance().IsMediaPlaying())){
            PlaySoundInstance.getInstance().pauseMediaPlay();
        }
        if(BodyCheckFlowInstance.getInstance()!=null){
            // The flow and camera are released on each pause and re-acquired in onResume.
            BodyCheckFlowInstance.getInstance().Release();
        }
        if(mCameraView!=null){
            mCameraView.releaseCamera();
        }
        // Drops any pending prompt repost so it cannot fire while the screen is paused.
        endCountDown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it goes through showExitFrame, which reports a cancel result,
        // rather than the default finish.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        showExitFrame();
    }

    private void showExitFrame() {
        // Cancellation is reported as returnCode 10030 with the message text in returnMsg.
        int tesultStatus = 1;
        String result = "操作取消";
        String bizResult = String.format("resultStatus=%s&result=%s",
                tesultStatus, result);
        JSONObject resultObj = new JSONObject();
        resultObj.put("returnCode", 10030);
        resultObj.put("returnMsg", result);
        // The result is stored before notify, so a thread woken from UniTrust.sLock finds it
        // already set.
        Result.setPayResult(resultObj.toString());
        // notify must be called while holding the monitor; it wakes one waiting thread.
        synchronized (UniTrust.sLock) {
            try {
                UniTrust.sLock.notify();
            } catch (Exception e) {

            }
        }
        finish();
    }

    /**
     * Created once and reused, so repeated resumes install the same PictureBodyImpl.
     */
    private Camera.PreviewCallback mPreviewCallback;
    private void initView() {
        mFaceFrame=(ImageView)findViewById(MResource.getIdByName(this,"id","face_frame"));

        mProgressBar = (ImageView) findViewById(MResource.getIdByName(this,"id","prograssbar"));// 范围图片

        mProgress = (TextView) findViewById(MResource.getIdByName(this,"id","action_range"));
        mActionTip = (ImageView) findViewById(MResource.getIdByName(this,"id","action_tip"));
        mTxtOpAction = (TextView)findViewById(MResource.getIdByName(this,"id","operation_msg"));
        mTxthintMsg = (TextView)findViewById(MResource.getIdByName(this,"id","hint_msg"));

    }

    private boolean initCameraView(){
        mCameraView = (CameraView) findViewById(MResource.getIdByName(this,"id","SurfaceView1"));
        if(mCameraView == null)
            return false;
        mCameraView.setFirstCameraId(1);
        mCameraView.setFullScreen(false);

        // A callback is installed only when the view has none, so a resume does not replace one
        // already set.
        if (mCameraView.getPreviewCallback() == null) {
            if (mPreviewCallback == null) {
                mPreviewCallback = new PictureBodyImpl(this, mCameraView);
            }
            mCameraView.setPreviewCallback(mPreviewCallback);
        }
        // A surface kept over a pause brings no new surfaceCreated, so the camera released in
        // onPause is opened here.
        if (mCameraView.getCamera() == null && mCameraView.getHolder().getSurface() != null
                && mCameraView.getHolder().getSurface().isValid()) {
            mCameraView.surfaceCreated(mCameraView.getHolder());
        }
        // Re-runs on every resume, re-decoding and rescaling both bitmaps.
        setParams();
        return true;
    }

    /**
     * 根据屏幕参数设置宽与高
     */
    private void setParams() {
        // A positive height stored in CollectInfoInstance takes priority; the display metrics are
        // used only when mScreenHeight is still not positive.
        if(CollectInfoInstance.getInstance()!=null &&  CollectInfoInstance.getInstance().getsHeight() > 0){
            mScreenHeight = CollectInfoInstance.getInstance().getsHeight();
        }
        if(mScreenHeight <= 0) {
            Point ss = DisplayUtil.getScreenMetrics(getApplicationContext());
            mScreenHeight =  ss.y;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCameraView.getLayoutParams();// 相机预览层
        // Integer division happens first; for a 1920-pixel screen the preview is 960 high and 720
        // wide, a 3:4 box.
        params.width = (int) (mScreenHeight / sHW_RATIO * 0.75);
        params.height = mScreenHeight / sHW_RATIO;
        mCameraView.setLayoutParams(params);


        // 人脸框
        ViewGroup.LayoutParams params1 = mFaceFrame.getLayoutParams();// 人脸框
        // Matches the preview width so the frame overlays the preview exactly.
        params1.width = (int) (mScreenHeight / sHW_RATIO * 0.75);
        mFaceFrame.setLayoutParams(params1);

        Bitmap oldFace = mBmpFace;
        mBmpFace=decodeRawBitmap("face_frame");
        mBmpFace = new MiniBitmap().resizeBitmap(mBmpFace,(int)(mScreenHeight / sHW_RATIO * 0.75));
        mFaceFrame.setImageBitmap(mBmpFace);
        // The old bitmap is recycled only after the view has the new one, and never when both are
        // the same object.
        if(oldFace != null && oldFace != mBmpFace && !oldFace.isRecycled()){
            oldFace.recycle();
        }

        // 范围
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();// 范围图片
        // For a 1920-pixel screen the bar is 960 * 0.8 = 768 pixels high, which later becomes
        // mProHeight.
        params2.height = (int) (mScreenHeight / sHW_RATIO * 0.8);
        mProgressBar.setLayoutParams(params2);
        Bitmap oldProgressBg = mBmpProgressBg;
        mBmpProgressBg=decodeRawBitmap("icon_progress_bar");
        mBmpProgressBg = new MiniBitmap().resizeBitmapY(mBmpProgressBg, (int)(mScreenHeight / sHW_RATIO * 0.8));
        mProgressBar.setImageBitmap(mBmpProgressBg);
        if(oldProgressBg != null && oldProgressBg != mBmpProgressBg && !oldProgressBg.isRecycled()){
            oldProgressBg.recycle();
        }
    }

    /**
     * Returns null when the resource cannot be decoded; a failure to close the stream is ignored.
     */
    private Bitmap decodeRawBitmap(String name) {
        // openRawResource reads the drawable file's bytes directly, so the decoded bitmap has no
        // density scaling; the MiniBitmap calls size it.
        InputStream in = getResources().openRawResource(MResource.getIdByName(this,"drawable",name));
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(PlaySoundInstance.getInstance()!=null){
            PlaySoundInstance.getInstance().Release();
        }
        if(SharedPrefCfgInstance.getInstance()!=null){
            SharedPrefCfgInstance.getInstance().Release();
        }
        // Recycles the bitmaps made by setParams once the activity is gone.
        if(!mBmpProgressBg.isRecycled()){
            mBmpProgressBg.recycle();
        }
        if(!mBmpFace.isRecycled()){
            mBmpFace.recycle();
        }
    }

    /**
     * msg.obj must be an Integer or null; a null value is ignored for every code, and any other
     * type throws ClassCastException.
     */
    private void OnMsg(Message msg) {
        Integer oText = (Integer) msg.obj;
        int what = msg.what;
        switch (what) {
            case 0:
                if (oText != null) {
                    parseHintMsg(oText);
                }
                break;
            // Positive values also start a five-second repost of this same message, so the prompt
            // text and sound repeat until another code calls endCountDown.
            case 1:
                if (oText != null) {
                    parseTargetOperationAction(oText);
                    if (oText > 0) {
                        endCountDown();
                        startCountDown(oText);// 开启定时器
                    }
                }
                break;
            case 3:
                if (oText != null) {
                    // Only values 0 and 1 stop the repeating prompt; other values are ignored.
                    if( oText.intValue() ==0 || oText.intValue() ==1) {
                        endCountDown();
                    }
                }
                break;
            case 5:

                if (oText != null) {
                    parseTotalCount(oText);

                }

                break;
            case 8:
                if (oText != null) {
                    // The raw score is handed to psrRangeTxt, which caps its animation at 150.
                    psrRangeTxt(oText);
                    Log.i("\ufffd\ufffd\ufffd\ufffd\ufffd\u0336\ufffd============"+oText);
                }
                break;
            case 9:
                if (oText != null) {
                    parseFinishBodyCheck(oText);
                    // endCountDown runs after the activity has been finished so no prompt repost
                    // outlives it.
                    endCountDown();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 描述：返回结果.
     *
     * @param version the version
     * @return the boolean
     */
    private boolean parseHintMsg(int version ) {
        // Negative codes and a missing hint view are rejected before any view changes.
        if( version < 0) {
            return false;
        }
        if( mTxthintMsg == null) {
            return false;
        }
        // Every accepted code switches the hint to the error color.
        mTxthintMsg.setTextColor(getResources().getColor(MResource.getIdByName(this,"color","desc_erro")));
        // Codes above 1 hide the action tip; codes 0 and 1 leave it as it is.
        if( version > 1 ) {
            mActionTip.setVisibility(View.INVISIBLE);
        }
        // Codes 2, 5, 6 and 7 stop the repeating prompt.
        if( version == 2 || version == 5 || version == 6 ||version == 7) {
            endCountDown();
        }
        if( version == 4 || version == 6 || version == 7 ) {
            mTxtOpAction.setText("");
            if( version == 4 ) {
                // Alpha is reset because code 6 fades the hint to 0.
                mTxthintMsg.setAlpha(1);
                mTxthintMsg.setText(MResource.getIdByName(this,"string","hint_msg_close_camera"));
                BodyCheckFlowInstance.getInstance().PlaySoundChanged(3, 0);
            }
            if( version == 6 ) {
                mTxthintMsg.setText(MResource.getIdByName(this,"string","hint_msg_nobody"));

                // The no-face hint shows briefly and fades out over 400 ms, leaving alpha at 0
                // until code 4 or 7 restores it.
                ObjectAnimator anim = ObjectAnimator.ofFloat(mTxthintMsg, "alpha", 1f, 0f);
                anim.setDuration(400);
                anim.start();
            }
            if( version == 7 ) {
                mTxthintMsg.setAlpha(1);
                mTxthintMsg.setText(MResource.getIdByName(this,"string","hint_msg_timeout"));
            }
        }else {
            // Any code other than 4, 6 and 7 clears the hint text.
            mTxthintMsg.setText("");
        }
        // Codes 2 and 3 also play a sound, with sound ids 1 and 4 respectively.
        if( version == 2 ) {
            BodyCheckFlowInstance.getInstance().PlaySoundChanged(1, 0);
        }
        if( version == 3 ) {
            BodyCheckFlowInstance.getInstance().PlaySoundChanged(4, 0);
        }

        return true;

    }

    /**
     * 描述：解析目标动作   .
     *
     * @param version the version
     * @return the boolean
     */
    private boolean parseTargetOperationAction(int version ) {
        if( version < 0) {
            return false;
        }
        if( mTxtOpAction == null) {
            return false;
        }
        // Every accepted code switches the prompt to the success color.
        mTxtOpAction.setTextColor(getResources().getColor(MResource.getIdByName(this,"color","desc_right")));
        if( version == 0) {
            mTxtOpAction.setText("");
        }else if( version == 1) {
            mTxtOpAction.setText(MResource.getIdByName(this,"string","operation_action_lefthead"));
        }else if( version == 2) {
            mTxtOpAction.setText(MResource.getIdByName(this,"string","operation_action_righthead"));
        }else if( version == 3) {
            // Because the repost loop calls this again every five seconds, the sound is replayed
            // along with the text.
            BodyCheckFlowInstance.getInstance().PlaySoundChanged(7, 0);
            mTxtOpAction.setText(MResource.getIdByName(this,"string","operation_action_uphead"));
            mActionTip.setVisibility(View.VISIBLE);
            runFrame(mActionTip, 1 ); // 点头为第二阶段所以是1
        }else if( version == 4) {
            mTxtOpAction.setText(MResource.getIdByName(this,"string","operation_action_downhead"));
        }else if( version == 5) {
            BodyCheckFlowInstance.getInstance().PlaySoundChanged(5, 0);
            mTxtOpAction.setText(MResource.getIdByName(this,"string","operation_action_openmouth"));
            mActionTip.setVisibility(View.VISIBLE);
            // Type 0 selects the first pair of mImgIds, the open-mouth frames.
            runFrame(mActionTip, 0 );
        }else if( version == 6) {
            BodyCheckFlowInstance.getInstance().PlaySoundChanged(6, 0);
            mTxtOpAction.setText(MResource.getIdByName(this,"string","operation_action_closeeye"));
            mActionTip.setVisibility(View.VISIBLE);
            // Type 2 selects the eyes-closed frames from mImgIds[4] and mImgIds[5].
            runFrame(mActionTip, 2 );
        }else if( version == 7) {
            BodyCheckFlowInstance.getInstance().PlaySoundChanged(8, 0);
            mTxtOpAction.setText(MResource.getIdByName(this,"string","operation_action_shakehead"));
        }
        // Codes above 7 change only the text color and keep the previous prompt text.
        return true;

    }

    /**
     * 描述：解析机器分值   .
     *
     * @param curindexT the curindexT
     */
    private void psrRangeTxt(Integer curindexT) {
        if( isFrist ) {
            isFrist = false;
            if( curindexT > 150) {
                // With mProHeight 768 a score of 75 moves the label to -75 * (768 / 150) = -384
                // pixels; above 150 it stops at -768.
                slide(mProgress, 0 , -mProHeight,curindexT);
            }else {
                slide(mProgress, 0 , -curindexT*(mProHeight/150),curindexT);
            }
            if( curindexT > 150) {
                // The stored value is capped at 150, so a later score above 150 differs from it
                // and animates again from the top.
                mCurindexT = 150;
            }else {
                mCurindexT = curindexT;
            }
        }else {
            if( curindexT == mCurindexT ) {
                // An unchanged score starts no animation.
                return;
            }
            if( curindexT > 150) {
                slide(mProgress, -mCurindexT*(mProHeight/150) ,-mProHeight,curindexT);
            }else {
                // The label slides from the last stored score's position to the new one.
                slide(mProgress, -mCurindexT*(mProHeight/150) , -curindexT*(mProHeight/150),curindexT);
            }
            if( curindexT > 150) {
                mCurindexT = 150;
            }else {
                mCurindexT = curindexT;
            }
        }
    }

    /**
     * 描述：滑动动画.
     *
     */

    private void slide(View view, float mCurrIndex, float index, final int oText) {
        Log.i("oText==="+oText);
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", mCurrIndex, index);
        anim.setDuration(200);// 时间
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override public void onAnimationUpdate(ValueAnimator animation) {
                // 获取改变后的值
                float curValue = (Float) animation.getAnimatedValue();
                // Converts the current offset back to a score: -384 / 768 * 150 = 75; the label
                // turns to the up color at 100 or above.
                int percent = (int) ( -curValue /mProHeight * 150);
                if( percent >= 100) {
                    mProgress.setTextColor(getResources().getColor(MResource.getIdByName(AuthActivity.this,"color","range_up_100")));
                }else {
                    mProgress.setTextColor(getResources().getColor(MResource.getIdByName(AuthActivity.this,"color","range_down_100")));
                }
                mProgress.setText(percent+"");
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {

            }

            @Override public void onAnimationRepeat(Animator animation) {

            }

            @Override public void onAnimationEnd(Animator animation) {
                // Scores above 150 are shown as their real value at the end, since the animation
                // itself stops at 150.
                if( oText > 150 ) {
                    mProgress.setTextColor(getResources().getColor(MResource.getIdByName(AuthActivity.this,"color","range_up_100")));
                    mProgress.setText(oText+"");
                }
            }

            @Override public void onAnimationCancel(Animator animation) {

            }
        });
        anim.start();
    }

    private boolean parseTotalCount(int version){
        if( version < 0) {
            return false;
        }
        // Only code 3 changes the view, showing the timeout text in the prompt area in the error
        // color.
        if( version == 3) {
            mTxtOpAction.setTextColor(getResources().getColor(MResource.getIdByName(this,"color","desc_erro")));
            mTxtOpAction.setText(MResource.getIdByName(this,"string","hint_msg_timeout"));
        }
        return true;

    }
    /**
     * 描述：结束后解析结果  .
     *
     * @return the boolean
     */
    private boolean parseFinishBodyCheck(int status) {
        if( status < 0) {
            return false;
        }
        // The flow is released first so it stops sending messages while the result screen starts.
        if(BodyCheckFlowInstance.getInstance()!=null){
            BodyCheckFlowInstance.getInstance().Release();
        }
        if( mTipAnim != null)  mTipAnim = null;

        Intent intent = new Intent();

        // 活检结果保存
        CollectInfoInstance inst = CollectInfoInstance.getInstance();
        if( inst != null ) {
            // Only status 0 counts as success; any other non-negative status records failure.
            if( status == 0 ) {
                inst.setBodySuccess(true);
            }else {
                inst.setBodySuccess(false);
            }
        }
        // The person extra is updated the same way and passed on; a missing extra is forwarded as
        // null.
        PersonTask person = (PersonTask)getIntent().getSerializableExtra("person");
        if(person!=null){
            if( status == 0 ) {
                person.setbBodySuccess(true);
            }else {
                person.setbBodySuccess(false);
            }
        }

            intent.setClass(this, com.dalvavex.szt.activity.ResultActivity.class);

        intent.putExtra("person", person);
        intent.putExtra("certtype",strCertType);
        intent.putExtra("validity", strValidity);
        intent.putExtra("certpwd", strCertpwd);
        // Colors are forwarded only when non-empty, so ResultActivity gets the same header
        // styling.
        if(strBGColor != null && !"".equals(strBGColor)){
            intent.putExtra("bgcolor", strBGColor);
        }
        if(strTextColor != null && !"".equals(strTextColor)){
            intent.putExtra("textcolor", strTextColor);
        }

        if(isFaceAuth ){
            // The flag is forwarded as the string "dao".
            intent.putExtra("isFaceAuth", "dao");
        }
        startActivity(intent);
       // Finishing here ends the check screen so back from the result does not return to it.
       this.finish();
        return true;
    }

    /** 动作时运行的 动画效果 */
    private void runFrame(View img, int type) {
        // A new drawable replaces mTipAnim on each call; its two frames alternate every 300 ms.
        mTipAnim = new AnimationDrawable();
        int frameRate = 300;
        // Types other than 0, 1 and 2 leave the animation with no frames.
        if( type == 0 ) { // 张嘴
            mTipAnim.addFrame(getResources().getDrawable(mImgIds[0]), frameRate);
            mTipAnim.addFrame(getResources().getDrawable(mImgIds[1]), frameRate);
        }else if( type == 1 ) { // 点头
            mTipAnim.addFrame(getResources().getDrawable(mImgIds[2]), frameRate);
            mTipAnim.addFrame(getResources().getDrawable(mImgIds[3]), frameRate);
        }else if( type == 2 ) { // 闭眼
            mTipAnim.addFrame(getResources().getDrawable(mImgIds[4]), frameRate);
            mTipAnim.addFrame(getResources().getDrawable(mImgIds[5]), frameRate);
        }

        // false表示动画结束再播放下一次的动画
        mTipAnim.setOneShot(false);
        // The animation is set as the view's background, not its image source.
        img.setBackgroundDrawable(mTipAnim);

        // With setOneShot(false) the two frames loop until the background is replaced.
        mTipAnim.start();
    }

    /** 设置计时器 */
    private void startCountDown(int intervalEvent) {
        Message msg = new Message();
        // The message reuses code 1, so when it arrives after 5000 ms OnMsg shows the same prompt
        // again and posts another one, repeating every five seconds.
        msg.what = 1;
        msg.obj = intervalEvent;
        mHandler.sendMessageDelayed(msg, 5000);
    }

    /** 清理计时器 */
    private void endCountDown() {
        // Removes every pending what-1 message on mHandler, whoever posted it, which ends the
        // repeat loop.
        mHandler.removeMessages(1);
    }
}
