package com.nj.wellsign.sdk.verticalScreen.hq.display;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.BitmapUtils;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.Util.FileCopyUtil;
import com.nj.wellsign.sdk.core.Util.FileUtil2;
import com.nj.wellsign.sdk.core.Util.SignDataConverter;
import com.nj.wellsign.sdk.core.Util.SignObjectDao;
import com.nj.wellsign.sdk.core.Util.SignUploader;
import com.nj.wellsign.sdk.core.Util.ContextHelper;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.db.model.SignObjectRecord;
import com.nj.wellsign.sdk.core.addsign.SDKOSignManageActivity;
import com.nj.wellsign.sdk.core.addsign.SealManageActivity;
import com.nj.wellsign.sdk.core.addsign.SignManageActivity;
import com.nj.wellsign.sdk.core.bean.Image2Json;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.sdk.core.bean.RidingSeal2Json;
import com.nj.wellsign.sdk.core.bean.SignInsertPosition;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.entrance.LongPressListener;
import com.nj.wellsign.sdk.core.entrance.WSAuthManager;
import com.nj.wellsign.sdk.core.entrance.WSCallBack;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.core.floatingeditor.TextEditorActivity;
import com.nj.wellsign.sdk.core.floatingeditor.TextEditorCallback;
import com.nj.wellsign.sdk.core.listener.ShowRidingSealListener;
import com.nj.wellsign.sdk.quill.HandWriterView;
import com.nj.wellsign.sdk.quill.ImageItem2;
import com.nj.wellsign.sdk.quill.RectOvalShape;
import com.nj.wellsign.sdk.quill.RotatableSelection;
import com.nj.wellsign.sdk.quill.EditorEventListener;
import com.nj.wellsign.sdk.quill.TextAnnotation;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.http.client.request.upload.HttpUploader;
import okhttp3.Call;

// A RelativeLayout that shows a PDF: inserting seals, signs and text, showing a floating toolbar
// for selected graphics, and opening local or server-side PDF files.
public class WSPDFView extends RelativeLayout implements EditorEventListener, HandWriterView.HandWriterListener {
    Context mContext;
    public SignDbHelper mDbHelper;
    private DV_DocViewer mDocViewer;
    private String mFileId;
    private Dialog mGraphicsToolBar;
    HQ_OverlayView mHandWriteView;
    private DV_PageContainer mPageContainer;
    Document mPdfDocument;
    private SignInsertPosition signInsertPosition;
    private int mLayout = 2;
    private Point offsetXY;
    private PointF longPressPointF;
    private LongPressListener longPressListener;
    private final TextEditorCallback editorCallback;

