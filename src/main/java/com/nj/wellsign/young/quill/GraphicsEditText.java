/*
 * Text box annotation whose string is fitted to a rotatable box made of four corner control points
 * and a center. Each draw builds a StaticLayout as wide as the top edge, then steps the font size
 * one unit at a time until the layout height matches the left edge length. The text is painted
 * rotated by degree about the center. draw also records each line's text and its baseline origin
 * mapped through pageView, and paints an outline and the zoom and rotate handles when isDrawRect
 * is set. copyThumb and drawThumb give a thumbnail path with its own control points. textSize is
 * shared state, so each fit starts from where the previous one ended.
 */
package com.nj.wellsign.young.quill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.nj.wellsign.young.quill.artist.Artist;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_PageView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import junit.framework.Assert;

public class GraphicsEditText extends GraphicsControlPoint {

    /**
     * Text that is laid out; when it is empty, draw skips recording lines and no handles are
     * shown.
     */
    public String inputString = "";
    /**
     * Baseline of the last line recorded by draw, in layout pixels relative to the box top.
     */
    private float height;
    /**
     * Scratch horizontal offset of the current line inside the box, recomputed per line from the
     * alignment.
     */
    private float width;
    private int color = Color.parseColor("#333333");
    /**
     * Last layout built by draw or drawThumb; getLineCount reads it, so one of those must have run
     * first.
     */
    private StaticLayout myStaticLayout;
    private Layout.Alignment alignment = Alignment.ALIGN_NORMAL;
    /**
     * Screen-space outline box rebuilt by computeScreenRect and stroked with outline under the
     * canvas rotation.
     */
    private RectF rectF = new RectF();

    private final Paint paint = new Paint();
    /**
     * Semi-transparent red 2 px stroke used for the selection outline.
     */
    private final Paint outline = new Paint();

    /**
     * Current font size; starts at 0 for a new instance, and every fit begins from its previous
     * value.
     */
    private float textSize;

    /**
     * Per-line substrings from the last draw with non-empty text, in layout order.
     */
    private List<String> textList = new ArrayList<>();
    /**
     * Per-line baseline origins converted by getBaseLineOffset, kept parallel to textList.
     */
    List<PointF> baseDocLineOffset = new ArrayList<>();
    /**
     * Set only by the eight-argument constructor; the other constructors leave it false.
     */
    public boolean isTimeStamp;

    /**
     * 构造方法
     */
    public GraphicsEditText() {
        super(Tool.TEXT);
        init();
    }


    /**
     * With windowSize null or either component 0 the box defaults to 300 by 120, so a windowSize
     * of (0, 50) still yields 300 by 120. Alignment codes 0, 1 and 2 map to normal, center and
     * opposite; any other code keeps ALIGN_NORMAL.
     */
    public GraphicsEditText(PointF center, PointF windowSize, String inputString2, int color2, int aline, DV_PageView pageView, Context context) {
        super(Tool.TEXT);

        inputString = inputString2;
        color = color2;
        this.pageView = pageView;
        int w = 300, h = 120;
        if (windowSize != null) {
            if (windowSize.x != 0 && windowSize.y != 0) {
                w = (int) windowSize.x;
                h = (int) windowSize.y;
            }
        }

        // The center parameter shadows this field, so this.center is the field and center below is
        // the requested position.
        this.center = new ControlPoint(0, 0);
        bottom_left = new ControlPoint(0, 0);
        bottom_right = new ControlPoint(0, 0);
        top_right = new ControlPoint(0, 0);
        top_left = new ControlPoint(0, 0);

        // Order is bottom_left, bottom_right, top_left, top_right, center; copyThumb repeats it,
        // and getRectF needs the list to be non-empty.
        controlPoints.add(bottom_left);
        controlPoints.add(bottom_right);
        controlPoints.add(top_left);
        controlPoints.add(top_right);
        controlPoints.add(this.center);
        caculateDocPoints(center, w, h);
        setZoomAndRotateButtonImage(context);
        init();
        if (aline == 0) {
            alignment = Alignment.ALIGN_NORMAL;
        }
        if (aline == 1) {
            alignment = Alignment.ALIGN_CENTER;
        }
        if (aline == 2) {
            alignment = Alignment.ALIGN_OPPOSITE;
        }

    }

