/*
 * Keeps the handwriting overlay's book in step with the document viewer and the sign database.
 * Each touch goes first to the page container, which reports the page view under the pen through
 * setPageViewAndIndex. caculatePageIndexAndCallBack then makes that page the book page written on.
 * add converts each new stroke from viewer coordinates to document points through the page view,
 * and followPageView maps them back on every refresh, so strokes follow scrolling and zooming.
 * storePage and loadPage need setDbHelper and AppConfig.signUser, and they key records by
 * AppConfig.currentFileId. Reading text and pen strokes also needs setMuPdfDocument.
 */
package com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.BitmapUtils;
import com.nj.wellsign.sdk.core.Util.DateUtil;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.Util.SignDataConverter;
import com.nj.wellsign.sdk.core.Util.SignObjectDao;
import com.nj.wellsign.sdk.core.bean.Image2Json;
import com.nj.wellsign.sdk.core.bean.MarkPen2Json;
import com.nj.wellsign.sdk.core.bean.Shape2Json;
import com.nj.wellsign.sdk.core.bean.Text2Json;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.db.entity.SignObjectRecord;
import com.nj.wellsign.sdk.core.entrance.PageIndexChangedCallback;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.quill.BaseStroke;
import com.nj.wellsign.sdk.quill.FountainPenStroke;
import com.nj.wellsign.sdk.quill.HandWriterView;
import com.nj.wellsign.sdk.quill.ImageItem2;
import com.nj.wellsign.sdk.quill.MarkPenStroke;
import com.nj.wellsign.sdk.quill.RectOvalShape;
import com.nj.wellsign.sdk.quill.RotatableSelection;
import com.nj.wellsign.sdk.quill.SignPage;
import com.nj.wellsign.sdk.quill.TextAnnotation;
import com.nj.wellsign.sdk.quill.data.book.AnnotatedBook;

import java.util.ArrayList;
import java.util.List;

/**
 * The handwriting layer over the document viewer. Its book holds one SignPage per document page;
 * it writes on the page of the page view under the pen, draws the pages that are shown, and keeps
 * their elements in the sign database (per file and user, one record per page and kind) so that
 * they survive closing the document.
 */
public class HQ_OverlayView extends HandWriterView {
    /** Kinds of stored records. */
    private static final int OBJ_IMAGE = 1;
    private static final int OBJ_TEXT = 2;
    private static final int OBJ_STROKE = 3;
    /**
     * These values are written as each record's objType and matched by loadPage's switch. A record
     * whose kind has no case falls to default and is skipped.
     */
    private static final int OBJ_SHAPE = 6;
    private static final int OBJ_MARKPEN = 7;

    /**
     * The page the overlay writes on. storeCurrentPageSignObject stores this page, a move compares
     * against it, and initBookInfo resets it to 0.
     */
    public int indexPage;
    /**
     * Set by the size callback when page 0 is reported. signObjStoreAndRead clears mLoadedPages
     * when it sees the flag, so the shown pages are read from the database again, and then it
     * resets the flag.
     */
    public boolean reloadFlag;
    public boolean autoDetectPen;
    public boolean showHQTimeStempToolBar = true;
    /**
     * Told only when the page index actually changes, not on every touch down.
     */
    public PageIndexChangedCallback pageIndexChangedCallback;
    /**
     * Told true at the end of each signObjStoreAndRead.
     */
    public WellSign.HQNormalCallBack hqNormalCallBack;

    private AnnotatedBook book;
    private DV_PageContainer mPageContainer;
    private SignDbHelper mDbHelper;
    /**
     * Used to build stroke outlines, to store texts and to read stored pen strokes. Each of those
     * steps is skipped while this is null, and every Page loaded from it is destroyed after use.
     */
    private Document mMuPdfDocument;
    private BitmapPool mBitmapPool;
    /**
     * Painted with mRedPaint in viewer coordinates by refresh(pages); null paints nothing.
     */
    private RectF mRedRect;
    private PointF mPdfCenterPosition;
    private RectF mPdfDisplayRect;
    private int penType = WellSign.HQ_PENTYPE_WRITE;
    private int shapeColor = Color.RED;
    private float shapeThickness = 3.0F;
    /**
     * The page views last passed to refresh. refresh() with no argument redraws these, and falls
     * back to the base refresh when this is empty.
     */
    private SparseArray<DV_PageView> mShownPages = new SparseArray<>();
    /** Pages whose stored elements were read into the book. */
    private final List<Integer> mLoadedPages = new ArrayList<>();
    private final Paint mRedPaint = new Paint();

