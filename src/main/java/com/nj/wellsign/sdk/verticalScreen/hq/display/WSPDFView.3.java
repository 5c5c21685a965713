package com.nj.wellsign.sdk.verticalScreen.hq.display;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.google.gson.Gson;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.Util.SignObjectDao;
import com.nj.wellsign.sdk.core.Util.SignUploader;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.db.entity.SignFileInfo;
import com.nj.wellsign.sdk.core.adapter.VerticalThumbAdapter;
import com.nj.wellsign.sdk.core.adapter.SignInfoAdapter;
import com.nj.wellsign.sdk.core.bean.RectX;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.sdk.core.bean.SignUser;
import com.nj.wellsign.sdk.core.bean.VerticalThumbnailInfo;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.entrance.PDFViewEventCallback;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.quill.HandWriterView;
import com.nj.wellsign.sdk.quill.EditorEventListener;
import com.nj.wellsign.sdk.quill.SignPage;
import com.nj.wellsign.sdk.verticalScreen.hq.LastCall;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.http.client.request.upload.UploadRequest;
import okhttp3.Call;

public class WSPDFView extends RelativeLayout implements EditorEventListener, HandWriterView.HandWriterListener {
    Document mPdfDocument;
    private Document mPdfDocumentForSolid;
    private DV_PageContainer mPageContainer;
    private DV_DocViewer mDocViewer;
    private int totalPageNum = 0;
    private int mCurrentLoadMorePage;


    private RefreshLayout mLoadMoreRefresh;
    VerticalThumbAdapter mThumbAdapter;
    Context mContext;
    private int mLoadingPdfBitmapRequset;
    private int mLayout = 2;
    private List<VerticalThumbnailInfo> mThumbData = new ArrayList<>();
    public SignDbHelper mDbHelper;
    Display mRead;
    public LastCall mLastCall;
    private PDFViewEventCallback mCallback;
    private String mFileId;
    private String mFilePath;
    private boolean mStopRenderThumb;
    private Dialog mGraphicsToolBar;
    private boolean mCommit2Server;
    HQ_OverlayView mHandWriteView;
    private SignInfoAdapter mSignInfoAdapter;
    private List<String> mSignInfoKeyList = new ArrayList<>();
    private final List<SignInfo> mSignInfoList = new ArrayList<>();
    private String mDestFilePath;

    private void jumpToPage(int pageIdx, RectX rectX) {
        mHandWriteView.dismissGraphicsToolBar(false);
        final int index = pageIdx;
        mHandWriteView.indexPage = index;

        // This runs before loadPage, which reads mPdfDocument.
        initMupdfDocument();
        Page page = mPdfDocument.loadPage(index);
        DV_PageView pageView = mPageContainer.getOrCreatePage(index);
        float scale = 1.0f;
        float transX = 0;
        float transY = 0;
        RectF rf = null;
        if (page != null) {
            float pdfWidth = page.getPdfWidth();
            float pdfHeight = page.getPdfHeight();

            // PDF y runs up from the bottom, so the box is flipped into top-down view space.
            // Example: pdfHeight 842, y 100, height 50 gives top 742 and bottom 692.
            rf = new RectF(
                    rectX.getX(),
                    pdfHeight - rectX.getY(),
                    rectX.getX() + rectX.getWidth(),
                    pdfHeight - rectX.getY() - rectX.getHeight());

            float matchPageWidth = pageView.getMatchPageSize().x;
            float matchPageHeight = pageView.getMatchPageSize().y;
            float xfactor = matchPageWidth / pdfWidth;
            float yfactor = matchPageHeight / pdfHeight;
            float pdfFactor = pdfWidth / pdfHeight;
            float signFactor = rectX.getWidth() / rectX.getHeight();
            // The default zoom makes the box fill half the page along one axis, capped at 10.
            // Example: pdfWidth 600, box width 60 gives 600 / 60 / 2 = 5.
            float scaleX = pdfWidth / rectX.getWidth() / 2;
            float scaleY = pdfHeight / rectX.getHeight() / 2;
            if (scaleX > 10) {
                scaleX = 10;
            }
            if (scaleY > 10) {
                scaleY = 10;
            }
            // The axis is chosen by aspect ratio: a box relatively wider than the page is fitted
            // by width, otherwise by height.
            if (signFactor > pdfFactor) {
                // A positive cutOff means the box is under half the page width and the half-page
                // rule applies. Otherwise the zoom fits the box plus its smaller side margin on
                // both sides. Example: pdfWidth 600, x 50, width 400 gives remain min(50, 150) =
                // 50 and scale 600 / 500 = 1.2.
                float cutOff = pdfWidth / 2 - rectX.getWidth();
                if (cutOff > 0) {
                    scale = scaleX;
                } else {
                    float remain = Math.min(rectX.getX(), pdfWidth - (rectX.getX() + rectX.getWidth()));
                    scale = pdfWidth / (remain * 2 + rectX.getWidth());
                }
            } else {
                float cutOff = pdfHeight / 2 - rectX.getHeight();
                if (cutOff > 0) {
                    scale = scaleY;
                } else {
                    float remain = Math.min(rectX.getY(), pdfHeight - (rectX.getY() + rectX.getHeight()));
                    scale = pdfWidth / (remain * 2 + rectX.getHeight());
                }
            }

            PointF signViewCenter = new PointF(
                    rectX.getX() + rectX.getWidth() / 2,
                    rectX.getY() + rectX.getHeight() / 2);
            PointF pageViewCenter = new PointF(
                    pdfWidth / 2,
                    pdfHeight / 2);

            // The offsets are in PDF units; xfactor and yfactor convert them to pixels of the page
            // view's matched size.
            PointF diffTrans = new PointF(signViewCenter.x * scale, signViewCenter.y * scale);
            transX = (pageViewCenter.x - diffTrans.x) * xfactor;
            transY = (pageViewCenter.y - diffTrans.y) * yfactor;
        }
        page.destroy();
        if (mPageContainer != null) {
            // Zoom never goes below 1. With the scale reset, the offsets are dropped so the whole
            // page shows unshifted.
            if (scale < 1) {
                scale = 1f;
                transX = 0;
                transY = 0;
            }

            // The overlay canvas is wiped before the jump so strokes drawn for the previous page
            // do not stay on screen.
            mHandWriteView.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mPageContainer.setRedRect(rf);
            mPageContainer.gotoPosition(index, scale, transX, transY);

            mPageContainer.run();
        }
    }

