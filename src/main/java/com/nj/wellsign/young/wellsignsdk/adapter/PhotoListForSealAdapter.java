/*
 * Shows a grid or list of image paths for seal selection, each loaded with Glide as a
 * centre-cropped picture and marked with a check icon when its index equals selectPosition. Taps
 * are routed through the adapter itself: getView stores the row position in the clickable layout's
 * tag, and onClick reads it back and forwards it to the registered OnItemClickListener. Clicking
 * does not change the selection here; the caller must call setSelectPosition and refresh. When
 * isFresh is true, rebinding skips image loading.
 */
package com.nj.wellsign.young.wellsignsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nj.wellsign.young.wellsignsdk.R;

import java.util.List;

public class PhotoListForSealAdapter extends BaseAdapter implements View.OnClickListener {
    private boolean isFresh = false;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private List<String> dataList;

    /**
     * -1 means nothing is selected, so no row shows the check icon.
     */
    private int selectPosition = -1;//选中位置

    public PhotoListForSealAdapter(Activity mContext, List<String> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_for_seal, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // The position is set on every bind, not only when the row is created, because a recycled
        // row may now stand for a different index.
        holder.rlItem.setTag(position);
        holder.rlItem.setOnClickListener(this);
        holder.showData(dataList.get(position), position);
        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    private class ViewHolder {
        private ImageView imagePhoto;
        private ImageView imgCheck;
        private RelativeLayout rlItem;

        ViewHolder(View currentView) {
            imagePhoto = (ImageView) currentView.findViewById(R.id.img_photo_item);
            imgCheck = (ImageView) currentView.findViewById(R.id.img_check);
            rlItem = (RelativeLayout) currentView.findViewById(R.id.rl_photo_item);
        }

        void showData(String image, int position) {
            // Both branches set the icon's visibility, so a recycled row does not keep the
            // previous row's check mark; the null checks let layouts that have no check icon still
            // bind.
            if (selectPosition == position) {
                if (imgCheck != null) {
                    imgCheck.setVisibility(View.VISIBLE);
                    imgCheck.setImageResource(R.mipmap.icon_sign_selected);
                }
            } else {
                if (imgCheck != null) {
                    imgCheck.setVisibility(View.GONE);
                    imgCheck.setImageResource(R.mipmap.icon_sign_unselected);
                }
            }
            // With isFresh true the image view keeps whatever it last showed, which on a recycled
            // row may be another item's picture.
            if (!isFresh) {
                if (image != null) {
                    Glide.with(mContext).load(image).apply(new RequestOptions().centerCrop()).into(imagePhoto);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The cast holds because the adapter registers itself only on rlItem.
        RelativeLayout v = (RelativeLayout) view;
        int position = (int) v.getTag();
        // The position comes from a tag set at the last bind, so it is checked against the current
        // list size in case the list shrank since then.
        if (dataList != null && mOnItemClickListener != null && position < dataList.size()) {
            mOnItemClickListener.onItemClick(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setIsRefresh(boolean isFresh) {
        this.isFresh = isFresh;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
