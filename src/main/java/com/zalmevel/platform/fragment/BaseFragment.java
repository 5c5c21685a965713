package com.zalmevel.platform.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalmevel.platform.util.ActivityUtil;

/**
 * Base of the program's fragments; keeps the activity it is attached to in mActivity, which
 * stays set after a detach so that late callbacks still have a context.
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    /** The fragment's root view, kept by the subclasses that inflate it in onCreateView. */
    protected View view;
    private Dialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    /** Shows the loading dialog over the fragment's activity (one at a time). */
    public void showLoading() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = ActivityUtil.createLoadingDialog(mActivity, null);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /** Closes the loading dialog if it is shown. */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
