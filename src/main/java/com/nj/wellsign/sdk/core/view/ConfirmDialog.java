/*
 * Builds and shows a two-button Android alert with a coloured title and coloured button labels,
 * putting the left label on the negative button and the right label on the positive one. Each
 * button click calls its View.OnClickListener when it is not null, passing null as the view, and
 * AlertDialog then dismisses itself as its buttons do by default.
 */
package com.nj.wellsign.sdk.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * 确认对话框：标题、说明，左侧取消按钮与右侧确认按钮，文字颜色可分别指定
 */
public class ConfirmDialog {

    private final Context mContext;
    /**
     * Refers only to the dialog created by the latest showConfirm call.
     */
    private AlertDialog mDialog;

    public ConfirmDialog(Context context) {
        mContext = context;
    }

    /**
     * @param leftText       左侧按钮文字，点击执行leftListener
     * @param rightText      右侧按钮文字，点击执行rightListener
     */
    public void showConfirm(String title, int titleColor, String message,
                            String leftText, int leftColor, String rightText, int rightColor,
                            final View.OnClickListener rightListener, final View.OnClickListener leftListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(colored(title, titleColor));
        // The message is not coloured; only the title and the two labels go through colored.
        builder.setMessage(message);
        builder.setNegativeButton(colored(leftText, leftColor), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (leftListener != null) {
                    // Listeners receive null instead of a view, so their argument cannot be used.
                    leftListener.onClick(null);
                }
            }
        });
        builder.setPositiveButton(colored(rightText, rightColor), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (rightListener != null) {
                    rightListener.onClick(null);
                }
            }
        });
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Colours the whole text, from index 0 to text.length(), so text must not be null.
     */
    private static CharSequence colored(String text, int color) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
