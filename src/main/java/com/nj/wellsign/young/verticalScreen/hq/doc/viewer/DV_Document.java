/*
 * Holds the viewer-side state of an open PDF: its open and close status, a per-page cache of PDF
 * and display sizes with the page matrix, and the geometry that maps PDF page coordinates to
 * page-view pixels and back. Open and close tasks report back through setOpened and setClosed,
 * which set the status that the page-size callbacks check before writing to the cache. Page sizes
 * are filled by DV_PageSizeTask jobs queued on mDocOpt, either one at a time on demand from
 * getPageSize or as a background chain started by loadAllPageSizes, and each result is announced
 * to the registered size callback. Coordinate conversions need the page's size to be cached first,
 * and rendering for callers goes through a queued DV_DrawPageTask.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Page;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_PointF;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_RectF;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.IAppTaskResult;

import java.util.ArrayList;

/**
 * PDF全文档
 */
class DV_Document extends DM_Document {


    /* 文档解析状态*/
    static protected final int DOC_STATUS_UNKNOWN = 0;
    static protected final int DOC_STATUS_OPENING = 1;
    static protected final int DOC_STATUS_OPENED = 2;
    static protected final int DOC_STATUS_CLOSING = 3;
    static protected final int DOC_STATUS_CLOSED = 4;
    static protected final int DOC_STATUS_OPENFAILED = -1;

    /*页数缓存大小*/
    static protected final int PAGECACHE_COUNT = 8;

    protected DV_DocViewer mDocViewer;
    protected DV_PageContainer mContainer;

    protected DV_DocOpt mDocOpt;

    /**
     * Indexed by page position and read only by getSchemaPageSize, which returns null past its
     * end.
     */
    protected ArrayList<PointF> mSchemaPageSizes;
    /**
     * Per-page cache keyed by page index; an entry exists only after a size task for that page has
     * succeeded, and the whole cache is emptied when the document closes.
     */
    protected SparseArray<PageProp> mPageSizes;

    /**
     * One of the DOC_STATUS_* values; size-task callbacks write to the cache only while it equals
     * DOC_STATUS_OPENED.
     */
    protected int mDocStatus;
    protected long mLoadPageTaskId;   // 跟踪是否批量加载的页面信息，在该批任务执行之前排版模式发生变动

    /**
     * Single listener, replaced on each registerSizeCallback call and possibly null; it is told
     * the page index each time a size is cached.
     */
    private DV_PageContainer.PageSizeTaskCallback mTaskCallback;

    protected DV_Document(DV_DocViewer docViewer, DV_DocOpt docOpt, String filePath) {
        super(filePath);
        mDocViewer = docViewer;
        mContainer = mDocViewer.getPageContainer();

        mDocOpt = docOpt;

        mSchemaPageSizes = new ArrayList<PointF>();
        mPageSizes = new SparseArray<PageProp>();
        mPageInfos = new SparseArray<DM_Page>();

        mDocStatus = DOC_STATUS_UNKNOWN;
        mLoadPageTaskId = 0;
    }

    public void registerSizeCallback(DV_PageContainer.PageSizeTaskCallback callback) {
        mTaskCallback = callback;
    }

    /**
     * 文档打开回调
     */
    protected void setOpened(DV_OpenDocumentTask task) {
        // The page count must be set here before any size loading runs, because
        // loadNormalPageSizeInBack bounds its page indices by mPageCount.
        mPageCount = task.mPageCount;
        mDocStatus = DOC_STATUS_OPENED;
    }

    /**
     * 文档关闭回调
     */
    protected void setClosed(DV_CloseDocumentTask task) {
        // Setting the closed status first makes any size task still in flight drop its result, so
        // nothing is written into the cache after it is emptied.
        mDocStatus = DOC_STATUS_CLOSED;
        clearPageCaches();
    }

    /**
     * 文档是否打开
     */
    protected boolean isDocumentOpened() {
        return mDocStatus == DOC_STATUS_OPENED;
    }

    /**
     * 文档解析状态信息
     */
    protected int getDocumentStatus() {
        return mDocStatus;
    }

    /**
     * 设置文档解析状态信息
     */
    protected void setDocumentStatus(int status) {
        mDocStatus = status;
    }

