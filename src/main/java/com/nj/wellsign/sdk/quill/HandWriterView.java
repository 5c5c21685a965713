package com.nj.wellsign.sdk.quill;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.nj.wellsign.sdk.quill.book.session.undo.UndoManager;
import com.nj.wellsign.sdk.quill.input.smoothing.PointSmoother;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The handwriting view. It keeps the drawing of its page (SignPage) in a bitmap and hands each
 * touch to the handler of the current tool: pen, mark pen, eraser, shape, or the move/zoom
 * handler that also picks and drags the page's images, texts and shapes. New and removed
 * elements go through the undo manager when one is set, which tells its listeners (the host),
 * and they come back here through add and remove.
 */
public class HandWriterView extends View {

    /** Gets every touch of the view before it is handled. */
    public interface HandWriterListener {
        void onMyTouchEvent(MotionEvent event);
    }

    /** Told of taps in move mode. */
    public interface ZoomCallback {
        void onTapBlank();

        void onTapItem(boolean isText);
    }

    public Canvas canvas;
    public boolean isEraseMode;
    /** The page is fitted to the view's width. */
    public boolean widthStandard;
    public float screenDensity;
    /** Only a pen writes; fingers move the page. */
    public boolean onlyPenInput;
    /** Only an active (electronic) pen writes. */
    public boolean onlyEPenInput;
    public Context mContext;
    public ZoomCallback callback;
    /** The page container to run after a touch moved something (null outside the viewer). */
    public Runnable pageContainer;
    /** The graphic (image, text or shape) selected on the page. */
    public RotatableSelection currentSelectedGraphics;
    /** The selected graphic is being dragged. */
    public boolean isGraphicsMoving;

    protected Bitmap bitmap;
    private SignPage page;
    private DV_PageView pageView;
    private DV_DocViewer mDocViewer;
    private int pageIndex;
    private boolean changePage;
    private BaseStroke.ElementConfig toolType = BaseStroke.ElementConfig.FOUNTAINPEN;
    private TouchHandler touchHandler;
    /** Drags the selected graphic, in dragMode (-1 while none is dragged). */
    private GestureTouchHandler gestureHandler;
    private int dragMode = -1;
    private boolean zoom;
    /** Writing (pen, mark pen, eraser) is on; the other tools work either way. */
    private boolean inputEnabled = true;
    private float penThickness = 4.0F;
    private int penColor = Color.BLACK;
    private float markPenThickness = 10.0F;
    private float markPenAlpha = 0.5F;
    private int shapeType = RectOvalShape.SHAPE_RECT;
    private PointSmoother.SmootherConfig penSmoothFilter = PointSmoother.SmootherConfig.LIGHT;
    private EditorEventListener inputListener;
    private UndoManager undoMgr;
    private UndoManager graphicsListener;
    private HandWriterListener customedOnTouchListener;
    /** The stroke being written, drawn over the page until it is saved. */
    private BaseStroke liveStroke;
    /** Touches below this line (where the hand rests) are ignored. */
    private int palmShieldTop = Integer.MAX_VALUE;

    public HandWriterView(Context context) {
        this(context, null);
    }

