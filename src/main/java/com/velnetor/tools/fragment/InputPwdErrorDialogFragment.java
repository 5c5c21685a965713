/*
 * Builds a message dialog with two buttons whose texts travel in the fragment arguments, and tells
 * a listener set by newInstance which button was pressed.
 */
package com.velnetor.tools.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A message with a left and a right button, for a wrong password or an open payment result.
 */
public class InputPwdErrorDialogFragment extends DialogFragment {

    public interface InputPwdErrorListener {
        void onLeft();

        void onRight();
    }

    private static final String ARG_MSG = "msg";
    private static final String ARG_LEFT = "left";
    private static final String ARG_RIGHT = "right";
    /**
     * A plain field, not an argument, so a fragment rebuilt by the system has no listener and its
     * buttons then only close the dialog.
     */
    private InputPwdErrorListener listener;

    public static InputPwdErrorDialogFragment newInstance(String msg, String left, String right,
                                                          InputPwdErrorListener listener) {
        InputPwdErrorDialogFragment fragment = new InputPwdErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG, msg);
        args.putString(ARG_LEFT, left);
        args.putString(ARG_RIGHT, right);
        fragment.setArguments(args);
        // Set after setArguments, so the texts and the listener are present only when the fragment
        // is created through newInstance.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(ARG_MSG))
                .setNegativeButton(args.getString(ARG_LEFT), (dialog, which) -> {
                    if (listener != null) {
                        listener.onLeft();
                    }
                })
                .setPositiveButton(args.getString(ARG_RIGHT), (dialog, which) -> {
                    if (listener != null) {
                        listener.onRight();
                    }
                })
                .create();
    }
}
