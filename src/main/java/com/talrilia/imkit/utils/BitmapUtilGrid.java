/*
 * Crops a bitmap to the region of its non-zero pixels, joins bitmaps vertically or horizontally,
 * and adds a watermark strip (an icon plus a line of text) under an image. getStampBitmap sizes
 * the strip in getTimeBitmap, draws it in makeTextBitmap and stacks it under the source with
 * spliceBitmap. The text settings live in fields of one shared instance, so setTimeTextInfo and
 * setStampTextBottomSpace must be called before getStampBitmap to take effect, and they stay in
 * force for later callers. The splice methods recycle their input bitmaps, so callers must use
 * only the returned bitmap afterwards.
 */
package com.talrilia.imkit.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

/**
 * @Title: BitmapUtilGrid.java
 * @Description: 图片处理类 用于图片裁剪 水印处理 拼接
 */
public class BitmapUtilGrid {

    /**
     * Created lazily by getInstance; every caller shares this one object and therefore the text
     * settings below.
     */
    private static BitmapUtilGrid bitmapUtil;

    /**
     * 水印文字
     */
    private String stampText;

    private int time_textSize = 32;
    private int time_textColor = Color.BLACK;
    private Align time_textAlign = Align.CENTER;
    /**
     * Overwritten by getTimeBitmap on each watermark, so a value passed to setTimeTextInfo lasts
     * only until the next getStampBitmap call; the RIGHT layout reads it.
     */
    private int timeTextWidth = 250;
    /**
     * Minimum height of the strip's content area when the icon is shorter than this.
     */
    private int timeTextHeight = 15;
    /**
     * Extra height added above the content area of the strip.
     */
    private int timeTextSpace = 18;
    /**
     * Gap between the strip's bottom edge and the icon bottom or text baseline.
     */
    private int timeTextBottomSpace = 5;

    private BitmapUtilGrid() {

    }

    public static BitmapUtilGrid getInstance() {
        if (bitmapUtil == null) {
            bitmapUtil = new BitmapUtilGrid();
        }
        return bitmapUtil;
    }

    /**
     * 设置水印文字
     */
    public void setStampText(String stampText) {
        this.stampText = stampText;
    }

    public void setStampTextBottomSpace(int bottomSpace) {
        this.timeTextBottomSpace = bottomSpace;
    }

    public void setTimeTextInfo(int timeTextWidth, int timeTextHeight, int timeTextSpace, int time_TextSize,
                                int time_TextColor, Align align) {
        this.timeTextWidth = timeTextWidth;
        this.timeTextHeight = timeTextHeight;
        this.timeTextSpace = timeTextSpace;
        this.time_textSize = time_TextSize;
        this.time_textColor = time_TextColor;
        this.time_textAlign = align;
    }

