package com.nj.wellsign.young.quill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.nj.wellsign.young.quill.artist.Artist;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_PageView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

/**
 * An image placed on a page (a signature, a seal or a picture): its bitmap inside the box of its
 * five control points (corners and centre), which can be moved, zoomed and turned. On a document
 * page (with a page view) the points follow the view; on a note page they follow the page's
 * transformation.
 */
public class GraphicsImage extends GraphicsControlPoint {
    public boolean hasSetted;
    /** The signature data file (.sign) of an added signature. */
    public String signDataPath;

    private UUID uuid = UUID.randomUUID();
    private Bitmap bitmap;
    private String imageName;
    private boolean isAddsign;
    private GraphicsSignArea belongArea;
    private float verticalScale = 1f;
    private int offsetTop;
    private int offsetLeft;
    private final PointF preMovePoint = new PointF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint outline = new Paint();

    /** An image on a document page, centred on the point (in viewer pixels). */
    public GraphicsImage(PointF center, Bitmap bitmap, DV_PageView pageView, Context context) {
        super(Tool.IMAGE);
        this.bitmap = bitmap;
        this.pageView = pageView;
        makePoints();
        caculateDocPoints(center, bitmap.getWidth(), bitmap.getHeight());
        setZoomAndRotateButtonImage(context);
        initPaint();
    }

    /** An empty image on a note page at the screen point; its bitmap comes with setBitmap. */
    public GraphicsImage(Transformation transform, float x, float y) {
        super(Tool.IMAGE);
        setTransform(transform);
        makePoints();
        placeOnPage(x, y, 0, 0);
        initPaint();
    }

    public GraphicsImage(DataInputStream in, File dir) throws IOException {
        super(Tool.IMAGE);
        int version = in.readInt();
        if (version != 1) {
            throw new IOException("Unknown image version!");
        }
        uuid = UUID.fromString(in.readUTF());
        setAddDate(new Date(in.readLong()));
        degree = in.readFloat();
        isAddsign = in.readBoolean();
        hasSetted = in.readBoolean();
        String name = in.readUTF();
        imageName = name.isEmpty() ? null : name;
        String sign = in.readUTF();
        signDataPath = sign.isEmpty() ? null : sign;
        makePoints();
        for (ControlPoint p : controlPoints) {
            p.docPoint.set(in.readFloat(), in.readFloat());
        }
        File file = new File(dir, uuid.toString() + ".png");
        if (file.isFile()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        initPaint();
    }

    private void makePoints() {
        center = new ControlPoint(0, 0);
        bottom_left = new ControlPoint(0, 0);
        bottom_right = new ControlPoint(0, 0);
        top_left = new ControlPoint(0, 0);
        top_right = new ControlPoint(0, 0);
        controlPoints.add(bottom_left);
        controlPoints.add(bottom_right);
        controlPoints.add(top_left);
        controlPoints.add(top_right);
        controlPoints.add(center);
    }

    private void initPaint() {
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2f);
        outline.setARGB(0xcc, 0xdd, 0x44, 0x4b);
        outline.setAntiAlias(true);
    }

    /** Note page: the box of w by h screen pixels centred on (x, y), its doc points by the transformation. */
    private void placeOnPage(float x, float y, float w, float h) {
        set(top_left, x - w / 2, y - h / 2);
        set(top_right, x + w / 2, y - h / 2);
        set(bottom_left, x - w / 2, y + h / 2);
        set(bottom_right, x + w / 2, y + h / 2);
        set(center, x, y);
    }

    private void set(ControlPoint p, float sx, float sy) {
        p.x = sx;
        p.y = sy;
        p.docPoint.set(transform.inverseX(sx), transform.inverseY(sy));
    }

    /** Gives the image the size (screen pixels) centred on (x, y). */
    void caculateDocPointsOnPage(float x, float y, float width, float height) {
        if (pageView != null) {
            caculateDocPoints(new PointF(x, y), width, height);
        } else {
            placeOnPage(x, y, width, height);
        }
    }

    /** Brings the screen points up to date with the page view or the transformation. */
    private void syncScreen() {
        if (pageView != null) {
            updateScreenPoints();
        } else {
            for (ControlPoint p : controlPoints) {
                p.x = transform.applyX(p.docPoint.x);
                p.y = transform.applyY(p.docPoint.y);
            }
        }
    }

