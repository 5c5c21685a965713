/*
 * Draws one circle into an off-screen bitmap 40dp on each side and copies that bitmap onto the
 * view's canvas at its top-left corner. Callers choose the look first with setBitmap or
 * setWhiteBitmap. Each of these replaces the bitmap and sets the shared paint fields, radius and
 * flag that draw reads. Until one of them is called, bitmap is null and draw does only the default
 * View drawing.
 */
package com.nj.wellsign.young.wellsignsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;

public class CircleView extends View {
    Paint paint = new Paint();
    Paint grayPaint = new Paint();
    private Context context;
    private int radius;
    private Bitmap bitmap;
    /**
     * Only setWhiteBitmap with a STROKE style sets this. setBitmap clears it, so a grey centre dot
     * from an earlier call is not drawn again.
     */
    private boolean fillGrayFlag;//是否需要填充灰色

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 创建一个圆
     * @param color 颜色
     * @param style 样式
     * @param radius 半径
     */
    public void setBitmap(int color,Paint.Style style,int radius){
        // The bitmap is 40dp square, and draw centres the circle at half that size, so a radius
        // over half the side is clipped.
        bitmap= Bitmap.createBitmap(   BaseUtil.dip2px(context,40),   BaseUtil.dip2px(context,40), Bitmap.Config.ARGB_8888);
        paint.setColor(color);
        paint.setStyle(style);
        // The stroke width is a fixed 35 pixels whatever the radius. It only shows when the style
        // is STROKE.
        paint.setStrokeWidth(35);
        this.radius=radius;
        fillGrayFlag=false;
    }

    /**
     * 创建一个圆边灰色的圆，STROKE 时中心再填充灰色小圆
     * @param style 样式
     */
    public void setWhiteBitmap(Paint.Style style){
        bitmap= Bitmap.createBitmap(   BaseUtil.dip2px(context,40),   BaseUtil.dip2px(context,40), Bitmap.Config.ARGB_8888);
        paint.setColor(Color.parseColor("#999999"));
        // The outline is always STROKE. The style argument only decides below whether a filled
        // centre dot is added.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        if(style==Paint.Style.STROKE){
            grayPaint.setColor(Color.parseColor("#999999"));
            grayPaint.setStyle(Paint.Style.FILL);
            grayPaint.setStrokeWidth(20);
            fillGrayFlag=true;
        }else{
            fillGrayFlag=false;
        }
        // The radius is in canvas pixels, not dp, while the bitmap side is 40dp.
        this.radius=40;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if(bitmap!=null){
            Canvas canvas1 = new Canvas(bitmap);
            canvas1.drawCircle( BaseUtil.dip2px(context,40)/2,  BaseUtil.dip2px(context,40)/2, radius, paint);
            if(fillGrayFlag){
                // Integer division gives the dot's radius, for example 40 / 3 = 13 pixels.
                canvas1.drawCircle( BaseUtil.dip2px(context,40)/2,  BaseUtil.dip2px(context,40)/2, radius/3, grayPaint);
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
