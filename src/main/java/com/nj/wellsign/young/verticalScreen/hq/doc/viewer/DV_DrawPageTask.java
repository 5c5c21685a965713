/*
 * Renders one rectangular area of a PDF page into a bitmap as a queued task. prepare() gets the
 * target bitmap first. For drawFor values 2 and 4 it comes from the shared pool; for any other
 * value a new bitmap is made at the area's size. execute() then parses the page, builds a display
 * matrix that moves the area's top-left corner to the bitmap origin, and renders into the bitmap.
 * The result is left in mStatus and mErr, and the drawn bitmap in mBmp.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFPage;
import com.foxit.gsdk.pdf.Progress;
import com.foxit.gsdk.pdf.RenderContext;
import com.foxit.gsdk.pdf.Renderer;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;

class DV_DrawPageTask extends DV_Task {
	protected String		mDocId;
	protected int			mPageIndex;
	protected int			mPageLayout;
	protected int			mPsWidth;
	protected int			mPsHeight;
	protected Rect			mBmpArea;
	protected boolean		mIsDirty;
	protected Point			mViewSize;
	
	/**
	 * Chooses where prepare() takes the bitmap from: 2 and 4 use pool bitmaps, and any other value
	 * allocates a new one.
	 */
	protected int			mDrawFor;
	
	protected int			mDnmode;
	
	// output
	protected Bitmap		mBmp;
	
	protected DV_DrawPageTask( DV_DocOpt docOpt, DV_Document doc, int pageIndex, int pageLayout, int pageWidth, int pageHeight, Rect bmpArea, Point viewSize, int drawfor, int dnMode, ICallBack callback )
	{
		super( docOpt, doc, callback );
		
		mDocId = doc.getFileId();
		mPageIndex = pageIndex;
		
		mPageLayout = pageLayout;
		mPsWidth = pageWidth;
		mPsHeight = pageHeight;
		
		mBmpArea = bmpArea;
		mViewSize = viewSize;
		
		mDrawFor = drawfor;
		
		mDnmode = dnMode;

		mPriority = 3;
	}
	
	public String toString() {
		return "DV_DrawPageTask - pageIndex:" + mPageIndex + " drawFor:" + mDrawFor;
	}
	
	protected boolean isDirty() {
		return mIsDirty;
	}
	
	protected void setDirty( boolean toDirty ) {
		mIsDirty = toDirty;
	}
	
	protected void prepare() {
		// A bitmap that is already present is kept, so calling prepare() a second time allocates
		// nothing.
		if ( mBmp == null ) {
			if ( mDrawFor == 2 ) {
				mBmp = mDocOpt.getPool().getBackBitmap();
			}
			else if ( mDrawFor == 4 ) {
				mBmp = mDocOpt.getPool().getPatchBitmap();
			} else {
				try {
					mBmp = Bitmap.createBitmap( mBmpArea.width(), mBmpArea.height(), Bitmap.Config.ARGB_8888 );
				} catch ( OutOfMemoryError e ) {
					App.instance().getEventManager().onLowMemory();
				}
			}
		}
	}
	
	protected void execute() {
		// 1: ready, 2: executing, 3: done, -1: failed, -2: error
		if ( mStatus != 1 )
			return;
		mStatus = 2;
		
		// An empty area has nothing to draw. For example, Rect(0,0,0,300) has width 0 and gives
		// status -1 before the page is touched.
		if ( mBmpArea.width() == 0 || mBmpArea.height() == 0 ) {
			mStatus = -1;
			return;
		}
		
		// The reflow layout renders nothing here, so the final status follows errorCode() alone.
		if ( mPageLayout != IDV_DocViewer.PAGELAYOUT_REFLOW ) {
			PDFPage pdfPage = null;
			Progress prog = null;
			Renderer renderer = null;
			RenderContext context = null;
			try {
				pdfPage = mDocOpt.mDoc.getPage( mPageIndex );
				if ( pdfPage == null ) {
					mStatus = -2;
					return;
				}
				
				prog = pdfPage.startParse( 0 );
				// Steps parsing in slices of 100 for as long as continueProgress keeps returning
				// 1.
				while ( prog.continueProgress( 100 ) == 1 )
					;
				prog.release();
				
				// Example: with mBmpArea (100,200,612,712) the page is laid out at the view size
				// and shifted by (-100,-200), so that part of the page lands at (0,0) in the
				// 512x512 bitmap.
				Matrix mx = pdfPage.getDisplayMatrix( -mBmpArea.left, -mBmpArea.top, mViewSize.x, mViewSize.y, 0 );

				// This check comes after parsing, so a missing bitmap still costs one page parse
				// before failing with -2.
				if ( mBmp == null ) {
					mStatus = -2;
					return;
				}
				
				// Fills with white first, so transparent parts of the page show white and a pooled
				// bitmap loses its earlier content.
				mBmp.eraseColor( Color.WHITE );
				renderer = Renderer.create( mBmp );
				context = RenderContext.create();
				context.setMatrix( mx );
				context.setFlags( 25 );
				context.setHalftoneLimit( Integer.MAX_VALUE );
				prog = pdfPage.startRender( context, renderer, 0 );
				if ( prog != null ) {
					// The render is driven by one continueProgress call with argument 0, and its
					// return value is not checked.
					prog.continueProgress( 0 );
					prog.release();
				}
				
				mErr = 0;

			} catch ( PDFException e ) {
				// mErr takes the library's error code, and the final check below turns any
				// non-zero code into status -1.
				mErr = e.getLastError();
			} catch ( Exception e ) {
				// Any other exception ends the task with -2 and skips the error-code check.
				mStatus = -2;
				return;
			} finally {
				// Runs on early returns too, and any failure while releasing is ignored.
				try {
					if ( context != null )
						context.release();
					if ( renderer != null )
						renderer.release();
				} catch ( Exception e ) {
				}
			}
		}
		
		if ( errorCode() == 0 )
			mStatus = 3;
		else
			mStatus = -1;
	}
}
