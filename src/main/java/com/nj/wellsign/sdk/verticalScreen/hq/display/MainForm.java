package com.nj.wellsign.sdk.verticalScreen.hq.display;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.HQ_OverlayView;

/**
 * The form a reader is shown in: the layout that holds the document viewer (with its handwriting
 * overlay), and the activity it is attached to.
 */
public class MainForm {
    private final Context mContext;
    private final boolean mIsPhone;
    public ViewGroup mDocViewerLayout;
    public HQ_OverlayView mOverlayView;
    private Activity mAttachedActivity;
    private boolean mCloseAttachedActivity = true;
    private String mLicence;

    /** A form with a layout of its own. */
    public MainForm(Context context, boolean isPhone) {
        mContext = context;
        mIsPhone = isPhone;
        mDocViewerLayout = new FrameLayout(context);
    }

    /** A form shown in view. */
    public MainForm(Context context, ViewGroup view) {
        mContext = context;
        mIsPhone = true;
        mDocViewerLayout = view;
    }

    /** Puts the viewer under everything else of the layout, filling it. */
    public void addDocView(DV_DocViewer docViewer) {
        mDocViewerLayout.addView(docViewer, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOverlayView = docViewer.getOverlayView();
    }

    public HQ_OverlayView getOverlayView() {
        return mOverlayView;
    }

    public void init() {
        mCloseAttachedActivity = true;
    }

    /** Like init, keeping the licence the reader was started with. */
    public void init(String licence) {
        init();
        mLicence = licence;
    }

    public Activity getAttachedActivity() {
        return mAttachedActivity;
    }

    public void setAttachedActivity(Activity activity) {
        mAttachedActivity = activity;
    }

    /** Whether closing the document finishes the attached activity. */
    public boolean getCloseAttachedActivity() {
        return mCloseAttachedActivity;
    }
}
