/*
 * Binds each page thumbnail row from its info object: the image, the page number, the signed mark
 * and the selection frame. Every call sets every view, because rows are reused for other pages.
 */
package com.nj.wellsign.young.wellsignsdk.adapter;

import android.graphics.Color;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.bean.VerticalThumbnailInfo;

import java.util.List;

/**
 * The page thumbnails: the page image, its number, a mark on pages holding saved signatures and a
 * frame around the selected page.
 */
public class VerticalThumbAdapter extends BaseQuickAdapter<VerticalThumbnailInfo, BaseViewHolder> {

    public VerticalThumbAdapter(int layoutResId, List<VerticalThumbnailInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VerticalThumbnailInfo item) {
        if (item.showBitmap != null && !item.showBitmap.isRecycled()) {
            // A recycled bitmap can't be drawn, so the row is cleared instead of showing it.
            helper.setImageBitmap(R.id.iv_thumb, item.showBitmap);
        } else {
            helper.setImageBitmap(R.id.iv_thumb, null);
        }
        helper.setText(R.id.tv_thumb_page, String.valueOf(item.pageNum));
        // The mark's visibility follows haveSavedData; unsaved changes don't show it.
        helper.setGone(R.id.iv_thumb_signed, item.haveSavedData);
        // Set on every bind so that a reused row drops the frame of the page it showed before.
        helper.setBackgroundColor(R.id.rl_thumb_root, item.isSelected ? Color.parseColor("#dd444b") : Color.TRANSPARENT);
        helper.getView(R.id.iv_thumb).setVisibility(View.VISIBLE);
    }
}
