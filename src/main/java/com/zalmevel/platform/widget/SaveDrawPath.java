package com.zalmevel.platform.widget;

import com.talrilia.common.DrawPath;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of the handwriting screen that outlive it: those of the drawing mode (savePaths)
 * and those of the writing mode (savePathWrites), so that the screen reopens as it was left.
 */
public class SaveDrawPath {

    private static SaveDrawPath instance;

    public final List<DrawPath> savePaths = new ArrayList<>();
    public final List<DrawPath> savePathWrites = new ArrayList<>();

    public static synchronized SaveDrawPath getInstantce() {
        if (instance == null) {
            instance = new SaveDrawPath();
        }
        return instance;
    }

    private SaveDrawPath() {
    }

    public void clearPaths() {
        savePaths.clear();
    }

    public void clearWrites() {
        savePathWrites.clear();
    }

    /** Forgets all strokes. */
    public void clear() {
        clearPaths();
        clearWrites();
    }
}
