package com.nj.wellsign.young.wellsignsdk.Util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFPage;
import com.foxit.gsdk.utils.SizeF;
import com.nj.wellsign.young.wellsignsdk.bean.SignUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and paths shared by the reader and the signing screens.
 */
public class Constant {
    /** Root of the library's files (signatures, seals, cache). */
    public static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wellsign";
    public static String cachePath = ROOT_PATH + "/cache";
    public static String addSignPath = ROOT_PATH + "/addsigndata";
    public static String addSignCachePath = cachePath + "/addsign";
    public static String addSealPath = ROOT_PATH + "/addsealdata";
    public static String addSealCachePath = cachePath + "/addseal";
    /** Authority of the host's FileProvider, set through WellSign.setHQFileProvider. */
    public static String HQ_FILE_PROVIDER = "";
    /** Font file used for text written into the PDF; empty means the standard font. */
    public static String characterStylePath = "";
    /** Password of the open document; empty when it has none. */
    public static String pdfPassword = "";
    /** The ten pen thicknesses offered by the pen size picker. */
    public static float[] PEN_SIZES = {1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 4.5f, 5.0f, 5.5f};
    public static float PEN_THICK_OFFSET = 0f;
    /** Whether input points may be thinned out (WellSign.enableDescreaseSampling). */
    public static boolean TOP_LEVEL_SAMPLING_CONTROL = false;
    /** Points counted since the last kept one while thinning. */
    public static int SKIP_COUNTING = 0;
    /** Keep one input point of this many while thinning. */
    private static final int SAMPLING_STEP = 2;
    public static boolean landFullScreen = false;
    public static boolean defaultUsePen = false;
    public static PointF PDF_CENTER_POSITION = new PointF();
    public static RectF PDF_DISPLAY_RECT = new RectF();
    public static SignUser signUser;
    public static String mFileId;
    public static List<String> mHistoryFileIdList = new ArrayList<>();
    public static StringBuilder testLogStr = new StringBuilder();

    public static void setmFileId(String fileId) {
        mFileId = fileId;
        if (fileId != null && !mHistoryFileIdList.contains(fileId)) {
            mHistoryFileIdList.add(fileId);
        }
    }

    /**
     * Whether the current input point is kept. Every point is kept unless thinning is enabled,
     * then one of each SAMPLING_STEP.
     */
    public static boolean sampling() {
        if (!TOP_LEVEL_SAMPLING_CONTROL) {
            return true;
        }
        SKIP_COUNTING++;
        if (SKIP_COUNTING >= SAMPLING_STEP) {
            SKIP_COUNTING = 0;
            return true;
        }
        return false;
    }

    /** Centre of the document view, or of the screen before the view has been laid out. */
    public static PointF getPdfCenterPosition(Context context) {
        if (PDF_CENTER_POSITION != null && (PDF_CENTER_POSITION.x != 0 || PDF_CENTER_POSITION.y != 0)) {
            return new PointF(PDF_CENTER_POSITION.x, PDF_CENTER_POSITION.y);
        }
        return new PointF(context.getResources().getDisplayMetrics().widthPixels / 2f,
                context.getResources().getDisplayMetrics().heightPixels / 2f);
    }

    /**
     * Maps document coordinates (the page at the display width, origin top left) to PDF page
     * coordinates (points, origin bottom left).
     */
    public static Matrix getPdfMatrix(PDFPage page) {
        Matrix matrix = new Matrix();
        try {
            SizeF size = page.getSize();
            float docWidth = PDF_DISPLAY_RECT.width() > 0 ? PDF_DISPLAY_RECT.width() : size.getWidth();
            float scale = size.getWidth() / docWidth;
            matrix.setScale(scale, -scale);
            matrix.postTranslate(0, size.getHeight());
        } catch (PDFException e) {
            e.printStackTrace();
        }
        return matrix;
    }
}
