/*
 * Keeps one page's annotations (images, freehand strokes, text boxes, sign areas and line art)
 * together with a PDF page bitmap background and one shared view Transformation. Viewer code first
 * calls setInitBackground, then drives zoom and pan through the Canvas overload of setTransform,
 * which clamps the offsets and pushes the same Transformation into every graphic and the
 * background. The draw, quickDraw and drawThumb methods paint the graphics sorted by add date,
 * with quickDraw and drawThumb using a cached half-size stroke bitmap built by
 * refreshBezier2ImageIfNeeded. Pages go to and from a binary stream in a fixed field order. At
 * export, renderPage writes everything into a Foxit PDFPage and then empties the lists, while the
 * SignInfo methods report where each mark sits in PDF coordinates.
 */
package com.nj.wellsign.young.quill;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.image.Image;
import com.foxit.gsdk.pdf.Font;
import com.foxit.gsdk.pdf.FontManager;
import com.foxit.gsdk.pdf.PDFDocument;
import com.foxit.gsdk.pdf.PDFPage;
import com.foxit.gsdk.pdf.PDFPath;
import com.foxit.gsdk.pdf.pageobjects.ImageObject;
import com.foxit.gsdk.pdf.pageobjects.PageObjects;
import com.foxit.gsdk.pdf.pageobjects.PathObject;
import com.foxit.gsdk.pdf.pageobjects.TextObject;
import com.foxit.gsdk.pdf.pageobjects.TextState;
import com.foxit.gsdk.utils.FileHandler;
import com.nj.wellsign.young.quill.jtar.PDFBackground;
import com.nj.wellsign.young.quill.jtar.data.TagManager;
import com.nj.wellsign.young.quill.jtar.write.AspectRatio;
import com.nj.wellsign.young.quill.jtar.write.Background;
import com.nj.wellsign.young.quill.jtar.write.Paper;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.Util.DateUtil;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.addsign.SignTemplate;
import com.nj.wellsign.sdk.core.bean.RectX;
import com.nj.wellsign.young.wellsignsdk.bean.SignInfo;
import com.nj.wellsign.young.wellsignsdk.bean.SignUser;
import com.nj.wellsign.young.wellsignsdk.entrance.SignArea;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No method here synchronizes on the graphic lists, the transformation or the cached bitmap, so
 * every caller shares the same mutable state directly.
 */
public class Page {

    final private Background background = new Background();
    /**
     * The graphic lists are public, and callers may edit them directly; only the add methods also
     * hand the new element the page transformation and set modified.
     */
    public final LinkedList<GraphicsImage> images = new LinkedList<GraphicsImage>();
    public final LinkedList<Stroke> strokes = new LinkedList<Stroke>();
    public final LinkedList<GraphicsEditText> texts = new LinkedList<GraphicsEditText>();
    /**
     * Sign areas receive the transformation like the other lists, but this class does not draw,
     * serialize, render, count or clear them.
     */
    public final LinkedList<GraphicsSignArea> areas = new LinkedList<GraphicsSignArea>(); //签名域的集合
    public final LinkedList<GraphicsLine> lineArt = new LinkedList<GraphicsLine>();
    private PDFBackground pdfBackground;
    /**
     * Width divided by height. For example, renderBitmap with a ratio of 0.75 and a scale of 800
     * produces a 600 by 800 bitmap.
     */
    public float aspect_ratio = AspectRatio.Table[0].ratio;
    /**
     * Final, so every constructor assigns it exactly once: new pages take a fresh set from the
     * TagManager, loaded pages read theirs from the stream, and style copies duplicate the
     * ancestor's set.
     */
    public final TagManager.TagSet tags;
    protected boolean is_readonly = false;
    protected UUID uuid;
    protected Paper.Type paper_type = Paper.Type.RULED;
    /**
     * setTransformApply passes this one instance to every graphic and to the background. The
     * setTransform overloads write into its fields rather than replacing the object.
     */
    public Transformation transformation = new Transformation();
    /**
     * Every constructor except the stream constructor sets it, as do all mutators. markAsSaved
     * alone clears it, so a page just loaded from a stream starts unchanged.
     */
    protected boolean modified = false;
    /**
     * Each draw method overwrites it with the page view's rect or the canvas size, and
     * getPageRectF hands out this same object, so its value depends on which draw ran last.
     */
    private final RectF mRectF = new RectF();
    private TagManager tagManager;
    private float minScale; // 页面最小缩放系数
    /**
     * The lower limit for zoom. The Canvas overload of setTransform snaps any smaller scale back
     * to it and measures zoom as new_scale / initScale.
     */
    private float initScale; // 页面初始缩放系数
    /**
     * Bitmap width over height, taken in setInitBackground; a 1200 by 1600 bitmap gives 0.75. It
     * stays 0 until one of those methods runs.
     */
    private float selfAspectRatio = 0.0F;// 根据渲染的图纸计算的宽高比
    private float initOffsetX, initOffsetY; //初始化后的偏移量
    public float textScale = -1.0F;

    /**
     * Raised by refreshStrokeFromSWPIfNeeded when it repositions strokes, and lowered by
     * refreshBezier2ImageIfNeeded once it starts redrawing the cache.
     */
    public boolean mShouldRefreshBezier2Image;
    /**
     * Half-size bitmap of all strokes. quickDraw and drawThumb paint it instead of the individual
     * strokes, and it is set to null when no stroke has points.
     */
    public GraphicsBezier2Image bezier2Image;
    /**
     * Holds at most one element, because setChooseGraphicsPoint clears it before adding.
     */
    private LinkedList<GraphicsControlPoint> graphicsControlPointsChoose = new LinkedList<>();//这个里面存放的是被选择的对象
    /**
     * Assigned in setInitBackground. The PDFBackground constructor and the orientation check in
     * the Canvas overload of setTransform depend on it being set.
     */
    Context context;

    private int renderTop = 0; // 渲染的top坐标
    private int renderLeft = 0; // 渲染的left坐标
    /**
     * Once true, refreshStrokeFromSWPIfNeeded returns immediately.
     */
    public boolean refreshedStroke;

    private boolean waterFlag = false;//当前页面有没有加水印判断
    private boolean widthStandard; //判断是否横向对齐 然后缩放
    private boolean signAreaFinish = false;

    private List<SignArea> signAreaList; //存放当前页面的签名域

    public boolean isWaterFlag() {
        return waterFlag;
    }

    public void setWaterFlag(boolean waterFlag) {
        this.waterFlag = waterFlag;
    }

    public List<SignArea> getSignAreaList() {
        return signAreaList;
    }

    public void setSignAreaList(List<SignArea> signAreaList) {
        this.signAreaList = signAreaList;
    }

    public boolean isWidthStandard() {
        return widthStandard;
    }

    public TagManager.TagSet getTags() {
        return tags;
    }

    public UUID getUUID() { return uuid; }