    /**
     * 从指定页开始，后台逐页加载尚未缓存的页面尺寸
     */
    private void loadNormalPageSizeInBack(int pageIndex, final long taskId) {
        // An out-of-range start index ends the chain without queuing anything.
        if (pageIndex < 0 || pageIndex >= mPageCount) {
            return;
        }

        // 查找第一个尚未缓存尺寸的页面，全部已缓存则结束
        int loadIndex = pageIndex;
        while (true) {
            if (loadIndex >= mPageCount) {
                loadIndex = pageIndex;
                break;
            }
            if (mPageSizes.get(loadIndex) == null) {
                break;
            }
            if (loadIndex == mPageCount - 1) {
                return;
            }
            loadIndex++;
        }

        // Queues one task for the found page in the current layout, passing 0, 0 as size arguments
        // as the panel path does, unlike the reflow path, which passes the view's parse size.
        DV_PageSizeTask task = new DV_PageSizeTask(mDocOpt, this,
                loadIndex, mDocViewer.getReadingStatus().mLayout, 0, 0,
                new DV_Task.ICallBack() {
                    @Override
                    public void result(DV_Task baseTask) {
                        DV_PageSizeTask task = (DV_PageSizeTask) baseTask;

                        // 文档已关闭、加载批次已变化或排版模式已变化时停止加载
                        if (isDocumentOpened() && taskId == mLoadPageTaskId &&
                                task.mPageLayout == mDocViewer.getReadingStatus().mLayout) {
                            // A failed page is not cached, but the chain still moves on below, so
                            // one bad page does not stop later pages from loading.
                            if (task.exeSuccess()) {
                                // SparseArray.append replaces an existing entry for the same key,
                                // so a page already sized on demand is simply overwritten.
                                mPageSizes.append(task.mPageIndex, new PageProp(
                                        task.mPageLayout, true,
                                        task.mPdfPageSize,
                                        task.mDispPageSize,
                                        task.mPageMatrix,
                                        null));

                                if (null != mTaskCallback) {
                                    mTaskCallback.onFinished(task.mPageIndex);
                                }
                            }

                            // 继续加载下一页
                            if (task.mPageIndex < mPageCount - 1) {
                                // Each result starts the next search from the following page, so
                                // each chain has at most one task queued at a time and pages load
                                // in index order.
                                loadNormalPageSizeInBack(task.mPageIndex + 1, taskId);
                            }
                        }
                    }
                });
        // Priority 1 is set only on these background tasks; the on-demand tasks in
        // getNormalPageSize and getReflowPageSize keep the default.
        task.setPriority(1);
        mDocOpt.addTask(task);
    }

    /**
     * 加载文档所有页面尺寸
     */
    protected void loadAllPageSizes() {

        // 没有文件访问接口，且文档已经打开才读取页面尺寸
        if (mFileDescriptor.mFileAccess == null && isDocumentOpened()) {
            // The batch id is bumped before the layout check, so even in the reflow layout any
            // running background chain is stopped.
            mLoadPageTaskId++;

            // 布局模式3不预加载页面尺寸
            if (mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_REFLOW) return;
            // The chain starts at page 0 and is tagged with the new batch id; callbacks from older
            // batches see a different id and stop.
            loadNormalPageSizeInBack(0, mLoadPageTaskId);
        }
    }

    /**
     * 清空页面尺寸缓存
     */
    protected void clearPageCaches() {
        // Only the size cache is emptied; page objects in mPageInfos are handled by
        // clearPageInfos.
        mPageSizes.clear();
    }

    /**
     * 清空页面缓存
     */
    protected void clearPageInfos() {
        // Walks backwards so that removing entries by key does not shift the indices still to be
        // visited; only pages with a zero reference count are unloaded.
        for (int i = mPageInfos.size() - 1; i >= 0; i--) {
            DM_Page page = mPageInfos.valueAt(i);
            if (page.getRefCount() == 0) {
                page.unload();
                mPageInfos.remove(mPageInfos.keyAt(i));
            }
        }

        mPageInfos.clear();

    }

    /**
     * 获取文档原始pdf 页面尺寸
     */
    protected PointF getSchemaPageSize(int pageIndex) {
        // Indices past the end of the list give null rather than an exception.
        if (pageIndex < mSchemaPageSizes.size()) {
            return mSchemaPageSizes.get(pageIndex);
        }

        return null;
    }

