/*
 * Renders one document page as a grid of 512-pixel bitmap tiles, falling back to a low-resolution
 * whole-page image and then a plain fill while tiles are pending. Layout passes (_layout, reached
 * from settle, modify and day/night changes) work out which tiles cover the visible area. They
 * keep finished or still-pending tiles, queue draw tasks for the rest, and recycle or cancel
 * whatever left the view. Tiles live in the pixel space of mPatchViewSize, the view size they were
 * rendered at. After a zoom, the earlier tile set is parked in mBakPatchs at mBakPatchViewSize and
 * drawn scaled until new tiles arrive. Bitmaps come from and return to the pool of mDocOpt, and
 * the shared stv_ scratch rectangles are overwritten by each method that uses them.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Event;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Page;

/**
 * The match scale depends only on the container width, so at display scale 1 the page always fills
 * the container width.
 */
class DV_PanelPageView extends DV_PageView {
    /**
     * Optional enclosing view; when it is set, setPage lays it out again instead of asking the
     * container to lay out this page.
     */
    private DV_PanelPageView mParentView;

    /**
     * Width and height, in pixels, of the view at which the tiles in mBakPatchs were rendered; the
     * keys of mBakPatchs are tile rects in that space.
     */
    private Point mBakPatchViewSize;
    /**
     * Tiles kept from before the last zoom, drawn scaled until the new tiles arrive;
     * removeAllBakPatchImages returns their bitmaps to the pool.
     */
    private DV_HashMap<DV_Rect, DV_Bitmap> mBakPatchs;
    private DV_Task mContentRectTask;
    private DM_Page mDmPage;
    private DV_Task mLoadPageTask;
    /**
     * Pending render of the whole-page back image; while it is set, updateBackImage queues no
     * other render unless asked to re-render.
     */
    private DV_Task mBackImageTask;
    
