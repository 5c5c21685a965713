package com.nj.wellsign.sdk.verticalScreen.hq.display;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.SignObjectDao;
import com.nj.wellsign.sdk.core.Util.DateUtil;
import com.nj.wellsign.sdk.core.Util.SignDataConverter;
import com.nj.wellsign.sdk.core.Util.SignUploader;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.Util.SignBatchSync;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.db.entity.SignFileInfo;
import com.nj.wellsign.sdk.core.db.entity.SignObjectRecord;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.sdk.core.bean.SignObjToServer;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.entrance.OpenFileCallBack;
import com.nj.wellsign.sdk.core.entrance.WSAuthManager;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.quill.FountainPenStroke;
import com.nj.wellsign.sdk.quill.HandWriterView;
import com.nj.wellsign.sdk.quill.MarkPenStroke;
import com.nj.wellsign.sdk.quill.EditorEventListener;
import com.nj.wellsign.sdk.quill.sketch.history.undo.UndoManager;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import network.http.client.request.callback.HttpRequest;
import okhttp3.Call;

//======================================================================================================================
// ClassName WSPDFView
// Description 骑缝章、批注等操作。
//======================================================================================================================

public class WSPDFView extends RelativeLayout implements EditorEventListener, HandWriterView.HandWriterListener
{
    Context mContext;
    Document mPdfDocument;
    HQ_OverlayView mHandWriteView;

    public SignDbHelper mDbHelper;
    private int totalPageNum = 0;

    private RelativeLayout mSignInfoRootView; //签名信息栏
    private RelativeLayout mLoadMoreRoot;
    private String mFilePath;  //打开文件的路径

    private DV_PageContainer mPageContainer;
    private boolean mServerNoReload;

    /**
     * 关闭缩略图栏
     */
    public void closeThumbnailWidget() {
        if (mLoadMoreRoot.getVisibility() == VISIBLE) {
            // Moves from its own position to one full width to the right over 500 ms.
            TranslateAnimation moveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            moveAnim.setDuration(500);
            mLoadMoreRoot.setVisibility(GONE);
            mLoadMoreRoot.setAnimation(moveAnim);
        }
    }

    //==================================================================================================================
    // Description 使用Mupdf重新打开和解析pdf文件
    // Return 无
    //==================================================================================================================
    private void switchMupdfDocument() {
        // The previous document is destroyed before reopening so two native documents are never
        // held at once.
        if (mPdfDocument != null) {
            mPdfDocument.destroy();
            mPdfDocument = null;
        }
        mPdfDocument = Document.openDocument(mFilePath);
        // A password is tried only when one is configured.
        if (mPdfDocument.needsPassword()) {
            String password = AppConfig.pdfPassword;
            if (password != null) {
                mPdfDocument.authenticatePassword(password);
            }
        }
    }