    /**
     * 获取文档页面pdf 页面尺寸
     */
    protected PointF getPdfPageSize(int pageIndex) {
        PointF pdfPageSize = null;

        // Null until a size task for this page has succeeded.
        PageProp page = mPageSizes.get(pageIndex);
        if (page != null) {
            pdfPageSize = page.mPdfPageSize;
        }

        return pdfPageSize;
    }

    /**
     * 获取文档当前页面尺寸
     */
    protected PointF getPageSize(int pageIndex, DV_PageView pageView) {
        PointF pageSize = null;

        PageProp page = mPageSizes.get(pageIndex); // Get from cache.
        if (page != null) {
            pageSize = page.mDispPageSize;
        } else {
            // On a cache miss a task is queued and null is returned; the size arrives later
            // through pageView.setPage and the size callback, so callers must handle null. A
            // typeset other than panel or reflow queues nothing and also returns null.
            switch (pageView.getTypeset()) {
                case DV_PageView.TYPESET_PANEL:  // 普通版式
                    pageSize = getNormalPageSize(pageIndex, pageView);
                    break;
                case DV_PageView.TYPESET_REFLOW:  // 重排版式
                    pageSize = getReflowPageSize(pageIndex, pageView);
                    break;
            }
        }

        return pageSize;
    }

    /**
     * 获取普通版式页面尺寸
     */
    private PointF getNormalPageSize(int pageIndex, final DV_PageView pageView) {
        // Stays null: this method only queues the task, and the size is delivered by the callback
        // below.
        PointF pageSize = null;

        // 启动任务，后台获取页面大小
        DV_PageSizeTask task = new DV_PageSizeTask(mDocOpt, this,
                pageIndex, mDocViewer.getReadingStatus().mLayout, 0, 0,
                new DV_Task.ICallBack() {
                    @Override
                    public void result(DV_Task baseTask) {
                        DV_PageSizeTask task = (DV_PageSizeTask) baseTask;

                        // 文档是否关闭
                        if (task.exeSuccess() && isDocumentOpened() &&
                                task.mPageLayout == mDocViewer.getReadingStatus().mLayout) {
                            // 获取页面信息设置到缓存
                            mPageSizes.append(task.mPageIndex, new PageProp(
                                    task.mPageLayout, true,
                                    task.mPdfPageSize,
                                    task.mDispPageSize,
                                    task.mPageMatrix,
                                    null));
                            // The view may show another page by the time the task finishes, so it
                            // is updated only if it still shows this one.
                            if (pageView.getPageIndex() == task.mPageIndex) {
                                pageView.setPage(DV_Document.this, task.mPageIndex,
                                        task.mPdfPageSize, task.mDispPageSize);
                            }

                            if (null != mTaskCallback) {
                                mTaskCallback.onFinished(task.mPageIndex);
                            }
                        }
                    }
                });
        mDocOpt.addTask(task);

        return pageSize;
    }

    private PointF getReflowPageSize(int pageIndex, final DV_PageView pageView) {

        PointF pageSize = null;

        // Reflow sizes depend on the view's parse size, which is passed to the task as its width
        // and height.
        Point locSize = pageView.getReflowParseSize();

        DV_PageSizeTask task = new DV_PageSizeTask(mDocOpt, this,
                pageIndex, mDocViewer.getReadingStatus().mLayout,
                locSize.x, locSize.y,
                new DV_Task.ICallBack() {
                    @Override
                    public void result(DV_Task baseTask) {
                        DV_PageSizeTask task = (DV_PageSizeTask) baseTask;
                        //重排页面宽高改变后重新解析页面，获取监听存储新的宽高信息。
                        //更新这部分页面宽高信息。
                        if (task.exeSuccess() && isDocumentOpened() &&
                                task.mPageLayout == mDocViewer.getReadingStatus().mLayout
                                && mDocViewer.getReadingStatus().mShowImage) {
                            // Unlike the panel path, a reflow result is cached only while
                            // mShowImage is set in the reading status.
                            mPageSizes.append(task.mPageIndex, new PageProp(
                                    task.mPageLayout, true,
                                    task.mPdfPageSize,
                                    task.mDispPageSize,
                                    task.mPageMatrix,
                                    null));
                            if (pageView.getPageIndex() == task.mPageIndex) {
                                pageView.setPage(DV_Document.this, task.mPageIndex,
                                        task.mPdfPageSize, task.mDispPageSize);
                            }

                            if (null != mTaskCallback) {
                                mTaskCallback.onFinished(task.mPageIndex);
                            }
                        }
                    }
                });
        mDocOpt.addTask(task);

        return pageSize;
    }

