package com.nj.wellsign.sdk.verticalScreen.hq.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.alibaba.fastjson.JSONArray;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.SignObjectDao;
import com.nj.wellsign.sdk.core.Util.FileUtil2;
import com.nj.wellsign.sdk.core.Util.SignDataConverter;
import com.nj.wellsign.sdk.core.Util.ContextHelper;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.db.entity.SignFileInfo;
import com.nj.wellsign.sdk.core.db.entity.SignObjectRecord;
import com.nj.wellsign.sdk.core.bean.Image2Json;
import com.nj.wellsign.sdk.core.bean.RectX;
import com.nj.wellsign.sdk.core.bean.SignUser;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.entrance.LongPressListener;
import com.nj.wellsign.sdk.core.entrance.OpenFileCallBack;
import com.nj.wellsign.sdk.core.entrance.PDFViewEventCallback;
import com.nj.wellsign.sdk.core.entrance.WSAuthManager;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.core.listener.SwitchFileListener;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.quill.HandWriterView;
import com.nj.wellsign.sdk.quill.EditorEventListener;
import com.nj.wellsign.sdk.quill.SignPage;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import com.nj.wellsign.sdk.verticalScreen.hq.manager.common.AppTaskResult;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the PDF page display together with the handwriting overlay, and receives editor and
 * handwriting events from that overlay.
 */
public class WSPDFView extends RelativeLayout implements EditorEventListener, HandWriterView.HandWriterListener {
    
    private PDFViewEventCallback mCallback;
    
    private DV_PageContainer mPageContainer;
    
    Document mPdfDocument;
    
    private Document mPdfDocumentForSolid;
    
    Context mContext;
    
    public SignDbHelper mDbHelper;
    
    private boolean mIsSolidfing = false;
    
    Display mRead;
    
    HQ_OverlayView mHandWriteView;
    
    /**
     * Display mode. Only 2 and 6 are ever assigned, and the open methods reject any other value. A
     * rejected call returns before this field changes, so the previous mode stays.
     */
    private int mLayout = 2;
    
    private DV_DocViewer mDocViewer;
    
    /**
     * An empty list makes openVerifySignWidget show a toast instead of opening the panel.
     */
    private final List<SignInfo> mSignInfoList = new ArrayList<>();
    
    private RelativeLayout mLoadMoreRoot;
    
    private RelativeLayout mSignInfoRootView;
    
    private String mFilePath;
    
    private String mFileId;
    
    private int totalPageNum = 0;
    
    private SwitchFileListener switchFileListener;
    
    private LongPressListener longPressListener;
    
    /**
     * One-shot flag. While it is set, the next openThumbnailWidget call clears it and issues a
     * single load-more request.
     */
    private boolean mLoadMoreLock;
    
    /**
     * Reports through the callback: -5 without SDK permission, -6 without a current user, -4 for a
     * mode other than 2 or 6, and -8 if opening throws. A null callback makes the call do nothing.
     */
    public void openOfflineFile(String filePath, String password, int mode, OpenFileCallBack openFileCallBack) {
        if (openFileCallBack == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            openFileCallBack.result(false, -5);
            return;
        }
        if (AppConfig.currentUser == null) {
            openFileCallBack.result(false, -6);
            return;
        }
        if (mode == 2) {
            this.mLayout = 2;
        } else if (mode == 6) {
            this.mLayout = 6;
        } else {
            openFileCallBack.result(false, -4);
            return;
        }
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        this.mHandWriteView.setDbHelper(this.mDbHelper);
        // The per-user directory is baseDir followed by the user id and a slash. Every open path
        // rebuilds it, so switching users changes where files go.
        AppConfig.userDir = AppConfig.baseDir+AppConfig.currentUser.getUserId() + "/";
        if (! FileUtil2.exists(AppConfig.userDir)) {
            FileUtil2.makeDirs(AppConfig.userDir);
        }
        SignDataConverter.clearSignFiles(this.mDbHelper);
        // A file already recorded for this local path and user is reused. Otherwise a record is
        // inserted with a 12-character generated sequence id and a page count read from the file.
        SignFileInfo fi = SignObjectDao.queryFileInfoByLocalPath(mDbHelper, filePath, AppConfig.currentUser.getUserId());
        if (fi == null) {
            int pageCount = WellSign.getFilePageCount(filePath, password);
            fi = new SignFileInfo();
            fi.setLocalPath(filePath);
            fi.setSelected(AppConfig.defaultSelected);
            fi.setSequenceId(DisplayUtils.generateId(12));
            fi.setUserId(AppConfig.currentUser.getUserId());
            fi.setPageCount(pageCount);
            SignObjectDao.insertSignFileInfo(this.mDbHelper, fi);
        }
        AppConfig.currentFile = fi.getFileId();
        try {
            openFile(fi.getLocalPath(), password, this.mLayout, openFileCallBack);
        } catch (Exception e) {
            openFileCallBack.result(false, -8);
        }
    }


