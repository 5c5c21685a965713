/*
 * Represents a text box on a document page: four corners plus a center define a rectangle that can
 * rotate about its center, and the text is laid out with StaticLayout at the box width. Boxes are
 * built from a position and size, from a text-height estimate, or from a Text2Json record whose y
 * values are flipped against a screen height; toJson does the reverse, mapping points through the
 * page matrix and attaching a PNG of the text. draw chooses the font size, either scaled by the
 * page view's scale or fitted to the box height, and records each line's text and anchor point.
 * toJson and getLineCount read the layout and line data that draw leaves behind, so a draw must
 * come first.
 */
package com.nj.wellsign.sdk.quill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.artifex.mupdf.fitz.Page;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.BitmapUtils;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.bean.Text2Json;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Each constructor and copy fill the inherited points list in the order bottomLeft, bottomRight,
 * topLeft, topRight, center, and rotation is handed to Canvas.rotate and Matrix.setRotate, so it
 * is in degrees about the center.
 */
@SuppressWarnings("ALL")
public class TextAnnotation extends RotatableSelection {

    /**
     * Both paints are set up by initPaints; strokePaint2 draws the selection outline in draw.
     */
    private final Paint fillPaint2 = new Paint();
    private final Paint strokePaint2 = new Paint();
    /**
     * Box of the unrotated size, centred on center and rebuilt by updateBounds2; it is drawn while
     * the canvas is still rotated, so on screen it turns with the text.
     */
    private RectF bounds = new RectF();
    public String text = "";
    /**
     * Last layout built by draw or drawContent; it stays null until one of them runs.
     */
    private StaticLayout textLayout;
    /**
     * One entry per layout line, refilled on each draw when text is non-empty, or replaced by the
     * line strings of a loaded Text2Json.
     */
    private List<String> lines = new ArrayList<>();
    List<PointF> anchors = new ArrayList<>();
    /**
     * Anchor of each line (start indent, baseline) in document coordinates, filled in draw and
     * read by toJson.
     */
    List<PointF> linePoints = new ArrayList<>();
    /**
     * Per-line scratch values, overwritten for each line inside draw.
     */
    private float lineIndent, lineBaseline;
    /**
     * A value of 0 is painted as black by draw and drawContent.
     */
    private int textColor = Color.parseColor("#333333");
    /**
     * fontSize is the working size that the fitting loops move up and down; textSize is only set
     * from a loaded Text2Json and returned by getTextSize.
     */
    private float fontSize, textSize;

    /**
     * Line positions read from a Text2Json, with y already flipped against the screen height by
     * that constructor.
     */
    public List<List<Float>> rects = new ArrayList<>();  //坐标数组
    /**
     * When true and AppConfig.scaleSource is set, draw scales fontSize by the view scale instead
     * of fitting it, and fitToSize is allowed to resize the box.
     */
    protected boolean autoScale = true; //是否自动缩放

    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;

    /**
     * Set by the skipScale constructor; when true, draw always fits the font to the box.
     */
    public boolean skipScaling;

