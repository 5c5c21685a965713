// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), whose version here the
// registry does not serve: a RecyclerView whose rows offer their menu items on a long press.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;

/** One item of a row's menu: its picture, colours and size. */
public class SwipeMenuItem {
    final Context context;
    int backgroundColor;
    int imageBackgroundColor;
    int image;
    int imagePadding;
    int parentTopPadding;
    int width;
    int height;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public SwipeMenuItem setImageBackgroundColor(int color) {
        this.imageBackgroundColor = color;
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        this.image = resId;
        return this;
    }

    public SwipeMenuItem setImagePadding(int padding) {
        this.imagePadding = padding;
        return this;
    }

    public SwipeMenuItem setParentTopPadding(int padding) {
        this.parentTopPadding = padding;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }
}
