/*
 * Builds a bottom action sheet in code. A vertical grey root holds a title row that starts hidden,
 * a container for item rows, and a cancel row set apart by a margin. bottomDialog puts the root in
 * a dialog pinned to the bottom of the screen. The constructor calls builder, so every setter can
 * use titleView, cancelView and dialog right away. setSheetItems appends rows, and removeAllItem
 * clears them. A tap on any row dismisses the sheet first and then calls the listener stored at
 * that moment.
 */
package com.zalmevel.platform.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.imkit.model.SheetItem;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.weaverlibrary.R;

/**
 * An action sheet at the bottom of the screen: an optional title, one row per SheetItem (a tap
 * closes the sheet and reports the item's id) and a cancel row.
 */
public class IosDialog {

    /**
     * Called after the sheet is dismissed by a tap on the cancel row.
     */
    public interface OnClickCancleListener {
        void cancle();
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemLayout;
    private TextView titleView;
    private TextView cancelView;
    /**
     * Items that already have a row. List.contains compares them with SheetItem's equals.
     */
    private final List<SheetItem> sheetItems = new ArrayList<>();
    /**
     * Read when a row is tapped, not when it is made. A later setSheetItems call therefore
     * replaces the listener for rows added earlier too.
     */
    private OnSheetMyItemClickListner itemClickListener;
    private OnClickCancleListener cancleListener;

    public IosDialog(Context context) {
        this.context = context;
        builder();
    }

    /** Makes the sheet's views; returns this. */
    public IosDialog builder() {
        // Runs once per instance: the constructor already calls it, so a later call returns the
        // same sheet with its rows kept.
        if (dialog != null) {
            return this;
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));

        // The title row starts GONE; only setTitle with non-empty text shows it.
        titleView = newRow(Color.GRAY, 14);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemLayout);

        cancelView = newRow(Color.parseColor("#333333"), 17);
        cancelView.setText(context.getString(R.string.platform_cancel));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 8dp gap lets the root's grey background show between the items and the cancel row.
        cancelParams.topMargin = dp(8);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancleListener != null) {
                    cancleListener.cancle();
                }
            }
        });
        root.addView(cancelView, cancelParams);

        dialog = bottomDialog(context, root);
        return this;
    }

    /** The dialog without title that shows root across the bottom of the screen, on a clear window. */
    static Dialog bottomDialog(Context context, View root) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Set after setContentView so the window spans the full screen width and is as tall as
            // root.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Converts dp to pixels with the display density, cutting off any fraction; at density 2.0,
     * dp(14) gives 28.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private TextView newRow(int color, int textSize) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(dp(16), dp(14), dp(16), dp(14));
        return row;
    }

    public IosDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public IosDialog setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public IosDialog setCancleColor(int color) {
        cancelView.setTextColor(color);
        return this;
    }

    public IosDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public IosDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public IosDialog setCancleListerner(OnClickCancleListener listener) {
        this.cancleListener = listener;
        return this;
    }

    /** Adds the rows of items; a tap on one reports its id to listener. */
    public IosDialog setSheetItems(List<SheetItem> items, OnSheetMyItemClickListner listener) {
        this.itemClickListener = listener;
        if (items == null) {
            return this;
        }
        for (final SheetItem item : items) {
            // An item already shown is skipped, so passing the same list twice does not double its
            // rows.
            if (sheetItems.contains(item)) {
                continue;
            }
            sheetItems.add(item);
            int color = Color.parseColor("#333333");
            if (!TextUtils.isEmpty(item.getColor())) {
                // Color.parseColor throws IllegalArgumentException on a string it can't read; the
                // row then keeps the default dark grey.
                try {
                    color = Color.parseColor(item.getColor());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            TextView row = newRow(color, 17);
            row.setText(item.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onClickItem(item.getId());
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The one-pixel gap lets the grey root show through as a divider line between rows.
            params.topMargin = 1;
            itemLayout.addView(row, params);
        }
        return this;
    }

    /** Removes every row. */
    public void removeAllItem() {
        // Clears sheetItems too, so the same items can be added again later.
        sheetItems.clear();
        itemLayout.removeAllViews();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Skips the dismiss call when the sheet is not showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
