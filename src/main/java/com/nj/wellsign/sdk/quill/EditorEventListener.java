package com.nj.wellsign.sdk.quill;

/**
 * Told by HandWriterView of what the user does on the page.
 */
public interface EditorEventListener {
    boolean onPrePage(float velocityX);

    boolean onNextPage(float velocityX);

    /** The page was moved or zoomed: its image is to be rendered again for that place. */
    void onParsePDFBitmap(int offsetX, int offsetY, float scale, boolean manual);

    void onSingleClick();

    void onLongPressListener(float x, float y);

    void onStrokeFinishedListener();

    void onMarkPenFinishedListener();

    void onEraserCleanListener();

    void onEditTextListener(TextAnnotation textAnnotation);

    void onShowTextViewListener(TextAnnotation textAnnotation);

    void onPickImageListener(ImageItem2 image);

    void onEditImageListener(ImageItem2 image);

    void onPickAreaListener(RectOvalShape shape);

    void onShowGrahicsToolBar(RotatableSelection selection);

    void onGraphicsChanged(int pageIndex, boolean modified);
}
