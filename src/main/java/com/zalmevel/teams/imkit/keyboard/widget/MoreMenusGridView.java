/*
 * Shows the "more" items in a four-column grid backed by its own ChatMenuItemAdapter, and acts as
 * the grid's click listener. registerChatMenuItem replaces all items with a sorted copy. A tap
 * looks the item up by position and runs its listener.
 */
package com.zalmevel.teams.imkit.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalmevel.teams.imkit.keyboard.adpater.ChatMenuItemAdapter;
import com.zalmevel.teams.imkit.keyboard.data.MoreMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The keyboard's "more" panel: the registered items, four a row, by page and order; a tap runs
 * the item's listener.
 */
public class MoreMenusGridView extends GridView implements AdapterView.OnItemClickListener {

    private final ChatMenuItemAdapter adapter = new ChatMenuItemAdapter();

    public MoreMenusGridView(Context context) {
        this(context, null);
    }

    public MoreMenusGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void registerChatMenuItem(List<MoreMenuItem> moreMenuItemList) {
        // A null list gives an empty grid; sorting a copy leaves the caller's list in its own
        // order.
        List<MoreMenuItem> sorted = new ArrayList<>(moreMenuItemList == null ? Collections.<MoreMenuItem>emptyList() : moreMenuItemList);
        Collections.sort(sorted, new Comparator<MoreMenuItem>() {
            @Override
            public int compare(MoreMenuItem a, MoreMenuItem b) {
                // Sorted by page, then order. Collections.sort is stable, so items equal in both
                // keep their input order: (0,2), (1,0), (0,1) become (0,1), (0,2), (1,0).
                return a.page != b.page ? Integer.compare(a.page, b.page) : Integer.compare(a.order, b.order);
            }
        });
        adapter.setItems(sorted);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MoreMenuItem item = adapter.getItem(position);
        if (item.listener != null) {
            item.listener.onMoreMenuClick(adapter, view, position);
        }
        // Redraws after every tap, even without a listener, so a name the listener changed shows
        // at once.
        adapter.notifyDataSetChanged();
    }
}