    public float getInitScale() {
        return initScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getInitOffsetX() {
        return initOffsetX;
    }

    public float getInitOffsetY() {
        return initOffsetY;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setInitScale(float initScale) {
        this.initScale = initScale;
    }

    public void setInitOffsetX(float initOffsetX) {
        this.initOffsetX = initOffsetX;
    }

    public void setInitOffsetY(float initOffsetY) {
        this.initOffsetY = initOffsetY;
    }

    public void setRenderTop(int renderTop) {
        this.renderTop = renderTop;
    }

    public void setRenderTopAndLeft(int top, int left) {
        this.renderTop = top;
        this.renderLeft = left;
    }

    /**
     * Returns one id per image, in list order. It returns an empty list when there are no images
     * and never includes strokes or texts.
     */
    public LinkedList<UUID> getBlobUUIDs() {
        LinkedList<UUID> result = new LinkedList<UUID>();

        for (GraphicsImage image : images) {
            result.add(image.getUuid());
        }
        return result;
    }

    /**
     * Tags are copied from the ancestor before initPageStyle fills in the uuid, tag manager,
     * paper, ratio and transformation.
     */
    private Page(Page ancestor, boolean empty) {
        tags = ancestor.tags.copy();
        initPageStyle(ancestor);
    }

    /**
     * 当新建页面的时候，调用这个构造函数
     *
     * @param tag_manager
     */
    public Page(TagManager tag_manager) {
        // A fresh random id per new page. writeToStream stores it and the stream constructor
        // restores it.
        uuid = UUID.randomUUID();
        Log.e("新建", uuid.toString());
        tagManager = tag_manager;
        tags = tagManager.newTagSet();
        // Pushes the field defaults (ruled paper and the first aspect ratio in the table) into the
        // Background. It then reapplies the page's own transformation while the lists are still
        // empty.
        setPaperType(paper_type);
        setAspectRatio(aspect_ratio);
        setTransform(transformation);
        // A newly created page counts as changed until markAsSaved.
        modified = true;
    }

    /**
     * 新建时调用的构造方法 将纸张的类别整进来了
     */
    public Page(TagManager tag_manager, Paper.Type paperType) {

        uuid = UUID.randomUUID();
        Log.e("新建", uuid.toString());
        tagManager = tag_manager;
        tags = tagManager.newTagSet();
        // Same steps as the one-argument constructor, except the caller chooses the paper type.
        setPaperType(paperType);
        setAspectRatio(aspect_ratio);
        setTransform(transformation);
        modified = true;
    }

    /**
     * 从数据流加载页面
     *
     * @param dis
     * @param tag_manager
     * @param save_dir
     * @throws IOException
     */

    public Page(DataInputStream dis, TagManager tag_manager, File save_dir, int page_num) throws IOException {

        System.out.println("page第二个页面构造方法");
        tagManager = tag_manager;

        // Fields are read in exactly the order writeToStream writes them, and version 1 is the
        // only one accepted. The paper type is stored as an enum ordinal, so reordering Paper.Type
        // changes the meaning of saved pages, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        int version = dis.readInt();
        if (version != 1) {
            throw new IOException("Unknown page version!");
        }

        // (undocumented) uuid
        uuid = UUID.fromString(dis.readUTF());

        // (documented) tags
        tags = tagManager.loadTagSet(dis);

        // (documented) p-type
        paper_type = Paper.Type.values()[dis.readInt()];
        // Load the images.
        {
            // (documented) number of images
            int image_count = dis.readInt();

            // Each image is read by GraphicsImage using save_dir. A zero int must follow the
            // images, or junit's Assert throws AssertionFailedError and the load fails.
            for (int i = 0; i < image_count; i++) {
                images.add(new GraphicsImage(dis, save_dir));
            }

            // (undocumeneted) always zero
            Assert.assertTrue(dis.readInt() == 0);
        }

        /* Start next backwards incompatible section. */
        Log.e("uuid", uuid.toString());
        // (undocumented) readonly
        is_readonly = dis.readBoolean();

        // (undocumented) aspect_ratio
        aspect_ratio = dis.readFloat();

        // Texts are counted but not loaded
        {
            // Number of texts.
            int text_count = dis.readInt();
            for (int i = 0; i < text_count; i++) {
            }
        }

        // Strokes
        {
            // Number of strokes.
            int stroke_count = dis.readInt();
            // Strokes and then line art follow, each block prefixed by its count and read back in
            // saved order.
            for (int i = 0; i < stroke_count; i++) {
                strokes.add(new Stroke(dis));
            }
        }

        {
            // Number of lines
            int stroke_count = dis.readInt();
            for (int i = 0; i < stroke_count; i++) {
                lineArt.add(new GraphicsLine(dis));
            }
        }

        // Break point 3
        {
            // (undocumented)
            dis.readInt();

            // (undocumented)
            dis.readInt();
        }
        // The fields above were assigned directly rather than through the setters, so the
        // Background learns the loaded ratio and paper type only here. The two trailing ints are
        // read and discarded.
        background.setAspectRatio(aspect_ratio);
        background.setPaperType(paper_type);
    }

    /**
     * The first call builds the PDFBackground with page_num and context, so context must already
     * be set, which setInitBackground does first. Later calls only swap the bitmap and
     * transformation, and page_num is then not used.
     */
    public void setPDFBackground(Bitmap bitmap, int page_num, boolean zoom, boolean accordRenderSize) {
        if (pdfBackground == null) {
            pdfBackground = new PDFBackground(bitmap, transformation, page_num, context);
        } else {
            pdfBackground.setBitmap(bitmap, transformation, zoom, accordRenderSize);
        }

        modified = true;
    }

    public void setPDFBackground(Bitmap bitmap, int page_num, boolean zoom, boolean accordRenderSize, boolean widthStand) {
        // widthStandard is updated on every call, but the PDFBackground receives it only when it
        // is first created.
        this.widthStandard = widthStand;
        if (pdfBackground == null) {
            pdfBackground = new PDFBackground(bitmap, transformation, page_num, widthStandard, context);
        } else {
            pdfBackground.setBitmap(bitmap, transformation, zoom, accordRenderSize);
        }

        modified = true;
    }

    /**
     * Passes accordRenderSize as false, unlike the setInitBackground paths, which pass true.
     */
    public void setPDFBackgroundBitmap(Bitmap bitmap, int page_num, boolean zoom) {
        setPDFBackground(bitmap, page_num, zoom, false);
    }

    public void setInitBackground(Bitmap bitmap, int page_num, Context context) {
        this.context = context;
        // Context is stored before the background is built, because the PDFBackground constructor
        // takes it.
        selfAspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        setPDFBackground(bitmap, page_num, false, true);
    }

    public void setInitBackground(Bitmap bitmap, int page_num, int baseWidth, boolean widthStand, Context context) {
        this.context = context;
        selfAspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        // widthStand decides whether the Canvas overload of setTransform clamps the zoomed page
        // against the canvas height or the canvas width.
        if (widthStand) {
            setPDFBackground(bitmap, page_num, false, true, widthStand);
        } else {
            setPDFBackground(bitmap, (int) (baseWidth * selfAspectRatio), false, true, widthStand);
        }

    }

    public PDFBackground getPDFBackground() {
        return pdfBackground;
    }

    /**
     * Marks the page changed without altering anything, for callers that edit the public lists
     * directly.
     */
    public void touch() {
        this.modified = true;
    }

    public boolean isModified() {
        return modified;
    }

    public float getAspectRatio() {
        return aspect_ratio;
    }

    public Paper.Type getPaperType() {
        return paper_type;
    }

    public boolean isReadonly() {
        return is_readonly;
    }

    /**
     * The read-only flag is part of the saved stream, so changing it marks the page changed.
     */
    public void setReadonly(boolean ro) {
        this.is_readonly = ro;
        this.modified = true;
    }

    /**
     * Keeps the Background in step with the stored field and marks the page changed. The same
     * pattern holds in setAspectRatio.
     */
    public void setPaperType(final Paper.Type _paper_type) {
        paper_type = _paper_type;
        modified = true;
        background.setPaperType(paper_type);
    }

    public void setAspectRatio(float new_aspect_ratio) {
        aspect_ratio = new_aspect_ratio;
        modified = true;
        background.setAspectRatio(aspect_ratio);
    }

    /**
     * Writes the raw values with no clamping and reapplies them to every graphic. User zoom and
     * pan should go through the Canvas overload instead.
     */
    public void setTransform(float ox, float oy, float new_scale) {
        transformation.offset_x = ox;
        transformation.offset_y = oy;
        transformation.scale = new_scale;
        setTransformApply();
    }

    /**
     * 复制给定变换的偏移和缩放，并应用到页面内所有对象
     *
     * @param t
     */
    protected void setTransform(Transformation t) {
        // Copies the values field by field, so t itself is never kept. t may even be the page's
        // own transformation, as it is in the constructors.
        transformation.offset_x = t.offset_x;
        transformation.offset_y = t.offset_y;
        transformation.scale = t.scale;
        setTransformApply();
    }

    /**
     * Every graphic list and the background receive the same instance. A new list of graphics
     * needs its own loop here, or its members will not follow zoom and pan.
     */
    private void setTransformApply() {
        for (GraphicsControlPoint stroke : strokes) {
            stroke.setTransform(transformation);

        }
        for (GraphicsControlPoint line : lineArt)
            line.setTransform(transformation);
        for (GraphicsControlPoint image : images) {
            image.setTransform(transformation);
        }
        for (GraphicsEditText text : texts)
            text.setTransform(transformation);
        for (GraphicsSignArea area : areas) {
            area.setTransform(transformation);
        }
        if (pdfBackground != null) {
            // The background is handed its current bitmap again together with the updated
            // transformation.
            pdfBackground.setTransformation(pdfBackground.getBitmap(), transformation);
        }
    }

    /**
     * 按画布尺寸限制偏移量后设置变换
     */

    public void setTransform(float new_offset_x, float new_offset_y, float new_scale, Canvas canvas) {

        // With no canvas or no background, nothing changes, including the stored transformation.
        if (canvas == null)
            return;

        if (pdfBackground == null)
            return;

        // 不让缩放系数小于初始系数;并且如果canvas的宽大于容器宽就居中显示，否则居左
        float offset_x ;
        float offset_x_max;
        float offset_x_min;
        float offset_y_max ;
        float offset_y_min ;
        float offset_y;
        // Zooming out past initScale snaps back to the initial scale at offset 0,0, and the
        // requested offsets are discarded.
        if (new_scale < initScale) {
            setTransform(0, 0, initScale);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && Constant.landFullScreen) {
            // Landscape full screen: x may range from initScale - new_scale up to 0, so initScale
            // 1000 and new_scale 1500 allow -500 to 0. The lower bound for y is the canvas height
            // minus the zoomed canvas height.
            offset_x = new_offset_x;
            offset_x_max = 0;
            offset_x_min = initScale - new_scale;
            offset_y = new_offset_y;
            offset_y_min = canvas.getHeight() - (new_scale / initScale) * canvas.getHeight();

            // When the zoomed bitmap is taller than the canvas, the y range shifts by the zoomed
            // centring gap. With a canvas 1000 high, a bitmap 800 high and zoom 2, the bitmap is
            // 1600 > 1000, so offset_y_max = -(100)*2 = -200 and offset_y_min = (1000 - 2000) +
            // 200 = -800.
            if (pdfBackground.getBitmapInitHeight() * (new_scale / initScale) > canvas.getHeight()) {
                offset_y_max = -((canvas.getHeight() - pdfBackground.getBitmapInitHeight()) / 2) * (new_scale / initScale);
                offset_y_min = offset_y_min - offset_y_max;

            } else {
                offset_y_max = 0;
            }
            // The maximum is applied before the minimum, so if a minimum ever exceeds its maximum,
            // the minimum wins.
            if (offset_x > offset_x_max)
                offset_x = offset_x_max;
            if (offset_x < offset_x_min)
                offset_x = offset_x_min;
            if (offset_y > offset_y_max)
                offset_y = offset_y_max;
            if (offset_y < offset_y_min)
                offset_y = offset_y_min;
            setTransform(offset_x, offset_y, new_scale);
        } else {
            // Portrait or non-full-screen: same x range as above, with y running from the canvas
            // height minus the zoomed canvas height up to 0.
            offset_x = new_offset_x;
            offset_x_max = 0;
            offset_x_min = initScale - new_scale;
            offset_y = new_offset_y;
            offset_y_max = 0;
            offset_y_min = canvas.getHeight() - (new_scale / initScale) * canvas.getHeight();
            if (widthStandard) {
                // Width-aligned page whose zoomed bitmap is taller than the canvas. A portrait
                // bitmap shifts the range by the unzoomed centring gap: a canvas 1000 high, a
                // bitmap 800 high and zoom 2 give max -100 and min (1000 - 2000) + 100 = -900.
                if (pdfBackground != null && pdfBackground.getBitmapInitHeight() * (new_scale / initScale) > canvas.getHeight()) {

                    if (!pdfBackground.isLandScape()) {
                        offset_y_max = -((canvas.getHeight() - pdfBackground.getBitmapInitHeight()) / 2);
                        offset_y_min = offset_y_min - offset_y_max;
                    } else {
                        // A landscape bitmap keeps max 0 and lets y fall by exactly the overflow.
                        // A bitmap 600 high at zoom 2 on a canvas 1000 high gives a minimum of
                        // -(1200 - 1000) = -200.
                        if (pdfBackground.isLandScape()) {
                            offset_y_min = -(pdfBackground.getBitmapInitHeight() * (new_scale / initScale) - canvas.getHeight());
                        }
                    }

                }
            } else {
                // Pages not aligned by width clamp x against the canvas width instead. Their y
                // lower bound comes from selfAspectRatio, which both setInitBackground methods
                // set.
                offset_x_min = canvas.getWidth() - (new_scale / initScale) * canvas.getWidth();
                // Example: initScale 1000, new_scale 1500 and selfAspectRatio 0.75 give 1333.3 -
                // 2000, so y may go down to about -666.7.
                offset_y_min = (initScale / selfAspectRatio) - (new_scale / selfAspectRatio);
                // If the zoomed bitmap is wider than the canvas, x shifts by the centring gap. A
                // canvas 1000 wide, a bitmap 800 wide and zoom 1.5 give 1200 > 1000, max -100 and
                // min (1000 - 1500) + 100 = -400.
                if (pdfBackground != null && pdfBackground.getBitmapInitWidth() * (new_scale / initScale) > canvas.getWidth()) {
                    offset_x_max = -((canvas.getWidth() - pdfBackground.getBitmapInitWidth()) / 2);
                    offset_x_min = offset_x_min - offset_x_max;
                }
            }
            if (offset_x > offset_x_max)
                offset_x = offset_x_max;
            if (offset_x < offset_x_min)
                offset_x = offset_x_min;
            if (offset_y > offset_y_max)
                offset_y = offset_y_max;
            if (offset_y < offset_y_min)
                offset_y = offset_y_min;
            setTransform(offset_x, offset_y, new_scale);
        }

    }

    /**
     * t's fields are read before the page's own transformation is written, so t may be that
     * transformation.
     */
    protected void setTransform(Transformation t, Canvas canvas) {
        setTransform(t.offset_x, t.offset_y, t.scale, canvas);
    }

    public Transformation getTransform() {
        return transformation;
    }

    /**
     * Null is ignored. The stroke gets the page transformation after joining the list.
     */
    public void addStroke(Stroke stroke) {

        if (stroke != null) {
            strokes.add(stroke);
            stroke.setTransform(getTransform());
            modified = true;
        }

    }

    public float getPageScale() {
        return transformation.scale;
    }

    /**
     * Repaints only the removed stroke's bounding box through draw(c, view, rect), which clears
     * that region to transparent and redraws what remains. stroke must be non-null.
     */
    public void removeStroke(Stroke stroke, Canvas c, DV_PageView view) {
        strokes.remove(stroke);
        modified = true;
        draw(c, view, stroke.getBoundingBox());
    }

    public void addLine(GraphicsLine line) {
        lineArt.add(line);
        line.setTransform(getTransform());
        modified = true;
    }

    /**
     * Unlike removeStroke, this does not repaint; the caller must redraw.
     */
    public void removeLine(GraphicsLine line) {
        lineArt.remove(line);
        modified = true;
    }

    /**
     * Adds the image to the list, gives it the current transformation and marks the page changed.
     * The same steps apply to addText and addArea.
     */
    public void addImage(GraphicsImage img) {
        System.out.println("走page里面添加图片了");
        images.add(img);
        img.setTransform(getTransform());
        modified = true;
    }

    /**
     * 添加文字
     *
     * @param text
     */
    public void addText(GraphicsEditText text) {
        texts.add(text);

        text.setTransform(getTransform());
        modified = true;
    }

    /**
     * 添加签名域
     *
     * @param area
     */
    public void addArea(GraphicsSignArea area) {
        areas.add(area);
        area.setTransform(getTransform());
        modified = true;
    }


    /**
     * Only the first equal element is removed, and nothing is repainted.
     */
    public void removeImage(GraphicsImage image) {
        images.remove(image);
        modified = true;
    }

    /**
     * 删掉是文本
     *
     * @param text
     */
    public void removeText(GraphicsEditText text) {
        System.out.println("走page里面的删除了");
        texts.remove(text);
        modified = true;

    }

    /**
     * Draw a single stroke onto a Canvas if it is not rejected by the canvas clip.
     *
     * @param c           The Canvas (probably of some View) to draw onto.
     * @param dirty_rect  The region passed to the stroke's draw.
     * @param mStroke_dex The graphics to draw; only strokes are drawn.
     */
    public void draw(Canvas c, RectF dirty_rect, Graphics mStroke_dex) {

        // Only fountain-pen graphics are drawn, and they must be Stroke instances for the cast.
        // Any other tool just saves and restores the canvas.
        c.save();
        if (mStroke_dex.tool == Graphics.Tool.FOUNTAINPEN) {
            Stroke traceStroke = (Stroke) mStroke_dex;
            if (!c.quickReject(traceStroke.getBoundingBox(), Canvas.EdgeType.AA))
                traceStroke.draw(c, dirty_rect);
        }
        c.restore();
    }

    /**
     * When pageView is null, mRectF keeps whatever rect the previous draw left in it.
     */
    public void draw(Canvas c, DV_PageView pageView, RectF dirty_rect) {
        if (pageView != null)
            mRectF.set(pageView.mRect.left, pageView.mRect.top, pageView.mRect.right, pageView.mRect.bottom);
        // Draw the trace
        c.save();
        // Clipping first means the transparent CLEAR below wipes only the dirty region before its
        // graphics are repainted.
        c.clipRect(dirty_rect);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Images, strokes and texts are merged and sorted by add date, so newer marks paint over
        // older ones. Collections.sort is stable, so equal dates keep the image, stroke, text
        // order.
        List<Graphics> ml = new ArrayList<>();
        ml.addAll(images);
        ml.addAll(strokes);
        ml.addAll(texts);
        Collections.sort(ml, new Comparator<Graphics>() {

            @Override
            public int compare(Graphics lhs, Graphics rhs) {
                Date aD = lhs.getAddDate();
                Date bD = rhs.getAddDate();
                if (aD.getTime() > bD.getTime())
                    return 1;
                if (aD.getTime() < bD.getTime())
                    return -1;
                return 0;
            }
        });
        for (Graphics g : ml) {
            if (g.tool == Graphics.Tool.IMAGE) {
                GraphicsControlPoint gI = (GraphicsControlPoint) g;
                gI.pageView = pageView;
                // Each bounding box is tested against dirty_rect rather than the canvas clip.
                // Images and texts receive pageView before the test.
                if (gI.getBoundingBox().intersects(dirty_rect.left, dirty_rect.top, dirty_rect.right, dirty_rect.bottom)) {
                    gI.draw(c, mRectF);
                }
            } else if (g.tool == Graphics.Tool.FOUNTAINPEN) {

                Stroke traceStroke = (Stroke) g;
                if (traceStroke.getBoundingBox().intersects(dirty_rect.left, dirty_rect.top, dirty_rect.right, dirty_rect.bottom)) {
                    traceStroke.draw(c, mRectF);
                }

            } else if (g.tool == Graphics.Tool.TEXT) {
                GraphicsEditText gE = (GraphicsEditText) g;
                gE.pageView = pageView;
                if (gE.getBoundingBox().intersects(dirty_rect.left, dirty_rect.top, dirty_rect.right, dirty_rect.bottom)) {
                    gE.draw(c, mRectF);
                }
            }
        }
        c.restore();
    }

    public void draw(Canvas c, DV_PageView pageView) {

        // pageView must be non-null here, unlike the dirty-rect overload.
        mRectF.set(pageView.mRect.left, pageView.mRect.top, pageView.mRect.right, pageView.mRect.bottom);
        c.save();
        List<Graphics> ml = new ArrayList<>();
        ml.addAll(images);
        ml.addAll(strokes);
        ml.addAll(texts);
        Collections.sort(ml, new Comparator<Graphics>() {

            @Override
            public int compare(Graphics lhs, Graphics rhs) {
                Date aD = lhs.getAddDate();
                Date bD = rhs.getAddDate();
                if (aD.getTime() > bD.getTime())
                    return 1;
                if (aD.getTime() < bD.getTime())
                    return -1;
                return 0;
            }
        });


        for (Graphics g : ml) {
            if (g.tool == Graphics.Tool.IMAGE) {
                GraphicsControlPoint gI = (GraphicsControlPoint) g;
                gI.pageView = pageView;
                // quickReject skips graphics that lie wholly outside the current canvas clip.
                if (!c.quickReject(gI.getBoundingBox(), Canvas.EdgeType.AA)) {
                    gI.draw(c, mRectF);
                }
            } else if (g.tool == Graphics.Tool.FOUNTAINPEN) {

                Stroke traceStroke = (Stroke) g;
                if (!c.quickReject(traceStroke.getBoundingBox(), Canvas.EdgeType.AA)) {
                    traceStroke.draw(c, mRectF);
                }

            } else if (g.tool == Graphics.Tool.TEXT) {
                GraphicsEditText gE = (GraphicsEditText) g;
                gE.pageView = pageView;
                if (!c.quickReject(gE.getBoundingBox(), Canvas.EdgeType.AA)) {
                    gE.draw(c, mRectF);
                }
            }
        }
        c.restore();
    }

    /**
     * fast strategy for drag, no longer draw strokes
     *
     * @param c
     * @param pageView
     */
    void quickDraw(Canvas c, DV_PageView pageView) {
        // Strokes are replaced by the cached bezier2Image. It sorts in at the add date
        // refreshBezier2ImageIfNeeded gave it, so images and texts newer than the newest stroke
        // still land on top.
        mRectF.set(pageView.mRect.left, pageView.mRect.top, pageView.mRect.right, pageView.mRect.bottom);
        c.save();
        List<Graphics> ml = new ArrayList<>();
        ml.addAll(images);
        ml.addAll(texts);
        if (bezier2Image != null)
            ml.add(bezier2Image);

        Collections.sort(ml, new Comparator<Graphics>() {

            @Override
            public int compare(Graphics lhs, Graphics rhs) {
                Date aD = lhs.getAddDate();
                Date bD = rhs.getAddDate();
                if (aD.getTime() > bD.getTime())
                    return 1;
                if (aD.getTime() < bD.getTime())
                    return -1;
                return 0;
            }
        });


        for (Graphics g : ml) {
            if (g.tool == Graphics.Tool.IMAGE) {
                GraphicsControlPoint gI = (GraphicsControlPoint) g;
                gI.pageView = pageView;
                if (!c.quickReject(gI.getBoundingBox(), Canvas.EdgeType.AA)) {
                    gI.draw(c, mRectF);
                }
            } else if (g.tool == Graphics.Tool.BEZIER2IMAGE) {
                GraphicsBezier2Image bI = (GraphicsBezier2Image) g;
                // The cache bitmap is drawn without a clip test.
                bI.draw(c);
            } else if (g.tool == Graphics.Tool.TEXT) {
                GraphicsEditText gE = (GraphicsEditText) g;
                gE.pageView = pageView;
                if (!c.quickReject(gE.getBoundingBox(), Canvas.EdgeType.AA)) {
                    gE.draw(c, mRectF);
                }
            }
        }
        c.restore();
    }

    /**
     * Draws thumbnail copies from copyThumb instead of the live graphics, plus the stroke cache at
     * the canvas origin. This method does not save or restore the canvas.
     */
    void drawThumb(Canvas c, DV_PageView pageView) {

        List<Graphics> ml = new ArrayList<>();
        if (bezier2Image != null)
            ml.add(bezier2Image);

        for (GraphicsImage g : images)
            ml.add(g.copyThumb());

        for (GraphicsEditText g : texts)
            ml.add(g.copyThumb());

        Collections.sort(ml, new Comparator<Graphics>() {
            @Override
            public int compare(Graphics lhs, Graphics rhs) {
                Date aD = lhs.getAddDate();
                Date bD = rhs.getAddDate();
                if (aD.getTime() > bD.getTime())
                    return 1;
                if (aD.getTime() < bD.getTime())
                    return -1;
                return 0;
            }
        });

        for (Graphics g : ml) {
            if (g.tool == Graphics.Tool.IMAGE) {
                GraphicsImage gI = (GraphicsImage) g;
                gI.pageView = pageView;
                gI.drawThumb(c);
            } else if (g.tool == Graphics.Tool.BEZIER2IMAGE) {
                GraphicsBezier2Image bI = (GraphicsBezier2Image) g;
                // The cache is half the matched page size, so it is painted at 0,0 without
                // scaling.
                c.drawBitmap(bI.getBitmap(), 0, 0, null);
            }
            else if (g.tool == Graphics.Tool.TEXT) {
                GraphicsEditText gE = (GraphicsEditText) g;
                gE.pageView = pageView;
                gE.drawThumb(c);
            }
        }
    }

    /**
     * Draw the images and strokes of this page to a Canvas.
     *
     * @param c The Canvas (probably of some View) to draw onto.
     */
    public void draw(Canvas c) {
        // mRectF becomes the whole canvas, from 0,0 to width,height, and images are given
        // initScale. Only the image and fountain-pen branches exist, so texts in the sorted list
        // are not painted.
        mRectF.set(0, 0, c.getWidth(), c.getHeight());

        c.save();
        List<Graphics> ml = new ArrayList<>();
        ml.addAll(images);
        ml.addAll(strokes);
        ml.addAll(texts);
        Collections.sort(ml, new Comparator<Graphics>() {
            @Override
            public int compare(Graphics lhs, Graphics rhs) {
                Date aD = lhs.getAddDate();
                Date bD = rhs.getAddDate();
                if (aD.getTime() > bD.getTime())
                    return 1;
                if (aD.getTime() < bD.getTime())
                    return -1;
                return 0;
            }
        });

        for (Graphics g : ml) {
            if (g.tool == Graphics.Tool.IMAGE) {
                GraphicsControlPoint gI = (GraphicsControlPoint) g;
                if (!c.quickReject(gI.getBoundingBox(), Canvas.EdgeType.AA)) {
                    gI.initScale = initScale;
                    gI.draw(c, mRectF);
                }
            } else if (g.tool == Graphics.Tool.FOUNTAINPEN) {
                Stroke traceStroke = (Stroke) g;
                if (!c.quickReject(traceStroke.getBoundingBox(), Canvas.EdgeType.AA)) {
                    traceStroke.draw(c, mRectF);
                }
            }
        }
        c.restore();
    }

    /**
     * Returns the live mRectF object, not a copy.
     */
    public RectF getPageRectF() {
        return mRectF;
    }

    /**
     * Write the document to a stream as described below.
     *
     * @param dos The stream to write the page to.
     * @throws IOException
     */
    public void writeToStream(DataOutputStream dos) throws IOException {

        // Writes the version, uuid, tags, paper-type ordinal, the image block with its trailing
        // zero, the read-only flag, aspect ratio, texts, strokes, lines and two zeros. The stream
        // constructor reads the same sequence and rejects any version other than 1, so every
        // change here needs a matching change there.
        final int latest_version = 1;
        dos.writeInt(latest_version);

        // (undocumented) uuid
        dos.writeUTF(uuid.toString());

        // (documented) tags
        tags.write_to_stream(dos);

        // (documented) paper-type
        dos.writeInt(paper_type.ordinal());

        // (documented) images
        {
            // (documented) count
            dos.writeInt(images.size());

            // (undocumented value) data
            for (GraphicsImage image : images) {
                // Each element writes its own record, and the element classes' stream constructors
                // read these back.
                image.writeToStream(dos);
            }

            // (undocumented) always 0
            dos.writeInt(0);
        }

        /* Start next backwards incompatible section. */

        // (undocumented) readonly
        dos.writeBoolean(is_readonly);

        // (undocumented) aspect_ratio
        dos.writeFloat(aspect_ratio);

        // (undocumented value) texts
        {
            // (documented) count
            dos.writeInt(texts.size());

            // (documented) data
            for (GraphicsEditText text : texts) {
                text.writeToStream(dos);
            }
        }

        // (undocumented value) strokes
        {
            // (documented) count
            dos.writeInt(strokes.size());

            // (documented) data
            for (Stroke stroke : strokes) {
                stroke.writeToStream(dos);
            }
        }

        // (undocumented value) lines
        {
            // (documented) count
            dos.writeInt(lineArt.size());

            // (documented) data
            for (GraphicsControlPoint line : lineArt) {
                line.writeToStream(dos);
            }
        }

        // (undocumented)
        dos.writeInt(0);

        // (undocumented)
        dos.writeInt(0);
    }

    /**
     * Called once the stream has been written, so isModified reports false until the next change.
     */
    public void markAsSaved() {
        modified = false;
    }

    /**
     * Creates a page with a fresh uuid, copied tags, and the ancestor's aspect ratio and
     * transformation. The paper is narrow-ruled whatever the ancestor used, and no graphics are
     * copied.
     */
    public static Page emptyWithStyleOf(Page ancestor) {
        return new Page(ancestor, false);
    }

    /**
     * Paper type is fixed to NARROWRULED here instead of taken from the ancestor.
     */
    private void initPageStyle(Page ancestor) {
        uuid = UUID.randomUUID();
        tagManager = ancestor.tagManager;
        setPaperType(Paper.Type.NARROWRULED);
        setAspectRatio(ancestor.aspect_ratio);
        setTransform(ancestor.transformation);
        modified = true;
    }

    /**
     * Render requested dimensions of bitmap of current page in portrait orientation.
     *
     * @param width  Horizontal size of bitmap.
     * @param height Vertical size of bitmap.
     * @return Bitmap of current page.
     */
    public Bitmap renderBitmap(int width, int height, boolean is_thumb_nail) {
        // Temporarily sets the page to scale s at the origin, draws into a new ARGB_8888 bitmap,
        // and then restores a copy of the old transform. s = min(height, width / aspect_ratio):
        // for 600 by 1000 at ratio 0.75, width / ratio is 800, so s is 800 and the bitmap is 600
        // by 800.
        final Transformation old_transform = new Transformation(getTransform());
        float s = Math.min(height, width / aspect_ratio);
        setTransform(0, 0, s);
        final Bitmap bmp = Bitmap.createBitmap((int) Math.rint(aspect_ratio * s),
                (int) Math.rint(s), Bitmap.Config.ARGB_8888);
        // draw(Canvas) paints images and strokes only, so the result carries no PDF background.
        draw(new Canvas(bmp));
        setTransform(old_transform);
        return bmp;
    }

    /**
     * Writes the PDF background bitmap as a PNG named test.png in the external storage root,
     * replacing any existing file. Exceptions are printed and the File is returned either way.
     * pdfBackground must be set.
     */
    public File saveBitmap() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "test.png");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            pdfBackground.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    private void testMultipleStroke(int m) {
        LinkedList<Stroke> linkedList = new LinkedList<>();
        for (Stroke item : strokes) {
            for (int i = 0; i < m; i++)
                linkedList.add(item);
        }
        strokes.addAll(linkedList);
    }

    /**
     * Groups strokes by pen_color into sublists. Each stroke not yet solid that has an mPdfPath
     * becomes a filled, unstroked PathObject on the page, and then every stroke is marked solid so
     * a later call skips them all. Within a colour the strokes keep their order, while colours
     * come out in HashMap iteration order.
     */
    private void renderStroke(PDFPage page) throws PDFException {
        // 按颜色分组，每组内再按每100条笔迹切分成一个子列表
        Map<Integer, List<List<Stroke>>> renderMap = new HashMap<>();

        for (Stroke stroke : strokes) {

            int key = stroke.pen_color;

            List<List<Stroke>> renderList = renderMap.get(key);
            if (renderList == null) {
                renderList = new ArrayList<>();
                List<Stroke> strokeList = new ArrayList<>();
                strokeList.add(stroke);
                renderList.add(strokeList);
            } else {
                List<Stroke> strokeList = renderList.get(renderList.size() - 1);
                strokeList.add(stroke);
                // The 100th stroke closes the sublist and opens an empty one for the next stroke
                // of that colour. For example, 250 red strokes give sublists of 100, 100 and 50,
                // and exactly 100 leaves an empty sublist that the size check below skips.
                if (strokeList.size() >= 100) {
                    // 新建一个
                    strokeList = new ArrayList<>();
                    renderList.add(strokeList);
                }
            }
            renderMap.put(key, renderList);
        }

        PageObjects pageObjects = page.getPageObjects();
        for (List<List<Stroke>> lists : renderMap.values()) {
            for (List<Stroke> list : lists) {
                if (list != null && list.size() > 0) {
                    for (Stroke stroke : list) {
                        if (!stroke.isSolid && stroke.mPdfPath != null) {
                            PathObject pathObject = PathObject.create(page);
                            pathObject.setFillMode(2);
                            pathObject.setFillColor(stroke.pen_color);
                            pathObject.setStrokeColor(stroke.pen_color);
                            pathObject.setPathData(stroke.mPdfPath);
                            pathObject.setStrokeState(false);
                            pageObjects.insertObject(0, pageObjects.countObjects(0), pathObject);
                        }
                    }
                }
            }
        }
        // Contents are generated once after all stroke paths, not after each object as in the
        // other render methods.
        pageObjects.generateContents();

        // 循环列表，更新笔迹状态
        for (int i = 0; i < strokes.size(); i++) {
            // Every stroke is marked, including ones that had no mPdfPath and were not written.
            strokes.get(i).isSolid = true;
        }


    }

    /**
     * Nothing is inserted when getShowImage returns null.
     */
    private void renderImage(GraphicsImage image, PDFPage page) throws PDFException {
        ImageObject imageObject = ImageObject.create(page);
        Bitmap bitmap = image.getShowImage();
        if (bitmap == null)
            return;
        float pageRotation = 0;
        // 页面旋转值 1/2/3 对应 90/180/270 度
        switch (page.getRotation()) {
            // Here rotation code 1 maps to 270 and code 3 to 90. The bitmap is turned by the
            // image's own degree plus this value.
            case 1:
                pageRotation = 270;
                break;
            case 2:
                pageRotation = 180;
                break;
            case 3:
                pageRotation = 90;
                break;
            default:
                pageRotation = 0;
                break;
        }
        // getDocRectF's rect is mapped in place through the page matrix into PDF page space.
        RectF docRect = image.getDocRectF();
        Image image1 = Image.load(bitmap);
        image1.loadFrame(0);
        Matrix m = new Matrix();
        m.setRotate(image.getDegree() + pageRotation);
        // Bitmap.createBitmap with a rotation matrix and filtering returns a rotated copy. For
        // angles that are not multiples of 90, its size grows to the rotated bounds.
        imageObject.setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true), null);
        Matrix matrix = Constant.getPdfMatrix(page);

