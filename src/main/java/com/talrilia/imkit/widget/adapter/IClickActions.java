package com.talrilia.imkit.widget.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * One button of the bar that replaces the input while messages are being picked (copy, forward,
 * collect, delete...): its title, its picture (a drawable id as text) and what it does to the
 * picked messages of the fragment showing them.
 */
public interface IClickActions {
    CharSequence obtainPluginTitle(Context context);

    String obtainDrawable(Context context);

    void onClick(Fragment fragment);
}