    /**
     * Builds a fresh instance from the no-arg constructor with new corner objects at the same
     * positions, the same pageView reference, rotation and extra data; fontSize, lines, linePoints
     * and icons are not carried over.
     */
    TextAnnotation copy() {
        final TextAnnotation textAnnotationCopy = new TextAnnotation();
        textAnnotationCopy.text = this.text;
        textAnnotationCopy.textAlignment = this.textAlignment;
        textAnnotationCopy.textColor = this.textColor;
        textAnnotationCopy.bottomLeft = new TextAnnotation.CornerPoint(bottomLeft.point.x, bottomLeft.point.y, true);
        textAnnotationCopy.bottomRight = new TextAnnotation.CornerPoint(bottomRight.point.x, bottomRight.point.y, true);
        textAnnotationCopy.topLeft = new TextAnnotation.CornerPoint(topLeft.point.x, topLeft.point.y, true);
        textAnnotationCopy.topRight = new TextAnnotation.CornerPoint(topRight.point.x, topRight.point.y, true);
        textAnnotationCopy.center = new TextAnnotation.CornerPoint(center.point.x, center.point.y, true);
        textAnnotationCopy.pageView = this.pageView;
        textAnnotationCopy.points.add(textAnnotationCopy.bottomLeft);
        textAnnotationCopy.points.add(textAnnotationCopy.bottomRight);
        textAnnotationCopy.points.add(textAnnotationCopy.topLeft);
        textAnnotationCopy.points.add(textAnnotationCopy.topRight);
        textAnnotationCopy.points.add(textAnnotationCopy.center);
        // Called only after all five corners are in the points list, the same order the
        // constructors use.
        textAnnotationCopy.syncPointsToInit();
        textAnnotationCopy.rotation = this.rotation;
        textAnnotationCopy.setExtraData(getExtraData());
        return textAnnotationCopy;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getDegree() {
        return this.rotation;
    }

    /**
     * Finds the font size whose layout fills the box height, on a throwaway paint so fontSize is
     * left alone; it starts at 0 and steps by whole units.
     */
    float fitTextSize() {
        float size = 0;
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(size);
        StaticLayout textLayout = new StaticLayout(text, textPaint, (int) RotatableSelection.distance(topLeft.getPoint(), topRight.getPoint()), textAlignment, 1.0f, 0.0f, false);
        // Grows until the layout is at least height minus 1; e.g. for a box 50 tall it stops at
        // the first size whose layout reaches 49.
        while (textLayout.getHeight() < RotatableSelection.distance(topLeft.getPoint(), bottomLeft.getPoint()) - 1) {
            size++;
            textPaint.setTextSize(size);
            textLayout = new StaticLayout(text, textPaint, (int) RotatableSelection.distance(topLeft.getPoint(), topRight.getPoint()), textAlignment, 1.0f, 0.0f, false);
        }
        // If that size overshoots (say 52 for a box 50 tall), steps back down until the layout is
        // no taller than the box.
        while (textLayout.getHeight() > RotatableSelection.distance(topLeft.getPoint(), bottomLeft.getPoint())) {
            size--;
            textPaint.setTextSize(size);
            textLayout = new StaticLayout(text, textPaint, (int) RotatableSelection.distance(topLeft.getPoint(), topRight.getPoint()), textAlignment, 1.0f, 0.0f, false);
        }
        return size;
    }

    /**
     * Reads textLayout, which only draw and drawContent assign, so one of them must have run
     * first.
     */
    public int getLineCount() {
        return textLayout.getLineCount();
    }

    public float getTextSize() {
        return textSize;
    }

    public List<String> getTextArray() {
        return lines;
    }

    /**
     * Un-rotates topLeft about the center to get the box's upright top-left, adds the in-box
     * offset, then sends the point through the two page-view conversions in turn, changing it in
     * place.
     */
    private PointF rotateOffset(PointF offset) {
        PointF posDoc = RotatableSelection.rotatePoint(topLeft.toPoint(), center.toPoint(), -rotation);
        PointF pos = new PointF(posDoc.x + offset.x, posDoc.y + offset.y);
        pageView.docViewerToPageViewPoint(pos);
        pageView.pageViewToDocPoint(pos);
        return pos;
    }

    /**
     * Half of each edge length gives the half-extent; e.g. edges 100 wide and 40 tall around
     * center (200,300) give left 150, right 250, top 280, bottom 320.
     */
    private void updateBounds2() {
        float height = (float) Math.sqrt(
                (topLeft.getX() - bottomLeft.getX()) * (topLeft.getX() - bottomLeft.getX())
                        + (topLeft.getY() - bottomLeft.getY()) * (topLeft.getY() - bottomLeft.getY())) / 2;
        float width = (float) Math.sqrt((topLeft.getX() - topRight.getX()) * (topLeft.getX() - topRight.getX())
                + (topLeft.getY() - topRight.getY()) * (topLeft.getY() - topRight.getY())) / 2;
        bounds.bottom = center.getY() + height;
        bounds.top = center.getY() - height;
        bounds.left = center.getX() - width;
        bounds.right = center.getX() + width;
        // Keeps top above bottom and left before right even if the computed edges come out
        // swapped.
        bounds.sort();
    }

    private void initPaints() {
        fillPaint2.setARGB(255, 95, 255, 95);// GREEN
        fillPaint2.setStyle(Paint.Style.FILL);
        fillPaint2.setStrokeWidth(4);
        fillPaint2.setAntiAlias(true);
        fillPaint2.setStrokeCap(Paint.Cap.ROUND);

        // Alpha 204 out of 255 makes the outline about 80 percent opaque.
        strokePaint2.setARGB(204, 221, 68, 75);// RED
        strokePaint2.setStyle(Paint.Style.STROKE);
        strokePaint2.setStrokeWidth(2);
        strokePaint2.setAntiAlias(true);
        strokePaint2.setStrokeCap(Paint.Cap.ROUND);
    }


    /**
     * Serialises the box for the destination page; returns null for null or empty text.
     */
    public Text2Json toJson(Page destPage) {
        if (TextUtils.isEmpty(text)) return null;
        Text2Json result = new Text2Json();
        result.setTextColor(this.textColor);
        result.setTextString(this.text);
        // NORMAL maps to 0 and CENTER to 1; every other alignment is written as 2.
        if (this.textAlignment == Layout.Alignment.ALIGN_NORMAL) {
            result.setAlignment(0);
        } else if (this.textAlignment == Layout.Alignment.ALIGN_CENTER) {
            result.setAlignment(1);
        } else
            result.setAlignment(2);
        result.setDegree(rotation);
        // Height is the length of the left edge, not a y difference; e.g. topLeft (0,0) and
        // bottomLeft (30,40) give 50.
        float y1 = bottomLeft.point.y;
        float y2 = topLeft.point.y;
        float height = Math.abs(y1 - y2);
        float x1 = bottomLeft.point.x;
        float x2 = topLeft.point.x;
        float width = Math.abs(x1 - x2);
        float length = (float) Math.sqrt(height * height + width * width);
        result.setTextHeight(Math.round(length));
        // Width is the length of the top edge, worked out the same way.
        y1 = topRight.point.y;
        y2 = topLeft.point.y;
        height = Math.abs(y1 - y2);
        x1 = topRight.point.x;
        x2 = topLeft.point.x;
        width = Math.abs(x1 - x2);
        length = (float) Math.sqrt(height * height + width * width);
        result.setTextWidth(Math.round(length));
        List<PointF> pointFList = new ArrayList<>(5);
        // Only center and topRight are stored, mapped through the page matrix; the Text2Json
        // constructor reads them back at indexes 0 and 1 in that order.
        Matrix matrix = AppConfig.getPageMatrix(destPage);
        float[] pts = new float[2];
        pts[0] = center.point.x;
        pts[1] = center.point.y;
        matrix.mapPoints(pts);//都是旋转坐标系
        pointFList.add(new PointF(pts[0], pts[1]));
        pts[0] = topRight.point.x;
        pts[1] = topRight.point.y;
        matrix.mapPoints(pts);//都是旋转坐标系
        pointFList.add(new PointF(pts[0], pts[1]));
        result.setPointList(pointFList);
        // The size is fitted afresh from the current box rather than taken from fontSize, which
        // the view-scale path may have scaled.
        result.setTextSize(fitTextSize());
        List<String> arrays = getTextArray();
        List<List<Float>> rectArray = new ArrayList<>(16);
        // Needs linePoints to hold at least getLineCount entries, which only draw provides.
        for (int i = 0; i < getLineCount(); i++) {
            pts[0] = linePoints.get(i).x;
            pts[1] = linePoints.get(i).y;
            matrix.mapPoints(pts);
            List<Float> point = new ArrayList<>(2);
            point.add(pts[0]);
            point.add(pts[1]);
            rectArray.add(point);
        }
        result.setTextArray(arrays);
        result.setRectArray(rectArray);
        // The rendered image is stored as a base64 PNG at quality 100.
        Bitmap textBg = renderBitmap();
        result.setTextBitmapString(DisplayUtils.bitmapToBase64(textBg, 100, Bitmap.CompressFormat.PNG));
        return result;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Rebuilds a box from a Text2Json record: the stored y values are flipped against
     * screenHeight, the box is placed upright around the stored center, and it is then turned
     * toward the stored topRight.
     */
    public TextAnnotation(Text2Json text2Json, DV_PageView pageView, Context context, float screenHeight) {
        super(BaseStroke.ElementConfig.TEXT);
        // Starts unselected, so draw shows neither outline nor zoom icon.
        enabled = false;
        this.pageView = pageView;
        text = text2Json.getTextString();
        textColor = text2Json.getTextColor();
        center = new TextAnnotation.CornerPoint(0, 0);
        bottomLeft = new TextAnnotation.CornerPoint(0, 0);
        bottomRight = new TextAnnotation.CornerPoint(0, 0);
        topRight = new TextAnnotation.CornerPoint(0, 0);
        topLeft = new TextAnnotation.CornerPoint(0, 0);
        points.add(bottomLeft);
        points.add(bottomRight);
        points.add(topLeft);
        points.add(topRight);
        points.add(center);

        List<PointF> pointFList = text2Json.getPointList();
        PointF point1 = pointFList.get(0);//center
        PointF point2 = pointFList.get(1);//topRight
        float y1 = point1.y;
        float y2 = point2.y;
        // Flips y; with screenHeight 800, a stored y of 100 becomes 700.
        y1 = screenHeight - y1;
        y2 = screenHeight - y2;
        // Each line position's y is flipped the same way, and the flipped list is written back
        // into text2Json.
        if (text2Json.getRectArray() != null) {
            List<List<Float>> rectArray = text2Json.getRectArray();
            List<List<Float>> textRectArray = new ArrayList<>(rectArray.size());
            for (List<Float> floatList : rectArray) {
                List<Float> rect = new ArrayList<>(2);
                rect.add(floatList.get(0));
                rect.add(screenHeight - floatList.get(1));
                textRectArray.add(rect);
            }
            text2Json.setRectArray(textRectArray);
        }
        // Places the box upright from its center and stored size; rotation, if any, is applied
        // afterwards.
        placeCornersDoc(new PointF(point1.x, y1), text2Json.getTextWidth(), text2Json.getTextHeight());
        loadIcons(context);
        initPaints();
        if (text2Json.getAlignment() == 0) {
            this.textAlignment = Layout.Alignment.ALIGN_NORMAL;
        }
        if (text2Json.getAlignment() == 1) {
            this.textAlignment = Layout.Alignment.ALIGN_CENTER;
        }
        if (text2Json.getAlignment() == 2) {
            this.textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        // The stored degree is only tested for being non-zero; the turn itself comes from moving
        // the upright topRight onto the stored topRight after page-view conversions.
        if (text2Json.getDegree() != 0) {
            PointF moveToPoint = new PointF(point2.x, y2);
            this.pageView.docToPageViewPoint(moveToPoint);
            this.pageView.pageViewToDocViewerPoint(moveToPoint);
            rotateAround(new PointF(topRight.posX, topRight.posY), moveToPoint, false);
        }
        if (text2Json.getTextArray() != null) {
            this.lines = text2Json.getTextArray();
        }
        if (text2Json.getRectArray() != null) {
            this.rects = text2Json.getRectArray();
        }
        // Kept for getTextSize only; fontSize is not set here.
        this.textSize = text2Json.getTextSize();
    }

    /**
     * Leaves corners unset; copy creates and registers them itself.
     */
    public TextAnnotation() {
        super(BaseStroke.ElementConfig.TEXT);
        initPaints();
    }


    /**
     * Draws the last layout into a bitmap the size of the upright box and returns it turned by
     * rotation; any exception, such as no layout yet, yields null.
     */
    public Bitmap renderBitmap() {
        try {
            // Edge lengths are rounded and padded by 1; e.g. a 99.6 by 40.2 box gives a 101 by 41
            // bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.round(distance(topLeft, topRight)) + 1, Math.round(distance(topLeft, bottomLeft)) + 1, Bitmap.Config.ARGB_8888);
            Canvas theCanvas = new Canvas(bitmap);
            theCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);   //透明可以覆盖颜色  默认为黑色
            theCanvas.save();
            textLayout.draw(theCanvas);
            // The text is drawn upright first and the bitmap is then turned by the box's angle.
            return BitmapUtils.rotateBitmapByAngle(rotation, bitmap);//先旋转在画出来矩形
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Accepts the same 0, 1, 2 codes toJson writes; any other value keeps the current alignment.
     */
    public void setAlignment(int alignment) {
        if (alignment == 0) {
            this.textAlignment = Layout.Alignment.ALIGN_NORMAL;
        }
        if (alignment == 1) {
            this.textAlignment = Layout.Alignment.ALIGN_CENTER;
        }
        if (alignment == 2) {
            this.textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
    }

    /**
     * Lays out the text, draws it upright inside the rotated frame, records line text and anchors
     * for toJson, then draws the selection outline and zoom icon when enabled.
     */
    @Override
    public void draw(final Canvas canvas, final RectF viewRect) {
        // Refreshes corner positions before their distances are measured for width and height.
        syncPointsToDoc();
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        if (textColor != 0)
            textPaint.setColor(textColor);
        else
            textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(fontSize);
        textLayout = new StaticLayout(text, textPaint, (int) distance(topLeft, topRight), textAlignment, 1.0f, 0.0f, false);
        // View-scale path: fontSize itself stays unchanged and only the paint gets the scaled
        // size, so repeated draws do not compound the scale.
        if (autoScale && AppConfig.scaleSource != null && !skipScaling) {
            float viewScale = pageView.getViewScale();
            // 当前fontSize
            textPaint.setTextSize(fontSize * viewScale);
            textLayout = new StaticLayout(text, textPaint, (int) distance(topLeft, topRight), textAlignment, 1.0f, 0.0f, false);
        } else {
            // Fitting path changes fontSize itself, so the next draw starts from the last fitted
            // size and usually needs few steps.
            while (textLayout.getHeight() < distance(topLeft, bottomLeft) - 1) {
                fontSize++;
                textPaint.setTextSize(fontSize);
                textLayout = new StaticLayout(text, textPaint, (int) distance(topLeft, topRight), textAlignment, 1.0f, 0.0f, false);
            }
            while (textLayout.getHeight() > distance(topLeft, bottomLeft)) {
                fontSize--;
                textPaint.setTextSize(fontSize);
                textLayout = new StaticLayout(text, textPaint, (int) distance(topLeft, topRight), textAlignment, 1.0f, 0.0f, false);
            }
        }
        // Rotating by +rotation about the center makes the box upright in canvas space; the save
        // that follows only covers the translate.
        canvas.rotate(rotation, center.getX(), center.getY());//把坐标系转为摆正的坐标系
        canvas.save();
        float[] pts = new float[2];
        pts[0] = topLeft.posX;
        pts[1] = topLeft.posY;
        // Un-rotates topLeft about the center to get the upright top-left corner the layout is
        // drawn from.
        Matrix matrix = new Matrix();
        matrix.setRotate(-rotation, center.posX, center.posY);
        matrix.mapPoints(pts);
        canvas.translate(pts[0], pts[1]);
        // With empty text the line lists are left as they were.
        if (!TextUtils.isEmpty(text)) {
            lines.clear();
            anchors.clear();
            linePoints.clear();
            for (int i = 0; i < textLayout.getLineCount(); i++) {
                lines.add(text.substring(textLayout.getLineStart(i), textLayout.getLineEnd(i)));
                if (textAlignment == Layout.Alignment.ALIGN_NORMAL) {
                    lineIndent = 0;
                }
                // Centre indent is half the spare width; e.g. width 200 and a line of 120 give 40,
                // or (200-120-14)/2 = 33 when the line holds a newline.
                if (textAlignment == Layout.Alignment.ALIGN_CENTER) {
                    if (text.substring(textLayout.getLineStart(i), textLayout.getLineEnd(i)).contains("\n")) {
                        lineIndent = (int) ((textLayout.getEllipsizedWidth() - textPaint.measureText(text.substring(textLayout.getLineStart(i), textLayout.getLineEnd(i))) - 14) / 2);// 含换行符时减去固定偏移
                    } else {
                        lineIndent = (int) ((textLayout.getEllipsizedWidth() - textPaint.measureText(text.substring(textLayout.getLineStart(i), textLayout.getLineEnd(i)))) / 2);
                    }
                }
                // Right indent is the whole spare width: 80 for the same line, or 66 with a
                // newline; the int cast drops fractions.
                if (textAlignment == Layout.Alignment.ALIGN_OPPOSITE) {
                    if (text.substring(textLayout.getLineStart(i), textLayout.getLineEnd(i)).contains("\n")) {
                        lineIndent = (int) (textLayout.getEllipsizedWidth() - textPaint.measureText(text.substring(textLayout.getLineStart(i), textLayout.getLineEnd(i))) - 14);// 含换行符时减去固定偏移
                    } else {
                        lineIndent = (int) (textLayout.getEllipsizedWidth() - textPaint.measureText(text.substring(textLayout.getLineStart(i), textLayout.getLineEnd(i))));
                    }
                }
                lineBaseline = textLayout.getLineBaseline(i);
                // Anchor is the line's start indent and baseline inside the upright box, mapped
                // back to document coordinates.
                linePoints.add(rotateOffset(new PointF(lineIndent, lineBaseline)));
            }
        }
        // restore drops the translate but keeps the rotation, so the outline is drawn turned with
        // the text before the last rotate undoes it.
        textLayout.draw(canvas);
        canvas.restore();
        updateBounds2();
        if (enabled) {
            canvas.drawRoundRect(bounds, 2, 2, strokePaint2);
        }
        canvas.rotate(-rotation, center.getX(), center.getY());
        // The zoom icon is drawn unrotated, centred on the bottomRight corner's actual position,
        // and only when there is text.
        if (enabled) {
            if (zoomIcon != null && !zoomIcon.isRecycled() && !TextUtils.isEmpty(text)) {
                canvas.drawBitmap(this.zoomIcon, bottomRight.getX() - (zoomIcon.getWidth() / 2), bottomRight.getY() - (zoomIcon.getHeight() / 2), null);
            }
        }
    }

    /**
     * Creates a box whose height comes from an estimate of the wrapped text height at the given
     * width and view scale; the height argument becomes the starting fontSize.
     */
    public TextAnnotation(String text, int textColor, int textAlignment, DV_PageView pageView, Context mContext, PointF docSelectPoint, float width, float height) {
        super(BaseStroke.ElementConfig.TEXT);
        // The box is sized from the indented text, so the estimate matches what is drawn.
        this.text = DisplayUtils.indentText(text);
        this.textColor = textColor;
        this.pageView = pageView;
        float scale = this.pageView.getViewScale();
        int MIN_WIDTH = (int) width;
        int MIN_HEIGHT = (int) DisplayUtils.estimateTextHeight(this.text, width, height, scale);
        this.fontSize = height;
        center = new TextAnnotation.CornerPoint(0, 0);
        bottomLeft = new TextAnnotation.CornerPoint(0, 0);
        bottomRight = new TextAnnotation.CornerPoint(0, 0);
        topRight = new TextAnnotation.CornerPoint(0, 0);
        topLeft = new TextAnnotation.CornerPoint(0, 0);
        points.add(bottomLeft);
        points.add(bottomRight);
        points.add(topLeft);
        points.add(topRight);
        points.add(center);
        // layoutBox may shift the box vertically to keep it on the page and changes
        // docSelectPoint's y in place.
        layoutBox(MIN_WIDTH, MIN_HEIGHT, docSelectPoint);
        loadIcons(mContext);
        initPaints();
        // Codes outside 0 to 2 leave the default ALIGN_NORMAL.
        if (textAlignment == 0) {
            this.textAlignment = Layout.Alignment.ALIGN_NORMAL;
        }
        if (textAlignment == 1) {
            this.textAlignment = Layout.Alignment.ALIGN_CENTER;
        }
        if (textAlignment == 2) {
            this.textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
    }

    /**
     * Same as the next constructor, but skipScale makes draw fit the font to the box even when
     * view scaling is on.
     */
    public TextAnnotation(PointF point, PointF size, String text, int textColor, int textAlignment, DV_PageView pageView, Context mContext, boolean skipScale) {
        super(BaseStroke.ElementConfig.TEXT);
        this.text = text;
        this.textColor = textColor;
        this.pageView = pageView;
        this.skipScaling = skipScale;
        int MIN_WIDTH, MIN_HEIGHT;
        // A missing size or any zero dimension falls back to a 300 by 120 box.
        if (size == null || size.x == 0 || size.y == 0) {
            MIN_WIDTH = 300;
            MIN_HEIGHT = 120;
        } else {
            MIN_WIDTH = (int) size.x;
            MIN_HEIGHT = (int) size.y;
        }
        center = new TextAnnotation.CornerPoint(0, 0);
        bottomLeft = new TextAnnotation.CornerPoint(0, 0);
        bottomRight = new TextAnnotation.CornerPoint(0, 0);
        topRight = new TextAnnotation.CornerPoint(0, 0);
        topLeft = new TextAnnotation.CornerPoint(0, 0);
        points.add(bottomLeft);
        points.add(bottomRight);
        points.add(topLeft);
        points.add(topRight);
        points.add(center);
        placeCorners(point, MIN_WIDTH, MIN_HEIGHT);
        loadIcons(mContext);
        initPaints();
        if (textAlignment == 0) {
            this.textAlignment = Layout.Alignment.ALIGN_NORMAL;
        }
        if (textAlignment == 1) {
            this.textAlignment = Layout.Alignment.ALIGN_CENTER;
        }
        if (textAlignment == 2) {
            this.textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
    }

    /**
     * Creates a box of the given size, or 300 by 120, placed through placeCorners with view
     * scaling left enabled.
     */
    public TextAnnotation(PointF point, PointF size, String text, int textColor, int textAlignment, DV_PageView pageView, Context mContext) {
        super(BaseStroke.ElementConfig.TEXT);
        this.text = text;
        this.textColor = textColor;
        this.pageView = pageView;
        int MIN_WIDTH, MIN_HEIGHT;
        if (size == null || size.x == 0 || size.y == 0) {
            MIN_WIDTH = 300;
            MIN_HEIGHT = 120;
        } else {
            MIN_WIDTH = (int) size.x;
            MIN_HEIGHT = (int) size.y;
        }
        center = new TextAnnotation.CornerPoint(0, 0);
        bottomLeft = new TextAnnotation.CornerPoint(0, 0);
        bottomRight = new TextAnnotation.CornerPoint(0, 0);
        topRight = new TextAnnotation.CornerPoint(0, 0);
        topLeft = new TextAnnotation.CornerPoint(0, 0);
        points.add(bottomLeft);
        points.add(bottomRight);
        points.add(topLeft);
        points.add(topRight);
        points.add(center);
        placeCorners(point, MIN_WIDTH, MIN_HEIGHT);
        loadIcons(mContext);
        initPaints();
        if (textAlignment == 0) {
            this.textAlignment = Layout.Alignment.ALIGN_NORMAL;
        }
        if (textAlignment == 1) {
            this.textAlignment = Layout.Alignment.ALIGN_CENTER;
        }
        if (textAlignment == 2) {
            this.textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
    }

    /**
     * 绘制上下文
     */
    public void drawContent(Canvas canvas) {
        // Draws only the text, always fitting the font to the box; it does not refresh lines or
        // linePoints and draws no outline or icon.
        syncPointsToInit();
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        if (textColor != 0)
            textPaint.setColor(textColor);
        else
            textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(fontSize);
        // Same grow-then-shrink fitting as draw's fitting path, also changing fontSize.
        textLayout = new StaticLayout(text, textPaint, (int) distance(topLeft, topRight), textAlignment, 1.0f, 0.0f, false);
        while (textLayout.getHeight() < distance(topLeft, bottomLeft) - 1) {
            fontSize++;
            textPaint.setTextSize(fontSize);
            textLayout = new StaticLayout(text, textPaint, (int) distance(topLeft, topRight), textAlignment, 1.0f, 0.0f, false);
        }
        while (textLayout.getHeight() > distance(topLeft, bottomLeft)) {
            fontSize--;
            textPaint.setTextSize(fontSize);
            textLayout = new StaticLayout(text, textPaint, (int) distance(topLeft, topRight), textAlignment, 1.0f, 0.0f, false);
        }
        // Saving before the rotate lets the final restore undo both the rotation and the
        // translate.
        canvas.save();
        canvas.rotate(rotation, center.getX(), center.getY());//把坐标系转为摆正的坐标系

        float[] pts = new float[2];
        pts[0] = topLeft.posX;
        pts[1] = topLeft.posY;
        Matrix matrix = new Matrix();
        matrix.setRotate(-rotation, center.posX, center.posY);
        matrix.mapPoints(pts);
        canvas.translate(pts[0], pts[1]);
        textLayout.draw(canvas);
        updateBounds2();
        canvas.rotate(-rotation, center.getX(), center.getY());
        canvas.restore();
    }

    /**
     * Straight-line distance between two corners from their current x and y.
     */
    private float distance(CornerPoint A, CornerPoint B) {
        float x = B.getX() - A.getX();
        float y = B.getY() - A.getY();
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Keeps the width and re-estimates the height for the current text, anchored at the current
     * top-left; it does nothing unless scaling is active.
     */
    public void fitToSize(float width, float height) {
        if (autoScale && AppConfig.scaleSource != null) {
            float viewScale = pageView.getViewScale();
            float newHeight = DisplayUtils.estimateTextHeight(text, width, height, viewScale);
            layoutBox((int) width, (int) newHeight, new PointF(topLeft.getX(), topLeft.getY()));
        }
    }

    /**
     * Places an upright box with its top-left at point, first moving it vertically so it lies
     * inside pageView.mRect; x is not adjusted.
     */
    void layoutBox(float width, float height, PointF point) {
        // Assert.fail throws, so a missing page view stops here.
        if (pageView == null) Assert.fail("pageView为空 tag0");
        float pageTop = pageView.mRect.top;
        float pageBottom = pageView.mRect.bottom;
        float scaleW = 1 * width;
        float scaledH = 1 * height;
        float f = 0;
        // If the top is above the page it moves down: pageTop 100 and y 80 give f 20. Otherwise,
        // pageBottom 1000, y 950 and height 100 give bottom 1050, f -50 and y 900.
        if (point.y < pageTop) {
            f = pageTop - point.y;
        } else {
            float boxBottom = point.y + scaledH;
            if (boxBottom > pageBottom) {
                f = pageBottom - boxBottom;
            }
        }
        // Writes the shift into the caller's point object.
        point.y = point.y + f;

        PointF bl = new PointF();
        PointF br = new PointF();
        PointF tr = new PointF();
        PointF ce = new PointF();
        float w = 1 * width;
        float h = 1 * height;
        bl.x = point.x;
        tr.y = point.y;
        // Corners follow screen orientation: y grows downward, so the bottom edge is at top y plus
        // height.
        bl.y = br.y = point.y + scaledH;
        br.x = tr.x = point.x + scaleW;
        ce.x = point.x + w / 2 * 1;
        ce.y = point.y + h / 2 * 1;
        center.setCoords(ce, true);

        topLeft.setCoords(point, true);
        topRight.setCoords(tr, true);
        bottomLeft.setCoords(bl, true);
        bottomRight.setCoords(br, true);
    }


}
