/*
 * Maps view positions to pages of the viewer's document and binds page views to them for the page
 * container. On construction it sets a shared background image size from the screen size, but only
 * if none is set yet. It then builds one IndexNode per page in order, so position i refers to page
 * i. getView() reuses or creates a page view for a position, then either loads the page's size
 * into it or leaves it blank with a fallback size.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

class DV_PageAdapter {
	protected Context				mContext;
	protected DV_DocViewer			mDocViewer;
	protected DV_PageContainer		mContainer;
	protected DV_DocOpt				mDocOpt;
	protected int					mTypeset;
	
	protected float					mDefPageWidth;
	protected float					mDefPageHeight;
	
	protected ArrayList<IndexNode>	mIndexNodes;
	protected int					mViewCount;
	
	protected DV_PageAdapter( Context context, DV_DocViewer docViewer, DV_DocOpt docOpt, int typeset ) {
		mContext = context;
		mDocViewer = docViewer;
		mContainer = docViewer.mContainer;
		mDocOpt = docOpt;
		mTypeset = typeset;
		
		// Default page size, used by blank() when neither the document nor the panel schema gives
		// one.
		mDefPageWidth = 210;
		mDefPageHeight = 297;
		
		mIndexNodes = new ArrayList<IndexNode>();
		
		// Only the first adapter sets the shared size. The scale is the larger of the page's
		// fit-to-screen scales in the two screen orientations. For a 1080x1920 screen, min(5.14,
		// 6.46)=5.14 and min(9.14, 3.64)=3.64, so the scale is 5.14 and the size is about
		// 1080x1527 after the int cast truncates.
		if ( DV_Constants.BACKIMAGE_SIZE == null ) {
			Point pt = mDocViewer.getScreenSize();
			float scale = Math.max( Math.min( (float)pt.x / mDefPageWidth, (float)pt.y / mDefPageHeight ), Math.min( (float)pt.y / mDefPageWidth, (float)pt.x / mDefPageHeight ) );
			DV_Constants.BACKIMAGE_SIZE = new Point();
			DV_Constants.BACKIMAGE_SIZE.x = (int)( mDefPageWidth * scale );
			DV_Constants.BACKIMAGE_SIZE.y = (int)( mDefPageHeight * scale );
		}
		
		constructViewIndex();
	}
	
	void constructViewIndex() {
		// The page count is read once here and cached in mViewCount, which getCount() returns.
		mViewCount = mDocViewer.getDocument().getPageCount();
		
		for ( int i = 0; i < mViewCount; i++ )
			mIndexNodes.add( new IndexNode( (DV_Document) mDocViewer.getDocument(), i ) );
	}
	
	protected IndexNode getIndexNode( int pageIndex ) {
		// pageIndex must be within 0..getCount()-1, or ArrayList throws IndexOutOfBoundsException.
		return mIndexNodes.get( pageIndex );
	}
	
	protected int getCount() {
		return mViewCount;
	}

	/**
	 * @param viewIndex: index of the view
	 * @param reusePageView: page view to reuse, or null to create one
	 * @param parent: PageContainer
	 * @return the page view bound to the given index
	 */
	protected DV_PageView getView( int viewIndex, DV_PageView reusePageView, DV_PageContainer parent ) {
		IndexNode indexNode = mIndexNodes.get( viewIndex );
		DV_PageView pageView = null;

		pageView = reusePageView == null ? createPageView( parent, indexNode.mDocument ) : reusePageView;
		pageView.setViewIndex( viewIndex );	//记录PageView最新的显示索引

		DV_Document document = indexNode.mDocument;
		int pageIndex = indexNode.mPageIndex;
		// A non-null size means the document can size this page for this view, so the page is
		// loaded with both its PDF size and that display size.
		PointF size = document.getPageSize( pageIndex, pageView );
		if ( size != null )
			pageView.setPage( document, pageIndex, document.getPdfPageSize( pageIndex ), size );
		else {
			// With no size, panel typesets try the schema's page size. Other typesets, or a null
			// schema size, fall back to the default size.
			if ( mTypeset == DV_PageView.TYPESET_PANEL )
				size = document.getSchemaPageSize( pageIndex );
			pageView.blank( document, pageIndex, size != null ? size : new PointF( mDefPageWidth, mDefPageHeight ) );
		}
		
		return pageView;
	}
	
	private DV_PageView createPageView( DV_PageContainer parent, DV_Document document ) {
		// Only TYPESET_SINGLE_HORIZONTAL gets the horizontal view class; every other typeset gets
		// a panel view.
		if ( mTypeset == DV_PageView.TYPESET_SINGLE_HORIZONTAL ) {	//创建PageView
			return new DV_SingleHorizontalPageView( mDocViewer, mDocOpt, parent, document );
		} else
			return new DV_PanelPageView( mDocViewer, mDocOpt, parent, document );
	}

	//根据IndexNode索引值返回当前Document页数
	protected int getCurrentPageIndex( int recordedIndex ) {
		// Any negative index maps to page 0.
		if ( recordedIndex >= 0 )
			return mIndexNodes.get( recordedIndex ).mPageIndex;
		else
			return 0;
	}
}
