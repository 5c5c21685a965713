/*
 * Gesture handler built with the view's pen-only input setting; prepare does nothing.
 */
package com.nj.wellsign.sdk.quill;

public class PenOnlyHandler extends GestureTouchHandler {

	PenOnlyHandler(HandWriterView view) {
		super(view, view.getOnlyPenInput());
	}

	@Override
	protected void prepare() {

	}

}
