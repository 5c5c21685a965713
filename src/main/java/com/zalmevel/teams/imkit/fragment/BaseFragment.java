/*
 * Abstract fragment base that stores the attached Context and the theme's primary color in
 * onAttach, and keeps a flag set while the view exists. It also holds a callback wrapper that
 * subclasses add pending calls to. onDestroyView clears the flag and calls cancelAll on that
 * wrapper, so registered calls are tied to the view's lifetime.
 */
package com.zalmevel.teams.imkit.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imkit.utils.ThemeUtils;
import com.zalmevel.teams.imlib.callback.CompositeCallbackWrapper;

public abstract class BaseFragment extends Fragment {

    public static final String TAG = "BaseFragment";

    /**
     * Subclasses add the handles of asynchronous calls here, and they are cancelled together in
     * onDestroyView.
     */
    protected CompositeCallbackWrapper compositeCallbackWrapper = new CompositeCallbackWrapper();

    /**
     * Set in onAttach and never cleared, so showMessage only works after the fragment is attached.
     */
    protected Context mContext;

    /**
     * True only between onViewCreated and onDestroyView, which lets subclasses check whether views
     * can still be touched.
     */
    protected boolean mViewCreated;

    protected int colorPrimary;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The color is read once per attach, so a later theme change does not update it until the
        // fragment attaches again.
        colorPrimary = ThemeUtils.getPrimaryColor(context);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WLog.d(TAG, getClass().getSimpleName() + " onViewCreated...");
        mViewCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WLog.d(TAG, getClass().getSimpleName() + " onDestroyView...");
        mViewCreated = false;
        // Cancelling here, after the view is gone, stops pending results from reaching views that
        // no longer exist.
        compositeCallbackWrapper.cancelAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WLog.d(TAG, getClass().getSimpleName() + " onConfigurationChanged...");

    }

    protected void showMessage(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showMessage(String content) {
        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
    }



}
