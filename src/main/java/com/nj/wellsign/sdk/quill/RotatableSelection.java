/*
 * Keeps a rectangular selection on a document page that can be placed, moved, resized by a corner
 * or an edge, and rotated. Each corner and the center hold both a viewer position and a document
 * position. Placement methods compute corners in viewer space and write them through
 * CornerPoint.setCoords, which also derives document positions through pageView. Bounds and
 * rotation methods first call syncPointsToDoc, so viewer positions are rebuilt from document
 * positions at the current zoom. Drag, resize and rotate return false and leave the box unchanged
 * when a new corner would leave pageView.mRect, unless rotateAround is told to skip that check;
 * translate instead shifts the whole box back onto the page.
 */
package com.nj.wellsign.sdk.quill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.DateUtil;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import junit.framework.Assert;

/**
 * 可拖拽、缩放、旋转的选框
 *
 * 由四个角点和一个中心点描述, 角点同时保存视图坐标和文档坐标
 */
public abstract class RotatableSelection extends BaseStroke {
    public boolean enabled = true;
    /**
     * The four corners and the center; each pairs a viewer position (posX/posY) with a document
     * position (point), and every placement method writes all five together.
     */
    public CornerPoint topLeft;
    public CornerPoint topRight;
    public CornerPoint bottomRight;
    public CornerPoint bottomLeft;
    public CornerPoint center;
    /**
     * Accumulated rotation in degrees, positive clockwise on screen as with Matrix.setRotate;
     * rotate90 and rotateAround add to it without wrapping, so it can pass 360.
     */
    protected float rotation = 0; //角度
    /** 日期格式序号 */
    public int dateFormat =0;
    /**
     * releaseChild drops this reference.
     */
    public TextAnnotation child;
    protected Bitmap zoomIcon;// 缩放图标和旋转图标
    protected Bitmap rotateIcon;// 缩放图标和旋转图标
    /**
     * Iterated by syncPointsToDoc, syncPointsToInit and the bounds methods; the bounds methods
     * assert it holds at least one point, so it must be filled before they run.
     */
    LinkedList<CornerPoint> points = new LinkedList();
    /**
     * Supplies mRect, the page area in viewer coordinates used by every containment check, and the
     * coordinate conversions CornerPoint relies on; it must be set before any corner is placed.
     */
    public DV_PageView pageView;
    /**
     * placeCorners uses its own local scale, not this field.
     */
    public float scale = 1;
    public int state = 0;
    /** The kind of selection; kinds 1 and 2 can't be resized by a corner or rotated. */
    public int kind;
    /** The zoom of the page the selection is drawn on. */
    public float pageZoom = 1;
    /** What the finger is doing with the selection; 3 while it may not be moved. */
    public int interactionState;
    private final Paint fillPaint = new Paint();
    private final Paint strokePaint;
    int index;

