// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), whose version here the
// registry does not serve: a RecyclerView whose rows offer their menu items on a long press.
package com.yanzhenjie.recyclerview.swipe;

import android.content.DialogInterface;

/** Which menu item of which row was chosen, and a way to close the menu. */
public class SwipeMenuBridge {
    private final int adapterPosition;
    private final int position;
    private final DialogInterface menu;

    SwipeMenuBridge(int adapterPosition, int position, DialogInterface menu) {
        this.adapterPosition = adapterPosition;
        this.position = position;
        this.menu = menu;
    }

    /** The row. */
    public int getAdapterPosition() {
        return adapterPosition;
    }

    /** The item of the row's menu. */
    public int getPosition() {
        return position;
    }

    public void closeMenu() {
        if (menu != null) {
            menu.dismiss();
        }
    }
}
