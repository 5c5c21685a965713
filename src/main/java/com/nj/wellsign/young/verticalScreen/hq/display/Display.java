/*
 * Connects a host Activity, a document manager and a document viewer that sits inside a MainForm.
 * It holds at most one open document at a time. mFileDescriptor tracks that document: the open
 * paths set it before starting an asynchronous load, and the close callbacks clear it when the
 * closed id matches. Each open or close goes through the doc manager with an AppTaskResult
 * callback. When that callback runs, it puts the document in the viewer or removes it, then
 * notifies the app event manager. Lifecycle callbacks are forwarded to registered listeners only
 * for the Activity attached to the MainForm, and the open methods refuse to run until onCreate has
 * attached one.
 */
package com.nj.wellsign.young.verticalScreen.hq.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;

import com.nj.wellsign.sdk.verticalScreen.hq.display.IDisplayListener;
import com.nj.wellsign.young.quill.jtar.data.VerticalBook;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDM_DocManager;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.AppTaskResult;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.IAppTaskResult;
import com.nj.wellsign.young.verticalScreen.hq.manager.event.ILifecycleEventListener;
import com.nj.wellsign.young.verticalScreen.hq.manager.event.IWorkTimerEventListener;
import com.nj.wellsign.young.verticalScreen.hq.manager.util.AppDmUtil;
import com.nj.wellsign.young.verticalScreen.pdflibrary.HQPDF;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.entrance.SignVerticalCallBack;

import java.util.ArrayList;

public class Display implements IDisplay, IWorkTimerEventListener {
    private MainForm mMainFrame;

    /**
     * Starts at 1. It is set back to 1 before each open and after each close, and other values
     * arrive only through changeState.
     */
    private int mState = 1;
    /**
     * The single tracked document, or null. The close callbacks null it when its id is null or
     * equals the closed id.
     */
    private DM_FileDescriptor mFileDescriptor;
    /**
     * Plain lists with no duplicate check. A listener added twice gets every callback twice, and
     * one unregister call removes only one copy.
     */
    private ArrayList<ILifecycleEventListener> mLifecycleEventList = new ArrayList<ILifecycleEventListener>();
    private ArrayList<IDisplayListener> mStateChangeEventList = new ArrayList<IDisplayListener>();
    private Context mContext;
    /**
     * Language code taken from the attached Activity's locale. It is captured on the first
     * onCreate and refreshed on each onResume, which needs it to be non-null already.
     */
    private String mLanguage;
    private IDM_DocManager mDocMgr;
    private IDV_DocViewer mDocViewer;

    private SignVerticalCallBack signVerticalCallBack;

    public void setSignVerticalCallBack(SignVerticalCallBack signVerticalCallBack) {
        this.signVerticalCallBack = signVerticalCallBack;
    }

    /**
     * The second MainForm argument is the negation of isPad(). The viewer's root layout must be a
     * DV_DocViewer, or the cast throws.
     */
    public Display() {
        mContext = App.instance().getApplicationContext();
        mDocMgr = IDM_DocManager.Factory.newInstance(this);
        mDocViewer = IDV_DocViewer.Factory.newInstance(this, mContext);
        mMainFrame = new MainForm(mContext, !App.instance().getDisplay().isPad());
        mMainFrame.addDocView((DV_DocViewer) mDocViewer.getRootLayout());
    }

    /**
     * Same wiring as the default constructor, but the MainForm is built inside the given parent
     * ViewGroup.
     */
    public Display(ViewGroup parent) {
        mContext = App.instance().getApplicationContext();
        mDocMgr = IDM_DocManager.Factory.newInstance(this);
        mDocViewer = IDV_DocViewer.Factory.newInstance(this, mContext);
        mMainFrame = new MainForm(mContext, parent);
        mMainFrame.addDocView((DV_DocViewer) mDocViewer.getRootLayout());
    }

    @Override
    public void init() {
        // Must run after construction, so that the form is set up and onIdleForALongTime starts
        // receiving work-timer events.
        mMainFrame.init();
        App.instance().getEventManager().registerWorkTimerEventListener(this);
    }

