/*
 * Gesture handler built with the view's pen-only flag; it adds nothing to GestureTouchHandler, and
 * its constructor is package-private.
 */
package com.nj.wellsign.sdk.quill;

public class PenOnlyTouchHandler extends GestureTouchHandler {

    PenOnlyTouchHandler(HandWriterView view) {
        super(view, view.getOnlyPenInput());
    }

    @Override
    protected void prepare() {
    }

}
