/*
 * Lists SignInfo entries in rows inflated from item_show_sign_info, binding each row through a
 * ViewHolder stored as the view's tag. The holder is an inner class, so it reads the adapter's
 * selectedPosition directly. setSelectedPosition only stores the index, and rows change only on
 * the next notifyDataSetChanged or rebind.
 */
package com.nj.wellsign.sdk.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.pub.SignInfo;

import java.util.List;

/**
 * 签批信息列表：签批人、类型、页码与时间，选中的一项高亮；selectedPosition为-1时没有选中项
 */
public class SignInfoAdapter extends BaseAdapter {

    private int selectedPosition = -1;
    private final Context context;
    private final List<SignInfo> signInfoList;

    public SignInfoAdapter(Context context, List<SignInfo> signInfoList) {
        this.context = context;
        this.signInfoList = signInfoList;
    }

    @Override
    public int getCount() {
        // The list must not be null.
        return signInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return signInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the root layout params in the item XML are not applied; the row
            // is inflated with the application context.
            convertView = View.inflate(context.getApplicationContext(), R.layout.item_show_sign_info, null);
            holder = new ViewHolder(convertView);
            // The holder is kept as the tag so that reused rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.showData(signInfoList.get(position), position);
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private class ViewHolder {
        final LinearLayout llRoot;
        final TextView tvSignName;
        final TextView tvSignType;
        final TextView tvSignPageNum;
        final TextView tvSignDate;
        /**
         * The four column titles are recolored together to mark the selected row.
         */
        final TextView[] titles;

        ViewHolder(View view) {
            llRoot = (LinearLayout) view.findViewById(R.id.ll_sign_info_root);
            tvSignName = (TextView) view.findViewById(R.id.tv_sign_name);
            tvSignType = (TextView) view.findViewById(R.id.tv_sign_type);
            tvSignPageNum = (TextView) view.findViewById(R.id.tv_sign_page_num);
            tvSignDate = (TextView) view.findViewById(R.id.tv_sign_date);
            titles = new TextView[]{(TextView) view.findViewById(R.id.tv_title_name),
                    (TextView) view.findViewById(R.id.tv_title_type),
                    (TextView) view.findViewById(R.id.tv_title_page),
                    (TextView) view.findViewById(R.id.tv_title_date)};
        }

        void showData(SignInfo signInfo, int position) {
            tvSignName.setText(signInfo.getSignerName());
            // 1图片 2文本 3批注，其余为签名
            int type = signInfo.getType();
            // Any value not in the list, such as 0 or 4, falls through to the last label.
            tvSignType.setText(type == 1 ? "图片" : type == 2 ? "文本" : type == 3 ? "批注" : "签名");
            // 页码从0开始，显示时加1
            tvSignPageNum.setText(String.valueOf(signInfo.getPageNum() + 1));
            tvSignDate.setText(signInfo.getSignDate());
            // Each bind sets the selected or unselected look explicitly, because a recycled row
            // may still carry the other one.
            boolean selected = selectedPosition == position;
            llRoot.setBackgroundResource(selected ? R.drawable.item_sign_info_all_radius_selected
                    : R.drawable.item_sign_info_all_radius);
            // Titles on the selected row get the darker grey #bfbfbf; all other rows get #dbdbdb.
            int titleColor = Color.parseColor(selected ? "#bfbfbf" : "#dbdbdb");
            for (TextView title : titles) {
                title.setTextColor(titleColor);
            }
        }
    }
}
