/*
 * Erases strokes under a one-pointer drag. ACTION_DOWN, or the first MOVE when the DOWN was not
 * seen, records the pointer. Each later MOVE erases strokes in a rectangle that spans the previous
 * and current points, widened by 30 px on each side. ACTION_UP fires the stroke and mark-pen
 * finished listeners and sends a dismiss message for the progress dialog through progressHandler.
 * A second pointer is accepted only when zoom is on, and while it is down erasing is suspended;
 * lifting either tracked pointer clears both ids and asks the view to re-render the PDF bitmap.
 */
package com.nj.wellsign.sdk.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.dialog.ProgressDialog;

public class EraserTouchHandler extends TouchHandler {

    /**
     * Id of the pointer that drives erasing; -1 when no gesture is active.
     */
    private int pointerId = -1;
    /**
     * Id of a second pointer added while zoom is on; while it is set, MOVE events erase nothing.
     */
    private int secondPointerId = -1;
    private float currentX, currentY, lastX, lastY;//Touch point coordinates 本次和上一个touch点的坐标
    private final RectF eraseRect = new RectF();//Rectangular area of erased elements
    /**
     * While true, single-pointer moves return before erasing; ACTION_POINTER_UP sets it back to
     * false.
     */
    private boolean erasing = false;

    /**
     * 橡皮擦的截屏处理的相关位置
     */
    private int bitmapLeft, bitmapTop;
    private ProgressDialog progressDialog;

    protected EraserTouchHandler(HandWriterView view) {
        super(view);
        progressDialog = ProgressDialog.create(getContext(), R.layout.dialog_scale);
    }

    /**
     * Handles messages on the looper of the thread that created it, so the background thread
     * started on ACTION_UP can dismiss the dialog through it. Message 1 shows msg.obj, a float,
     * divided by the page zoom as a percent: obj 3.0 at zoom 2.0 shows "150%". Message 2 dismisses
     * the dialog.
     */
    private android.os.Handler progressHandler = new Handler() {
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

    @Override
    protected boolean onTouch(MotionEvent event) {
        // A MOVE with no tracked pointer means the DOWN was missed. The same read-only,
        // palm-shield and input-type checks run, then the pointer is adopted and the MOVE branch
        // below handles the event. Because last equals current here, the first rectangle is a 60 x
        // 60 square around the point.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointerId == -1) {
            // Trigger an ACTION_DOWN as apparently we missed it.
            if (getPage().editable) return true;
            if (view.isOnPalmShield(event)) return true;
            if (!acceptsEvent(event)) return true;

            pointerId = event.getPointerId(0);
            currentX = lastX = event.getX();
            currentY =  lastY = event.getY();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {//First.
            // A true editable flag is treated as read-only: the view shows a toast and the event
            // is consumed without starting an erase.
            if (getPage().editable) {
                view.toastIsReadonly();
                return true;
            }
            if (view.isOnPalmShield(event)) return true;
            if (!acceptsEvent(event)) return true;
            
            // On ACTION_DOWN index 0 is the only pointer; its id stays stable across later events,
            // unlike its index.
            pointerId = event.getPointerId(0);//From first touch
            secondPointerId = -1;
            currentX = lastX = event.getX();
            currentY = lastY = event.getY();
            return true;

        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (pointerId == -1) {
                return true;
            }
            // findPointerIndex returns -1 when the tracked pointer is no longer in this event, and
            // the move is then ignored.
            int pointer = event.findPointerIndex(pointerId);//Get index
            if (pointer == -1) {
                return true;
            }
            // The previous point is kept so that the erase rectangle covers the whole segment
            // moved since the last event.
            float prevX = lastX, prevY = lastY;
            currentX = event.getX(pointer);//Record touch point coordinates
            currentY = event.getY(pointer);//Record touch point coordinates
            lastX = currentX;// 更新上一个点
            lastY = currentY;//Update last touch point
            {
                int index0 = event.findPointerIndex(pointerId);
                float px0 = event.getX(index0);
                float py0 = event.getY(index0);
                // With one pointer the code falls through to erasing unless erasing is set; with a
                // second pointer the move is consumed and nothing is erased.
                if (secondPointerId == -1) {
                    if (erasing)//Determine if the eraser is being dragged
                        return true;
                    System.out.println("橡皮这边的擦除笔迹了");
                } else {
                    int index1 = event.findPointerIndex(secondPointerId);
                    if (index1 == -1) {
                        return true;
                    }
                    float px1 = event.getX(index1);
                    float py1 = event.getY(index1);
                    return true;
                }
            }

            float oldPageScale = view.getPage().getTransform().zoom;//Original scaling ratio
            float newPageScale = view.getPage().getZoom();//New zoom ratio
            // Example: a move from (100,200) to (90,260) sorts to (90,200)-(100,260), and
            // inset(-30) grows it to (60,170)-(130,290).
            eraseRect.set(prevX, prevY, currentX, currentY);
            eraseRect.sort();
            eraseRect.inset(-30.0f, -30.0f);

            view.eraseStrokesIn(eraseRect);//擦拭

            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The dismiss message is posted from a new thread, and progressHandler delivers it on
            // its own looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msgMessage = new Message();
                    msgMessage.what = 2;
                    progressHandler.sendMessage(msgMessage);
                }
            }).start();
            
            // The listeners fire only when the id at index 0 matches the tracked one. This branch
            // then leaves the if-chain and returns false.
            if (pointerId == event.getPointerId(0)) {//Corresponding touch point
                view.callOnStrokeFinishedListener();
                view.callOnMarkPenFinishedListener();
            }
            pointerId = -1;
        }else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            secondPointerId = -1;
            pointerId = -1;
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (view.isOnPalmShield(event)) return true;
            if (getPage().editable) {
                view.toastIsReadonly();
                return true;
            }
            // A second pointer is recorded only when zoom is on and a first pointer is tracked,
            // and only one extra pointer is kept.
            if (!isZoom()) return true;

            if (pointerId == -1) {
                return true;
            }

            if (secondPointerId != -1) {
                return true;
            }

            int index = event.getActionIndex();
            float px = event.getX(index);
            float py = event.getY(index);
            secondPointerId = event.getPointerId(index);
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            if (!isZoom()) return true;

            if (pointerId == -1) {
                return true;
            }
            int liftedPointerId = event.getPointerId(event.getActionIndex());
            // Lifting any pointer other than the two tracked ones is ignored.
            if (pointerId != liftedPointerId && secondPointerId != liftedPointerId) return true;
            secondPointerId = -1;
            pointerId = -1;
            System.out.println("第三个手指抬起这边的局部渲染");
            // The scale passed is the transform's zoom over the page's zoom; for example 3.0 and
            // 1.5 give 2.0.
            view.parsePDFBitmap(bitmapLeft, bitmapTop, view.getPage().getTransform().zoom / view.getPage().getZoom(), true);
            erasing = false;
            return true;
        } else {
            // Action types not handled above return false.
            return false;
        }
        return false;
    }

    @Override
    protected void prepare() {
    }

    @Override
    protected void drawContent(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, 0, 0, null);//Draw our bitmap
    }
}
