/*
 * Shared base for pen handlers: it collects touch samples, sets up a round-capped anti-aliased
 * Paint, and turns the collected samples into a fountain-pen or marker stroke that the view saves.
 * Subclasses fill the sample lists during a gesture and empty them with clearPoints.
 */
package com.nj.wellsign.sdk.quill;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPenHandler extends TouchHandler {
	/**
	 * Parallel lists: entry i of each describes one sample, so they are cleared and filled
	 * together.
	 */
	protected List<Float> pointsX = new ArrayList<Float>();
	protected List<Float> pointsY = new ArrayList<Float>();
	protected List<Float> pressures = new ArrayList<Float>();

	protected final Paint paint;

	protected AbstractPenHandler(HandWriterView view) {
		super(view);

		new Rect();

		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(255, 0, 0, 0);
		paint.setStrokeCap(Paint.Cap.ROUND);

	}

	@Override
	protected void reset() {
		super.reset();
	}

	protected void clearPoints() {
		pointsX.clear();
		pointsY.clear();
		pressures.clear();
	}

	protected void applyPaint() {
		// Initialize paint to use said color
		int color = this.view.getPenColor();
		this.paint.setARGB(Color.alpha(color), Color.red(color),
				Color.green(color), Color.blue(color));
		// Stroke width is taken from the page scale rather than a fixed pixel size.
		this.paint.setStrokeWidth(this.getPageScale());

	}

	protected MarkPenStroke createMarkPen() {
		DV_PageView pageView = this.view.getmDocViewer()
				.getPageView(this.view.getPageIndex());
		MarkPenStroke stroke = new MarkPenStroke(this.view.getToolType(),
				this.view.getMarkPenThickness(), this.view.getPenColor(),
				this.view.getMarkPenAlpha(), this.getPage().getTransform(),
				pointsX, pointsY);
		view.saveMarkPen(stroke);
		return stroke;
	}

	protected FountainPenStroke createStroke() {

		FountainPenStroke stroke = new FountainPenStroke(this.view.getToolType(),this.view.getPenThickness(),this.view.getPenColor(),this.getPage().getTransform(),pointsX, pointsY,pressures,this.view.getPenSmoothFilter());
		// The stroke is saved on the view at creation, before any move samples reach it.
		view.saveStroke(stroke);
		return stroke;
	}

}
