/*
 * Keeps one page's content (strokes, images, texts, sign areas and line art) together with its
 * paper style, an optional PDF background bitmap and a single Transformation of offset and scale.
 * Each setTransform variant writes into that one Transformation, then setTransformApply pushes it
 * to every item and the background; the add methods hand it to new items. The canvas-aware
 * setTransform limits offsets using initScale, the canvas size and the background's initial size,
 * so setInitBackground (which sets context and selfAspectRatio) and setInitScale must run first.
 * draw paints the paper, the PDF background, the sign areas, then the other items in add-date
 * order. The modified flag records unsaved changes until markAsSaved.
 */
package com.nj.wellsign.young.quill;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import com.nj.wellsign.young.quill.artist.Artist;
import com.nj.wellsign.young.quill.jtar.PDFBackground;
import com.nj.wellsign.young.quill.jtar.data.TagManager;
import com.nj.wellsign.young.quill.jtar.write.AspectRatio;
import com.nj.wellsign.young.quill.jtar.write.Background;
import com.nj.wellsign.young.quill.jtar.write.Paper;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.entrance.SignArea;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * A VerticalPage holds the strokes, images, texts, sign areas and line art of one page,
 * drawn over an optional PDF background.
 */
public class VerticalPage {
    /**
     * Stays null until a setPDFBackground or setInitBackground call; draw and the canvas-aware
     * setTransform check for null before using it.
     */
    private PDFBackground pdfBackground;
    /**
     * The base scale the page is laid out at, set from outside. The canvas-aware setTransform uses
     * scale / initScale as the zoom factor and resets any smaller scale to it; draw passes it to
     * items as their vertical scale.
     */
    private float initScale;
    /**
     * Only stored and returned here; no method in this class reads it.
     */
    private float minScale;
    private float initOffsetX;
    private float initOffsetY;

    /**
     * Draws the paper pattern; setPaperType and setAspectRatio keep it in step with this page's
     * fields.
     */
    private final Background background = new Background();

    /**
     * These lists are public, but items added to them directly skip the add methods, so they get
     * no transform and do not set modified.
     */
    public final LinkedList<GraphicsImage> images = new LinkedList<>();
    public final LinkedList<Stroke> strokes = new LinkedList<>();
    public final LinkedList<GraphicsEditText> texts = new LinkedList<>();
    public final LinkedList<GraphicsSignArea> areas = new LinkedList<>();
    /**
     * 几何图形
     */
    public final LinkedList<GraphicsLine> lineArt = new LinkedList<>();

    /**
     * The aspect ratio of this page.
     */
    public float aspect_ratio = AspectRatio.Table[0].ratio;
    /**
     * Has the background been marked up as readonly.
     */
    protected boolean is_readonly = false;
    /**
     * The paper type of this page
     */
    protected Paper.Type paper_type = Paper.Type.RULED;
    /**
     * The transformation applied to this page
     */
    public Transformation transformation = new Transformation();

    /**
     * Has this page been modified since it was last written to disk?
     */
    protected boolean modified = false;

    /**
     * Unique ID for this page
     */
    protected UUID uuid;

    /**
     * The tags of this page. Note that the TagSet is mutable.
     */
    public final TagManager.TagSet tags;

    /**
     * Copied by initPageStyle, so a page made with emptyWithStyleOf shares the previous page's
     * manager.
     */
    private TagManager tagManager;          // provided on page creation.

    /**
     * Create a new page with the style of the previous page.
     *
     * @param copyStyle Not used; the style of the previous page is always copied.
     */
    private VerticalPage(VerticalPage previous, boolean copyStyle) {
        // copyStyle is ignored: the tags and the style are copied whatever it holds.
        this.tags = previous.tags.copy();        // we always want a deep copy of our tags
        initPageStyle(previous);
    }

    public VerticalPage(TagManager manager) {
        // generate the uuid
        uuid = UUID.randomUUID();
        Log.e("新建", uuid.toString());
        // keep track of the tag manager
        this.tagManager = manager;
        // and initialize the tag set
        this.tags = tagManager.newTagSet();
        // give the page reasonable default values
        setPaperType(paper_type);
        setAspectRatio(aspect_ratio);
        // Passing this page's own transformation copies it onto itself. While the lists are still
        // empty, this only reaches the background, which is null at this point.
        setTransform(transformation);
        modified = true;
    }

