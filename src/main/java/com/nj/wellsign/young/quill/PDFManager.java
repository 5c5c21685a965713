/*
 * Drives the gsdk PDF library for one current document at a time: opening it, optionally with a
 * password, editing its pages, rendering pages into Android bitmaps, and reading or writing
 * metadata. Saves, joins and splits write to a side file that is then renamed over the target, and
 * the page-editing methods save right after each change. Image-to-PDF conversion builds a separate
 * throwaway document with one page per image. The render methods share the page index, the cached
 * page count, the display-size fields and the single bmp field, so each new render replaces the
 * bitmap the previous one returned. A manager is normally obtained through getInstance, sized with
 * setDisplaySize or the view setters, loaded with loadPDF, and torn down with destroy, which also
 * destroys the library.
 */
package com.nj.wellsign.young.quill;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.PDFLibrary;
import com.foxit.gsdk.image.Image;
import com.foxit.gsdk.pdf.PDFDocument;
import com.foxit.gsdk.pdf.PDFMetadata;
import com.foxit.gsdk.pdf.PDFPage;
import com.foxit.gsdk.pdf.Progress;
import com.foxit.gsdk.pdf.RenderContext;
import com.foxit.gsdk.pdf.Renderer;
import com.foxit.gsdk.pdf.pageobjects.ImageObject;
import com.foxit.gsdk.pdf.pageobjects.PageObjects;
import com.foxit.gsdk.utils.FileHandler;
import com.foxit.gsdk.utils.SizeF;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BitmapUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.Util.FileUtil;
import com.nj.wellsign.young.wellsignsdk.Util.FileUtils;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PDFManager {
    /**
     * The document that every page, render, save and metadata method works on. loadPDF, createPdf
     * and copyPdf replace it; destroy and the recovery path in parseDraw and getPageBitMap set it
     * to null.
     */
    protected PDFDocument pdfDocument = null;
    PDFLibrary pdfLibrary = null;
    /**
     * Size in page units of the page most recently parsed by a render method; every render
     * overwrites it, so it only describes the last page drawn.
     */
    protected SizeF pageSize;
    /**
     * Index of the current page: parsePDF renders it, parseDrawNext and parseDrawPre render its
     * neighbours, deletePage removes the page at it and destroy closes it.
     */
    protected int pageIndex=0;
    /**
     * Cached page total. useDocument, createPdf, addPage, copyPage and deletePage refresh it from
     * the document, and each render method returns null while it is 0 or less.
     */
    protected int pageCount=0;
    /**
     * The width and height fields are set in different groups: setDisplaySize sets every one of
     * them, setViewWidth changes pageWidth and displayWidth but not maxWidth, and setViewHeight
     * changes pageHeight, displayHeight and maxHeight but not windowHeight.
     */
    protected int pageWidth=0;
    protected int pageHeight=0;
    /**
     * Portrait sizing scales the page by maxWidth or maxHeight but sizes the bitmap by
     * displayWidth and displayHeight, so after setViewWidth the scale and the bitmap width can
     * come from different values.
     */
    protected int displayWidth=0;
    protected int displayHeight=0;
    /**
     * Height limit that only the landscape branches of parsePDF, parseDrawNext and parseDrawPre
     * compare against.
     */
    private int windowHeight=0;
    private int maxWidth;
    private int maxHeight;
    /**
     * Multiplied by 1024 * 1024 before it is passed to initialize: 200 * 1048576 = 209,715,200.
     */
    private int pdfCacheSize = 200;
    /**
     * Bitmap from the latest render, shared by every render method and handed to the caller. Each
     * render replaces the reference, and clear and destroy recycle whatever it holds.
     */
    private Bitmap  bmp;
    /**
     * Holds the previous bmp during a parseDraw call at zoom 1.005 or below; it is recycled only
     * after the new render finishes, so the old image stays intact while the new one is drawn.
     */
    private Bitmap  bmpRecycle;
    /**
     * Opened on the first copyPage call and kept, so later calls import from that same file
     * whatever path they pass.
     */
    private PDFDocument templatePdfDocument;
    /**
     * Shared instance handed out by getInstance, cleared by destroy, and used by getPDFPageCount.
     */
    private static PDFManager pdfManager;
    private  Context c;
    private String pdfPath;
    /**
     * Handler behind pdfDocument when it came in through useDocument; useDocument releases it only
     * after closing the document that reads through it.
     */
    private FileHandler pdfFileHandler;
    /**
     * Outcome of the latest save(): reset to false at its start and set true on a PDFException, so
     * createPdf and copyPdf read it right after calling save.
     */
    private boolean saveFailed;
    private  BitmapPool bitmapPool;
    /**
     * Guard for the render loops of parseDraw and getPageBitMap. Each call sets it false on entry
     * and true just before rendering, and the loop stops once it reads false, so a call entering
     * either method while a render is running ends that render's loop.
     */
    private boolean isParsing=false;
    /**
     * Set to the page index each time parseDraw finishes a render.
     */
    private int pageCurrentIndex =-1;//这个暂时没用

    static {
        // Loaded once when the class initialises, before any constructor reaches the library; a
        // missing library is logged instead of thrown, so the class itself still loads.
        try {
            System.loadLibrary("fsdk_android");
        } catch (UnsatisfiedLinkError e) {
            // The renderer's native part is not there (the build's stand-in has none).
            Log.w("PDFManager", "fsdk_android not loaded: " + e.getMessage());
        }
    }

    /**
     * Initializes the library and then unlocks it with the given codes, in that order. A
     * PDFException from either step is printed and handed to oomRecover instead of being rethrown,
     * so the constructor returns even when the library is not ready.
     */
    public PDFManager(Context context,String license_id_w,String unlockCode_w) throws PDFException{
        this.c = context;
        pdfLibrary = PDFLibrary.getInstance();
        // The pool that parseDraw and getPageBitMap fall back to and that clear, clearBitmapPool
        // and destroy empty.
        bitmapPool = Glide.get(context).getBitmapPool();

        try {
            pdfLibrary.initialize(pdfCacheSize*1024*1024,false);
            //调用下面这个函数才能进行操作
            pdfLibrary.unlock(license_id_w,unlockCode_w);
        } catch (PDFException e) {
            e.printStackTrace();
            PDFLibrary.oomRecover(pdfDocument);
        }
    }

    /**
     * Keeps one shared manager. The first call builds it with the given codes; later calls ignore
     * the context and codes and only call clear(), which recycles the last rendered bitmap but
     * leaves the open document in place.
     */
    public static PDFManager getInstance(Context context,String license_id_w,String unlockCode_w) throws PDFException{
        System.out.println("走获取pdfmanager了");

        context.getSharedPreferences("foxit", Context.MODE_PRIVATE);
        if (pdfManager == null){
            //第一次是空的，第二次就有了
            pdfManager = new PDFManager(context,license_id_w,unlockCode_w);
        }else {
            pdfManager.clear();
            Log.e("LKY", "复用了pdfManager");
        }
        return pdfManager;
    }

    public void setPdfDocument(PDFDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }
    //绑定PDF画布中国尺寸发生变化
    public void setDisplaySize(int width,int height) {
        // Makes width and height the base for every sizing path at once, including maxWidth,
        // maxHeight and windowHeight, which setViewWidth and setViewHeight leave alone.
        pageWidth = width;
        displayWidth = pageWidth;
        maxWidth = pageWidth;
        pageHeight =height;
        displayHeight = pageHeight;
        windowHeight =pageHeight;
        maxHeight=pageHeight;
    }

    /**
     * Sizes everything from the default display, so renders have a non-zero base before
     * setDisplaySize is called, and unlocks with the static license_id and unlockCode fields.
     * Unlike the other constructor, a failure here is only printed.
     */
    public PDFManager(Context context) {
        c = context;
        c.getSharedPreferences("foxit", Context.MODE_PRIVATE);

        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        //获取顶层视图的宽度
        pageWidth = wm.getDefaultDisplay().getWidth();
        displayWidth = pageWidth;//相当于站位，这里设置一个初始值，防止出现0
        maxWidth =   pageWidth;

        pageHeight = wm.getDefaultDisplay().getHeight();
        displayHeight = pageHeight;
        windowHeight = pageHeight;
        maxHeight = pageHeight;

        Log.e("maxWidth", String.valueOf(displayWidth));
        Log.e("maxHeight", String.valueOf(displayHeight));

        pdfLibrary = PDFLibrary.getInstance();
        bitmapPool = Glide.get(c).getBitmapPool();
        //初始化
        try {
            pdfLibrary.initialize(pdfCacheSize*1024*1024,false);
            pdfLibrary.unlock(license_id,unlockCode);
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a PDF with one page per image path, each page exactly the size of its converted
     * bitmap, and writes it to pdf. Returns false on any PDFException. In every case the finally
     * block closes the document, releases the loaded images and their handlers, and passes each
     * temporary JPEG path to isFileExistOnDelete.
     */
    public boolean imageToPDf(String pdf, List<String> logPathList) {

        List<String> imagList = new ArrayList<String>();
        List<Image> images = new ArrayList<Image>();
        List<FileHandler> imageHandlers = new ArrayList<FileHandler>();
        PDFDocument document = null;
        try {
            document = PDFDocument.create();
            String  logoPath =null;
            for (int j = 0; j < logPathList.size(); j++) {
                logoPath =logPathList.get(j);
                if(logoPath.contains("file:///")) {
                    logoPath =logoPath.replace("file:///", "");
                }
                // Each image gets a temporary JPEG in external storage named after the current
                // time in milliseconds; imagList keeps these paths for the finally block.
                String newImagePath=Environment.getExternalStorageDirectory().getPath()+"/"+System.currentTimeMillis()+".jpg";
                // The returned bitmap supplies the page size, and Image.load next reads the JPEG
                // from the path given as third argument. The limit passed here is 6 * 256 * 256 =
                // 393,216; image2PDf passes 18 * 256 * 256 = 1,179,648 and bitmapToPDf 4 * 256 *
                // 256 = 262,144.
                Bitmap bitmap = BitmapUtil.convertBitmapForPDF(logoPath, 6 * 256 * 256, newImagePath);
                imagList.add(newImagePath);
                FileHandler imageHandler = FileHandler.create(newImagePath, 1);
                imageHandlers.add(imageHandler);
                Image image = Image.load(imageHandler);
                images.add(image);
                // Frame 0 is loaded before the image is attached to a page object.
                image.loadFrame(0);
                PDFPage page = document.createPage(j);
                // Page size equals the bitmap's pixel size, so an 800 x 600 bitmap yields an 800 x
                // 600 page.
                page.setSize(bitmap.getWidth(), bitmap.getHeight());
                ImageObject imageObj = ImageObject.create(page);
                imageObj.setImage(image);
                Matrix matrixImage = new Matrix();
                // In Android's value order this puts the bitmap width in scale-x and its height in
                // scale-y with no translation. An image object is drawn in a unit square, so it
                // fills the page from the origin: the 800 x 600 example becomes an 800 x 600 image
                // at (0, 0).
                float[] values = new float[]{(float) bitmap.getWidth(), 0.0F, 0.0F, 0.0F, (float) bitmap.getHeight(), 0.0F, 0.0F, 0.0F, 0.0F};
                matrixImage.setValues(values);
                imageObj.setMatrix(matrixImage);
                PageObjects p = page.getPageObjects();
                // Inserted at position 0 of the still empty page; generateContents then writes the
                // page content so the object is part of what gets saved.
                p.insertObject(0, 0, imageObj);
                p.generateContents();
            }

            FileHandler fileHandler = FileHandler.create(pdf, 2);
            // The save runs as a progress: continueProgress returns 1 while work remains, and any
            // other value ends the loop.
            Progress progress = document.startSaveToFile(fileHandler, 1);
            int ret = 1;
            if (progress != null) {
                while (ret == 1) {

                    ret = progress.continueProgress(0);
                }
            }
            progress.release();
            fileHandler.release();


        } catch (PDFException e) {
            System.out.println("转换PDF失败,异常信息为：" + e.getLastError()+e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            // Runs after success and after failure alike, so the document, images and handlers are
            // released and the temporary paths are processed on every exit.
            releaseConversion(document, images, imageHandlers);
            for (String path : imagList) {
                FileUtils.isFileExistOnDelete(path);
            }
        }

        return true;
    }
    public boolean image2PDf(String pdf, List<String> logPathList) {

        List<String> imagList = new ArrayList<String>();
        List<Image> images = new ArrayList<Image>();
        List<FileHandler> imageHandlers = new ArrayList<FileHandler>();
        PDFDocument document = null;
        try {
            document = PDFDocument.create();
            for (int j = 0; j < logPathList.size(); j++) {
                String filePath = logPathList.get(j);
                String newImagePath=Environment.getExternalStorageDirectory().getPath()+"/"+System.currentTimeMillis()+".jpg";
                Bitmap bitmap = BitmapUtil.convertBitmapForPDF(filePath, 18 * 256 * 256, newImagePath);
                imagList.add(newImagePath);
                FileHandler imageHandler = FileHandler.create(newImagePath, 1);
                imageHandlers.add(imageHandler);
                Image image = Image.load(imageHandler);
                images.add(image);
                image.loadFrame(0);
                PDFPage pdfPage = document.createPage(j);
                pdfPage.setSize(bitmap.getWidth(), bitmap.getHeight());
                ImageObject imageObj = ImageObject.create(pdfPage);
                imageObj.setImage(image);
                Matrix matrixImage = new Matrix();
                float[] values = new float[]{(float) bitmap.getWidth(), 0.0F, 0.0F, 0.0F, (float) bitmap.getHeight(), 0.0F, 0.0F, 0.0F, 0.0F};
                matrixImage.setValues(values);
                imageObj.setMatrix(matrixImage);

                PageObjects p = pdfPage.getPageObjects();
                p.insertObject(0, 0, imageObj);
                p.generateContents();

            }
            FileHandler fileHandler = FileHandler.create(pdf, 2);
            Progress progress = document.startSaveToFile(fileHandler, 1);
            int ret = 1;
            if (progress != null) {
                while (ret == 1) {

                    ret = progress.continueProgress(0);
                }
            }
            progress.release();
            fileHandler.release();


        } catch (PDFException e) {
            System.out.println("转换PDF失败,异常信息为：" + e.getLastError()+e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            releaseConversion(document, images, imageHandlers);
            for (String path : imagList) {
                FileUtils.isFileExistOnDelete(path);
            }
        }

        return true;
    }

    /**
     * Same page-per-image pipeline for in-memory bitmaps: each bitmap is converted and written to
     * a temporary JPEG first, because Image.load here reads through a file handler. Writes to
     * outputPath and returns false on PDFException.
     */
    public boolean bitmapToPDf(String outputPath, List<Bitmap> images) {

        List<String> imagList = new ArrayList<String>();
        List<Image> pdfImages = new ArrayList<Image>();
        List<FileHandler> imageHandlers = new ArrayList<FileHandler>();
        PDFDocument document = null;
        try {
            document = PDFDocument.create();
            for (int j = 0; j < images.size(); j++) {
                String newImagePath=Environment.getExternalStorageDirectory().getPath()+"/"+System.currentTimeMillis()+".jpg";
                Bitmap bitmap = BitmapUtil.convertBitmapForPDF(images.get(j), 4 * 256 * 256, newImagePath);
                imagList.add(newImagePath);
                FileHandler imageHandler = FileHandler.create(newImagePath, 1);
                imageHandlers.add(imageHandler);
                Image image = Image.load(imageHandler);
                pdfImages.add(image);
                image.loadFrame(0);
                PDFPage page = document.createPage(j);
                page.setSize(bitmap.getWidth(), bitmap.getHeight());
                ImageObject imageObj = ImageObject.create(page);
                imageObj.setImage(image);
                Matrix matrixImage = new Matrix();
                float[] values = new float[]{(float) bitmap.getWidth(), 0.0F, 0.0F, 0.0F, (float) bitmap.getHeight(), 0.0F, 0.0F, 0.0F, 0.0F};
                matrixImage.setValues(values);
                imageObj.setMatrix(matrixImage);
                PageObjects p = page.getPageObjects();
                p.insertObject(0, 0, imageObj);
                p.generateContents();
            }
            FileHandler fileHandler = FileHandler.create(outputPath, 2);
            Progress progress = document.startSaveToFile(fileHandler, 1);
            int ret = 1;
            if (progress != null) {
                while (ret == 1) {

                    ret = progress.continueProgress(0);
                }
            }
            progress.release();
            fileHandler.release();

        } catch (PDFException e) {
            e.printStackTrace();
            System.out.println("转换失败了，原因：" + e.getMessage() + "--------" + e.toString());
            return false;
        } finally {
            releaseConversion(document, pdfImages, imageHandlers);
            for (String path : imagList) {
                FileUtils.isFileExistOnDelete(path);
            }
        }

        return true;
    }

    /**
     * Closes the document before releasing the images and handlers it used, and guards each
     * release on its own so one failure doesn't leave the rest unreleased. closeDocument skips a
     * null document.
     */
    private void releaseConversion(PDFDocument document, List<Image> images, List<FileHandler> handlers) {
        closeDocument(document);
        for (Image image : images) {
            try {
                image.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (FileHandler handler : handlers) {
            try {
                handler.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Closes the loaded document and its file, and takes the given one in their place. */
    private void useDocument(PDFDocument document, FileHandler fileHandler) throws PDFException {
        // The old document is closed before the handler it reads through is released, and only
        // then do both fields point at the new pair; pageCount is read last so it describes the
        // adopted document.
        closeDocument(pdfDocument);
        if (pdfFileHandler != null) {
            pdfFileHandler.release();
        }
        pdfFileHandler = fileHandler;
        pdfDocument = document;
        pageCount = pdfDocument.countPages();
    }

    /**
     * Closes a possibly null document and prints a PDFException instead of throwing it, so it can
     * run in finally blocks and cleanup paths.
     */
    private void closeDocument(PDFDocument document) {
        if (document == null) return;
        try {
            document.close();
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file and makes it the current document through useDocument, returning true on
     * success. pdfPath is assigned first, so save and the reload path in parseDraw and
     * getPageBitMap then use this path.
     */
    public boolean loadPDF(String pdfPath){
        try {
            this.pdfPath=pdfPath;
            FileHandler fileHandler = FileHandler.create(pdfPath,1);
            PDFDocument document = PDFDocument.open(fileHandler, null);
            useDocument(document, fileHandler);
        }catch (PDFException e) {
            Log.e("LKY","加载PDF失败,异常信息为"+e.getLastError()+e.getMessage());
            e.printStackTrace();
            return  false;
        }
        return true;
    }
    /**
     * Returns 0 when the file opens, 1 when the library reports error -6, and 2 for any other
     * failure. A null or empty password opens without one; otherwise the password's bytes in the
     * platform charset are passed.
     */
    public int loadPDF(String path,String password) {
        int code = 0;
        try {
            pdfPath=path;
            FileHandler fileHandler = FileHandler.create(path, 1);
            PDFDocument document;
            if (StringUtils.isEmpty(password)) {
                document = PDFDocument.open(fileHandler, null);
            } else {
                document = PDFDocument.open(fileHandler, password.getBytes());
            }
            useDocument(document, fileHandler);
        } catch (PDFException e) {
            e.printStackTrace();
            // -6：密码错误
            if (e.getLastError() == -6) {
                code = 1;
            } else {
                code = 2;
            }
        }
        return code;
    }
    /**
     * Makes a fresh document with one A4 page of 595.44 x 841.68 points and writes it to path
     * through save(). An empty file is created first when none exists. Returns false if file
     * creation or the library throws, or if save sets saveFailed.
     */
    public boolean createPdf(String path){
        try {
            pdfPath=path;
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Set straight into pdfDocument without useDocument, so pdfFileHandler keeps whatever
            // it held before.
            pdfDocument = PDFDocument.create();
            PDFPage pdfPage = pdfDocument.createPage(pageCount);
            pdfPage.setSize((float) 595.44, (float) 841.68);
            pageCount = pdfDocument.countPages();//获得PDF页总的张数
            save();
            if (saveFailed) {
                return false;
            }
        }catch (PDFException e) {
            Log.e("LKY","加载PDF失败,异常信息为"+e.getLastError()+e.getMessage());
            e.printStackTrace();
            return  false;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /*
     *通过复制模板pdf，进入编辑
     * @param defaultFilePath PDF 模板文件地址 包括名称
     * @param newFilePath 新文件地址 包括新名称
     */
    public boolean copyPdf(String defaultFilePath, String newFilePath) {
        // Copies the template to newFilePath, opens the copy and trims it to its first page. Pages
        // go from the last index down to 1 so the indices still to be visited never shift; with 3
        // pages it deletes index 2 and then 1. Save runs whenever the count isn't 1, which
        // includes a zero-page file where the loop does nothing.
        try {
            pdfPath=newFilePath;
            File file = new File(newFilePath);
            // Any existing file at the target is removed before the copy.
            if (file.exists()) {
                file.delete();
            }

            FileUtil.copyFile(defaultFilePath, newFilePath);
            FileHandler fileHandler = FileHandler.create(newFilePath, 1);
            pdfDocument = PDFDocument.open(fileHandler, null);
            int count = pdfDocument.countPages();
            if (count != 1) {
                for (int i = count - 1; i > 0; i--) {
                    PDFPage page = pdfDocument.getPage(i);
                    pdfDocument.deletePage(page);
                }
                save();
                if (saveFailed) {
                    return false;
                }
            }
        } catch (PDFException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 新增页面，并且设置大小为 A4
     */
    public void addPage() {
        try {
            pageCount = pdfDocument.countPages();//加载时的pagecount不变，所以在新增页面时需要现空中一下，获得真实的总页数
            // The new page goes at index pageCount, after the last page; the count is read again
            // afterwards and save writes the change to pdfPath at once.
            PDFPage pg = pdfDocument.createPage(pageCount);

            pg.setSize((float) 595.44, (float) 841.68);//设置新增的PDF页面大小为 a4的尺寸

            pageCount = pdfDocument.countPages();
            save();//执行完插入后需要进行保存操作
        } catch (PDFException e) {
            Log.e("LKY","异常"+e.getMessage()+"/-/"+e.getLastError());
            e.printStackTrace();
        }
    }

    /**
     * 模板添加
     */
    public void copyPage(String path) {
        try {
            pageCount = pdfDocument.countPages();//加载时的pagecount不变，所以在新增页面时需要现空中一下，获得真实的总页数
            if (templatePdfDocument == null) {
                templatePdfDocument = PDFDocument.open(FileHandler.create(path, 1), null);
            }
            int isParseOk = 1;
            int[] pageIndex = new int[]{0, 1};
            // Template pages are imported into pdfDocument at index pageCount - 1 with the range
            // array {0, 1}. The loop drives the import until continueProgress returns other than
            // 1, then the count is refreshed and the result saved.
            Progress progress = PDFDocument.startImportPages(pdfDocument, pageCount - 1, templatePdfDocument, pageIndex, null);
            if (progress != null) {
                while (isParseOk == 1) {
                    isParseOk = progress.continueProgress(0);
                }
            }
            progress.release();
            pageCount = pdfDocument.countPages();
            save();
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除当前页
     */
    public void deletePage(int index) {
        try {
            // The page removed is the one at the pageIndex field.
            PDFPage page = pdfDocument.getPage(pageIndex);
            pdfDocument.deletePage(page);
            // Stepping back and clamping at 0 leaves pageIndex on a page: deleting page 3 makes 2
            // current, and deleting page 0 keeps 0.
            pageIndex--;
            if (pageIndex < 0) {
                pageIndex = 0;
            }
            pageCount = pdfDocument.countPages();
            save();
            Log.e("LKY", "删除PDF页面 还剩多少页" + pageCount);
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    public PDFDocument getDocument() {
        return pdfDocument;
    }

    /**
     * PDF拼接
     * @param filePathOlder  需要拼接的文件像是后面加载
     * @param filePathParent
     */
    public   void jointPDF(String filePathOlder, String filePathParent) {
        // Appends every page of the second file after the last page of the first and rewrites the
        // first file; the second file is only read. Errors are printed, and the finally block
        // closes any document still open.
        PDFDocument doument = null;
        PDFDocument doumentChild = null;
        try {

            FileHandler fileHandler = FileHandler.create(filePathOlder, 1);
            doument = PDFDocument.open(fileHandler, null);
            int pageCountOld = doument.countPages();
            FileHandler fileHandlerChild = FileHandler.create(filePathParent, 1);
            doumentChild = PDFDocument.open(fileHandlerChild, null);
            // Pages are inserted at index pageCountOld, after the last page, with the range array
            // {0, number of pages in the second document}.
            Progress progress = PDFDocument.startImportPages(doument, pageCountOld, doumentChild, new int[]{0, doumentChild.countPages()}, null);
            int ret = 1;
            if (progress != null) {
                while (ret == 1) {
                    ret = progress.continueProgress(0);
                }
            }
            progress.release();
            // Output goes to a side file next to the first file, which is still open through
            // fileHandler. Only after both documents are closed and both handlers released is the
            // original deleted and the side file renamed into its place.
            String tempPath = filePathOlder+".tmpwellsign.pdf";
            FileHandler fileHandlerTemp = FileHandler.create(tempPath, 2);

            Progress saveToFileProgress = doument.startSaveToFile(fileHandlerTemp, 8);
            int iExpand = 1;
            if (saveToFileProgress != null) {
                while (iExpand == 1) {
                    iExpand = saveToFileProgress.continueProgress(0);
                }
            }

            saveToFileProgress.release();
            fileHandlerTemp.release();
            doument.close();
            // Nulling after each close keeps the finally block from closing the same document
            // again.
            doument = null;
            doumentChild.close();
            doumentChild = null;
            fileHandler.release();
            fileHandlerChild.release();
            File fileParent = new File(filePathOlder);
            fileParent.delete();
            new File(tempPath).renameTo(new File(filePathOlder));
        } catch (PDFException e) {
            e.printStackTrace();
        } finally {
            closeDocument(doument);
            closeDocument(doumentChild);
        }
    }
    //分割PDF（-1页从第几页开始分割尾巴PDF的开始页，end从第几页结束分割PDF的结束页）
    public   void splitPDF(String filePathOlder, String newFilePath,int start, int end) {
        // Keeps pages start through end, 0-based and both inclusive, and writes them to
        // newFilePath; the source file is only read. With 10 pages, start 3 and end 6, the first
        // loop deletes 9, 8, 7 and the second 2, 1, 0, leaving the original pages 3 to 6. The tail
        // goes first so the head indices are unchanged when the second loop runs.
        PDFDocument documentOld = null;
        try {
            File fileParent = new File(newFilePath);
            if (fileParent.exists()) {
                fileParent.delete();
            }
            //先打开，然后从末尾到date处时循环删除
            FileHandler fileHandlerOld = FileHandler.create(filePathOlder, 1);
            documentOld = PDFDocument.open(fileHandlerOld, null);
            int pageCount = documentOld.countPages();
            for (int i=pageCount-1;i>end;i--){
                PDFPage pageFirst = documentOld.getPage(i);
                documentOld.deletePage(pageFirst);
            }
            for (int j=start-1;j>=0;j--){
                PDFPage pageLast = documentOld.getPage(j);
                documentOld.deletePage(pageLast);
            }

            // Saved to a side file, which is then renamed onto newFilePath.
            String tempPath = newFilePath+".tmpwellsign.pdf";
            FileHandler fileHandlerTemp = FileHandler.create(tempPath, 2);
            Progress saveToFileProgress = documentOld.startSaveToFile(fileHandlerTemp, 8);
            int iExpand = 1;
            if (saveToFileProgress != null) {
                while (iExpand == 1) {
                    iExpand = saveToFileProgress.continueProgress(0);
                }
            }
            saveToFileProgress.release();
            fileHandlerTemp.release();
            documentOld.close();
            documentOld = null;
            fileHandlerOld.release();
            File fileOld = new File(newFilePath);
            fileOld.delete();
            new File(tempPath).renameTo(new File(newFilePath));
        } catch (PDFException e) {
            e.printStackTrace();
        } finally {
            closeDocument(documentOld);
        }
    }

    /**
     * 添加品牌底线
     */
    private void addLineBackground(Context context, PDFPage pdfPage) throws PDFException {

        // Every page of the document is parsed first; errors there are printed and do not stop the
        // method.
        try {
            int pageCount = pdfDocument.countPages();
            for (int i = 0; i < pageCount; i++) {
                PDFParse(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // lrat is page units per device pixel across displayWidth, and h is the page height in
        // device pixels. A 595-wide, 842-high page on a 1080-wide display gives lrat ≈ 0.551 and h
        // = 1528; with displayHeight 1920 the portrait top is (1920 - 1528) / 2 = 196 and the
        // bottom 1724.
        float lrat = (float) pdfPage.getSize().getWidth() / this.displayWidth;
        int h = (int) (pdfPage.getSize().getHeight() / lrat);// 底部插图的高度
        int top = 0;

        if (this.displayHeight > h) {
            top = (this.displayHeight - h) / 2;
        }

        // In landscape the band is bottom-aligned, top = displayHeight - h, which is negative when
        // the scaled page is taller than the display.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            top = this.displayHeight - h;
        }

        int bottom = top + h;

        Rect rcDevice = new Rect(0, top, this.displayWidth, bottom);
        // The page rect runs from the height down to 0 on y, pairing the page's upward y axis with
        // the device's downward one.
        RectF rcPage = new RectF(0, (int) pdfPage.getSize().getHeight(), (int) pdfPage.getSize().getWidth(), 0);

        Matrix matrix = pdfPage.transformDeviceToPage(rcDevice, rcPage, 0);

        // For rotation 1 and 3 the page rect is rebuilt with width and height swapped and the
        // transform is requested with rotate 3 and 1 respectively; rotation 2 keeps the rect and
        // passes 2, and rotation 0 keeps the matrix from above.
        int rotation = pdfPage.getRotation();
        if (rotation == 1) {
            rcPage = new RectF(0, (int) pdfPage.getSize().getWidth(), (int) pdfPage.getSize().getHeight(), 0);
            matrix = pdfPage.transformDeviceToPage(rcDevice, rcPage, 3);
        } else if (rotation == 2) {
            matrix = pdfPage.transformDeviceToPage(rcDevice, rcPage, 2);
        } else if (rotation == 3) {
            rcPage = new RectF(0, (int) pdfPage.getSize().getWidth(), (int) pdfPage.getSize().getHeight(), 0);
            matrix = pdfPage.transformDeviceToPage(rcDevice, rcPage, 1);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.line_background_large);
        ImageObject imgObj = ImageObject.create(pdfPage);
        RectF rcImg = new RectF(0, top, this.displayWidth, bottom);
        Matrix matrix2 = new Matrix();
        // The drawable is copied through createBitmap with an identity matrix before it is set on
        // the image object.
        imgObj.setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix2, true), null);
        // The device band is mapped into page space; the image matrix then scales the unit image
        // to that rect's size and moves it to the rect's left and top.
        matrix.mapRect(rcImg);
        Matrix imgMatrix = new Matrix();
        float[] values = new float[]{rcImg.width(), 0.0F, rcImg.left, 0.0F, rcImg.height(), rcImg.top, 0.0F,
                0.0F, 0.0F};
        imgMatrix.setValues(values);
        imgObj.setMatrix(imgMatrix);
        PageObjects pobjs = pdfPage.getPageObjects();

        // Inserted after the last existing object, so it is drawn over the current content;
        // generateContents writes the change into the page.
        pobjs.insertObject(0, pobjs.countObjects(0), imgObj);
        pobjs.generateContents();
    }

    /**
     * 按序号取目录下的图片路径
     */
    private String loadFileList(String pathOtherPic, int f) {
        // Picks the (f % 98)-th .jpg or .png file in the folder, so f = 100 gives index 2, and
        // returns an empty path when the folder can't be listed. listFiles gives no guaranteed
        // order, so the same f can pick a different file on another device.
        String pathOtherPicFinal = "";
        int index = f % 98;
        File[] arrayOfFile = new File(pathOtherPic).listFiles(new FileFilterImage());
        if (arrayOfFile != null) {
            pathOtherPicFinal = arrayOfFile[index].getAbsolutePath();
        }
        return pathOtherPicFinal;
    }

    /**
     * 自定义Bitmap功能，防止OOM出现
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        // Asks for a garbage collection first, then returns decode options with the given sample
        // size; inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Parses one page of pdfDocument to completion. continueProgress returns 1 while work remains,
     * so any other value ends the loop, and a null progress skips it. A failure in getPage or
     * startParse is printed and swallowed, so the caller goes on either way.
     */
    private void PDFParse(int index) {
        Progress progress=null;
        try {
            // Each step is given a budget of 30. Error 3 restarts the step; other errors end the
            // parse, and -4 is logged.
            progress = pdfDocument.getPage(index).startParse(0);
            boolean isParseOk = false;
            while (!isParseOk) {
                if (progress == null)
                    break;
                try {
                    int ret = progress.continueProgress(30);
                    if (ret != 1)
                        isParseOk = true;
                } catch (PDFException e) {
                    if (e.getLastError() == 3) { // if parsing pages is not correct, retry.
                        Log.e("PDFException", " Progress.ROLLBACK..1");
                        continue;
                    } else if (e.getLastError() == -4) { // 不可恢复的错误
                        Log.e("PDFException", "ERRCODE_UNRECOVERABLE..1");
                        e.printStackTrace();
                    }
                    break;
                }
            }
            if (progress != null) progress.release();
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /*  获得当前页渲染生成的BITMAP
     * @param offsetX
     * @param offsetY
     * @param zoom
     */
    public Bitmap parsePDF(int offsetX, int offsetY, float zoom) {
        // Renders the page at pageIndex into a new white ARGB bitmap, keeps it in bmp and returns
        // it. Returns null when pageCount is 0 or less, on error -4 while parsing, on
        // OutOfMemoryError, or on a PDFException outside the loops.
        try {
            if (pageCount <= 0)    { System.out.println("pdfmanager这边的pagecount为0");return null; }
            PDFPage page = pdfDocument.getPage(pageIndex);//获取给定页码的PDF页面
            //异步处理
            boolean isParseOk = false;
            Progress progress = page.startParse(0);
            if (progress != null) {
                while (!isParseOk) {
                    try {
                        int ret = progress.continueProgress(30);
                        if (ret != 1)
                            isParseOk = true;
                    } catch (PDFException e) {
                        if (e.getLastError() == 3) { // if parsing pages is not correct, retry.
                            Log.e("PDFException", " Progress.ROLLBACK..1");
                            continue;
                        } else if (e.getLastError() == -4) { // 不可恢复的错误
                            Log.e("PDFException", "ERRCODE_UNRECOVERABLE..1");
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            }
            if (progress != null) progress.release();
            pageSize = page.getSize();
            int widthCopy;
            int heightCopy;

            int width;
            int height;
            int mode = 1;
            float ratio;
            //1.横屏的情况
            if (this.c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape fits the page to displayWidth: ratio is page units per pixel, width is
                // displayWidth times zoom, and height is the page height in pixels times zoom.
                // With mode 2 the bitmap is displayWidth wide and 1.5 times the unzoomed page
                // height tall.
                ratio = pageSize.getWidth() / this.displayWidth;//PDF页面的实际尺寸除以在这个screen上所包裹的轮廓尺寸
                width = (int) (this.displayWidth * zoom);
                height = (int) (pageSize.getHeight() / ratio * zoom);
                mode = 2;
                heightCopy = windowHeight;
                if (height < this.windowHeight) {
                    heightCopy = (int) (pageSize.getHeight() / ratio);
                }
                widthCopy = this.displayWidth;
            } else {
                //2.竖直屏幕的情况下：
                ratio = pageSize.getWidth() / maxWidth;
                // Portrait example with maxWidth and displayWidth 1080, displayHeight 1920 and a
                // 595 x 842 page: at zoom 1 the area is 1080 x 1528, below 1920, so the bitmap is
                // 1080 x 1528. At zoom 2 the area is 2160 x 3056, so the bitmap stays 1080 x 1920.
                width = (int) (maxWidth * zoom);
                height = (int) (pageSize.getHeight() / ratio * zoom);
                heightCopy = displayHeight;
                if (height < this.displayHeight) {
                    heightCopy = (int) (pageSize.getHeight() / ratio);
                }
                widthCopy = displayWidth;
            }
            Log.e("width", String.valueOf(width));
            int adjust = 0;
            Matrix matrix = new Matrix();
            // getDisplayMatrix maps the whole page onto a width x height area shifted by offsetX
            // and offsetY, so a bitmap smaller than that area shows one window of the zoomed page.
            matrix = page.getDisplayMatrix(offsetX, offsetY, width, height, adjust);

            try {
                //根据当前的状态新建bmp，横屏时高度取1.5倍
                if(mode==1) {
                    bmp = Bitmap.createBitmap(widthCopy, heightCopy, Bitmap.Config.ARGB_8888);
                }else {
                    bmp = Bitmap.createBitmap(widthCopy, (int) ((pageSize.getHeight() / ratio)*1.5), Bitmap.Config.ARGB_8888);
                }
                // Filled white first so areas the page doesn't cover stay white.
                bmp.eraseColor(Color.WHITE);
                Renderer renderer = Renderer.create(bmp);
                RenderContext context = RenderContext.create();
                context.setMatrix(matrix);
                // 17 is 0x11: the annotation flag 0x0001 plus the form-field flag 0x0010 named in
                // parseDraw.
                context.setFlags(17);
                progress = page.startRender(context, renderer, 0);
                int ret = 1;
                // Error 3 wipes the bitmap to white and rendering goes on; -4 stops the loop, but
                // the partly drawn bitmap is still returned.
                if (progress != null) {
                    while (ret == 1) {
                        try {
                            ret = progress.continueProgress(30);
                        } catch (PDFException e) {
                            if (e.getLastError() == 3) {//if parsing pages is not correct, retry.
                                bmp.eraseColor(Color.WHITE);
                            } else if (e.getLastError() == -4) {// 不可恢复的错误，停止渲染
                                Log.e("PDFException", "ERRCODE_UNRECOVERABLE..");
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }
                progress.release();
            } catch (OutOfMemoryError e) {
                System.out.println("parsePDF渲染这边崩溃了1：" + e.toString());
                System.out.println("内存溢出了");
                return null;
            }
        } catch (PDFException e) {
            e.printStackTrace();
            return null;
        }
        return bmp;
    }
    /**
     * Width over height of the given page: an A4 page of 595.44 x 841.68 gives about 0.707, and
     * 1.0 comes back when the page can't be read.
     */
    public float  getAspectRatio(int pageIndex){
        float  scaleValue=0f;
        try {
            PDFPage page = pdfDocument.getPage(pageIndex);//获取给定页码的PDF页面
            SizeF pageSize = page.getSize();
            scaleValue = pageSize.getWidth() / pageSize.getHeight();
        } catch (PDFException e) {
            e.printStackTrace();
            return 1.0F;
        }

        return scaleValue;
    }


    /**
     * Main render path: draws page index into bmp and returns it. Unlike parsePDF, any parse error
     * returns null at once. A PDFException outside the render block closes the document and
     * reopens pdfPath through loadPDF. pdfDocument is nulled before that call so useDocument has
     * nothing to close again. The call itself returns null, and the next one uses the reopened
     * document.
     */
    public Bitmap parseDraw(int offsetX, int offsetY, float zoom, int index) {

        try {
            System.out.println(index+"页，pdfmanager里面开始正式渲染");
            isParsing=false;
            if (pageCount <= 0){ System.out.println("pageCount是0，返回了");return null; }
            if(pdfDocument == null ){
                return null;
            }
            PDFPage page = pdfDocument.getPage(index);//获取给定页码的PDF页面
            System.out.println("获取pdf页成功");
            Progress progress = page.startParse(0);
            //异步处理
            boolean isParseOk = false;
            if (progress != null) {
                while (!isParseOk) {
                    try {
                        int ret = progress.continueProgress(30);
                        if (ret != 1)
                            isParseOk = true;
                    } catch (PDFException e) {
                        System.out.println("上面这边渲染崩溃了："+e.getLastError());
                        if (e.getLastError() == 3) {
                            Log.e("PDFException", " Progress.ROLLBACK..1");
                        } else if (e.getLastError() == -4) {
                            Log.e("PDFException", "ERRCODE_UNRECOVERABLE..1");
                            e.printStackTrace();
                        }
                        System.out.println(page.getIndex()+"页，上面崩溃返回了");
                        return null;
                    }
                }
            }

            if (progress != null) progress.release();
            pageSize = page.getSize();
            int widthCopy;
            int heightCopy;

            int width;
            int height;
            float ratio;
            // Two scales, page units per pixel across maxWidth and down maxHeight; in the
            // non-landscape branch the larger one decides which side fills the view.
            ratio = pageSize.getWidth() / maxWidth;
            float ratioHeight = pageSize.getHeight() / maxHeight;
            widthCopy = displayWidth;

            // With Constant.landFullScreen in landscape the page fills displayWidth, and the
            // bitmap is 1.6 times the unzoomed page height.
            if(this.c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && Constant.landFullScreen) {
                //横屏的情况
                ratio = pageSize.getWidth() / this.displayWidth;//PDF页面的实际尺寸除以在这个screen上所包裹的轮廓尺寸
                width = (int) (this.displayWidth * zoom);
                height = (int) (pageSize.getHeight() / ratio * zoom);
                widthCopy = this.displayWidth;
                heightCopy = (int) ((pageSize.getHeight() / ratio) * 1.6);

            }else {
                //竖直屏幕的情况下：
                if (ratio >= ratioHeight) {
                    //如果是用宽来缩放的
                    width = (int) (maxWidth * zoom);
                    // Width-fit example: maxWidth 1080, maxHeight 1920 and a 595 x 842 page give
                    // ratio 0.551 and ratioHeight 0.439, so width leads. At zoom 2 the area is
                    // 2160 x 3056, and the bitmap is displayWidth wide and min(3056,
                    // displayHeight) tall.
                    height = (int) (pageSize.getHeight() / ratio * zoom);
                    // The unzoomed height is truncated to an int before the zoom is applied:
                    // 1528.3 becomes 1528, and times 2 gives 3056.
                    float tempHeight = (int) (pageSize.getHeight() / ratio) * zoom;
                    heightCopy = tempHeight > displayHeight ? displayHeight : (int) tempHeight;
                    widthCopy = displayWidth;

                } else {
                    // Height-fit example: an 842 x 595 page with maxWidth 1080 and maxHeight 600
                    // gives ratio 0.780 and ratioHeight 0.992, so height leads. The area is 600 x
                    // zoom high and 849 x zoom wide, and the bitmap is displayHeight tall and
                    // min(849 x zoom, displayWidth) wide.
                    height = (int) (maxHeight * zoom);
                    width = (int) (pageSize.getWidth() / ratioHeight * zoom);
                    float tempWidth = (int) (pageSize.getWidth() / ratioHeight) * zoom;
                    widthCopy = tempWidth > displayWidth ? displayWidth : (int) tempWidth;
                    heightCopy = displayHeight;

                }
            }


            Log.e("width", String.valueOf(width));
            //以上得到了当前的状态
            Matrix matrix = page.getDisplayMatrix(offsetX, offsetY, width, height, 0);

            Renderer renderer = null;
            RenderContext context = null;
            progress = null;
            try {
                // Above zoom 1.005 a fresh bitmap is made and the previous one is left as it is.
                // At 1.005 or below the previous bmp goes to bmpRecycle and is recycled once the
                // new render completes, so a bitmap returned by an earlier call at that zoom must
                // not be used after the next such call succeeds.
                if(zoom > 1.005f) {
                    //根据当前的状态新建bmp
                    bmp = Bitmap.createBitmap(widthCopy, heightCopy, Bitmap.Config.ARGB_8888);
                }else {
                    try{
                        bmpRecycle=bmp;
                        bmp = Bitmap.createBitmap(widthCopy, heightCopy, Bitmap.Config.ARGB_8888);

                        // A null result, an IllegalStateException or NullPointerException during
                        // creation, or a recycled bitmap each lead to a new bitmap of the same
                        // size. The pool is cleared first in the exception and recycled cases, and
                        // the new bitmap is put into bitmapPool.
                        if(bmp==null){
                            bmp = Bitmap.createBitmap(widthCopy, heightCopy, Bitmap.Config.ARGB_8888);
                            bitmapPool.put(bmp);
                        }
                    }catch (IllegalStateException | NullPointerException e){
                        bitmapPool.clearMemory();
                        bmp = Bitmap.createBitmap(widthCopy, heightCopy, Bitmap.Config.ARGB_8888);
                        bitmapPool.put(bmp);
                    }
                    if (bmp.isRecycled()){
                        bitmapPool.clearMemory();
                        bmp = Bitmap.createBitmap(widthCopy, heightCopy, Bitmap.Config.ARGB_8888);
                        bitmapPool.put(bmp);
                    }
                }
                bmp.eraseColor(Color.WHITE);

                renderer = Renderer.create(bmp);

                context = RenderContext.create();
                context.setMatrix(matrix);
                //e_Annot = 0x0001;   Render annotations in the page except widget annotations.
                //e_FormField = 0x0010;   Render form fields.
                context.setFlags(17);
                //正式开始渲染
                progress = page.startRender(context, renderer, 0);
                isParsing =  true;
                int ret = 0;
                if (progress != null) {
                    ret = 1;
                    while (ret == 1 && isParsing) {
                        try {
                            ret = progress.continueProgress(30);
                        } catch (PDFException e) {
                            // Any render error, not only -4, ends the call with null. The bitmap
                            // is wiped white, and progress is released and nulled here so the
                            // finally block doesn't release it again.
                            if (e.getLastError() == -4) {
                                Log.e("PDFException", "ERRCODE_UNRECOVERABLE..");
                                e.printStackTrace();
                            }
                            if (bmp != null) {
                                bmp.eraseColor(Color.WHITE);
                                progress.release();
                                progress = null;
                            }
                            return null;
                        }
                    }
                }
                System.out.println("$$$$$$$$跳出渲染了，ret为："+ret+"$$$$$$$" );
                if(bmpRecycle!=null){
                    bmpRecycle.recycle();
                    bmpRecycle=null;
                }
                pageCurrentIndex=index;
            } catch (OutOfMemoryError e) {
                System.out.println("渲染这边崩溃了2：" + e.toString());
                System.out.println("内存溢出了");
                return null;
            }catch (PDFException e){
                System.out.println("渲染这边崩溃："+e.toString());
                return null;
            }finally {
                // Runs on every exit from the render block, including the early returns; the null
                // checks cover exits before each object exists.
                if(progress!=null) progress.release();
                if(context!=null) context.release();
                if(renderer!=null) renderer.release();
            }
        } catch (PDFException e) {
            e.printStackTrace();
            if (pdfDocument != null) {
                try {
                    pdfDocument.close();
                } catch (PDFException e1) {
                    e1.printStackTrace();
                }
                pdfDocument = null;
            }
            loadPDF(pdfPath);
            return null;
        }
        return bmp;
    }
    /**
     * Renders page pageNum fitted to the device's default display instead of the stored display
     * fields, then divides the render area and the bitmap by the integer zoomValue, which must not
     * be zero. With a 1080 x 1920 portrait display, a 595 x 842 page, zoom 1 and zoomValue 2,
     * ratio is 0.551 and the 1080 x 1528 area halves to a 540 x 764 bitmap.
     */
    public Bitmap getPageBitMap(int offsetX, int offsetY, float zoom, int pageNum,int zoomValue){
        try {
            System.out.println(pageNum+"页，pdfmanager里面开始正式渲染");
            isParsing=false;
            if (pageCount <= 0){ System.out.println("pageCount是0，返回了");return null; }
            if(pdfDocument == null ){
                return null;
            }
            PDFPage page = pdfDocument.getPage(pageNum);//获取给定页码的PDF页面
            System.out.println("获取pdf页成功");
            Progress  progress  = page.startParse(0);
            //异步处理
            boolean isParseOk = false;
            if (progress != null) {
                while (!isParseOk) {
                    try {
                        int ret = progress.continueProgress(30);
                        if (ret != 1)
                            isParseOk = true;
                    } catch (PDFException e) {
                        System.out.println("上面这边渲染崩溃了："+e.getLastError());
                        if (e.getLastError() == 3) {
                            Log.e("PDFException", " Progress.ROLLBACK..1");
                        } else if (e.getLastError() == -4) {
                            Log.e("PDFException", "ERRCODE_UNRECOVERABLE..1");
                            e.printStackTrace();
                        }
                        System.out.println(page.getIndex()+"页，上面崩溃返回了");
                        return null;
                    }
                }
            }
            if (progress != null) progress.release();
            pageSize = page.getSize();

            int width;
            int height;
            float ratio;
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

            float viewWidth = wm.getDefaultDisplay().getWidth();
            float viewHeight= wm.getDefaultDisplay().getHeight();

            int pageHeight;
            int mode = 1;

            // Both orientations fit the page to the display width. The landscape height cap is
            // overwritten after the matrix is built, so in either orientation the bitmap height is
            // the unzoomed page height.
            if(this.c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏的情况
                ratio = pageSize.getWidth() / viewWidth;//PDF页面的实际尺寸除以在这个screen上所包裹的轮廓尺寸
                System.out.println("计算出来的放大倍率为："+ratio);

                width = (int) (viewWidth * zoom);
                height = (int) (pageSize.getHeight() / ratio  * zoom);

                pageHeight=(int)viewHeight;
                if(height<viewHeight){
                    pageHeight=(int)(pageSize.getHeight() / ratio);
                }
                System.out.println("得到的bitmap的高度为："+pageHeight);
                mode = 2;

            }else {
                ratio = pageSize.getWidth() / viewWidth;
                width = (int) (viewWidth * zoom);
                height = (int) (pageSize.getHeight() / ratio  * zoom);

                pageHeight=(int)(pageSize.getHeight() / ratio);
            }
            Log.e("width", String.valueOf(width));
            //以上得到了当前的状态
            Matrix matrix = page.getDisplayMatrix(offsetX, offsetY, width/zoomValue, height/zoomValue, 0);
            // Resets the landscape value from above to the unzoomed page height, the value the
            // portrait branch already uses.
            if (mode != 1) {
                pageHeight = (int) (pageSize.getHeight() / ratio);
            }

            Renderer renderer;
            try {
                // Above zoom 1.005 a new bitmap is made; otherwise one of matching size and config
                // is requested from bitmapPool, with the same fallbacks as parseDraw.
                if(zoom > 1.005f) {
                    //根据当前的状态新建bmp
                    bmp = Bitmap.createBitmap((int)viewWidth/zoomValue, pageHeight/zoomValue, Bitmap.Config.ARGB_8888);
                }else {
                    try{
                        bmp = bitmapPool.get((int)viewWidth/zoomValue,pageHeight/zoomValue, Bitmap.Config.ARGB_8888);

                        if(bmp==null){
                            bmp = Bitmap.createBitmap((int)viewWidth/zoomValue, pageHeight/zoomValue, Bitmap.Config.ARGB_8888);
                            bitmapPool.put(bmp);
                        }
                    }catch (IllegalStateException | NullPointerException e){
                        bitmapPool.clearMemory();
                        bmp = Bitmap.createBitmap((int)viewWidth/zoomValue, pageHeight/zoomValue, Bitmap.Config.ARGB_8888);
                        bitmapPool.put(bmp);
                    }
                    if (bmp.isRecycled()){
                        bitmapPool.clearMemory();
                        bmp = Bitmap.createBitmap((int)viewWidth/zoomValue, pageHeight/zoomValue, Bitmap.Config.ARGB_8888);
                        bitmapPool.put(bmp);
                    }
                }
                bmp.eraseColor(Color.WHITE);

                try {
                    renderer = Renderer.create(bmp);
                } catch (PDFException e) {
                    return null;
                }

                RenderContext context = RenderContext.create();
                context.setMatrix(matrix);
                //e_Annot = 0x0001;   Render annotations in the page except widget annotations.
                //e_FormField = 0x0010;   Render form fields.
                context.setFlags(17);
                //正式开始渲染
                progress = page.startRender(context, renderer, 0);
                isParsing =  true;
                int ret = 0;
                if (progress != null) {
                    ret = 1;
                    while (ret == 1 && isParsing) {
                        try {
                            ret = progress.continueProgress(30);
                        } catch (PDFException e) {
                            // Any render error releases progress, context and renderer here and
                            // returns null; on a normal exit they are released after the loop.
                            if (e.getLastError() == -4) {
                                Log.e("PDFException", "ERRCODE_UNRECOVERABLE..");
                                e.printStackTrace();
                            }
                            bmp.eraseColor(Color.WHITE);
                            progress.release();
                            context.release();
                            renderer.release();
                            return null;
                        }
                    }
                }
                System.out.println("$$$$$$$$跳出渲染了，ret为："+ret+"$$$$$$$" );
                progress.release();
                context.release();
                renderer.release();
            } catch (OutOfMemoryError e) {
                System.out.println("渲染这边崩溃了2：" + e.toString());
                System.out.println("内存溢出了");
                return null;
            }catch (PDFException e){
                System.out.println("渲染这边崩溃："+e.toString());
                return null;
            }
        } catch (PDFException e) {
            // Same recovery as parseDraw: close, null the field, reopen pdfPath, return null.
            e.printStackTrace();
            if (pdfDocument != null) {
                try {
                    pdfDocument.close();
                } catch (PDFException e1) {
                    e1.printStackTrace();
                }
                pdfDocument = null;
            }
            loadPDF(pdfPath);
            return null;
        }
        return bmp;
    }

    /**
     * Renders the page after pageIndex with parsePDF's sizing and error handling, and returns null
     * when pageIndex is already the last page. pageIndex itself is not changed, and the result
     * replaces bmp like every render.
     */
    public Bitmap parseDrawNext(int offsetX, int offsetY, float zoom) {
        try {
            if (pageCount <= 0){ return null; }

            if ((pageIndex+1) >= pageCount){ return null; }
            if(pdfDocument == null ){
                return null;
            }

            PDFPage page = pdfDocument.getPage(pageIndex+1);//获取给定页码的PDF页面
            //异步处理
            boolean isParseOk = false;
            Progress progress = page.startParse(0);
            if (progress != null) {
                while (!isParseOk) {
                    try {
                        int ret = progress.continueProgress(30);
                        if (ret != 1)
                            isParseOk = true;
                    } catch (PDFException e) {
                        if (e.getLastError() == 3) { // if parsing pages is not correct, retry.
                            Log.e("PDFException", " Progress.ROLLBACK..1");
                            continue;
                        } else if (e.getLastError() == -4) { // 不可恢复的错误
                            Log.e("PDFException", "ERRCODE_UNRECOVERABLE..1");
                            e.printStackTrace();
                            return null;
                        }

                    }
                }
            }
            if (progress != null) progress.release();
            pageSize = page.getSize();

            int widthCopy;
            int heightCopy;

            int width;
            int height;
            int mode = 1;
            float ratio;
            //横屏的情况
            if(this.c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                ratio = pageSize.getWidth() / this.displayWidth;//PDF页面的实际尺寸除以在这个screen上所包裹的轮廓尺寸
                width = (int) (this.displayWidth * zoom);
                height = (int) (pageSize.getHeight() / ratio  * zoom);
                mode=2;
                heightCopy=windowHeight;
                if(height<this.windowHeight){
                    heightCopy=(int)(pageSize.getHeight() / ratio );
                }
                widthCopy=this.displayWidth;
            }else {
                ratio = pageSize.getWidth() / maxWidth;
                width = (int) (maxWidth * zoom);
                height = (int) (pageSize.getHeight() / ratio  * zoom);
                heightCopy=displayHeight;
                if(height<this.displayHeight){
                    heightCopy=(int)(pageSize.getHeight() / ratio );
                }
                widthCopy=displayWidth;
            }

            Log.e("width", String.valueOf(width));
            //以上得到了当前的状态
            Matrix matrix = page.getDisplayMatrix(offsetX, offsetY, width, height, 0);

            try {
                //根据当前的状态新建bmp，横屏时高度取1.5倍
                if(mode==1) {
                    bmp = Bitmap.createBitmap(widthCopy, heightCopy, Bitmap.Config.ARGB_8888);
                }else {
                    bmp = Bitmap.createBitmap(widthCopy, (int) ((pageSize.getHeight() / ratio)*1.5), Bitmap.Config.ARGB_8888);
                }
                bmp.eraseColor(Color.WHITE);
                Renderer renderer = Renderer.create(bmp);
                RenderContext context = RenderContext.create();
                context.setMatrix(matrix);
                context.setFlags(17);
                progress = page.startRender(context, renderer, 0);
                int ret = 1;
                if (progress != null) {
                    while (ret == 1) {
                        try {
                            ret = progress.continueProgress(30);
                        } catch (PDFException e) {
                            if (e.getLastError() == 3) {//if parsing pages is not correct, retry.
                                bmp.eraseColor(Color.WHITE);
                            } else if (e.getLastError() == -4) {// 不可恢复的错误，停止渲染
                                Log.e("PDFException", "ERRCODE_UNRECOVERABLE..");
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }
                progress.release();
            } catch (OutOfMemoryError e) {
                System.out.println("渲染这边崩溃了3：" + e.toString());
                System.out.println("内存溢出了");
                return null;
            }
        } catch (PDFException e) {
            e.printStackTrace();
            return null;
        }
        return bmp;
    }
    /**
     * Mirror of parseDrawNext for the page before pageIndex; returns null when pageIndex is 0.
     */
    public Bitmap parseDrawPre(int offsetX, int offsetY, float zoom) {
        try {
            if (pageCount <= 0){ return null; }

            if ((pageIndex-1) <0){ return null; }
            if(pdfDocument == null ){
                return null;
            }

            PDFPage page = pdfDocument.getPage(pageIndex-1);//获取给定页码的PDF页面
            //异步处理
            boolean isParseOk = false;
            Progress progress = page.startParse(0);
            if (progress != null) {
                while (!isParseOk) {
                    try {
                        int ret = progress.continueProgress(30);
                        if (ret != 1)
                            isParseOk = true;
                    } catch (PDFException e) {
                        if (e.getLastError() == 3) { // if parsing pages is not correct, retry.
                            Log.e("PDFException", " Progress.ROLLBACK..1");
                            continue;
                        } else if (e.getLastError() == -4) { // 不可恢复的错误
                            Log.e("PDFException", "ERRCODE_UNRECOVERABLE..1");
                            e.printStackTrace();
                            return null;
                        }

                    }
                }
            }
            if (progress != null) progress.release();
            pageSize = page.getSize();

            int widthCopy;
            int heightCopy;

            int width;
            int height;
            int mode = 1;
            float ratio;
            //横屏的情况
            if(this.c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                ratio = pageSize.getWidth() / this.displayWidth;//PDF页面的实际尺寸除以在这个screen上所包裹的轮廓尺寸
                width = (int) (this.displayWidth * zoom);
                height = (int) (pageSize.getHeight() / ratio  * zoom);
                mode=2;
                heightCopy=windowHeight;
                if(height<this.windowHeight){
                    heightCopy=(int)(pageSize.getHeight() / ratio );
                }
                widthCopy=this.displayWidth;
            }else {
                ratio = pageSize.getWidth() / maxWidth;
                width = (int) (maxWidth * zoom);
                height = (int) (pageSize.getHeight() / ratio  * zoom);
                heightCopy=displayHeight;
                if(height<this.displayHeight){
                    heightCopy=(int)(pageSize.getHeight() / ratio );
                }
                widthCopy=displayWidth;
            }

            Log.e("width", String.valueOf(width));
            //以上得到了当前的状态
            Matrix matrix = page.getDisplayMatrix(offsetX, offsetY, width, height, 0);

            try {
                //根据当前的状态新建bmp，横屏时高度取1.5倍
                if(mode==1) {
                    bmp = Bitmap.createBitmap(widthCopy, heightCopy, Bitmap.Config.ARGB_8888);
                }else {
                    bmp = Bitmap.createBitmap(widthCopy, (int) ((pageSize.getHeight() / ratio)*1.5), Bitmap.Config.ARGB_8888);
                }
                bmp.eraseColor(Color.WHITE);
                Renderer renderer = Renderer.create(bmp);
                RenderContext context = RenderContext.create();
                context.setMatrix(matrix);
                context.setFlags(17);
                progress = page.startRender(context, renderer, 0);
                int ret = 1;
                if (progress != null) {
                    while (ret == 1) {
                        try {
                            ret = progress.continueProgress(30);
                        } catch (PDFException e) {
                            if (e.getLastError() == 3) {//if parsing pages is not correct, retry.
                                bmp.eraseColor(Color.WHITE);
                            } else if (e.getLastError() == -4) {// 不可恢复的错误，停止渲染
                                Log.e("PDFException", "ERRCODE_UNRECOVERABLE..");
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }
                progress.release();
            } catch (OutOfMemoryError e) {
                System.out.println("渲染这边崩溃了4：" + e.toString());
                System.out.println("内存溢出了");
                return null;
            }
        } catch (PDFException e) {
            e.printStackTrace();
            return null;
        }
        return bmp;
    }
    /**
     * Page at index from the current document, or null if the library throws; a document must be
     * loaded first.
     */
    public PDFPage getPdfPage(int index){
        try {
            return  pdfDocument.getPage(index);
        } catch (PDFException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Accepts names ending in .jpg or .png. The test is case-sensitive, so .JPG or .jpeg files are
     * not listed.
     */
    class FileFilterImage implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            String fileName = pathname.getName();
            return fileName.endsWith(".jpg") || fileName.endsWith(".png");
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Only stores the index, with no range check; the next parsePDF, parseDrawNext, parseDrawPre,
     * deletePage or destroy call passes it to getPage.
     */
    public void setPageIndex(int pageIndex) {
        System.out.println("设置了新的页数，上一页为："+this.pageIndex+",现在的页为："+pageIndex);
        this.pageIndex = pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    /*保存操作*/
    public void save() {
        // Writes pdfDocument to pdfPath + .tmpwellsign.pdf, then deletes pdfPath and renames the
        // side file onto it, so the file the document was opened from is not written over during
        // the save. addPage, copyPage, deletePage, createPdf and copyPdf call it right after their
        // changes.
        FileHandler fileHandler;
        String path = pdfPath;
        saveFailed = false;
        try {
            System.out.println("固化成功之后，走这边的保存了");
            String path1 = path+".tmpwellsign.pdf";
            fileHandler = FileHandler.create(path1, 2);
            Progress saveToFileProgress = pdfDocument.startSaveToFile(fileHandler, 8);
            int ret = 1;
            if (saveToFileProgress != null) {
                while (ret == 1) {
                    ret = saveToFileProgress.continueProgress(0);
                }
            }
            saveToFileProgress.release();
            fileHandler.release();
            File file = new File(path);
            file.delete();
            new File(path1).renameTo(new File(path));
            System.out.println("保存完成了");

        } catch (PDFException e) {
            System.out.println("保存失败,异常信息为："+e.getLastError());
            e.printStackTrace();
            saveFailed = true;
        }
    }

    /**
     * Empties the bitmap pool that parseDraw and getPageBitMap draw from; bmp is left alone.
     */
    public void clearBitmapPool(){
        if(bitmapPool!=null) bitmapPool.clearMemory();
    }

    /**
     * Updates pageHeight, displayHeight and maxHeight, so parseDraw's height-fit sizing follows
     * it; windowHeight keeps its old value.
     */
    public void setViewHeight(int pageHeight) {
        this.pageHeight=pageHeight;
        this.displayHeight = pageHeight;
        maxHeight=pageHeight;
    }


    /**
     * Updates pageWidth and displayWidth only; maxWidth, which portrait scaling divides by, keeps
     * the value from the constructor or setDisplaySize.
     */
    public void setViewWidth(int pageWidth) {
        this.pageWidth = pageWidth;
        displayWidth = pageWidth;
    }

    /**
     * Full teardown: recycles bmp, empties the pool, unloads annotations and closes the current
     * page, or page 0 if getPage(pageIndex) returns null, then closes the document, destroys the
     * library and clears the singleton so the next getInstance builds a new manager. A
     * PDFException stops the sequence at that step and is only printed.
     */
    public void destroy() {
        try {
            System.out.println("走pdfmanager的destory了");
            if(bmp!=null){
                bmp.recycle();
                bmp=null;
            }
            bitmapPool.clearMemory();

            if(pdfDocument!=null && pdfLibrary!=null) {
                if(pdfDocument.getPage(pageIndex)!=null){
                    pdfDocument.getPage(pageIndex).unloadAnnots();
                    pdfDocument.closePage(pdfDocument.getPage(pageIndex));
                }else{
                    pdfDocument.getPage(0).unloadAnnots();
                    pdfDocument.closePage(pdfDocument.getPage(0));
                }
                pdfDocument.close();
                pdfDocument=null;
            }
            if(pdfLibrary!=null)  pdfLibrary.destroy();
            pdfManager=null;
            System.gc();
        } catch (PDFException e) {
            System.out.println("关闭pdfmanager发生了异常:"+e.getLastError());
            e.printStackTrace();
        }
    }

    /**
     * Recycles bmp and empties the pool but keeps the document and library, which is why
     * getInstance calls it on reuse. Any bitmap last returned by a render method is recycled with
     * it.
     */
    public void clear() {
        System.out.println("走pdfmanager的clear了");
        if(bmp!=null){
            bmp.recycle();
            bmp=null;
        }
        bitmapPool.clearMemory();

        System.gc();
    }

    /**
     * Loads filePath through the static singleton, so that manager's document and pdfPath switch
     * to this file. It then returns this instance's pageCount, which is the new count only when
     * this instance is the singleton; after a failed load the earlier count comes back.
     */
    public int getPDFPageCount(String filePath) {
        pdfManager.loadPDF(filePath);
        return pageCount;
    }

    /**
     * Reads a value from the current document's metadata and Base64-decodes it, the reverse of
     * savePdfMetaData. Returns null when the value is empty or missing, or on any exception; the
     * decoded bytes become a String in the platform charset.
     */
    public String readMetaDataInfo(String keyWord) {
        try {
            PDFMetadata pdfMetadata = pdfDocument.getMetadata();
            String result = pdfMetadata.getString(keyWord);
            if (!StringUtils.isEmpty(result)) {
                return new String(Base64.decode(result.getBytes(), Base64.DEFAULT));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取PDF 文档额外信息
     * <p/>
     * keyWord 例如：Title Subject
     *
     * @param filePath
     */
    public String readPDFInfo(String keyWord, String filePath) {
        // The result is returned as stored, without Base64 decoding. The file is opened on its
        // own and closed again; the manager's current document is kept.
        try {
            FileHandler fileHandler = FileHandler.create(filePath, 1);
            PDFDocument document = PDFDocument.open(fileHandler, null);
            PDFMetadata pdfMetadata = document.getMetadata();
            String result = pdfMetadata.getString(keyWord);
            document.close();
            fileHandler.release();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按页读取 pdf 中某类属性信息
     * @param typeName  属性前缀，实际 key 为 typeName + 页码
     * @param filePath
     * @return key 为页码，value 为属性值
     */
    public Map<Integer,String> readAllInfoByType(String typeName,String filePath) {
        // Looks up typeName followed by each 0-based page index, so typeName T on a three-page
        // file queries T0, T1 and T2, and maps each index to its value as stored, without Base64
        // decoding. Indices with empty or missing values are left out, so the map may be empty;
        // null on any exception.
        String keyWord ;
        String result;
        try {
            FileHandler fileHandler = FileHandler.create(filePath, 1);
            PDFDocument document = PDFDocument.open(fileHandler, null);
            PDFMetadata pdfMetadata = document.getMetadata();
            int pageCount = document.countPages();
            Map<Integer,String> map = new HashMap<>();
            for (int i = 0 ;i < pageCount;i++){
                keyWord = typeName+i;
                result = pdfMetadata.getString(keyWord);
                if (!StringUtils.isEmpty(result)){
                    map.put(i,result);
                }
            }
            document.close();
            fileHandler.release();
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存PDF 文件属性信息
     * @param keyWord 属性类别
     * @param value  属性值
     */
    private void savePdfMetaData(String keyWord,String value){
        // Stores value Base64-encoded with Base64.DEFAULT, which adds line breaks to long output;
        // readMetaDataInfo decodes it back. Only the in-memory document changes, and the file on
        // disk changes only when save() runs. Failures are printed.
        PDFMetadata pdfMetadata;
        try {
            pdfMetadata = pdfDocument.getMetadata();
            pdfMetadata.setString(keyWord,Base64.encodeToString(value.getBytes(), Base64.DEFAULT));
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static unlock codes read by the Context-only constructor; they are public and mutable, so
     * any new value must be set before that constructor runs.
     */
    public static String license_id = "YOUR_LICENSE_ID";   //序列号
    public static String unlockCode = "YOUR_UNLOCK_CODE";

}
