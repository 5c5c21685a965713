package com.nj.wellsign.young.verticalScreen.hq.display;

import com.nj.wellsign.sdk.verticalScreen.hq.display.IDisplayListener;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDM_DocManager;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.IAppTaskResult;
import com.nj.wellsign.young.verticalScreen.hq.manager.event.ILifecycleEventListener;

/**
 * Display controller
 * 
 */
public interface IDisplay {

    /**
     * 1 after construction and after every load, reset or close.
     */
    public int getState();

    /**
     * Get document manager, with document manager you can open/close documents.
     * 
     * @return document manager.
     */
    public  IDM_DocManager getDocMgr();

    /**
     * Get document viewer with the viewer you can view document.
     * 
     * @return document viewer.
     */
    public IDV_DocViewer getDocViewer();

    /**
     * The frame holding the document view and the attached activity.
     */
    public IMainForm getMainFrame();

    /**
     * Initialize
     */
    public void init();

    /***
     * This callback is called when the display can not recover when an
     * error happens.
     * 
     * @param error
     *            [in]Error type of an error.
     */
    public void onCannotHandledError(int error);

    /**
     * Open document file
     * 
     * @param descriptor
     *            [in] A descriptor for opening a document.
     */
    public int openDocument(DM_FileDescriptor descriptor);

    /** Open document file and report the outcome. */
    int openDocument(DM_FileDescriptor descriptor, IAppTaskResult<DM_Document, Integer, Integer> result);

    /**
     * Listeners receive the previous and new state on every changeState call, even when the two
     * are equal.
     */
    public boolean registerStateChangeListener(IDisplayListener listener);

    public boolean unregisterStateChangeListener(IDisplayListener listener);

    /**
     * Restarts the idle timer and notifies state listeners.
     */
    public void changeState(int state);
    
    /**
     * Listeners receive the attached activity's lifecycle calls; returns true.
     */
    public boolean registerLifecycleListener(ILifecycleEventListener listener);
    
    public boolean unregisterLifecycleListener(ILifecycleEventListener listener);

    /** Close and open a new document */
    void closeAndOpenDocument(String path, boolean isReadOnly, int layout);

    /** Close and save document */
    void closeAndSaveDocument(String path);

    /** Close document */
    void closeDocument(String path);

    /** Return to the previous activity */
    void backToPrevActivity();
}
