package com.nj.wellsign.young.verticalScreen.hq.manager;

import android.content.Context;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.nj.wellsign.young.verticalScreen.hq.display.Display;
import com.nj.wellsign.young.verticalScreen.hq.display.IDisplay;
import com.nj.wellsign.young.verticalScreen.hq.manager.event.AppEventManager;
import com.nj.wellsign.young.verticalScreen.hq.manager.func.AppWoken;
import com.nj.wellsign.young.verticalScreen.hq.manager.thread.AppThreadManager;
import com.nj.wellsign.young.verticalScreen.hq.manager.util.AppDisplay;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader's application object: its context, event and thread managers, screen facts, and the
 * displays (one shared display, plus one for each file shown in an embedded view).
 */
public class App {
    private static App sInstance;

    private Context mContext;
    private AppThreadManager mThreadManager;
    private AppEventManager mEventManager;
    private AppDisplay mDisplay;
    private AppWoken mWoken;
    private final AppRights mRights = new AppRights();
    private Display mRead;
    private final Map<String, IDisplay> mReads = new HashMap<>();
    /** Margins (left, top, right, bottom, in pixels) around the document view. */
    private final RectF mPdfDisplayMargin = new RectF();

    public static App instance() {
        if (sInstance == null) {
            sInstance = new App();
        }
        return sInstance;
    }

    public void setApplicationContext(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDisplay = null;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public AppThreadManager getThreadManager() {
        if (mThreadManager == null) {
            mThreadManager = new AppThreadManager();
        }
        return mThreadManager;
    }

    public AppEventManager getEventManager() {
        if (mEventManager == null) {
            mEventManager = new AppEventManager();
        }
        return mEventManager;
    }

    public AppDisplay getDisplay() {
        if (mDisplay == null) {
            mDisplay = new AppDisplay(mContext);
        }
        return mDisplay;
    }

    public AppWoken getWoken() {
        if (mWoken == null) {
            mWoken = new AppWoken();
        }
        return mWoken;
    }

    public AppRights getAppRights() {
        return mRights;
    }

    /** The shared display, made on first use. */
    public IDisplay getRead() {
        if (mRead == null) {
            mRead = new Display();
        }
        return mRead;
    }

    /**
     * The display of the file: the one already kept for it, else a new one in the parent view,
     * else (no parent) the shared display, which is then kept for the file.
     */
    public IDisplay getRead(ViewGroup parent, String fileId) {
        IDisplay read = fileId == null ? null : mReads.get(fileId);
        if (read == null) {
            read = parent != null ? new Display(parent) : getRead();
            if (fileId != null) {
                mReads.put(fileId, read);
            }
        }
        return read;
    }

    public void setPdfDisplayMargin(float left, float top, float right, float bottom) {
        mPdfDisplayMargin.set(left, top, right, bottom);
    }

    public RectF getPdfDisplayMargin() {
        return mPdfDisplayMargin;
    }
}
