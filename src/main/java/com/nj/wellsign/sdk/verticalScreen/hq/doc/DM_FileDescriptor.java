package com.nj.wellsign.sdk.verticalScreen.hq.doc;

/**
 * Describes a document to open: its id and path, how to open it and what to do with changes.
 */
public class DM_FileDescriptor {
    /** Save the changes as another file. */
    public static final int OP_SAVEAS = 1;
    /** Drop the changes. */
    public static final int OP_DISCARD = 2;

    public String mFileId;
    public String mFilePath;
    /** 1 for PDF. */
    public int mDocOpenType = 1;
    public int mLayout;
    public boolean mFileCanModify = true;
    /** What to do with the changes when the document closes; 0 saves them into the file. */
    public int mDocSaveOp = 0;
}
