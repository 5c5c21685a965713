/*
 * Records a highlighter stroke from one pointer. DOWN clears the inherited point lists, stores the
 * start point and creates a MarkPenStroke. Each MOVE appends historical and current samples that
 * lie outside the palm shield and are more than half a pixel from the last accepted sample, then
 * replaces the stroke's points and redraws the page. UP reports the finished stroke. Samples are
 * collected only while AppConfig.isEnabled(). A second pointer is recorded only within 200 ms of
 * the press and with zoom on; lifting a tracked pointer either schedules a delayed single-click
 * callback for a quick tap or re-renders the PDF bitmap.
 */
package com.nj.wellsign.sdk.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.dialog.ProgressDialog;

public class MarkPenTouchHandler extends AbstractPenHandler {

    /**
     * startX anchors the quick-tap check; prevX/prevY hold the last accepted sample, which the
     * half-pixel filter measures against.
     */
    private float startX, prevX, prevY, currentX, currentY;
    /**
     * Both are set on ACTION_DOWN. lastPressTime limits second pointers to 200 ms after the press,
     * and pressTime is used for the 100 ms tap check.
     */
    private long lastPressTime;
    private long pressTime;
    private ProgressDialog progressDialog;

    private MarkPenStroke currentStroke = null;
    private int pointerId = -1;
    private int secondPointerId = -1;
    private int bitmapLeft, bitmapTop;

    protected MarkPenTouchHandler(HandWriterView view) {
        super(view);
        progressDialog = ProgressDialog.create(getContext(), R.layout.dialog_scale);
    }

    /**
     * Same messages as in the eraser: type 1 shows msg.obj over the page zoom as a percent, and
     * type 2 dismisses the dialog.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int val = (int) ((float) msg.obj / getPage().getZoom() * 100);
                    String des = "" + val + "%";
                    progressDialog.setMessage(des);
                    break;
                case 2:
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 延迟发送单击回调.
     */
    private Handler clickHandler = new Handler() {
        // Any message runs callOnSingleClick on this handler's looper; it is posted with a 200 ms
        // delay.
        @Override
        public void handleMessage(Message msg) {
            //发送点击回调
            view.callOnSingleClick();
        }
    };

    @Override
    protected boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                pressTime = lastPressTime = System.currentTimeMillis();
                // Each DOWN starts a fresh point list and drops the previous stroke reference,
                // even if the event is then rejected.
                clearPoints();
                currentX = prevX = startX = event.getX();
                currentY = prevY = event.getY();
                if (pointerId != -1) {
                    pointerId = -1;
                }
                currentStroke = null;
                // Palm-shield touches return false, so this handler does not consume them.
                if (view.isOnPalmShield(event)) return false;
                if (getPage().editable) {
                    view.toastIsReadonly();
                    return true;
                }
                // 记录起始点

                if (AppConfig.isEnabled()) {
                    // The start point is the first sample; with AppConfig disabled the stroke gets
                    // no points at all.
                    pointsX.add(startX);
                    pointsY.add(prevY);
                }
                applyPaint();
                currentStroke = createMarkPen();
                // pointerId is set only after every check passes, so after a rejected DOWN the
                // MOVE events are ignored.
                pointerId = event.getPointerId(0);
                // Ignore multiple touch
                secondPointerId = -1;

                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (view.isOnPalmShield(event)) return false;
                if (pointerId == -1) {
                    return true;
                }
                int pointer = event.findPointerIndex(pointerId);
                if (pointer == -1) {
                    return true;
                }
                currentX = event.getX(pointer);
                currentY = event.getY(pointer);
                // The historical samples batched into this MOVE are added oldest first, so fast
                // strokes keep their shape.
                final int historyCount = event.getHistorySize();
                for (int h = 0; h < historyCount; h++) {
                    float px0 = event.getHistoricalX(pointer, h);
                    float py0 = event.getHistoricalY(pointer, h);
                    // A historical sample on the palm shield ends the move early: the stroke is
                    // redrawn with the points it had before this event, and the newer samples, the
                    // current one included, are dropped.
                    if(view.isOnPalmShield(px0,py0)) {
                        view.drawPage(currentStroke);
                        return true;
                    }
                    // Samples within 0.5 px of the last accepted one are skipped. From (10,10),
                    // (10.3,10.3) is 0.42 away and is dropped, while (10.4,10.4) is 0.57 away and
                    // is kept.
                    boolean tapMove = isWithinTapRadius(prevX,prevY,px0,py0);
                    if (AppConfig.isEnabled() && !tapMove) {
                        pointsX.add(px0);
                        pointsY.add(py0);
                        prevX = px0;
                        prevY = py0;
                    }
                }
                boolean tapMove = isWithinTapRadius(prevX,prevY,currentX,currentY);
                if (!view.isOnPalmShield(currentX,currentY) && AppConfig.isEnabled() && !tapMove) {
                    pointsX.add(currentX);
                    pointsY.add(currentY);
                    prevX = currentX;
                    prevY = currentY;
                }

