package com.nj.wellsign.sdk.verticalScreen.hq.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.bumptech.glide.Glide;
import com.network.http.callback.ResponseCallback;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.SignObjectDao;
import com.nj.wellsign.sdk.core.Util.FileUtil2;
import com.nj.wellsign.sdk.core.Util.SignDataConverter;
import com.nj.wellsign.sdk.core.Util.SignUploader;
import com.nj.wellsign.sdk.core.Util.BitmapUtils;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.adapter.SignInfoAdapter;
import com.nj.wellsign.sdk.core.database.SignDbHelper;
import com.nj.wellsign.sdk.core.addsign.PhotoAlbumForSealActivity;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.sdk.core.bean.SignInsertPosition;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.entrance.LongPressListener;
import com.nj.wellsign.sdk.core.entrance.WSAuthManager;
import com.nj.wellsign.sdk.core.entrance.WSCallBack;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.nj.wellsign.sdk.core.listener.SwitchFileListener;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.quill.BaseStroke;
import com.nj.wellsign.sdk.quill.HandWriterView;
import com.nj.wellsign.sdk.quill.EditorEventListener;
import com.nj.wellsign.sdk.quill.ImageItem2;
import com.nj.wellsign.sdk.quill.TextAnnotation2;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.HQ_OverlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

/**
 * A layout hosting the document viewer and the handwriting overlay. It places pictures, signatures
 * and timestamps onto pages and syncs sign objects with the server.
 */
public class WSPDFView extends RelativeLayout implements EditorEventListener, HandWriterView.HandWriterListener {

    private DV_DocViewer mDocViewer;
    public SignDbHelper mDbHelper;
    HQ_OverlayView mHandWriteView;

    Context mContext;
    private DV_PageContainer mPageContainer;
    Document mPdfDocument;
    private Document mPdfDocumentForSolid;
    private File mCameraFile;
    private String mFileId;
    private SignInsertPosition signInsertPosition;

    Display mRead;
    private SignInfoAdapter mSignInfoAdapter;
    private final List<SignInfo> mSignInfoList = new ArrayList<>();
    private com.nj.wellsign.sdk.quill.model.edit.undo.UndoManager mUndomgr = com.nj.wellsign.sdk.quill.model.edit.undo.UndoManager.getInstance();
    private boolean mServerNoReload;
    private boolean mCommit2Server;
    private String mDestFilePath;
    private SwitchFileListener switchFileListener;

    //长按位置，插入图片时优先使用该位置
    private PointF longPressPointF;
    private LongPressListener longPressListener;

    private final View.OnLayoutChangeListener pageContinerOnLayoutChangeListener;

    /**
     * Without a callback nothing happens. Checks run in order: authorization (-5), then user info
     * (-6).
     */
    public void deleteSignObject(List<String> objectIdList, WSCallBack callback) {
        if (callback == null) {
            return;
        } else if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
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
        mHandWriteView.setDbHelper(mDbHelper);


        //创建签名信息存储文件目录
        AppConfig.userDir = AppConfig.baseDir + AppConfig.userInfo.getUserId() + "/";
        //判断该目录是否存在，如果不存在则创建它
        boolean isExists = FileUtil2.isDirExists(AppConfig.userDir);
        if (!isExists) {
            FileUtil2.createDir(AppConfig.userDir);
        }

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onFailure(Call call, Exception e) {
                if (callback != null) {
                    callback.result(false, new WSResult(-3, e.getMessage()));
                }
            }

            @Override
            public void onResponse(String response) {
                //删除客户端信息
                Log.e("SDKO", "删除签字数据结果：" + response);
                if (callback != null) {
                    ReturnObject returnObject = JSON.parseObject(response, ReturnObject.class);
                    if (returnObject == null) {
                        callback.result(false, new WSResult(-3, "服务器出错"));
                    } else if (returnObject.getCode() != 0) {
                        callback.result(false, new WSResult(-3, (returnObject.getMsg())));
                    } else {
                        // Local rows and list entries are removed only when the server answers
                        // with code 0; any failure leaves local data as it was.
                        SignObjectDao.deleteObjectsByObjIds(mDbHelper, objectIdList);
                        mHandWriteView.refreshPageIndex();
                        mPageContainer.run();
                        final List<SignInfo> needRemoveSignInfoList = new ArrayList<>(16);
                        // Each id removes at most the first matching entry; ids not in the list
                        // are ignored.
                        for (String s : objectIdList) {
                            for (SignInfo signInfo : mSignInfoList) {
                                if (s.equals(signInfo.getObjId())) {
                                    needRemoveSignInfoList.add(signInfo);
                                    break;
                                }
                            }
                        }
                        mSignInfoList.removeAll(needRemoveSignInfoList);
                        mSignInfoAdapter.notifyDataSetChanged();
                    }
                }
            }
        };