    /**
     * Sets up a translucent gray fill (alpha 150 of 255) and an opaque gray, 2.5-pixel,
     * anti-aliased outline.
     */
    protected RotatableSelection(BaseStroke.ElementConfig config) {
        super(config);
        fillPaint.setARGB(150, 190, 190, 190);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setARGB(255, 180, 180, 180);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.5f);
        strokePaint.setAntiAlias(true);
    }

    /**
     * 以 pos 为中心放置四个角点和中心点
     * <p>
     * 宽或高超过 300 时按比例缩小, 纵向越出页面时整体平移回页面内
     *
     * @param pos    中心的位置
     * @param width  原始宽度
     * @param height 原始高度
     */
    void placeCorners(PointF pos, float width, float height) {
        // Assert.fail throws, so a missing page view stops placement before mRect is read.
        if (this.pageView == null) {
            Assert.fail("pageView为空 tag0");
        }

        // The local scale shrinks the box so neither side exceeds 300 while keeping its
        // proportions: 600 by 450 gives min(0.667, 0.5) = 0.5, so the box is 300 by 225. A
        // TextAnnotation with skipScaling keeps its full size.
        float scale = 1;
        if (!(this instanceof TextAnnotation) || !((TextAnnotation) this).skipScaling) {
            if (width > 300) {
                scale = 300 / width;
            }
            if (height > 300) {
                scale = Math.min(300 / height, scale);
            }
        }

        // Only the vertical extent is kept on the page. If the top edge is above mRect.top the box
        // is pushed down; otherwise, if the bottom edge is past mRect.bottom, it is pulled up.
        // Example: top 50, center y 100 and scaled height 225 put the top edge at -12.5, so the
        // center moves down 62.5 to 162.5. Horizontal overflow is left as is, and pos is changed
        // in place.
        Rect mRect = this.pageView.mRect;
        float minY = (float) mRect.top;
        float maxY = (float) mRect.bottom;
        float miny = pos.y - height * scale / 2.0F;
        float maxy = pos.y + height * scale / 2.0F;
        float offsetY = 0.0F;
        if (miny < minY) {
            offsetY = minY - miny;
        } else if (maxy > maxY) {
            offsetY = maxY - maxy;
        }
        pos.y += offsetY;

        PointF bl = new PointF();
        PointF tl = new PointF();
        PointF br = new PointF();
        PointF tr = new PointF();


        // Corners are laid out axis-aligned around the shifted center; rotation is neither applied
        // nor reset here.
        bl.x = tl.x = pos.x - width / 2.0F * scale;
        br.x = tr.x = pos.x + width / 2.0F * scale;
        bl.y = br.y = pos.y + height / 2.0F * scale;
        tl.y = tr.y = pos.y - height / 2.0F * scale;


        // setCoords with true stores these viewer positions and derives each point's document
        // position too.
        this.center.setCoords(pos, true);
        this.topLeft.setCoords(tl, true);
        this.topRight.setCoords(tr, true);
        this.bottomLeft.setCoords(bl, true);
        this.bottomRight.setCoords(br, true);


    }

    /**
     * 中心点按文档坐标设置, 宽高由文档尺寸换算到视图坐标后放置四个角点
     *
     * @param pos    中心的位置 (文档坐标)
     * @param width  文档中的宽度
     * @param height 文档中的高度
     */
    void placeCornersDoc(PointF pos, float width, float height) {
        if (this.pageView == null) {
            Assert.fail("pageView为空 tag0");
        }

        // setPosition with true stores the document center and then derives its viewer position,
        // which the corner math below reads.
        this.center.setPosition(pos, true);

        // Converting the document rectangle to viewer space gives its on-screen size at the
        // current zoom; only its width and height are kept, truncated to whole pixels.
        RectF rect=new RectF(pos.x-width/2f,pos.y-height/2f,pos.x+width/2f,pos.y+height/2f);
        this.pageView.docToPageViewRect(rect);
        this.pageView.pageViewToDocViewerRect(rect);
        int rectWidth=(int)(rect.right-rect.left);
        int rectHeight=(int)(rect.bottom-rect.top);

        PointF bl = new PointF();
        PointF tl = new PointF();
        PointF br = new PointF();
        PointF tr = new PointF();


        // rectWidth / 2 is integer division done before the float multiply, so a width of 101 puts
        // each side 50 pixels from the center.
        bl.x = tl.x = this.center.getX() - rectWidth / 2 * 1.0F;
        br.x = tr.x = this.center.getX() + rectWidth / 2 * 1.0F;
        bl.y = br.y = this.center.getY() + rectHeight / 2 * 1.0F;
        tl.y = tr.y = this.center.getY() - rectHeight / 2 * 1.0F;


        this.topLeft.setCoords(tl, true);
        this.topRight.setCoords(tr, true);
        this.bottomLeft.setCoords(bl, true);
        this.bottomRight.setCoords(br, true);


    }

    /**
     * 四角之一点
     * <p>
     * 更新中心点坐标
     * <p>
     * 更新四角坐标为旋转后的点. 最后更新四角坐标
     *
     * @param mousePos
     * @return true 拖动成功
     */
    boolean dragCorner(PointF mousePos) {
        boolean moved = false;
        // Kinds 1 and 2 cannot be resized this way and return false with no change.
        if (this.kind != 1 && this.kind != 2) {
            // The touch must lie right of and below the top-left corner in the box's unrotated
            // frame; the top-left corner is the fixed anchor in both branches.
            if (!isInsideRotated(mousePos)) {
                return false;
            } else {
                PointF newTopleft;
                PointF newBottomRight;
                PointF newTopRight;
                PointF newBottomLeft;
                PointF rotateTopRight;
                PointF rotateBottomLeft;
                if (this instanceof TextAnnotation) {
                    // TextAnnotation branch: the midpoint of the touch and the top-left corner
                    // becomes the new center. Turning both ends back by -rotation about that
                    // center makes the box axis-aligned there, so the other two corners come from
                    // swapping the x and y of the two ends and turning them forward again.
                    newTopleft = new PointF((mousePos.x + this.topLeft.posX) / 2.0F, (mousePos.y + this.topLeft.posY) / 2.0F);
                    rotateBottomLeft = rotatePoint(mousePos, newTopleft, -this.rotation);
                    rotateTopRight = rotatePoint(this.topLeft.toPoint(), newTopleft, -this.rotation);
                    newBottomRight = new PointF(rotateBottomLeft.x, rotateTopRight.y);
                    newTopRight = new PointF(rotateTopRight.x, rotateBottomLeft.y);
                    PointF RectNewBottomRight = rotatePoint(newBottomRight, newTopleft, this.rotation);
                    PointF RectNewTopRight = rotatePoint(newTopRight, newTopleft, this.rotation);
                    // These are the new top edge length (to the new top-right) and left edge
                    // length (to the new bottom-left); each must be at least 50.
                    float miny = distance(RectNewBottomRight, this.topLeft.toPoint());
                    float minx = distance(RectNewTopRight, this.topLeft.toPoint());
                    if (!(miny < 50.0F) && !(minx < 50.0F)) {
                        // Turning the unrotated touch point forward about the same center gives
                        // back the touch position, which becomes the new bottom-right.
                        newBottomLeft = rotatePoint(rotateBottomLeft, newTopleft, this.rotation);
                        Rect mRect = this.pageView.mRect;
                        // All three moved corners must stay inside mRect; otherwise the box is
                        // left unchanged and false is returned.
                        if (mRect.contains((int) RectNewBottomRight.x, (int) RectNewBottomRight.y) && mRect.contains((int) RectNewTopRight.x, (int) RectNewTopRight.y)) {
                            if (!mRect.contains((int) newBottomLeft.x, (int) newBottomLeft.y)) {
                                return false;
                            }

                            moved = true;
                            // The dragged point becomes bottom-right, the point on the top edge's
                            // line becomes top-right, the point on the left edge's line becomes
                            // bottom-left, and the top-left corner stays fixed.
                            this.bottomRight.setCoords(newBottomLeft, true);
                            this.topRight.setCoords(RectNewBottomRight, true);
                            this.bottomLeft.setCoords(RectNewTopRight, true);
                            this.center.setCoords(newTopleft, true);
                        }

                        return moved;
                    } else {
                        return false;
                    }
                } else {
                    // Other selections: wid is the diagonal length and top is the signed angle at
                    // the top-left between the diagonal and the touch. The next line projects the
                    // touch onto the diagonal and subtracts the old length, giving how far the
                    // diagonal grows, which is negative when it shrinks.
                    float wid = distance(this.bottomRight.toPoint(), this.topLeft.toPoint());
                    float top = angleBetween(this.topLeft.toPoint(), this.bottomRight.toPoint(), mousePos);
                    float nowwid = distance(this.topLeft.toPoint(), mousePos);
                    nowwid = nowwid * (float) Math.cos(toRadians((double) top)) - wid;
                    // hei is the angle at the top-left between the top edge and the diagonal; it
                    // splits the diagonal change into a height change (wid1) and a width change
                    // (wid2). Example: an unrotated 200 by 100 box at the origin with a touch at
                    // (220,110) has a 223.6 diagonal that grows by 22.36; hei is 26.57 degrees, so
                    // wid1 = 10 and wid2 = 20.
                    float hei = angleBetween(this.topLeft.toPoint(), this.topRight.toPoint(), this.bottomRight.toPoint());
                    float wid1 = nowwid * (float) Math.sin(toRadians((double) hei));
                    float wid2 = nowwid * (float) Math.cos(toRadians((double) hei));
                    // These three are offset vectors, not points: the width change along the top
                    // edge direction, the diagonal change along rotation + hei, and the height
                    // change along the side edge at rotation + 90.
                    newTopleft = new PointF(wid2 * (float) Math.cos(toRadians((double) this.rotation)), wid2 * (float) Math.sin(toRadians((double) this.rotation)));
                    newBottomRight = new PointF(nowwid * (float) Math.cos(toRadians((double) (this.rotation + hei))), nowwid * (float) Math.sin(toRadians((double) (this.rotation + hei))));
                    newTopRight = new PointF(wid1 * (float) Math.cos(toRadians((double) (this.rotation + 90.0F))), wid1 * (float) Math.sin(toRadians((double) (this.rotation + 90.0F))));
                    // Adding the vectors to the old corners gives the new top-right
                    // (newBottomLeft) and the new bottom-left (rotateTopRight); in the example
                    // they land at (220,0) and (0,110).
                    newBottomLeft = new PointF(this.topRight.posX + newTopleft.x, this.topRight.posY + newTopleft.y);
                    rotateTopRight = new PointF(this.bottomLeft.posX + newTopRight.x, this.bottomLeft.posY + newTopRight.y);
                    // x and y are the new top and left edge lengths; both must be at least 100 in
                    // this branch.
                    float x = distance(newBottomLeft, this.topLeft.toPoint());
                    float y = distance(rotateTopRight, this.topLeft.toPoint());
                    if (!(x < 100.0F) && !(y < 100.0F)) {
                        // The new bottom-right is the old one plus the diagonal vector, (220,110)
                        // in the example.
                        rotateBottomLeft = new PointF(this.bottomRight.posX + newBottomRight.x, this.bottomRight.posY + newBottomRight.y);
                        Rect mRect2 = this.pageView.mRect;
                        // All three moved corners must be inside mRect; otherwise nothing changes
                        // and false is returned.
                        if (mRect2.contains((int) newBottomLeft.x, (int) newBottomLeft.y) && mRect2.contains((int) rotateTopRight.x, (int) rotateTopRight.y) && mRect2.contains((int) rotateBottomLeft.x, (int) rotateBottomLeft.y)) {
                            moved = true;
                            this.bottomRight.setCoords(rotateBottomLeft, true);
                            // The center moves by half the diagonal vector, (10,5) in the example,
                            // because the top-left corner stays fixed.
                            this.center.setCoords(new PointF(this.center.posX + newBottomRight.x / 2.0F, this.center.posY + newBottomRight.y / 2.0F), true);
                            this.topRight.setCoords(newBottomLeft, true);
                            this.bottomLeft.setCoords(rotateTopRight, true);
                        }

                        return moved;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            return moved;
        }
    }

    /**
     * 先同步角点坐标, 再返回四个角点和中心点的外接矩形
     *
     * @return 外接矩形
     */
    @Override
    public RectF getBounds() {
        // Callers receive the inherited bounds field itself, not a copy, so changing the returned
        // rectangle changes the stored one.
        updateBounds();
        return bounds;
    }

    /**
     * Builds the box's unrotated extent around the center from stored viewer positions, without
     * syncing first. w1 is half the left edge and is used vertically; w2 is half the top edge and
     * is used horizontally. Kinds 1, 2 and 3 add a 55-pixel margin on every side. Example: a 200
     * by 100 kind 1 box centered at (300,300) gives left 145, top 195, right 455 and bottom 405.
     */
    RectF getRotatedBounds() {
        RectF rect = new RectF();
        float CircleOffset = 0.0F;
        if (this.kind == 1 || this.kind == 2 || this.kind == 3) {
            CircleOffset = (float) 55;
        }

        float w1 = (float) Math.sqrt((this.topLeft.posX - this.bottomLeft.posX) * (this.topLeft.posX - this.bottomLeft.posX) + (this.topLeft.posY - this.bottomLeft.posY) * (this.topLeft.posY - this.bottomLeft.posY)) / 2.0F;
        float w2 = (float) Math.sqrt((this.topLeft.posX - this.topRight.posX) * (this.topLeft.posX - this.topRight.posX) + (this.topLeft.posY - this.topRight.posY) * (this.topLeft.posY - this.topRight.posY)) / 2.0F;
        rect.bottom = this.center.getY() + w1 + CircleOffset;
        rect.top = this.center.getY() - w1 - CircleOffset;
        rect.left = this.center.getX() - w2 - CircleOffset;
        rect.right = this.center.getX() + w2 + CircleOffset;
        rect.sort();
        return rect;
    }

    /**
     * 以中心点为圆心, 按当前角度反向旋转的矩阵
     *
     * @return 旋转矩阵
     */
    Matrix rotationMatrix() {
        // Negative rotation about the center maps screen points into the box's unrotated frame; a
        // box rotated 30 degrees has its points turned back by 30.
        Matrix m = new Matrix();
        m.setRotate(-rotation, center.getX(), center.getY());
        return m;
    }

    /**
     * 左上角和右下角经反向旋转后组成的矩形
     *
     * @return A RectF describing the corners
     */
    RectF mapCornerRect() {
        // Only the top-left and bottom-right are mapped; once un-rotated they are opposite corners
        // of the axis-aligned box. The RectF is built straight from the mapped points, without a
        // sort.
        float[] tl = {topLeft.getX(), topLeft.getY()};
        float[] br = {bottomRight.getX(), bottomRight.getY()};
        Matrix m = rotationMatrix();
        m.mapPoints(tl);
        m.mapPoints(br);


        return new RectF(tl[0], tl[1], br[0], br[1]);
    }

    /**
     * 按当前日期格式返回日期文本
     * @return 日期文本
     */
    public String getDateText() {
        String text = null;
        // Without custom styles, values 1 to 3 pick the fixed DateUtil formats, and any other
        // value gives the default format, including 0 and the 4 that nextDateFormat can produce.
        // Each call formats the current time.
        if(AppConfig.timestampStyles.isEmpty()){
            switch (this.dateFormat) {
                case 1:
                    text = DateUtil.firstDateFormat.format(new Date());
                    break;
                case 2:
                    text = DateUtil.secondDateFormat.format(new Date());
                    break;
                case 3:
                    text = DateUtil.thirdDateFormat.format(new Date());
                    break;
                default:
                    text = DateUtil.defaultDateFormat.format(new Date());
            }
        } else {
            //配置了自定义格式时按序号取对应的格式, 序号 0 使用默认格式
            if (this.dateFormat == 0) {
                text = DateUtil.defaultDateFormat.format(new Date());
            } else {
                // A value n reads list entry n - 1, so with three styles the values 1, 2 and 3 use
                // entries 0, 1 and 2; a new SimpleDateFormat is built from that pattern on each
                // call.
                SimpleDateFormat sdfs = new SimpleDateFormat(AppConfig.timestampStyles.get((dateFormat-1)));
                text = sdfs.format(new Date());
            }
        }

        return text;
    }


    /**
     * @return 所有角点的外接矩形
     */
    public RectF computeCornerBounds() {
        // Gives the same box as updateBounds but without syncing first, so it reflects the viewer
        // positions as stored; points must not be empty or the assertion fails.
        RectF r = new RectF();
        ListIterator<RotatableSelection.CornerPoint> iterator = this.points.listIterator();
        Assert.assertTrue(iterator.hasNext());
        RotatableSelection.CornerPoint p = iterator.next();
        float minx = p.getX();
        float maxx = p.getX();
        float miny = p.getY();

        float maxy;
        float y;
        // The for update clause runs after each body, when y already holds the point's y, so maxy
        // tracks the largest y; y holds the x value only for the two lines that read it.
        for (maxy = p.getY(); iterator.hasNext(); maxy = Math.max(maxy, y)) {
            p = iterator.next();
            y = p.getX();
            minx = Math.min(minx, y);
            maxx = Math.max(maxx, y);
            y = p.getY();
            miny = Math.min(miny, y);
        }

        r.set(minx, miny, maxx, maxy);
        return r;
    }

    /**
     * Steps the format index and wraps to 0. Without custom styles it cycles 0, 1, 2, 3, 4, 0.
     * With n custom styles it cycles 0 through n, which matches getDateText's n - 1 lookup, so
     * every style is reached.
     */
    public void nextDateFormat() {
        if(AppConfig.timestampStyles.isEmpty()){
            ++this.dateFormat;
            if (this.dateFormat > 4) {
                this.dateFormat = 0;
            }
        } else {
            ++this.dateFormat;
            if (this.dateFormat > AppConfig.timestampStyles.size() ) {
                this.dateFormat = 0;
            }
        }


    }

    public void releaseChild() {
        // Only the reference is dropped; the child object itself is not changed.
        if (this.child != null) {
            this.child = null;
        }

    }

    /**
     * 先同步坐标, 再绕中心点旋转90度
     *            若有角点越出页面则旋转失败
     * @return true 旋转成功
     */
    public boolean rotate90() {
        // Kinds 1 and 2 never rotate.
        if (this.kind != 1 && this.kind != 2) {
            // Syncing first makes the viewer positions match the current zoom before they are
            // turned and written back.
            this.syncPointsToDoc();
            PointF position = new PointF(this.center.posX, this.center.posY);
            PointF newTopLeft = rotatePoint(new PointF(this.topLeft.posX, this.topLeft.posY), position, 90.0F);
            PointF newTopRight = rotatePoint(new PointF(this.topRight.posX, this.topRight.posY), position, 90.0F);
            PointF newBottomLeft = rotatePoint(new PointF(this.bottomLeft.posX, this.bottomLeft.posY), position, 90.0F);
            PointF newBottomRight = rotatePoint(new PointF(this.bottomRight.posX, this.bottomRight.posY), position, 90.0F);
            // Turning the center about itself leaves it in place; it is still rewritten so its
            // document position is refreshed.
            PointF newCenter = rotatePoint(new PointF(this.center.posX, this.center.posY), position, 90.0F);
            Rect mRect = this.pageView.mRect;
            // If any turned corner falls outside mRect, the selection and rotation stay as they
            // were. Example: a 300 by 100 box becomes 100 by 300, so it needs 150 pixels of page
            // above and below the center.
            if (mRect.contains((int) newTopLeft.x, (int) newTopLeft.y) && mRect.contains((int) newTopRight.x, (int) newTopRight.y) && mRect.contains((int) newBottomLeft.x, (int) newBottomLeft.y) && mRect.contains((int) newBottomRight.x, (int) newBottomRight.y)) {
                // rotation grows by 90 on each success with no wrap, so four turns leave it 360
                // higher than before.
                this.rotation += 90.0F;
                this.topLeft.setCoords(newTopLeft, true);
                this.topRight.setCoords(newTopRight, true);
                this.bottomLeft.setCoords(newBottomLeft, true);
                this.bottomRight.setCoords(newBottomRight, true);
                this.center.setCoords(newCenter, true);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Rebuilds each point's viewer position from its document position through pageView; run it
     * before reading viewer positions that may be stale.
     */
    void syncPointsToDoc() {
        for (CornerPoint point : this.points) {
            point.syncFromDoc();
        }

    }

    /**
     * Like syncPointsToDoc, but maps document positions through the page view's initial mapping
     * (docToPageViewInitPoint) without the viewer step.
     */
    void syncPointsToInit() {
        for (CornerPoint point : this.points) {
            point.syncFromInit();
        }

    }

    /**
     * 根据坐标 设置选框.
     *
     * @param rect 原始矩形
     */
    void setFromRect(RectF rect) {
        if (this.pageView == null) {
            Assert.fail("pageView为空 tag0");
        }

        // The rectangle is taken as viewer coordinates and laid out axis-aligned. rotation is left
        // as it is, and resizeByHandle relies on this layout.
        PointF bl = new PointF();
        PointF tl = new PointF();
        PointF br = new PointF();
        PointF tr = new PointF();
        PointF cent = new PointF();
        cent.x = rect.centerX();
        cent.y = rect.centerY();

        bl.x = tl.x = rect.left;
        br.x = tr.x = rect.right;
        bl.y = br.y = rect.bottom;
        tl.y = tr.y = rect.top;

        this.center.setCoords(cent, true);
        this.topLeft.setCoords(tl, true);
        this.topRight.setCoords(tr, true);
        this.bottomLeft.setCoords(bl, true);
        this.bottomRight.setCoords(br, true);
    }

    /**
     * 四角同时移动
     * @param down 按下的位置
     * @param move 当前点
     * @return
     */
    boolean translate(PointF down, PointF move) {
        // The full down-to-move offset is added to the corners' current positions: going from
        // (100,100) to (110,105) shifts each corner by (10,5). Calling again with the same down
        // point adds the offset again.
        PointF delta = new PointF(move.x - down.x, move.y - down.y);

        PointF topleft = new PointF(this.topLeft.posX + delta.x, this.topLeft.posY + delta.y);
        PointF bottomleft = new PointF(this.bottomLeft.posX + delta.x, this.bottomLeft.posY + delta.y);
        PointF topright = new PointF(this.topRight.posX + delta.x, this.topRight.posY + delta.y);
        PointF bottomright = new PointF(this.bottomRight.posX + delta.x, this.bottomRight.posY + delta.y);

        // Each corner in turn is clamped onto the page, and the same shift is applied to the other
        // three to keep the shape. The order matters, because a later clamp can move corners that
        // were already clamped.
        PointF offset = this.clampToPage(topleft);
        if (offset.x != 0.0F || offset.y != 0.0F) {
            bottomleft.x += offset.x;
            bottomleft.y += offset.y;
            topright.x += offset.x;
            topright.y += offset.y;
            bottomright.x += offset.x;
            bottomright.y += offset.y;
        }

        offset = this.clampToPage(bottomleft);
        if (offset.x != 0.0F || offset.y != 0.0F) {
            topleft.x += offset.x;
            topleft.y += offset.y;
            topright.x += offset.x;
            topright.y += offset.y;
            bottomright.x += offset.x;
            bottomright.y += offset.y;
        }

        offset = this.clampToPage(topright);
        if (offset.x != 0.0F || offset.y != 0.0F) {
            topleft.x += offset.x;
            topleft.y += offset.y;
            bottomleft.x += offset.x;
            bottomleft.y += offset.y;
            bottomright.x += offset.x;
            bottomright.y += offset.y;
        }

        offset = this.clampToPage(bottomright);
        if (offset.x != 0.0F || offset.y != 0.0F) {
            bottomleft.x += offset.x;
            bottomleft.y += offset.y;
            topright.x += offset.x;
            topright.y += offset.y;
            topleft.x += offset.x;
            topleft.y += offset.y;
        }

        // The center is the midpoint of the top-left to bottom-right diagonal, which holds at any
        // rotation. The method always returns true.
        PointF cent = new PointF((topleft.x + bottomright.x) / 2.0F, (topleft.y + bottomright.y) / 2.0F);
        this.center.setCoords(cent, true);
        this.topLeft.setCoords(topleft, true);
        this.topRight.setCoords(topright, true);
        this.bottomRight.setCoords(bottomright, true);
        this.bottomLeft.setCoords(bottomleft, true);
        return true;
    }

    /**
     * 以 pos 为左上角按宽高放置选框
     *
     * @param width     宽度
     * @param height    高度
     * @param pos       位置
     * @param sizeLimit 尺寸限制
     */
    void initFromSize(float width, float height, PointF pos, float sizeLimit) {
        if (this.pageView == null) {
            Assert.fail("pageView为空 tag0");
        }

        float scale;
        float offsetY;
        // Only the height is limited: above sizeLimit both sides are scaled by sizeLimit / height,
        // so a height of 400 with a limit of 200 halves width and height. Width alone is never
        // checked.
        if (height > sizeLimit) {
            offsetY = sizeLimit / height;
            scale = offsetY;
        } else {
            scale = 1.0F;
        }

        // offsetY is reused to hold the page bottom. pos is the top-left corner here, so the top
        // edge is pos.y and the bottom edge is pos.y plus the scaled height. A box above the page
        // is pushed down to mRect.top; otherwise one past mRect.bottom is pulled up. pos itself is
        // changed.
        Rect mRect = this.pageView.mRect;
        float miny = (float) mRect.top;
        offsetY = (float) mRect.bottom;
        float y = pos.y;
        float h = height * scale;
        float h1 = y + h;
        float comfirmoffsetY = 0.0F;
        if (y < miny) {
            comfirmoffsetY = miny - y;
        } else if (h1 > offsetY) {
            comfirmoffsetY = offsetY - h1;
        }

        pos.y += comfirmoffsetY;


        PointF bl = new PointF();
        PointF tl = new PointF();
        PointF br = new PointF();
        PointF tr = new PointF();
        //按宽高设置各角点, tl 用作中心点
        bl.x = pos.x;
        tr.y = pos.y;
        bl.y = br.y = pos.y + height * scale;
        br.x = tr.x = pos.x + width * scale;
        tl.x = pos.x + width / 2.0F * scale;
        tl.y = pos.y + height / 2.0F * scale;

        this.center.setCoords(tl, true);
        // The caller's pos object, already shifted, supplies the top-left corner.
        this.topLeft.setCoords(pos, true);
        this.topRight.setCoords(tr, true);
        this.bottomLeft.setCoords(bl, true);
        this.bottomRight.setCoords(br, true);
    }

    /**
     * 把点限制在页面范围内
     * @param pos 原始坐标, 越界时被修改
     * @return 该点被移动的偏移量
     */
    private PointF clampToPage(PointF pos) {
        // Edges count as outside, so a point exactly on mRect.left is rewritten with a zero
        // offset. Example: with left 0, x = -10 gives offset.x = 10 and x = 0. The returned offset
        // is what translate adds to the other corners.
        Rect pageBound = this.pageView.mRect;
        PointF offset = new PointF();
        if (pos.x <= (float) pageBound.left) {
            offset.x = (float) pageBound.left - pos.x;
            pos.x = (float) pageBound.left;
        }

        if (pos.x >= (float) pageBound.right) {
            offset.x = (float) pageBound.right - pos.x;
            pos.x = (float) pageBound.right;
        }

        if (pos.y <= (float) pageBound.top) {
            offset.y = (float) pageBound.top - pos.y;
            pos.y = (float) pageBound.top;
        }

        if (pos.y >= (float) pageBound.bottom) {
            offset.y = (float) pageBound.bottom - pos.y;
            pos.y = (float) pageBound.bottom;
        }

        return offset;
    }

    /**
     * 两点公式
     * @param x
     * @param y
     * @return
     */
    static float distance(PointF x, PointF y) {
        // Euclidean distance; the argument order does not matter.
        float wid = y.x - x.x;
        float hei = y.y - x.y;
        return (float) Math.sqrt((double) (wid * wid + hei * hei));
    }



    /**
     * 余弦定理
     * 求 topLeft 处到另外两点连线的夹角, 按叉积符号取正负
     * @param topLeft
     * @param topRight
     * @param mousePos
     * @return 角度
     */
    private static float angleBetween(PointF topLeft, PointF topRight, PointF mousePos) {
        // wid and angle are the two sides that meet at topLeft, and hei is the side opposite it,
        // so the law of cosines gives the cosine of the angle at topLeft.
        float wid = distance(topLeft, topRight);
        float hei = distance(topRight, mousePos);
        float angle = distance(topLeft, mousePos);
        double vw = (wid * wid + angle * angle - hei * hei) / (wid * 2.0F * angle);
        // Rounding can push the ratio just above 1 when the points are nearly collinear, and acos
        // would then return NaN; capping at 1 yields 0 degrees instead.
        if (vw >= 1) {
            vw = 1;
        }

        angle = (float) toDegrees(Math.acos(vw));
        PointF va = new PointF(topRight.x - topLeft.x, topRight.y - topLeft.y);
        PointF vb = new PointF(mousePos.x - topLeft.x, mousePos.y - topLeft.y);
        // In Android's y-down screen coordinates a positive cross product means the second
        // direction is turned clockwise from the first. That is the same sense Matrix.setRotate
        // uses for positive degrees, so the signed result goes straight to rotatePoint. Example:
        // topLeft (0,0) and topRight (10,0) with mousePos (0,10) give 90, and with (0,-10) give
        // -90.
        float cross = va.x * vb.y - va.y * vb.x;
        return cross < 0.0F ? -angle : angle;
    }

    /**
     * 旋转为了生成新的节点
     * @param point    原始点
     * @param rotate   圆心
     * @param rotation 角度
     * @return
     */
    static PointF rotatePoint(PointF point, PointF rotate, float rotation) {
        // Works on a copy, so the input point is not modified; positive degrees turn clockwise on
        // screen, so (10,0) turned by 90 about (0,0) gives (0,10).
        Matrix m = new Matrix();
        float[] rotpoint = new float[2];
        PointF rotatedPoint = new PointF(point.x, point.y);
        m.setRotate(rotation, rotate.x, rotate.y);
        rotpoint[0] = rotatedPoint.x;
        rotpoint[1] = rotatedPoint.y;
        m.mapPoints(rotpoint);
        rotatedPoint.x = rotpoint[0];
        rotatedPoint.y = rotpoint[1];
        return rotatedPoint;
    }

    /**
     * 绕中心点按 down 到 end 的角度旋转选框
     * boolean boundCheck 是否检测位置
     * 若有角点越界则不旋转
     * @return true 旋转成功
     */
    boolean rotateAround(PointF down, PointF end, boolean boundCheck) {
        // Kinds 1 and 2 never rotate.
        if (this.kind != 1 && this.kind != 2) {
            this.syncPointsToDoc();
            PointF position = new PointF(this.center.posX, this.center.posY);
            // The angle is measured at the center from the down point to the end point, so a
            // quarter turn clockwise around the center gives 90. It is added to rotation, so
            // passing the same down point again adds the whole turn again.
            float angle = angleBetween(position, down, end);
            // top, newTopLeft, bl and bl2 hold the turned top-left, top-right, bottom-left and
            // bottom-right, in that order; cent stays at the center.
            PointF top = rotatePoint(new PointF(this.topLeft.posX, this.topLeft.posY), position, angle);
            PointF newTopLeft = rotatePoint(new PointF(this.topRight.posX, this.topRight.posY), position, angle);
            PointF bl = rotatePoint(new PointF(this.bottomLeft.posX, this.bottomLeft.posY), position, angle);
            PointF bl2 = rotatePoint(new PointF(this.bottomRight.posX, this.bottomRight.posY), position, angle);
            PointF cent = rotatePoint(new PointF(this.center.posX, this.center.posY), position, angle);
            // With boundCheck false, the rotation is applied even if corners leave the page.
            if (boundCheck) {
                Rect mRect = this.pageView.mRect;
                if (mRect.contains((int) top.x, (int) top.y) && mRect.contains((int) newTopLeft.x, (int) newTopLeft.y) && mRect.contains((int) bl.x, (int) bl.y) && mRect.contains((int) bl2.x, (int) bl2.y)) {
                    this.rotation += angle;
                    this.topLeft.setCoords(top, true);
                    this.topRight.setCoords(newTopLeft, true);
                    this.bottomLeft.setCoords(bl, true);
                    this.bottomRight.setCoords(bl2, true);
                    this.center.setCoords(cent, true);
                    return true;
                } else {
                    return false;
                }
            } else {
                this.rotation += angle;
                this.topLeft.setCoords(top, true);
                this.topRight.setCoords(newTopLeft, true);
                this.bottomLeft.setCoords(bl, true);
                this.bottomRight.setCoords(bl2, true);
                this.center.setCoords(cent, true);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 先转化之前的角度,在判断位置
     * 以最左上角做原点
     * @return true 拖拽点在框内
     */
    private boolean isInsideRotated(PointF mousePos) {
        // The top-left corner and the touch are both turned back by the rotation about the center,
        // so the comparison uses the box's own axes. Only the left and top sides are tested, so a
        // touch beyond the bottom-right also passes.
        PointF rotatedTopLeft = rotatePoint(this.topLeft.toPoint(), this.center.toPoint(), -this.rotation);
        PointF rotatedMousePos = rotatePoint(mousePos, this.center.toPoint(), -this.rotation);
        float wid = rotatedMousePos.x - rotatedTopLeft.x;
        boolean widflag = wid > 0.0F;
        float hei = rotatedMousePos.y - rotatedTopLeft.y;
        boolean heiflag = hei > 0.0F;
        return widflag && heiflag;
    }

    /**
     * 按拖动的手柄序号调整选框大小, 4-7 为四角, 8-11 为四边
     * @return true 调整成功
     */
    public boolean resizeByHandle(PointF newPoint, int index) {
        // Treats the box as axis-aligned: each branch reads corner positions directly and rebuilds
        // the box with setFromRect, keeping the opposite corner or edge fixed. Any index outside 4
        // to 11 returns false. Example for handle 7: top-left (100,100) and a touch at (180,150)
        // give width 80 and height 50, each compared with the minimum, and the rectangle
        // (100,100,180,150).
        float h;
        PointF ml;
        float w;
        PointF mr;
        // Handle 4 is the top-left corner, with the bottom-right fixed; the new width and height
        // must both reach AppConfig.minResizeSize.
        if (index == 4) {
            PointF nPoint1 = new PointF(newPoint.x, newPoint.y);
            CornerPoint bPoint = this.bottomRight;
            w = bPoint.posX - nPoint1.x;
            float h2 = bPoint.posY - nPoint1.y;
            Log.e("SDKO", "currentWidth:" + w + " currentHeight:" + h2);
            if (w < AppConfig.minResizeSize || h2 < AppConfig.minResizeSize) {
                return false;
            }

            // nPoint2 is the new bottom-left and ml the new top-right; these two and the touch
            // must lie in mRect.
            PointF nPoint2 = new PointF(nPoint1.x, this.bottomRight.posY);
            ml = new PointF(this.bottomRight.posX, nPoint1.y);
            if (this.pageView.mRect.contains((int) nPoint1.x, (int) nPoint1.y) && this.pageView.mRect.contains((int) nPoint2.x, (int) nPoint2.y) && this.pageView.mRect.contains((int) ml.x, (int) ml.y)) {
                this.setFromRect(new RectF(newPoint.x, newPoint.y, this.bottomRight.posX, this.bottomRight.posY));
                return true;
            } else {
                return false;
            }
        } else if (index == 5) {
            // Handle 5 is the top-right corner, with the bottom-left fixed; ml becomes the new
            // top-left and nPoint2 the new bottom-right.
            PointF nPoint1 = new PointF(newPoint.x, newPoint.y);
            w = nPoint1.x - this.bottomLeft.posX;
            h = this.bottomLeft.posY - nPoint1.y;
            Log.e("SDKO", "currentWidth:" + w + " currentHeight:" + h);
            if (w < AppConfig.minResizeSize || h < AppConfig.minResizeSize) {
                return false;
            }

            PointF nPoint2 = new PointF(nPoint1.x, this.bottomRight.posY);
            ml = new PointF(this.bottomLeft.posX, nPoint1.y);
            if (this.pageView.mRect.contains((int) ml.x, (int) ml.y) && this.pageView.mRect.contains((int) nPoint2.x, (int) nPoint2.y) && this.pageView.mRect.contains((int) nPoint1.x, (int) nPoint1.y)) {
                this.setFromRect(new RectF(ml.x, ml.y, nPoint2.x, nPoint2.y));
                return true;
            } else {
                return false;
            }
        } else if (index == 6) {
            // Handle 6 is the bottom-left corner, with the top-right fixed; mr becomes the new
            // top-left and ml1 the new bottom-right.
            PointF nPoint1 = new PointF(newPoint.x, newPoint.y);
            w = this.topRight.posX - nPoint1.x;
            h = nPoint1.y - this.topRight.posY;
            Log.e("SDKO", "currentWidth:" + w + " currentHeight:" + h);
            if (w < AppConfig.minResizeSize || h < AppConfig.minResizeSize) {
                return false;
            }

            PointF ml1 = new PointF(this.topRight.posX, nPoint1.y);
            mr = new PointF(nPoint1.x, this.topRight.posY);
            if (this.pageView.mRect.contains((int) mr.x, (int) mr.y) && this.pageView.mRect.contains((int) ml1.x, (int) ml1.y) && this.pageView.mRect.contains((int) nPoint1.x, (int) nPoint1.y)) {
                this.setFromRect(new RectF(mr.x, mr.y, ml1.x, ml1.y));
                return true;
            } else {
                return false;
            }
        } else if (index == 7) {
            // Handle 7 is the bottom-right corner, with the top-left fixed.
            PointF nPoint1 = new PointF(newPoint.x, newPoint.y);
            w = nPoint1.x - this.topLeft.posX;
            h = nPoint1.y - this.topLeft.posY;
            Log.e("SDKO", "currentWidth:" + w + " currentHeight:" + h);
            if (w < AppConfig.minResizeSize || h < AppConfig.minResizeSize) {
                return false;
            }

            PointF nPoint2 = new PointF(this.topLeft.posX, nPoint1.y);
            mr = new PointF(nPoint1.x, this.topLeft.posY);
            if (this.pageView.mRect.contains((int) mr.x, (int) mr.y) && this.pageView.mRect.contains((int) nPoint1.x, (int) nPoint1.y) && this.pageView.mRect.contains((int) nPoint2.x, (int) nPoint2.y)) {
                this.setFromRect(new RectF(this.topLeft.posX, this.topLeft.posY, nPoint1.x, nPoint1.y));
                return true;
            } else {
                return false;
            }
        } else if (index == 8) {
            // Handles 8 to 11 each move one edge. Handle 8 moves the left edge to the touch x and
            // keeps the right edge; the width must reach the minimum, and the bottom end of the
            // new edge must be on the page.
            PointF top = new PointF(newPoint.x, this.topLeft.posY);
            ml = new PointF(newPoint.x, this.bottomLeft.posY);
            w = this.topRight.posX - top.x;
            Log.e("SDKO", "currentWidth:" + w);
            if (w < AppConfig.minResizeSize) {
                return false;
            } else if (!this.pageView.mRect.contains((int) ml.x, (int) ml.y) || !this.pageView.mRect.contains((int) ml.x, (int) ml.y)) {
                return false;
            } else {
                this.setFromRect(new RectF(top.x, top.y, this.bottomRight.posX, this.bottomRight.posY));
                return true;
            }
        } else if (index == 9) {
            // Handle 9 moves the top edge to the touch y; both ends of the new top edge are
            // checked.
            PointF top = new PointF(this.topLeft.posX, newPoint.y);
            mr = new PointF(this.topRight.posX, newPoint.y);
            h = this.bottomRight.posY - top.y;
            Log.e("SDKO", "currentHeight:" + h);
            if (h < AppConfig.minResizeSize) {
                return false;
            } else if (!this.pageView.mRect.contains((int) top.x, (int) top.y) || !this.pageView.mRect.contains((int) mr.x, (int) mr.y)) {
                return false;
            } else {
                this.setFromRect(new RectF(top.x, top.y, this.bottomRight.posX, this.bottomRight.posY));
                return true;
            }
        } else if (index == 10) {
            // Handle 10 moves the right edge to the touch x and keeps the left edge.
            PointF top = new PointF(newPoint.x, this.bottomRight.posY);
            mr = new PointF(newPoint.x, this.topRight.posY);
            w = mr.x - this.topLeft.posX;
            Log.e("SDKO", "currentWidth:" + w);
            if (w < AppConfig.minResizeSize) {
                return false;
            } else if (!this.pageView.mRect.contains((int) top.x, (int) top.y) || !this.pageView.mRect.contains((int) mr.x, (int) mr.y)) {
                return false;
            } else {
                this.setFromRect(new RectF(this.topLeft.posX, this.topLeft.posY, top.x, top.y));
                return true;
            }
        } else if (index == 11) {
            // Handle 11 moves the bottom edge to the touch y; failing the page check falls through
            // to the final return false.
            PointF top = new PointF(this.bottomRight.posX, newPoint.y);
            mr = new PointF(this.bottomLeft.posX, newPoint.y);
            h = top.y - this.topRight.posY;
            Log.e("SDKO", "currentHeight:" + h);
            if (h < AppConfig.minResizeSize) {
                return false;
            } else if (this.pageView.mRect.contains((int) top.x, (int) top.y) && this.pageView.mRect.contains((int) mr.x, (int) mr.y)) {
                this.setFromRect(new RectF(this.topLeft.posX, this.topLeft.posY, top.x, top.y));
                return true;
            }
        }

        return false;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    @Override
    protected void onReset() {
    }

    @Override
    protected void updateBounds() {
        // Syncs viewer positions from document positions, then folds every point into a min and
        // max. points must hold at least one entry or the assertion fails. The result goes into
        // the inherited bounds field that getBounds returns.
        this.syncPointsToDoc();
        ListIterator<CornerPoint> iterator = this.points.listIterator();
        Assert.assertTrue(iterator.hasNext());
        CornerPoint p = iterator.next();
        float minx = p.getX();
        float maxx = p.getX();
        float miny = p.getY();
        float maxy = p.getY();

        while (iterator.hasNext()) {
            p = iterator.next();
            float y = p.getX();
            minx = Math.min(minx, y);
            maxx = Math.max(maxx, y);
            y = p.getY();
            miny = Math.min(miny, y);
            maxy = Math.max(maxy, y);
        }

        this.bounds.set(minx, miny, maxx, maxy);
    }

    List<RectF> getHandleRects(DV_PageView pageView) {
        // Also stores pageView as a side effect. Returns 120 by 120 squares (60 each way) centered
        // on the stored viewer positions of the top-right and bottom-right corners, in that order,
        // without syncing; a top-right of (200,100) gives (140,40,260,160).
        this.pageView = pageView;
        int handleRange = 60;
        RectF rectTR = new RectF((float) (this.topRight.posX - (double) handleRange), (float) (this.topRight.posY - (double) handleRange), (float) (this.topRight.posX + (double) handleRange), (float) (this.topRight.posY + (double) handleRange));
        RectF rectBR = new RectF((float) (this.bottomRight.posX - (double) handleRange), (float) (this.bottomRight.posY - (double) handleRange), (float) (this.bottomRight.posX + (double) handleRange), (float) (this.bottomRight.posY + (double) handleRange));
        List<RectF> list = new ArrayList();
        list.add(rectTR);
        list.add(rectBR);
        return list;
    }

    /**
     * Uses document positions, not viewer ones, and flips y as pageHeight - y so the origin moves
     * to the bottom; with pageHeight 800, y 100 becomes 700. Min and max are taken after the flip,
     * so the rectangle stays ordered.
     */
    public RectF getVerticalBounds(float pageHeight) {
        RectF r = new RectF();
        ListIterator<CornerPoint> iterator = this.points.listIterator();
        Assert.assertTrue(iterator.hasNext());
        PointF p = iterator.next().point;
        float minx = p.x;
        float maxx = p.x;
        float miny = pageHeight - p.y;
        float maxy = pageHeight - p.y;

        while (iterator.hasNext()) {
            p = iterator.next().point;
            float y = p.x;
            minx = Math.min(minx, y);
            maxx = Math.max(maxx, y);
            y = pageHeight - p.y;
            miny = Math.min(miny, y);
            maxy = Math.max(maxy, y);
        }

        r.set(minx, miny, maxx, maxy);
        return r;
    }

    public void setIcons(Bitmap zoomIcon, Bitmap rotateIcon) {
        this.rotateIcon = rotateIcon;
        this.zoomIcon = zoomIcon;
    }

    void loadIcons(Context context) {
        // Does nothing for a null context. Both icons are decoded as RGB_565, which has no alpha
        // channel, then scaled to 70 percent with filtering, so 100 pixels become 70. The icons
        // are replaced only when both decode; if either is null, the old ones stay.
        if (context != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            InputStream zoomStream = context.getResources().openRawResource(R.mipmap.icon_zoom);
            InputStream rotateStream = null;
            Bitmap zoomIcon;
            Bitmap rotateIcon;
            // The finally block closes both streams even if decoding throws; rotateStream is
            // opened inside the try, so it may still be null there, which closeQuietly allows.
            try {
                zoomIcon = BitmapFactory.decodeStream(zoomStream, (Rect) null, options);
                rotateStream = context.getResources().openRawResource(R.mipmap.icon_rotate);
                rotateIcon = BitmapFactory.decodeStream(rotateStream, (Rect) null, options);
            } finally {
                closeQuietly(zoomStream);
                closeQuietly(rotateStream);
            }
            Matrix matrix = new Matrix();
            matrix.postScale(0.7F, 0.7F);
            if (zoomIcon != null && rotateIcon != null) {
                this.setIcons(Bitmap.createBitmap(zoomIcon, 0, 0, zoomIcon.getWidth(), zoomIcon.getHeight(), matrix, true), Bitmap.createBitmap(rotateIcon, 0, 0, rotateIcon.getWidth(), rotateIcon.getHeight(), matrix, true));
            }
        }

    }

    /**
     * Close errors are logged and swallowed, so closing the second stream still runs.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e("SDKO", "close stream failed", e);
            }
        }
    }

    /**
     * Converts degrees to radians by pi / 180, so 180 gives pi.
     */
    private static double toRadians(double x) {
        return x * 3.141592653589793D / 180.0D;
    }

    private static double toDegrees(double x) {
        return x * 180.0D / 3.141592653589793D;
    }

    /**
     * Each point carries two positions: posX/posY in viewer coordinates and point in document
     * coordinates. setCoords writes the viewer position and can derive the document one;
     * setPosition writes the document position and can derive the viewer one. As an inner class it
     * converts through the owning selection's pageView, which must be set before any conversion.
     */
    public class CornerPoint {
        public float posX;
        public float posY;
        public PointF point = new PointF();

        /**
         * Sets only the viewer position; point stays at (0,0) until a conversion writes it.
         */
        public CornerPoint(float X, float Y) {
            this.posX = X;
            this.posY = Y;
        }

        /**
         * Sets only the document position, leaving posX/posY at 0 until syncFromDoc runs.
         */
        public CornerPoint(float X, float Y, boolean docCoords) {
            this.point.x = X;
            this.point.y = Y;
        }

        public void setPosition(PointF pos, boolean docCoords) {
            this.point.x = pos.x;
            this.point.y = pos.y;
            if (docCoords) {
                this.syncFromDoc();
            }

        }

        void setCoords(PointF pos, boolean docCoords) {
            this.posX = pos.x;
            this.posY = pos.y;
            if (docCoords) {
                this.toDocCoords();
            }

        }

        /**
         * Returns a new PointF on each call, so rotatePoint results and later edits never share
         * the stored coordinates.
         */
        PointF toPoint() {
            return new PointF(this.posX, this.posY);
        }

        public float getX() {
            return this.posX;
        }

        public float getY() {
            return this.posY;
        }

        /**
         * Goes viewer to page view to document, the reverse path of syncFromDoc.
         */
        void toDocCoords() {
            PointF p = new PointF(this.posX, this.posY);
            RotatableSelection.this.pageView.docViewerToPageViewPoint(p);
            RotatableSelection.this.pageView.pageViewToDocPoint(p);
            this.point.x = p.x;
            this.point.y = p.y;
        }

        void syncFromDoc() {
            PointF p = new PointF(this.point.x, this.point.y);
            RotatableSelection.this.pageView.docToPageViewPoint(p);
            RotatableSelection.this.pageView.pageViewToDocViewerPoint(p);
            this.posX = p.x;
            this.posY = p.y;
        }

        void syncFromInit() {
            PointF p = new PointF(this.point.x, this.point.y);
            RotatableSelection.this.pageView.docToPageViewInitPoint(p);
            this.posX = p.x;
            this.posY = p.y;
        }

        @Override
        public String toString() {
            return "(" + this.posX + "," + this.posY + ")";
        }

        /**
         * Returns a copy of the document position, so callers can change it without moving the
         * corner.
         */
        PointF getPoint() {
            return new PointF(this.point.x, this.point.y);
        }

        public RotatableSelection getOwner() {
            return RotatableSelection.this;
        }
    }
}
