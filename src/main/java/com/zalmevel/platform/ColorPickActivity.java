/*
 * Builds its view in code: a four-column grid of twelve colour swatches with a "default" row
 * below. Tapping a swatch or the row sets RESULT_OK with the chosen text under "selectColor" and
 * closes the screen; leaving any other way sets no result here.
 */
package com.zalmevel.platform;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;

import weaver.fw.com.weaverlibrary.R;

/**
 * Picks the colour of the user's chat bubbles: a tap on a swatch returns it as "selectColor"
 * (eight hex digits, "FFA1D3FF"); "default" returns an empty colour.
 */
public class ColorPickActivity extends BaseActivity {

    /**
     * Full-alpha ARGB values; their order is the grid order, filled row by row into three rows of
     * four.
     */
    static final int[] COLORS = {
            0xFFA1D3FF, 0xFF9BE39B, 0xFFFFE08A, 0xFFFFB3B3, 0xFFD7B8FF, 0xFFB8F0F0,
            0xFFFFC98A, 0xFFE0E0E0, 0xFF7FB2FF, 0xFF6FD08C, 0xFFFF8FA3, 0xFFC9C9FF
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = ActivityUtil.dip2px(this, 16);
        root.setPadding(padding, padding, padding, padding);

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(4);
        // Swatch size and gaps come from ActivityUtil.dip2px with 56 and 8.
        int size = ActivityUtil.dip2px(this, 56);
        int margin = ActivityUtil.dip2px(this, 8);
        for (final int color : COLORS) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // %08X prints the int as unsigned hex, so 0xFFA1D3FF, which is negative as an
                    // int, gives "FFA1D3FF" with the alpha digits kept.
                    pick(String.format("%08X", color));
                }
            });
            grid.addView(swatch, params);
        }
        root.addView(grid);

        TextView defaultColor = new TextView(this);
        defaultColor.setText(R.string.platform_default_color);
        defaultColor.setGravity(Gravity.CENTER);
        defaultColor.setTextColor(Color.parseColor("#333333"));
        defaultColor.setPadding(padding, padding, padding, padding);
        defaultColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default row returns an empty string instead of a hex value.
                pick("");
            }
        });
        root.addView(defaultColor);
        setContentView(root);
    }

    private void pick(String color) {
        Intent data = new Intent();
        data.putExtra("selectColor", color);
        setResult(RESULT_OK, data);
        // The result is set before finish so that the caller receives it.
        finish();
    }
}
