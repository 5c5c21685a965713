package com.talrilia.imkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The question asked after sharing into the program from another app: a title and two buttons
 * (go back to that app, stay here). Each button closes the dialog before its listener runs.
 */
public class ExitTypeDialog {
    private final Context context;
    private Dialog dialog;
    private TextView title;
    private Button negative;
    private Button positive;

    public ExitTypeDialog(Context context) {
        this.context = context;
    }

    public ExitTypeDialog builder() {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        layout.addView(title);
        LinearLayout buttons = new LinearLayout(context);
        negative = new Button(context);
        positive = new Button(context);
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        buttons.addView(negative);
        buttons.addView(positive);
        layout.addView(buttons);
        dialog.setContentView(layout);
        return this;
    }

    public ExitTypeDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public ExitTypeDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ExitTypeDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negative, text, listener);
        return this;
    }

    public ExitTypeDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(positive, text, listener);
        return this;
    }

    private void bind(Button button, String text, View.OnClickListener listener) {
        DialogBox.bind(dialog, button, text, listener);
    }

    public void show() {
        dialog.show();
    }
}
