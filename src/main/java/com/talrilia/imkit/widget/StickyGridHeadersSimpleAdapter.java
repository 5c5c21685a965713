package com.talrilia.imkit.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** The adapter of a StickyGridHeadersGridView: items that share a header id are one section. */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
