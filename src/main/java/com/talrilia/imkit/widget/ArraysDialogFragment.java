package com.talrilia.imkit.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A box with a title and a list of choices; tapping a choice tells the listener its index and
 * closes the box. The title and choices are kept in the arguments, so the box survives being
 * made again.
 */
public class ArraysDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";

    public interface OnArraysDialogItemListener {
        void OnArraysDialogItemClick(DialogInterface dialog, int which);
    }

    private OnArraysDialogItemListener listener;

    public static ArraysDialogFragment newInstance(String title, String[] items) {
        ArraysDialogFragment fragment = new ArraysDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    public ArraysDialogFragment setArraysDialogItemListener(OnArraysDialogItemListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setItems(args.getStringArray(ARG_ITEMS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.OnArraysDialogItemClick(dialog, which);
                        }
                    }
                })
                .create();
    }

    public void show(FragmentManager manager) {
        show(manager, "ArraysDialogFragment");
    }
}
