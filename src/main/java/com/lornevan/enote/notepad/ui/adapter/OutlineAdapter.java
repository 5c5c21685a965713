package com.lornevan.enote.notepad.ui.adapter;

import android.content.Context;

/**
 * The page outline beside the page being edited: the rows of the page browser's list, a group's
 * pages under it.
 */
public class OutlineAdapter extends BrowserListAdapter {

    public OutlineAdapter(Context context) {
        super(context);
    }
}
