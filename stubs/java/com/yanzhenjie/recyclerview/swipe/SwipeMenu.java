// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), whose version here the
// registry does not serve: a RecyclerView whose rows offer their menu items on a long press.
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

/** The items of one side of a row's menu. */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
