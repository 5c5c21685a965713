package com.nj.wellsign.sdk.core.Util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载提示框：同一时间只显示一个
 */
public class Tip {

    private static ProgressDialog loadDialog;

    public static void showLoadDialog(Context context, String message) {
        closeLoadDialog();
        loadDialog = new ProgressDialog(context);
        loadDialog.setMessage(message);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    public static void closeLoadDialog() {
        if (loadDialog != null) {
            if (loadDialog.isShowing()) {
                try {
                    loadDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // 所属窗口已销毁
                }
            }
            loadDialog = null;
        }
    }
}
