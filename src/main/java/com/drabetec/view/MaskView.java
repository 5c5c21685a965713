/*
 * Dims the area around the ID card rectangle and outlines that rectangle in green. The rectangle
 * is recomputed from the view's current width and height on each draw.
 */
package com.drabetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drabetec.bean.CheckOfRect;

/** Shades the camera preview outside the ID card frame and outlines the frame. */
public class MaskView extends ImageView {
	private final Paint mShade = new Paint();
	private final Paint mLine = new Paint();

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 0x80000000 is black at half opacity, so the preview stays visible through the shade.
		mShade.setColor(0x80000000);
		mLine.setColor(Color.GREEN);
		mLine.setStyle(Paint.Style.STROKE);
		mLine.setStrokeWidth(4f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		CheckOfRect card = new CheckOfRect(w, h);
		// The top and bottom bands cover the full width. The left and right strips cover only the
		// rows between them, so no area is shaded twice.
		canvas.drawRect(0, 0, w, card.getIdTop(), mShade);
		canvas.drawRect(0, card.getIdBottom(), w, h, mShade);
		canvas.drawRect(0, card.getIdTop(), card.getIdleft(), card.getIdBottom(), mShade);
		canvas.drawRect(card.getIdRight(), card.getIdTop(), w, card.getIdBottom(), mShade);
		// Uses the stroke paint, so only the card's outline is drawn and its inside is left clear.
		canvas.drawRect(card.getIdleft(), card.getIdTop(), card.getIdRight(), card.getIdBottom(), mLine);
	}
}
