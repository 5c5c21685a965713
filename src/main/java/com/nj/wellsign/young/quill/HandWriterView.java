/*
 * Custom Android view that lets a user write on a document page. It holds a Page of strokes,
 * images, texts and sign areas, renders it into an off-screen ARGB bitmap the size of the view,
 * and in onDraw lays that bitmap over the page's PDF background. Touches go first to an optional
 * raw listener, then to the page container when the MOVE tool is active inside the document
 * viewer, and otherwise to the TouchHandlerABC that setToolType picked (eraser, passive pen or
 * move/zoom). When a DV_PageView is attached, onDraw skips the bitmap and lets the page draw
 * itself against that page view, while caculatePageIndexAndCallBack keeps the notebook's current
 * page in step with the one being viewed. The add and remove methods redraw the page and report
 * changes to the InputListener, and new or erased strokes go through the UndoManager whenever it
 * has a handwriting listener.
 */
package com.nj.wellsign.young.quill;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.foxit.gsdk.pdf.PDFDocument;
import com.nj.wellsign.young.quill.jtar.data.VerticalBook;
import com.nj.wellsign.young.quill.jtar.data.undo.UndoManager;
import com.nj.wellsign.young.verticalScreen.hq.display.SignVerticalViewActivity;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The handwriting view. On a note page (the signing screens) it keeps the page's drawing in a
 * bitmap over the rendered PDF page and hands touches to the handler of the current tool (pen,
 * eraser, move and zoom). As the overlay of the document viewer it draws the page of its notebook
 * that belongs to the page view under the pen.
 */
public class HandWriterView extends View {

    /** Gets every touch of the view before it is handled. */
    public interface MotionEventListener {
        /**
         * Called with every touch before any tool handling, even when input is stopped or no page
         * is set; it has no effect on how the event is then handled.
         */
        void onMyTouchEvent(MotionEvent event);
    }

    /** Told when reading or writing starts. */
    public interface ZoomCallback {
        void onReadStatechanged();

        void onScrawlModelChanged();

        void onStatechanged(boolean state);
    }

    /** Whether the pen's drawing still has to be saved. */
    public static class ToolBox {
        /**
         * Set true by addNewStroke each time the pen adds a stroke; this view never sets it back
         * to false.
         */
        private boolean save;

        public void setSave(boolean save) {
            this.save = save;
        }

        public boolean isSave() {
            return save;
        }
    }

    /**
     * Off-screen layer that the page is drawn into, kept the same size as the view by
     * ensureCanvas; it and canvas are null until the view has a non-zero size, and again after
     * recycleBitmap.
     */
    public Bitmap bitmap;
    public Canvas canvas;
    public boolean isEraseMode;
    public boolean widthStandard;
    public float screenDensity;
    /**
     * Index of the page view last seen by caculatePageIndexAndCallBack; when a page view is
     * attached, it is used instead of pageIndex for undo and change events.
     */
    public int indexPage;
    public boolean onlyEPenInput;
    public boolean autoDetectePen;
    public boolean reloadFlag;
    public boolean showHQTimeStempToolBar;
    public boolean isGraphicsMoving;
    public ZoomCallback callback;
    public SignVerticalViewActivity.HQPageIndexChangedCallback pageIndexChangedCallback;
    public WellSign.HQNormalCallBack hqNormalCallBack;
    /**
     * Set when an image or text is added; cleared when that graphics is removed, when the page is
     * cleared, or by dismissGraphicsSelect.
     */
    public GraphicsControlPoint currentSelectedGraphics;

    /**
     * Not assigned in this class, so each method that reads it checks it for null first.
     */
    protected VerticalBook book;
    public DV_PageContainer pageContainer;

