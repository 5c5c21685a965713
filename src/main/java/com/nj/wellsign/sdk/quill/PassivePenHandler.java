/*
 * Draws freehand fountain-pen strokes from touch input, taking pressure from the device for a
 * stylus and otherwise estimating it from finger speed. A down event starts new sample lists and a
 * new stroke, each move appends the batched historical samples and the current one and redraws,
 * and up ends the stroke and notifies the finished-stroke listener. Once the lists pass 200 points
 * they are cut to the last four and a fresh stroke continues from them. Second-pointer events
 * track a second finger, hide the scale dialog and can trigger a single-click or a page re-render.
 */
package com.nj.wellsign.sdk.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.dialog.ScaleDialog;
import com.nj.wellsign.sdk.quill.pen.StylusDetector;

import java.util.ArrayList;
import java.util.List;

public class PassivePenHandler extends AbstractPenHandler {
	private float downX, downY, currentX, currentY;
	private long downTime;
	private float pressure;
	private int pointerId = -1;
	private int secondPointerId = -1;
	private int pageX, pageY, pageOffsetX, pageOffsetY;
	/**
	 * Passed to VelocityTracker with a unit of 1 ms, so velocities are in pixels per millisecond
	 * and capped at 7.
	 */
	private float maxVelocity = 7f;
	private VelocityTracker velocityTracker;
	private float lastPressure;
	private FountainPenStroke currentStroke = null;
	private long lastTime = 0L;
	private float startX;

	/**
	 * Runs on the thread that created it: what 1 shows msg.obj as a percentage of the base page
	 * zoom (1.5 over 1.0 shows 150%), what 2 hides the dialog.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int scale = (int) ((Float) msg.obj / getPage().getZoom() * 100);
				String s = scale + "%";
				scaleDialog.setText(s);
			} else if (msg.what == 2) {
				scaleDialog.dismiss();
			}
		}
	};

	private Handler tapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			view.callOnSingleClick();
		}
	};

	private ScaleDialog scaleDialog = ScaleDialog.create(getContext(), R.layout.dialog_scale);

	/**
	 * Finger pressure from speed: with v the sum of absolute x and y velocities, the raw value 1 -
	 * v/7 is floored at 0.3 and averaged with lastPressure, which counts as 1 when still 0.
	 * Example: v = 3.5 gives 0.5, and with lastPressure 1 the result is 0.75.
	 */
	private void updatePressure() {
		if (lastPressure == 0.0f) {
			lastPressure = 1f;
		}
		float velocity = Math.abs(velocityTracker.getXVelocity())
				+ Math.abs(velocityTracker.getYVelocity());
		float pressure = 1.0f - velocity / maxVelocity;
		if (pressure <= 0.3f) {
			pressure = 0.3f;
		}
		pressure = (lastPressure + pressure) / 2f;
		this.pressure = pressure;
	}

	protected PassivePenHandler(HandWriterView view) {
		super(view);
	}

	@Override
	protected void prepare() {

	}

	@Override
	protected void reset() {
		super.reset();
		pointerId = -1;
	}

	@Override
	protected boolean onTouch(MotionEvent ev) {
		// Stylus mode comes from StylusDetector or else the first pointer's tool type; it chooses
		// device pressure over the speed estimate.
		boolean isPen = StylusDetector.isStylus(ev);
		int action = ev.getActionMasked();

		int toolType = 0;
		if (!isPen) {
			toolType = ev.getToolType(0);
			if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
				isPen = true;
			}
		}

		if (action == MotionEvent.ACTION_DOWN) {
			lastTime = downTime = System.currentTimeMillis();
			clearPoints();
			currentX = downX = startX = ev.getX();
			currentY = downY = ev.getY();
			if (pointerId != -1) {
				pointerId = -1;
			}

			//是否手掌区域是否有东西;如果有，不允许书写,已有划痕的区域不允许继续划痕
			boolean isOnPalmShield = view.isOnPalmShield(ev);
			if (isOnPalmShield) {
				return false;
			}

			//判断是否启用手写
			if (getPage().editable) {
				view.toastIsReadonly();
				return true;
			}

			if (AppConfig.isCapturing()) {
				pointsX.add(startX);
				pointsY.add(downY);
				if (isPen) {
					pressure = lastPressure = ev.getPressure();
				} else {
					lastPressure = 1.0F;
					float f = 1.0F;
					pressure = f;
				}
				pressures.add(pressure);
			}

			// Initialize paint to use said color
			applyPaint();
			// A new stroke is created and saved on every down; later moves push their points into
			// it through setPoints.
			currentStroke = createStroke();
			currentStroke.useAltRender = isPen;
			pointerId = ev.getPointerId(0);
			secondPointerId = -1;
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				velocityTracker.clear();
			}
			velocityTracker.addMovement(ev);
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			//触摸点是否有手掌防护区
			boolean isOnPalmShield = view.isOnPalmShield(ev);
			if (isOnPalmShield) {
				System.out.println("不在手写区域内，返回了");
				return false;
			}
			if (pointerId == -1)
				return true;
			int index = ev.findPointerIndex(pointerId);
			if (index == -1)
				return true;
			currentX = ev.getX(index);
			currentY = ev.getY(index);

			velocityTracker.addMovement(ev);
			velocityTracker.computeCurrentVelocity(1, maxVelocity);

			if (!isPen) {
				updatePressure();
			} else {
				pressure = ev.getPressure(index);
			}

			int historySize = ev.getHistorySize();

