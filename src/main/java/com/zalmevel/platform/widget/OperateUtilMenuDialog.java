/*
 * Builds a bottom menu in code: a white vertical root holding a title and a container of rows.
 * Each row is inflated from itemLayoutRes; its item_name view gets the item's name and, when it
 * can be read, the item's colour. setSheetItems rebuilds every row on each call. A tap dismisses
 * the dialog, then hands the whole SheetItem to the listener given with that list.
 */
package com.zalmevel.platform.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.imkit.model.SheetItem;

import java.util.List;

import weaver.fw.com.weaverlibrary.R;

/**
 * The menu of an extension of the message input: its title and one row per item (inflated from
 * the item layout, whose text view "item_name" gets the item's name); a tap closes the menu and
 * hands the item to the listener.
 */
public class OperateUtilMenuDialog {

    public interface OnSheetItemClickListener {
        void onClick(SheetItem item);
    }

    private final Activity activity;
    private final Dialog dialog;
    private final TextView titleView;
    private final LinearLayout itemLayout;
    /**
     * Default row layout; setItemLayout changes it for rows made afterwards.
     */
    private int itemLayoutRes = R.layout.icon_percentage_dialog;

    public OperateUtilMenuDialog(Activity activity) {
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTextColor(Color.GRAY);
        // 14dp turned into pixels by the screen density; at density 3.0 this is 42 pixels on each
        // side.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView);
        itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemLayout);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // A tap outside the menu closes it without calling any listener.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // An empty or null title hides the title row entirely.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** The layout each row is made from. */
    public void setItemLayout(int layoutRes) {
        // Only rows inflated later use this layout, so call it before setSheetItems.
        this.itemLayoutRes = layoutRes;
    }

    public void setSheetItems(List<SheetItem> items, final OnSheetItemClickListener listener) {
        // Old rows are removed first, so each call shows exactly the list given; null leaves the
        // menu empty.
        itemLayout.removeAllViews();
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final SheetItem item : items) {
            // Inflated against itemLayout without attaching. The explicit params passed at addView
            // then set the row to full width and wrapped height.
            View row = inflater.inflate(itemLayoutRes, itemLayout, false);
            TextView name = row.findViewById(R.id.item_name);
            // A layout without an item_name view still gives a tappable row, only without text.
            if (name != null) {
                name.setText(item.getName());
                if (!TextUtils.isEmpty(item.getColor())) {
                    try {
                        name.setTextColor(Color.parseColor(item.getColor()));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(item);
                    }
                }
            });
            itemLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show() {
        // Skips showing while the activity is finishing, since the dialog's window belongs to it.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