        matrix.mapRect(docRect);
        Matrix matrix1 = new Matrix();
        // Row-major values put docRect width and height on the diagonal and left and top as
        // translations, stretching the image's unit square onto docRect. A rect at 100,200 sized
        // 50 by 80 gives scales 50 and 80 and translations 100 and 200.
        float temp[] = {docRect.width(), 0, docRect.left, 0.0f, docRect.height(), docRect.top, 0.0f, 0.0f, 0.0f};
        matrix1.setValues(temp);
        imageObject.setMatrix(matrix1);
        PageObjects pageObjects = page.getPageObjects();
        pageObjects.insertObject(0, pageObjects.countObjects(0), imageObject);
        pageObjects.generateContents();
    }

    private void renderSign(GraphicsImage image, PDFPage page, DV_DocViewer docViewer, int pageIndex) throws PDFException {

        // Rebuilds a handwritten signature as vector lines from its JSON data file. Lines of the
        // file are joined without separators. A missing or unreadable file leaves the buffer
        // empty; the parse below then throws JSONException and the image is written as a plain
        // bitmap instead.
        String signDataPath = image.signDataPath;
        File file = new File(signDataPath);
        StringBuffer datas = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String data;
            while ((data = bufferedReader.readLine()) != null) {
                datas.append(data);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println("读取文件发生异常:" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("读取文件发生异常：" + e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Matrix pdfMatrix = Constant.getPdfMatrix(page);


        JSONObject jsonObject = null;
        try {
            // Expects a lineArray and a bornRectSize of the form "width,height". A missing
            // bornRectSize makes optString return "", and Float.parseFloat then throws
            // NumberFormatException. That exception is not a JSONException, so it passes out of
            // renderPage instead of reaching the bitmap fallback.
            jsonObject = new JSONObject(datas.toString());
            JSONArray lineSegments = jsonObject.getJSONArray("lineArray");
            String stringBounds = jsonObject.optString("bornRectSize");
            String yan[] = stringBounds.split(",");

            float standardX = Float.parseFloat(yan[0]);
            float standardY = Float.parseFloat(yan[1]);
            // Scales recorded coordinates to the image's height: a bornRectSize of "400,200" with
            // an image 100 high gives 0.5.
            float standardRatio = image.getImageHeight() / standardY;
            // 绕签名原始区域中心旋转
            Matrix temp = new Matrix();
            // The pivot is the centre of the recorded area, so "400,200" rotates about 200,100 by
            // the image's degree.
            temp.setRotate(image.degree, standardX / 2, standardY / 2);
            List<GraphicsLine> cache = new LinkedList<>();

            for (int i = 0; i < lineSegments.length(); i++) {

                JSONObject jsonObject1 = lineSegments.optJSONObject(i);
                JSONArray SignTemplateList = jsonObject1.optJSONArray("gridArray");
                // "0x3366CC" becomes "3366CC" and then rgb(51, 102, 204), always fully opaque. A
                // colour shorter than six hex digits makes substring throw
                // StringIndexOutOfBoundsException.
                String colorcode = jsonObject1.optString("color");
                colorcode = colorcode.replace("0x", "");
                String redStr = colorcode.substring(0, 2);
                String greenStr = colorcode.substring(2, 4);
                String blueStr = colorcode.substring(4, 6);
                int color = Color.rgb(Integer.parseInt(redStr, 16), Integer.parseInt(greenStr, 16), Integer.parseInt(blueStr, 16));
                for (int b = 0; b < SignTemplateList.length(); b++) {
                    String pointString = SignTemplateList.getString(b);
                    List<SignTemplate> templates = new ArrayList<>();
                    // Each gridArray entry is a run of pairs such as "(1,2)(3,4)". Splitting on
                    // ")" and removing "(" yields "1,2" and "3,4", and Java's split drops the
                    // trailing empty piece.
                    String point[] = pointString.split("[)]");

                    for (int j = 0; j < point.length; j++) {

                        String element = point[j].replace("(", "");
                        String yuan[] = element.split(",");
                        PointF refPoint = new PointF(Float.parseFloat(yuan[0]), Float.parseFloat(yuan[1]));
                        templates.add(new SignTemplate(refPoint.x, refPoint.y));
                    }

                    // Exactly twelve points are used by index, the centre first and then the
                    // eleven outline points. Fewer than twelve throws IndexOutOfBoundsException,
                    // and extra points are ignored. Each point is rotated by temp and then scaled
                    // by standardRatio.
                    float[] center = {templates.get(0).getX(), templates.get(0).getY()};
                    temp.mapPoints(center);

                    float[] lb1 = {templates.get(1).getX(), templates.get(1).getY()};
                    temp.mapPoints(lb1);
                    float[] lb2 = {templates.get(2).getX(), templates.get(2).getY()};
                    temp.mapPoints(lb2);
                    float[] lb3 = {templates.get(3).getX(), templates.get(3).getY()};
                    temp.mapPoints(lb3);
                    float[] lb4 = {templates.get(4).getX(), templates.get(4).getY()};
                    temp.mapPoints(lb4);
                    float[] rb1 = {templates.get(5).getX(), templates.get(5).getY()};
                    temp.mapPoints(rb1);
                    float[] rb2 = {templates.get(6).getX(), templates.get(6).getY()};
                    temp.mapPoints(rb2);
                    float[] rb3 = {templates.get(7).getX(), templates.get(7).getY()};
                    temp.mapPoints(rb3);
                    float[] rb4 = {templates.get(8).getX(), templates.get(8).getY()};
                    temp.mapPoints(rb4);
                    float[] rf4 = {templates.get(9).getX(), templates.get(9).getY()};
                    temp.mapPoints(rf4);
                    float[] lf4 = {templates.get(10).getX(), templates.get(10).getY()};
                    temp.mapPoints(lf4);
                    float[] lf1 = {templates.get(11).getX(), templates.get(11).getY()};
                    temp.mapPoints(lf1);
                    GraphicsLine graphicsLine = new GraphicsLine(center[0] * standardRatio, center[1] * standardRatio, lb1[0] * standardRatio, lb1[1] * standardRatio, lb2[0] * standardRatio, lb2[1] * standardRatio, lb3[0] * standardRatio, lb3[1] * standardRatio, lb4[0] * standardRatio, lb4[1] * standardRatio, rb1[0] * standardRatio, rb1[1] * standardRatio, rb2[0] * standardRatio, rb2[1] * standardRatio, rb3[0] * standardRatio, rb3[1] * standardRatio, rb4[0] * standardRatio, rb4[1] * standardRatio, rf4[0] * standardRatio, rf4[1] * standardRatio, lf4[0] * standardRatio, lf4[1] * standardRatio, lf1[0] * standardRatio, lf1[1] * standardRatio, 1.0f, color, 1.0f);
                    // 将该笔迹转换成相对当前pdf文档的坐标点
                    for (GraphicsControlPoint.ControlPoint controlPoint : graphicsLine.controlPoints) {
                        // The image's corner in document space is its centre minus half its width
                        // in x and plus half its height in y. Converting that corner to page-view
                        // space lets the scaled point be added as an offset, before the sum goes
                        // back to document space and then through the PDF page matrix.
                        GraphicsControlPoint.ControlPoint centerScreenControlPoint = image.getCenterPoint();
                        float left = centerScreenControlPoint.docPoint.x - image.getDocGraphicsWidth() / 2.0F;
                        float top = centerScreenControlPoint.docPoint.y + image.getDocGraphicsHeight() / 2.0F;
                        PointF pointF = new PointF(left, top);
                        PointF pointF1 = new PointF(controlPoint.x, controlPoint.y);
                        docViewer.docToPageViewPoint(pageIndex, pointF);

                        pointF1.x += pointF.x;
                        pointF1.y += pointF.y;

                        docViewer.pageViewToDocPoint(pageIndex, pointF1);

                        float[] controlPointCenterDoc = {pointF1.x, pointF1.y};
                        pdfMatrix.mapPoints(controlPointCenterDoc);
                        pointF1.x = controlPointCenterDoc[0];
                        pointF1.y = controlPointCenterDoc[1];
                        // The stored point is already in PDF page space, so renderLineArt renders
                        // it with an identity matrix.
                        controlPoint.setScreenPoint(pointF1, false);

                    }
                    graphicsLine.hasSetted = image.hasSetted;
                    cache.add(graphicsLine);

                }


            }
            // The lines are written with the rest of lineArt by renderPage.
            lineArt.addAll(cache);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the signature falls back to the bitmap path. Lines already gathered
            // in cache are dropped, because lineArt.addAll was not reached.
            renderImage(image, page);
        }
    }

    /**
     * Writes one PathObject per run of consecutive lines that share a pen colour, each appended to
     * the page objects with contents regenerated.
     */
    private void renderLineArt(PDFPage page) throws PDFException {
        if (lineArt.size() <= 0)
            return;

        PathObject pathObject = PathObject.create(page);
        pathObject.setFillMode(2);
        int currColor = 0;
        PDFPath path = PDFPath.create();
        for (int i = 0; i < lineArt.size(); i++) {
            GraphicsLine line = lineArt.get(i);
            if (i == 0)
                currColor = line.getPenColor();

            // A colour change flushes the path built so far. Colours A, A, B, A give three
            // objects: AA, then B, then A.
            if (line.getPenColor() != currColor) {
                // render continuous path
                pathObject.setPathData(path);
                pathObject.setStrokeState(false);
                PageObjects pageObjects = page.getPageObjects();
                pageObjects.insertObject(0, pageObjects.countObjects(0), pathObject);
                pageObjects.generateContents();

                // prepare for another continuous path
                pathObject = PathObject.create(page);
                pathObject.setFillMode(2);
                path = PDFPath.create();
                currColor = line.getPenColor();
            }

            // The line adds its geometry to the current path and object, with an identity matrix
            // because the points are already in page space.
            line.render(pathObject, path, new Matrix());
        }
        // render continuous path
        pathObject.setPathData(path);
        // The final run is flushed after the loop. The early return guarantees it holds at least
        // one line.
        pathObject.setStrokeState(false);
        PageObjects pageObjects = page.getPageObjects();
        pageObjects.insertObject(0, pageObjects.countObjects(0), pathObject);
        pageObjects.generateContents();

    }

    /**
     * Creates one TextObject per text line, each with its own font, state, position and rotation,
     * appended to the page.
     */
    private void renderText(GraphicsControlPoint control, PDFPage page, float pageRotation) throws PDFException {
        GraphicsEditText editText = (GraphicsEditText) control;
        List<String> strings = editText.getTextList();
        for (int i = 0; i < editText.getLineCount(); i++) {
            TextObject textObject = TextObject.create(page);
            Font font;
            // An empty Constant.characterStylePath uses a font created by name; otherwise the font
            // file at that path is loaded. The numeric arguments are passed through as given.
            if (StringUtils.isEmpty(Constant.characterStylePath)) {
                font = FontManager.create("NotoSansSC", 2, 5, 134);
            } else {
                font = FontManager.createFromFile(FileHandler.create(Constant.characterStylePath, 1), 0, 134);
            }
            TextState textState = new TextState();
            textState.font = font;
            textState.charSpace = 0;
            textState.fontSize = editText.getDocTextSize();

            Matrix temp = Constant.getPdfMatrix(page);
            float[] center = {editText.center.docPoint.x, editText.center.docPoint.y};
            // Each line starts at its own entry in baseDocLineOffset, so that list and getTextList
            // must each hold at least getLineCount entries.
            float[] left_top = {editText.baseDocLineOffset.get(i).x, editText.baseDocLineOffset.get(i).y};
            temp.mapPoints(center);
            temp.mapPoints(left_top);
            Matrix textMatrix = new Matrix();
            // Rotates about the text centre in PDF space by the page rotation minus the text's own
            // degree. A text at 30 degrees on a page with rotation code 1 turns 90 - 30 = 60.
            textMatrix.postRotate(-editText.degree + pageRotation, center[0], center[1]);
            textState.textMatrix = textMatrix;
            textState.textMode = 0;
            textState.wordSpace = 0;
            textState.x = left_top[0];
            textState.y = left_top[1];
            textObject.setTextState(textState, false, 0);
            // Integer.toHexString gives the unsigned bits of the ARGB int, so opaque black,
            // -16777216, becomes "ff000000" and then 4278190080 as a long.
            textObject.setFillColor(new BigInteger(Integer.toHexString(editText.getColor())
                    , 16).longValue());
            textObject.setString(strings.get(i));

            PageObjects pageObjects = page.getPageObjects();
            pageObjects.insertObject(0, pageObjects.countObjects(0), textObject);
            pageObjects.generateContents();
        }
    }

    /**
     * Writes texts, then images (plain or signature), then line art, then strokes into the PDF page, each on top
     * of the earlier ones. clearAllStrokes and clearAllGraphics run only after every step has
     * succeeded; an exception from any step skips them.
     */
    public void renderPage(PDFPage page, DV_DocViewer docViewer, int pageNum) throws PDFException {
        float pageRotation = 0;
        // 页面旋转值 1/2/3 对应 90/180/270 度
        switch (page.getRotation()) {
            case 1:
                pageRotation = 90;
                break;
            case 2:
                pageRotation = 180;
                break;
            case 3:
                pageRotation = 270;
                break;
            default:
                pageRotation = 0;
                break;
        }

        Matrix m = new Matrix();
        m.setRotate(pageRotation, page.getSize().getWidth() / 2.0F, page.getSize().getHeight() / 2.0F);
        List<GraphicsControlPoint> list = new ArrayList<GraphicsControlPoint>();
        list.addAll(texts);
        list.addAll(images);
        // Images with signature data go through renderSign, which may append lines to lineArt
        // before renderLineArt runs below.
        for (GraphicsControlPoint control : list) {

            if (control instanceof GraphicsImage) {
                GraphicsImage image = (GraphicsImage) control;
                if (StringUtils.isEmpty(image.signDataPath)) {
                    renderImage(image, page);
                } else {
                    renderSign(image, page,docViewer,pageNum);
                }

            } else if (control instanceof GraphicsEditText) {
                // Only texts receive pageRotation from here; renderImage derives its own angle
                // from the page.
                renderText(control, page, pageRotation);
            }

        }

        renderLineArt(page);
        renderStroke(page);
        // After both clears the page holds only its sign areas, so isEmpty returns true.
        clearAllStrokes();
        clearAllGraphics();
    }

    /** Whether the page holds no strokes, lines, images or texts. */
    public boolean isEmpty() {
        // Sign areas are not counted.
        return strokes.isEmpty() && lineArt.isEmpty() && images.isEmpty() && texts.isEmpty();
    }

    public LinkedList<Stroke> getStrokeList() {
        return strokes;
    }

    /** Whether the page holds writing, images or texts. */
    public boolean haveData() {
        return !isEmpty();
    }

    /**
     * Neither sets modified. This method also leaves bezier2Image in place.
     */
    public void clearAllStrokes() {
        strokes.clear();
    }

    /** Drops the texts, images and line art (after they were written into the PDF). */
    public void clearAllGraphics() {
        // Sign areas in areas are kept.
        texts.clear();
        images.clear();
        lineArt.clear();
    }

    //设置笔迹的签名信息。
    public SignInfo getStrokeSignInfo(float pdfPageHeight, int pageNum, SignUser signUser) {
        // Returns null when there are no strokes. Otherwise it returns one type-3 SignInfo whose
        // rect bounds every stroke point, with y measured as pdfPageHeight - y, plus the signer
        // details and current time.
        if (strokes.size() > 0) {
            float minDocX = Float.MAX_VALUE;
            float minDocY = Float.MAX_VALUE;
            float maxDocX = 0;
            float maxDocY = 0;
            for (Stroke stroke : strokes) {
                // Each stroke's getDocPoints must return a list; a null list throws here.
                List<PointF> docPoints = stroke.getDocPoints();
                for (PointF docPoint : docPoints) {
                    if (docPoint.x < minDocX)
                        minDocX = docPoint.x;
                    // Y is flipped: with a height of 842, a doc y of 742 becomes 100, so minDocY
                    // comes from the largest doc y.
                    if ((pdfPageHeight - docPoint.y) < minDocY)
                        minDocY = pdfPageHeight - docPoint.y;
                    if ((docPoint.x) > maxDocX)
                        maxDocX = docPoint.x;
                    if ((pdfPageHeight - docPoint.y) > maxDocY)
                        maxDocY = (pdfPageHeight - docPoint.y);
                }
            }
            SignInfo signInfo = new SignInfo();
            signInfo.setType(3);
            RectX rectX = new RectX();
            rectX.setX(minDocX);
            rectX.setY(minDocY);
            rectX.setWidth(maxDocX - minDocX);
            rectX.setHeight(maxDocY - minDocY);
            signInfo.setSignPosition(rectX);
            signInfo.setDesc(signUser.getDesc());
            signInfo.setSignDate(DateUtil.getDateTime());
            signInfo.setPageNum(pageNum);
            signInfo.setSignerID(signUser.getUserId());
            signInfo.setSignerName(signUser.getUserName());
            return signInfo;
        }
        return null;
    }

    //设置签名的签名信息
    public List<SignInfo> getGraphicsSignInfo(float pdfPageHeight, int pageNum, SignUser signUser) {
        // Produces one SignInfo per image and per non-timestamp text: type 0 for images with
        // signature data, 1 for other images and 2 for texts. An exception on any one element is
        // printed and only that element is skipped.
        List<SignInfo> signInfos = new ArrayList<>();
        List<GraphicsControlPoint> list = new ArrayList<>();
        list.addAll(images);
        list.addAll(texts);
        for (GraphicsControlPoint graphicsControlPoint : list) {

            try {
                SignInfo signInfo = new SignInfo();
                RectX rectX = new RectX();
                if (graphicsControlPoint instanceof GraphicsImage) {
                    GraphicsImage graphicsImage = (GraphicsImage) graphicsControlPoint;
                    if (StringUtils.isEmpty(graphicsImage.signDataPath)) {
                        signInfo.setType(1);
                    } else {
                        signInfo.setType(0);
                    }
                } else {
                    // The list holds only images and texts, so in practice this skips timestamp
                    // texts.
                    if (!(graphicsControlPoint instanceof GraphicsEditText)
                            || ((GraphicsEditText) graphicsControlPoint).isTimeStamp) {
                        continue;
                    }
                    signInfo.setType(2);
                }
                // getDocRectFReverseY gives the rect in PDF space flipped by pdfPageHeight. Its
                // width and height are taken from the edges.
                RectF signRectF = graphicsControlPoint.getDocRectFReverseY(pdfPageHeight);
                rectX.setX(signRectF.left);
                rectX.setY(signRectF.top);
                rectX.setWidth(signRectF.right - signRectF.left);
                rectX.setHeight(signRectF.bottom - signRectF.top);
                signInfo.setSignPosition(rectX);
                signInfo.setDesc(signUser.getDesc());
                signInfo.setSignDate(DateUtil.getDateTime());
                signInfo.setPageNum(pageNum);
                signInfo.setSignerID(signUser.getUserId());
                signInfo.setSignerName(signUser.getUserName());
                signInfos.add(signInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return signInfos;
    }
    //string转unicode:
    public static String string2Unicode(String string) {

        StringBuffer unicode = new StringBuffer();

        for (int i = 0; i < string.length(); i++) {

            // 取出每一个字符
            char c = string.charAt(i);

            // 转换为unicode
            unicode.append("\\u" + Integer.toHexString(c));
        }

        return unicode.toString();
    }
    //utf-8转汉字
    public static String toUtf8(String str) {
        String result = null;
        try {
            // Encodes to UTF-8 and decodes again. The catch can only run for an unsupported
            // charset name, and every Java platform supports UTF-8.
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    //解码后数据转成汉字
    public static String unicodeToString(String data) {
        String utfdata = data.replace("0x", "\\");
        StringBuffer chineseWord = new StringBuffer();
        String[] chars = utfdata.split("\\\\u");
        int chi;
        for (int i=1;i<chars.length;i++){
            chi= Integer.parseInt(chars[i], 16);
            chineseWord.append((char) chi);
        }
        return chineseWord.toString();
    }
    /**
     * Single selection: the previous element loses its highlight before the new one gains it. A
     * null argument throws after the list has been cleared.
     */
    public void setChooseGraphicsPoint(GraphicsControlPoint graphicsControlPoint) {
        if (graphicsControlPointsChoose!=null&&graphicsControlPointsChoose.size()>0)
        graphicsControlPointsChoose.get(0).isDrawRect(false);//设置成不占用
        System.out.println("设置选中点了");
        graphicsControlPointsChoose.clear();//清空上一个
        graphicsControlPoint.isDrawRect(true);
        graphicsControlPointsChoose.add(graphicsControlPoint);

    }

    public LinkedList<GraphicsControlPoint> getChoosedPoint() {
        return graphicsControlPointsChoose;
    }

    /**
     * Removes the highlight from the selected element, if any, and empties the selection.
     */
    public void clearChoosedPoint() {
        if (graphicsControlPointsChoose!=null&&graphicsControlPointsChoose.size()>0)
        graphicsControlPointsChoose.get(0).isDrawRect(false);
        graphicsControlPointsChoose.clear();
    }

    /*
    * 处理笔迹的点列 doc->pdfPage
    * */
    void caculatesolidifyPointsIfNeeded(int pageIndex,PDFDocument pdfDocument) {
        // Fetches the page once and lets each non-null stroke compute its solidify points against
        // it. A PDFException is printed and stops the remaining strokes.
        if (pdfDocument == null) {
            return;
        }
        try {
            PDFPage pdfPage = pdfDocument.getPage(pageIndex);

            for (Stroke stroke : strokes) {
                if (stroke == null) {
                    continue;
                }
                stroke.caculatesolidifyPointsIfNeeded(pdfPage);
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    void refreshStrokeFromSWPIfNeeded(DV_PageView pageView,PDFDocument document) {
        try {

            // The finally block marks the refresh done even when the document is null or an
            // exception occurs, so later calls return here until refreshedStroke is reset.
            if (refreshedStroke) {
                return;
            }

            if (document == null) {
                return;
            }

            PDFPage pdfPage = document.getPage(pageView.getPageIndex());

            for (Stroke stroke : strokes) {

                if (!stroke.isFromJson) {
                    continue;
                }
                // isFromJson is cleared and the cache is flagged before the null-points check, so
                // a stroke without points is still treated as handled.
                stroke.isFromJson = false;
                mShouldRefreshBezier2Image = true;

                List<PointF> points = stroke.getDocPoints();
                List<PointF> pointsCp = new ArrayList<>();
                List<Float> pointsX = new ArrayList<>();
                List<Float> pointsY = new ArrayList<>();
                if (points == null) {
                    continue;
                }
                for (PointF point : points) {
                    PointF screenPoint = new PointF(point.x, point.y);
                    // Each doc point goes from doc to page view to doc viewer. xList and yList
                    // store these viewer coordinates divided by stroke.scale, so x 300 with a
                    // scale of 1.5 gives 200.
                    pageView.docToPageViewPoint(screenPoint);
                    pageView.pageViewToDocViewerPoint(screenPoint);
                    pointsCp.add(screenPoint);
                    pointsX.add(screenPoint.x / stroke.scale);
                    pointsY.add(screenPoint.y / stroke.scale);
                }
                stroke.setScreenPoints(pointsCp);

                // Thickness is converted from its document value at the page view's current
                // mapping.
                stroke.pen_thickness = pageView.docToPageViewThickness(stroke.doc_pen_thickness);

                stroke.xList = pointsX;
                stroke.yList = pointsY;

                stroke.caculatesolidifyPointsIfNeeded(pdfPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            refreshedStroke = true;
        }
    }

    /**
     * 把所有笔迹以半尺寸绘制到一张缓存位图上，供快速绘制使用
     *
     * @param bitmapPool
     */
    public boolean refreshBezier2ImageIfNeeded(DV_PageView pageView, BitmapPool bitmapPool) {
        // Returns true only when it rebuilt the cache. No strokes, or no stroke with points, also
        // sets bezier2Image to null; a missing view, a missing pool or no pending request leaves
        // the cache as it is.
        if (strokes.size() == 0) {
            bezier2Image = null;
            return false;
        }
        boolean hasPoints = false;
        for (Stroke stroke : strokes) {
            if (stroke.getDocPoints() != null) {
                hasPoints = true;
                break;
            }
        }
        if (!hasPoints) {
            bezier2Image = null;
            return false;
        }
        if(pageView == null){
            return false;
        }
        if (bitmapPool == null) {
            return false;
        }
        if (!mShouldRefreshBezier2Image) {
            return false;
        }
        mShouldRefreshBezier2Image = false;
        // The pool bitmap is half the matched page size in each dimension and ARGB_4444, so a 1080
        // by 1920 page gives 540 by 960. Points and thickness are halved below to match.
        final Bitmap bitmap = bitmapPool.get(pageView.getMatchPageSize().x / 2, pageView.getMatchPageSize().y / 2, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        boolean hasDraw = false;
        // Starts from a date far in the past, so the loop ends with the newest stroke add date.
        Date date = new Date(System.currentTimeMillis() - 100000000000L);
        for (Stroke stroke : strokes) {
            Date curDate = stroke.getAddDate();
            if (curDate.after(date)) {
                date = curDate;
            }
            List<PointF> points = stroke.getDocPoints();
            if (points == null) {
                continue;
            }

            List<PointF> pointsCp = new ArrayList<>();
            for (PointF point : points) {
                PointF screenPoint = new PointF(point.x, point.y);
                pageView.docToPageViewInitPoint(screenPoint);
                screenPoint.x = screenPoint.x / 2;
                screenPoint.y = screenPoint.y / 2;
                pointsCp.add(screenPoint);
            }
            // Each stroke keeps these half-size screen points and this thickness after the call,
            // until another path resets them.
            stroke.setScreenPoints(pointsCp);

            stroke.setPenThickness(pageView.docToPageViewInitThickness(stroke.doc_pen_thickness) / 2);
            RectF rectF = new RectF();
            rectF.set(0, 0, canvas.getWidth(), canvas.getHeight());
            stroke.draw(canvas, rectF);
            hasDraw = true;
        }
        // All strokes share the newest date afterwards, so add-date sorts keep them in list order
        // among themselves.
        for (Stroke stroke : strokes) {
            stroke.setAddDate(date);
        }
        if (hasDraw) {
            // hasDraw is always true here, because the earlier check found a stroke with points.
            // The cache takes the newest stroke date so quickDraw sorts it among images and texts.
            bezier2Image = new GraphicsBezier2Image(bitmap,new Rect());
            bezier2Image.setAddDate(date);
        }
        return true;
    }

}