			// trimPoints can replace currentStroke and shorten the lists, so it runs before this
			// event's samples are added; false ends handling of this move.
			boolean trimOut = trimPoints(isPen);
			if (!trimOut) {
				Log.e("TouchHandlerPassivePen", "书写出错，越界");
				return false;
			}

			for (int i = 0; i < historySize; i++) {
				float historyX = ev.getHistoricalX(index, i);
				float historyY = ev.getHistoricalY(index, i);

				//在手掌区内只重绘重绘
				boolean isOnPalmShield1 = view.isOnPalmShield(historyX, historyY);
				if (isOnPalmShield1) {
					view.drawPage(currentStroke);
					return true;
				}

				if (AppConfig.isCapturing()) {
					pointsX.add(historyX);
					pointsY.add(historyY);
					// For finger input the stored value is the speed-based pressure, while
					// lastPressure moves to the mean of itself and the reported historical
					// pressure.
					if (!isPen) {
						float averagePressure = lastPressure+ev.getHistoricalPressure(index, i);
						pressures.add(pressure);
						lastPressure = averagePressure / 2F;
					} else {
						pressures.add(ev.getHistoricalPressure(index, i));
					}
				}

			}

			//在手掌区内不画
			boolean isOnPalmShield2 = view.isOnPalmShield(currentX, currentY);
			if (!isOnPalmShield2 && AppConfig.isCapturing()) {
				pointsX.add(currentX);
				pointsY.add(currentY);
				pressures.add(lastPressure = pressure);
			}

			if (!view.isChangePage()) {
				currentStroke.setPoints(pointsX, pointsY, pressures);
				view.drawPage(currentStroke);
			}

			return true;
		}
		if (action == MotionEvent.ACTION_UP) {
			pointerId = -1;
			if (secondPointerId != -1) {
				secondPointerId = -1;
			}

			if (currentStroke!=null) {
				view.callOnStrokeFinishedListener();
				currentStroke = null;
			}

			// Finger lifts in pen-only mode re-render the page bitmap at the ratio of transform
			// zoom to base page zoom.
			if (toolType == MotionEvent.TOOL_TYPE_FINGER && view.onlyEPenInput && secondPointerId == -1) {
				view.parsePDFBitmap(pageX, pageY,getPage().getTransform().zoom / getPage().getZoom(), true);
			}
			return true;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			secondPointerId = -1;
			pointerId = -1;
			return true;
		}

		// A second finger is kept only if it lands within 200 ms of the down, outside the palm
		// shield, while zoom is allowed, one pointer is active and no second one is set.
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			if (System.currentTimeMillis() - lastTime > 200)
				return false;

			//是否手掌区域是否有东西;如果有，不允许书写,已有划痕的区域不允许继续划痕
			boolean isOnPalmShield = view.isOnPalmShield(ev);
			if (isOnPalmShield) {
				return true;
			}

			//判断是否启用手写
			if (getPage().editable) {
				view.toastIsReadonly();
				return true;
			}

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
		}

		if (action == MotionEvent.ACTION_POINTER_UP) {
			new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					updateHandler.sendMessage(msg);
				}
			}).start();
			if (!isZoom())
				return true;
			if (pointerId == -1)
				return true;
			int pointerIndex = ev.getActionIndex();
			int pointerId = ev.getPointerId(pointerIndex);
			if (this.pointerId != pointerId && secondPointerId != pointerId)
				return true;
			// A lift within 100 ms of the down whose x advanced less than 100 px counts as a tap
			// and posts the single-click with a 200 ms delay instead of re-rendering.
			if (System.currentTimeMillis() - downTime < 100
					&& currentX - downX < 100) {
				tapHandler.sendEmptyMessageDelayed(0, 200);
				return true;
			}
			secondPointerId = -1;
			this.pointerId = -1;
			view.parsePDFBitmap(pageOffsetX, pageOffsetY, getPage()
					.getTransform().zoom / getPage().getZoom(), true);
			return true;
		}

		if (action == MotionEvent.ACTION_CANCEL) {
			secondPointerId = -1;
			pointerId = -1;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * At 200 points or fewer nothing changes; above that the last four samples and their screen
	 * points are kept, the lists are refilled with just those four, and a new saved stroke starts
	 * from them so the pieces join. Example: 201 points keep indices 197 to 200. An exception is
	 * logged and returns false.
	 */
	private boolean trimPoints(boolean isPen) {
		//判断超界
		boolean outBound = false;
		try {
			int xSize = pointsX.size();
			if (xSize <= 200)
				return true;
			List<Float> leftPointsX = new ArrayList<Float>();
			List<Float> leftPointsY = new ArrayList<Float>();
			List<Float> leftPressures = new ArrayList<Float>();
			List<PointF> leftCurrentPoints = new ArrayList<PointF>();
			// save the end points

			List<PointF> currentPoints = currentStroke.getScreenPoints();

			for (int i = 4; i > 0; i--) {
				leftPointsX.add(pointsX.get(xSize - i));
				leftPointsY.add(pointsY.get(xSize - i));
				leftPressures.add(pressures.get(xSize - i));
				leftCurrentPoints.add(currentPoints.get(xSize - i));
			}

			pointsX.clear();
			pointsY.clear();
			pressures.clear();

			pointsX.addAll(leftPointsX);
			pointsY.addAll(leftPointsY);
			pressures.addAll(leftPressures);

			currentStroke = createStroke();

			currentStroke.setScreenPoints(leftCurrentPoints);
			currentStroke.useAltRender = isPen;

			outBound = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outBound;
	}

	@Override
	protected void drawContent(Canvas canvas, Bitmap cacheBitmap) {
		canvas.drawBitmap(cacheBitmap, 0, 0, null);
	}

}
