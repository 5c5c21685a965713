package com.elnovex.pennable.content.ink;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Pen strokes: each stroke is a run of x, y points.
 */
public class Strokes {
	private final List<float[]> strokes = new ArrayList<float[]>();

	/** Adds one stroke, given as x0, y0, x1, y1, ... */
	public void add(float[] points) {
		strokes.add(points);
	}

	public void clear() {
		strokes.clear();
	}

	public int size() {
		return strokes.size();
	}

	public float[] get(int index) {
		return strokes.get(index);
	}

	/** Writes the bounds of all points into rect; an empty rect when there are none. */
	public void getBounds(RectF rect) {
		rect.setEmpty();
		boolean first = true;
		for (float[] points : strokes) {
			for (int i = 0; i + 1 < points.length; i += 2) {
				if (first) {
					rect.set(points[i], points[i + 1], points[i], points[i + 1]);
					first = false;
				} else {
					rect.union(points[i], points[i + 1]);
				}
			}
		}
	}

	/** A copy of these strokes with every point mapped by the matrix. */
	public Strokes transform(Matrix matrix) {
		Strokes result = new Strokes();
		for (float[] points : strokes) {
			float[] mapped = new float[points.length];
			matrix.mapPoints(mapped, points);
			result.add(mapped);
		}
		return result;
	}
}
