/*
 * Draws a circular capture button and turns touch gestures into photo and video events for a
 * CaptureListener. A tap shorter than 500 ms dips and restores the inner circle, then calls
 * takePictures. A longer hold requests camera permission, grows the outer circle, shrinks the
 * inner one, calls recordStart and sweeps a progress arc for up to durationLimit seconds. The
 * state field sequences these steps: the touch handlers, the delayed long-press runnable and the
 * animator listeners all read and write it, and a new press is accepted only in STATE_IDLE.
 */
package com.zalmevel.teams.imkit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imkit.utils.DensityUtils;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;

public class CaptureAnimateButton extends View {
    public static final String TAG = "CaptureAnimateButton";
    private CaptureListener captureListener;

    public static final int STATE_IDLE = 1;
    public static final int STATE_PRESS = 2;
    public static final int STATE_LONG_PRESS = 3;
    public static final int STATE_RECORDING = 4;
    /**
     * The state moves IDLE → PRESS on touch down and PRESS → LONG_PRESS after 500 ms. It moves
     * LONG_PRESS → RECORDING when the grow animation ends, and returns to IDLE on release, cancel,
     * permission denial or stopAnimate.
     */
    private int state = STATE_IDLE;
    /**
     * The touch-down Y is the baseline for measuring upward slides.
     */
    private float eventY;
    private Runnable longPressRunnable;
    private Paint outerPaint;
    private Paint innerPaint;
    private Paint progressPaint;
    private int mWidth;
    private int centerX;
    private int centerY;
    private float outerRadius;
    private float innerRadius;
    /**
     * The start radii are the resting sizes and the animated radii are the recording sizes. All
     * four are set from the view width in onLayout.
     */
    private float startOuterRadius;
    private float startInnerRadius;
    private float animatedInnerRadius;
    private float animatedOuterRadius;
    private ValueAnimator progressAnimator;
    private float drawAngle;
    private int progressBarWidth;
    private boolean drawProgress;
    private int animationDuration;
    private RectF rectF;
    /**
     * Maximum recording length, in seconds.
     */
    private int durationLimit = 60;

    public CaptureAnimateButton(Context context) {
        this(context, null);
    }

    public CaptureAnimateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureAnimateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rectF = new RectF();
        progressBarWidth = DensityUtils.dp2px(4);
        animationDuration = 300;

