package com.elnovex.enote.draft.function.selection.style;

import android.content.Context;

/**
 * The sizes text and handwriting can be set to: each has a name, a text size (in pixels of the
 * device) and the width of the strokes that go with it.
 */
public class TextStrokeSizeInfo {
	private static final String[] NAMES = { "小五", "五号", "小四", "四号", "小三", "三号", "小二", "二号" };
	/** The text sizes in points (sp). */
	private static final float[] TEXT_SP = { 9, 10.5f, 12, 14, 15, 16, 18, 22 };
	private static final int[] STROKE_SIZES = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private static TextStrokeSizeInfo instance;
	private final int[] textSizes = new int[NAMES.length];

	private TextStrokeSizeInfo(Context context) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		for (int i = 0; i < NAMES.length; i++) {
			textSizes[i] = Math.round(TEXT_SP[i] * scaledDensity);
		}
	}

	public static synchronized void prepareInstance(Context context) {
		if (instance == null) {
			instance = new TextStrokeSizeInfo(context);
		}
	}

	public static synchronized TextStrokeSizeInfo getInstance() {
		return instance;
	}

	public int count() {
		return NAMES.length;
	}

	public String getName(int index) {
		return NAMES[index];
	}

	public int getTextSize(int index) {
		return textSizes[index];
	}

	public int getStrokeSize(int index) {
		return STROKE_SIZES[index];
	}

	/** The index of the size with that text size, or -1. */
	public int getIndexByTextSize(int textSize) {
		for (int i = 0; i < textSizes.length; i++) {
			if (textSizes[i] == textSize) {
				return i;
			}
		}
		return -1;
	}

	/** The index of the size with that stroke width, or -1. */
	public int getIndexByStrokeSize(int strokeSize) {
		for (int i = 0; i < STROKE_SIZES.length; i++) {
			if (STROKE_SIZES[i] == strokeSize) {
				return i;
			}
		}
		return -1;
	}

	public int getMaxStrokeSize() {
		return STROKE_SIZES[STROKE_SIZES.length - 1];
	}

	public int getMinStrokeSize() {
		return STROKE_SIZES[0];
	}
}
