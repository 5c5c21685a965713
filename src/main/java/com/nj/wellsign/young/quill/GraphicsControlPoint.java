/*
 * Places a graphic on a document page with five control points, a center and four corners, each
 * held in both screen and document coordinates. Move, rotate and zoom first work out candidate
 * screen positions for the corners. They keep the change only if the page view's rectangle still
 * contains the corners, and then commit with setScreenPoint(...,true), which derives each doc
 * point again through pageView. After the page is scaled or scrolled, updateScreenPoints restores
 * screen positions from the stored doc points. Every conversion needs pageView to be set, and
 * controlPoints must not be empty before any bounding rectangle is asked for. A graphic can also
 * hold an attached timestamp text whose date format cycles through five states.
 */
package com.nj.wellsign.young.quill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.DateUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import junit.framework.Assert;

/**
 * Base for graphics edited through their corner control points; the controlPoints list is read
 * here but never filled here.
 */
public abstract class GraphicsControlPoint extends Graphics {

    /**
     * @param t tool
     */
    protected GraphicsControlPoint(Tool t) {
        // Default look: a translucent grey fill (alpha 150) and an opaque grey anti-aliased
        // outline 2.5 px wide.
        super(t);

        // Set the default pens and brushes.
        fillPaint= new Paint();
        fillPaint.setARGB(150, 190, 190, 190);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        outlinePaint =new Paint();
        outlinePaint.setARGB(255, 180, 180, 180);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2.5f);
        outlinePaint.setAntiAlias(true);
    }

    /** Copy constructor.
     */
    protected GraphicsControlPoint(GraphicsControlPoint g){
        super(g);
        // Each copy gets its own Paint objects, so changing one graphic's paints leaves the
        // source's paints alone.
        this.fillPaint=new Paint(g.fillPaint);
        this.outlinePaint=new Paint(g.outlinePaint);
    }

    /**
     * Pivot for rotate and rotate90; move recomputes it as the midpoint of top_left and
     * bottom_right, and zoom shifts it to stay on that diagonal.
     */
    public ControlPoint center;   //中心点

    public ControlPoint top_left;
    public ControlPoint top_right;
    public ControlPoint bottom_left;
    public ControlPoint bottom_right;

    private final Paint fillPaint;
    private final Paint outlinePaint;

    public boolean isDrawRect=true;

    /**
     * Rotation in degrees, accumulated without normalising (four rotate90 calls give 360);
     * positive is clockwise on screen, and zoom and getInvertMatrix undo it with -degree.
     */
    protected float degree = 0.0f;       //旋转角度

    //控制点列表
    LinkedList<ControlPoint> controlPoints= new LinkedList<ControlPoint>();

    public DV_PageView pageView;

    /**
     * 初始化放大倍数和缩放、旋转按钮图片
     */
    public float initScale=1.0f;
    protected Bitmap zoomBitmap;
    protected  Bitmap rotateBitmap;

    int touchPosition;  //点击位置

    public GraphicsEditText timeStamp;

    /**
     * Cycles 0 to 4 through increseDateType; getTimeStampString maps 1, 2 and 3 to their own
     * formats and every other value to DATE_TIME_STAMP4.
     */
    public int timeStampType;

    public int top = 0;

    /**
     * Five states: 4 steps on to 0, so five calls return to the starting value.
     */
    public void increseDateType(){
        timeStampType++;
        if(timeStampType>4){
            timeStampType=0;
        }
    }

    public void removeTimeStamp(HandWriterView parent){
        // Clearing the reference makes a second call do nothing.
        if(timeStamp!=null){
            parent.remove(timeStamp);
            timeStamp=null;
        }
    }

    public String getTimeStampString(){
        // Formats the time at the moment of the call, so each call can give a different string.
        switch (timeStampType){
            case 1:
                return DateUtil.DATE_TIME_STAMP1.format(new Date());
            case 2:
                return DateUtil.DATE_TIME_STAMP2.format(new Date());
            case 3:
                return DateUtil.DATE_TIME_STAMP3.format(new Date());
            default:
                return DateUtil.DATE_TIME_STAMP4.format(new Date());
        }
    }

    @Override
    protected void computeVerticalBoundingBox() {

    }

    /** 把传入的pageview 的坐标系的点的转化到屏幕上
     * 参考类相当于pageview的坐标系
     * @param centerPoint pageview坐标系的点
     * @param width 大小
     * @param height 大小
     */
    void caculateDocPoints(PointF centerPoint, float width, float height){
        // Assert.fail throws, so a missing pageView stops here and not later, when the corner
        // points are converted.
        if(pageView==null){
            Assert.fail("pageView为空 tag0");
        }

        // Graphics other than a timestamp text shrink so that neither side exceeds 300: a width of
        // 600 and a height of 400 give min(300/600, 300/400) = 0.5, so the box is 300 by 200;
        // timestamp text keeps a scale of 1.
        float bitmapScale=1.0f;
        if(!(this instanceof GraphicsEditText)||!((GraphicsEditText) this).isTimeStamp) {
            if(width>300){
                bitmapScale=300/width;
            }
            if(height>300){
                bitmapScale=Math.min(300/height,bitmapScale);
            }
        }

        float pageTop=pageView.mRect.top;
        float pageBottom=pageView.mRect.bottom;

        // Only the vertical position is kept on the page: with pageTop 100, center y 120 and a
        // scaled height of 100, top is 70, yPadding is 30 and the center moves to y 150; x is not
        // adjusted.
        float tempHeight=height*bitmapScale;  //bitmap 正常情况下大小

        float top = centerPoint.y - (tempHeight / 2);
        float buttom = centerPoint.y + (tempHeight / 2);
        float yPadding=0;

        if(top<pageTop){
            yPadding=pageTop-top;
        }else if(buttom>pageBottom){
            yPadding=pageBottom-buttom;
        }
        // This writes into the caller's PointF, so the caller sees the shifted center.
        centerPoint.y=centerPoint.y+yPadding;

        PointF leftBottom=new PointF();
        PointF leftTop=new PointF();
        PointF rightButtom=new PointF();
        PointF rightTop=new PointF();

        // Corners are axis-aligned around the adjusted center, with scaled half sizes; degree is
        // not applied here.
        leftBottom.x = leftTop.x = centerPoint.x - (width / 2 * bitmapScale);
        rightButtom.x = rightTop.x = centerPoint.x + (width / 2 * bitmapScale);

        leftBottom.y = rightButtom.y = centerPoint.y + (height / 2 * bitmapScale);
        leftTop.y = rightTop.y = centerPoint.y - (height / 2 * bitmapScale);

        // Setting with update=true also derives each doc point, so the center and all four corners
        // must already exist.
        center.setScreenPoint(centerPoint,true);
        top_left.setScreenPoint(leftTop,true);
        top_right.setScreenPoint(rightTop,true);
        bottom_left.setScreenPoint(leftBottom,true);
        bottom_right.setScreenPoint(rightButtom,true);
    }

    /**
     * 更新页面缩放后整个图形的位置
     */
    void updateScreenPoints(){
        // Doc points are the stored positions; after the page is zoomed or scrolled this moves the
        // screen x/y back into place over the document.
        for (ControlPoint p: controlPoints) p.syncScreenPoint();
    }

    /**
     * 更新页面缩放后整个缩略图点的位置
     */
    void updateThumbPoints(){
        // Overwrites x/y with the page view's initial mapping, so the screen fields hold thumbnail
        // positions until updateScreenPoints runs again.
        for (ControlPoint p: controlPoints) p.syncThumbScreenPoint();
    }

    /**
     * @return  获取graphics 控制点的一个矩形
     */
    @Override
    public RectF getBoundingBox() {
        // Recomputes on every call, including a refresh of screen points from doc points.
        computeBoundingBox();
        return bBoxFloat;
    }

    static float distance4PointF(PointF p1, PointF p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * @param center 旋转中心点
     * @param start 第一个触摸点
     * @param end   第二个触摸点
     * @return  角度（负值代表逆时针 ，正值代表顺时针） 范围（-180，180） *笛卡尔直角坐标系，假定Y轴向上为正方向*/
    private static float caculateRotateAngle(PointF center, PointF start, PointF end) {
        // Law of cosines at the center: a and c are the arms to start and end, b is the chord
        // between them. For center (0,0), start (10,0) and end (0,10), a = c = 10 and b² = 200, so
        // temp = (100+100-200)/200 = 0 and the angle is 90.
        float a = distance4PointF(center, start);
        float b = distance4PointF(start, end);
        float c = distance4PointF(center, end);

        double temp = (a * a + c * c - b * b) / (2 * a * c);
        // Float rounding can push the cosine slightly above 1, and acos of that would be NaN.
        if (temp >= 1) {
            temp = 1;
        }
        double radian = Math.acos(temp);
        float angle =(float)radianToDegree(radian);

        PointF v1 = new PointF(start.x - center.x, start.y - center.y);
        PointF v2 = new PointF(end.x - center.x, end.y - center.y);

        //通过向量的3D叉乘来判断顺逆时针,假定Y轴向上为正方向
        float zcross = v1.x * v2.y - v1.y * v2.x;
        // The cross product sets the sign. In the example above it is 10*10 - 0*0 = 100 > 0, so
        // the result is +90; on a y-down screen that is a clockwise turn from start to end, the
        // same sense calcNewPoint uses.
        if (zcross < 0)
            angle = -angle;
        return angle;
    }


    /**
     * @param mPoint 旋转的那个点
     * @param center 旋转的中心点
     * @param angle 角度
     * @return 返回旋转后的屏幕坐标点
     * 平面坐标系点 以平面坐标系（左上角为原点）为基准 正角度时顺时针角度
     */
    static PointF calcNewPoint(PointF mPoint, PointF center, float angle) {
        // Matrix.setRotate turns clockwise on screen for positive degrees: (10,0) about (0,0) by
        // 90 maps to (0,10). The input point is copied and left unchanged.
        Matrix mMatrix = new Matrix();

        PointF newPoint = new PointF(mPoint.x,mPoint.y);
        mMatrix.setRotate(angle, center.x, center.y);
        float[] newPointArray = new float[]{newPoint.x, newPoint.y};
        mMatrix.mapPoints(newPointArray);
        newPoint.x = newPointArray[0];
        newPoint.y = newPointArray[1];
        return newPoint;
    }

    /** 根据两个点来 获取旋转**/
    boolean rotate(PointF p1, PointF p2) {
        // Screen points are refreshed first, so the angle and the new corners come from the
        // current page mapping.
        updateScreenPoints();
        PointF center = new PointF(this.center.x,this.center.y);
        float angle = caculateRotateAngle(center, p1, p2);
        //控制点的新屏幕位置
        PointF newTopLeft = calcNewPoint(new PointF(top_left.x,top_left.y), center, angle);
        PointF newTopRight = calcNewPoint(new PointF(top_right.x,top_right.y), center, angle);
        PointF newBottomLeft = calcNewPoint(new PointF(bottom_left.x,bottom_left.y), center, angle);
        PointF newBottom_right = calcNewPoint(new PointF(bottom_right.x,bottom_right.y), center, angle);
        // Rotating the center about itself leaves it in place; committing it still recomputes its
        // doc point.
        PointF newCenter = calcNewPoint(new PointF(this.center.x,this.center.y), center, angle);

        // All or nothing: if any rotated corner falls outside the page rectangle (after int
        // truncation), nothing changes, degree included, and false is returned.
        if (pageView.mRect.contains((int)newTopLeft.x, (int)newTopLeft.y)
                && pageView.mRect.contains((int)newTopRight.x, (int)newTopRight.y)
                && pageView.mRect.contains((int)newBottomLeft.x, (int)newBottomLeft.y)
                && pageView.mRect.contains((int)newBottom_right.x, (int)newBottom_right.y)){
            degree+=angle;
            top_left.setScreenPoint(newTopLeft,true);
            top_right.setScreenPoint(newTopRight,true);
            bottom_left.setScreenPoint(newBottomLeft,true);
            bottom_right.setScreenPoint(newBottom_right,true);
            this.center.setScreenPoint(newCenter,true);
            return true;
        }else {
            return false;
        }
    }

    /**
     * 顺时针旋转90°
     */
    public boolean rotate90() {
        // Same commit rule as rotate, with a fixed 90. A 200 by 100 box centered at (300,300) has
        // its top_left (200,250) mapped to (350,200), so afterwards it spans y 200 to 400 and must
        // fit the page vertically.
        updateScreenPoints();
        PointF center = new PointF(this.center.x,this.center.y);
        float angle = 90f;
        //控制点的新屏幕位置
        PointF newTopLeft = calcNewPoint(new PointF(top_left.x,top_left.y), center, angle);
        PointF newTopRight = calcNewPoint(new PointF(top_right.x,top_right.y), center, angle);
        PointF newBottomLeft = calcNewPoint(new PointF(bottom_left.x,bottom_left.y), center, angle);
        PointF newBottom_right = calcNewPoint(new PointF(bottom_right.x,bottom_right.y), center, angle);
        PointF newCenter = calcNewPoint(new PointF(this.center.x,this.center.y), center, angle);

        if(pageView.mRect.contains((int)newTopLeft.x, (int)newTopLeft.y)
                && pageView.mRect.contains((int)newTopRight.x, (int)newTopRight.y)
                && pageView.mRect.contains((int)newBottomLeft.x, (int)newBottomLeft.y)
                && pageView.mRect.contains((int)newBottom_right.x, (int)newBottom_right.y)){
            degree +=angle;
            top_left.setScreenPoint(newTopLeft,true);
            top_right.setScreenPoint(newTopRight,true);
            bottom_left.setScreenPoint(newBottomLeft,true);
            bottom_right.setScreenPoint(newBottom_right,true);
            this.center.setScreenPoint(newCenter,true);
            return true;
        }else {
            return false;
        }
    }

    /** 缩放
     * @param touchScreenPoint 触摸屏幕点
     */
    boolean zoom(PointF touchScreenPoint){
        //触摸点在第四象限  防止图片点最后一个点发生翻转
        if (!checkIfTouchForthQuadrant(touchScreenPoint)){
            return false;
        }
        //计算出新的控制点操作
        if(this instanceof GraphicsEditText){
            //文字图片没有旋转功能    按比例计算
            PointF centerPoint = new PointF((touchScreenPoint.x+top_left.x)/2,
                    (touchScreenPoint.y+top_left.y)/2); // 取对角线中心点位置
            //变换问题,未旋转的新位置
            PointF touchScreenPointTemp = calcNewPoint(touchScreenPoint, centerPoint, -degree);
            // Text branch: top_left stays fixed and the touch becomes the new bottom_right. Both
            // are turned back by -degree about the diagonal midpoint. The other two corners are
            // read off in that unrotated frame and then turned forward by degree. With degree 0,
            // top_left (100,100) and touch (300,200) give top_right (300,100), bottom_left
            // (100,200) and center (200,150).
            PointF top_leftTemp = calcNewPoint(top_left.getScreenPoint(), centerPoint, -degree);  //未旋转的最左上角点
            PointF top_rightTemp = new PointF(touchScreenPointTemp.x,top_leftTemp.y);
            PointF bottom_left2Temp = new PointF(top_leftTemp.x,touchScreenPointTemp.y);
            PointF bottom_leftTemp = calcNewPoint(bottom_left2Temp, centerPoint, degree);
            PointF top_rightFinal = calcNewPoint(top_rightTemp, centerPoint, degree);
            float decreaseDistance = distance4PointF(top_rightFinal, top_left.getScreenPoint());
            float decreaseDistance2 = distance4PointF(bottom_leftTemp, top_left.getScreenPoint());
            // Both sides measured from top_left must be at least 50 px; the example's 200 and 100
            // pass, and a smaller box is refused with no change.
            if (decreaseDistance < 50 || decreaseDistance2 < 50){
                return false;
            }
            PointF bottom_rightFinal = calcNewPoint(touchScreenPointTemp, centerPoint, degree);
            // Only the three moved corners are checked against the page, since top_left does not
            // move.
            if(pageView.mRect.contains((int)top_rightFinal.x, (int)top_rightFinal.y)
                    && pageView.mRect.contains((int)bottom_leftTemp.x, (int)bottom_leftTemp.y)
                    && pageView.mRect.contains((int)bottom_rightFinal.x, (int)bottom_rightFinal.y)){
                //设置新的控制点坐标
                bottom_right.setScreenPoint(bottom_rightFinal,true);
                top_right.setScreenPoint(top_rightFinal,true);
                bottom_left.setScreenPoint(bottom_leftTemp,true);
                center.setScreenPoint(centerPoint,true);
                return true;
            }else {
                return false;
            }
        }else {
            //左上角点到右下角点的距离
            float originalDistance = distance4PointF(bottom_right.getScreenPoint(), top_left.getScreenPoint());
            //求现在舒服到第四象限的角度与原基准点（中心点到第四象限点）连线的角度
            float angle = caculateRotateAngle(top_left.getScreenPoint(), bottom_right.getScreenPoint(), touchScreenPoint);
            //左上角点到触摸点的距离
            float distanceChange = distance4PointF(top_left.getScreenPoint(),touchScreenPoint);
            //变换后的点距离
            distanceChange=(float)Math.cos(degreeToRadian(angle)) * distanceChange;
            // The touch is projected onto the top_left to bottom_right diagonal (cosine of the
            // angle between them times the touch distance). Subtracting the current diagonal gives
            // how far bottom_right slides: a diagonal of 500 and a projection of 600 give +100,
            // and a projection shorter than the diagonal gives a negative value that shrinks the
            // box.
            distanceChange=distanceChange-originalDistance;
            // Angle at top_left between the top edge and the diagonal. For an unrotated 400 by 300
            // box it is about 36.87, with cosine 0.8 and sine 0.6.
            float angleChange =caculateRotateAngle(top_left.getScreenPoint(), top_right.getScreenPoint(), bottom_right.getScreenPoint());
            //top_right 沿上边方向的变化距离
            float distanceTopRightChange= (float) Math.cos(degreeToRadian(angleChange))*distanceChange;
            //top_right x,y坐标治变化值
            float distanceTopRightXChange=(float)Math.cos(degreeToRadian(degree))*distanceTopRightChange;
            // The diagonal change is split into a part along the top edge (cosine) and a part
            // along the left edge (sine), each rotated by degree into screen x/y. With degree 0
            // and a change of 100, top_right moves +80 in x, bottom_left moves +60 in y and
            // bottom_right moves (+80,+60), so 400 by 300 becomes 480 by 360 with its aspect ratio
            // kept.
            float distanceTopRightYChange=(float)Math.sin(degreeToRadian(degree))*distanceTopRightChange;

            //bottom_right x,y坐标治变化值
            float distanceBottomRightXChange=(float)Math.cos(degreeToRadian(angleChange+degree))*distanceChange;
            float distanceBottomRightYChange=(float)Math.sin(degreeToRadian(angleChange+degree))*distanceChange;
            //bottom_left x,y坐标治变化值
            float distanceBottomLeftChange= (float) Math.sin(degreeToRadian(angleChange))*distanceChange;
            float distanceBottomLeftXChange=(float)Math.cos(degreeToRadian(90+degree))*distanceBottomLeftChange;
            float distanceBottomLeftYChange=(float)Math.sin(degreeToRadian(90+degree))*distanceBottomLeftChange;

            PointF newTopRightPoint=new PointF(top_right.x+distanceTopRightXChange,top_right.y+distanceTopRightYChange);
            PointF newBottomLeftPoint=new PointF(bottom_left.x+distanceBottomLeftXChange,bottom_left.y+distanceBottomLeftYChange);

            float decreaseDistance = distance4PointF(newTopRightPoint,top_left.getScreenPoint());
            float decreaseDistance2 = distance4PointF(newBottomLeftPoint,top_left.getScreenPoint());
            // Non-text graphics need sides of at least 100 px, twice the text minimum.
            if (decreaseDistance<100||decreaseDistance2<100){
                return false;
            }

            PointF newBottomRightPoint=new PointF(bottom_right.x+distanceBottomRightXChange,bottom_right.y+distanceBottomRightYChange);
            // top_left stays fixed, so only the three moved corners are checked; on failure
            // nothing is written.
            if(pageView.mRect.contains((int)newTopRightPoint.x, (int)newTopRightPoint.y)
                    &&pageView.mRect.contains((int)newBottomLeftPoint.x,(int)newBottomLeftPoint.y)
                    &&pageView.mRect.contains((int)newBottomRightPoint.x,(int)newBottomRightPoint.y)){
                bottom_right.setScreenPoint(newBottomRightPoint,true);

                // Moving the center by half of bottom_right's shift keeps it on the diagonal
                // midpoint; in the example it moves (+40,+30).
                PointF centerPointTemp=new PointF(this.center.x+distanceBottomRightXChange/2,this.center.y+distanceBottomRightYChange/2);
                center.setScreenPoint(centerPointTemp,true);

                top_right.setScreenPoint(newTopRightPoint,true);

                bottom_left.setScreenPoint(newBottomLeftPoint,true);
                return true;
            }else {
                return false;
            }
        }
    }

    /*
    *move 方法移动
    */
    boolean move(PointF oldTouchScreenPoint ,PointF currentTouchScreenPoint){
        // Every corner is shifted by the touch delta. Then each corner in turn (top_left,
        // bottom_left, top_right, bottom_right) is pulled back onto the page, and the same pull is
        // added to the other three so the shape keeps its size. This always returns true.
        PointF distancePoint=new PointF();

        distancePoint.x=currentTouchScreenPoint.x-oldTouchScreenPoint.x;
        distancePoint.y=currentTouchScreenPoint.y-oldTouchScreenPoint.y;
        // These locals hide the ControlPoint fields of the same names; the fields are reached
        // through this. when the result is committed.
        PointF top_left = new PointF(this.top_left.x+distancePoint.x,this.top_left.y+distancePoint.y);
        PointF top_right = new PointF(this.top_right.x+distancePoint.x,this.top_right.y+distancePoint.y);
        PointF bottom_left = new PointF(this.bottom_left.x+distancePoint.x,this.bottom_left.y+distancePoint.y);
        PointF bottom_right = new PointF(this.bottom_right.x+distancePoint.x,this.bottom_right.y+distancePoint.y);

        //判断每个坐标 是否在黑板的范围中
        PointF topLeftOffset = clcOutsideOffset(top_left);
        if(topLeftOffset.x!=0||topLeftOffset.y!=0){
            bottom_left.x+=topLeftOffset.x;
            bottom_left.y+=topLeftOffset.y;
            top_right.x+=topLeftOffset.x;
            top_right.y+=topLeftOffset.y;
            bottom_right.x+=topLeftOffset.x;
            bottom_right.y+=topLeftOffset.y;
        }
        PointF bottom_leftOffset = clcOutsideOffset(bottom_left);
        if(bottom_leftOffset.x!=0||bottom_leftOffset.y!=0){
            top_left.x+=bottom_leftOffset.x;
            top_left.y+=bottom_leftOffset.y;
            top_right.x+=bottom_leftOffset.x;
            top_right.y+=bottom_leftOffset.y;
            bottom_right.x+=bottom_leftOffset.x;
            bottom_right.y+=bottom_leftOffset.y;
        }
        PointF top_rightOffset = clcOutsideOffset(top_right);
        if(top_rightOffset.x!=0||top_rightOffset.y!=0){
            top_left.x+=top_rightOffset.x;
            top_left.y+=top_rightOffset.y;
            bottom_left.x+=top_rightOffset.x;
            bottom_left.y+=top_rightOffset.y;
            bottom_right.x+=top_rightOffset.x;
            bottom_right.y+=top_rightOffset.y;
        }
        PointF bottom_rightOffset = clcOutsideOffset(bottom_right);
        if(bottom_rightOffset.x!=0||bottom_rightOffset.y!=0){
            bottom_left.x+=bottom_rightOffset.x;
            bottom_left.y+=bottom_rightOffset.y;
            top_right.x+=bottom_rightOffset.x;
            top_right.y+=bottom_rightOffset.y;
            top_left.x+=bottom_rightOffset.x;
            top_left.y+=bottom_rightOffset.y;
        }

        // The center is recomputed from the final corners, not shifted by the delta, so clamping
        // is included in it.
        PointF centerPoint= new PointF((top_left.x+bottom_right.x)/2,(top_left.y+bottom_right.y)/2);
        center.setScreenPoint(centerPoint,true);

        this.top_left.setScreenPoint(top_left,true);
        this.top_right.setScreenPoint(top_right,true);
        this.bottom_right.setScreenPoint(bottom_right,true);
        this.bottom_left.setScreenPoint(bottom_left,true);
        return true;
    }

    /**
     * @param touchScreenPoint
     * @return 返回超出黑板的点距离黑板边界的距离
     */
    private PointF clcOutsideOffset(PointF touchScreenPoint) {
        // Per axis, a coordinate at or beyond an edge gets offset (edge - coordinate) and is
        // written back as the edge value; within range the offset stays 0. A right edge of 800 and
        // x 830 give -30. The argument is changed in place.
        Rect mRect = pageView.mRect;
        PointF pointF= new PointF();
        if (touchScreenPoint.x <= mRect.left) {
            pointF.x=mRect.left-touchScreenPoint.x;
            touchScreenPoint.x=mRect.left;
        }
        if (touchScreenPoint.x >= mRect.right) {
            pointF.x=mRect.right-touchScreenPoint.x;
            touchScreenPoint.x=mRect.right;
        }
        if (touchScreenPoint.y <= mRect.top) {
            pointF.y=mRect.top-touchScreenPoint.y;
            touchScreenPoint.y=mRect.top;
        }
        if (touchScreenPoint.y >= mRect.bottom) {
            pointF.y=mRect.bottom-touchScreenPoint.y;
            touchScreenPoint.y=mRect.bottom;
        }
        return pointF;
    }

    /**
     * 判断点是否在第四象限
     * @param touchScreenPoint
     * @return
     */
    private boolean checkIfTouchForthQuadrant(PointF touchScreenPoint) {
        // Both points are turned back by -degree about the center, then compared in that unrotated
        // frame. The touch counts only when it is strictly right of and below top_left: with
        // degree 0 and top_left (100,100), (150,90) fails because its y is not greater.
        PointF leftTopPointTemp = calcNewPoint(top_left.getScreenPoint(), center.getScreenPoint(),-degree);  //未旋转的最左上角点
        PointF touchScreenPointTemp = calcNewPoint(touchScreenPoint, center.getScreenPoint(),-degree);  //未旋转的第四象限点
        boolean xFlag = touchScreenPointTemp.x - leftTopPointTemp.x > 0 ;
        boolean yFlag = touchScreenPointTemp.y - leftTopPointTemp.y > 0;
        if(xFlag && yFlag){
            return true;
        }else {
            return  false;
        }
    }

   /**
    * Setter named after the field it sets.
    */
   public void isDrawRect(boolean isDrawRect){
        this.isDrawRect=isDrawRect;
    }

    /** Compute the coordinates of the bounding box for this object
     * from the screen positions of the control points.
     */
    @Override
    protected void computeBoundingBox() {
        // Refreshes screen positions and then takes the min/max over all control points. For a
        // rotated box this is the axis-aligned hull of the turned corners. The assert throws on an
        // empty list, and the result is written into the inherited bBoxFloat.
        updateScreenPoints();
        ListIterator<ControlPoint> i = controlPoints.listIterator();
        Assert.assertTrue(i.hasNext());
        ControlPoint _p0 = i.next();
        float left = _p0.x;
        float right = left;
        float top = _p0.y;
        float bottom = top;
        while (i.hasNext()){
            ControlPoint p = i.next();
            final float px = p.x;
            left = Math.min(left, px);
            right = Math.max(right, px);
            final float py = p.y;
            top = Math.min(top, py);
            bottom = Math.max(bottom, py);
        }
        bBoxFloat.set(left, top, right, bottom);
        recompute_bounding_box = false;
    }

    /**计算出来的是摆正之后的矩形
     * 先计算左下角和右上角的距离 之后求得左右上角和
     * @return 摆正之后的矩形
     */
    RectF caculateRectBeforeRotate(){
        // Side lengths come from corner distances, halved, and are laid out axis-aligned around
        // the center's screen position, so a 400 by 300 box turned by any angle gives a 400 by 300
        // rectangle around its center.
        RectF rectF = new RectF();
        float topLeftAndbottomLeftSpace =(float) Math.sqrt((top_left.x - bottom_left.x) * (top_left.x - bottom_left.x) +
                (top_left.y - bottom_left.y) * (top_left.y - bottom_left.y)) / 2;
        float topLeftAndtopRightSpace =(float) Math.sqrt((top_left.x - top_right.x) * (top_left.x - top_right.x) +
                (top_left.y - top_right.y) * (top_left.y - top_right.y)) / 2;
        rectF.bottom = center.screenY() + topLeftAndbottomLeftSpace;
        rectF.top = center.screenY() - topLeftAndbottomLeftSpace;
        rectF.left = center.screenX() - topLeftAndtopRightSpace;
        rectF.right = center.screenX() + topLeftAndtopRightSpace;
        rectF.sort();
        return rectF;
    }

    /** 返回矩形
     * @return
     */
    List<RectF> getGraphicsRect(DV_PageView pageView){
        // Also stores pageView as a side effect. Returns 120 px squares centered on top_right and
        // then on bottom_right, in that order.
        this.pageView = pageView;
        List<RectF> list=new ArrayList<RectF>();
        RectF rectF = new RectF(top_right.x - 60f, top_right.y - 60f, top_right.x + 60f, top_right.y + 60f);
        RectF rectF2 = new RectF(bottom_right.x - 60f, bottom_right.y - 60f, bottom_right.x + 60f, bottom_right.y + 60f);
        list.add(rectF);
        list.add(rectF2);
        return list;
    }

    /** Returns the rectangle enclosing the control points in doc coordinates.
     */
    RectF getDocRectF() {
        // Same min/max pass in doc coordinates, with no refresh, so it reflects the last committed
        // positions.
        RectF rectF = new RectF();
        ListIterator<ControlPoint> i = controlPoints.listIterator();
        Assert.assertTrue(i.hasNext());
        ControlPoint _p0 = i.next();
        float left = _p0.docPoint.x;
        float right = left;
        float top = _p0.docPoint.y;
        float bottom = top;
        while (i.hasNext()){
            ControlPoint p = i.next();
            final float px = p.docPoint.x;
            left = Math.min(left, px);
            right = Math.max(right, px);
            final float py = p.docPoint.y;
            top = Math.min(top, py);
            bottom = Math.max(bottom, py);
        }
        rectF.set(left, top, right, bottom);
        return rectF;
    }

    /**
     * Doc y values are flipped against docHeight; min/max then puts them back in order, so with
     * docHeight 800 a y range of 100 to 300 becomes 500 to 700.
     */
    RectF getDocRectFReverseY(float docHeight) {
        RectF rectF = new RectF();
        ListIterator<ControlPoint> i = controlPoints.listIterator();
        Assert.assertTrue(i.hasNext());
        ControlPoint _p0 = i.next();
        float left = _p0.docPoint.x;
        float right = left;
        float top = docHeight - _p0.docPoint.y;
        float bottom = top;
        while (i.hasNext()){
            ControlPoint p = i.next();
            final float px = p.docPoint.x;
            left = Math.min(left, px);
            right = Math.max(right, px);
            final float py = docHeight - p.docPoint.y;
            top = Math.min(top, py);
            bottom = Math.max(bottom, py);
        }
        rectF.set(left, top, right, bottom);
        return rectF;
    }

    public void setBitmap(Bitmap zoom,Bitmap rotate) {
        this.rotateBitmap = rotate;
        this.zoomBitmap =zoom;
    }

    void setZoomAndRotateButtonImage(final Context context){
        // Both icons are decoded as RGB_565, two bytes per pixel and no alpha channel.
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPreferredConfig= Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream zoomStream = context.getResources().openRawResource(R.mipmap.icon_zoom);
        InputStream rotateStream = null;
        Bitmap bitmap;
        Bitmap bitmap2;
        try {
            bitmap = BitmapFactory.decodeStream(zoomStream,null,options);
            rotateStream = context.getResources().openRawResource(R.mipmap.icon_rotate);
            bitmap2 =BitmapFactory.decodeStream(rotateStream,null,options);
        } finally {
            closeQuietly(zoomStream);
            closeQuietly(rotateStream);
        }

        Matrix matrix = new Matrix();
        // Icons are scaled to 70% with filtering, so a 100 by 100 image becomes 70 by 70; if
        // either decode returns null, the current bitmaps are kept.
        matrix.postScale(0.7f, 0.7f); //resize
        if (null != bitmap && null != bitmap2) {
            setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true),
                    Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true));
        }
    }

    /**
     * Ignores null and swallows IOException, so closing inside finally cannot replace an exception
     * already thrown.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    public Bitmap getZommBitmap(){
        return zoomBitmap;
    }

    public Bitmap getRotateBitmap(){
        return rotateBitmap;
    }

    /** Returns the rectangle enclosing the control points in screen coordinates.
     */
    public RectF getRectF() {
        // Same min/max pass over screen positions as computeBoundingBox, but with no refresh from
        // doc points and no write to bBoxFloat; the caller gets a new RectF.
        RectF rectF=new RectF();
        ListIterator<ControlPoint> i = controlPoints.listIterator();
        Assert.assertTrue(i.hasNext());
        ControlPoint _p0 = i.next();
        float left = _p0.screenX();
        float right = left;
        float top = _p0.screenY();
        float bottom = top;
        while (i.hasNext()){
            ControlPoint p = i.next();
            final float px = p.screenX();
            left = Math.min(left, px);
            right = Math.max(right, px);
            final float py = p.screenY();
            top = Math.min(top, py);
            bottom = Math.max(bottom, py);
        }
        rectF.set(left, top, right, bottom);
        return rectF;
    }

    /**
     * Maps top_left and bottom_right through the inverse rotation, giving the unrotated box's
     * corners; the result is not sorted.
     */
    RectF getOrignalRectF(){
        float points1[] = {top_left.screenX(), top_left.screenY()};
        float points2[] = {bottom_right.screenX(), bottom_right.screenY()};
        Matrix matrixTemp = getInvertMatrix();
        matrixTemp.mapPoints(points1);
        matrixTemp.mapPoints(points2);
        return new RectF(points1[0], points1[1], points2[0], points2[1]);
    }

    Matrix getInvertMatrix(){
        Matrix matrixTemp=new Matrix();
        // Uses the center's stored screen position without refreshing it from its doc point.
        matrixTemp.setRotate(-degree, center.screenX(), center.screenY());
        return matrixTemp;
    }

    private static double degreeToRadian(double degree) {
        return (degree * Math.PI) / 180;
    }
    private static double radianToDegree(double radian)
    {
        return (radian * 180) / (Math.PI);
    }

    /**
     * Non-static inner class, so its sync methods reach the enclosing graphic's pageView; x/y hold
     * the screen position and docPoint the document position, and the setters with update=true
     * keep the two in step.
     */
    public class ControlPoint {
        /** The
         *  screen x coordinate.
         */
        public float x;
        /** The
         *  screen y coordinate.
         */
        public float y;

        /** The
         *  coordinates on the Doc.
         */
        PointF docPoint;
        /** Create a Graphics.ControlPoint with the given x and y screen coordinates.
         */
        public ControlPoint(float x, float y) {
            // Only the screen position is set; docPoint stays (0,0) until syncDocPoint runs.
            docPoint = new PointF();

            this.x = x;
            this.y = y;
        }

        /** Create a Graphics.ControlPoint with the given x and y Doc coordinates.
         */
        public ControlPoint(float x, float y, boolean isDocX) {
            // Only the doc position is set; x/y stay 0 until syncScreenPoint. The flag is not read
            // and only selects this overload.
            docPoint = new PointF();
            docPoint.x = x;
            docPoint.y = y;
        }

        /** Create a Graphics.ControlPoint for the screen point using transform.
         */
        public  ControlPoint(Transformation transform, float screenX, float screenY) {
            docPoint = new PointF();

            this.x = transform.inverseX(screenX);
            this.y = transform.inverseY(screenY);
        }

        /**
         *
         * @param point screenPoint
         * @param update 是否同步更新对应的docPoint
         */
        void setScreenPoint(PointF point,boolean update) {
            this.x = point.x;
            this.y = point.y;
            // With update=false the doc point keeps its old value until a later sync.
            if(update){
                syncDocPoint();
            }
        }

        /**
         *
         * @param point docPoint
         * @param update 是否同步更新对应的screenPoint
         */
        public void setDocPoint(PointF point,boolean update) {
            this.docPoint.x = point.x;
            this.docPoint.y = point.y;
            if(update){
                syncScreenPoint();
            }
        }

        PointF getScreenPoint(){
            // Returns a copy, so callers such as zoom and clcOutsideOffset can change it without
            // moving the point.
            return new PointF(x,y);
        }

        PointF getDocPoint(){
            return new PointF(docPoint.x,docPoint.y);
        }

        /** Translate the screen postion back to doc position
         */
        void syncDocPoint(){
            // Two steps in a fixed order: from doc-viewer screen space into page-view space, then
            // from page view into doc coordinates.
            PointF screenPoint = new PointF(x, y);
            pageView.docViewerToPageViewPoint(screenPoint);  //转化为pageview 的screenPosition
            pageView.pageViewToDocPoint(screenPoint);  //screenDocPoint   //这里确定
            docPoint.x = screenPoint.x;
            docPoint.y = screenPoint.y;
        }

        /** Translate the doc position to screen postion
         */
        void syncScreenPoint(){
            // The reverse of syncDocPoint, again in two steps.
            PointF screenPoint = new PointF(docPoint.x, docPoint.y);
            pageView.docToPageViewPoint(screenPoint); //转化成pageview上的screenPoint
            pageView.pageViewToDocViewerPoint(screenPoint);
            this.x =screenPoint.x;
            this.y = screenPoint.y;
        }

        /** Translate the doc position to the initial pageview position (thumbnail)
         */
        void syncThumbScreenPoint(){
            // A single step into the page view's initial coordinates, with no doc-viewer step.
            PointF screenPoint = new PointF(docPoint.x, docPoint.y);
            pageView.docToPageViewInitPoint(screenPoint);
            this.x =screenPoint.x;
            this.y = screenPoint.y;
        }

        /**
         * Gives the enclosing graphic, which owns this point and its pageView.
         */
        public GraphicsControlPoint getGraphics() {return GraphicsControlPoint.this;}

        @Override
        public String toString() { return "(" + x + ","+ y + ")"; }

        public float screenX() { return x; }

        public float screenY() { return y; }

        float inverseX(float screenX) { return transform.inverseX(screenX); }

        float inverseY(float screenY) { return transform.inverseY(screenY); }
    }

}
