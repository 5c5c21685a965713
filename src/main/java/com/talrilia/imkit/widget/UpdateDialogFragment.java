/*
 * A non-cancelable dialog that either offers an app update with release notes or says no update is
 * needed. build inflates the layout and saves a "don't check again" checkbox to the mPref
 * preferences. It loads notes from a downloaded log.txt through getLog, which turns a line-prefix
 * markup into HTML using the shared sb buffer and listMode. The notes appear in a WebView, or as
 * plain scrolling text when prefixed with "logusetext:". Which buttons appear depends on flags
 * inside updateUrl and on the app config. Helpers install an APK, read the installed version name,
 * check a downloaded APK, and read a stored server address.
 */
package com.talrilia.imkit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.platform.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class UpdateDialogFragment extends SimpleDialogFragment {
    private enum Listmode {NONE, ORDERED, UNORDERED}

    /**
     * listMode and sb are working state shared by getLog, openList and closeList; sb is replaced
     * on every getLog call.
     */
    private Listmode listMode = Listmode.NONE;
    private StringBuffer sb = null;
    private boolean isUpdate;
    private String newVersionNumber = "";
    private boolean isOnlineUpdate = false;
    private String updateUrl;

    public UpdateDialogFragment() {
    }

    public UpdateDialogFragment(boolean isUpdate, String newVersionNumber, String updateUrl) {
        this.isUpdate = isUpdate;
        this.newVersionNumber = newVersionNumber;
        this.updateUrl = updateUrl;
    }

    public UpdateDialogFragment(boolean isUpdate, String newVersionNumber, boolean isOnlineUpdate, String updateUrl) {
        this.isUpdate = isUpdate;
        this.newVersionNumber = newVersionNumber;
        this.isOnlineUpdate = isOnlineUpdate;
        this.updateUrl = updateUrl;
    }

    public final static UpdateDialogFragment newInstance() {
        return new UpdateDialogFragment();
    }

    public static void show(FragmentActivity activity, boolean isUpdate, String newVersionNumber, String updateUrl) {
        UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment(isUpdate, newVersionNumber, updateUrl);
        // The tag names the fragment in the support FragmentManager; setCancelable(false) stops
        // back-press and outside-touch dismissal.
        updateDialogFragment.show(activity.getSupportFragmentManager(), "jayne");
        updateDialogFragment.setCancelable(false);
    }

    public static void show(FragmentActivity activity, boolean isUpdate, String newVersionNumber, boolean isOnlineUpdate, String updateUrl) {
        UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment(isUpdate, newVersionNumber, isOnlineUpdate, updateUrl);
        updateDialogFragment.show(activity.getSupportFragmentManager(), "jayne");
        updateDialogFragment.setCancelable(false);
    }

    @Override
    public NewBaseDialogFragment.Builder build(NewBaseDialogFragment.Builder builder) {
        boolean forceUpdate = false;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.check_update_version, null);
        CheckBox no_check_anymore = (CheckBox) view.findViewById(R.id.no_check_anymore);
        final SharedPreferences mPref = getActivity().getSharedPreferences("mPref", Activity.MODE_PRIVATE);
        no_check_anymore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = mPref.edit();
                editor.putBoolean("noCheckVersion", isChecked);
                // commit writes the preference synchronously on the calling thread.
                editor.commit();
            }
        });
        final TextView downLoadText = (TextView) view.findViewById(R.id.downloaded_text);
        final WebView wvContent = (WebView) view.findViewById(R.id.webview);

        builder.setView(view);

        wvContent.setBackgroundColor(Color.WHITE);

        // Empty when log.txt does not exist, and holds whatever was built so far if reading fails.
        String log = getLog();

        if (isUpdate) {
            int label = R.string.upgrade;
            int label_cancel = R.string.upgrade;

            downLoadText.setVisibility(View.GONE);
            builder.setTitle(LanguageUtil.getText(getActivity(), "update"));

            if (StringUtils.isBlank(log)) {
                wvContent.setVisibility(View.GONE);
            } else {
                String decodedLog;
                try {
                    // The one-argument decode uses the platform default charset; if decoding
                    // throws, for example on a malformed % escape, the raw text is used.
                    decodedLog = URLDecoder.decode(log);
                } catch (Exception e) {
                    e.printStackTrace();
                    decodedLog = log;
                }
                // The prefix selects the plain TextView and is removed once, so "logusetext:Fixes"
                // shows "Fixes".
                if (decodedLog.startsWith("logusetext:")) {
                    TextView mTextLog = (TextView) view.findViewById(R.id.textlog);
                    mTextLog.setMovementMethod(ScrollingMovementMethod.getInstance());
                    mTextLog.setVisibility(View.VISIBLE);
                    mTextLog.setText(new String(decodedLog.replaceFirst("logusetext:", "")));
                } else {
                    // The WebView is given log as read from the file, rendered as HTML with no
                    // base URL.
                    wvContent.loadDataWithBaseURL(null, log, "text/html", "UTF-8", null);
                }
            }

            // The upgrade button is added unless updateUrl contains "shouldHideAppUpdate=1"; a
            // null or empty URL keeps it. A click dismisses, then calls downLoadFun and then
            // firstClick.
            if (StringUtil.isEmpty(updateUrl) || (StringUtil.isNotEmpty(updateUrl) && !updateUrl.contains("shouldHideAppUpdate=1"))) {
                builder.setPositiveButton(label,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                ISimpleDialogListener listener = getDialogListener();
                                if (listener != null) {
                                    listener.downLoadFun();
                                    listener.firstClick();
                                }
                            }
                        });
            }
            // Update is forced by "forceUpdate=1" in the URL or by the global config flag. Forcing
            // removes the cancel button; with the hide flag also present, neither button is added.
            if (StringUtil.isNotEmpty(updateUrl) && updateUrl.contains("forceUpdate=1")) {
                forceUpdate = true;
            }
            if (!forceUpdate && WeaverApplication.config != null && WeaverApplication.config.and_force_update) {
                forceUpdate = true;
            }
            if (!forceUpdate) {
                builder.setNegativeButton(R.string.rc_cancel,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                ISimpleDialogListener listener = getDialogListener();
                                if (listener != null) {
                                    listener.firstClick();
                                }
                            }
                        });
            }

        } else {
            // No-update branch: a string resource shown as HTML and a Close button that only
            // dismisses.
            wvContent.loadDataWithBaseURL(null, getActivity().getResources().getString(R.string.no_need_to_update), "text/html", "UTF-8", null);
            builder.setTitle(R.string.prompt);
            builder.setPositiveButton(R.string.close,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
        }

        return builder;
    }

    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        startActivity(intent);
    }

    /**
     * Reads log.txt as GBK from the app's external download folder and converts each trimmed line
     * by its first character. '%' becomes a title div, '_' a subtitle, '!' freetext, '*' an
     * unordered item and '#' an ordered item. '$' only closes a list, and anything else is copied
     * raw. For example, "%v2", "*a", "*b", "#c" gives a title, then a ul with two items, then an
     * ol with one item.
     */
    private String getLog() {

        sb = new StringBuffer();

        InputStream inputStream = null;
        BufferedReader in = null;
        File txtFile;
        try {

            txtFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + WeaverApplication.application.getPackageName() + "/download/" + "log.txt");
            if (!txtFile.exists()) {
                return sb.toString();
            }

            inputStream = new FileInputStream(txtFile);

            in = new BufferedReader(new InputStreamReader(inputStream, "gbk"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // An empty line yields char 0 and falls to the default branch, which closes any
                // list and appends a bare newline.
                char firstCh = line.length() > 0 ? line.charAt(0) : 0;
                switch (firstCh) {
                    case '_':
                        closeList();
                        sb.append("<div class='subtitle'>" + line.substring(1).trim()
                                + "</div>\n");
                        break;
                    case '*':
                        openList(Listmode.UNORDERED);
                        sb.append("<li>" + line.substring(1).trim() + "</li>\n");
                        break;
                    case '#':
                        openList(Listmode.ORDERED);
                        sb.append("<li>" + line.substring(1).trim() + "</li>\n");
                        break;
                    case '%':
                        closeList();
                        sb.append("<div class='title'>" + line.substring(1).trim()
                                + "</div>\n");
                        break;
                    case '!':
                        closeList();
                        sb.append("<div class='freetext'>" + line.substring(1).trim()
                                + "</div>\n");
                        break;
                    case '$':
                        closeList();

                        break;
                    default:
                        closeList();
                        sb.append(line + "\n");
                        break;
                }
            }
            // Closes a list still open after the last line so the HTML is balanced.
            closeList();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both the reader and the stream are closed, and close failures are only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * A new wrapper is opened only when the mode changes, so consecutive items share one list;
     * switching from * to # closes the ul first.
     */
    private void openList(Listmode listMode) {
        if (this.listMode != listMode) {
            closeList();
            if (listMode == Listmode.ORDERED) {
                sb.append("<div class='list'><ol>\n");
            } else if (listMode == Listmode.UNORDERED) {
                sb.append("<div class='list'><ul>\n");
            }
            this.listMode = listMode;
        }
    }

    /**
     * Safe to call repeatedly: in NONE mode it appends nothing.
     */
    private void closeList() {
        if (listMode == Listmode.ORDERED) {
            sb.append("</ol></div>\n");
        } else if (listMode == Listmode.UNORDERED) {
            sb.append("</ul></div>\n");
        }
        listMode = Listmode.NONE;
    }

    /**
     * Version name of this installed app; a NameNotFoundException propagates to the caller.
     */
    public String getVersionName() throws Exception {
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(
                getContext().getPackageName(), 0);
        return packageInfo.versionName;

    }

    /**
     * Returns true only when the archive parses, its icon loads, and that icon is not the same
     * bitmap as the default activity icon. Any exception gives false.
     */
    public Boolean parseApkomplete(Context context, String apkPath) {
        Boolean isOk = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null) {
                return isOk;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing the source paths at the archive lets loadIcon read the icon from the APK
            // file itself.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            Drawable icon = appInfo.loadIcon(pm);
            if (icon == null) {
                return isOk;
            }
            if ((icon instanceof BitmapDrawable)) {
                Drawable localDrawable = pm.getDefaultActivityIcon();
                if (((BitmapDrawable) icon).getBitmap() == ((BitmapDrawable) localDrawable)
                        .getBitmap()) {
                    return isOk;
                }
            }
        } catch (Exception ex) {
            return isOk;
        }
        return true;
    }

    private String serverAdd;

    /**
     * Reads mobileServerAddr from mPref once and caches it, defaulting to ""; later changes to the
     * preference are not seen.
     */
    private String getServerAdd() {
        if (serverAdd == null && getActivity().getSharedPreferences("mPref",
                Activity.MODE_PRIVATE) != null) {
            Activity activity = getActivity();
            serverAdd = activity.getSharedPreferences("mPref",
                    Activity.MODE_PRIVATE).getString("mobileServerAddr", "");
        }
        return serverAdd;
    }

}
