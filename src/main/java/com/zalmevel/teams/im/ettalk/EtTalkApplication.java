/*
 * Sets up process-wide state when the application starts. onCreate enables vector drawables from
 * resources, stores the application context for getAppContext and turns on WLog debugging. Only in
 * the main process, where the current process name equals the package name, does it also
 * initialise the HTTP client, the file service, and the preference, density and utility helpers.
 * In that same branch it registers a circular progress drawable and a toast-only message-content
 * listener with TalriLia. getCurProcessName drives that main-process check, and getMimeType maps a
 * file to a MIME type by its extension.
 */
package com.zalmevel.teams.im.ettalk;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.blankj.utilcode.util.Utils;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.domain.AtTarget;
import com.zalmevel.teams.im.ettalk.drawable.CircleProgress;
import com.zalmevel.teams.im.ettalk.network.RetrofitHelper;
import com.zalmevel.teams.im.ettalk.network.api.FileService;
import com.zalmevel.teams.im.ettalk.utils.SharePreferenceUtils;
import com.zalmevel.teams.im.multidex.MultiDexApplication;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.listener.MessageContentListener;
import com.zalmevel.teams.imkit.provider.ProgressDrawableProvider;
import com.zalmevel.teams.imkit.utils.DensityUtils;
import com.zalmevel.teams.imlib.SharedPreferencesUtil;

import java.io.File;

public class EtTalkApplication extends MultiDexApplication{
    public static final String TAG = "EtTalkApplication";

    /**
     * Relative path templates whose %s slots take the values to be formatted in.
     */
    private static final String API_URL_DOWNLOAD = "remotedownload/%s/%s/true";
    private static final String API_VIDEO_COVER = "noauth/%s?type=big&videoType=videocover";
    private static final String API_IMG_DOWNLOAD = "noauth/%s?type=%s";
    private static final String API_IMG_DOWNLOAD_ORIGIN = "noauth/%s";
    private FileService fileService;
    /**
     * Static so getAppContext can be used without an instance; it stays null until onCreate
     * assigns it.
     */
    private static Context mApplicationContext;

    public static Context getAppContext() {
        return mApplicationContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        mApplicationContext = getApplicationContext();
        WLog.setDebug(this);
        // 判断是否在主进程
        if (mApplicationContext.getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
            RetrofitHelper.initOkHttpClient(this);
            this.fileService = RetrofitHelper.createApi(FileService.class);
            SharePreferenceUtils.init(this);
            SharedPreferencesUtil.init(this);
            DensityUtils.init(this);
            Utils.init(this);
            TalriLia.registerProgressDrawableProvider(new ProgressDrawableProvider() {
                @Override
                public Drawable newProgressDrawable() {
                    // Builds a new drawable on every call rather than handing out one shared
                    // instance.
                    return new CircleProgress.Builder()
                            .setTextColor(Color.WHITE)
                            .setStyle(CircleProgress.CircleStyle.FAN).build();
                }
            });
            TalriLia.registerMessageContentListener(new MessageContentListener() {
                @Override
                public void onUrlClick(Context context, String url) {
                    // URL clicks and @-mention clicks only show a short toast, holding either the
                    // URL or the target's name.
                    Toast.makeText(context, url, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAtTargetClick(Context context, AtTarget atTarget) {
                    Toast.makeText(context, atTarget.name, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    public static String getMimeType(File file) {
        // getFileExtensionFromUrl can return empty for paths with characters it rejects, such as
        // spaces; e.g. "my file.PDF" then takes the fallback, giving suffix "PDF", lowercased to
        // "pdf" and mapped to "application/pdf".
        String suffix = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
        if (TextUtils.isEmpty(suffix)) {
            String fileName = file.getName();
            if (TextUtils.isEmpty(fileName) || fileName.endsWith(".")) {
                return "*/*";
            }
            int index = fileName.lastIndexOf(".");
            if (index == -1) {
                return "*/*";
            }
            suffix = fileName.substring(index + 1);
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase());
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        return "*/*";
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for the entry with this pid; if none matches, the method
        // returns null.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

}
