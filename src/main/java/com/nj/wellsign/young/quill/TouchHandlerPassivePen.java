/*
 * Turns pen and finger touches on a handwriting view into ink strokes, and turns finger gestures
 * into panning and pinch zoom of the page beneath. onTouchEvent is the only entry point.
 * ACTION_DOWN seeds the shared x, y and pressure lists and starts a stroke for the first pointer.
 * Each ACTION_MOVE appends batched and current samples, splits long strokes through
 * checkIfUseNewStroke, and redraws. Pointer down and up events track a second finger. moveOrZoom
 * and pinchZoomScaleFactor read the old and new positions of both fingers, so those positions must
 * be current before either is called. Zoom feedback reaches the scale dialog as messages through
 * mHandler.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.nj.wellsign.young.quill.pen.Hardware;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.dialog.ScaleDialog;

import java.util.ArrayList;
import java.util.List;

public class TouchHandlerPassivePen extends TouchHandlerPenABC {

    /**
     * Obtained on the first ACTION_DOWN, cleared on later ones, and released in destroy.
     * computePressure reads whatever velocity was last computed during ACTION_MOVE.
     */
    private VelocityTracker velocityTracker;
    /**
     * Used both as the velocity cap per axis, in pixels per millisecond, and as the divisor in
     * computePressure. Since two capped axes are summed, the combined speed can reach 14.
     */
    private float maxSpeed = 7;
    /**
     * Last pressure stored for the stroke. Finger samples are averaged against it, so pressure
     * changes gradually.
     */
    private float oldPressure;
    private float newPressure;
    private float oldX1;
    private float oldX2;
    private float oldY1;
    private float oldY2;
    /**
     * Positions at touch down, which moveOrZoom never advances. flip measures total horizontal
     * travel from them, while oldX1 and oldX2 hold only the last processed step.
     */
    private float oldXX1;
    private float oldXX2;
    private float newX1;
    private float newX2;
    private float newY1;
    private float newY2;
    private float zoomScale;
    /**
     * Page origin after the last moveOrZoom. It is passed to parsePDFBitmap when a pinch finger
     * lifts.
     */
    private int zoomX;
    private int zoomY;
    /**
     * moveX from the previous move() call. Comparing against it tells whether the page actually
     * moved horizontally.
     */
    private int moveXOld;
    private int moveX;
    private int moveY;
    private Stroke stroke = null;
    /**
     * Pointer ids of the drawing finger and the pinch finger. A value of -1 means no pointer is
     * tracked, and most branches bail out on it.
     */
    private int fingerId1 = -1;
    private int fingerId2 = -1;
    private static final int SCALE = 1;
    private static final int DISMISS = 2;
    private View viewNew;
    private long newT;
    private long oldT;
    private ScaleDialog scaleDialog;

    /**
     * SCALE shows the zoom relative to the initial scale. For example, a scale of 1.5 × initScale
     * gives value 1.5, which displays as "150%". DISMISS hides the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCALE) {
                float currentScale = (Float) msg.obj;
                float value = currentScale / getPage().getInitScale();
                int s = (int) (value * 100);// 保留 ，value=150%
                String v = s + "%";
                scaleDialog.setMessage(v);
            } else if (msg.what == DISMISS) {
                scaleDialog.dismiss();
            }
        }
    };

    /**
     * Receives the message posted 200 ms after a quick tap and forwards it as a single click on
     * the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handWriterView.callOnSingleClick();
        }
    };

    protected TouchHandlerPassivePen(HandWriterView view) {
        super(view);
        viewNew = view;
        // The dialog is created once here and shown again on every moveOrZoom call.
        scaleDialog = ScaleDialog.createDialog(getContext(), R.layout.dialog_scale);
    }

    @Override
    protected void interrupt() {
        super.interrupt();
        // With no first pointer tracked, following ACTION_MOVE events are ignored until the next
        // ACTION_DOWN.
        fingerId1 = -1;
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // whichever pointer caused them.
        int action = event.getActionMasked();
        boolean isPen = Hardware.isPenEvent(event);
        // Stays 0 when Hardware already recognises a pen. It is compared only against
        // TOOL_TYPE_FINGER at ACTION_UP, so such pens never reach the pan branch there.
        int toolType = 0;
        if (!isPen) {
            toolType = event.getToolType(0);
            if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                isPen = true;
            }
        }
        //手指按下
        if (action == MotionEvent.ACTION_DOWN) {
            // newT gates how late a second finger may join. oldT is the reference for the tap
            // check on pointer up.
            newT = System.currentTimeMillis();
            oldT = newT;
            cleanData();
            newX1 = oldX1 = oldXX1 = event.getX();
            newY1 = oldY1 = event.getY();
            // A pointer still tracked from an earlier gesture that saw no up or cancel makes this
            // down only reset the id. No stroke starts, so the following down begins cleanly.
            if (fingerId1 != -1) {
                fingerId1 = -1;
                return true;
            }
            if (handWriterView.isOnPalmShield(event)) {
                return false;
            } else if (getPage().is_readonly) {
                handWriterView.toastIsReadonly();
                return true;
            }
            // Seeds the stroke with the down point. Finger input starts at pressure 1, while a pen
            // uses the pressure the device reports.
            if (Constant.sampling()) {
                xList.add(oldXX1);
                yList.add(oldY1);
                if (isPen) {
                    oldPressure = event.getPressure();
                    newPressure = oldPressure;
                } else {
                    newPressure = oldPressure = 1;
                }
                pressureList.add(newPressure);
            }
            initPenStyle();
            // The stroke every later ACTION_MOVE fills. It is replaced only by checkIfUseNewStroke
            // or the next ACTION_DOWN.
            stroke = saveStroke();
            stroke.isPen = isPen;

            fingerId1 = event.getPointerId(0);

            fingerId2 = -1;

            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                velocityTracker.clear();
            }
            velocityTracker.addMovement(event);

            return true;

            //手指移动
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (handWriterView.isOnPalmShield(event)) {
                System.out.println("不在手写区域内，返回了");
                return false;
            }

            // Moves are ignored unless the first pointer is tracked and still present.
            // findPointerIndex returns -1 once that pointer has left the event.
            if (fingerId1 == -1)
                return true;
            int fingerIndex = event.findPointerIndex(fingerId1);
            if (fingerIndex == -1)
                return true;
            newX1 = event.getX(fingerIndex);
            newY1 = event.getY(fingerIndex);
            velocityTracker.addMovement(event);
            // Units of 1 give pixels per millisecond, with each axis capped at maxSpeed.
            velocityTracker.computeCurrentVelocity(1, maxSpeed);

            //副笔计算pressure
            if (!isPen) computePressure();
            //主笔生成pressure
            else newPressure = event.getPressure(fingerIndex);

            int n = event.getHistorySize();
            //NOTE 绘制
            checkIfUseNewStroke(isPen);
            // Historical samples are batched since the previous move, oldest first. Finger
            // pressure is smoothed against them: with oldPressure 0.8 and a historical 0.4, the
            // result is 0.6, which becomes the new oldPressure.
            for (int i = 0; i < n; i++) {
                float x = event.getHistoricalX(fingerIndex, i);
                float y = event.getHistoricalY(fingerIndex, i);
                //不在手写区则返回
                if (handWriterView.isOnPalmShield(x, y)) {
                    handWriterView.drawPage(stroke);
                    return true;
                }
                if (Constant.sampling()) {
                    xList.add(x);
                    yList.add(y);
                    if (!isPen) {
                        float newPressure2 = (oldPressure + event.getHistoricalPressure(fingerIndex, i)) / 2;
                        pressureList.add(newPressure2);
                        oldPressure = newPressure2;
                    } else {
                        pressureList.add(event.getHistoricalPressure(fingerIndex, i));
                    }
                }
            }
            // The current point goes in last. Updating oldPressure makes the next event's
            // smoothing start from it.
            if (!handWriterView.isOnPalmShield(newX1, newY1) && Constant.sampling()) {
                xList.add(newX1);
                yList.add(newY1);
                oldPressure = newPressure;
                pressureList.add(newPressure);
            }
            // During a page change the stroke is neither updated nor drawn, although the lists
            // keep their samples.
            if (!handWriterView.isChangePage()) {
                stroke.putXYP(xList, yList, pressureList);

                handWriterView.drawPage(stroke);
            }

            return true;
            //手指抬起
        } else if (action == MotionEvent.ACTION_UP) {
            // Cleared first so that stray moves after the lift find no tracked pointer.
            fingerId1 = -1;

            if (fingerId2 != -1) {
                fingerId2 = -1;
            }

            //NOTE action == MotionEvent.ACTION_UP 并且 手指是一支
            if (toolType == MotionEvent.TOOL_TYPE_FINGER && handWriterView.onlyEPenInput && fingerId2 == -1) {
                // move() with no finger delta records where the page stands in moveX/moveY.
                oldX1 = newX1;
                oldY1 = newY1;
                move();
                // Ratio of the current scale to the initial one. For example, transform scale 3
                // with initScale 2 gives 1.5.
                float scale = getPage().getTransform().scale / getPage().getInitScale();
                handWriterView.parsePDFBitmap(moveX, moveY, scale, true);
            }
            return true;
            //手势取消
        } else if (action == MotionEvent.ACTION_CANCEL) {
            fingerId2 = -1;
            fingerId1 = -1;
            return true;
            //第二支手指按下
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger counts only if it lands within 200 ms of the first down. A later one
            // returns false.
            if (System.currentTimeMillis() - newT > 200)
                return false;
            if (handWriterView.isOnPalmShield(event)) {
                return true;
            } else if (getPage().is_readonly) {
                handWriterView.toastIsReadonly();
                return true;
            }
            if (!isZoom())
                return true;
            if (fingerId1 == -1)
                return true;
            // Only one pinch finger is tracked. Any further pointers are ignored until it lifts.
            if (fingerId2 != -1)
                return true;

            int index = event.getActionIndex();
            // Seeds the current, previous and touch-down positions of the second finger, for
            // moveOrZoom, pinchZoomScaleFactor and flip.
            newX2 = oldX2 = oldXX2 = event.getX(index);
            newY2 = oldY2 = event.getY(index);
            fingerId2 = event.getPointerId(index);

            return true;
            //是第二只手指抬起（也可能是第一支手指抬起）
        } else if (action == MotionEvent.ACTION_POINTER_UP) {

            // Posted on every pointer up, even when the rest of this branch exits early, so the
            // scale dialog always closes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = DISMISS;
                    mHandler.sendMessage(msg);
                }
            }).start();

            if (!isZoom())
                return true;
            if (fingerId1 == -1)
                return true;

            int index = event.getActionIndex();
            int pointerId = event.getPointerId(index);

            // Only the lift of one of the two tracked pointers ends the pinch.
            if (fingerId1 != pointerId && fingerId2 != pointerId)
                return true;

            // Tap check: a pointer lifting within 100 ms of the first ACTION_DOWN, with newX1 -
            // oldX1 under 100, counts as a tap. It posts a single click after 200 ms and returns
            // before the finger ids are cleared. The difference is taken as an absolute value, so
            // movement in either direction is measured.
            if (System.currentTimeMillis() - oldT < 100 && Math.abs(newX1 - oldX1) < 100) {
//				时间间隔小于100ms，且滑动距离小于100px,先不执行下面那一大段
                handler.sendEmptyMessageDelayed(0, 200);
                return true;
            }

            // Clearing both ids makes moves from the remaining finger ignored. The page is then
            // re-rendered at the origin and scale left by the last moveOrZoom.
            fingerId2 = -1;
            fingerId1 = -1;

            float currentScale = getPage().getTransform().scale;
            float scale = currentScale / getPage().getInitScale();
            handWriterView.parsePDFBitmap(zoomX, zoomY, scale, true);
            return true;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            fingerId2 = -1;
            fingerId1 = -1;
            return true;
        }
        return false;
    }

    /**
     * Once more than 200 samples build up, only the last four are kept. For example, 201 samples
     * keep indices 197 to 200. A new stroke is seeded with those four x, y, pressure and screen
     * points, so the line continues without a gap. The stroke's screen point list must be at least
     * as long as xList, because it is indexed with xList's length.
     */
    private void checkIfUseNewStroke(boolean isPen) {
        if (xList.size() > 200) {// when there are too many points in the stroke
            int length = xList.size();
            int n = 4;
            List xxList = new ArrayList();
            List yyList = new ArrayList();
            List ppList = new ArrayList();
            List sss = new ArrayList();
            List ss = stroke.getScreenPoints();
            for (int i = n; i > 0; i--) {
                xxList.add(xList.get(length - i));
                yyList.add(yList.get(length - i));
                ppList.add(pressureList.get(length - i));
                sss.add(ss.get(length - i));
            }
            xList.clear();
            yList.clear();
            pressureList.clear();
            xList.addAll(xxList);
            yList.addAll(yyList);
            pressureList.addAll(ppList);
            stroke = saveStroke();
            stroke.setScreenPoints(sss);
            stroke.isPen = isPen;
        }
    }

    /**
     * 翻页判定
     */
    public void flip() {
        // Compares the two-finger midpoint at touch down with the current one. Because && binds
        // tighter than ||, each branch is an OR of two AND pairs. A delta above 1 counts as
        // rightward and below -1 as leftward.
        float centerX1 = (oldXX1 + oldXX2) / 2;
        float centerX2 = (newX1 + newX2) / 2;
        float mDXinit = centerX2 - centerX1;//mDXinit竟然没有去绝对值
        if ((mDXinit > 1) && (getPage().transformation.scale == getPage().getInitScale()) || (mDXinit > 1) && (Math.abs(getPage().transformation.offset_x) == 0)) {//向右滑
            // 上一页
        } else if ((mDXinit < -1) && (getPage().transformation.scale == getPage().getInitScale()) || (mDXinit < -1) && (Math.abs(getPage().transformation.offset_x) >= (getPage().getInitScale() * 2))) {//向左划
            // 下一页
        }
    }

    /**
     * Multiplies the scale by the pinch factor f and sets offset' = offset·f − c1·f + c2. For
     * example, offset 0, f 2, c1 100 and c2 120 give −80. A content point that sat under the old
     * midpoint at 100 then lands at 100·2 − 80 = 120, under the new midpoint.
     */
    public void moveOrZoom() {
        Page page = getPage();
        float old_offset_x = page.transformation.offset_x;
        float old_offset_y = page.transformation.offset_y;
        float old_scale = page.transformation.scale;
        float nextScaleFlag = pinchZoomScaleFactor();
        float current_scale = old_scale * nextScaleFlag;

        int width = handWriterView.canvas.getWidth();
        int height = handWriterView.canvas.getHeight();

        float centerX1 = (oldX1 + oldX2) / 2;
        float centerY1 = (oldY1 + oldY2) / 2;
        float centerX2 = (newX1 + newX2) / 2;
        float centerY2 = (newY1 + newY2) / 2;
        float current_offset_x = old_offset_x * nextScaleFlag - centerX1 * nextScaleFlag + centerX2;
        float current_offset_y = old_offset_y * nextScaleFlag - centerY1 * nextScaleFlag + centerY2;

        page.setTransform(current_offset_x, current_offset_y, current_scale, handWriterView.canvas);
//		 看当前放大是否比初始缩放小。是，设置原始粗细；否则，不能直接设置。而是乘以当前的阈值。
        if (page.getInitScale() >= current_scale) {
            handWriterView.setPenThickness(handWriterView.getInitPenThickness());
        } else {
            float ff = page.getInitScale() / current_scale;
            float rate = handWriterView.getInitPenThickness() * ff;
            handWriterView.setPenThickness(rate);
        }

//		 不能放大比initscale。比初始化还要小，或者等于
        if (current_scale <= page.getInitScale()) {
            System.out.println("走上面设置原始的高度了");
            handWriterView.initPalmShield(page.getPDFBackground().getBitmapInitHeight(), getContext());
        } else {
            //设置手掌阻挡。参数的height是bitmap的高度，设置图是填满高度，所以，会有空间，所以，传height，和bitmap的高度是一样的
            handWriterView.initPalmShield(page.getPDFBackground().getBitmapWidth(), page.getPDFBackground().getBitmapHeight(), page.isWidthStandard(), getContext(), (int) page.getPDFBackground().getRectF().left, (int) page.getPDFBackground().getRectF().top, (int) current_scale);
        }
        page.draw(handWriterView.canvas);
        handWriterView.invalidate();
        // Advancing old to new makes the next call measure only the incremental change, applied to
        // the already-scaled page.
        oldX1 = newX1;
        oldX2 = newX2;
        oldY1 = newY1;
        oldY2 = newY2;

        // In width-standard layout, x follows the offset and y comes from the bitmap top clamped
        // to at most 0. Otherwise the roles are swapped.
        if (page.isWidthStandard()) {
            zoomX = (int) current_offset_x;
            zoomY = (int) page.getPDFBackground().getRectF().top;
            if (zoomY > 0)
                zoomY = 0;
        } else {
            zoomX = (int) page.getPDFBackground().getRectF().left;
            if (zoomX > 0)
                zoomX = 0;
            zoomY = (int) current_offset_y;
        }

        scaleDialog.show();
        // The scale is read on a worker thread and posted, so the dialog text is set on mHandler's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SCALE;
                msg.obj = getPage().getTransform().scale;
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Returns the ratio of the current to the previous finger distance. For example, 100 to 150
     * gives 1.5. A previous distance under 10 px returns 1. If the resulting relative scale would
     * exceed 10, the factor that lands exactly on 10 is returned: relative 4 with pivot 3 gives
     * 12, so 10/4 = 2.5.
     */
    private float pinchZoomScaleFactor() {
        //两指距离的平方
        float originDis2Point = (oldX1 - oldX2) * (oldX1 - oldX2)
                + (oldY1 - oldY2) * (oldY1 - oldY2);
        float originDis = (float) Math.sqrt(originDis2Point);

        //初始两指间距过小，则直接返回系数1
        if (originDis < 10) {
            return 1f;
        }

        //现在两指距离的平方
        float nowDis2Point = (newX1 - newX2) * (newX1 - newX2)
                + (newY1 - newY2) * (newY1 - newY2);
        float nowDis = (float) Math.sqrt(nowDis2Point);

        //计算缩放比例
        float pivotDis = nowDis / originDis;
        float SS = Math.abs((newX1 - newX2 + newY1 - newY2) / 2);
        float ScaleFlag = getPage().getTransform().scale / getPage().getInitScale() * pivotDis;
        if (SS < 0) {
            return 1f;
        } else {
            if (ScaleFlag > 10f) {//图片最大缩放
                return 10f / (getPage().getTransform().scale / getPage().getInitScale());
            }
            return pivotDis;
        }
    }

    private void cleanZoomData() {
        // Clears the unfinished stroke and redraws it, so no partial ink remains once a zoom
        // starts.
        if (stroke != null) {//缩放时候，结束画笔
            stroke.clear();
            handWriterView.drawStroke(stroke);
        }
    }

    /**
     * 根据移动速度估算压力，速度越快压力越小，下限0.3。
     */
    private void computePressure() {
        // A zero pressure, for example before any sample, is treated as 1 so the average has a
        // sensible start.
        if (oldPressure == 0) {
            oldPressure = 1f;
        }
        // Each axis is capped at maxSpeed, so the sum lies between 0 and 14. At 1.4 the pressure
        // is 1 − 0.2 = 0.8, which averages with 1 to give 0.9. At 6 it is about 0.14, which is
        // clamped to 0.3.
        float velocity = Math.abs(velocityTracker.getXVelocity())
                + Math.abs(velocityTracker.getYVelocity());
        float flipPressure = 1 - velocity / maxSpeed;
        if (flipPressure <= 0.3) {
            flipPressure = 0.3f;
        }
        newPressure = (oldPressure + flipPressure) / 2;
    }

    private void move() {
        // Pans by the first finger's change since the last step. The method does nothing more when
        // the page has no background.
        float dx = newX1 - oldX1;
        float dy = newY1 - oldY1;
        Page page = getPage();
        Log.i("move", "dx:" + dx + ",dy:" + dy);
        System.out.println("dx:" + dx + ",dy:" + dy);
        if (page.getPDFBackground() == null) {
            return;
        }
        page.setTransform(page.transformation.offset(dx, dy),
                handWriterView.canvas);
        page.draw(handWriterView.canvas);
        handWriterView.invalidate();
        Transformation transform = page.getTransform();
        // Same origin rule as for zoomX and zoomY: one axis follows the transform offset, and the
        // other follows the bitmap edge clamped to at most 0.
        if (page.isWidthStandard()) {
            moveX = (int) transform.offset_x;
            moveY = (int) page.getPDFBackground().getRectF().top;
            if (moveY > 0)
                moveY = 0;
        } else {
            moveX = (int) page.getPDFBackground().getRectF().left;
            moveY = (int) transform.offset_y;
            if (moveX > 0)
                moveX = 0;
        }

        // When the horizontal origin changed, the parent is told not to intercept, so the page
        // keeps the gesture. When it did not change, for example at an edge, the parent may take
        // it over.
        if (moveXOld != moveX) {
            viewNew.getParent().requestDisallowInterceptTouchEvent(true);
        } else if (moveXOld == moveX) {
            viewNew.getParent().requestDisallowInterceptTouchEvent(false);
        }
        moveXOld = moveX;
    }

    @Override
    protected void draw(Canvas c, Bitmap bimp) {
        // Copies the bitmap to the canvas origin unscaled and without a Paint.
        c.drawBitmap(bimp, 0, 0, null);
    }

    @Override
    protected void destroy() {
        // Recycling and nulling the tracker makes the next ACTION_DOWN obtain a fresh one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
