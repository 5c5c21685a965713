/*
 * Holds the colour and width that ink is drawn with; both can change through the setters, and
 * every holder of the same instance sees the change.
 */
package com.elnovex.pennable.content.ink;

/**
 * How ink is drawn: its colour and width.
 */
public class DrawingAttributes {
	private int color;
	private float width;

	public DrawingAttributes(int color, float width) {
		this.color = color;
		this.width = width;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}
}
