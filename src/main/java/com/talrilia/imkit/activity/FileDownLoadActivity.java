/*
 * Resolves a file from the launching intent, downloads it to local storage unless a local path is
 * given, and then shows, prints, edits or shares it. onCreate works out fileName and extension,
 * and initView wires the screen. localFilePre then either opens a local path at once or calls
 * downloadfile, whose listener posts progress and failures to handler and calls openFile on the UI
 * thread when done. openFile picks a viewer or editor from the extension, isEdit, previewType and
 * the global config. Editor routes come back through onActivityResult, onRestart or broadcast
 * receivers, which set result 5566 with officePath and finish.
 */
package com.talrilia.imkit.activity;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.kinggrid.iappoffice.IAppOffice;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.TbsReaderView;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.widget.WaterRelativeLayout;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.model.SheetItem;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.ShowSinglePictureActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.FileType;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class FileDownLoadActivity extends BaseActivity implements TbsReaderView.ReaderCallback {

    /**
     * Read once in onCreate and then reset to 0, so a non-zero value affects only the next launch:
     * no transition animation, FileDownloadActivityStyle as the theme, and all_layout hidden.
     */
    public static int showTheme;
    TextView error_details;
    private ImageView load_failed_img, load_failed_img2;
    TextView load_failed_tip;
    /**
     * Checked after a successful download: 2 prints the file as a bitmap, 3 prints it through the
     * PDF print adapter, and any other value (default 0) goes to openFile.
     */
    private int isPrintType;
    /**
     * path is the local file that the open, print and share steps read; it comes from
     * localFilePahtExist or from the download result. extensionNotPoint is extension with every
     * dot removed, and most type checks compare against that form.
     */
    private String path, url, extension;
    /**
     * When equal to "wps" in any case, openFile skips all type checks and goes straight to the WPS
     * routes.
     */
    private String previewType;
    private RelativeLayout rl_rootview;
    private ImageView iv_right;
    private String fileName;
    private String fileid;
    private IWXAPI iwxapi;
    /**
     * Set by openOfficeByWPS and forwarded as an extra in the result for request 226.
     */
    private boolean isOpenByWPS;//是否是用WPS打开的
    private View load_failed_layout;
    private TextView load_again;
    /**
     * Added to rl_rootview in initView; openOfficeAndPdfByTbs renders into it and onDestroy stops
     * it.
     */
    private TbsReaderView tbsReaderView;//腾讯打开控制器
    /**
     * When true, onRestart finishes the activity, and the result intents sent back carry this
     * flag.
     */
    private boolean jsapiEditFile;//JsApi 是否是编辑模式
    private RelativeLayout loading;
    private TextView open_with_other, loading_text;
    private ImageView iv_file_icon;
    private TextView tv_file_name;
    private TextView tv_title;

    /**
     * Prefix of the progress text; the handler appends the percentage, giving for example "<text>
     * 42%".
     */
    private String loadingStr = LanguageUtil.getText(WeaverApplication.application, "downloading");
    /**
     * Last orientation applied by changeOrientation, which compares against it so that a request
     * for the current orientation is skipped.
     */
    private int orientationState = SCREEN_ORIENTATION_PORTRAIT;//默认值为竖屏
    private String downLoadHeaders;
    private String extensionNotPoint;
    /**
     * If not empty, sent as SerialNumberOther instead of Constants.wps_secret when the file opens
     * in WPS pro.
     */
    private String tempWpsKey;
    /**
     * Makes office and PDF files save to the shared download folder and always open through the
     * WPS pro route.
     */
    private boolean openOfficeFileByWPSPro;
    private boolean isEdit;
    /**
     * Set once a bind to the office service succeeds, so later opens do not bind again.
     */
    private boolean isBindOfficeService;
    /**
     * Task returned by EMobileTask for the download; onDestroy cancels it.
     */
    private AsyncTask asyncTask;
    private TextView open_inner;
    private TextView print_text;
    /**
     * Set once the permission callback grants storage access, so the repeated downloadfile call
     * for OFD files skips the request.
     */
    private boolean storagePermissionGranted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that it applies to the inflated layout;
        // showTheme 0 uses the device light theme on API 21 and up.
        if (showTheme == 0) {
            if (Build.VERSION.SDK_INT >= 21) {
                setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
            }
        } else {
            overridePendingTransition(0, 0);
            setTheme(R.style.FileDownloadActivityStyle);
        }

        setContentView(R.layout.filedownload_layout);

        // The watermark is applied only when both config and its watermarkData exist; enable_all
        // is passed through to the layout.
        WaterRelativeLayout mWater = findViewById(R.id.all_layout);
        if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
            mWater.isWaterOnTop(true);
            mWater.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_all);
        }
        // Resetting the static flag here keeps the overlay style from carrying over into later
        // launches.
        if (showTheme != 0) {
            showTheme = 0;
            findViewById(R.id.all_layout).setVisibility(View.GONE);
        }

        // Registers with WeChat under the app id from ActivityUtil so ShareFileToWeiXin can send
        // requests; any failure is printed and the viewer still opens.
        try {
            iwxapi = WXAPIFactory.createWXAPI(this, ActivityUtil.getWXAppID(this), true);
            iwxapi.registerApp(ActivityUtil.getWXAppID(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All launch extras are read before the name is resolved, because the name fallbacks below
        // parse url.
        Intent intent = getIntent();
        String orientation = intent.getStringExtra("orientation");
        if (StringUtil.isNotEmpty(orientation)) {
            changeOrientation(orientation);
        }
        isPrintType = intent.getIntExtra("isPrintType", 0);
        downLoadHeaders = intent.getStringExtra("downLoadHeaders");
        url = intent.getStringExtra("url");
        isEdit = intent.getBooleanExtra("isEdit", false);
        openOfficeFileByWPSPro = intent.getBooleanExtra("openOfficeFileByWPSPro", false);
        fileName = intent.getStringExtra("filename");
        fileid = intent.getStringExtra("fileid");
        jsapiEditFile = intent.getBooleanExtra("jsapiEditFile", false);
        previewType = intent.getStringExtra("previewType");
        tempWpsKey = intent.getStringExtra("tempWpsKey");

        // Name sources are tried in order: the filename extra, then the query parameters filename,
        // fileName and FileName of url, each one only while the name is still empty.
        if (StringUtil.isEmpty(fileName)) {
            fileName = ActivityUtil.getRequestParameterForUrl(url, "filename");
        }
        if (StringUtil.isEmpty(fileName)) {
            fileName = ActivityUtil.getRequestParameterForUrl(url, "fileName");
        }

        if (StringUtil.isEmpty(fileName)) {
            fileName = ActivityUtil.getRequestParameterForUrl(url, "FileName");
        }

        // Null becomes the empty string so the decode and replace calls below never receive null.
        if (fileName == null) {
            fileName = "";
        }

        // Percent-decodes the name, so "a%20b.doc" becomes "a b.doc"; if decoding fails the raw
        // text is kept.
        try {
            fileName = URLDecoder.decode(fileName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A Content-Disposition value passed by the caller is parsed only when all earlier sources
        // gave nothing.
        if (StringUtil.isEmpty(fileName)) {
            try {
                String contentDisposition = intent.getStringExtra("contentDisposition");
                if (StringUtil.isNotEmpty(contentDisposition)) {
                    fileName = StringUtil.gerFileNameFromContentDisposition(contentDisposition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Quotes are removed and slashes become underscores, because a slash in the name would
        // make new File(path, fileName) point into a subfolder.
        fileName = fileName.replace("\"", "");
        fileName  = fileName.replace("/","_");



        // Last resort from url itself: the text after the last slash, decoded, then cut at the
        // first question mark. For ".../files/report%20v2.pdf?t=1" this gives "report v2.pdf".
        try {
            if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(url)) {
                int index = url.lastIndexOf("/");
                fileName = url.substring(index + 1);
                fileName = URLDecoder.decode(fileName, "utf-8");
                if (fileName.contains("?")) {
                    String[] nameArry = fileName.split("\\?");
                    fileName = nameArry[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A random id keeps fileName non-empty, which file creation and the title view rely on.
        if (StringUtil.isEmpty(fileName)) {
            fileName = StringUtil.getUid();
        }

        extension = ActivityUtil.getFileExtension(fileName);

        // When the name has no extension, one is derived from the mimetype extra and appended; if
        // that yields pdf, "report" becomes "report.pdf". An exception leaves the fields as they
        // were.
        try {
            extensionNotPoint = extension.replace(".", "");
            if (StringUtil.isEmpty(extensionNotPoint)) {
                String mimeType = intent.getStringExtra("mimetype");
                extensionNotPoint = WeaverUtil.getExtensionByType(mimeType);
                fileName = fileName + "." + extensionNotPoint;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initView reads extension and fileName, so it must follow name resolution, and
        // localFilePre must follow initView because openFile and the handler touch its views.
        initView();
        localFilePre(intent);

    }

    /**
     * Chooses between opening a local file supplied by the caller and downloading url.
     */
    private void localFilePre(Intent intent) {
        String localFilePahtExist = "";
        if (intent != null) {
            localFilePahtExist = intent.getStringExtra("localFilePahtExist");
        }
        // A local path skips the download entirely; the field is set first because some openFile
        // branches read the field rather than the argument.
        if (StringUtil.isNotEmpty(localFilePahtExist)) {
            path = localFilePahtExist;
            openFile(localFilePahtExist);
            return;
        }

        // A url without an http prefix is taken as relative to the app server. A leading "null" is
        // dropped first, so "null/upload/a.doc" becomes the server address followed by
        // "/upload/a.doc".
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            if (url.startsWith("null/")) {
                String urlXg = url.replaceFirst("null", "");
                url = MessageUtils.getAppServer() + urlXg;
            } else {
                url = MessageUtils.getAppServer() + url;
            }
        }

        downloadfile();
    }

    /**
     * Saves the file under a folder chosen per case and streams it there on a background task;
     * progress, failure and completion reach the UI through handler and runOnUiThread.
     */
    private void downloadfile() {
        // A one-element array lets the Callable replace the target File and the download listener
        // read the final choice, since captured locals must be effectively final.
        final File[] file = new File[1];
        // OFD files need storage permission first. On grant the flag is set and downloadfile calls
        // itself again; on refusal a toast is shown and nothing is downloaded.
        if (extensionNotPoint.equalsIgnoreCase("ofd") && !storagePermissionGranted) {
            MessageUtils.getFilePermissionsMethodCommon(FileDownLoadActivity.this, mPermissionBack -> {
                if (!mPermissionBack) {
                    Toast.makeText(FileDownLoadActivity.this, LanguageUtil.getText(FileDownLoadActivity.this, "no_storage_permission"), Toast.LENGTH_SHORT).show();
                    return;
                }
                storagePermissionGranted = true;
                downloadfile();
            });
            return;
        }

        asyncTask = EMobileTask.doAsyncReturnAsyTask(this, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    //保存路径
                    String path;
                    // The local path declared above shadows the field, which is set only inside
                    // the listener. Edit mode, OFD files and WPS pro use <external
                    // storage>/<package>/download/, the cases that openFile hands to outside
                    // editors or readers. Other files use ActivityUtil.getDeviceRootPath on API 30
                    // and up, or Android/data/<package>/download/ below that.
                    if (isEdit || extensionNotPoint.equalsIgnoreCase("ofd") || openOfficeFileByWPSPro) {
                        path = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/download/";
                    } else {
                        if (Build.VERSION.SDK_INT > 29) {
                            path = ActivityUtil.getDeviceRootPath();
                        } else {
                            path = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/download/";
                        }
                    }

                    File download = new File(path);
                    if (!download.exists()) {
                        download.mkdirs();
                    }
                    // With android_file_sav_one_day the folder is emptied only when more than
                    // 86,400,000 ms (24 hours) have passed since the stored proDowntime. The stamp
                    // is rewritten on every download, so regular use keeps old files. Without that
                    // flag the folder is emptied before each download.
                    if (WeaverApplication.config != null && WeaverApplication.config.android_file_sav_one_day) {
                        long proDowntime = WeaverApplication.mPref.getLong("proDowntime", 0);
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - proDowntime > 24 * 60 * 60 * 1000) {
                            FileUtils.deleteFilesByDirectory(download);
                        }
                        WeaverApplication.mPref.edit().putLong("proDowntime", currentTimeMillis).commit();
                    } else {
                        FileUtils.deleteFilesByDirectory(download);
                    }

                    // If the file cannot be created, a name over 150 bytes in the default charset
                    // is rebuilt by ActivityUtil.interception with limit 150, plus the extension;
                    // a shorter name is replaced by a random id plus the extension. For example,
                    // 60 CJK characters in UTF-8 take 180 bytes and go the first way.
                    file[0] = new File(path, fileName);
                    try {
                        file[0].createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (!TextUtils.isEmpty(fileName) && fileName.getBytes().length > 150) {
                            String fileArry[] = ActivityUtil.string2Array(fileName);
                            String interception = ActivityUtil.interception(fileArry, 150) + "." + extensionNotPoint;
                            file[0] = new File(path, interception);
                        } else {
                            fileName = StringUtil.getUid() + "." + extensionNotPoint;
                            file[0] = new File(path, fileName);
                        }

                    }
                    // An extension that is still empty makes the target a random id followed by a
                    // bare dot.
                    if (StringUtil.isEmpty(extensionNotPoint)) {
                        fileName = StringUtil.getUid() + "." + extensionNotPoint;
                        file[0] = new File(path, fileName);
                    }
                    // Office files other than .wps, and PDFs, get a random file name when the
                    // config hides external opening or prefers the inner viewer; fileName itself
                    // stays unchanged for display.
                    if ((ActivityUtil.isOfficeAndWps(extensionNotPoint) || extensionNotPoint.equalsIgnoreCase("pdf")) && !extensionNotPoint.equalsIgnoreCase("wps")) {
                        if (WeaverApplication.config.android_hide_external_open) {
                            file[0] = new File(path, StringUtil.getUid() + "." + extensionNotPoint);
                        } else if (WeaverApplication.config.android_default_inner_open) {
                            file[0] = new File(path, StringUtil.getUid() + "." + extensionNotPoint);
                        }
                    }


                    // The listener's callbacks reach views only through handler messages or
                    // runOnUiThread, so they work from whatever thread the download uses.
                    OkHttpHelper.getInstance(FileDownLoadActivity.this).downLoadFile(url, file[0], new DownLoadListener() {
                        @Override
                        public void success(Object object) {
                            // The string "500" or "404" counts as a server error (message 103, no
                            // retry button). A JSONObject supplies filename and filepath, which
                            // replace the name, the extension and path. Null means the file landed
                            // at file[0].
                            if ("500".equals(object) || "404".equals(object)) {
                                Message message = new Message();
                                message.what = 103;
                                handler.sendMessage(message);
                            } else {
                                if (object != null) {
                                    JSONObject jsonObject = (JSONObject) object;
                                    fileName = ActivityUtil.getDataFromJson(jsonObject, "filename");
                                    extension = ActivityUtil.getFileExtension(fileName);
                                    try {
                                        extensionNotPoint = extension.replace(".", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    FileDownLoadActivity.this.path = ActivityUtil.getDataFromJson(jsonObject, "filepath");
                                } else {
                                    FileDownLoadActivity.this.path = file[0].getPath();
                                }

                                // Runs on the UI thread because it changes views and may start
                                // activities or a print job.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // initView left iv_right invisible; it is shown again here
                                        // unless external opening is hidden.
                                        if (WeaverApplication.config.android_hide_external_open) {
                                            iv_right.setVisibility(View.GONE);
                                        } else {
                                            iv_right.setVisibility(View.VISIBLE);
                                        }
                                        iv_file_icon.setImageResource(ActivityUtil.getResoureID(fileName));
                                        tv_file_name.setText(fileName);
                                        // Open with another app is offered only when external
                                        // opening is allowed and the file is not being edited.
                                        if (!WeaverApplication.config.android_hide_external_open && !isEdit) {
                                            open_with_other.setVisibility(View.VISIBLE);
                                        } else {
                                            open_with_other.setVisibility(View.GONE);
                                        }
                                        // The print modes show the print button and start printing
                                        // at once; the button lets the user print again later.
                                        if (isPrintType == 2) {
                                            print_text.setVisibility(View.VISIBLE);
                                            print_text.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    printImage();
                                                }
                                            });
                                            printImage();
                                        } else if (isPrintType == 3) {
                                            print_text.setVisibility(View.VISIBLE);
                                            print_text.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    printPdf();
                                                }
                                            });
                                            printPdf();
                                        } else {
                                            openFile(FileDownLoadActivity.this.path);
                                        }
                                    }
                                });
                            }

                        }

                        // Logs the URL and the error to file, then posts message 101, whose text
                        // the error_details label can reveal.
                        @Override
                        public void failed(Exception e) {
                            //下载失败
                            LogUtils.writeLog2File("attachmentlog1", url + "\n" + e.toString() + "\n" + e.getMessage());
                            Message message = new Message();
                            message.obj = e.toString() + "\n" + e.getMessage();
                            message.what = 101;
                            handler.sendMessage(message);
                        }

                        // Progress arrives as a long and is cast to int for arg1; the handler
                        // clamps it to 0..100.
                        @Override
                        public void onDownLoading(long progress) {
                            Message message = new Message();
                            message.arg1 = (int) progress;
                            message.what = 100;
                            handler.sendMessage(message);

                        }


                    });
                } catch (Exception e) {
                    //下载失败
                    LogUtils.writeLog2File("attachmentlog2", url + "\n" + e.toString() + "\n" + e.getMessage());
                    // Exceptions thrown while the download is being prepared take the same failure
                    // path as listener failures.
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.toString() + "\n" + e.getMessage();
                    handler.sendMessage(message);
                }


                // The task reports true as soon as the download has been started, and the success
                // callback does nothing; results arrive through the listener. Exceptions escaping
                // the Callable are shown by ExceptionWorkAndToast.
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {

            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(FileDownLoadActivity.this, e);

            }
        });


    }

    /**
     * Binds views and sets localized texts and click handlers; it runs before any download starts,
     * so the handler and openFile find their views.
     */
    private void initView() {
        print_text = findViewById(R.id.print_text);
        print_text.setText(LanguageUtil.getText(this, "system_print"));
        iv_right = findViewById(R.id.iv_right);
        if (WeaverApplication.config.android_hide_external_open) {
            iv_right.setVisibility(View.GONE);
        } else {
            iv_right.setVisibility(View.VISIBLE);
        }

        iv_right.setImageResource(R.drawable.img_openfile_third);
        try {
            // Tints the icon with the navigation button color; an unparsable color string is
            // printed and the icon keeps its own colors.
            iv_right.setColorFilter(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int padding = ActivityUtil.dip2px(this, 11);
        iv_right.setPadding(padding, padding, padding, padding);
        // Opens the share sheet for the current path and fileName.
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSharePop(FileDownLoadActivity.this, path, fileName);
            }
        });
        // Overrides the visibility chosen above, so the button stays hidden until a download
        // succeeds and the listener shows it again.
        iv_right.setVisibility(View.INVISIBLE);
        load_failed_layout = findViewById(R.id.load_failed_layout);
        load_failed_img = findViewById(R.id.load_failed_img);
        load_failed_img2 = findViewById(R.id.load_failed_img2);
        load_failed_tip = findViewById(R.id.load_failed_tip);
        load_failed_tip.setText(LanguageUtil.getText(this, "net_server_error"));
        error_details = findViewById(R.id.error_details);
        error_details.setText(LanguageUtil.getText(FileDownLoadActivity.this, "error_details"));
        // Tapping the label swaps its text for the stored error text; the handler restores the
        // prompt on each new failure.
        error_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error_details.setText(errorMesage);
            }
        });
        load_again = findViewById(R.id.load_again);
        load_again.setText(LanguageUtil.getText(this, "re_load"));
        // Retry hides the failure view, restores the loading text and resets currProgress, because
        // the handler only lets progress grow.
        load_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_failed_layout.setVisibility(View.GONE);
                loading_text.setText(loadingStr);
                currProgress = 0;
                downloadfile();
            }
        });
        loading_text = findViewById(R.id.loading_text);
        // The activity itself is the reader callback; see onCallBackAction.
        tbsReaderView = new TbsReaderView(this, this);
        rl_rootview = findViewById(R.id.rl_rootview);
        rl_rootview.addView(tbsReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        iv_file_icon = findViewById(R.id.iv_file_icon);
        tv_file_name = findViewById(R.id.tv_file_name);
        if (getIntent().getBooleanExtra("hidename", false)) {
            tv_file_name.setVisibility(View.INVISIBLE);
        }
        tv_title = findViewById(R.id.tv_title);
        loading = findViewById(R.id.loading);
        open_inner = findViewById(R.id.open_inner);

        // For types other than doc, docx, pdf, ppt, pptx, xls, xlsx and txt, the loading text is
        // read again with this activity as context and shown.
        if (!extension.endsWith("doc") && !extension.endsWith("docx")
                && !extension.endsWith("pdf") && !extension.endsWith("ppt") &&
                !extension.endsWith("pptx") && !extension.endsWith("xls") && !extension.endsWith("xlsx") &&
                !extension.endsWith("txt")) {
            loadingStr = LanguageUtil.getText(this, "downloading");
            loading_text.setText(loadingStr);
        }
        open_inner.setText(LanguageUtil.getText(this, "open_file"));


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title.setText(LanguageUtil.getText(this, "file_view"));
        // Icon and name are shown before the download and set again afterwards, because a JSON
        // response may rename the file; the name passes through ToDBC first.
        iv_file_icon.setImageResource(ActivityUtil.getResoureID(fileName));
        tv_file_name.setText(ToDBC(fileName));
        open_with_other = findViewById(R.id.open_with_other);
        open_with_other.setText(LanguageUtil.getText(this, "opened_by_other_applications"));
        open_with_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithThird(path);
            }
        });


    }

    /**
     * Converts full-width characters to their ASCII forms. U+3000 (12288) becomes a space (32),
     * and code points 65281 to 65374 move down by 65248, so 'Ａ' (65313) becomes 'A' (65). All
     * other characters, including 65280 and 65375, are left as they are. input must not be null.
     */
    public static String ToDBC(String input) {

        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    //下载进度与下载失败的界面处理
    private Handler handler = new Handler() {
        // Created on the thread that builds the activity, the main thread, so it can change views.
        // The codes are 100 for progress, 101 for a download failure with retry, and 103 for a
        // server error without retry.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 100) {
                // Progress never goes back: a value below the current one is ignored, then the
                // result is clamped to 0..100. Updates of 30, 20 and 150 show 30%, 30% and 100%.
                if (currProgress < msg.arg1) {
                    currProgress = msg.arg1;
                }
                if (currProgress < 0) {
                    currProgress = 0;
                } else if (currProgress > 100) {
                    currProgress = 100;
                }
                loading_text.setText(loadingStr + " " + currProgress + "%");


            } else if (msg.what == 101) {
                // Stores the error text for error_details and resets that label to its prompt, so
                // an earlier error shown there is replaced.
                load_failed_layout.setVisibility(View.VISIBLE);
                if (msg.obj != null) {
                    errorMesage = msg.obj.toString();
                } else {
                    errorMesage = "";
                }
                if(error_details!=null) {
                    error_details.setText(LanguageUtil.getText(FileDownLoadActivity.this, "error_details"));
                }

            } else if (msg.what == 103) {
                // Swaps to the second failure image and tip and hides load_again, so a server
                // error offers no retry.
                load_failed_layout.setVisibility(View.VISIBLE);
                load_failed_img.setVisibility(View.GONE);
                load_failed_img2.setVisibility(View.VISIBLE);
                load_failed_tip.setText(LanguageUtil.getText(FileDownLoadActivity.this, "rc_file_down_fail"));
                load_again.setVisibility(View.GONE);
            }

        }

    };


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader and cancels the download task with interruption allowed.
        tbsReaderView.onStop();
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        asyncTask = null;
        // Releases IAppOffice and unregisters the WPS save receiver. Exceptions from either call,
        // such as one for a receiver that was never registered, are printed so destroy can
        // complete.
        try {
            if (iappoffice != null) {
                iappoffice.unInit();
            }
            unregisterReceiver(wpsProSaveReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Highest progress shown so far; load_again resets it.
     */
    private int currProgress;
    /**
     * Text of the last failure, shown when error_details is tapped.
     */
    String errorMesage = "";


    /**
     * Chooses how to open the local file. Checks run in order: previewType wps, image types,
     * office and PDF, three OFD routes, and then cebx, .wps or openWithThird for everything else.
     * The argument and the field path hold the same value at both call sites; some branches read
     * one and some the other.
     */
    private void openFile(String path) {
        // The download callback can arrive after the activity has finished, in which case nothing
        // is opened.
        if (ActivityUtil.isActivityDestory(this)) {
            return;
        }
        loading.setVisibility(View.GONE);

        // With previewType wps, WPS pro (com.kingsoft.moffice_pro) is preferred over
        // cn.wps.moffice_eng; if neither is installed the method returns having opened nothing.
        if ("wps".equalsIgnoreCase(previewType)) {
            if (ActivityUtil.checkPackage("com.kingsoft.moffice_pro", this)) {

                openOfficeByWPSProAIDL();
            } else if (ActivityUtil.checkPackage("cn.wps.moffice_eng", this)) {
                openOfficeByWPS();
            }
            return;
        }
        // Images open in ShowSinglePictureActivity at once. Unless external opening is hidden,
        // open_inner is also shown so the user can open the image again.
        if (Arrays.asList(FileType.getPhotoType()).contains(extension)) {

            if (!WeaverApplication.config.android_hide_external_open) {
                open_inner.setVisibility(View.VISIBLE);
                open_inner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //打开图片
                        ShowSinglePictureActivity.startActivity(FileDownLoadActivity.this, path);
                    }
                });
            }
            ShowSinglePictureActivity.startActivity(this, path);
            return;
        }
        // Office and PDF files go to WPS pro when openOfficeFileByWPSPro is set, to the editor
        // routes when isEdit is set, and otherwise to the in-app reader depending on the config.
        if (ActivityUtil.isOfficeAndWps(extensionNotPoint) || extensionNotPoint.equalsIgnoreCase("pdf")) {
            if (openOfficeFileByWPSPro) {
                openFileByWps();
                return;
            }
            if (isEdit) {
                if (ActivityUtil.isOfficeAndWps(extensionNotPoint)) {
                    // officeEditMode empty, 0 or 1 uses WPS pro; 2 uses IAppOffice; 3 uses the
                    // editor in package com.yozo.office for files other than .wps. Any other value
                    // opens nothing.
                    if (StringUtil.isEmpty(Constants.officeEditMode) || Constants.officeEditMode.equals("0") || Constants.officeEditMode.equals("1")) {
                        openFileByWps();
                    } else if (Constants.officeEditMode.equals("2")) {
                        openOfficeByIapp();
                    } else if (Constants.officeEditMode.equals("3") && !extensionNotPoint.equalsIgnoreCase("wps")) {
                        // Starts the com.yozo.office editor directly by class. Start_Type 1 opens
                        // it for editing, and Revise_Status 0 is added when editModeIsRevision is
                        // 1. The editor returns as request 226. Without that package a toast asks
                        // the user to install it.
                        if (ActivityUtil.checkPackage("com.yozo.office", FileDownLoadActivity.this) && !extension.contains(".wps")) {
                            Intent startIntent = new Intent(Intent.ACTION_VIEW);
                            startIntent.setClassName("com.yozo.office", "com.yozo.AppFrameActivity");
                            startIntent.putExtra("File_Name", path);
                            startIntent.putExtra("File_Path", path);
                            startIntent.putExtra("User_Name", WeaverApplication.config.contacts.userName);
                            startIntent.putExtra("isNew", false);
                            if (isEdit) {

                                startIntent.putExtra("Start_Type", 1);

                                if (Constants.editModeIsRevision.equals("1")) {
                                    startIntent.putExtra("Revise_Status", 0);
                                }
                            } else {
                                startIntent.putExtra("Start_Type", 0);

                            }
                            startActivityForResult(startIntent, 226);
                        } else {
                            Toast.makeText(this, "请安装可签批的永中office", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (extensionNotPoint.equalsIgnoreCase("pdf")) {
                    // and_pdf_sign_type empty, 0 or 2 opens the PDF in WPS pro, and 1 uses the
                    // IAppOffice PDF activity; other values open nothing.
                    if (StringUtil.isEmpty(Constants.and_pdf_sign_type) || Constants.and_pdf_sign_type.equals("0") || Constants.and_pdf_sign_type.equals("2")) {
                        openFileByWps();
                    } else if (Constants.and_pdf_sign_type.equals("1")) {
                        openPDFbyIapp();
                    }
                }
                return;
            }
            // Viewing only. With android_hide_external_open the in-app reader is the only route
            // and the method returns. With android_default_inner_open a successful in-app open
            // returns; on failure open_inner is shown and control falls through to the
            // external-app section below. With neither flag open_inner is hidden and the file goes
            // straight to an outside app. .wps files skip this block and also fall through.
            if (!extensionNotPoint.equalsIgnoreCase("wps")) {
                if (WeaverApplication.config.android_hide_external_open) {
                    openOfficeAndPdfByTbs();
                    return;
                } else if (WeaverApplication.config.android_default_inner_open) {
                    if (openOfficeAndPdfByTbs()) {
                        return;
                    }
                    open_inner.setVisibility(View.VISIBLE);
                } else {
                    open_inner.setVisibility(View.GONE);
                    open_inner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (openOfficeAndPdfByTbs()) {
                                return;
                            }
                        }
                    });
                }
            }

        } else if (extensionNotPoint.equalsIgnoreCase("ofd") && (isEdit || WeaverApplication.config != null && WeaverApplication.config.openOfdByShuKe)) {
            //数科ofd阅读器打开
            if (ActivityUtil.checkPackage("com.suwell.ofdreader", FileDownLoadActivity.this)) {
                // Reader in package com.suwell.ofdreader. Editing uses the implicit READER action
                // with the file path as an extra and requests result 1001; a launch failure shows
                // the install prompt.
                if (isEdit) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.suwell.ofdreader.READER");
                        intent.putExtra("OFD_FILE_PATH", this.path);
                        if (isEdit) {
                            intent.putExtra("OFD_FILE_EDIT", true);
                        } else {
                            intent.putExtra("OFD_FILE_EDIT", false);
                        }
                        startActivityForResult(intent, 1001);

                    } catch (Exception e) {
                        ActivityUtil.DisplayToast(this, getResources().getString(R.string.please_install_an_editable_version_of_the_ofd_reader));
                    }

                } else {
                    // Viewing targets the reader's activity directly with the file as data. On API
                    // 24 and up a FileProvider content URI with read and write grants takes the
                    // place of the file URI, because those versions refuse to pass file URIs to
                    // other apps.
                    ComponentName cmp = new ComponentName("com.suwell.ofdreader", "com.suwell.ofdreader.activity.OfdActivity");
                    Intent i = new Intent();
                    i.setAction("com.suwell.ofdreader.READER");
                    i.setComponent(cmp);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        File file1 = new File(this.path);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        uri = FileUtils.getFileProvideUri(FileDownLoadActivity.this, file1);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(new File(this.path));
                    }

                    i.setData(uri);
                    i.putExtra("OFD_FILE_EDIT", isEdit);
                    startActivityForResult(i, 1001);

                }
            } else {
                ActivityUtil.DisplayToast(this, getResources().getString(R.string.please_install_an_editable_version_of_the_ofd_reader));
            }
            return;
        } else if (extensionNotPoint.equalsIgnoreCase("ofd") && (WeaverApplication.config != null && WeaverApplication.config.openOfdByFuxin)) {
            //福昕ofd阅读器打开
            if (ActivityUtil.checkPackage("com.foxit.mobile.ofd.lite", FileDownLoadActivity.this)) {
                try {

                    // The reader in package com.foxit.mobile.ofd.lite gets a JSON extra holding a
                    // random id from 0 to 99999 and the file's path. It returns as request 1001,
                    // where a result extra of 0 finishes the activity.
                    Uri file = Uri.fromFile(new File(this.path));
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.foxit.mobile.ofd.lite", "com.fuxin.read.RD_ReadActivity"));
                    int id = new Random().nextInt(100000);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", id);
                        json.put("path", file.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("filePath", json.toString());
                    startActivityForResult(intent, 1001);
                } catch (Exception e) {
                    ActivityUtil.DisplayToast(this, getResources().getString(R.string.please_install_an_editable_version_of_the_ofd_reader));
                }

            } else {
                ActivityUtil.DisplayToast(this, getResources().getString(R.string.please_install_an_editable_version_of_the_ofd_reader));
            }
            return;
        } else if (extensionNotPoint.equalsIgnoreCase("ofd")) {
            // OFD files with no configured reader fall back to the cn.wps.moffice_eng app.
            openOfficeByWPS();
            return;
        }

        //其余情况交给外部应用打开
        if (WeaverApplication.config.android_hide_external_open && !extensionNotPoint.equalsIgnoreCase("apk")) {

            // With external opening hidden, only apk files may still go to another app; every
            // other type gets an unsupported message.
            ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "app_name") + LanguageUtil.getText(this, "do_not_support_opening_this_file_type"));
        } else {
            // cebx files go to their reader. .wps files prefer WPS pro, then cn.wps.moffice_eng,
            // then any app. All other types go to openWithThird.
            if (extensionNotPoint.equalsIgnoreCase("cebx")) {
                openCebx(this.path);
            } else if (extensionNotPoint.equalsIgnoreCase("wps")) {
                if (ActivityUtil.checkPackage("com.kingsoft.moffice_pro", this)) {
                    openOfficeByWPSProAIDL();
                } else if (ActivityUtil.checkPackage("cn.wps.moffice_eng", this)) {
                    openOfficeByWPS();
                } else {
                    openWithThird(path);
                }

            } else {
                openWithThird(path);
            }
        }

    }


    /**
     * Prints path as a bitmap scaled to fit the page, through PrintHelper on newBaseSave; any
     * error is printed and ignored.
     */
    private void printImage() {
        try {
            PrintHelper photoPrinter = new PrintHelper(newBaseSave);
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            Bitmap image = BitmapFactory.decodeFile(path);
            photoPrinter.printBitmap("printImage", image);
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Starts a print job named printPdf on the system print service with MyPrintPdfAdapter over
     * path; errors are printed and ignored.
     */
    private void printPdf() {
        try {
            PrintManager mgr = (PrintManager) newBaseSave.getSystemService(Context.PRINT_SERVICE);
            mgr.print("printPdf", new MyPrintPdfAdapter(path), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Opens path in another app with ACTION_VIEW and a MIME type chosen from the extension. If no
     * app can handle it, the exception is caught and no_app_tip is shown.
     */
    private void openWithThird(String path) {
        open_with_other.setVisibility(View.VISIBLE);
        //使用第三方应用打开
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // doc, docx and et share application/msword. Most branches add CATEGORY_DEFAULT and
            // NEW_TASK, and getUri adds the read grant when it returns a content URI.
            if (extensionNotPoint.equalsIgnoreCase("doc") || extensionNotPoint.equalsIgnoreCase("docx") || extensionNotPoint.equalsIgnoreCase("et")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(getUri(intent, new File(path)), "application/msword");
            } else if (extensionNotPoint.equalsIgnoreCase("htm") || extensionNotPoint.equalsIgnoreCase("html")) {

                intent = generateHtmlFileIntent(new File(path), "text/html", intent);
            } else if (extension.endsWith("jpg") || extension.endsWith("jpeg") || extension.equals("png")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(getUri(intent, new File(path)), "image/*");
            } else if (extensionNotPoint.equalsIgnoreCase("pdf")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(getUri(intent, new File(path)), "application/pdf");
            } else if (extensionNotPoint.equalsIgnoreCase("ppt") || extensionNotPoint.equalsIgnoreCase("pptx")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(getUri(intent, new File(path)), "application/vnd.ms-powerpoint");
            } else if (extensionNotPoint.equalsIgnoreCase("xls") || extensionNotPoint.equalsIgnoreCase("xlsx")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(getUri(intent, new File(path)), "application/vnd.ms-excel");
            } else if (extensionNotPoint.equalsIgnoreCase("mp4") || extensionNotPoint.equalsIgnoreCase("avi") || extensionNotPoint.equalsIgnoreCase("flv")
                    || extensionNotPoint.equalsIgnoreCase("3gp") || extensionNotPoint.equalsIgnoreCase("wmv") || extensionNotPoint.equalsIgnoreCase("rmvb")
                    || extensionNotPoint.equalsIgnoreCase("rm") || extensionNotPoint.equalsIgnoreCase("mov") || extensionNotPoint.equalsIgnoreCase("mkv")
                    || extensionNotPoint.equalsIgnoreCase("mpg")) {
                // Video and audio types use a wildcard MIME type so that any player can take them.
                generateVideoAudioIntent(path, "video/*", intent);

            } else if (extensionNotPoint.equalsIgnoreCase("txt")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(getUri(intent, new File(path)), "text/plain");
            } else if (extensionNotPoint.equalsIgnoreCase("mp3") || extensionNotPoint.equalsIgnoreCase("amr") || extensionNotPoint.equalsIgnoreCase("m4a")
                    || extensionNotPoint.equalsIgnoreCase("awb") || extensionNotPoint.equalsIgnoreCase("wav") || extensionNotPoint.equalsIgnoreCase("aac")) {
                generateVideoAudioIntent(path, "audio/*", intent);
            } else if (extensionNotPoint.equalsIgnoreCase("apk")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(getUri(intent, new File(path)), "application/vnd.android.package-archive");
            } else if (extensionNotPoint.equalsIgnoreCase("xmind")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(getUri(intent, new File(path)), "application/xmind");
            } else if (extensionNotPoint.equalsIgnoreCase("uot")) {

                // uot files go only to the com.yozo.office editor, opened for editing when isEdit
                // is set, with request code 226; a successful launch returns before the generic
                // startActivity below.
                if (ActivityUtil.checkPackage("com.yozo.office", FileDownLoadActivity.this)) {
                    try {
                        Intent startIntent = new Intent(Intent.ACTION_VIEW);
                        startIntent.setClassName("com.yozo.office", "com.yozo.AppFrameActivity");
                        startIntent.putExtra("File_Name", this.path);
                        startIntent.putExtra("File_Path", this.path);
                        startIntent.putExtra("User_Name", WeaverApplication.config.contacts.userName);
                        startIntent.putExtra("isNew", false);
                        if (isEdit) {

                            startIntent.putExtra("Start_Type", 1);
                        } else {
                            startIntent.putExtra("Start_Type", 0);
                        }
                        startActivityForResult(startIntent, 226);
                    } catch (Exception e) {
                        ActivityUtil.DisplayToast(this, getResources().getString(R.string.Please_install_the_office_YongZhong));
                    }
                    return;
                } else {
                    ActivityUtil.DisplayToast(this, getResources().getString(R.string.Please_install_the_office_YongZhong));
                }
            } else if (extensionNotPoint.equalsIgnoreCase("zip")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(getUri(intent, new File(path)), "application/zip");
            } else if (extensionNotPoint.equalsIgnoreCase("rar")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(getUri(intent, new File(path)), "application/x-rar-compressed");
            } else if (extensionNotPoint.equalsIgnoreCase("dwg")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(getUri(intent, new File(path)), "application/x-dwg");
            } else if (StringUtil.isEmpty(extensionNotPoint) && StringUtil.isNotEmpty(getIntent().getStringExtra("mimetype"))) {
                // An empty extension combined with a mimetype extra reuses the caller's MIME type.
                String mimeType = getIntent().getStringExtra("mimetype");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(getUri(intent, new File(path)), mimeType);
            } else if (extensionNotPoint.equalsIgnoreCase("wps")) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(getUri(intent, new File(path)), "application/vnd.ms-works");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(getUri(intent, new File(path)), "*/*");

            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "no_app_tip"));
        }

    }


    /**
     * Adds CLEAR_TOP and two zero extras, oneshot and configchange, then sets the URI and type; it
     * returns the same intent it received.
     */
    private Intent generateVideoAudioIntent(String filePath, String type, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(getUri(intent, new File(filePath)), type);
        return intent;
    }

    private Intent generateHtmlFileIntent(File file, String type, Intent intent) {
        if (Build.VERSION.SDK_INT > 29) {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(getUri(intent, file), type);
        } else {
            Uri uri = FileUtils.getFileProvideUri(this, file).buildUpon().encodedAuthority("com.android.htmlfileprovider")
                    .scheme("content").encodedPath(file.getPath()).build();
            intent.setDataAndType(uri, type);
        }
        return intent;
    }


    /**
     * On API 24 and up this uses a FileProvider content URI and adds the read grant to the given
     * intent; older versions use a plain file URI.
     */
    private Uri getUri(Intent intent, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileUtils.getFileProvideUri(FileDownLoadActivity.this, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


    /**
     * Reader callback required by TbsReaderView.ReaderCallback; it only logs.
     */
    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
        Log.e("test909", "onCallBackAction");
    }

    /**
     * Returns the temp folder handed to the TBS reader. The package name is joined to the folder
     * name without a separator, giving <storage>/com.example.appTbsReaderTemp, except for package
     * weaver.fw.com, which uses <storage>/TbsReaderTemp. mkdir creates only this last folder.
     */
    private String displayFile() {
        String mLocalPath = Environment.getExternalStorageDirectory().getPath() + File.separator + getPackageName() + "TbsReaderTemp";
        if ("weaver.fw.com".equals(getPackageName())) {
            mLocalPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "TbsReaderTemp";
        }
        File file = new File(mLocalPath);
        if (!file.exists()) {
            file.mkdir();
        }
        return mLocalPath;
    }


    private IAppOffice iappoffice;
    private WpsProSaveReceiver wpsProSaveReceiver;

    /**
     * Needs Constants.iappCopyRight, or a toast ends it. Stores path under iappofficepath, listens
     * for the WPS saved and closed broadcasts, then initializes IAppOffice in edit mode. If WPS is
     * installed, the file is opened on Mytask in the background.
     */
    private void openOfficeByIapp() {
        if (StringUtil.isEmpty(Constants.iappCopyRight)) {
            Toast.makeText(this, LanguageUtil.getText(this, "JinGe_authorization_code_is_empty"), Toast.LENGTH_LONG).show();
        } else {
            WeaverApplication.mPref.edit().putString("iappofficepath", path).commit();
            wpsProSaveReceiver = new WpsProSaveReceiver();
            // One receiver is registered twice with separate filters; a single unregisterReceiver
            // call in onDestroy removes both.
            registerReceiver(wpsProSaveReceiver, new IntentFilter("cn.wps.moffice.broadcast.AfterSaved"));
            registerReceiver(wpsProSaveReceiver, new IntentFilter("cn.wps.moffice.broadcast.AfterClosed"));//监听wps关闭广播

            iappoffice = new IAppOffice(this);

            iappoffice.setCopyRight(Constants.iappCopyRight);
            iappoffice.setEditMode(true);
            iappoffice.init();
            if (iappoffice.isWPSInstalled()) {
                new Mytask(iappoffice, path).execute("");

            } else {
                Toast.makeText(this, getResources().getString(R.string.please_install_a_customized_version_of_the_WPS_JingGe), Toast.LENGTH_LONG).show();

            }
        }
    }
    /**
     * Set by the ServiceConnection callback on the main thread and polled by OpenFileByWPSThread;
     * volatile makes that write visible to the polling loop.
     */
    private volatile OfficeService officeService;
    /**
     * 使用 wps专业版打开文件
     */
    private void openOfficeByWPSProAIDL() {

        // A connection left from an earlier open is dropped so the thread below waits for a fresh
        // service.
        if(officeService!=null){
            unbindService(connection);
            officeService = null;
        }

        // Binding is attempted only until it first succeeds; a failure shows a toast and finishes
        // the activity on the UI thread.
        if(!isBindOfficeService){
            isBindOfficeService = initOfficeService();
        }
        if(!isBindOfficeService){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FileDownLoadActivity.this,"绑定WPS失败,请重新打开文档",Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            return;
        }
        new OpenFileByWPSThread(path).start();

    }
    /**
     * Publishes the bound office service to officeService; a disconnect clears it.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            officeService = OfficeService.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            officeService = null;
        }
    };
    class OpenFileByWPSThread extends Thread{
        private String path;
        public OpenFileByWPSThread(String path){
            this.path = path;
        }

        @Override
        public void run() {
            // Polls every 200 ms until the ServiceConnection sets officeService, and stops if the
            // activity is destroyed. It runs on this worker thread so the UI is not blocked while
            // waiting.
            while(officeService==null){
                if (ActivityUtil.isActivityDestory(FileDownLoadActivity.this)) {
                    return;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The receivers are registered only once the service is ready, so save and close
            // broadcasts from WPS reach WpsProSaveReceiver.
            wpsProSaveReceiver = new WpsProSaveReceiver();
            FileDownLoadActivity.this.registerReceiver(wpsProSaveReceiver, new IntentFilter(
                    "cn.wps.moffice.broadcast.AfterSaved"));

            FileDownLoadActivity.this.registerReceiver(wpsProSaveReceiver, new IntentFilter(
                    "cn.wps.moffice.broadcast.AfterClosed"));
            Document lDoc = null;

            try {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                //打开模式，如虚拟编辑打开OpenFile（EditMode）、普通打开功能OpenFile（ReadMode）
                if (isEdit) {
                    bundle.putString("OpenMode", "EditMode");
                } else {
                    bundle.putString("OpenMode", "ReadMode");
                }

                // SendCloseBroad is set to false here and to true further down; the later put
                // wins, so close broadcasts are requested.
                bundle.putBoolean("SendSaveBroad", true);
                bundle.putBoolean("SendCloseBroad", false);
                bundle.putBoolean("ClearBuffer", true);//清除缓存文件
                bundle.putBoolean("ClearTrace", false);//清除使用痕迹
                bundle.putBoolean("ClearFile", false);//清除使用文件
                bundle.putBoolean("AutoJump", false);//自动闪转
                //第三方包名
                bundle.putString("ThirdPackage", getPackageName());
                //是否缓存文件不可见
                bundle.putBoolean("CacheFileInvisible", false);
                // EnterReviseMode is false only when editModeIsRevision is exactly 0.
                if (Constants.editModeIsRevision.equals("0")) {
                    bundle.putBoolean("EnterReviseMode", false);
                } else {
                    bundle.putBoolean("EnterReviseMode", true);
                }
                bundle.putString("UserName", WeaverApplication.config.contacts.userName);
                bundle.putBoolean("SendCloseBroad", true);
                // A key from the launching intent takes precedence over Constants.wps_secret.
                if (!TextUtils.isEmpty(tempWpsKey)) {
                    bundle.putString("SerialNumberOther", tempWpsKey);
                } else {
                    bundle.putString("SerialNumberOther", Constants.wps_secret);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
                intent.putExtras(bundle);

                // Starts with a file URI, which is replaced by a FileProvider URI with a read
                // grant on API 24 and up.
                File demoFile = new File(path);
                Uri fuv;
                fuv = Uri.fromFile(demoFile);
                if (Build.VERSION.SDK_INT >= 24) {
                    fuv = FileUtils.getFileProvideUri(FileDownLoadActivity.this, demoFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setDataAndType(fuv, "application/vnd.android.package-archive");
                // Takes the major version from the installed pro app's versionName, so 13.2.1
                // gives 13. Version 13 opens through getDocumentIntent and startActivity, then
                // polls isLoadOK up to 10 times, 500 ms apart, about 5 seconds in all. Other
                // versions call openWordDocument and retry once after 1 second.
                String[] wpsVersion = ActivityUtil.getWpsProVersion(FileDownLoadActivity.this).split("[.]");
                int count = 0;
                if (Integer.parseInt(wpsVersion[0]) == 13) {
                    Intent tempIntent = officeService.getDocuments().getDocumentIntent(path, "", intent);
                    tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(tempIntent);
                    lDoc = officeService.getDocuments().waitForDocument(path);

                    while ((count < 10) && (!lDoc.isLoadOK())) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        count++;
                    }
                } else {
                    try {
                        lDoc = officeService.openWordDocument(path, "", intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Thread.sleep(1000);
                        lDoc = officeService.openWordDocument(path, "", intent);
                    }

                }
                // With a document password configured, the document is unprotected. Revision marks
                // are then shown unless editModeIsRevision is 0. Any exception in this block is
                // printed and the thread ends.
                if(StringUtil.isNotEmpty(Constants.docProtectedPassword)){
                    lDoc.unprotect(Constants.docProtectedPassword);
                }
                if (Constants.editModeIsRevision.equals("0")) {
                    lDoc.getActiveWindow().getView().putShowRevisionsAndComments(false);//设置是否显示标记
                } else {
                    lDoc.getActiveWindow().getView().putShowRevisionsAndComments(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Picks the service action from the pro app's major version (OfficeService for 10 and up,
     * ProOfficeService below) and delegates to bindOfficeService. The pro package must be
     * installed, because getVersion returns an empty string otherwise and parsing it throws
     * NumberFormatException; every caller checks the package first.
     */
    private boolean initOfficeService() {
        String versionName = getVersion();
        String[] wpsVersion = versionName.split("[.]");
        int versionNumber = Integer.parseInt(wpsVersion[0]);
        Intent startServiceIntent;
        if (versionNumber >= 10) {
            startServiceIntent = new Intent("cn.wps.moffice.service.OfficeService");
        } else {
            startServiceIntent = new Intent("cn.wps.moffice.service.ProOfficeService");
        }
        startServiceIntent.setPackage(getPackageName());
        startServiceIntent.putExtra("DisplayView", true);
        return bindOfficeService(startServiceIntent);
    }

    /**
     * Launches the pro app's StartApp activity, wakes its service for versions above 9, then binds
     * to the versioned service action in package com.kingsoft.moffice_pro. Because the method is
     * synchronized, two callers cannot bind at the same time.
     */
    private synchronized boolean bindOfficeService(Intent startIntent) {
        String versionName;
        try {
            Intent activityIntent = new Intent();
            activityIntent.setClassName("com.kingsoft.moffice_pro",
                    "cn.wps.moffice.second_dev.StartAppActivity");
            activityIntent.setAction("cn.wps.moffice.second_dev.StartApp");
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activityIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        versionName = getVersion();
        String[] wpsVersion = versionName.split("[.]");
        int versionNumber = Integer.parseInt(wpsVersion[0]);
        if (versionNumber > 9) {
            wakeWPSApp();
        }

        if (versionNumber >= 10) {
            startIntent = new Intent("cn.wps.moffice.service.OfficeService");
        } else {
            startIntent = new Intent("cn.wps.moffice.service.ProOfficeService");
        }

        startIntent.setPackage("com.kingsoft.moffice_pro");
        startIntent.putExtra("DisplayView", true);

        boolean bindRet = false;
        // Up to 5 bind attempts, sleeping 500 ms after each failure, so at most about 2.5 seconds
        // pass; an interrupted sleep stops the retries.
        for (int i = 0; i < 5; i++) {
            bindRet = bindService(startIntent, connection, Context.BIND_AUTO_CREATE);
            if (bindRet) {
                break;
            } else {
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
        }

        // Once every attempt has failed, the connection is unbound before false is returned.
        if (!bindRet) {
            unbindService(connection);
        }
        return bindRet;
    }


    /**
     * Starts the wake activity, waits up to 500 ms on this activity's monitor, then unregisters
     * the temporary startup receiver. The wait blocks the calling thread.
     */
    private void wakeWPSApp() {
        BroadcastReceiver broadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("cn.wps.moffice.service.startup".equals(intent.getAction())) {
                    synchronized (this) {
                        notifyAll();
                    }
                }
            }
        };
        this.registerReceiver(broadcast, new IntentFilter("cn.wps.moffice.service.startup"));
        Intent wakeIntent = new Intent();
        wakeIntent.setClassName(getPackageName(), "cn.wps.moffice.service.MOfficeWakeActivity");
        wakeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.startActivity(wakeIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (this) {
            try {
                this.wait(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.unregisterReceiver(broadcast);
    }


    /**
     * Opens path read-only in cn.wps.moffice_eng, clearing the isWpsSave preference and marking
     * isOpenByWPS. Save broadcasts are requested, cache files are hidden and cleared, and SavePath
     * is the current path.
     */
    private void openOfficeByWPS() {
        isOpenByWPS = true;
        WeaverApplication.mPref.edit().putBoolean("isWpsSave", false).commit();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("OpenMode", "ReadOnly"); // 打开模式

        bundle.putBoolean("SendSaveBroad", true);// 保存时是否发送广播
        bundle.putBoolean("SendCloseBroad", false);// 关闭时是否发送广播

        bundle.putBoolean("ClearBuffer", true);//清除缓存文件
        bundle.putBoolean("ClearTrace", false);//清除使用痕迹
        bundle.putBoolean("ClearFile", false);//清除使用文件
        bundle.putBoolean("AutoJump", false);//自动闪转
        bundle.putString("ThirdPackage", getPackageName());// 第三方包名
        bundle.putString("SavePath", path);
        bundle.putBoolean("CacheFileInvisible", true);


        bundle.putBoolean("EnterReviseMode", false);// 进入修订模式
        bundle.putString("UserName", WeaverApplication.config.contacts.userName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (ActivityUtil.checkPackage("cn.wps.moffice_eng", this)) {
            intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
            File demoFile = new File(path);
            // A missing file only shows a toast; the launch below is still attempted.
            if (!demoFile.exists()) {
                Toast.makeText(this, "文件打开失败，文件不存在", Toast.LENGTH_LONG).show();
            }

            android.net.Uri uri = Uri.fromFile(demoFile);
            Uri fuv = uri;
            if (Build.VERSION.SDK_INT >= 24) {
                fuv = FileUtils.getFileProvideUri(FileDownLoadActivity.this, demoFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(fuv, "application/vnd.android.package-archive");
            intent.putExtras(bundle);
            // ActivityNotFoundException becomes a failure toast; other exceptions are not caught
            // here.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "文件打开失败", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "请安装WPS", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 使用 wps专业版打开文件
     */
    private void openFileByWps() {
        // Requires the pro package; otherwise a toast asks the user to install it.
        if (ActivityUtil.checkPackage("com.kingsoft.moffice_pro", this)) {
            openOfficeByWPSProAIDL();
        } else {
            Toast.makeText(this, "请安装企业版WPS", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Background task that configures IAppOffice from the outer fields and Constants and then
     * opens the document; exceptions are printed and the result is always true.
     */
    public class Mytask extends AsyncTask<String, Integer, Boolean> {
        private IAppOffice iappoffice;
        private String path;

        public Mytask(IAppOffice iappoffice, String path) {
            this.iappoffice = iappoffice;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                iappoffice.setFileType("." + extension);// 文件类型
                //用户名
                iappoffice.setUserName(WeaverApplication.config.contacts.userName);

                iappoffice.setFileName(path);

                iappoffice.setSerialNumber(Constants.wps_secret);
                if (Constants.editModeIsRevision.equals("0")) {
                    iappoffice.setIsReviseMode(false);
                } else {
                    iappoffice.setIsReviseMode(true);// true为有痕迹保存,false为无痕迹保存
                }
                // Trace clearing is requested whatever the revise mode. When a document password
                // is set, it is passed along so IAppOffice can unprotect the document.
                iappoffice.setIsClearTrace(true);// 要求清除痕迹，onClose回调后不保留痕迹
                if (StringUtil.isNotEmpty(Constants.docProtectedPassword)) {
                    iappoffice.setNeedUnProtectDocument(true,Constants.docProtectedPassword);
                }
                // Uses the same FileProvider authority as getFileUri,
                // <package>.weaverlibrary.fileProvider.
                iappoffice.setFileProviderAuthor(getPackageName()+".weaverlibrary.fileProvider");
                iappoffice.appOpen(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 226 (com.yozo.office editor). If path is set and the editor was cancelled, or
        // returned OK under officeEditMode 3, result 5566 goes back with officePath, plus
        // isOpenByWPS when that flag is set. The activity finishes either way.
        if (requestCode == 226 ) {//永中office返回
            if (StringUtil.isNotEmpty(path) && (resultCode == RESULT_CANCELED || (Constants.officeEditMode.equals("3") && resultCode == RESULT_OK))) {
                Intent intent = new Intent();
                intent.putExtra("officePath", path);
                if (isOpenByWPS) {
                    intent.putExtra("isOpenByWPS", true);
                }
                setResult(5566, intent);
            }
            finish();

        } else if (requestCode == 222 ) {//金格签批返回
            // Request 222 (IAppOffice PDF editing): the path is returned only on RESULT_OK, and
            // the activity finishes either way.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("officePath", path);
                setResult(5566, intent);
            }
            finish();

        } else if (requestCode == 1001) {
            // Request 1001 (OFD and cebx readers). && binds tighter than ||, so the save branch
            // runs for any edited .ofd, or for an edited .cebx that returned OK with data. With
            // openOfdByFuxin it finishes only when the result extra is 0; otherwise it returns
            // path as result 5566 and finishes. Any other case just finishes. An empty path leaves
            // the activity open.
            if (StringUtil.isNotEmpty(path)) {
                if (isEdit && path.endsWith(".ofd") || resultCode == RESULT_OK && isEdit && path.endsWith(".cebx") && data != null) {
                    if (WeaverApplication.config.openOfdByFuxin) {
                        if (data != null && data.getIntExtra("result", -1) == 0) {
                            finish();
                        }
                    } else {
                        Intent intent = new Intent();//保存返回
                        intent.putExtra("officePath", path);
                        setResult(5566, intent);

                        finish();
                    }

                } else {
                    finish();
                }
            }


        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * Builds an action sheet. Item 1 opens the file with another app. Item 2 shares it to a WeChat
     * chat and is offered only when show_wechat_fileshare is on.
     */
    private void createSharePop(Activity context, String sharePath, String fileName) {
        final IosDialog dialog = new IosDialog(context);

        List<SheetItem> sheetItemList = new ArrayList<SheetItem>();
        SheetItem fileFrinterSheet = new SheetItem(LanguageUtil.getText(context, "opened_by_other_applications"), null, 1);
        SheetItem weChatSharetSheet = new SheetItem(LanguageUtil.getText(context, "share_to_wechat_friends"), null, 2);


        sheetItemList.add(fileFrinterSheet);

        if (WeaverApplication.config.show_wechat_fileshare) {
            sheetItemList.add(weChatSharetSheet);
        }

        OnSheetMyItemClickListner printFileListner = new OnSheetMyItemClickListner() {

            @Override
            public void onClickItem(int which) {

                if (which == 1) {
                    //使用第三方应用打开文件
                    openWithThird(path);
                } else if (which == 2) {
                    // On API 30 and up WeChat receives a content URI string from getFileUri
                    // instead of a raw path.
                    if (Build.VERSION.SDK_INT >= 30) {
                        File file = new File(path);
                        String fileuri = getFileUri(FileDownLoadActivity.this, file);
                        ShareFileToWeiXin(fileuri, fileName);
                    } else {
                        ShareFileToWeiXin(sharePath, fileName);
                    }
                }

            }
        };
        dialog.setSheetItems(sheetItemList, printFileListner);

        dialog.show();
    }


    /**
     * Builds a content URI for an existing file through the library's FileProvider and grants read
     * access to package com.tencent.mm; returns null when the file is null or missing.
     */
    public String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            Uri fileUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".weaverlibrary.fileProvider",
                    file);
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return fileUri.toString();
        }
        return null;
    }

    /**
     * 分享文件给微信好友，会检测是否安装了微信
     *
     * @param path 文件路径
     */
    private void ShareFileToWeiXin(String path, String fileName) {

        // Sends the file to a WeChat chat when package com.tencent.mm is installed; otherwise it
        // shows a failure toast.
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo("com.tencent.mm", 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi != null) {
            WXFileObject fileObject = new WXFileObject(path);
            WXMediaMessage msg = new WXMediaMessage(fileObject);
            msg.title = fileName;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // transaction tags the request with the type plus the current time, and scene
            // WXSceneSession targets a single chat.
            req.transaction = buildTransaction("file");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            iwxapi.sendReq(req);


        } else {
            Toast.makeText(this, "分享到微信失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the type followed by the current milliseconds, or only the milliseconds when the
     * type is null.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Returns the versionName of the pro package, or an empty string when it is not installed or
     * the lookup fails.
     */
    public String getVersion() {
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo("com.kingsoft.moffice_pro", 0);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Opens a cebx file in package com.wafa.reader. Edit mode turns on the marking and erasing
     * tools with ReaderModeKey 0 and waits for request 1001. View mode turns them off, uses key 2
     * and starts without a result. If no app answers or the launch throws, edit mode shows an
     * install prompt and view mode falls back to openWithThird.
     */
    private void openCebx(String path) {

        try {
            Intent intent = new Intent("action.com.wafa.READER");
            intent.setComponent(new ComponentName("com.wafa.reader", "com.wafa.reader.SplashActivityInvoke"));
            intent.putExtra("FILENAME", path);
            intent.putExtra("USERNAME", "");
            if (isEdit) {
                intent.putExtra("HasBanjie", true);
                intent.putExtra("HasErase", true);
                intent.putExtra("HasAllClear", true);
                intent.putExtra("HasGotoPage", true);
                intent.putExtra("HasInputOpinions", false);
                intent.putExtra("HasSetting", true);
                intent.putExtra("HasGoBack", true);
                intent.putExtra("HasZhuanfa", false);
                intent.putExtra("HasGuanzhu", false);
                intent.putExtra("ReaderModeKey", 0);
            } else {
                intent.putExtra("HasBanjie", false);
                intent.putExtra("HasErase", false);
                intent.putExtra("HasAllClear", false);
                intent.putExtra("HasGotoPage", true);
                intent.putExtra("HasInputOpinions", false);
                intent.putExtra("HasSetting", false);
                intent.putExtra("HasGoBack", true);
                intent.putExtra("HasZhuanfa", false);
                intent.putExtra("HasGuanzhu", false);
                intent.putExtra("ReaderModeKey", 2);
            }
            if (ActivityUtil.isExistIntentCanResponse(intent, this)) {
                if (isEdit) {
                    startActivityForResult(intent, 1001);
                } else {
                    startActivity(intent);
                }

            } else {
                if (isEdit) {
                    Toast.makeText(this, LanguageUtil.getText(FileDownLoadActivity.this, "please_install_wafa_reader"), Toast.LENGTH_SHORT).show();
                } else {
                    openWithThird(path);
                }
            }

        } catch (Exception e) {
            if (isEdit) {
                Toast.makeText(this, LanguageUtil.getText(FileDownLoadActivity.this, "please_install_wafa_reader"), Toast.LENGTH_SHORT).show();
            } else {
                openWithThird(path);
            }
        }


    }


    /**
     * Opens path in TbsReaderView when preOpen accepts the extension, and sets the title to
     * fileName; the bundle carries the file and the temp folder from displayFile. Returns false
     * when preOpen refuses (after a toast) or on an exception (after trying openWithThird).
     */
    private boolean openOfficeAndPdfByTbs() {
        boolean openFileTbsSuccess = false;
        Bundle bundle = new Bundle();
        try {
            bundle.putString("filePath", path);
            bundle.putString("tempPath", displayFile());

            openFileTbsSuccess = tbsReaderView.preOpen(extension, false);
            if (openFileTbsSuccess) {
                if (StringUtil.isNotEmpty(fileName)) {
                    tv_title.setText(fileName);
                }
                tbsReaderView.openFile(bundle);
            } else {
                ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "app_name") + LanguageUtil.getText(this, "do_not_support_opening_this_file_type"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            openWithThird(path);
        }

        return openFileTbsSuccess;
    }


    /**
     * Starts IappPdfActivity with the user, license, signing server and view options; edit mode
     * waits for request 222 and view mode does not.
     */
    private void openPDFbyIapp() {
        File demoFile = new File(path);
        Uri uri = Uri.fromFile(demoFile);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClass(getApplicationContext(),
                IappPdfActivity.class);
        intent.putExtra("demo_name", WeaverApplication.config.contacts.userName);
        intent.putExtra("pdfPath", path);
        intent.putExtra("workCode", Constants.workCode);
        intent.putExtra("iappSignIP", WeaverApplication.config.iappSignIP);
        intent.putExtra("demo_lic", Constants.and_pdf_secret);
        intent.putExtra("demo_fieldEdit", false);
        intent.putExtra("demo_annotprotect", false);
        intent.putExtra("demo_T7Mode", false);
        intent.putExtra("demo_vectorsign", true);
        intent.putExtra("demo_annottype", 1);
        intent.putExtra("demo_loadCache", false);
        intent.putExtra("demo_filltemplate", false);
        intent.putExtra("demo_viewMode", "101");//pdf查看模式设置
        intent.putExtra("demo_filename", demoFile.getName());
        if (isEdit) {
            intent.putExtra("isEditPDF", true);
            startActivityForResult(intent, 222);
        } else {
            intent.putExtra("isEditPDF", false);
            startActivity(intent);
        }
    }

    /**
     * 改变屏幕的方向
     *
     * @param orientation 0代表竖屏，1代表横屏，2代表跟随重力方向
     */
    public void changeOrientation(String orientation) {
        // Applies "0" for portrait, "1" for landscape and "2" for sensor rotation. Portrait and
        // landscape are skipped when already current, unless the requested orientation is
        // unspecified. Since the state starts as portrait, "0" applies at start only if nothing
        // has been requested yet. Other strings change nothing.
        if (orientation.equals("0") && (orientationState == SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == SCREEN_ORIENTATION_UNSPECIFIED)) {
            setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
            orientationState = SCREEN_ORIENTATION_PORTRAIT;
        }
        if (orientation.equals("1") && (orientationState == SCREEN_ORIENTATION_PORTRAIT || getRequestedOrientation() == SCREEN_ORIENTATION_UNSPECIFIED)) {
            setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
            orientationState = SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (orientation.equals("2")) {
            setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED);//设置未指定方向，重力旋转
            orientationState = SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    /**
     * For JS API edits, coming back here from an outside editor ends the activity, returning path
     * and the flag when IAppOffice reported a save.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (jsapiEditFile) {
            if (isIappSave) {
                Intent intent = new Intent();
                intent.putExtra("officePath", path);
                intent.putExtra("jsapiEditFile", jsapiEditFile);
                setResult(5566, intent);
            }
            finish();
        }

    }

    /**
     * Handles IAppOffice broadcasts. Back finishes with action close. Save sets isIappSave and
     * stores path under iappofficepath. Close finishes and returns path only after a save. Home,
     * not-found and picture events are ignored.
     */
    public class GetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.kinggrid.iappoffice.back".equals(intent.getAction())) {
                // 返回事件
                Intent intentBack = new Intent();
                intentBack.putExtra("action", "close");
                intentBack.putExtra("jsapiEditFile", jsapiEditFile);
                FileDownLoadActivity.this.setResult(5566, intentBack);
                finish();
            } else if ("com.kinggrid.iappoffice.home".equals(intent.getAction())) {
                // 首页事件

            } else if ("com.kinggrid.iappoffice.save".equals(intent.getAction())) {
                //保存事件
                isIappSave = true;
                WeaverApplication.mPref.edit().putString("iappofficepath", path).commit();
            } else if ("com.kinggrid.iappoffice.close".equals(intent.getAction())) {
                // 关闭事件
                if (isIappSave) {
                    Intent intentClose = new Intent();
                    intentClose.putExtra("officePath", path);
                    intentClose.putExtra("jsapiEditFile", jsapiEditFile);
                    FileDownLoadActivity.this.setResult(5566, intentClose);
                }
                finish();
            } else if ("com.kinggrid.notfind.office".equals(intent.getAction())) {
                // 没有找到WPS

            } else if ("com.kinggrid.iappoffice.save.pic".equals(intent.getAction())) {
                // 截图事件
            }
        }
    }
    /**
     * Set by the IAppOffice save broadcast; read on close and in onRestart.
     */
    private boolean isIappSave = false;

    /**
     * In edit mode, the WPS saved broadcast returns path as result 5566 and finishes, and the
     * closed broadcast just finishes. Outside edit mode both broadcasts are ignored.
     */
    class WpsProSaveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            //保存后回传文件路径并关闭
            if ("cn.wps.moffice.broadcast.AfterSaved"
                    .equals(arg1.getAction())) {
                if (isEdit) {
                    arg1.getExtras().getString("CurrentPath");
                    Intent intent = new Intent();
                    intent.putExtra("officePath", path);
                    intent.putExtra("jsapiEditFile", jsapiEditFile);
                    FileDownLoadActivity.this.setResult(5566, intent);
                    finish();
                }
            } else if ("cn.wps.moffice.broadcast.AfterClosed".equals(arg1.getAction())) {
                if (isEdit) {
                    finish();
                }
            }
        }
    }

}