    /**
     * Same setup as the seven-argument constructor, additionally storing isTimeStamp.
     */
    public GraphicsEditText(PointF center, PointF windowSize, String inputString2, int color2, int aline, DV_PageView pageView, Context context, boolean isTimeStamp) {
        super(Tool.TEXT);

        inputString = inputString2;
        color = color2;
        this.pageView = pageView;
        this.isTimeStamp = isTimeStamp;
        int w = 300, h = 120;
        if (windowSize != null) {
            if (windowSize.x != 0 && windowSize.y != 0) {
                w = (int) windowSize.x;
                h = (int) windowSize.y;
            }
        }

        this.center = new ControlPoint(0, 0);
        bottom_left = new ControlPoint(0, 0);
        bottom_right = new ControlPoint(0, 0);
        top_right = new ControlPoint(0, 0);
        top_left = new ControlPoint(0, 0);

        controlPoints.add(bottom_left);
        controlPoints.add(bottom_right);
        controlPoints.add(top_left);
        controlPoints.add(top_right);
        controlPoints.add(this.center);
        caculateDocPoints(center, w, h);
        setZoomAndRotateButtonImage(context);
        init();
        if (aline == 0) {
            alignment = Alignment.ALIGN_NORMAL;
        }
        if (aline == 1) {
            alignment = Alignment.ALIGN_CENTER;
        }
        if (aline == 2) {
            alignment = Alignment.ALIGN_OPPOSITE;
        }

    }


    /**
     * Only the superclass copy runs here, so text, color, alignment and textSize keep their field
     * defaults.
     */
    protected GraphicsEditText(GraphicsControlPoint other) {
        super(other);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Codes other than 0, 1 and 2 leave the current alignment unchanged.
     */
    public void setAlignment(int aline) {
        if (aline == 0) {
            alignment = Alignment.ALIGN_NORMAL;
        }
        if (aline == 1) {
            alignment = Alignment.ALIGN_CENTER;
        }
        if (aline == 2) {
            alignment = Alignment.ALIGN_OPPOSITE;
        }
    }

    /**
     * Inverse of setAlignment; any alignment outside the three mapped values reports 0.
     */
    public int getAlignment() {
        if (alignment == Alignment.ALIGN_NORMAL) {
            return 0;
        }
        if (alignment == Alignment.ALIGN_CENTER) {
            return 1;
        }
        if (alignment == Alignment.ALIGN_OPPOSITE) {
            return 2;
        }

        return 0;

    }

    /**
     * Builds a separate instance whose corner and center points are new ControlPoints at this
     * object's docPoint positions, so moving the copy does not move this one. textSize is not
     * copied, so the copy's first fit starts from 0 and grows.
     */
    GraphicsEditText copyThumb() {
        GraphicsEditText editText = new GraphicsEditText();
        editText.inputString = inputString;
        editText.alignment = alignment;
        editText.color = color;
        editText.bottom_left = new ControlPoint(this.bottom_left.docPoint.x, this.bottom_left.docPoint.y, true);
        editText.bottom_right = new ControlPoint(this.bottom_right.docPoint.x, this.bottom_right.docPoint.y, true);
        editText.top_left = new ControlPoint(this.top_left.docPoint.x, this.top_left.docPoint.y, true);
        editText.top_right = new ControlPoint(this.top_right.docPoint.x, this.top_right.docPoint.y, true);
        editText.center = new ControlPoint(this.center.docPoint.x, this.center.docPoint.y, true);
        editText.pageView = this.pageView;

        editText.controlPoints.add(editText.bottom_left);
        editText.controlPoints.add(editText.bottom_right);
        editText.controlPoints.add(editText.top_left);
        editText.controlPoints.add(editText.top_right);
        editText.controlPoints.add(editText.center);
        // Refreshes the copy's points for thumbnail rendering before drawThumb measures them.
        editText.updateThumbPoints();
        editText.degree = this.degree;
        editText.setAddDate(this.getAddDate());

        return editText;
    }

    /**
     * h and w are half the left-edge and top-edge lengths in screen pixels, centered on the center
     * point. For example, top_left (0,0), bottom_left (0,100), top_right (200,0) and center
     * (100,50) give h 50, w 100 and the rect (0,0,200,100). This rect is the unrotated box,
     * because draw strokes it while the canvas is rotated.
     */
    private void computeScreenRect() {
        float h = (float) Math.sqrt(
                (top_left.screenX() - bottom_left.screenX()) * (top_left.screenX() - bottom_left.screenX()) +
                        (top_left.screenY() - bottom_left.screenY()) * (top_left.screenY() - bottom_left.screenY())
        ) / 2;
        float w = (float) Math.sqrt(
                (top_left.screenX() - top_right.screenX()) * (top_left.screenX() - top_right.screenX()) +
                        (top_left.screenY() - top_right.screenY()) * (top_left.screenY() - top_right.screenY())
        ) / 2;

        rectF.bottom = center.screenY() + h;
        rectF.top = center.screenY() - h;
        rectF.left = center.screenX() - w;
        rectF.right = center.screenX() + w;
        // sort swaps edges if needed so that left <= right and top <= bottom.
        rectF.sort();
    }

    private void init() {
        paint.setARGB(0xff, 0x5f, 0xff, 0x5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4.0f);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        outline.setARGB(0xcc, 0xdd, 0x44, 0x4b);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2.0f);
        outline.setAntiAlias(true);
        outline.setStrokeCap(Paint.Cap.ROUND);

    }

