package weaver.fw.com.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.util.GlideUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.bean.WelcomeInfo;

/** The addresses of the server's pictures (media ids, icons, group type marks) and the welcome picture kept for offline starts. */
public class PictureUrlUtil {

    /** Told the width and height of a picture, or that it could not be read. */
    public interface OnPicturePixelListener {
        void pixel(int width, int height);

        void onLoadFailed();
    }

    /** The address of a picture given as a full address or as a media id of the server. */
    public static String initOpenPicUrl(String picture, String server) {
        if (TextUtils.isEmpty(picture)) {
            return "";
        }
        if (picture.startsWith("http://") || picture.startsWith("https://") || picture.startsWith("/") && new File(picture).exists()) {
            return picture;
        }
        if (picture.startsWith("/")) {
            return noEmp(server) + picture;
        }
        return server + "/api/media/get?media_id=" + picture;
    }

    /** The address of an icon: a full address, a path of the server, or a media id. */
    public static String initShowIconUrl(String icon, String server) {
        return initOpenPicUrl(icon, server);
    }

    /** The address of the mark of a group type (1 department group, 2 all-staff group). */
    public static String initGroupTypeUrl(String groupType) {
        return WeaverApplication.application.getServerAddressNoEmp() + "/emp/api/msg/group/type/icon?group_type=" + groupType;
    }

    /** Shows the mark of a group's type, and the lock of an encrypted group (secret type 1 or 2). */
    public static void setGroupTypeImg(ImageView typeImg, ImageView encryptIcon, String groupType, String secretGroupType) {
        if (typeImg != null) {
            if (TextUtils.isEmpty(groupType) || "0".equals(groupType)) {
                typeImg.setVisibility(View.GONE);
            } else {
                typeImg.setVisibility(View.VISIBLE);
                GlideUtil.getInstance().load(typeImg.getContext(), typeImg, initGroupTypeUrl(groupType), -1);
            }
        }
        if (encryptIcon != null) {
            encryptIcon.setVisibility("1".equals(secretGroupType) || "2".equals(secretGroupType) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps the server's screen settings for the next start and fetches the welcome picture into
     * the program's files, so that the next start shows it without the server.
     */
    public static void saveSettingAndDownPic(final Activity activity) {
        final SettingInfo settingInfo = WeaverApplication.settingInfo;
        final String server = WeaverApplication.application.getServerAddress();
        if (settingInfo == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WelcomeInfo welcomeInfo = settingInfo.getWelcome_info();
                    if (welcomeInfo != null && !TextUtils.isEmpty(welcomeInfo.getWelcome_bg_img())
                            && !welcomeInfo.getWelcome_bg_img().contains(activity.getPackageName())) {
                        String url = initOpenPicUrl(welcomeInfo.getWelcome_bg_img(), server);
                        File file = new File(activity.getFilesDir(), "welcome_bg_" + Integer.toHexString(url.hashCode()));
                        OkHttpHelper.getInstance(activity).downLoadFile(url, file, new DownLoadListener() {
                            @Override
                            public void success(Object result) {
                            }

                            @Override
                            public void failed(Exception e) {
                            }

                            @Override
                            public void onDownLoading(long progress) {
                            }
                        });
                        if (file.exists() && file.length() > 0) {
                            welcomeInfo.setWelcome_bg_img(file.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SettingInfoUtil.writeObject(server, "SettingInfo", settingInfo);
            }
        }).start();
    }

    /** Reads the size of the picture at an address and tells it on the main thread. */
    public static void getPicPixels(final Activity activity, final String url, final OnPicturePixelListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    final int width = options.outWidth;
                    final int height = options.outHeight;
                    if (width <= 0 || height <= 0) {
                        throw new IllegalArgumentException("not a picture: " + url);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.pixel(width, height);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadFailed();
                        }
                    });
                }
            }
        }).start();
    }

    private static String noEmp(String server) {
        return server != null && server.endsWith("/emp") ? server.substring(0, server.length() - 4) : server;
    }
}