    /**
     * 去除上下左右透明部分 剩余矩形图
     * 各边界停在最后一行/列全透明像素上
     *
     * @param sourceBitmap
     * @return
     */
    public Bitmap cutImage(Bitmap sourceBitmap, boolean isSeeCameraImage) {
        // Each scan below stops at the first column or row that holds a pixel whose full ARGB
        // value is non-zero. A pixel counts as empty only when it is 0, i.e. fully transparent
        // black, so a transparent pixel of any other colour counts as content.
        if (sourceBitmap.getWidth() <= 0 || sourceBitmap.getHeight() <= 0) {
            return null;
        }
        int top = 0;
        int bottom = sourceBitmap.getHeight() - 1;
        int left = 0;
        int right = sourceBitmap.getWidth() - 1;
        for (int i = 0; i < sourceBitmap.getWidth(); ++i) {
            int pixelCheck = 0;
            for (int j = 0; j < sourceBitmap.getHeight(); ++j) {
                if (sourceBitmap.getPixel(i, j) != 0) {
                    pixelCheck = sourceBitmap.getPixel(i, j);
                    break;
                }
            }
            if (pixelCheck != 0) {
                break;
            }
            left = i;
        }
        for (int y = 0; y < sourceBitmap.getHeight(); ++y) {
            int pixelCheck = 0;
            for (int x = 0; x < sourceBitmap.getWidth(); ++x) {
                if (sourceBitmap.getPixel(x, y) != 0) {
                    pixelCheck = sourceBitmap.getPixel(x, y);
                    break;
                }
            }
            if (pixelCheck != 0) {
                break;
            }
            top = y;
        }
        for (int x = sourceBitmap.getWidth() - 1; x >= 0; --x) {
            int pixelCheck = 0;
            for (int y = 0; y < sourceBitmap.getHeight(); ++y) {
                if (sourceBitmap.getPixel(x, y) != 0) {
                    pixelCheck = sourceBitmap.getPixel(x, y);
                    break;
                }
            }
            if (pixelCheck != 0) {
                break;
            }
            right = x;
        }
        for (int y = sourceBitmap.getHeight() - 1; y >= 0; --y) {
            int pixelCheck = 0;
            for (int x = 0; x < sourceBitmap.getWidth(); ++x) {
                if (sourceBitmap.getPixel(x, y) != 0) {
                    pixelCheck = sourceBitmap.getPixel(x, y);
                    break;
                }
            }
            if (pixelCheck != 0) {
                break;
            }
            bottom = y;
        }
        // A fully transparent image pushes left to width-1 and right to 0, so this returns null.
        // Example: 10 columns where only 2..7 are opaque gives left=1, right=8, and a crop of
        // columns 1..8.
        if (right - left < 0 || bottom - top < 0) {
            return null;
        }

        // In camera mode the crop is copied onto a white canvas so that transparent pixels inside
        // it come out white; the intermediate crop is then recycled.
        if (isSeeCameraImage) {

            Bitmap bitmap = Bitmap.createBitmap(
                    sourceBitmap, left, top, right - left + 1, bottom - top + 1);
            Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    bitmap.getConfig());
            Canvas canvas = new Canvas(bitmap1);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap,0,0,null);
            bitmap.recycle();
            return bitmap1;
        } else {
            return Bitmap.createBitmap(sourceBitmap, left, top, right - left + 1, bottom - top + 1);
        }
    }

    /**
     * 得到View的bitmap
     *
     * @param view
     * @return
     */
    public Bitmap getViewCacheBitmap(View view) {
        // The drawing cache stays enabled after this call, since nothing here turns it off.
        view.setDrawingCacheEnabled(true);//开启绘制缓冲
        return view.getDrawingCache();
    }

    /**
     * 得到加水印的bitmap
     *
     * @param src
     * @param stampBitmap
     * @param loc
     * @return
     */
    public Bitmap getStampBitmap(Bitmap src, Bitmap stampBitmap, String loc) {
        // spliceBitmap recycles both src and the strip, so the caller's src bitmap must not be
        // used after this; a null src is returned unchanged. stampBitmap is only drawn from and is
        // not recycled.
        if (src != null) {

            Bitmap timeBitmap = getTimeBitmap(src.getWidth(), 0, loc,stampBitmap);
            src = spliceBitmap(src, timeBitmap, false);
        }
        return src;
    }

    /**
     * 获取位置/时间水印
     */
    private Bitmap getTimeBitmap(int imgWidth, int timeWidth, String time, Bitmap tweet) {
        // The strip is at least as wide as the image, or wider if the estimated text width needs
        // it. Example with the default size 32, a 7-character loc, a 40x40 icon and a 720-wide
        // image: timeTextWidth = 32*7+40 = 264, so the width stays 720. The height is
        // 0+18+max(40,15)+5 = 63.
        int pramBitmapWidth = imgWidth;
        timeTextWidth = time_textSize * time.length() + tweet.getWidth();
        if (timeTextWidth > pramBitmapWidth) pramBitmapWidth = timeTextWidth;
        int pramBitmapHeight = tweet.getHeight();
        if (pramBitmapHeight <= timeTextHeight)
            pramBitmapHeight = timeTextHeight;
        return makeTextBitmap(pramBitmapWidth, timeWidth + timeTextSpace + pramBitmapHeight + timeTextBottomSpace, time, tweet);
    }

    /**
     * 上下拼接图片
     *
     * @param topBitmap
     * @param bottomBitmap
     * @param isSeeCameraImage
     * @return
     */
    public Bitmap spliceBitmap(Bitmap topBitmap, Bitmap bottomBitmap, boolean isSeeCameraImage) {
        // The result is as wide as the wider input and as tall as both together. A narrower bottom
        // bitmap is right-aligned: with a 720-wide top and a 264-wide bottom it is drawn at x=456.
        // Without camera mode, uncovered areas stay transparent in ARGB_8888.
        Bitmap newBitmap = null;
        newBitmap = Bitmap.createBitmap(topBitmap.getWidth() > bottomBitmap.getWidth() ?
                        topBitmap.getWidth() : bottomBitmap.getWidth(),
                topBitmap.getHeight() + bottomBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        if (isSeeCameraImage) canvas.drawColor(Color.WHITE);
        float topLeft = 0;
        float top = 0;
        canvas.drawBitmap(topBitmap, topLeft, top, null);
        float bottomLeft = topBitmap.getWidth() - bottomBitmap.getWidth() > 0 ?
                topBitmap.getWidth() - bottomBitmap.getWidth() : 0;
        canvas.drawBitmap(bottomBitmap, bottomLeft, top + topBitmap.getHeight(), null);
        canvas.save();
        canvas.restore();
        topBitmap.recycle();
        bottomBitmap.recycle();
        return newBitmap;
    }

    /**
     * 左右拼接图片
     *
     * @param leftBitmap
     * @param rightBitmap
     * @param isSeeCameraImage
     * @return
     */
    public Bitmap spliceLandBitmap(Bitmap leftBitmap, Bitmap rightBitmap, boolean isSeeCameraImage) {
        // Places the bitmaps side by side, both top-aligned. The result is as tall as the taller
        // input, and in camera mode the shorter one's empty area is white.
        Bitmap newBitmap = null;
        newBitmap = Bitmap.createBitmap(leftBitmap.getWidth() + rightBitmap.getWidth(), leftBitmap.getHeight() > rightBitmap.getHeight() ?
                leftBitmap.getHeight() : rightBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        if (isSeeCameraImage) canvas.drawColor(Color.WHITE);
        float left = 0;
        float top = 0;
        canvas.drawBitmap(leftBitmap, left, top, null);
        canvas.drawBitmap(rightBitmap, left + leftBitmap.getWidth(), top, null);
        canvas.save();
        canvas.restore();
        leftBitmap.recycle();
        rightBitmap.recycle();
        return newBitmap;
    }

    /**
     * 组合图片
     *
     * @param bitmap1
     * @param bitmap2
     * @param isSeeCameraImage
     * @param pram1
     * @param pram2
     * @return
     */
    private Bitmap groupBitmap(Bitmap bitmap1, Bitmap bitmap2, boolean isSeeCameraImage, float[] pram1, float[] pram2) {
        // The canvas size comes from the larger width and the larger height alone, with the pram
        // offsets not added, so anything drawn past those bounds is clipped. Unlike the splice
        // methods, the inputs are not recycled.
        Bitmap newBitmap = null;
        int i = bitmap1.getWidth();
        int j = bitmap2.getWidth();
        newBitmap = Bitmap.createBitmap(i > j ? i : j, bitmap1.getHeight() > bitmap2.getHeight() ?
                bitmap1.getHeight() : bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        if (isSeeCameraImage) canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap1, pram1[0], pram1[1], null);
        canvas.drawBitmap(bitmap2, pram2[0], pram2[1], null);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    /**
     * 定制图片
     */
    private Bitmap makeTextBitmap(int imgWidth, int imgHeight, String text,Bitmap tweet) {
        // Returns null for a non-positive size. Each layout rests the icon's bottom edge
        // timeTextBottomSpace above the strip's bottom.
        if (imgWidth <= 0 || imgHeight <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(time_textColor);
        textPaint.setTextSize(time_textSize);
        textPaint.setTextAlign(time_textAlign);
        // The icon sits at x=0, and the text starts right after it. The text baseline is at the
        // icon's vertical midpoint; with imgHeight 63 and a 40-high icon that is 63-5-20 = 38.
        if (time_textAlign == Align.LEFT) {//左对齐
            if(tweet!=null){
                float tweet_left = 0;
                float tweet_top = imgHeight - timeTextBottomSpace - tweet.getHeight();
                float time_left = tweet.getWidth();
                float time_top = imgHeight - timeTextBottomSpace - tweet.getHeight()/2;
                canvas.drawBitmap(tweet,tweet_left,tweet_top,textPaint);
                canvas.drawText(text,time_left,time_top,textPaint);
            }else {
                // Without an icon, only the text is drawn, with its baseline timeTextBottomSpace
                // above the bottom.
                canvas.drawText(text, 0, imgHeight - timeTextBottomSpace, textPaint);
            }
        } else if (time_textAlign == Align.CENTER) {//居中
            if(tweet!=null){
                // Paint is centered at time_left, so the icon ends at the midpoint and the text
                // starts at it.
                float tweet_left = imgWidth/2 - tweet.getWidth();
                // Example with imgWidth 720 and a 40-wide icon: the icon spans x=320..360 and the
                // text spans from 360 onwards.
                float tweet_top = imgHeight - timeTextBottomSpace - tweet.getHeight();
                float time_left = imgWidth/2 + textPaint.measureText(text)/2;
                float time_top = imgHeight - timeTextBottomSpace;
                canvas.drawBitmap(tweet,tweet_left,tweet_top,textPaint);
                canvas.drawText(text,time_left,time_top,textPaint);
            }else {
                canvas.drawText(text, imgWidth / 2, imgHeight - timeTextBottomSpace, textPaint);
            }
        } else if (time_textAlign == Align.RIGHT) {//右对齐
            if(tweet!=null){
                // The text is right-aligned to the strip's right edge. The icon is pulled left by
                // half of timeTextWidth, which getTimeBitmap set to size*length+iconWidth.
                // Example: 720-40-264/2 = 548.
                float tweet_left = imgWidth - tweet.getWidth() - timeTextWidth/2;
                float tweet_top = imgHeight - timeTextBottomSpace - tweet.getHeight();
                float time_left = imgWidth;
                float time_top = imgHeight - timeTextBottomSpace - tweet.getHeight()/2;
                canvas.drawBitmap(tweet,tweet_left,tweet_top,textPaint);
                canvas.drawText(text,time_left,time_top,textPaint);
            }else {
                canvas.drawText(text, imgWidth, imgHeight - timeTextBottomSpace, textPaint);
            }
        }

        // Any other align value leaves the strip blank but still returns it.
        return bitmap;
    }

}
