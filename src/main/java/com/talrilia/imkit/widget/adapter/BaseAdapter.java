package com.talrilia.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base of the kit's list adapters: keeps the rows' items in a list; a row's view is made once by
 * newView and filled by bindView each time the row is shown.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected List<T> mList = new ArrayList<>();

    protected <V extends View> V findViewById(View v, int id) {
        return (V) v.findViewById(id);
    }

    /** The position of the last item equal to t, or -1. */
    public int findPosition(T t) {
        for (int index = mList.size() - 1; index >= 0; index--) {
            if (mList.get(index).equals(t)) {
                return index;
            }
        }
        return -1;
    }

    public void addCollection(Collection<T> collection) {
        mList.addAll(collection);
    }

    public void addCollection(T... items) {
        Collections.addAll(mList, items);
    }

    public void add(T t) {
        mList.add(t);
    }

    public void add(T t, int position) {
        mList.add(position, t);
    }

    public void remove(int position) {
        mList.remove(position);
    }

    public void removeAll() {
        mList.clear();
    }

    public void clear() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(parent.getContext(), position, parent);
        }
        bindView(view, position, getItem(position));
        return view;
    }

    protected abstract View newView(Context context, int position, ViewGroup group);

    protected abstract void bindView(View v, int position, T data);
}
