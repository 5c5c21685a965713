/*
 * Holds the reading screen's root view group and the child group that hosts the document viewer.
 * The root is either taken from a caller's layout or inflated from the main frame layout resource,
 * and the host is looked up inside it by id. Both constructors install a touch listener that
 * returns false, so touches on the root are never consumed there. After construction, init binds
 * the form to a display object from the App singleton and replays its current state to the state
 * listener. addDocView then places a viewer into the host, after which getOverlayView can reach
 * into it. The attached activity and its close flag are plain stored values for callers.
 */
package com.nj.wellsign.young.verticalScreen.hq.display;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nj.wellsign.sdk.verticalScreen.hq.display.IDisplayListener;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;
import com.nj.wellsign.young.verticalScreen.hq.manager.util.AppResource;
import com.nj.wellsign.young.wellsignsdk.R;

import java.util.ArrayList;

public class MainForm implements IMainForm {
    private int SHOW_ANIMATION_TAG = 100;
    private int HIDE_ANIMATION_TAG = 101;
    private boolean mCloseAttachedActivity = true;

    /**
     * Default state listener whose body ignores every transition; init still registers it with the
     * display and calls it once.
     */
    private IDisplayListener mStateChangeListener = new IDisplayListener() {
        @Override
        public void onStateChanged(int new_state, int old_state) {
        }
    };
    private IDisplay mRead;
    private Context mContext;

    private DV_DocViewer docView;

    private int mThirdMaskCounter;
    ViewGroup mDocViewerLayout;
    /**
     * 当前界面的布局   如 _30500_rd_main_frame
     */
    private ViewGroup mRootView;
    /**
     * 各种组件
     */
    private ArrayList<View> mStateLayoutList;
    private Activity mAttachedActivity;
    private boolean mIsFullScreen;
    private boolean mIsPhone;

    public ViewGroup getmDocViewerLayout() {
        return mDocViewerLayout;
    }

    /**
     * With a null layout, mRootView and mDocViewerLayout stay null, so getContentView returns
     * null, addDocView does nothing and getOverlayView returns null.
     */
    public MainForm(Context main, ViewGroup layout) {
        this.mContext = main;

        mIsPhone = false;

        if (layout != null) {
            mRootView = layout;

            // Returning false leaves the event unconsumed, so it continues to other handlers.
            mRootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return false;
                }
            });

            mDocViewerLayout = (ViewGroup) mRootView.findViewById(AppResource.getId(AppResource.R2.id, "read_docview_ly", R.id.read_docview_ly));
        }

        mStateLayoutList = new ArrayList<View>();
    }

    public MainForm(Context main, boolean isPhoneForm) {
        this.mContext = main;

        mIsPhone = isPhoneForm;

        mRootView = (ViewGroup) View.inflate(mContext, R.layout._30500_rd_main_frame, null);

        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });

        mDocViewerLayout = (ViewGroup) mRootView.findViewById(AppResource.getId(AppResource.R2.id, "read_docview_ly", R.id.read_docview_ly));

        mStateLayoutList = new ArrayList<View>();
    }

    /**
     * Fetches the display registered for this file id; must run before anything uses mRead.
     */
    public void init(String fileId) {
        mRead = App.instance().getRead(null, fileId);
        mRead.registerStateChangeListener(mStateChangeListener);
        // Passing the current state as both new and old lets the listener see the existing state
        // at once, without waiting for a real change.
        mStateChangeListener.onStateChanged(mRead.getState(), mRead.getState());
    }

    public void init() {
        mRead = App.instance().getRead();
        mRead.registerStateChangeListener(mStateChangeListener);
        mStateChangeListener.onStateChanged(mRead.getState(), mRead.getState());
    }

    public void addDocView(DV_DocViewer mDoc) {
        if (mDocViewerLayout != null)
            mDocViewerLayout.addView(mDoc);
    }

    public View getOverlayView() {

        if (mDocViewerLayout == null)
            return null;

        // Expects the host's first child to be a ViewGroup whose second child is the overlay; a
        // null first child throws here, and a missing second child yields null.
        ViewGroup frameLayout = (ViewGroup) mDocViewerLayout.getChildAt(0);
        return frameLayout.getChildAt(1);
    }

    @Override
    public RelativeLayout getContentView() {
        // The cast throws ClassCastException unless the root is a RelativeLayout.
        return (RelativeLayout) mRootView;
    }

    @Override
    public Activity getAttachedActivity() {
        return mAttachedActivity;
    }

    public void setAttachedActivity(Activity activity) {
        mAttachedActivity = activity;
    }

    public void setCloseAttacthedActivity(boolean close) {
        mCloseAttachedActivity = close;
    }

    public boolean getCloseAttachedActivity() {
        return mCloseAttachedActivity;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

}