    @Override
    public void render(Artist artist) {

    }

    @Override
    public void draw(Canvas canvas, RectF bbox) {
        // Screen positions must be current before measuring, because distance4PointF uses screen
        // coordinates.
        updateScreenPoints();
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // A color of 0 falls back to opaque black.
        if (color != 0) {
            textPaint.setColor(color);                // 设置画笔颜色
        } else {
            textPaint.setColor(Color.BLACK);                // 设置画笔颜色
        }
        textPaint.setStyle(Paint.Style.FILL);            // 设置画笔样式为填充
        textPaint.setTextSize(textSize);                    // 设置字体大小

        // Width is the top-edge length truncated to int, with spacing multiplier 1, no extra
        // spacing and no font padding.
        myStaticLayout = new StaticLayout(inputString, textPaint, (int) (distance4PointF(top_left, top_right)), alignment, 1, 0, false);
        //控制字体大小
        while (myStaticLayout.getHeight() < (distance4PointF(top_left, bottom_left) - 1)) {
            // Grows the size until the layout is at least box height minus 1. For example, with a
            // box 100 tall and a layout 60 tall at size 20, this loop runs until the height
            // reaches at least 99.
            textSize += 1;
            textPaint.setTextSize(textSize);
            myStaticLayout = new StaticLayout(inputString, textPaint, (int) (distance4PointF(top_left, top_right)), alignment, 1, 0, false);
        }
        while (myStaticLayout.getHeight() > distance4PointF(top_left, bottom_left)) {
            // Shrinks the size until the layout fits within the box height, which undoes an
            // overshoot from the growing loop or a size left too large by an earlier fit.
            textSize -= 1;
            textPaint.setTextSize(textSize);
            myStaticLayout = new StaticLayout(inputString, textPaint, (int) (distance4PointF(top_left, top_right)), alignment, 1, 0, false);
        }

        //绘制
        canvas.rotate(degree, center.screenX(), center.screenY());
        // The rotation just applied lies outside this save, so restore keeps it for the outline,
        // and the explicit rotate by -degree afterwards removes it.
        canvas.save();
        float[] tempDocpoint = new float[2];
        // top_left's x and y are rotated by -degree about the center's x and y, which undoes the
        // box rotation. After the canvas rotation, the layout origin then lands on the box corner.
        tempDocpoint[0] = top_left.x;
        tempDocpoint[1] = top_left.y;
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(-degree, center.x, center.y);
        rotateMatrix.mapPoints(tempDocpoint);
        canvas.translate(tempDocpoint[0], tempDocpoint[1]);
        // With empty text the recorded lists are not cleared, so they keep the values from the
        // last non-empty draw.
        if (!TextUtils.isEmpty(inputString)) {
            textList.clear();
            baseDocLineOffset.clear();
            for (int i = 0; i < myStaticLayout.getLineCount(); i++) {
                String lineText = inputString.substring(myStaticLayout.getLineStart(i), myStaticLayout.getLineEnd(i));
                textList.add(lineText);

                if (alignment == Alignment.ALIGN_NORMAL) {
                    // Left alignment uses no offset. Center alignment uses half the spare width,
                    // and opposite alignment uses all of it. For example, with a layout width of
                    // 200 and a line measuring 120, center gives 40 and opposite gives 80. A line
                    // containing a newline has a further 14 px taken from the spare width.
                    width = 0;
                }

                if (alignment == Alignment.ALIGN_CENTER) {
                    String subString = inputString.substring(myStaticLayout.getLineStart(i), myStaticLayout.getLineEnd(i));
                    if (subString.contains("\n")) {
                        width = (int) ((myStaticLayout.getEllipsizedWidth() - textPaint.measureText(inputString.substring(myStaticLayout.getLineStart(i), myStaticLayout.getLineEnd(i))) - 14) / 2);
                    } else {
                        width = (int) ((myStaticLayout.getEllipsizedWidth() - textPaint.measureText(inputString.substring(myStaticLayout.getLineStart(i), myStaticLayout.getLineEnd(i)))) / 2);
                    }
                }

                if (alignment == Alignment.ALIGN_OPPOSITE) {
                    String subString = inputString.substring(myStaticLayout.getLineStart(i), myStaticLayout.getLineEnd(i));
                    if (subString.contains("\n")) {
                        width = (int) (myStaticLayout.getEllipsizedWidth() - textPaint.measureText(inputString.substring(myStaticLayout.getLineStart(i), myStaticLayout.getLineEnd(i))) - 14);
                    } else {
                        width = (int) (myStaticLayout.getEllipsizedWidth() - textPaint.measureText(inputString.substring(myStaticLayout.getLineStart(i), myStaticLayout.getLineEnd(i))));
                    }

                }

                // Baseline y of line i within the layout, relative to the box top.
                height = myStaticLayout.getLineBaseline(i);
                PointF pointF = new PointF(width, height);
                pointF = getBaseLineOffset(pointF);
                baseDocLineOffset.add(pointF);
            }

        }
        myStaticLayout.draw(canvas);

        canvas.restore();
        // The rect is rebuilt after the text is drawn, so the outline follows the box's current
        // screen position.
        computeScreenRect();//更新边框的rectF坐标
        if (isDrawRect)
            canvas.drawRoundRect(rectF, 2, 2, outline);

        canvas.rotate(-degree, center.screenX(), center.screenY());

        if (isDrawRect) {

            // Handles are centered on the bottom_right and top_right screen points after the
            // rotation is undone. They are drawn only for non-empty text and bitmaps that have not
            // been recycled.
            if (zoomBitmap != null && !zoomBitmap.isRecycled() && !TextUtils.isEmpty(inputString)) {
                canvas.drawBitmap(zoomBitmap, bottom_right.screenX() - zoomBitmap.getWidth() / 2, bottom_right.screenY() - zoomBitmap.getHeight() / 2, null);    //缩放按钮
            }

            if (rotateBitmap != null && !rotateBitmap.isRecycled() && !TextUtils.isEmpty(inputString)) {
                canvas.drawBitmap(rotateBitmap, top_right.screenX() - rotateBitmap.getWidth() / 2, top_right.screenY() - rotateBitmap.getHeight() / 2, null);    //旋转按钮
            }
        }

    }

