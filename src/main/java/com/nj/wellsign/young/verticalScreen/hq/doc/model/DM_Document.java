/*
 * Abstract base for a document: it keeps the file id, the document manager taken from the display
 * registered for that id, and the file descriptor, along with page count, info, security and form
 * fields that subclasses fill in. Subclasses supply open and closed state, page objects, the
 * password, save and modify capabilities, and asynchronous page rendering. setModified records the
 * dirty flag and notifies the app event manager only when the flag actually changes.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.model;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.young.verticalScreen.hq.doc.manager.DM_DocMgr;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.IAppTaskResult;

import java.util.ArrayList;

public abstract class DM_Document {

    public String mFileId;
    protected DM_DocMgr mDocMgr;
    protected DM_FileDescriptor mFileDescriptor;
    protected App mApp;

    /**
     * App must already hold a display for fileId, because its doc manager is fetched and cast
     * during construction.
     */
    public DM_Document(String fileId) {
        mFileId = fileId;
        mApp = App.instance();
        mDocMgr = (DM_DocMgr) mApp.getRead(null, fileId).getDocMgr();
        mIdArray = new ArrayList<byte[]>();
    }

    public String getFileId() {
        return mFileDescriptor.mFileId;
    }

    public abstract boolean isOpened();

    public abstract boolean isClosed();

    public abstract DM_Page getPage(int pageNo);

    public abstract String getPassword();

    public abstract boolean canSaveAsFile();

    public int getPageCount() {
        return mPageCount;
    }

    public DocumentInfo getDocumentInfo() {
        return mDocInfo;
    }

    public ArrayList<byte[]> getIdArray() {
        return mIdArray;
    }

    public boolean isModified() {
        return mModified;
    }

    /**
     * Returns the previous flag so a caller can restore it; passing the value already held sends
     * no event.
     */
    public boolean setModified(boolean modified) {
        boolean oldModified = mModified;
        mModified = modified;

        if (mFileDescriptor != null)
            mFileDescriptor.mDocIsModified = true;

        if (modified != oldModified) {
            App.instance().getEventManager().onDocumentModified(this);
        }

        return oldModified;
    }

    public DM_FileDescriptor getFileDescriptor() {
        return mFileDescriptor;
    }

    public void setFileDescriptor(DM_FileDescriptor fileDescriptor) {
        mFileDescriptor = fileDescriptor;
    }

    /**
     * The rendered bitmap arrives through taskResult rather than as a return value.
     */
    public abstract void renderPage(int pageNo, int width, int height, int startX, int startY, int sizeX, int sizeY, IAppTaskResult<Bitmap, Void, Void> taskResult);


    public abstract boolean canModifyFile();

    public abstract boolean haveModifyTasks();


    protected boolean mModified;
    protected ArrayList<byte[]> mIdArray;
    /**
     * Int-keyed page store that is not created in this class, so a subclass must assign it before
     * use.
     */
    protected SparseArray<DM_Page> mPageInfos;
    protected int mPageCount;
    protected DocumentInfo mDocInfo;
    protected int mHaveXfaForm;
    protected int mHaveForm;
    protected int mSecurityPermissions;
    protected int mOrigPermissions;
    protected int mSecurityType;
    protected int mSignPermissions;
    protected boolean mIsOwner;
    protected String mSecurityName;


    public static class DocumentInfo {
        public String mFilePath;

        public int mFileSize;
        public String mSubject;
        public String mAuthor;
        public String mCreateTime;
        public String mModTime;

    }
}