    public void init(String mLanguage) {
        mMainFrame.init(mLanguage);
        App.instance().getEventManager().registerWorkTimerEventListener(this);
    }

    @Override
    public boolean registerLifecycleListener(ILifecycleEventListener listener) {
        mLifecycleEventList.add(listener);
        // Always reports success, whether or not the listener was already registered.
        return true;
    }

    @Override
    public boolean unregisterLifecycleListener(ILifecycleEventListener listener) {
        mLifecycleEventList.remove(listener);
        return true;
    }

    @Override
    public boolean registerStateChangeListener(IDisplayListener listener) {
        mStateChangeEventList.add(listener);
        return true;
    }

    @Override
    public boolean unregisterStateChangeListener(IDisplayListener listener) {
        mStateChangeEventList.remove(listener);
        return true;
    }

    @Override
    public MainForm getMainFrame() {
        return mMainFrame;
    }

    @Override
    public IDV_DocViewer getDocViewer() {
        return mDocViewer;
    }

    @Override
    public IDM_DocManager getDocMgr() {
        return mDocMgr;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void changeState(int state) {
        // Every state change counts as an interaction and restarts the timer before any listener
        // is told.
        App.instance().getEventManager().triggerInteractTimer();
        int oldState = mState;
        mState = state;
        // Listeners are called even when the state does not change. For example, changeState(1)
        // while mState is already 1 still delivers (1, 1).
        for (IDisplayListener listener : mStateChangeEventList) {
            listener.onStateChanged(oldState, state);
        }
    }

    /**
     * Goes through changeState, so listeners are notified and the interaction timer restarts.
     */
    void _resetStatusAfterClose() {
        changeState(1);
    }

    void _resetStatusBeforeOpen() {
        // Sets the field silently, with no listener call and no timer restart. For non-reflow
        // layouts, the successful open callback later calls changeState(1).
        mState = 1;
    }

    @Override
    public void backToPrevActivity() {
        // With nothing tracked or no Activity attached, closeAllDocuments either finishes the
        // attached Activity or closes the tracked document without saving.
        if (mFileDescriptor == null || mMainFrame.getAttachedActivity() == null) {
            closeAllDocuments();
        } else {
            {
                // A modified document stays open, and the back request returns without closing
                // anything.
                if (mDocViewer.getDocument() != null
                        && mDocViewer.getDocument().isModified()) {
                    return;
                }
                if (mDocViewer.getDocument() != null) {
                    // Sets the save operation to discard on the shown document's descriptor before
                    // the close that follows, which does not save.
                    mDocViewer.getDocument().getFileDescriptor().mDocSaveOp = DM_FileDescriptor.OP_DISCARD;
                }
                closeAllDocuments();
            }
        }

    }

    @Override
    public void onCannotHandledError(int errorCode) {
        closeAllDocuments();
    }

    public void onCreate(Activity act, Bundle savedInstanceState) {
        // When a different Activity is already attached, each listener first gets onDestroy, with
        // the incoming act as its argument. The new Activity is then attached and gets onCreate.
        if (mMainFrame.getAttachedActivity() != null && mMainFrame.getAttachedActivity() != act) {
            for (ILifecycleEventListener listener : mLifecycleEventList) {
                listener.onDestroy(act);
            }
        }
        // Only the first onCreate sets the language. Later changes are picked up in onResume.
        if (mLanguage == null) {
            mLanguage = act.getResources().getConfiguration().locale
                    .getLanguage();
        }
        mMainFrame.setAttachedActivity(act);
        for (ILifecycleEventListener listener : mLifecycleEventList) {
            listener.onCreate(act, savedInstanceState);
        }
    }

    public void onStart(Activity act) {
        // Callbacks from any Activity other than the attached one are ignored. The same guard
        // opens every lifecycle forwarder below.
        if (mMainFrame.getAttachedActivity() != act) return;
        for (ILifecycleEventListener listener : mLifecycleEventList) {
            listener.onStart(act);
        }
    }

    public void onPause(Activity act) {
        if (mMainFrame.getAttachedActivity() != act) return;
        for (ILifecycleEventListener listener : mLifecycleEventList) {
            listener.onPause(act);
        }
    }

    public void onResume(Activity act) {
        if (mMainFrame.getAttachedActivity() != act) return;
        for (ILifecycleEventListener listener : mLifecycleEventList) {
            listener.onResume(act);
        }
        // Refreshes the stored language after the listeners run. This throws if onCreate never set
        // mLanguage.
        String language = act.getResources().getConfiguration().locale.getLanguage();
        if (!mLanguage.equals(language)) {
            mLanguage = language;
        }
    }

    protected void onStop(Activity act) {
        if (mMainFrame.getAttachedActivity() != act) return;
        for (ILifecycleEventListener listener : mLifecycleEventList) {
            listener.onStop(act);
        }
        if (mDocViewer.getDocument() != null && mDocViewer.getDocument().getDocumentInfo() != null) {
            boolean isCache = mDocViewer.getDocument().getFileDescriptor().mFileCanModify;
        }
    }

    /**
     * Order: listeners, then timer unregistration, then detach. Only after that is the tracked
     * document closed with saving and closeAllDocuments called. Because the Activity is already
     * detached, neither call nor the close callbacks can finish it at this point.
     */
    protected void onDestroy(Activity act) {
        if (mMainFrame.getAttachedActivity() != act) {
            return;
        }
        for (ILifecycleEventListener listener : mLifecycleEventList) {
            listener.onDestroy(act);
        }
        App.instance().getEventManager().unregisterWorkTimerEventListener(this);
        mMainFrame.setAttachedActivity(null);
        if (mFileDescriptor != null) {
            closeAndSavePreDocument();
        }
        closeAllDocuments();
    }

    protected void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        if (mMainFrame.getAttachedActivity() != act) {
            return;
        }
    }

