package com.elnovex.enote.draft.input;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.Strokes;

import java.util.List;

/**
 * Sizes the strokes of recognized characters for free input: a character's strokes are scaled so
 * that their height lies between the minimum and the maximum size.
 */
public class FreeScale {
	private final int mMinSize;
	private final int mMaxSize;

	public FreeScale(int minSize, int maxSize) {
		mMinSize = minSize;
		mMaxSize = maxSize;
	}

	/** One row of scaled strokes per candidate; null when there are no strokes. */
	public Strokes[][] computeFreeStroke(List<String> candidates, Strokes[][] strokes) {
		if (strokes == null) {
			return null;
		}
		Strokes[][] result = new Strokes[strokes.length][];
		for (int i = 0; i < strokes.length; i++) {
			Strokes[] row = strokes[i];
			if (row == null) {
				continue;
			}
			RectF bounds = new RectF();
			RectF all = new RectF();
			for (Strokes s : row) {
				s.getBounds(bounds);
				all.union(bounds);
			}
			float height = all.height();
			float scale = 1f;
			if (height > 0 && height < mMinSize) {
				scale = mMinSize / height;
			} else if (height > mMaxSize) {
				scale = mMaxSize / height;
			}
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale, all.left, all.top);
			result[i] = new Strokes[row.length];
			for (int j = 0; j < row.length; j++) {
				result[i][j] = row[j].transform(matrix);
			}
		}
		return result;
	}
}
