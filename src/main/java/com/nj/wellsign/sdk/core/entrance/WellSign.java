/*
 * Entry point of an Android PDF signing SDK. It checks license keys and unlocks the MuPDF-based
 * library, and it queries and edits the current signer's sign records in a local database. It
 * syncs records and signature or seal templates with a server through SignUploader, SignBatchSync
 * and SignFileDownloader, and it writes seals, text, strokes and certificate signatures into PDF
 * files. Most static methods first check WSAuthManager's flag and then the global
 * AppConfig.signUser and AppConfig.dbName, reporting failures through callbacks with negative
 * codes: -5 for authorization, -6 for bad arguments and -3 for server or batch errors. A second
 * flag, permissionAccessFlag, is set by initMuPDFLibrary, which the key initializers call once
 * their checks pass, and it gates the page-count, merge and clearing helpers. The lazily built
 * singleton holds reader UI state and a thumbnail document used by getPDFBitmap.
 */
package com.nj.wellsign.sdk.core.entrance;

import sdk.net.http.client.request.callback.ResponseCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.NativeDevice;
import com.artifex.mupdf.fitz.PDFDocument;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;
import com.artifex.mupdf.fitz.android.AndroidImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.young.wellsignsdk.entrance.BrushOptions;
import com.nj.wellsign.young.wellsignsdk.entrance.ReaderButtonsOptions;
import com.nj.wellsign.young.wellsignsdk.entrance.ReaderNavbarOptions;
import com.nj.wellsign.young.wellsignsdk.entrance.SignArea;
import com.nj.wellsign.sdk.core.Util.BitmapUtils;
import com.nj.wellsign.sdk.core.Util.CryptoUtil;
import com.nj.wellsign.sdk.core.Util.SignBatchSync;
import com.nj.wellsign.sdk.core.Util.SignFileDownloader;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.SignObjectDao;
import com.nj.wellsign.sdk.core.Util.DateUtil;
import com.nj.wellsign.sdk.core.Util.FileUtil2;
import com.nj.wellsign.sdk.core.Util.SignDataConverter;
import com.nj.wellsign.sdk.core.Util.SignUploader;
import com.nj.wellsign.sdk.core.Util.ContextHelper;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.db.entity.SignFileInfo;
import com.nj.wellsign.sdk.core.db.entity.SignObjectRecord;
import com.nj.wellsign.sdk.core.bean.ElectricSignData;
import com.nj.wellsign.sdk.core.bean.Image2Json;
import com.nj.wellsign.sdk.core.bean.LocalSealTemplate;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.sdk.core.bean.RidingSeal2Json;
import com.nj.wellsign.sdk.core.bean.SignObjToServer;
import com.nj.wellsign.sdk.core.bean.SignUser;
import com.nj.wellsign.sdk.core.bean.Text2Json;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.listener.ShowRidingSealListener;
import com.nj.wellsign.sdk.core.pub.RidingSeal;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.core.pub.TeamSeal;
import com.nj.wellsign.sdk.core.pub.UserSignTemplate;
import com.nj.wellsign.sdk.quill.FountainPenStroke;
import com.nj.wellsign.sdk.quill.StatusListener;
import com.nj.wellsign.sdk.verticalScreen.pdflibrary.HQPDF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.Call;

public class WellSign {
    /**
     * Result codes returned only by initializeMuSNKey, one per check in the order that method runs
     * them. initializeSNKey and descriptOEMKey return their own small negative codes, so a caller
     * must know which initializer produced a result before interpreting it.
     */
    private static final int AUTH_EMPTY_INFO = -5001;
    private static final int AUTH_ERROR_CODE = -5002;
    private static final int AUTH_ERROR_KEY = -5003;
    private static final int AUTH_ERROR_DEVICE = -5004;
    private static final int AUTH_ERROR_DATE = -5005;
    private static final int AUTH_EXPIRE_DATE = -5006;
    private static final int AUTH_ERROR_APP_NAME = -5007;
    private static final int AUTH_ERROR_PACKAGE_NAME = -5008;
    private static final int AUTH_ERROR_SO_CODE = -5009;
    private static final int AUTH_ERROR_OTHER = -5010;
    /**
     * Page counters keyed by a file identifier. addPage only changes keys that are already present
     * and never creates an entry, so a key must be put into this map before addPage can affect it.
     */
    private static final Map<String, Integer> pageCountMap = new HashMap<String, Integer>();


    public static final int HQ_PENTYPE_WRITE = 1;
    public static final int HQ_PENTYPE_ERASE = 2;
    public static final int HQ_PENTYPE_NORMAL = 3;
    public static final int HQ_PENTYPE_MARK = 4;


    private Context context;
    /**
     * Set only by initMuPDFLibrary from the native key check. It is static, so it outlives any one
     * instance, and close() does not reset it. Several PDF helpers below return early while it is
     * false.
     */
    private static boolean permissionAccessFlag;
    /**
     * Created lazily by getInstance and cleared by close, so the next getInstance after close
     * builds a fresh instance around the context passed at that time.
     */
    private static WellSign wellSign;
    private int subModel;
    private View menu;

    /**
     * Thumbnail quality levels read by getMuPdfThumbImage. HEIGH renders at full PDF page size,
     * MEDIUUM at half size, and LOW or any other value at one third.
     */
    public static final int PDFBITMAPQUALITY_HEIGH = 2;

    public static final int PDFBITMAPQUALITY_MEDIUUM = 1;

    public static final int PDFBITMAPQUALITY_LOW = 0;


    public interface InitKeyCallBack {
        void onFinished(ReturnResult ret);
    }

    public interface SignCallback {
        void signOut(int code, String msg);
    }

    public SignCallback callback;
    private int indexPage = 0;
    private boolean isMenuShowing = true;
    private boolean isWrite = false;
    private Handler resultHandler;

    private HashMap<Integer, List<SignArea>> signAreaMap;
    private BrushOptions brushOptions;
    private StatusListener noteInfo, noteInfo2;

    private ReaderButtonsOptions readerButtonsOptions;
    private ReaderNavbarOptions readerNavbarOptions;
    private AddViewInterface addViewInterface;
    /**
     * unlockCode is filled by whichever key initializer gets far enough and is passed to
     * HQPDF.initMuWithKey. image2PDF, bitmap2PDF and getPDFBitmap refuse to run while it is still
     * null, independently of permissionAccessFlag.
     */
    private static String license_id, unlockCode;
    private android.widget.RelativeLayout.LayoutParams menuLp;
    /**
     * Document shared by the thumbnail methods. getPDFBitmap opens it if absent and always
     * destroys it in its finally block. switchPDFDocumentForThumb reopens it, and
     * destoryPDFDocumentForThumb releases it.
     */
    private Document muPdfDocumentForThumb;
    private String currentPdfPath;
    /**
     * Checked before and after loading a page in getMuPdfThumbImage, so a render can be cut short.
     * destoryPDFDocumentForThumb sets it and startRenderPdfThumb clears it.
     */
    private boolean stopRenderThumb;
    private static String waterMarkText;


    /**
     * Private so that instances come only from getInstance. The context given here stays with the
     * singleton until close drops it.
     */
    private WellSign(Context context) {
        this.context = context;
    }

    /**
     * Hooks supplied by the host view. changeWrite, removeView and closeFile only forward to it,
     * so setAddViewInterface must be called before any of them.
     */
    public interface AddViewInterface {
        void addView(View view);

        void removeView();

        void closeFile();

        void changeWrite();

    }

    public interface HQNormalCallBack {
        void onFinished(boolean result);
    }

    public interface HQScrollBottomCallBack {
        void didScrollToBottom();
    }

    public void changeWrite() {
        addViewInterface.changeWrite();
    }

    public void close() {
        // Drops the static singleton and resets reader state on this instance. noteInfo2, the
        // menu, the brush options and the static license fields keep their values.
        wellSign = null;
        indexPage = 0;
        noteInfo = null;
        isMenuShowing = true;
        isWrite = false;
        callback = null;
        resultHandler = null;

    }

    public void setWrite(boolean isWrite) {
        this.isWrite = isWrite;
    }

    public HashMap<Integer, List<SignArea>> getSignAreaMap() {
        return signAreaMap;
    }


    public boolean isWrite() {
        return isWrite;
    }

    public void setMenuShowing(boolean menuShowing) {
        isMenuShowing = menuShowing;
    }

    public boolean isMenuShowing() {
        return isMenuShowing;
    }


    public static void setManagerSignCanScreenshot(boolean canScreenshot) {
        // Ignored until the library flag is set; once it is, this writes the process-wide
        // screenshot switch kept in AppConfig.
        if (!isPermissionGranted()) {
            return;
        }
        AppConfig.canScreenshot = canScreenshot;
    }


    public StatusListener getNoteInfo() {
        return noteInfo;
    }

    public StatusListener getNoteInfo2() {
        return noteInfo2;
    }

    public void setNoteInfo2(StatusListener noteInfo2) {
        this.noteInfo2 = noteInfo2;
    }


    public int getSubModel() {
        return subModel;
    }


    public void setNoteInfo(StatusListener noteInfo) {
        this.noteInfo = noteInfo;
    }


    public Handler getResultHandler() {
        return resultHandler;
    }

    public int getIndexPage() {
        return indexPage;
    }

    public void setIndexPage(int indexPage) {
        this.indexPage = indexPage;
    }

    public BrushOptions getBrushOptions() {
        return brushOptions;
    }

    public void setBrushOptions(BrushOptions brushOptions) {
        this.brushOptions = brushOptions;
    }

    public ReaderButtonsOptions getReaderButtonsOptions() {
        return readerButtonsOptions;
    }


    public ReaderNavbarOptions getReaderNavbarOptions() {
        return readerNavbarOptions;
    }


    public View getMenu() {
        return menu;
    }

    public void setMenu(View menu) {
        this.menu = menu;
    }

    public void setAddViewInterface(AddViewInterface addViewInterface) {
        this.addViewInterface = addViewInterface;
    }


    public android.widget.RelativeLayout.LayoutParams getMenuLp() {
        return menuLp;
    }

    public void setMenu(View menu, android.widget.RelativeLayout.LayoutParams menuLp) {
        this.menu = menu;
        this.menuLp = menuLp;
    }

    public void removeView() {
        addViewInterface.removeView();
    }

    public void closeFile() {
        addViewInterface.closeFile();
    }

    @SuppressWarnings("WeakerAccess")
    public static WellSign getInstance(Context context) {
        // An existing instance is returned as is and the context argument is then ignored. Only
        // the first call after start-up or after close decides which context the singleton holds.
        if (wellSign == null) {
            wellSign = new WellSign(context);
        }

        return wellSign;
    }

    /**
     * 累加指定文件记录的页数
     *
     * @param key   文件标识
     * @param count 增加的页数
     */
    public static void addPage(String key, int count) {
        // Adds count to an existing entry, so 10 plus 3 gives 13. An unknown key stays absent
        // rather than being created with count.
        Map<String, Integer> pageCountMap = WellSign.pageCountMap;
        if (pageCountMap.containsKey(key)) {
            pageCountMap.put(key, pageCountMap.get(key).intValue() + count);
        }
    }