    public void onConfigurationChanged(Activity act, Configuration newConfig) {
        if (mMainFrame.getAttachedActivity() != act) return;
    }

    public boolean onKeyDown(Activity act, int keyCode, KeyEvent event) {
        if (mMainFrame.getAttachedActivity() != act) {
            return false;
        }
        // Only the first key-down of a back press is handled. Auto-repeats from a held key fall
        // through and return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backToPrevActivity();
            return true;
        }

        return false;
    }

    public boolean onPrepareOptionsMenu(Activity act, Menu menu) {
        if (mMainFrame.getAttachedActivity() != act) {
            return false;
        }

        // The menu is offered only while the viewer holds a document.
        return mDocViewer.getDocument() != null;
    }

    @Override
    public void onIdleForALongTime() {
        // Whether or not the viewer shows the tracked document, the method only restarts the
        // interaction timer.
        if (!(mDocViewer.getDocument() != null && mFileDescriptor != null && mFileDescriptor == mDocViewer.getDocument().getFileDescriptor())) {
            App.instance().getEventManager().triggerInteractTimer();
            return;
        }
        App.instance().getEventManager().triggerInteractTimer();
    }


    /**
     * A fresh status with library defaults. The open paths overwrite only its layout.
     */
    private IDV_DocViewer.ReadingStatus newDefaultReadingStatus() {
        IDV_DocViewer.ReadingStatus readingStatus = new IDV_DocViewer.ReadingStatus();
        return readingStatus;
    }

    @Override
    public void closeDocument(String fileId) {
        _closeDocument(fileId, false);
    }

    @Override
    public void closeAndSaveDocument(String fileId) {
        _closeDocument(fileId, true);
    }

    @Override
    public int openDocument(DM_FileDescriptor fileDescriptor) {
        // Returns 9 and changes nothing when no Activity is attached. Opening the same path again
        // returns 0 without reloading. fileDescriptor and the tracked mFilePath must be non-null.
        if (mMainFrame.getAttachedActivity() == null) {
            return 9;
        }
        if (mFileDescriptor != null && mFileDescriptor.mFilePath.equals(fileDescriptor.mFilePath)) {
            return 0;
        }
        // The previous document is closed through the saving path. Its callback clears
        // mFileDescriptor only when the tracked id is null or equals the closed id, so the new
        // descriptor needs a different, non-null id to survive.
        if (mFileDescriptor != null) {
            closeAndSavePreDocument();
        }
        // The field must be assigned before _openDocument, which drops any descriptor that is not
        // the current one.
        mFileDescriptor = fileDescriptor;
        _openDocument(mFileDescriptor);
        return 0;

    }

    @Override
    public int openDocument(final DM_FileDescriptor fileDescriptor,
                            final IAppTaskResult<DM_Document, Integer, Integer> result) {
        if (mMainFrame.getAttachedActivity() == null) {
            return 9;
        }
        if (mFileDescriptor != null && mFileDescriptor.mFilePath.equals(fileDescriptor.mFilePath)) {
            return 0;
        }
        if (mFileDescriptor != null) {
            closeAndSavePreDocument();
        }
        mFileDescriptor = fileDescriptor;

        _openDocument(mFileDescriptor, new AppTaskResult<DM_Document, Integer, Integer>() {
            @Override
            public void onResult(boolean success, DM_Document data, Integer errcode,
                                 Integer param) {
                // On failure the descriptor is forgotten so the same path can be tried again.
                // Unlike the single-argument path, openDocumentFailed is not called, so the
                // Activity stays open.
                if (!success) {
                    mFileDescriptor = null;
                }
                if (result != null) {
                    result.onResult(success, success ? data : null, errcode, param);
                }
            }

        });
        return 0;
    }

    /**
     * Skips the same-path check. The previous document is released without saving and without
     * finishing the Activity, and the replacement is always writable and carries the caller's file
     * id.
     */
    void closeAndOpenDocument(String path, String fileId, int layout) {
        if (mMainFrame.getAttachedActivity() == null) return;
        if (mFileDescriptor != null) {
            _releaseDocument(mFileDescriptor.mFileId);
        }
        mFileDescriptor = new DM_FileDescriptor();
        mFileDescriptor.mLayout = layout;
        mFileDescriptor.mFileId = fileId;
        mFileDescriptor.mFilePath = path;
        mFileDescriptor.mFileCanModify = true;
        mFileDescriptor.mDocOpenType = 1;

        _openDocument(mFileDescriptor);

    }

    /**
     * Switches documents. Each call gets a fresh random id, so the pending release callback, which
     * matches on the old id, leaves the new descriptor in place.
     */
    @Override
    public void closeAndOpenDocument(String path, boolean isReadOnly, int layout) {
        if (mMainFrame.getAttachedActivity() == null) {
            Log.e("switchHQFile", "mMainFrame.getAttachedActivity() == null");
            return;
        } else {
            Log.e("switchHQFile", "mMainFrame.getAttachedActivity() != null");
        }
        if (mFileDescriptor != null) {
            _releaseDocument(mFileDescriptor.mFileId);
            Log.e("switchHQFile", "mFileDescriptor != null");
        } else {
            Log.e("switchHQFile", "mFileDescriptor == null");
        }
        mFileDescriptor = new DM_FileDescriptor();
        mFileDescriptor.mFileId = AppDmUtil.randomUUID("");
        // The new id is also recorded through Constant.setmFileId.
        Constant.setmFileId(mFileDescriptor.mFileId);
        mFileDescriptor.mFilePath = path;
        // Read-only files get a descriptor that cannot be modified.
        mFileDescriptor.mFileCanModify = !isReadOnly;
        mFileDescriptor.mDocOpenType = 1;
        mFileDescriptor.mLayout = layout;

        _openDocument(mFileDescriptor);
    }

    /**
     * Closes the tracked document through the saving path. It does nothing when no descriptor is
     * tracked.
     */
    void closeAndSavePreDocument() {
        DM_FileDescriptor dm = mFileDescriptor;
        if (null != dm) {
            DM_Document doc = mDocViewer.getDocument();
            if (doc != null && doc.isOpened() && doc.isModified()) {
                if (!doc.canModifyFile() && doc.canSaveAsFile()
                        && doc.getFileDescriptor().mFileId.equals(dm.mFileId)) {
                    int saveOp;
                    saveOp = dm.mDocSaveOp;
                    if (saveOp == DM_FileDescriptor.OP_SAVEAS) {

                    }
                }
            }
            _closeDocument(dm.mFileId, true);
        }
    }

    /**
     * With a tracked document, it closes without saving and leaves finishing the Activity to the
     * close callback, which does so only when MainForm's close flag is set. With none tracked, it
     * finishes the attached Activity at once.
     */
    private void closeAllDocuments() {
        if (mFileDescriptor != null) {
            _closeDocument(mFileDescriptor.mFileId, false);
        } else if (mMainFrame.getAttachedActivity() != null) {
            mMainFrame.getAttachedActivity().finish();
        }
    }


    void _openDocument(final DM_FileDescriptor descriptor) {
        // Drops calls for any descriptor other than the current one, so a stale open after a
        // switch does nothing.
        if (descriptor != mFileDescriptor) {
            Log.e("switchHQFile", "descriptor != mFileDescriptor");
            return;
        }
        Log.e("switchHQFile", "descriptor == mFileDescriptor");
        _resetStatusBeforeOpen();
        final IDV_DocViewer.ReadingStatus rdStatus = newDefaultReadingStatus();
        // The descriptor's layout seeds the reading status. The reflow layout skips the
        // changeState(1) after a successful open.
        rdStatus.mLayout = descriptor.mLayout;
        // On success the viewer gets the document along with the seeded status, and the event
        // manager reports it opened. On failure, openDocumentFailed finishes the Activity and
        // reports the error, while mFileDescriptor stays set.
        mDocMgr.openDocument(descriptor, new AppTaskResult<DM_Document, Integer, Integer>() {
            @Override
            public void onResult(boolean success, final DM_Document document, final Integer errcode, final Integer param) {
                if (!success) {
                    Log.e("switchHQFile", "openDocument failed error:" + errcode);
                    openDocumentFailed(descriptor, errcode, param);
                } else {
                    Log.e("switchHQFile", "openDocument success");
                    mDocViewer.setDocument(document, rdStatus);
                    if (rdStatus.mLayout != IDV_DocViewer.PAGELAYOUT_REFLOW) {
                        changeState(1);
                    }
                    App.instance().getEventManager().onDocumentOpened(
                            document, errcode, param);
                }
            }
        });

    }

    /**
     * Reports to the caller first, passing null data on failure, and only then updates the viewer.
     * On failure it neither finishes the Activity nor raises onDocumentOpenFailed.
     */
    void _openDocument(final DM_FileDescriptor descriptor, final IAppTaskResult<DM_Document, Integer, Integer> result) {
        if (descriptor != mFileDescriptor) {
            Log.e("switchHQFile", "descriptor != mFileDescriptor");
            return;
        }
        Log.e("switchHQFile", "descriptor == mFileDescriptor");
        _resetStatusBeforeOpen();
        final IDV_DocViewer.ReadingStatus rdStatus = newDefaultReadingStatus();
        rdStatus.mLayout = descriptor.mLayout;
        mDocMgr.openDocument(descriptor, new AppTaskResult<DM_Document, Integer, Integer>() {
            @Override
            public void onResult(boolean success, final DM_Document document,
                                 final Integer errcode, final Integer param) {
                if (result != null) {
                    result.onResult(success, success ? document : null, errcode, param);
                }
                if (!success) {
                    Log.e("switchHQFile", "openDocument failed error:" + errcode);
                } else {
                    Log.e("switchHQFile", "openDocument success");
                    mDocViewer.setDocument(document, rdStatus);
                    if (rdStatus.mLayout != IDV_DocViewer.PAGELAYOUT_REFLOW) {
                        changeState(1);
                    }
                    App.instance().getEventManager().onDocumentOpened(
                            document, errcode, param);
                }

            }
        });
    }

    void _closeDocument(final String fileId, final boolean doSave) {
        // before close document, get current status.
        final IDV_DocViewer.ReadingStatus rdStatus = mDocViewer.getReadingStatus();
        // The manager closes the document asynchronously. _resetStatusAfterClose at the end runs
        // right after the request is issued, not from the callback.
        if (doSave) {
            mDocMgr.closeAndSaveDocument(fileId, new AppTaskResult<DM_Document, Integer, Integer>() {

                @Override
                public void onResult(boolean success, DM_Document data,
                                     Integer errcode, Integer param) {
                    try {
                        // The viewer is cleared only if it still shows the closed document, so a
                        // document set in the meantime is kept.
                        if (mDocViewer.getDocument() == data && null != data) {
                            mDocViewer.setDocument(null, null);
                        }
                        // A tracked id that is non-null and different means another document has
                        // already replaced this one, so it is kept.
                        if (mFileDescriptor != null) {
                            if (mFileDescriptor.mFileId == null) {
                                mFileDescriptor = null;
                            } else if (mFileDescriptor.mFileId.equals(fileId)) {
                                mFileDescriptor = null;
                            }
                            // Runs whenever a descriptor was tracked when this callback started,
                            // even if it was just nulled above. It clears the images and strokes
                            // on every page of the overlay book. The overlay must be an
                            // HQ_OverlayView, or the cast throws and the catch below swallows it.
                            if (mMainFrame.getOverlayView() != null) {
                                VerticalBook verticalBook = ((HQ_OverlayView) mMainFrame.getOverlayView()).getBook();
                                if (verticalBook != null) {
                                    for (int i = 0; i < verticalBook.pagesSize(); i++) {
                                        verticalBook.getPage(i).images.clear();
                                        verticalBook.getPage(i).strokes.clear();
                                    }
                                }
                            }
                        }
                        App.instance().getEventManager().onDocumentClosed(data,
                                errcode, param);

                        // On the saving path, the Activity is finished whenever one is attached
                        // and MainForm's close flag is set, even with no descriptor tracked.
                        if (mMainFrame.getAttachedActivity() != null && mMainFrame.getCloseAttachedActivity())
                            mMainFrame.getAttachedActivity().finish();

                        // Runs after the close is broadcast. Any exception anywhere in this
                        // callback is printed and swallowed.
                        HQPDF.closeDocument();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // The non-saving close skips the overlay cleanup and HQPDF.closeDocument(). It
            // finishes the Activity only if a descriptor was tracked when the callback began.
            mDocMgr.closeDocument(fileId, new AppTaskResult<DM_Document, Integer, Integer>() {

                @Override
                public void onResult(boolean success, DM_Document data,
                                     Integer errcode, Integer param) {
                    try {
                        if (mDocViewer.getDocument() == data && null != data) {
                            mDocViewer.setDocument(null, null);

                        }
                        if (mFileDescriptor != null) {
                            if (mFileDescriptor.mFileId == null) {
                                mFileDescriptor = null;
                            } else if (mFileDescriptor.mFileId.equals(fileId)) {
                                mFileDescriptor = null;
                            }
                            if (mMainFrame.getAttachedActivity() != null && mMainFrame.getCloseAttachedActivity())
                                mMainFrame.getAttachedActivity().finish();
                        }
                        App.instance().getEventManager().onDocumentClosed(data,
                                errcode, param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        _resetStatusAfterClose();
    }

    /**
     * Closes without saving, like the non-saving close, but never finishes the Activity. The
     * switch methods use it so the host stays up while the next document loads.
     */
    void _releaseDocument(final String fileId) {
        mDocMgr.closeDocument(fileId, new AppTaskResult<DM_Document, Integer, Integer>() {
            @Override
            public void onResult(boolean success, DM_Document data,
                                 Integer errcode, Integer param) {
                try {
                    if (mDocViewer.getDocument() == data && null != data) {
                        mDocViewer.setDocument(null, null);
                    }
                    if (mFileDescriptor != null) {
                        if (mFileDescriptor.mFileId == null) {
                            mFileDescriptor = null;
                        } else if (mFileDescriptor.mFileId.equals(fileId)) {
                            mFileDescriptor = null;
                        }
                    }
                    App.instance().getEventManager().onDocumentClosed(data,
                            errcode, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        _resetStatusAfterClose();
    }

    /**
     * Finishes the attached Activity before broadcasting the failure. mFileDescriptor is left as
     * it was.
     */
    public void openDocumentFailed(DM_FileDescriptor descriptor, int errcode, int param) {
        if (mMainFrame.getAttachedActivity() != null) {
            Log.e("switchHQFile", "finish");
            mMainFrame.getAttachedActivity().finish();
        }
        App.instance().getEventManager().onDocumentOpenFailed(descriptor, errcode, param);
    }
}