    /**
     * 获取页面文本行
     */
    protected ArrayList<String> getTextPageContent(int pageIndex) {

        // Null when the page is not cached; the PageProp entries built in this class carry null
        // text lines.
        PageProp page = mPageSizes.get(pageIndex); // Get from cache.
        if (page != null) {
            return page.mTextLines;
        }

        return null;
    }

    /**
     * 获取页面显示内容范围
     */
    protected DM_RectF getPageContentRect(int pageIndex) {
        PageProp prop = mPageSizes.get(pageIndex);
        if (prop == null) return null;
        return prop.mContentRect;
    }

    /**
     * 页面显示内容范围信息设置
     */
    protected void setPageContentRect(int pageIndex, DM_RectF contentRect) {
        PageProp prop = mPageSizes.get(pageIndex);
        if (prop == null) return;
        // The rectangle is created on first use and then filled through set; a page whose size is
        // not cached is ignored.
        if (prop.mContentRect == null) prop.mContentRect = new DM_RectF();
        prop.mContentRect.set(contentRect);
    }

    /**
     * 转换矩阵-页面pdf内容坐标转换到view坐标=初始矩阵(适合pageview大小)+页面旋转角度矩阵
     */
    protected Matrix getDisplayInitMatrix(DV_PageView pageView, int pageIndex) {
        PageProp page = mPageSizes.get(pageIndex);
        if (page == null) {
            return null;
        }

        float dw = page.mDispPageSize.x; // display page size
        float dh = page.mDispPageSize.y;
        // A zero display size would divide by zero in the scale terms below, so such pages give no
        // matrix.
        if (dw == 0 || dh == 0) {
            return null;
        }

        int rotation = mDocViewer.getReadingStatus().mRotation;

        float vw = 0;    // pageview size
        float vh = 0;
        // The init matrix maps onto the view's match page size, whereas getDisplayMatrix uses the
        // view's current width and height.
        if (pageView != null && pageView.getWidth() > 0 && pageView.getHeight() > 0) {
            vw = pageView.getMatchPageSize().x;
            vh = pageView.getMatchPageSize().y;
        } else {
            // Without a laid-out view, the size is estimated as match scale times display size
            // times container zoom, truncated to whole pixels; for example 0.5 × 600 × 1.5 gives
            // 450.
            float match = mContainer.getPageMatchScale(
                    pageIndex, dw, dh);
            float zoom = mContainer.getPageScale(
                    pageIndex);
            vw = match * dw * zoom;
            vh = match * dh * zoom;
            vw = (int) vw;
            vh = (int) vh;
        }

        // 旋转后页面原点、x轴端点、y轴端点在view中的位置
        float originX, originY, xEndX, xEndY, yEndX, yEndY;
        // Rotation values 0 to 3 choose where the page origin and the ends of its x and y axes
        // land in the view, and any other value gives no matrix. For rotation 0 the origin is the
        // bottom-left corner and y points up.
        switch (rotation) {
            case 0:
                originX = 0;
                originY = vh;
                xEndX = vw;
                xEndY = vh;
                yEndX = 0;
                yEndY = 0;
                break;
            case 1:
                originX = 0;
                originY = 0;
                xEndX = 0;
                xEndY = vh;
                yEndX = vw;
                yEndY = 0;
                break;
            case 2:
                originX = vw;
                originY = 0;
                xEndX = 0;
                xEndY = 0;
                yEndX = vw;
                yEndY = vh;
                break;
            case 3:
                originX = vw;
                originY = vh;
                xEndX = vw;
                xEndY = 0;
                yEndX = 0;
                yEndY = vh;
                break;
            default:
                return null;
        }

        Matrix initMatrix = null;
        // Each column scales one unit along a page axis to the vector from the rotated origin to
        // that axis end. Example for rotation 0 with display 600 by 800 and view 300 by 400: the
        // rows are 0.5, 0, 0 and 0, -0.5, 400, so page point (600, 0) lands at (300, 400) and (0,
        // 800) at (0, 0).
        float vals[] = new float[]{   // pdf page to view
                (xEndX - originX) / dw, (yEndX - originX) / dh, originX,
                (xEndY - originY) / dw, (yEndY - originY) / dh, originY,
                0, 0, 1};

        Matrix m = new Matrix();
        m.setValues(vals);

        // postConcat makes the cached page matrix act first and the view mapping second; the
        // cached matrix itself is not changed because a new Matrix is built from it.
        initMatrix = new Matrix(page.mPageMatrix);
        initMatrix.postConcat(m);

        return initMatrix;
    }

