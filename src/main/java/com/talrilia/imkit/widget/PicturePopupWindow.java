/*
 * Builds a full-width menu with one button per choice string, in order, followed by cancel. All
 * choice buttons share the listener passed in, which receives the clicked button as its view.
 * Picking a choice does not close the window here; only cancel dismisses it.
 */
package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The menu that rises over a picture being viewed: its choices (such as save and share), each
 * told to the click listener by the button's text, and cancel.
 */
public class PicturePopupWindow extends PopupWindow {

    public PicturePopupWindow(Context context, View.OnClickListener onClick, String... choices) {
        super(context);
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        // With no choices the menu holds only cancel.
        for (String choice : choices) {
            Button button = new Button(context);
            button.setText(choice);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(onClick);
            menu.addView(button);
        }
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        menu.addView(cancel);
        setContentView(menu);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the window takes the back key. The transparent background drawable lets a
        // back press or an outside tap dismiss it on older platform levels.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
