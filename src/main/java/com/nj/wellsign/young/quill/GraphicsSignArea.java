/*
 * Holds a rectangular signature area on a page, kept as four corner control points plus a center
 * that can be moved, scaled and rotated, and draws either a dashed placeholder with a hint text or
 * a loaded image inside it. Geometry is stored in page units and converted to screen coordinates
 * through the points' screenX/screenY for drawing and hit measurements. initdistance snapshots the
 * current corner offsets, and adjustLayout uses that snapshot as the reference shape when a corner
 * is dragged, so every geometry change must be followed by initdistance. The stream constructor
 * and writeToStream form a versioned record whose field order must stay identical. loadBitmap
 * decodes the image file with power-of-two downsampling, and its decoded size feeds the aspect
 * ratio used by setFile.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.nj.wellsign.young.quill.artist.Artist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.UUID;

import junit.framework.Assert;

//签名区域，继承于GraphicsControlPoint
public class GraphicsSignArea extends GraphicsControlPoint {

    private static final float minDistancePixel = 30;

    /**
     * Log tag used by every Log.e call in this class.
     */
    private static final String TAG = "GraphicsImage";

    // 图片支持格式 currently support files
    public enum FileType {
        FILETYPE_NONE,
        FILETYPE_PNG,
        FILETYPE_JPG
    }

    /**
     * Maps a file type to its extension; FILETYPE_NONE reaches Assert.fail, which throws, so the
     * trailing return null is never reached.
     */
    public static String getImageFileExt(FileType ft) {
        if (ft == FileType.FILETYPE_JPG)
            return ".jpg";
        else if (ft == FileType.FILETYPE_PNG)
            return ".png";

        Assert.fail();
        return null;
    }

    /**
     * FILETYPE_NONE is skipped because asking for its extension would throw; the match is
     * case-sensitive, so "a.png" gives FILETYPE_PNG but "a.PNG" gives FILETYPE_NONE.
     */
    public static FileType getImageFileType(String fn) {
        for (FileType t : FileType.values()) {
            if (t != FileType.FILETYPE_NONE)
                if (fn.endsWith(getImageFileExt(t)))
                    return t;
        }

        return FileType.FILETYPE_NONE;
    }

    public static String getImageFileName(UUID uuid, FileType t) {
        return uuid.toString() + getImageFileExt(t);
    }

    /**
     * Near-opaque white fill for the placeholder rectangle drawn when no bitmap is loaded.
     */
    private final Paint paint = new Paint();//画矩形(背景填充)
    /**
     * Gray dashed stroke drawn around the placeholder, and around the image while isDrawRect is
     * set.
     */
    private final Paint outline = new Paint();//(画线)

    private Bitmap bitmap = null;
    private File file = null;//图片文件

    private ControlPoint preTouchPoint;//最后触摸的点
    private boolean rotate = true;

    /**
     * The four distan arrays hold each corner minus the center in page units, refreshed by
     * initdistance.
     */
    private float[] distanTL;//左上坐标-中心坐标:移动后需要改变
    private float[] distanTR;//右上坐标-中心坐标:移动后需要改变
    private float[] distanBL;//左下坐标-中心坐标:移动后需要改变
    private float[] distanBR;//右下坐标-中心坐标:移动后需要改变
    //左上 右上 左下 右下坐标不设置，可以直接当作属性使用
    private float disTLToTRX = 0, disTLToTRY = 0, disTLToBLX = 0, disTLToBLY = 0, disTLToBRX = 0, disTLToBRY = 0;
    private float disTRToTLX = 0, disTRToTLY = 0, disTRToBLX = 0, disTRToBLY = 0, disTRToBRX = 0, disTRToBRY = 0;
    private float disBRToTLX = 0, disBRToTLY = 0, disBRToTRX = 0, disBRToTRY = 0, disBRToBLX = 0, disBRToBLY = 0;

    /**
     * Square root of the decoded width/height ratio; multiplying one side by it and dividing the
     * other keeps their product while giving that ratio, e.g. 400x100 gives 2.
     */
    private float sqrtAspect;//根据长/宽比来缩放窗口大小

    /**
     * Shared by setStyle (requested area size) and loadBitmap (decoded bitmap size); whichever ran
     * last wins, and draw uses height to center the hint text vertically.
     */
    private int width;
    private int height;
    private boolean zoom = true;

    private GraphicsControlPoint.ControlPoint mPreMovePoint;
    private GraphicsControlPoint.ControlPoint mCurMovePoint;

    private boolean isAddsign = false;//是否有添加图片
    private boolean showText = true;//是否显示提示

    /**
     * Original image size from the bounds-only decode, before any sample-size reduction.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    private float textSize;//文字大小
    private String hint;//图片编辑显示的提示
    /**
     * Scale at which setStyle's size was given; draw uses it once to rebase the text size and then
     * sets it to 0.
     */
    private float lastScale;//用于文字编辑的缩放

    /**
     * Keyed by the image's UUID string, so adding the same image again replaces its entry.
     */
    private HashMap<String, Graphics> graphicsMap = new HashMap<>();//记录加入的图片

    private String imageName = "";

    private int orginalTop = 0;

    /**
     * -1 means not yet set; setTop only applies the page offset once this has a real value.
     */
    private float verticalScale = -1;

    /**
     * Vertical page offset added to every point by setTop and subtracted again by writeToStream so
     * saved coordinates exclude it.
     */
    private float different = 0f;//页面偏移量

    /**
     * Cleared by the stream constructor and set again by setTop once the offset has been applied.
     */
    public boolean hasSetted = true;//是否设置过

    /**
     * Adds to the current angle rather than replacing it, so repeated calls accumulate rotation.
     */
    public void setDegree(float degree) {
        this.degree += degree;
    }

    public void setPreMovePoint(float currentX, float currentY) {
        mPreMovePoint = new GraphicsControlPoint.ControlPoint(currentX, currentY);
    }

    //设置提示样式和区域大小
    public void setStyle(String hint, int circleText1, int w, int h, float lastScale) {
        this.hint = hint;
        this.width = w;
        this.height = h;
        this.textSize = circleText1;
        this.lastScale = lastScale;

        top_right.x = bottom_right.x = center.x + w / lastScale / 2;
        bottom_left.x = top_left.x = center.x - w / lastScale / 2;
        bottom_left.y = bottom_right.y = center.y + this.height / lastScale / 2;
        top_right.y = top_left.y = center.y - this.height / lastScale / 2;

        // Recentering here changes nothing for the symmetric box just built, but keeps the center
        // as the TL-BR midpoint that other methods assume.
        center.x = (top_left.x + bottom_right.x) / 2;
        center.y = (top_left.y + bottom_right.y) / 2;

        // Rotation is done in screen space about the center, then each rotated corner is mapped
        // back into stored coordinates through center's inverse mapping.
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, center.screenX(), center.screenY());

        float[] f = {top_left.screenX(), top_left.screenY()};
        float[] f2 = {bottom_left.screenX(), bottom_left.screenY()};
        float[] f3 = {bottom_right.screenX(), bottom_right.screenY()};
        float[] f4 = {top_right.screenX(), top_right.screenY()};
        matrix.mapPoints(f);
        matrix.mapPoints(f2);
        matrix.mapPoints(f3);
        matrix.mapPoints(f4);

        top_left.x = center.inverseX(f[0]);
        top_left.y = center.inverseY(f[1]);
        bottom_left.x = center.inverseX(f2[0]);
        bottom_left.y = center.inverseY(f2[1]);
        bottom_right.x = center.inverseX(f3[0]);
        bottom_right.y = center.inverseY(f3[1]);
        top_right.x = center.inverseX(f4[0]);
        top_right.y = center.inverseY(f4[1]);


        // Snapshot first so later drags use the rotated shape, then refresh the screen rectangle
        // used by draw.
        initdistance();
        computeScreenRect();
    }

    /**
     * Hides the hint text; draw turns it back on whenever the map becomes empty.
     */
    public void addGraphics(GraphicsImage gi) {
        graphicsMap.put(gi.getUuid().toString(), gi);
        showText = false;
    }

    public void removeGraphics(String uuid) {
        graphicsMap.remove(uuid);
    }

    public int getSignItem() {
        return graphicsMap.size();
    }

    /**
     * Requires a file to have been set, since file is dereferenced directly.
     */
    public String getFileName() {
        return file.getAbsolutePath();
    }

    protected UUID uuid = null;
    protected boolean constrainAspect = true;//保持宽高比吗?
    protected Rect cropRect = new Rect();

    private final int IMAGE_MAX_SIZE = 1024;//缩放图片最大为1024*1024

    /**
     * Created lazily, so the first call fixes the id used by getImageFileName, checkFileName and
     * writeToStream.
     */
    public UUID getUuid() {
        if (uuid == null)
            uuid = UUID.randomUUID();
        return uuid;
    }

    public Uri getFileUri() {
        if (file == null)
            return null;

        return Uri.fromFile(file);
    }

    public File getFile() {
        return file;
    }

    public boolean getConstrainAspect() {
        return constrainAspect;
    }

    public FileType getFileType() {
        return GraphicsSignArea.getImageFileType(file.getName());
    }

    /**
     * Straight-line distance in screen pixels, so results change with the view scale but not with
     * rotation.
     */
    private float distance4PointF(ControlPoint fromPoint, ControlPoint toPoint) {
        float offsetX = toPoint.screenX() - fromPoint.screenX();
        float offsetY = toPoint.screenY() - fromPoint.screenY();
        float distance = (float) Math.sqrt((offsetX * offsetX + offsetY * offsetY));

        return distance;
    }

    public static double degreeToRadian(double degree) {
        return degree * Math.PI / 180d;
    }

    public static double radianToDegree(double radian) {
        return radian * 180d / Math.PI;
    }

    //拷贝文件
    private void copyfile(File fromFile, File toFile) {
        try {

            InputStream fosfrom = new FileInputStream(fromFile);
            OutputStream fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); //将内容写到新文件当中
            }
            fosfrom.close();
            fosto.close();

        } catch (FileNotFoundException ex) {
            Log.e(TAG, ex.getLocalizedMessage());
        } catch (IOException ioe) {
            Log.e(TAG, ioe.getLocalizedMessage());
        }
    }


    private final Rect rect = new Rect();
    private final RectF rectF = new RectF();

    /**
     * All five points start at the same (x, y), so the area has zero size until setStyle or
     * setFile sizes it.
     */
    public GraphicsSignArea(Transformation txf, float x, float y) {
        super(Tool.SIGNAREA);
        setTransform(txf);

        bottom_left = new ControlPoint(txf, x, y);
        bottom_right = new ControlPoint(txf, x, y);
        top_left = new ControlPoint(txf, x, y);
        top_right = new ControlPoint(txf, x, y);
        center = new ControlPoint(txf, x, y);


//		bottom_left 		0
//		bottom_right 		1
//		top_left 			2
//		top_right			3
//		center				4

        controlPoints.add(bottom_left);
        controlPoints.add(bottom_right);
        controlPoints.add(top_left);
        controlPoints.add(top_right);
        controlPoints.add(center);

        init();

    }

    //初始化布局
    private void init() {
        // Initialize our rectangle
        paint.setARGB(240, 255, 255, 255);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        outline.setARGB(204, 139, 139, 139);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2);
        outline.setAntiAlias(true);
        // Dashes of 4 pixels on, 4 off, starting with no phase.
        outline.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        outline.setStrokeCap(Paint.Cap.ROUND);

    }

    /**
     * 从存档加载界面
     *
     * @param dis
     * @param file
     * @throws IOException
     */
    @SuppressWarnings("deprecation")
    public GraphicsSignArea(DataInputStream dis, File file) throws IOException {
        super(Tool.SIGNAREA);
        int ver = dis.readInt();
        if (ver > 1)
            throw new IOException("Unknown image version!");

        uuid = UUID.fromString(dis.readUTF());
        // The saved top value lands in orginalTop and does not set top itself.
        orginalTop = dis.readInt();

        isAddsign = dis.readBoolean();

        imageName = dis.readUTF();
        verticalScale = dis.readFloat();

        float left_top_x = dis.readFloat();
        float left_top_y = dis.readFloat();
        float right_top_x = dis.readFloat();
        float right_top_y = dis.readFloat();
        float left_bottom_x = dis.readFloat();
        float left_bottom_y = dis.readFloat();
        float right_bottom_x = dis.readFloat();
        float right_bottom_y = dis.readFloat();

        constrainAspect = dis.readBoolean();
        String path = dis.readUTF();

        degree = dis.readFloat();

        bottom_left = new ControlPoint(transform, left_bottom_x, left_bottom_y);
        bottom_right = new ControlPoint(transform, right_bottom_x, right_bottom_y);
        top_left = new ControlPoint(transform, left_top_x, left_top_y);
        top_right = new ControlPoint(transform, right_top_x, right_top_y);
        // The center is rebuilt as the midpoint of the top-left/bottom-right diagonal, which holds
        // for a rotated rectangle too.
        center = new ControlPoint(transform, (left_top_x + right_bottom_x) / 2, (left_top_y + right_bottom_y) / 2);


		/*bottom_left 		0
        bottom_right 		1
		top_left 			2
		top_right			3
		center				4*/


        controlPoints.add(bottom_left);
        controlPoints.add(bottom_right);
        controlPoints.add(top_left);
        controlPoints.add(top_right);
        controlPoints.add(center);
        init();
        // Snapshot taken before drawing so the first drag has a reference shape.
        initdistance();

        isDrawRect = false;
        this.file = new File(path);

        hasSetted = false;
        // Any IOException from decoding the saved path propagates out of the constructor.
        loadBitmap();
    }

    /**
     * Builds the unrotated screen rectangle: half the left edge length and half the top edge
     * length around the center; e.g. TL (0,0), BL (0,200), TR (100,0), center (50,100) give left
     * 0, top 0, right 100, bottom 200, and draw rotates the canvas by degree before using it.
     */
    private void computeScreenRect() {
        float h, w;
        h = (float) Math.sqrt((top_left.screenX() - bottom_left.screenX()) * (top_left.screenX() - bottom_left.screenX()) + (top_left.screenY() - bottom_left.screenY()) * (top_left.screenY() - bottom_left.screenY())) / 2;
        w = (float) Math.sqrt((top_left.screenX() - top_right.screenX()) * (top_left.screenX() - top_right.screenX()) + (top_left.screenY() - top_right.screenY()) * (top_left.screenY() - top_right.screenY())) / 2;

        rectF.bottom = center.screenY() + h;
        rectF.top = center.screenY() - h;

        rectF.left = center.screenX() - w;
        rectF.right = center.screenX() + w;

        // sort swaps edges if left > right or top > bottom, then round fills the integer rect used
        // by drawBitmap.
        rectF.sort();

        rectF.round(rect);

    }

    @Override
    public void render(Artist artist) {
        // Passes the stored page coordinates of the left/right x and top/bottom y, without the
        // rotation.
        artist.imageJpeg(file, top_left.x, top_right.x, top_left.y, bottom_left.y);//根据艺术家风格渲染图片
    }

    @Override
    public void draw(Canvas canvas, RectF drawerRect) {

        // Reshows the hint once every added image has been removed.
        if (graphicsMap.size() == 0) {
            showText = true;
        }

        //判断图片是否为空
        if (file != null && bitmap == null) {
            try {
                loadBitmap();
            } catch (IOException e) {
                Log.e(TAG, "loading bitmap: " + e.getMessage());
            }

        }

        //计算矩形在屏幕上的大小
        computeScreenRect();

        // The REPLACE op is only used below API 26; newer versions take the plain clipRect form.
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
        } else {
            canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
        }

        if (bitmap == null) {
            canvas.drawRect(rectF, paint);
            canvas.drawRect(rectF, outline);
            if (showText) {
                canvas.save();
                TextPaint textPaint = new TextPaint();
                textPaint.setAntiAlias(true);
                textPaint.setColor(Color.DKGRAY);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTextSize(textSize);
                // One-time rebase: with textSize 30, lastScale 2 and scale 3, textSize becomes 45
                // and initScale 3; lastScale is zeroed so this block never repeats, and text then
                // grows with scale/initScale (scale 6 draws at 90).
                if (lastScale != 0 && lastScale != 1.0f) {
                    initScale = transform.scale;
                    textSize *= transform.scale / lastScale;
                    lastScale = 0;
                }


                textPaint.setTextSize(textSize * (transform.scale / initScale));

                //文本
                StaticLayout staticLayout = new StaticLayout(
                        hint,
                        textPaint,
                        (int) distance4PointF(top_left, top_right),
                        Layout.Alignment.ALIGN_CENTER,
                        1f,
                        0f,
                        false);

                int h = staticLayout.getHeight();

                // The text origin is the top-left corner turned back by -degree about the center,
                // so the hint is laid out unrotated.
                float[] array = new float[]{top_left.screenX(), top_left.screenY()};
                Matrix matrix = new Matrix();
                matrix.setRotate(-degree, center.screenX(), center.screenY());
                matrix.mapPoints(array);

                // Adds half the gap between the area height at the current scale and the text
                // block height to center the text vertically.
                canvas.translate(array[0], array[1] + (this.height * transform.scale / initScale - h) / 2);
                staticLayout.draw(canvas);
                canvas.restore();
            }

        } else {
            //旋转画布
            canvas.rotate(degree, center.screenX(), center.screenY());
            // Takes a snapshot only on the first bitmap draw; the flag is never set back to true
            // in this class.
            if (rotate) {
                initdistance();
                rotate = false;
            }

            //图片变形设置
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG |
                            Paint.FILTER_BITMAP_FLAG));

            //画图
            canvas.drawBitmap(bitmap, null, rect, null);
            if (isDrawRect) {
                canvas.drawRect(rect, outline);
            }

            // Undoes the rotation so the handle icons are drawn upright, centered on the actual
            // screen positions of the corners.
            canvas.rotate(-degree, center.screenX(), center.screenY());

            //画移动、旋转标
            if (isDrawRect) {
                if (zoomBitmap != null && !zoomBitmap.isRecycled()) {
                    if (bitmap != null) {
                        canvas.drawBitmap(zoomBitmap, bottom_right.screenX() - (zoomBitmap.getWidth() / 2), bottom_right.screenY() - (zoomBitmap.getHeight() / 2), null);
                    }
                }

                if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
                    if (bitmap != null) {
                        canvas.drawBitmap(rotateBitmap, top_right.screenX() - (rotateBitmap.getWidth() / 2), top_right.screenY() - (rotateBitmap.getHeight() / 2), null);
                    }
                }
            }


        }
    }

    /**
     * 存屏时写入文件
     *
     * @param dos
     * @throws IOException
     */
    @Override
    public void writeToStream(DataOutputStream dos) throws IOException {
        dos.writeInt(1);

        dos.writeUTF(uuid.toString());
        dos.writeInt(top);

        dos.writeBoolean(isAddsign);

        dos.writeUTF(imageName);
        dos.writeFloat(verticalScale);

        dos.writeFloat(top_left.x);
        // Removes the offset added by setTop so a reload gets coordinates without it.
        dos.writeFloat(top_left.y - different);
        dos.writeFloat(top_right.x);
        dos.writeFloat(top_right.y - different);
        dos.writeFloat(bottom_left.x);
        dos.writeFloat(bottom_left.y - different);
        dos.writeFloat(bottom_right.x);
        dos.writeFloat(bottom_right.y - different);

        dos.writeBoolean(constrainAspect);

        dos.writeUTF(file.getAbsolutePath());
        dos.writeFloat(degree);
    }

    /**
     * Must run after any change to the points, because adjustLayout measures each drag against
     * these values.
     */
    private void initdistance() {

        distanTL = new float[]{top_left.x - center.x, top_left.y - center.y};
        distanTR = new float[]{top_right.x - center.x, top_right.y - center.y};
        distanBL = new float[]{bottom_left.x - center.x, bottom_left.y - center.y};
        distanBR = new float[]{bottom_right.x - center.x, bottom_right.y - center.y};

        disTLToTRX = top_right.x - top_left.x;
        disTLToTRY = top_right.y - top_left.y;
        disTLToBLX = bottom_left.x - top_left.x;
        disTLToBLY = bottom_left.y - top_left.y;
        disTLToBRX = bottom_right.x - top_left.x;
        disTLToBRY = bottom_right.y - top_left.y;

        disTRToTLX = top_left.x - top_right.x;
        disTRToTLY = top_left.y - top_right.y;
        disTRToBLX = bottom_left.x - top_right.x;
        disTRToBLY = bottom_left.y - top_right.y;
        disTRToBRX = bottom_right.x - top_right.x;
        disTRToBRY = bottom_right.y - top_right.y;

        disBRToTLX = top_left.x - bottom_right.x;
        disBRToTLY = top_left.y - bottom_right.y;
        disBRToTRX = top_right.x - bottom_right.x;
        disBRToTRY = top_right.y - bottom_right.y;
        disBRToBLX = bottom_left.x - bottom_right.x;
        disBRToBLY = bottom_left.y - bottom_right.y;

    }

    /**
     * Mirrors the opposite corner through the center: center (50,50) and bottom-right (80,90) give
     * top-left (20,10); for the center itself it recomputes the diagonal midpoint.
     */
    private void resetPoint(ControlPoint mCurrentCtrlPoint) {
        if (mCurrentCtrlPoint == top_left) {
            // 以中心点为对称中心，由右下角求左上角
            top_left.x = (center.x * 2 - bottom_right.x);
            top_left.y = (center.y * 2 - bottom_right.y);
        } else if (mCurrentCtrlPoint == bottom_left) {
            // 以中心点为对称中心，由右上角求左下角
            bottom_left.x = (center.x * 2 - top_right.x);
            bottom_left.y = (center.y * 2 - top_right.y);
        } else if (mCurrentCtrlPoint == center) {
            float midX = (top_left.x + bottom_right.x) / 2;//中中点X
            float midY = (top_left.y + bottom_right.y) / 2;//中中点Y

            center.x = midX;
            center.y = midY;
        }
        initdistance();
    }


    /**
     * Bottom-right drags scale the shape about the top-left corner; top-left and bottom-left drags
     * translate the whole shape by the moved corner's displacement.
     */
    private void adjustLayout(ControlPoint mCurrentCtrlPoint) {

        if (mCurrentCtrlPoint == bottom_right) {
            float zoom = 1.0f;
            // Divides along the axis with the larger extent to avoid a near-zero denominator; e.g.
            // old delta (100, 60) and new x-extent 150 give zoom 1.5.
            if (Math.abs(disTLToBRX) > Math.abs(disTLToBRY)) {
                zoom = (bottom_right.x - top_left.x) / disTLToBRX;
            } else {
                zoom = (bottom_right.y - top_left.y) / disTLToBRY;
            }

            // When shrinking, the edge is measured with rotation removed; if the bottom edge falls
            // below initScale/8 pixels, bottom-right is set to the top-left mirror through the old
            // center, which is its position before the drag, and the method returns without a new
            // snapshot.
            if (zoom < 1.0f) {
                float[] tr = new float[]{top_right.screenX(), top_right.screenY()};
                float[] bl = new float[]{bottom_left.screenX(), bottom_left.screenY()};
                float[] br = new float[]{bottom_right.screenX(), bottom_right.screenY()};
                Matrix mt = new Matrix();
                mt.setRotate(-degree, center.screenX(), center.screenY());
                mt.mapPoints(bl);
                mt.mapPoints(br);
                mt.mapPoints(tr);
                // 缩得过小时，右下角回到以中心对称的位置
                if ((br[0] - bl[0]) < initScale / 8) {
                    bottom_right.x = center.x * 2 - top_left.x;
                    bottom_right.y = center.y * 2 - top_left.y;
                    return;
                }
            }


            // Scaling every top-left-relative delta by the same factor keeps the aspect ratio and
            // the rotation angle.
            disTLToBRY *= zoom;
            disTLToBRX *= zoom;
            bottom_right.x = top_left.x + disTLToBRX;
            bottom_right.y = top_left.y + disTLToBRY;

            disTLToTRX *= zoom;
            disTLToTRY *= zoom;
            top_right.x = top_left.x + disTLToTRX;
            top_right.y = top_left.y + disTLToTRY;

            disTLToBLX *= zoom;
            disTLToBLY *= zoom;
            bottom_left.x = top_left.x + disTLToBLX;
            bottom_left.y = top_left.y + disTLToBLY;

            center.x = (top_left.x + bottom_right.x) / 2;
            center.y = (top_left.y + bottom_right.y) / 2;
        }
        // Pure move: the other corners keep their offsets from top-left.
        if (mCurrentCtrlPoint == top_left) {
            top_right.x = top_left.x + disTLToTRX;
            top_right.y = top_left.y + disTLToTRY;

            bottom_left.x = top_left.x + disTLToBLX;
            bottom_left.y = top_left.y + disTLToBLY;

            bottom_right.x = top_left.x + disTLToBRX;
            bottom_right.y = top_left.y + disTLToBRY;

            center.x = (top_left.x + bottom_right.x) / 2;
            center.y = (top_left.y + bottom_right.y) / 2;
        }
        // Each delta is stored as target minus origin, so subtracting a delta ending at
        // bottom-left recovers the other corner from the new bottom-left.
        if (mCurrentCtrlPoint == bottom_left) {
            top_left.x = bottom_left.x - disTLToBLX;
            top_left.y = bottom_left.y - disTLToBLY;

            top_right.x = bottom_left.x - disTRToBLX;
            top_right.y = bottom_left.y - disTRToBLY;

            bottom_right.x = bottom_left.x - disBRToBLX;
            bottom_right.y = bottom_left.y - disBRToBLY;

            center.x = (top_left.x + bottom_right.x) / 2;
            center.y = (top_left.y + bottom_right.y) / 2;
        }

        // The new shape becomes the reference for the next drag step.
        initdistance();

    }

    /**
     * Decodes in two passes: bounds only first, then the pixels with a power-of-two sample size.
     */
    public void loadBitmap()
            throws IOException {
        Assert.assertNotNull(file);

        int s = 1;//缩放倍数

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream is = new FileInputStream(file);
        BitmapFactory.decodeStream(is, null, opts);//Stream流生成bitmap
        is.close();
        int imageHeight = opts.outHeight;
        int imageWidth = opts.outWidth;

        bitmapWidth = opts.outWidth;
        bitmapHeight = opts.outHeight;

        if (imageHeight > IMAGE_MAX_SIZE || imageWidth > IMAGE_MAX_SIZE) {
            double scale = Math.max(imageHeight, imageWidth);
            // Computes log2(maxSide/1024) and rounds it: 3000 gives 1.55, so s=4 and 750 pixels;
            // 1500 gives 0.55, so s=2; 1300 gives 0.34, so s=1 and the full 1300 is kept.
            double log = Math.log(IMAGE_MAX_SIZE / scale) / Math.log(0.5);
            s = (int) Math.pow(2, (int) Math.round(log));
        }

        //加载图片
        opts = new BitmapFactory.Options();
        opts.inSampleSize = s;
        is = new FileInputStream(file);

        // try/catch to handle huge, smashing images, repeat if necessary
        try {
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        } catch (java.lang.OutOfMemoryError e) {
            opts.inSampleSize = s * 8;
            is.close();
            is = new FileInputStream(file);
            try {
                bitmap = BitmapFactory.decodeStream(is, null, opts);
            } catch (java.lang.OutOfMemoryError e2) {
                Log.e(TAG, "Not enough memory to load image");
                bitmap = null;
            }
        }
        is.close();
        // With inJustDecodeBounds off, outWidth/outHeight report the sampled size, which
        // overwrites the width/height set by setStyle.
        height = opts.outHeight;
        width = opts.outWidth;

        sqrtAspect = (float) Math.sqrt((float) width / (float) height);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getDegree() {
        return degree;
    }

    /**
     * Returns a new array with the center in screen coordinates.
     */
    public float[] getCenter() {
        float[] center = new float[2];
        center[0] = this.center.screenX();
        center[1] = this.center.screenY();
        return center;
    }

    //graphics的抽象函数
    @Override
    public boolean intersects(RectF rect) {
        // Always false, so rectangle queries never report this area.
        return false;
    }

    //关于矩形的方法
    @Override
    public RectF getRectF() {

        RectF rfto = new RectF();
        float minX, minY;
        float maxX, maxY;
        ListIterator<ControlPoint> li = controlPoints.listIterator();
        Assert.assertTrue(li.hasNext());

        // 设置矩形的边界为第一个控制点的屏幕坐标
        ControlPoint cp = li.next();
        minX = maxX = cp.screenX();
        minY = maxY = cp.screenY();

        while (li.hasNext()) {
            cp = li.next();
            float x = cp.screenX();
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            float y = cp.screenY();
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);

        }

        rfto.set(minX, minY, maxX, maxY);

        return rfto;
    }


    /**
     * @param fileName the imageName to set
     */
    public void setImageName(String fileName) {
        this.imageName = fileName;
    }





    /**
     * @return the imageName
     */
    public String getImageName() {
        return imageName;
    }

    @Override
    public int getBitmapWidth() {
        return bitmapWidth;
    }

    @Override
    public int getBitmapHeight() {
        return bitmapHeight;
    }

    /**
     * Screen length of the top edge, independent of the rotation angle.
     */
    public float getImageWidth() {
        return distance4PointF(top_left, top_right);
    }

    public float getImageHeight() {
        return distance4PointF(top_left, bottom_left);
    }

    public GraphicsControlPoint.ControlPoint getCenterPoint() {
        return center;
    }


    /**
     * Needs uuid to be set, and a name without a .png or .jpg ending reaches Assert.fail through
     * getImageFileExt and throws instead of returning false.
     */
    public boolean checkFileName(String fname) {
        FileType fileType = getImageFileType(fname);
        return fname.endsWith(getImageFileName(uuid, fileType));
    }

    /**
     * A name mismatch is only logged; loading continues with the given path.
     */
    public void setFile(final String path, boolean constrainAspect, float initScale) {
        if (!checkFileName(path))
            Log.e(TAG, "filename must be uuid.ext");
        this.initScale = initScale;
        file = new File(path);

        try {
            loadBitmap();
        } catch (IOException e) {
            Log.e(TAG, "Unable to load file " + file.toString() + " (missing?");
        }
        // Shifts the center up by the page's top offset converted to page units.
        center.y = center.y - top / initScale;
        this.constrainAspect = constrainAspect;

        if (constrainAspect) {
            if (bitmap != null) {
                float s = 1;
                // Caps the displayed width at 300 pixels: a 600x400 image with initScale 2 gives
                // s=0.5 and half-sizes of 75 by 50 page units.
                if (bitmap.getWidth() > 300) {
                    s = 300f / bitmap.getWidth();
                }
                bottom_left.x = top_left.x = center.x - (bitmap.getWidth() / 2) * s / this.initScale;
                bottom_right.x = top_right.x = center.x + (bitmap.getWidth() / 2) * s / this.initScale;
                bottom_left.y = bottom_right.y = center.y + (bitmap.getHeight() / 2) * s / this.initScale;
                top_left.y = top_right.y = center.y - (bitmap.getHeight() / 2) * s / this.initScale;

                center.x = (top_left.x + bottom_right.x) / 2;
                center.y = (top_left.y + bottom_right.y) / 2;
                initdistance();
            } else if (sqrtAspect > 0) {
                float tempW = top_right.x - top_left.x;//上底
                float tempH = bottom_right.y - top_right.y;//右底

                //根据宽高比设置大小
                float tmp = (tempW + tempH) / 2;
                tempW = tmp * sqrtAspect;
                tempH = tmp / sqrtAspect;

                bottom_left.x = top_left.x = center.x - tempW / 2;
                bottom_right.x = top_right.x = center.x + tempW / 2;
                bottom_left.y = bottom_right.y = center.y + tempH / 2;
                top_left.y = top_right.y = center.y - tempH / 2;
            }
        }
    }

    /**
     * @param isAddsign the isAddsign to set
     */
    public void setIsAddsign(boolean isAddsign) {
        this.isAddsign = isAddsign;
    }

    /**
     * @return the isAddsign
     */
    public boolean isAddsign() {
        return isAddsign;
    }

    public void setVerticalScale(float imageViewScale) {
        this.verticalScale = imageViewScale;
    }

    /**
     * The offset is applied only once: top 120 with verticalScale 2 adds 60 units to every point;
     * later calls only update top.
     */
    public void setTop(int top) {
        this.top = top;
        if (different == 0 && this.verticalScale != -1) {
            different = top / this.verticalScale;

            top_left.y += this.different;
            top_right.y += this.different;
            bottom_left.y += this.different;
            bottom_right.y += this.different;
            center.y += this.different;
            initdistance();
            hasSetted = true;
        }
    }

    /**
     * Returns whichever height was set last, by setStyle or by loadBitmap.
     */
    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }
}