    /**
     * 转换矩阵-页面pdf内容坐标转换到view坐标
     */
    protected Matrix getDisplayMatrix(DV_PageView pageView, int pageIndex) {
        PageProp page = mPageSizes.get(pageIndex);
        if (page == null) {
            return null;
        }

        float dw = page.mDispPageSize.x; // display page size
        float dh = page.mDispPageSize.y;
        if (dw == 0 || dh == 0) {
            return null;
        }

        int rotation = mDocViewer.getReadingStatus().mRotation;

        float vw = 0;    // pageview size
        float vh = 0;
        // Built the same way as getDisplayInitMatrix, except that a laid-out view's current width
        // and height set the target size.
        if (pageView != null && pageView.getWidth() > 0 && pageView.getHeight() > 0) {
            vw = pageView.getWidth();
            vh = pageView.getHeight();
        } else {
            float match = mContainer.getPageMatchScale(
                    pageIndex, dw, dh);
            float zoom = mContainer.getPageScale(pageIndex);
            vw = match * dw * zoom;
            vh = match * dh * zoom;
            vw = (int) vw;
            vh = (int) vh;
        }

        // 旋转后页面原点、x轴端点、y轴端点在view中的位置
        float originX, originY, xEndX, xEndY, yEndX, yEndY;
        switch (rotation) {
            case 0:
                originX = 0;
                originY = vh;
                xEndX = vw;
                xEndY = vh;
                yEndX = 0;
                yEndY = 0;
                break;
            case 1:
                originX = 0;
                originY = 0;
                xEndX = 0;
                xEndY = vh;
                yEndX = vw;
                yEndY = 0;
                break;
            case 2:
                originX = vw;
                originY = 0;
                xEndX = 0;
                xEndY = 0;
                yEndX = vw;
                yEndY = vh;
                break;
            case 3:
                originX = vw;
                originY = vh;
                xEndX = vw;
                xEndY = 0;
                yEndX = 0;
                yEndY = vh;
                break;
            default:
                return null;
        }

        Matrix displayMatrix = null;
        Matrix m = new Matrix();
        float vals[] = new float[]{   // pdf page to view
                (xEndX - originX) / dw, (yEndX - originX) / dh, originX,
                (xEndY - originY) / dw, (yEndY - originY) / dh, originY,
                0, 0, 1};
        m.setValues(vals);

        displayMatrix = new Matrix(page.mPageMatrix);
        displayMatrix.postConcat(m);

        return displayMatrix;
    }

    /**
     * 页面像素初始坐标
     * PDF像素坐标=>页面初始坐标（pdf适合页面大小）
     */
    protected boolean docToPageViewInitPoint(DV_PageView pageView, int pageIndex, PointF point) {

        // Only the single, continuous single and horizontal single layouts have a page-to-view
        // mapping, and other layouts report failure and leave the point untouched.
        if (!(mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE)) {
            return false;
        }

        Matrix m = getDisplayInitMatrix(pageView, pageIndex);
        if (m == null) {
            return false;
        }

        // mapPoints works on an array, so the coordinates are copied in and the mapped values
        // written back into the caller's object.
        float M[] = new float[]{point.x, point.y};
        m.mapPoints(M);

        point.x = M[0];
        point.y = M[1];

        return true;
    }

