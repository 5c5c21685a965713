/*
 * ProgressDialog variant used to show a zoom value. It gets the same transparent theme and
 * centering, and setText simply forwards to setMessage.
 */
package com.nj.wellsign.sdk.core.dialog;

import android.content.Context;

import com.nj.wellsign.sdk.core.R;

/**
 * 缩放时居中显示当前缩放比例的透明提示框
 */
public class ScaleDialog extends ProgressDialog {

    public ScaleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 以透明主题创建提示框，布局中须有transparent_message
     */
    public static ScaleDialog create(Context context, int layoutResID) {
        // The type parameter of setUp makes it return a ScaleDialog, so no cast is needed.
        return setUp(new ScaleDialog(context, R.style.Transparent), layoutResID);
    }

    /**
     * 设置提示框中显示的文字
     */
    public void setText(String message) {
        setMessage(message);
    }
}
