/*
 * Shows image files in a grid where a null entry becomes an add cell. Selection is tracked either
 * as one position or as a list of files. getView builds every cell fresh through the static
 * gridCell, which takes only plain values, so a selection change appears after the caller
 * refreshes the grid; setItemClicked refreshes it itself. Switching between single and multiple
 * choice clears neither kind of selection.
 */
package com.nj.wellsign.sdk.core.addsign;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 签名/印章图片网格。位置0为null，显示添加按钮；其余为图片文件。
 * 单选模式下只记录一个选中位置，多选（管理）模式下记录选中的文件。
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<File> mFiles;
    /** 签名图片为白底黑字，印章图片为透明底，签名网格的格子加浅灰底以便分辨 */
    private final boolean mIsSign;
    private boolean mSingleChoice = true;
    /**
     * -1 means none; in multiple choice this holds the last position passed in.
     */
    private int mSelectedPosition = -1;
    private boolean mItemClicked;
    /**
     * Files are matched with File.equals, which compares paths. getSelectedFiles returns this same
     * list, so callers see later changes to it.
     */
    private final List<File> mSelectedFiles = new ArrayList<>();

    public ImageGridAdapter(Context context, List<File> files, boolean isSign) {
        mContext = context;
        mFiles = files;
        mIsSign = isSign;
    }

    public void setSingleChoice(boolean singleChoice) {
        mSingleChoice = singleChoice;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * 单选模式下设为选中位置；多选模式下切换该位置文件的选中状态。-1为不选
     */
    public void setSelectedPosition(int position) {
        // Position 0 is the add cell and -1 means none, so in multiple choice these only set the
        // position and never toggle a file.
        if (mSingleChoice || position <= 0) {
            mSelectedPosition = position;
            return;
        }
        File file = mFiles.get(position);
        // Selecting a file twice toggles it: setSelectedPosition(3) adds the file at position 3,
        // and a second call with 3 removes it.
        if (mSelectedFiles.contains(file)) {
            mSelectedFiles.remove(file);
        } else {
            mSelectedFiles.add(file);
        }
        mSelectedPosition = position;
    }

    /** 点击后的短暂高亮 */
    public void setItemClicked(boolean itemClicked) {
        mItemClicked = itemClicked;
        notifyDataSetChanged();
    }

    public void selectAll() {
        mSelectedFiles.clear();
        for (File file : mFiles) {
            // Null entries such as the add cell are skipped, so the count covers real files only.
            if (file != null) {
                mSelectedFiles.add(file);
            }
        }
    }

    public void clearSelection() {
        mSelectedFiles.clear();
    }

    public int getSelectedCount() {
        return mSelectedFiles.size();
    }

    public List<File> getSelectedFiles() {
        return mSelectedFiles;
    }

    public void removeSelectedFile(File file) {
        mSelectedFiles.remove(file);
    }

    private boolean isSelected(int position) {
        if (mSingleChoice) {
            return position == mSelectedPosition;
        }
        // selectAll skips null and setSelectedPosition never adds a file for position 0, so the
        // add cell shows as unselected here.
        return mSelectedFiles.contains(mFiles.get(position));
    }

    @Override
    public int getCount() {
        // getItem and getView still need a real list.
        return mFiles == null ? 0 : mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        File file = mFiles.get(position);
        // convertView is ignored, and a new cell is built on each call.
        return gridCell(mContext, file == null, file, mIsSign, isSelected(position), mItemClicked);
    }

    /**
     * 网格的一格：addCell为true时是“添加”格；否则显示图片文件image（为null时不加载），选中时加红框，
     * 点选后再加一层暗色
     */
    static View gridCell(Context context, boolean addCell, File image, boolean isSign, boolean selected,
                         boolean itemClicked) {
        FrameLayout itemView = new FrameLayout(context);
        // Cell height is a third of the screen width, so a screen 1080 px wide gives 360 px.
        int size = context.getResources().getDisplayMetrics().widthPixels / 3;
        itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        if (addCell) {
            TextView add = new TextView(context);
            add.setText("+");
            add.setTextSize(36);
            add.setGravity(Gravity.CENTER);
            add.setTextColor(Color.GRAY);
            itemView.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            itemView.setBackgroundColor(Color.rgb(0xf5, 0xf5, 0xf5));
            return itemView;
        }
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (isSign) {
            imageView.setBackgroundColor(Color.rgb(0xf5, 0xf5, 0xf5));
        }
        // A null image leaves the ImageView empty but keeps the cell's size and border.
        if (image != null) {
            // 同名文件会被重新生成或下载，不使用缓存
            Glide.with(context).load(image).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
        }
        itemView.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int border = selected ? 6 : 0;
        // The 6 px padding shows the red background as a frame around the image.
        itemView.setPadding(border, border, border, border);
        itemView.setBackgroundColor(selected ? Color.rgb(0xdd, 0x44, 0x4b) : Color.TRANSPARENT);
        // Each cell is new, so the dim filter only needs adding, never clearing; it needs both the
        // selection and the click flag.
        if (selected && itemClicked) {
            imageView.setColorFilter(Color.argb(0x44, 0, 0, 0));
        }
        return itemView;
    }
}
