/*
 * Builds the pen panel in code as a vertical LinearLayout holding a row of colour swatches, a row
 * of thickness choices and a SwitchButton row. A tap on a swatch or a thickness stores it in
 * penColor or penThick, calls markChoices to move the frame, then passes it to the callback if one
 * was given. The switch passes its new state straight on. Every size goes through dp, so the panel
 * scales with screen density.
 */
package weaver.fw.com.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import weaver.fw.com.weaverlibrary.R;

/**
 * The pen panel of the signing screen (mSettingView, shown in a pop-up): the pen colours, the
 * line thicknesses and the stylus-only switch, starting from the pen's current values. Each
 * choice goes to the SettingViewCallback at once.
 */
public class PenSettingView {
    /** The line thicknesses; the config's LLLineThickness is a 1-based index into them. */
    public static final float[] PEN_SIZES = {1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 4.5f, 5.0f, 5.5f};
    /** The pen colours; the config's LLPathColor indexes them, where 0 keeps the pen's own colour. */
    public static final String[] PEN_COLORS = {"#000000", "#000000", "#FF0000", "#0000FF", "#008000", "#FFA500", "#800080"};

    /** Told of the user's choices in the panel. */
    public interface SettingViewCallback {
        void onPenThickChosen(float penSize);

        void onColorSelected(int colorInt);

        void onSwitchButtonChanged(boolean isOnlyMode);
    }

    /** The panel. */
    public final View mSettingView;

    private final Context context;
    private final SettingViewCallback callback;
    private final LinearLayout colorRow;
    private final LinearLayout sizeRow;
    private int penColor;
    private float penThick;

    /**
     * penColor and penThick only decide which choices start framed; a value not in PEN_COLORS or
     * PEN_SIZES leaves that row unframed, because markChoices tests for equality.
     */
    public PenSettingView(Context context, int penColor, float penThick, boolean onlyPenInput, SettingViewCallback callback) {
        this.context = context;
        this.callback = callback;
        this.penColor = penColor;
        this.penThick = penThick;
        int pad = dp(12);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        panel.setBackgroundColor(Color.WHITE);

        panel.addView(label(R.string.pen_setting_color));
        colorRow = new LinearLayout(context);
        // Starts at 1 because entries 0 and 1 hold the same black, so the row shows six distinct
        // swatches.
        for (int i = 1; i < PEN_COLORS.length; i++) {
            final int color = Color.parseColor(PEN_COLORS[i]);
            View swatch = new View(context);
            // The tag keeps the colour so that markChoices can fill the swatch and compare it with
            // penColor.
            swatch.setTag(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PenSettingView.this.penColor = color;
                    markChoices();
                    if (PenSettingView.this.callback != null) {
                        PenSettingView.this.callback.onColorSelected(color);
                    }
                }
            });
            colorRow.addView(swatch, square(28));
        }
        panel.addView(colorRow);

        panel.addView(label(R.string.pen_setting_thick));
        sizeRow = new LinearLayout(context);
        for (final float size : PEN_SIZES) {
            TextView choice = new TextView(context);
            choice.setGravity(Gravity.CENTER);
            choice.setText(String.valueOf(size));
            choice.setTextColor(Color.BLACK);
            choice.setTextSize(11);
            // Tagged with the same float from PEN_SIZES that a tap stores, so the exact equality
            // in markChoices matches the tapped choice.
            choice.setTag(size);
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PenSettingView.this.penThick = size;
                    markChoices();
                    if (PenSettingView.this.callback != null) {
                        PenSettingView.this.callback.onPenThickChosen(size);
                    }
                }
            });
            sizeRow.addView(choice, square(24));
        }
        panel.addView(sizeRow);

        LinearLayout switchRow = new LinearLayout(context);
        switchRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView switchLabel = label(R.string.pen_setting_only_pen);
        // Width 0 with weight 1 gives the label all the spare width, which pushes the switch to
        // the right end.
        switchRow.addView(switchLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        SwitchButton switchButton = new SwitchButton(context);
        // Set before the listener is attached, so the starting value does not reach the callback
        // as a change.
        switchButton.setChecked(onlyPenInput);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                if (PenSettingView.this.callback != null) {
                    PenSettingView.this.callback.onSwitchButtonChanged(isChecked);
                }
            }
        });
        switchRow.addView(switchButton, new LinearLayout.LayoutParams(dp(48), dp(26)));
        panel.addView(switchRow);

        mSettingView = panel;
        // Frames the starting colour and thickness once both rows exist.
        markChoices();
    }

    /** Frames the chosen colour and thickness. */
    private void markChoices() {
        for (int i = 0; i < colorRow.getChildCount(); i++) {
            View swatch = colorRow.getChildAt(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor((Integer) swatch.getTag());
            // The chosen swatch gets a grey 2 dp border and the rest get a white one that blends
            // into the panel background.
            shape.setStroke(dp(2), ((Integer) swatch.getTag()) == penColor ? Color.GRAY : Color.WHITE);
            swatch.setBackground(shape);
        }
        for (int i = 0; i < sizeRow.getChildCount(); i++) {
            View choice = sizeRow.getChildAt(i);
            // The Float tag unboxes for the comparison, and the chosen thickness gets a light grey
            // background.
            choice.setBackgroundColor(((Float) choice.getTag()) == penThick ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }

    private TextView label(int textRes) {
        TextView label = new TextView(context);
        label.setText(textRes);
        label.setTextColor(Color.DKGRAY);
        label.setPadding(0, dp(8), 0, dp(4));
        return label;
    }

    private LinearLayout.LayoutParams square(int sizeDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(sizeDp), dp(sizeDp));
        params.rightMargin = dp(4);
        return params;
    }

    /**
     * Converts dp to pixels and truncates, so 12 dp at density 2.75 gives 33 px.
     */
    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
