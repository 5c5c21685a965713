package com.zalmevel.teams.imkit.keyboard.interfaces;

import android.view.View;

import com.zalmevel.teams.imkit.keyboard.adpater.ChatMenuItemAdapter;

/**
 * A tap on an item of the keyboard's "more" panel; adapter.getItem(position) is the item.
 */
public interface OnMoreMenuClickListener {
    void onMoreMenuClick(ChatMenuItemAdapter adapter, View view, int position);
}
