/*
 * Feeds a ListView with one row per SignInfo, showing signer name, a type label, a one-based page
 * number and the sign date. getView reuses recycled rows through a ViewHolder stored in the row's
 * tag, and ViewHolder.showData binds the data. selectPosition is shared by the adapter and every
 * holder: the row at that index gets the selected background and darker title colours. A change to
 * it shows only when the rows are bound again, for example after notifyDataSetChanged.
 */
package com.nj.wellsign.young.wellsignsdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.bean.SignInfo;

import java.util.List;

public class ListViewSignInfoAdapter extends BaseAdapter {


    /**
     * -1 means no row is selected, because list positions start at 0; it can be set directly or
     * through setSelectPosition.
     */
    public int selectPosition = -1;

    private final Context context;
    /**
     * The caller's list is kept by reference, so items added to it later appear once the list is
     * refreshed.
     */
    private List<SignInfo> signInfoList;

    public ListViewSignInfoAdapter(Context context, List<SignInfo> signInfoList) {
        this.context = context;
        this.signInfoList = signInfoList;
    }

    @Override
    public int getCount() {
        return signInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return signInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes if rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is attached; otherwise the holder saved in the tag is reused and findViewById is
        // skipped.
        if (convertView == null) {
            convertView = View.inflate(context.getApplicationContext(), R.layout.item_show_sign_info, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SignInfo signInfo = signInfoList.get(position);
        holder.showData(signInfo, position);

        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    private class ViewHolder {
        TextView tvSignName;
        TextView tvSignType;
        TextView tvSignPageNum;
        TextView tvSignDate;

        TextView tvTitleSignName;
        TextView tvTitleSignType;
        TextView tvTitleSignPageNum;
        TextView tvTitleSignDate;

        LinearLayout llRoot;

        ViewHolder(View view) {
            llRoot = (LinearLayout) view.findViewById(R.id.ll_sign_info_root);
            tvSignName = (TextView) view.findViewById(R.id.tv_sign_name);
            tvSignType = (TextView) view.findViewById(R.id.tv_sign_type);
            tvSignPageNum = (TextView) view.findViewById(R.id.tv_sign_page_num);
            tvSignDate = (TextView) view.findViewById(R.id.tv_sign_date);

            tvTitleSignName = (TextView) view.findViewById(R.id.tv_title_name);
            tvTitleSignType = (TextView) view.findViewById(R.id.tv_title_type);
            tvTitleSignPageNum = (TextView) view.findViewById(R.id.tv_title_page);
            tvTitleSignDate = (TextView) view.findViewById(R.id.tv_title_date);
        }

        public void showData(SignInfo signInfo, int position) {
            tvSignName.setText(signInfo.getSignerName());
            // Types 1, 2 and 3 each get their own label, and any other value, including 0 or a
            // negative, falls back to the last label.
            String type = signInfo.getType() == 1 ? "图片" : signInfo.getType() == 2 ? "文本" : signInfo.getType() == 3 ? "批注" : "签名";
            tvSignType.setText(type);
            // The page is stored zero-based and shown one-based, so pageNum 0 displays as "1"; the
            // empty string turns the int into text.
            tvSignPageNum.setText((signInfo.getPageNum() + 1) + "");
            tvSignDate.setText(signInfo.getSignDate());
            // Both branches set the background and all four title colours, so a recycled row never
            // keeps the look of the row it showed before.
            if (selectPosition == position) {
                llRoot.setBackgroundResource(R.drawable.item_sign_info_all_radius_selected);
                tvTitleSignName.setTextColor(Color.parseColor("#bfbfbf"));
                tvTitleSignType.setTextColor(Color.parseColor("#bfbfbf"));
                tvTitleSignPageNum.setTextColor(Color.parseColor("#bfbfbf"));
                tvTitleSignDate.setTextColor(Color.parseColor("#bfbfbf"));
            } else {
                llRoot.setBackgroundResource(R.drawable.item_sign_info_all_radius);
                tvTitleSignName.setTextColor(Color.parseColor("#dbdbdb"));
                tvTitleSignType.setTextColor(Color.parseColor("#dbdbdb"));
                tvTitleSignPageNum.setTextColor(Color.parseColor("#dbdbdb"));
                tvTitleSignDate.setTextColor(Color.parseColor("#dbdbdb"));
            }
        }
    }

}
