package com.talrilia.imkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The kit's message box: a title, a message and up to two buttons; each button closes the box
 * and then runs its listener. Use as {@code new AlertDialog(context).builder().setMsg(..).show()}.
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnNeg;
    private Button btnPos;
    private View divider;
    private boolean showTitle;
    private boolean showMsg;
    private boolean showPosBtn;
    private boolean showNegBtn;

    public AlertDialog(Context context) {
        this.context = context;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public AlertDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);
        root.setMinimumWidth(dp(270));

        txtTitle = new TextView(context);
        txtTitle.setTextSize(18);
        txtTitle.setTextColor(Color.BLACK);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setPadding(dp(16), dp(16), dp(16), 0);
        txtTitle.setVisibility(View.GONE);
        root.addView(txtTitle);

        txtMsg = new TextView(context);
        txtMsg.setTextSize(16);
        txtMsg.setTextColor(Color.DKGRAY);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setPadding(dp(16), dp(16), dp(16), dp(16));
        txtMsg.setVisibility(View.GONE);
        root.addView(txtMsg);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btnNeg = new Button(context);
        btnNeg.setVisibility(View.GONE);
        btnNeg.setBackgroundColor(Color.TRANSPARENT);
        btnNeg.setTextColor(Color.DKGRAY);
        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        divider.setVisibility(View.GONE);
        btnPos = new Button(context);
        btnPos.setVisibility(View.GONE);
        btnPos.setBackgroundColor(Color.TRANSPARENT);
        btnPos.setTextColor(Color.parseColor("#4997d9"));
        buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(btnPos, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    public AlertDialog setTitle(String title) {
        showTitle = true;
        txtTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        showMsg = true;
        txtMsg.setText(TextUtils.isEmpty(msg) ? "" : msg);
        return this;
    }

    /** Shows a long message on one line with "..." in the middle. */
    public AlertDialog isMiddleShowEcplise(boolean middle) {
        if (middle) {
            txtMsg.setSingleLine(true);
            txtMsg.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
        return this;
    }

    public TextView getContentView() {
        return txtMsg;
    }

    public Button getPosBtn() {
        return btnPos;
    }

    public Button getNegBtn() {
        return btnNeg;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        btnPos.setText(TextUtils.isEmpty(text) ? context.getString(android.R.string.ok) : text);
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        btnNeg.setText(TextUtils.isEmpty(text) ? context.getString(android.R.string.cancel) : text);
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        return this;
    }

    public void show() {
        txtTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        txtMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        if (!showPosBtn && !showNegBtn) {
            setPositiveButton(null, null);
        }
        btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        divider.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
