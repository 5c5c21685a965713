package com.nj.wellsign.young.verticalScreen.hq.doc;

/**
 * Describes a document to open: its id and path, how to open it and what to do with changes.
 */
public class DM_FileDescriptor {
    /** Save the changes into the file. */
    public static final int OP_SAVE = 0;
    /** Save the changes as another file. */
    public static final int OP_SAVEAS = 1;
    /** Drop the changes. */
    public static final int OP_DISCARD = 2;

    public String mFileId;
    public String mFilePath;
    /** Another way to reach the file than its path; null means the path is used. */
    public Object mFileAccess;
    public String mDocOpenPassword;
    /** 1 for PDF, 3 for OFD. */
    public int mDocOpenType = 1;
    public int mLayout;
    public boolean mFileCanModify = true;
    public boolean mDocIsModified;
    public int mDocSaveOp = OP_SAVE;
}
