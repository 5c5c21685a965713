package com.nj.wellsign.sdk.verticalScreen.hq.display;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.BitmapUtils;
import com.nj.wellsign.sdk.core.Util.FileUtil2;
import com.nj.wellsign.sdk.core.Util.SignObjectDao;
import com.nj.wellsign.sdk.core.Util.SignUploader;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.db.model.SignFileInfo;
import com.nj.wellsign.sdk.core.db.model.SignObjectRecord;
import com.nj.wellsign.sdk.core.addsign.SDKOSignManageActivity;
import com.nj.wellsign.sdk.core.addsign.SignManageActivity;
import com.nj.wellsign.sdk.core.bean.Image2Json;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.sdk.core.bean.RidingSeal2Json;
import com.nj.wellsign.sdk.core.bean.SignInsertPosition;
import com.nj.wellsign.sdk.core.bean.TextDefaultShowInfo;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.entrance.OpenFileCallBack;
import com.nj.wellsign.sdk.core.entrance.PDFViewEventCallback;
import com.nj.wellsign.sdk.core.entrance.WSAuthManager;
import com.nj.wellsign.sdk.core.entrance.WSCallBack;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.core.floatingeditor.EditorViewConfig;
import com.nj.wellsign.sdk.core.floatingeditor.FloatEditorActivity;
import com.nj.wellsign.sdk.core.floatingeditor.TextEditorCallback;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.quill.BaseStroke;
import com.nj.wellsign.sdk.quill.EditorEventListener;
import com.nj.wellsign.sdk.quill.HandWriterView;
import com.nj.wellsign.sdk.quill.ImageItem2;
import com.nj.wellsign.sdk.quill.editor.command.undo.UndoManager;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import com.nj.wellsign.sdk.verticalScreen.hq.manager.common.AppTaskResult;

import network.http.client.request.response.callback.FileDownloadCallback;
import network.http.client.request.response.callback.ResponseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Call;

