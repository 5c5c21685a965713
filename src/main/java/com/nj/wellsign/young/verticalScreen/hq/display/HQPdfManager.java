/*
 * Stamps a text watermark on every page of a PDF file with the Foxit gsdk and writes the result
 * back over the source file. insertHQWaterMark checks its inputs and hands off to insertWaterMark.
 * That method copies HQWaterMarkSettings into the library's text and placement structures, opens
 * the file, replaces each page's watermarks and saves to a side file that is then renamed over the
 * source. The outcome goes to the HQNormalCallBack on completion or on a PDFException.
 * releaseQuietly frees whatever handles are still open on that error path.
 */
package com.nj.wellsign.young.verticalScreen.hq.display;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.FontManager;
import com.foxit.gsdk.pdf.PDFDocument;
import com.foxit.gsdk.pdf.PDFPage;
import com.foxit.gsdk.pdf.PDFWatermark;
import com.foxit.gsdk.pdf.Progress;
import com.foxit.gsdk.utils.FileHandler;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;

import java.io.File;

public class HQPdfManager {

    /**
     * Plain holder whose fields are copied one by one into the library structures. Only the
     * defaults are named, and other values pass through unchecked.
     */
    public static class HQWaterMarkSettings {

        public static final int POS_TOPLEFT = 0;
        public static final int FONTSTYLE_SERIF = 2;
        public static final int TEXTALIGNMENT_LEFT = 0;
        public String text;
        public float offsetX = 0.0f;
        public float offsetY = 0.0f;
        public float scaleX = 1.0f;
        public float scaleY = 1.0f;
        public float rotation = 0.0f;
        public int opacity = 0;
        public int position = POS_TOPLEFT;
        public int font = FONTSTYLE_SERIF;
        public float fontSize = 10.0f;
        public long color = 0;
        public float lineSpace = 1.0f;
        public int alignment = TEXTALIGNMENT_LEFT;
    }

    /**
     * 在文件上添加水印
     *
     * @param srcPath  原始文件路径
     * @param password 文档密码
     * @param settings 水印设置
     */
    public static void insertHQWaterMark(String srcPath, String password,
                                         HQWaterMarkSettings settings, WellSign.HQNormalCallBack hqNormalCallBack) {
        // An empty path or empty text returns without calling the callback, so the caller gets no
        // result at all. settings must be non-null.
        if (StringUtils.isEmpty(srcPath) || StringUtils.isEmpty(settings.text)) {
            return;
        }

        insertWaterMark(srcPath, password, settings, hqNormalCallBack);
    }

    private static void insertWaterMark(String srcPath, String password,
                                        HQWaterMarkSettings settings, WellSign.HQNormalCallBack hqNormalCallBack) {

        // A missing password becomes the empty string, so getBytes() below cannot fail on null.
        if (StringUtils.isEmpty(password)) {
            password = "";
        }

        PDFWatermark.WatermarkTextProperty wtp = new PDFWatermark.WatermarkTextProperty(); // Set the text properties
        wtp.fontSize = settings.fontSize;
        wtp.color = settings.color;
        wtp.lineSpace = settings.lineSpace;
        wtp.alignment = settings.alignment;

        PDFWatermark.WatermarkSetting ws = new PDFWatermark.WatermarkSetting();
        ws.flags = 2;
        ws.offsetX = settings.offsetX;
        ws.offsetY = settings.offsetY;
        ws.opacity = settings.opacity;
        ws.position = settings.position;
        ws.rotation = settings.rotation;
        ws.scaleX = settings.scaleX;
        ws.scaleY = settings.scaleY;


        PDFDocument document = null;
        FileHandler fileRead = null;
        FileHandler fileSave = null;
        try {

            fileRead = FileHandler.create(srcPath, 1);
            // The font is a standard font built from the settings' font code.
            wtp.font = FontManager.createStandard(settings.font);
            document = PDFDocument.open(fileRead, password.getBytes()); // open

            PDFWatermark wm = PDFWatermark.create(document, settings.text, wtp, ws); // Create PDFWatermark object from the text.

            // Each page is fully parsed before it is stamped: continueProgress(30) is called
            // repeatedly while it returns 1.
            for (int i = 0; i < document.countPages(); i++) {
                PDFPage page = document.getPage(i);
                Progress progress = page.startParse(0);
                if (progress != null) {
                    for (int state = 1; state == 1; ) {
                        state = progress.continueProgress(30);
                    }
                    progress.release();
                }

                // Existing watermarks are removed first, so a repeated run replaces the stamp
                // instead of stacking another one.
                page.removeWatermarks(); // Remove watermarks
                wm.insertToPage(page); // Insert watermarks
                // Each page is closed before the next is loaded.
                document.closePage(page);
            }
            // Released once every page carries the watermark.
            wm.release();

            // The output handle points at a temporary file beside srcPath, which replaces the
            // source file once the read handle is released. The read handle is released only
            // after the document is closed.
            String tmpPath = srcPath + ".tmp";
            fileSave = FileHandler.create(tmpPath, 2);

            // The save progress is driven the same way as page parsing, polling while the state is
            // 1.
            Progress progress = document.startSaveToFile(fileSave, 2);
            if (progress != null) {
                int state = 1;
                while (state == 1) {
                    state = progress.continueProgress(30);
                }
                progress.release();
            }
            fileSave.release();
            // Each handle is nulled right after release, so the error path never releases it a
            // second time.
            fileSave = null;

            document.close();
            document = null;
            fileRead.release();
            fileRead = null;
            boolean replaced = new File(tmpPath).renameTo(new File(srcPath));

            // The result is reported only after the save finishes and the source file is
            // replaced. A PDFException reports false. Other exceptions propagate without calling
            // the callback.
            hqNormalCallBack.onFinished(replaced);
        } catch (PDFException e) {
            e.printStackTrace();
            releaseQuietly(fileSave, document, fileRead);
            hqNormalCallBack.onFinished(false);
        }

    }

    /**
     * Releases the save handle, then the document, then the read handle, each in its own try so
     * that one failure does not stop the rest. Null arguments are skipped.
     */
    private static void releaseQuietly(FileHandler fileSave, PDFDocument document, FileHandler fileRead) {
        try {
            if (fileSave != null) fileSave.release();
        } catch (Exception ignored) {
        }
        try {
            if (document != null) document.close();
        } catch (Exception ignored) {
        }
        try {
            if (fileRead != null) fileRead.release();
        } catch (Exception ignored) {
        }
    }


}