    /**
     * Same font fitting as draw, but for the thumbnail points. Here save precedes the rotation, so
     * restore alone would undo it. Nothing is recorded per line, and no outline or handles are
     * drawn.
     */
    public void drawThumb(Canvas canvas) {
        updateThumbPoints();
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        if (color != 0) {
            textPaint.setColor(color);                // 设置画笔颜色
        } else {
            textPaint.setColor(Color.BLACK);                // 设置画笔颜色
        }
        textPaint.setStyle(Paint.Style.FILL);            // 设置画笔样式为填充
        textPaint.setTextSize(textSize);                    // 设置字体大小

        myStaticLayout = new StaticLayout(inputString, textPaint, (int) (distance4PointF(top_left, top_right)), alignment, 1, 0, false);
        //控制字体大小
        while (myStaticLayout.getHeight() < (distance4PointF(top_left, bottom_left) - 1)) {

            textSize += 1;
            textPaint.setTextSize(textSize);
            myStaticLayout = new StaticLayout(inputString, textPaint, (int) (distance4PointF(top_left, top_right)), alignment, 1, 0, false);

        }

        while (myStaticLayout.getHeight() > distance4PointF(top_left, bottom_left)) {

            textSize -= 1;
            textPaint.setTextSize(textSize);
            myStaticLayout = new StaticLayout(inputString, textPaint, (int) (distance4PointF(top_left, top_right)), alignment, 1, 0, false);
        }

        //绘制
        canvas.save();
        canvas.rotate(degree, center.screenX(), center.screenY());
        float[] tempDocpoint = new float[2];
        tempDocpoint[0] = top_left.x;
        tempDocpoint[1] = top_left.y;
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(-degree, center.x, center.y);
        rotateMatrix.mapPoints(tempDocpoint);
        canvas.translate(tempDocpoint[0], tempDocpoint[1]);

        myStaticLayout.draw(canvas);
        computeScreenRect();//更新边框的rectF坐标
        canvas.rotate(-degree, center.screenX(), center.screenY());
        canvas.restore();


    }

