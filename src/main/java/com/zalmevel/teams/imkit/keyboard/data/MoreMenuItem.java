package com.zalmevel.teams.imkit.keyboard.data;

import com.zalmevel.teams.imkit.keyboard.interfaces.OnMoreMenuClickListener;

/**
 * An item of the keyboard's "more" panel: its icon and name, and what a tap does. The panel shows
 * its items by page, then by order (items of the same order keep the order they were added in).
 */
public class MoreMenuItem {
    public int id;
    public int page;
    public int order;
    /** The shown name; a click handler may change it, the panel shows the new one on its next draw. */
    public String name;
    public int iconResId;
    public OnMoreMenuClickListener listener;

    public static MoreMenuItem getMenuItem(int id, int page, int order, String name, int iconResId,
                                           OnMoreMenuClickListener listener) {
        MoreMenuItem item = new MoreMenuItem();
        item.id = id;
        item.page = page;
        item.order = order;
        item.name = name;
        item.iconResId = iconResId;
        item.listener = listener;
        return item;
    }
}