                // While the view is changing page, points still accumulate but neither the stroke
                // nor the page is updated.
                if(!view.isChangePage()) {
                    // The whole list is copied into the stroke on every move, which also refreshes
                    // its document points and bounds.
                    currentStroke.replacePoints(pointsX, pointsY);
                    view.drawPage(currentStroke);
                }

                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Only the tracking is cleared; the stroke stays in currentStroke until the next
                // DOWN.
                pointerId = -1;
                if (secondPointerId != -1) {
                    secondPointerId = -1;
                }

                if (currentStroke != null) {
                    view.callOnMarkPenFinishedListener();
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Second pointers that arrive more than 200 ms after the press return false and
                // are left unhandled.
                if(System.currentTimeMillis() - lastPressTime > 200) return false;
                if (view.isOnPalmShield(event)) return true;
                if (getPage().editable) {
                    view.toastIsReadonly();
                    return true;
                }
                if (!isZoom()) {
                    return true;
                }
                if (pointerId == -1) {
                    return true;
                }
                // Ignore multiple touch
                if (secondPointerId != -1 ) {
                    return true;
                }

                int index = event.getActionIndex();
                float px = event.getX(index);
                float py = event.getY(index);
                secondPointerId = event.getPointerId(index);
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The dismiss message is sent from a new thread on every pointer-up, before any of
                // the checks below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msgMessage = new Message();
                        msgMessage.what = 2;
                        progressHandler.sendMessage(msgMessage);
                    }
                }).start();

                if (!isZoom()) {
                    return true;
                }
                if (pointerId == -1) {
                    return true;
                }
                int liftedPointerId = event.getPointerId(event.getActionIndex());
                // Lifting any pointer other than the two tracked ones is ignored.
                if (pointerId != liftedPointerId && secondPointerId != liftedPointerId) {
                    return true;
                }

                // A lift within 100 ms of the press, with x within 100 px of the start, counts as
                // a tap. A single-click callback is then posted for 200 ms later, and both
                // pointers stay tracked.
                if(System.currentTimeMillis() - pressTime < 100L && Math.abs(currentX - startX) < 100) {
                    clickHandler.sendEmptyMessageDelayed(0,200);
                    return true;
                }

                secondPointerId = -1;
                pointerId = -1;

                // The scale passed is the transform's zoom over the page's zoom; with 2.0 and 1.0
                // it is 2.0.
                view.parsePDFBitmap(bitmapLeft, bitmapTop,view.getPage().getTransform().zoom/view.getPage().getZoom(),true);

                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                secondPointerId = -1;
                pointerId = -1;
                return true;
            }
        }
        // Actions not listed above return false.
        return false;
    }

    private boolean isWithinTapRadius(float startX, float startY, float x, float y) {
        float dx = x - startX;
        float dy = y - startY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // A Euclidean distance no greater than 0.5 counts as no movement.
        return distance <= 0.5;
    }

    @Override
    protected void drawContent(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, 0, 0, null);//Draw our bitmap
    }

    @Override
    protected void prepare() {
    }
}