        innerPaint = new Paint();
        innerPaint.setColor(Color.WHITE);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);

        outerPaint = new Paint();
        outerPaint.setColor(Color.parseColor("#DEDEDA"));
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#3293E0"));
        progressPaint.setStrokeWidth(DensityUtils.dp2px(4));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);

        // Runs when the press lasts long enough to start video recording
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                state = STATE_LONG_PRESS;
                // The permission result arrives asynchronously. If the finger lifts meanwhile,
                // state falls to IDLE, and the grow animation started on grant later sees that and
                // shrinks back.
                PermissionUtils.permission(PermissionConstants.CAMERA)
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                WLog.d(TAG, "permission on granted.");
                                startRecordAnimation();
                            }

                            @Override
                            public void onDenied() {
                                // Returning to idle on denial lets the next touch down be
                                // accepted.
                                state = STATE_IDLE;
                                if (captureListener != null) {
                                    captureListener.recordError();
                                }
                            }
                        }).request();
            }
        };
    }

    public void setListener(CaptureListener listener) {
        this.captureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                WLog.d("onTouchEvent...state = " + state);
                // Multi-touch downs are ignored, as are downs in any state other than idle,
                // including during a running capture animation.
                if (event.getPointerCount() > 1 || state != STATE_IDLE)
                    break;
                eventY = event.getY();
                state = STATE_PRESS;
                // If the finger lifts before 500 ms, handlerUpEvent removes this callback and the
                // press counts as a tap.
                postDelayed(longPressRunnable, 500);
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding up zooms while pressing or recording
                if (captureListener != null) {
                    if (state == STATE_RECORDING || state == STATE_PRESS) {
                        // Only upward movement counts. For a slide 100 px above the down point,
                        // 100 / 40 = 2.5, which truncates to zoom level 2.
                        float zoomY = eventY - event.getY();
                        if (zoomY > 0) {
                            captureListener.recordZoom((int) (zoomY / 40.0f));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                handlerUpEvent();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled short press is dropped without taking a picture. In later states, a
                // cancel is handled like a release.
                if (state == STATE_PRESS) {
                    removeCallbacks(longPressRunnable);
                    state = STATE_IDLE;
                    break;
                }
                handlerUpEvent();
                break;
        }

        // Returning true for every event keeps the rest of the gesture delivered to this view.
        return true;
    }

    private void handlerUpEvent() {
        // Removing the pending runnable first prevents a long press from firing after release.
        removeCallbacks(longPressRunnable);
        switch (state) {
            case STATE_RECORDING:
                stopAnimate();
                break;
            case STATE_LONG_PRESS:
                // This is a release before the grow animation ends. That animation's end listener
                // sees IDLE and shrinks the circles back.
                state = STATE_IDLE;
                break;
            case STATE_PRESS:
                if (captureListener != null) {
                    startCaptureAnimation();
                } else {
                    state = STATE_IDLE;
                }
                break;
        }
    }

    private void startCaptureAnimation() {
        WLog.d(TAG, "start capture anim.");
        // The inner radius dips to 75% and returns over 100 ms. State stays PRESS until the end,
        // so new presses are ignored meanwhile.
        ValueAnimator captureAnimator = ValueAnimator.ofFloat(1.0f, 0.75f, 1.0f);
        captureAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (float) valueAnimator.getAnimatedValue();
                innerRadius = startInnerRadius * val;
                postInvalidate();
            }
        });
        captureAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This relies on the non-null listener check made in handlerUpEvent before the
                // animation started.
                captureListener.takePictures();
                state = STATE_IDLE;
            }
        });
        captureAnimator.setDuration(100);
        captureAnimator.start();
    }

    private void startRecordAnimation() {
        WLog.d(TAG, "start record anim.");
        ValueAnimator recordAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        recordAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (float) valueAnimator.getAnimatedValue();
                // Example with a 200 px wide view: as val rises from 0 to 1, the inner radius goes
                // from 46 to 34 and the outer from 64 to 100.
                innerRadius = startInnerRadius + (animatedInnerRadius - startInnerRadius) * val;
                outerRadius = startOuterRadius + (animatedOuterRadius - startOuterRadius) * val;
                postInvalidate();
            }
        });
        recordAnimator.setInterpolator(new DecelerateInterpolator());
        recordAnimator.setDuration(animationDuration);
        recordAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // State is rechecked because the finger may have lifted during the start delay or
                // the animation.
                if (state == STATE_LONG_PRESS) {
                    WLog.d(TAG, "record anim end, start recording...");
                    if (captureListener != null) {
                        // recordStart is posted to the view's message queue rather than called
                        // inside the animator callback.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                captureListener.recordStart();
                            }
                        });
                    }
                    state = STATE_RECORDING;
                    startProgressUpdate();
                } else if (state == STATE_IDLE) {
                    stopAnimate();
                }
            }
        });
        // With the 500 ms long-press delay, the circles start changing about 800 ms after touch
        // down, plus however long the permission request takes.
        recordAnimator.setStartDelay(300);
        recordAnimator.start();
    }

    private void startProgressUpdate() {
        drawProgress = true;
        progressAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                drawAngle = (float) valueAnimator.getAnimatedValue();
                postInvalidate();
                // Reaching the full circle stops the button animations directly from the last
                // update.
                if (drawAngle == 360) {
                    stopAnimate();
                }
            }
        });
        progressAnimator.setInterpolator(new LinearInterpolator());
        // The sweep is linear. With the default 60 s limit, the arc grows 6 degrees per second,
        // starting after the 1 s delay.
        progressAnimator.setDuration(durationLimit * 1000);
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also delivers onAnimationEnd. So this runs both at the time
                // limit and when stopAnimate cancels the animator on release, making recordEnd the
                // end signal in both cases.
                post(new Runnable() {
                    @Override
                    public void run() {
                        stopAnimate();
                        if (captureListener != null) {
                            captureListener.recordEnd();
                        }
                    }
                });
                drawAngle = 0;
            }
        });
        progressAnimator.setStartDelay(1000);
        progressAnimator.start();
    }

    private void stopAnimate() {
        // State drops to IDLE at once, so a new press can begin while the circles are still
        // shrinking.
        state = STATE_IDLE;
        drawProgress = false;
        if (progressAnimator != null && progressAnimator.isStarted()) {
            progressAnimator.cancel();
        }

        ValueAnimator stopAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        stopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (float) valueAnimator.getAnimatedValue();
                // The shrink always starts from the recording sizes, whatever the radii are when
                // this is called.
                innerRadius = (int) (animatedInnerRadius - (animatedInnerRadius - startInnerRadius) * val);
                outerRadius = (int) (animatedOuterRadius - (animatedOuterRadius - startOuterRadius) * val);
                postInvalidate();
            }
        });
        stopAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        stopAnimator.setDuration(animationDuration);
        stopAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        // The arc bounds are inset by half the stroke width, so the 4dp stroke, which is centered
        // on the path, stays inside the view.
        rectF.left = progressBarWidth / 2.0f;
        rectF.top = progressBarWidth / 2.0f;
        rectF.right = right - left - progressBarWidth / 2.0f;
        rectF.bottom = bottom - top - progressBarWidth / 2.0f;
        centerX = (right - left) / 2;
        centerY = (bottom - top) / 2;
        // The radii scale with the width alone, while the center uses both dimensions. Every
        // layout pass resets the radii to their resting values.
        innerRadius = startInnerRadius = (int) (mWidth * 0.23);
        animatedInnerRadius = (int) (mWidth * 0.17);
        outerRadius = startOuterRadius = (int) (mWidth * 0.32);
        // Integer division rounds an odd width down. During recording, the outer circle spans the
        // full width.
        animatedOuterRadius = mWidth / 2;
        animationDuration = 300;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, outerRadius, outerPaint);
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
        if (drawProgress) {
            // The arc starts at -90 degrees, the top, and sweeps clockwise by drawAngle.
            canvas.drawArc(rectF, -90, drawAngle, false, progressPaint);
        }
    }

    /**
     * The limit is read when a recording's progress starts, so a change takes effect from the next
     * recording.
     */
    public void setDurationLimit(int durationLimit) {
        this.durationLimit = durationLimit;
    }

    /**
     * takePictures follows a tap, and recordStart and recordEnd bracket a recording. recordZoom
     * reports upward slides in 40 px steps, and recordError follows a denied camera permission.
     */
    public interface CaptureListener {
        void takePictures();

        void recordZoom(float zoom);

        void recordStart();

        void recordEnd();

        void recordError();
    }
}