    public HQ_OverlayView(Context context) {
        super(context);
        // A 3-pixel red outline, used only for mRedRect.
        mRedPaint.setStyle(Paint.Style.STROKE);
        mRedPaint.setColor(Color.RED);
        mRedPaint.setStrokeWidth(3);
        // The book is started before the tool is set. The overlay starts with the MOVE tool until
        // setPenType or setShapeModel switches it.
        initBookInfo();
        setToolType(BaseStroke.ElementConfig.MOVE);
    }

    /** The page container learns which page the touch is on before the touch is handled. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a container, touches go straight to the handwriting view.
        if (mPageContainer != null) {
            mPageContainer.overlayViewTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /** Starts an empty book, on its first page. */
    public void initBookInfo() {
        book = new AnnotatedBook();
        // The loaded list is cleared with the book, since the new book holds none of the stored
        // elements. Otherwise loadPage would skip pages it read into the old book.
        mLoadedPages.clear();
        setPage(book.getPage(0));
        indexPage = 0;
    }

    public AnnotatedBook getBook() {
        return book;
    }

    public void setPageContainer(DV_PageContainer container) {
        mPageContainer = container;
        // The base view keeps its own reference, so both fields are set together.
        pageContainer = container;
    }

    public void setDbHelper(SignDbHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    public void setMuPdfDocument(Document document) {
        mMuPdfDocument = document;
    }

    public void setBitmapPool(BitmapPool bitmapPool) {
        mBitmapPool = bitmapPool;
    }

    public void setRedRect(RectF rect) {
        mRedRect = rect;
        // Only a redraw is requested; the rectangle reaches the canvas at the next refresh(pages).
        invalidate();
    }

    public void setmPdfCenterPosition(PointF position) {
        mPdfCenterPosition = position;
    }

    public void setmPdfDisplayRect(RectF rect) {
        mPdfDisplayRect = rect;
    }

    /** When the sizes of the document's pages are known, the stored elements are read in again. */
    public void setPageSizeTaskCallback() {
        if (mPageContainer != null) {
            mPageContainer.registerSizeCallback(new DV_PageContainer.PageSizeTaskCallback() {
                @Override
                public void onFinished(int pageIndex) {
                    // Only the report for page 0 sets the flag, so a pass over all pages sets it
                    // once.
                    if (pageIndex == 0) {
                        reloadFlag = true;
                    }
                }
            });
        }
    }

    // ------------------------------------------------------------------ tools

    /** HQ_PENTYPE_WRITE writes comments with the pen, HQ_PENTYPE_MARK with the mark pen. */
    public int getPenType() {
        return penType;
    }

    /** Choosing a pen starts writing with it. */
    public void setPenType(int penType) {
        this.penType = penType;
        // Any pen type other than HQ_PENTYPE_MARK selects the fountain pen, not only
        // HQ_PENTYPE_WRITE.
        setToolType(penType == WellSign.HQ_PENTYPE_MARK ? BaseStroke.ElementConfig.MARKPEN : BaseStroke.ElementConfig.FOUNTAINPEN);
        startInput();
    }

    /** Shapes are drawn while on; off goes back to moving the document. */
    public void setShapeModel(boolean on) {
        setToolType(on ? BaseStroke.ElementConfig.SHAPE : BaseStroke.ElementConfig.MOVE);
        // Color and thickness are applied only when shapes are turned on. Values set later take
        // effect at the next setShapeModel(true).
        if (on) {
            setPenColor(shapeColor);
            setPenThickness(shapeThickness);
        }
    }

    public int getShapeColor() {
        return shapeColor;
    }

    public void setShapeColor(int color) {
        shapeColor = color;
    }

    public float getShapeThickness() {
        return shapeThickness;
    }

    public void setShapeThickness(float thickness) {
        shapeThickness = thickness;
    }

    // ------------------------------------------------------------------ pages

    /**
     * The page view the pen is on. A null view only flags a page change. A touch down (0) takes
     * the view's page; a move (2) onto another page flags a change.
     */
    public void setPageViewAndIndex(DV_PageView view, int actionMasked) {
        if (view == null) {
            // Returns before indexPage or the book page is touched.
            setChangePage(true);
            return;
        }
        setChangePage(false);
        // Other actions, such as up or cancel, only clear the change flag.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            caculatePageIndexAndCallBack(view);
        } else if (actionMasked == MotionEvent.ACTION_MOVE && indexPage != view.getPageIndex()) {
            // The page written on stays the same until the next touch down; only the flag is
            // raised.
            setChangePage(true);
        }
    }

