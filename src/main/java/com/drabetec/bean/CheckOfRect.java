package com.drabetec.bean;

/**
 * The ID card frame in an image of the given size: a card of ID-1 proportions (85.6 x 54),
 * centred, 80% of the image width (or of its height when that is the smaller fit).
 */
public class CheckOfRect {
	private final int idLeft;
	private final int idTop;
	private final int idRight;
	private final int idBottom;

	public CheckOfRect(int width, int height) {
		float cardW = width * 0.8f;
		float cardH = cardW * 54f / 85.6f;
		if (cardH > height * 0.8f) {
			cardH = height * 0.8f;
			cardW = cardH * 85.6f / 54f;
		}
		idLeft = (int) ((width - cardW) / 2);
		idTop = (int) ((height - cardH) / 2);
		idRight = (int) (idLeft + cardW);
		idBottom = (int) (idTop + cardH);
	}

	public int getIdleft() {
		return idLeft;
	}

	public int getIdTop() {
		return idTop;
	}

	public int getIdRight() {
		return idRight;
	}

	public int getIdBottom() {
		return idBottom;
	}
}
