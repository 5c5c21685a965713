package com.elnovex.utils;

import com.elnovex.epen.Strokes;

/**
 * Reads typed content out of the items an ink layout holds.
 */
public class DataUtils {

	/** The strokes an item holds, or null when it holds none. */
	public static Strokes getStrokes(Object item) {
		if (item instanceof Strokes) {
			return (Strokes) item;
		}
		return null;
	}
}