    public VerticalPage(TagManager manager, Paper.Type type) {
        // generate the uuid
        uuid = UUID.randomUUID();
        Log.e("新建", uuid.toString());
        // keep track of the tag manager
        this.tagManager = manager;
        // and initialize the tag set
        this.tags = tagManager.newTagSet();
        // give the page reasonable default values
        setPaperType(type);
        setAspectRatio(aspect_ratio);
        setTransform(transformation);
        modified = true;
    }

    private boolean waterFlag = false;
    private List<SignArea> signAreaList;

    public boolean isWaterFlag() {
        return waterFlag;
    }

    public void setWaterFlag(boolean waterFlag) {
        this.waterFlag = waterFlag;
    }
    private boolean signAreaFinish = false;
    public List<SignArea> getSignAreaList() {
        return signAreaList;
    }

    public void setSignAreaList(List<SignArea> signAreaList) {
        this.signAreaList = signAreaList;
    }
    /**
     * Width divided by height of the bitmap given to setInitBackground; a 1000 by 2000 bitmap
     * gives 0.5.
     */
    private float selfAspectRatio = 0;
    /**
     * Set only by the five-argument setPDFBackground. It chooses which branch of the canvas-aware
     * setTransform clamps offsets for a non-landscape screen.
     */
    private boolean widthStandard;
    public boolean isWidthStandard() {
        return widthStandard;
    }
    public TagManager.TagSet getTags() {
        return tags;
    }

    public UUID getUUID() {
        return uuid;
    }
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
    public void setMinScale(float minScale) { this.minScale = minScale; }
    public void setInitScale(float initScale) {
        this.initScale = initScale;
    }
    public void setInitOffsetX(float initOffsetX) {
        this.initOffsetX = initOffsetX;
    }
    public void setInitOffsetY(float initOffsetY) {
        this.initOffsetY = initOffsetY;
    }
    /**
     * Only written here; no method in this class reads these two fields.
     */
    private int renderTop = 0;
    private int renderLeft = 0;
    public void setRenderTop(int renderTop) {
        this.renderTop = renderTop;
    }
    public void setRenderTopAndLeft(int renderTop, int renderLeft) {
        this.renderTop = renderTop;
        this.renderLeft = renderLeft;
    }
    /**
     * 返回图片的UUID
     */
    public LinkedList<UUID> getBlobUUIDs() {
        // The UUIDs come out in the same order as the images list.
        LinkedList<UUID> photos = new LinkedList<>();
        for (GraphicsImage image : images) {
            photos.add(image.getUuid());
        }

        return photos;
    }

    /**
     * Return {@code true} iff strokes, line art, images and texts are all empty
     */
    public boolean isEmpty() {
        // Sign areas are not checked, so a page that holds only areas counts as empty.
        return strokes.isEmpty() && lineArt.isEmpty() && images.isEmpty() && texts.isEmpty();
    }

