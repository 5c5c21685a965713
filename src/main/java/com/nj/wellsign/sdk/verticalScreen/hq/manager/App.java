package com.nj.wellsign.sdk.verticalScreen.hq.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.nj.wellsign.sdk.verticalScreen.hq.display.Display;
import com.nj.wellsign.sdk.verticalScreen.hq.display.IDisplay;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.manager.event.IWorkTimerEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader application: its context, one reader (display) per file id, the device it runs on,
 * and the events of the documents.
 */
public class App {
    private static final String TAG = "App";
    private static App sInstance;

    private Context mContext;
    private final Map<String, IDisplay> mReads = new HashMap<>();
    private final DeviceDisplay mDisplay = new DeviceDisplay();
    private final EventManager mEventManager = new EventManager();

    public static synchronized App instance() {
        if (sInstance == null) {
            sInstance = new App();
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public void setApplicationContext(Context context) {
        mContext = context;
    }

    /**
     * The reader of fileId, made on first use: shown in root when one is given, else in a form of
     * its own.
     */
    public IDisplay getRead(ViewGroup root, String fileId) {
        IDisplay read = mReads.get(fileId);
        if (read == null) {
            read = root != null ? new Display(root) : new Display();
            mReads.put(fileId, read);
        }
        return read;
    }

    public DeviceDisplay getDisplay() {
        return mDisplay;
    }

    public EventManager getEventManager() {
        return mEventManager;
    }

    /** The screen of the device. */
    public class DeviceDisplay {
        /** A tablet: the smallest screen side is 600dp or more. */
        public boolean isPad() {
            return mContext != null
                    && mContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }
    }

    /**
     * Passes the document events on, and tells the work timer listeners when nobody has touched
     * the reader for IDLE_MILLIS.
     */
    public static class EventManager {
        private static final long IDLE_MILLIS = 10 * 60 * 1000L;
        private final List<IWorkTimerEventListener> mWorkTimerListeners = new ArrayList<>();
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mIdle = new Runnable() {
            @Override
            public void run() {
                for (IWorkTimerEventListener listener : new ArrayList<>(mWorkTimerListeners)) {
                    listener.onIdleForALongTime();
                }
            }
        };

        public void registerWorkTimerEventListener(IWorkTimerEventListener listener) {
            if (!mWorkTimerListeners.contains(listener)) {
                mWorkTimerListeners.add(listener);
            }
        }

        public void unregisterWorkTimerEventListener(IWorkTimerEventListener listener) {
            mWorkTimerListeners.remove(listener);
        }

        /** Starts the idle count again. */
        public void triggerInteractTimer() {
            mHandler.removeCallbacks(mIdle);
            mHandler.postDelayed(mIdle, IDLE_MILLIS);
        }

        public void onDocumentOpened(DM_Document document, Integer error, Integer errorExt) {
            Log.i(TAG, "document opened: " + (document == null ? null : document.getFileDescriptor().mFilePath));
        }

        public void onDocumentOpenFailed(DM_FileDescriptor descriptor, int error, int errorExt) {
            Log.e(TAG, "document open failed: " + descriptor.mFilePath + " error " + error);
        }

        public void onDocumentClosed(DM_Document document, Integer error, Integer errorExt) {
            Log.i(TAG, "document closed: " + (document == null ? null : document.getFileDescriptor().mFilePath));
        }
    }
}
