package com.nj.wellsign.sdk.verticalScreen.hq.doc.model;

import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;

/**
 * An opened document as the document manager keeps it.
 */
public abstract class DM_Document {
    protected DM_FileDescriptor mFileDescriptor;
    protected boolean mModified;

    protected DM_Document(DM_FileDescriptor fileDescriptor) {
        mFileDescriptor = fileDescriptor;
    }

    public DM_FileDescriptor getFileDescriptor() {
        return mFileDescriptor;
    }

    public abstract int getPageCount();

    public abstract boolean isOpened();

    /** The document's information (its metadata); null while it is not open. */
    public abstract Object getDocumentInfo();

    public boolean isModified() {
        return mModified;
    }

    public void setModified(boolean modified) {
        mModified = modified;
    }

    /** Changes may be written into the file itself. */
    public boolean canModifyFile() {
        return mFileDescriptor != null && mFileDescriptor.mFileCanModify;
    }

    /** Changes may be written into another file. */
    public boolean canSaveAsFile() {
        return mFileDescriptor != null && mFileDescriptor.mDocSaveOp == DM_FileDescriptor.OP_SAVEAS;
    }
}
