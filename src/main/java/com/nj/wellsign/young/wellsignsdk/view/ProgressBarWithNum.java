/*
 * A circular progress indicator. It draws a whole-number percentage at its centre, a full ring in
 * the common colour, and an arc in the progress colour that sweeps clockwise from the 3 o'clock
 * position in proportion to progress over max. Sizes and colours come from the
 * progressbarWithnumbler styleable, with fallback defaults. onMeasure sizes the view to the ring
 * plus padding unless the parent gives an exact size. Each padding getter adds 5dp. One Paint is
 * switched between text and ring settings during onDraw.
 */
package com.nj.wellsign.young.wellsignsdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.sdk.core.Util.DensityUtil;

/**
 * 中间带百分比数字的圆形进度条
 */

public class ProgressBarWithNum extends ProgressBar {
    private final float mTextSize;
    private final int mTextColor;
    private final int mPaintWidth;
    private int mProgressColor;
    private float mRadius;
    private Paint mPaint;
    private int mCommonColor;

    public ProgressBarWithNum(Context context) {
        this(context, null);
    }

    public ProgressBarWithNum(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarWithNum(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.progressbarWithnumbler);
        // getDimension returns pixels. The fallback of 22dp is converted with DensityUtil, so both
        // paths give pixel values.
        mRadius = typedArray.getDimension(R.styleable.progressbarWithnumbler_radius_size, DensityUtil.dip2px(context, 22f));
        mTextSize = typedArray.getDimension(R.styleable.progressbarWithnumbler_text_size, DensityUtil.dip2px(context, 14f));
        mCommonColor = typedArray.getColor(R.styleable.progressbarWithnumbler_common_color, Color.parseColor("#ffe8e8"));
        mProgressColor = typedArray.getColor(R.styleable.progressbarWithnumbler_progress_color, Color.parseColor("#dd444b"));
        mTextColor = typedArray.getColor(R.styleable.progressbarWithnumbler_text_color,Color.parseColor("#dd444b"));
        mPaintWidth = typedArray.getDimensionPixelSize(R.styleable.progressbarWithnumbler_paint_width, DensityUtil.dip2px(context,3));

        mPaint = new Paint();
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tempHeight = heightMeasureSpec;
        int tempWidth = widthMeasureSpec;
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);

        // AT_MOST and UNSPECIFIED are both turned into an exact size, so an AT_MOST bound is not
        // applied. For example, at density 2 with no XML padding, a radius of 44px and a 6px
        // stroke: 10 + 10 + 88 + 6 = 114px.
        if (modeHeight != MeasureSpec.EXACTLY) {
            tempHeight = MeasureSpec.makeMeasureSpec((int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + mPaintWidth), MeasureSpec.EXACTLY);
        }

        if (modeWidth != MeasureSpec.EXACTLY) {
            tempWidth = MeasureSpec.makeMeasureSpec((int) (getPaddingLeft() + getPaddingRight() + mRadius * 2 + mPaintWidth), MeasureSpec.EXACTLY);
        }
        super.onMeasure(tempWidth, tempHeight);

    }

    /**
     * Every caller of the padding getters sees the extra 5dp, including ProgressBar's own code.
     * onMeasure and the translate in onDraw both rely on it.
     */
    @Override
    public int getPaddingLeft() {
        return super.getPaddingLeft() + DensityUtil.dip2px(getContext(),5);
    }

    @Override
    public int getPaddingRight() {
        return super.getPaddingRight() + DensityUtil.dip2px(getContext(),5);
    }

    @Override
    public int getPaddingBottom() {
        return super.getPaddingBottom() + DensityUtil.dip2px(getContext(),5);
    }

    @Override
    public int getPaddingTop() {
        return super.getPaddingTop() + DensityUtil.dip2px(getContext(),5);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The percentage is truncated: progress 1 of max 3 gives 33.33, shown as "33%". A max of 0
        // with progress 0 gives NaN, which casts to 0 and shows "0%".
        String text = (int) (((float) getProgress() / (float) getMax()) * 100) + "%";
        float textWidth = mPaint.measureText(text);
        // Ascent is negative, so this half-sum is negative. Subtracting it from mRadius below
        // lowers the baseline so the text sits vertically centred on the circle.
        float textHeight = (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.save();
        // After translating by the padding, the circle's centre is at (mRadius, mRadius) in local
        // coordinates.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawText(text, mRadius - textWidth / 2, mRadius - textHeight, mPaint);


        // The same Paint drew the text as FILL. It is switched to STROKE so the ring is drawn as
        // an outline, not a disc.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mPaintWidth);
        mPaint.setColor(mCommonColor);
        mPaint.setStrokeWidth(mPaintWidth);
        canvas.drawCircle(mRadius , mRadius , mRadius , mPaint);


        mPaint.setColor(mProgressColor);
        // For example, progress 25 of max 100 gives 90 degrees, so the arc runs from 3 o'clock
        // clockwise to 6 o'clock.
        float sweepAngle = getProgress() * 1.0f / getMax() * 360f;
        // The arc's bounds match the background circle, and useCenter false draws only the curved
        // stroke over the ring.
        canvas.drawArc(new RectF(0, 0, mRadius * 2 , mRadius * 2), 0, sweepAngle, false, mPaint);


        // The style and colour go back to FILL and the text colour for the next onDraw's text.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        // This restores the matrix saved before the translate, so later drawing is not offset by
        // the padding.
        canvas.restore();
    }
}