    public RectF getLastStrokeRect() {
        // Returns null when there are no strokes; otherwise the last stroke added, which is the
        // newest one in list order.
        if(strokes == null || strokes.isEmpty() || strokes.size() == 0){
            return null;
        }
        Stroke stroke = strokes.getLast();
        RectF lastRectF = stroke.getEnvelopingRect();
        return lastRectF;
    }
    public LinkedList<Stroke> getStrokeList() {
        return strokes;
    }
    /**
     * Does not set modified, unlike removeStroke.
     */
    public void clearAllStrokes() {
        if(strokes != null){
            strokes.clear();
        }
    }
    public void setPDFBackground(Bitmap bitmap, int notebookWidth,boolean isFromCache,boolean keepAspectRatio) {
        // The first call builds the background from notebookWidth and context. Later calls only
        // swap the bitmap, so notebookWidth has no effect on them. context must be set first,
        // which setInitBackground does.
        if(pdfBackground == null){
            pdfBackground = new PDFBackground(bitmap, getTransform(), notebookWidth,context);
        } else {
            pdfBackground.setBitmap(bitmap, getTransform(), isFromCache,keepAspectRatio);
        }
        modified = true;
    }
    public void setPDFBackground(Bitmap bitmap, int notebookWidth,boolean isFromCache,boolean keepAspectRatio,boolean widthStandard) {
        // The flag is stored even when the background already exists, and in that case only the
        // bitmap is replaced.
        this.widthStandard = widthStandard;
        if(pdfBackground == null){
            pdfBackground = new PDFBackground(bitmap, getTransform(), notebookWidth,widthStandard,context);
        } else {
            pdfBackground.setBitmap(bitmap, getTransform(), isFromCache,keepAspectRatio);
        }
        modified = true;
    }
    public void setPDFBackgroundBitmap(Bitmap bitmap, int notebookWidth,boolean isFromCache) {
        // Passes keepAspectRatio as false.
        setPDFBackground(bitmap,notebookWidth,isFromCache,false);
    }
    public void setInitBackground(Bitmap bitmap, int notebookWidth, Context context) {
        this.context = context;
        // Float division; a 1200 by 800 bitmap gives 1.5.
        selfAspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        setPDFBackground(bitmap,notebookWidth,false,true);
    }
    Context context;
    public void setInitBackground(Bitmap bitmap, int notebookWidth, int screenWidth, boolean keepAspectRatio, Context context) {
        this.context = context;
        // Example: with a 1200 by 800 bitmap (1.5), keepAspectRatio false and screenWidth 1080,
        // the width passed on is (int)(1080 * 1.5) = 1620.
        float widthHeight = (float) bitmap.getWidth() / bitmap.getHeight();
        selfAspectRatio = widthHeight;
        if (keepAspectRatio) {
            // keepAspectRatio is also passed as widthStandard, so keeping the ratio selects the
            // width-standard clamping in the canvas-aware setTransform.
            setPDFBackground(bitmap, notebookWidth, false, true,keepAspectRatio);
        } else {
            setPDFBackground(bitmap, (int) (screenWidth * widthHeight), false, true,keepAspectRatio);
        }
    }
    public PDFBackground getPDFBackground(){
        return pdfBackground;
    }
    /**
     * Set a flag indicating this page has been modified since last written to disk.
     */
    public void touch() {
        this.modified = true;
    }

    /**
     * Return {@code true} iff this page has been modified and not yet written to disk.
     *
     * @return {@code true} iff there are unwritten changes to this page.
     */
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

    public void setReadonly(boolean readonly) {
        this.is_readonly = readonly;
        modified = true;
    }

    public void setPaperType(Paper.Type paperType) {
        // Each style setter marks the page modified and forwards the value to the background.
        this.paper_type = paperType;
        this.modified = true;
        this.background.setPaperType(paper_type);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspect_ratio = aspectRatio;
        this.modified = true;
        this.background.setAspectRatio(aspect_ratio);
    }

    // The transformation setters do NOT mark the page as modified.
    // This keeps a simple scroll from actually modifying a page.
    public void setTransform(float offx, float offy, float scale) {
        // The fields are written into the existing Transformation rather than a new one;
        // setTransformApply then hands that object to every item and the background.
        this.transformation.offset_x = offx;
        this.transformation.offset_y = offy;
        this.transformation.scale = scale;
        setTransformApply();
    }

    protected void setTransform(Transformation transformation) {
        // Copies values, not the reference, so later changes to the argument do not reach this
        // page. renderBitmap relies on this to restore a saved copy.
        this.transformation.offset_x = transformation.offset_x;
        this.transformation.offset_y = transformation.offset_y;
        this.transformation.scale = transformation.scale;
        setTransformApply();
    }

    /**
     * Covers all five lists, including sign areas. The background is given its own current bitmap
     * together with the transform.
     */
    private void setTransformApply() {
        for(Stroke stroke: strokes) {
            stroke.setTransform(this.transformation);
        }

        for(GraphicsControlPoint line: lineArt) {
            line.setTransform(transformation);
        }

        for (GraphicsImage image:images) {
            image.setTransform(transformation);
        }
        for (GraphicsEditText text:texts) {
            text.setTransform(transformation);
        }
        for (GraphicsSignArea area:areas) {
            area.setTransform(transformation);
        }
        if(pdfBackground != null){
            pdfBackground.setTransformation(pdfBackground.getBitmap(),transformation);
        }
    }

