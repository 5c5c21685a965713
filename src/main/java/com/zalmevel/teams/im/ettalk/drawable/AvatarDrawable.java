/*
 * Draws a text avatar: up to two characters of the text in white, over either a circle or a full
 * fill of background colour. The colour is derived from the text, so equal text always gets the
 * same one of six colours: getAsciiNumber turns an MD5 of the text into a number, and
 * getColorBYText takes it modulo the palette size. draw relies on the bounds and text size stored
 * by onBoundsChange.
 */
package com.zalmevel.teams.im.ettalk.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.zalmevel.teams.imkit.utils.Md5;

import java.util.regex.Pattern;

public class AvatarDrawable extends BitmapDrawable {

    /**
     * 取色
     */
    private static String[] COLORS = {"#1FB4F4", "#86CD48", "#EF5E4D", "#FEA057", "#00CEA0", "#FBCD52"};

    private Context mContext;
    private boolean mNeedCircle = true;

    /**
     * Reusable objects
     */
    private final Rect mBounds = new Rect();

    // text to draw
    private String mDrawText;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 绘制背景圆 ，颜色
     */
    @ColorInt
    private int mBackgroundColor;

    /**
     * 绘制文字 颜色
     */
    @ColorInt
    private int mTextColor = Color.WHITE;


    public AvatarDrawable(Context context, String drawText){
        this.mContext = context;
        if(TextUtils.isEmpty(drawText)){
            this.mDrawText  = "未知";
        } else {
            // Spaces are stripped, so text made only of spaces becomes empty, which then maps to
            // the first colour and draws no letters.
            this.mDrawText = drawText.replace(" ","");
        }
        this.mBackgroundColor = Color.parseColor(getColorBYText(getAsciiNumber(mDrawText)));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(this.mTextColor);
    }

    public AvatarDrawable(Context context, String drawText, boolean needCircle) {
        this(context, drawText);
        this.mNeedCircle = needCircle;
    }

    /**
     * 设置绘制文字
     *
     * @param drawText
     */
    public void setText(String drawText){
        if(TextUtils.isEmpty(drawText)){
            this.mDrawText  = "未知";
        } else {
            this.mDrawText = drawText.replace(" ","");
        }
        this.mBackgroundColor = Color.parseColor(getColorBYText(getAsciiNumber(mDrawText)));
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        // setColor also overwrites the paint's alpha, so the alpha set through setAlpha is saved
        // here and re-applied after each colour change.
        int alpha = mPaint.getAlpha();
        if(mNeedCircle){
            mPaint.setColor(mBackgroundColor);
            mPaint.setAlpha(alpha);
            canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), Math.min(mBounds.width(), mBounds.height()) / 2, mPaint);
        } else {
            // Keeps the colour's RGB and puts the paint alpha into the top byte, filling the whole
            // canvas rather than a circle.
            canvas.drawColor((mBackgroundColor & 0x00FFFFFF) | (alpha << 24));
        }
        // draw letter
        mPaint.setColor(mTextColor);
        mPaint.setAlpha(alpha);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down and centres the glyphs vertically on centerY.
        canvas.drawText(getTwoCharStr(mDrawText), mBounds.centerX(), mBounds.centerY() - (mPaint.descent() + mPaint.ascent()) / 2,  mPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mBounds.set(bounds);
        // Integer division comes first: a 96 by 96 bound gives 96 / 3 = 32, minus 0.5, so 31.5.
        mPaint.setTextSize((Math.min(mBounds.width(), mBounds.height()) / 3 - 0.5f));
    }

    private static String getColorBYText(double valueNumber){
        int FIX_VALUE = (int) (valueNumber % COLORS.length);
        // A -1 from getAsciiNumber gives -1 % 6 = -1, which lands here and picks the first colour.
        if(FIX_VALUE<0){
            return COLORS[0];
        }else if(FIX_VALUE>=COLORS.length){
            return COLORS[COLORS.length-1];
        }
        return COLORS[FIX_VALUE];
    }

    private static double getAsciiNumber(String drawText){
        if (TextUtils.isEmpty(drawText)) {
            return -1d;
        }

        String md5 = "";
        try {
            md5 = Md5.encodeByMd5(drawText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(md5)) {
            if (md5.length() > 8) {
                // Keeps the last eight characters. For example, a tail "1a2b3c4d" becomes
                // "1972983994100" in parseAscii, and 1972983994100 % 6 = 2 picks "#EF5E4D".
                md5 = md5.substring(md5.length() - 8, md5.length());
            }
            return Double.valueOf(parseAscii(md5));
        } else {
            return -1d;
        }
    }

    private static String parseAscii(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for(char ch : chars) {
            // Digits are kept as they are and any other character is replaced by its decimal code,
            // so the result is all digits and Double.valueOf can parse it.
            if(Character.isDigit(ch)) {
                builder.append(ch);
            } else {
                builder.append((int)ch);
            }
        }
        return builder.toString();
    }

    private static String getTwoCharStr(String str){
        if(TextUtils.isEmpty(str)){
            return str;
        } else {
            boolean hasC = isHasChinese(str);
            // Text containing a character in the common CJK range keeps its last two characters,
            // e.g. "张三丰" gives "三丰"; other text keeps its first two, e.g. "Alice" gives "Al".
            if(hasC){
                return str.length() > 2 ? str.substring(str.length()-2, str.length()) : str;
            } else {
                return str.length() > 2 ? str.substring(0, 2) : str;
            }
        }
    }

    private static boolean isHasChinese(String str){
        if(TextUtils.isEmpty(str)){
            return false;
        }
        String regEx = "[\\u4e00-\\u9fa5]" ;
        return Pattern.compile(regEx).matcher(str).find();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