    private void loadMoreThumb() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mThumbData != null && mThumbAdapter != null) {
                    // Thumbnails load in chunks of 10 pages. Chunk n covers 0-based pages n*10 to
                    // n*10+9, e.g. chunk 2 covers 20..29. pageNum is 1-based.
                    List<Bitmap> pdfBitMap = WellSign.getInstance(mContext).getPDFBitmap(mCurrentLoadMorePage * 10, (mCurrentLoadMorePage + 1) * 10 - 1, 1, mFilePath);
                    if (pdfBitMap != null) {
                        int page = (mCurrentLoadMorePage * 10) + 1;

                        for (Bitmap bitmap : pdfBitMap) {
                            // page - 1 turns the 1-based thumbnail number back into the 0-based
                            // page index.
                            boolean savedData = checkIfPageHaveSavedData(page - 1);
                            VerticalThumbnailInfo verticalThumbnailInfo = new VerticalThumbnailInfo();
                            verticalThumbnailInfo.showBitmap = bitmap;
                            verticalThumbnailInfo.pdfBackgroundBitmap = bitmap;
                            verticalThumbnailInfo.haveSavedData = savedData;
                            verticalThumbnailInfo.pageNum = page++;
                            if (mThumbData == null) return;
                            mThumbData.add(verticalThumbnailInfo);
                        }
                        // The chunk counter advances only after a non-null result. A null result
                        // tells the list there is no more data.
                        mCurrentLoadMorePage++;
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mThumbData != null && mThumbAdapter != null) {
                                    // The current page may lie beyond the thumbnails loaded so
                                    // far; selection is only marked when its thumbnail exists.
                                    if (mDocViewer.getCurrentPageIndex() < mThumbData.size()) {
                                        for (int i = 0; i < mThumbData.size(); i++) {
                                            mThumbData.get(i).isSelected = false;
                                        }
                                        (mThumbData.get(mDocViewer.getCurrentPageIndex())).isSelected = true;
                                    }
                                    mThumbAdapter.notifyDataSetChanged();
                                    mLoadMoreRefresh.finishLoadMore();
                                }
                            }
                        });
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadMoreRefresh.finishLoadMoreWithNoMoreData();
                            }
                        });
                    }
                    // Pending requests are drained one chunk at a time: each run uses one and
                    // starts a new thread while any remain. When the list or adapter is missing,
                    // nothing is used and no further load starts.
                    mLoadingPdfBitmapRequset--;
                    if (mLoadingPdfBitmapRequset > 0) {
                        loadMoreThumb();
                    }
                }
            }
        }).start();
    }

    private void markPenObjectChange(boolean force) {
        SignPage page = mHandWriteView.getPage();
        page.setModified(true);
        boolean isChanged = Math.abs(page.getPageIndex() - page.markPens.size()) >= AppConfig.changeThreshold ? true : false;
        if (isChanged || force) {
            mHandWriteView.storeCurrentPageSignObject();
        }
    }

    private void openDocument(String filePath) {
        DM_FileDescriptor fileDescriptor = new DM_FileDescriptor();
        fileDescriptor.mLayout = mLayout;
        fileDescriptor.mFileId = mFileId;
        fileDescriptor.mFilePath = filePath;
        fileDescriptor.mDocOpenType = 1;
        final DM_FileDescriptor fFileDescriptor = fileDescriptor;
        // The open is posted, so it runs later on the container's UI thread, not inside this call.
        mPageContainer.post(new Runnable() {
            @Override
            public void run() {
                mDocViewer.openDocument(fFileDescriptor);
                mRead.getMainFrame().mOverlayView.updatePage();
            }
        });
    }

    /**
     * 打开文件
     */
    @Deprecated
    final void openFile(String filePath) {
        mFilePath = filePath;

        openDocument(filePath);
        // Because openDocument only posts the open, this runs before the viewer has opened the
        // file.
        initSWPSignDataIfExists();
    }

    private void resetPdfPositionState() {
        mRead.getMainFrame().mDocViewerLayout.post(new Runnable() {
            @Override
            public void run() {            }
        });
    }
    /**
     * 重置状态
     *
     * @param reload   是否需重新重载批注
     */
    private void resetState(String filepath, boolean reload) {
        // This stays true while the thumbnail list is cleared and rebuilt, and is cleared just
        // before a new load is requested.
        mStopRenderThumb = true;
        mFilePath = filepath;
        if (reload) {
            Canvas tempCanvas = mHandWriteView.canvas;
            if (tempCanvas != null) {
                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            // Every page is flagged modified and stripped of strokes so annotations are rebuilt
            // from the reopened file.
            for (SignPage signPage : mHandWriteView.getBook().getPages()) {
                signPage.setModified(true);
                signPage.clearTransientItems();
                signPage.clearStrokes();
            }
        }
        mThumbData.clear();
        // Thumbnail loading restarts from the chunk holding pages 0..9.
        mCurrentLoadMorePage = 0;
        initMupdfDocument();
        mHandWriteView.setMuPdfDocument(mPdfDocument);
        getSignInfo();

        if (mCallback != null) {
            mCallback.onPageIndexChanged(0, totalPageNum);
        }
        scrollPDFThumbTo(0);
        mStopRenderThumb = false;
        addLoadMoreThumbRequest();
    }

    private void save(Document mPdfDocument) {
        String sourceFilePath = mFilePath;
        // mFilePath must contain a '/'; otherwise lastIndexOf gives -1 and substring throws. The
        // temp file sits in the same directory, then takes the original's name.
        String destFilePath = mFilePath.substring(0, mFilePath.lastIndexOf("/")) + "/tmpwellsign.pdf";

        mPdfDocument.save(destFilePath, "compress,compress-images,compress-fonts,incremental");
        File dirFile = new File(sourceFilePath);
        dirFile.delete();
        File srcFile = new File(destFilePath);
        srcFile.renameTo(new File(sourceFilePath));
        // The file is reopened so the viewer shows what was just written.
        mRead.closeAndOpenDocument(mFilePath, false, mLayout);
        mPageContainer.run();
        if (mCallback != null) {
            mCallback.onPageIndexChanged(0, totalPageNum);
        }
        scrollPDFThumbTo(0);
    }

    private void savePdfMetaData(String key, String value) {
        if (mPdfDocumentForSolid == null) {
            // A second document is opened lazily for metadata writes and solidifying. An encrypted
            // file is unlocked only when AppConfig.password is set.
            mPdfDocumentForSolid = Document.openDocument(mFilePath);
            //            检查被加密的PDF文件
            if (mPdfDocumentForSolid.needsPassword() == true) {
                if (AppConfig.password != null) {
                    mPdfDocumentForSolid.authenticatePassword(AppConfig.password);
                }
            }
        }
        // Values are stored Base64-encoded. Base64.DEFAULT inserts line breaks into long output.
        String encodeValStr = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
        mPdfDocumentForSolid.editMetadata(key, encodeValStr);
    }

    private void saveSignInfo() {
        if (AppConfig.currentUser == null) {
            // A placeholder user ensures the sign-info builders always get a non-null user.
            AppConfig.currentUser = new SignUser("unKnown", "unKnown", "unKnown");
        }
        if (mPdfDocumentForSolid == null) {
            mPdfDocumentForSolid = Document.openDocument(mFilePath);
//            检查被加密的PDF文件
            if (mPdfDocumentForSolid.needsPassword() == true) {
                if (AppConfig.password != null) {
                    mPdfDocumentForSolid.authenticatePassword(AppConfig.password);
                }
            }
        }
        Page page = null;
        int pageIndex = 0;
        Gson gson = new Gson();

        float pdfHeight = 0;
        for (SignPage signPage : mHandWriteView.getBook().getPages()) {
            try {
                if (false == signPage.hasItems()) {
                    continue;
                }
                page = mPdfDocumentForSolid.loadPage(pageIndex);
                if (page == null) {
                    continue;
                }
                pdfHeight = page.getPdfHeight();

                List<SignInfo> signInfoList = signPage.buildSignInfos(pdfHeight, pageIndex, AppConfig.currentUser);
                SignInfo _strokeSignInfo = signPage.createStrokeSignInfo(pdfHeight, pageIndex, AppConfig.currentUser);
                if (_strokeSignInfo != null) {
                    signInfoList.add(_strokeSignInfo);
                }
                if (signInfoList.size() > 0) {
                    for (SignInfo temp : signInfoList) {
                        // Each SignInfo is stored under a freshly generated metadata key.
                        String key = DisplayUtils.generateId();
                        savePdfMetaData(key, gson.toJson(temp));
                        mSignInfoKeyList.add(key);
                        mSignInfoList.add(temp);
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            } finally {
                // each page of the book maps to the next PDF page, also when skipped
                pageIndex++;
            }
        }
        // The index entry lists every key collected in mSignInfoKeyList, including keys from
        // earlier calls unless the list was cleared.
        savePdfMetaData("hqmetadatav1.0.0", gson.toJson(mSignInfoKeyList));
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSignInfoAdapter.notifyDataSetChanged();
            }
        });
    }
    private void scrollPDFThumbTo(int i) {
        int loadMorePage = mCurrentLoadMorePage;
        // Another chunk is requested when the target lies past the middle of the last loaded chunk
        // but before the middle of the next. Example: with 2 chunks loaded, i from 16 to 24
        // triggers. With 0 chunks, i from 0 to 4 triggers.
        if(i > (loadMorePage - 1)*10 + 5){
            loadMorePage++;
            if(i < loadMorePage*10 - 5){
                addLoadMoreThumbRequest();
            }
        }
        mLastCall.call(Integer.parseInt(i + ""));

    }


    private void selectPdfThumb(int i) {
        if (mThumbData.size() > i) {
            // 选中状态修改
            for (int ii = 0; ii < mThumbData.size(); ii++) {
                VerticalThumbnailInfo data = mThumbData.get(ii);
                if (data.isSelected) {
                    data.isSelected = false;
                }
            }
            mThumbData.get(i).isSelected = true;
            // 左值初算
            int rangeIndexLeft = i - 5;
            if (rangeIndexLeft < 0) {
                rangeIndexLeft = 0;
            }
            int rangeIndexCount = rangeIndexLeft + 10;
            if (rangeIndexCount > mThumbData.size() - 1) {
                rangeIndexCount = mThumbData.size();
            }

            mThumbAdapter.notifyItemRangeChanged(rangeIndexLeft, rangeIndexCount);
            Log.e("range ", "rangeLeft:" + rangeIndexLeft + " rangeCount:" + rangeIndexCount);
        } else {
            // If the target has no thumbnail yet, everything is deselected and only the previously
            // selected item is refreshed.
            int selectPosition = -1;
            for (int ii = 0; ii < mThumbData.size(); ii++) {
                VerticalThumbnailInfo data = mThumbData.get(ii);
                if (data.isSelected) {
                    data.isSelected = false;
                    selectPosition = ii;
                }
            }
            if (selectPosition != -1) {
                mThumbAdapter.notifyItemChanged(selectPosition);
            }
        }
    }

    private void setPenType(int penType) {
        // Pen codes: 1 comment, 2 erase, 3 leave sign mode, 4 marker. Only 1 and 4 reach the
        // handwriting view; other values do nothing.
        switch (penType) {
            case 1:
                mDocViewer.openCommentMode();
                mHandWriteView.setPenType(penType);
                break;
            case 2:
                mDocViewer.changeEraseMode();
                break;
            case 3:
                mDocViewer.closeSignMode();
                break;

            case 4:
                mDocViewer.openMarkPenMode();
                mHandWriteView.setPenType(penType);
                break;
        }

    }
    /**
     * 是否生成签批数据
     */
    private void signObjectChange(boolean force) {
        SignPage page = mHandWriteView.getPage();
        page.setModified(true);
        boolean isChanged = Math.abs(page.getOrientation() - page.strokes.size()) >= AppConfig.changeThreshold ? true : false;
        if (isChanged || force) {
            mHandWriteView.storeCurrentPageSignObject();
        }
    }
    private void solidAndReopenDoc(WSProgressCallBack callBack) {
        int commitType = 0;
        try {
            // With no destination path, the file is solidified in place through a temp file and
            // reopened (commitType 0). Otherwise the result goes to mDestFilePath and the source
            // is left as is (commitType 1).
            if (TextUtils.isEmpty(mDestFilePath)) {
                String sourceFilePath = mFilePath;
                String destFilePath = mFilePath.substring(0, mFilePath.lastIndexOf("/")) + "/tmpwellsign.pdf";

                mPdfDocumentForSolid.save(destFilePath, "compress,compress-images,compress-fonts,incremental");
                File dirFile = new File(sourceFilePath);
                dirFile.delete();
                File srcFile = new File(destFilePath);
                srcFile.renameTo(new File(sourceFilePath));
                commitType = 0;
                mHandWriteView.reloadFlag = true;
                mRead.closeAndOpenDocument(mFilePath, mFileId, mLayout);

            } else {
                commitType = 1;
                mPdfDocumentForSolid.save(mDestFilePath, "compress,compress-images,compress-fonts,incremental");
            }

            if (mGraphicsToolBar != null && mGraphicsToolBar.isShowing()) {
                mGraphicsToolBar.dismiss();
            }
            // Upload happens only when a callback is given and mCommit2Server is set; otherwise
            // the result is reported locally.
            if (mDbHelper != null && AppConfig.currentUser != null && callBack != null && mCommit2Server) {
                SignFileInfo signFileInfo = SignObjectDao.queryFileInfoBySequenceId(mDbHelper, AppConfig.currentFileId, AppConfig.currentUser.getUserId());
                if (signFileInfo != null) {
                    SignUploader.uploadFile(signFileInfo.getBuildNo(), mFilePath, AppConfig.currentFileId, new UploadRequest.UploadCallback() {


                        @Override
                        public void onFailure(Call call, Exception e) {
                            if (callBack != null) {
                                callBack.result(false, new WSResult(-3, e.getMessage()));
                            }
                        }

                        @Override
                        public void onResponse(String responseStr) {
                            ReturnObject returnObject = JSON.parseObject(responseStr, ReturnObject.class);
                            if (callBack != null) {

                                if (null == returnObject) {
                                    callBack.result(false, new WSResult(-3, "服务器出错"));
                                } else if (returnObject.getCode() != 0) {
                                    callBack.result(false, new WSResult(-3, returnObject.getMsg()));
                                } else {
                                    // Once the server accepts the file, the server copies are
                                    // deleted and the cached sign objects are marked deleted.
                                    if (mDbHelper != null && AppConfig.currentUser != null) {
                                        SignObjectDao.deleteServerObjects(mDbHelper, AppConfig.currentFileId, AppConfig.currentUser.getUserId());
                                        SignObjectDao.markCacheDeleted(mDbHelper, AppConfig.currentFileId, AppConfig.currentUser.getUserId());
                                    }
                                    JSONObject json = JSONObject.parseObject(returnObject.getData().toString());
                                    json.put("buildNo", signFileInfo.getBuildNo());
                                    callBack.result(true, new WSResult(0, null, json));

                                }
                            }
                        }

                        @Override
                        public void onProgress(float f) {
                            // Upload progress fills the 50..100 band: f = 0.4 gives 0.4 * 50 + 50
                            // = 70.
                            int progress = (int) (f * 100 * 0.5) + 50;
                            Log.e("SDKO", "上传进度" + progress);
                            callBack.onProgress(progress);
                        }
                    });
                }
            } else {
                if (callBack != null) {
                    // Local sign objects are deleted only after an in-place solidify. Writing to a
                    // separate destination keeps them.
                    if (mDbHelper != null && AppConfig.currentUser != null && commitType == 0) {
                        SignObjectDao.deleteObjectsBySignerFile(mDbHelper, AppConfig.currentFileId, AppConfig.currentUser.getUserId());
                    }
                    refreshView();
                    callBack.result(true, new WSResult(0, null));
                }
            }
            if (mCallback != null) {
                mCallback.onPageIndexChanged(0, totalPageNum);
            }
            scrollPDFThumbTo(0);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.result(false, new WSResult(-7, "固化异常"));
        } finally {
            // The solidify document is always released and nulled, so the next metadata write
            // reopens mFilePath from disk.
            try {
                mPdfDocumentForSolid.destroy();
                mPdfDocumentForSolid = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
