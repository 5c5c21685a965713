package com.elnovex.pennable;

import com.elnovex.pennable.content.ink.DrawingAttributes;

/**
 * The ink side of a view that can be written on: the attributes new strokes are drawn with.
 */
public class PennableLayout {
	private final DrawingAttributes drawingAttributes;

	public PennableLayout(DrawingAttributes drawingAttributes) {
		this.drawingAttributes = drawingAttributes;
	}

	public DrawingAttributes getDrawingAttributes() {
		return drawingAttributes;
	}
}
