package com.nj.wellsign.sdk.quill;

import android.view.MotionEvent;

import java.util.LinkedList;

/**
 * Told when elements or pages are added to or removed from a page collection (by writing, erasing,
 * undo and redo), and of touches on the overlay while a shape is being drawn or picked.
 */
public interface ShapeCollectionListener {
    void add(SignPage page, BaseStroke stroke);

    void add(SignPage page, LinkedList<FountainPenStroke> strokes);

    void add(SignPage page, int index);

    void remove(SignPage page, BaseStroke stroke);

    void remove(SignPage page, LinkedList<FountainPenStroke> strokes);

    void remove(SignPage page, int index);

    void overlayViewTouch(MotionEvent event);
}