    /**
     * Rotates top_left's screen point by -degree about the center, adds the line offset in that
     * unrotated frame, then rotates back by degree. pageView then converts the result from viewer
     * to page to document coordinates. At degree 0, top_left (50,80) and offset (10,30) give
     * (60,110) before conversion.
     */
    private PointF getBaseLineOffset(PointF offset) {
        PointF topLeftPoint = GraphicsControlPoint.calcNewPoint(top_left.getScreenPoint(), center.getScreenPoint(), -degree);
        PointF result = new PointF(topLeftPoint.x + offset.x, topLeftPoint.y + offset.y);

        result = GraphicsControlPoint.calcNewPoint(result, center.getScreenPoint(), degree);
        pageView.docViewerToPageViewPoint(result);
        pageView.pageViewToDocPoint(result);
        return result;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Refits from size 0 using the points from getDocPoint instead of the current screen points.
     * It overwrites the shared textSize, so the next draw starts its fit from this value.
     */
    float getDocTextSize() {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);            // 设置画笔样式为填充
        textSize = 0;
        textPaint.setTextSize(textSize);                    // 设置字体大小

        StaticLayout layout = new StaticLayout(inputString, textPaint, (int) (distance4PointF(top_left.getDocPoint(), top_right.getDocPoint())), alignment, 1, 0, false);
        //控制字体大小
        while (layout.getHeight() < distance4PointF(top_left.getDocPoint(), bottom_left.getDocPoint()) - 1) {
            textSize += 1;
            textPaint.setTextSize(textSize);
            layout = new StaticLayout(inputString, textPaint, (int) (distance4PointF(top_left.getDocPoint(), top_right.getDocPoint())), alignment, 1, 0, false);
        }
        while (layout.getHeight() > distance4PointF(top_left.getDocPoint(), bottom_left.getDocPoint())) {
            textSize -= 1;
            textPaint.setTextSize(textSize);
            layout = new StaticLayout(inputString, textPaint, (int) (distance4PointF(top_left.getDocPoint(), top_right.getDocPoint())), alignment, 1, 0, false);
        }
        return textSize;
    }


    /**
     * Euclidean distance between the two points' screen positions; for example, (0,0) and (3,4)
     * give 5.
     */
    private float distance4PointF(ControlPoint pt1, ControlPoint pt2) {
        float x = pt2.screenX() - pt1.screenX();
        float y = pt2.screenY() - pt1.screenY();
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean intersects(RectF bbox) {
        // Returns false for every box, so box hit tests never select this text.
        return false;
    }

    @Override
    public void writeToStream(DataOutputStream outputStream)
            throws IOException {

    }

    /**
     * Only meaningful after a draw that had non-empty text.
     */
    public float getHeight() {
        return height;
    }

    public int getLineCount() {
        return myStaticLayout.getLineCount();
    }

    public List<String> getTextList() {
        return textList;
    }

    /**
     * Axis-aligned screen bounds of every control point, the center included. Assert throws when
     * controlPoints is empty.
     */
    @Override
    public RectF getRectF() {
        RectF rectF_New = new RectF();
        ListIterator<ControlPoint> it = controlPoints.listIterator();
        Assert.assertTrue(it.hasNext());
        ControlPoint first = it.next();
        float left = first.screenX();
        float top = first.screenY();
        float right = left;
        float bottom = top;
        while (it.hasNext()) {
            ControlPoint controlPoint = it.next();
            left = Math.min(left, controlPoint.screenX());
            right = Math.max(right, controlPoint.screenX());

            top = Math.min(top, controlPoint.screenY());
            bottom = Math.max(bottom, controlPoint.screenY());
        }
        rectF_New.set(left, top, right, bottom);
        return rectF_New;
    }

    public float getDegree() {
        return degree;
    }

}
