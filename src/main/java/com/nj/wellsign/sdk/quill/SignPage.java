/*
 * Holds one page's annotation elements: fountain-pen strokes, mark pens, images, texts, rectangle
 * and oval shapes, curves and a stroke preview bitmap. It also holds one pan/zoom ViewTransform,
 * which is pushed to the elements whenever it changes and to each element as it is added. The draw
 * methods merge the element lists into one list sorted by date, so older items are painted first
 * and newer ones on top; clampView limits panning to bounds that depend on orientation, the
 * vertical flag and the image layer's size. exportToDocument writes texts, images, curve data,
 * strokes and shapes into a MuPDF Document, then clears the strokes and transient items. The class
 * also builds SignInfo position records and a half-size stroke preview, and the dirty and loaded
 * flags control when strokes are re-projected and re-rendered.
 */
package com.nj.wellsign.sdk.quill;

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
import android.util.Log;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Path;
import com.artifex.mupdf.fitz.Point;
import com.artifex.mupdf.fitz.android.AndroidImage;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.DateUtil;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.sdk.core.addsign.FloatPoint;
import com.nj.wellsign.sdk.core.bean.Image2Json;
import com.nj.wellsign.sdk.core.bean.RectX;
import com.nj.wellsign.sdk.core.bean.SignStrokeToServer;
import com.nj.wellsign.sdk.core.bean.SignUser;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.quill.draw.ImageLayer;
import com.nj.wellsign.sdk.quill.draw.PenSettings;
import com.nj.wellsign.sdk.quill.draw.render.RenderSource;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignPage {
    /**
     * Returns the random UUID set in the constructor; copyFrom gives each copy a new UUID of its
     * own instead of the base page's.
     */
    public UUID getId() {
        return uuid;
    }

    protected boolean editable = false;
    protected PenSettings.LineStyle  lineStyle = PenSettings.LineStyle.RULED;
    protected UUID uuid;//页的ID
    /**
     * Starts at the first configured scale level and reaches penConfig through setScale in the
     * constructor.
     */
    public float scale = PenSettings.ScaleLevel.LEVELS[0].value;
    /**
     * setPanZoom and setTransform change this object in place rather than replacing it;
     * applyTransform then hands it to each element after each change.
     */
    public ViewTransform transform = new ViewTransform();

    private boolean modified;

    public boolean isLocked() {
        return locked;
    }

    private boolean locked;

    /**
     * Once true, updateStrokePoints returns at once; that method sets it in its finally block, so
     * it becomes true even when the projection fails or no document is given.
     */
    public boolean loaded;
    /**
     * Set by updateStrokePoints when a restored stroke is re-projected; renderPreview does nothing
     * while it is false and clears it just before drawing.
     */
    public boolean dirty;
    /** How many pen strokes and mark pens the page held when they were last stored. */
    private int fountainCount;
    private int markPenCount;

    public int getFountainCount() {
        return fountainCount;
    }

    /**
     * Only stores the count; nothing in this class compares it with the size of the strokes list.
     */
    public void updateFountainCount(int count) {
        fountainCount = count;
    }

    public int getMarkPenCount() {
        return markPenCount;
    }

    public void updateMarkPenCount(int count) {
        markPenCount = count;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    private int pageIndex;

    public float getScale(){
        return  scale;
    }

    /**
     * Base zoom of the page. clampView treats it as the smallest allowed zoom and divides by it,
     * and draw(Canvas) passes it to images as pageZoom.
     */
    private float zoom;

    public float getZoom() {
        return zoom;
    }

    public int getPageIndex(){
        return  pageIndex;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Stored for callers only; setBitmap takes its own orientation argument and does not read this
     * field.
     */
    private int orientation;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Receives the line style and scale through setLineStyle and setScale, so both stay in step
     * with the fields of the same names.
     */
    private final PenSettings.PenConfig penConfig = new PenSettings.PenConfig();
    /**
     * The element lists are public and final, so callers can change them directly; the add methods
     * below also give each new element the current transform.
     */
    public final LinkedList<ImageItem2> images = new LinkedList<>();

    public final LinkedList<FountainPenStroke> strokes = new LinkedList<>();
    public final LinkedList<TextAnnotation> texts = new LinkedList<>();
    public final LinkedList<RectOvalShape> shapes = new LinkedList<>();
    public final LinkedList<MarkPenStroke> markPens = new LinkedList<>();
    public final LinkedList<CurveLine> beziers = new LinkedList<>();

    /**
     * Set to true only by setBitmapWithContext, and nothing shown here sets it back; it selects
     * the second branch of clampView.
     */
    private boolean vertical;

    public boolean isVertical() {
        return vertical;
    }

    /**
     * Created on the first setBitmap call and reused afterwards; clampView does nothing until it
     * exists.
     */
    private ImageLayer imageLayer;

    public ImageLayer getImageLayer() {
        return imageLayer;
    }

    /**
     * Built from the render source in the public constructor and copied from the base page in the
     * private one.
     */
    public final RenderSource.PageRenderer pageRenderer;

    public LinkedList<FountainPenStroke> getStrokes(){
        return  strokes;
    }

    private RenderSource source;
    /**
     * Bitmap of all strokes made by renderPreview; drawWithPreview and drawImagesAndTexts paint
     * it, and clearTransientItems drops it.
     */
    public PreviewImage preview;

    public ViewTransform getTransform(){
       return transform;
    }

    /**
     * Counts texts, images, strokes and shapes, while isEmpty checks strokes, beziers, images and
     * texts. A page holding only shapes therefore has items and is still empty, and mark pens
     * count for neither.
     */
    public boolean hasItems(){
        return texts.size()>0 || images.size()>0 || strokes.size()>0 || shapes.size()>0;
    }

    public boolean isEmpty(){
        return  strokes.isEmpty() && beziers.isEmpty() && images.isEmpty() && texts.isEmpty();
    }

    /**
     * Leaves strokes, shapes and mark pens in place; exportToDocument calls this right after
     * clearStrokes.
     */
    public void clearTransientItems(){
        texts.clear();
        images.clear();
        beziers.clear();
        preview = null;
    }

    public void clearStrokes(){
        if (strokes != null) {
            strokes.clear();
        }
    }

    /**
     * The copy shares the base page's render source and gets a copied renderer, the base page's
     * scale and transform values and the NARROWRULED line style, but none of its element lists.
     */
    public static SignPage copyOf(SignPage base) {
        return new SignPage(base, false);
    }

    /**
     * pageRenderer is final, so it is assigned here in the constructor; copyFrom sets the
     * remaining state.
     */
    private SignPage(final SignPage base, boolean copyStrokes) {
        pageRenderer = base.pageRenderer.copy();
        copyFrom(base);
    }

    /**
     * setTransform copies the three transform values into this page's own transform object, so
     * later pans on either page do not move the other.
     */
    private void copyFrom(SignPage base) {
        uuid = UUID.randomUUID();
        source = base.source;
        setLineStyle(PenSettings.LineStyle.NARROWRULED);
        setScale(base.scale);
        setTransform(base.transform);
    }

    public void setZoom(float zoom){
        this.zoom = zoom;
    }

    /**
     * The setters are called with the fields' own starting values so that penConfig receives them.
     * setTransform with its own transform copies the values onto themselves and, with no elements
     * yet, changes nothing else.
     */
    public SignPage(RenderSource source){
        uuid = UUID.randomUUID();
        Log.e("新建",uuid.toString());
        this.source = source;
        pageRenderer = this.source.createRenderer();
        setLineStyle(lineStyle);
        setScale(scale);
        setTransform(transform);
    }

    /**
     * Set only by setBitmapWithContext. clampView reads its configuration as soon as an image
     * layer exists, so it expects this field to be set by then.
     */
    Context context;

    /**
     * The first call builds the ImageLayer from the orientation and context and ignores loadText
     * and vertical. Later calls reuse the layer and pass loadText and vertical instead, so
     * orientation only matters on the first call.
     */
    public void setBitmap(Bitmap bm, int orientation, boolean loadText, boolean vertical){
        if(imageLayer == null){
          imageLayer = new ImageLayer(bm,getTransform(),orientation,context);
        }else {
            imageLayer.setBitmap(bm, getTransform(), loadText, vertical);
        }
    }

    /**
     * Passes keepSize in the loadText position, with vertical false.
     */
    public void setBitmapKeepSize(Bitmap bm, int orientation, boolean keepSize){
        setBitmap(bm, orientation, keepSize, false);
    }

    /**
     * Context and the vertical flag are set before setBitmap so that a first call builds the layer
     * with this context.
     */
    public void setBitmapWithContext(Bitmap bm,int orientation,Context context){
        this.context = context;
        this.vertical = true;
        setBitmap(bm, orientation, false, true);
    }

    /**
     * Draws nothing; only clamps the given transform's pan and zoom against the canvas size, which
     * pushes the result to every element.
     */
    protected void drawWithTransform(ViewTransform t, Canvas canvas) {
        clampView(t.panX, t.panY, t.zoom, canvas);
    }

    public void setLineStyle(PenSettings.LineStyle l){
        lineStyle = l;
        penConfig.setLineStyle(l);
    }

    public void setScale(float s){
        scale = s;
        penConfig.setScale(s);
    }

    /**
     * Writes into the page's transform object and then pushes it to the elements and the image
     * layer; clampView commits its result only through this method.
     */
    public void setPanZoom(float panX, float panY, float zoom)
    {
        transform.panX = panX;
        transform.panY = panY;
        transform.zoom = zoom;
        applyTransform();
    }

    /**
     * Covers strokes, curves, images, texts, shapes and the image layer; mark pens get the
     * transform only when addMarkPen adds them.
     */
    private void applyTransform() {
        for (final FountainPenStroke dp : strokes)
        {
            dp.setTransform(transform);
        }
        for (final RotatableSelection np : beziers)
        {
            np.setTransform(transform);
        }
        for (final ImageItem2 ni : images)
        {
            ni.setTransform(transform);
        }
        for (final TextAnnotation bi : texts)
        {
            bi.setTransform(transform);
        }

        for (RectOvalShape shape : shapes){
            shape.setTransform(transform);
        }
        if(imageLayer != null){
            // The layer recomputes its placement from the bitmap it already holds.
            imageLayer.updateTransform(imageLayer.getBitmap(),transform);
        }
    }

    /**
     * Copies the values instead of keeping the caller's object, so later changes to either one do
     * not affect the other.
     */
    protected void setTransform(ViewTransform newTransform) {
        transform.panX = newTransform.panX;
        transform.panY = newTransform.panY;
        transform.zoom = newTransform.zoom;
        applyTransform();
    }

    public void clearZoom(){

    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The area of a page that we want to be visible */
    private final RectF pageRect = new RectF();

    /**
     * Keeps the pan inside limits that depend on the zoom ratio zoom/this.zoom; each branch
     * computes min and max for x and y, clamps panX and panY into them and commits them through
     * setPanZoom. It needs a canvas, an image layer and a set context.
     */
    public void clampView(float panX, float panY, float zoom, Canvas canvas) {

        if(canvas==null) return;
        if(imageLayer == null) return;
        // A zoom below the base zoom is not clamped but replaced: the view snaps back to pan (0,0)
        // at the base zoom.
        if(zoom < this.zoom) {
            setPanZoom(0f, 0f, this.zoom);
            return;
        }

        // Landscape branch, used when the device is in landscape and AppConfig allows it.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig.landscapeEnabled)
        {
            float xMin = this.zoom - zoom;
            float xMax = 0;
            float yMax = 0;
            // yMin is how far the scaled content can move up. For example, with base zoom 1, zoom
            // 1.5 and a canvas height of 1000 it is 1000 - 1.5*1000 = -500.
            float yMin = canvas.getHeight() - zoom / this.zoom * canvas.getHeight();
            // When the scaled layer is taller than the canvas, the limits move by half the height
            // gap, scaled by the ratio. With a layer height of 800 (1200 after scaling): yMax =
            // -((1000-800)/2)*1.5 = -150 and yMin = -500 + 150 = -350, so panY stays in [-350,
            // -150].
            if(imageLayer.getHeight()*(zoom/this.zoom)>canvas.getHeight()){
                yMax = -((canvas.getHeight() - imageLayer.getHeight())/2)*(zoom/this.zoom);
                yMin = yMin - yMax;
            }
            if (panX > xMax) panX = xMax;
            if (panX < xMin) panX = xMin;

            if (panY > yMax) panY = yMax;
            if (panY < yMin) panY = yMin;
            setPanZoom(panX, panY, zoom);
        } else if(vertical) {
            float xMin = this.zoom - zoom;
            float xMax = 0;
            float yMax = 0;
            float yMin = canvas.getHeight() - zoom / this.zoom * canvas.getHeight();
            // With base zoom 1, zoom 2 and canvas height 1000, yMin starts at -1000. A layer
            // height of 800 scales to 1600, which is taller than the canvas, so this case applies.
            if(imageLayer !=null && imageLayer.getHeight()*(zoom/this.zoom)>canvas.getHeight()){

                // Outside fit mode the half height gap is not scaled: yMax = -((1000-800)/2) =
                // -100 and yMin = -1000 + 100 = -900.
                if(!imageLayer.isFitMode()) {
                    yMax = -((canvas.getHeight() - imageLayer.getHeight()) / 2);
                    yMin = yMin - yMax;
                }else{
                    // In fit mode the pan may run from 0 down to the scaled overflow: yMin =
                    // -(1600 - 1000) = -600 and yMax = 0.
                    xMax = 0;
                    if(imageLayer.isFitMode()) {
                        yMin = -(imageLayer.getHeight()*(zoom/this.zoom) - canvas.getHeight());
                        yMax = 0;
                    }
                }
            }
            if (panX > xMax) panX = xMax;
            if (panX < xMin) panX = xMin;

            if (panY > yMax) panY = yMax;
            if (panY < yMin) panY = yMin;
            setPanZoom(panX, panY, zoom);
        } else {
            // Default branch, which limits x by width. With base zoom 1, zoom 2 and canvas width
            // 1000, xMin = 1000 - 2000 = -1000.
            float xMin = canvas.getWidth() - zoom / this.zoom * canvas.getWidth();
            float xMax = 0;
            float yMax = 0;
            float yMin = this.zoom / baseScale - zoom / baseScale;
            // If the scaled layer is wider than the canvas, for example a width of 700 (1400
            // scaled), then xMax = -((1000-700)/2) = -150 and xMin = -1000 + 150 = -850.
            if(this.imageLayer!=null && this.imageLayer.getWidth()*(zoom/this.zoom)>canvas.getWidth()){
                xMax = -((canvas.getWidth() - this.imageLayer.getWidth())/2);
                xMin = xMin - xMax;
            }
            if (panX > xMax) panX = xMax;
            if (panX < xMin) panX = xMin;

            if (panY > yMax) panY = yMax;
            if (panY < yMin) panY = yMin;
            setPanZoom(panX, panY, zoom);
        }
    }

    private float baseScale = 0;

    public void removeImage(ImageItem2 image) {
        images.remove(image);
    }

    public void removeText(TextAnnotation text) {
        System.out.println("走page里面的删除了");
        texts.remove(text);
    }

    public void removeShape(RectOvalShape shape){
        shapes.remove(shape);
    }

    /**
     * Like the other add methods, gives the new element the page's current transform so it lines
     * up with what is already on the page.
     */
    public void addShape(RectOvalShape shape) {
        Log.w("Page", "走page里面添加图形");
        shapes.add(shape);
        shape.setTransform(getTransform());
    }

    public void addImage(ImageItem2 image) {
        System.out.println("走page里面添加图片了");
        images.add(image);
        image.setTransform(getTransform());
    }

    public void addText(TextAnnotation text) {
        texts.add(text);
        text.setTransform(getTransform());
    }

    /**
     * A null stroke is ignored here and in addMarkPen, while addImage, addText and addShape do not
     * check for null.
     */
    public void addStroke(FountainPenStroke dp) {
        if(dp!=null) {
            strokes.add(dp);
            dp.setTransform(getTransform());
        }
    }

    public void addMarkPen(MarkPenStroke mp) {
        if(null!=mp) {
            markPens.add(mp);
            mp.setTransform(getTransform());
        }
    }
    /**
     * Only the list entry is removed; redrawing the affected area is left to the caller.
     */
    public void removeStroke(FountainPenStroke dp, Canvas canvas, DV_PageView view){

            strokes.remove(dp);

    }
    public void removeMarkPen(MarkPenStroke mp, Canvas canvas, DV_PageView view){

            markPens.remove(mp);

    }

    public void addBezier(CurveLine np) {
        beziers.add(np);
        np.setTransform(getTransform());
    }

    /** Orders page elements from the oldest to the newest. */
    private static final Comparator<BaseStroke> DATE_ORDER = new Comparator<BaseStroke>() {
        // Compares millisecond times, and equal times return 0. Collections.sort is stable, so
        // items with the same date keep the order in which their lists were appended.
        @Override
        public int compare(BaseStroke first, BaseStroke second) {
            Date firstDate = first.getDate();
            Date secondDate = second.getDate();
            if (firstDate.getTime() > secondDate.getTime()) {
                return 1;
            }
            if (firstDate.getTime() < secondDate.getTime()) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Paints images, texts, shapes, mark pens and the preview but not the fountain-pen strokes;
     * renderPreview has already drawn the strokes into the preview bitmap.
     */
    void drawWithPreview(Canvas canvas, DV_PageView pageView) {
        Rect viewRect = pageView.mRect;
        // The view rectangle is copied into pageRect, which each element receives as the visible
        // page area.
        pageRect.set(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
        canvas.save();
        List<BaseStroke> baseStrokes = new ArrayList<>();
        baseStrokes.addAll(images);
        baseStrokes.addAll(texts);
        baseStrokes.addAll(shapes);
        baseStrokes.addAll(markPens);
        if (null != preview) {
            baseStrokes.add(preview);
        }
        // The preview takes the date of the newest stroke, so it sorts among the other elements at
        // the point where that stroke would have been drawn.
        Collections.sort(baseStrokes, DATE_ORDER);

        for (BaseStroke be : baseStrokes) {
            if (be.type == BaseStroke.ElementConfig.IMAGE) {
                RotatableSelection image = (RotatableSelection) be;
                image.pageView = pageView;
                // quickReject skips any element whose bounds lie wholly outside the current clip,
                // so off-screen items cost nothing to draw.
                if (!canvas.quickReject(image.getBounds(), Canvas.EdgeType.AA)) {
                    image.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.BEZIER2IMAGE) {
                ((PreviewImage) be).draw(canvas);
            } else if (be.type == BaseStroke.ElementConfig.TEXT) {
                TextAnnotation text = (TextAnnotation) be;
                text.pageView = pageView;
                if (!canvas.quickReject(text.getBounds(), Canvas.EdgeType.AA)) {
                    text.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.SHAPE) {
                RectOvalShape shape = (RectOvalShape) be;
                shape.pageView = pageView;
                if (!canvas.quickReject(shape.getBounds(), Canvas.EdgeType.AA)) {
                    shape.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.MARKPEN) {
                MarkPenStroke markPen = (MarkPenStroke) be;
                markPen.pageView = pageView;
                if (!canvas.quickReject(markPen.getBounds(), Canvas.EdgeType.AA)) {
                    markPen.draw(canvas, pageRect);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Draws the objects returned by toBaseStroke and text.copy rather than the list entries, in
     * the same date order as DATE_ORDER. No culling is done: images use draw(canvas), the preview
     * bitmap is drawn at (0,0) and texts use drawContent.
     */
    void drawImagesAndTexts(Canvas canvas, DV_PageView pageView) {
        List<BaseStroke> baseStrokes = new ArrayList<>();
        if(null!=preview)
        {
            baseStrokes.add(preview);
        }

        for (ImageItem2 image : images) {
            baseStrokes.add(image.toBaseStroke());
        }

        for (TextAnnotation text : texts) {
            baseStrokes.add(text.copy());
        }

        Collections.sort(baseStrokes, new Comparator<BaseStroke>() {
            @Override
            public int compare(BaseStroke map, BaseStroke map2) {
                Date ma1 = map.getDate();
                Date ma2 = map2.getDate();
                if (ma1.getTime() > ma2.getTime()) {
                    return 1;
                } else if (ma1.getTime() < ma2.getTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        for (BaseStroke be : baseStrokes) {
            if (be.type == BaseStroke.ElementConfig.IMAGE) {
                ImageItem2 image = (ImageItem2) be;
                image.pageView = pageView;
                image.draw(canvas);
            } else if (be.type == BaseStroke.ElementConfig.BEZIER2IMAGE){
                PreviewImage preview = (PreviewImage) be;
                canvas.drawBitmap(preview.getBitmap(),0,0,null);
            }else if(be.type == BaseStroke.ElementConfig.TEXT){
                TextAnnotation text = (TextAnnotation)be;
                text.pageView = pageView;
                text.drawContent(canvas);
            }
        }
    }

    /** Clears the given region and redraws every element that intersects it. */
    public void draw(Canvas canvas, DV_PageView pageView, RectF region) {
        // A null pageView is allowed here: pageRect then keeps whatever value the last draw call
        // set.
        if (pageView != null) {
            Rect viewRect = pageView.mRect;
            pageRect.set(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
        }
        canvas.save();
        // Clipping first means the CLEAR fill below wipes only the region to transparent before
        // the elements that touch it are redrawn.
        canvas.clipRect(region);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        List<BaseStroke> baseStrokes = new ArrayList<>();
        baseStrokes.addAll(images);
        baseStrokes.addAll(strokes);
        baseStrokes.addAll(texts);
        baseStrokes.addAll(markPens);
        baseStrokes.addAll(shapes);
        Collections.sort(baseStrokes, DATE_ORDER);

        for (BaseStroke be : baseStrokes) {
            if (be.type == BaseStroke.ElementConfig.IMAGE) {
                RotatableSelection image = (RotatableSelection) be;
                image.pageView = pageView;
                // Images, strokes, texts and mark pens test their bounds against the region
                // directly; shapes use quickReject, which works against the clip set above.
                if (image.getBounds().intersects(region.left, region.top, region.right, region.bottom)) {
                    image.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.FOUNTAINPEN) {
                FountainPenStroke stroke = (FountainPenStroke) be;
                if (stroke.getBounds().intersects(region.left, region.top, region.right, region.bottom)) {
                    stroke.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.TEXT) {
                TextAnnotation text = (TextAnnotation) be;
                text.pageView = pageView;
                if (text.getBounds().intersects(region.left, region.top, region.right, region.bottom)) {
                    text.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.MARKPEN) {
                MarkPenStroke markPen = (MarkPenStroke) be;
                markPen.pageView = pageView;
                if (markPen.getBounds().intersects(region.left, region.top, region.right, region.bottom)) {
                    markPen.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.SHAPE) {
                RectOvalShape shape = (RectOvalShape) be;
                shape.pageView = pageView;
                if (!canvas.quickReject(shape.getBounds(), Canvas.EdgeType.AA)) {
                    shape.draw(canvas, pageRect);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Full redraw over whatever the canvas already holds, with nothing cleared; unlike the region
     * draw, mark pens are not given the page view here.
     */
    public void draw(Canvas canvas, DV_PageView pageView) {
        Rect viewRect = pageView.mRect;
        pageRect.set(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
        canvas.save();
        List<BaseStroke> baseStrokes = new ArrayList<>();
        baseStrokes.addAll(images);
        baseStrokes.addAll(strokes);
        baseStrokes.addAll(texts);
        baseStrokes.addAll(shapes);
        baseStrokes.addAll(markPens);
        Collections.sort(baseStrokes, DATE_ORDER);

        for (BaseStroke be : baseStrokes) {
            if (be.type == BaseStroke.ElementConfig.IMAGE) {
                RotatableSelection image = (RotatableSelection) be;
                image.pageView = pageView;
                if (!canvas.quickReject(image.getBounds(), Canvas.EdgeType.AA)) {
                    image.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.FOUNTAINPEN) {
                FountainPenStroke stroke = (FountainPenStroke) be;
                if (!canvas.quickReject(stroke.getBounds(), Canvas.EdgeType.AA)) {
                    stroke.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.MARKPEN) {
                MarkPenStroke markPen = (MarkPenStroke) be;
                if (!canvas.quickReject(markPen.getBounds(), Canvas.EdgeType.AA)) {
                    markPen.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.TEXT) {
                TextAnnotation text = (TextAnnotation) be;
                text.pageView = pageView;
                if (!canvas.quickReject(text.getBounds(), Canvas.EdgeType.AA)) {
                    text.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.SHAPE) {
                RectOvalShape shape = (RectOvalShape) be;
                shape.pageView = pageView;
                if (!canvas.quickReject(shape.getBounds(), Canvas.EdgeType.AA)) {
                    shape.draw(canvas, pageRect);
                }
            }
        }
        canvas.restore();
    }

    /** Draws the page elements over the whole canvas, without a page view. */
    public void draw(Canvas canvas) {
        // With no page view, the whole canvas is the visible page area.
        pageRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.save();
        List<BaseStroke> baseStrokes = new ArrayList<>();
        baseStrokes.addAll(images);
        baseStrokes.addAll(strokes);
        baseStrokes.addAll(texts);
        baseStrokes.addAll(shapes);
        baseStrokes.addAll(markPens);
        Collections.sort(baseStrokes, DATE_ORDER);

        for (BaseStroke be : baseStrokes) {
            // Only images, strokes, shapes and mark pens have branches here, so texts are gathered
            // and sorted but not painted.
            if (be.type == BaseStroke.ElementConfig.IMAGE) {
                RotatableSelection image = (RotatableSelection) be;
                if (!canvas.quickReject(image.getBounds(), Canvas.EdgeType.AA)) {
                    // With no page view, images take the page's base zoom instead.
                    image.pageZoom = zoom;
                    image.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.FOUNTAINPEN) {
                FountainPenStroke stroke = (FountainPenStroke) be;
                if (!canvas.quickReject(stroke.getBounds(), Canvas.EdgeType.AA)) {
                    stroke.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.SHAPE) {
                RectOvalShape shape = (RectOvalShape) be;
                if (!canvas.quickReject(shape.getBounds(), Canvas.EdgeType.AA)) {
                    shape.draw(canvas, pageRect);
                }
            } else if (be.type == BaseStroke.ElementConfig.MARKPEN) {
                MarkPenStroke markPen = (MarkPenStroke) be;
                if (!canvas.quickReject(markPen.getBounds(), Canvas.EdgeType.AA)) {
                    markPen.draw(canvas, pageRect);
                }
            }
        }
        canvas.restore();
    }


    /**
     * Texts and then images are written in list order: an image without a jsonPath goes in as a
     * raster, and one with a jsonPath as vector curves rebuilt from its data. Strokes and shapes
     * follow. Strokes, texts, images, curves and the preview are then cleared, while shapes and
     * mark pens stay in their lists.
     */
    public void exportToDocument(Document document,Page page,DV_DocViewer pageView,int pageNumber){
        List<RotatableSelection> elements = new ArrayList<>();
        elements.addAll(texts);
        elements.addAll(images);
        // Passed on to the text and image writers, which take each element's y from it (pageHeight
        // - y).
        float pdfHeight =  page.getPdfHeight();
        for(RotatableSelection el:elements){
            if(el instanceof ImageItem2){
                ImageItem2 ni = (ImageItem2)el;
                if(StringUtils.isEmpty(ni.jsonPath)){
                    addImageToDocument(document,pageNumber,pdfHeight,ni);
                }else{
                    addStrokesFromData(document,pageView,pageNumber,ni,page);
                }
            }else if(el instanceof TextAnnotation){
                addTextToDocument(document,pageNumber,pdfHeight,el);
            }
        }
        addStrokesToDocument(document,pageNumber,page);
        addShapesToDocument(document,pageNumber,page);
        this.clearStrokes();
        this.clearTransientItems();
    }

    /**
     * Corners are passed straight through as left, top, right and bottom, without the y flip used
     * for texts and images, and the stroke width is cut to an int.
     */
    private void addShapesToDocument(Document document, int pageNumber, Page page){
        for(RectOvalShape shape:shapes){
            float p1x = shape.topLeft.point.x;//left
            float p1y = shape.topLeft.point.y;//top
            float p2x = shape.bottomRight.point.x;//right
            float p2y = shape.bottomRight.point.y;//bottom
            com.artifex.mupdf.fitz.Rect mr = new com.artifex.mupdf.fitz.Rect(p1x,p1y,p2x,p2y);
            // shape type 1 is an oval, everything else a rectangle
            if(shape.getShapeType() == 1){
                document.HQAddOval(pageNumber,mr,(int)shape.getDocStrokeWidth(),shape.getShapeColor());
            }else{
                document.HQAddRectangle(pageNumber,mr,(int)shape.getDocStrokeWidth(),shape.getShapeColor());
            }
        }
    }

    /**
     * Groups strokes by pen color into buckets of at most 100 and then writes each stroke as its
     * own path. For example, 250 strokes of one color give buckets of 100, 100 and 50; exactly 100
     * strokes leave an empty trailing bucket, which the size check skips. HashMap gives no set
     * order for its values, so colors can come out in any order, while the strokes of one color
     * keep their list order.
     */
    private void addStrokesToDocument(Document document, int pageNumber, Page page){

        HashMap<Integer, List<List<FountainPenStroke>>> strokeMap = new HashMap<>();
        for(FountainPenStroke stroke : strokes){
            int penColor = stroke.penColor;
            List<List<FountainPenStroke>> colorLists = strokeMap.get(penColor);
            if(colorLists == null){
                colorLists = new ArrayList<>();
                List<FountainPenStroke> firstStrokes = new ArrayList<>();
                firstStrokes.add(stroke);
                colorLists.add(firstStrokes);
            }else{
                List<FountainPenStroke> strokeList =  colorLists.get(colorLists.size()-1);
                strokeList.add(stroke);
                if(strokeList.size()>=100){
                    colorLists.add(new ArrayList<FountainPenStroke>());
                }
            }
            strokeMap.put(penColor,colorLists);
        }
        Collection<List<List<FountainPenStroke>>> vs = strokeMap.values();
        Iterator<List<List<FountainPenStroke>>> it = vs.iterator();
        while (it.hasNext()) {
            List<List<FountainPenStroke>> nowList = it.next();
            for(List<FountainPenStroke> buck:nowList){
                if(buck != null && buck.size()>0){
                    for(FountainPenStroke stroke:buck){
                        document.addPath(stroke.toMupdfPath(page),pageNumber,stroke.penColor,1);
                    }
                }
            }
        }
        // Each exported stroke is flagged; the list itself is emptied afterwards by
        // exportToDocument.
        for(int i=0;i<strokes.size();i++){
            strokes.get(i).exported = true;
        }
    }

    /**
     * 由data开始画笔迹
     */
    private void addStrokesFromData(Document document, DV_DocViewer pageView, int pageNumber, ImageItem2 imageBorn, Page page){
        String jsonPath = imageBorn.jsonPath;
        List<CurveLine> curveLineList = new LinkedList<>();

        try {

            //如果已导出状态,根据导出后的数据
            List<SignStrokeToServer> strokeToServers = imageBorn.getSignStrokes();
            // Curves come from the image's stored stroke data when it is flagged exported and that
            // data exists; otherwise they are parsed from the JSON file at jsonPath.
            if(imageBorn.exported && strokeToServers != null) {
                CurveLine cu = null;
                for(SignStrokeToServer server:strokeToServers){
                    // Strips "0x" and "#" and reads the first six hex digits as red, green and
                    // blue, so "#FF8000" gives 255, 128, 0. A string shorter than six characters
                    // throws StringIndexOutOfBoundsException, which the JSONException handler does
                    // not catch.
                    String ms = server.getC().replaceAll("0x","");
                    ms = ms.replaceAll("#","");
                    String msu =ms.substring(0,2);
                    String msl =ms.substring(2,4);
                    String msr =ms.substring(4,6);
                    int strokeColor = Color.rgb(Integer.parseInt(msu, 16), Integer.parseInt(msl, 16), Integer.parseInt(msr, 16));//设置颜色
                    // Each entry holds five point lists that supply 2, 6, 6, 6 and 4 values, 24
                    // coordinates in all, the same count as the twelve mapped points built in the
                    // file branch.
                    List<List<List<Float>>> points = server.getG();
                    for(List<List<Float>> pointArray:points){
                        List<Float> point0 = pointArray.get(0);
                        List<Float> point1 = pointArray.get(1);
                        List<Float> point2 = pointArray.get(2);
                        List<Float> point3 = pointArray.get(3);
                        List<Float> point4 = pointArray.get(4);

                        cu = new CurveLine(point0.get(0), point0.get(1),
                                point1.get(0), point1.get(1), point1.get(2), point1.get(3),point1.get(4),point1.get(5),
                                point2.get(0), point2.get(1), point2.get(2), point2.get(3),point2.get(4),point2.get(5),
                                point3.get(0), point3.get(1), point3.get(2), point3.get(3),point3.get(4),point3.get(5),
                                point4.get(0), point4.get(1), point4.get(2), point4.get(3),1,strokeColor,1);
                        boolean plus = imageBorn.flipped;
                        curveLineList.add(cu);
                    }

                }
            } else {
                // Lines are joined without separators into one string. If reading fails, the error
                // is printed and the string stays empty, so new JSONObject then throws a
                // JSONException, which is caught at the end of the method.
                File jsonFile = new File(jsonPath);
                StringBuffer result = new StringBuffer();
                try {
                    BufferedReader br = new BufferedReader(new FileReader(jsonFile));// 构造一个BufferedReader类来读取文件
                    String s = null;
                    while ((s = br.readLine()) != null) {// 使用readLine方法，一次读一行
                        result.append(s);
                    }
                    br.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    System.out.println("读取文件发生异常:" + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("读取文件发生异常：" + e.toString());
                }
                AppConfig.applyPage(page);
                JSONObject object = null;
                object = new JSONObject(result.toString());
                JSONArray mainArray = object.getJSONArray("lineArray");
                //读取字母的bornRect,bornRect与直线点的位置相关系
                String bornRectString = object.optString("bornRectSize");
                String[] str = bornRectString.split(",");

                float bornRectWidth = Float.parseFloat(str[0]);
                float bornRectHeight = Float.parseFloat(str[1]);

                // Scales from the bornRect size to the image's on-screen size; a display height of
                // 200 with a bornRect height of 400 gives 0.5, and that one factor is applied to
                // both x and y.
                float rate = imageBorn.getDisplayHeight() / bornRectHeight;

                //由于是图片需要考虑图片旋转的角度
                CurveLine cu = null;
                Matrix m = new Matrix();
                // Rotates about the bornRect center by the image's rotation in degrees; the
                // rotation is applied to the raw points before they are scaled by rate.
                m.setRotate(imageBorn.rotation, bornRectWidth / 2, bornRectHeight / 2);

                for (int a = 0; a < mainArray.length(); a++) {
                    JSONObject childArray = mainArray.optJSONObject(a);
                    JSONArray strokeArray = childArray.optJSONArray("gridArray");//取出每一根线
                    String ms = childArray.optString("color");//线条颜色
                    ms = ms.replaceAll("0x","");
                    ms = ms.replaceAll("#","");
                    String msu =ms.substring(0,2);
                    String msl =ms.substring(2,4);
                    String msr =ms.substring(4,6);
                    int strokeColor = Color.rgb(Integer.parseInt(msu, 16), Integer.parseInt(msl, 16), Integer.parseInt(msr, 16));//设置颜色
                    for (int i = 0; i < strokeArray.length(); i++) {
                        List<FloatPoint> ps1 = new ArrayList<>();
                        // Each entry is a string of "(x,y)" pairs. "(1,2)(3,4)" splits on ")" into
                        // "(1,2" and "(3,4", and removing "(" leaves "1,2" and "3,4" to parse.
                        String[] gas = strokeArray.getString(i).split("[)]");
                        for (int j = 0; j < gas.length; j++) {
                            gas[j] = gas[j].replace("(", "");
                            String[] ss = gas[j].split(",");
                            PointF pf = new PointF(Float.parseFloat(ss[0]), Float.parseFloat(ss[1]));
                            FloatPoint xy = new FloatPoint(pf.x, pf.y);
                            ps1.add(xy);
                        }
                        // Exactly the first twelve points are used; a line with fewer throws
                        // IndexOutOfBoundsException and extra points are ignored.
                        float[] dst0 = new float[]{ps1.get(0).getX(), ps1.get(0).getY()};
                        m.mapPoints(dst0);
                        float[] dst1 = new float[]{ps1.get(1).getX(), ps1.get(1).getY()};
                        m.mapPoints(dst1);
                        float[] dst2 = new float[]{ps1.get(2).getX(), ps1.get(2).getY()};
                        m.mapPoints(dst2);
                        float[] dst3 = new float[]{ps1.get(3).getX(), ps1.get(3).getY()};
                        m.mapPoints(dst3);
                        float[] dst4 = new float[]{ps1.get(4).getX(), ps1.get(4).getY()};
                        m.mapPoints(dst4);
                        float[] dst5 = new float[]{ps1.get(5).getX(), ps1.get(5).getY()};
                        m.mapPoints(dst5);
                        float[] dst6 = new float[]{ps1.get(6).getX(), ps1.get(6).getY()};
                        m.mapPoints(dst6);
                        float[] dst7 = new float[]{ps1.get(7).getX(), ps1.get(7).getY()};
                        m.mapPoints(dst7);
                        float[] dst8 = new float[]{ps1.get(8).getX(), ps1.get(8).getY()};
                        m.mapPoints(dst8);
                        float[] dst9 = new float[]{ps1.get(9).getX(), ps1.get(9).getY()};
                        m.mapPoints(dst9);
                        float[] dst10 = new float[]{ps1.get(10).getX(), ps1.get(10).getY()};
                        m.mapPoints(dst10);
                        float[] dst11 = new float[]{ps1.get(11).getX(), ps1.get(11).getY()};
                        m.mapPoints(dst11);
                        cu = new CurveLine(dst0[0] * rate, dst0[1] * rate, dst1[0] * rate, dst1[1] * rate, dst2[0] * rate, dst2[1] * rate, dst3[0] * rate, dst3[1] * rate,
                                dst4[0] * rate, dst4[1] * rate, dst5[0] * rate, dst5[1] * rate, dst6[0] * rate, dst6[1] * rate, dst7[0] * rate, dst7[1] * rate,
                                dst8[0] * rate, dst8[1] * rate, dst9[0] * rate, dst9[1] * rate, dst10[0] * rate, dst10[1] * rate, dst11[0] * rate, dst11[1] * rate, 1, strokeColor, 1);
                        // offset each point by the image's top-left corner, converted through page view coordinates
                        for (RotatableSelection.CornerPoint cp : cu.points) {
                            // The reference point sits half a width left of and half a height
                            // below the anchor corner. It is moved into page-view coordinates, the
                            // curve point is added to it as an offset there, and the sum is mapped
                            // back to document coordinates.
                            RotatableSelection.CornerPoint t = imageBorn.getAnchorCorner();
                            PointF start = new PointF(t.point.x - imageBorn.getWidth() / 2.0F, t.point.y + imageBorn.getHeight() / 2.0F);
                            PointF end = new PointF(cp.posX, cp.posY);
                            pageView.docToPageViewPoint(pageNumber, start);
                            end.x += start.x;
                            end.y += start.y;

                            pageView.pageViewToDocPoint(pageNumber, end);
                            float[] dsts = new float[]{end.x, end.y};
                            cp.setCoords(new PointF(dsts[0], dsts[1]),false);
                        }

                        boolean plus = imageBorn.flipped;
                        curveLineList.add(cu);
                    }
                }
            }
            // The curves are placed in beziers only so that addBezierPaths can write them, and are
            // cleared afterwards. Any curves already in the list are written and cleared along
            // with them.
            beziers.addAll(curveLineList);
            this.addBezierPaths(document,pageNumber,page);
            beziers.clear();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Consecutive curves of one color are merged into a single path, and a change of color closes
     * and writes the current path. Colors A, A, B, A produce three paths: two A curves, one B and
     * one A. An empty list writes nothing, and docMatrix stays the identity.
     */
    private void addBezierPaths(Document document, int pageNumber, Page page){
        Matrix docMatrix = new Matrix();
        if(beziers.size()>0){
             Path path = new Path();
             int lastColor = 0;
            for(int i=0;i<beziers.size();i++){
                CurveLine curveLine = beziers.get(i);
                if(i==0)lastColor = curveLine.getColor();
                if(curveLine.getColor()!=lastColor){
                    path.closePath();
                    document.addPath(path,pageNumber,lastColor,1);
                    path = new Path();
                    lastColor = curveLine.getColor();
                }
                curveLine.appendToPath(page,path,docMatrix);
            }
            path.closePath();
            document.addPath(path,pageNumber,lastColor,1);

        }
    }


    /**
     * Builds one type-3 SignInfo around every stroke point, with y flipped to pageHeight - y, or
     * returns null when there are no strokes. maxY ends up holding the smallest flipped y and minY
     * the largest. With pageHeight 800 and points at y=100 and y=300, the flipped values are 700
     * and 500, so the rectangle's y is 500 and its height is 700 - 500 = 200.
     */
    public SignInfo createStrokeSignInfo(float pageHeight, int pageNumber, SignUser user){
        SignInfo signInfo = null;
        if(strokes.size()>0){
            float minX = Float.MAX_VALUE;
            float minY = 0;
            float maxX = 0;
            float maxY = Float.MAX_VALUE;
            for(FountainPenStroke stroke: strokes){
                List<PointF> pfs = stroke.getDocPoints();
                for(PointF pf:pfs){
                    if(pf.x<minX){
                        minX = pf.x;
                    }
                    if(pageHeight - pf.y < maxY){
                        maxY = pageHeight - pf.y;
                    }
                    if(pf.x > maxX){
                        maxX = pf.x;
                    }
                    if(pageHeight - pf.y > minY){
                        minY = pageHeight - pf.y;
                    }
                }
            }

            signInfo = new SignInfo();
            signInfo.setType(3);
            RectX rx = new RectX();
            rx.setX(minX);
            rx.setY(maxY);
            rx.setWidth(maxX-minX);
            rx.setHeight(minY-maxY);
            signInfo.setSignPosition(rx);
            signInfo.setDesc(user.getDesc());
            signInfo.setSignDate(DateUtil.now());
            signInfo.setPageNum(pageNumber);
            signInfo.setSignerID(user.getUserId());
            signInfo.setSignerName(user.getUserName());
        }

        return signInfo;
    }


    /**
     * Each image or text becomes a SignInfo positioned by getVerticalBounds. Types: 1 for an image
     * without jsonPath, 4 for a JSON image with signType 1 or 2, 0 for any other JSON image, and 2
     * for a text. Texts with skipScaling are left out. An exception skips only that item, and
     * DateUtil.now() is read anew for each item.
     */
    public List<SignInfo> buildSignInfos(float pageHeight, int pageNumber, SignUser user){
        List<SignInfo> signInfos = new ArrayList<>();
        List<RotatableSelection> selections = new ArrayList<>();
        selections.addAll(images);
        selections.addAll(texts);
        for(RotatableSelection stroke:selections){
            try {
                SignInfo signInfo = new SignInfo();
                RectX rx = new RectX();
                if(stroke instanceof ImageItem2) {
                    if(StringUtils.isEmpty(((ImageItem2) stroke).jsonPath)) {
                        signInfo.setType(1);
                    }else{
                        if(((ImageItem2) stroke).signType == 1 || ((ImageItem2) stroke).signType == 2) {
                            signInfo.setType(4);
                        }else {
                            signInfo.setType(0);
                        }
                    }
                }else if(stroke instanceof TextAnnotation){
                    if(((TextAnnotation) stroke).skipScaling){
                     continue;
                    }
                    signInfo.setType(2);
                }else{
                    continue;
                }
                RectF rect = stroke.getVerticalBounds(pageHeight);
                rx.setX(rect.left);
                rx.setY(rect.top);
                rx.setWidth(rect.right-rect.left);
                rx.setHeight(rect.bottom - rect.top);
                signInfo.setSignPosition(rx);
                signInfo.setDesc(user.getDesc());
                signInfo.setSignDate(DateUtil.now());
                signInfo.setPageNum(pageNumber);
                signInfo.setSignerID(user.getUserId());
                signInfo.setSignerName(user.getUserName());
                signInfos.add(signInfo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return signInfos;
    }

    /**
     * Sends every text line with its own anchor point. Exported texts, or texts without
     * linePoints, use the first two values of their rects entry with y flipped and getTextSize;
     * other texts use linePoints and fitTextSize. An empty text array passes zero-length arrays
     * and a size of 0.
     */
    private void addTextToDocument(Document document, int pageNumber,float pageHeight,RotatableSelection selection){
        TextAnnotation ta = (TextAnnotation)selection;
        List<String> textArray = ta.getTextArray();
        String[] strings = new String[textArray.size()];
        Point[] points = new Point[textArray.size()];
        // The text's center, with y flipped, is passed as the head point alongside the per-line
        // points and the degree.
        Point headPoint = new Point(ta.center.point.x,pageHeight-ta.center.point.y);
        float size = 0;
        for(int i=0;i<textArray.size();i++){
            strings[i] = textArray.get(i);
            if(ta.exported) {
                size = ta.getTextSize();
                points[i] = new Point(ta.rects.get(i).get(0),pageHeight-ta.rects.get(i).get(1));
            }else{
                if(ta.linePoints.size()==0) {
                    size = ta.getTextSize();
                    points[i] = new Point(ta.rects.get(i).get(0), pageHeight - ta.rects.get(i).get(1));
                }else{
                    size =  ta.fitTextSize();
                    points[i] = new Point(ta.linePoints.get(i).x, pageHeight -ta.linePoints.get(i).y);
                }
            }

        }
        document.addText(points,
                pageNumber,
                strings,
                textArray.size(),
                headPoint,
                ta.getTextColor(),
                size,
                AppConfig.solidTextFontPath,
                1,
                ta.getDegree(),
                1);
    }

    /**
     * Places the image as a rectangle of the JSON bitmap size centered on the JSON center, with y
     * flipped: center (300,200), size 100x60 and pageHeight 800 give (250, 570, 350, 630). width/2
     * and height/2 are integer divisions, so an odd size loses half a unit on each side. A null
     * bitmap writes nothing.
     */
    private void addImageToDocument(Document document, int pageNumber,float pageHeight,ImageItem2 iii){

        Bitmap bitmap = iii.getBitmap();
        if(null==bitmap) return;

        Image2Json mi = iii.getImageJson();
        int width = mi.getBitmapWidth();
        int height = mi.getBitmapHeight();

        Log.e("SDKO","size"+width+":"+height);
        Log.e("SDKO","center"+mi.getCenterX()+":"+mi.getCenterY());

        AndroidImage androidImage = new AndroidImage(bitmap,null);
        document.addImageRaw(new com.artifex.mupdf.fitz.Rect(mi.getCenterX()-width/2,pageHeight-mi.getCenterY()-height/2,mi.getCenterX()+width/2,pageHeight-mi.getCenterY()+height/2),
                pageNumber,
                1,
                iii.getOpacity(),
                androidImage,
                1);

    }

    /**
     * Disables the item selected before and leaves the new item as the only selected and enabled
     * one.
     */
    public void selectItem(RotatableSelection item){
        if(selection != null && selection.size()>0 ) {
            selection.get(0).setEnabled(false);
        }
        System.out.println("设置选中点了");
        selection.clear();
        item.setEnabled(true);
        selection.add(item);
    }

    private LinkedList<RotatableSelection> selection = new LinkedList<>();

    /**
     * Loads the page once, builds each stroke's segments against it and releases it; a null
     * document does nothing.
     */
    void applyStrokesToPage(int pageNumber, Document doc) {
        if(doc!=null) {
            Page p = doc.loadPage(pageNumber);
            for(FountainPenStroke stroke : strokes){
                if(stroke!=null) {
                    stroke.buildSegments(p);
                }
            }
            p.destroy();
        }
    }

    /**
     * Runs at most once per page, because the finally block sets loaded even on the early return
     * for a null document. Each restored stroke is mapped from document to page-view and then
     * doc-viewer coordinates; its x and y coordinates are those values divided by scaleFactor
     * (400,300 with scaleFactor 2 gives 200,150). Its pen width and segments are then rebuilt, and
     * dirty is set so renderPreview redraws.
     */
    void updateStrokePoints(DV_PageView pageView, Document doc) {
        Page p;
        try{
            if(loaded || doc==null){
                return;
            }
            p = doc.loadPage(pageView.getPageIndex());
            for (FountainPenStroke dp : strokes) {
                if(dp.restored){
                    dp.restored = false;
                    this.dirty = true;
                    List<PointF> xs = dp.getDocPoints();
                    List<PointF> points = new ArrayList<>();
                    List<Float> xxs = new ArrayList<>();
                    List<Float> yys = new ArrayList<>();
                    if (xs != null) {
                        for (PointF x : xs) {
                            PointF a = new PointF(x.x, x.y);
                            pageView.docToPageViewPoint(a);
                            pageView.pageViewToDocViewerPoint(a);
                            points.add(a);
                            xxs.add(a.x / dp.scaleFactor);
                            yys.add(a.y / dp.scaleFactor);
                        }
                        dp.setScreenPoints(points);
                        dp.penWidth = pageView.docToPageViewThickness(dp.docPenThickness);
                        dp.xCoords = xxs;
                        dp.yCoords = yys;
                        dp.buildSegments(p);
                    }
                }
            }
            p.destroy();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            loaded = true;
        }

    }

    /** Draws all strokes at half the initial page size into a pooled bitmap and keeps it
     * as the page preview.
     * @return false when there was nothing to render */
    public boolean renderPreview(DV_PageView pageView, BitmapPool bitmapPool) {
        // Nothing happens unless updateStrokePoints has marked the page dirty. On the early
        // returns below, dirty stays set, so a later call tries again.
        if(!dirty)return false;
        if(strokes.size()==0) {
            preview = null;
            return false;
        }
        boolean hanPoints = false;
        for (FountainPenStroke dp : strokes) {
            if(dp.getDocPoints()!=null){
                 hanPoints = true;
                 break;
            }
        }
        if(!hanPoints){
            preview = null;
            return false;
        }
        // Missing view or pool returns false without clearing the preview or dirty.
        if(pageView == null) return false;

        if(bitmapPool==null)return false;
        // This local flag hides the preview field and records whether any stroke was drawn.
        boolean preview = false;

        dirty = false;

        // Half of the page's match size, matching the halved points and widths drawn into it
        // below.
        Bitmap tempBM = bitmapPool.get(pageView.getMatchPageSize().x/2,pageView.getMatchPageSize().y/2, Bitmap.Config.ARGB_4444);
        Canvas pm = new Canvas();
        pm.setBitmap(tempBM);

        // Starts at the current time minus that fixed offset, and any later stroke date replaces
        // it, so latest ends as the newest stroke date.
        Date latest = new Date(System.currentTimeMillis() - 100000000000L);
        for (FountainPenStroke dp : strokes) {
            Date threadDat = dp.getDate();
            if(threadDat.after(latest)){
                latest = threadDat;
            }
            List<PointF> xs = dp.getDocPoints();
            if (xs != null) {
                List<PointF> points = new ArrayList<>();
                for (PointF pointF : xs) {
                    PointF a = new PointF(pointF.x,pointF.y);
                    // Initial page-view coordinates are halved for the half-size bitmap: (600,900)
                    // becomes (300,450).
                    pageView.docToPageViewInitPoint(a);
                    a.x = a.x/2;
                    a.y = a.y/2;
                    points.add(a);
                }
                // This replaces each live stroke's screen points and pen width with the half-scale
                // values; the width uses integer division, so 5 becomes 2.
                dp.setScreenPoints(points);
                int thick = pageView.docToPageViewInitThickness(dp.docPenThickness);
                dp.setPenWidth(thick/2);
                RectF rects = new RectF();
                rects.set(0, 0, pm.getWidth(),pm.getHeight());
                dp.draw(pm,rects);
                preview = true;
            }
        }

        // Every stroke takes the newest date, so the strokes and the preview sort together at one
        // position in the draw order.
        for(FountainPenStroke dp:strokes){
            dp.setDate(latest);
        }

        if(preview){
            // The preview keeps the pooled bitmap with an empty Rect and the newest stroke date.
            this.preview = new PreviewImage(tempBM,new Rect());
            this.preview.setDate(latest);
        }
        return true;
    }

}
