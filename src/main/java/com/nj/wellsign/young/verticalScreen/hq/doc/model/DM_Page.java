/*
 * Base page object that records its document, page index, rotation and damage flag, and keeps a
 * manual reference count through retain and release. The document manager is fetched from the
 * display registered for the document's file id.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.model;

import com.nj.wellsign.young.verticalScreen.hq.doc.manager.DM_DocMgr;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;

public class DM_Page {

    private App mApp;
    protected int mRotate;                 //页对象  页旋转角度
    protected boolean mIsDamaged;        //页对象  是否已破损

    private DM_DocMgr mDocMananger;
    private DM_Document mDmDocument;
    private int mRefCount;                  //页对象  引用对数
    private int mPageIndex;                 //页对象  页位置

    public DM_Page(DM_Document doc, int index) {
        mApp = App.instance();
        mDocMananger = (DM_DocMgr) mApp.getRead(null, doc.mFileId).getDocMgr();
        mDmDocument = doc;
        // The count starts at zero, so isExpiried is true until the first retain.
        mRefCount = 0;
        mPageIndex = index;
        // A new page starts out marked as damaged.
        mIsDamaged = true;
    }

    public int getRefCount() {
        return mRefCount;
    }

    public void retain() {
        mRefCount += 1;
    }

    public void release() {
        // There is no lower bound: extra releases drive the count negative, and isExpiried still
        // reports that as expired.
        mRefCount -= 1;
    }

    public boolean isDamaged() {
        return mIsDamaged;
    }

    public boolean isExpiried() {
        return mRefCount <= 0;
    }

    /**
     * Empty hooks here, for subclasses to override.
     */
    public void onLoaded() {

    }

    public void unload() {

    }

    public int getRotate() {
        return mRotate;
    }

    public DM_Document getDocument() {
        return mDmDocument;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

}
