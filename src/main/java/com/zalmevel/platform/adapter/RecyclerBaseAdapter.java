/*
 * Generic RecyclerView adapter base that keeps its items in a public mutable list. Subclasses
 * supply viewHolder, newView and bindView, and the base drives holder creation and binding through
 * them. The list mutators send no change notifications, so callers must notify afterwards, e.g.
 * through the Custom notify methods. Click listeners are attached only when holders are created,
 * so the listener must be set before the list is first shown.
 */
package com.zalmevel.platform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import weaver.fw.com.Rx2Utils.RxBindingUtils;

public abstract class RecyclerBaseAdapter<T> extends RecyclerView.Adapter {
    /**
     * Public and mutable; outside changes also skip change notifications.
     */
    public List<T> mList;
    /**
     * Stays null with the no-arg constructor and is passed to newView as it is.
     */
    Context mContext;

    public RecyclerBaseAdapter() {
        mList = new ArrayList();
    }

    public RecyclerBaseAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList();
    }

    /**
     * ViewHolder View findViewById
     */
    protected <T extends View> T findViewById(View v, int id) {
        return (T) v.findViewById(id);
    }


    /**
     * Scans from the end, so it returns the last matching index, or -1 if none. t must be non-null
     * because equals is called on it.
     */
    public int findPosition(T t) {
        for (int i = getItemCount(); i > 0; i--) {
            T t2 = getItem(i - 1);
            if(t.equals(t2))
                return i-1;
        }
        return -1;
    }

    /**
     * Compares getItemId values from the end. RecyclerView.Adapter returns NO_ID (-1) by default,
     * so without an override only -1 matches, and it matches the last item.
     */
    public int findPosition(long itemId) {
        for (int i = getItemCount(); i > 0; i--) {
            long t2 = getItemId(i - 1);
            if(t2 == itemId)
                return i-1;
        }
        return -1;
    }
    /**
     * 集合相关
     */
    public void addCollection(Collection<T> coll) {
        // Adds the items without notifying the RecyclerView.
        mList.addAll(coll);
    }

    public void addCollection(T... coll) {
        for (T t : coll) {
            mList.add(t);
        }

    }

    public Collection<T> getCollection() {
        return mList;
    }

    public void add(T t) {
        mList.add(t);
    }

    public void add(T t, int postion) {
        mList.add(postion, t);
    }

    public void remove(int postion) {
        mList.remove(postion);
    }

    public void removeAll() {
        mList.clear();
    }

    public void clear() {
        mList.clear();
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Returns null for a position at or past the end; a negative position still throws.
     */
    public T getItem(int position) {
        return mList == null || position >= mList.size() ? null : mList.get(position);
    }

    /**
     * When inserting at 0, the current first item is refreshed with payload 0 before the insert;
     * the payload is ignored on binding, so it is a full rebind.
     */
    public void CustomnotifyItemInserted(int postion) {

        if (postion == 0) {
            notifyItemChanged(0, 0);
        }
        notifyItemInserted(postion);
    }

    /**
     * After removing position 0, the new first item is refreshed too.
     */
    public void CustomnotifyItemRemoved(int postion) {
        notifyItemRemoved(postion);
        if (postion == 0) {
            notifyItemChanged(0, 0);
        }
    }

    protected abstract RecyclerView.ViewHolder viewHolder(View v);

    protected abstract View newView(Context context, int viewType,
                                    ViewGroup parent);

    /**
     * @param itemData   当前位置itemData可能为空
     */
    protected abstract void bindView(RecyclerView.ViewHolder viewHolder, int position, T itemData);

    /**
     * 条目点击回调函数
     */
    private onItemClickListener mOnItemClickListener;

    public onItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickLitsener(onItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mContext may be null here, depending on the constructor used.
        final RecyclerView.ViewHolder viewHolder = viewHolder(newView(mContext, viewType, parent));
        if (mOnItemClickListener != null) {
            // Clicks go through RxBindingUtils with a 1 second window. The position is read from
            // getLayoutPosition when the click happens, not when the holder was created.
            RxBindingUtils.setViewClicks(viewHolder.itemView, 1, TimeUnit.SECONDS,
                    new Consumer<Object>() {

                        @Override
                        public void accept(Object o) throws Exception {
                            final int position = viewHolder.getLayoutPosition();
                            mOnItemClickListener
                                    .onItemClick(viewHolder.itemView, position);
                        }

                    });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    final int position = viewHolder.getLayoutPosition();
                    mOnItemClickListener
                            .onItemLongClick(v, position);

                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem can return null, which bindView has to accept.
        T item = getItem(position);
        bindView(holder, position, item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Payloads are ignored, so every partial update becomes a full bind.
        onBindViewHolder(holder, position);
    }

    public interface onItemClickListener {
        void onItemClick(View v, int pos);

        void onItemLongClick(View v, int pos);
    }
}
