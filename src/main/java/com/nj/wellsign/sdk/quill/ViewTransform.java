package com.nj.wellsign.sdk.quill;

/**
 * The transform from document to view coordinates: view = doc * zoom + pan.
 */
public class ViewTransform {
    public float panX = 0;
    public float panY = 0;
    public float zoom = 1;

    public ViewTransform() {
    }

    public ViewTransform(float panX, float panY, float zoom) {
        this.panX = panX;
        this.panY = panY;
        this.zoom = zoom;
    }

    /** A copy moved by (dx, dy). */
    public ViewTransform pan(float dx, float dy) {
        return new ViewTransform(panX + dx, panY + dy, zoom);
    }

    public float toDocX(float x) {
        return (x - panX) / zoom;
    }

    public float toDocY(float y) {
        return (y - panY) / zoom;
    }
}
