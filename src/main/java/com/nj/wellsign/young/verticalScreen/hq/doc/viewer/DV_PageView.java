/*
 * Base class for the view of one page inside the page container. It tracks which document page it
 * shows, its rectangle in container coordinates, its sizes and scales, and maps of patch bitmaps
 * and their draw tasks keyed by area. Document conversions are passed to DV_Document, while
 * page-view/viewer conversions are shifts by mRect's top-left that it does itself. Subclasses
 * supply layout, measuring, scaling and page drawing. onDraw() clips and translates the canvas to
 * mRect, then paints a plain background while the view is blank, or the page through drawPage()
 * once it is loaded.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_PageView;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Event;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Page;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_PointF;

import java.util.Iterator;

public abstract class DV_PageView implements IDV_PageView {
	public static final int TYPESET_REFLOW = 2;
	public static final int TYPESET_TEXT = 3;

	public static final int TYPESET_PANEL = 1;
	public static final int TYPESET_SINGLE_HORIZONTAL = 3;
	
	/**
	 * Scratch rectangles shared by all page views, so drawing and visibility checks allocate
	 * nothing. Their contents mean something only during the call that fills them.
	 */
	static DV_Rect		stv_dvrect = new DV_Rect( new Rect() );
	static Rect			stv_cliprect = new Rect();
	static Rect			stv_srcrect = new Rect();
	static Rect			stv_dstrect = new Rect();
	static RectF		stv_drawarea = new RectF();
	static RectF		stv_srcarea = new RectF();
	static RectF		stv_dstarea = new RectF();
	static RectF		stv_bak_drawarea = new RectF();
	static RectF		stv_bak_srcarea = new RectF();
	static RectF		stv_bak_dstarea = new RectF();
	static RectF		stv_reflow_drawarea = new RectF();
	
	protected Bitmap mBackImage;
	protected DV_DocViewer			mDocViewer;
	protected DV_PageContainer		mContainer;
	protected DV_DocOpt				mDocOpt;
	protected DV_Document			mDocument;
	protected int					mPageIndex;
	/**
	 * The page's position in the container, in container pixels. Every page-view/viewer conversion
	 * offsets by its left and top.
	 */
	public Rect						mRect;
	protected PointF				mPdfPageSize;
	protected PointF				mPageSize;
	protected int					mTypeset;
	protected Point					mMatchSize;
	protected float					mMatchScale;
	protected float					mDispScale;
	protected Point					mPatchViewSize;
	/**
	 * Patch bitmaps and pending draw tasks, keyed by the area each one covers. The reuse maps hold
	 * a second set of the same kinds.
	 */
	protected DV_HashMap<DV_Rect, DV_Bitmap>		mPatchs;
	protected DV_HashMap<DV_Rect, DV_Bitmap>		mReusePatchs;
	protected DV_HashMap<DV_Rect, DV_DrawPageTask>	mPatchTasks;
	protected DV_HashMap<DV_Rect, DV_DrawPageTask>	mReusePatchTasks;
	protected boolean				mIsBlank;
	protected boolean				mIsMeasured;
	protected boolean				mIsShowed;
	protected Paint					mPaint;
	
	/**
	 * Stays -1 until setViewIndex() is called, and getViewIndex() falls back to mPageIndex while
	 * it is negative.
	 */
	protected int					mViewIndex = -1;
	
	public Bitmap getmBackImage() {
		return mBackImage;
	}

	public void setmBackImage(Bitmap mBackImage) {
		this.mBackImage = mBackImage;
	}

	protected DV_PageView( DV_DocViewer docViewer, DV_DocOpt docOpt, DV_PageContainer container, DV_Document document ) {
		mContainer = container;
		mDocViewer = docViewer;
		mDocOpt = docOpt;
		mDocument = document;
		
		mRect = new Rect();
		// A new view starts blank and unbound (page index -1) until blank() or setPage() binds it.
		mIsBlank = true;
		mIsMeasured = false;
		mIsShowed = false;
		mPageIndex = -1;
		mPdfPageSize = new PointF();
		mPageSize = new PointF();
		mMatchSize = new Point();
		mMatchScale = 1.0F;
		mDispScale = 1.0F;
		mPatchViewSize = new Point();
		
		mPatchs = new DV_HashMap<DV_Rect, DV_Bitmap>( 8 );
		mReusePatchs = new DV_HashMap<DV_Rect, DV_Bitmap>( 8 );
		mPatchTasks = new DV_HashMap<DV_Rect, DV_DrawPageTask>( 8 );
		mReusePatchTasks = new DV_HashMap<DV_Rect, DV_DrawPageTask>( 8 );
		
		// Fill paint for the background. It is white unless drawBackground() switches it to the
		// background color.
		mPaint = new Paint();
		mPaint.setStyle( Paint.Style.FILL );
		mPaint.setColor( Color.WHITE );
		mPaint.setAntiAlias( false );
		mPaint.setFilterBitmap( false );
	}
	
	/**
	 * Binds the view to a page with no content. The PDF size and display size both take pageSize,
	 * the subclass recomputes the match scale and size, and the display scale resets to 1.
	 */
	protected void blank( DV_Document doc, int pageIndex, PointF pageSize ) {
		mDocument = doc;
		mIsBlank = true;
		mIsMeasured = false;
		mIsShowed = false;
		mPageIndex = pageIndex;
		mPdfPageSize.set( pageSize );
		mPageSize.set( pageSize );
		mMatchScale = calculateMatchScale();
		mMatchSize = calculateMatchSize();
		mDispScale = 1.0F;
		
	}
	
	/**
	 * Unbinds the page but keeps the document, the sizes and mViewIndex. The patch maps are not
	 * touched here.
	 */
	protected void releaseResources() {
		mIsBlank = true;
		mIsMeasured = false;
		mIsShowed = false;
		mPageIndex = -1;		
	}
	
	protected int getViewIndex() {
		// Example: a view bound to page 4 that was never given a view index reports 4; after
		// setViewIndex(7) it reports 7.
		return mViewIndex >= 0 ? mViewIndex : mPageIndex;
	}
	
	protected void setViewIndex( int index ) {
		mViewIndex = index;
	}
	
	protected int getTypeset() {
		return mTypeset;
	}
	
	protected boolean isBlank() {
		return mIsBlank;
	}
	
	protected boolean isLoaded() {
		return !mIsBlank;
	}
	
	protected boolean isShowed() {
		return mIsShowed;
	}
	
	protected void setShowed( boolean showed ) {
		mIsShowed = showed;
	}
	
	public PointF getDocPageSize() {
		return mPdfPageSize;
	}
	
	protected PointF getPageSize() {
		return mPageSize;
	}
	
	public Point getMatchPageSize() {
		return mMatchSize;
	}
	
	protected float getMatchPageScale() {
		return mMatchScale;
	}
	
	public float getDisplayScale() {
		return mDispScale;
	}
	
	protected boolean needDrawBackground() {
		return mIsBlank;
	}
	
	protected int getLeft() {
		return mRect.left;
	}
	
	protected int getTop() {
		return mRect.top;
	}
	
	protected int getRight() {
		return mRect.right;
	}
	
	protected int getBottom() {
		return mRect.bottom;
	}
	
	public int getWidth() {
		return mRect.width();
	}
	
	public int getHeight() {
		return mRect.height();
	}
	
	public Matrix getDisplayMatrix() {
		return mDocument.getDisplayMatrix( this, mPageIndex );
	}
	
	public boolean isVisible() {
		getDrawArea( stv_drawarea );
		// Counts as visible when it overlaps the container by a non-empty area, computed into the
		// shared stv_drawarea.
		return stv_drawarea.width() > 0 && stv_drawarea.height() > 0;
	}
	
	public int getPageIndex() {
		return mPageIndex;
	}
	
	public boolean docToPageViewPoint( DM_PointF pf) {
		return mDocument.docToPageViewPoint( this, mPageIndex, pf);
	}
	
	public boolean docToPageViewPoint( PointF pt ) {
		return mDocument.docToPageViewPoint( this, mPageIndex, pt );
	}
	
	public boolean docToPageViewInitPoint( PointF pt ) {
		return mDocument.docToPageViewInitPoint( this, mPageIndex, pt );
	}
	
	public boolean docToPageViewRect( RectF rt ) {
		return mDocument.docToPageViewRect( this, mPageIndex, rt );
	}
	
	public float docToPageViewThickness( float inc ) {
		// Maps a square of side inc through the document-to-view rect conversion and returns its
		// width. At scale 2, for example, a 3-unit stroke becomes 6. If the conversion fails, the
		// input is returned unchanged.
		RectF rt = new RectF( 0, 0, inc, inc );
		if ( mDocument.docToPageViewRect( this, mPageIndex, rt ) )
			return rt.width();
		else
			return inc;
	}
	
	public float docToPageViewInitThickness( float inc ) {
		RectF rt = new RectF( 0, 0, inc, inc );
		if ( mDocument.docToPageViewInitRect( this, mPageIndex, rt ) )
			return rt.width();
		else
			return inc;
	}
	
	public float pageViewToDocThickness( float outc ) {
		RectF rt = new RectF( 0, 0, outc, outc );
		if ( mDocument.pageViewToDocRect( this, mPageIndex, rt ) )
			return rt.width();
		else
			return outc;
	}
	
	public boolean pageViewToDocViewerPoint( PointF pt ) {
		// Page-view to viewer is a plain shift by mRect's top-left and cannot fail, so this and
		// the three conversions below always return true.
		pt.x += getLeft();
		pt.y += getTop();
		return true;
	}
	
	public boolean pageViewToDocViewerRect( RectF rt ) {
		rt.offset( getLeft(), getTop() );
		return true;
	}
	
	public boolean docViewerToPageViewPoint( PointF pt ) {
		pt.x -= getLeft();
		pt.y -= getTop();
		return true;		
	}
	
	public boolean docViewerToPageViewRect( RectF rt ) {
		rt.offset( -getLeft(), -getTop() );
		return true;
	}
	
	public boolean pageViewToDocPoint( DM_PointF pf ) {
		return mDocument.pageViewToDocPoint( this, mPageIndex, pf );
	}
	
	public boolean pageViewToDocPoint( PointF pt ) {
		return mDocument.pageViewToDocPoint( this, mPageIndex, pt );
	}
	
	public boolean pageViewToDocRect( RectF rt ) {
		return mDocument.pageViewToDocRect( this, mPageIndex, rt );
	}
	
	public void invalidate( Rect rect ) {
		if ( rect == null )
			mContainer.invalidate();
		else {
			// Copied so the caller's rect is not moved. Page-local coordinates become container
			// ones: (0,0,10,10) on a view at (0,500) invalidates (0,500,10,510).
			Rect inRect = new Rect( rect );
			inRect.offset( mRect.left, mRect.top );
			mContainer.invalidate( inRect );
		}
	}
	
	public void invalidateF( RectF rect ) {
		Rect outRect = new Rect();
		// roundOut grows the rect to whole pixels that cover the float rect, so (1.2,3.7,5.1,8.0)
		// becomes (1,3,6,8).
		rect.roundOut( outRect );
		invalidate( outRect );
	}
	
	public void invalidateForModify( Rect rect, boolean regenerate, boolean addUndo, DM_Event.ICallback callback ) {
		invalidate( rect );
	}
	
	public void invalidateForModifyF( RectF rect, boolean regenerate, boolean addUndo, DM_Event.ICallback callback ) {
		Rect frameRect = new Rect();
		rect.roundOut( frameRect );
		invalidateForModify( frameRect, regenerate, addUndo, callback );
	}
	
	protected void getDrawArea( RectF outarea ) {
		// Example: a 1080x1920 container and mRect (0,1500,1080,3000) overlap in
		// (0,1500,1080,1920), which shifts to the page-local (0,0,1080,420). No overlap gives an
		// empty rect.
		outarea.set( 0, 0, mContainer.getWidth(), mContainer.getHeight() );
		if ( !outarea.intersect( mRect.left, mRect.top, mRect.right, mRect.bottom )  )
			outarea.set( 0, 0, 0, 0 );
		else
			outarea.offset( -mRect.left, -mRect.top );
	}
	
	protected void removeAllPatchTasks() {
		// Each pending task is cancelled through mDocOpt before the map is cleared, so no task
		// stays tracked afterwards.
		Iterator<DV_DrawPageTask> itr = mPatchTasks.values().iterator();
		while ( itr.hasNext() ) {			
			DV_DrawPageTask task = itr.next();
			mDocOpt.cancelTask( task );
		}
		mPatchTasks.clear();
	}
	
	protected void removeAllPatchImages() {
		Iterator<DV_Bitmap> itr = mPatchs.values().iterator();
		while ( itr.hasNext() ) {
			DV_Bitmap dvBmp = itr.next();
			// Bitmaps go back to the pool as patch bitmaps, and their wrapper entries are dropped
			// by clear().
			mDocOpt.getPool().recyclePatchBitmap( dvBmp.mBitmap );
		}
		mPatchs.clear();
	}
	
	protected void layout( int l, int t, int r, int b ) {
		// Plain layout, with no forced measure, no forced layout and no callback.
		_layout( l, t, r, b, false, false, null );
	}
	
	protected void onDraw( Canvas canvas ) {
		// Clips and translates so subclasses draw in page-local coordinates limited to mRect.
		// restore() undoes both.
		canvas.save();
		canvas.clipRect( mRect );
		canvas.translate( mRect.left, mRect.top );
		if ( needDrawBackground() )
			drawBackground( canvas );
		else
			drawPage( canvas );
		canvas.restore();
	}
	
	void drawBackground( Canvas canvas ) {
		// The same visible-area computation as getDrawArea(), further limited by the canvas clip,
		// which is already page-local after onDraw's translate. Nothing is drawn if either
		// intersection is empty.
		stv_drawarea.set( 0, 0, mContainer.getWidth(), mContainer.getHeight() );
		if ( !stv_drawarea.intersect( mRect.left, mRect.top, mRect.right, mRect.bottom ) )
			return;
		stv_drawarea.offset( -mRect.left, -mRect.top );
		canvas.getClipBounds( stv_cliprect );
		if ( !stv_drawarea.intersect( stv_cliprect.left, stv_cliprect.top, stv_cliprect.right, stv_cliprect.bottom ) )
			return;
		
		// any mode other than day (0) uses the background color
		if ( mContainer.getDaynightMode() != 0 ) {
			mPaint.setColor( DV_Constants.BACK_COLOR );
		}
		mPaint.setStyle( Paint.Style.FILL );
		canvas.drawRect( stv_drawarea, mPaint );
	}
	
	protected abstract void _layout( int l, int t, int r, int b, boolean forcemeasure, boolean forcelayout, DM_Event.ICallback callback );
	
	protected abstract float calculateMatchScale();
	
	protected abstract Point calculateMatchSize();
	
	protected abstract void drawPage( Canvas canvas );
	
	protected abstract Point getReflowParseSize();
	
	protected abstract void initPage( int paddingh, int paddingv, int viewWidth, int viewHeight );
	
	protected abstract void measure( int widthMeasureSpec, int heightMeasureSpec );
	
	protected abstract void onDaynightModeChanged();
	
	protected abstract void onParentSizeChanged();
	
	/**
	 * Optional hooks with empty default bodies, which subclasses may override.
	 */
	protected void onSettleForScale() {
		
	}
	
	protected void onSettleForScroll() {
		
	}
	
	protected abstract void setPage( DV_Document document, int pageIndex, PointF pageSize, PointF dispage );
	
	public DM_Page getPage(){
		return null;
	}
}