public class WSPDFView extends RelativeLayout implements
        EditorEventListener, HandWriterView.HandWriterListener {

    private DV_DocViewer mDocViewer;
    private DV_PageContainer mPageContainer;
    private String mFileId;
    private int totalPageNum = 0;
    private int mLayout = 2;
    private String mFilePath;

    Context mContext;
    public SignDbHelper mDbHelper;
    HQ_OverlayView mHandWriteView;
    Document mPdfDocument;
    Display mRead;

    private PDFViewEventCallback mCallback;
    private static int mEditalign;
    private Dialog mGraphicsToolBar;

    private final List<SignInfo> mSignInfoList = new ArrayList<>();

    private UndoManager mUndomgr = UndoManager.getInstance();

    private final TextEditorCallback editorCallback;


    public void switchReaderTurnPageMode(int type) {
        // Only modes 2 and 6 are accepted, and asking for the mode already in use does nothing. If
        // the page container does not exist yet, the request is dropped and mLayout is left
        // unchanged.
        if ((type == 2 || type == 6) && type != mLayout) {
            if (this.mPageContainer != null) {
                this.mLayout = type;
                // The overlay canvas is wiped, and any graphic selection and toolbar are
                // dismissed, before the pages are laid out again. Drawings made for the old layout
                // would not line up with the new one.
                this.mHandWriteView.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                this.mHandWriteView.dismissGraphicsSelect(false);
                if (mGraphicsToolBar != null) {
                    mGraphicsToolBar.dismiss();

                }
                this.mPageContainer.switchReaderTurnPageMode(this.mLayout);
            }
        }
    }

    /**
     * 更新骑缝章位置
     */
    public void updateRidingSeal(String filePath, float heightScale) {
        // Without any registered sign files there is no riding seal to move.
        if (AppConfig.signFileMap == null || AppConfig.signFileMap.size() == 0) return;
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }

        List<SignObjectRecord> signObjectList = SignObjectDao.queryTempByContent(this.mDbHelper, AppConfig.currentFileId, AppConfig.userInfo.getUserId(), filePath);
        // Only exactly one matching temp record is updated. With no match or several matches,
        // nothing is changed.
        if (signObjectList.size() > 1 || signObjectList.size() == 0) {
            return;
        }

        SignObjectRecord objectRecord = signObjectList.get(0);
        RidingSeal2Json ridingSeal2Json = JSONObject.parseObject(objectRecord.getContent(),RidingSeal2Json.class);
        ridingSeal2Json.setHeightScale(heightScale);
        List<Image2Json> sliceImgList = ridingSeal2Json.getSliceImgList();
        int sealPhysicsHeight = ridingSeal2Json.getSealPhysicsHeight();

        // Slice i is placed on page i, so the slice list must not be longer than the page count.
        // Each page's own width sets its seal size.
        for (int i=0;i<sliceImgList.size();i++) {
            Image2Json item = sliceImgList.get(i);

            Page pdfPage = this.mPdfDocument.loadPage(i);
            float pdfPageHeight = pdfPage.getPdfHeight();
            float sealSize = WellSign.calculateSealSizeInPdf(pdfPage.getPdfWidth(), sealPhysicsHeight);
            // heightScale is a fraction of the page height, and the slice centre is placed
            // sealSize/2 further down. For example, with a page height of 842, heightScale 0.25
            // and sealSize 100, centerY is 842 - 210.5 - 50 = 581.5.
            item.setCenterY(pdfPageHeight - heightScale * pdfPageHeight - (sealSize/2));
            pdfPage.destroy();
        }
        ridingSeal2Json.setSliceImgList(sliceImgList);

        objectRecord.setContent(JSONObject.toJSONString(ridingSeal2Json));

        List<SignObjectRecord> listSave = new ArrayList<>(1);
        listSave.add(objectRecord);
        SignObjectDao.saveTempObjects(this.mDbHelper, listSave);

        // The overlay and pages are refreshed so that the saved position is drawn.
        this.mHandWriteView.refreshPageIndex();
        this.mPageContainer.run();

    }

    /**
     * 关闭文档
     */
    public void closeFile(WSCallBack callback) {

        if (this.mDbHelper != null) {

            // Unsaved overlay objects are stored before the view is torn down.
            this.mHandWriteView.unSaveTempObjStore(new WSProgressCallBack() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void result(boolean success, WSResult msg) {

                    // The cache of every registered file is marked deleted, whether or not storing
                    // succeeded.
                    if(AppConfig.signFileMap != null){
                        for (String fileId : AppConfig.signFileMap.keySet()) {
                            SignObjectDao.markCacheDeleted(WSPDFView.this.mDbHelper, fileId, AppConfig.userInfo.getUserId());
                        }
                    }

                    // On failure the view stays open only when a callback is given. With a null
                    // callback, a failure still destroys the view.
                    if (!success && callback != null) {
                        callback.result(false, msg);
                        return;
                    }
                    destroyView(callback);
                }
            });
        } else {
            destroyView(callback);
        }
    }

    public int[] getLocation(View tv) {
        int[] location = new int[2];
        tv.getLocationOnScreen(location);
        return location;
    }

    /**
     * 插入印章
     */
    public void insertSeal(String sealPicture, String officialPicture, String sealCreatorAuthor, int sealPhysicsHeight, PointF topLeftPoint, int sealType, String keyWords) {
        Bitmap bitmap;
        bitmap = BitmapUtils.loadBitmap(sealPicture);
        if (bitmap == null) {
            return;
        }
        // Only seal types 1 and 2 are inserted. The check runs after the bitmap has already
        // loaded.
        if (sealType != 2 && sealType != 1) return;

        // A null point and the point (0,0) both mean "unspecified", and the seal then goes to the
        // PDF centre. A seal can therefore never be requested at exactly the origin.
        if (null == topLeftPoint || topLeftPoint.x == 0 && topLeftPoint.y == 0) {
            topLeftPoint = getPdfCenterPosition();
        }

        int currentIndex = this.mDocViewer.getCurrentPageIndex();
        DV_PageView pageView = this.mPageContainer.getOrCreatePage(currentIndex);
        Page currentPage = this.mPdfDocument.loadPage(currentIndex);
        float sealSize = WellSign.calculateSealSizeInPdf(currentPage.getPdfWidth(), sealPhysicsHeight);
        // The return values are not used. topLeftPoint goes into ImageItem2 carrying whatever
        // these two conversions leave in it.
        this.mDocViewer.docViewerToPageViewPoint(currentIndex, topLeftPoint);
        this.mDocViewer.pageViewToDocPoint(currentIndex, topLeftPoint);

        this.mHandWriteView.caculatePageIndexAndCallBack(pageView);
        this.mHandWriteView.setToolType(BaseStroke.ElementConfig.IMAGE);
        this.mHandWriteView.setPageView(pageView);

        // Width and height are both sealSize, so the seal is always square.
        ImageItem2 sign = new ImageItem2(
                topLeftPoint, bitmap, pageView, this.mContext,
                sealType, sealSize, sealSize, officialPicture, sealCreatorAuthor, keyWords);

        this.mHandWriteView.add(sign);
    }

    /**
     * 打开文件，oType 为翻页模式（支持 2 和 6）
     */
    private void openFile(String mFilePath, int oType, OpenFileCallBack openCallBack) {
        // The callback is stored before opening so that the open path can reach it.
        this.openCallBack = openCallBack;
        this.openFile(mFilePath, oType);
    }

    private void openFile(String mFilePath, String password) {
        // The password is kept in global config and stays there for later opens until something
        // replaces it.
        AppConfig.filePassword = password;
        this.openFile(mFilePath);
    }

    private void openFile(String mFilePath, int oType, String password) {
        AppConfig.filePassword = password;
        this.openFile(mFilePath, oType);
    }

    private void openFile(String mFilePath, String password, int oType, OpenFileCallBack openCallBack) {
        AppConfig.filePassword = password;
        this.openCallBack = openCallBack;
        this.openFile(mFilePath, oType);
    }

    /**
     * <p>
     * 打开文件
     * </p><br/>
     *
     * @param filePath 文件路径
     */
    private void openFile(String filePath, int type) {
        try {

            // Only page modes 2 and 6 are supported. Any other value makes this method throw.
            if (type == 2) {
                mLayout = 2;
            } else if (type == 6) {
                mLayout = 6;
            } else {
                throw new Exception("不支持的type类型");
            }
            this.openFile(filePath);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    OpenFileCallBack openCallBack;

    private SignInsertPosition signInsertPosition;

    /**
     * 插入签字图片
     */
    public void insertSign(float top, float left, float bottom, float right, int insertMode, int type, float displayPageSize) {
        // A zero bottom or right is rejected, and so is any edge above 1. The values are fractions
        // of the page.
        if (bottom == 0 || right == 0) return;
        if (top > 1 || left > 1 || bottom > 1 || right > 1) return;

        // The position is kept until the signing screen returns its result for request 1004.
        signInsertPosition = new SignInsertPosition(top, left, bottom, right, insertMode, type, displayPageSize);
        // The online and offline signing screens both use request code 1004, so a single result
        // handler serves both. mContext must be an Activity.
        if (!WSAuthManager.isOffline()) {
            Intent intent = new Intent(mContext, SDKOSignManageActivity.class);
            intent.putExtra("extra_file_id", this.mFileId);
            ((Activity) mContext).startActivityForResult(intent, 1004);
        } else {
            Intent intent = new Intent(mContext, SignManageActivity.class);
            intent.putExtra("extra_file_id", this.mFileId);
            ((Activity) mContext).startActivityForResult(intent, 1004);
        }
    }

    /**
     * <p>
     * 切换当前签批文件
     * </p><br/>
     */
    public void switchFile(String fileId, WSCallBack callback) {
        // Without a callback the switch is skipped silently, because there is nowhere to report
        // the result.
        if (null == callback) return;

        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5, "授权错误"));
            return;
        }
        if (AppConfig.userInfo == null) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (AppConfig.signFileMap == null) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        Boolean value = AppConfig.signFileMap.get(fileId);
        // The target file must be registered in signFileMap with the value true.
        if (value == null || value == false) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }

        if (null == mDbHelper) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }

        // Pending objects of the current file are stored first. The switch goes ahead whether or
        // not that store succeeded.
        this.mHandWriteView.unSaveTempObjStore(new WSProgressCallBack() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void result(boolean success, WSResult msg) {
                SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(WSPDFView.this.mDbHelper, fileId, AppConfig.userInfo.getUserId());

                if (fileInfo == null) {
                    callback.result(false, new WSResult(-6, "错误参数"));
                    return;
                }

                // The current file id and the reload flag are set before the pages are cleared, so
                // that the reload reads the new file's sign objects.
                AppConfig.currentFileId = fileId;
                WSPDFView.this.mPageContainer.needLoadSignObjData = true;
                WSPDFView.this.mPageContainer.removeAllPages();
                WSPDFView.this.mHandWriteView.clearOldPage();

                WSPDFView.this.mFilePath = fileInfo.getFilePath();
                // The password is reset first so that the previous file's password is never
                // reused. It stays null when the new file has no entry in the map.
                AppConfig.filePassword = null;
                if(AppConfig.filePasswordMap != null){
                    String pwd = AppConfig.filePasswordMap.get(fileId);
                    AppConfig.filePassword = pwd;
                }
                WSPDFView.this.totalPageNum = fileInfo.getPageCount();

                ((Activity) WSPDFView.this.mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WSPDFView.this.mRead.closeAndOpenDocument(WSPDFView.this.mFilePath, false, WSPDFView.this.mLayout, new AppTaskResult<DM_Document, Integer, Integer>() {
                            @Override
                            public void onResult(boolean result, DM_Document dm_document, Integer integer, Integer integer2) {
                                // If reopening fails, the callback is never called.
                                if (result) {
                                    WSPDFView.this.resetState(WSPDFView.this.mFilePath, true);
                                    WSPDFView.this.mHandWriteView.reloadFlag = true;
                                    switchMupdfDocument();
                                    WSPDFView.this.mHandWriteView.setMuPdfDocument(WSPDFView.this.mPdfDocument);
                                    WSPDFView.this.mHandWriteView.initBookInfo();


                                    WSPDFView.this.mHandWriteView.indexPage = 0;
                                    WSPDFView.this.scrollPDFThumbTo(WSPDFView.this.mHandWriteView.indexPage);
                                    if (WSPDFView.this.mCallback != null) {
                                        WSPDFView.this.mCallback.onPageIndexChanged(WSPDFView.this.mHandWriteView.indexPage, WSPDFView.this.totalPageNum);
                                    }

                                    // The jump to page 0 runs one second later, after success has
                                    // already been reported.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            WSPDFView.this.jumpToPage(0);
                                        }
                                    }, 1000);
                                    callback.result(true, new WSResult(0,null));
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * <p>
     * 插入文本编辑器
     * </p><br/>
     */
    public void insertTextWidget(float top, float left, float bottom, float right, int insertMode) {
        // Any edge above 1 is rejected, and so is right greater than bottom.
        if (top > 1 || left > 1 || bottom > 1) return;
        if (right > bottom) return;
        AppConfig.textDefaultShowInfo = new TextDefaultShowInfo(top, left, bottom, right, insertMode);
        FloatEditorActivity.openEditor(mContext, editorCallback,
                new EditorViewConfig(R.layout.sdko_reply_floating_layout,
                        R.id.cancel_view,
                        R.id.tv_submit,
                        R.id.et_content,
                        R.id.float_left,
                        R.id.float_center,
                        R.id.float_right
                ), null, "", AppConfig.editorStyle, 0, mEditalign);
    }

    /**
     * <p>
     * 追加页面并重新加载文档
     * </p><br/>
     */
    public void appendPage(WSCallBack callback) {

        if (null == callback) return;
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5, "授权错误"));
            return;
        }
        if (AppConfig.userInfo == null) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }

        if (null == this.mDbHelper) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        this.mHandWriteView.setDbHelper(this.mDbHelper);
        // Each user gets a temp directory under tempDir, created when it is missing.
        AppConfig.userTempDir = AppConfig.tempDir + AppConfig.userInfo.getUserId() + "/";
        if (!FileUtil2.isFileExists(AppConfig.userTempDir)) {
            FileUtil2.makeDirs(AppConfig.userTempDir);
        }

        // The current page's objects are stored before the server data is deleted and the file
        // downloaded again.
        this.mHandWriteView.storeCurrentPageSignObject();


        ResponseCallback deleteObjResponseCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                if(callback != null){
                    callback.result(false,new WSResult(-3,exception.getMessage()));
                }
            }

            @Override
            public void onResponse(String result) {
                Log.e("SDKO", "删除签字数据结果：" + result);
                if (null == callback) {
                    return;
                }

                // A null result, or a nonzero code, is reported as -3. Download failures are
                // reported as -2.
                ReturnObject ro = JSON.parseObject(result, ReturnObject.class);
                if (ro == null) {
                    callback.result(false, new WSResult(-3, "服务器出错"));
                    return;
                }
                if (ro.getCode() != 0) {
                    callback.result(false, new WSResult(-3, ro.getMsg()));
                    return;
                }
                JSONObject.parseObject(ro.getData().toString());

                //下载文件
                SignUploader.downloadFile("", new FileDownloadCallback(WSPDFView.this.mFilePath, null) {
                    @Override
                    public void onResponse(File file) {
                        if (file == null || !file.exists()) {
                            callback.result(false, new WSResult(-2, "下载文件失败"));
                            return;
                        }
                        WSPDFView.this.mHandWriteView.reloadFlag = true;
                        // The listener fires once after the reload to show the last page, then
                        // removes itself.
                        WSPDFView.this.mHandWriteView.hqNormalCallBack = new WellSign.HQNormalCallBack() {
                            @Override
                            public void onFinished(boolean result) {
                                WSPDFView.this.jumpToPage(WSPDFView.this.mPageContainer.getPageCount() - 1);
                                if (WSPDFView.this.mHandWriteView != null) {
                                    WSPDFView.this.mHandWriteView.hqNormalCallBack = null;
                                }
                            }
                        };
                        // The book takes its page count from the container before the state is
                        // reset.
                        WSPDFView.this.mHandWriteView.getBook().setPageCount(WSPDFView.this.mPageContainer.getPageCount());
                        WSPDFView.this.mPdfDocument = null;
                        WSPDFView.this.resetState(WSPDFView.this.mFilePath, true);
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onFailure(Call call, Exception exception) {
                        if (null != callback) {
                            callback.result(false, new WSResult(-2, exception.getMessage()));
                        }
                    }
                });

            }
        };

        SignUploader.deleteSignData(AppConfig.currentFileId, deleteObjResponseCallback);
    }

    /**
     * <p>
     * 获取签批信息
     * </p><br/>
     **/
    public List<SignInfo> getSignInfo(int type) {
        // Type 0 returns the live internal list and not a copy. Type 1 returns solid objects only,
        // and any other type returns the non-solid objects as a new list.
        if (type == 0) {
            return mSignInfoList;
        } else if (type == 1) {
            return mSignInfoList.stream().filter(SignInfo::isSolidObject).collect(Collectors.toList());
        } else {
            return mSignInfoList.stream().filter(signInfo -> isNotSolidObject(signInfo)).collect(Collectors.toList());
        }
    }

    /**
     * 插入已保存的签字图片
     */
    public void insertSign(String filePath) {
        // Saved signatures are kept per user when a user is set, otherwise in a shared folder.
        String signFolder = AppConfig.rootDir + "/";
        if (AppConfig.userInfo != null) {
            signFolder += (AppConfig.userInfo.getUserId() + "/addsigndata");
        } else {
            signFolder += "addsigndata";
        }
        String imagePath = signFolder + "/" + filePath + ".png";
        String dataPath = signFolder + "/" + filePath + ".txt";
        // Both the image and its stroke data file must exist, or nothing is inserted.
        if (!new File(imagePath).exists() || !new File(dataPath).exists()) return;

        Bitmap bitmap;
        bitmap = BitmapUtils.loadBitmap(imagePath);
        if (bitmap == null) {
            return;
        }
        this.mHandWriteView.setOnGraphicsModifiedListener(mUndomgr);
        int currentIndex = this.mDocViewer.getCurrentPageIndex();
        DV_PageView pageView = (DV_PageView) this.mDocViewer.getPageView(currentIndex);

        this.mHandWriteView.caculatePageIndexAndCallBack(pageView);
        this.mHandWriteView.setToolType(BaseStroke.ElementConfig.IMAGE);
        this.mHandWriteView.setPageView(pageView);

        ImageItem2 sign = new ImageItem2(
                getPdfCenterPosition(), bitmap, pageView, this.mContext);
        // The data path travels with the image so that the stored strokes stay linked to it.
        sign.signDataPath = dataPath;

        this.mHandWriteView.add(sign);
    }

    /**
     * 页面跳转
     *
     * @param index 目标页索引
     */
    public void jumpToPage(final int index) {
        // Before a page container exists, the jump is ignored.
        if (mPageContainer != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        WSPDFView.this.mHandWriteView.dismissGraphicsToolBar(false);

                        WSPDFView.this.mPageContainer.gotoPosition(index);
                        WSPDFView.this.mPageContainer.run();
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }


                }
            });
        }

    }
}
