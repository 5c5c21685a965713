package com.zalmevel.teams.im.ettalk.refresh_header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.zalmevel.teams.imkit.utils.ThemeUtils;

/**
 * Pull-to-refresh header of the conversation list: while the list is pulled down it draws a wave
 * (a quadratic bezier curve) as deep as the pull, in the theme's primary colour; while the list
 * refreshes a radar arc turns in its middle.
 */
public class BezierRadarHeader extends View implements RefreshHeader {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint radarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final RectF radarRect = new RectF();
    private int offset;
    private boolean refreshing;
    private int radarAngle;

    public BezierRadarHeader(Context context) {
        super(context);
        wavePaint.setColor(ThemeUtils.getPrimaryColor(context));
        radarPaint.setColor(Color.WHITE);
        radarPaint.setStyle(Paint.Style.STROKE);
        radarPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (120 * getResources().getDisplayMetrics().density));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(int offset) {
        this.offset = offset;
        invalidate();
    }

    @Override
    public void onRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        if (offset <= 0 || width == 0) {
            return;
        }
        // The flat part is two thirds of the pull, the curve's control point bulges to the full pull.
        int flat = offset * 2 / 3;
        wavePath.reset();
        wavePath.moveTo(0, 0);
        wavePath.lineTo(width, 0);
        wavePath.lineTo(width, flat);
        wavePath.quadTo(width / 2f, offset + (offset - flat), 0, flat);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        if (refreshing) {
            float radius = Math.min(flat, offset) / 3f;
            radarRect.set(width / 2f - radius, flat / 2f - radius, width / 2f + radius, flat / 2f + radius);
            canvas.drawArc(radarRect, radarAngle, 270, false, radarPaint);
            radarAngle = (radarAngle + 12) % 360;
            postInvalidateOnAnimation();
        }
    }
}