    /**
     * Splits the seal image into one vertical slice per page and saves it as a single pending
     * record of type 5. It returns silently when the image fails to load, no file check map
     * exists, or the file has fewer than 2 or more than 30 pages.
     */
    public void insertRidingSeal(String sealImagePath, String sealId, String sealName, float heightScale, int sealSize, String teamId) {
        Bitmap sealBitmap = BitmapUtils.loadBitmap(sealImagePath);
        if (sealBitmap == null) {
            return;
        }
        if (AppConfig.fileCheckMap == null || AppConfig.fileCheckMap.size() == 0) {
            return;
        }
        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        int pageCount = WellSign.getSyncFilePageCount(mContext, AppConfig.currentFilePath, AppConfig.pdfPassword);
        // A riding seal must span at least two pages, and the slice count is capped at 30.
        if (pageCount < 2 || pageCount > 30) {
            return;
        }
        List<Bitmap> bitmapSlices = BitmapUtils.splitBitmap(sealBitmap, pageCount);
        List<SignObjectRecord> signObjectRecords = new ArrayList<>(1);
        List<Image2Json> imageSlices = new ArrayList<>(pageCount);
        RidingSeal2Json ridingSeal = new RidingSeal2Json();
        ridingSeal.setSealId(sealId);
        ridingSeal.setSealName(sealName);
        ridingSeal.setTeamId(teamId);
        ridingSeal.setHeightScale(heightScale);
        ridingSeal.setSealPhysicsHeight(sealSize);
        ridingSeal.setSealPhysicsWidth(sealSize);
        ridingSeal.setImgBase64String(DisplayUtils.bitmapToBase64(sealBitmap, 100, Bitmap.CompressFormat.PNG));
        for (int i = 0; i < pageCount; i++) {
            // Pages come from mPdfDocument while the count comes from AppConfig.currentFilePath,
            // so both must refer to the same file for every index below pageCount to load.
            Page page = mPdfDocument.loadPage(i);
            float pageHeight = page.getPdfHeight();
            float pageWidth = page.getPdfWidth();
            float scaledSealSize = WellSign.calculateSealSizeInPdf(pageWidth, sealSize);
            // Each page carries one slice, so the slice width shrinks with the page count. For
            // example, a scaled seal size of 120 over 4 pages gives slices 30 wide and 120 high.
            float sliceSize = scaledSealSize / pageCount;
            Image2Json signPage = new Image2Json();
            signPage.setDegree(0.0f);
            signPage.setBitmapHeight((int) scaledSealSize);
            signPage.setBitmapWidth((int) sliceSize);
            // This keeps the slice flush with the right page edge. With a page width of 600 and a
            // slice width of 30, the center is at 585.
            signPage.setCenterX(pageWidth - (sliceSize / 2.0f));
            // heightScale is a fraction of the page height. With a page height of 800, heightScale
            // 0.25 and a seal size of 120, the center is at 800 - 200 - 60 = 540.
            signPage.setCenterY((pageHeight - (heightScale * pageHeight)) - (scaledSealSize / 2.0f));
            signPage.setImageType(3);
            signPage.setImgBase64String(DisplayUtils.bitmapToBase64(bitmapSlices.get(i), 100, Bitmap.CompressFormat.PNG));
            imageSlices.add(signPage);
            // Each page is destroyed as soon as it is measured, so native page objects do not pile
            // up across the loop.
            page.destroy();
        }
        ridingSeal.setSliceImgList(imageSlices);
        SignObjectRecord signObjectRecord = new SignObjectRecord();
        signObjectRecord.setObjectId(sealId);
        signObjectRecord.setObjectType(5);
        signObjectRecord.setStatus(0);
        signObjectRecord.setCreateTime(AppConfig.dateFormat.format(new Date()));
        signObjectRecord.setFilePath(AppConfig.currentFilePath);
        signObjectRecord.setContent(JSONObject.toJSONString(ridingSeal));
        signObjectRecord.setOwnerId(AppConfig.userInfo.getUserId());
        signObjectRecord.setUserId(AppConfig.userInfo.getUserId());
        signObjectRecords.add(signObjectRecord);
        SignObjectDao.saveTempObjects(mDbHelper, signObjectRecords);
        // The index is refreshed before the container reruns, so the new record is drawn right
        // away.
        mHandWriteView.refreshPageIndex();
        mPageContainer.run();
    }

    public void insertSeal() {
        Intent intent = new Intent(mContext, SealManageActivity.class);
        intent.putExtra("extra_file_id", mFileId);
        ((Activity) mContext).startActivityForResult(intent, 1002);
    }

    public void insertSign() {
        // Both branches clear signInsertPosition and use request code 1004. Only the sign manager
        // screen differs between offline and online mode.
        if (WSAuthManager.isOffline()) {
            signInsertPosition = null;
            Intent intent = new Intent(mContext, SignManageActivity.class);
            intent.putExtra("extra_file_id", mFileId);
            ((Activity) mContext).startActivityForResult(intent, 1004);
            return;
        }
        signInsertPosition = null;
        Intent intent = new Intent(mContext, SDKOSignManageActivity.class);
        intent.putExtra("extra_file_id", mFileId);
        ((Activity) mContext).startActivityForResult(intent, 1004);
    }

    public void insertTextWidget() {
        mHandWriteView.setShapeModel(false);
        RotatableSelection selectedGraphics = mHandWriteView.currentSelectedGraphics;
        // The editor opens prefilled only for an enabled TextAnnotation. Otherwise it opens empty
        // with the first color, and editingTextInfo is cleared.
        if (selectedGraphics == null || !selectedGraphics.enabled || !(selectedGraphics instanceof TextAnnotation)) {
            AppConfig.editingTextInfo = null;
            TextEditorActivity.startEditor(mContext, editorCallback, null, "", AppConfig.textColors, 0);
            return;
        }
        TextAnnotation textAnnotation = (TextAnnotation) selectedGraphics;
        TextEditorActivity.startEditor(mContext, editorCallback, null, textAnnotation.text, AppConfig.textColors, textAnnotation.getTextColor());
    }

    public boolean isOnlyPenInput() {
        return mHandWriteView.autoDetectPen;
    }

