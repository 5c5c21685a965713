/*
 * A handwriting overlay that keeps a note-book page matched to the document page on screen. When
 * created, it builds a new book named after the current time, opens that book's first page and
 * selects the move tool. scroll and setPageViewAndIndex switch the page index and page view when
 * the shown document page changes, and scroll creates book pages for any index not yet present.
 * Touch events go to the undo manager's handwriting listener before the base view handles them.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.nj.wellsign.young.quill.Graphics;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.jtar.data.Storage;
import com.nj.wellsign.young.quill.jtar.data.VerticalBook;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Object;

import java.util.Date;

public class HQ_OverlayView extends HandWriterView {
    private int pageIndex = 0;
    private Context mContext;
    private int deviceWidth;
    private int deviceHeight;

    public HQ_OverlayView(Context context) {
        super(context);
        this.mContext = context;
        initBookInfo();
        setToolType(Graphics.Tool.MOVE);
    }

    public DV_PageContainer getPageContainer() {
        return pageContainer;
    }

    public void setPageContainer(DV_PageContainer pageContainer) {
        this.pageContainer = pageContainer;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.getUndoMgr().getHandwringListerner().overlayViewTouch(event);
        return super.onTouchEvent(event);
    }

    public void initBookInfo() {
        Storage storage = new Storage(mContext);
        // The name is the current time in milliseconds plus "_note", so each overlay starts a
        // fresh book. The undo manager listens for changes to it.
        book = new VerticalBook(storage, new Date().getTime() + "_note", mContext);
        book.setOnBookModifiedListener(getUndoMgr());
        book.setCurrentPage(book.getPage(0));
        setPage(book.getPage(0));
    }

    public void scroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, DM_Object object) {
        // This acts only when the object's page index differs from the current one; indexPage,
        // book and setPage come from the base view.
        if (indexPage != object.getIndex()) {
            indexPage = object.getIndex();
            setPageView(object.getPageView());

            if (!book.judgePageExit(indexPage)) {
                // Inserts each missing page before indexPage, then the page at indexPage.
                // For example, indexPage 2 on a one-page book inserts at 1 and then at 2.
                for (int i = 0; i < indexPage; i++) {

                    if (!book.judgePageExit(i)) {
                        book.insertPage(book.getCurrentPage(), i);
                    }
                }

                // Finally the page at indexPage itself is inserted, made the current page and
                // shown.
                book.setCurrentPage(book.insertPage(book.getCurrentPage(), indexPage));
                setPage(book.getPage(indexPage));
            } else {

                book.setCurrentPage(book.getPage(indexPage));
                setPage(book.getPage(indexPage));
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setPageViewAndIndex(DV_PageView dv_pageView, int type) {
        // A null page view only marks a page change and leaves the index as it is.
        if (dv_pageView == null) {
            setChangePage(true);
            return;
        } else {
            setChangePage(false);
        }
        // Type 0 takes the page index and view. Type 2 only marks a page change when the index
        // differs, and type 1 and any other type change nothing more.
        switch (type) {
            case 0:
                indexPage = dv_pageView.mPageIndex;
                setPageView(dv_pageView);
                break;
            case 1:
            case 2:
            default:
                if (indexPage != dv_pageView.mPageIndex && type == 2) {
                    setChangePage(true);
                }
                break;
        }
    }
}
