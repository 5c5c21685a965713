/*
 * Draws a blue circle outline and, while showWave is set, a translucent sine-shaped fill clipped
 * to the circle; each setter redraws the view.
 */
package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled with water up to a level (0 to 1), whose wave moves as waveShiftRatio (0 to 1)
 * is animated; shows the progress of the face check.
 */
public class WaveView extends View {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private final Path circle = new Path();
    private boolean showWave;
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.parseColor("#497EFF"));
        wavePaint.setColor(Color.parseColor("#80497EFF"));
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        // Clamps the level, so 1.3 becomes 1 (full) and -0.2 becomes 0 (empty).
        this.waterLevelRatio = Math.max(0f, Math.min(1f, waterLevelRatio));
        invalidate();
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        // Left unclamped: the shift is added inside the sine in whole wavelengths, so 1.25 draws
        // the same wave as 0.25.
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting 2 keeps the 4-pixel border stroke, centred on the circle, inside the view; a
        // 200x100 view gives radius 48.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (radius <= 0) {
            return;
        }
        if (showWave) {
            circle.reset();
            circle.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circle);
            // Maps the ratio to a y: 0 is the circle's bottom (cy + radius), 1 its top, 0.5 the
            // centre.
            float level = cy + radius - 2 * radius * waterLevelRatio;
            float amplitude = radius * 0.08f;
            // One wavelength equals the diameter, so exactly one full wave crosses the circle.
            float length = 2 * radius;
            wave.reset();
            // Starts at the bottom edge, traces the wave in 4-pixel steps, then drops back to the
            // bottom so the area under the wave is filled.
            wave.moveTo(cx - radius, getHeight());
            for (float x = cx - radius; x <= cx + radius; x += 4) {
                double angle = 2 * Math.PI * ((x - (cx - radius)) / length + waveShiftRatio);
                wave.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
            }
            wave.lineTo(cx + radius, getHeight());
            wave.close();
            canvas.drawPath(wave, wavePaint);
            // Removes the clip so the border is drawn whole.
            canvas.restore();
        }
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
