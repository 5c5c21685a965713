// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), whose version here the
// registry does not serve: a RecyclerView whose rows offer their menu items on a long press.
package com.yanzhenjie.recyclerview.swipe;

/** Fills the left and right menus of a row. */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