    public void setTransform(float offx, float offy, float scale, Canvas canvas) {
        // Does nothing without a canvas or a PDF background. context must be non-null here,
        // because the orientation is read from it.
        if(canvas == null) return;
        if(pdfBackground == null){

            return;
        }
        // A zoom below the base scale snaps back to initScale with offsets of 0.
        if (scale < initScale) {
            setTransform(0, 0, initScale);
            return;
        }
        float minX;
        float minY;
        float maxX;
        float maxY;
        Configuration cf = context.getResources().getConfiguration();
        int ori = cf.orientation;
        // Example: initScale 1, scale 2, canvas height 1000 gives minY = 1000 - 2000 = -1000. With
        // a background initial height of 800 (1600 once zoomed), maxY = -((1000 - 800) / 2 * 2) =
        // -200 and minY = -1000 + 200 = -800, so offy is held between -800 and -200.
        if (ori == Configuration.ORIENTATION_LANDSCAPE && Constant.landFullScreen) {
            //lan
            maxX = 0;
            // The horizontal limit is the plain difference of scales; with initScale 1 and scale
            // 2, offx can go down to -1.
            minX = (initScale - scale);
            minY = canvas.getHeight() - (scale / initScale) * canvas.getHeight();
            // 放大后背景高于画布时，纵向的滚动范围要扣除上下留白
            if ((pdfBackground.getBitmapInitHeight() * (scale / initScale)) > canvas.getHeight()) {
                maxY = -(((canvas.getHeight() - pdfBackground.getBitmapInitHeight()) / 2) * (scale / initScale));
                minY = minY - maxY;
            } else {
                maxY = 0;
            }
            // The maximum is applied before the minimum, so when a band is inverted (min above
            // max) the minimum wins.
            if (offx > maxX) offx = maxX;
            if (offx < minX) offx = minX;
            if (offy > maxY) offy = maxY;
            if (offy < minY) offy = minY;
            setTransform(offx, offy, scale);
        } else {
            // Same horizontal and base vertical limits as the landscape branch. Here, however, the
            // half blank margin for a portrait background is not multiplied by the zoom.
            if (widthStandard) {
                maxX = 0;
                minX = (this.initScale - scale);
                minY = canvas.getHeight() - (scale / this.initScale) * canvas.getHeight();
                // 放大后背景高于画布时，纵向的滚动范围要扣除上下留白
                if (pdfBackground != null && (pdfBackground.getBitmapInitHeight() * (scale / this.initScale)) > canvas.getHeight()) {
                    if(!pdfBackground.isLandScape()){
                        maxY = -((canvas.getHeight() - pdfBackground.getBitmapInitHeight()) / 2);
                        minY = minY - maxY;
                    } else {
                        maxY = 0;
                        // Example: initial height 600, zoom 2, canvas height 1000 gives minY =
                        // -(1200 - 1000) = -200 and maxY 0.
                        if(pdfBackground.isLandScape()){
                            minY = -(((pdfBackground.getBitmapInitHeight()) * (scale / this.initScale)) - canvas.getHeight());//(滚动大)-(显示高屏幕高)
                        }
                    }

                } else {
                    maxY = 0;
                }
            } else {
                // Example: canvas width 1080 at zoom 2 gives minX = 1080 - 2160 = -1080. minY
                // comes from the bitmap ratio: initScale 1, scale 2 and ratio 0.5 give 2 - 4 = -2.
                minX = (canvas.getWidth() - (scale / this.initScale) * canvas.getWidth());
                maxX = 0;
                // selfAspectRatio is the width/height of the bitmap given to setInitBackground,
                // and stays 0 until one of them is called.
                minY = (this.initScale / selfAspectRatio) - (scale / selfAspectRatio);
                maxY = 0;
                // When the zoomed background is wider than the canvas, the horizontal band shifts
                // by half the blank width.
                if(pdfBackground != null && (pdfBackground.getBitmapInitWidth() * (scale / this.initScale)) > canvas.getWidth()){
                    maxX = -((canvas.getWidth() - pdfBackground.getBitmapInitWidth()) / 2);
                    minX = minX - maxX;
                }
            }
            if(offx > maxX){
                offx = maxX;
            }
            if (offx < minX) offx = minX;
            if(offy > maxY){
                offy = maxY;
            }
            if (offy < minY) offy = minY;
            setTransform(offx, offy, scale);
        }
    }

