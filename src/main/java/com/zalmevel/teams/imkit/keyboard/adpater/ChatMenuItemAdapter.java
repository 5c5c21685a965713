/*
 * Feeds the "more" panel's grid with MoreMenuItem entries, each drawn as an icon above its name in
 * a vertical LinearLayout built in code rather than inflated. setItems copies the given items into
 * its own list, so later changes to the caller's list don't show until setItems is called again.
 * getItemId returns each item's own id, not its position.
 */
package com.zalmevel.teams.imkit.keyboard.adpater;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.teams.imkit.keyboard.data.MoreMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the keyboard's "more" panel: an icon above its name.
 */
public class ChatMenuItemAdapter extends BaseAdapter {

    private final List<MoreMenuItem> items = new ArrayList<>();

    public void setItems(List<MoreMenuItem> menuItems) {
        items.clear();
        items.addAll(menuItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MoreMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // A new row is built only when no old one is passed in. The child lookups further down
        // rely on every row having the icon at index 0 and the name at index 1, which holds
        // because this method builds each row the same way.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            int padding = dp(context, 8);
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setPadding(padding, padding, padding, padding);
            ImageView icon = new ImageView(context);
            layout.addView(icon, new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));
            TextView name = new TextView(context);
            name.setTextColor(Color.DKGRAY);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setGravity(Gravity.CENTER);
            layout.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Icon and name are set on every call, including reused rows, so a recycled row never
        // keeps another item's content.
        MoreMenuItem item = items.get(position);
        ((ImageView) layout.getChildAt(0)).setImageResource(item.iconResId);
        ((TextView) layout.getChildAt(1)).setText(item.name);
        return layout;
    }

    private static int dp(Context context, int dp) {
        // Converts dp to pixels and drops the fraction; at density 1.5, 8dp gives 12 pixels and
        // 48dp gives 72.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
