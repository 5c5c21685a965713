/*
 * Holds string constants: three watermark mode values (off, on, on-off) and camelCase names for
 * policy settings covering watermark style, isolation switches, allowed address and copy size,
 * blur, screenshots and rule lists.
 */
package com.garsadex.sandbox.common;

/**
 * Every member is a compile-time String constant, so other classes get the values inlined and must
 * be recompiled after a value here changes.
 */
public class EmmPolicyConstants {
    //docker水印配置类型::关闭
    public static final String OFF="off";
    //docker水印配置类型::打开
    public static final String ON="on";
    //docker水印配置类型::用户指定
    public static final String ON_OFF="on-off";
    /**
     * Changing a value alters every match that uses the constant, while renaming only the constant
     * leaves the value untouched.
     */
    public static final String WHITELIST = "whiteList";
    public static final String MODE = "mode";
    /**
     * Names from here through the interval pair cover the watermark: an on/off flag, text, and
     * font, colour, opacity, border and spacing values.
     */
    public static final String WATERMARK = "waterMark";
    public static final String WATERMARK_TIMESTAMP_ONOFF = "waterMarkTimestampOnOff";
    public static final String WATERMARK_USERNAME = "waterMarkUserName";
    public static final String WATERMARK_CONTENT = "waterMarkContent";
    public static final String WATERMARK_GRADIENT = "waterMarkGradient";
    public static final String WATERMARK_FONT_SIZE = "waterMarkFontSize";
    public static final String WATERMARK_CONTENT_COLOR = "waterMarkContentColor";
    public static final String WATERMARK_CONTENT_OPACITY = "waterMarkContentOpacity";
    public static final String WATERMARK_BORDER_SIZE = "waterMarkBorderSize";
    public static final String WATERMARK_BORDER_COLOR = "waterMarkBorderColor";
    public static final String WATERMARK_BORDER_OPACITY = "waterMarkBorderOpacity";
    public static final String WATERMARK_INTERVAL_X = "waterMarkIntervalX";
    public static final String WATERMARK_INTERVAL_Y = "waterMarkIntervalY";
    public static final String SETTINGS = "settings";
    public static final String NETWORK_ISOLATION = "networkIsolation";
    public static final String SHARE_ISOLATION = "shareIsolation";
    public static final String FILE_ISOLATION = "fileIsolation";
    public static final String CLIPBOARD_ISOLATION = "clipboardIsolation";
    public static final String ALLOW_ADDR = "allowAddr";
    public static final String ALLOW_COPYSIZE = "allowCopySize";
    public static final String BACKGROUD_BLUR = "backgroudBlur";
    public static final String SCREEN_SHOT = "screenShot";
    public static final String WHITE_RULES = "whiteRules";
    public static final String CRYPTO_RULES = "cryptoRules";
    public static final String ANDROID = "android";
    public static final String DOMAIN_FILE = "domainFile";
}