    /**
     * 上传签名对象到服务器。
     */
    public void commitSignObject(final WSProgressCallBack callback) {
        // Without a callback no result could be delivered, so nothing is done.
        if (callback == null) {
            return;
        }

        // Error codes: -5 when authorisation is missing, -6 when no user is set.
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5, "授权错误"));
            return;
        }
        if (AppConfig.userInfo == null) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }

        // The database helper is created on first use.
        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        // Unsaved temporary objects are stored first so that the database query in
        // submitSignObjToServer sees them; the submit runs whether or not that save succeeded.
        mHandWriteView.unSaveTempObjStore(new WSProgressCallBack() {
            @Override
            public void result(boolean isSuccess, WSResult result) {
                DisplayUtils.updateProgress(callback, 0, 10);
                WSPDFView.this.submitSignObjToServer(false, callback);
            }

            @Override
            public void onProgress(int current) {

            }
        });
    }

    /**
     * 提交签名数据
     *
     * @param callback 回调接口
     */
    public void commitFileUndoCache(boolean doNotGenerateCacheAfterEncryption, final WSProgressCallBack callback) {
        // Unlike commitSignObject, unsaved temporary objects are not stored first; the flag is
        // passed through to the batch sync.
        if (callback == null) {
            return;
        }

        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5, "授权错误"));
            return;
        }
        if (AppConfig.userInfo == null) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }

        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        submitSignObjToServer(doNotGenerateCacheAfterEncryption, callback);
    }

    /**
     * 提交数据到服务端
     */
    private void submitSignObjToServer(final boolean doNotGenerateCacheAfterEncryption, final WSProgressCallBack callback) {
        Log.e("SDKO", "提交数据到服务端 数据准备开始：" + System.currentTimeMillis());
        // When there are no changed files, nothing is submitted and the callback is not called at
        // all.
        if (AppConfig.changedFiles != null && AppConfig.changedFiles.size() > 0) {
            int size = AppConfig.changedFiles.size();
            // The three lists are kept parallel: entry i of signObjList, mSignObjectIDMap and
            // signFileList describe the same file, so they are only ever appended together below.
            final List<List<SignObjToServer>> signObjList = new ArrayList<>(size);
            final List<Map> mSignObjectIDMap = new ArrayList<>(size);
            final List<SignFileInfo> signFileList = new ArrayList<>(size);
            final Map<String, List<SignInfo>> fileInfoMap = new HashMap<>();
            for (String fileID : AppConfig.changedFiles.keySet()) {
                SignFileInfo fileInfo = SignObjectDao.queryFileInfo(mDbHelper, fileID, AppConfig.userInfo.getUserId());
                // Files with no local record or no stored signature are skipped and contribute
                // nothing to the upload.
                if (fileInfo == null || TextUtils.isEmpty(fileInfo.getSignature())) {
                    continue;
                }
                // The document is destroyed on both the early-skip path and after conversion, and
                // each page right after its record is converted.
                Document document = Document.openDocument(fileInfo.getFilePath());
                List<SignObjectRecord> signObjDBList = SignObjectDao.querySignObjects(mDbHelper, fileID, AppConfig.userInfo.getUserId());
                if (signObjDBList.size() == 0) {
                    document.destroy();
                    continue;
                }
                List<SignObjToServer> serverObjsAllPage = new ArrayList<>(16);
                // One ID map is shared by all records of this file and is filled by
                // toServerObjects.
                HashMap<String, String> mSignObjectIDMapforSingle = new HashMap<>();

                //将每个签字对象转换为服务端的数据格式
                for (SignObjectRecord record : signObjDBList) {
                    if (TextUtils.isEmpty(record.getSignData())) {
                        continue;
                    }
                    Page page = document.loadPage(record.getPageIndex());
                    ArrayList<SignObjToServer> serverObjs = new ArrayList<>(16);
                    SignDataConverter.toServerObjects(mSignObjectIDMapforSingle, record, page, serverObjs);
                    serverObjsAllPage.addAll(serverObjs);
                    page.destroy();
                }
                document.destroy();
                Log.e("SDKO", "提交数据到服务端 数据准备结束：" + System.currentTimeMillis());
                // A file joins the upload only if at least one object was converted; its SignInfo
                // list, keyed by file ID, becomes the success data.
                if (serverObjsAllPage.size() > 0) {
                    List<SignInfo> signInfoList = new ArrayList<>(serverObjsAllPage.size());
                    for (SignObjToServer signObjToServer : serverObjsAllPage) {
                        SignInfo information = SignDataConverter.toSignInfo(signObjToServer);
                        // Signer fields come from the current user and the date from the time of
                        // submission, not from the stored record.
                        information.setSignerName(AppConfig.userInfo.getUserName());
                        information.setSignerID(AppConfig.userInfo.getUserId());
                        information.setDesc(AppConfig.userInfo.getDesc());
                        information.setSignDate(DateUtil.getCurrentDate());
                        signInfoList.add(information);
                    }
                    fileInfoMap.put(fileID, signInfoList);
                    signObjList.add(serverObjsAllPage);
                    mSignObjectIDMap.add(mSignObjectIDMapforSingle);
                    signFileList.add(fileInfo);
                }
            }
            DisplayUtils.updateProgress(callback, 10, 50);
            // With nothing to upload the call still succeeds, with null data and progress going
            // from 50 to 100.
            if (signObjList.size() > 0) {
                SignBatchSync.submitSignObjects(mDbHelper, signFileList, signObjList, mSignObjectIDMap, doNotGenerateCacheAfterEncryption, false, new WSProgressCallBack() {
                    @Override
                    public void result(boolean isSuccess, WSResult result) {
                        // On success the page index is refreshed and the pages re-rendered before
                        // the caller gets fileInfoMap; on failure the server message and data are
                        // passed on with code -3.
                        if (isSuccess) {
                            DisplayUtils.updateProgress(callback, 90, 100);
                            mHandWriteView.refreshPageIndex();
                            mPageContainer.run();
                            callback.result(true, new WSResult(0, null, fileInfoMap));
                        } else {
                            callback.result(false, new WSResult(-3, result.getMessage(), result.getData()));
                        }
                    }

                    @Override
                    public void onProgress(int currentProgress) {

                    }
                });
            } else {
                DisplayUtils.updateProgress(callback, 50, 100);
                callback.result(true, new WSResult(0, null, null));
            }
        }
    }

    /**
     * 提交完成后刷新页面
     */
    private void submitServerFinishAndReload(WSProgressCallBack callback) {
        mHandWriteView.refreshPageIndex();
        if (callback != null) {
            callback.onProgress(100);
        }
        // mServerNoReload only skips the re-render; the page index is still refreshed and the
        // result still reported.
        if (!mServerNoReload) {
            mPageContainer.run();
        }
        if (callback != null) {
            callback.result(true, new WSResult(0, null, null));
        }
    }

    /**
     * 获取服务端文件信息，保存到本地后打开文件
     */
    private void updateLocalFileInfoAndOpen(final String fileId, final String filePath, final String pdfPassword, final WSProgressCallBack callback) {
        Log.e("SDKO", "本地上传 pdf文件信息开始：" + System.currentTimeMillis());
        List<String> fileIdList = new ArrayList<>(1);
        fileIdList.add(fileId);
        // Only one file ID is requested, so only the first entry of signWebVOList is used below.
        SignUploader.requestFileInfo(fileIdList, AppConfig.userInfo, new HttpRequest.ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callback != null) {
                    callback.result(false, new WSResult(-3, e.getMessage()));
                }
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", "pdf文件信息结束：" + System.currentTimeMillis());
                Log.e("sdko", "服务端文件信息" + response);
                ReturnObject object = JSON.parseObject(response, ReturnObject.class);
                if (object == null) {
                    if (callback != null) {
                        callback.result(false, new WSResult(-3, "服务器出错"));
                    }
                    return;
                }
                if (object.getCode() != 0) {
                    callback.result(false, new WSResult(-3, object.getMsg()));
                    return;
                }
                // The data field is turned back into text and parsed again to reach signWebVOList.
                JSONArray jsonArray = JSONObject.parseObject(object.getData().toString()).getJSONArray("signWebVOList");
                if (jsonArray.size() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (!jsonObject.getBoolean("success")) {
                        callback.result(false, new WSResult(-3, jsonObject.getString("msg")));
                        return;
                    }
                    String fileName = jsonObject.getString("filename");
                    String signature = jsonObject.getString("signature");
                    // getIntValue gives 0 when buildNo is absent.
                    int buildNo = jsonObject.getIntValue("buildNo");
                    // The page count is read from the local file with the given password, not
                    // taken from the server.
                    int filePageCount = WellSign.getFilePageCount(filePath, pdfPassword);
                    SignFileInfo fileInfo = new SignFileInfo();
                    fileInfo.setFilePath(filePath);
                    fileInfo.setSignature(signature);
                    fileInfo.setSource(AppConfig.source);
                    fileInfo.setFileName(fileName);
                    fileInfo.setBuildNo(buildNo);
                    fileInfo.setFileId(fileId);
                    fileInfo.setSignature(signature);
                    fileInfo.setUserId(AppConfig.userInfo.getUserId());
                    fileInfo.setPageCount(filePageCount);
                    SignObjectDao.saveFileInfo(WSPDFView.this.mDbHelper, fileInfo);
                    // Progress covers 51 to 90 after saving the file info and 91 to 100 after
                    // opening.
                    DisplayUtils.updateProgress(callback, 51, 90);
                    // An exception thrown while opening is reported as -8; an open that fails
                    // normally is reported as -2 with the error code as message.
                    try {
                        WSPDFView.this.openFile(fileInfo.getFilePath(), pdfPassword, WSPDFView.this.mLayout, new OpenFileCallBack() {
                            @Override
                            public void result(boolean isSuccess, int errorCode) {
                                DisplayUtils.updateProgress(callback, 91, 100);
                                if (isSuccess) {
                                    if (callback != null) {
                                        callback.result(true, new WSResult(0, null, fileId));
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.result(false, new WSResult(-2, "" + errorCode));
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(false, new WSResult(-8, e.getMessage()));
                    }
                } else {
                    callback.result(false, new WSResult(-3, "服务器出错"));
                }
            }
        });
    }

    /**
     * 获取签字对象后重新打开当前文件
     */
    private void updateSignObjectAndOpen(final List<SignFileInfo> signFileInfoList, int type, final WSProgressCallBack callback) {
        // File info is written before fetching so the fetched sign objects have a file record to
        // belong to.
        insertOrUpdateFileInfo(signFileInfoList, type);
        SignBatchSync.fetchSignObjects(mDbHelper, signFileInfoList, true, new WSProgressCallBack() {
            @Override
            public void result(boolean isSuccess, WSResult result) {
                if (!isSuccess) {
                    callback.result(false, new WSResult(-3, "签字对象获取失败"));
                    return;
                }
                DisplayUtils.updateProgress(callback, 70, 90);
                try {
                    String path = "";
                    // The file matching AppConfig.currentFileId gives the path and page count; the
                    // last match wins, and with no match path stays empty and totalPageNum keeps
                    // its old value.
                    for (SignFileInfo fileInfo : signFileInfoList) {
                        if (fileInfo.getFileId().equals(AppConfig.currentFileId)) {
                            WSPDFView.this.totalPageNum = fileInfo.getPageCount();
                            path = fileInfo.getFilePath();
                        }
                    }
                    mHandWriteView.reloadFlag = true;
                    // The final result is reported from this render-finished callback, not from
                    // openFile; it clears itself so it fires once per reload.
                    mHandWriteView.hqNormalCallBack = new WellSign.HQNormalCallBack() {
                        @Override
                        public void onFinished(boolean finished) {
                            if (mHandWriteView != null) {
                                mHandWriteView.hqNormalCallBack = null;
                            }
                            DisplayUtils.updateProgress(callback, 90, 100);
                            if (finished) {
                                if (callback != null) {
                                    callback.result(true, new WSResult(0, null, null));
                                }
                            } else {
                                if (callback != null) {
                                    callback.result(false, new WSResult(-8, "渲染文件失败"));
                                }
                            }
                        }
                    };
                    // Only a failed open is reported here; success is reported later by
                    // hqNormalCallBack once rendering ends.
                    WSPDFView.this.openFile(path, WSPDFView.this.mLayout, new OpenFileCallBack() {
                        @Override
                        public void result(boolean opened, int errorCode) {
                            if (!opened) {
                                if (callback != null) {
                                    callback.result(false, new WSResult(-2, "" + errorCode));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.result(false, new WSResult(-2, e.getMessage()));
                }
            }

            @Override
            public void onProgress(int current) {

            }
        });
    }

    /**
     * 在文件末尾添加一页，并跳转到该页
     */
    public void appendPage() {
        mHandWriteView.reloadFlag = true;
        // The callback is installed before the page is inserted so it is in place for the reload
        // that follows. getPageCount is read only when rendering finishes, so the jump targets the
        // last page at that time.
        mHandWriteView.hqNormalCallBack = new WellSign.HQNormalCallBack() {
            @Override
            public void onFinished(boolean isSuccess) {
                WSPDFView.this.jumpToPage(mPageContainer.getPageCount() - 1);
                if (mHandWriteView != null) {
                    mHandWriteView.hqNormalCallBack = null;
                }
            }
        };
        // The insert index equals the page count, the position just after the last page; with 3
        // pages the new page goes to index 3.
        mHandWriteView.getBook().insertPage(mPageContainer.getPageCount());
        WellSign.addPage(mFilePath, 1);
        addPage(mPageContainer.getPageCount());
        resetState(mFilePath, false);
    }

    public void clearCurrentPageWriteData() {
        // An empty page only shows a notice; the clearing below still runs.
        if (mHandWriteView.getPage().strokes.size() == 0 && mHandWriteView.getPage().markPens.size() == 0) {
            Toast.makeText(mContext, "页面暂无批注笔迹", Toast.LENGTH_SHORT).show();
        }
        LinkedList<FountainPenStroke> list = new LinkedList<FountainPenStroke>();
        for (FountainPenStroke p : mHandWriteView.getPage().strokes) {
            // Strokes marked keep survive clearing.
            if (!p.keep) {
                list.add(p);
            }
        }
        if (!list.isEmpty()) {
            try {
                mHandWriteView.getPage().strokes.removeAll(list);
                // The cached bitmap is recycled and dropped and the page marked dirty, so it is
                // redrawn from the remaining strokes.
                if (mHandWriteView.getPage().cachedBitmap != null && !mHandWriteView.getPage().cachedBitmap.getBitmap().isRecycled()) {
                    mHandWriteView.getPage().cachedBitmap.getBitmap().recycle();
                }
                mHandWriteView.getPage().cachedBitmap = null;
                mHandWriteView.getPage().pageDirty = true;
                mHandWriteView.getPage().updateFountainCount(mHandWriteView.getPage().strokes.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LinkedList<MarkPenStroke> list1 = new LinkedList<MarkPenStroke>();
        for (MarkPenStroke p : mHandWriteView.getPage().markPens) {
            if (!p.keep) {
                list1.add(p);
            }
        }
        if (!list1.isEmpty()) {
            try {
                mHandWriteView.getPage().markPens.removeAll(list1);
                if (mHandWriteView.getPage().cachedBitmap != null && !mHandWriteView.getPage().cachedBitmap.getBitmap().isRecycled()) {
                    mHandWriteView.getPage().cachedBitmap.getBitmap().recycle();
                }
                mHandWriteView.getPage().cachedBitmap = null;
                mHandWriteView.getPage().pageDirty = true;
                mHandWriteView.getPage().updateMarkPenCount(mHandWriteView.getPage().markPens.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stored objects of types 3 and 7 on the current page are deleted only when a database
        // helper and a user are present; otherwise only the in-memory page is cleared.
        if (mDbHelper != null && AppConfig.userInfo != null) {
            SignObjectDao.deleteSignObjects(mDbHelper, AppConfig.currentFileId, AppConfig.userInfo.getUserId(), mHandWriteView.indexPage, 3);
        }

        if (mDbHelper != null && AppConfig.userInfo != null) {
            SignObjectDao.deleteSignObjects(mDbHelper, AppConfig.currentFileId, AppConfig.userInfo.getUserId(), mHandWriteView.indexPage, 7);
        }
        mHandWriteView.getPage().render((DV_PageView) null, (BitmapPool) null);
        mPageContainer.run();
        onGraphicsChanged(mHandWriteView.indexPage, false);
    }

    public void SketchModeRedo() {
        // Undo and redo act on the current page only; the manager is the shared instance from
        // getInstance.
        mUndomgr.redo(mHandWriteView.indexPage);
        signObjectChange(false);
    }
    public void SketchModeUndo() {
        mUndomgr.undo(mHandWriteView.indexPage);
        signObjectChange(true);
    }

    // 页面布局模式
    private int mLayout = 2;
    private UndoManager mUndomgr = UndoManager.getInstance();

    /**
     * 将当前文件对应的数据从本地数据库删除
     */
    public void deleteCurrentFileLocalTempData() {
        // The page index is refreshed before the local data is removed and the pages re-rendered.
        mHandWriteView.refreshPageIndex();
        //清除本地数据库与当前文件有关的数据
        if (mDbHelper != null && AppConfig.userInfo != null) {
            SignObjectDao.deleteFileData(mDbHelper, AppConfig.currentFileId, AppConfig.userInfo.getUserId());
        }
        mPageContainer.run();
    }

    /**
     * 关闭验签信息栏
     */
    public void closeVerifySignWidget() {
        if (mSignInfoRootView != null && mSignInfoRootView.getVisibility() == VISIBLE) {
            // Moves from its own position to one full height downward over 500 ms.
            TranslateAnimation moveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            moveAnim.setDuration(500);
            mSignInfoRootView.setVisibility(GONE);
            mSignInfoRootView.setAnimation(moveAnim);
        }
    }

    /**
     * 删除骑缝章
     */
    public boolean deleteRidingSeal(String fileID) {
        // With no changed files nothing is deleted and false is returned.
        if (AppConfig.changedFiles == null || AppConfig.changedFiles.size() == 0) {
            return false;
        }
        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        // The seal is looked up by the current file ID together with fileID.
        SignObjectDao.deleteRidingSeal(mDbHelper, AppConfig.currentFileId, AppConfig.userInfo.getUserId(), fileID);
        mHandWriteView.refreshPageIndex();
        mPageContainer.run();
        return true;
    }

}
