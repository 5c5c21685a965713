/*
 * Keeps three pen settings in a private preferences file and offers a popup to change them. The
 * getters read each stored value with a default: size 8, the first colour and type 0. Each control
 * in the popup writes its new value at once and then calls apply. apply reads all three values
 * back and passes them to the handwriting view, so the view always receives the full set. The keys
 * passed in let callers keep separate sets in the same file.
 */
package com.talrilia.imkit.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kinggrid.iapppdf.ui.viewer.PDFHandWriteView;

/**
 * The pen settings of the PDF reader's handwriting layer: size (1 to maxSize), colour and pen
 * type, kept in preferences under the keys given, and applied to the layer when changed.
 */
public class SignConfigDialog {
    /**
     * Sets the swatches from left to right; the first entry is also the default colour.
     */
    private static final int[] COLORS = {0xff000000, 0xffd9534f, 0xff3c8dde};
    /**
     * A type is stored as its index here, so 0, the first entry, is also the default.
     */
    private static final String[] TYPES = {"Pen", "Brush"};

    private final Context context;
    private final PDFHandWriteView handWriteView;
    private final SharedPreferences preferences;
    private final String sizeKey;
    private final String colorKey;
    private final String typeKey;
    /**
     * The largest size the slider offers; sizes run from 1 to this value.
     */
    private final int maxSize;

    public SignConfigDialog(Context context, PDFHandWriteView handWriteView, String sizeKey, String colorKey,
                            String typeKey, int maxSize) {
        this.context = context;
        this.handWriteView = handWriteView;
        this.sizeKey = sizeKey;
        this.colorKey = colorKey;
        this.typeKey = typeKey;
        this.maxSize = maxSize;
        // One file shared by every instance; the keys given to the constructor keep their values
        // apart.
        preferences = context.getSharedPreferences("sign_config", Context.MODE_PRIVATE);
    }

    public float getPenMaxSizeFromXML() {
        // Stored as a float but used as an int; an unset size reads as 8.
        return preferences.getFloat(sizeKey, 8);
    }

    public int getPenColorFromXML() {
        return preferences.getInt(colorKey, COLORS[0]);
    }

    public int getPenTypeFromXML() {
        return preferences.getInt(typeKey, 0);
    }

    /** Shows the settings in a window of the given size at the bottom of the screen. */
    public void showSettingWindow(int width, int height) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        final TextView sizeText = new TextView(context);
        sizeText.setText(String.valueOf((int) getPenMaxSizeFromXML()));
        layout.addView(sizeText);
        SeekBar size = new SeekBar(context);
        // Progress 0 to maxSize−1 stands for sizes 1 to maxSize. With maxSize 20 the slider runs 0
        // to 19, and a stored size of 8 puts it at 7.
        size.setMax(maxSize - 1);
        // The listener is attached only after this line, so setting the starting position writes
        // nothing back.
        size.setProgress((int) getPenMaxSizeFromXML() - 1);
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeText.setText(String.valueOf(progress + 1));
                // Every step of a drag is stored and applied at once, not only when the touch
                // ends.
                preferences.edit().putFloat(sizeKey, progress + 1).apply();
                apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(size);
        LinearLayout colors = new LinearLayout(context);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the colour value itself, not its index in COLORS.
                    preferences.edit().putInt(colorKey, color).apply();
                    apply();
                }
            });
            // 80 px squares, not scaled by screen density.
            colors.addView(swatch, new LinearLayout.LayoutParams(80, 80));
        }
        layout.addView(colors);
        LinearLayout types = new LinearLayout(context);
        for (int i = 0; i < TYPES.length; i++) {
            final int type = i;
            TextView option = new TextView(context);
            option.setText(TYPES[i]);
            option.setPadding(20, 20, 20, 20);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the index into TYPES.
                    preferences.edit().putInt(typeKey, type).apply();
                    apply();
                }
            });
            types.addView(option);
        }
        layout.addView(types);
        // The final true makes the window focusable; with the transparent background and outside
        // touch, a tap outside or a back press closes it.
        PopupWindow window = new PopupWindow(layout, width, height, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.showAtLocation(handWriteView, Gravity.BOTTOM, 0, 0);
    }

    private void apply() {
        // The size is read as a float and cast to int, so a stored 8.0 is passed as 8.
        handWriteView.setPenInfo((int) getPenMaxSizeFromXML(), getPenColorFromXML(), getPenTypeFromXML());
    }
}
