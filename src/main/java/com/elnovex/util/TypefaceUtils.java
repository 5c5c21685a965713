package com.elnovex.util;

import android.graphics.Typeface;

/**
 * Typefaces from font files.
 */
public class TypefaceUtils {

	/** The font in that file, or the default typeface when the file can't be read as a font. */
	public static Typeface createFromFile(String path) {
		if (path == null) {
			return Typeface.DEFAULT;
		}
		try {
			return Typeface.createFromFile(path);
		} catch (RuntimeException e) {
			return Typeface.DEFAULT;
		}
	}
}
