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
import com.nj.wellsign.sdk.core.pub.UserSignTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 签名模板网格：位置0为null时是“添加”格。普通模式下单选一项；编辑模式下点一项切换其勾选
 */
class SignTemplateAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<UserSignTemplate> mTemplates;
    /** 签名图片为白底黑字，格子加浅灰底以便分辨 */
    private final boolean mIsSign;
    private boolean mNormalMode = true;
    private int mSelectedPosition = -1;
    private boolean mItemClicked;
    private final List<UserSignTemplate> mCheckedTemplates = new ArrayList<>();

    SignTemplateAdapter(Context context, List<UserSignTemplate> templates, boolean isSign) {
        mContext = context;
        mTemplates = templates;
        mIsSign = isSign;
    }

    public void setNormalMode(boolean normalMode) {
        mNormalMode = normalMode;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * 普通模式下设为选中位置；编辑模式下切换该位置模板的勾选。-1为不选
     */
    public void selectPosition(int position) {
        mSelectedPosition = position;
        if (mNormalMode || position < 0) {
            return;
        }
        UserSignTemplate template = mTemplates.get(position);
        if (template == null) {
            return;
        }
        if (mCheckedTemplates.contains(template)) {
            mCheckedTemplates.remove(template);
        } else {
            mCheckedTemplates.add(template);
        }
    }

    /** 点击后的短暂高亮 */
    public void setItemClicked(boolean itemClicked) {
        mItemClicked = itemClicked;
        notifyDataSetChanged();
    }

    public void checkAll() {
        mCheckedTemplates.clear();
        for (UserSignTemplate template : mTemplates) {
            if (template != null) {
                mCheckedTemplates.add(template);
            }
        }
    }

    public void clearChecked() {
        mCheckedTemplates.clear();
    }

    public int getCheckedCount() {
        return mCheckedTemplates.size();
    }

    public List<UserSignTemplate> getCheckedTemplates() {
        return mCheckedTemplates;
    }

    /** 从网格与勾选中去掉模板 */
    public void removeTemplate(UserSignTemplate template) {
        mTemplates.remove(template);
        mCheckedTemplates.remove(template);
    }

    private boolean isSelected(int position) {
        if (mNormalMode) {
            return position == mSelectedPosition;
        }
        return mCheckedTemplates.contains(mTemplates.get(position));
    }

    @Override
    public int getCount() {
        return mTemplates == null ? 0 : mTemplates.size();
    }

    @Override
    public Object getItem(int position) {
        return mTemplates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout itemView = new FrameLayout(mContext);
        int size = mContext.getResources().getDisplayMetrics().widthPixels / 3;
        itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        UserSignTemplate template = mTemplates.get(position);
        if (template == null) {
            TextView add = new TextView(mContext);
            add.setText("+");
            add.setTextSize(36);
            add.setGravity(Gravity.CENTER);
            add.setTextColor(Color.GRAY);
            itemView.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            itemView.setBackgroundColor(Color.rgb(0xf5, 0xf5, 0xf5));
            return itemView;
        }
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (mIsSign) {
            imageView.setBackgroundColor(Color.rgb(0xf5, 0xf5, 0xf5));
        }
        if (template.getImageFilePath() != null) {
            // 同名文件会被重新下载，不使用缓存
            Glide.with(mContext).load(new File(template.getImageFilePath())).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(imageView);
        }
        itemView.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        boolean selected = isSelected(position);
        int border = selected ? 6 : 0;
        itemView.setPadding(border, border, border, border);
        itemView.setBackgroundColor(selected ? Color.rgb(0xdd, 0x44, 0x4b) : Color.TRANSPARENT);
        if (selected && mItemClicked) {
            imageView.setColorFilter(Color.argb(0x44, 0, 0, 0));
        }
        return itemView;
    }
}
