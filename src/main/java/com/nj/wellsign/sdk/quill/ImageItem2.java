package com.nj.wellsign.sdk.quill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.nj.wellsign.sdk.core.bean.Image2Json;
import com.nj.wellsign.sdk.core.bean.SignStrokeToServer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;

import java.util.List;

/**
 * An image on a page (signature, seal, picture): a rotatable box showing a bitmap. Its corners
 * keep both viewer and document positions; its width and height are in document units.
 */
public class ImageItem2 extends RotatableSelection {
    public final Bitmap bitmap;
    private float opacity = 1.0F;
    private List<SignStrokeToServer> signStrokes;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint();

    /** The image file, and for a handwritten signature its stroke data (json) files. */
    public String imagePath;
    public String jsonPath;
    public String signDataPath;
    /** Drawn mirrored. */
    public boolean flipped;
    /** 0 for no date stamp, else the stamp's style. */
    public int timestampType;
    /** 1 or 2 for a signature drawn on the signing pad, 0 otherwise. */
    public int signType;
    public String officialPicture;
    public String sealCreatorAuthor;

    private ImageItem2(Bitmap bitmap, DV_PageView pageView) {
        super(BaseStroke.ElementConfig.IMAGE);
        this.bitmap = bitmap;
        this.pageView = pageView;
        center = new CornerPoint(0, 0);
        bottomLeft = new CornerPoint(0, 0);
        bottomRight = new CornerPoint(0, 0);
        topRight = new CornerPoint(0, 0);
        topLeft = new CornerPoint(0, 0);
        points.add(bottomLeft);
        points.add(bottomRight);
        points.add(topLeft);
        points.add(topRight);
        points.add(center);
        framePaint.setARGB(204, 221, 68, 75);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setAntiAlias(true);
    }

    /** The bitmap's own size, centred on pos (viewer coordinates), shrunk to fit 300 if larger. */
    public ImageItem2(PointF pos, Bitmap bitmap, DV_PageView pageView, Context context) {
        this(bitmap, pageView);
        placeCorners(pos, bitmap.getWidth(), bitmap.getHeight());
        loadIcons(context);
    }

    /** height pixels high, keeping the bitmap's aspect, with its top-left corner at topLeftPos. */
    public ImageItem2(Bitmap bitmap, DV_PageView pageView, String imagePath, Context context,
                      PointF topLeftPos, float height) {
        this(bitmap, pageView);
        this.imagePath = imagePath;
        float width = height * bitmap.getWidth() / bitmap.getHeight();
        topLeft.setCoords(new PointF(topLeftPos.x, topLeftPos.y), true);
        topRight.setCoords(new PointF(topLeftPos.x + width, topLeftPos.y), true);
        bottomLeft.setCoords(new PointF(topLeftPos.x, topLeftPos.y + height), true);
        bottomRight.setCoords(new PointF(topLeftPos.x + width, topLeftPos.y + height), true);
        center.setCoords(new PointF(topLeftPos.x + width / 2, topLeftPos.y + height / 2), true);
        loadIcons(context);
    }

    /**
     * A seal of width x height document units with its top-left corner at topLeftDoc (document
     * coordinates, y up). Seal kinds 1 and 2 keep their size and angle.
     */
    public ImageItem2(PointF topLeftDoc, Bitmap bitmap, DV_PageView pageView, Context context, int sealType,
                      float width, float height, String officialPicture, String sealCreatorAuthor,
                      String keyWords) {
        this(bitmap, pageView);
        this.kind = sealType;
        this.officialPicture = officialPicture;
        this.sealCreatorAuthor = sealCreatorAuthor;
        setExtraData(keyWords);
        placeCornersDoc(new PointF(topLeftDoc.x + width / 2, topLeftDoc.y - height / 2), width, height);
        loadIcons(context);
    }

