package com.nj.wellsign.sdk.core.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.bean.VerticalThumbnailInfo;

import java.util.List;

/**
 * 页面缩略图栏：缩略图、页码，有已保存签批的页显示标记，当前页加框
 */
public class VerticalThumbAdapter extends BaseQuickAdapter<VerticalThumbnailInfo, BaseViewHolder> {

    public VerticalThumbAdapter(int layoutResId, List<VerticalThumbnailInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VerticalThumbnailInfo item) {
        if (item.showBitmap != null && !item.showBitmap.isRecycled()) {
            helper.setImageBitmap(R.id.iv_thumb, item.showBitmap);
        }
        helper.setText(R.id.tv_thumb_page, String.valueOf(item.pageNum));
        helper.setGone(R.id.iv_thumb_signed, item.haveSavedData);
        helper.setBackgroundColor(R.id.rl_thumb_root, item.isSelected ? Color.parseColor("#dd444b") : Color.TRANSPARENT);
    }
}