    @Override
    public void onEraserCleanListener() {
        // Erasing may remove both strokes and marker marks, so both are flagged as changed.
        signObjectChange(true);
        markPenObjectChange(true);
    }

    @Override
    public void onLongPressListener(float x, float y) {
        this.longPressPointF = null;
        // Non-positive coordinates leave longPressPointF null, meaning no press point is stored.
        // The listener is still called with the raw values.
        if (x > 0.0f && y > 0.0f) {
            this.longPressPointF = new PointF(x, y);
        } else {
            this.longPressPointF = null;
        }
        LongPressListener longPressListener = this.longPressListener;
        if (longPressListener != null) {
            longPressListener.onLongPressListener(x, y);
        }
    }

    @Override
    public void onMarkPenFinishedListener() {
        markPenObjectChange(false);
    }

    @Override
    public void onMyTouchEvent(MotionEvent motionEvent) {
        checkIfShowToolBar(motionEvent);
    }

    @Override
    public void onShowGrahicsToolBar(final RotatableSelection selection) {
        // A null selection only hides the toolbar.
        if (selection == null) {
            Dialog dialog = mGraphicsToolBar;
            if (dialog != null && dialog.isShowing()) {
                mGraphicsToolBar.dismiss();
            }
            return;
        }
        // Toolbar kinds: 1 image, 2 text, 6 rect/oval, 0 none. The selection's own state can then
        // override this with 4 (selection state 1 or 2) or 5 (state 3, riding seal). That happens
        // even when the type gave 0.
        int state;
        if (selection instanceof ImageItem2) {
            state = 1;
        } else if (selection instanceof TextAnnotation) {
            state = 2;
        } else if (selection instanceof RectOvalShape) {
            state = 6;
        } else {
            state = 0;
        }
        int selectionState = selection.state;
        if (selectionState == 1 || selectionState == 2) {
            state = 4;
        } else if (selectionState == 3) {
            state = 5;
        }
        if (state == 0) {
            return;
        }
        Dialog dialog2 = mGraphicsToolBar;
        // Only one toolbar exists at a time, so the old one is dismissed before it is replaced.
        if (dialog2 != null && dialog2.isShowing()) {
            mGraphicsToolBar.dismiss();
        }
        this.mGraphicsToolBar = new Dialog(mContext, R.style.navdialog);
        Window window = this.mGraphicsToolBar.getWindow();
        View inflate;
        if (state == 1) {
            if (((ImageItem2) selection).bitmap == null) {
                inflate = LayoutInflater.from(mContext).inflate(R.layout.sign_sdko_image_tip, null);
            } else {
                inflate = LayoutInflater.from(mContext).inflate(R.layout.sign_sdko_tip, null);
            }
        } else if (state != 4 && state != 6) {
            inflate = state == 5 ? LayoutInflater.from(mContext).inflate(R.layout.sign_riding_seal_tip, null) : LayoutInflater.from(mContext).inflate(R.layout.sign_sdko_text_tip, null);
        } else {
            inflate = LayoutInflater.from(mContext).inflate(R.layout.sign_seal_tip, null);
        }
        // Both specs are UNSPECIFIED, so the view reports its natural size. That size is needed to
        // place the dialog before it is shown.
        inflate.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        int measuredWidth = inflate.getMeasuredWidth();
        int measuredHeight = inflate.getMeasuredHeight();
        RectF cornerBounds = selection.computeCornerBounds();
        // Only the vertical bounds get offsetXY.y added. The x offset is added to attributes.x
        // below, except for the riding seal.
        cornerBounds.top += this.offsetXY.y;
        cornerBounds.bottom += this.offsetXY.y;
        // 51 is Gravity.TOP | Gravity.LEFT, so attributes.x and y are offsets from the window's
        // top left.
        window.setGravity(51);
        this.mGraphicsToolBar.setContentView(inflate);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (state == 5) {
            // The riding seal toolbar sits left of the selection center with a 55 gap. With
            // center.x 700 and a width of 120, x is 525.
            attributes.x = (((int) selection.center.x) - measuredWidth) - 55;
        } else {
            attributes.x = (((int) selection.center.x) - (measuredWidth / 2)) + this.offsetXY.x;
        }
        if (state == 4) {
            attributes.y = (((int) cornerBounds.top) - measuredHeight) - 55;
        } else if (state == 5) {
            // This centers the toolbar vertically on the selection bounds.
            attributes.y = (((int) cornerBounds.top) + (((int) cornerBounds.height()) / 2)) - (measuredHeight / 2);
        } else {
            attributes.y = (((int) cornerBounds.top) - measuredHeight) - 25;
        }
        // If the toolbar would start above the page top, it moves 25 below the selection. This
        // test always uses the 25 gap, whatever the state.
        if (this.mHandWriteView.getPageView().mRect.top + this.offsetXY.y > ((int) cornerBounds.top) - measuredHeight - 25) {
            attributes.y = ((int) cornerBounds.bottom) + 25;
        }
        if (state == 5) {
            ((Button) inflate.findViewById(R.id.dialog_btn_show_seal)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowRidingSealListener showRidingSealListener = AppConfig.showRidingSealListener;
                    if (showRidingSealListener != null) {
                        showRidingSealListener.onShowRidingSeal();
                    }
                    mGraphicsToolBar.dismiss();
                }
            });
        } else {
            Button deleteButton = (Button) inflate.findViewById(R.id.dialog_btn_delete);
            final Button rotateButton = (Button) inflate.findViewById(R.id.dialog_btn_rotate);
            final Button dateButton = (Button) inflate.findViewById(R.id.dialog_btn_date);
            final Button updateButton = (Button) inflate.findViewById(R.id.dialog_btn_modify);
            if (deleteButton != null) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mHandWriteView.remove(selection);
                        mGraphicsToolBar.dismiss();
                    }
                });
            }
            if (rotateButton != null) {
                rotateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // rotate90 returns false when the turned shape would not fit, and the
                        // shape is left as it was. After a turn the toolbar is rebuilt so it
                        // follows the new bounds.
                        if (selection.rotate90()) {
                            mGraphicsToolBar.dismiss();
                            mPageContainer.run();
                            onShowGrahicsToolBar(selection);
                            onGraphicsChanged(mHandWriteView.indexPage, true);
                            return;
                        }
                        Toast.makeText(mContext, "不能在屏幕边缘旋转", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if (dateButton != null) {
                dateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selection.nextDateFormat();
                        // dateFormat 0 means no timestamp. Any other value replaces the child, so
                        // a selection never carries more than one timestamp.
                        if (selection.dateFormat != 0) {
                            if (selection.child != null) {
                                mHandWriteView.remove(selection.child);
                            }
                            RectF cornerBounds = selection.computeCornerBounds();
                            float width = cornerBounds.right - cornerBounds.left;
                            // The timestamp is one fifth of the selection height, but at least 20.
                            // Bounds 200 wide and 60 high give 12, raised to 20. The timestamp is
                            // centered 25 below the bottom edge.
                            float height = (cornerBounds.bottom - cornerBounds.top) / 5.0f;
                            if (height < 20.0f) {
                                height = 20.0f;
                            }
                            PointF position = new PointF(cornerBounds.left + (width / 2.0f), cornerBounds.bottom + (height / 2.0f) + 15.0f);
                            PointF pointF = new PointF(width, height);
                            DV_PageView currentPage = mPageContainer.getOrCreatePage(mDocViewer.getCurrentPageIndex());
                            TextAnnotation timeStamp = new TextAnnotation(position, pointF, selection.getDateText(), AppConfig.textColors.get(0).intValue(), 2, currentPage, mContext, true);
                            // The timestamp is placed on the current page, not necessarily the
                            // selection's page.
                            timeStamp.skipScaling = true;
                            if (!mHandWriteView.showHQTimeStempToolBar) {
                                timeStamp.enabled = false;
                            }
                            selection.child = timeStamp;
                            mHandWriteView.add(timeStamp);
                            dateButton.setText("时间戳" + selection.dateFormat);
                            return;
                        }
                        if (selection.child != null) {
                            mHandWriteView.remove(selection.child);
                        }
                        selection.releaseChild();
                        dateButton.setText("时间戳");
                    }
                });
            }
            if (updateButton != null) {
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        insertTextWidget();
                    }
                });
            }
        }
        this.mGraphicsToolBar.setCanceledOnTouchOutside(true);
        this.mGraphicsToolBar.setCancelable(true);
        this.mGraphicsToolBar.show();
        // 40 is FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL, so touches outside the toolbar still
        // reach the page. The flags are set after show() so they apply to the live window.
        attributes.flags = 40;
        this.mGraphicsToolBar.getWindow().setAttributes(attributes);
    }

    @Override
    public void onStrokeFinishedListener() {
        Log.e("sdko", "页面笔迹变更");
        // Pen strokes count as sign object changes, with false unlike the eraser path.
        signObjectChange(false);
    }

    public void openLocalFile(final String localFilePath, int openStyle, final WSProgressCallBack callback) {
        // Without a callback there is no way to report a result, so nothing is done.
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
        // Only styles 2 and 6 are accepted; anything else fails with -4 before any file work
        // starts.
        if (openStyle == 2) {
            mLayout = 2;
        } else if (openStyle == 6) {
            mLayout = 6;
        } else {
            callback.result(false, new WSResult(-4, "错误的显示方式"));
            return;
        }
        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        mHandWriteView.setDbHelper(mDbHelper);
        AppConfig.userDir = AppConfig.rootDir + AppConfig.userInfo.getUserId() + "/";
        if (!FileUtil2.isDirExists(AppConfig.userDir)) {
            FileUtil2.createDir(AppConfig.userDir);
        }
        // Stale sign files are cleared before the upload, so nothing left from the previous file
        // remains.
        SignDataConverter.clearSignFiles(mDbHelper);
        HttpUploader.UploadCallback fVar = new HttpUploader.UploadCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                if (callback != null) {
                    callback.result(false, new WSResult(-1, exception.getMessage()));
                }
            }

            @Override
            public void onProgress(float progress) {
                // Upload progress is halved, for example 80 becomes 40. This leaves the rest of
                // the range for the open step.
                callback.onProgress((int) (progress * 0.5d));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", "上传文件结果：" + response);
                if (callback == null) {
                    return;
                }
                ReturnObject returnObject = JSON.parseObject(response, ReturnObject.class);
                if (returnObject == null) {
                    callback.result(false, new WSResult(-3, "服务器出错"));
                } else if (returnObject.getCode() != 0) {
                    callback.result(false, new WSResult(-3, returnObject.getMsg()));
                } else {
                    // On success the server's fileId names both the folder and the local copy:
                    // userDir/fileId/fileId.pdf. The upload source is copied there and then
                    // opened.
                    String fileId = JSONObject.parseObject(returnObject.getData().toString()).getString("fileId");
                    String fileDir = AppConfig.userDir + fileId + "/";
                    String pdfFilePath = fileDir + fileId + ".pdf";
                    if (!FileUtil2.isDirExists(fileDir)) {
                        FileUtil2.createDir(fileDir);
                    }
                    FileCopyUtil.copyFile(localFilePath, pdfFilePath);
                    updateLocalFileInfoAndOpen(fileId, pdfFilePath, AppConfig.pdfPassword, callback);
                }
            }
        };
        SignUploader.uploadFile(localFilePath, AppConfig.pdfPassword, fVar);
    }

    public void openMultiFile(List<String> localPdfPaths, int openStyle, final int index, final WSCallBack callback) {
        if (callback == null) {
            return;
        }
        // Checks run in order: permission, user, path list, then index. Each failure reports once
        // and stops.
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5, "授权错误"));
        } else if (AppConfig.userInfo == null) {
            callback.result(false, new WSResult(-6, "错误参数"));
        } else if (localPdfPaths == null || localPdfPaths.isEmpty()) {
            callback.result(false, new WSResult(-6, "错误参数"));
        } else if (index < 0 || index >= localPdfPaths.size()) {
            callback.result(false, new WSResult(-6, "错误参数"));
        } else {
            if (openStyle == 2) {
                mLayout = 2;
            } else if (openStyle == 6) {
                mLayout = 6;
            } else {
                callback.result(false, new WSResult(-4, "错误的显示方式"));
                return;
            }
            if (mDbHelper == null) {
                mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
            }
            ContextHelper.init(mContext);
            mHandWriteView.setDbHelper(mDbHelper);
            // The selected path becomes the current file before the check map is built from all
            // the paths.
            AppConfig.currentFilePath = localPdfPaths.get(index);
            AppConfig.userDir = AppConfig.rootDir + AppConfig.userInfo.getUserId() + "/";
            if (!FileUtil2.isDirExists(AppConfig.userDir)) {
                FileUtil2.createDir(AppConfig.userDir);
            }
            SignDataConverter.clearSignFiles(mDbHelper);
            SignDataConverter.initCheckMap(localPdfPaths);
            // Progress from the server lookup is dropped, because WSCallBack only receives the
            // final result.
            getServerFileInfo(localPdfPaths, index, new WSProgressCallBack() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void result(boolean isSuccessful, WSResult wsResult) {
                    callback.result(isSuccessful, wsResult);
                }
            });
        }
    }
}