    public HandWriterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        screenDensity = context.getResources().getDisplayMetrics().density;
        setFocusable(true);
        callback = new ZoomCallback() {
            @Override
            public void onTapBlank() {
                dismissSelection();
            }

            @Override
            public void onTapItem(boolean isText) {
            }
        };
        setToolType(BaseStroke.ElementConfig.FOUNTAINPEN);
    }

    // ------------------------------------------------------------------ page

    public SignPage getPage() {
        return page;
    }

    public void setPage(SignPage page) {
        this.page = page;
        if (page != null) {
            this.pageIndex = page.getPageIndex();
        }
        refresh();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    protected void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public DV_PageView getPageView() {
        return pageView;
    }

    public void setPageView(DV_PageView pageView) {
        this.pageView = pageView;
        invalidate();
    }

    public DV_DocViewer getmDocViewer() {
        return mDocViewer;
    }

    public void setmDocViewer(DV_DocViewer docViewer) {
        this.mDocViewer = docViewer;
    }

    public boolean isChangePage() {
        return changePage;
    }

    public void setChangePage(boolean changePage) {
        this.changePage = changePage;
    }

    // ------------------------------------------------------------------ tools and settings

    public BaseStroke.ElementConfig getToolType() {
        return toolType;
    }

    /** Picks the touch handler of the tool. */
    public void setToolType(BaseStroke.ElementConfig tool) {
        toolType = tool;
        isEraseMode = tool == BaseStroke.ElementConfig.ERASER;
        switch (tool) {
            case FOUNTAINPEN:
                touchHandler = new PassivePenHandler(this);
                break;
            case MARKPEN:
                touchHandler = new MarkPenTouchHandler(this);
                break;
            case ERASER:
                touchHandler = new EraserTouchHandler(this);
                break;
            case SHAPE:
                touchHandler = new ShapeTouchHandler(this);
                break;
            default:
                touchHandler = new ZoomTouchHandler(this);
                break;
        }
        touchHandler.prepare();
    }

    public float getPenThickness() {
        return penThickness;
    }

    public void setPenThickness(float penThickness) {
        this.penThickness = penThickness;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public float getMarkPenThickness() {
        return markPenThickness;
    }

    public void setMarkPenThickness(float markPenThickness) {
        this.markPenThickness = markPenThickness;
    }

    public float getMarkPenAlpha() {
        return markPenAlpha;
    }

    public void setMarkPenAlpha(float markPenAlpha) {
        this.markPenAlpha = markPenAlpha;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public PointSmoother.SmootherConfig getPenSmoothFilter() {
        return penSmoothFilter;
    }

    public boolean getOnlyPenInput() {
        return onlyPenInput;
    }

    public boolean isZoom() {
        return zoom;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    /** Reads the saved pen colour and pen-only setting. */
    public void loadSettings(SharedPreferences settings) {
        penColor = settings.getInt("pencolor", penColor);
        onlyPenInput = settings.getBoolean("auto_detecte_pen", onlyPenInput);
    }

    public void startInput() {
        inputEnabled = true;
    }

    public void stopInput() {
        inputEnabled = false;
    }

    public void setUndoMgr(UndoManager undoMgr) {
        this.undoMgr = undoMgr;
    }

    public void setOnGraphicsModifiedListener(UndoManager listener) {
        this.graphicsListener = listener;
    }

    public void setOnInputListener(EditorEventListener listener) {
        this.inputListener = listener;
    }

    public EditorEventListener getInputListener() {
        return inputListener;
    }

    public void setCustomedOnTouchListener(HandWriterListener listener) {
        this.customedOnTouchListener = listener;
    }

    // ------------------------------------------------------------------ palm shield

    /** The hand may rest from height down; touches there don't write. */
    public void initPalmShield(int height, Context context) {
        palmShieldTop = height;
    }

    public boolean isOnPalmShield(float x, float y) {
        return y > palmShieldTop;
    }

    public boolean isOnPalmShield(MotionEvent event) {
        return isOnPalmShield(event.getX(), event.getY());
    }

    public void toastIsReadonly() {
        Toast.makeText(getContext(), "当前页面不可编辑", Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------ background and drawing

    /** Sets the page image the handwriting is drawn over, and a drawing bitmap of its size. */
    public void setInitBackground(Bitmap background, Context context) {
        if (page != null) {
            page.setBitmapWithContext(background, context.getResources().getConfiguration().orientation, context);
        }
        if (bitmap == null || bitmap.getWidth() != background.getWidth() || bitmap.getHeight() != background.getHeight()) {
            bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        refresh();
    }

    private void ensureCanvas() {
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    /** Draws the page's elements into the drawing bitmap again. */
    public void refresh() {
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (page != null) {
                if (pageView != null) {
                    page.draw(canvas, pageView);
                } else {
                    page.draw(canvas);
                }
            }
        }
        invalidate();
    }

    /** Draws a stroke being written. */
    public void drawPage(FountainPenStroke stroke) {
        liveStroke = stroke;
        invalidate();
    }

    public void drawPage(MarkPenStroke stroke) {
        liveStroke = stroke;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && (bitmap == null || bitmap.getWidth() < w || bitmap.getHeight() < h)) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            refresh();
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (page != null && page.getImageLayer() != null) {
            page.getImageLayer().draw(c);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            touchHandler.drawContent(c, bitmap);
        }
        if (liveStroke != null) {
            liveStroke.draw(c, new RectF(0, 0, getWidth(), getHeight()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (customedOnTouchListener != null) {
            customedOnTouchListener.onMyTouchEvent(event);
        }
        if (page == null || (!inputEnabled && (toolType == BaseStroke.ElementConfig.FOUNTAINPEN
                || toolType == BaseStroke.ElementConfig.MARKPEN || toolType == BaseStroke.ElementConfig.ERASER))) {
            return false;
        }
        ensureCanvas();
        if (currentSelectedGraphics != null && toolType != BaseStroke.ElementConfig.FOUNTAINPEN
                && toolType != BaseStroke.ElementConfig.MARKPEN && toolType != BaseStroke.ElementConfig.ERASER) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragMode = dragModeAt(currentSelectedGraphics, event.getX(), event.getY());
                if (dragMode < 0) {
                    // A touch away from the selected graphic unselects it.
                    dismissSelection();
                    if (inputListener != null) {
                        inputListener.onShowGrahicsToolBar(null);
                    }
                }
            }
            if (dragMode >= 0) {
                return dragSelection(event);
            }
        }
        // Moving the document is left to the viewer below.
        if (pageContainer != null && toolType == BaseStroke.ElementConfig.MOVE) {
            return false;
        }
        return touchHandler.onTouch(event);
    }

    /**
     * What a touch at (x, y) does to the selection: rotate at its top-right handle, resize at its
     * bottom-right handle, move inside it; -1 elsewhere.
     */
    private int dragModeAt(RotatableSelection selection, float x, float y) {
        List<RectF> handles = selection.getHandleRects(pageView != null ? pageView : selection.pageView);
        if (handles.get(0).contains(x, y)) {
            return TouchHandler.MODE_ROTATE_SINGLE;
        }
        if (handles.get(1).contains(x, y)) {
            return TouchHandler.MODE_CORNER;
        }
        float[] point = {x, y};
        selection.rotationMatrix().mapPoints(point);
        if (selection.mapCornerRect().contains(point[0], point[1])) {
            return TouchHandler.MODE_TRANSLATE_SINGLE;
        }
        return -1;
    }

    /** Drags the selected graphic; when the finger lifts, the host shows its tools again. */
    private boolean dragSelection(MotionEvent event) {
        if (gestureHandler == null) {
            gestureHandler = new FingerTouchHandler(this);
        }
        gestureHandler.controller = currentSelectedGraphics;
        gestureHandler.mode = dragMode;
        boolean handled = gestureHandler.onTouch(event);
        int action = event.getActionMasked();
        isGraphicsMoving = action == MotionEvent.ACTION_MOVE;
        refresh();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragMode = -1;
            page.setModified(true);
            if (inputListener != null) {
                inputListener.onShowGrahicsToolBar(currentSelectedGraphics);
                inputListener.onGraphicsChanged(pageIndex, true);
            }
        }
        return handled;
    }

    // ------------------------------------------------------------------ elements

    /** A stroke was written: it goes to the page through the undo manager and its listeners. */
    public void saveStroke(FountainPenStroke stroke) {
        liveStroke = null;
        created(stroke);
    }

    public void saveMarkPen(MarkPenStroke stroke) {
        liveStroke = null;
        created(stroke);
    }

    private void created(BaseStroke stroke) {
        if (graphicsListener != null && graphicsListener.hasListeners()) {
            graphicsListener.onGraphicsCreated(page, stroke);
        } else {
            add(stroke);
        }
    }

    /** Puts the element on the page and draws it. */
    public void add(BaseStroke stroke) {
        if (page == null || stroke == null) {
            return;
        }
        if (stroke instanceof FountainPenStroke) {
            page.addStroke((FountainPenStroke) stroke);
        } else if (stroke instanceof MarkPenStroke) {
            page.addMarkPen((MarkPenStroke) stroke);
        } else if (stroke instanceof ImageItem2) {
            page.addImage((ImageItem2) stroke);
        } else if (stroke instanceof TextAnnotation) {
            page.addText((TextAnnotation) stroke);
        } else if (stroke instanceof RectOvalShape) {
            page.addShape((RectOvalShape) stroke);
        }
        if (stroke instanceof RotatableSelection && pageView != null) {
            ((RotatableSelection) stroke).pageView = pageView;
        }
        page.setModified(true);
        refresh();
        if (inputListener != null) {
            inputListener.onGraphicsChanged(pageIndex, true);
        }
    }

    public void add(LinkedList<FountainPenStroke> strokes) {
        for (FountainPenStroke stroke : strokes) {
            add(stroke);
        }
    }

    /** Takes the element off the page. */
    public void remove(BaseStroke stroke) {
        if (page == null || stroke == null) {
            return;
        }
        if (stroke instanceof FountainPenStroke) {
            page.strokes.remove(stroke);
        } else if (stroke instanceof MarkPenStroke) {
            page.markPens.remove(stroke);
        } else if (stroke instanceof ImageItem2) {
            page.removeImage((ImageItem2) stroke);
        } else if (stroke instanceof TextAnnotation) {
            page.removeText((TextAnnotation) stroke);
        } else if (stroke instanceof RectOvalShape) {
            page.removeShape((RectOvalShape) stroke);
        }
        if (stroke == currentSelectedGraphics) {
            currentSelectedGraphics = null;
        }
        page.setModified(true);
        refresh();
        if (inputListener != null) {
            inputListener.onGraphicsChanged(pageIndex, true);
        }
    }

    public void remove(LinkedList<FountainPenStroke> strokes) {
        if (page == null) {
            return;
        }
        page.strokes.removeAll(strokes);
        page.setModified(true);
        refresh();
        if (inputListener != null) {
            inputListener.onGraphicsChanged(pageIndex, true);
        }
    }

    /** Removes every stroke of the page (through the undo manager when one is set). */
    public void clear() {
        if (page == null) {
            return;
        }
        LinkedList<FountainPenStroke> strokes = new LinkedList<>(page.strokes);
        if (!strokes.isEmpty() && graphicsListener != null && graphicsListener.hasListeners()) {
            graphicsListener.onStrokesRemoved(page, strokes);
        } else {
            remove(strokes);
        }
        for (MarkPenStroke markPen : new ArrayList<>(page.markPens)) {
            erase(markPen);
        }
        liveStroke = null;
        refresh();
    }

    /** Erases the strokes and mark pens that lie in rect (view coordinates). */
    public void eraseStrokesIn(RectF rect) {
        if (page == null) {
            return;
        }
        List<BaseStroke> hit = new ArrayList<>();
        for (FountainPenStroke stroke : page.strokes) {
            if (RectF.intersects(stroke.getBounds(), rect)) {
                hit.add(stroke);
            }
        }
        for (MarkPenStroke markPen : page.markPens) {
            if (RectF.intersects(markPen.getBounds(), rect)) {
                hit.add(markPen);
            }
        }
        for (BaseStroke stroke : hit) {
            erase(stroke);
        }
        if (!hit.isEmpty() && inputListener != null) {
            inputListener.onEraserCleanListener();
        }
    }

    private void erase(BaseStroke stroke) {
        if (graphicsListener != null && graphicsListener.hasListeners()) {
            graphicsListener.onGraphicsRemoved(page, stroke);
        } else {
            remove(stroke);
        }
    }

    /** True when the page holds an element not stored yet. */
    public boolean currentPageHaveUnsavedData() {
        if (page == null) {
            return false;
        }
        for (BaseStroke stroke : elements(page)) {
            if (!stroke.saved) {
                return true;
            }
        }
        return false;
    }

    /** All elements of the page: strokes, mark pens, images, texts and shapes. */
    public static List<BaseStroke> elements(SignPage page) {
        List<BaseStroke> all = new ArrayList<>();
        all.addAll(page.strokes);
        all.addAll(page.markPens);
        all.addAll(page.images);
        all.addAll(page.texts);
        all.addAll(page.shapes);
        return all;
    }

    private void dismissSelection() {
        if (currentSelectedGraphics != null) {
            currentSelectedGraphics.setEnabled(false);
            currentSelectedGraphics = null;
            refresh();
        }
    }

    // ------------------------------------------------------------------ listener calls

    public void callOnStrokeFinishedListener() {
        if (inputListener != null) {
            inputListener.onStrokeFinishedListener();
        }
    }

    public void callOnMarkPenFinishedListener() {
        if (inputListener != null) {
            inputListener.onMarkPenFinishedListener();
        }
    }

    public void callOnSingleClick() {
        if (inputListener != null) {
            inputListener.onSingleClick();
        }
    }

    /** A graphic was tapped: it becomes the selection, and the host shows its tools. */
    public void callShowViewListener(RotatableSelection selection, boolean isText) {
        currentSelectedGraphics = selection;
        if (inputListener == null) {
            return;
        }
        if (isText && selection instanceof TextAnnotation) {
            inputListener.onShowTextViewListener((TextAnnotation) selection);
        }
        inputListener.onShowGrahicsToolBar(selection);
    }

    /** The page was moved or zoomed: the host renders the page image again for that place. */
    public void parsePDFBitmap(int offsetX, int offsetY, float scale, boolean manual) {
        if (inputListener != null) {
            inputListener.onParsePDFBitmap(offsetX, offsetY, scale, manual);
        }
    }
}
