package com.nj.wellsign.sdk.quill.book.session.undo;

import android.app.Activity;

import com.nj.wellsign.sdk.quill.BaseStroke;
import com.nj.wellsign.sdk.quill.FountainPenStroke;
import com.nj.wellsign.sdk.quill.ShapeCollectionListener;
import com.nj.wellsign.sdk.quill.SignPage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Records what was added to and removed from each page, so that it can be undone and redone, and
 * passes every change to the listener in front: the screen (or page container) registered last
 * whose screen is still alive. Changes reach the page through that listener.
 */
public class UndoManager {
    private static UndoManager instance;

    private final LinkedList<ShapeCollectionListener> listeners = new LinkedList<>();
    private final Map<Integer, LinkedList<Step>> undoSteps = new HashMap<>();
    private final Map<Integer, LinkedList<Step>> redoSteps = new HashMap<>();

    /** One change: an element or a list of strokes that came onto or went off a page. */
    private static class Step {
        final SignPage page;
        final boolean added;
        final BaseStroke stroke;
        final LinkedList<FountainPenStroke> strokes;

        Step(SignPage page, boolean added, BaseStroke stroke, LinkedList<FountainPenStroke> strokes) {
            this.page = page;
            this.added = added;
            this.stroke = stroke;
            this.strokes = strokes;
        }
    }

    public static synchronized UndoManager getInstance() {
        if (instance == null) {
            instance = new UndoManager();
        }
        return instance;
    }

    /** Puts listener in front. */
    public void addListener(ShapeCollectionListener listener) {
        listeners.remove(listener);
        listeners.addFirst(listener);
        front();
    }

    /** The page container of the document viewer listens like a screen. */
    public void attachPageContainer(ShapeCollectionListener container) {
        addListener(container);
    }

    /** The listener in front; listeners whose screen is gone are dropped. */
    private ShapeCollectionListener front() {
        Iterator<ShapeCollectionListener> it = listeners.iterator();
        while (it.hasNext()) {
            ShapeCollectionListener first = it.next();
            if (first instanceof Activity && (((Activity) first).isFinishing() || ((Activity) first).isDestroyed())) {
                it.remove();
            }
        }
        return listeners.peekFirst();
    }

    public boolean hasListeners() {
        return front() != null;
    }

    private static LinkedList<Step> stack(Map<Integer, LinkedList<Step>> map, int pageIndex) {
        LinkedList<Step> steps = map.get(pageIndex);
        if (steps == null) {
            steps = new LinkedList<>();
            map.put(pageIndex, steps);
        }
        return steps;
    }

    private void record(Step step) {
        stack(undoSteps, step.page.getPageIndex()).push(step);
        stack(redoSteps, step.page.getPageIndex()).clear();
    }

    private void apply(Step step, boolean forward) {
        ShapeCollectionListener listener = front();
        if (listener == null) {
            return;
        }
        boolean add = step.added == forward;
        if (step.stroke != null) {
            if (add) {
                listener.add(step.page, step.stroke);
            } else {
                listener.remove(step.page, step.stroke);
            }
        } else if (add) {
            listener.add(step.page, step.strokes);
        } else {
            listener.remove(step.page, step.strokes);
        }
    }

    public void onGraphicsCreated(SignPage page, BaseStroke stroke) {
        Step step = new Step(page, true, stroke, null);
        record(step);
        apply(step, true);
    }

    public void onGraphicsRemoved(SignPage page, BaseStroke stroke) {
        Step step = new Step(page, false, stroke, null);
        record(step);
        apply(step, true);
    }

    public void onStrokesRemoved(SignPage page, LinkedList<FountainPenStroke> strokes) {
        Step step = new Step(page, false, null, new LinkedList<>(strokes));
        record(step);
        apply(step, true);
    }

    /** Takes back the last change on the page; false when there is none. */
    public boolean undo(int pageIndex) {
        LinkedList<Step> steps = stack(undoSteps, pageIndex);
        if (steps.isEmpty()) {
            return false;
        }
        Step step = steps.pop();
        stack(redoSteps, pageIndex).push(step);
        apply(step, false);
        return true;
    }

    /** Makes the last undone change on the page again; false when there is none. */
    public boolean redo(int pageIndex) {
        LinkedList<Step> steps = stack(redoSteps, pageIndex);
        if (steps.isEmpty()) {
            return false;
        }
        Step step = steps.pop();
        stack(undoSteps, pageIndex).push(step);
        apply(step, true);
        return true;
    }
}