    protected DV_PanelPageView(
            DV_DocViewer docViewer, DV_DocOpt docOpt, DV_PageContainer container, DV_Document document)
    {
        super(docViewer, docOpt, container, document);
        mTypeset = TYPESET_PANEL;
        mBakPatchViewSize = new Point();
        mBakPatchs = new DV_HashMap<DV_Rect, DV_Bitmap>(8);
    }
    
    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (mDmPage != null) {
            mDmPage.release();
            mDmPage = null;
        }
        if (mLoadPageTask != null) {
            mDocOpt.cancelTask(mLoadPageTask);
            mLoadPageTask = null;
        }
        if (mBackImage != null) {
            mDocOpt.getPool().recycleBackBitmap(mBackImage);
            mBackImage = null;
        }
        if (mBackImageTask != null) {
            mDocOpt.cancelTask(mBackImageTask);
            mBackImageTask = null;
        }
        removeAllPatchTasks();
        removeAllPatchImages();
        removeAllBakPatchImages();
        if (mContentRectTask != null) {
            mDocOpt.cancelTask(mContentRectTask);
            mContentRectTask = null;
        }
    }
    
    protected void removeAllBakPatchImages() {
        // Only the bitmaps are returned and the map emptied; mBakPatchViewSize keeps its old
        // value.
        for (DV_Bitmap patchBmp : mBakPatchs.values()) {
            mDocOpt.getPool().recyclePatchBitmap(patchBmp.mBitmap);
        }
        mBakPatchs.clear();
    }
    
    @Override
    protected boolean needDrawBackground() {
        // && binds tighter than ||, so a blank page alone is enough; otherwise a background is
        // needed only when there is no back image, no current tile and no backup tile.
        return mIsBlank || mBackImage == null && mPatchs.size() == 0 && mBakPatchs.size() == 0;
    }
    
    @Override
    public DM_Page getPage() {
        return mDmPage;
    }

    @Override
    protected boolean isLoaded() {
        // A blank placeholder never counts as loaded, even when a page model is present.
        return !mIsBlank && mDmPage != null;
    }
    
    @Override
    protected void onParentSizeChanged() {
        if (mIsBlank) {
            return;
        }
        
        // Keeps the on-screen zoom across a container resize by rescaling mDispScale so that
        // mDispScale * mMatchScale stays the same, clamped to 1..8. Example: old match scale 2,
        // new 1, display scale 3 gives 6, while 5 would give 10 and is clamped to 8. A display
        // scale of exactly 1 is left alone, so a fit-width page stays fit-width.
        final float oldMatchScale = mMatchScale;
        mMatchScale = calculateMatchScale();
        mMatchSize = calculateMatchSize();
        if (mDispScale != 1) {
            mDispScale = Math.min(8.0F, 
                    Math.max(1, mDispScale * oldMatchScale / mMatchScale));
        }
    }
    
    @Override
    protected void onDaynightModeChanged() {
        if (mIsBlank) {
            return;
        }
        // Day/night mode is passed to every draw task, so each bitmap and pending task is
        // discarded. The back image is then queued again, and the visible tiles are re-rendered
        // through _layout with reRender set.
        if (mBackImage != null) {
            mDocOpt.getPool().recycleBackBitmap(mBackImage);
            mBackImage = null;
        }
        if (mBackImageTask != null) {
            mDocOpt.cancelTask(mBackImageTask);
            mBackImageTask = null;
        }
        removeAllPatchTasks();
        removeAllPatchImages();
        removeAllBakPatchImages();
        updateBackImage(true);
        _layout(mRect.left, mRect.top, mRect.right, mRect.bottom, true, false, null);
    }
    
    @Override
    protected float calculateMatchScale() {
        int layout = mContainer.getReadingStatus().mLayout;
        // Fits the page to the container width: a 1080-pixel container and a page 540 units wide
        // give a match scale of 2.
        return mContainer.getWidth() / mPageSize.x;
    }

    @Override
    protected Point calculateMatchSize() {
        // Truncates to whole pixels: a 540 x 760.5 page at scale 2 gives 1080 x 1521.
        return new Point((int)(mPageSize.x * mMatchScale), (int)(mPageSize.y * mMatchScale));
    }

    @Override
    protected Point getReflowParseSize() {
        return new Point(0, 0);
    }

    @Override
    protected void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // Acts only when the view is not yet measured or its size changed. The display scale is
        // the view width over the fit width, so a 2160-pixel rect over a 1080 match width gives 2.
        // mPatchViewSize is set only on the first measure; later size changes are left to
        // onSettleForScale, and until then the existing tiles are drawn scaled.
        if (!mIsMeasured || mRect.width() != widthMeasureSpec || mRect.height() != heightMeasureSpec) {
            mRect.right = mRect.left + widthMeasureSpec;
            mRect.bottom = mRect.top + heightMeasureSpec;
            mDispScale = (float)mRect.width() / (float)mMatchSize.x;
            if (!mIsMeasured) {
                mIsMeasured = true;
                mPatchViewSize.set(mRect.width(), mRect.height());
            }
        }
    }

    @Override
    protected void setPage(DV_Document document, int pageIndex, PointF pdfPageSize, PointF pageSize) {
        // Each new page starts at fit-width with display scale 1.
        mDocument = document;
        mIsBlank = false;
        mPdfPageSize.set(pdfPageSize);
        mPageSize.set(pageSize);
        mMatchScale = calculateMatchScale();
        mMatchSize = calculateMatchSize();
        mDispScale = 1;
        
        // Setting the same page index again counts as reuse and only triggers a new layout;
        // updateBackImage already skips queuing when a back image or its task exists.
        boolean reUse = false;
        if (mPageIndex == pageIndex) {
            reUse = true;
        } else {
            mPageIndex = pageIndex;
        }
        
        updateBackImage(false);        
        mContainer.onPageLoaded(mPageIndex);
        
        if (reUse) {
            if (mParentView == null) {
                mContainer.requestLayout(this);
            } else {
                mParentView.layout(
                        mParentView.getLeft(), mParentView.getTop(), 
                        mParentView.getRight(), mParentView.getBottom());
            }
        }
    }
    
    /**
     * Queues a render of the whole page into a bitmap of DV_Constants.BACKIMAGE_SIZE. Without
     * reRender it does nothing while an image or a render is already present. With reRender a new
     * task is always queued and stored in mBackImageTask.
     */
    private void updateBackImage(boolean reRender) {
        if (mBackImage != null || mBackImageTask != null) {
            if (!reRender) {
                return;
            }
        }
        final Point drawSize = DV_Constants.BACKIMAGE_SIZE;
        DV_DrawPageTask task = new DV_DrawPageTask(
                mDocOpt, mDocument, mPageIndex, mContainer.getReadingStatus().mLayout, 0, 0, 
                new Rect(0, 0, drawSize.x, drawSize.y), drawSize, 2, 
                mContainer.getDaynightMode(), new DV_Task.ICallBack() {
                    @Override
                    public void result(DV_Task task) {
                        // Runs on every completion, including failure, cancel and a page change.
                        mContainer.reloadHandwrites(getPageIndex());
                        DV_DrawPageTask drawTask = (DV_DrawPageTask) task;
                        // The view may have moved to another page while the task ran. The bitmap
                        // for the old page goes back to the pool and nothing else changes, so
                        // mBackImageTask keeps pointing at the current page's task.
                        if (mPageIndex != drawTask.mPageIndex) {
                            if (drawTask.mBmp != null) {
                                mDocOpt.getPool().recycleBackBitmap(drawTask.mBmp);
                            }
                            return;
                        }
                        // Cleared only if this is still the latest back-image task, so a stale
                        // completion does not hide a newer pending one.
                        if (mBackImageTask == task) {
                            mBackImageTask = null;
                        }
                        if (!drawTask.exeSuccess() || drawTask.isCanceled()) {
                            if (drawTask.mBmp != null) {
                                mDocOpt.getPool().recycleBackBitmap(drawTask.mBmp);
                            }
                            return;
                        }
                        // The previous image is returned to the pool before being replaced.
                        if (mBackImage != null) {
                            mDocOpt.getPool().recycleBackBitmap(mBackImage);
                        }
                        mBackImage = drawTask.mBmp;
                        // On a first render, lays out the tiles and redraws the whole page now
                        // that there is something to show. Re-renders leave the redraw to the
                        // caller's own layout, and nothing is redrawn during auto-scroll.
                        if (!reRender && !mContainer.isAutoScrolling()) {
                            onSettleForScroll();
                            invalidate(null);
                        }
                    }
                });
        // Priority 4, below the 6 that high-priority tile tasks get.
        task.setPriority(4);
        mDocOpt.addTask(task);
        mBackImageTask = task;
    }

    @Override
    protected void onSettleForScroll() {
        if (mIsBlank) {
            return;
        }
        
        // Re-lays out for the new visible area at the current tile scale without forcing a
        // re-render, so tiles already present are kept.
        _layout(mRect.left, mRect.top, mRect.right, mRect.bottom, false, false, null);
    }
    
    @Override
    protected void onSettleForScale() {
        if (mIsBlank) {
            return;
        }
        
        // After a zoom the rect no longer matches the size the tiles were rendered at, and
        // whichever set has more tiles becomes the backup. Example: 6 current tiles against 4
        // backups replace the backups and record the old tile size, while 2 against 4 keeps the
        // backups and drops the current tiles. Pending tasks are then cancelled, and tile space is
        // reset to the new rect.
        if (mPatchViewSize.x != mRect.width() || mPatchViewSize.y != mRect.height()) {
            if (mPatchs.size() >= mBakPatchs.size()) {
                removeAllBakPatchImages();
                mBakPatchViewSize.set(mPatchViewSize.x, mPatchViewSize.y);
                mBakPatchs.putAll(mPatchs);
            } else {
                removeAllPatchImages();
            }
            removeAllPatchTasks();
            
            mPatchViewSize.set(mRect.width(), mRect.height());
            // These bitmaps now belong to mBakPatchs or were already recycled, so only the map is
            // emptied; recycling them here would destroy the backups.
            mPatchs.clear();
        }
        
        // The backups are dropped once the layout reports back: when every new tile task has
        // finished, or at once on an early exit.
        _layout(mRect.left, mRect.top, mRect.right, mRect.bottom, false, false, new DM_Event.ICallback() {
            @Override
            public void result(DM_Event event, boolean success, DM_Page page) {
                removeAllBakPatchImages();
            }
        });
    }

    @Override
    public void invalidateForModify(
            final Rect pageRect, boolean refreshBk, boolean refreshDoc, final DM_Event.ICallback result) 
    {
        // When either refresh flag is set, tiles over pageRect are marked dirty and the back image
        // is queued again.
        if (refreshBk || refreshDoc) {
            pageViewToDocRect(new RectF(pageRect));
            removeDirtyPatchAndTasks(pageRect);
            updateBackImage(true);
        }
        // Always re-lays out with reRender and high priority, so dirty tiles get priority-6 tasks
        // and the whole range is invalidated once they all finish. The wrapper forwards the
        // outcome to the caller's callback when there is one.
        _layout(mRect.left, mRect.top, mRect.right, mRect.bottom, true, true, new DM_Event.ICallback() {
            @Override
            public void result(DM_Event event, boolean success, DM_Page page) {
                if (result != null) {
                    result.result(event, success, page);
                }
            }
        });
    }

    @Override
    protected void _layout(int left, int top, int right, int bottom, 
            boolean reRender, boolean highPriority, DM_Event.ICallback result) 
    {
        // mRect is updated even on an early return, so the next settle uses the new position.
        mRect.set(left, top, right, bottom);
        // Nothing is rendered for a blank page, or during auto-scroll when
        // DV_Constants.ST_FOR_AUTOSCROLL is on; the callback still gets a call with success false.
        if (mIsBlank || 
                (DV_Constants.ST_FOR_AUTOSCROLL && mContainer.isAutoScrolling())) 
        {
            if (result != null) {
                result.result(null, false, null);
            }
            return;
        }
        
        // getDrawArea fills the shared scratch rect. A zero width or height means no part of the
        // page is visible, so all tiles and tasks are dropped.
        getDrawArea(stv_drawarea);
        RectF paintArea = stv_drawarea;
        float left0 = paintArea.left;
        float top0 = paintArea.top;
        float right0 = paintArea.right;
        float bottom0 = paintArea.bottom;
        if ((right0 - left0) == 0 || (bottom0 - top0) == 0) {
            removeAllPatchTasks();
            removeAllPatchImages();
            if (result != null) {
                result.result(null, false, null);
            }
            return;
        }
        // Maps the visible area into tile space, whose width is mPatchViewSize.x, then into
        // 512-pixel tile indices. Example: tiles rendered at width 1080 in a 2160-wide rect give
        // 0.5, so a visible left edge of 1200 becomes 600, column 1. The horizontal ratio is used
        // for rows as well.
        float scaleX = (float)mPatchViewSize.x / (float)mRect.width();
        int minCol = (int)(left0 * scaleX / 512.0F);
        int maxCol = (int)(right0 * scaleX / 512.0F);
        int minRow = (int)(top0 * scaleX / 512.0F);
        int maxRow = (int)(bottom0 * scaleX / 512.0F);
        
        // Swaps the live maps with the reuse maps, which are emptied at the end of each pass, so
        // the live maps start this pass empty. addPatchTasks moves back whatever is still visible.
        DV_HashMap<DV_Rect, DV_Bitmap> tmpPathc = mPatchs;
        mPatchs = mReusePatchs;
        mReusePatchs = tmpPathc;
        DV_HashMap<DV_Rect, DV_DrawPageTask> tmpTask = mPatchTasks;
        mPatchTasks = mReusePatchTasks;
        mReusePatchTasks = tmpTask;

        addPatchTasks(minRow, maxRow, minCol, maxCol, reRender, highPriority, result);
        // Runs only after addPatchTasks has claimed what it keeps: every tile still in the reuse
        // maps is out of range, so its bitmap is recycled and its task cancelled.
        for (DV_Bitmap bmp : mReusePatchs.values()) {
            mDocOpt.getPool().recyclePatchBitmap(bmp.mBitmap);
        }
        mReusePatchs.clear();
        for (DV_Task task : mReusePatchTasks.values()) {
            mDocOpt.cancelTask(task);
        }
        mReusePatchTasks.clear();
    }
    
    /**
     * Covers rows minRow..maxRow and columns minCol..maxCol, keeping each clean tile, keeping each
     * clean pending task, or queuing a new task. Two DrawCallback objects are reference counted:
     * each task they attach to retains them, each finished task releases them, and they fire when
     * the count reaches zero, that is, when the last task of this pass completes.
     */
    private void addPatchTasks(
            int minRow, int maxRow, int minCol, int maxCol, 
            boolean reRender, boolean highPriority, final DM_Event.ICallback result) 
    {
        DrawCallback invalidCallBack = null;
        DrawCallback resultCallBack = null;
        if (reRender) {
            // Union of all tiles in range, clamped to tile space; for columns 0..2 and width 1080
            // it spans 0..1080.
            final Rect invalidRect = new Rect(
                    minCol * 512, 
                    minRow * 512, 
                    Math.min(maxCol * 512 + 512, mPatchViewSize.x), 
                    Math.min(maxRow * 512 + 512, mPatchViewSize.y));
            invalidCallBack = new DrawCallback() {
                @Override
                public void result(DV_Task task) {
                    DV_DrawPageTask drawTask = (DV_DrawPageTask) task;
                    if (!mContainer.isAutoScrolling()) {
                        // A null task means the callback was fired directly because no task was
                        // attached. A task for another page does not invalidate.
                        if (drawTask == null || drawTask.mPageIndex == mPageIndex) {
                            invalidate(invalidRect);
                        }
                    }
                }
            };
        }
        if (result != null) {
            resultCallBack = new DrawCallback() {
                @Override
                public void result(DV_Task task) {
                    result.result(null, true, mDmPage);
                }
            };
        }
        
        // Rows are visited from bottom to top and columns from left to right, which is also the
        // order tasks are queued in.
        for (int row = maxRow; row >= minRow; row--) {
            for (int col = minCol; col <= maxCol; col++) {
                // Edge tiles are clipped to tile space: with width 1080, column 2 spans
                // 1024..1080. With width exactly 1024, column 2 becomes 1024..1024 and is skipped.
                final Rect patchRect = new Rect(
                        col * 512, 
                        row * 512, 
                        Math.min(col * 512 + 512, mPatchViewSize.x), 
                        Math.min(row * 512 + 512, mPatchViewSize.y));
                if (patchRect.width() == 0 || patchRect.height() == 0) {
                    continue;
                }
                // stv_dvrect serves only as a lookup key; stored keys are fresh DV_Rect objects
                // because the scratch rect is overwritten for the next tile.
                stv_dvrect.set(patchRect);
                DV_Bitmap patch = mReusePatchs.get(stv_dvrect);
                if (patch != null) {
                    mPatchs.put(new DV_Rect(patchRect), patch);
                    mReusePatchs.remove(stv_dvrect);
                    // A clean finished tile needs nothing more. A dirty one stays on screen while
                    // falling through to be rendered again.
                    if (!patch.mIsDirty) {
                        continue;
                    }
                }
                DV_DrawPageTask oldtask = mReusePatchTasks.get(stv_dvrect);
                // A clean pending task for this tile is kept and just picks up this pass's
                // callbacks; a dirty one is replaced below.
                if (oldtask != null && !oldtask.isDirty()) {
                    mPatchTasks.put(new DV_Rect(patchRect), oldtask);
                    mReusePatchTasks.remove(stv_dvrect);
                    if (invalidCallBack != null) {
                        oldtask.attachCallback(invalidCallBack);
                        invalidCallBack.retain();
                    }
                    if (resultCallBack != null) {
                        oldtask.attachCallback(resultCallBack);
                        resultCallBack.retain();
                    }
                    continue;
                }
                
                DV_DrawPageTask task = new DV_DrawPageTask(
                        mDocOpt, mDocument, mPageIndex, 
                        mContainer.getReadingStatus().mLayout, 0, 0, patchRect, new Point(mPatchViewSize), 
                        4, mContainer.getDaynightMode(), 
                        new DV_Task.ICallBack() {
                            @Override
                            public void result(DV_Task task) {
                                // Each attached callback is released once per task and fires when
                                // its count reaches zero, even when this task failed or was
                                // cancelled.
                                DV_DrawPageTask drawTask = (DV_DrawPageTask) task;
                                if (drawTask.mAttachedCallbacks != null) {
                                    for (DV_Task.ICallBack callback : drawTask.mAttachedCallbacks) {
                                        DrawCallback drawCallback = (DrawCallback) callback;
                                        drawCallback.release();
                                        if (drawCallback.getRefCount() == 0) {
                                            callback.result(task);
                                        }
                                    }
                                }
                                if (mPageIndex == drawTask.mPageIndex) {
                                    stv_dvrect.set(drawTask.mBmpArea);
                                    // The task is removed from mPatchTasks only if it is still the
                                    // one registered for that tile at the current tile size, so a
                                    // replacement task stays registered.
                                    if (drawTask.mViewSize.x == mPatchViewSize.x && 
                                            mPatchTasks.get(stv_dvrect) == drawTask) 
                                    {
                                        mPatchTasks.remove(stv_dvrect);
                                    }
                                    if (drawTask.exeSuccess() && !drawTask.isCanceled()) {
                                        // A result at the current tile size replaces any tile
                                        // under the same key, such as a dirty tile being redrawn,
                                        // and the old bitmap goes back to the pool.
                                        if (drawTask.mViewSize.x == mPatchViewSize.x) {
                                            DV_Rect key = new DV_Rect(drawTask.mBmpArea);
                                            DV_Bitmap oldbmp = mPatchs.get(key);
                                            if (oldbmp != null) {
                                                mDocOpt.getPool().recyclePatchBitmap(oldbmp.mBitmap);
                                                mPatchs.remove(key);
                                            }
                                            mPatchs.put(key, new DV_Bitmap(drawTask.mBmp));
                                            // With reRender, the shared invalidate callback
                                            // redraws the whole range once, so single tiles are
                                            // invalidated only otherwise.
                                            if (!reRender && !mContainer.isAutoScrolling()) {
                                                invalidate(drawTask.mBmpArea);
                                            }
                                            return;
                                        } else if (drawTask.mViewSize.x == mBakPatchViewSize.x) {
                                            DV_Rect key = new DV_Rect(drawTask.mBmpArea);
                                            mBakPatchs.put(key, new DV_Bitmap(drawTask.mBmp));
                                            if (!reRender && !mContainer.isAutoScrolling()) {
                                                invalidate(drawTask.mBmpArea);
                                            }
                                            return;
                                        }
                                    }
                                }
                                // Any bitmap not stored (failure, cancel, another page, or a size
                                // matching neither set) is returned to the pool.
                                if (drawTask.mBmp != null) {
                                    mDocOpt.getPool().recyclePatchBitmap(drawTask.mBmp);
                                }
                            }
                        });
                // The dirty task stays in mReusePatchTasks, so _layout cancels it after this
                // method returns.
                if (oldtask != null) {
                    oldtask.deliverCallbacks(task);
                }
                if (invalidCallBack != null) {
                    task.attachCallback(invalidCallBack);
                    invalidCallBack.retain();
                }
                if (resultCallBack != null) {
                    task.attachCallback(resultCallBack);
                    resultCallBack.retain();
                }
                // High priority raises the task to 6, above the back image's 4.
                if (highPriority) {
                    task.setPriority(6);
                }
                mDocOpt.addTask(task);
                mPatchTasks.put(new DV_Rect(patchRect), task);
            }
        }
        // When no task retained a callback (every tile in range was already clean), the callbacks
        // fire directly: invalidate with a null task, then the result with success.
        if (invalidCallBack != null && invalidCallBack.getRefCount() == 0) {
            invalidCallBack.result(null);
        }
        if (resultCallBack != null && resultCallBack.getRefCount() == 0) {
            resultCallBack.result(null);
        }
    }

    /**
     * pageRect is in view coordinates and maps to tile indices as in _layout. Tiles and tasks in
     * range are only flagged dirty, so the next addPatchTasks re-renders them while the old
     * bitmaps stay on screen.
     */
    private void removeDirtyPatchAndTasks(Rect pageRect) {
        float scaleX = (float)mPatchViewSize.x / (float)mRect.width();
        int minCol = (int)(pageRect.left * scaleX / 512.0F);
        int maxCol = (int)(pageRect.right * scaleX / 512.0F);
        int minRow = (int)(pageRect.top * scaleX / 512.0F);
        int maxRow = (int)(pageRect.bottom * scaleX / 512.0F);
        for (int row = minRow; row <= maxRow; row++) {
            for (int col = minCol; col <= maxCol; col++) {
                Rect patchRect = new Rect(
                        col * 512, 
                        row * 512, 
                        Math.min(col * 512 + 512, mPatchViewSize.x), 
                        Math.min(row * 512 + 512, mPatchViewSize.y));
                if (patchRect.width() == 0 || patchRect.height() == 0) {
                    continue;
                }
                stv_dvrect.set(patchRect);
                DV_Bitmap bmp = mPatchs.get(stv_dvrect);
                if (bmp != null) {
                    bmp.mIsDirty = true;
                }
                DV_DrawPageTask task = mPatchTasks.get(stv_dvrect);
                if (task != null) {
                    task.setDirty(true);
                }
            }
        }
    }

    @Override
    protected void drawPage(Canvas canvas) {
        drawPage_New(canvas);
    }
    
    /**
     * Draws the visible part of the page tile by tile, taking the first available source for each
     * tile: a current tile, backup tiles, the scaled back image, or a fill in
     * DV_Constants.BACK_COLOR. Controls are drawn on top at the end.
     */
    protected void drawPage_New(Canvas canvas) {
        // The visible area is the container rect cut to mRect, moved into page-local coordinates
        // and cut to the canvas clip; if either intersection is empty, nothing is drawn, not even
        // the controls.
        stv_drawarea.set(0, 0, mContainer.getWidth(), mContainer.getHeight());
        if (!stv_drawarea.intersect( mRect.left, mRect.top, mRect.right, mRect.bottom)) {
            return;
        }
        stv_drawarea.offset(-mRect.left, -mRect.top);
        canvas.getClipBounds(stv_cliprect);
        if (!stv_drawarea.intersect(stv_cliprect.left, stv_cliprect.top, stv_cliprect.right, stv_cliprect.bottom)) {
            return;
        }
        
        // Converts to tile space. Example: tiles at width 1080 in a 2160-wide rect give 0.5, so a
        // visible span of 0..2160 maps to 0..1080, columns 0..2.
        float scale = mPatchViewSize.x / (float)mRect.width();
        scaleRect(stv_drawarea, scale);
        
        float left = stv_drawarea.left;
        float top = stv_drawarea.top;
        float right = stv_drawarea.right; 
        float bottom = stv_drawarea.bottom;
        int minCol = (int)(left / 512.0F);
        int maxCol = (int)(right / 512.0F);
        int minRow = (int)(top / 512.0F);
        int maxRow = (int)(bottom / 512.0F);
        for (int row = minRow; row <= maxRow; row++) {
            for (int col = minCol; col <= maxCol; col++) {
                stv_dvrect.set(
                        col * 512, 
                        row * 512, 
                        Math.min(col * 512 + 512, mPatchViewSize.x), 
                        Math.min(row * 512 + 512, mPatchViewSize.y));
                if (stv_dvrect.width() == 0 || stv_dvrect.height() == 0) {
                    continue;
                }
                stv_srcarea.set(stv_dvrect.mRect);
                stv_dstarea.set(stv_dvrect.mRect);
                DV_Bitmap bmp = mPatchs.get(stv_dvrect);
                if (bmp != null) {
                    // The source is the visible part of the tile, shifted to the bitmap's own
                    // origin; the destination is that same part scaled back to view pixels.
                    stv_srcarea.intersect(stv_drawarea);
                    stv_srcarea.offset(-stv_dstarea.left, -stv_dstarea.top);
                    stv_dstarea.intersect(stv_drawarea);
                    scaleRect(stv_dstarea, 1 / scale);
                    stv_srcarea.round(stv_srcrect);
                    stv_dstarea.round(stv_dstrect);
                    canvas.drawBitmap(bmp.mBitmap, stv_srcrect, stv_dstrect, mPaint);
                    continue;
                }
                // stv_dstarea still holds the whole tile here, and drawBakPatches covers it from
                // the backup set when one exists.
                if (drawBakPatches(canvas, mPatchViewSize, stv_dstarea, scale)) {
                    continue;
                }
                if (mBackImage != null) {
                    stv_dstarea.intersect(stv_drawarea);
                    // The back image covers the whole page, so tile-space coordinates are scaled
                    // by its size ratio on each axis.
                    float scaleX = (float)mBackImage.getWidth() / (float)mPatchViewSize.x;
                    float scaleY = (float)mBackImage.getHeight() / (float)mPatchViewSize.y;
                    stv_srcarea.set(
                            stv_dstarea.left * scaleX, 
                            stv_dstarea.top * scaleY, 
                            stv_dstarea.right * scaleX, 
                            stv_dstarea.bottom * scaleY);
                    scaleRect(stv_dstarea, 1 / scale);
                    stv_srcarea.round(stv_srcrect);
                    stv_dstarea.round(stv_dstrect);
                    canvas.drawBitmap(mBackImage, stv_srcrect, stv_dstrect, mPaint);
                    continue;
                }
                mPaint.setColor(DV_Constants.BACK_COLOR);
                stv_dstarea.intersect(stv_drawarea);
                scaleRect(stv_dstarea, 1 / scale);
                stv_dstarea.round(stv_dstrect);
                canvas.drawRect(stv_dstrect, mPaint);
            }
        }
        mDocViewer.onDrawEventForControls(this, canvas);
    }

    /**
     * Fills one tile area from the backup tiles. dstarea is mapped into backup space by bakscale:
     * backups at width 1080 and tiles at 2160 give 0.5, so tile span 0..512 becomes 0..256, backup
     * column 0. Each piece is scaled by 1/(bakscale*scale) into view pixels. Returns true whenever
     * backups exist, so the back image and white fill are applied per backup tile.
     */
    private boolean drawBakPatches(Canvas canvas, Point patchViewSize, RectF dstarea, float scale) {
        if (mBakPatchs.size() == 0) {
            return false;
        }
        float bakscale = mBakPatchViewSize.x / (float)patchViewSize.x;
        stv_bak_drawarea.set(dstarea);
        scaleRect(stv_bak_drawarea, bakscale);
        float left = stv_bak_drawarea.left;
        float top = stv_bak_drawarea.top;
        float right = stv_bak_drawarea.right; 
        float bottom = stv_bak_drawarea.bottom;
        int minCol = (int)(left / 512.0F);
        int maxCol = (int)(right / 512.0F);
        int minRow = (int)(top / 512.0F);
        int maxRow = (int)(bottom / 512.0F);
        for (int row = minRow; row <= maxRow; row++) {
            for (int col = minCol; col <= maxCol; col++) {
                stv_dvrect.set(
                        col * 512, 
                        row * 512, 
                        Math.min(col * 512 + 512, mBakPatchViewSize.x), 
                        Math.min(row * 512 + 512, mBakPatchViewSize.y));
                if (stv_dvrect.width() == 0 || stv_dvrect.height() == 0) {
                    continue;
                }
                stv_bak_srcarea.set(stv_dvrect.mRect);
                stv_bak_dstarea.set(stv_dvrect.mRect);
                DV_Bitmap bmp = mBakPatchs.get(stv_dvrect);
                if (bmp != null) {
                    stv_bak_srcarea.intersect(stv_bak_drawarea);
                    stv_bak_srcarea.offset(-stv_bak_dstarea.left, -stv_bak_dstarea.top);
                    stv_bak_dstarea.intersect(stv_bak_drawarea);
                    scaleRect(stv_bak_dstarea, 1 / (bakscale * scale));
                    stv_bak_srcarea.round(stv_srcrect);
                    stv_bak_dstarea.round(stv_dstrect);
                    canvas.drawBitmap(bmp.mBitmap, stv_srcrect, stv_dstrect, mPaint);
                    continue;
                }
                if (mBackImage != null) {
                    stv_bak_dstarea.intersect(stv_bak_drawarea);
                    float scaleX = (float)mBackImage.getWidth() / (float)mBakPatchViewSize.x;
                    float scaleY = (float)mBackImage.getHeight() / (float)mBakPatchViewSize.y;
                    stv_bak_srcarea.set(
                            stv_bak_dstarea.left * scaleX, 
                            stv_bak_dstarea.top * scaleY, 
                            stv_bak_dstarea.right * scaleX, 
                            stv_bak_dstarea.bottom * scaleY);
                    scaleRect(stv_bak_dstarea, 1 / (bakscale * scale));
                    stv_bak_srcarea.round(stv_srcrect);
                    stv_bak_dstarea.round(stv_dstrect);
                    canvas.drawBitmap(mBackImage, stv_srcrect, stv_dstrect, mPaint);
                    continue;
                }
                mPaint.setColor(Color.WHITE);
                stv_bak_dstarea.intersect(stv_bak_drawarea);
                scaleRect(stv_bak_dstarea, 1 / (bakscale * scale));
                stv_bak_dstarea.round(stv_dstrect);
                canvas.drawRect(stv_dstrect, mPaint);
            }
        }
        return true;
    }

    /**
     * Older drawing path. When current and backup tiles share a size, both go into one temporary
     * map; otherwise only the backups are used if any exist, else the current tiles. drawPage
     * calls drawPage_New instead.
     */
    void drawPage_Old(Canvas canvas) {
        stv_drawarea.set(0, 0, mContainer.getWidth(), mContainer.getHeight());
        if (!stv_drawarea.intersect( mRect.left, mRect.top, mRect.right, mRect.bottom)) {
            return;
        }
        stv_drawarea.offset(-mRect.left, -mRect.top);
        canvas.getClipBounds(stv_cliprect);
        if (!stv_drawarea.intersect(stv_cliprect.left, stv_cliprect.top, stv_cliprect.right, stv_cliprect.bottom)) {
            return;
        }
        DV_HashMap<DV_Rect, DV_Bitmap> patchs = new DV_HashMap<DV_Rect, DV_Bitmap>(8);
        Point patchViewSize;
        if (mPatchViewSize.x == mBakPatchViewSize.x) {
            patchs.putAll(mPatchs);
            patchs.putAll(mBakPatchs);
            patchViewSize = mPatchViewSize;
        } else {
            if (mBakPatchs.size() > 0) {
                patchs.putAll(mBakPatchs);
                patchViewSize = mBakPatchViewSize;
            } else {
                patchs.putAll(mPatchs);
                patchViewSize = mPatchViewSize;
            }
        }
        // Tile space equals view pixels here, so tiles and the back image are drawn without
        // scaling the destination.
        if (patchViewSize.x == mRect.width()) {
            float left = stv_drawarea.left;
            float top = stv_drawarea.top;
            float right = stv_drawarea.right; 
            float bottom = stv_drawarea.bottom;
            int minCol = (int)(left / 512.0F);
            int maxCol = (int)(right / 512.0F);
            int minRow = (int)(top / 512.0F);
            int maxRow = (int)(bottom / 512.0F);
            for (int row = minRow; row <= maxRow; row++) {
                for (int col = minCol; col <= maxCol; col++) {
                    stv_dvrect.set(
                            col * 512, 
                            row * 512, 
                            Math.min(col * 512 + 512, mRect.width()), 
                            Math.min(row * 512 + 512, mRect.height()));
                    if (stv_dvrect.width() == 0 || stv_dvrect.height() == 0) {
                        continue;
                    }
                    stv_srcarea.set(stv_dvrect.mRect);
                    stv_dstarea.set(stv_dvrect.mRect);
                    DV_Bitmap bmp = patchs.get(stv_dvrect);
                    if (bmp != null) {
                        stv_srcarea.intersect(stv_drawarea);
                        stv_srcarea.offset(-stv_dstarea.left, -stv_dstarea.top);
                        stv_dstarea.intersect(stv_drawarea);
                        stv_srcarea.round(stv_srcrect);
                        stv_dstarea.round(stv_dstrect);
                        canvas.drawBitmap(bmp.mBitmap, stv_srcrect, stv_dstrect, mPaint);
                        continue;
                    }
                    if (mBackImage != null) {
                        stv_dstarea.intersect(stv_drawarea);
                        float scaleX = (float)mBackImage.getWidth() / (float)mRect.width();
                        float scaleY = (float)mBackImage.getHeight() / (float)mRect.height();
                        stv_srcarea.set(
                                stv_dstarea.left * scaleX, 
                                stv_dstarea.top * scaleY, 
                                stv_dstarea.right * scaleX, 
                                stv_dstarea.bottom * scaleY);
                        stv_srcarea.round(stv_srcrect);
                        stv_dstarea.round(stv_dstrect);
                        canvas.drawBitmap(mBackImage, stv_srcrect, stv_dstrect, mPaint);
                        continue;
                    }
                    mPaint.setColor(Color.WHITE);
                    stv_dstarea.intersect(stv_drawarea);
                    stv_dstarea.round(stv_dstrect);
                    canvas.drawRect(stv_dstrect, mPaint);
                }
            }
        } else {
            // Tiles were rendered at another size, so the same steps as drawPage_New run with
            // coordinates scaled between tile and view space.
            float scale = patchViewSize.x / (float)mRect.width();
            scaleRect(stv_drawarea, scale);
            float left = stv_drawarea.left;
            float top = stv_drawarea.top;
            float right = stv_drawarea.right; 
            float bottom = stv_drawarea.bottom;
            int minCol = (int)(left / 512.0F);
            int maxCol = (int)(right / 512.0F);
            int minRow = (int)(top / 512.0F);
            int maxRow = (int)(bottom / 512.0F);
            for (int row = minRow; row <= maxRow; row++) {
                for (int col = minCol; col <= maxCol; col++) {
                    stv_dvrect.set(
                            col * 512, 
                            row * 512, 
                            Math.min(col * 512 + 512, patchViewSize.x), 
                            Math.min(row * 512 + 512, patchViewSize.y));
                    if (stv_dvrect.width() == 0 || stv_dvrect.height() == 0) {
                        continue;
                    }
                    stv_srcarea.set(stv_dvrect.mRect);
                    stv_dstarea.set(stv_dvrect.mRect);
                    DV_Bitmap bmp = patchs.get(stv_dvrect);
                    if (bmp != null) {
                        stv_srcarea.intersect(stv_drawarea);
                        stv_srcarea.offset(-stv_dstarea.left, -stv_dstarea.top);
                        stv_dstarea.intersect(stv_drawarea);
                        scaleRect(stv_dstarea, 1 / scale);
                        stv_srcarea.round(stv_srcrect);
                        stv_dstarea.round(stv_dstrect);
                        canvas.drawBitmap(bmp.mBitmap, stv_srcrect, stv_dstrect, mPaint);
                        continue;
                    }
                    if (mBackImage != null) {
                        stv_dstarea.intersect(stv_drawarea);
                        float scaleX = (float)mBackImage.getWidth() / (float)patchViewSize.x;
                        float scaleY = (float)mBackImage.getHeight() / (float)patchViewSize.y;
                        stv_srcarea.set(
                                stv_dstarea.left * scaleX, 
                                stv_dstarea.top * scaleY, 
                                stv_dstarea.right * scaleX, 
                                stv_dstarea.bottom * scaleY);
                        scaleRect(stv_dstarea, 1 / scale);
                        stv_srcarea.round(stv_srcrect);
                        stv_dstarea.round(stv_dstrect);
                        canvas.drawBitmap(mBackImage, stv_srcrect, stv_dstrect, mPaint);
                        continue;
                    }
                    mPaint.setColor(Color.WHITE);
                    stv_dstarea.intersect(stv_drawarea);
                    scaleRect(stv_dstarea, 1 / scale);
                    stv_dstarea.round(stv_dstrect);
                    canvas.drawRect(stv_dstrect, mPaint);
                }
            }
        }
        patchs.clear();
        mDocViewer.onDrawEventForControls(this, canvas);
    }
    
    /**
     * Scales about the origin rather than the center, which is right for mapping between tile
     * space and view space because both start at the page's top-left corner.
     */
    private void scaleRect(RectF rect, float scale) {
        rect.left *= scale; 
        rect.top *= scale; 
        rect.right *= scale; 
        rect.bottom *= scale;
    }

    @Override
    protected void initPage(int i, int i2, int i3, int i4) {

    }
}
