/*
 * Declares what a reader offers the document manager and viewer made for it: its parts, a numeric
 * state whose changes go to state listeners, opening and closing documents by descriptor or file
 * id, and its activity's lifecycle.
 */
package com.nj.wellsign.sdk.verticalScreen.hq.display;

import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.IDM_DocManager;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.IAppTaskResult;
import com.nj.wellsign.young.verticalScreen.hq.manager.event.ILifecycleEventListener;

/**
 * A reader: the document manager, the viewer and the form that shows them, for one activity.
 */
public interface IDisplay {
    void init();

    int getState();

    void changeState(int newState);

    IDM_DocManager getDocMgr();

    /**
     * DM_DocMgr casts this result to DV_DocViewer and opens files through its mDocOpt, so an
     * implementation used with DM_DocMgr must return a DV_DocViewer.
     */
    IDV_DocViewer getDocViewer();

    MainForm getMainFrame();

    /**
     * DV_DocViewer.openDocument delegates here.
     */
    int openDocument(DM_FileDescriptor newFile);

    int openDocument(DM_FileDescriptor newFile, IAppTaskResult<DM_Document, Integer, Integer> result);

    /**
     * fileId is the descriptor's mFileId, the key under which DM_DocMgr keeps the open document.
     */
    void closeDocument(String fileId);

    void closeAndSaveDocument(String fileId);

    void closeAndOpenDocument(String filePath, boolean isContentFile, int layout);

    void closeAndOpenDocument(String filePath, boolean isContentFile, int layout,
                              IAppTaskResult<DM_Document, Integer, Integer> result);

    void backToPrevActivity();

    void onCannotHandledError(int code);

    boolean registerLifecycleListener(ILifecycleEventListener listener);

    boolean unregisterLifecycleListener(ILifecycleEventListener listener);

    boolean registerStateChangeListener(IDisplayListener listener);

    boolean unregisterStateChangeListener(IDisplayListener listener);
}
