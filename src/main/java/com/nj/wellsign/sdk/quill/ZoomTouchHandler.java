/*
 * Handles one-finger panning, tap selection and two-finger tracking on a page. Down records the
 * start point, each single-finger move pans the page by the step since the previous event and
 * redraws it, and the parent view is kept from intercepting while the horizontal offset keeps
 * changing. A quick lift hit-tests page items, newest first, and selects the one under the finger
 * or reports a blank tap; a lift after moving re-renders the page bitmap at the stored offsets and
 * the ratio of transform zoom to base zoom.
 */
package com.nj.wellsign.sdk.quill;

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

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.dialog.ScaleDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ZoomTouchHandler extends TouchHandler {
	/**
	 * Ids of the first and second tracked pointers; -1 means none.
	 */
	private int pointerId = -1;
	private int secondPointerId = -1;
	private float startX, startY, lastX, lastY;
	private long lastTouchTime, downTime, upTime;
	private boolean moved = false;
	private int offsetX, offsetY;
	private int pivotX, pivotY;
	private float zoomScale;
	private boolean suppressTap = false;
	private int prevOffsetX;

	/**
	 * 尺寸显示
	 */
	private ScaleDialog scaleDialog;

	/**
	 * 主要用于控制，尺寸显示标签
	 */
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 1 shows msg.obj as a percentage of the base page zoom, e.g. 1.5 over 1.0 gives
			// 150%; what 2 hides the dialog.
			if (msg.what == 1) {
				int scale = (int) ((Float) msg.obj / getPage().getZoom() * 100);
				String s = scale + "%";
				scaleDialog.setText(s);
			} else if(msg.what == 2){
				scaleDialog.dismiss();
			}
		}

	};

	protected ZoomTouchHandler(HandWriterView view) {
		super(view);
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ZoomTouchHandler.this.view.callOnSingleClick();
			}
		};
		// view2 holds the view as a plain View so its parent can be told whether to intercept
		// touches.
		view2 = view;
		scaleDialog = ScaleDialog.create(getContext(), R.layout.dialog_scale);
	}

	private View view2;

	private void onPinchZoom() {

	}

	private void applyPanOffset() {
		// Pans by the step since the previous event (last minus start), so callers move start up
		// to last afterwards or the same step is applied again.
		float dx = lastX - startX;
		float dy = lastY - startY;
		com.nj.wellsign.sdk.quill.SignPage page = getPage();
		Log.i("move", "dx:" + dx + ",dy:" + dy);
		System.out.println("dx:" + dx + ",dy:" + dy);
		// Without an image layer nothing is panned and the offsets keep their previous values.
		if (page.getImageLayer() == null)
			return;
		page.drawWithTransform(page.transform.pan(dx, dy), view.canvas);

		// In landscape fit-width mode a positive panY is reset to 0, so the page is not dragged
		// down past its top.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && com.nj.wellsign.sdk.core.Util.AppConfig.fitWidth) {
			ViewTransform transform = page.transform;
			if (transform.panY > 0)
				page.setPanZoom(transform.panX, 0, transform.zoom);
		}
		page.draw(view.canvas);
		view.invalidate();
		ViewTransform transform = page.getTransform();
		// These offsets feed parsePDFBitmap: vertical pages use panX and the image top clamped to
		// at most 0, horizontal pages use the image left clamped to at most 0 and panY.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && com.nj.wellsign.sdk.core.Util.AppConfig.fitWidth) {
			offsetX = (int) transform.panX;
			offsetY = (int) page.getImageLayer().getRect().top;

		} else if (page.isVertical()) {
			offsetX = (int) transform.panX;
			offsetY = (int) page.getImageLayer().getRect().top;
			if (offsetY > 0)
				offsetY = 0;
		} else {
			offsetX = (int) page.getImageLayer().getRect().left;
			offsetY = (int) transform.panY;
			if (offsetX > 0)
				offsetX = 0;
		}
		// Parent interception is blocked only while the horizontal offset differs from the last
		// pan; once it stops changing the parent may take the gesture.
		if (prevOffsetX!=offsetX) {
			view2.getParent().requestDisallowInterceptTouchEvent(true);
		}else if (prevOffsetX==offsetX) {
			view2.getParent().requestDisallowInterceptTouchEvent(false);
		}
		prevOffsetX=offsetX;
	}

	@Override
	protected void prepare() {

	}

	/**
	 * get the items to be tested by ZOOM
	 * 
	 * @return
	 */
	protected LinkedList<? extends RotatableSelection> getAllItems() {
		LinkedList<RotatableSelection> list = new LinkedList<RotatableSelection>();
		list.addAll(getPage().images);
		list.addAll(getPage().texts);
		list.addAll(getPage().shapes);
		return list;
	}

	/**
	 * Hit padding in document units: touch slop times screen density over zoom, e.g. 15 × 2 / 1.5
	 * = 20.
	 */
	protected float getMinScale() {
		ViewTransform transform = getPage().getTransform();
		return getTouchSlop() * view.screenDensity / transform.zoom;
	}

	protected float getTouchSlop() {
		return 15.0F;
	}

	@Override
	protected boolean onTouch(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			moved = false;
			view2.getParent().requestDisallowInterceptTouchEvent(false);
			lastX = startX = ev.getX();
			lastY = startY = ev.getY();
			downTime = System.currentTimeMillis();
			lastTouchTime = System.currentTimeMillis();
			pointerId = ev.getPointerId(0);
			secondPointerId = -1;
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			moved = true;
			System.out.println("手指移动了");
			view2.getParent().requestDisallowInterceptTouchEvent(false);
			if (pointerId == -1)
				return true;
			// Single-finger move: hides the scale dialog, then pans only in landscape fit-width
			// mode or when zoomed past the base page zoom.
			if (secondPointerId == -1) {
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.what = 2;
						updateHandler.sendMessage(msg);
					}
				}).start();
				int index = ev.findPointerIndex(pointerId);
				if (index == -1)
					return true;
				lastX = ev.getX(index);
				lastY = ev.getY(index);
				if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && com.nj.wellsign.sdk.core.Util.AppConfig.fitWidth) {
					applyPanOffset();
				} else {
					if (getPage().transform.zoom > getPage().getZoom()) {
						System.out.println("倍率大于初始scale，移动");
						applyPanOffset();
					} else {
						System.out.println("倍率小于或者等于初始scale");
					}

				}

				// Moving the start forward makes the next pan use only the step since this event.
				startX = lastX;
				startY = lastY;
			} else {
				int index1 = ev.findPointerIndex(pointerId);
				int index2 = ev.findPointerIndex(secondPointerId);
				if (index1 == -1 || index2 == -1)
					return true;
				lastX = ev.getX(index1);
				lastY = ev.getY(index1);
				float x2 = ev.getX(index2);
				float y2 = ev.getY(index2);
				onPinchZoom();
			}
			return true;
		}

		if (action == MotionEvent.ACTION_UP) {
			upTime = System.currentTimeMillis();
			// A lift counts as a tap with no second finger, no suppression and under 150 ms since
			// the down.
			if (secondPointerId == -1 && !suppressTap
					&& upTime - lastTouchTime < 150) {
				RotatableSelection.CornerPoint point = findItemAt(ev.getX(),
						ev.getY());
				// A hit text, image or shape is selected, passed to the show-view listener, made
				// the active tool type and enabled, then the page is redrawn.
				if (point == null) {
					view.callback.onTapBlank();
				} else {
					view.callback.onTapItem(false);
					if (point.getOwner() instanceof TextAnnotation) {
						view.getPage().selectItem(
								point.getOwner());
						view.callShowViewListener(
								(TextAnnotation) point.getOwner(), true);
						view.setToolType(BaseStroke.ElementConfig.TEXT);
						point.getOwner().setEnabled(true);
					}

					if (point.getOwner() instanceof ImageItem2) {
						view.getPage().selectItem(
								point.getOwner());
						view.callShowViewListener(
								(ImageItem2) point.getOwner(), false);
						view.setToolType(BaseStroke.ElementConfig.IMAGE);
						point.getOwner().setEnabled(true);
					}

					if (point.getOwner() instanceof RectOvalShape) {
						view.getPage().selectItem(
								point.getOwner());
						view.callShowViewListener(
								(RectOvalShape) point.getOwner(), false);
						view.setToolType(BaseStroke.ElementConfig.SHAPE);
						point.getOwner().setEnabled(true);
					}
					view.getPage().draw(view.canvas);
					view.invalidate();

				}
			}
			suppressTap = false;
			// Without a move there is nothing to re-render. A one-finger move at base zoom only
			// hides the dialog; otherwise a one-finger lift clears both ids and re-renders at the
			// stored offsets, and a two-finger lift clears them and invalidates.
			if (moved == false) {
				return true;
			} else if (secondPointerId == -1
					&& getPage().getZoom() == getPage().getTransform().zoom) {
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.what = 2;
						updateHandler.sendMessage(msg);
					}
				}).start();
				return true;
			} else {
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.what = 2;
						updateHandler.sendMessage(msg);
					}
				}).start();
				if (pointerId == -1)
					return true;
				if (secondPointerId != -1) {
					secondPointerId = -1;
					pointerId = -1;
					view.invalidate();
					return true;
				}
				lastX = ev.getX();
				lastY = ev.getY();
				secondPointerId = -1;
				pointerId = -1;
				view.parsePDFBitmap(offsetX, offsetY, getPage().getTransform().zoom / getPage().getZoom(), true);
				return true;
			}
		}
		// A second finger is tracked only when zoom is allowed, a first pointer is active and no
		// second one is set.
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			if (!isZoom())
				return true;
			if (pointerId == -1)
				return true;
			if (secondPointerId != -1)
				return true;
			int index = ev.getActionIndex();
			float x = ev.getX(index);
			float y = ev.getY(index);
			secondPointerId = ev.getPointerId(index);
			return true;
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			if (!isZoom())
				return true;
			if (pointerId == -1)
				return true;
			int pointerIndex = ev.getActionIndex();
			int pointerId = ev.getPointerId(pointerIndex);
			if (this.pointerId != pointerId && secondPointerId != pointerId)
				return true;
			secondPointerId = -1;
			this.pointerId = -1;
			view.parsePDFBitmap(offsetX, offsetY, getPage().getTransform().zoom/ getPage().getZoom(), true);
			Log.e("zoomScale", String.valueOf(zoomScale));
			Log.e("initScale", String.valueOf(getPage().getZoom()));
			float zoom = zoomScale / getPage().getZoom();
			Log.e("zoom", String.valueOf(zoom));
		} else if (action == MotionEvent.ACTION_CANCEL) {
			secondPointerId = -1;
			pointerId = -1;
		}
		return true;
	}

	@Override
	protected void drawContent(Canvas canvas, Bitmap cacheBitmap) {
		canvas.drawBitmap(cacheBitmap, 0, 0, null);

	}

	/**
	 * Maps the touch into document coordinates, sorts items newest first, and for the first one
	 * whose padded corner rect holds the point after its rotation matrix is applied, returns its
	 * corner nearest by squared distance; null if none matches. Equal distances share a map key,
	 * so the later corner wins.
	 */
	protected RotatableSelection.CornerPoint findItemAt(float x, float y) {
		ViewTransform transform = getPage().getTransform();
		float x1 = transform.toDocX(x);
		float y1 = transform.toDocY(y);
		float padding = getMinScale();
		List items = getAllItems();
		// newest items are tested first
		Collections.sort(items, new Comparator<BaseStroke>() {
			@Override
			public int compare(BaseStroke first, BaseStroke second) {
				Date date = first.getDate();
				Date date1 = second.getDate();
				if (date.getTime() > date1.getTime()) {
					return -1;
				}
				if (date.getTime() < date1.getTime()) {
					return 1;
				}
				return 0;
			}
		});
		for (final RotatableSelection rs : (List<RotatableSelection>) items) {
			final RectF r = rs.mapCornerRect();
			float l, t, right, bottom;
			l = r.left;
			t = r.top;
			right = r.right;
			bottom = r.bottom;
			RectF r2 = new RectF(l - padding, t - padding, right
					+ padding, bottom + padding);
			float[] points = { x1, y1 };
			Matrix matrix = rs.rotationMatrix();
			matrix.mapPoints(points);
			if (r2.contains(points[0], points[1])) {
				List<Float> valueList = new ArrayList<Float>();
				Map<Float, RotatableSelection.CornerPoint> valueMap = new HashMap<Float, RotatableSelection.CornerPoint>();
				for (RotatableSelection.CornerPoint cp : rs.points) {
					float dx = x1 - cp.posX;
					float dy = y1 - cp.posY;
					float distance = dx * dx + dy * dy;
					valueList.add(distance);
					valueMap.put(distance, cp);
				}
				float min = Collections.min(valueList);
				return valueMap.get(min);
			}
		}

		return null;
	}

}
