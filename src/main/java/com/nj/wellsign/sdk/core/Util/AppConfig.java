/*
 * Holds the SDK's configuration and the state of the open document as public static fields shared
 * across the SDK. Directory defaults are built from rootDir under external storage, and several
 * are replaced by per-user paths later. The final maps and lists are created once and changed in
 * place, while most other references start null until something assigns them. Nothing here is
 * synchronized, so access relies on the callers' threading. A few small methods read the two
 * private input flags, store the open file id and the current page, and give an identity page
 * matrix.
 */
package com.nj.wellsign.sdk.core.Util;

import android.content.Context;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.graphics.Matrix;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.nj.wellsign.sdk.core.bean.SignUser;
import com.nj.wellsign.sdk.core.bean.TextDefaultShowInfo;
import com.nj.wellsign.sdk.core.entrance.PDFViewEventCallback;
import com.nj.wellsign.sdk.core.entrance.WSCallBack;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.core.listener.ShowRidingSealListener;

/**
 * SDK的全局配置与运行状态
 */
public class AppConfig {

    // Handler消息
    public static final int MSG_SUCCESS = 1;
    /**
     * MSG_FAIL has the same value as MSG_FAILED, so a handler cannot tell the two apart.
     */
    public static final int MSG_FAILED = 2;
    public static final int MSG_FAIL = MSG_FAILED;
    public static final int MSG_DOWNLOAD_OK = 3;
    public static final int MSG_DOWNLOAD_FAILED = 4;

    public static Context appContext;

    /** 数据库中时间字段的格式，按文本比较即按时间先后 */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** 本地缓存的签批数据保留的天数 */
    public static final int EXPIRE_OFFSET = 7;

    /** 当前签批人 */
    public static SignUser signUser;

    /** SDK数据根目录 */
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wellsign";
    /** 印章模板目录，设置签批人后为 rootDir/用户id/addsealdata */
    public static String sealTemplateDir = rootDir + "/addsealdata";
    /** 当前用户的数据目录 rootDir/用户id/ */
    public static String userDir;
    /** 临时文件目录，其下按用户id分目录 */
    public static String tempDir = rootDir + "/temp/";
    /**
     * Has no default, unlike tempDir, so it reads null until a user is set up.
     */
    public static String userTempDir;
    /** 签名模板目录，设置签批人后为 rootDir/用户id/addsigndata */
    public static String signTemplateDir = rootDir + "/addsigndata";
    /** 签名管理页当前使用的签名目录 */
    public static String addSignDir;
    /** 签名模板页当前使用的签名目录 */
    public static String signDir;
    /** 新生成的签名图片目录 */
    public static String signFileDir = rootDir + "/signfile/";
    /** 拍照目录 */
    public static String photoDir = rootDir + "/photo";

    // pdf库初始化时设置的目录
    public static String rootPath;
    /**
     * These paths start null, so code that reads them before the PDF library is set up gets null.
     */
    public static String cachePath;
    public static String addSignDataPath;
    public static String addSignPath;
    public static String addSealDataPath;
    public static String addSealPath;

    /** FileProvider的authority */
    public static String fileProvider;
    /** 签名管理页是否允许截屏 */
    public static boolean canScreenshot = true;

    /** 签批服务器地址；本程序中没有设置，服务端接口都按请求失败处理 */
    public static String serverUrl;
    /** 从服务器同步下来的签批数据，按文件id缓存 */
    @SuppressWarnings("rawtypes")
    public static final Map<String, List> signDataCache = new HashMap<String, List>();
    /** 已与服务器同步的文件，按文件id标记；为null时不标记 */
    public static Map<String, Boolean> syncedFlags;

    /** 从服务器取回的签批图片的根目录，其下按文件id分目录 */
    public static String signFileRoot = rootDir + "/signobj/";

    // 当前打开的文档的状态，关闭文档时由SignDataConverter.resetGlobals清空
    public static String currentFileId = "";
    /**
     * currentFilePath and currentDocument start null and docOpened starts false, which together
     * mean that no document is open.
     */
    public static String currentFilePath;
    public static boolean docOpened;
    public static Document currentDocument;
    /** 各文件是否已校验，按文件id */
    public static Map<String, Boolean> checkMap;
    /** 各文件的md5，按文件id */
    public static Map<String, String> metaMap;
    /**
     * Both caches are final, so they are emptied or refilled in place and never replaced.
     */
    @SuppressWarnings("rawtypes")
    public static final Map<String, List> signCache = new HashMap<String, List>();
    public static final Map<Integer, Object> pageCache = new HashMap<Integer, Object>();
    /**
     * Both indexes start at -2, a negative value that no list position can take.
     */
    public static int selectIndex = -2;
    public static int focusIndex = -2;
    public static SignInfo currentSign;
    public static WSCallBack currentCallBack;
    public static PDFViewEventCallback currentListener;

    /** 签批数据库名，未设置时读写数据库的接口直接返回 */
    public static String dbName;
    /** 当前文件的打开密码 */
    public static String filePassword;
    /** 文件来源id，随文件信息入库 */
    public static String sourceId;
    // 授权信息中各项的键名
    public static String unlockCodeKey = "unlockCode";
    /**
     * These key names are not final, so they can be reassigned to read differently named entries
     * from the authorization data.
     */
    public static String deviceTypeKey = "deviceType";
    public static String startDateKey = "startDate";
    public static String endDateKey = "endDate";
    public static String appNameKey = "appName";
    public static String packageNameKey = "packageName";

