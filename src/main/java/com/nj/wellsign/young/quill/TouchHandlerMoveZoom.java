/*
 * Turns touches on a handwriting page view into panning, tap selection and two-finger tracking.
 * onTouchEvent drives everything by updating shared old/new finger coordinates and pointer ids,
 * and move() and pinchZoomScaleFactor() read these as the change between samples. A single finger
 * pans the page only when it is zoomed past its initial scale, or always in full-screen landscape.
 * A short tap hit-tests the page's images, texts and sign areas and selects the nearest control
 * point. When a pan or pinch ends, the recorded offsets and the scale relative to the initial
 * scale go to parsePDFBitmap, and the scale dialog is dismissed through a main-thread handler.
 */
package com.nj.wellsign.young.quill;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.dialog.ScaleDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TouchHandlerMoveZoom extends com.nj.wellsign.young.quill.TouchHandlerABC {

    //拖动
    private float oldX1, newX1;//第一根手指
    private float oldY1, newY1;//第一根手指

    //缩放
    private float oldX2, newX2;
    private float oldY2, newY2;
    //touches
    private int fingerId1 = -1;
    private int fingerId2 = -1;

    /**
     * X at ACTION_DOWN; it is never advanced during moves, so it gives the total horizontal travel
     * of the gesture.
     */
    private float oldXX1;//按下时的x
    private long oldT, newT;
    /**
     * moveXOld holds moveX from the previous move() call, and comparing the two shows whether the
     * page still moved horizontally.
     */
    private int moveX, moveXOld;
    private int moveY;
    /**
     * Set by any ACTION_MOVE since the last ACTION_DOWN; an up without it ends after tap handling
     * and skips re-rendering.
     */
    private boolean move = false;
    /**
     * A true value suppresses tap handling at ACTION_UP, and every up clears it.
     */
    private boolean zoom = false;
    private ScaleDialog scaleDialog;
    private int zoomX;
    private int zoomY;
    private float zoomScale;
    /**
     * Time of down and up; a gap under 150 ms counts as a tap.
     */
    private long myNewTime;
    private long myOldTime;
    private static final int SCALE = 0x1;
    private static final int DISMISS = 0x2;
    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, so worker
     * threads post here to touch the dialog on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCALE) {
                float value = (float) (msg.obj);
                // msg.obj is the absolute scale, shown as a percentage of the initial scale, e.g.
                // scale 3.0 with initial 1.5 gives "200%".
                String bfb = (int) (value / getPage().getInitScale() * 100) + "%";
                scaleDialog.setMessage(bfb);
            } else if (msg.what == DISMISS) {
                scaleDialog.dismiss();
            }
        }
    };
    /**
     * Any message, whatever its code, fires the view's single-click callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handWriterView.callOnSingleClick();
        }
    };
    /**
     * Kept as a View so getParent() can be asked to allow or block touch interception.
     */
    private View viewNew;

    protected TouchHandlerMoveZoom(HandWriterView view) {
        super(view);
        this.viewNew = view;
        // The dialog is built once here and shown or dismissed later only through mHandler.
        scaleDialog = ScaleDialog.createDialog(getContext(), R.layout.dialog_scale);
    }


    @Override
    protected void destroy() {
    }


    private void moveOrZoom() {
    }

    /**
     * Returns the ratio of the current finger distance to the distance at pinch start. Fingers
     * under 10 px apart at the start give 1, which avoids a huge ratio from a tiny divisor. The
     * result is capped so the zoom relative to the initial scale stays at most 10: at relative
     * zoom 4 with fingers spread from 100 to 300 px, the raw factor 3 would give 12, so 10 / 4 =
     * 2.5 is returned.
     */
    private float pinchZoomScaleFactor() {
        float oldDx = oldX1 - oldX2;
        float oldDy = oldY1 - oldY2;

        float initialDistance = (float) (Math.sqrt(oldDx * oldDx + oldDy * oldDy));

        //判断距离是否过近  如果过近则缩放倍数为1
        if (initialDistance < 10) {
            return 1;
        }

        float newDx = newX1 - newX2;
        float newDy = newY1 - newY2;

        float finalDistance = (float) (Math.sqrt(newDx * newDx + newDy * newDy));

        float scale = finalDistance / initialDistance;


        float dist = Math.abs(newDx + newDy);
        dist = dist / 2;


        // Current zoom relative to the initial scale.
        float temp = getPage().getTransform().scale / getPage().getInitScale();

        float temp_scale = scale * temp;

        if (dist < 0) {
            scale = 1;
        } else {
            if (temp_scale > 10) {
                scale = 10f / (getPage().getTransform().scale / getPage().getInitScale());
            }
        }

        return scale;
    }

    /**
     * Shifts the page by the finger's change since the last sample and redraws it. Nothing changes
     * if the page has no PDF background.
     */
    private void move() {
        float dx = newX1 - oldX1;
        float dy = newY1 - oldY1;
        com.nj.wellsign.young.quill.Page page = getPage();
        Log.i("move", "dx:" + dx + ",dy:" + dy);
        System.out.println("dx:" + dx + ",dy:" + dy);
        if (null == page.getPDFBackground())
            return;
        page.setTransform(page.transformation.offset(dx, dy), handWriterView.canvas);
        if (getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE
                && Constant.landFullScreen) {
            // In full-screen landscape a positive vertical offset is reset to 0, so the page top
            // can't be dragged below the view's top edge.
            if (page.transformation.offset_y > 0) {
                page.setTransform(page.transformation.offset_x, 0, page.transformation.scale);
            }
        }

        page.draw(handWriterView.canvas);

        handWriterView.invalidate();
        Transformation transform = page.getTransform();

        // Records where the page sits, for parsePDFBitmap on release. Full-screen landscape and
        // width-standard pages take x from the transform offset and y from the background rect's
        // top; other pages take x from the rect's left and y from the offset. Width-standard y and
        // other pages' x are clamped to at most 0.
        if (getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE
                && Constant.landFullScreen) {
            moveX = (int) transform.offset_x;
            float top = page.getPDFBackground().getRectF().top;
            moveY = (int) top;
        } else if (page.isWidthStandard()) {
            moveX = (int) transform.offset_x;
            float top = page.getPDFBackground().getRectF().top;
            moveY = (int) top;
            if (moveY > 0) {
                moveY = 0;
            }
        } else {
            float left = page.getPDFBackground().getRectF().left;
            moveX = (int) left;
            moveY = (int) transform.offset_y;
            if (moveX > 0) {
                moveX = 0;
            }
        }

        // If the horizontal position changed, the page can still scroll sideways, so the parent is
        // told not to intercept; once it stops changing at an edge, the parent may take the
        // gesture.
        if (moveXOld != moveX) {
            //当前页左右都可以动  不需要滑动父容器
            viewNew.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            if (moveXOld == moveX) {
                viewNew.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        moveXOld = moveX;
    }

    private void flip() {
        // Measures travel since ACTION_DOWN, not since the last sample, because oldXX1 is not
        // advanced during moves.
        float dx = newX1 - oldXX1;

        if (dx > 1 && getPage().transformation.scale == getPage().getInitScale()
                || dx > 1 && Math.abs(getPage().transformation.offset_x) == 0) {
            return;
        }

        if (dx < -1 && getPage().transformation.scale != getPage().getInitScale()) {
            Math.abs(getPage().transformation.offset_x);
            getPage().getInitScale();
        }
    }

    /**
     * Hit-tests a screen point against the page's graphics and returns the control point nearest
     * to it, or null. The point is converted to page coordinates through the inverse transform for
     * the distance test. Each object's inverse matrix maps the screen point into that object's own
     * frame for the bounds test.
     */
    protected GraphicsControlPoint.ControlPoint findControlpoint(float x, float y) {

        Transformation transform = getPage().getTransform();
        float dx = transform.inverseX(x);
        float dy = transform.inverseY(y);
        maxDistanceControlpoint();
        List<? extends GraphicsControlPoint> graphicsobjects = getGraphicsObjects();
        // Sorts newest first by add date, so when objects overlap the most recently added one is
        // hit; comparing explicitly avoids overflow from subtracting the long times.
        Collections.sort(graphicsobjects, new Comparator<Graphics>() {
            @Override
            public int compare(Graphics lhs, Graphics rhs) {
                Date date0 = lhs.getAddDate();
                Date date1 = rhs.getAddDate();
                if (date0.getTime() > date1.getTime()) {
                    return -1;
                } else if (date0.getTime() < date1.getTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        for (GraphicsControlPoint go : graphicsobjects) {

            RectF rectF = go.getOrignalRectF();
            float left = rectF.left;
            float top = rectF.top;
            float right = rectF.right;
            float bottom = rectF.bottom;
            // The object's original rect, widened by 15 units on every side so touches just
            // outside it still count.
            RectF box = new RectF(left - maxDistanceControlpointScreen(), top - maxDistanceControlpointScreen(), right + maxDistanceControlpointScreen(), bottom + maxDistanceControlpointScreen());


            float[] pts = new float[2];
            pts[0] = x;
            pts[1] = y;
            Matrix matrix = go.getInvertMatrix();
            matrix.mapPoints(pts);

            //判断吊坠范围

            if (box.contains(pts[0], pts[1])) {
                List<Float> mList = new ArrayList<>();
                Map<Float, GraphicsControlPoint.ControlPoint> mMap = new HashMap<>();
                for (GraphicsControlPoint.ControlPoint cp : go.controlPoints) {
                    // Squared distance is enough to find the minimum. Because the map is keyed by
                    // distance, equal distances overwrite each other and the later control point
                    // wins.
                    float distance = (dx - cp.x) * (dx - cp.x) + (dy - cp.y) * (dy - cp.y);
                    mList.add(distance);
                    mMap.put(distance, cp);
                }
                return mMap.get(Collections.min(mList));
            }
        }
        return null;
    }

    /**
     * Builds a new list each call, images then texts then areas, so sorting in findControlpoint
     * leaves the page's own lists in order. Collections.sort is stable, so objects with equal
     * dates keep this order.
     */
    protected LinkedList<? extends GraphicsControlPoint> getGraphicsObjects() {
        LinkedList<GraphicsControlPoint> graphicsobjects = new LinkedList<GraphicsControlPoint>();
        graphicsobjects.addAll(getPage().images);
        graphicsobjects.addAll(getPage().texts);
        graphicsobjects.addAll(getPage().areas);
        return graphicsobjects;
    }


    protected float maxDistanceControlpointScreen() {
        return 15f;

    }

    /**
     * Turns the 15 px screen margin into page units, e.g. density 2 at scale 3 gives 15 * 2 / 3 =
     * 10.
     */
    protected float maxDistanceControlpoint() {
        Transformation transform = getPage().getTransform();
        return maxDistanceControlpointScreen() * handWriterView.screenDensity / transform.scale;
    }

    @Override
    protected void draw(Canvas display, Bitmap drawing) {
        // Copies the prepared drawing bitmap to the display at the origin, with no paint.
        display.drawBitmap(drawing, 0, 0, null);
    }

    /**
     * Every path returns true, so the view keeps receiving the rest of the gesture.
     */
    @Override
    protected boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                move = false;
                // Parent interception stays allowed until move() finds the page can scroll
                // sideways.
                viewNew.getParent().requestDisallowInterceptTouchEvent(false);
                newX1 = event.getX();
                newY1 = event.getY();

                oldXX1 = newX1;
                // Old equals new at down, so the first move's change is measured from the touch
                // point.
                oldX1 = newX1;
                oldY1 = newY1;

                newT = System.currentTimeMillis();
                myOldTime = System.currentTimeMillis();
                oldT = newT;

                fingerId1 = event.getPointerId(0);
                fingerId2 = -1;
                return true;

            case MotionEvent.ACTION_MOVE:
                move = true;
                System.out.println("手指移动了");

                // Interception is re-allowed on each move, and move() may block it again within
                // the same event.
                viewNew.getParent().requestDisallowInterceptTouchEvent(false);

                if (fingerId1 == -1) break;//一根手指都没有

                if (fingerId2 == -1) { //只有一根手指

                    // Dismissal goes through mHandler from a new thread, so the dialog is
                    // dismissed on the handler's thread; this happens on every single-finger move.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            android.os.Message msg = new android.os.Message();
                            msg.what = DISMISS;
                            mHandler.sendMessage(msg);
                        }
                    }).start();

                    int pointerIndex = event.findPointerIndex(fingerId1);
                    if (pointerIndex == -1) break;

                    newX1 = event.getX(pointerIndex);
                    newY1 = event.getY(pointerIndex);

                    // At or below the initial scale, a single-finger drag leaves the page
                    // untouched unless in full-screen landscape.
                    if (getContext().getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE
                            && Constant.landFullScreen) {
                        move();
                    } else if (getPage().transformation.scale > getPage().getInitScale()) {
                        System.out.println("倍率大于初始scale，移动");
                        move();
                    } else {
                        System.out.println("倍率小于或者等于初始scale");
                    }
                    // Advanced whether or not the page moved, so the next change is relative to
                    // this event.
                    oldX1 = newX1;
                    oldY1 = newY1;

                } else { //2根手指
                    int pointerIndex1 = event.findPointerIndex(fingerId1);
                    int pointerIndex2 = event.findPointerIndex(fingerId2);
                    // Either finger may have lifted since the last event; skipping keeps stale
                    // indices from being read.
                    if (pointerIndex1 == -1 || pointerIndex2 == -1) break;

                    newX1 = event.getX(pointerIndex1);
                    newY1 = event.getY(pointerIndex1);
                    newX2 = event.getX(pointerIndex2);
                    newY2 = event.getY(pointerIndex2);

                    moveOrZoom();
                }
                return true;

            case MotionEvent.ACTION_UP:
                myNewTime = System.currentTimeMillis();

                // A tap needs one finger, no zoom, and under 150 ms from down to up, e.g. down at
                // t and up at t + 120 ms.
                if (fingerId2 == -1 && !zoom) {

                    //短按视为点击
                    if (myNewTime - myOldTime < 150) {

                        GraphicsControlPoint.ControlPoint cp = findControlpoint(event.getX(), event.getY());
                        // A miss reports a read-state change. A hit selects the graphic, opens its
                        // view (true only for text), switches to the matching tool and draws its
                        // selection rect.
                        if (cp == null) {

                            handWriterView.callback.onReadStatechanged();

                        } else {
                            handWriterView.callback.onStatechanged(false);
                            if (cp.getGraphics() instanceof GraphicsEditText) {
                                handWriterView.getPage().setChooseGraphicsPoint(cp.getGraphics());
                                handWriterView.callShowViewListener((GraphicsEditText) cp.getGraphics(),true);
                                handWriterView.setToolType(com.nj.wellsign.young.quill.Graphics.Tool.TEXT);
                                cp.getGraphics().isDrawRect(true);
                            }
                            if (cp.getGraphics() instanceof GraphicsImage) {

                                handWriterView.getPage().setChooseGraphicsPoint(cp.getGraphics());
                                handWriterView.callShowViewListener((GraphicsImage) cp.getGraphics(),false);
                                handWriterView.setToolType(com.nj.wellsign.young.quill.Graphics.Tool.IMAGE);
                                cp.getGraphics().isDrawRect(true);
                            }
                            if (cp.getGraphics() instanceof GraphicsSignArea) {

                                handWriterView.getPage().setChooseGraphicsPoint(cp.getGraphics());
                                handWriterView.callShowViewListener((GraphicsSignArea) cp.getGraphics(),false);
                                handWriterView.setToolType(com.nj.wellsign.young.quill.Graphics.Tool.SIGNAREA);
                                cp.getGraphics().isDrawRect(true);
                            }

                            // Redraws so the selection rect appears at once.
                            handWriterView.getPage().draw(handWriterView.canvas);
                            handWriterView.invalidate();
                        }
                    }
                }
                zoom = false;

                // Taps and presses without movement end here without re-rendering.
                if (!move) {
                    return true;
                }

                // A single-finger gesture at exactly the initial scale only dismisses the dialog;
                // any other gesture is also re-rendered below.
                if (fingerId2 == -1 && getPage().getInitScale() == getPage().getTransform().scale) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            android.os.Message msg = new android.os.Message();
                            msg.what = DISMISS;
                            mHandler.sendMessage(msg);
                        }
                    }).start();

                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            android.os.Message msg = new android.os.Message();
                            msg.what = DISMISS;
                            mHandler.sendMessage(msg);
                        }
                    }).start();

                    if (fingerId1 == -1) break;//一根手指都没有
                    // If a second finger is still recorded, both ids are cleared and the view only
                    // invalidates, with no re-render.
                    if (fingerId2 != -1) {
                        fingerId2 = -1;
                        fingerId1 = -1;

                        handWriterView.invalidate();
                        return true;
                    }

                    newX1 = event.getX();
                    newY1 = event.getY();

                    fingerId2 = -1;
                    fingerId1 = -1;

                    // Passes the recorded offsets and the relative zoom, e.g. scale 3 with initial
                    // 1.5 gives 2.0.
                    handWriterView.parsePDFBitmap(moveX, moveY, getPage().getTransform().scale
                            / getPage().getInitScale(), true);

                }
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                // When isZoom() is false, extra fingers are ignored; otherwise a second finger is
                // recorded only if the first is tracked and no second one is.
                if (!isZoom()) {
                    return true;
                }
                if (fingerId1 == -1) break;//第一根手指都没有

                if (fingerId2 != -1) //俩根手指
                    break;

                final int pointerIndex1 = event.getActionIndex();

                newX2 = event.getX(pointerIndex1);
                newY2 = event.getY(pointerIndex1);
                // Starting old equal to new gives a pinch factor of 1 at the start.
                oldX2 = newX2;
                oldY2 = newY2;
                fingerId2 = event.getPointerId(pointerIndex1);

                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!isZoom()) {
                    return true;
                }
                if (fingerId1 == -1) break;

                final int pointerId = event.getPointerId(event.getActionIndex());//抬起的手指
                // Lifting either tracked finger stops tracking both, so the remaining finger can't
                // pan until the next ACTION_DOWN, because ACTION_MOVE breaks while fingerId1 is
                // -1.
                if (fingerId1 == pointerId || fingerId2 == pointerId) {
                    fingerId1 = -1;
                    fingerId2 = -1;

                    // Re-renders at the zoom reached when the pinch ended.
                    handWriterView.parsePDFBitmap(moveX, moveY, getPage().getTransform().scale
                            / getPage().getInitScale(), true);

                    Log.e("zoomScale", String.valueOf(zoomScale));
                    Log.e("initScale", String.valueOf(getPage().getInitScale()));
                    Log.e("zoom", String.valueOf((zoomScale / getPage().getInitScale())));

                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Clears both ids so later moves are ignored until the next down; no re-rendering
                // happens.
                fingerId1 = -1;
                fingerId2 = -1;
                return true;
        }

        // Reached by cases that break, so those events are consumed too.
        return true;
    }
}