    protected void setTransform(Transformation transformation, Canvas canvas) {
        setTransform(transformation.offset_x, transformation.offset_y, transformation.scale, canvas);
    }

    public Transformation getTransform() {
        return this.transformation;
    }

    public void addStroke(Stroke stroke) {
        // New items receive the page's current transform when they are added.
        strokes.add(stroke);
        stroke.setTransform(this.getTransform());
        modified = true;
    }

    /**
     * 返回本页当前的缩放倍数
     */
    public float getPageScale() {
        return transformation.scale;
    }
    public void removeStroke(Stroke stroke) {
        // LinkedList.remove matches with equals. A missing item is ignored, but the page is still
        // marked modified.
        strokes.remove(stroke);
        modified = true;
    }

    public void addLine(GraphicsLine line) {
        lineArt.add(line);
        line.setTransform(this.getTransform());
        modified = true;
    }

    public void removeLine(GraphicsLine line) {
        lineArt.remove(line);
        modified = true;
    }

    public void addImage(GraphicsImage image) {
        System.out.println("走page里面添加图片了");
        images.add(image);
        image.setTransform(this.getTransform());
        modified = true;
    }
    public void addText(GraphicsEditText text) {
        texts.add(text);
        text.setTransform(this.getTransform());
        modified = true;
    }
    public void addArea(GraphicsSignArea area) {
        areas.add(area);
        area.setTransform(this.getTransform());
        modified = true;
    }
    public void removeImage(GraphicsImage image) {
        images.remove(image);
        modified = true;
    }
    public void removeText(GraphicsEditText text) {
        System.out.println("走page里面的删除了");
        texts.remove(text);
        modified = true;
    }
    public void draw(Canvas canvas, RectF clipRect) {
        // Paints the paper pattern and passes false as drawPdfBackground to the background.
        draw(canvas, clipRect, true, false);
    }

