/*
 * Keeps authorization state in two static flags that are shared across the process.
 * initOfflineOEMAuth sets offline mode and clears the permission flag before checking its
 * arguments. Null or empty arguments get their own refusal message. Other code reads the state
 * through the two static getters.
 */
package com.nj.wellsign.sdk.core.entrance;

import android.content.Context;

/**
 * SDK授权管理。授权须由授权服务签发的授权码通过校验，本工程中没有可用的授权服务与授权码：
 * 校验一律不通过，授权标志保持为false，依赖授权的接口都返回授权错误。
 */
public class WSAuthManager {

    /** 授权校验失败 */
    public static final int AUTH_REFUSED = -1;

    private static boolean sdkoPermissionAccessFlag = false;
    private static boolean offline = false;

    /**
     * 离线OEM授权：校验不通过时返回非0的返回码，授权标志不变。
     */
    public static ReturnResult initOfflineOEMAuth(Context context, String clientId, String key) {
        offline = true;
        // Cleared before any check, so a call drops any earlier grant whatever the outcome.
        sdkoPermissionAccessFlag = false;
        if (key == null || key.length() == 0 || clientId == null || clientId.length() == 0) {
            return new ReturnResult(AUTH_REFUSED, "无认证信息");
        }
        return new ReturnResult(AUTH_REFUSED, "授权码错误");
    }

    public static boolean isSdkoPermissionAccessFlag() {
        return sdkoPermissionAccessFlag;
    }

    public static boolean isOffline() {
        return offline;
    }
}
