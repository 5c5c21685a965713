/*
 * Centered dialog that shows a text message. create applies the transparent theme and the given
 * layout through setUp. setMessage writes into the layout's transparent_message view, so every
 * layout passed in must contain that id.
 */
package com.nj.wellsign.sdk.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.nj.wellsign.sdk.core.R;

/**
 * 居中显示处理进度的透明提示框
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 以透明主题创建提示框，布局中须有transparent_message
     */
    public static ProgressDialog create(Context context, int layoutResID) {
        return setUp(new ProgressDialog(context, R.style.Transparent), layoutResID);
    }

    /**
     * Generic, so subclasses reuse it and get their own type back. Gravity is written straight
     * into the window's attribute object, without a setAttributes call.
     */
    static <T extends Dialog> T setUp(T dialog, int layoutResID) {
        dialog.setContentView(layoutResID);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * 设置提示框中显示的进度信息
     */
    public void setMessage(String message) {
        // findViewById returns null when the layout lacks transparent_message, and setText would
        // then throw a NullPointerException.
        TextView tView = (TextView) findViewById(R.id.transparent_message);
        tView.setText(message);
    }
}
