/*
 * Renders one document page as a grid of 512-pixel tiles drawn over a low-resolution whole-page
 * background image. setPage computes the fit scale and queues the background render. _layout works
 * out which tiles are visible, reuses cached tile bitmaps and pending render tasks, and queues
 * DV_DrawPageTask jobs for the rest. Finished tiles land in mPatchs, or in mBakPatchs when they
 * were rendered at the backup resolution. When the zoom settles, onSettleForScale keeps the old
 * tiles as backups until the new ones arrive. drawPage_New paints each tile from the first source
 * it finds: current tile, backup tiles, background image, or a plain fill.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Event;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Page;

public class DV_SingleHorizontalPageView extends DV_PageView{

	
	/**
	 * Starts with an empty backup-tile map and a zero backup view size, so drawBakPatches draws
	 * nothing until onSettleForScale fills the map.
	 */
	protected DV_SingleHorizontalPageView(DV_DocViewer docViewer,DV_DocOpt docOpt,DV_PageContainer container,DV_Document document) {
		super(docViewer, docOpt, container, document);
		mTypeset = TYPESET_PANEL;
		mBakPatchViewSize = new Point();
		mBakPatchs = new DV_HashMap<DV_Rect, DV_Bitmap>(8);
	}
	
	@Override
	protected void releaseResources() {
		// After the base release, every bitmap is returned to the pool and every pending task is
		// canceled. Each field is then nulled so a later setPage starts from an empty state.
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
	
	/**
	 * Each backup bitmap is handed back to the pool before the map is cleared. Clearing alone
	 * would drop the bitmaps without recycling them.
	 */
	protected void removeAllBakPatchImages(){
		for (DV_Bitmap bmp : mBakPatchs.values()) {
			mDocOpt.getPool().recyclePatchBitmap(bmp.mBitmap);
		}
		mBakPatchs.clear();
	}
	
	@Override
	protected boolean needDrawBackground() {
		// A background fill is needed only when the page is blank or nothing has been rendered
		// yet: no background image, no current tiles and no backup tiles.
		return mIsBlank || (mBackImage == null && mPatchs.size() == 0 && mBakPatchs.size() == 0);
	}
	
	@Override
	public DM_Page getPage() {
		return mDmPage;
	}
	
	@Override
	protected boolean isLoaded() {
		return !mIsBlank && mDmPage != null;
	}
	
	 @Override
	protected void onParentSizeChanged() {
	    	// Keeps the absolute zoom when the container changes size. For example, with oldScale
	    	// 0.5, mDispScale 2 and a new fit scale of 1.0, the new display scale is 2 * 0.5 / 1.0
	    	// = 1. The result is clamped to the range 1 to 8. A display scale of exactly 1 is left
	    	// unchanged.
	    	if(mIsBlank)
	    		return;
	    	
	    	float oldScale = mMatchScale;
	    	mMatchScale = calculateMatchScale();
	    	mMatchSize = calculateMatchSize();
	    	
	    	if (mDispScale != 1.0f) {
	    		mDispScale = Math.min(8.0f, Math.max(1, mDispScale * oldScale / mMatchScale));
	    	}
	}

	@Override
	protected void onDaynightModeChanged() {
		// Every rendered image was produced in the old colour mode, so all of them are discarded.
		// The background is then re-queued with reRender true, which skips its early return. The
		// layout runs with invalid true so that the tiles are redrawn and repainted.
		if(mIsBlank)return;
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
		float scale = 1.0f;
		
		// Only the horizontal single layout fits the whole page inside the container, limited by
		// whichever side runs out first. Every other layout uses scale 1.
		if (mContainer.getReadingStatus().mLayout == IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE) {
			int w = mContainer.getWidth();
			int h = mContainer.getHeight();

			// mPageSize is a PointF, so this is a float division; only w and h need the casts.
			if (mPageSize.x / mPageSize.y > (float)w / (float)h)
			{
				scale = (float)w / mPageSize.x;
			}
			else{
				scale = (float)h / mPageSize.y;
			}	
		}
		
		return scale;
	}
	
	@Override
	protected Point calculateMatchSize() {
		return new Point((int)(mPageSize.x * mMatchScale), (int)(mPageSize.y * mMatchScale));
	}
	
	@Override
	protected Point getReflowParseSize(){
		return new Point(0,0);
	}
	
	@Override
	protected void initPage(int w,int h,int parentW,int parentH){
		if(mIsMeasured) return;
		
		if((float)w / h > (float)parentW / parentH){//w大
	    	mRect.left = 0;
	    	mRect.right = mRect.left + w;
	    	mRect.top = (parentH - h)/2;
	    	mRect.bottom = mRect.top + h ;
	    	mDispScale = (float)mRect.width()/mMatchSize.x;
    	}
    	else{
	    	mRect.left = (parentW - w)/2;
	    	mRect.right = mRect.left + w;
	    	mRect.top = 0;
	    	mRect.bottom = mRect.top + h ;
	    	mDispScale = (float)mRect.height()/mMatchSize.y;
    	}
		
	}
	
	@Override
	protected void measure(int w, int h) {
		if(!mIsMeasured || mRect.width() != w || mRect.height() != h){
    		mRect.right = mRect.left + w;
    		mRect.bottom = mRect.top + h;
    		
    		mDispScale = (float)mRect.width()/mMatchSize.x;
    		
    		if(!mIsMeasured){
    			mIsMeasured = true;
    			mPatchViewSize.set(mRect.width(), mRect.height());
    		}
    	}
	}
	
	@Override
	protected void setPage(DV_Document document, int pageno,PointF pdfSize,PointF pageSize){
		mDocument = document;
    	mIsBlank = false;
    	mPdfPageSize.set(pdfSize);
    	mPageSize.set(pageSize);
    	mMatchScale = calculateMatchScale();
    	mMatchSize = calculateMatchSize();
    	mDispScale = 1;
    	
    	boolean reload = false;
    	if (mPageIndex == pageno) {
    		reload = true;
    	} else {
    		mPageIndex = pageno;
    	}
    	
    	updateBackImage(false);
    	
    	mContainer.onPageLoaded(mPageIndex);
    	
    	if(reload){
    		if(mParentView == null){
    			mIsMeasured = false;
    			mContainer.requestLayout(this);
    		}
    		else{
    			mParentView.layout(mParentView.getLeft(), mParentView.getTop(), mParentView.getRight(), mParentView.getBottom());
    		}
    	}
	}
	
	private void updateBackImage(final boolean reRender) {
		// With reRender false, an existing or pending background is kept. With reRender true, a
		// new task is always queued and becomes mBackImageTask.
		if (mBackImage != null || mBackImageTask != null) {
			if (!reRender) {
				return;
			}
		}
		// The background is rendered at one fixed size whatever the zoom, and is stretched under
		// the tiles as a fallback.
		Point backImageSize = DV_Constants.BACKIMAGE_SIZE;
		
		DV_DrawPageTask task = new DV_DrawPageTask(mDocOpt, 
				mDocument, 
				mPageIndex, 
				mContainer.getReadingStatus().mLayout, 
				0, 
				0, 
				new Rect(0,0,backImageSize.x,backImageSize.y), 
				backImageSize, 
				2,
				mContainer.getDaynightMode(), new DV_Task.ICallBack() {
			@Override
			public void result(DV_Task task) {
				// Handwriting reload is triggered for every finished task, before the page-index
				// and success checks.
				mContainer.reloadHandwrites(getPageIndex());
				DV_DrawPageTask drawTask = (DV_DrawPageTask) task;
				// A result is accepted only while this view still shows the same page index and
				// the task succeeded without cancellation. Every other bitmap falls through to the
				// recycle below.
				if (mPageIndex == drawTask.mPageIndex) {
					if (mBackImageTask == task) {
						mBackImageTask = null;
					}
					if (drawTask.exeSuccess() && !drawTask.isCanceled()) {
						if (mBackImage != null) {
							mDocOpt.getPool().recycleBackBitmap(mBackImage);
						}
						mBackImage = drawTask.mBmp;
						// A first-time background also starts a tile layout and a full repaint,
						// unless the container is auto-scrolling.
						if(!reRender && !mContainer.isAutoScrolling()){
							DV_SingleHorizontalPageView.this.onSettleForScroll();
							invalidate(null);
						}
						return;
					}
				}
				if (drawTask.mBmp != null) {
					mDocOpt.getPool().recycleBackBitmap(drawTask.mBmp);
				}
			}
		});
		task.setPriority(4);
		mDocOpt.addTask(task);
		mBackImageTask = task;
	}
	
	@Override
	protected void onSettleForScroll() {
		if(mIsBlank)return;
		
		_layout(mRect.left, mRect.top, mRect.right, mRect.bottom, false, false, null);
	}
	
	@Override
	protected void onSettleForScale() {
		if(mIsBlank)return;
		
		//need delete patch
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
			mPatchs.clear();
		}
		
		// The backups are dropped once every queued tile task has finished, or at once if layout
		// queues nothing or returns early.
		_layout(mRect.left, mRect.top, mRect.right, mRect.bottom, false, false, new DM_Event.ICallback() {
			@Override
			public void result(DM_Event event, boolean canceled, DM_Page dmPage) {
				removeAllBakPatchImages();
			}
		});
	}

	@Override
	public void invalidateForModify(Rect rect, boolean needBackImage, boolean needPatchsImage, final DM_Event.ICallback result){
		
		// The dirty rect is in view coordinates; overlapping tiles are marked dirty rather than
		// removed, so they keep showing until replaced.
		if(needBackImage || needPatchsImage){
			RectF docRect = new RectF(rect);
			pageViewToDocRect(docRect);
			
			removeDirtyPatchAndTasks(rect);
			updateBackImage(true);
		}
		
		// invalid and clear are both true, so the dirty tiles are re-rendered at raised priority
		// and repainted together. The caller's callback is forwarded after the last tile task
		// finishes.
		_layout(mRect.left, mRect.top, mRect.right, mRect.bottom, true, true, new DM_Event.ICallback() {
			@Override
			public void result(DM_Event task, boolean canceled, DM_Page dmPage) {
				if(result != null){
					result.result(task, canceled, dmPage);
				}
			}
		});
	}
	
	@Override
	protected void _layout(int l, int t, int r, int b, boolean invalid, boolean clear, DM_Event.ICallback callback) {
		mRect.set(l, t, r, b);
		
		// On the early returns the callback still fires, with null arguments, so callers waiting
		// on it are not left hanging.
		if (mIsBlank || (DV_Constants.ST_FOR_AUTOSCROLL && mContainer.isAutoScrolling())){
			if (callback != null) {
				callback.result(null, false, null);
			}
			return;
		}
		
		getDrawArea(stv_drawarea);
		if (stv_drawarea.width() == 0 || stv_drawarea.height() == 0) {
			removeAllPatchTasks();
			removeAllPatchImages();
			if (callback != null) {
				callback.result(null, false, null);
			}
			return;
		}
		
		// patches are 512x512 tiles in patch-view coordinates
		float scale = (float)mPatchViewSize.x/mRect.width();
		int left = (int) (stv_drawarea.left * scale/ 512.0f);
		int right = (int) (stv_drawarea.right * scale/ 512.0f);
		int top = (int) (stv_drawarea.top * scale/ 512.0f);
		int bottom = (int) (stv_drawarea.bottom * scale/ 512.0f);

		// The reuse maps are cleared at the end of every layout, so after this swap the live maps
		// start empty and the old entries sit in the reuse maps. addPatchTasks moves back the
		// entries still needed. Whatever is left afterwards is off-screen, so it is recycled or
		// canceled below.
		DV_HashMap<DV_Rect, DV_Bitmap> tempchs = mPatchs;
		mPatchs = mReusePatchs;
		mReusePatchs = tempchs;
		DV_HashMap<DV_Rect, DV_DrawPageTask> temptasks = mPatchTasks;
		mPatchTasks = mReusePatchTasks;
		mReusePatchTasks = temptasks;

		addPatchTasks(top, bottom, left, right, invalid, clear, callback);
		
		for (DV_Bitmap dvbitmap : mReusePatchs.values()) {
			mDocOpt.getPool().recyclePatchBitmap(dvbitmap.mBitmap);
		}
		mReusePatchs.clear();
		
		for (DV_Task task : mReusePatchTasks.values()) {
			mDocOpt.cancelTask(task);
		}
		mReusePatchTasks.clear();
	}
	
	private void addPatchTasks(int top, int bottom, int left, int right, boolean invalid, boolean clear, final DM_Event.ICallback result) {
		// Two shared callbacks are reference counted. Each attach to a task retains, and each task
		// completion releases, so the callback fires once, after the last task using it finishes.
		DrawCallback callbackForInvalidate = null;
		
		if (invalid) {
			// The repaint area covers the whole visible tile range, with its right and bottom
			// edges clamped to the tile-resolution size.
			final Rect rect =  new Rect(left * 512, top * 512, 
					Math.min((right + 1) * 512, mPatchViewSize.x), 
					Math.min((bottom + 1) * 512, mPatchViewSize.y));
			callbackForInvalidate = new DrawCallback() {
				@Override
				public void result(DV_Task task) {
					DV_DrawPageTask drawTask = (DV_DrawPageTask)task;
					// drawTask is null when the callback is fired directly at the end of this
					// method.
					if (!mContainer.isAutoScrolling() && (drawTask == null || (mPageIndex == drawTask.mPageIndex))) {
						invalidate(rect);
					}
				}
			};
		}
		
		DrawCallback callbackForModifyResult = null;
		if (result != null) {
			callbackForModifyResult = new DrawCallback() {
				@Override
				public void result(DV_Task task) {
					// The modify callback always receives a null event, true and the current page,
					// whatever the tile results were.
					result.result(null, true, mDmPage);
				}
			};
		}
		
		// Rows are visited bottom to top and columns left to right. Edge tiles are clipped to the
		// view size, and zero-area tiles are skipped.
		for (int j = bottom; j >= top; j--) {
			for (int i = left; i <= right; i++) {
				Rect rect =  new Rect(i * 512, j * 512, 
						Math.min((i + 1) * 512, mPatchViewSize.x), 
						Math.min((j + 1) * 512, mPatchViewSize.y));
				if (rect.width() == 0 || rect.height() == 0) {
					continue;
				}
				stv_dvrect.set(rect);
				// A cached bitmap goes back into the live map even when dirty, so something stays
				// drawn until its replacement arrives. Only clean bitmaps skip rendering.
				DV_Bitmap bitmap = mReusePatchs.get(stv_dvrect);
				if (bitmap != null) {
					mPatchs.put(new DV_Rect(rect), bitmap);	
					mReusePatchs.remove(stv_dvrect);
					if (bitmap.mIsDirty == false) {
						continue;
					}
				}
				DV_DrawPageTask task = mReusePatchTasks.get(stv_dvrect);
				// A clean pending task is kept and just picks up the shared callbacks. A dirty one
				// falls through and is replaced by a new task that inherits its callbacks.
				if (task != null && !task.isDirty()) {
					mPatchTasks.put(new DV_Rect(rect), task);
					mReusePatchTasks.remove(stv_dvrect);
					if (callbackForInvalidate != null) {
						task.attachCallback(callbackForInvalidate);
						callbackForInvalidate.retain();
					}
					
					if (callbackForModifyResult != null) {
						task.attachCallback(callbackForModifyResult);
						callbackForModifyResult.retain();
					}
					continue;
				}
				// Final copy so the anonymous callback can read the flag.
				final boolean invalid0 = invalid;
				DV_DrawPageTask newTask = new DV_DrawPageTask(mDocOpt, 
						mDocument, 
						mPageIndex, 
						mContainer.getReadingStatus().mLayout, 
						0, 
						0, 
						rect, 
						new Point(mPatchViewSize), 
						4, 
						mContainer.getDaynightMode(), new DV_Task.ICallBack() {
					@Override
					public void result(DV_Task task) {
						DV_DrawPageTask drawTask = (DV_DrawPageTask)task;
						// Each attached callback is released once per finished task, and it runs
						// only when its count reaches zero.
						if(drawTask.mAttachedCallbacks != null){
							for(DV_Task.ICallBack call : drawTask.mAttachedCallbacks){
								DrawCallback dc = (DrawCallback) call;
								dc.release();
								if(dc.getRefCount() == 0){
									call.result(task);
								}
							}
						}
						if (mPageIndex == drawTask.mPageIndex) {
							stv_dvrect.set(drawTask.mBmpArea);
							// The task entry is removed only if the map still points to this very
							// task at the same resolution; a newer task for the same tile must
							// stay registered.
							if (drawTask.mViewSize.x == mPatchViewSize.x && mPatchTasks.get(stv_dvrect) == drawTask) {
								mPatchTasks.remove(stv_dvrect);
							}
							
							if (drawTask.exeSuccess() && !drawTask.isCanceled()) {
								// Only widths are compared. A result at the current resolution
								// replaces any old bitmap, which is recycled. A result at the
								// backup resolution fills a backup tile. Results at any other
								// size, for another page, failed or canceled are recycled below.
								if (drawTask.mViewSize.x == mPatchViewSize.x) {
									DV_Rect r = new DV_Rect(drawTask.mBmpArea);
									DV_Bitmap oldbmp = mPatchs.get(r);
									if (oldbmp != null) {
										mDocOpt.getPool().recyclePatchBitmap(oldbmp.mBitmap);
										mPatchs.remove(r);
									}
									mPatchs.put(r, new DV_Bitmap(drawTask.mBmp));
									// When invalid is set, the shared callback repaints the whole
									// region at once, so per-tile invalidation is skipped.
									if (!invalid0 && !mContainer.isAutoScrolling()) {
										invalidate(drawTask.mBmpArea);
									}
									return;
								}else if(drawTask.mViewSize.x == mBakPatchViewSize.x){
									mBakPatchs.put(new DV_Rect(drawTask.mBmpArea), new DV_Bitmap(drawTask.mBmp));
									if (!invalid0 && !mContainer.isAutoScrolling()) {
										invalidate(drawTask.mBmpArea);
									}
									return;
								}
							}
						}
						if (drawTask.mBmp != null) {
							mDocOpt.getPool().recyclePatchBitmap(drawTask.mBmp);
						}
					}
				});
				
				// Callbacks held by the replaced dirty task move to the new task, so earlier
				// waiters still get notified.
				if(task != null){
					task.deliverCallbacks(newTask);
				}
				
				if(callbackForInvalidate != null){
					newTask.attachCallback(callbackForInvalidate);
					callbackForInvalidate.retain();
				}
				
				if(callbackForModifyResult != null){
					newTask.attachCallback(callbackForModifyResult);
					callbackForModifyResult.retain();
				}
				
				if (clear) {
					newTask.setPriority(6);
				}
				mDocOpt.addTask(newTask);
				mPatchTasks.put(new DV_Rect(rect), newTask);
			}
		}
		
		// If every tile was already cached, no task retained the callback, so it fires here
		// directly.
		if(callbackForInvalidate != null && callbackForInvalidate.getRefCount() == 0){
			callbackForInvalidate.result(null);
		}
		
		if(callbackForModifyResult != null && callbackForModifyResult.getRefCount() == 0){
			callbackForModifyResult.result(null);
		}
	}
	
	private void removeDirtyPatchAndTasks(Rect dirtyRect) {
		// Uses the same view-to-tile scale as _layout. Tiles are only flagged dirty; addPatchTasks
		// later re-renders flagged tiles and keeps showing their old bitmaps until then.
		float scale = (float)mPatchViewSize.x/mRect.width();
		int left = (int) (dirtyRect.left * scale/ 512.0f);
		int right = (int) (dirtyRect.right * scale/ 512.0f);
		int top = (int) (dirtyRect.top * scale/ 512.0f);
		int bottom = (int) (dirtyRect.bottom * scale/ 512.0f);
		
		for (int j = top; j <= bottom; j++) {
			for (int i = left; i <= right; i++) {
				Rect rect =  new Rect(i * 512, j * 512, 
						Math.min((i + 1) * 512, mPatchViewSize.x), 
						Math.min((j + 1) * 512, mPatchViewSize.y));
				if (rect.width() == 0 || rect.height() == 0) {
					continue;
				}
				stv_dvrect.set(rect);
				DV_Bitmap bitmap = mPatchs.get(stv_dvrect);
				if (bitmap != null) {
					bitmap.mIsDirty = true;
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
 		 
	protected void drawPage_New(Canvas canvas) {
		// Computes the visible part of the page in page-local coordinates, clipped by both the
		// container and the canvas clip. It is then scaled into tile-resolution coordinates to
		// find the tile index range.
		stv_drawarea.set(0, 0, mContainer.getWidth(), mContainer.getHeight());
		if (!stv_drawarea.intersect(mRect.left, mRect.top, mRect.right, mRect.bottom))
			return;

		stv_drawarea.offset(-mRect.left, -mRect.top);
		canvas.getClipBounds(stv_cliprect);
		if (!stv_drawarea.intersect(stv_cliprect.left, stv_cliprect.top, stv_cliprect.right, stv_cliprect.bottom))
			return;

		float scale = (float) mPatchViewSize.x / mRect.width();
		scaleRect(stv_drawarea, scale);
		int left = (int) (stv_drawarea.left / 512.0f);
		int right = (int) (stv_drawarea.right / 512.0f);
		int top = (int) (stv_drawarea.top / 512.0f);
		int bottom = (int) (stv_drawarea.bottom / 512.0f);

		for (int j = top; j <= bottom; j++) {
			for (int i = left; i <= right; i++) {
				stv_dvrect.set(i * 512, j * 512, 
						Math.min((i + 1) * 512, mPatchViewSize.x), 
						Math.min((j + 1) * 512, mPatchViewSize.y));

				if (stv_dvrect.width() == 0 || stv_dvrect.height() == 0)
					continue;

				// The source rect is made relative to the tile origin, while the destination rect
				// stays in tile-resolution coordinates and is mapped back to view pixels with
				// 1/scale. For example, tile 512..1024 with a draw area starting at 700 gives a
				// source left of 188 and a destination left of 700 / scale.
				stv_srcarea.set(stv_dvrect.mRect);
				stv_dstarea.set(stv_dvrect.mRect);

				DV_Bitmap dvbmp = mPatchs.get(stv_dvrect);
				if (dvbmp != null) {
					stv_srcarea.intersect(stv_drawarea);
					stv_srcarea.offset(-stv_dstarea.left, -stv_dstarea.top);
					stv_dstarea.intersect(stv_drawarea);
					scaleRect(stv_dstarea, 1.0f / scale);
					stv_srcarea.round(stv_srcrect);
					stv_dstarea.round(stv_dstrect);
					canvas.drawBitmap(dvbmp.mBitmap, stv_srcrect, stv_dstrect, mPaint);
					continue;
				}
				
				// Once any backup tiles exist, drawBakPatches handles a missing tile completely,
				// including its own background fallbacks.
				if(drawBakPatches(canvas, mPatchViewSize,stv_dstarea, scale)){
					continue;
				}

				if (mBackImage != null) {
					stv_dstarea.intersect(stv_drawarea);

					// The background image spans the whole tile-resolution page, so tile
					// coordinates map into it by the image-to-page ratio on each axis.
					float sx = (float) mBackImage.getWidth() / mPatchViewSize.x;
					float sy = (float) mBackImage.getHeight() / mPatchViewSize.y;
					stv_srcarea.set(stv_dstarea.left * sx, stv_dstarea.top * sy, stv_dstarea.right * sx, stv_dstarea.bottom * sy);
					scaleRect(stv_dstarea, 1.0f / scale);
					stv_srcarea.round(stv_srcrect);
					stv_dstarea.round(stv_dstrect);
					canvas.drawBitmap(mBackImage, stv_srcrect, stv_dstrect, mPaint);
				} else {
					mPaint.setColor(DV_Constants.BACK_COLOR);
					stv_dstarea.intersect(stv_drawarea);
					scaleRect(stv_dstarea, 1.0f / scale);
					stv_dstarea.round(stv_dstrect);
					canvas.drawRect(stv_dstrect, mPaint);
				}

			}
		}

		mDocViewer.onDrawEventForControls(this, canvas);

	}

	private boolean drawBakPatches(Canvas canvas,Point size,RectF drawArea,float scale) {
		// drawArea is a tile rect in current tile coordinates. bakScale maps it into backup
		// coordinates, and dividing by bakScale * scale maps it back to view pixels. For example,
		// a current resolution of 2160, a backup of 1080 and scale 1 give bakScale 0.5. Current
		// span 0..512 becomes backup 0..256, which is tile 0, and is drawn back to 256 / 0.5 =
		// 512.
		if(mBakPatchs.size() == 0) return false;
		
		float bakScale = (float) mBakPatchViewSize.x / size.x;
		stv_bak_drawarea.set(drawArea);
		scaleRect(stv_bak_drawarea, bakScale);
		
		int left = (int) (stv_bak_drawarea.left / 512.0f);
		int right = (int) (stv_bak_drawarea.right / 512.0f);
		int top = (int) (stv_bak_drawarea.top / 512.0f);
		int bottom = (int) (stv_bak_drawarea.bottom / 512.0f);
		
		for (int j = top; j <= bottom; j++) {
			for (int i = left; i <= right; i++) {
				stv_dvrect.set(i * 512, j * 512, 
						Math.min((i + 1) * 512, mBakPatchViewSize.x), 
						Math.min((j + 1) * 512, mBakPatchViewSize.y));

				if (stv_dvrect.width() == 0 || stv_dvrect.height() == 0)
					continue;

				stv_bak_srcarea.set(stv_dvrect.mRect);
				stv_bak_dstarea.set(stv_dvrect.mRect);

				DV_Bitmap dvbmp = mBakPatchs.get(stv_dvrect);
				if (dvbmp != null) {
					stv_bak_srcarea.intersect(stv_bak_drawarea);
					stv_bak_srcarea.offset(-stv_bak_dstarea.left, -stv_bak_dstarea.top);
					stv_bak_dstarea.intersect(stv_bak_drawarea);
					scaleRect(stv_bak_dstarea, 1.0f / (bakScale * scale));
					stv_bak_srcarea.round(stv_srcrect);
					stv_bak_dstarea.round(stv_dstrect);
					canvas.drawBitmap(dvbmp.mBitmap, stv_srcrect, stv_dstrect, mPaint);
					continue;
				}

				if (mBackImage != null) {
					stv_bak_dstarea.intersect(stv_bak_drawarea);
					float sx = (float) mBackImage.getWidth() / mBakPatchViewSize.x;
					float sy = (float) mBackImage.getHeight() / mBakPatchViewSize.y;
					stv_bak_srcarea.set(stv_bak_dstarea.left * sx, stv_bak_dstarea.top * sy, stv_bak_dstarea.right * sx, stv_bak_dstarea.bottom * sy);
					scaleRect(stv_bak_dstarea, 1.0f / (bakScale * scale));
					stv_bak_srcarea.round(stv_srcrect);
					stv_bak_dstarea.round(stv_dstrect);
					canvas.drawBitmap(mBackImage, stv_srcrect, stv_dstrect, mPaint);
				} else {
					// -1 is opaque white as an ARGB int.
					mPaint.setColor(-1);
					stv_bak_dstarea.intersect(stv_bak_drawarea);
					scaleRect(stv_bak_dstarea, 1.0f / (bakScale * scale));
					stv_bak_dstarea.round(stv_dstrect);
					canvas.drawRect(stv_dstrect, mPaint);
				}

			}
		}
		
		return true;
	}
	
	void drawPage_Old(Canvas canvas) {
		// Draws from a merged tile map. At equal resolutions, backup entries override current ones
		// for the same tile. Otherwise backups are preferred whenever any exist. When that
		// resolution matches the rect width, tiles map 1:1; otherwise coordinates are scaled as in
		// drawPage_New.
		stv_drawarea.set(0, 0, mContainer.getWidth(), mContainer.getHeight());
		if (!stv_drawarea.intersect(mRect.left, mRect.top, mRect.right, mRect.bottom))
			return;

		stv_drawarea.offset(-mRect.left, -mRect.top);
		canvas.getClipBounds(stv_cliprect);
		if (!stv_drawarea.intersect(stv_cliprect.left, stv_cliprect.top, stv_cliprect.right, stv_cliprect.bottom))
			return;

		DV_HashMap<DV_Rect, DV_Bitmap> patchs = new DV_HashMap<DV_Rect, DV_Bitmap>(8);
		Point viewSize;
		if (mPatchViewSize.x == mBakPatchViewSize.x) {
			patchs.putAll(mPatchs);
			patchs.putAll(mBakPatchs);
			viewSize = mPatchViewSize;
		} else {
			if (mBakPatchs.size() > 0) {
				patchs.putAll(mBakPatchs);
				viewSize = mBakPatchViewSize;
			} else {
				patchs.putAll(mPatchs);
				viewSize = mPatchViewSize;
			}
		}

		if (viewSize.x == mRect.width()) {

			int left = (int) (stv_drawarea.left / 512.0f);
			int right = (int) (stv_drawarea.right / 512.0f);
			int top = (int) (stv_drawarea.top / 512.0f);
			int bottom = (int) (stv_drawarea.bottom / 512.0f);

			for (int j = top; j <= bottom; j++) {
				for (int i = left; i <= right; i++) {
					stv_dvrect.set(i * 512, j * 512, 
							Math.min((i + 1) * 512, mRect.width()), 
							Math.min((j + 1) * 512, mRect.height()));

					if (stv_dvrect.width() == 0 || stv_dvrect.height() == 0)
						continue;

					stv_srcarea.set(stv_dvrect.mRect);
					stv_dstarea.set(stv_dvrect.mRect);

					DV_Bitmap dvbmp = patchs.get(stv_dvrect);
					if (dvbmp != null) {
						stv_srcarea.intersect(stv_drawarea);
						stv_srcarea.offset(-stv_dstarea.left, -stv_dstarea.top);
						stv_dstarea.intersect(stv_drawarea);
						stv_srcarea.round(stv_srcrect);
						stv_dstarea.round(stv_dstrect);
						canvas.drawBitmap(dvbmp.mBitmap, stv_srcrect, stv_dstrect, mPaint);
						continue;
					}

					if (mBackImage != null) {
						stv_dstarea.intersect(stv_drawarea);

						float sx = (float) mBackImage.getWidth() / mRect.width();
						float sy = (float) mBackImage.getHeight() / mRect.height();
						stv_srcarea.set(stv_dstarea.left * sx, stv_dstarea.top * sy, stv_dstarea.right * sx, stv_dstarea.bottom * sy);
						stv_srcarea.round(stv_srcrect);
						stv_dstarea.round(stv_dstrect);
						canvas.drawBitmap(mBackImage, stv_srcrect, stv_dstrect, mPaint);
					} else {
						mPaint.setColor(-1);
						stv_dstarea.intersect(stv_drawarea);
						stv_dstarea.round(stv_dstrect);
						canvas.drawRect(stv_dstrect, mPaint);
					}

				}
			}
		} else {
			float scale = (float) viewSize.x / mRect.width();
			scaleRect(stv_drawarea, scale);

			int left = (int) (stv_drawarea.left / 512.0f);
			int right = (int) (stv_drawarea.right / 512.0f);
			int top = (int) (stv_drawarea.top / 512.0f);
			int bottom = (int) (stv_drawarea.bottom / 512.0f);

			for (int j = top; j <= bottom; j++) {
				for (int i = left; i <= right; i++) {
					stv_dvrect.set(i * 512, j * 512, 
							Math.min((i + 1) * 512, viewSize.x), 
							Math.min((j + 1) * 512, viewSize.y));

					if (stv_dvrect.width() == 0 || stv_dvrect.height() == 0)
						continue;

					stv_srcarea.set(stv_dvrect.mRect);
					stv_dstarea.set(stv_dvrect.mRect);

					DV_Bitmap dvbmp = patchs.get(stv_dvrect);
					if (dvbmp != null) {
						stv_srcarea.intersect(stv_drawarea);
						stv_srcarea.offset(-stv_dstarea.left, -stv_dstarea.top);
						stv_dstarea.intersect(stv_drawarea);
						scaleRect(stv_dstarea, 1.0f / scale);
						stv_srcarea.round(stv_srcrect);
						stv_dstarea.round(stv_dstrect);
						canvas.drawBitmap(dvbmp.mBitmap, stv_srcrect, stv_dstrect, mPaint);
						continue;
					}

					if (mBackImage != null) {
						stv_dstarea.intersect(stv_drawarea);
						float sx = (float) mBackImage.getWidth() / viewSize.x;
						float sy = (float) mBackImage.getHeight() / viewSize.y;
						stv_srcarea.set(stv_dstarea.left * sx, stv_dstarea.top * sy, stv_dstarea.right * sx, stv_dstarea.bottom * sy);
						scaleRect(stv_dstarea, 1.0f / scale);
						stv_srcarea.round(stv_srcrect);
						stv_dstarea.round(stv_dstrect);
						canvas.drawBitmap(mBackImage, stv_srcrect, stv_dstrect, mPaint);
					} else {
						mPaint.setColor(-1);
						stv_dstarea.intersect(stv_drawarea);
						scaleRect(stv_dstarea, 1.0f / scale);
						stv_dstarea.round(stv_dstrect);
						canvas.drawRect(stv_dstrect, mPaint);
					}

				}
			}
		}

		patchs.clear();

		mDocViewer.onDrawEventForControls(this, canvas);
	}
	
	/**
	 * Scales in place about the origin, so offsets scale together with sizes.
	 */
	private void scaleRect(RectF rect,float scale){
		rect.left *= scale;
		rect.top *= scale;
		rect.right *= scale;
		rect.bottom *= scale;
	}
	
	/**
	 * Returned by getPage and passed to modify callbacks; released and nulled in releaseResources.
	 */
	private DM_Page mDmPage;
	private DV_Task mLoadPageTask;
	private DV_Task mBackImageTask;
	private DV_Task mContentRectTask;
	
	/**
	 * The tile resolution the backup tiles were rendered at. It routes finished tasks to
	 * mBakPatchs and scales backup drawing.
	 */
	private Point mBakPatchViewSize;
	/**
	 * When set, a reload re-lays out through this view instead of asking the container for a
	 * layout.
	 */
	private DV_SingleHorizontalPageView mParentView;
	/**
	 * Tiles from the previous zoom level, drawn in place of missing current tiles until the new
	 * layout's tasks finish.
	 */
	private DV_HashMap<DV_Rect, DV_Bitmap> mBakPatchs;
}
