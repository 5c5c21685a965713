/*
 * Gesture handler whose pen-only flag is read from the view at construction; all of its touch
 * handling is inherited.
 */
package com.nj.wellsign.sdk.quill;

public class FingerTouchHandler extends GestureTouchHandler {

    protected FingerTouchHandler(HandWriterView view) {
        super(view, view.getOnlyPenInput());
    }
    
    @Override
    protected void prepare() {
    }

}