    /** 电子签章临时图片的根目录，其下按用户id分目录 */
    public static String caTempRootDir = rootDir + "/catemp/";
    /** 当前用户的电子签章临时图片目录 */
    public static String caTempDir;

    /** 签名页手写笔的十档粗细，由WellSign.setAddSignPenThickArray设置；未设置时签名页用自己的默认值 */
    public static float[] penThickArray;
    /** 笔迹粗细偏移量 */
    public static float penThickOffset;
    /** 是否对笔迹点降采样 */
    public static boolean decreaseSampling;
    /** 生成固化文字时使用的字体文件 */
    public static String solidTextFontPath;
    /** 自动保存的笔画数 */
    public static int autoStoreStrokeNum = 5;
    /** 文字批注可选的颜色 */
    public static final List<Integer> textColors = new ArrayList<Integer>();
    /** 插入文字批注时的默认区域 */
    public static TextDefaultShowInfo textDefaultShowInfo;
    /** 浮动文字编辑框可选的颜色 */
    public static final List<Integer> editorStyle = new ArrayList<Integer>();
    /** 日期戳可选的格式 */
    public static final List<String> timestampStyles = new ArrayList<String>();

    // 团队章状态
    public static Context teamSealContext;
    public static int teamSealStatus;
    public static int teamSealType;

    /** 各文件的签批信息，按文件id */
    public static final Map<String, List<SignInfo>> signInfoMap = new HashMap<String, List<SignInfo>>();
    /** 长按的时长（毫秒） */
    public static long longPressDuration;
    /** 默认是否只用手写笔书写 */
    public static boolean defaultUsePen;
    /** 日期戳可选的颜色 */
    public static final List<Integer> timestampColors = new ArrayList<Integer>();

    /** 点击跨页章“查看”时的回调 */
    public static ShowRidingSealListener showRidingSealListener;

    /** 文字批注的版式配置，未设置时为null */
    public static TextLayout signLayout;

    /** 应用标识，随文件记录上传 */
    public static String appId;
    /** 文件来源，随文件记录上传 */
    public static String source;
    /** 新文件在缩略图中默认是否可选 */
    public static boolean defaultSelected = true;
    /** 各文件的打开密码，按文件ID */
    public static Map<String, String> filePasswordMap;
    /** 有改动未提交的文件，按文件ID */
    public static Map<String, Boolean> changedFiles;
    /** 正在编辑的文字批注内容，没有时为null */
    public static String editingTextInfo;
    /** 笔迹数量变化达到此值时视为页面有改动 */
    public static int changeThreshold = 1;
    /** 荧光笔默认透明度与粗细 */
    public static float defaultMarkPenAlpha = 0.5f;
    /**
     * Default thickness for the highlighter pen, used alongside the alpha above.
     */
    public static float defaultMarkPenThick = 10.0f;
    /** 横屏时页面按宽度适配 */
    public static boolean fitWidth;
    /** 横屏时允许页面平移缩放 */
    public static boolean landscapeEnabled;
    /** 画图形时至少拖动的距离 */
    public static float minDragDistance = 20.0f;
    /** 选框缩放后的最小边长 */
    public static float minResizeSize = 40.0f;
    /** 文字批注随页面缩放时的缩放来源，未设置时文字按选框适配字号 */
    public static Object scaleSource;
    /** 当前打开文档的ID */
    public static String openFileId;
    /** 当前处理的PDF页 */
    public static Page currentPage;
    /** 是否记录笔迹输入 */
    private static boolean inputEnabled = true;
    /** 是否采集主动笔输入 */
    private static boolean capturing = true;

    /**
     * Returns the private inputEnabled flag, which starts true.
     */
    public static boolean isEnabled() {
        return inputEnabled;
    }

    /**
     * Returns the private capturing flag, which starts true.
     */
    public static boolean isCapturing() {
        return capturing;
    }

    /**
     * Sets only openFileId and leaves currentFileId, a separate field, unchanged.
     */
    public static void saveFileId(String fileId) {
        openFileId = fileId;
    }

    /**
     * Stores the page in currentPage, replacing any earlier page, and passing null clears it.
     */
    public static void applyPage(Page page) {
        currentPage = page;
    }

    /** 页面文档坐标到其旋转坐标系的矩阵；渲染器的页面不带旋转，故为单位矩阵 */
    public static Matrix getPageMatrix(Page page) {
        // A new Matrix is the identity, and each call returns a fresh one, so a caller may change
        // it without affecting other callers.
        return new Matrix();
    }

    /**
     * 文字批注的版式：位置与宽度、字号都是比例
     */
    public static class TextLayout {
        /**
         * Only getters are declared, so nothing in this class assigns these fields and they read 0
         * on a new instance.
         */
        private float x;
        private float y;
        private float widthSize;
        private float fontSize;
        private int indentSpaceNum;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getWidthSize() {
            return widthSize;
        }

        public float getFontSize() {
            return fontSize;
        }

        public int getIndentSpaceNum() {
            return indentSpaceNum;
        }
    }
}
