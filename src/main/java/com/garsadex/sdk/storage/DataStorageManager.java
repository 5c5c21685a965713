/*
 * Wraps the static NativeStorage calls behind one lazily created shared instance, so callers read
 * and write configuration through a single object. Most methods pass a value straight through,
 * while a few turn stored strings into booleans or numbers and replace empty results with
 * defaults. Component-app entries are stored under keys built from a package name plus a fixed
 * suffix. Gesture, error-count, frozen-time and per-user config entries are stored under keys that
 * end in the current login name, "_" and the current VPN address, so they follow whichever user
 * and address are current at call time. The unlock background drawable is held only in this
 * object's memory and is never passed to NativeStorage.
 */
package com.garsadex.sdk.storage;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.vpn.util.UrlUtils;

/**
 * @SFAPI Description: 管理配置信息
 */
public class DataStorageManager {


    /**
     * Used only by the log line in setHiddenTime.
     */
    private static final String TAG = "DataStorageManager";

    // 组件APP的安装标记后缀
    private static final String SUFFIX_COMPONENT_APP_MARK = ".Com.Mark";

    /**
     * Suffix for the install-time key; for package "a.b" the key becomes "a.b.Com.Time".
     */
    private static final String SUFFIX_COMPONENT_INSTALL_TIME = ".Com.Time";

    /**
     * 设置原生图形解锁的背景图
     */
    private Drawable mBgDrawable = null;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that creation thread-safe without locking.
     */
    private static final class SingletonHolder {
        private static final DataStorageManager INSTANCE = new DataStorageManager();
    }

    public static final DataStorageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 判断是否已经注册过
     *
     * @return true:已注册
     */
    public boolean isMDMRegistered() {
        // Calling equals on the literal tolerates a null native result; any value other than
        // exactly "1", including "0", null or "", counts as not registered.
        return "1".equals(NativeStorage.nativeGetData("com.garsadex.data.mdm.register.flag"));
    }

    /**
     * 设置注册标志
     *
     * @param isRegistered true:已注册
     */
    public void setMDMRegistered(boolean isRegistered) {
        String value = isRegistered ? "1" : "0";
        NativeStorage.nativeSetData("com.garsadex.data.mdm.register.flag", value);
    }

    /**
     * 获取TWFID
     *
     * @return
     */
    public synchronized String getTwfid() {
        // Synchronized on the shared instance, so concurrent getTwfid calls run one at a time; the
        // other accessors here take no lock.
        return NativeStorage.nativeGetTwfid();
    }

    public boolean isTicketEnable() {
        return NativeStorage.nativeIsTicketEnable();
    }

    /**
     * 获取提权码
     *
     * @return
     */
    public String getTicketCode() {
        return NativeStorage.nativeGetTicketCode();

    }


    /**
     * 获取提权类型
     *
     * @return
     */
    public String getTicketType() {
        return NativeStorage.nativeGetTicketType();
    }

    public String getGlobalValue(String key) {
        return NativeStorage.nativeGetData(key);
    }

