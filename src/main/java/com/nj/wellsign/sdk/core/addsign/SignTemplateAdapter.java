/*
 * Supplies the cells of a grid of signing templates, in which a null entry is drawn as the add
 * cell. In normal mode one position is tracked in mSelectedPosition. In edit mode selectPosition
 * toggles template objects in mCheckedTemplates instead, and isSelected reads whichever of the two
 * applies. getView passes each cell's state to ImageGridAdapter.gridCell. Only setItemClicked
 * refreshes the grid itself, so other changes show up when the grid next redraws.
 */
package com.nj.wellsign.sdk.core.addsign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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
    /**
     * -1 means nothing is selected. In edit mode this still records the last touched position, but
     * isSelected ignores it there.
     */
    private int mSelectedPosition = -1;
    private boolean mItemClicked;
    /**
     * Holds template objects rather than positions, so checks stay with their templates when
     * removals shift positions. contains and remove rely on the template's equals.
     */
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
        // The position is stored even in edit mode. A negative position clears the selection and
        // never toggles anything.
        mSelectedPosition = position;
        if (mNormalMode || position < 0) {
            return;
        }
        // In edit mode the position must lie within mTemplates, or get throws.
        UserSignTemplate template = mTemplates.get(position);
        // A null entry is the add cell, which can never be checked.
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
        // Null add-cell entries are skipped, so getCheckedCount counts only real templates.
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
        // Returns the live list, so changes the caller makes to it alter the adapter's checks
        // directly.
        return mCheckedTemplates;
    }

    /** 从网格与勾选中去掉模板 */
    public void removeTemplate(UserSignTemplate template) {
        // mTemplates is the same list the constructor received, so its owner sees the removal too.
        // mSelectedPosition is not adjusted.
        mTemplates.remove(template);
        mCheckedTemplates.remove(template);
    }

    private boolean isSelected(int position) {
        if (mNormalMode) {
            return position == mSelectedPosition;
        }
        // mCheckedTemplates never holds null, so the add cell is never highlighted in edit mode.
        return mCheckedTemplates.contains(mTemplates.get(position));
    }

    @Override
    public int getCount() {
        // A null template list is treated as an empty grid.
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
        UserSignTemplate template = mTemplates.get(position);
        String path = template == null ? null : template.getImageFilePath();
        // A File is made only when the template has an image path, and the add cell gets null.
        return ImageGridAdapter.gridCell(mContext, template == null, path == null ? null : new File(path), mIsSign,
                isSelected(position), mItemClicked);
    }
}