    /**
     * 重新执行数据上传
     *
     * @param context   上下文
     * @param fileIds   文件id
     * @param callback  回调
     */
    public static void commitFileObject(Context context, List<String> fileIds, List<String> savePathList, boolean hasBackup, WSProgressCallBack callback) {
        // The checks stop at the first failure. A null callback returns silently, missing
        // authorization reports -5, and an empty id list, no signer or no database name each
        // report -6.
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (fileIds == null || fileIds.isEmpty()) {// 参数错误
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (AppConfig.dbName == null) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        // Prepares AppConfig.checkMap from this round's ids before the upload. The upload's
        // success handler builds its result from the keys of that map, so this call has to come
        // first.
        SignDataConverter.initCheckMap(fileIds);
        // 提交数据到服务端
        submitSignObjToServer(new SignDbHelper(context, AppConfig.dbName), fileIds, savePathList, hasBackup, callback);
    }

    /**
     * 执行数据上传
     *
     * @param fileIds   本轮上传的文件id
     * @param callback  回调
     */
    private static void submitSignObjToServer(final SignDbHelper dbHelper, final List<String> fileIds, List<String> savePathList, boolean hasBackup, final WSProgressCallBack callback) {
        // Builds, per file, the server objects for the signer's active records, then sends all
        // non-empty lists to SignBatchSync in one batch. fJsonList, reviseMapList and fileInfoList
        // stay index-aligned and get an entry only for files with something to send.
        // finalFileInfoList keeps every checked file for the result reported when nothing is sent.
        Log.e("SDKO", "提交数据到服务端 数据准备开始：" + System.currentTimeMillis());
        List<List<SignObjToServer>> fJsonList = new ArrayList<List<SignObjToServer>>(fileIds.size());
        List<Map<String, String>> reviseMapList = new ArrayList<Map<String, String>>(fileIds.size());
        List<SignFileInfo> fileInfoList = new ArrayList<SignFileInfo>(fileIds.size());
        List<SignFileInfo> finalFileInfoList = new ArrayList<SignFileInfo>(fileIds.size());
        // 检测数据有效性
        int index = 0;
        for (String fileId : fileIds) {
            SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(dbHelper, fileId, AppConfig.signUser.getUserId());
            // An unknown id, or a file whose stored signature field is empty, aborts the whole
            // call with -6 before anything is sent, even when earlier files in the list were
            // already prepared.
            if (fileInfo == null || TextUtils.isEmpty(fileInfo.getSignature())) {// 文件id错误
                callback.result(false, new WSResult(-6,"错误参数"));
                return;
            }
            // savePathList is read by position, so it needs at least as many entries as fileIds. A
            // null list keeps each file's stored local path, and the override applies only to this
            // in-memory copy of the file info.
            if (savePathList != null) {// 若目标保存路径不指定，则传null
                fileInfo.setLocalFilePath(savePathList.get(index));
            }
            index++;
            finalFileInfoList.add(fileInfo);

            // The PDF is opened from the possibly overridden path because each record's page has
            // to be loaded for appendServerObjects to convert it.
            Document mPDFDocument = Document.openDocument(fileInfo.getLocalFilePath());
            List<SignObjectRecord> signList = SignObjectDao.queryActiveObjects(dbHelper, fileId, AppConfig.signUser.getUserId());
            // A file with no active records is skipped here, but it stays in finalFileInfoList, so
            // it still appears with its build number when no file has anything to upload.
            if (signList.size() == 0) {// 无数据不上传
                mPDFDocument.destroy();
                continue;
            }
            List<SignObjToServer> submitJson = new ArrayList<SignObjToServer>(16);// 要提交的数据
            HashMap<String, String> reviseMap = new HashMap<String, String>();
            for (SignObjectRecord record : signList) {
                // Records with empty content stand for deletions, so they add nothing to the
                // upload list.
                if (TextUtils.isEmpty(record.getContent())) {// 要删除的数据，不用上传
                    continue;
                }
                Page pdfPage = mPDFDocument.loadPage(record.getPageNum());
                ArrayList<SignObjToServer> argsList = new ArrayList<SignObjToServer>(16);
                // appendServerObjects fills argsList with this record's server objects and may add
                // entries to reviseMap. That map travels with the file's list into the batch call.
                SignDataConverter.appendServerObjects(reviseMap, record, pdfPage, argsList);
                submitJson.addAll(argsList);
                pdfPage.destroy();
            }
            mPDFDocument.destroy();
            Log.e("SDKO", "提交数据到服务端 数据准备结束：" + System.currentTimeMillis());
            // A file whose records were all deletions ends with an empty list and is left out of
            // the batch, so the three aligned lists never hold an empty entry.
            if (submitJson.size() > 0) {
                fJsonList.add(submitJson);
                reviseMapList.add(reviseMap);
                fileInfoList.add(fileInfo);
            }
        }
        // 以上完成数据准备
        callback.onProgress(70);
        if (fJsonList.size() > 0) {
            // 开始执行提交
            SignBatchSync.submitSignData(dbHelper, fileInfoList, fJsonList, reviseMapList, hasBackup, true, new WSProgressCallBack() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void result(boolean isSuccess, WSResult result) {
                    if (isSuccess) {
                        callback.onProgress(100);
                        Map<String, Integer> finalFileIdMap = new HashMap<String, Integer>();
                        // In the upload branch the result is keyed by AppConfig.checkMap.
                        // Each build number is re-read from the database after the batch call, not
                        // taken from finalFileInfoList.
                        for (String index : AppConfig.checkMap.keySet()) {
                            SignFileInfo tmpFileInfo = SignObjectDao.queryFileInfoBySequenceId(dbHelper, index, AppConfig.signUser.getUserId());
                            finalFileIdMap.put(index, tmpFileInfo.getBuildNo());
                        }
                        callback.result(true, new WSResult(0, null, finalFileIdMap));
                    } else {
                        // A failed batch is reported as -3, passing the batch's message and data
                        // through unchanged.
                        callback.result(false, new WSResult(-3, result.getMessage(), result.getData()));
                    }
                }
            });
        } else {
            // Having nothing to upload counts as success. Every checked file is reported with its
            // stored build number; for example, {"f1": 4} when f1 held only deletions with build
            // number 4.
            callback.onProgress(100);
            Map<String, Integer> finalFileIdMap = new HashMap<String, Integer>();
            for (SignFileInfo tmpFileInfo : finalFileInfoList) {
                finalFileIdMap.put(tmpFileInfo.getSequenceId(), tmpFileInfo.getBuildNo());
            }
            callback.result(true, new WSResult(0, null, finalFileIdMap));
        }
    }

