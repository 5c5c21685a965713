/*
 * Coordinates one document session for a signing screen. It owns a document manager, a document
 * viewer and a main form that hosts the viewer, and it tracks the descriptor currently in play in
 * mFileDescriptor. Open and close requests go to the document manager with callbacks. Those
 * callbacks install or clear the viewer's document, clear mFileDescriptor when its id matches, and
 * report to the app event manager. Activity lifecycle calls reach the registered lifecycle
 * listeners only when they come from the activity attached to the main form. State changes reach
 * display listeners through changeState.
 */
package com.nj.wellsign.sdk.verticalScreen.hq.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;

import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.young.wellsignsdk.entrance.SignVerticalCallBack;
import com.nj.wellsign.sdk.quill.data.book.AnnotatedBook;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.IDM_DocManager;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.manager.App;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.AppTaskResult;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.IAppTaskResult;
import com.nj.wellsign.young.verticalScreen.hq.manager.event.ILifecycleEventListener;
import com.nj.wellsign.young.verticalScreen.hq.manager.event.IWorkTimerEventListener;
import com.nj.wellsign.young.verticalScreen.hq.manager.util.AppDmUtil;
import com.nj.wellsign.sdk.verticalScreen.pdflibrary.HQPDF;

import java.util.ArrayList;

public class Display implements IDisplay, IWorkTimerEventListener{
    /**
     * Application context taken from App rather than from an activity, so it outlives the
     * activities that attach and detach through onCreate and onDestroy.
     */
    private final Context mContext;

    /**
     * Display state. It starts at 1 and is written to 1 directly before each open and through
     * changeState after each close. Any other value comes only from outside callers of
     * changeState.
     */
    private int mState;

    private IDM_DocManager mDocMgr;
    private IDV_DocViewer mDocViewer;
    private MainForm mMainFrame;
    /**
     * Descriptor of the document in play. _openDocument and onIdleForALongTime compare it by
     * reference, so assigning a new object makes an earlier pending open return early. Close
     * callbacks set it to null when its id is null or equals the closed id.
     */
    private DM_FileDescriptor mFileDescriptor;

    /**
     * Lifecycle listeners are called in registration order. Duplicates are allowed, so a listener
     * registered twice is called twice.
     */
    private ArrayList<ILifecycleEventListener> mLifecycleEventList;
    private ArrayList<IDisplayListener> mStateChangeEventList;

    /**
     * Locale language, recorded on the first onCreate and read by onResume, so onCreate has to run
     * before onResume.
     */
    private String mLanguage;
    private SignVerticalCallBack signVerticalCallBack;
    /**
     * Builds the manager and viewer with this display as owner, then a main form whose flag is
     * true when the device is not a pad, and adds the viewer's root layout to it. The root layout
     * must be a DV_DocViewer or the cast throws.
     */
    public Display() {
        mState = 1;

        mLifecycleEventList = new ArrayList<ILifecycleEventListener>();
        mStateChangeEventList = new ArrayList<IDisplayListener>();

        mContext = App.instance().getApplicationContext();

        mDocMgr = IDM_DocManager.Factory.newInstance(this);
        mDocViewer = IDV_DocViewer.Factory.newInstance(this, mContext);
        mMainFrame = new MainForm(mContext, !App.instance().getDisplay().isPad());
        mMainFrame.addDocView((DV_DocViewer)mDocViewer.getRootLayout());
    }

    /**
     * Same wiring as the no-argument constructor, except that the main form is built inside the
     * caller's view group instead of choosing by device type.
     */
    public Display(ViewGroup view) {
        mState = 1;
        mLifecycleEventList = new ArrayList<ILifecycleEventListener>();
        mStateChangeEventList = new ArrayList<IDisplayListener>();

        mContext = App.instance().getApplicationContext();

        mDocMgr = IDM_DocManager.Factory.newInstance(this);
        mDocViewer = IDV_DocViewer.Factory.newInstance(this, mContext);
        mMainFrame = new MainForm(mContext, view);
        mMainFrame.addDocView((DV_DocViewer)mDocViewer.getRootLayout());
    }

    // for private functions
    private void closeAllDocuments() {
        // With a descriptor, the close without saving is left to the close callback, which may
        // finish the activity. Without one there is nothing to close, so the attached activity is
        // finished right here.
        if(mFileDescriptor != null) {
            final String fileId = mFileDescriptor.mFileId;
            _closeDocument(fileId, false);
        }
        else if(mMainFrame.getAttachedActivity() != null) {
            mMainFrame.getAttachedActivity().finish();
        }
    }

