package com.nj.wellsign.sdk.core.Util;

import android.content.Context;
import android.os.Environment;

import java.text.SimpleDateFormat;

import com.nj.wellsign.sdk.core.bean.SignUser;

/**
 * SDK的全局配置与运行状态
 */
public class AppConfig {

    // Handler消息
    public static final int MSG_SUCCESS = 1;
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
    public static String cachePath;
    public static String addSignDataPath;
    public static String addSignPath;
    public static String addSealDataPath;
    public static String addSealPath;

    /** FileProvider的authority */
    public static String fileProvider;
    /** 签名管理页是否允许截屏 */
    public static boolean canScreenshot = true;

    /** 文字批注的版式配置，未设置时为null */
    public static TextLayout signLayout;

    /**
     * 文字批注的版式：位置与宽度、字号都是比例
     */
    public static class TextLayout {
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
