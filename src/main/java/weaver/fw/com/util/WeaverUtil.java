package weaver.fw.com.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFSDKMode;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import weaver.fw.com.WeaverApplication;

/** The program's helpers: login requests, device facts, person cards, dialogs and small text work. */
public class WeaverUtil {
    /** The WeChat app id that the server configures for sharing; none until it does. */
    public static String WXAppid = "";

    /** Told when a permission the user was asked for is granted. */
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult();
    }

    /** Logs in with account and password; the password is encrypted with the server's key where it sent one. */
    public static JSONObject Login(Context context, String url, String loginId, String password, String udid,
                                   String captcha) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loginid", loginId);
        params.put("password", encryptPassword(password));
        params.put("client_udid", udid);
        params.put("captcha", captcha);
        params.put("em_client_type", "3");
        params.put("device_name", getDeviceName());
        return OkHttpHelper.getInstance(context).postJsonAndGetJson(url, params);
    }

    /** Logs in with a phone number and the code sent to it. */
    public static JSONObject LoginFromPhone(Context context, String url, String phone, String code) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phone);
        params.put("sms_code", code);
        params.put("em_client_type", "3");
        params.put("device_name", getDeviceName());
        return OkHttpHelper.getInstance(context).postJsonAndGetJson(url, params);
    }

    /** Logs in with a token that a third-party system issued. */
    public static JSONObject LoginFromThird(Context context, String url, String loginId, String token,
                                            String timestamp) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loginid", loginId);
        params.put("token", token);
        params.put("timestamp", timestamp);
        params.put("em_client_type", "3");
        return OkHttpHelper.getInstance(context).postJsonAndGetJson(url, params);
    }

    private static String encryptPassword(String password) throws Exception {
        String key = WeaverApplication.login_public_key;
        if (TextUtils.isEmpty(key) || password == null) {
            return password;
        }
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** Fetches the server's theme settings and keeps them for the server. */
    public static void cacheServerConfigData(Context context, String server, String url) {
        try {
            JSONObject json = OkHttpHelper.getInstance(context).getAndGetJson(url);
            if (json != null && "0".equals(json.optString("errcode"))) {
                ObjectToFile.writeObject(context, json.toString(), serverConfigName(server), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The server's theme settings that cacheServerConfigData kept for the server; null where none are kept. */
    public static JSONObject getServerConfigData(Context context, String server) {
        Object json = ObjectToFile.readObject(context, serverConfigName(server), null);
        try {
            return json == null ? null : new JSONObject(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String serverConfigName(String server) {
        return "server_config_" + Integer.toHexString(String.valueOf(server).hashCode());
    }

    /** Whether the developer options of the device are on while the server forbids them. */
    public static boolean showDevelopTipDialog(Context context) {
        return WeaverApplication.config != null && WeaverApplication.config.is_open_development
                && isDevelopmentOn(context);
    }

    private static boolean isDevelopmentOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /** Tells the user to turn off the developer options and closes the screen. */
    public static void showDevelopTipDialog2(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(LanguageUtil.getText(activity, "development_tip"))
                .setCancelable(false)
                .setPositiveButton(LanguageUtil.getText(activity, "sure"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    /** The developer options dialog, shown, when they are on and forbidden; else null. */
    public static AlertDialog showDevelopTipDialogInopen(Activity activity) {
        if (!showDevelopTipDialog(activity)) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(LanguageUtil.getText(activity, "development_tip"))
                .setPositiveButton(LanguageUtil.getText(activity, "sure"), null)
                .create();
        dialog.show();
        return dialog;
    }

    /** Starts the program over at its launcher screen. */
    public static void goToWelcomeActivity(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFromApp", true);
        context.startActivity(intent);
    }

    /** The person card screen (weaver.fw.com.PersonCardActivity). */
    private static Intent personCardIntent(Context context) {
        return new Intent().setClassName(context, "weaver.fw.com.PersonCardActivity");
    }

    public static void openPersonCard(Context context, String server, String baseUserId, String tenantId) {
        Intent intent = personCardIntent(context);
        intent.putExtra("server", server);
        intent.putExtra("baseUserId", baseUserId);
        intent.putExtra("tenantId", tenantId);
        context.startActivity(intent);
    }

    /** As openPersonCard(context, server, baseUserId, tenantId), with the name shown until the card loads. */
    public static void openPersonCard(Context context, String server, String baseUserId, String tenantId, String baseUserName) {
        Intent intent = personCardIntent(context);
        intent.putExtra("server", server);
        intent.putExtra("baseUserId", baseUserId);
        intent.putExtra("baseUserName", baseUserName);
        intent.putExtra("tenantId", tenantId);
        context.startActivity(intent);
    }

    public static void openPersonCard(Context context, String server, weaver.fw.com.bean.PersonNode node) {
        Intent intent = personCardIntent(context);
        intent.putExtra("server", server);
        intent.putExtra("baseUserId", node.id);
        intent.putExtra("baseUserName", node.name);
        intent.putExtra("tenantId", node.tenantId);
        intent.putExtra("personNode", node);
        context.startActivity(intent);
    }

    public static void openPersonCardWithCallBack(Activity activity, String server, String baseUserId, String tenantId,
                                                  int requestCode) {
        Intent intent = personCardIntent(activity);
        intent.putExtra("server", server);
        intent.putExtra("baseUserId", baseUserId);
        intent.putExtra("tenantId", tenantId);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Asks whether to download the app the server names; opens its address when the user agrees. */
    public static void showDownloadDialog(final Activity activity, String message, final String url, boolean canDownload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false);
        if (canDownload && !TextUtils.isEmpty(url)) {
            builder.setPositiveButton(LanguageUtil.getText(activity, "sure"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
            builder.setNegativeButton(LanguageUtil.getText(activity, "cancel"), null);
        } else {
            builder.setPositiveButton(LanguageUtil.getText(activity, "sure"), null);
        }
        builder.show();
    }

    /** Starts the personal VPN client (Sangfor mode) of the security SDK. */
    public static void initSanFor(Activity activity) {
        try {
            SFUemSDK.getInstance().initSDK(activity.getApplicationContext(), SFSDKMode.MODE_VPN, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** After the user agreed to the privacy notice: requests may now carry the device id. */
    public static void initThirdPartSDK(Activity activity) {
        OkHttpHelper.getInstance(activity).setHasAgreePrivacy(true);
    }

    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    private static final Pattern URL_PATTERN = Pattern.compile("(https?://[\\w\\-.:/?=&%#~+@!$,;*()\\[\\]]+)");

    /** The first web address in a text; "" when there is none. */
    public static String getUrlfromString(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** The page at an address, as text. */
    public static String getHTML(String url) throws Exception {
        return OkHttpHelper.getInstance(WeaverApplication.application).getAndGetString(url);
    }

    /** The img tags of a page. */
    public static List<String> getImageUrl(String html) {
        List<String> list = new ArrayList<String>();
        if (html == null) {
            return list;
        }
        Matcher matcher = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }

    /** The src addresses of img tags. */
    public static List<String> getImageSrc(List<String> imgTags) {
        List<String> list = new ArrayList<String>();
        if (imgTags == null) {
            return list;
        }
        Pattern pattern = Pattern.compile("src\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
        for (String tag : imgTags) {
            Matcher matcher = pattern.matcher(tag);
            if (matcher.find()) {
                list.add(matcher.group(1));
            }
        }
        return list;
    }

    public static String getExtensionByType(String mimeType) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext == null ? "" : ext;
    }

    /** A file name's extension in lower case, without the dot. */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int index = fileName.lastIndexOf('.');
        return index < 0 ? "" : fileName.substring(index + 1).toLowerCase(Locale.getDefault());
    }

    /** The language of the program: "8" English, "9" traditional Chinese, "7" simplified Chinese. */
    public static String getLocalLanguage() {
        Locale locale = LocalManageUtil.getSetLanguageLocale(WeaverApplication.application);
        if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            return "8";
        }
        if (Locale.TAIWAN.equals(locale)) {
            return "9";
        }
        return "7";
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** A stable id of this installation, made once. */
    public static String getDeviceId(Context context) {
        String id = WeaverApplication.mPref.getString("em_device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            WeaverApplication.mPref.edit().putString("em_device_id", id).commit();
        }
        return id;
    }

    public static String getCurProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static boolean isXiaoMiPhone() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHonorPhone() {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHonorSupportApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.hihonor.id", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the device's own push service is to be checked (Huawei, Honor, Xiaomi). */
    public static boolean isCheckPushPhone() {
        return isHonorPhone() || isXiaoMiPhone() || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void sendEmail(Context context, String email, String noAddressTip) {
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(context, noAddressTip, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        context.startActivity(Intent.createChooser(intent, ""));
    }

    /** Scales a picture down in place so that its longer side is at most 1280 / (quality / 12) pixels. */
    public static void resizePicThuim(String path, int quality) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            int max = Math.max(options.outWidth, options.outHeight);
            int limit = 1280 * 12 / Math.max(quality, 1);
            while (max / sample > limit) {
                sample *= 2;
            }
            if (sample == 1) {
                return;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return;
            }
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Where compressed pictures go. */
    public static String getCompresssSaveFilePath() {
        File dir = new File(WeaverApplication.application.getExternalCacheDir(), "compress");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Whether permission is held; if not, shows deniedTip and asks for it. */
    public static boolean hasPermission(Activity activity, String permission, String deniedTip) {
        return ActivityUtil.hasPermission(activity, permission, deniedTip);
    }

    public static boolean hasPermission(Activity activity, String permission, String deniedTip, int requestCode) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (activity.shouldShowRequestPermissionRationale(permission)) {
            Toast.makeText(activity, deniedTip, Toast.LENGTH_LONG).show();
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    /** Calls back when the request was the expected one and the permission was granted; else says it is missing. */
    public static void requestPermissionsResult(String permission, Context context, int requestCode, int expectedCode,
                                                int[] grantResults, OnRequestPermissionsResultCallback callback) {
        if (requestCode != expectedCode) {
            return;
        }
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onRequestPermissionsResult();
        } else {
            Toast.makeText(context, LanguageUtil.getText(context, "no_permiss_tip"), Toast.LENGTH_SHORT).show();
        }
    }

    /** Asks the user to confirm opening an address, then opens it. */
    public static void sureDialog(final Activity activity, String title, final String url) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(url)
                .setPositiveButton(LanguageUtil.getText(activity, "sure"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(LanguageUtil.getText(activity, "cancel"), null).show();
    }

    /** Empties the pictures picked for the conversation being left (the selection maps). */
    public static void ClearMapInstance() {
        com.zalmevel.platform.bean.Bimp.selectedMap.clear();
        com.talrilia.imkit.activity.SelectPictureBucketActivity.selectBitmapMap.clear();
    }

    /**
     * Whether a message menu item applies to the message: the item's "msg_types" lists the object
     * names it takes; with no list it takes every message.
     */
    public static boolean isShowMsgMenu(io.rong.imlib.model.Message message, JSONObject item) {
        if (message == null || message.getContent() == null) {
            return false;
        }
        org.json.JSONArray types = item == null ? null : item.optJSONArray("msg_types");
        if (types == null || types.length() == 0) {
            return true;
        }
        io.rong.imlib.MessageTag tag = message.getContent().getClass().getAnnotation(io.rong.imlib.MessageTag.class);
        if (tag == null) {
            return false;
        }
        for (int i = 0; i < types.length(); i++) {
            if (tag.value().equals(types.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** Opens the page of a message menu item for the messages whose udids are given (comma separated). */
    public static void MsgMenuClick(JSONObject item, String targets) {
        Activity activity = com.zalmevel.platform.AppClose.getInstance().getCurrActivity();
        if (activity == null || item == null) {
            return;
        }
        String url = item.optString("extend_url", "");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http")) {
            url = WeaverApplication.application.getServerAddressNoEmp() + url;
        }
        url = url + (url.contains("?") ? "&" : "?") + "udids=" + Uri.encode(targets == null ? "" : targets);
        Intent intent = new Intent(activity, com.zalmevel.platform.WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", item.optString("extend_name", ""));
        activity.startActivity(intent);
    }

    /** Registers the phone for the push service: fetches the push token and the phone's push configuration. */
    public static void initAppPush(Context context) {
        com.talrilia.common.AppPushConfigManager.reqAppPushConfigDatasInThread(context);
    }

    /**
     * Sends the picked pictures and videos to a conversation (off the main thread): the pictures
     * as picture messages, each video as a file message.
     */
    public static void sendImageMessage(ArrayList<String> paths, io.rong.imlib.model.Conversation.ConversationType type,
                                        String targetId, Activity activity, boolean isOriginal) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        ArrayList<String> images = new ArrayList<String>();
        for (String path : paths) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path));
            if (mimeType != null && mimeType.startsWith("video/")) {
                UpLoadFileUtils.upFileAndSendMessage(false, path, null, activity, targetId, type, false);
            } else {
                images.add(path);
            }
        }
        if (!images.isEmpty()) {
            weaver.fw.com.librarydemo.MessageUtils.sendImageMessage(images, type, targetId, isOriginal);
        }
    }

    /** Opens the screen to change to another account of this server. */
    public static void switchOverSystemAccount(Activity activity, String server) {
        Intent intent = new Intent(activity, weaver.fw.com.SwitchAccountActivity.class);
        intent.putExtra("title", LanguageUtil.getText(activity, "switch_account"));
        intent.putExtra("server", server != null ? server : WeaverApplication.application.getServerAddress());
        activity.startActivity(intent);
    }
}
