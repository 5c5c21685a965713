package com.garsadex.sandbox.common.apps;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Apps whose own folders the sandbox must leave unencrypted: apps carrying a security library in
 * app_SGLib, Chrome builds, apps loading their own fonts, apps on the Tencent X5 web core (TBS),
 * and apps loading the QQ ad plugin.
 */
public class PackageClassifier {
    private static final Set<String> SG_LIB_APPS = new HashSet<String>(Arrays.asList(
            "com.sogou.activity.src", "com.sohu.inputmethod.sogou"));
    private static final Set<String> CHROME_APPS = new HashSet<String>(Arrays.asList(
            "com.android.chrome", "com.chrome.beta", "com.chrome.dev", "com.chrome.canary"));
    private static final Set<String> FONT_APPS = new HashSet<String>(Arrays.asList(
            "com.zhifei.app"));
    private static final Set<String> TBS_APPS = new HashSet<String>(Arrays.asList(
            "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.tim", "com.tencent.wework"));
    private static final Set<String> QQ_PLUGIN_APPS = new HashSet<String>(Arrays.asList(
            "com.tencent.mobileqq", "com.tencent.qqlite"));

    public static boolean isSgLibApp(String packageName) {
        return SG_LIB_APPS.contains(packageName);
    }

    public static boolean isChromeApp(String packageName) {
        return CHROME_APPS.contains(packageName);
    }

    public static boolean needsFontWhiteRule(String packageName) {
        return FONT_APPS.contains(packageName);
    }

    public static boolean isTbsApp(String packageName) {
        return TBS_APPS.contains(packageName);
    }

    public static boolean isQqPluginApp(String packageName) {
        return QQ_PLUGIN_APPS.contains(packageName);
    }
}
