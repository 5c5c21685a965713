/*
 * Wraps a bitmap as a drawable item of tool type BEZIER2IMAGE that is stretched onto a screen
 * rectangle when drawn. The rectangle is held as mutable state, so calling setShowScreenRect moves
 * or resizes the image for the next draw(Canvas) call.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nj.wellsign.young.quill.artist.Artist;

import java.io.DataOutputStream;
import java.io.IOException;

public class GraphicsBezier2Image extends Graphics {
	private Bitmap bitmap;
	private Rect showScreenRect;

	/**
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	GraphicsBezier2Image(Bitmap bit, Rect showScreenRect) {
		super(Tool.BEZIER2IMAGE);
		bitmap = bit;
		this.showScreenRect = showScreenRect;
	}

	public void draw(Canvas canvas) {
		// A null source rect scales the whole bitmap to fill showScreenRect, and a null paint
		// draws it with default settings.
		canvas.drawBitmap(bitmap, null, showScreenRect, null);
	}

	@Override
	public void draw(Canvas canvas, RectF bbox) {

	}

	@Override
	protected void computeBoundingBox() {

	}

	@Override
	protected void computeVerticalBoundingBox() {

	}

	@Override
	public boolean intersects(RectF bbox) {
		// Returns false for every box, so box hit tests never report this image.
		return false;
	}

	@Override
	public void render(Artist artist) {

	}

	@Override
	public void writeToStream(DataOutputStream outputStream) throws IOException {

	}

	void setShowScreenRect(Rect showScreenRect) {
		this.showScreenRect = showScreenRect;
	}

}