    private Page page;
    private DV_PageView pageView;
    /**
     * Page index used by changed() in every case, and by addNewStroke when no page view is
     * attached.
     */
    private int pageIndex;
    private boolean changePage;
    private Graphics.Tool toolType = Graphics.Tool.FOUNTAINPEN;
    /**
     * Handler for the current tool; setToolType interrupts and destroys the old one before
     * replacing it.
     */
    private TouchHandlerABC touchHandler;
    private final ToolBox toolBox = new ToolBox();
    private boolean toolbox;
    private boolean zoom;
    /**
     * When false, onTouchEvent drops touches; only the raw listener and the page container's MOVE
     * path still see them.
     */
    private boolean inputEnabled = true;
    private float penThickness = 2f;
    private float initPenThickness = 2f;
    private int penColor = Color.BLACK;
    private InputListener inputListener;
    private UndoManager undoMgr;
    private MotionEventListener customedOnTouchListener;
    private BitmapPool bitmapPool;
    private PDFDocument pdfDocument;
    private WellSign.HQScrollBottomCallBack scrollBottomCallBack;
    private PointF mPdfCenterPosition;
    private RectF mPdfDisplayRect;
    /** Bottom of the area where the hand may rest: touches below it are ignored. */
    private int palmShieldBottom = Integer.MAX_VALUE;

    public HandWriterView(Context context) {
        this(context, null);
    }