    public void draw(Canvas canvas, RectF clipRect, boolean drawBackground, boolean drawPdfBackground) {
        // Paired with restore at the end, so the clip set below does not leak to later drawing on
        // this canvas.
        canvas.save();
        //裁切画布，预览级别可以让图形不至于到处飞
        canvas.clipRect(clipRect);

        //绘制背景格子的话
        if (drawBackground) {
            background.draw(canvas, clipRect, this.transformation);
        } else {
            background.drawEmptyBackground(canvas, clipRect, this.transformation);
        }
        //然后绘制背景图片的话
        if(pdfBackground != null){
            pdfBackground.draw(canvas, clipRect, drawPdfBackground);
        }
        // Sign areas are drawn before, and apart from, the sorted items, so the other graphics
        // paint over them. An area gets its vertical scale only when the background's top offset
        // is non-zero.
        for (GraphicsSignArea area:areas) {
            if(pdfBackground != null){
                int currentTopOFset = pdfBackground.getTop();
                if (currentTopOFset != 0) {
                    area.setVerticalScale(initScale);
                }
                area.setTop(currentTopOFset);
            }

            // Areas whose bounding box is wholly outside the clip are skipped.
            if (canvas.quickReject(area.getBoundingBox(), Canvas.EdgeType.AA)) {
            } else {
                area.initScale = this.initScale;
                area.draw(canvas, clipRect);
            }
        }

        // Sign areas are left out of this merged list.
        List<Graphics> list = new ArrayList<Graphics>();
        list.addAll(images);
        list.addAll(strokes);
        list.addAll(texts);
        list.addAll(lineArt);
        // draw in the order the graphics were added
        Collections.sort(list, new Comparator<Graphics>() {
            @Override
            public int compare(Graphics lhs, Graphics rhs) {
                // Compares millisecond times. Collections.sort is stable, so items with equal
                // times keep the merge order: images, strokes, texts, then line art.
                Date lhsDate = lhs.getAddDate();
                Date rhsDate = rhs.getAddDate();
                if (lhsDate.getTime() > rhsDate.getTime())
                    return 1;
                else if (lhsDate.getTime() < rhsDate.getTime())
                    return -1;
                return 0;
            }
        });

        // With no background, both offsets stay 0 and items are neither shifted nor given a
        // vertical scale.
        int currentTopOFset = 0;
        int currentLeftOFset = 0;
        if (pdfBackground != null) {
            currentTopOFset = pdfBackground.getTop();
            currentLeftOFset = pdfBackground.getLeft();
        }
        for (Graphics graphics : list) {
            if (graphics.tool == Graphics.Tool.IMAGE) {
                GraphicsImage image = (GraphicsImage) graphics;
                if((currentTopOFset != 0 || currentLeftOFset != 0)){
                    // As with areas, the vertical scale is applied only when the background is
                    // offset.
                    image.setVerticalScale(initScale);
                }
                image.setTopAndLeft(currentTopOFset, currentLeftOFset);
                if (canvas.quickReject(image.getBoundingBox(), Canvas.EdgeType.AA)) {
                } else {
                    image.initScale = this.initScale;
                    image.draw(canvas, clipRect);
                }
            } else if (graphics.tool == Graphics.Tool.FOUNTAINPEN) {
                Stroke stroke = (Stroke) graphics;
                if(currentTopOFset != 0 || currentLeftOFset != 0){
                    stroke.setVerticalScale(initScale);
                }
                stroke.setTopAndLeft(currentTopOFset, currentLeftOFset);
                if (canvas.quickReject(stroke.getBoundingBox(), Canvas.EdgeType.AA)) {
                } else {
                    stroke.draw(canvas, clipRect);
                }
            } else if (graphics.tool == Graphics.Tool.TEXT) {
                GraphicsEditText text = (GraphicsEditText) graphics;
            } else if (graphics.tool == Graphics.Tool.LINE) {
                GraphicsLine line = (GraphicsLine) graphics;
                if (canvas.quickReject(clipRect, Canvas.EdgeType.AA)) {
                } else {
                    line.draw(canvas, clipRect);
                }
            }
        }

        canvas.restore();
    }

    public void draw(Canvas canvas) {
        draw(canvas, true);
    }

    public void draw(Canvas canvas, boolean drawBackground) {
        // mRectF is reused. getPageRectF returns this same object, which each call here resets to
        // the canvas bounds.
        mRectF.set(0, 0, canvas.getWidth(), canvas.getHeight());
        draw(canvas, mRectF, drawBackground, true);
    }

    private final RectF mRectF = new RectF();

    public RectF getPageRectF() {
        return mRectF;
    }

    /**
     * Layout: version 1, UUID, tags, paper ordinal, then image count and images, a zero int,
     * readonly, aspect ratio, then texts, strokes and line art (each a count then items), and two
     * zero ints. Sign areas are not written. A reader must follow this exact order. modified is
     * left alone; callers clear it with markAsSaved.
     */
    public void writeToStream(DataOutputStream output) throws IOException {
        output.writeInt(1); // version
        output.writeUTF(uuid.toString());
        tags.write_to_stream(output);
        // The ordinal follows the declaration order of Paper.Type, so reordering that enum changes
        // how saved pages read back.
        output.writeInt(paper_type.ordinal());
        int length = images.size();
        output.writeInt(length);
        for (GraphicsControlPoint segment : images)
            segment.writeToStream(output);
        output.writeInt(0);
        output.writeBoolean(is_readonly);
        output.writeFloat(aspect_ratio);
        output.writeInt(texts.size());
        for (GraphicsEditText editText : texts)
            editText.writeToStream(output);
        output.writeInt(strokes.size());
        for (Stroke stroke : strokes)
            stroke.writeToStream(output);
        output.writeInt(lineArt.size());
        for(GraphicsControlPoint line: lineArt)
            line.writeToStream(output);
        output.writeInt(0);
        output.writeInt(0);
    }

    public void markAsSaved() {
        this.modified = false;
    }

