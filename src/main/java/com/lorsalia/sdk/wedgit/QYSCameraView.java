/*
 * Compound camera view that inflates a layout holding a camera surface and a zoom button, and
 * drives the shared QYSCameraInterface. Opening the camera waits for the surface: onStartPreview
 * opens it at once when the surface exists, otherwise it registers this view as the surface
 * callback so surfaceCreated opens it. surfaceDestroyed stops the camera and resets the flag, so
 * the next start waits for a new surface again. The zoom button flips between ZOOM_SMALL and
 * ZOOM_BIG and reports the new value to a registered listener, and isZoomTypeBig can reset the
 * state to small.
 */
package com.lorsalia.sdk.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.util.camera.QYSCameraInterface;
import com.lorsalia.sdk.util.camera.preview.QYSCameraSurfaceView;

public class QYSCameraView extends RelativeLayout implements SurfaceHolder.Callback{

    private Context mContent;

    private View mContentView;

    private QYSCameraSurfaceView mSurfaceView;

    private SurfaceHolder mSurfaceHolder;

    private ImageView mZoomIv;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; it decides whether onStartPreview can
     * open the camera right away.
     */
    private boolean hasSurfaceCreated = false;

    public static final int ZOOM_SMALL = 1;

    public static final int ZOOM_BIG = 2;

    private onZoomTypeChangeListener mZoomListener;

    /**
     * Starts as ZOOM_SMALL; the button click and isZoomTypeBig are the two places that change it.
     */
    private int mCurZoomType = ZOOM_SMALL;

    public QYSCameraView(Context context) {
        this(context,null);
    }


    public QYSCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QYSCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // Order matters: init fills mSurfaceView and mZoomIv, which initData and initEvent then
        // use.
        initData();
        initEvent();
    }

    private void init(Context context) {
        mContent = context;
        mContentView = LayoutInflater.from(mContent).inflate(R.layout.qys_camera_view,this,true);
        mSurfaceView = mContentView.findViewById(R.id.surfaceview);
        mZoomIv = mContentView.findViewById(R.id.iv_zoom);
    }

    private void initData() {
        mSurfaceHolder = mSurfaceView.getSurfaceHolder();
    }

    private void initEvent() {
        mZoomIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips on every click, while the icon and the listener are updated only
                // when a listener is registered.
                mCurZoomType = mCurZoomType == ZOOM_SMALL ? ZOOM_BIG : ZOOM_SMALL;
                if (null != mZoomListener) {
                    setZoomResourse();
                    mZoomListener.zoomTypeChanged(mCurZoomType);
                }
            }
        });
    }

    private void setZoomResourse() {
        if (mCurZoomType == ZOOM_SMALL) {
            mZoomIv.setImageResource(R.drawable.icon_zoom_out_seal_sdk);
        } else {
            mZoomIv.setImageResource(R.drawable.icon_zoom_in_seal_sdk);
        }
    }

    public void onStartPreview() {
        if (hasSurfaceCreated) {
            openCamera();
            return;
        }
        //设置事件管理者
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    /**
     * 开启相机
     */
    private void openCamera () {
        // Every open goes through the shared QYSCameraInterface instance with this view's holder.
        QYSCameraInterface.getInstance().doOpenCamera(mSurfaceHolder, 1.33f);
    }

    /**
     * 停止预览
     */
    /**
     * Shows or hides the zoom button.
     */
    public void supportZoom(boolean support) {
        mZoomIv.setVisibility(support ? View.VISIBLE : View.GONE);
    }

    public void onStopCamera() {
        QYSCameraInterface.getInstance().doStopCamera();
    }

    public void shutter() {
        QYSCameraInterface.getInstance().doTakePicture();
    }

    /**
     * Besides answering, it resets the zoom to small: called once in ZOOM_BIG it returns true and
     * switches to ZOOM_SMALL, so a second call returns false.
     */
    public boolean isZoomTypeBig() {
        if (mCurZoomType == ZOOM_SMALL) {
            return false;
        }
        mCurZoomType = ZOOM_SMALL;
        if (null != mZoomListener) {
            setZoomResourse();
            mZoomListener.zoomTypeChanged(mCurZoomType);
        }
        return true;
    }




    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The guard keeps a repeated surfaceCreated without a destroy in between from opening the
        // camera twice.
        if (!hasSurfaceCreated) {
            hasSurfaceCreated = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the flag sends the next onStartPreview back through the callback path.
        hasSurfaceCreated = false;
        QYSCameraInterface.getInstance().doStopCamera();
    }

    public void setonZoomTypeChangeListener(onZoomTypeChangeListener listener) {
        mZoomListener = listener;
    }

    public interface onZoomTypeChangeListener {
        void zoomTypeChanged(int type);
    }
}