    /** Makes the view's page the book page written on, and tells the page index when it changed. */
    public void caculatePageIndexAndCallBack(DV_PageView view) {
        if (view == null) {
            return;
        }
        int index = view.getPageIndex();
        // The book page, the page view and the index are handed to the base view before indexPage
        // is compared. Callers therefore get the page even when the index is unchanged.
        SignPage page = book.getPage(index);
        book.setCurrentPage(page);
        setPageView(view);
        setPageIndex(index);
        if (getPage() != page) {
            setPage(page);
        }
        // Example: with indexPage 0, a touch on page 2 reports 2, and a second touch on page 2
        // reports nothing.
        if (indexPage != index) {
            indexPage = index;
            if (pageIndexChangedCallback != null) {
                pageIndexChangedCallback.onPageIndexChanged(index);
            }
        }
    }

    /** Takes the current page from the page container again. */
    public void refreshPageIndex() {
        // Skipped until the container has an adapter and at least one page.
        if (mPageContainer != null && mPageContainer.mAdapter != null && mPageContainer.getPageCount() > 0) {
            caculatePageIndexAndCallBack(mPageContainer.getOrCreatePage(mPageContainer.getCurrentPageIndex()));
        }
    }

    /** The document changed under the overlay: the page it writes on is taken again. */
    public void updatePage() {
        // The page index is taken before the redraw, so the redraw uses the page now written on.
        refreshPageIndex();
        refresh(mShownPages);
    }

    /** Empties the book, for another document. */
    public void clearOldPage() {
        // No redraw here, since refresh runs at the end. With mShownPages empty, that refresh
        // falls back to the base refresh.
        dismissGraphicsSelect(false);
        initBookInfo();
        mShownPages = new SparseArray<>();
        refresh();
    }

    public void destroy() {
        dismissGraphicsSelect(false);
        // The book is replaced with an empty one instead of set to null, and the loaded list is
        // emptied. Stored elements are then read again if the overlay is used afterwards.
        book = new AnnotatedBook();
        mLoadedPages.clear();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        // With no canvas, refresh(pages) afterwards only invalidates.
        canvas = null;
    }

    // ------------------------------------------------------------------ drawing

