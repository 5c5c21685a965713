// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), whose version here the
// registry does not serve: a RecyclerView whose rows offer their menu items on a long press.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}