    // for private functions
    private IDV_DocViewer.ReadingStatus newDefaultReadingStatus() {
        // A fresh status with default fields; callers set only mLayout from the descriptor.
        IDV_DocViewer.ReadingStatus rdStatus = new IDV_DocViewer.ReadingStatus();
        return rdStatus;
    }

    // for private functions
    void _closeDocument(final String fileId, final boolean saveAsNewFile) {
        mDocViewer.getReadingStatus();

        // The save path also clears the overlay strokes and closes HQPDF, and it finishes the
        // activity whenever the form asks for that. The plain path finishes the activity only
        // while a descriptor was still set, and it leaves HQPDF alone.
        if(saveAsNewFile) {
            mDocMgr.closeAndSaveDocument(fileId, new AppTaskResult<DM_Document, Integer, Integer>() {
                @Override
                public void onResult(boolean successful, DM_Document docRef, Integer error, Integer errorExt) {
                    // An exception in the callback is printed and ends that callback, so a throw
                    // while clearing the viewer also skips the closed event and the finish step.
                    try {
                        // The viewer is detached only when it still shows the closed document; a
                        // different document shown there stays on screen.
                        if(mDocViewer.getDocument() == docRef && docRef != null) {
                            mDocViewer.setDocument(null, null);
                        }

                        // A descriptor with no id, or with the closed id, is dropped. A descriptor
                        // for another file, such as one set by a later open, survives.
                        if (mFileDescriptor != null) {
                            if (mFileDescriptor.mFileId == null) {
                                mFileDescriptor = null;
                            } else if (mFileDescriptor.mFileId.equals(fileId)) {
                                mFileDescriptor = null;
                            }

                            // The overlay book keeps its pages; only their pen strokes and
                            // mark pens are emptied. This happens only while a descriptor was
                            // still set.
                            if (mMainFrame.getOverlayView() != null) {
                                AnnotatedBook book = mMainFrame.getOverlayView().getBook();
                                if (book != null) {
                                    for (int i = 0; i < book.getPageCount(); i++) {
                                        book.getPage(i).strokes.clear();
                                        book.getPage(i).markPens.clear();
                                    }
                                }
                            }
                        }

                        App.instance().getEventManager().onDocumentClosed(docRef, error, errorExt);

                        if (mMainFrame.getAttachedActivity() != null && mMainFrame.getCloseAttachedActivity()) {
                            mMainFrame.getAttachedActivity().finish();
                        }
                        // HQPDF is closed last, after the activity may already have been asked to
                        // finish.
                        HQPDF.closeDocument();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        else {
            mDocMgr.closeDocument(fileId, new AppTaskResult<DM_Document, Integer, Integer>() {
                @Override
                public void onResult(boolean successful, DM_Document docRef, Integer error, Integer errorExt) {
                    try {
                        if (mDocViewer.getDocument() == docRef && docRef != null) {
                            mDocViewer.setDocument(null, null);
                        }

                        if (mFileDescriptor != null) {
                            if (mFileDescriptor.mFileId == null)
                                mFileDescriptor = null;
                            else if (mFileDescriptor.mFileId.equals(fileId)) {
                                mFileDescriptor = null;
                            }
                            if (mMainFrame.getAttachedActivity() != null && mMainFrame.getCloseAttachedActivity()) {
                                mMainFrame.getAttachedActivity().finish();
                            }
                        }

                        App.instance().getEventManager().onDocumentClosed(docRef, error, errorExt);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }

        // Runs right after the close request is issued rather than from its callback, so state
        // listeners hear the change to 1 even if the manager completes the close later.
        _resetStatusAfterClose();
    }

    // for private functions
    void _openDocument(final DM_FileDescriptor descriptor) {
        // Only the current descriptor object may be opened. If another open or a close replaced
        // mFileDescriptor before this call, the stale request just logs and returns.
        if (descriptor != mFileDescriptor) {
            Log.e("switchHQFile", "descriptor != mFileDescriptor");
            return;
        }
        Log.e("switchHQFile", "descriptor == mFileDescriptor");

        // State is cleared before the open request is issued, independent of its outcome.
        _resetStatusBeforeOpen();

        final IDV_DocViewer.ReadingStatus rdStatus = newDefaultReadingStatus();
        rdStatus.mLayout = descriptor.mLayout;

        mDocMgr.openDocument(descriptor, new AppTaskResult<DM_Document, Integer, Integer>() {
            @Override
            public void onResult(boolean successful, DM_Document docRef, Integer error, Integer errorExt) {
                if (successful) {
                    Log.e("switchHQFile", "openDocument success");
                    mDocViewer.setDocument(docRef, rdStatus);
                    // With layout 3, changeState is skipped: listeners are not told and the
                    // interaction timer is not triggered, and state keeps the 1 written before the
                    // open unless something changed it meanwhile. With any other layout, listeners
                    // are notified with new state 1.
                    if (rdStatus.mLayout != 3)
                        changeState(1);
                    App.instance().getEventManager().onDocumentOpened(docRef, error, errorExt);
                } else {
                    Log.e("switchHQFile", "openDocument failed error:" + error);
                    // A failure here finishes the attached activity and reports the failure. The
                    // overload that takes a result callback does neither.
                    openDocumentFailed(descriptor, error, errorExt);
                }
            }
        });
    }

    // for private functions
    void _releaseDocument(final String fileId) {
        // Like the plain close path of _closeDocument, but it never finishes the activity, so the
        // display stays up for a following open.
        mDocMgr.closeDocument(fileId, new AppTaskResult<DM_Document, Integer, Integer>() {
            @Override
            public void onResult(boolean successful, DM_Document docRef, Integer error, Integer errorExt) {
                try {
                    if (mDocViewer.getDocument() == docRef && docRef != null) {
                        mDocViewer.setDocument(null, null);
                    }

                    if (mFileDescriptor != null) {
                        if (mFileDescriptor.mFileId == null)
                            mFileDescriptor = null;
                        else if (mFileDescriptor.mFileId.equals(fileId)) {
                            mFileDescriptor = null;
                        }
                    }

                    App.instance().getEventManager().onDocumentClosed(docRef, error, errorExt);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // As in _closeDocument, the reset does not wait for the close callback.
        _resetStatusAfterClose();
    }

    // for private functions
    void _resetStatusAfterClose() {
        // Goes through changeState, so the interaction timer is triggered and state listeners are
        // told.
        changeState(1);
    }

    // for private functions
    void _resetStatusBeforeOpen() {
        // Writes the field directly, unlike _resetStatusAfterClose, so no listener sees this step.
        mState = 1;
    }

    @Override
    public void backToPrevActivity() {
        // With a descriptor and an attached activity, a modified document blocks the back action
        // entirely. Otherwise the viewer's document, if there is one, is marked OP_DISCARD before
        // closeAllDocuments runs.
        if (mFileDescriptor != null && mMainFrame.getAttachedActivity() != null)
        {
            if (mDocViewer.getDocument() != null && mDocViewer.getDocument().isModified())
                return;

            if (mDocViewer.getDocument() != null)
                mDocViewer.getDocument().getFileDescriptor().mDocSaveOp = DM_FileDescriptor.OP_DISCARD;
            closeAllDocuments();
        }
        else
        {
            // Without a descriptor or without an attached activity, no modification check is made.
            closeAllDocuments();
        }
    }

    @Override
    public void changeState(int newState) {
        // The timer is triggered on every call, even when newState equals the current state.
        App.instance().getEventManager().triggerInteractTimer();

        int oldState = this.mState;
        this.mState = newState;

        // notify state changed.
        for (IDisplayListener listener : mStateChangeEventList)
        {
            // Listeners are called after mState is updated, so getState inside onStateChanged
            // already returns newState.
            listener.onStateChanged(oldState, newState);
        }
    }

    /**
     * Caller supplies the file id, and content becomes mFilePath. Unlike the public overloads,
     * this does not wait for the release callback before replacing mFileDescriptor and opening. It
     * returns silently when no activity is attached.
     */
    void closeAndOpenDocument(String content, String fileId, int layout) {
        if (mMainFrame.getAttachedActivity() == null)
            return;

        if (mFileDescriptor != null)
            _releaseDocument(mFileDescriptor.mFileId);

        mFileDescriptor = new DM_FileDescriptor();
        mFileDescriptor.mLayout = layout;
        mFileDescriptor.mFileId = fileId;
        mFileDescriptor.mFilePath = content;
        // Descriptors built here are always marked modifiable and use open type 1.
        mFileDescriptor.mFileCanModify = true;
        mFileDescriptor.mDocOpenType = 1;
        _openDocument(mFileDescriptor);
    }

    /**
     * Closes the current descriptor's document through the save path of _closeDocument; with no
     * descriptor it does nothing.
     */
    void closeAndSavePreDocument() {
        if (mFileDescriptor != null) {
            DM_Document doc = mDocViewer.getDocument();
            if (doc != null && doc.isOpened()) {
                // check modify
                if (doc.isModified() && !doc.canModifyFile() && doc.canSaveAsFile() &&
                        doc.getFileDescriptor().mFileId.equals(mFileDescriptor.mFileId)) {
                    // if the same file pre-opened
                    int mode = mFileDescriptor.mDocSaveOp;
                    if (mode == DM_FileDescriptor.OP_SAVEAS)
                    {
                    }
                }
            }
            _closeDocument(mFileDescriptor.mFileId, true);
        }
    }

    @Override
    public void closeAndSaveDocument(String fileId) {
        _closeDocument(fileId, true);
    }

    @Override
    public void closeDocument(String fileId) {
        _closeDocument(fileId, false);
    }

    @Override
    public IDM_DocManager getDocMgr() {
        return mDocMgr;
    }

    @Override
    public IDV_DocViewer getDocViewer() {
        return mDocViewer;
    }

    @Override
    public int getState() {
        return mState;
    }

    /**
     * Registers this display for work-timer events after the form is initialised; onDestroy
     * unregisters it again.
     */
    @Override
    public void init() {
        mMainFrame.init();
        App.instance().getEventManager().registerWorkTimerEventListener(this);
    }

    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Activity attachedActivity = mMainFrame.getAttachedActivity();
        if(attachedActivity != activity) {
            return;
        }
    }

    /**
     * Every error code leads to the same teardown, whatever its value.
     */
    @Override
    public void onCannotHandledError(int code) {
        closeAllDocuments();
    }

    public void onConfigurationChanged(Activity activity, android.content.res.Configuration newConfig) {
        Activity attachedActivity = mMainFrame.getAttachedActivity();
        if(attachedActivity != activity) {
             return ;
        }
    }

    /**
     * The activity is attached before onCreate is dispatched, so listeners can already read it
     * from the main form.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Activity attachedActivity = mMainFrame.getAttachedActivity();
        // When a different activity was attached, each lifecycle listener first receives
        // onDestroy, with the incoming activity as argument.
        if(attachedActivity != null && attachedActivity != activity) { // another activity was attached before
            for (ILifecycleEventListener listener : mLifecycleEventList) {
                listener.onDestroy(activity);
            }
        }

        // Only the first onCreate records the language; later ones keep the stored value until
        // onResume sees a change.
        if (null == mLanguage)
        {
            Configuration config = activity.getResources().getConfiguration();
            mLanguage = config.locale.getLanguage();
        }

        mMainFrame.setAttachedActivity(activity);

        for (ILifecycleEventListener listener : mLifecycleEventList)
            listener.onCreate(activity, savedInstanceState);
    }

    /**
     * Only the attached activity is torn down, in this order: listeners, timer listener,
     * detachment, then the document closes.
     */
    protected void onDestroy(Activity activity) {
        Activity attachedActivity = mMainFrame.getAttachedActivity();
        if(attachedActivity != activity) {
            return;
        }

        for (ILifecycleEventListener listener : mLifecycleEventList)
            listener.onDestroy(activity);
        App.instance().getEventManager().unregisterWorkTimerEventListener(this);

        // Detaching first means the close callbacks find no attached activity to finish, unless
        // another activity attaches in between.
        mMainFrame.setAttachedActivity(null);

        // A document still in play is closed through the save path before the general teardown.
        if(mFileDescriptor!=null){
            closeAndSavePreDocument();
        }
        closeAllDocuments();
    }

    /**
     * Whether or not the viewer shows the current descriptor, the only action is re-triggering the
     * interaction timer, so idling never closes a document here.
     */
    @Override
    public void onIdleForALongTime() {
        if (mDocViewer.getDocument() != null && mFileDescriptor != null && mFileDescriptor == mDocViewer.getDocument().getFileDescriptor())
        {
            App.instance().getEventManager().triggerInteractTimer();
        }
        else
        {
            App.instance().getEventManager().triggerInteractTimer();
        }
    }

    /**
     * Returns false for events from any activity other than the attached one.
     */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        Activity attachedActivity = mMainFrame.getAttachedActivity();
        if(attachedActivity != activity) {
            return false;
        }

        switch (keyCode)
        {
        // Only the first back event is consumed. Repeats and other keys return false, so the
        // activity handles them itself.
        case KeyEvent.KEYCODE_BACK:
            // handled by self.
            if (event.getRepeatCount() == 0)
            {
                backToPrevActivity();
                return true;
            }
            break;
        }

        return false;
    }

    public void onPause(Activity activity) {
        Activity attachedActivity = mMainFrame.getAttachedActivity();
        if(attachedActivity != activity) {
            return;
        }

        for (ILifecycleEventListener listener : mLifecycleEventList)
            listener.onPause(activity);
    }

    /**
     * True only for the attached activity while the viewer holds a document.
     */
    public boolean onPrepareOptionsMenu(Activity activity, Menu menu) {
        Activity attachedActivity = mMainFrame.getAttachedActivity();
        if(attachedActivity != activity) {
            return false;
        }

        if (mDocViewer.getDocument() != null)
            return true;

        return false;
    }

    /**
     * Listeners get onResume first; the stored language is refreshed afterwards.
     */
    public void onResume(Activity activity) {
        Activity attachedActivity = mMainFrame.getAttachedActivity();
        if(attachedActivity != activity) {
            return;
        }

        for (ILifecycleEventListener listener : mLifecycleEventList)
            listener.onResume(activity);

        String newLanguage;
        Configuration config = activity.getResources().getConfiguration();
        newLanguage = config.locale.getLanguage();

        // mLanguage must be non-null here, which a prior onCreate ensures.
        if (!mLanguage.equals(newLanguage)) {
            mLanguage = newLanguage;
        }
    }

    /**
     * As with onPause and onStop, only the attached activity's events reach the listeners.
     */
    public void onStart(Activity activity) {
        Activity attachedActivity = mMainFrame.getAttachedActivity();
        if(attachedActivity != activity) {
            return;
        }

        for (ILifecycleEventListener listener : mLifecycleEventList)
            listener.onStart(activity);
    }

    protected void onStop(Activity activity) {
        Activity attachedActivity = mMainFrame.getAttachedActivity();
        if(attachedActivity != activity) {
            return;
        }

        for (ILifecycleEventListener listener : mLifecycleEventList)
            listener.onStop(activity);

        boolean bFlushFile = false;
        if (mDocViewer.getDocument() != null && mDocViewer.getDocument().getDocumentInfo() != null)
        {
            bFlushFile = mDocViewer.getDocument().getFileDescriptor().mFileCanModify;
        }
    }

    /**
     * Without an attached activity, this returns 9 and nothing changes. If the current descriptor
     * has the same path, it returns 0 without reopening. With a different path, the previous
     * document is closed with saving, newFile becomes current, and the open starts. The current
     * descriptor's mFilePath must be non-null for the comparison.
     */
    @Override
    public int openDocument(DM_FileDescriptor newFile) {
        if (mMainFrame.getAttachedActivity() == null)
            return 9;

        if (mFileDescriptor != null && mFileDescriptor.mFilePath.equals(newFile.mFilePath))
            return 0;

        if (mFileDescriptor != null)
            closeAndSavePreDocument();

        mFileDescriptor = newFile;
        _openDocument(mFileDescriptor);
        return 0;
    }

    /**
     * Finishes the attached activity when there is one, then reports the failed descriptor to the
     * event manager even without an activity.
     */
    public void openDocumentFailed(DM_FileDescriptor newFile, int error, int errorExt) {
        if (mMainFrame.getAttachedActivity() != null) {
            Log.e("switchHQFile", "finish");
            mMainFrame.getAttachedActivity().finish();
        }

        App.instance().getEventManager().onDocumentOpenFailed(newFile, error, errorExt);
    }

    /**
     * Always returns true; this and the other register and unregister methods never reject a
     * listener.
     */
    @Override
    public boolean registerLifecycleListener(ILifecycleEventListener listener) {
        mLifecycleEventList.add(listener);
        return true;
    }

    @Override
    public boolean registerStateChangeListener(IDisplayListener listener) {
        mStateChangeEventList.add(listener);
        return true;
    }

    public void setSignVerticalCallBack(SignVerticalCallBack callBack){
        this.signVerticalCallBack = callBack;
    }

    @Override
    public boolean unregisterLifecycleListener(ILifecycleEventListener listener) {
        mLifecycleEventList.remove(listener);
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

    /**
     * Licence-taking variant of init, with the same timer registration.
     */
    public void init(String licence) {
        mMainFrame.init(licence);
        App.instance().getEventManager().registerWorkTimerEventListener(this);
    }

    /**
     * Same checks as the other openDocument. Here a failed open also clears mFileDescriptor and
     * the result receives a null document. The result is never called in the 9 and same-path
     * cases.
     */
    @Override
    public int openDocument(DM_FileDescriptor newFile,
                            final IAppTaskResult<DM_Document, Integer, Integer> result) {
        if (mMainFrame.getAttachedActivity() == null)
            return 9;

        if (mFileDescriptor != null && mFileDescriptor.mFilePath.equals(newFile.mFilePath))
            return 0;

        if (mFileDescriptor != null)
            closeAndSavePreDocument();

        mFileDescriptor = newFile;
        _openDocument(mFileDescriptor, new AppTaskResult<DM_Document, Integer, Integer>() {
            @Override
            public void onResult(boolean successful, DM_Document document, Integer error,
                                 Integer errorExt) {
                if (!successful)
                    mFileDescriptor = null;

                if (result != null) {
                    result.onResult(successful, successful ? document : null, error, errorExt);
                }
            }
        });

        return 0;
    }

    /**
     * Builds a fresh descriptor with a random id that is also saved through AppConfig. It is
     * modifiable only when isContentFile is false. When a document is current, the open waits for
     * the release callback.
     */
    @Override
    public void closeAndOpenDocument(
            final String filePath,
            final boolean isContentFile,
            final int layout) {

        if (mMainFrame.getAttachedActivity() == null) {
            Log.e("switchHQFile", "mMainFrame.getAttachedActivity() == null");
            return;
        }
        Log.e("switchHQFile", "mMainFrame.getAttachedActivity() != null");

        // close at first.
        // wait close document is finished.
        // open it after close it
        if(mFileDescriptor != null) {
            _releaseDocument(mFileDescriptor.mFileId, new AppTaskResult<DM_Document, Integer, Integer>() {
                @Override
                public void onResult(boolean successful, DM_Document document, Integer error, Integer errorExt) {

                    // If the release fails, nothing is opened and no new descriptor is created.
                    if (successful) {
                        mFileDescriptor = new DM_FileDescriptor();
                        mFileDescriptor.mFileId = AppDmUtil.randomUUID("");
                        AppConfig.saveFileId(mFileDescriptor.mFileId);
                        mFileDescriptor.mFilePath = filePath;
                        mFileDescriptor.mFileCanModify = !isContentFile;
                        mFileDescriptor.mDocOpenType = 1;
                        mFileDescriptor.mLayout = layout;
                        _openDocument(mFileDescriptor);
                    }
                }
            });
            Log.e("switchHQFile", "mFileDescriptor != null");
        } else {
            Log.e("switchHQFile", "mFileDescriptor == null");
            mFileDescriptor = new DM_FileDescriptor();
            mFileDescriptor.mFileId = AppDmUtil.randomUUID("");
            AppConfig.saveFileId(mFileDescriptor.mFileId);
            mFileDescriptor.mFilePath = filePath;
            mFileDescriptor.mFileCanModify = !isContentFile;
            mFileDescriptor.mDocOpenType = 1;
            mFileDescriptor.mLayout = layout;
            _openDocument(mFileDescriptor);
        }
    }

    // for private functions
    void _openDocument(final DM_FileDescriptor descriptor,
                       final IAppTaskResult<DM_Document, Integer, Integer> result) {
        // A stale descriptor returns before the result is ever called. A failed open only logs
        // here, without finishing the activity, and leaves the reaction to the result.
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
            public void onResult(boolean successful, DM_Document document, Integer error,
                                 Integer errorExt) {
                if (successful) {
                    Log.e("switchHQFile", "openDocument success");
                    mDocViewer.setDocument(document, rdStatus);
                    if (rdStatus.mLayout != 3)
                        changeState(1);
                    App.instance().getEventManager().onDocumentOpened(document, error, errorExt);
                } else {
                    Log.e("switchHQFile", "openDocument failed error:" + error);
                }

                if (result != null) {
                    result.onResult(successful, successful ? document : null, error, errorExt);
                }
            }
        });
    }


    // for private functions
    void _releaseDocument(final String fileId,
                          final IAppTaskResult<DM_Document, Integer, Integer> result) {
        // The result always receives a null document, even on success, and is called after the
        // closed event.
        mDocMgr.closeDocument(fileId, new AppTaskResult<DM_Document, Integer, Integer>() {
            @Override
            public void onResult(boolean successful, DM_Document document, Integer error, Integer errorExt) {
                try {
                    if (mDocViewer.getDocument() == document && document != null) {
                        mDocViewer.setDocument(null, null);
                    }

                    if (mFileDescriptor != null) {
                        if (mFileDescriptor.mFileId == null)
                            mFileDescriptor = null;
                        else if (mFileDescriptor.mFileId.equals(fileId)) {
                            mFileDescriptor = null;
                        }
                    }

                    App.instance().getEventManager().onDocumentClosed(document, error, errorExt);

                    if (result != null) {
                        result.onResult(successful, null, error, errorExt);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The reset happens right after the request is issued, so the open that the caller chains
        // in the result runs later.
        _resetStatusAfterClose();
    }

    /**
     * Same flow as the three-argument overload, with the open outcome also passed to result. The
     * result is never called when no activity is attached or the release fails.
     */
    @Override
    public void closeAndOpenDocument(
            final String filePath,
            final boolean isContentFile,
            final int layout,
            final IAppTaskResult<DM_Document, Integer, Integer> result) {
        if (mMainFrame.getAttachedActivity() == null) {
            Log.e("switchHQFile", "mMainFrame.getAttachedActivity() == null");
            return;
        }
        Log.e("switchHQFile", "mMainFrame.getAttachedActivity() != null");

        // close at first.
        // wait close document is finished.
        // open it after close it
        if(mFileDescriptor != null) {
            Log.e("switchHQFile", "mFileDescriptor.mFileId：" + mFileDescriptor.mFileId);
            _releaseDocument(mFileDescriptor.mFileId, new AppTaskResult<DM_Document, Integer, Integer>() {
                @Override
                public void onResult(boolean successful, DM_Document document, Integer error, Integer errorExt) {

                    if (successful) {
                        mFileDescriptor = new DM_FileDescriptor();
                        mFileDescriptor.mFileId = AppDmUtil.randomUUID("");
                        Log.e("switchHQFile", "new mFileDescriptor.mFileId：" + mFileDescriptor.mFileId);
                        AppConfig.saveFileId(mFileDescriptor.mFileId);
                        mFileDescriptor.mFilePath = filePath;
                        mFileDescriptor.mFileCanModify = !isContentFile;
                        mFileDescriptor.mDocOpenType = 1;
                        mFileDescriptor.mLayout = layout;
                        _openDocument(
                                mFileDescriptor,
                                new AppTaskResult<DM_Document, Integer, Integer>() {
                                    @Override
                                    public void onResult(
                                            boolean successful,
                                            DM_Document document,
                                            Integer error,
                                            Integer errorExt) {
                                        // Clearing on failure means the next open sees no current
                                        // descriptor and skips the release step.
                                        if(!successful)
                                            mFileDescriptor = null;

                                        if (result != null)
                                            result.onResult(successful, successful ? document : null, error, errorExt);
                                    }
                                });
                    }
                }
            });
            Log.e("switchHQFile", "mFileDescriptor != null");
        } else {
            Log.e("switchHQFile", "mFileDescriptor == null");
            mFileDescriptor = new DM_FileDescriptor();
            mFileDescriptor.mFileId = AppDmUtil.randomUUID("");
            AppConfig.saveFileId(mFileDescriptor.mFileId);
            mFileDescriptor.mFilePath = filePath;
            mFileDescriptor.mFileCanModify = !isContentFile;
            mFileDescriptor.mDocOpenType = 1;
            mFileDescriptor.mLayout = layout;
            _openDocument(
                    mFileDescriptor,
                    new AppTaskResult<DM_Document, Integer, Integer>() {
                        @Override
                        public void onResult(
                                boolean successful,
                                DM_Document document,
                                Integer error,
                                Integer errorExt) {
                            if (!successful)
                                mFileDescriptor = null;

                            if (result != null)
                                result.onResult(successful, successful ? document : null, error, errorExt);
                        }
                    });
        }
    }

}