    /** An image restored from its stored form: centre, size and angle in document units. */
    public ImageItem2(Image2Json json, Bitmap bitmap, DV_PageView pageView, Context context) {
        this(bitmap, pageView);
        this.kind = json.getImageType();
        this.imagePath = json.getImgLocalPath();
        this.signDataPath = json.getSignDataPath();
        this.signStrokes = json.getSignStrokeBezierList();
        placeCornersDoc(new PointF(json.getCenterX(), json.getCenterY()), json.getBitmapWidth(), json.getBitmapHeight());
        if (json.getDegree() != 0) {
            rotation = json.getDegree();
            float[] pts = {topLeft.posX, topLeft.posY, topRight.posX, topRight.posY,
                    bottomLeft.posX, bottomLeft.posY, bottomRight.posX, bottomRight.posY};
            android.graphics.Matrix m = new android.graphics.Matrix();
            m.setRotate(rotation, center.posX, center.posY);
            m.mapPoints(pts);
            topLeft.setCoords(new PointF(pts[0], pts[1]), true);
            topRight.setCoords(new PointF(pts[2], pts[3]), true);
            bottomLeft.setCoords(new PointF(pts[4], pts[5]), true);
            bottomRight.setCoords(new PointF(pts[6], pts[7]), true);
        }
        loadIcons(context);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getOpacity() {
        return opacity;
    }

    public List<SignStrokeToServer> getSignStrokes() {
        return signStrokes;
    }

    public void setSignStrokes(List<SignStrokeToServer> signStrokes) {
        this.signStrokes = signStrokes;
    }

    /** The corner the image is placed by: its centre. */
    public CornerPoint getAnchorCorner() {
        return center;
    }

    private static float length(PointF a, PointF b) {
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }

    /** Width in document units. */
    public float getWidth() {
        return length(topLeft.point, topRight.point);
    }

    /** Height in document units. */
    public float getHeight() {
        return length(topLeft.point, bottomLeft.point);
    }

    /** Height as shown, in viewer pixels. */
    public float getDisplayHeight() {
        syncPointsToDoc();
        return (float) Math.hypot(bottomLeft.posX - topLeft.posX, bottomLeft.posY - topLeft.posY);
    }

    public Image2Json getImageJson() {
        Image2Json json = new Image2Json();
        json.setImageType(kind);
        json.setCenterX(center.point.x);
        json.setCenterY(center.point.y);
        json.setBitmapWidth(Math.round(getWidth()));
        json.setBitmapHeight(Math.round(getHeight()));
        json.setDegree(rotation);
        json.setImgLocalPath(imagePath);
        json.setSignDataPath(signDataPath);
        json.setSignStrokeBezierList(signStrokes);
        json.setSignImageHeight4Save(getHeight());
        return json;
    }

    /** A copy for drawing at the page's match size; it is never shown selected. */
    public ImageItem2 toBaseStroke() {
        ImageItem2 copy = new ImageItem2(bitmap, pageView);
        copy.bottomLeft.point.set(bottomLeft.point);
        copy.bottomRight.point.set(bottomRight.point);
        copy.topLeft.point.set(topLeft.point);
        copy.topRight.point.set(topRight.point);
        copy.center.point.set(center.point);
        copy.rotation = rotation;
        copy.flipped = flipped;
        copy.opacity = opacity;
        copy.kind = kind;
        copy.enabled = false;
        copy.setDate(getDate());
        return copy;
    }

    /** Draws the image with the box's current corners, and its frame and handles when selected. */
    private void drawImage(Canvas canvas, boolean withFrame) {
        float w = (float) Math.hypot(topRight.posX - topLeft.posX, topRight.posY - topLeft.posY);
        float h = (float) Math.hypot(bottomLeft.posX - topLeft.posX, bottomLeft.posY - topLeft.posY);
        RectF box = new RectF(center.posX - w / 2, center.posY - h / 2, center.posX + w / 2, center.posY + h / 2);
        canvas.save();
        canvas.rotate(rotation, center.posX, center.posY);
        if (flipped) {
            canvas.scale(-1, 1, center.posX, center.posY);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmapPaint.setAlpha(Math.round(opacity * 255));
            canvas.drawBitmap(bitmap, null, box, bitmapPaint);
        }
        if (withFrame) {
            canvas.drawRect(box, framePaint);
        }
        canvas.restore();
        if (withFrame && kind != 1 && kind != 2) {
            if (zoomIcon != null && !zoomIcon.isRecycled()) {
                canvas.drawBitmap(zoomIcon, bottomRight.getX() - zoomIcon.getWidth() / 2,
                        bottomRight.getY() - zoomIcon.getHeight() / 2, null);
            }
            if (rotateIcon != null && !rotateIcon.isRecycled()) {
                canvas.drawBitmap(rotateIcon, topRight.getX() - rotateIcon.getWidth() / 2,
                        topRight.getY() - rotateIcon.getHeight() / 2, null);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, RectF drawRect) {
        syncPointsToDoc();
        drawImage(canvas, enabled);
        updateBounds();
    }

    /** Draws the image at the page's match size, without frame. */
    public void draw(Canvas canvas) {
        syncPointsToInit();
        drawImage(canvas, false);
    }
}