    /**
     * 转换-PDF页面坐标转换到view坐标
     * <p>
     * 仅支持布局模式1、2、6
     */
    protected boolean docToPageViewPoint(DV_PageView pageView, int pageIndex, DM_PointF point) {

        if (!(mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE)) {
            return false;
        }

        // Works in place: point is changed only when true is returned.
        Matrix m = getDisplayMatrix(pageView, pageIndex);
        if (m == null) {
            return false;
        }

        float M[] = new float[]{point.x, point.y};
        m.mapPoints(M);

        point.x = M[0];
        point.y = M[1];

        return true;
    }

    /**
     * 转换-PDF页面坐标转换到view坐标
     * <p>
     * 仅支持布局模式1、2、6
     */
    protected boolean docToPageViewPoint(DV_PageView pageView, int pageIndex, PointF point) {

        if (!(mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE)) {
            return false;
        }

        // Same as the DM_PointF overload, for an Android PointF.
        Matrix m = getDisplayMatrix(pageView, pageIndex);
        if (m == null) {
            return false;
        }

        float M[] = new float[]{point.x, point.y};
        m.mapPoints(M);

        point.x = M[0];
        point.y = M[1];

        return true;
    }

    /**
     * 页面像素坐标初始范围
     * PDF像素坐标 => 页面初始坐标（pdf适合页面大小)
     */
    protected boolean docToPageViewInitRect(DV_PageView pageView, int pageIndex, RectF rect) {

        if (!(mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE)) {
            return false;
        }

        Matrix m = getDisplayInitMatrix(pageView, pageIndex);
        if (m == null) {
            return false;
        }

        // mapRect replaces rect with the axis-aligned bounds of its mapped corners, so under
        // rotation 1 or 3 width and height trade places.
        m.mapRect(rect);

        return true;
    }

    /**
     * 转换-PDF页面坐标范围转换到view坐标范围
     * <p>
     * 仅支持布局模式1、2、6
     */
    protected boolean docToPageViewRect(DV_PageView pageView, int pageIndex, RectF rect) {

        if (!(mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE)) {
            return false;
        }

        Matrix m = getDisplayMatrix(pageView, pageIndex);
        if (m == null) {
            return false;
        }

        m.mapRect(rect);

        return true;
    }


    /**
     * 转换-点view坐标转换到PDF页面坐标
     * <p>
     * 仅支持布局模式1、2、6
     */
    protected boolean pageViewToDocPoint(DV_PageView pageView, int pageIndex, DM_PointF point) {
        if (!(mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE)) {
            return false;
        }

        Matrix m = getDisplayMatrix(pageView, pageIndex);
        if (m == null) {
            return false;
        }

        // View to PDF uses the inverse of the display matrix, so for the same view size and
        // rotation it undoes docToPageViewPoint.
        Matrix mInvert = new Matrix();
        m.invert(mInvert);

        float M[] = new float[]{point.x, point.y};
        mInvert.mapPoints(M);

        point.x = M[0];
        point.y = M[1];

        return true;
    }

    /**
     * 转换-点view坐标转换到PDF页面坐标
     * <p>
     * 仅支持布局模式1、2、6
     */
    protected boolean pageViewToDocPoint(DV_PageView pageView, int pageIndex, PointF point) {

        if (!(mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE)) {
            return false;
        }

        Matrix m = getDisplayMatrix(pageView, pageIndex);
        if (m == null) {
            return false;
        }

        Matrix mInvert = new Matrix();
        // Same inverse mapping as the DM_PointF overload.
        m.invert(mInvert);

        float M[] = new float[]{point.x, point.y};
        mInvert.mapPoints(M);

        point.x = M[0];
        point.y = M[1];

        return true;
    }

    /**
     * 转换-字符范围view坐标转换到PDF页面坐标
     * <p>
     * 仅支持布局模式1、2、6
     */
    protected boolean pageViewToDocRect(DV_PageView pageView, int pageIndex, RectF rect) {
        if (!(mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE
                || mDocViewer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE)) {
            return false;
        }

        Matrix m = getDisplayMatrix(pageView, pageIndex);
        if (m == null) {
            return false;
        }

        Matrix mInvert = new Matrix();
        // The inverse maps the view rectangle back, and mapRect again stores the bounding box of
        // the mapped corners.
        m.invert(mInvert);

        mInvert.mapRect(rect);

        return true;
    }


    /**
     * 获取文档密码
     */
    @Override
    public String getPassword() {
        return mFileDescriptor.mDocOpenPassword;
    }

