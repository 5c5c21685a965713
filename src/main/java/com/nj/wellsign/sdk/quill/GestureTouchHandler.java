/*
 * Moves, rotates and resizes a selection with one-pointer drags. DOWN starts a drag and stores the
 * point. Each MOVE sends points to the RotatableSelection controller according to mode, and the
 * stored point advances only when the controller reports a change. After a change, and on every
 * UP, the view's pageContainer runnable is run. onTouch ends in handleDrag whatever the pen-only
 * flag, since the fallback path calls it too.
 */
package com.nj.wellsign.sdk.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class GestureTouchHandler extends TouchHandler {

    /**
     * Fixed at construction; it picks handleDrag or handleFallback, and the two behave the same.
     */
    private final boolean onlyPenInput;//是否只允许笔输入


    private float lastX, lastY;//Last touch point
    private boolean dragging;//Is being dragged
    private RotatableSelection.CornerPoint selection = null;//Selected corner point
    private RotatableSelection target = null;
    
    GestureTouchHandler(HandWriterView view,boolean onlyPenInput) {
        super(view);
        this.onlyPenInput = onlyPenInput;
        // Requests a redraw so that the view repaints with this handler in place.
        view.invalidate();//Update view
    }

    @Override

    protected boolean onTouch(MotionEvent event) {
        return onlyPenInput ? handleDrag(event) : handleFallback(event);
    }

    private boolean handleDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // In MODE_TRANSLATE_MULTI a DOWN does not start a drag, but the event is still
                // consumed.
                if(mode != MODE_TRANSLATE_MULTI) {
                    dragging = true;
                    lastX = event.getX();//Last touch point
                    lastY = event.getY();//Last touch point
                }

                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // When the controller's interactionState is 3, drag updates are skipped and the
                // event is consumed.
                if (controller.interactionState == 3) {
                    return true;
                }
                if (dragging) {
                    boolean got;
                    float x = event.getX();//Touch point x
                    float y = event.getY();//Touch point y
                    // Rotate and translate use the last and current points, so each move applies
                    // only the change since the last accepted point. Corner and resize use only
                    // the current point.
                    switch (mode) {//Current mode (drag)
                        case MODE_ROTATE_SINGLE:
                            got = controller.rotateAround(new PointF(lastX, lastY), new PointF(x, y), true);
                            break;
                        case MODE_CORNER:
                            got = controller.dragCorner(new PointF(x, y));//Drag corners
                            break;
                        case MODE_TRANSLATE_SINGLE:
                            got = controller.translate(new PointF(lastX, lastY), new PointF(x, y));//Move the object
                            break;
                        // 八个锚点resize
                        case MODE_RESIZE_TL:
                        case MODE_RESIZE_TR:
                        case MODE_RESIZE_BL:
                        case MODE_RESIZE_BR:
                        case MODE_RESIZE_TOP:
                        case MODE_RESIZE_BOTTOM:
                        case MODE_RESIZE_LEFT:
                        case MODE_RESIZE_RIGHT:
                            got = controller.resizeByHandle(new PointF(x, y), mode);
                            break;
                        // Other modes change nothing but count as success, so the container still
                        // runs and the stored point advances.
                        default://Other modes, direct return
                            got = true;
                            break;
                    }
                    // If the controller rejects a move, lastX/lastY stay put. For example,
                    // translating from (10,10) with rejected moves to (15,10) and (20,10) and then
                    // an accepted one moves the object the full distance in one step.
                    if (got) {//Modification succeeded
                        view.pageContainer.run();//Processing after touch
                        
                        lastX = x;//Refresh the contact position
                        lastY = y;//Refresh the contact position
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // Runs on every UP, even when no drag happened.
                view.pageContainer.run();//Processing after touch
                
                return true;
            }

            default:
                // Other actions, pointer down and up among them, are left unhandled.
                return false;
        }
    }

    private boolean handleFallback(MotionEvent event) {
        // Delegates to handleDrag, so both input settings behave the same.
        return handleDrag(event);
    }

    @Override
    protected void drawContent(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, 0, 0, null);//Draw our bitmap
    }
    
    @Override
    protected void reset()
    {
    	super.reset();
    }//end reset()
}