        // The current page's objects are stored before the server delete is sent.
        mHandWriteView.storeCurrentPageSignObject();

        //删除服务器数据
        String fileId = SignObjectDao.queryFileInfoBySequenceId(mDbHelper, AppConfig.appKey, AppConfig.userInfo.getUserId()).getFileId();
        SignUploader.deleteFromServer(fileId, objectIdList, responseCallback);

    }

    /**
     * Listeners, documents and per-session fields are released, and global open-file state is
     * reset. The callback always reports success.
     */
    public void destroyView(WSCallBack callback) {
        destroyThumb();
        mHandWriteView.destroy();
        mRead.closeDocument(mFileId);
        this.mPageContainer.removeOnLayoutChangeListener(pageContinerOnLayoutChangeListener);

        AppConfig.currentFilePath = "";
        AppConfig.fileOpened = false;
        if (this.mPdfDocument != null) {
            this.mPdfDocument.destroy();
        }
        if (this.mPdfDocumentForSolid != null) {
            this.mPdfDocumentForSolid.destroy();
        }

        this.longPressPointF = null;
        this.longPressListener = null;
        this.switchFileListener = null;
        this.mCommit2Server = false;
        this.mDestFilePath = null;
        this.signInsertPosition = null;
        SignDataConverter.resetGlobals();

        if (callback != null) {
            callback.result(true, null);
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002: {
                // Results carrying another file's id are dropped, so a picture picked for one
                // document never lands in the one open now.
                if (null == data
                        || resultCode != Activity.RESULT_OK
                        || StringUtils.isEmpty(data.getStringExtra("extra_file_id"))
                        || !data.getStringExtra("extra_file_id").equals(mFileId)) {
                    return;
                }
                String fileUri = data.getStringExtra("extra_file_uri");
                if (StringUtils.isEmpty(fileUri)) {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                } else {
                    Bitmap bitmap = BitmapUtils.decodeSampled(fileUri);
                    if (bitmap != null) {
                        insertBitmap(bitmap);
                    } else {
                        Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 1004: {
                if (null == data
                        || resultCode != Activity.RESULT_OK
                        || StringUtils.isEmpty(data.getStringExtra("extra_file_id"))
                        || !data.getStringExtra("extra_file_id").equals(mFileId)) {
                    return;
                }
                String signFileName = data.getStringExtra("extra_file_uri");
                if (signFileName == null) {
                    Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                File signFile = new File(signFileName);
                // The signature file name must have an extension. Its companion text file has the
                // same base name with ".txt".
                File textFile = new File(
                        signFileName.substring(0, signFileName.lastIndexOf(".")) + ".txt");
                // Both files must exist. If only one exists, it is marked for deletion when the
                // process exits and an error is shown.
                if (signFile.exists() && textFile.exists()) {
                    Bitmap bitmap = BitmapUtils.loadBitmap(signFileName);
                    if (bitmap != null) {

                        // The undo manager is attached before the image is added, so the insertion
                        // is recorded.
                        mHandWriteView.setOnGraphicsModifiedListener(mUndomgr);
                        int pageIndex = mDocViewer.getCurrentPageIndex();
                        DV_PageView currentPageView = (DV_PageView) mDocViewer.getPageView(pageIndex);
                        mHandWriteView.caculatePageIndexAndCallBack(currentPageView);

                        mHandWriteView.setToolType(BaseStroke.ElementConfig.IMAGE);
                        mHandWriteView.setPageView(currentPageView);
                        ImageItem2 imageItem;
                        if (null != this.longPressPointF) {
                            //如果是在用户长按了位置创建的图片，则用长按位置
                            imageItem = new ImageItem2(new PointF(longPressPointF.x, longPressPointF.y), bitmap, currentPageView, mContext);
                            // A long-press point is used for one insertion only; clearing it makes
                            // the next insert fall back to the other placements.
                            this.longPressPointF = null;
                        } else if (null != signInsertPosition) {
                            Page page = mPdfDocument.loadPage(pageIndex);
                            float pageWidth = page.getPdfWidth();
                            float pageHeight = page.getPdfHeight();

                            float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

                            // The target box is sized as fractions of the page view's on-screen
                            // width and height, not of the PDF page size.
                            float boxWidth = currentPageView.getWidth() * signInsertPosition.getWidth();
                            float boxHeight = currentPageView.getHeight() * signInsertPosition.getHeight();
                            float insertHeight = boxHeight;
                            // Fit the image inside the box. If the bitmap is wider in proportion
                            // than the box, its height shrinks until its width fits. A 300x100 box
                            // (ratio 3) with a 400x100 bitmap (ratio 4) gives insertHeight 300 / 4
                            // = 75. Otherwise the full box height is used.
                            if (bitmapRatio > boxWidth / boxHeight) {
                                //图片宽高比 > 盒子宽度 ／盒子高度，则计算盒子中的最佳高度
                                insertHeight = boxWidth / bitmapRatio;
                            }

                            // Insert positions are fractions of the page, with Y measured up from
                            // the bottom edge, so Y is flipped here. For an 842-unit-high page
                            // with getY() 0.25, y = 842 - 210.5 = 631.5.
                            float y = pageHeight - pageHeight * signInsertPosition.getY();
                            float x = pageWidth * signInsertPosition.getX();
                            PointF mPointF = new PointF(x, y);
                            // The point goes from document to page-view coordinates and then to
                            // viewer coordinates. Each step expects the output of the one before,
                            // so their order matters.
                            currentPageView.docToPageViewPoint(mPointF);
                            currentPageView.pageViewToDocViewerPoint(mPointF);
                            imageItem = new ImageItem2(bitmap, currentPageView, textFile.getPath(), mContext, mPointF, insertHeight);
                            if (signInsertPosition.getTimestampType() > 0) {
                                imageItem.timestampType = signInsertPosition.getTimestampType();
                                RectF bounds = imageItem.getBounds();
                                float dateWidth = bounds.right - bounds.left;
                                // The date label is as wide as the image and a fifth of its
                                // height, with floors of 140 wide and 20 high. A 100x60 image
                                // gives 100x12, which is raised to 140x20.
                                float dateHeight = (bounds.bottom - bounds.top) / 5;
                                if (dateHeight < 20) {
                                    dateHeight = 20;
                                }
                                if (dateWidth < 140) {
                                    dateWidth = 140;
                                }
                                PointF timestampPosition;
                                // timestampPosition is the label's centre. At the bottom, the
                                // label's left edge lines up with the image's left edge, below it
                                // plus the margin. Otherwise the label sits to the right of the
                                // image plus the margin, with its bottom level with the image
                                // bottom.
                                if (signInsertPosition.getTimestampPosition() == SignInsertPosition.TIME_STAMP_POSITION_BOTTOM) {
                                    timestampPosition =
                                            new PointF(bounds.left + dateWidth / 2,
                                                    bounds.bottom + dateHeight / 2 + signInsertPosition.getTimestampMargin());
                                } else {
                                    timestampPosition =
                                            new PointF(bounds.right + dateWidth / 2 + signInsertPosition.getTimestampMargin(),
                                                    bounds.bottom - dateHeight / 2);
                                }

                                PointF datePointF = new PointF(dateWidth, dateHeight);
                                TextAnnotation2 textAnnotation = new TextAnnotation2(timestampPosition, datePointF, imageItem.getDateText(),
                                        AppConfig.timestampColors.get(1),
                                        0,
                                        currentPageView, mContext, true);
                                textAnnotation.skipScaling = true;
                                // The timestamp is added but disabled when the HQ timestamp
                                // toolbar is hidden.
                                if (!mHandWriteView.showHQTimeStempToolBar) {
                                    textAnnotation.enabled = false;
                                }
                                // The timestamp is added to the view before its parent image and
                                // is linked to it as the image's child.
                                mHandWriteView.add(textAnnotation);
                                imageItem.child = textAnnotation;
                            }
                        } else {
                            //否则用屏幕中心
                            imageItem = new ImageItem2(getPdfCenterPosition(), bitmap, currentPageView, mContext);
                        }


                        //add imagePath
                        imageItem.imagePath = textFile.getPath();

                        mHandWriteView.add(imageItem);
                    } else {
                        Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (signFile.exists()) {
                        signFile.deleteOnExit();
                    }
                    if (textFile.exists()) {
                        textFile.deleteOnExit();
                    }
                    Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // The camera returns no data here; the image is read from mCameraFile, set when the
            // capture was started.
            case 10:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (null == mCameraFile || !mCameraFile.exists()) {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                String picPath = mCameraFile.getAbsolutePath();
                if (StringUtils.isEmpty(picPath)) {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap bitmap = BitmapUtils.decodeSampled(picPath);
                if (bitmap != null) {
                    insertBitmap(bitmap);
                } else {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The pen type is reset to 3 before shape mode is switched on.
     */
    public void enterShapeMode() {
        if (mHandWriteView != null) {
            mHandWriteView.isEraseMode = false;
        }
        mHandWriteView.stopInput();
        setPenType(3);
        mHandWriteView.setShapeModel(true);
    }

    public void enterSketchMode(int drawMode) {
        this.mHandWriteView.setShapeModel(false);
        // Only draw modes 1, 2 and 4 change the pen; any other value just leaves shape mode off.
        if (drawMode == 1 || drawMode == 2 || drawMode == 4) {
            setPenType(drawMode);
        }

    }

    public void exitSketchMode() {
        this.mHandWriteView.setShapeModel(false);
        setPenType(3);

    }

    /**
     * mServerNoReload is set on every path. When committing with cached data, solidFile runs only
     * after the commit succeeds.
     */
    public void exportFile(boolean commit2Server, String destFilePath, WSProgressCallBack callback) {
        mServerNoReload = true;
        this.mCommit2Server = commit2Server;
        this.mDestFilePath = destFilePath;
        if (commit2Server) {
            if (this.haveCacheData()) {
                this.commitSignObject(new WSProgressCallBack() {
                    @Override
                    public void result(boolean success, WSResult error) {
                        if (success) {
                            solidFile(callback);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
            } else {
                this.solidFile(callback);
            }
        } else {
            this.solidFile(callback);
        }
    }

    /**
     * Returns 0 if reading the page count throws, for example when no document is loaded.
     */
    public int getCurrentFilePageCount() {
        try {
            return this.mDocViewer.mDocOpt.mupdfDocument.countPages();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public float getMarkPenAlpha() {
        return mHandWriteView == null ? AppConfig.defaultMarkPenAlpha : this.mHandWriteView.getMarkPenAlpha();
    }

    public float getMarkPenThick() {
        return mHandWriteView == null ? AppConfig.defaultMarkPenThick : this.mHandWriteView.getMarkPenThickness();
    }

    public int getPenColor() {
        return mHandWriteView == null ? 0 : this.mHandWriteView.getPenColor();
    }

    public float getPenThick() {
        return mHandWriteView == null ? 0f : this.mHandWriteView.getPenThickness();
    }

    public int getShapeColor() {
        return mHandWriteView == null ? 0 : this.mHandWriteView.getShapeColor();
    }

    public float getShapeLineWidth() {
        return mHandWriteView == null ? 0f : this.mHandWriteView.getShapeThickness();
    }

    public int getShapeType() {
        return mHandWriteView.getShapeType();
    }

    public List<SignInfo> getSignInfoList() {
        // Returns the live list backing the adapter; changes made by callers show up in it.
        return this.mSignInfoList;
    }

    public int getWritePenType() {
        return mHandWriteView == null ? 1 : mHandWriteView.getPenType();
    }

    /**
     * Temporary objects in the database count first; only if none exist is the view asked for
     * unsaved data. Requires AppConfig.userInfo to be set.
     */
    public boolean haveCacheData() {
        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        List<String> tempObjIDs = SignObjectDao.queryTempObjects(mDbHelper, AppConfig.appKey, AppConfig.userInfo.getUserId());
        if (!tempObjIDs.isEmpty()) {
            return true;
        } else {
            return mHandWriteView.haveCacheData();
        }
    }

    /**
     * Placement prefers a pending long-press point over the centre of the visible PDF area. Unlike
     * the signature path, the page view is created here if absent.
     */
    public void insertBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }
        PointF pdfPosition = getPdfCenterPosition();
        int pageIndex = mDocViewer.getCurrentPageIndex();
        DV_PageView currentPageView = this.mPageContainer.getOrCreatePage(pageIndex);
        mHandWriteView.caculatePageIndexAndCallBack(currentPageView);

        mHandWriteView.setToolType(BaseStroke.ElementConfig.IMAGE);
        mHandWriteView.setPageView(currentPageView);

        ImageItem2 imageItem;
        if (null != longPressPointF) {
            //如果是在用户长按了位置创建的图片，则用长按位置
            imageItem = new ImageItem2(new PointF(longPressPointF.x, longPressPointF.y), bitmap, currentPageView, mContext);
            this.longPressPointF = null;
        } else {
            //否则用屏幕中心
            imageItem = new ImageItem2(pdfPosition, bitmap, currentPageView, mContext);
        }

        mHandWriteView.add(imageItem);
    }

    public void insertPictureFromAlbum() {
        Intent intent = new Intent(mContext, PhotoAlbumForSealActivity.class);
        intent.putExtra("addseal", false);
        // 当前打开的文件ID
        intent.putExtra("extra_file_id", mFileId);
        ((Activity) mContext).startActivityForResult(intent, 1002);
    }

    public void insertPictureFromTakePhoto() {
        File file = new File(AppConfig.sdkRootDir + "/seal");
        if (!file.exists()) {
            boolean result;
            if ((result = file.mkdirs())) {
                Log.e("WSVPV", "file.mkdirs()成功");
            }
        }

        // The FileProvider authority must be configured before a capture can start. The seal
        // directory is created even when this check fails.
        if (StringUtils.isEmpty(AppConfig.fileProviderAuthority)) {
            Toast.makeText(mContext, "请先调用WellSign.setHQFileProvider()", Toast.LENGTH_SHORT).show();
            return;
        }

        if (DisplayUtils.hasCameraPermission()) {
            Intent cameraintent = new Intent();
            // Read permission on the output URI is granted to the camera app.
            cameraintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraintent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

            // Each capture writes to a new random file under seal, marked for deletion at process
            // exit.
            mCameraFile = new File(AppConfig.sdkRootDir, "/seal/" + UUID.randomUUID().toString() + ".png");
            mCameraFile.deleteOnExit();

            Uri fileUri;
            fileUri = FileProvider.getUriForFile(mContext, AppConfig.fileProviderAuthority, mCameraFile);
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            ((Activity) mContext).startActivityForResult(cameraintent, 10);

            Glide.get(mContext).getBitmapPool().clearMemory();
        } else {
            Toast.makeText(mContext, "授权驳回，请您在权限管理中授予权限", Toast.LENGTH_SHORT).show();
        }
    }

}