    /**
     * 获取页面
     *
     * @param pageIndex 页面索引
     */
    @Override
    public DM_Page getPage(int pageIndex) {
        // Only looks up the cached page object and returns null when none is held for that index;
        // it does not load the page.
        return mPageInfos.get(pageIndex);
    }

    /**
     * 判断文档是否可修改
     * <p>
     * 1、存在文件访问接口时不可修改
     * 2、文档属性规定不能修改
     * 3、应用权限不允许保存到个人
     */
    @Override
    public boolean canModifyFile() {

        if (mFileDescriptor.mFileAccess != null) return false;

        if (!mFileDescriptor.mFileCanModify)
            return false;  // Document attribution.

        if (!App.instance().getAppRights().isSaveToPersonalAllowed())
            return false;  // User permission.

        return true;
    }

    @Override
    public boolean canSaveAsFile() {
        // Document with file access can't be saved as file.
        if (mFileDescriptor.mFileAccess != null) return false;

        // Unlike canModifyFile, the document's own modify flag is not consulted here.
        if (!App.instance().getAppRights().isSaveToPersonalAllowed())
            return false;// User permission.

        return true;
    }

    /**
     * 文档是否已经打开
     */
    @Override
    public boolean isOpened() {
        return (mDocStatus == DOC_STATUS_OPENED);
    }

    /**
     * 文档是否已经关闭
     */
    @Override
    public boolean isClosed() {
        return (mDocStatus == DOC_STATUS_CLOSED);
    }

    /**
     * 是否存在修改Task
     */
    @Override
    public boolean haveModifyTasks() {
        return mDocOpt.haveModifyTask(this);
    }

    /**
     * 页面渲染
     * <p>
     * page   页面索引
     * width  页面位图宽度
     * height 页面位图高度
     * left   范围左边在页面位图中的位置
     * top    范围上边在页面位图中的位置
     * right  范围右边在页面位图中的位置
     * bottom 范围下边在页面位图中的位置
     * result 渲染结果回调
     */
    @Override
    public void renderPage(final int page,
                           final int width,
                           final int height,
                           final int left,
                           final int top,
                           final int right,
                           final int bottom,
                           final IAppTaskResult<Bitmap, Void, Void> result) {
        // The page is always drawn with the single-page layout, whatever layout the viewer is in,
        // using the given rectangle and a width by height bitmap size.
        DV_DrawPageTask task = new DV_DrawPageTask(mDocOpt, this, page, IDV_DocViewer.PAGELAYOUT_SINGLE, 0, 0, new Rect(left, top, right, bottom), new Point(new Point(width, height)), -1, 0,
                new DV_Task.ICallBack() {
                    public void result(DV_Task baseTask) {
                        DV_DrawPageTask task = (DV_DrawPageTask) baseTask;

                        // A cancelled task reports failure even if drawing finished; when result
                        // is not null it receives exactly one onResult call, with the bitmap only
                        // on success.
                        if (task.exeSuccess() && !task.isCanceled()) {
                            if (result != null) {
                                result.onResult(true, task.mBmp, null, null);
                            }
                        } else {
                            if (result != null) {
                                result.onResult(false, null, null, null);
                            }
                        }
                    }
                });
        mDocOpt.addTask(task);
    }

    /**
     * Cached per-page result of a size task: its layout, PDF and display sizes, the page matrix
     * used by the conversions above, and optional text lines and content rectangle. Every instance
     * built in this class has mShowImage true and null text lines.
     */
    public static class PageProp {
        int mPageLayout;
        boolean mShowImage;
        PointF mPdfPageSize;
        PointF mDispPageSize;
        ArrayList<String> mTextLines;
        Matrix mPageMatrix;

        /**
         * Set only through setPageContentRect; null until then.
         */
        DM_RectF mContentRect;

        public PageProp(int mPageLayout, boolean mShowImage, PointF mPdfPageSize,
                        PointF mDispPageSize, Matrix showMatrix, ArrayList<String> mTextLines) {
            this.mPageLayout = mPageLayout;
            this.mShowImage = mShowImage;
            this.mPdfPageSize = mPdfPageSize;
            this.mDispPageSize = mDispPageSize;
            this.mPageMatrix = showMatrix;
            this.mTextLines = mTextLines;
        }
    }
}