    /** Sets the bitmap; on a note page the box takes the bitmap's shape at the current centre. */
    public void setBitmap(Bitmap bitmap, boolean constrainAspect) {
        this.bitmap = bitmap;
        if (pageView == null && bitmap != null) {
            syncScreen();
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float max = 300;
            float s = Math.min(1f, Math.min(max / w, max / h));
            placeOnPage(center.x, center.y, w * s, h * s);
        }
    }

    public Bitmap getShowImage() {
        return bitmap;
    }

    public int getImageHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public int getImageWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public boolean isAddsign() {
        return isAddsign;
    }

    public void setIsAddsign(boolean addsign) {
        isAddsign = addsign;
    }

    public void setBelongArea(GraphicsSignArea area) {
        belongArea = area;
    }

    public GraphicsSignArea getBelongArea() {
        return belongArea;
    }

    public float getDegree() {
        return degree;
    }

    public ControlPoint getCenterPoint() {
        return center;
    }

    /** The centre on screen, as {x, y}. */
    public float[] getCenter() {
        syncScreen();
        return new float[]{center.x, center.y};
    }

    public float getDocGraphicsWidth() {
        return distance4PointF(top_left.getDocPoint(), top_right.getDocPoint());
    }

    public float getDocGraphicsHeight() {
        return distance4PointF(top_left.getDocPoint(), bottom_left.getDocPoint());
    }

    /** The point the last move started from (screen pixels). */
    public void setPreMovePoint(float x, float y) {
        preMovePoint.set(x, y);
    }

    public PointF getPreMovePoint() {
        return preMovePoint;
    }

    public void setVerticalScale(float verticalScale) {
        this.verticalScale = verticalScale;
    }

    public void setTopAndLeft(int top, int left) {
        offsetTop = top;
        offsetLeft = left;
    }

    /** The bitmap in the rotated box of the control points. */
    private void drawBitmap(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float w = distance4PointF(top_left.getScreenPoint(), top_right.getScreenPoint());
        float h = distance4PointF(top_left.getScreenPoint(), bottom_left.getScreenPoint());
        RectF box = new RectF(center.x - w / 2, center.y - h / 2, center.x + w / 2, center.y + h / 2);
        canvas.save();
        canvas.rotate(degree, center.x, center.y);
        canvas.drawBitmap(bitmap, null, box, paint);
        if (isDrawRect) {
            canvas.drawRect(box, outline);
        }
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, RectF bBox) {
        syncScreen();
        drawBitmap(canvas);
    }

    /** Draws the copy made by copyThumb at the page view's initial size. */
    public void drawThumb(Canvas canvas) {
        boolean rect = isDrawRect;
        isDrawRect = false;
        drawBitmap(canvas);
        isDrawRect = rect;
    }

    /** A copy placed by the page view's initial mapping (for the page thumbnail). */
    GraphicsImage copyThumb() {
        GraphicsImage copy = new GraphicsImage(transform, 0, 0);
        copy.uuid = uuid;
        copy.bitmap = bitmap;
        copy.pageView = pageView;
        copy.degree = degree;
        for (int i = 0; i < controlPoints.size(); i++) {
            copy.controlPoints.get(i).docPoint.set(controlPoints.get(i).docPoint);
        }
        if (pageView != null) {
            copy.updateThumbPoints();
        }
        copy.setAddDate(getAddDate());
        return copy;
    }

    @Override
    public RectF getRectF() {
        syncScreen();
        RectF rect = new RectF(center.x, center.y, center.x, center.y);
        for (ControlPoint p : controlPoints) {
            rect.union(p.x, p.y);
        }
        return rect;
    }

    @Override
    public boolean intersects(RectF screenRect) {
        return RectF.intersects(getRectF(), screenRect);
    }

    @Override
    public void render(Artist artist) {
    }

    @Override
    public void writeToStream(DataOutputStream out) throws IOException {
        out.writeInt(1);
        out.writeUTF(uuid.toString());
        out.writeLong(getAddDate().getTime());
        out.writeFloat(degree);
        out.writeBoolean(isAddsign);
        out.writeBoolean(hasSetted);
        out.writeUTF(imageName == null ? "" : imageName);
        out.writeUTF(signDataPath == null ? "" : signDataPath);
        for (ControlPoint p : controlPoints) {
            out.writeFloat(p.docPoint.x);
            out.writeFloat(p.docPoint.y);
        }
    }

    /** Writes the bitmap beside the page data, named by the image's UUID. */
    public void saveBitmap(File dir) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, uuid.toString() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
