/*
 * A ViewGroup that shows one document: it hosts a page container as its first child and, when
 * DV_Constants.USE_OVERLAY_VIEW is set, the container's overlay view as its second. Coordinate
 * conversions are resolved through the container's page views and the document, jumps are sent to
 * the container's gotoPosition, and the jump methods keep a back/forward history in two lists of
 * JumpViewNote. Touch, draw, page, jump and display events are dispatched to listener lists in
 * registration order. The mode methods at the end switch the overlay's handwriting tool.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.nj.wellsign.young.quill.Graphics.Tool;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.jtar.data.VerticalBook;
import com.nj.wellsign.young.verticalScreen.hq.display.IDisplay;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDM_DocManager;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_PageView;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.IAppTaskResult;
import com.nj.wellsign.young.verticalScreen.hq.manager.event.IMemoryEventListener;

import java.util.ArrayList;

public class DV_DocViewer extends ViewGroup implements IDV_DocViewer {
    protected Context mContext;
    protected App mApp;
    protected IDM_DocManager mDocMgr;
    protected DV_DocViewer mDocViewer;
    protected DV_PageContainer mContainer;
    protected int mOffset;  // vertical offset applied when laying out the page container
    protected ShortcutMenu mShortcutMenu;
    /**
     * Holds the DM_Document given to setDocument, cast to DV_Document. It stays null until a
     * document is set, and the jump, page-count and conversion methods dereference it.
     */
    public DV_Document mDocument;
    public DV_DocOpt mDocOpt;
    /**
     * Back history: the last element is the top. jumpToPreviousView moves its top note to
     * mNextViewStack and jumpToNextView moves it back, while addJumpViewNode empties the forward
     * list.
     */
    protected ArrayList<JumpViewNote> mPreViewStack;
    protected ArrayList<JumpViewNote> mNextViewStack;

    ArrayList<IDocDisplayEventListener> mDocDisplayEventListeners;
    /**
     * Each list is an ArrayList, so one listener registered twice is called twice, and unregister
     * removes only the first occurrence; dispatch follows registration order.
     */
    protected ArrayList<IDvJumpEventListener> mJumpEventListeners;
    protected ArrayList<IDvTouchEventListener> mTouchEventListeners;
    protected ArrayList<IDvPageEventListener> mPageEventListeners;
    protected ArrayList<IDvDrawEventListener> mDrawEventListeners;
    private IMemoryEventListener mMemoryEventListener;

    /**
     * Only calls super, so every field stays null and the methods that reach mContainer, mDocOpt
     * or the listener lists need the public constructor.
     */
    DV_DocViewer(Context context){
        super(context);
    }

    public DV_DocViewer(final IDisplay display, Context context) {
        super(context, null, 0);
        mContext = context;
        mApp = App.instance();
        mDocViewer = this;
        mContainer = new DV_PageContainer(context, this);
        // ViewGroup draws children in index order, so the overlay at index 1 is painted above the
        // page container at index 0.
        addView(mContainer, 0);
        if(DV_Constants.USE_OVERLAY_VIEW){
            addView(mContainer.mOverlayView, 1);
        }

        mShortcutMenu = new ShortcutMenu();
        mDocOpt = new DV_DocOpt(this);
        mPreViewStack = new ArrayList<DV_DocViewer.JumpViewNote>();
        mNextViewStack = new ArrayList<DV_DocViewer.JumpViewNote>();

        mDocDisplayEventListeners = new ArrayList<IDocDisplayEventListener>();
        mJumpEventListeners = new ArrayList<IDvJumpEventListener>();
        mTouchEventListeners = new ArrayList<IDvTouchEventListener>();
        mPageEventListeners = new ArrayList<IDvPageEventListener>();
        mDrawEventListeners = new ArrayList<IDvDrawEventListener>();

        setBackgroundColor(Color.DKGRAY);
        setDrawingCacheEnabled(true);
        // Static flag shared by all viewers and set by the last one constructed: true only on a
        // single-processor device, e.g. 1 core gives true and 4 cores give false.
        DV_Constants.ST_FOR_AUTOSCROLL = 
                (Runtime.getRuntime().availableProcessors() > 1) ? false : true;

        mMemoryEventListener = new IMemoryEventListener() {
            @Override
            public void onLowMemory() {
                // The container and the pool drop their caches first, and only then are pages laid
                // out again, so the relayout starts from the reduced state.
                if (mDocOpt != null) {
                    mContainer.onOOMHappended();
                    mDocOpt.getPool().onOOMHappended();
                    mContainer._layoutPages();
                }
            }
        };
        mApp.getEventManager().registerMemoryEventListener(mMemoryEventListener);
    }

    // The app-wide manager holds the listener only while the viewer is in a window, so a viewer
    // taken off its screen neither reacts to low memory nor is kept alive by the manager.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mApp.getEventManager().registerMemoryEventListener(mMemoryEventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        mApp.getEventManager().unregisterMemoryEventListener(mMemoryEventListener);
        super.onDetachedFromWindow();
    }

    /**
     * Clears both jump lists so that no history entry of the previous document survives a document
     * change.
     */
    private void _uninit() {
        mPreViewStack.clear();
        mNextViewStack.clear();
        return;
    }

    @Override
    public void setDocument(DM_Document document, ReadingStatus rdStatus) {
        // The old document is unloaded from the container before the field is replaced, and it is
        // kept in loaded_doc only to be reported to listeners as hidden.
        mContainer.unloadDocument();
        _uninit();
        DV_Document loaded_doc = mDocument;
        mDocument = (DV_Document)document;

        // A null status becomes a default ReadingStatus; with a null document nothing is loaded,
        // so setDocument(null, ...) only unloads and clears history.
        if (rdStatus == null) {
            rdStatus = new ReadingStatus();
        }

        if (document != null) {
            mContainer.loadDocument(mDocOpt, mDocument, rdStatus);
        }

        // Per listener, the hidden event for the old document comes before the displayed event for
        // the new one, so the first listener receives both before the second receives either.
        for (IDocDisplayEventListener listener : mDocDisplayEventListeners) {
            if (loaded_doc != null) {
                listener.onDocumentInvisibled(loaded_doc);
            }
            if (mDocument != null) {
                listener.onDocumentDisplayed(document);
            }
        }
        return;
    }
    
    @Override
    public DM_Document getDocument() {
        return mDocument;
    }

    public DM_Document openDocument(DM_FileDescriptor fileDesc,
            IAppTaskResult<DM_Document, Integer, Integer> cb) {
        // The document manager is looked up once, from the first file id opened, and reused by
        // later calls whatever file they open.
        if (mDocMgr == null) {
            mDocMgr = mApp.getRead(null, fileDesc.mFileId).getDocMgr();
        }
        return mDocOpt.openDocument(fileDesc, cb);
    }

    public boolean saveAndCloseDocument(String filePath, 
                IAppTaskResult<DM_Document, Integer, Integer> cb) {
    	// The overlay bitmap is recycled and its reference cleared before closing; the overlay's
    	// book is then passed to closeDocument, and the method returns true whatever the close
    	// does.
    	if(mContainer.mOverlayView.bitmap != null){
    		mContainer.mOverlayView.bitmap.recycle();
    		mContainer.mOverlayView.bitmap = null;
    	}
    	VerticalBook book = mContainer.mOverlayView.getBook();
        mDocOpt.closeDocument(filePath, book, cb);
        return true;
    }

    protected DV_PageContainer getPageContainer() {
        return mContainer;
    }

    /**
     * Every touch listener is told of the interaction; none can consume it.
     */
    protected void onUserInteraction(MotionEvent ev) {
        for (IDvTouchEventListener l : mTouchEventListeners) {
            l.onUserInteraction(ev);
        }
        return;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
		return super.onTouchEvent(ev);
    }

    /**
     * The shortcut menu is asked first, then listeners in registration order; the first one
     * returning true consumes the event and later listeners are not called.
     */
    protected boolean onTouchEventForControls(MotionEvent ev) {
        if (mShortcutMenu.onTouchEvent(ev)) {
            return true;
        }
        for (IDvTouchEventListener listener : mTouchEventListeners) {
            if (listener.onTouchEvent(ev)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Same consumption rule as onTouchEventForControls, but the shortcut menu is not asked.
     */
    protected boolean onSingleTapForControls(MotionEvent ev) {
        for (IDvTouchEventListener l : mTouchEventListeners) {
            if (l.onSingleTap(ev)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per-page draw pass: each draw listener gets the page view being drawn.
     */
    protected void onDrawEventForControls(DV_PageView page, Canvas canvas) {
        for (IDvDrawEventListener l : mDrawEventListeners) {
            l.onDraw(page, canvas);
        }
        return;
    }

    /**
     * Viewer-wide draw pass: listeners receive this viewer instead of a page view.
     */
    protected void onDrawEventForControls(Canvas canvas) {
        for (IDvDrawEventListener l : mDrawEventListeners) {
            l.onDraw(this, canvas);
        }
        return;
    }

    protected void onPageVisible(int pageIndex) {
        for (IDvPageEventListener l : mPageEventListeners) {
            l.onPageVisible(pageIndex);
        }
        return;
    }

    protected void onPageInvisible(int pageIndex) {
        for (IDvPageEventListener l : mPageEventListeners) {
            l.onPageInvisible(pageIndex);
        }
        return;
    }

    /**
     * Page listeners are called even when both indices are equal; the app-wide event manager is
     * told only of a real change.
     */
    protected void onCurrentPageChanged(int oldIndex, int curIndex) {
        for (IDvPageEventListener l : mPageEventListeners) {
            l.onCurrentPageChanged(oldIndex, curIndex);
        }
        if (curIndex != oldIndex) {
	        mApp.getEventManager().onCurrentPageChanged(mDocument, oldIndex, curIndex);
        }
        return;
    }

    /**
     * Returns the container's own status object, so a caller's changes to it act on the container
     * directly.
     */
    @Override
    public ReadingStatus getReadingStatus() {
        return mContainer.mRdStatus;
    }

    @Override
    public int getCurrentPageIndex() {
        return mContainer.getCurrentPageIndex();
    }

    protected float getPageScale(int pageIndex) {
        return mContainer.getPageScale(pageIndex);
    }

    @Override
    public void registerTouchEventListener(IDvTouchEventListener l) {
        mTouchEventListeners.add(l);
        return;
    }

    @Override
    public void unregisterTouchEventListener(IDvTouchEventListener l) {
        mTouchEventListeners.remove(l);
        return;
    }

    @Override
    public void registerDrawEventListener(IDvDrawEventListener l) {
        mDrawEventListeners.add(l);
        return;
    }

    @Override
    public void unregisterDrawEventListener(IDvDrawEventListener l) {
        mDrawEventListeners.remove(l);
        return;
    }

    /**
     * One history entry: the page index and document-space position before a jump, plus the
     * position it leads to, which setNextPosition fills once the entry is walked back.
     */
    class JumpViewNote {
        protected int mPrevIndex;
        protected float mPrevX;
        protected float mPrevY;
        protected int mNextIndex;
        protected float mNextX;
        protected float mNextY;

        protected JumpViewNote(int prevIndex, float prevX, float prevY) {
            mPrevIndex = prevIndex;
            mPrevX = prevX;
            mPrevY = prevY;
            return;
        }

        protected void setNextPosition(int nextIndex, float nextX, float nextY) {
            mNextIndex = nextIndex;
            mNextX = nextX;
            mNextY = nextY;
            return;
        }
    }

    /**
     * A new jump makes the forward entries unreachable, so they are dropped, as in a browser
     * history.
     */
    protected void addJumpViewNode(JumpViewNote note) {
        mPreViewStack.add(note);
        mNextViewStack.clear();
        return;
    }
    protected void clearJumpViewNodes() {
        mPreViewStack.clear();
        mNextViewStack.clear();
        return;
    }

    @Override
    public boolean canJumpToPreviousView() {
        return mPreViewStack.size() > 0;
    }

    @Override
    public boolean canJumpToNextView() {
        return mNextViewStack.size() > 0;
    }

    /**
     * Takes the top back entry. Its next position is the current view when nothing is in the
     * forward list, or else the previous position of the forward top. Then it goes to the entry's
     * previous position and moves the entry to the forward list.
     */
    @Override
    public void jumpToPreviousView(boolean needEndEdit) {
        if (mPreViewStack.size() == 0) return;
        if (needEndEdit) endEditStatus();

        PointF note_point = new PointF();
        JumpViewNote note = mPreViewStack.get(mPreViewStack.size() - 1);

        if (mNextViewStack.size() == 0) {
            // The status offsets are the negated scroll position, e.g. mX=-120, mY=-300 gives
            // page-view point (120,300) before conversion to document space.
            note_point.set(-mContainer.mRdStatus.mX, -mContainer.mRdStatus.mY);
            // When conversion fails the page top (0,0) is used, except in the reflow layout, where the
            // converted value is kept as it is.
            if (!pageViewToDocPoint(mContainer.mRdStatus.mIndex, note_point)
                    && mContainer.mRdStatus.mLayout != PAGELAYOUT_REFLOW) {
                note_point.x = 0;
                note_point.y = 0;
            }
            note.setNextPosition(mContainer.mRdStatus.mIndex, note_point.x, note_point.y);
        } else {
            JumpViewNote n = mNextViewStack.get(mNextViewStack.size() - 1);
            note.setNextPosition(n.mPrevIndex, n.mPrevX, n.mPrevY);
        }

        note_point.set(note.mPrevX, note.mPrevY);
        if (!docToPageViewPoint(note.mPrevIndex, note_point)
                && mContainer.mRdStatus.mLayout != PAGELAYOUT_REFLOW) {
            note_point.x = 0;
            note_point.y = 0;
        }
        // The page-view point is negated again because gotoPosition takes offsets in the same
        // negative form as the status.
        mContainer.gotoPosition(note.mPrevIndex, -note_point.x, -note_point.y);

        mPreViewStack.remove(note);
        mNextViewStack.add(note);
        return;
    }

    /**
     * Replays the top forward entry's next position and pushes the entry back onto the back list
     * without clearing the forward list, so a run of forward jumps keeps its remaining entries.
     */
    @Override
    public void jumpToNextView(boolean needEndEdit) {
        if (mNextViewStack.size() == 0) return;
        if (needEndEdit) endEditStatus();

        PointF note_point = new PointF();
        JumpViewNote note = mNextViewStack.get(mNextViewStack.size() - 1);

        note_point.set(note.mNextX, note.mNextY);
        if (!docToPageViewPoint(note.mNextIndex, note_point)
                && mContainer.mRdStatus.mLayout != PAGELAYOUT_REFLOW) {
            note_point.x = 0;
            note_point.y = 0;
        }
        mContainer.gotoPosition(note.mNextIndex, -note_point.x, -note_point.y);

        mNextViewStack.remove(note);
        mPreViewStack.add(note);
        return;
    }

    /**
     * Goes to the top-left of the previous page; on page 0 prevIndex is -1 and nothing happens,
     * not even ending the edit. No history entry is recorded.
     */
    @Override
    public void jumpToPreviousPage(boolean needEndEdit) {
        int curIndex = mContainer.mRdStatus.mIndex;
        int prevIndex = curIndex - 1;
        if (prevIndex < 0 || prevIndex >= mDocument.getPageCount()) {
            return;
        }
        if (needEndEdit) endEditStatus();

        mContainer.gotoPosition(prevIndex, 0, 0);
        return;
    }

    /**
     * On the last page, e.g. index 4 of 5 pages, nextIndex 5 is out of range and the call returns;
     * like the previous-page jump, it records no history.
     */
    @Override
    public void jumpToNextPage(boolean needEndEdit) {
        int curIndex = mContainer.mRdStatus.mIndex;
        int nextIndex = curIndex + 1;
        if (nextIndex < 0 || nextIndex >= mDocument.getPageCount()) {
            return;
        }
        if (needEndEdit) endEditStatus();

        mContainer.gotoPosition(nextIndex, 0, 0);
        return;
    }

    void endEditStatus() {
    }

    /**
     * Target (x,y) is in document space. The current position is captured first, the target is
     * converted and jumped to, and the resulting position is converted back for comparison.
     */
    @Override
    public void jumpToPageWithDocPoint(int pageIndex, float x, float y, boolean needEndEdit) {
        if (pageIndex < 0 || pageIndex >= mDocument.getPageCount()) {
            return;
        }
        if (needEndEdit) endEditStatus();

        PointF cur_point = new PointF(-mContainer.mRdStatus.mX, -mContainer.mRdStatus.mY);
        if (!pageViewToDocPoint(mContainer.mRdStatus.mIndex, cur_point)
                && mContainer.mRdStatus.mLayout != PAGELAYOUT_REFLOW) {
            cur_point.x = 0;
            cur_point.y = 0;
        }
        JumpViewNote nta_note = new JumpViewNote(mContainer.mRdStatus.mIndex, cur_point.x, cur_point.y);

        PointF pts_point = new PointF(x, y);
        // Unlike the current-position conversion, a failed conversion of the target falls back to
        // (0,0) in every layout, the reflow layout included.
        if (!docToPageViewPoint(pageIndex, pts_point)) {
            pts_point.x = 0;
            pts_point.y = 0;
        }
        mContainer.gotoPosition(pageIndex, -pts_point.x, -pts_point.y);

        cur_point.set(-mContainer.mRdStatus.mX, -mContainer.mRdStatus.mY);
        pageViewToDocPoint(mContainer.mRdStatus.mIndex, cur_point);
        // History is recorded only for a real move: another page, or a shift of at least one unit
        // on an axis. E.g. from page 2 at (10,20) to page 2 at (10.4,20.5) records nothing and no
        // jump listener is called.
        if (nta_note.mPrevIndex != mContainer.mRdStatus.mIndex
                || Math.abs(nta_note.mPrevX - cur_point.x) >= 1.f
                || Math.abs(nta_note.mPrevY - cur_point.y) >= 1.f) {
            addJumpViewNode(nta_note);
            for (int index = 0; index < mJumpEventListeners.size(); index++) {
                mJumpEventListeners.get(index).onJumped();
            }
        }
        return;
    }

    /**
     * Unlike jumpToPageWithDocPoint, x and y are used as page-view coordinates and only negated;
     * no document conversion is applied to the target.
     */
    @Override
    public void jumpToPage(int pageIndex, float x, float y, boolean needEndEdit) {
        if (pageIndex < 0 || pageIndex >= mDocument.getPageCount()) {
            return;
        }
        if (needEndEdit) endEditStatus();

        PointF cur_point = new PointF(-mContainer.mRdStatus.mX, -mContainer.mRdStatus.mY);
        if (!pageViewToDocPoint(mContainer.mRdStatus.mIndex, cur_point)
                && mContainer.mRdStatus.mLayout != PAGELAYOUT_REFLOW) {
            cur_point.x = 0;
            cur_point.y = 0;
        }
        JumpViewNote nta_note = new JumpViewNote(mContainer.mRdStatus.mIndex, cur_point.x, cur_point.y);

        mContainer.gotoPosition(pageIndex, -x, -y);

        cur_point.set(-mContainer.mRdStatus.mX, -mContainer.mRdStatus.mY);
        pageViewToDocPoint(mContainer.mRdStatus.mIndex, cur_point);
        if (nta_note.mPrevIndex != mContainer.mRdStatus.mIndex
                || Math.abs(nta_note.mPrevX - cur_point.x) >= 1.f
                || Math.abs(nta_note.mPrevY - cur_point.y) >= 1.f) {
            addJumpViewNode(nta_note);
            for (int index = 0; index < mJumpEventListeners.size(); index++) {
                mJumpEventListeners.get(index).onJumped();
            }
        }
        return;
    }

    /**
     * Applies a whole reading status through resetPageLayout and records history by the same
     * one-unit rule as the other jumps.
     */
    @Override
    public void jumpToPage(ReadingStatus rdStatus, boolean needEndEdit) {
        if (rdStatus.mIndex < 0 || rdStatus.mIndex >= mDocument.getPageCount()) {
            return;
        }
        if (needEndEdit) endEditStatus();

        PointF cur_point = new PointF(-mContainer.mRdStatus.mX, -mContainer.mRdStatus.mY);
        if (!pageViewToDocPoint(mContainer.mRdStatus.mIndex, cur_point)
                && mContainer.mRdStatus.mLayout != PAGELAYOUT_REFLOW) {
            cur_point.x = 0;
            cur_point.y = 0;
        }
        JumpViewNote nta_note = new JumpViewNote(mContainer.mRdStatus.mIndex, cur_point.x, cur_point.y);
        // History is cleared here, before the layout changes, but nta_note already exists, so
        // after a moving layout switch the back list holds just this one entry.
        if (mContainer.mRdStatus.mLayout != rdStatus.mLayout) {
            clearJumpViewNodes();
        }

        int orgIndex = getCurrentPageIndex();
        resetPageLayout(rdStatus, true);
        // The page-changed event is raised here because resetPageLayout does not raise it in the
        // shown code.
        if (rdStatus.mIndex != orgIndex) {
            onCurrentPageChanged(orgIndex, rdStatus.mIndex);
        }

        cur_point.set(-mContainer.mRdStatus.mX, -mContainer.mRdStatus.mY);
        pageViewToDocPoint(mContainer.mRdStatus.mIndex, cur_point);
        if (nta_note.mPrevIndex != mContainer.mRdStatus.mIndex
                || Math.abs(nta_note.mPrevX - cur_point.x) >= 1.f
                || Math.abs(nta_note.mPrevY - cur_point.y) >= 1.f) {
            addJumpViewNode(nta_note);
            for (int index = 0; index < mJumpEventListeners.size(); index++) {
                mJumpEventListeners.get(index).onJumped();
            }
        }
        return;
    }

    @Override
    public void slideToPreviousPage() {
        mContainer.slideToPreviousPage();
        return;
    }

    @Override
    public void slideToNextPage() {
        mContainer.slideToNextPage();
        return;
    }

    @Override
    public void registerJumpEventListener(IDvJumpEventListener l) {
        mJumpEventListeners.add(l);
        return;
    }

    @Override
    public void unregisterJumpEventListener(IDvJumpEventListener l) {
        mJumpEventListeners.remove(l);
        return;
    }

    @Override
    public void registerDocDisplayEventListener(IDocDisplayEventListener l) {
        mDocDisplayEventListeners.add(l);
        return;
    }
    @Override
    public void unregisterDocDisplayEventListener(IDocDisplayEventListener l) {
        mDocDisplayEventListeners.remove(l);
        return;
    }

    @Override
    public void registerPageEventListener(IDvPageEventListener l) {
        mPageEventListeners.add(l);
        return;
    }

    @Override
    public void unregisterPageEventListener(IDvPageEventListener l) {
        mPageEventListeners.remove(l);
        return;
    }

    /**
     * Pixel size of the whole display taken from the application's resources, not this view's
     * size.
     */
    protected Point getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The four document conversions rewrite the argument in place and return whether they
     * succeeded; the page view may be null when that page is not laid out, and the document
     * receives it as is.
     */
    @Override
    public boolean docToPageViewPoint(int pageIndex, PointF point) {
        DV_PageView page = (DV_PageView) getPageView(pageIndex);
        return mDocument.docToPageViewPoint(page, pageIndex, point);
    }

    @Override
    public boolean docToPageViewRect(int pageIndex, RectF rectF) {
        DV_PageView page = (DV_PageView) getPageView(pageIndex);
        return mDocument.docToPageViewRect(page, pageIndex, rectF);
    }

    @Override
    public boolean pageViewToDocPoint(int pageIndex, PointF point) {
        DV_PageView page = (DV_PageView) getPageView(pageIndex);
        return mDocument.pageViewToDocPoint(page, pageIndex, point);
    }

    @Override
    public boolean pageViewToDocRect(int pageIndex, RectF rectF) {
        DV_PageView page = (DV_PageView) getPageView(pageIndex);
        return mDocument.pageViewToDocRect(page, pageIndex, rectF);
    }

    /**
     * Viewer-space conversions need a laid-out page view and return false without touching the
     * point when the container has none for the index.
     */
    @Override
    public boolean pageViewToDocViewerPoint(int pageIndex, PointF point) {
        DV_PageView page = mContainer.getPageViewFromPageIndex(pageIndex);
        return (page == null) ? false : page.pageViewToDocViewerPoint(point);
    }

    @Override
    public boolean pageViewToDocViewerRect(int pageIndex, RectF rectF) {
        DV_PageView page = mContainer.getPageViewFromPageIndex(pageIndex);
        return (page == null) ? false : page.pageViewToDocViewerRect(rectF);
    }

    @Override
    public boolean docViewerToPageViewPoint(int pageIndex, PointF point) {
        DV_PageView page = mContainer.getPageViewFromPageIndex(pageIndex);
        return (page == null) ? false : page.docViewerToPageViewPoint(point);
    }

    @Override
    public boolean docViewerToPageViewRect(int pageIndex, RectF rectF) {
        DV_PageView page = mContainer.getPageViewFromPageIndex(pageIndex);
        return (page == null) ? false : page.docViewerToPageViewRect(rectF);
    }

    /**
     * A null rect repaints the whole page container; otherwise only the given area. This viewer
     * itself is not invalidated.
     */
    @Override
    public void invalidate(Rect rect){
    	if(rect == null){
    		mContainer.invalidate();
    		
    	}else{
    		mContainer.invalidate(rect);
    	}
    }
    /**
     * roundOut grows the float rect to the smallest enclosing integer rect, e.g. (1.2, 3.7, 5.1,
     * 8.0) becomes (1, 3, 6, 8); the rect must not be null.
     */
    @Override
    public void invalidateF(RectF rect){
    	Rect rect2 = new Rect();
    	rect.roundOut(rect2);
        invalidate(rect2);
    }

    @Override
    public IDV_PageView getPageView(int pageIndex) {
        return mContainer.getPageViewFromPageIndex(pageIndex);
    }

    @Override
    public IDV_PageView getPageViewAtPoint(Point point) {
        return mContainer.getPageViewAtPoint(point);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The container gets the same measure specs as the viewer, so it is sized to the whole
        // viewer.
        mContainer.measure(widthMeasureSpec, heightMeasureSpec);
        return;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The container fills the viewer shifted by mOffset: a 1080x1920 viewer with offset 100
        // gives (0,100,1080,2020), and after setBottomOffset(100) it gives (0,-100,1080,1820).
        mContainer.layout2(0, 0 + mOffset, r - l, b - t + mOffset);
        return;
    }

    /**
     * Captures the current page's document size, null when that page has no view, and a copy of
     * the old status. Calls run in this order: pageLayoutWillChange with the new status,
     * resetPageLayout, then pageLayoutChanged with the saved old one.
     */
    protected void resetPageLayout(ReadingStatus rdStatus, boolean needSearchIndex) {
        // convert original index and position to the new layout
        DV_PageView page = mContainer.getPageViewFromPageIndex(mContainer.mRdStatus.mIndex);
        PointF ptSize = null;
        if (page != null) ptSize = ((IDV_PageView)page).getDocPageSize();

        ReadingStatus savRdStatus = new ReadingStatus(mContainer.mRdStatus);

        mContainer.pageLayoutWillChange(rdStatus);
        mContainer.resetPageLayout(rdStatus, needSearchIndex, ptSize);

        mContainer.pageLayoutChanged(savRdStatus);
        return;
    }
    @Override
    public void changePageLayout(int layout, boolean showImage) {
        // Nothing happens when both the layout and the image flag already match. Otherwise history
        // is cleared and the current status is copied with the two values replaced, without
        // searching for a new page index.
        if (mContainer.mRdStatus.mLayout == layout && mContainer.mRdStatus.mShowImage == showImage) {
            return;
        }
        clearJumpViewNodes();

        ReadingStatus rdStatus = new ReadingStatus(mContainer.mRdStatus);
        rdStatus.mLayout = layout;
        rdStatus.mShowImage = showImage;
        resetPageLayout(rdStatus, false);
        return;
    }

    @Override
    public boolean isMaxZoomScale() {
        // The reflow layout is limited by mReflowScale, every other layout by mScale; both ranges are 1 to
        // 8.
        if (mContainer.mRdStatus.mLayout == PAGELAYOUT_REFLOW) {
            return mContainer.mRdStatus.mReflowScale >= 8.f;
        } else {
            return mContainer.mRdStatus.mScale >= 8.f;
        }
    }

    @Override
    public boolean isMinZoomScale() {
        if (mContainer.mRdStatus.mLayout == PAGELAYOUT_REFLOW) {
            return mContainer.mRdStatus.mReflowScale <= 1.f;
        } else {
            return mContainer.mRdStatus.mScale <= 1.f;
        }
    }

    @Override
    public void zoominPageForReflow() {
        clearJumpViewNodes();
        // Zoom in by 1.5 capped at 8, e.g. 6 becomes 9 and is cut to 8; history is cleared because
        // stored positions belong to the old scale.
        float scale = Math.min(8, mContainer.mRdStatus.mReflowScale * 1.5f);
        ReadingStatus rdStatus = new ReadingStatus(mContainer.mRdStatus);
        rdStatus.mReflowScale = scale;
        resetPageLayout(rdStatus, true);
        return;
    }
    @Override
    public void zoomoutPageForReflow() {
        clearJumpViewNodes();
        // Zoom out by 0.75 floored at 1, e.g. 1.2 becomes 0.9 and is raised to 1.
        float scale = Math.max(1, mContainer.mRdStatus.mReflowScale * 0.75f);
        ReadingStatus rdStatus = new ReadingStatus(mContainer.mRdStatus);
        rdStatus.mReflowScale = scale;
        resetPageLayout(rdStatus, true);
        return;
    }

    @Override
    public void setTopOffset(int nOffset) {
        // A positive top offset pushes the container down; layout is requested only when the value
        // changes.
        if (mOffset == nOffset) return;
        mOffset = nOffset;
        requestLayout();
        return;
    }

    @Override
    public void setBottomOffset(int nOffset) {
        // Bottom offsets are stored negated in the same field as top offsets, so the last call
        // wins: setTopOffset(50) then setBottomOffset(30) leaves mOffset at -30.
        if (mOffset == -nOffset) return;
        mOffset = -nOffset;
        requestLayout();
        return;
    }

    @Override
    public void invalidateAllPageViews() {
        mContainer.invalidateAllPageViews();
        return;
    }

    @Override
    public Bitmap getBitmapFromCanvas(Rect bounds){
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 0, bounds.width(), bounds.height(), paint);
        return bitmap;
    }
    
    /**
     * Optional handwriting view whose erase flag the mode methods set; each access is guarded
     * against null.
     */
    private HandWriterView mHandwriteView;
    
    /**
     * @param handwriteView the handwriteView to set
     */
    public void setmHandwriteView(HandWriterView handwriteView) {
        this.mHandwriteView = handwriteView;
    }
    /**
     * 
     * 关闭批注模式，退出批注模式的时候，将所有的选中状态全部设置为 MOVE
     * 
     * */
    public void closeCommentMode() {
    	// Unlike closeSignMode, this leaves the handwriting view's erase flag as it is.
    	mContainer.mOverlayView.stopInput();
    	mContainer.mOverlayView.setToolType(Tool.MOVE);
    }
    
    /**
     * 
     * 进入批注模式
     * 
     * */
    public void openCommentMode() {
    	// Erase mode is switched off before input starts and the fountain pen becomes the tool.
    	if (mHandwriteView != null) {
    		mHandwriteView.isEraseMode = false;
    	}
    	mContainer.mOverlayView.startInput();
    	mContainer.mOverlayView.setToolType(Tool.FOUNTAINPEN);
    }
    
    /**
     * 
     * 关闭签名模式
     * 
     * */
    public void closeSignMode() {
    	if (mHandwriteView != null) {
    		mHandwriteView.isEraseMode = false;
    	}
    	mContainer.mOverlayView.stopInput();
    	mContainer.mOverlayView.setToolType(Tool.MOVE);
    }
    /**
     * 
     * 进入签名模式
     * 
     * */
    public void openSignMode() {
    	// Only the tool changes; overlay input is neither started nor stopped here.
    	mContainer.mOverlayView.setToolType(Tool.SIGNAREA);
    }
    
    /**
     * 
     * 进入橡皮擦模式
     * 
     * */
    public void changeEraseMode() {
    	// Switches on the erase flag, stops input and selects the eraser tool.
    	if (mHandwriteView != null) mHandwriteView.isEraseMode = true;
    	mContainer.mOverlayView.stopInput();
    	mContainer.mOverlayView.setToolType(Tool.ERASER);
    	// A selected graphic whose selection rectangle is showing loses that rectangle and the
    	// selection; the overlay's pageContainer is then run and the show-view listener is called
    	// with null.
    	if(mContainer.mOverlayView.currentSelectedGraphics != null&&
    			mContainer.mOverlayView.currentSelectedGraphics.isDrawRect == true){
    		mContainer.mOverlayView.currentSelectedGraphics.isDrawRect = false;
    		mContainer.mOverlayView.currentSelectedGraphics = null;
    		mContainer.mOverlayView.pageContainer.run();
    		mContainer.mOverlayView.callShowViewListener(null);
    	}
    }
    
    /**
     * 
     * 刷新页面
     * 
     * */
    public void refreshPage() {
    	mContainer.mOverlayView.refresh();
    }

    @Override
    public ViewGroup getRootLayout() {
        // The viewer itself serves as the root layout.
        return this;
    }

    class ShortcutMenu {
        boolean mIsCaptured;
        int mHitMenuItem;
        boolean onTouchEvent(MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return false;
        }
    }

}
