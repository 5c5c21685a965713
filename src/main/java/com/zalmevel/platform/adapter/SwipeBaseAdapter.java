package com.zalmevel.platform.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters whose rows come from one list, datas, which the subclass sets (it is
 * used as it is, not copied). Subclasses make the rows.
 */
public abstract class SwipeBaseAdapter extends BaseAdapter {

    @SuppressWarnings("rawtypes")
    protected List datas;

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