    /**
     * 清除本地签名记录
     *
     * @param context 上下文
     * @param fileId  待清除的文件id
     */
    public static void clearLocalSignObject(Context context, String fileId) {
        // Returns without doing anything when authorization, the signer or the database name is
        // missing. Otherwise it deletes only the current signer's cached records for this file.
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            return;
        }
        if (AppConfig.dbName == null) {
            return;
        }
        SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        SignObjectDao.deleteCacheByFileId(dbHelper, fileId, AppConfig.signUser.getUserId());
    }


    /**
     * 传文件ID 获取更新状态 sdk自己网络请求
     *
     * @param context   上下文
     * @param fileIds   文件id
     * @param callback  回调
     */
    public static void updateSolidOssFile(Context context, List<String> fileIds, List<String> ossPathList, WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (AppConfig.dbName == null) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        // Both lists must be non-null and the same length, because SignBatchSync.uploadFiles pairs
        // each id with the server path at the same position.
        if (fileIds == null || ossPathList == null) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (fileIds.size() != ossPathList.size()) {// 参数错误
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        List<SignFileInfo> finalFileIdMap = new ArrayList<SignFileInfo>(ossPathList.size());
        // Every id must already have a local row for this signer. A single miss fails the call
        // with -6 before any upload starts.
        for (String fileId : fileIds) {
            SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(dbHelper, fileId, AppConfig.signUser.getUserId());
            if (fileInfo == null) {
                callback.result(false, new WSResult(-6,"错误参数"));
                return;
            }
            finalFileIdMap.add(fileInfo);// 此处SignFileInfo里的信息不用修改
        }
        SignBatchSync.uploadFiles(ossPathList, fileIds, finalFileIdMap, new WSProgressCallBack() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void result(boolean isSuccess, WSResult result) {
                // Only the success flag is passed on. The batch's message and data are dropped, so
                // every failure reads as -3 with the same message.
                if (!isSuccess) {
                    callback.result(false, new WSResult(-3,"上传失败"));
                    return;
                }
                callback.result(true, new WSResult(0,null));
            }
        });
    }

    /**
     * 更新单个文件的服务端文件信息
     *
     * @param context   上下文
     * @param ossPath   服务端文件路径
     * @param fileId    文件id
     * @param callback  回调
     */
    public static void updateSolidOssFile(Context context, String ossPath, String fileId, final WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5, "授权错误"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (AppConfig.dbName == null) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(new SignDbHelper(context, AppConfig.dbName), fileId, AppConfig.signUser.getUserId());
        if (fileInfo == null) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        // The build number is captured before the request and added as buildNo to the server's
        // data object on success, so the caller gets the local build number alongside the server
        // reply.
        final int buildNo = fileInfo.getBuildNo();
        ResponseCallback mCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callback != null) {
                    callback.result(false, new WSResult(-1, e.getMessage()));
                }
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", "上传文件结果：" + response);
                if (callback != null) {
                    // A response that fastjson cannot map gives null and is reported as a server
                    // error. A non-zero code passes the server's own message through as -3.
                    ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                    if (ret == null) {
                        callback.result(false, new WSResult(-3, "服务器出错"));
                        return;
                    }
                    if (ret.getCode() != 0) {
                        callback.result(false, new WSResult(-3, ret.getMsg()));
                        return;
                    }
                    JSONObject jsonObject = JSONObject.parseObject(ret.getData().toString());
                    jsonObject.put("buildNo", Integer.valueOf(buildNo));
                    callback.result(true, new WSResult(0, null, jsonObject));
                }
            }
        };
        SignUploader.updateSolidOssFile(ossPath, fileId, buildNo, mCallback);
    }

    /**
     * 获取服务端文件签批信息
     *
     * @param context   上下文
     * @param fileIds   文件id
     * @param callback  回调
     */
    public static void getRemoteFileInfo(final Context context, List<String> fileIds, final WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (fileIds == null || fileIds.isEmpty()) {// 参数错误
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (AppConfig.dbName == null) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        // The caller's context is handed to ContextHelper before the request is sent; the other
        // network methods in this class do not make this call.
        ContextHelper.init(context);
        final SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        SignUploader.getRemoteFileInfo(fileIds, AppConfig.signUser, new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callback != null) {
                    callback.result(false, new WSResult(-2, e.getMessage()));
                }
            }

            @Override
            public void onResponse(String response) {
                Log.e("sdko", "服务端文件信息" + response);
                ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                if (ret == null && callback != null) {
                    callback.result(false, new WSResult(-3,"服务器出错"));
                    return;
                } else if (ret.getCode() != 0) {
                    callback.result(false, new WSResult(-3,ret.getMsg()));
                    return;
                }
                // Progress 20 marks a parsed, successful reply. No further progress is reported
                // before the final result.
                callback.onProgress(20);
                JSONObject jsonObject = JSONObject.parseObject(ret.getData().toString());
                JSONArray jsonArray = jsonObject.getJSONArray("signWebVOList");
                // An empty signWebVOList counts as a server error rather than an empty success.
                if (jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        boolean success = object.getBoolean("success");
                        // Entries whose success flag is false are not stored locally, but they
                        // remain in the array returned to the caller.
                        if (success) {
                            String sequenceId = object.getString("sequenceId");
                            String ossPath = object.getString("signature");
                            String fileName = object.getString("filename");
                            int buildNo = object.getIntValue("buildNo");

                            SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(dbHelper, sequenceId, AppConfig.signUser.getUserId());

                            // 存储数据至本地
                            if (fileInfo == null) {
                                // A file seen for the first time gets a new row owned by the
                                // current signer and AppConfig.sourceId. No local file path is set
                                // on it here.
                                fileInfo = new SignFileInfo();
                                fileInfo.setSequenceId(sequenceId);
                                fileInfo.setSourceId(AppConfig.sourceId);
                                fileInfo.setOriginFileName(fileName);
                                fileInfo.setBuildNo(buildNo);
                                fileInfo.setSignerId(AppConfig.signUser.getUserId());
                                fileInfo.setSignature(ossPath);
                                fileInfo.setBuildNo(buildNo);
                                SignObjectDao.insertSignFileInfo(dbHelper, fileInfo);
                            } else {
                                // An existing row keeps its local path and other fields; only the
                                // server path, kept in the signature field, and the build number
                                // are refreshed.
                                fileInfo.setSignature(ossPath);
                                fileInfo.setBuildNo(buildNo);
                                SignObjectDao.updateSignFileInfo(dbHelper, sequenceId, fileInfo);
                            }
                        }
                    }
                    // The raw array is returned as the data, so the caller sees every entry,
                    // including those that failed on the server.
                    callback.result(true, new WSResult(0, null, jsonArray));
                } else {
                    callback.result(false, new WSResult(-3,"服务器出错"));
                }
            }
        });
    }

    /**
     * 执行封版操作
     *
     * @param fileIds   待封版的文件id
     * @param callback  回调
     */
    public static void exportFile(Context context, List<String> fileIds, List<String> savePathList, WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (AppConfig.dbName == null) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        final SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        // solidFile runs synchronously on the calling thread, so the callback has already fired by
        // the time exportFile returns.
        solidFile(fileIds, savePathList, callback, dbHelper);
    }

    /**
     * 更新文件签批记录状态并同步
     *
     * @param context  上下文
     * @param fileIds  文件id
     */
    public static void updateSignObject(Context context, List<String> fileIds, WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (AppConfig.dbName == null) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        List<SignFileInfo> finalFileInfoList = new ArrayList<SignFileInfo>();
        for (String fileId : fileIds) {
            SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(dbHelper, fileId, AppConfig.signUser.getUserId());
            if (fileInfo == null) {// 文件id错误
                callback.result(false, new WSResult(-6,"错误参数"));
                return;
            }
            // Each file is flagged modified on its in-memory row before the batch call. An unknown
            // id fails the call with -6 before SignBatchSync runs.
            fileInfo.setModified(true);
            finalFileInfoList.add(fileInfo);
        }
        SignBatchSync.updateSignObjects(dbHelper, finalFileInfoList, false, new WSProgressCallBack() {
            @Override
            public void result(boolean isSuccess, WSResult result) {
                if (isSuccess) {
                    // Success reports code 0 with the message "success" and no data. Failure wraps
                    // the batch message as -3.
                    callback.result(true, new WSResult(0,"success",null));
                } else {
                    callback.result(false, new WSResult(-3,result.getMessage()));
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * 判断当前用户是否有该文件签批信息
     *
     * @param context             上下文
     * @param fileId              待判定的文件id
     */
    public static boolean checkHaveSignObject(Context context, String fileId) {
        // Returns true as soon as the signer has at least one active record for the file, of any
        // type. A missing authorization, signer or database also gives false, which the caller
        // cannot tell apart from having no records.
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            return false;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            return false;
        }
        if (AppConfig.dbName == null) {
            return false;
        }
        SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        List<SignObjectRecord> signList = SignObjectDao.queryActiveObjects(dbHelper, fileId, AppConfig.signUser.getUserId());
        if (signList.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * 判断文件签批记录中是否含有公共章
     *
     * @param context 上下文
     * @param fileId  待判定的文件id
     */
    public static boolean checkHaveTeamSeal(Context context, String fileId) {
        // Image records (type 1) hold a JSON array of images, and an entry with imageType 2 counts
        // as a team seal. Riding-seal records (type 5) count when their teamId is non-empty. The
        // first match returns true.
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            return false;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            return false;
        }
        if (AppConfig.dbName == null) {
            return false;
        }
        SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        List<SignObjectRecord> signList = SignObjectDao.queryActiveObjects(dbHelper, fileId, AppConfig.signUser.getUserId());
        if (signList.size() > 0) {
            for (SignObjectRecord record : signList) {
                if (record.getObjType() == 1) {
                    List<Image2Json> mInfoList = JSONArray.parseArray(record.getContent(), Image2Json.class);
                    for (Image2Json tmpInfo : mInfoList) {
                        if (tmpInfo.getImageType() == 2) {
                            return true;
                        }
                    }
                } else if (record.getObjType() == 5) {
                    RidingSeal2Json riding2Json = JSONObject.parseObject(record.getContent(), RidingSeal2Json.class);
                    if (!TextUtils.isEmpty(riding2Json.getTeamId())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断本地签批记录中是否含有公共章
     *
     * @param context 上下文
     * @param fileId  待判定的文件id
     */
    public static boolean checkLocalHaveTeamSeal(Context context, String fileId) {
        // Runs the same scan as checkHaveTeamSeal over the same active records, so for the same
        // file both methods give the same answer.
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            return false;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            return false;
        }
        if (AppConfig.dbName == null) {
            return false;
        }
        SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        List<SignObjectRecord> signList = SignObjectDao.queryActiveObjects(dbHelper, fileId, AppConfig.signUser.getUserId());
        if (signList.size() > 0) {
            for (SignObjectRecord record : signList) {
                if (record.getObjType() == 1) {
                    List<Image2Json> mInfoList = JSONArray.parseArray(record.getContent(), Image2Json.class);
                    for (Image2Json tmpInfo : mInfoList) {
                        if (tmpInfo.getImageType() == 2) {
                            return true;
                        }
                    }
                } else if (record.getObjType() == 5) {
                    RidingSeal2Json riding2Json = JSONObject.parseObject(record.getContent(), RidingSeal2Json.class);
                    if (!TextUtils.isEmpty(riding2Json.getTeamId())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 获取文件中的公共章信息
     *
     * @param context   上下文
     * @param fileIds   文件id集合
     * @return 文件与印章对应关系
     */
    public static Map<String, List<TeamSeal>> getTeamSealInfo(final Context context, List<String> fileIds) {
        // Returns null when a precondition fails. Otherwise it returns a map that includes only
        // files with at least one team seal, so an empty map means none of the given files has
        // one.
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            return null;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            return null;
        }
        if (AppConfig.dbName == null) {
            return null;
        }
        final SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        Map<String, List<TeamSeal>> finalMap = new HashMap<String, List<TeamSeal>>(fileIds.size());
        for (String fileId : fileIds) {// 按要求组合数据结构
            List<TeamSeal> mInfoList = new ArrayList<TeamSeal>(16);
            List<SignObjectRecord> signList = SignObjectDao.queryActiveObjects(dbHelper, fileId, AppConfig.signUser.getUserId());
            if (signList.size() > 0) {
                for (SignObjectRecord record : signList) {
                    if (record.getObjType() == 1) {
                        // Each team-seal image inside a type-1 record becomes one TeamSeal
                        // carrying the record's page number, object id and the image's base64
                        // data. Other images in the same record are skipped.
                        List<Image2Json> imgList = JSONArray.parseArray(record.getContent(), Image2Json.class);
                        for (Image2Json room : imgList) {
                            if (room.getImageType() != 2) {
                                continue;
                            }
                            TeamSeal tmpInfo = new TeamSeal();
                            tmpInfo.setSealId(room.getSealId());
                            tmpInfo.setTeamId(room.getTeamId());
                            tmpInfo.setSealName(room.getSealName());
                            tmpInfo.setRidingSeal(false);
                            tmpInfo.setPageNo(record.getPageNum());
                            tmpInfo.setObjectId(record.getObjId());
                            tmpInfo.setImgBase64String(room.getImgBase64String());
                            mInfoList.add(tmpInfo);
                        }
                    } else if (record.getObjType() == 5) {
                        // Riding seals without a team id are skipped. Those kept become one
                        // TeamSeal flagged as riding, with no page number or image data set.
                        RidingSeal2Json riding2Json = JSONObject.parseObject(record.getContent(), RidingSeal2Json.class);
                        if (TextUtils.isEmpty(riding2Json.getTeamId())) {
                            continue;
                        }
                        TeamSeal tmp = new TeamSeal();
                        tmp.setSealId(riding2Json.getSealId());
                        tmp.setTeamId(riding2Json.getTeamId());
                        tmp.setSealName(riding2Json.getSealName());
                        tmp.setRidingSeal(true);
                        tmp.setObjectId(record.getObjId());
                        mInfoList.add(tmp);
                    }
                }
            }
            if (mInfoList.size() > 0) {
                finalMap.put(fileId, mInfoList);
            }
        }
        return finalMap;
    }

    /**
     * 获取文件中的跨页章信息
     *
     * @param context   上下文
     * @param fileIds   文件id集合
     * @return 文件与印章对应关系
     */
    public static Map<String, List<RidingSeal>> getRidingSealInfo(final Context context, List<String> fileIds) {
        // Same null and empty-map rules as getTeamSealInfo, but every type-5 record is returned,
        // with or without a team id, carrying its height scale and base64 image.
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            return null;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            return null;
        }
        if (AppConfig.dbName == null) {
            return null;
        }
        final SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        Map<String, List<RidingSeal>> finalMap = new HashMap<String, List<RidingSeal>>(fileIds.size());
        for (String fileId : fileIds) {// 按要求组合数据结构
            List<RidingSeal> mInfoList = new ArrayList<RidingSeal>(16);
            List<SignObjectRecord> signList = SignObjectDao.queryActiveObjects(dbHelper, fileId, AppConfig.signUser.getUserId());
            if (signList.size() > 0) {
                for (SignObjectRecord record : signList) {
                    if (record.getObjType() == 5) {
                        RidingSeal2Json objJson = JSONObject.parseObject(record.getContent(), RidingSeal2Json.class);
                        RidingSeal tmpInfo = new RidingSeal();
                        tmpInfo.setSealId(objJson.getSealId());
                        tmpInfo.setSealName(objJson.getSealName());
                        tmpInfo.setTeamId(objJson.getTeamId());
                        tmpInfo.setHeightScale(objJson.getHeightScale());
                        tmpInfo.setSealImage64String(objJson.getImgBase64String());
                        tmpInfo.setObjectId(record.getObjId());
                        mInfoList.add(tmpInfo);
                    }
                }
            }
            if (mInfoList.size() > 0) {
                finalMap.put(fileId, mInfoList);
            }
        }
        return finalMap;
    }

    /**
     * 检查文件是否有效且签批记录都属于当前用户
     *
     * @param fileIds             待签批的文件id
     * @param dbHelper            数据库操作
     */
    private static boolean checkSignObject(List<String> fileIds, SignDbHelper dbHelper) {
        // 若该设备下的fileId 有除该用户id以外的数据，返回false 提示异常
        boolean isCanSave = true;
        // The result is false if any file has no local row or no local path, or if any active
        // record was made by another signer. The first bad file ends the scan. A record by another
        // signer only ends its own inner loop, but isCanSave stays false, so the result is the
        // same.
        for (int i = 0; i < fileIds.size(); i++) {
            String fileId = fileIds.get(i);
            SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(dbHelper, fileId, AppConfig.signUser.getUserId());
            if (fileInfo == null || TextUtils.isEmpty(fileInfo.getLocalFilePath())) {// 文件id错误
                isCanSave = false;
                break;
            }
            List<SignObjectRecord> signList = SignObjectDao.queryActiveObjects(dbHelper, fileId, AppConfig.signUser.getUserId());
            for (SignObjectRecord record : signList) {
                if (!record.getOperSignerId().equals(AppConfig.signUser.getUserId())) {// 有其它签名用户数据，不可签名数字证书
                    isCanSave = false;
                    break;
                }
            }
        }
        return isCanSave;
    }

    /**
     * 执行封版签名操作
     *
     * @param context             上下文
     * @param fileIds             待签批的文件id
     * @param savePathList        签名后文件的路径
     * @param keyStorePath        密钥库路径
     * @param keyAlias            key别名
     * @param password            key别名密码
     * @param appearType          签名位置类型
     * @param keyStorePassword    密钥库访问密码
     * @param encryptMode         签名方式
     * @return 签名结果
     */
    public static boolean electricSign(Context context, List<String> fileIds, List<String> savePathList, String keyStorePath, String keyAlias, String password, String appearType, String keyStorePassword, int encryptMode) {
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            return false;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            return false;
        }
        if (AppConfig.dbName == null) {
            return false;
        }
        // 先检测是否有有效签批记录
        SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        // 若无有效记录，则拒绝电子签名
        boolean isCanSave = checkSignObject(fileIds, dbHelper);
        if (!isCanSave) {
            return false;
        }
        // The temp root is scoped to the signer, and each file gets its own subdirectory below it
        // for the stamp images created while signing.
        AppConfig.caTempDir = AppConfig.caTempRootDir + AppConfig.signUser.getUserId() + "/";
        try {
            for (int i = 0; i < fileIds.size(); i++) {
                String fileId = fileIds.get(i);
                String caTempPath = AppConfig.caTempDir + fileId + "/";
                if (!FileUtil2.exists(caTempPath)) {
                    FileUtil2.createDir(caTempPath);
                }

                // The stored local path is both read and overwritten, because every signature
                // below is saved back into it incrementally before the next one is applied.
                String pdfFilePath = SignObjectDao.queryFileInfoBySequenceId(dbHelper, fileId, AppConfig.signUser.getUserId()).getLocalFilePath();// 原文路径
                String finalPdfFilePath;
                // A null savePathList gives an empty target path, which is passed to
                // garbageCollect and signSignature for every file.
                if (savePathList != null) {
                    finalPdfFilePath = savePathList.get(i);// 放置签名后文件的路径
                } else {
                    finalPdfFilePath = "";
                }

                // 组合数据
                List<SignObjectRecord> signList = SignObjectDao.queryActiveObjects(dbHelper, fileId, AppConfig.signUser.getUserId());
                List<SignObjectRecord> rideRecordList = new ArrayList<SignObjectRecord>(16);// 仅接收跨页数据,跨页印章需在普通印章完成后进行

                // 预处理列表里的数据，将跨页印章数据放置最后单独处理
                for (SignObjectRecord record : signList) {
                    if (record.getObjType() == 5) {
                        rideRecordList.add(record);
                        continue;
                    }
                    // 每页逐个处理
                    Document document = Document.openDocument(pdfFilePath);
                    List<ElectricSignData> dataList = createCASignObjectInfo(record, caTempPath, document, encryptMode);
                    document.destroy();
                    // A null list means the record type yields nothing in this encrypt mode; for
                    // example, text or handwriting records when encryptMode is 1.
                    if (dataList == null) {
                        continue;
                    }
                    for (ElectricSignData tmpData : dataList) {
                        Document document2 = Document.openDocument(pdfFilePath);
                        // A result of -1 aborts the whole call with false. Earlier files are
                        // already signed by then and their records deleted. A result of 1 makes
                        // the code destroy and reopen the document before signing.
                        int code = document2.garbageCollect(pdfFilePath, finalPdfFilePath);
                        if (code == -1) {
                            Log.e("SDKO", "电签失败......" + code);
                            return false;
                        }
                        if (code == 1) {
                            document2.destroy();
                            document2 = Document.openDocument(pdfFilePath);
                        }
                        // signSignature runs inside the log call, so removing this log line would
                        // also remove the signing. Its return value is only logged, never checked.
                        Log.e("SDKO", "电签成功" + document2.signSignature(record.getPageNum(), tmpData.getRect(), tmpData.getImagePath(), keyStorePath, keyAlias, password, Integer.parseInt(appearType), keyStorePassword, finalPdfFilePath, AppConfig.signUser.getUserName(), "0", "0", "wellsign"));
                        // 每次签名后都覆盖原文件
                        document2.save(pdfFilePath, "compress,compress-images,incremental");
                        document2.destroy();
                        File signFile2 = new File(tmpData.getImagePath());// 融合的数据，去除
                        if (signFile2.exists()) {
                            signFile2.delete();
                        }
                    }
                }

                if (rideRecordList.size() > 0) {// 有跨页数据
                    // 每张图片单独进行刷新处理
                    for (SignObjectRecord record : rideRecordList) {
                        // All slices of every riding seal share this one temp image path, which is
                        // deleted after each slice is signed.
                        String localPath = caTempPath + "electricSignTemp.png";
                        RidingSeal2Json riding2Json = JSONObject.parseObject(record.getContent(), RidingSeal2Json.class);

                        // 签名方式为1时跳过跨页章
                        if (!TextUtils.isEmpty(riding2Json.getTeamId()) && encryptMode == 1) {
                            continue;
                        } else if (TextUtils.isEmpty(riding2Json.getTeamId()) && encryptMode == 1) {
                            continue;
                        }

                        List<Image2Json> sJsonList = riding2Json.getSliceImgList();
                        // The slice index doubles as the page index, so slice n is always signed
                        // on page n.
                        for (int index = 0; index < sJsonList.size(); index++) {
                            Image2Json tmp = sJsonList.get(index);// 逐个处理，每处理完毕后刷新数据
                            // 每页逐个处理
                            Document document = Document.openDocument(pdfFilePath);
                            Page mPDFPage = document.loadPage(index);// 获取当前页
                            // exportImageRect is given localPath and returns the signature
                            // rectangle. The same path is then passed to signSignature as the
                            // appearance image and deleted afterwards.
                            Rect rect = SignDataConverter.exportImageRect(tmp, mPDFPage, localPath);
                            mPDFPage.destroy();

                            int code = document.garbageCollect(pdfFilePath, finalPdfFilePath);
                            if (code == -1) {
                                Log.e("SDKO", "电签失败......" + code);
                                return false;
                            }
                            if (code == 1) {
                                document.destroy();
                                document = Document.openDocument(pdfFilePath);
                            }
                            Log.e("SDKO", "电签成功" + document.signSignature(index, rect, localPath, keyStorePath, keyAlias, password, Integer.parseInt(appearType), keyStorePassword, finalPdfFilePath, AppConfig.signUser.getUserName(), "0", "0", "wellsign"));
                            // 每次签名后都覆盖原文件
                            document.save(pdfFilePath, "compress,compress-images,incremental");
                            document.destroy();
                            File signFile = new File(localPath);// 融合的数据，去除
                            if (signFile.exists()) {
                                signFile.delete();
                            }
                        }
                    }
                }
                // Once every record of the file is signed, the signer's records for it are
                // deleted. A later electricSign call on the same file then has nothing left to
                // sign.
                SignObjectDao.deleteObjectsBySignerFile(dbHelper, fileId, AppConfig.signUser.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 创建签名信息
     *
     * @param rObject             批注记录
     * @param path                本地图片保存路径
     * @param mPDFDocument        文件file
     * @param enCodingType        签名编码
     */
    private static List<ElectricSignData> createCASignObjectInfo(SignObjectRecord rObject, String path, Document mPDFDocument, int enCodingType) {
        // Loads the record's page from the given document and picks an exporter by object type.
        // Images (types 0 and 1) are exported in every mode, while text (2) and handwriting (3)
        // only when enCodingType is not 1. Riding seals (5) and unknown types return null.
        Page mPDFPage = mPDFDocument.loadPage(rObject.getPageNum());
        int objectType = rObject.getObjType();
        List<ElectricSignData> mDataList = null;// 创建电子签名需要的数据
        switch (objectType) {
            case 0:
            case 1:// 图片
                // Both branches make the same call, so the encoding type does not change the
                // branch taken; it is just passed through to exportImageSigns.
                if (enCodingType != 1) {
                    mDataList = SignDataConverter.exportImageSigns(rObject, mPDFPage, path, enCodingType);
                } else {
                    mDataList = SignDataConverter.exportImageSigns(rObject, mPDFPage, path, enCodingType);
                }
                break;
            case 2:// 文字
                if (enCodingType != 1) {
                    mDataList = SignDataConverter.exportTextSigns(rObject, mPDFPage, path);
                }
                break;
            case 3:// 手写签字
                if (enCodingType != 1) {
                    mDataList = SignDataConverter.exportQuillSigns(rObject, mPDFPage, path);
                }
                break;
            case 5:// 跨页印章不返回任何数据，需要进一步做处理
                break;
        }
        return mDataList;
    }

    /**
     * 封版操作
     *
     * @param dbHelper 数据库操作
     * @param fileIds  待操作文件集合
     * @param callback 回调
     */
    private static void solidFile(List<String> fileIds, List<String> savePathList, WSProgressCallBack callback, SignDbHelper dbHelper) {
        // Burns each file's stored records into the PDF as page content. For every page it gathers
        // images, text and strokes and then draws them; riding-seal slices are drawn after all
        // pages. The callback reports success only after every file is saved. An exception at any
        // point reports -7, and files already saved stay saved.
        try {
            for (int index = 0; index < fileIds.size(); index++) {
                String fileId = fileIds.get(index);
                SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(dbHelper, fileId, AppConfig.signUser.getUserId());
                String filePath = null;
                boolean isCompared = false;
                // A non-empty savePathList sends output to separate files and keeps the local
                // records. Without it the local file is overwritten, and afterwards the signer's
                // records and file row are deleted.
                if (savePathList != null && savePathList.size() > 0) {
                    isCompared = true;
                    filePath = savePathList.get(index);
                } else {
                    filePath = fileInfo.getLocalFilePath();
                }
                // fileInfo is not null-checked, so an unknown id raises an exception here that
                // ends the loop with the -7 result.
                Document document = Document.openDocument(fileInfo.getLocalFilePath());
                int page = document.countPages();
                List<SignObjectRecord> rideObjList = new ArrayList<SignObjectRecord>();
                for (int m = 0; m < page; m++) {
                    // Records are fetched per page index, so each page receives only its own
                    // marks. Riding seals are set aside in rideObjList to be drawn after the page
                    // loop.
                    List<SignObjectRecord> list = SignObjectDao.queryObjectsByPage(dbHelper, fileId, AppConfig.signUser.getUserId(), m);
                    LinkedList<FountainPenStroke> penList = new LinkedList<FountainPenStroke>();//每页手写数据
                    List<Image2Json> imgList = new LinkedList<Image2Json>();//每页印章数据
                    List<Text2Json> textList = new LinkedList<Text2Json>();//每页文字数据

                    Page pdfPage = document.loadPage(m);// 获取当前页
                    OUTER:
                    for (SignObjectRecord room : list) {
                        if (room.getObjType() == 5) {// 收集所有跨页印章
                            rideObjList.add(room);
                            continue OUTER;
                        }
                        switch (room.getObjType()) {
                            case 0:
                            case 1:
                                // Types 0 and 1 both parse as image lists and receive the page's
                                // PDF height, which addImageToPage below also receives.
                                imgList.addAll(SignDataConverter.parseImageJsons(room, pdfPage.getPdfHeight()));
                                break;
                            case 2:
                                textList.addAll(SignDataConverter.readTextJsons(room));
                                break;
                            case 3:
                                List<FountainPenStroke> argsList = SignDataConverter.loadQuillNotes(room, pdfPage);
                                penList.addAll(argsList);
                                break;
                            default:
                                break;
                        }
                    }
                    if (imgList.size() > 0) {// 印章图片处理
                        for (Image2Json room : imgList) {
                            // Image entries of type 4 are drawn as strokes; every other image type
                            // is placed as an image.
                            if (room.getImageType() == 4) {
                                SignDataConverter.addStrokesToPage(document, m, room);
                            } else {
                                SignDataConverter.addImageToPage(document, m, room, pdfPage.getPdfHeight());
                            }
                        }
                    }
                    if (textList.size() > 0) {// 签名文字
                        for (Text2Json room : textList) {
                            SignDataConverter.addTextToPage(document, m, room);
                        }
                    }
                    // All quill strokes of the page are added in one call, after that page's
                    // images and text.
                    if (penList.size() > 0) {// 签名手绘数据
                        SignDataConverter.addQuillPaths(document, m, penList, pdfPage);
                    }
                    pdfPage.destroy();
                }
                if (rideObjList.size() > 0) {// 有跨页数据
                    for (SignObjectRecord room : rideObjList) {// 按需处理每张印章
                        RidingSeal2Json objJson = JSONObject.parseObject(room.getContent(), RidingSeal2Json.class);
                        List<Image2Json> sJsonList = objJson.getSliceImgList();
                        // Slice m is drawn on page m for every page, so each riding seal must hold
                        // at least as many slices as the document has pages.
                        for (int m = 0; m < page; m++) {// 对每张印章进行逐页处理
                            Page pdfPage = document.loadPage(m);// 获取当前页
                            SignDataConverter.addImageToPage(document, m, sJsonList.get(m), pdfPage.getPdfHeight());
                            pdfPage.destroy();
                        }
                    }
                }
                // The save uses the incremental option. When a savePathList entry is given, the
                // target differs from the file that was opened.
                document.save(filePath, "compress,compress-images,compress-fonts,incremental");
                document.destroy();
                if (!isCompared) {
                    //删除所有的签批记录
                    SignObjectDao.deleteObjectsBySignerFile(dbHelper, fileId, AppConfig.signUser.getUserId());
                    SignObjectDao.deleteSignFileInfo(dbHelper, fileId, AppConfig.signUser.getUserId());
                }
            }
            callback.result(true, new WSResult(0,"success",null));
        } catch (Exception e) {
            callback.result(false, new WSResult(-7,"保存失败"));
            return;
        }
    }

    /**
     * 获取印章模板列表
     *
     * @param sealType   类型 1 个人章  2 公共章  其它 全部
     * @param pageNum    页码
     * @param pageSize   每页数量
     * @param callback   回调
     */
    public static void getSealTemplateList(int sealType, String pageNum, String pageSize, WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        // Sets AppConfig.sealTemplateDir to the signer's seal folder and creates it, so the
        // response handler below builds its paths inside that folder.
        initSealDir();
        ResponseCallback mCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("SDKO", String.valueOf(e.getMessage()));
                callback.result(false, new WSResult(-3,"服务器出错:" + e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", response);
                ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                if (ret == null || ret.getCode() != 0) {
                    callback.result(false, new WSResult(-3,"服务器出错"));
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(ret.getData().toString());
                JSONArray jsonArray = null;
                //sealType 1 个人印章 2 公共章  其它 全部印章
                if (sealType == 1) {
                    jsonArray = jsonObject.getJSONArray("persionStampTmpls");
                } else if (sealType == 2) {
                    jsonArray = jsonObject.getJSONArray("teamStampTmpls");
                } else {
                    // For any other type the personal list is taken first and the team list
                    // appended to it. When there is no personal list, the team list is used alone.
                    jsonArray = jsonObject.getJSONArray("persionStampTmpls");
                    if (jsonArray == null) {
                        jsonArray = jsonObject.getJSONArray("teamStampTmpls");
                    } else {
                        jsonArray.addAll(jsonObject.getJSONArray("teamStampTmpls"));
                    }
                }
                // Having no list at all counts as success with null data.
                if (jsonArray == null) {
                    callback.result(true, new WSResult(0,null,null));
                    return;
                }
                List<String> oldList = new ArrayList<String>(jsonArray.size());
                List<String> newList = new ArrayList<String>(jsonArray.size());
                final List<LocalSealTemplate> finalSignTemplateList = new ArrayList<LocalSealTemplate>(jsonArray.size());
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Each template is cached as its tmplId plus .png in the seal folder.
                    // isInsideDir drops any id whose path would resolve outside that folder, such
                    // as one containing "../".
                    String path = AppConfig.sealTemplateDir + "/" + obj.getString("tmplId") + ".png";
                    if (!isInsideDir(AppConfig.sealTemplateDir, path)) {
                        continue;
                    }

                    LocalSealTemplate tmp = new LocalSealTemplate(obj, path);
                    finalSignTemplateList.add(tmp);
                    File file = new File(path);
                    // Only missing images are downloaded. The template list holds cached and new
                    // entries alike and is reported only after every download succeeds; one failed
                    // download reports -2 for the whole list.
                    if (!file.exists()) {
                        oldList.add(obj.getString("imgUrl"));
                        String newPath = AppConfig.sealTemplateDir + "/" + obj.getString("tmplId") + ".png";
                        newList.add(newPath);
                    }
                }
                if (oldList.size() > 0) {
                    SignFileDownloader.downloadAll(oldList, newList, null, new WSProgressCallBack() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void result(boolean isSuccess, WSResult result) {
                            Log.e("SDKO", "批量下载结果：" + isSuccess + "：" + result.toString());
                            if (!isSuccess) {
                                callback.result(false, new WSResult(-2,"印章加载失败"));
                                return;
                            }
                            callback.result(true, new WSResult(0,null,finalSignTemplateList));
                        }
                    });
                } else {
                    // With nothing to download, an empty template list is reported as null data
                    // rather than an empty list.
                    if (finalSignTemplateList.isEmpty()) {
                        callback.result(true, new WSResult(0, null, null));
                    } else {
                        callback.result(true, new WSResult(0, null, finalSignTemplateList));
                    }
                }
            }
        };
        SignUploader.getSealTemplateList(AppConfig.signUser.getUserId(), sealType, pageNum, pageSize, mCallback);
    }

    /**
     * 获取手写签名模板列表
     *
     * @param callback 回调
     */
    public static void getSignTemplateList(WSCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        // Sets AppConfig.signTemplateDir to the signer's signature folder and creates it before
        // the request.
        initSignDir();
        ResponseCallback mCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("SDKO", String.valueOf(e.getMessage()));
                callback.result(false, new WSResult(-3,"服务器出错:" + e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", response);
                ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                if (ret == null || ret.getCode() != 0) {
                    callback.result(false, new WSResult(-3,"服务器出错"));
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(ret.getData().toString());
                // A missing signTmplList is treated as empty, which then ends in success with null
                // data.
                JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("signTmplList"));
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                // Capacity is doubled because each template may need two downloads: its image and
                // its path file.
                List<String> oldList = new ArrayList<String>(jsonArray.size() * 2);
                List<String> newList = new ArrayList<String>(jsonArray.size() * 2);
                final List<UserSignTemplate> finalSignTemplateList = new ArrayList<UserSignTemplate>(jsonArray.size());
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String tmplId = obj.getString("tmplId");
                    String path = AppConfig.signTemplateDir + "/" + tmplId + ".png";
                    // Both the .png and the .txt path must stay inside the signature folder, or
                    // the template is skipped entirely.
                    if (!isInsideDir(AppConfig.signTemplateDir, path)
                            || !isInsideDir(AppConfig.signTemplateDir, AppConfig.signTemplateDir + "/" + tmplId + ".txt")) {
                        continue;
                    }

                    File file = new File(path);
                    if (!file.exists()) {
                        oldList.add(obj.getString("imgUrl"));
                        String newPath = AppConfig.signTemplateDir + "/" + tmplId + ".png";
                        newList.add(newPath);
                    }

                    File file2 = new File(AppConfig.signTemplateDir + "/" + tmplId + ".txt");
                    if (!file2.exists()) {
                        // The .txt file comes from pathUrl and the image from imgUrl. oldList and
                        // newList stay index-aligned as source and target pairs for downloadAll.
                        oldList.add(obj.getString("pathUrl"));
                        String newPath = AppConfig.signTemplateDir + "/" + tmplId + ".txt";
                        newList.add(newPath);
                    }

                    // Every template is listed with both local paths even when its files are still
                    // being downloaded; the list reaches the caller only after all downloads
                    // succeed.
                    UserSignTemplate tmp = new UserSignTemplate(obj, AppConfig.signTemplateDir + "/" + tmplId + ".png", AppConfig.signTemplateDir + "/" + tmplId + ".txt");
                    finalSignTemplateList.add(tmp);
                }
                if (oldList.size() > 0) {
                    SignFileDownloader.downloadAll(oldList, newList, null, new WSProgressCallBack() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void result(boolean isSuccess, WSResult result) {
                            Log.e("SDKO", "批量下载结果：" + isSuccess + "：" + result.toString());
                            if (!isSuccess) {
                                callback.result(false, new WSResult(-2,"签名模板加载失败"));
                                return;
                            }
                            callback.result(true, new WSResult(0,null,finalSignTemplateList));
                        }
                    });
                } else {
                    if (finalSignTemplateList.isEmpty()) {
                        callback.result(true, new WSResult(0, null, null));
                    } else {
                        callback.result(true, new WSResult(0, null, finalSignTemplateList));
                    }
                }
            }
        };
        SignUploader.getSignTemplateList(mCallback);
    }

    /**
     * 删除手写章
     *
     * @param signTmplIds 章集合
     * @param callback    回调
     */
    public static void deleteSignTemplate(final List<String> signTmplIds, final WSCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (signTmplIds == null || signTmplIds.size() == 0) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        initSignDir();
        StringBuilder builder = new StringBuilder();
        // Ids are joined with a trailing comma, so [a, b] becomes "a,b,".
        for (String tmplId : signTmplIds) {
            builder.append(tmplId + ",");
        }
        ResponseCallback mCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                callback.result(false, new WSResult(-3,"服务器出错:" + e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", response);
                ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                if (ret == null || ret.getCode() != 0) {
                    // A server failure here carries code 0 with a false flag, so callers must test
                    // the flag rather than the code.
                    callback.result(false, new WSResult(0,"服务器错误"));
                    return;
                }

                // Local files are removed only after the server confirms. Ids whose paths would
                // leave the signature folder are left alone, and both the .txt and the .png are
                // deleted when present.
                for (int i = 0; i < signTmplIds.size(); i++) {
                    String str = signTmplIds.get(i);
                    if (!isInsideDir(AppConfig.signTemplateDir, AppConfig.signTemplateDir + "/" + str + ".txt")
                            || !isInsideDir(AppConfig.signTemplateDir, AppConfig.signTemplateDir + "/" + str + ".png")) {
                        continue;
                    }
                    File txt = new File(AppConfig.signTemplateDir + "/" + str + ".txt");
                    if (txt.exists()) {
                        txt.delete();
                    }
                    File png = new File(AppConfig.signTemplateDir + "/" + str + ".png");
                    if (png.exists()) {
                        png.delete();
                    }
                }
                callback.result(true, new WSResult(0,null,null));
            }
        };
        SignUploader.deleteSignTemplate(builder.toString(), mCallback);
    }

    /**
     * 删除印章模板
     *
     * @param sealTmplIds 章集合
     * @param sealType    章类型
     * @param callback    回调
     */
    public static void deleteSealTemplate(final List<String> sealTmplIds, int sealType, String sealTmplType, String licenseId, WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (sealTmplIds == null || sealTmplIds.size() == 0) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        initSealDir();
        StringBuilder builder = new StringBuilder();
        for (String tmplId : sealTmplIds) {
            builder.append(tmplId + ",");
        }
        ResponseCallback mCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("SDKO", String.valueOf(e.getMessage()));
                callback.result(false, new WSResult(-3,"服务器出错:" + e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", response);
                ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                if (ret == null || ret.getCode() != 0) {
                    callback.result(false, new WSResult(-3,"服务器出错"));
                    return;
                }
                // Only the cached image is removed, since seal templates are stored as a single
                // .png. The server's data is passed back to the caller.
                for (int i = 0; i < sealTmplIds.size(); i++) {
                    String str = sealTmplIds.get(i);
                    if (!isInsideDir(AppConfig.sealTemplateDir, AppConfig.sealTemplateDir + "/" + str + ".png")) {
                        continue;
                    }
                    File png = new File(AppConfig.sealTemplateDir + "/" + str + ".png");
                    if (png.exists()) {
                        png.delete();
                    }
                }
                callback.result(true, new WSResult(0,null,ret.getData()));
            }
        };
        SignUploader.deleteSealTemplate(builder.toString(), AppConfig.signUser.getUserId(), sealType, sealTmplType, licenseId, mCallback);
    }

    /**
     * 添加印章模板
     *
     * @param sealImgPath  本地印章图片路径
     * @param sealName     印章名称
     * @param sealTmplType 类型
     * @param width        宽度
     * @param height       高度
     * @param licenseId    授权id
     * @param remark       备注
     * @param callback     回调
     */
    public static void addSealTemplate(String sealImgPath, final String sealName, int sealTmplType, int width, int height, final String licenseId, String remark, final WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }

        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }

        // When the image cannot be decoded, no request is sent and the callback is not called at
        // all.
        Bitmap bitmap = BitmapUtils.decodeScaledFile(sealImgPath);
        if (bitmap == null) {
            return;
        }
        initSealDir();
        ResponseCallback mCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("SDKO", String.valueOf(e.getMessage()));
                callback.result(false, new WSResult(-3,"服务器出错:" + e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", response);
                ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                if (ret == null || ret.getCode() != 0) {
                    callback.result(false, new WSResult(-3,"服务器出错"));
                    return;
                }
                callback.result(true, new WSResult(0,null,ret.getData()));
            }
        };
        // The decoded bitmap, not the file itself, is uploaded, along with the requested width and
        // height.
        SignUploader.addSealTemplate(bitmap, sealName, sealTmplType, width, height, licenseId, remark, mCallback);
    }

    /**
     * 修改印章模板顺序
     *
     * @param sealTmplId   印章模板id
     * @param licenseId    授权id
     * @param sealTmplType 印章模板类型
     * @param nextId       后一个模板id
     * @param preId        前一个模板id
     * @param callback     回调
     */
    public static void changeSealTemplateIndex(String sealTmplId, String licenseId, int sealTmplType, String nextId, String preId, WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }

        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        // licenseId is required here. nextId and preId are passed through unchecked, so either may
        // be null or empty.
        if (TextUtils.isEmpty(licenseId)) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        initSealDir();
        ResponseCallback mCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("SDKO", String.valueOf(e.getMessage()));
                callback.result(false, new WSResult(-3,"服务器出错:" + e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", response);
                ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                if (ret == null || ret.getCode() != 0) {
                    callback.result(false, new WSResult(-3,"服务器出错"));
                    return;
                }
                callback.result(true, new WSResult(0,null,ret.getData()));
            }
        };
        SignUploader.changeSealTemplateIndex(AppConfig.signUser.getUserId(), sealTmplType, sealTmplId, licenseId, nextId, preId, mCallback);
    }

    /**
     * 修改手写签名顺序
     *
     * @param signTmplId 签名模板id
     * @param positionId 位置id
     * @param callback   回调
     */
    public static void changeSignTemplateIndex(String signTmplId, String positionId, WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }

        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }

        // positionId is required. signTmplId is passed through unchecked.
        if (TextUtils.isEmpty(positionId)) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        initSignDir();
        ResponseCallback mCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("SDKO", String.valueOf(e.getMessage()));
                callback.result(false, new WSResult(-3,"服务器出错:" + e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", response);
                ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                if (ret == null || ret.getCode() != 0) {
                    callback.result(false, new WSResult(-3,"服务器出错"));
                    return;
                }
                callback.result(true, new WSResult(0,null,ret.getData()));
            }
        };
        SignUploader.changeSignTemplateIndex(signTmplId, positionId, mCallback);
    }

    /**
     * 添加手写签名模板
     *
     * @param base64String 模板参数JSON，包含signSnap字段
     * @param callback     回调
     */
    public static void addSignTemplate(String base64String, final WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }

        if (TextUtils.isEmpty(base64String)) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        initSignDir();
        // The input is a JSON object. signSnap is taken out and sent separately, and the remaining
        // fields are re-serialized as the parameter string. Malformed JSON throws from parseObject
        // instead of reaching the callback.
        JSONObject params = JSONObject.parseObject(base64String);
        String signSnap = params.getString("signSnap");
        params.remove("signSnap");
        String paramsString = JSONObject.toJSONString(params);
        ResponseCallback mCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("SDKO", String.valueOf(e.getMessage()));
                callback.result(false, new WSResult(-3,"服务器出错:" + e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", response);
                ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                if (ret == null || ret.getCode() != 0) {
                    callback.result(false, new WSResult(-3,"服务器出错"));
                    return;
                }
                callback.result(true, new WSResult(0,null,ret.getData()));
            }
        };
        SignUploader.addSignTemplate(paramsString, signSnap, mCallback);
    }

    /**
     * 复制文件
     *
     * @param context  上下文
     * @param fileId   fileId
     * @param callback 回调
     */
    public static void copyRemoteFile(Context context, String fileId, final WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5, "授权错误"));
            return;
        }

        // Unlike most methods here, this needs no signer, only authorization and a non-empty file
        // id. The server's data is returned unchanged on success.
        if (TextUtils.isEmpty(fileId)) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }

        ResponseCallback callback2 = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("SDKO", String.valueOf(e.getMessage()));
                callback.result(false, new WSResult(-3, "服务器出错:" + e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", response);
                ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                if (ret == null || ret.getCode() != 0) {
                    callback.result(false, new WSResult(-3, "服务器出错"));
                    return;
                }
                callback.result(true, new WSResult(0, null, ret.getData()));
            }
        };

        SignUploader.copyRemoteFile(fileId, callback2);
    }

    /**
     * 删除本地团队章
     *
     * @param context             上下文
     * @param fileId              文件id
     * @param deleteSealIdList    待删除的印章id
     */
    public static void deleteLocalTeamSeal(Context context, String fileId, List<String> deleteSealIdList) {
        // Within each image record, only team-seal entries whose sealId is in the list are
        // removed; all other images stay. A record left empty is deleted, and otherwise its
        // content is rewritten.
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            return;
        }
        if (AppConfig.dbName == null) {
            return;
        }
        SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        List<SignObjectRecord> signList = SignObjectDao.queryActiveObjects(dbHelper, fileId, AppConfig.signUser.getUserId());
        if (signList.size() > 0) {
            for (SignObjectRecord record : signList) {
                // 检测普通印章
                if (record.getObjType() == 1) {
                    List<Image2Json> mInfoList = JSONArray.parseArray(record.getContent(), Image2Json.class);

                    List<Image2Json> finalInfoList = new ArrayList<Image2Json>(16);
                    for (Image2Json tmpInfo : mInfoList) {
                        if (tmpInfo.getImageType() != 2) {// 非公共章保留
                            continue;
                        }
                        if (deleteSealIdList.contains(tmpInfo.getSealId())) {// sealId数据包含在指定要删除的列表中
                            finalInfoList.add(tmpInfo);
                        }
                    }
                    // removeAll works here because the removed objects are the same instances
                    // taken from mInfoList, so identity equality is enough to match them.
                    mInfoList.removeAll(finalInfoList);// 剔除要删除的数据
                    if (mInfoList.size() == 0) {// 全删除，本条数据无效
                        SignObjectDao.deleteCacheObject(dbHelper, record);
                        continue;
                    }
                    record.setContent(JSONObject.toJSONString(mInfoList));
                    SignObjectDao.updateCacheContent(dbHelper, record);
                } else if (record.getObjType() == 5) {// 跨页
                    // A riding seal is deleted as a whole when it has a team id and its sealId is
                    // listed. Personal riding seals are never touched.
                    RidingSeal2Json riding2Json = JSONObject.parseObject(record.getContent(), RidingSeal2Json.class);
                    if (TextUtils.isEmpty(riding2Json.getTeamId())) {
                        continue;
                    }
                    if (deleteSealIdList.contains(riding2Json.getSealId())) {// sealId
                        SignObjectDao.deleteCacheObject(dbHelper, record);
                    }
                }
            }
        }
    }

    /**
     * 删除本地全部团队章
     *
     * @param context             上下文
     * @param fileId              文件id
     */
    public static void deleteLocalTeamSeal(Context context, String fileId) {
        // Removes every team seal whatever its id. Team-seal images are stripped from image
        // records, records left empty are deleted, and every riding seal with a team id is
        // deleted.
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            return;
        }
        if (AppConfig.dbName == null) {
            return;
        }
        SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        List<SignObjectRecord> signList = SignObjectDao.queryActiveObjects(dbHelper, fileId, AppConfig.signUser.getUserId());
        if (signList.size() > 0) {
            for (SignObjectRecord record : signList) {
                if (record.getObjType() == 1) {
                    List<Image2Json> mInfoList = JSONArray.parseArray(record.getContent(), Image2Json.class);
                    List<Image2Json> finalInfoList = new ArrayList<Image2Json>(16);
                    for (Image2Json tmpInfo : mInfoList) {
                        if (tmpInfo.getImageType() == 2) {
                            finalInfoList.add(tmpInfo);
                        }
                    }
                    mInfoList.removeAll(finalInfoList);// 剔除公共章数据
                    if (mInfoList.size() == 0) {// 全删除，本条数据无效
                        SignObjectDao.deleteCacheObject(dbHelper, record);
                        continue;
                    }
                    record.setContent(JSONObject.toJSONString(mInfoList));
                    SignObjectDao.updateCacheContent(dbHelper, record);
                } else if (record.getObjType() == 5) {// 跨页
                    RidingSeal2Json riding2Json = JSONObject.parseObject(record.getContent(), RidingSeal2Json.class);
                    if (!TextUtils.isEmpty(riding2Json.getTeamId())) {
                        SignObjectDao.deleteCacheObject(dbHelper, record);
                    }
                }
            }
        }
    }

    /**
     * 删除服务器公共章
     *
     * @param context             上下文
     * @param fileIds             fileId集合
     * @param deleteSealIdList    团队印章Id集合
     * @param diffType            文件类型标识
     * @param callback            回调
     */
    public static void deleteRemoteTeamSeal(Context context, final List<String> fileIds, final List<List<String>> deleteSealIdList, boolean diffType, final WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (AppConfig.dbName == null) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (fileIds == null || deleteSealIdList == null) {// 参数错误
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        if (fileIds.size() == 0 || deleteSealIdList.size() == 0) {
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        SignDbHelper dbHelper = new SignDbHelper(context, AppConfig.dbName);
        // Both lists must be non-null and non-empty. The nested seal-id list and diffType go to
        // SignBatchSync unchanged, and only its success flag and message come back.
        SignBatchSync.deleteSignInfos(dbHelper, fileIds, deleteSealIdList, diffType, new WSProgressCallBack() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void result(boolean isSuccess, WSResult result) {
                if (isSuccess) {
                    callback.result(true, new WSResult(0,"success",null));
                } else {
                    callback.result(false, new WSResult(-3,result.getMessage()));
                }
            }
        });
    }

    /**
     * 设置跨页章显示监听
     *
     * @param stausListener 回调
     */
    public static void setShowRidingSealListener(ShowRidingSealListener stausListener) {
        // Uses WSAuthManager's flag; the listener is stored globally in AppConfig and replaces any
        // earlier one.
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            return;
        }
        AppConfig.showRidingSealListener = stausListener;
    }

    /**
     * 获取文档页数
     *
     * @param file 打开文件的路径
     * @return 文档页数
     */
    public static int getFilePageCount(String file) {
        // Gated by the library flag rather than WSAuthManager. It returns 0 while locked, -1 for
        // any password-protected file, and the page count otherwise.
        if (!permissionAccessFlag) {// 未授权
            return 0;
        }
        Document document = Document.openDocument(file);
        if (document.needsPassword()) {
            document.destroy();
            return -1;
        }
        int pageCount = document.countPages();
        document.destroy();
        return pageCount;
    }

    /**
     * 获取已同步文件的页数
     *
     * @param context  上下文
     * @param fileId   文件id
     * @param password 文件密码
     * @return 文档页数
     */
    public static int getSyncFilePageCount(Context context, String fileId, String password) {
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            return 0;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            return 0;
        }
        // When the stored page total is non-zero, the real count is read from the local file with
        // the password. That can give -1 for a wrong password, or 0 when there is no local path. A
        // stored total of 0 or an unknown id gives 0.
        SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(new SignDbHelper(context, AppConfig.dbName), fileId, AppConfig.signUser.getUserId());
        if (fileInfo != null && fileInfo.getPageTotal() != 0) {
            if (fileInfo.getLocalFilePath() != null) {
                return getFilePageCount(fileInfo.getLocalFilePath(), password);
            }
            return 0;
        }
        return fileInfo == null ? 0 : fileInfo.getPageTotal();
    }


    // 按像素数与dpi换算印章在PDF中的尺寸
    public static float calculateSealSizeInPdf(float pixelCount, int dpi) {
        // The pixel count cancels out: sealSize is pixelCount*25.4/72, so the result is
        // dpi*72/25.4. For example, 100 pixels at 300 dpi gives sealSize 35.28 and a result of
        // about 850.4. A pixel count of 0 makes sealSize 0 and the result NaN.
        float sealSize = (float) (pixelCount * 25.4 / 72.0);
        float sealSizeInPdf = pixelCount * ((float) dpi / sealSize);
        return sealSizeInPdf;
    }

    public static String getWaterMarkText() {
        return waterMarkText;
    }

    public static void setWaterMarkText(String waterMarkText) {
        WellSign.waterMarkText = waterMarkText;
    }

    /**
     * Reports the library flag, which is separate from the WSAuthManager flag checked by most
     * static methods here.
     */
    public static boolean isPermissionGranted() {
        return permissionAccessFlag;
    }

    /**
     * 图片转PDF
     *
     * @param srcImageList 图片路径数组
     * @return 操作结果
     */
    public static boolean image2PDF(String filePath, List<String> srcImageList) {
        // Requires unlockCode rather than the library flag. Each source image is compressed to a
        // temporary JPEG named by the current time in external storage, and the returned bitmap
        // sets the page box, so one pixel becomes one PDF unit. The temp files are deleted in
        // finally whether or not the save succeeds.
        if (unlockCode == null)
            return false;
        List<String> tmpImagePathList = new ArrayList<>(srcImageList.size());

        try {
            PDFDocument document = new PDFDocument();
            for (int i = 0; i < srcImageList.size(); i++) {

                String srcImagePath = srcImageList.get(i);
                String tmpImagePath = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg";

                Bitmap bitmap = BitmapUtils.compressImage(srcImagePath, 1024 * 1152, tmpImagePath);
                tmpImagePathList.add(tmpImagePath);
                Rect mediabox = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                document.createPage(mediabox, 0, i, 1);
                document.addImageRaw(mediabox, i, 1, 0, new AndroidImage(bitmap, null), 1);
            }
            document.save(filePath, "compress,compress-images,compress-fonts");
            document.destroy();
        } catch (Exception e) {
            return false;
        } finally {
            for (String tmpImagePath : tmpImagePathList) {
                FileUtil2.deleteFile(tmpImagePath);
            }
        }
        return true;
    }

    /**
     * bitmap转PDF
     *
     * @param srcImageList 待转化bitmap集合数组
     * @return 操作结果
     */
    public static boolean bitmap2PDF(String filePath, List<Bitmap> srcImageList) {
        // Follows the same flow as image2PDF but starts from in-memory bitmaps and passes a
        // smaller size limit to compressBitmap. Any exception returns false after the temp files
        // are deleted.
        if (unlockCode == null)
            return false;
        List<String> tmpImagePathList = new ArrayList<>(srcImageList.size());

        try {
            PDFDocument document = new PDFDocument();
            for (int i = 0; i < srcImageList.size(); i++) {
                Bitmap srcbitmap = srcImageList.get(i);

                String tmpImagePath = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg";
                Bitmap bitmap = BitmapUtils.compressBitmap(srcbitmap, 1024 * 256, tmpImagePath);
                tmpImagePathList.add(tmpImagePath);

                Rect mediabox = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                document.createPage(mediabox, 0, i, 1);
                document.addImageRaw(mediabox, i, 1, 0, new AndroidImage(bitmap, null), 1);
            }
            document.save(filePath, "compress,compress-images,compress-fonts");
            document.destroy();
        } catch (Exception e) {
            return false;
        } finally {
            for (String tmpImagePath : tmpImagePathList) {
                FileUtil2.deleteFile(tmpImagePath);
            }
        }
        return true;
    }

    private static boolean isInsideDir(String baseDir, String path) {
        // Resolves both paths canonically, so "..", "." and links are followed before the
        // comparison. The base-plus-separator prefix rejects the base itself and sibling folders
        // that share its prefix: with base /a/seal, /a/sealx/1.png is rejected and /a/seal/1.png
        // accepted. An IOException counts as outside.
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static void initSealDir() {
        // Requires AppConfig.signUser. The folder is rebuilt on every call, so after the signer
        // changes, later template files go to the new signer's folder.
        AppConfig.sealTemplateDir = AppConfig.rootDir + "/" + AppConfig.signUser.getUserId() + "/addsealdata";
        File file = new File(AppConfig.sealTemplateDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private static void initSignDir() {
        // Same scheme as initSealDir, but for the signer's signature-template folder.
        AppConfig.signTemplateDir = AppConfig.rootDir + "/" + AppConfig.signUser.getUserId() + "/addsigndata";
        File file = new File(AppConfig.signTemplateDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 设置手写输入手写笔参数
     *
     * @param penArray 手写笔参数
     */
    @SuppressWarnings("WeakerAccess")
    public static void setAddSignPenThickArray(float[] penArray) {
        // Only an array of exactly ten thicknesses is accepted; anything else is ignored without
        // error. The array is stored as given, so later changes by the caller show through.
        if (penArray == null || penArray.length != 10) {
            return;
        }

        AppConfig.penThickArray = penArray;
    }

    /**
     * 设置笔迹粗细偏移量
     *
     * @param offset 偏移量，不小于第一档粗细的负值
     */
    public static void setPenThickOffset(float offset) {
        // The offset may not push the first thickness below zero. With a first entry of 2.0, an
        // offset of -2.0 is accepted and -2.5 ignored.
        if (offset < -AppConfig.penThickArray[0]) {
            return;
        }
        AppConfig.penThickOffset = offset;
    }

    public static void enableDescreaseSampling(boolean enable) {
        AppConfig.decreaseSampling = enable;
    }

    public static void setHQFileProvider(String fileProvider) {
        AppConfig.fileProvider = fileProvider;
    }

    public static void setHqSignerInfo(String userId, String userName, String desc) {
        // Replaces the signer object. Most methods here require it, and database queries and
        // template folders are scoped to its user id.
        AppConfig.signUser = new SignUser(userId, userName, desc);
    }

    public static void setHqSignerInfo(String userName, String desc) {
        // Updates the name and description in place, and only when a signer already exists; the
        // user id is kept.
        SignUser signUser = AppConfig.signUser;
        if (signUser != null) {
            signUser.setUserName(userName);
            AppConfig.signUser.setDesc(desc);
        }
    }

    public static void setSolidTextFontPath(String fontPath) {
        AppConfig.solidTextFontPath = fontPath;
    }

    public static void setTeamSealStatus(Context context, int status, int type) {
        // Stores the context in AppConfig along with the status and type, so it stays referenced
        // until it is replaced.
        AppConfig.teamSealContext = context;
        AppConfig.teamSealStatus = status;
        AppConfig.teamSealType = type;
    }

    public static void setTextColorList(List<Integer> colorList) {
        // Replaces the whole color list. A null list, or a locked library, leaves the current list
        // unchanged.
        if (!permissionAccessFlag) {
            return;
        }
        if (colorList == null) {
            return;
        }
        AppConfig.textColors.clear();
        AppConfig.textColors.addAll(colorList);
    }

    public static void setTimestampStyle(List<String> styleList) {
        // Replaces the whole timestamp style list under the same rules as setTextColorList.
        if (!permissionAccessFlag) {
            return;
        }
        if (styleList == null) {
            return;
        }
        AppConfig.timestampStyles.clear();
        AppConfig.timestampStyles.addAll(styleList);
    }

    /**
     * 设置自动保存的笔画数，最少为5
     *
     * @param strokeNum 笔画数
     */
    public static void triggerAutoStoreStrokeNum(int strokeNum) {
        // Values below 5 are raised to 5, so 3 becomes 5 and 8 stays 8.
        if (strokeNum < 5) {
            AppConfig.autoStoreStrokeNum = 5;
        } else {
            AppConfig.autoStoreStrokeNum = strokeNum;
        }
    }

    /**
     * SDK授权初始化
     *
     * @param sealInfo  授权信息
     * @param client_id 应用唯一标识
     */
    public static ReturnResult initializeMuSNKey(Context context, String sealInfo, String client_id) {
        // Decodes the license with the client id, decrypts it with the default key and reads the
        // result as Java properties. Each failing check returns its own AUTH_* code, and success
        // returns code 0 with "start~end" as the message. unlockCode is stored and the library
        // initialized only after all checks pass, and any unexpected exception gives
        // AUTH_ERROR_OTHER.
        String dateRange;
        try {
            // 参数校验
            if (StringUtils.isEmpty(sealInfo) || StringUtils.isEmpty(client_id)) {
                return new ReturnResult(AUTH_EMPTY_INFO, "无认证信息");
            }
            // 解析base64 key串
            StringBuilder mSecert = CryptoUtil.decodeKey(sealInfo, client_id);
            // 获取解析得到的key字符串信息

            String mString = null;
            try {
                mString = CryptoUtil.decrypt(mSecert.toString(), CryptoUtil.getDefaultKey());
            } catch (Exception e) {
                e.printStackTrace();
                return new ReturnResult(AUTH_ERROR_KEY, "钥匙串解析错误");
            }
            if (StringUtils.isEmpty(mString)) {
                return new ReturnResult(AUTH_ERROR_KEY, "钥匙串解析错误");
            }

            // 验证解密串是否包含对应验证key字符串
            if (mString.indexOf(sealInfo) < 0)// 验证
            {
                return new ReturnResult(AUTH_ERROR_CODE, "授权码错误");
            }
            String startDate, endDate;
            Properties p = new Properties();
            // Properties.load parses key=value lines, so the fields below are looked up by the key
            // names configured in AppConfig.
            p.load(new StringReader(mString));

            // 校验设备平台
            String deviceType = p.getProperty(AppConfig.deviceTypeKey);
            // The device-type value must contain the character 1 somewhere. A missing property
            // throws here and ends up as AUTH_ERROR_OTHER.
            if (deviceType.indexOf("1") < 0) {
                return new ReturnResult(AUTH_ERROR_DEVICE, "授权设备平台不符");
            }

            // 校验授权日期
            startDate = p.getProperty(AppConfig.startDateKey);
            endDate = p.getProperty(AppConfig.endDateKey);
            if (startDate == null || endDate == null) {
                return new ReturnResult(AUTH_ERROR_DATE, "授权日期错误");
            }
            // Only the end date goes through DateUtil.isExpired; the start date is just echoed in
            // the result.
            if (DateUtil.isExpired(endDate)) {
                return new ReturnResult(AUTH_EXPIRE_DATE, "授权日期过期");
            }
            dateRange = startDate + "~" + endDate;
            // AppName
            String appName = p.getProperty(AppConfig.appNameKey);
            if (TextUtils.isEmpty(appName)) {
                return new ReturnResult(AUTH_ERROR_APP_NAME, "APP名校验错误");
            }
            // 校验APP名
            if (appName.indexOf(DisplayUtils.getAppLabel(context)) < 0 && DisplayUtils.getAppLabel(context).indexOf("SDK演示") < 0) {
                return new ReturnResult(AUTH_ERROR_APP_NAME, "APP名校验错误");
            }
            // 获取校验所需客户端当前包名
            // PackageName
            String pName = p.getProperty(AppConfig.packageNameKey);
            String nPName = DisplayUtils.getPackageName(context);
            // The licensed value only has to contain the current package name, so a value of
            // "com.a.app,com.b.app" accepts package com.b.app.
            if (StringUtils.isEmpty(nPName) || StringUtils.isEmpty(pName) || pName.indexOf(nPName) < 0) {
                return new ReturnResult(AUTH_ERROR_PACKAGE_NAME, "包名校验错误");
            }

            // 获取底层库授权码并初始化
            unlockCode = p.getProperty(AppConfig.unlockCodeKey);
            if (StringUtils.isEmpty(unlockCode)) {
                return new ReturnResult(AUTH_ERROR_SO_CODE, "底层库授权错误");
            }
            initMuPDFLibrary(context);

        } catch (Exception e) {
            return new ReturnResult(AUTH_ERROR_OTHER, "异常错误");
        }
        return new ReturnResult(0, dateRange);
    }

    /**
     * SDK授权初始化
     *
     * @param sealInfo  授权信息
     * @param client_id 应用唯一标识
     */
    public static ReturnResult initializeSNKey(Context context, String sealInfo, String client_id) {
        // Instead of parsing properties, this initializer splits the decrypted text on literal
        // field names and relies on their order: DeviceType before Modules, AppName before
        // PackageName, and PackageName before StartDate. Any exception, including a missing
        // marker, returns -5.
        String dateRange;
        try {
            // 参数校验
            if (StringUtils.isEmpty(sealInfo) || StringUtils.isEmpty(client_id)) {
                System.out.println("无认证信息");
                return new ReturnResult(-1, "无认证信息");
            } else {
                // 解析base64 key串
                StringBuilder mSecert = CryptoUtil.decodeKey(sealInfo, client_id);
                // 获取解析得到的key字符串信息

                String mString = null;
                try {
                    mString = CryptoUtil.decrypt(mSecert.toString(), CryptoUtil.getDefaultKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return new ReturnResult(-5, "加密key解析错误");
                }
                if (StringUtils.isEmpty(mString)) {
                    return new ReturnResult(-5, "加密key解析错误");
                }

                // 验证解密串是否包含对应验证key字符串
                if (mString.indexOf(sealInfo) < 0)// 验证
                {
                    return new ReturnResult(-1, "授权码错误");
                }
                String startDate, endDate;
                // A missing marker leaves the split result without index 1, and the exception
                // becomes -5 in the outer catch.
                String type = mString.split("DeviceType=")[1].split("Modules=")[0].replace("\n", "").replace("\r", "");
                // The device type must be two characters starting with 0 or 1. A second character
                // of 0 allows any screen, 1 is rejected on large screens, and 2 on other screens.
                // For example, "12" fails when the screen is not large and passes when it is.
                if (type.length() != 2) {
                    return new ReturnResult(-8, "设备平台不符");
                }
                if (!type.startsWith("0") && !type.startsWith("1")) {
                    return new ReturnResult(-8, "设备平台不符");
                }
                if (!type.endsWith("0")) {
                    if (DisplayUtils.isLargeScreen(context)) {
                        if (type.endsWith("1")) {
                            return new ReturnResult(-8, "设备平台不符");
                        }
                    } else {
                        if (type.endsWith("2")) {
                            return new ReturnResult(-8, "设备平台不符");
                        }
                    }
                }
                // Start date
                String[] startDates = mString.split("StartDate");
                if (startDates.length < 2) {
                    return new ReturnResult(-1, "授权日期错误");
                }
                // substring(1, 11) skips the character after the field name, normally '=', and
                // takes the next ten characters. A shorter value throws, which gives -5.
                startDate = startDates[1].substring(1, 11);
                // End Date
                String[] endDates = mString.split("EndDate");
                if (endDates.length < 2) {
                    return new ReturnResult(-1, "授权日期错误");
                }
                endDate = endDates[1].substring(1, 11);
                if (DateUtil.isExpired(endDate)) {
                    return new ReturnResult(-1, "授权日期过期");
                }
                dateRange = startDate + "~" + endDate;
                //AppName
                String appName = mString.split("AppName=")[1].split("PackageName=")[0].replace("\n", "").replace("\r", "");

                // The app label must contain the licensed name, the reverse of the containment
                // test in initializeMuSNKey.
                if (DisplayUtils.getAppLabel(context).indexOf(appName) >= 0 || DisplayUtils.getAppLabel(context).indexOf("SDK演示") >= 0) {
                } else {
                    return new ReturnResult(-7, "APP名校验错误");
                }
                // 获取校验所需客户端当前包名
                //PackageName
                String pnmm = mString.split("PackageName=")[1].split("StartDate=")[0].replace("\n", "").replace("\r", "");
                Log.e("pnmm", pnmm);
                String nPName = DisplayUtils.getPackageName(context);
                // Package names must match exactly here, unlike the substring test in
                // initializeMuSNKey.
                if (StringUtils.isEmpty(nPName) || StringUtils.isEmpty(pnmm) || !nPName.equals(pnmm)) {
                    return new ReturnResult(-4, "包名校验错误");
                }

                // 获取底层库授权码并初始化
                String headAllName = AppConfig.unlockCodeKey + "=";
                // Everything after the unlock-code marker becomes unlockCode, including any later
                // lines, because the text is split rather than parsed line by line.
                String[] secondAllName = mString.split(headAllName);
                if (secondAllName.length > 1) {
                    unlockCode = secondAllName[1];
                } else {
                    return new ReturnResult(-6, "OEM授权码错误");
                }
                initMuPDFLibrary(context);
            }
        } catch (Exception e) {
            return new ReturnResult(-5, "加密key解析错误");
        }
        return new ReturnResult(0, dateRange);
    }

    /**
     * SDK授权初始化
     *
     * @param context    上下文
     * @param key        加密串
     * @param type       调用类型，1 时校验版本号，否则校验clientId
     * @param clientId   应用唯一标识
     */
    public static ReturnResult descriptOEMKey(Context context, String key, int type, String clientId) {
        // 参数校验
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(clientId)) {
            // Gets a key from the input with getAesKey, extracts the data part with getDataKey,
            // decrypts it and parses the key=value lines. It checks device type, dates, app name,
            // package name, and then either the version (type 1) or the client id before storing
            // unlockCode. Unlike the other initializers there is no catch-all, so an exception
            // from a helper reaches the caller.
            return new ReturnResult(-1, "无认证信息");
        }
        String randomDes = CryptoUtil.getAesKey(key, type);
        if (StringUtils.isEmpty(randomDes)) {
            return new ReturnResult(-5, "加密key解析错误");
        }
        String mKey = CryptoUtil.getDataKey(key);
        if (StringUtils.isEmpty(mKey)) {
            return new ReturnResult(-5, "加密key解析错误");
        }
        // 解密得到secret数据
        String mSecret = null;
        try {
            mSecret = CryptoUtil.decrypt(mKey, randomDes);
        } catch (Exception e) {
            e.printStackTrace();
            return new ReturnResult(-5, "加密key解析错误");
        }
        if (StringUtils.isEmpty(mSecret)) {
            return new ReturnResult(-5, "加密key解析错误");
        }
        // Text without any line of the exact form key=value gives an empty map and code -9.
        Map<String, String> mSecretInfe = getSecretInfoResult(mSecret);
        if (mSecretInfe.size() == 0) {
            return new ReturnResult(-9, "解析数据错误");
        }
        // 校验设备平台
        String deviceType = mSecretInfe.get("DeviceType");
        // Same two-character device-type rules as initializeSNKey, but a missing value is rejected
        // with -8 instead of throwing.
        if (StringUtils.isEmpty(deviceType) || deviceType.length() != 2) {
            return new ReturnResult(-8, "设备平台不符");
        }

        if (deviceType.startsWith("0") || deviceType.startsWith("1")) {
        } else {
            return new ReturnResult(-8, "设备平台不符");
        }
        if (!deviceType.endsWith("0")) {
            if (DisplayUtils.isLargeScreen(context)) {
                if (deviceType.endsWith("1")) {
                    return new ReturnResult(-8, "设备平台不符");
                }
            } else {
                if (deviceType.endsWith("2")) {
                    return new ReturnResult(-8, "设备平台不符");
                }
            }
        }

        // 校验授权日期
        String startDate = mSecretInfe.get("StartDate");
        String endDate = mSecretInfe.get("EndDate");
        if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
            return new ReturnResult(-1, "授权日期错误");
        }
        if (DateUtil.isExpired(endDate)) {
            return new ReturnResult(-1, "授权日期过期");
        }

        // 未配置CheckAppName或配置为true时校验APP名
        boolean isCheckName = false;
        String isCheckAppName = mSecretInfe.get("CheckAppName");
        // App-name checking is on unless CheckAppName is present and not exactly "true"; "false"
        // or any other value turns it off.
        if (StringUtils.isEmpty(isCheckAppName) || (!StringUtils.isEmpty(isCheckAppName) && isCheckAppName.equals("true"))) {
            isCheckName = true;
        }
        if (isCheckName) {
            // AppName
            String appName = mSecretInfe.get("AppName");
            // 校验APP名称是否和设置Manifest.xml一致
            if (!DisplayUtils.verifyAppLabel(context, appName, type)) {
                return new ReturnResult(-7, "APP名校验错误");
            }
        }
        // 校验包名
        String packageName = mSecretInfe.get("PackageName");
        if (!DisplayUtils.isCurrentPackage(context, packageName)) {
            return new ReturnResult(-4, "包名校验错误");

        }
        // Type 1 requires the app's version name to start with Ver, so a Ver of "a.b" accepts
        // "a.b.c" but not "a.c". Any other type compares ClientId with clientId exactly instead.
        if (type == 1) {
            // 校验版本
            String ver = mSecretInfe.get("Ver");
            // 校验版本号是否和设置Manifest.xml一致
            if (!DisplayUtils.getVersionName(context).startsWith(ver)) {
                return new ReturnResult(-12, "版本号不匹配");

            }
        } else {
            //clienId
            String clientId_temp = mSecretInfe.get("ClientId");

            if (!StringUtils.isEmpty(clientId_temp) && clientId_temp.equals(clientId)) {
            } else {
                return new ReturnResult(-13, "cliendId不匹配");

            }
        }


        // 获取底层库授权码并初始化
        unlockCode = mSecretInfe.get(AppConfig.unlockCodeKey);
        if (StringUtils.isEmpty(unlockCode)) {
            return new ReturnResult(-6, "OEM授权码错误");

        }
        initMuPDFLibrary(context);
        return new ReturnResult(0, startDate + "~" + endDate);
    }

    /**
     * 解析"键=值"按行排列的授权信息
     *
     * @param secret 解密后的文本
     * @return 键值对
     */
    private static Map<String, String> getSecretInfoResult(String secret) {
        // All spaces are removed first, then each line is split on '='. Lines that do not split
        // into exactly two parts are dropped, so "K=a=b" and "K=" are skipped while "Ver = x"
        // becomes Ver mapped to x.
        String[] lines = secret.replace(" ", "").split("\n");
        Map<String, String> result = new HashMap<String, String>();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (!StringUtils.isEmpty(line)) {
                String[] pair = line.split("=");
                if (pair.length == 2) {
                    result.put(pair[0], pair[1]);
                }
            }
        }
        return result;
    }

    /**
     * 从服务端获取加密key
     *
     * @param url 请求地址
     * @return 服务端返回的data字段
     */
    private static String getHQKeyFromServer(String url) {
        // Pads the URL bytes with zero bytes, encrypts them with CryptoUtil.encrypt and posts the
        // result with deviceType 1. The data field of the JSON reply is returned, or null if the
        // request or the reply is empty.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        // 补齐为16的倍数长度，末尾填充'\0'
        byte[] old = url.getBytes();
        int m = old.length;
        // n is always between 1 and 16, so a length that is already a multiple of 16 still gains a
        // full block: 20 bytes become 32, and 32 become 48.
        int n = 16 - m % 16;
        byte[] b = new byte[old.length + n];
        for (int i = 0; i < m; i++) {
            b[i] = old[i];
        }
        for (int i = m; i < m + n; i++) {
            b[i] = 0;
        }
        String requestKey = CryptoUtil.encrypt(new String(b), "REPLACE_WITH_KEY");
        Map<String, String> params = new HashMap<String, String>();
        params.put("requestKey", requestKey);
        params.put("deviceType", "1");
        return parsePostData(sendPostMessage(params, url));
    }


    public static String sendPostMessage(Map<String, String> params, String path) {
        // Form-encodes params as key=value pairs joined by '&', URL-encoding only the values in
        // UTF-8, and posts them with 10-second connect and read timeouts. Only HTTP 200 returns a
        // body; any other status, or a caught I/O or encoding error, returns null.
        StringBuffer buffer = new StringBuffer();
        try {
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    buffer.append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(),
                                    "utf-8")).append("&");
                }
            }
            URL url = new URL(path);
            // deleteCharAt removes the '&' left after the last pair, so "a=1&b=2&" becomes
            // "a=1&b=2".
            byte[] mydata = buffer.deleteCharAt(buffer.length() - 1).toString().getBytes();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);//10 seconds
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("POST");
            conn.connect();
            OutputStream outStream = conn.getOutputStream();
            outStream.write(mydata, 0, mydata.length);
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                return changeInputeStream(inputStream, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String changeInputeStream(InputStream inputStream,
                                             String encode) {

        // Collects the whole stream in 1024-byte chunks and decodes it once at the end, so
        // multibyte characters split across chunks still decode correctly. A read error returns
        // the empty string, not null.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        String result = "";
        if (inputStream != null) {
            try {
                while ((len = inputStream.read(data)) != -1) {
                    data.toString();
                    outputStream.write(data, 0, len);
                }
                result = new String(outputStream.toByteArray(), encode);
                outputStream.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    private static String parsePostData(String data) {
        // Parses the reply as a JSON object with Gson and returns its data member. An empty reply
        // or empty data gives null.
        if (StringUtils.isEmpty(data)) {
            return null;
        }

        Gson gson = new Gson();
        Map<String, String> res = gson.fromJson(data, (new HashMap<String, String>()).getClass());
        String wellSignData = res.get("data");

        if (StringUtils.isEmpty(wellSignData)) {
            return null;
        }
        return wellSignData;
    }

    public static void initMuPDFLibrary(Context context) {
        // The only place that sets permissionAccessFlag. It takes whatever HQPDF.initMuWithKey
        // returns for the current unlockCode, so a failed native check turns the flag off again.
        permissionAccessFlag = HQPDF.initMuWithKey(context, unlockCode);
    }


    /**
     * 合并PDF文件
     *
     * @param path1 文件路径1
     * @param path2 文件路径2
     * @return 是否操作成功
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean joinPdf(String path1, String path2) {
        // Appends path2 to path1 in place without passwords; pdfDocumentJoinPdf does the work.
        if (!permissionAccessFlag) {
            return false;
        }
        return pdfDocumentJoinPdf(path1, path2, null, null);
    }

    /**
     * 合并PDF文件
     *
     * @param path1     文件路径1
     * @param path2     文件路径2
     * @param password1 文件1密码
     * @param password2 文件2密码
     * @return 是否操作成功
     */
    public static boolean joinPdf(String path1, String path2, String password1, String password2) {
        if (!permissionAccessFlag) {
            return false;
        }
        return pdfDocumentJoinPdf(path1, path2, password1, password2);
    }

    /**
     * 获取文档页数
     *
     * @param file     打开文件的路径
     * @param password 文件密码
     * @return 文档页数
     */
    public static int getFilePageCount(String file, String password) {
        // Returns -1 only when a password is needed and authentication fails. For a file without a
        // password the argument is ignored.
        if (!permissionAccessFlag) {// 未授权
            return 0;
        }
        Document document = Document.openDocument(file);
        if (document.needsPassword()) {
            boolean isSuccess = document.authenticatePassword(password);
            if (!isSuccess) {
                document.destroy();
                return -1;
            }
        }
        int pageCount = document.countPages();
        document.destroy();
        return pageCount;
    }

    /**
     * 校验文件密码
     *
     * @param file     文件路径
     * @param password 文件密码
     * @return 密码是否正确
     */
    public static boolean correctPassword(String file, String password) {
        // Works without the library flag. A protected file with an empty password gives false, an
        // unprotected file gives true for any password, and otherwise the result is MuPDF's
        // authentication result. The document is destroyed in finally on every path through the
        // try.
        Document document = Document.openDocument(file);
        try {
            if (document.needsPassword() && TextUtils.isEmpty(password)) {
                return false;
            }
            if (!document.needsPassword() || TextUtils.isEmpty(password)) {
                return true;
            }
            return document.authenticatePassword(password);
        } catch (Exception e) {
            return false;
        } finally {
            if (document != null) {
                document.destroy();
            }
        }
    }

    /**
     * 获取文件中的全部签名信息
     *
     * @param fileIds      文件id集合
     * @param filePaths    文件路径集合
     * @param passwords    文件密码集合
     * @return 签名信息
     */
    public static List<SignInfo> getAllSignInfo(List<String> fileIds, List<String> filePaths, List<String> passwords) {
        // fileIds, filePaths and passwords are matched by position. The password is looked up at
        // the first index of the path, so a path listed twice uses the first entry's password.
        // Each document yields both its metadata sign records and its certificate signatures.
        List<SignInfo> signInfoList = new ArrayList<SignInfo>(16);
        for (int i = 0; i < filePaths.size(); i++) {
            String fileId = fileIds.get(i);
            String filePath = filePaths.get(i);
            String password = null;
            if (passwords != null && passwords.size() > 0) {
                password = passwords.get(filePaths.indexOf(filePath));
            }
            Document document = Document.openDocument(filePath);
            if (document.needsPassword()) {
                document.authenticatePassword(password);
            }
            signInfoList.addAll(SignDataConverter.readMetadataSigns(document));
            signInfoList.addAll(SignDataConverter.readSignatureInfo(document, fileId, password));
            document.destroy();
        }
        return signInfoList;
    }

    /**
     * 校验文件中的数字证书签名是否有效
     *
     * @param file     文件路径
     * @param password 文件密码
     * @return 是否包含有效证书签名
     */
    public static boolean validCASignature(String file, String password) {
        // Returns true only when at least one certificate signature is found and none reports
        // isChanged. No signatures, a changed one, or an exception all give false, and the
        // document is destroyed in finally.
        Document document = Document.openDocument(file);
        if (document.needsPassword()) {
            document.authenticatePassword(password);
        }
        try {
            List<SignInfo> signInfoList = SignDataConverter.readSignatureInfo(document, null, password);
            if (signInfoList.size() > 0) {
                for (SignInfo info : signInfoList) {
                    if (info.isChanged()) {
                        Log.e("SDKO", "isHaveDigitalSignatureNew: 证书有误：" + file);
                        return false;
                    }
                }
                Log.e("SDKO", "isHaveDigitalSignatureNew: 有证书：" + file);
                return true;
            }
            Log.e("SDKO", "isHaveDigitalSignature: 无实名验签信息为普通文件：" + file);
        } catch (Exception e) {
            Log.e("SDKO", "isHaveDigitalSignature: 查看指定文件是否包含证书失败：" + e);
            return false;
        } finally {
            document.destroy();
        }
        return false;
    }

    /**
     * 清除PDF中的签名信息
     *
     * @param file     文件路径
     * @param password 文件密码
     * @return 是否操作成功
     */
    public static boolean clearPdfSignInfo(String file, String password) {
        if (!permissionAccessFlag) {
            return false;
        }
        try {
            Document document = Document.openDocument(file);
            // Falls back to AppConfig.filePassword when no password is given. Without either, a
            // protected file is processed unauthenticated.
            String pwd = password != null ? password : AppConfig.filePassword;
            if (document.needsPassword() && pwd != null) {
                document.authenticatePassword(pwd);
            }
            clearSignInfo(document);
            // The path must contain '/'. The cleaned copy is written as tmpwellsign.pdf in the
            // same directory, the original is deleted, and the copy is renamed over it.
            String targetPath = file.substring(0, file.lastIndexOf("/")) + "/tmpwellsign.pdf";
            document.save(targetPath, "compress,compress-images,compress-fonts,incremental");
            new File(file).delete();
            new File(targetPath).renameTo(new File(file));
            document.destroy();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 清空元数据中记录的签名信息
     *
     * @param document 文档
     */
    private static void clearSignInfo(Document document) {
        // The index entry holds a base64 JSON list of the metadata keys that store sign records,
        // in the same format pdfDocumentJoinPdf writes. Each listed key, and then the index
        // itself, is set to the empty string. Without an index entry nothing changes.
        Map<String, String> metadata = document.getMetadata();
        if (metadata.isEmpty()) {
            return;
        }
        String keysData = metadata.get("hqmetadatav1.0.0");
        if (!StringUtils.isEmpty(keysData)) {
            String keysJson = new String(Base64.decode(keysData.getBytes(), Base64.DEFAULT));
            List<String> keys = new Gson().fromJson(keysJson, new TypeToken<List<String>>() {}.getType());
            if (keys != null && keys.size() > 0) {
                for (String key : keys) {
                    document.editMetadata(key, "");
                }
            }
            document.editMetadata("hqmetadatav1.0.0", "");
        }
    }

    /**
     * 合并PDF文件
     *
     * @param filePath1 文件路径1
     * @param filePath2 文件路径2
     * @return 是否操作成功
     */
    private static boolean pdfDocumentJoinPdf(String filePath1, String filePath2, String password1, String password2) {
        // Reads the sign records from both files' metadata, shifts the second file's page numbers
        // by the first file's page count and merges the files into a temp file. It then writes
        // each record under a fresh key plus an index entry listing those keys, and replaces
        // filePath1 with the result. With a 3-page first file, a record on page 1 of the second
        // file is stored as page 4.
        if (filePath1 == null || filePath2 == null) {// 参数错误
            return false;
        }
        try {
            Document document = Document.openDocument(filePath1);
            if (document.needsPassword()) {
                if (password1 != null) {
                    document.authenticatePassword(password1);
                }
            }
            int pageCount = document.countPages();

            Document document2 = Document.openDocument(filePath2);
            if (document2.needsPassword()) {
                if (password2 != null) {
                    document2.authenticatePassword(password2);
                }
            }

            // 追加文档二签名数据
            List<SignInfo> readCountList = SignDataConverter.readMetadataSigns(document);
            List<SignInfo> compareList = SignDataConverter.readMetadataSigns(document2);
            // Both documents are destroyed before mergeMany, which reads from the file paths
            // rather than from open documents.
            document.destroy();
            document2.destroy();

            for (SignInfo room : compareList) {
                room.setPageNum(room.getPageNum() + pageCount);
            }
            readCountList.addAll(compareList);

            Document document3 = new PDFDocument();
            String targetPath = filePath1.substring(0, filePath1.lastIndexOf("/")) + "/tmpwellsign.pdf";
            document3.mergeMany(new String[]{filePath1, filePath2}, targetPath);
            document3.destroy();

            Document document4 = Document.openDocument(targetPath);
            List<String> edits = new ArrayList<String>(16);
            for (SignInfo room : readCountList) {
                // Each record gets a fresh key from generateTimestampId. The keys are collected so
                // that clearSignInfo can later find and blank them through the index entry.
                String key = DisplayUtils.generateTimestampId();
                document4.editMetadata(key, Base64.encodeToString(new Gson().toJson(room).getBytes(), Base64.DEFAULT));
                edits.add(key);
            }
            if (edits.size() > 0) {
                //数据有效存入
                document4.editMetadata("hqmetadatav1.0.0", Base64.encodeToString(new Gson().toJson(edits).getBytes(), Base64.DEFAULT));
            }

            document4.save(targetPath, "compress,compress-images,compress-fonts,incremental");

            // Only filePath1 is replaced; filePath2 is left on disk unchanged.
            File f = new File(filePath1);
            f.delete();
            File f2 = new File(targetPath);
            f2.renameTo(new File(filePath1));

            document4.destroy();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 注册服务端文件
     *
     * @param serverId  服务端id
     * @param title     文件标题
     * @param plaform   平台类型
     * @param appName	项目名称
     * @param isOrg	    机构标识
     * @param orgNumber	机构编号
     * @param remark	备注
     * @param callback	回调
     */
    public static void registerOssFile(final String serverId, final String title, final int plaform, String appName, String isOrg, String orgNumber, String remark, final WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5,"授权错误"));
            return;
        }
        if (AppConfig.signUser == null) {// 未设置当前签名用户
            callback.result(false, new WSResult(-6,"错误参数"));
            return;
        }
        ResponseCallback mCallback;
        mCallback = new ResponseCallback() {//请求回调
            @Override
            public void onFailure(Call call, Exception e) {
                // Transport failures are reported as -1 with the exception message, and server
                // errors as -3. On success the server's data field is parsed as a JSON object and
                // returned.
                callback.result(false, new WSResult(-1,e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", "上传文件结果：" + response);
                ReturnObject ret = JSON.parseObject(response, ReturnObject.class);
                if (ret == null) {
                    callback.result(false, new WSResult(-3,"服务器出错"));
                    return;
                }
                if (ret.getCode() != 0) {
                    callback.result(false, new WSResult(-3,ret.getMsg()));
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(ret.getData().toString());
                callback.result(true, new WSResult(0,null,jsonObject));

            }
        };
        //执行上传操作
        SignUploader.registerOssFile(serverId, title, plaform, appName, isOrg, orgNumber, remark, mCallback);
    }

    /**
     * 生成缩略图
     *
     * @param pageIndex 页码
     * @param quality   图片质量
     * @param document  文档
     * @return 缩略图
     */
    private Bitmap getMuPdfThumbImage(int pageIndex, int quality, Document document) {
        // Renders one page into a new ARGB bitmap, scaled down from the page's PDF size by the
        // quality factor; a 612x792 page at medium quality gives a 306x396 bitmap. Returns null
        // when the document is null, rendering has been stopped, or drawing fails or runs out of
        // memory.
        if (document != null && !stopRenderThumb) {
            Page page = document.loadPage(pageIndex);
            if (page == null) {
                return null;
            }
            // This second stop check catches a stop request made while the page was loading, and
            // frees the page before returning.
            if (stopRenderThumb) {
                page.destroy();
                return null;
            }
            // 缩小倍数：高质量1，中等2，其它3
            int scale;
            switch (quality) {
                case PDFBITMAPQUALITY_MEDIUUM:
                    scale = 2;
                    break;
                case PDFBITMAPQUALITY_HEIGH:
                    scale = 1;
                    break;
                default:
                    scale = 3;
                    break;
            }
            int width = (int) page.getPdfWidth() / scale;
            int height = (int) page.getPdfHeight() / scale;
            Matrix matrix = AndroidDrawDevice.fitPage(page, width, height);
            try {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                NativeDevice device = new AndroidDrawDevice(bitmap, 0, 0);
                page.run(device, matrix, null);
                device.close();
                device.destroy();
                page.destroy();
                return bitmap;
            } catch (OutOfMemoryError | Exception e) {
                page.destroy();
                return null;
            }
        }
        return null;
    }

    /**
     * 获取指定页码范围的缩略图
     *
     * @param from           起始页
     * @param to             结束页
     * @param quality        图片质量
     * @param currentPdfPath 文件路径
     * @return 缩略图集合
     */
    public List<Bitmap> getPDFBitmap(int from, int to, int quality, String currentPdfPath) {
        // Requires unlockCode. It opens the thumbnail document if none is open, renders pages
        // start to end inclusive, and destroys the document in finally, so each call reopens the
        // file. Returns null when nothing renders or the start page is past the last page.
        Log.e("getBitmap", "from: " + from + " to: " + to);
        if (unlockCode == null) {
            return null;
        }
        try {
            this.currentPdfPath = currentPdfPath;
            if (muPdfDocumentForThumb == null) {
                muPdfDocumentForThumb = Document.openDocument(currentPdfPath);
                if (muPdfDocumentForThumb.needsPassword() && AppConfig.filePassword != null) {
                    muPdfDocumentForThumb.authenticatePassword(AppConfig.filePassword);
                }
            }
            List<Bitmap> bitmapList = new ArrayList<Bitmap>();
            int start;
            int end;
            // A reversed range is swapped, so from 5 and to 2 become start 2 and end 5.
            if (from <= to) {
                start = from;
                end = to;
            } else {
                start = to;
                end = from;
            }
            // getFilePageCount opens the file again on each call. With a locked library or a
            // protected file it returns 0 or -1, so for any non-negative start the next check
            // returns null.
            if (end > getFilePageCount(currentPdfPath) - 1) {
                end = getFilePageCount(currentPdfPath) - 1;
            }
            if (start > getFilePageCount(currentPdfPath) - 1) {
                return null;
            }
            for (int i = start; i <= end; i++) {
                Bitmap bitmap = getMuPdfThumbImage(i, quality, muPdfDocumentForThumb);
                if (bitmap != null) {
                    bitmapList.add(bitmap);
                }
            }
            if (bitmapList.size() == 0) {
                return null;
            }
            return bitmapList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Destroying here also releases a document opened by switchPDFDocumentForThumb once a
            // single call has finished.
            if (muPdfDocumentForThumb != null) {
                muPdfDocumentForThumb.destroy();
                muPdfDocumentForThumb = null;
            }
        }
    }

    public void destoryPDFDocumentForThumb() {
        Log.e("parseing", "close");
        // The stop flag is set before the document is destroyed, so a render in progress sees it
        // at its next check in getMuPdfThumbImage.
        stopRenderThumb = true;
        if (muPdfDocumentForThumb != null) {
            muPdfDocumentForThumb.destroy();
            muPdfDocumentForThumb = null;
        }
    }

    public void startRenderPdfThumb(String currentPdfPath) {
        // Only clears the stop flag and records the path. The document itself is opened later by
        // getPDFBitmap or switchPDFDocumentForThumb.
        stopRenderThumb = false;
        this.currentPdfPath = currentPdfPath;
    }

    public void switchPDFDocumentForThumb(String currentPdfPath) {
        this.currentPdfPath = currentPdfPath;
        // Destroying first also sets stopRenderThumb, and this method does not clear it, so
        // startRenderPdfThumb must be called before thumbnails render again.
        destoryPDFDocumentForThumb();
        muPdfDocumentForThumb = Document.openDocument(currentPdfPath);
        if (muPdfDocumentForThumb.needsPassword()) {
            String password = AppConfig.filePassword;
            if (password != null) {
                muPdfDocumentForThumb.authenticatePassword(password);
            }
        }
    }

}