    public HandWriterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density scales the eraser's minimum radius, so 10 dp becomes 30 px at density 3.
        screenDensity = context.getResources().getDisplayMetrics().density;
        setFocusable(true);
        // A private undo manager exists from the start; setUndoMgr or
        // setOnGraphicsModifiedListener replaces it.
        undoMgr = UndoManager.newInstance();
        // Installs the pen handler, so touchHandler is not null after construction.
        setToolType(Graphics.Tool.FOUNTAINPEN);
    }

    // ---------------------------------------------------------------- page and book

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
        // If a bitmap already exists, the new page replaces the old drawing at once; otherwise it
        // is drawn on the next redraw, for example from onSizeChanged.
        if (page != null && canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            page.draw(canvas);
        }
        invalidate();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public VerticalBook getBook() {
        return book;
    }

    public DV_PageView getPageView() {
        return pageView;
    }

    public void setPageView(DV_PageView pageView) {
        this.pageView = pageView;
        invalidate();
    }

    public void setPageContainer(DV_PageContainer pageContainer) {
        this.pageContainer = pageContainer;
    }

    public boolean isChangePage() {
        return changePage;
    }

    public void setChangePage(boolean changePage) {
        this.changePage = changePage;
    }

    /** Makes the page of the page view the current page of the notebook, and tells the page index. */
    public void caculatePageIndexAndCallBack(DV_PageView view) {
        if (view == null) {
            return;
        }
        pageView = view;
        int index = view.getPageIndex();
        if (book != null) {
            // Pads the notebook until it has a page at index. With 2 pages and index 4, insertPage
            // runs for 2, 3 and 4, each time given the current page.
            for (int i = book.pagesSize(); i <= index; i++) {
                book.insertPage(book.getCurrentPage(), i);
            }
            book.setCurrentPage(book.getPage(index));
            page = book.getPage(index);
        }
        // The index callback fires only when the viewed page index differs from the last one, so
        // repeated calls for the same page view do not repeat it.
        if (index != indexPage) {
            indexPage = index;
            if (pageIndexChangedCallback != null) {
                pageIndexChangedCallback.onPageIndexChanged(index);
            }
        }
        invalidate();
    }

    public void setPdfDocument(PDFDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    /** Makes the PDF outlines of the strokes of every page of the notebook. */
    public void caculatePagessolidifyPointsIfNeeded() {
        if (book == null || pdfDocument == null) {
            return;
        }
        // Each page gets its own index together with the PDF document and decides for itself
        // whether any work is needed.
        for (int i = 0; i < book.pagesSize(); i++) {
            book.getPage(i).caculatesolidifyPointsIfNeeded(i, pdfDocument);
        }
    }

    /** Places the strokes read from the saved signature data on their page views. */
    public void caculateSwpStrokesSolidfyPoints() {
        if (book == null || pageContainer == null) {
            return;
        }
        for (int i = 0; i < book.pagesSize(); i++) {
            // Pages for which the container returns no page view are skipped.
            DV_PageView view = pageContainer.getPageViewFromPageIndex(i);
            if (view != null) {
                book.getPage(i).refreshStrokeFromSWPIfNeeded(view, pdfDocument);
            }
        }
    }

    public void setBitmapPool(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    public void setPageSizeTaskCallback() {
        if (pageContainer != null) {
            pageContainer.setPageSizeTaskCallback(new DV_PageContainer.PageSizeTaskCallback() {
                @Override
                public void onFinished(int pageIndex) {
                    // postInvalidate may be called from any thread, so the overlay redraws
                    // whichever thread finishes the size task.
                    postInvalidate();
                }
            });
        }
    }

    public void setScrollBottomCallBack(WellSign.HQScrollBottomCallBack callBack) {
        scrollBottomCallBack = callBack;
    }

    public WellSign.HQScrollBottomCallBack getScrollBottomCallBack() {
        return scrollBottomCallBack;
    }

    public void setmPdfCenterPosition(PointF position) {
        mPdfCenterPosition = position;
    }

    public void setmPdfDisplayRect(RectF rect) {
        mPdfDisplayRect = rect;
    }

    // ---------------------------------------------------------------- pen and tools

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public float getPenThickness() {
        return penThickness;
    }

    public void setPenThickness(float penThickness) {
        this.penThickness = penThickness;
    }

    public float getInitPenThickness() {
        return initPenThickness;
    }

    public void setInitPenThickness(float thickness) {
        initPenThickness = thickness;
    }

    public Graphics.Tool getToolType() {
        return toolType;
    }

    public void setToolType(Graphics.Tool tool) {
        // The old handler is interrupted and destroyed before it is replaced, so it gets no
        // further events.
        if (touchHandler != null) {
            touchHandler.interrupt();
            touchHandler.destroy();
        }
        toolType = tool;
        isEraseMode = tool == Graphics.Tool.ERASER;
        if (tool == Graphics.Tool.ERASER) {
            touchHandler = new EraserHandler(this);
        } else if (tool == Graphics.Tool.FOUNTAINPEN) {
            touchHandler = new TouchHandlerPassivePen(this);
        } else {
            touchHandler = new TouchHandlerMoveZoom(this);
        }
    }

    public ToolBox getToolBox() {
        return toolBox;
    }

    public void setToolbox(boolean toolbox) {
        this.toolbox = toolbox;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public void setZoomCallback(ZoomCallback callback) {
        this.callback = callback;
    }

    /** Reads the pen of the saved settings. */
    public void loadSettings(SharedPreferences settings) {
        // A saved value is used only when its key exists; otherwise the current value stays.
        // initPenThickness is not touched here.
        penColor = settings.getInt("pen_color", penColor);
        penThickness = settings.getFloat("pen_thickness", penThickness);
        onlyEPenInput = settings.getBoolean("only_pen_input", onlyEPenInput);
    }

    public void startInput() {
        inputEnabled = true;
    }

    public void stopInput() {
        inputEnabled = false;
    }

    // ---------------------------------------------------------------- listeners

    public void setOnInputListener(InputListener listener) {
        inputListener = listener;
    }

    /**
     * Only replaces the undo manager, exactly as setUndoMgr does.
     */
    public void setOnGraphicsModifiedListener(UndoManager undoManager) {
        undoMgr = undoManager;
    }

    public void setUndoMgr(UndoManager undoManager) {
        undoMgr = undoManager;
    }

    public UndoManager getUndoMgr() {
        return undoMgr;
    }

    public void setCustomedOnTouchListener(MotionEventListener listener) {
        customedOnTouchListener = listener;
    }

    public void callOnSingleClick() {
        if (inputListener != null) {
            inputListener.onSingleClick();
        }
    }

    /** Tells the host that the text was picked (show) or is to be edited. */
    public void callShowViewListener(GraphicsEditText text, boolean show) {
        if (inputListener != null) {
            if (show) {
                inputListener.onShowTextViewListener(text);
            } else {
                inputListener.onEditTextListener(text);
            }
        }
    }

    /** Tells the host that no text is picked any more (null) or that the text is shown. */
    public void callShowViewListener(GraphicsEditText text) {
        if (inputListener != null) {
            inputListener.onShowTextViewListener(text);
        }
    }

    /** Tells the host that the image was picked (or is to be edited). */
    public void callShowViewListener(GraphicsImage image, boolean edit) {
        if (inputListener != null) {
            if (edit) {
                inputListener.onEditImageListener(image);
            } else {
                inputListener.onPickImageListener(image);
            }
        }
    }

    /** Tells the host that the sign area was picked. */
    public void callShowViewListener(GraphicsSignArea area, boolean edit) {
        if (inputListener != null) {
            inputListener.onPickAreaListener(area);
        }
    }

    /** Asks the host for the page rendered at the offset and scale. */
    public void parsePDFBitmap(int offsetX, int offsetY, float scale, boolean isOver) {
        if (inputListener != null) {
            inputListener.onParsePDFBitmap(offsetX, offsetY, scale, isOver);
        }
    }

    public void toastIsReadonly() {
        Toast.makeText(getContext(), "当前页面只读", Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------- the rendered PDF page

    /** The first rendering of the page: the page's initial scale is the bitmap's width. */
    public void setInitBackground(Bitmap bitmap, Context context) {
        if (page == null || bitmap == null) {
            return;
        }
        // The bitmap's width in pixels serves as the page scale, so a 1080-px-wide rendering gives
        // an initial and minimum scale of 1080.
        page.setInitBackground(bitmap, bitmap.getWidth(), context);
        page.setInitScale(bitmap.getWidth());
        page.setMinScale(bitmap.getWidth());
        // A page already zoomed past this width keeps its transform; a smaller scale is reset to
        // the origin at the initial scale.
        if (page.getTransform().scale < bitmap.getWidth()) {
            page.setTransform(0, 0, bitmap.getWidth());
        }
        redraw();
    }

    public void setPDFBackgroundBitmap(Bitmap bitmap, boolean zoom) {
        if (page == null || bitmap == null) {
            return;
        }
        // The width again stands for this rendering's scale; the zoom flag is passed through to
        // the page unchanged.
        page.setPDFBackgroundBitmap(bitmap, bitmap.getWidth(), zoom);
        redraw();
    }

    public void setTransformation(Transformation t) {
        if (page != null) {
            page.setTransform(t.offset_x, t.offset_y, t.scale);
            redraw();
        }
    }

    /** Touches below the rendered page (of the given height) are not writing. */
    public void initPalmShield(int height, Context context) {
        // Only the height is used: touches with y greater than it lie on the shield.
        palmShieldBottom = height;
    }

    /** As initPalmShield, for a page of w by h pixels shown at (left, top). */
    public void initPalmShield(int width, int height, boolean widthStandard, Context context, int left, int top,
                               int scale) {
        // The bottom edge of the shown page in view coordinates, so top 120 and height 1600 give
        // 1720; width, scale and the flag are not read.
        palmShieldBottom = top + height;
    }

    public boolean isOnPalmShield(MotionEvent event) {
        return isOnPalmShield(event.getX(), event.getY());
    }

    public boolean isOnPalmShield(float x, float y) {
        // The test is strict, so a touch exactly on the bottom edge still counts as writing.
        return y > palmShieldBottom;
    }

    // ---------------------------------------------------------------- graphics

    private void ensureCanvas() {
        int w = getWidth();
        int h = getHeight();
        // Before the first layout the size is zero, so no bitmap is made and canvas stays null;
        // callers check for that.
        if (w <= 0 || h <= 0) {
            return;
        }
        // A recycled bitmap or a size change forces a new bitmap and canvas. The old drawing is
        // not copied, so callers draw the page again afterwards.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    /** Draws the whole page again into the view's bitmap. */
    private void redraw() {
        ensureCanvas();
        if (canvas != null) {
            // CLEAR wipes the bitmap to full transparency, so the PDF background drawn beneath it
            // in onDraw shows through.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (page != null) {
                page.draw(canvas);
                // Texts are drawn again here on top, each given the whole bitmap as its bounds.
                for (GraphicsEditText text : page.texts) {
                    text.draw(canvas, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()));
                }
            }
        }
        invalidate();
    }

    public void refresh() {
        redraw();
    }

    /** Draws the graphics onto the page drawing. */
    public void drawPage(Graphics graphics) {
        ensureCanvas();
        if (canvas != null && graphics != null) {
            // Draws over the existing drawing without clearing it, which suits adding one item;
            // changing items that are already drawn needs redraw.
            graphics.draw(canvas, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()));
        }
        invalidate();
    }

    /** Draws the page again after the stroke changed. */
    public void drawStroke(Stroke stroke) {
        // The stroke argument is not read; the whole page is drawn again.
        redraw();
    }

    /**
     * The stroke the pen has begun: with a host listening to the undo manager, the host adds it
     * (so that undo can take it away again); else it goes straight onto the page.
     */
    void addNewStroke(Stroke stroke) {
        if (page == null) {
            return;
        }
        // The index passed is indexPage for the viewer overlay and pageIndex for the signing
        // screens, chosen by whether a page view is attached.
        if (undoMgr != null && undoMgr.getHandwringListerner() != null) {
            undoMgr.doGraphicsCreate(page, stroke, pageView != null ? indexPage : pageIndex);
        } else {
            page.addStroke(stroke);
        }
        // Marks the writing as unsaved, whichever way the stroke was added.
        toolBox.setSave(true);
        if (inputListener != null) {
            // Reports true because the page now holds at least this stroke.
            inputListener.onGraphicsChanged(pageView != null ? indexPage : pageIndex, true);
        }
    }

    public void add(Graphics graphics) {
        if (graphics instanceof GraphicsImage) {
            add((GraphicsImage) graphics);
        } else if (graphics instanceof GraphicsEditText) {
            add((GraphicsEditText) graphics);
        } else if (graphics instanceof GraphicsSignArea) {
            add((GraphicsSignArea) graphics);
        } else if (graphics instanceof Stroke) {
            // A single stroke is wrapped in a list so it takes the same path as a batch, including
            // the change report.
            LinkedList<Stroke> list = new LinkedList<>();
            list.add((Stroke) graphics);
            add(list);
        } else if (graphics instanceof GraphicsLine && page != null) {
            page.addLine((GraphicsLine) graphics);
            redraw();
        }
    }

    public void add(GraphicsImage image) {
        if (page == null) {
            return;
        }
        page.addImage(image);
        currentSelectedGraphics = image;
        redraw();
        changed();
    }

    public void add(GraphicsEditText text) {
        if (page == null) {
            return;
        }
        page.addText(text);
        currentSelectedGraphics = text;
        redraw();
        changed();
    }

    public void add(GraphicsSignArea area) {
        if (page == null) {
            return;
        }
        // Unlike images and texts, a sign area does not become the selected graphics when it is
        // added.
        page.addArea(area);
        redraw();
        changed();
    }

    public void add(LinkedList<Stroke> strokes) {
        if (page == null) {
            return;
        }
        // Strokes are appended in list order, and one redraw then covers the whole batch.
        for (Stroke stroke : strokes) {
            page.addStroke(stroke);
        }
        redraw();
        changed();
    }

    public void remove(Graphics graphics) {
        if (graphics instanceof GraphicsImage) {
            remove((GraphicsImage) graphics);
        } else if (graphics instanceof GraphicsEditText) {
            remove((GraphicsEditText) graphics);
        } else if (graphics instanceof Stroke) {
            LinkedList<Stroke> list = new LinkedList<>();
            list.add((Stroke) graphics);
            remove(list);
        } else if (graphics instanceof GraphicsLine && page != null) {
            page.removeLine((GraphicsLine) graphics);
            redraw();
        } else if (graphics instanceof GraphicsSignArea && page != null) {
            page.areas.remove(graphics);
            redraw();
        }
    }

    public void remove(GraphicsImage image) {
        if (page == null) {
            return;
        }
        page.removeImage(image);
        // The selection is cleared only if it was this image, so removing another graphics keeps
        // it.
        if (currentSelectedGraphics == image) {
            currentSelectedGraphics = null;
        }
        redraw();
        changed();
    }

    public void remove(GraphicsEditText text) {
        if (page == null) {
            return;
        }
        page.removeText(text);
        if (currentSelectedGraphics == text) {
            currentSelectedGraphics = null;
        }
        redraw();
        changed();
    }

    public void remove(LinkedList<Stroke> strokes) {
        if (page == null) {
            return;
        }
        // Removes every listed stroke that the page holds; listed strokes not on the page are
        // ignored.
        page.strokes.removeAll(strokes);
        redraw();
        changed();
    }

    private void changed() {
        if (inputListener != null) {
            // The flag tells whether strokes, images or texts remain; sign areas and lines are not
            // counted, so a page holding only a sign area reports false.
            inputListener.onGraphicsChanged(pageIndex, page != null && !(page.strokes.isEmpty()
                    && page.images.isEmpty() && page.texts.isEmpty()));
        }
    }

    /**
     * Sets the file as the bitmap of the page's image with the UUID; without a file the image is
     * taken off the page. Returns the image, or null.
     */
    public GraphicsImage setImage(UUID uuid, String path, String bornDate, boolean constrainAspect) {
        if (page == null) {
            return null;
        }
        GraphicsImage image = null;
        // Linear search by UUID; the first match wins.
        for (GraphicsImage g : page.images) {
            if (g.getUuid().equals(uuid)) {
                image = g;
                break;
            }
        }
        if (image == null) {
            return null;
        }
        // A null path and a file that cannot be decoded both remove the image from the page and
        // return null.
        Bitmap b = path == null ? null : BitmapFactory.decodeFile(path);
        if (b == null) {
            remove(image);
            return null;
        }
        image.setBitmap(b, constrainAspect);
        // The bornDate string is stored as the image's name.
        image.setImageName(bornDate);
        redraw();
        return image;
    }

    /** As setImage, the image then taking the given size (screen pixels) at its centre. */
    public GraphicsImage setImage(UUID uuid, String path, String bornDate, boolean constrainAspect, float width,
                                  float height) {
        GraphicsImage image = setImage(uuid, path, bornDate, constrainAspect);
        // The size is applied only when both dimensions are positive, around the centre read
        // before resizing.
        if (image != null && width > 0 && height > 0) {
            float[] c = image.getCenter();
            image.caculateDocPointsOnPage(c[0], c[1], width, height);
            redraw();
        }
        return image;
    }

    public void dismissGraphicsSelect(boolean redraw) {
        if (currentSelectedGraphics != null) {
            // Clearing isDrawRect is how the selected graphics loses its frame. With redraw false,
            // only the screen is refreshed from the existing bitmap.
            currentSelectedGraphics.isDrawRect = false;
            currentSelectedGraphics = null;
        }
        if (redraw) {
            redraw();
        } else {
            invalidate();
        }
    }

    public void dismissGraphicsToolBar(boolean selectNone) {
        if (selectNone) {
            currentSelectedGraphics = null;
        }
        invalidate();
    }

    public void dismissGraphicsToolBarForRotate() {
        invalidate();
    }

    /** Moves the page one page width to the left (the next page comes in). */
    public void offsetXForNext() {
        if (page != null) {
            Transformation t = page.getTransform();
            // offset_x drops by the view width, so 0 becomes -1080 on a 1080-px view; offset_y and
            // scale are kept.
            page.setTransform(t.offset_x - getWidth(), t.offset_y, t.scale);
            redraw();
        }
    }

    /** Moves the page one page width to the right (the previous page comes in). */
    public void offsetXForPre() {
        if (page != null) {
            Transformation t = page.getTransform();
            page.setTransform(t.offset_x + getWidth(), t.offset_y, t.scale);
            redraw();
        }
    }

    /** Takes every graphics off the current page. */
    public void clear() {
        if (page == null) {
            return;
        }
        // The strokes are copied before clearing so the undo manager receives those erased.
        // Images, texts and line art are cleared without being passed on, and sign areas stay on
        // the page.
        LinkedList<Stroke> strokes = new LinkedList<>(page.strokes);
        page.strokes.clear();
        page.images.clear();
        page.texts.clear();
        page.lineArt.clear();
        if (undoMgr != null && !strokes.isEmpty()) {
            undoMgr.onStrokesEraseListener(page, strokes);
        }
        currentSelectedGraphics = null;
        redraw();
        changed();
    }

    /** Wipes the drawing (the page keeps its content). */
    public void cleanPage() {
        // Only the bitmap is wiped; the page content remains and comes back on the next redraw,
        // for example after a resize.
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        invalidate();
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Nulling both fields makes ensureCanvas build a new bitmap on the next use.
        bitmap = null;
        canvas = null;
    }

    /** Releases the view; answers whether the notebook still holds writing. */
    public boolean destroy() {
        // Afterwards the view has no listeners and no bitmap. The answer looks only at strokes, so
        // pages holding just images or texts give false.
        if (touchHandler != null) {
            touchHandler.destroy();
        }
        recycleBitmap();
        inputListener = null;
        customedOnTouchListener = null;
        if (book != null) {
            for (Page p : book.getPages()) {
                if (!p.strokes.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The eraser: strokes that the finger or pen passes over are taken off the page. */
    private static class EraserHandler extends TouchHandlerABC {
        EraserHandler(HandWriterView view) {
            super(view);
        }

        @Override
        protected boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Only down and move erase; up is consumed and any other action is left unhandled.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                return action == MotionEvent.ACTION_UP;
            }
            // The radius is the larger of the pen thickness and 10 dp: thickness 2 at density 3
            // gives 30 px, so a 60-px square is tested.
            float r = Math.max(handWriterView.getPenThickness(), 10 * handWriterView.screenDensity);
            RectF area = new RectF(event.getX() - r, event.getY() - r, event.getX() + r, event.getY() + r);
            LinkedList<Stroke> hit = new LinkedList<>();
            // Hits are gathered first and removed afterwards, so the page's list is not changed
            // while it is being iterated.
            for (Stroke stroke : getPage().strokes) {
                if (stroke.intersects(area)) {
                    hit.add(stroke);
                }
            }
            // eraseStrokes runs only when something was hit, so moves over empty space do not
            // redraw.
            if (!hit.isEmpty()) {
                handWriterView.eraseStrokes(hit);
            }
            return true;
        }

        @Override
        protected void draw(Canvas canvas, Bitmap drawing) {
        }

        @Override
        protected void destroy() {
        }
    }

    /** Takes the strokes off the page, through the host when it listens to the undo manager. */
    void eraseStrokes(LinkedList<Stroke> strokes) {
        // The undo manager records the erase before the host removes the strokes. Without a
        // listener, remove drops them directly, which also redraws and reports the change.
        if (undoMgr != null && undoMgr.getHandwringListerner() != null) {
            undoMgr.onStrokesEraseListener(page, strokes);
            undoMgr.getHandwringListerner().remove(page, strokes);
        } else {
            remove(strokes);
        }
    }

    // ---------------------------------------------------------------- view

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size means a new bitmap, so the page is drawn into it again.
        redraw();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        // In the viewer overlay the page draws itself against the page view, and the bitmap,
        // background and tool drawing are not used.
        if (pageView != null && page != null) {
            page.draw(c, pageView);
            return;
        }
        // Drawing order: the PDF background stretched to the view, then the drawing bitmap, then
        // whatever the tool draws on top.
        if (page != null && page.getPDFBackground() != null) {
            page.getPDFBackground().draw(c, new RectF(0, 0, getWidth(), getHeight()), true);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        if (touchHandler != null && bitmap != null) {
            touchHandler.draw(c, bitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (customedOnTouchListener != null) {
            customedOnTouchListener.onMyTouchEvent(event);
        }
        // In the viewer with the MOVE tool, the page container gets the touch for scrolling or
        // zooming, even when input is stopped.
        if (pageContainer != null && toolType == Graphics.Tool.MOVE) {
            return pageContainer.onTouchEvent(event);
        }
        if (!inputEnabled || page == null || touchHandler == null) {
            return false;
        }
        // Makes sure the handler has a canvas to draw into, even when the first touch arrives
        // before any redraw.
        ensureCanvas();
        return touchHandler.onTouchEvent(event);
    }
}
