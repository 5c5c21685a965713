package com.talrilia.imkit.widget;

import androidx.fragment.app.Fragment;

/**
 * A dialog fragment that tells its answers to the fragment that opened it, or else to its
 * activity, when that implements ISimpleDialogListener.
 */
public abstract class SimpleDialogFragment extends NewBaseDialogFragment {

    protected ISimpleDialogListener getDialogListener() {
        Fragment target = getTargetFragment();
        if (target instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) target;
        }
        if (getActivity() instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) getActivity();
        }
        return null;
    }
}
