package com.nj.wellsign.sdk.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.nj.wellsign.sdk.core.R;

/**
 * 缩放时居中显示当前缩放比例的透明提示框
 */
public class ScaleDialog extends Dialog {

    public ScaleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 以透明主题创建提示框，布局中须有transparent_message
     */
    public static ScaleDialog create(Context context, int layoutResID) {
        ScaleDialog dialog = new ScaleDialog(context, R.style.Transparent);
        dialog.setContentView(layoutResID);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * 设置提示框中显示的文字
     */
    public void setText(String message) {
        TextView tView = (TextView) findViewById(R.id.transparent_message);
        tView.setText(message);
    }
}