    /** Draws the book pages of the shown page views. */
    public void refresh(SparseArray<DV_PageView> pages) {
        // The views are kept even when there is no canvas, so a later refresh() can use them.
        mShownPages = pages;
        if (canvas == null) {
            invalidate();
            return;
        }
        // Every refresh repaints all shown pages from a cleared canvas. Otherwise elements would
        // stay where they were drawn before a scroll.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int i = 0; i < pages.size(); i++) {
            DV_PageView view = pages.valueAt(i);
            // Views whose page has no book page yet are skipped.
            if (book.hasPage(view.getPageIndex())) {
                SignPage page = book.getPage(view.getPageIndex());
                // Strokes are moved to the view's current place and scale before the page draws
                // them.
                followPageView(page, view);
                page.draw(canvas, view);
            }
        }
        if (mRedRect != null) {
            canvas.drawRect(mRedRect, mRedPaint);
        }
        invalidate();
    }

    /** Places the page's pen strokes where their document points are now shown. */
    private static void followPageView(SignPage page, DV_PageView view) {
        for (FountainPenStroke stroke : page.strokes) {
            List<PointF> docPoints = stroke.getDocPoints();
            // Strokes without document points keep their screen points.
            if (docPoints == null) {
                continue;
            }
            List<PointF> points = new ArrayList<>(docPoints.size());
            for (PointF d : docPoints) {
                PointF p = new PointF(d.x, d.y);
                // Example: on a 600x800 page shown at 300x400 with its top at 1200 and left 0,
                // (100, 700) becomes (50, 50) and then (50, 1250). When the size is unknown, the
                // conversion fails and only the offset is applied.
                view.docToPageViewPoint(p);
                view.pageViewToDocViewerPoint(p);
                points.add(p);
            }
            stroke.setScreenPoints(points);
            // A document width of 4 on that page is drawn 2 pixels wide.
            stroke.penWidth = view.docToPageViewThickness(stroke.docPenThickness);
        }
    }

    /** Draws the given pages again, after a change of layout. */
    public void refreshImagesWithoutBezier(SparseArray<DV_PageView> pages) {
        refresh(pages);
    }

    @Override
    public void refresh() {
        if (mShownPages != null && mShownPages.size() > 0) {
            refresh(mShownPages);
        } else {
            super.refresh();
        }
    }

    /**
     * Selects the newest image, text or shape under (x, y), on the page shown there, and has the
     * host show its tools. False when there is none.
     */
    public boolean pickGraphicAt(float x, float y) {
        if (mPageContainer == null) {
            return false;
        }
        // The touch point is truncated to whole pixels to find the view.
        DV_PageView view = mPageContainer.getPageViewAtPoint(new Point((int) x, (int) y));
        if (view == null) {
            return false;
        }
        caculatePageIndexAndCallBack(view);
        SignPage page = getPage();
        // Images come first, then texts, then shapes. Because the date test is strictly after, an
        // earlier item in that order wins a tie.
        List<RotatableSelection> items = new ArrayList<>();
        items.addAll(page.images);
        items.addAll(page.texts);
        items.addAll(page.shapes);
        RotatableSelection picked = null;
        for (RotatableSelection item : items) {
            // Every item on the page gets this view, whether or not it is picked.
            item.pageView = view;
            if (item.computeCornerBounds().contains(x, y)
                    && (picked == null || item.getDate().after(picked.getDate()))) {
                picked = item;
            }
        }
        if (picked == null) {
            return false;
        }
        page.selectItem(picked);
        // The second argument tells the host whether the pick is a text.
        callShowViewListener(picked, picked instanceof TextAnnotation);
        refresh();
        return true;
    }

    /** Unselects the selected graphic. */
    public void dismissGraphicsSelect(boolean redraw) {
        if (currentSelectedGraphics != null) {
            // The selection is turned off before the reference is dropped.
            currentSelectedGraphics.setEnabled(false);
            currentSelectedGraphics = null;
        }
        if (redraw) {
            refresh();
        }
    }

    /** Unselects the selected graphic and has the host hide its tool bar. */
    public void dismissGraphicsToolBar(boolean redraw) {
        dismissGraphicsSelect(redraw);
        // The moving state is cleared, and the host gets null for the graphic.
        isGraphicsMoving = false;
        if (getInputListener() != null) {
            getInputListener().onShowGrahicsToolBar(null);
        }
    }

    // ------------------------------------------------------------------ elements

    /** Elements written on the overlay get their document coordinates from the page view. */
    @Override
    public void add(BaseStroke stroke) {
        DV_PageView view = getPageView();
        if (view != null) {
            // Only elements whose document points are not set yet are converted. Elements read
            // from storage keep the points they came with.
            if (stroke instanceof FountainPenStroke && ((FountainPenStroke) stroke).getDocPoints() == null) {
                FountainPenStroke pen = (FountainPenStroke) stroke;
                pen.setDocPoints(toDoc(view, pen.getScreenPoints()));
                // Example: a 6-pixel pen on a page 300 pixels wide showing a 600-point page stores
                // a width of 12.
                pen.docPenThickness = view.pageViewToDocThickness(pen.penWidth);
            } else if (stroke instanceof MarkPenStroke && ((MarkPenStroke) stroke).getDocPoints() == null) {
                MarkPenStroke markPen = (MarkPenStroke) stroke;
                List<PointF> points = new ArrayList<>();
                // The x and y lists are paired by index.
                for (int i = 0; i < markPen.xValues.size(); i++) {
                    points.add(new PointF(markPen.xValues.get(i), markPen.yValues.get(i)));
                }
                markPen.setDocPoints(toDoc(view, points));
                markPen.docPenThickness = view.pageViewToDocThickness(markPen.penThickness);
                markPen.pageView = view;
            }
        }
        // Without a page view, the element is added with no document points and stays at its
        // screen position.
        super.add(stroke);
    }

    /**
     * The inverse of followPageView's mapping. On the page in that example, (50, 1250) gives back
     * (100, 700). A null list gives an empty list.
     */
    private static List<PointF> toDoc(DV_PageView view, List<PointF> viewerPoints) {
        List<PointF> docPoints = new ArrayList<>();
        if (viewerPoints == null) {
            return docPoints;
        }
        for (PointF p : viewerPoints) {
            PointF d = new PointF(p.x, p.y);
            view.docViewerToPageViewPoint(d);
            view.pageViewToDocPoint(d);
            docPoints.add(d);
        }
        return docPoints;
    }

    /** True when some page holds an element not stored yet. */
    public boolean haveUnsavedData() {
        for (SignPage page : book.getPages()) {
            for (BaseStroke stroke : HandWriterView.elements(page)) {
                // storePage sets this flag, and loading sets it on the elements it reads in.
                if (!stroke.saved) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the database holds stored elements of the current file not sent yet. */
    public boolean haveCacheData() {
        // False without a database or a sign user; otherwise the query is for the current file and
        // user.
        if (mDbHelper == null || AppConfig.signUser == null) {
            return false;
        }
        return !SignObjectDao.queryTempObjects(mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId()).isEmpty();
    }

    /** Builds the PDF outline of each pen stroke of the book, for writing it into the document. */
    public void caculateSwpStrokesSolidfyPoints() {
        if (mMuPdfDocument == null) {
            return;
        }
        List<SignPage> pages = book.getPages();
        // Bounded by both the book's pages and the document's pages.
        for (int i = 0; i < pages.size() && i < mMuPdfDocument.countPages(); i++) {
            // Pages without pen strokes are not loaded from the document.
            if (pages.get(i).strokes.isEmpty()) {
                continue;
            }
            Page page = mMuPdfDocument.loadPage(i);
            for (FountainPenStroke stroke : pages.get(i).strokes) {
                if (stroke.getDocPoints() != null) {
                    stroke.buildSegments(page);
                }
            }
            // Destroyed once all strokes of the page are built.
            page.destroy();
        }
    }

    // ------------------------------------------------------------------ storage

    /** Stores the elements of the page written on. */
    public void storeCurrentPageSignObject() {
        // Only the page in indexPage is stored, not every page.
        storePage(indexPage);
    }

    /** Stores the page written on, then reads in the stored elements of the shown pages. */
    public void signObjStoreAndRead(SparseArray<DV_PageView> pages) {
        // Storing comes first, so the current page's new elements are written before anything is
        // read.
        storeCurrentPageSignObject();
        if (reloadFlag) {
            mLoadedPages.clear();
            reloadFlag = false;
        }
        for (int i = 0; i < pages.size(); i++) {
            loadPage(pages.valueAt(i));
        }
        refresh(pages);
        // Reports true after every call.
        if (hqNormalCallBack != null) {
            hqNormalCallBack.onFinished(true);
        }
    }

    /** Reads in the stored elements of every page. */
    public void loadAllSignObject() {
        if (mPageContainer == null || mPageContainer.mAdapter == null) {
            return;
        }
        // Each page is read only once, because loadPage checks mLoadedPages.
        for (int i = 0; i < mPageContainer.getPageCount(); i++) {
            loadPage(mPageContainer.getOrCreatePage(i));
        }
    }

    /** Stores every page's elements, then reports to callback. */
    public void unSaveTempObjStore(WSProgressCallBack callback) {
        for (int i = 0; i < book.getPageCount(); i++) {
            storePage(i);
            if (callback != null && book.getPageCount() > 0) {
                // Example: with 4 book pages, progress goes 25, 50, 75, 100.
                callback.onProgress((i + 1) * 100 / book.getPageCount());
            }
        }
        if (callback != null) {
            // Reported after the loop, including when the book has no pages.
            callback.result(true, new WSResult(0, ""));
        }
    }

    private SignObjectRecord record(int pageIndex, int type, String localContent) {
        SignObjectRecord record = new SignObjectRecord();
        record.setSequenceId(AppConfig.currentFileId);
        record.setPageNum(pageIndex);
        record.setObjType(type);
        record.setAddTime(DateUtil.now());
        // Example: page 3 with kind OBJ_STROKE gives the current file id followed by "_3_3".
        record.setContent(AppConfig.currentFileId + "_" + pageIndex + "_" + type);
        record.setLocalContent(localContent);
        // AppConfig.signUser must be set; every caller checks it first.
        record.setSignerId(AppConfig.signUser.getUserId());
        record.setOperSignerId(AppConfig.signUser.getUserId());
        record.setSignerName(AppConfig.signUser.getUserName());
        // Marks the record as one of the temporary records that the queries and deletions above
        // work on.
        record.setLocalTemp(1);
        return record;
    }

    /** Replaces the stored records of the page with its elements. Nothing happens without a database. */
    private void storePage(int pageIndex) {
        if (mDbHelper == null || AppConfig.signUser == null || !book.hasPage(pageIndex)) {
            return;
        }
        SignPage page = book.getPage(pageIndex);
        boolean unsaved = false;
        for (BaseStroke stroke : HandWriterView.elements(page)) {
            unsaved |= !stroke.saved;
        }
        // A page whose elements are all saved is not written again.
        if (!unsaved) {
            return;
        }
        String userId = AppConfig.signUser.getUserId();
        for (int type : new int[]{OBJ_IMAGE, OBJ_TEXT, OBJ_STROKE, OBJ_SHAPE, OBJ_MARKPEN}) {
            // All five kinds are deleted before writing, so a kind that is now empty leaves no old
            // record behind.
            SignObjectDao.deleteTempObjectsOnPage(mDbHelper, AppConfig.currentFileId, userId, pageIndex, type);
        }
        List<SignObjectRecord> records = new ArrayList<>();
        // Each kind is written only when the page has some, one record holding all of them.
        if (!page.strokes.isEmpty()) {
            List<String> strokes = new ArrayList<>();
            for (FountainPenStroke stroke : page.strokes) {
                strokes.add(stroke.toJson());
            }
            records.add(record(pageIndex, OBJ_STROKE, JSON.toJSONString(strokes)));
        }
        if (!page.markPens.isEmpty()) {
            List<MarkPen2Json> markPens = new ArrayList<>();
            for (MarkPenStroke markPen : page.markPens) {
                MarkPen2Json json = new MarkPen2Json();
                json.setDocPoints(markPen.getDocPoints());
                json.setDocPenThickness(markPen.docPenThickness);
                json.setPenThickness(markPen.penThickness);
                json.setPenColor(markPen.penColor);
                json.setPenAlpha(markPen.penAlpha);
                markPens.add(json);
            }
            records.add(record(pageIndex, OBJ_MARKPEN, JSON.toJSONString(markPens)));
        }
        if (!page.images.isEmpty()) {
            List<Image2Json> images = new ArrayList<>();
            for (ImageItem2 image : page.images) {
                Image2Json json = image.getImageJson();
                if (image.bitmap != null) {
                    json.setImgBase64String(DisplayUtils.bitmapToBase64(image.bitmap, 100, Bitmap.CompressFormat.PNG));
                }
                images.add(json);
            }
            records.add(record(pageIndex, OBJ_IMAGE, JSON.toJSONString(images)));
        }
        // Texts are written only while the document is set, since each text turns itself into JSON
        // against the PDF page.
        if (!page.texts.isEmpty() && mMuPdfDocument != null) {
            List<Text2Json> texts = new ArrayList<>();
            Page pdfPage = mMuPdfDocument.loadPage(pageIndex);
            for (TextAnnotation text : page.texts) {
                Text2Json json = text.toJson(pdfPage);
                // Texts that give no JSON are left out.
                if (json != null) {
                    texts.add(json);
                }
            }
            pdfPage.destroy();
            records.add(record(pageIndex, OBJ_TEXT, JSON.toJSONString(texts)));
        }
        if (!page.shapes.isEmpty()) {
            List<Shape2Json> shapes = new ArrayList<>();
            for (RectOvalShape shape : page.shapes) {
                Shape2Json json = new Shape2Json();
                json.setShapeType(shape.getShapeType());
                json.setShapeColor(shape.getShapeColor());
                json.setShapeLineWidth(shape.getDocStrokeWidth());
                // loadPage reads index 0 as top-left and index 1 as bottom-right, converting both
                // from document points.
                List<PointF> corners = new ArrayList<>();
                corners.add(new PointF(shape.topLeft.point.x, shape.topLeft.point.y));
                corners.add(new PointF(shape.bottomRight.point.x, shape.bottomRight.point.y));
                json.setPointList(corners);
                shapes.add(json);
            }
            records.add(record(pageIndex, OBJ_SHAPE, JSON.toJSONString(shapes)));
        }
        SignObjectDao.saveTempObjects(mDbHelper, records);
        // Every element on the page is marked saved once the records are written.
        for (BaseStroke stroke : HandWriterView.elements(page)) {
            stroke.saved = true;
        }
        // The page's stored counts follow the lists just written.
        page.updateFountainCount(page.strokes.size());
        page.updateMarkPenCount(page.markPens.size());
    }

    /** Reads the stored elements of the view's page into the book, once. */
    private void loadPage(DV_PageView view) {
        int pageIndex = view.getPageIndex();
        if (mDbHelper == null || AppConfig.signUser == null || mLoadedPages.contains(pageIndex)) {
            return;
        }
        // The page is marked before reading, so a page with no records is not queried again.
        mLoadedPages.add(pageIndex);
        List<SignObjectRecord> records = new ArrayList<>();
        for (int type : new int[]{OBJ_IMAGE, OBJ_TEXT, OBJ_STROKE, OBJ_SHAPE, OBJ_MARKPEN}) {
            records.addAll(SignObjectDao.queryTempObjectsOnPage(mDbHelper, AppConfig.currentFileId,
                    AppConfig.signUser.getUserId(), pageIndex, type));
        }
        SignPage page = book.getPage(pageIndex);
        for (SignObjectRecord record : records) {
            switch (record.getObjType()) {
                case OBJ_STROKE:
                    // Without the document, stored pen strokes of the page are not read, although
                    // the page still counts as loaded.
                    if (mMuPdfDocument != null) {
                        Page pdfPage = mMuPdfDocument.loadPage(pageIndex);
                        for (FountainPenStroke stroke : SignDataConverter.loadQuillNotes(record, pdfPage)) {
                            page.addStroke(stroke);
                        }
                        pdfPage.destroy();
                    }
                    break;
                case OBJ_MARKPEN:
                    for (MarkPen2Json json : JSON.parseArray(record.getLocalContent(), MarkPen2Json.class)) {
                        MarkPenStroke markPen = MarkPenStroke.fromJson(view, json);
                        // Mark pens that give null from fromJson are skipped.
                        if (markPen != null) {
                            markPen.saved = true;
                            page.addMarkPen(markPen);
                        }
                    }
                    break;
                case OBJ_IMAGE:
                    for (Image2Json json : JSON.parseArray(record.getLocalContent(), Image2Json.class)) {
                        // The embedded base64 image is used when there is one, otherwise the local
                        // file path. An image whose bitmap gives null is skipped.
                        Bitmap bm = json.getImgBase64String() != null
                                ? DisplayUtils.base64ToBitmap(json.getImgBase64String())
                                : BitmapUtils.loadBitmap(json.getImgLocalPath());
                        if (bm != null) {
                            ImageItem2 image = new ImageItem2(json, bm, view, getContext());
                            image.saved = true;
                            page.addImage(image);
                        }
                    }
                    break;
                case OBJ_TEXT:
                    for (Text2Json json : JSON.parseArray(record.getLocalContent(), Text2Json.class)) {
                        // The text is built with the overlay's own height.
                        TextAnnotation text = new TextAnnotation(json, view, getContext(), getHeight());
                        text.saved = true;
                        page.addText(text);
                    }
                    break;
                case OBJ_SHAPE:
                    for (Shape2Json json : JSON.parseArray(record.getLocalContent(), Shape2Json.class)) {
                        PointF tl = new PointF(json.getPointList().get(0).x, json.getPointList().get(0).y);
                        PointF br = new PointF(json.getPointList().get(1).x, json.getPointList().get(1).y);
                        // Stored corners are document points. They pass through the same mapping
                        // as followPageView, and the line width is scaled the same way as stroke
                        // widths.
                        view.docToPageViewPoint(tl);
                        view.pageViewToDocViewerPoint(tl);
                        view.docToPageViewPoint(br);
                        view.pageViewToDocViewerPoint(br);
                        RectOvalShape shape = new RectOvalShape(getContext(), view, new RectF(tl.x, tl.y, br.x, br.y),
                                json.getShapeType(), json.getShapeColor(), view.docToPageViewThickness(json.getShapeLineWidth()));
                        shape.saved = true;
                        page.addShape(shape);
                    }
                    break;
                // Records of unknown kinds are ignored.
                default:
                    break;
            }
        }
    }
}
