package com.zalmevel.platform.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the program's fragments; keeps the activity it is attached to in mActivity, which
 * stays set after a detach so that late callbacks still have a context.
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    /** The fragment's root view, kept by the subclasses that inflate it in onCreateView. */
    protected View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }
}
