package com.nj.wellsign.young.quill;

import android.view.MotionEvent;

import java.util.LinkedList;

/**
 * The screen that hosts the handwriting: it carries out the page changes that undo and redo ask
 * for, and hears about page flips and touches of the overlay.
 */
public interface HandwringListerner {
    void add(Page page, Graphics graphics);

    void remove(Page page, Graphics graphics);

    void add(Page page, LinkedList<Stroke> strokes);

    void remove(Page page, LinkedList<Stroke> strokes);

    /** Puts the page back into the book at the index. */
    void add(Page page, int index);

    /** Takes the page at the index out of the book. */
    void remove(Page page, int index);

    boolean onPrePage(float velocity);

    boolean onNextPage(float velocity);

    void overlayViewTouch(MotionEvent event);
}
