/*
 * Draws a rectangle or oval by dragging: down creates a shape anchored at the touch point, moves
 * that go far enough down and right add it to the page once and stretch its bounds to the finger,
 * and up or cancel resets the gesture state.
 */
package com.nj.wellsign.sdk.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;

public class ShapeTouchHandler extends TouchHandler {
	private float startX, startY, currentX, currentY;
	private RectF shapeRect;
	private RectOvalShape shape = null;
	private boolean firstMove=true;
	protected ShapeTouchHandler(HandWriterView view) {
		super(view);

	}

	@Override
	protected boolean onTouch(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startX = ev.getX();
			startY = ev.getY();
			shapeRect=new RectF(startX,startY,startX,startY);
			DV_PageView pageView = view.getmDocViewer()
					.getPageView(view.getPageIndex());
			shape = new RectOvalShape(view.mContext,pageView, shapeRect,
					view.getShapeType(), view.getPenColor(),
					view.getPenThickness());
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			currentX = ev.getX();
			currentY = ev.getY();
			// The shape grows only while the finger is more than half the minimum drag distance
			// right of and below the start, so drags up or left never resize it.
			if ((currentY - startY) > (com.nj.wellsign.sdk.core.Util.AppConfig.minDragDistance/2.0F)
					&& (currentX - startX) > (com.nj.wellsign.sdk.core.Util.AppConfig.minDragDistance/2.0F)) {
				// Adds the shape to the page once per gesture; the flag is reset on up or cancel.
				if(firstMove){
					firstMove=false;
					view.getPage().addShape(shape);
				}
				shapeRect = new RectF(startX, startY, currentX, currentY);
				shape.setBounds(shapeRect);
				// Runs the page container to repaint after the bounds change.
				view.pageContainer.run();
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			startX = startY = currentX = currentY = 0.0f;
			firstMove=true;
		}
		return true;
	}

	@Override
	protected void prepare() {
	}

	@Override
	protected void drawContent(Canvas canvas, Bitmap cacheBitmap) {
		canvas.drawBitmap(cacheBitmap, 0, 0, null);

	}

}