    public String getGlobalValue(String key, String defaultValue) {
        // A stored empty string and a missing entry both yield defaultValue, so the two cannot be
        // told apart.
        String value = NativeStorage.nativeGetData(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }

    /**
     * 设置全局键值对，用于保存使用频率比较高的数据,非用户相关信息。
     *
     * @param key   键
     * @param value 值
     */
    public void setGlobalValue(String key, String value) {
        NativeStorage.nativeSetData(key, value);
    }


    /**
     * 判断VPN服务器版本是否为7.2版本，只支持“M7.2”的return true
     *
     * @return
     */
    public boolean isM72Version() {
        String version = getServerVersion();
        // A null or empty version counts as not 7.2.
        if (TextUtils.isEmpty(version)) {
            // The prefix check follows, so "M7.2R1" returns true while "M7.1" or "7.2" returns
            // false.
            return false;
        }
//获取M7.2版本的前四个字符串进行比较
        return version.length() >= "M7.2".length() && version.startsWith("M7.2");
    }

    /**
     * 获取服务器版本，例如“M7.2”
     *
     * @return 服务器版本
     */
    public String getServerVersion() {
        return NativeStorage.nativeGetServerVersion();
    }

    /**
     * 获取组件APP的安装标记
     *
     * @param packageName
     * @return
     */
    public String getComponentAppMark(String packageName) {
        // Reads the entry under "<packageName>.Com.Mark", the same key that updateComponentAppMark
        // and clearComponentAppMark write.
        return NativeStorage.nativeGetData(markAppMarkKey(packageName));
    }

    /**
     * 获取认证状态
     *
     * @return 认证状态
     */
    public SFAuthStatus getAuthStatus() {
        return SFAuthStatus.valueOf(NativeStorage.nativeGetAuthStatus());
    }

    /**
     * 标记组件APP
     *
     * @param packageName
     * @param value
     */
    public void updateComponentAppMark(String packageName, String value) {
        NativeStorage.nativeSetData(markAppMarkKey(packageName), value);
    }

    /**
     * 清理安装标记
     *
     * @param packageName
     */
    public void clearComponentAppMark(String packageName) {
        // Clearing writes "" rather than deleting the entry; readers treat "" the same as never
        // set.
        NativeStorage.nativeSetData(markAppMarkKey(packageName), "");
    }

    /**
     * 获取APP的安装时间
     *
     * @param packageName
     * @return
     */
    public long getComponentInstallTime(String packageName) {
        String strTime = NativeStorage.nativeGetData(markAppInstallTimeKey(packageName));
        // An empty or cleared entry reads as 0, so 0 means no recorded install time.
        if (TextUtils.isEmpty(strTime)) {
            return 0;
        }
        // Parses the stored decimal string, e.g. "12345" gives 12345L; text that is not a number
        // makes Long.valueOf throw NumberFormatException.
        return Long.valueOf(strTime);
    }

    /**
     * 清理APP安装后写入的时间戳
     *
     * @param packageName
     */
    public void clearComponentInstallTime(String packageName) {
        NativeStorage.nativeSetData(markAppInstallTimeKey(packageName), "");

    }

    /**
     * 更新安装的时间戳
     *
     * @param packageName
     */
    public void updateComponentInstallTime(String packageName) {
        // Wall-clock milliseconds, so the stored value shifts if the device clock is changed.
        long value = System.currentTimeMillis();
        NativeStorage.nativeSetData(markAppInstallTimeKey(packageName), String.valueOf(value));

    }

    /**
     * 获取Xml格式的appList
     *
     * @return
     */
    public String getAppList() {
        return NativeStorage.nativeGetAppListXml();
    }

    /**
     * 获取Xml格式的SSOInfo
     *
     * @return
     */
    public String getSSOInfo() {
        return NativeStorage.nativeGetSSOInfoXml();
    }

    /**
     * 获取登录名
     *
     * @return
     */
    public String getLoginName() {
        return NativeStorage.nativeGetLoginName();
    }


    /**
     * 获取认证密钥
     *
     * @return
     */
    public String getAuthCipher() {
        return NativeStorage.nativeGetAuthCipher();
    }

    public long getGMVersion() {
        // Maps the native version string to a number.
        String version = NativeStorage.nativeGetGMVersion();
        if (TextUtils.isEmpty(version)) {
            return 0;
        } else if ("1.1".equalsIgnoreCase(version)) {
            return 1;
        }
        return 0;
    }


    public boolean isAntiMITMOpen() {
        return NativeStorage.nativeIsAntiMITMEnable();
    }

    /**
     * 获取HTTP报文头的摘要
     *
     * @return
     */
    public String getMessageDigest() {
        return NativeStorage.nativeGetMessageDigest();
    }

    /**
     * 获取选择线路中选中的线路host
     *
     * @return
     */
    public String getSelectedLineHost() {
        // Host of the selected line URL, taken from the same source as getSelectedLineHost's
        // callers expect for line selection.
        String host = UrlUtils.extractHost(NativeStorage.nativeGetSelectedLine());
        return host;
    }

    /**
     * 获取输入线路中选中的输入框地址的host
     *
     * @return
     */
    public String getInputHost() {

        // Reads the same native value as getVPNAddress and returns only its host part.
        String host = UrlUtils.extractHost(NativeStorage.nativeGetVPNAddress());
        return host;
    }

    /**
     * 获取VPN地址
     *
     * @return
     */
    public String getVPNAddress() {
        return NativeStorage.nativeGetVPNAddress();
    }

    /**
     * 判断是是否允许创建快捷方式
     *
     * @return
     */
    public boolean isCanCreateShortcut() {
        String value = NativeStorage.nativeIsCanCreateShortcut();
        // Only a value of exactly "1" allows shortcuts; null, empty or any other text gives false.
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {
            if (value.equals("1")) {
                return true;
            }
            return false;
        }
    }

    /**
     * Package "a.b" becomes key "a.b.Com.Mark".
     */
    private String markAppMarkKey(String packageName) {
        return packageName + SUFFIX_COMPONENT_APP_MARK;
    }

    private String markAppInstallTimeKey(String packageName) {
        return packageName + SUFFIX_COMPONENT_INSTALL_TIME;
    }


    /**
     * 保存手势密码
     *
     * @param gesturePasscode
     */
    public void setGesturePasscode(String gesturePasscode) {
        // Stored under "<loginName>_<vpnAddress>", so a different login or address reads a
        // different slot; a null part is concatenated as the text "null".
        NativeStorage.nativeSetGesturePasscode(
                getLoginName() + "_" + getVPNAddress(),
                gesturePasscode);
    }

    /**
     * 获取当前登录名下的手势密码
     *
     * @return
     */
    public String getGesturePasscode() {
        return NativeStorage.nativeGetGesturePasscode(getLoginName() + "_" + getVPNAddress());
    }

    /**
     * 获取HOST(包括子企业)
     */
    public String getSelectedLineUrl() {
        return NativeStorage.nativeGetSelectedLineUrl();
    }

    /**
     * 获取绑定的域名
     */
    public String getSelectedDomainUrl() {
        return NativeStorage.nativeGetSelectedDomainUrl();
    }

    /**
     * 获取手动输入的完整地址(含子企业)
     */
    public String getInputLineUrl() {
        return NativeStorage.nativeGetInputLineUrl();
    }

    /**
     * 如果该方法返回true,原生登录框左上角的"关闭" 按钮仍然显示,否则不显示
     */
    public boolean isShowExitButton() {
        // Only a value of exactly "1" keeps the close button visible.
        return NativeStorage.nativeGetExitButton().equals("1");
    }

    /**
     * 判断是否允许设置用户壁纸
     *
     * @return
     */
    public boolean isAllowChangeWallpaper() {
        return NativeStorage.nativeIsAllowChangeWallpaper();
    }


    /**
     * 用于记录手势输错错误次数
     *
     * @param value
     */
    public void setGestureUnLockErrTimes(int value) {
        // Uses the same per-user key as the gesture passcode, so error counts are kept separately
        // for each login and address pair.
        NativeStorage.nativeSetGestureUnLockErrTimes(
                getLoginName() + "_" + getVPNAddress(),
                value);
    }

    /**
     * 判断是否为公众用户
     *
     * @return true 是公众用户
     */
    public boolean isPubUser() {
        return NativeStorage.nativeIsPubUser();
    }

    /**
     * @return 获取目前锁屏解锁输错次数
     */
    public int getGestureUnLockErrTimes() {
        return NativeStorage.nativeGetGestureUnLockErrTimes(
                getLoginName() + "_" + getVPNAddress());
    }

    /**
     * 更新手机息屏时间
     *
     * @param time
     */
    public void setHiddenTime(long time) {
        // Logs the new time before storing it.
        SFLogN.info(TAG, "AppLock update hidden time " + time);
        NativeStorage.nativeSetHiddenTime(time);
    }

    /**
     * 获得息屏时长
     *
     * @return
     */
    public long getHiddenTime() {
        return NativeStorage.nativeGetHiddenTime();
    }


    /**
     * 设置原生终端锁
     *
     * @param bool
     */
    public void setNativeAuthEnable(boolean bool) {
        NativeStorage.nativeSetNativeAuthEnable(bool);
    }

    /**
     * 获取原生图形解锁是否开启
     *
     * @return 是否开启终端锁。
     */
    public boolean getNativeAuthEnable() {
        return NativeStorage.nativeGetNativeAuthEnable();
    }

    /**
     * 设置用户冻结时间
     *
     * @param time
     */
    public void setFrozenTime(long time) {
        // The frozen time is kept per login and VPN address pair, like the gesture data.
        NativeStorage.nativeSetFrozenTime(getLoginName() + "_" + getVPNAddress(), time);
    }

    /**
     * 获取用户冻结/锁屏时间
     *
     * @return
     */
    public long getFrozenTime() {
        return NativeStorage.nativeGetFrozenTime(
                getLoginName() + "_" + getVPNAddress());

    }

    /**
     * 原生图形解锁的背景
     *
     * @param bitmap
     */
    public void setNativeAuthBg(Drawable bitmap) {
        // Kept only in this object's field, so it is lost when the process restarts and must be
        // set again.
        mBgDrawable = bitmap;
    }

    /**
     * 原生图形解锁的背景
     *
     * @return bitmap
     */
    public Drawable getNativeAuthBg() {
        return mBgDrawable;
    }

    /**
     * 返回锁屏/冻结 间隔的时长
     *
     * @return
     */
    public long getLockIntervalTime() {
        return NativeStorage.nativeGetLockIntervalTime();
    }


    private String buildUserNativeAuthConfigKey(String key) {
        // With key "k", login "u" and address "v", the result is "k_u_v".
        return (key + "_" + getLoginName() + "_" + getVPNAddress());
    }


    /**
     * 设置单个用户的config信息
     *
     * @param key
     * @param value
     */
    public void setUserNativeAuthConfig(String key, String value) {

        NativeStorage.nativeSetUserNativeAuthConfig(buildUserNativeAuthConfigKey(key), value);
    }


    /**
     * 获取单个用户的config信息
     *
     * @param key
     * @param defaultValue
     */
    public String getUserNativeAuthConfigWithUserInfo(String key, String defaultValue) {

        // The key includes the current user, so switching user or address reads a different entry.
        String value = NativeStorage.nativeGetUserNativeAuthConfig(buildUserNativeAuthConfigKey(key));

        // An empty or missing stored value returns defaultValue.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public void commitAppSsoInfo(String value) {
    }

    public String getAppSsoInfo() {
        return "";
    }
}
