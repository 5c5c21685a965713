/*
 * Builds a centered dialog from a given layout and lets callers change one message view inside it;
 * the layout must be set by createDialog before setMessage can find that view.
 */
package com.nj.wellsign.young.wellsignsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.nj.wellsign.young.wellsignsdk.R;

public class ScaleDialog extends Dialog {

    public ScaleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Always uses R.style.Transparent and returns a new dialog on each call.
     */
    public static ScaleDialog createDialog(Context context, int layoutResID) {
        ScaleDialog dialog = new ScaleDialog(context, R.style.Transparent);
        dialog.setContentView(layoutResID);

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return dialog;
    }

    /**
     * 设置对话框中显示的提示信息
     */
    public void setMessage(String message) {
        // The layout passed to createDialog must contain a TextView with this id; otherwise the
        // lookup yields null and setText throws.
        TextView tView = (TextView) findViewById(R.id.transparent_message);
        tView.setText(message);
    }
}