    /**
     * Create a {@code VerticalPage} with the same look and feel as the
     * original.
     *
     * @param previous The original {@code VerticalPage}. Must not be {@code null}.
     * @return A {@code VerticalPage} with the specified style.
     */
    public static VerticalPage emptyWithStyleOf(VerticalPage previous) {
        // The new page has no content; it gets copied tags, the tag manager, the aspect ratio and
        // the transform, with NARROWRULED paper.
        return new VerticalPage(previous, false);
    }

    /**
     * Initialize the "style" of this page from the supplied page: the tag manager,
     * aspect ratio and transformation are copied, the paper type is set to narrow ruled,
     * and the "uuid" and "modified" fields are set to the appropriate values for a new page.
     *
     * @param page The page to copy into this page.
     */
    private void initPageStyle(VerticalPage page) {
        // A fresh UUID keeps the new page distinct from the one it copies.
        this.uuid = UUID.randomUUID();
        this.tagManager = page.tagManager;
        this.setPaperType(Paper.Type.NARROWRULED);
        this.setAspectRatio(page.aspect_ratio);
        this.setTransform(page.transformation);
        // and signal that we need to be written to disk
        this.modified = true;
    }

    public Bitmap renderBitmap(int width, int height, boolean drawBackground) {
        // A copy of the current transform, restored after drawing so the on-screen view is
        // unchanged. The restore does not set modified.
        Transformation t = new Transformation(getTransform());
        // determine a scale factor
        float scale = Math.min(height, (width / aspect_ratio));
        // and set that scale
        setTransform(0.0f, 0.0f, scale);
        // create appropriate bitmap
        Bitmap b = Bitmap.createBitmap((int)Math.rint(aspect_ratio * scale), (int) Math.rint(scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // and render the page
        draw(canvas, drawBackground);
        // reset transform
        setTransform(t);
        return b;
    }

    /**
     * Render all the strokes on this page to the supplied artist.
     *
     * @param artist The artist to render to.
     */
    public void render(Artist artist) {
        // Only strokes are sent to the artist; images, texts, areas and line art are not.
        for (Stroke stroke : strokes)
            stroke.render(artist);
    }

    public File saveBitmap() {
        // Any existing test.png at the root of external storage is deleted, then overwritten with
        // the PDF background bitmap.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "test.png");
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // 以PNG格式输出背景图像数据
            pdfBackground.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            // Errors are only printed; the File is returned in every case, even when writing
            // failed.
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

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

    public static String toUtf8(String str) {
        String result = null;
        try {
            // Encodes to UTF-8 and decodes again. For well-formed text this returns an equal
            // string; null comes back only if UTF-8 is unsupported.
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String unicodeToString(String hex) {
        String hexString = hex.replace("0x", "\\");
        StringBuffer returnStr = new StringBuffer();
        String[] temp = hexString.split("\\\\u");

        for (int i = 1; i < temp.length; i++) {
            returnStr.append((char) Integer.parseInt(temp[i], 16));
        }
        return returnStr.toString();

    }
    /**
     * Holds at most one selected point. Selecting clears the highlight rectangle on the previous
     * point and turns it on for the new one.
     */
    private LinkedList<GraphicsControlPoint> graphicsControlPointsChoose = new LinkedList<>();
    public void setChooseGraphicsPoint(GraphicsControlPoint point) {
        if(graphicsControlPointsChoose != null && graphicsControlPointsChoose.size() > 0){
            graphicsControlPointsChoose.get(0).isDrawRect(false);
        }
        System.out.println("设置选中点了");
        graphicsControlPointsChoose.clear();
        point.isDrawRect(true);
        graphicsControlPointsChoose.add(point);
    }
    public LinkedList<GraphicsControlPoint> getChoosedPoint() {
        return graphicsControlPointsChoose;
    }
    public void clearChoosedPoint() {
        if(graphicsControlPointsChoose != null && graphicsControlPointsChoose.size() > 0){
            graphicsControlPointsChoose.get(0).isDrawRect(false);
        }
        graphicsControlPointsChoose.clear();
    }
    /**
     * Starts at -1; nothing in this class reads or changes it.
     */
    public float textScale = -1;
}
