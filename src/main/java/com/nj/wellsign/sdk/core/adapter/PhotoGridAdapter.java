/*
 * Shows a list of image file paths as grid cells with at most one selected item, loading each
 * image with Glide. Selection and the click dim are set from outside: setSelectedPosition only
 * records the index, so the caller must refresh the grid, while setClickEffect refreshes it
 * itself. Clicks are passed to the listener by position, and the adapter never changes the
 * selection on its own.
 */
package com.nj.wellsign.sdk.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * 相册中一个文件夹的照片网格，单选：选中的照片加红色边框，点击时短暂加暗
 */
public class PhotoGridAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context mContext;
    private final List<String> mPhotoPaths;
    /**
     * -1 means nothing is selected, since no position matches it.
     */
    private int mSelectedPosition = -1;
    private boolean mClickEffect;
    private OnItemClickListener mListener;

    public PhotoGridAdapter(Context context, List<String> photoPaths) {
        mContext = context;
        mPhotoPaths = photoPaths;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    /** 选中项是否显示点击效果 */
    public void setClickEffect(boolean clickEffect) {
        mClickEffect = clickEffect;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, although getItem and getView still need a real list.
        return mPhotoPaths == null ? 0 : mPhotoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout itemView;
        ImageView imageView;
        if (convertView == null) {
            itemView = new FrameLayout(mContext);
            // Cell height is a quarter of the screen width, so a screen 1080 px wide gives 270 px;
            // the width follows the grid column.
            int size = mContext.getResources().getDisplayMetrics().widthPixels / 4;
            itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemView.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            itemView = (FrameLayout) convertView;
            // Reused cells were built in the branch above, so child 0 is always the ImageView.
            imageView = (ImageView) itemView.getChildAt(0);
        }
        // Glide is called on every bind, which also replaces any request still attached to a
        // recycled ImageView.
        Glide.with(mContext).load(new File(mPhotoPaths.get(position))).into(imageView);
        boolean selected = position == mSelectedPosition;
        int border = selected ? 6 : 0;
        // The 6 px padding lets the red background show as a border around the image.
        itemView.setPadding(border, border, border, border);
        itemView.setBackgroundColor(selected ? Color.rgb(0xdd, 0x44, 0x4b) : Color.TRANSPARENT);
        // A reused cell keeps its old filter, so the filter is reset to transparent when there is
        // no dim rather than left alone.
        imageView.setColorFilter(selected && mClickEffect ? Color.argb(0x66, 0, 0, 0) : Color.TRANSPARENT);
        // A new listener on each bind captures the current position, so a recycled cell reports
        // its new index.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        return itemView;
    }
}