    /**
     * 打开在线文件
     * @param sequenceIds	文件ID，包含所有在线文件ID
     * @param passwords	密码，可为null
     * @param localPaths	本地文件路径，必须与sequenceIds对应
     * @param selections	文件显示缩略图可选状态，若为null，则全部为true，否则必须与sequenceIds对应
     * @param layout	文件展示模式，单页或者滚动
     * @param openIndex	默认打开文件序列
     * @param progressCallBack	进度监听
     */
    public void openRemoteFileEx(List<String> sequenceIds, List<String> passwords, List<String> localPaths, List<Boolean> selections, int layout, int openIndex, WSProgressCallBack progressCallBack) {
        // Every sequence id must already have a record for the current user. An unknown id ends
        // the call with -6 after the earlier clearing and map initialisation have already run.
        if (progressCallBack == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            progressCallBack.result(false, new WSResult(-5, "授权错误"));
            return;
        }
        if (AppConfig.currentUser == null) {
            progressCallBack.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (sequenceIds == null || sequenceIds.isEmpty()) {
            progressCallBack.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (openIndex < 0 || openIndex >= sequenceIds.size()) {
            progressCallBack.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (localPaths == null || localPaths.isEmpty()) {
            progressCallBack.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (localPaths.size() != sequenceIds.size()) {
            progressCallBack.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (layout == 2) {
            this.mLayout = 2;
        } else if (layout == 6) {
            this.mLayout = 6;
        } else {
            progressCallBack.result(false, new WSResult(-4, "错误的显示方式"));
            return;
        }
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        ContextHelper.init(mContext);
        this.mHandWriteView.setDbHelper(this.mDbHelper);
        AppConfig.currentFile = sequenceIds.get(openIndex);
        AppConfig.userDir = AppConfig.baseDir+AppConfig.currentUser.getUserId() + "/";
        if (! FileUtil2.exists(AppConfig.userDir)) {
            FileUtil2.makeDirs(AppConfig.userDir);
        }
        SignDataConverter.clearSignFiles(this.mDbHelper);
        // Both maps are keyed by the full id list, including files other than the one opened.
        SignDataConverter.initCheckMap(sequenceIds);
        SignDataConverter.initMetaMap(sequenceIds, passwords);
        List<SignFileInfo> fileInfoList = new ArrayList<>(sequenceIds.size());
        String sequenceId;
        String localPath;
        String password;
        SignFileInfo tempFileInfo;
        for (int i = 0; i < sequenceIds.size(); i++) {
            sequenceId = sequenceIds.get(i);
            localPath = localPaths.get(i);
            password = null;
            // A non-empty password list is read by index, so it must be at least as long as
            // sequenceIds. The same holds for a non-empty selections list below.
            if (passwords != null && passwords.size() > 0) {
                password = passwords.get(i);
            }
            tempFileInfo = SignObjectDao.queryFileInfoBySequenceId(mDbHelper, sequenceId, AppConfig.currentUser.getUserId());
            if (tempFileInfo == null) {
                progressCallBack.result(false, new WSResult(-6, "错误参数"));
                return;
            }
            // Null or empty selections make every file selectable.
            tempFileInfo.setSelected(selections != null && selections.size() > 0 ? selections.get(i) : true);
            tempFileInfo.setLocalPath(localPath);
            // The page count is read from the file only when the stored count is below 1. A stored
            // count is trusted as is.
            if (tempFileInfo.getPageCount() < 1) {
                tempFileInfo.setPageCount(WellSign.getFilePageCount(localPath, password));
            }
            fileInfoList.add(tempFileInfo);
        }
        updateSignObjectAndOpen(fileInfoList, openIndex, progressCallBack);
    }

    public void openSingleFile(String fileId, int layout, WSProgressCallBack callBack){
        if (callBack == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callBack.result(false, new WSResult(-5, "授权错误"));
            return;
        }
        if (AppConfig.currentUser == null) {
            callBack.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (layout == 2) {
            this.mLayout = 2;
        } else if (layout == 6) {
            this.mLayout = 6;
        } else {
            callBack.result(false, new WSResult(-4, "错误的显示方式"));
            return;
        }
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        this.mHandWriteView.setDbHelper(this.mDbHelper);
        AppConfig.currentFile = fileId;
        AppConfig.userDir = AppConfig.baseDir+AppConfig.currentUser.getUserId() + "/";
        if (! FileUtil2.exists(AppConfig.userDir)) {
            FileUtil2.makeDirs(AppConfig.userDir);
        }
        SignDataConverter.clearSignFiles(this.mDbHelper);

        // Shows loading progress before the server lookup, because the file is opened only after
        // getServerFileInfo returns.
        DisplayUtils.showLoading(callBack, 0, 10);
        List<String> fileIdList = new ArrayList<>(1);
        fileIdList.add(fileId);
        getServerFileInfo(fileIdList, 0, callBack);
    }

    /**
     * 打开缩略图
     */
    public void openThumbnailWidget() {
        // Clear the lock before requesting, so repeated opens do not queue more load requests.
        if (mLoadMoreLock) {
            mLoadMoreLock = false;
            addLoadMoreThumbRequest();
        }
        // Only a GONE panel is animated in. It slides from one full panel width to the right into
        // place over 500 ms.
        if (this.mLoadMoreRoot.getVisibility() == View.GONE) {
            TranslateAnimation showToolBox = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            showToolBox.setDuration(500);
            this.mLoadMoreRoot.setVisibility(View.VISIBLE);
            this.mLoadMoreRoot.setAnimation(showToolBox);
        }
    }

    /**
     * 打开验签窗口
     */
    public void openVerifySignWidget() {
        if (mSignInfoList.size() == 0) {
            Toast.makeText(mContext, "暂无验签信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Slides up from one panel height below into place. A missing root view or an already
        // visible panel is left as is.
        if (mSignInfoRootView != null && mSignInfoRootView.getVisibility() != View.VISIBLE) {
            TranslateAnimation showToolBox = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            showToolBox.setDuration(500);
            mSignInfoRootView.setVisibility(View.VISIBLE);
            mSignInfoRootView.setAnimation(showToolBox);
        }
    }

    public void refreshView() {
        mHandWriteView.refreshPageIndex();
        mPageContainer.run();
    }

    public void reloadView() {
		// The old page must be cleared and the reload flag set before the document is reopened, so
		// the overlay rebuilds its pages for the new document.
		mHandWriteView.clearOldPage();
		mHandWriteView.reloadFlag = true;
        mRead.closeAndOpenDocument(mFilePath,mFileId,mLayout);
        mPageContainer.run();
    }

    /**
     * 保存签章到缓存
     */
    public void saveLocalTempSignObject(WSProgressCallBack webResult){
		if (webResult == null) {
			return;
		}
		if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
			webResult.result(false, new WSResult(-5, "授权错误"));
			return;
		}
		if (AppConfig.currentUser == null) {
			webResult.result(false, new WSResult(-6, "错误参数"));
			return;
		}
		if (this.mDbHelper == null) {
			this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
		}
        mHandWriteView.unSaveTempObjStore(webResult);
    }

    /**
     * 设置自动检测压感笔
     * @param autoDetectPen	true自动检测压感笔 false不自动检测
     */
    public void setAutoDetectPen(boolean autoDetectPen) {
        // Persisted under this exact key, so the setting outlives the view. The same flag also
        // restricts input to the pen.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("auto_detecte_pen", autoDetectPen).apply();
        mHandWriteView.autoDetectPen = autoDetectPen;
        mHandWriteView.onlyEPenInput = autoDetectPen;
    }

    /**
     * 设置默认是否使用手写笔
     */
    protected void setDefaultUsePen(boolean defaultUsePen){
        // Ignored without permission, so AppConfig.defaultUsePen keeps its previous value.
        if (!WellSign.isPermissionGranted()) {
            return;
        }
        AppConfig.defaultUsePen = defaultUsePen;
    }

    /**
     * 长按监听
     * @param longPressDuration 长按持续时间
     */
    public void setLongPressListener(long longPressDuration, LongPressListener listener) {
        // Stored globally in AppConfig, so the duration applies to every view, not only this one.
        AppConfig.longPressDuration = longPressDuration;
        this.longPressListener = listener;
    }


    /**
     * 设置标记笔透明度
     * @param markPenAlpha	透明度
     */
    public void setMarkPenAlpha(float markPenAlpha) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setMarkPenAlpha(markPenAlpha);
        }
    }

    /**
     * 设置标记笔宽度
     * @param thick	标记笔宽度
     */
    public void setMarkPenThick(float thick) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setMarkPenThickness(thick);
        }
    }

    /**
     * 设置回调
     */
    public void setPDFEventCallback(PDFViewEventCallback listener) {
        this.mCallback = listener;
    }

    /**
     * 设置手写笔颜色
     * @param penColor 颜色
     */
    public void setPenColor(int penColor) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setPenColor(penColor);
        }
    }

    /**
     * 设置手写笔宽度
     * @param thick	手写笔宽度
     */
    public void setPenThick(float thick) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setPenThickness(thick);
        }
    }

    /**
     * 设置手写形状颜色
     * @param color	手写形状颜色
     */
    public void setShapeColor(int color) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setShapeColor(color);
        }
    }

    /**
     * 设置手写形状宽度
     * @param shapeLineWidth	手写形状宽度
     */
    public void setShapeLineWidth(float shapeLineWidth) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setShapeThickness(shapeLineWidth);
        }
    }

    /**
     * 设置手写形状类型
     * @param shapeType	形状类型
     */
    public void setShapeType(int shapeType) {
        this.mHandWriteView.setShapeType(shapeType);
    }

    /**
     * 设置切换文件监听
     */
    public void setSwitchFileListener(SwitchFileListener switchFileListener) {
        this.switchFileListener = switchFileListener;
    }

    public void setUserInfo(String userId, String userName, String userCode) {
        AppConfig.currentUser = new SignUser(userId, userName, userCode);
    }

    /**
     * 滑动到指定印章位置预览
     */
    public void showTeamSealPosition(String sealId) {
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        // Only type 1 records carry image lists. Those are parsed as JSON to find seal images,
        // which have image type 2.
        List<SignObjectRecord> signObjects = SignObjectDao.queryActiveObjects(this.mDbHelper, AppConfig.currentFile, AppConfig.currentUser.getUserId());
        if (signObjects.isEmpty()) {
            return;
        }
        int pageIndex = 0;
        RectX currentRect = null;
        for (SignObjectRecord signObject : signObjects) {
            if (signObject.getType() == 1) {
                List<Image2Json> imageList = JSONArray.parseArray(signObject.getContent(), Image2Json.class);
                for (Image2Json image : imageList) {
                    if (image.getImageType() == 2 && sealId.equals(image.getSealId())) {
                        currentRect = new RectX();
                        // Converts the stored centre to a top-left corner. For example, a centre x
                        // of 300 with width 100 gives x 250.
                        currentRect.setX(image.getCenterX() - image.getBitmapWidth()/2);
                        currentRect.setY(image.getCenterY() - image.getBitmapHeight()/2);
                        currentRect.setWidth(image.getBitmapWidth());
                        currentRect.setHeight(image.getBitmapHeight());
                        pageIndex = signObject.getPageIndex();
                        // This break leaves only the inner loop. Later records are still scanned,
                        // so the last matching seal decides the page and rectangle.
                        break;
                    }
                }
            }
        }
        if (currentRect != null) {
            jumpToPage(pageIndex, currentRect);
        }
    }

    /**
     * 显示时间戳工具条
     */
    public void showTimeStampToolBar() {
        mHandWriteView.showHQTimeStempToolBar = true;
    }

    /**
     * 滑动到下一页
     */
    public void slideNextPage() {
		mHandWriteView.dismissGraphicsToolBar(false);
        this.mDocViewer.slideToNextPage();
    }

    /**
     * 滑动到上一页
     */
    public void slidePreviousPage() {
		mHandWriteView.dismissGraphicsToolBar(false);
        this.mDocViewer.slideToPreviousPage();
    }

    /**
     * 固化文件
     */
    public void solidFile(final WSProgressCallBack callback) {
        // Temporary objects are flushed to storage first and all sign objects reloaded, so
        // haveUnsavedData sees everything drawn so far. The flush result is not checked.
        this.mHandWriteView.unSaveTempObjStore(new WSProgressCallBack() {
            @Override
            public void result(boolean result, WSResult wsResult) {
                if (WSPDFView.this.mDbHelper != null && AppConfig.currentUser != null) {
                    WSPDFView.this.mHandWriteView.loadAllSignObject();
                }
                try {
                    // 没有需要固化的对象
                    if (!WSPDFView.this.mHandWriteView.haveUnsavedData()) {
                        if (callback != null) {
                            callback.result(true, new WSResult(0, null));
                        }
                        return;
                    }
                    // Re-entry guard. The flag is cleared on both the normal and the exception
                    // path, but an exception reports nothing to the callback.
                    if (WSPDFView.this.mIsSolidfing) {
                        if (callback != null) {
                            callback.result(false, new WSResult(-7, "正在保存中"));
                        }
                        return;
                    }
                    WSPDFView.this.mIsSolidfing = true;
                    // Solidifying uses a separate document instance opened from the file path, not
                    // the one being displayed.
                    WSPDFView.this.mPdfDocumentForSolid = Document.openDocument(WSPDFView.this.mFilePath);
                    int garbageCollect = WSPDFView.this.mPdfDocumentForSolid.garbageCollect(WSPDFView.this.mFilePath, AppConfig.password);
                    // 整理后需要重新打开文档
                    if (garbageCollect != -1 && garbageCollect == 1) {
                        WSPDFView.this.mPdfDocumentForSolid.destroy();
                        WSPDFView.this.mPdfDocumentForSolid = Document.openDocument(WSPDFView.this.mFilePath);
                    }
                    // Authentication is tried only when the file needs a password and one is
                    // stored in AppConfig.
                    if (WSPDFView.this.mPdfDocumentForSolid.needsPassword()
                            && AppConfig.password != null) {
                        WSPDFView.this.mPdfDocumentForSolid.authenticatePassword(AppConfig.password);
                    }

                    // Signature info is saved before any page is exported.
                    WSPDFView.this.saveSignInfo();

                    // 缓存所有签章对象的固化数据点
                    WSPDFView.this.mHandWriteView.caculateSwpStrokesSolidfyPoints();
                    // 固化所有的对象

                    float completedPage = 0.0F; // 完成页数
                    // Counted first, because the divisor below must be known before any progress
                    // can be reported.
                    float totalObjectPage = 0.0F; // 所有有操作对象的页数
                    // 获取到有操作对象的页数
                    for (int i = 0; i < WSPDFView.this.mHandWriteView.getBook().getPages().size(); i++) {
                        if (WSPDFView.this.mHandWriteView.getBook().getPage(i).hasItems()){
                            totalObjectPage++;
                        }
                    }

                    // Book pages and PDF pages are matched by the same index i. A PDF page that
                    // fails to load is skipped along with its objects.
                    for (int i = 0; i < WSPDFView.this.mHandWriteView.getBook().getPages().size(); i++) {
                        Page fzpage = WSPDFView.this.mPdfDocumentForSolid.loadPage(i);
                        if (fzpage == null) {
                            continue;
                        }

                        SignPage page = (SignPage) WSPDFView.this.mHandWriteView.getBook().getPages().get(i);
                        if (page.hasItems()) {
                            page.exportToDocument(WSPDFView.this.mPdfDocumentForSolid, fzpage, WSPDFView.this.mDocViewer, i);
                            completedPage++;

                            // Export covers the first half of the progress range. For example, 2
                            // of 4 pages gives 2/4*0.5*1000 = 250, reported as 25. The divisor is
                            // at least 1 here, because this page itself was counted.
                            int mProgress = (int) ((float) (completedPage/totalObjectPage*0.5) * 1000.0F);

                            if (callback != null) {
                                callback.onProgress(mProgress/10);//进度
                            }
                        }
                    }
                    if (WSPDFView.this.mHandWriteView.currentSelectedGraphics != null) {
                        WSPDFView.this.mHandWriteView.currentSelectedGraphics = null;
                    }
                    // The overlay canvas is cleared once the objects have been written into the
                    // document.
                    WSPDFView.this.mHandWriteView.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // Progress beyond the export phase and the final result are reported from
                    // here.
                    WSPDFView.this.solidAndReopenDoc(callback);

                    WSPDFView.this.mIsSolidfing = false;
                } catch (Exception e) {
                    WSPDFView.this.mIsSolidfing = false;
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 切换文件
     */
    public void switchFile(final String filePath, String filePassword) {
        if (AppConfig.currentUser == null) {
            return;
        }
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        // A null password becomes an empty string. It is stored in AppConfig.password for later
        // solidifying.
        if (filePassword == null) {
            filePassword = "";
        }
        final String finalPassword = filePassword;
        // Pending temporary objects are saved before the file changes, and the file switch goes
        // ahead whatever the save result is.
        this.mHandWriteView.unSaveTempObjStore(new WSProgressCallBack() {
            @Override
            public void result(boolean result, WSResult webResult) {
                SignFileInfo fi = SignObjectDao.queryFileInfoByLocalPath(WSPDFView.this.mDbHelper, filePath, AppConfig.currentUser.getUserId());
                if (fi == null) {
                    int pageCount = WellSign.getFilePageCount(filePath, finalPassword);
                    fi = new SignFileInfo();
                    fi.setLocalPath(filePath);
                    fi.setSelected(AppConfig.defaultSelected);
                    fi.setSequenceId(DisplayUtils.generateId(12));
                    fi.setUserId(AppConfig.currentUser.getUserId());
                    fi.setPageCount(pageCount);
                    SignObjectDao.insertSignFileInfo(WSPDFView.this.mDbHelper, fi);
                }
                AppConfig.password = finalPassword;
                AppConfig.currentFile = fi.getFileId();

                // Set before clearing pages, so the container loads sign objects for the new file.
                WSPDFView.this.mPageContainer.needLoadSignObjData = true;
                WSPDFView.this.mHandWriteView.clearOldPage();
                WSPDFView.this.mFilePath = fi.getLocalPath();
                WSPDFView.this.totalPageNum = fi.getPageCount();
                ((Activity) WSPDFView.this.mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        WSPDFView.this.mRead.closeAndOpenDocument(WSPDFView.this.mFilePath, false, WSPDFView.this.mLayout, new AppTaskResult<DM_Document, Integer, Integer>() {


                            @Override
                            public void onResult(boolean success, DM_Document doc, Integer btnView, Integer pageNum) {
                                if (success) {
                                    // After a successful open, order matters. State is reset, then
                                    // the new MuPDF document is handed to the overlay before
                                    // initBookInfo builds its pages from it.
                                    WSPDFView.this.resetState(WSPDFView.this.mFilePath, true);
                                    WSPDFView.this.mHandWriteView.reloadFlag = true;
                                    WSPDFView.this.switchMupdfDocument();
                                    WSPDFView.this.mHandWriteView.setMuPdfDocument(WSPDFView.this.mPdfDocument);
                                    WSPDFView.this.mHandWriteView.initBookInfo();
                                    WSPDFView.this.getSignInfo();
                                    // A switch always starts at page 0. The thumbnail strip and
                                    // callback are updated now, and the viewer jumps one second
                                    // later.
                                    WSPDFView.this.mHandWriteView.indexPage = 0;
                                    WSPDFView.this.scrollPDFThumbTo(WSPDFView.this.mHandWriteView.indexPage);
                                    if (WSPDFView.this.mCallback != null) {
                                        WSPDFView.this.mCallback.onPageIndexChanged(WSPDFView.this.mHandWriteView.indexPage, WSPDFView.this.totalPageNum);
                                    }
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            WSPDFView.this.jumpToPage(0);
                                        }
                                    }, 1000);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }
}
