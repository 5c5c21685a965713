package com.nj.wellsign.sdk.verticalScreen.hq.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artifex.mupdf.fitz.Document;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.SignObjectDao;
import com.nj.wellsign.sdk.core.Util.FileUtil2;
import com.nj.wellsign.sdk.core.Util.SignDataConverter;
import com.nj.wellsign.sdk.core.Util.SignUploader;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.Util.SignFileDownloader;
import com.nj.wellsign.sdk.core.Util.FileCopyUtil;
import com.nj.wellsign.sdk.core.adapter.SignInfoAdapter;
import com.nj.wellsign.sdk.core.adapter.VerticalThumbAdapter;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.sdk.core.bean.VerticalThumbnailInfo;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.database.SignDbHelper;
import com.nj.wellsign.sdk.core.database.entity.SignFileInfo;
import com.nj.wellsign.sdk.core.entrance.PDFViewEventCallback;
import com.nj.wellsign.sdk.core.entrance.PageIndexChangedCallback;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.core.view.HorizontalListView;
import com.nj.wellsign.sdk.quill.EditorEventListener;
import com.nj.wellsign.sdk.quill.FountainPenStroke;
import com.nj.wellsign.sdk.quill.HandWriterView;
import com.nj.wellsign.sdk.quill.edit.history.undo.UndoManager;
import com.nj.wellsign.sdk.verticalScreen.hq.LastCall;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import com.nj.wellsign.sdk.verticalScreen.hq.manager.App;
import com.nj.wellsign.sdk.verticalScreen.hq.manager.util.AppDmUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.http.client.core.request.callback.ResponseCallback;
import okhttp3.Call;

public class WSPDFView extends RelativeLayout implements EditorEventListener, HandWriterView.HandWriterListener {

    public SignDbHelper mDbHelper;                                      // sqlite helper
    Document mPdfDocument;                                              // mupdf sdk document, 需要关闭释放资源
    Context mContext;                                                   // 当前activity上下文
    Display mRead;                                                      // pdf sdk 显示控件
    HQ_OverlayView mHandWriteView;                                      // pdf sdk 涂写画笔布局
    private DV_PageContainer mPageContainer;                                  // pdf视图容器
    private DV_DocViewer mDocViewer;                                          // pdf 视图
    private PointF mPdfCenterPosition;                                        // 需要显示的view的中心点坐标
    private String mFilePath;                                             // 显示的pdf文件本地存储的路径
    private String mFileId;                                               // pdf 文件本地存储的id，便于增删改查
    private int totalPageNum = 0;                                       // pdf总页数

    private RecyclerView mThumbRecycleView;                                     // pdf 缩略图视图加载
    private List<VerticalThumbnailInfo> mThumbData = new ArrayList<>();                          // pdf 缩略图数据集合
    VerticalThumbAdapter mThumbAdapter;                                     // pdf 缩略图适配
    private RefreshLayout mLoadMoreRefresh;                              // 上拉加载更多控件
    private RelativeLayout mLoadMoreRoot;
    public LastCall mLastCall;                                        // 防抖回调，避免频繁刷新缩略图选中状态
    private int mCurrentLoadMorePage;                                   // pdf 缩略图上拉加载更多的页数记录

    private RelativeLayout mSignInfoRootView;                              // 验签信息的根布局
    private SignInfoAdapter mSignInfoAdapter;                               // 验签信息的适配器
    private List<String> mSignInfoKeyList = new ArrayList<>();              // 需要展示的验签信息所对应的key
    private final List<SignInfo> mSignInfoList = new ArrayList<>();          // 需要展示的验签信息结果集合
    private UndoManager mUndomgr = UndoManager.getInstance();                 // 撤销/重做管理
    private PDFViewEventCallback mCallback;

    /**
     * Progress runs from 10 to 20 after the file info arrives, from 20 to 70 while downloading (or
     * in one step when nothing needs downloading), and then to 70 before the records are stored
     * and the file is opened.
     */
    private void getServerFileInfo(List<String> fileIds, int jumpPage, WSProgressCallBack callBack) {
        SignDataConverter.normalizeFileIds(fileIds);
        Log.e("SDKO","pdf文件信息开始："+System.currentTimeMillis());
        SignUploader.requestFileInfo(fileIds, AppConfig.currentUser, new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callBack != null) {
                    callBack.result(false, new WSResult(-2, e.getMessage()));
                }
            }

            @Override
            public void onResponse(String res) {
                Log.e("SDKO","pdf文件信息结束："+System.currentTimeMillis());
                Log.e("sdko", "服务端文件信息" + res);
                ReturnObject returnObject = JSON.parseObject(res, ReturnObject.class);
                if (returnObject == null) {
                    if (callBack != null) {
                        callBack.result(false, new WSResult(-3, "服务器出错"));
                        return;
                    }
                }
                if (returnObject.getCode() != 0) {
                    callBack.result(false, new WSResult(-3, returnObject.getMsg()));
                    return;
                }
                DisplayUtils.stepProgress(callBack, 10, 20);
                JSONObject jsonObject = JSONObject.parseObject(returnObject.getData().toString());
                JSONArray jsonArray = jsonObject.getJSONArray("signWebVOList");

                if (jsonArray.size() > 0) {
                    List<String> urlList = new ArrayList<>(jsonArray.size());//要批量下载的url
                    List<String> filePathList = new ArrayList<>(jsonArray.size());//本地存储路径
                    List<String> md5List = new ArrayList<>(jsonArray.size());//md5
                    List<SignFileInfo> signFileInfoList = new ArrayList<>(jsonArray.size());//要更新到数据库中的数据，需要考虑不需要下载也要更新的情况
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject infoItemObject = jsonArray.getJSONObject(i);
                        Boolean success = infoItemObject.getBoolean("success");
                        // A single item with success false aborts the whole batch: nothing is
                        // downloaded and no record is written, even for items that were already
                        // processed.
                        if (!success) {
                            if (callBack != null) {
                                callBack.result(false, new WSResult(-3, infoItemObject.getString("msg")));
                            }
                            return;
                        }
                        String fileId = infoItemObject.getString("fileId");
                        String fileMd5 = infoItemObject.getString("fileMd5");
                        String url = infoItemObject.getString("fileUrl");
                        String filename = infoItemObject.getString("filename");
                        String signature = infoItemObject.getString("signature");

                        //判断本地数据库是否有记录，有记录判断文件是否存在，文件存在再判断md5的变更，然后判断是否需要更新，最后判断是否是新插入的数据
                        SignFileInfo localSignFileInfo = SignObjectDao.queryFileInfoBySequenceId(mDbHelper, fileId, AppConfig.currentUser.getUserId());
                        if (localSignFileInfo == null) {
                            localSignFileInfo = new SignFileInfo();
                            localSignFileInfo.setNewRecord(true);
                        }
                        localSignFileInfo.setUseFile(true);
                        // A download is needed when the record has no user id or no path, or when
                        // its file is missing on disk. Otherwise the local copy is kept and
                        // checked by md5 below.
                        if (StringUtils.isEmpty(localSignFileInfo.getUserId()) || StringUtils.isEmpty(localSignFileInfo.getFilePath()) || !FileUtil2.isFileExists(localSignFileInfo.getFilePath())) {
                            //本地文件不存在，需要下载
                            localSignFileInfo.setAppId(AppConfig.appId);
                            localSignFileInfo.setFileName(filename);
                            localSignFileInfo.setState(0);
                            localSignFileInfo.setFileId(fileId);
                            localSignFileInfo.setSignature(signature);
                            localSignFileInfo.setUserId(AppConfig.currentUser.getUserId());
                            // Each file gets its own folder named by its id, e.g. fileId "abc" is
                            // saved as signFileDir + "abc/abc.pdf".
                            String signIdFileDirPath = AppConfig.signFileDir + fileId + "/";
                            String savePath = signIdFileDirPath + fileId + ".pdf";
                            if (!FileUtil2.isFileExists(signIdFileDirPath))
                                FileUtil2.createDir(signIdFileDirPath);
                            localSignFileInfo.setFilePath(savePath);
                            //加入需要下载列表
                            urlList.add(url);
                            filePathList.add(savePath);
                            md5List.add(fileMd5);
                        } else {
                            String localMd5 = FileCopyUtil.getFileMd5(localSignFileInfo.getFilePath());
                            // When the md5 differs, the new copy is downloaded over the same local
                            // path, so the stored file path of an existing record never changes.
                            if (localMd5.equals(fileMd5)) {
                                //本地文件已存在且md5一致，不需要下载
                                localSignFileInfo.setSignature(signature);
                            } else {
                                //md5不一致，更新
                                localSignFileInfo.setSignature(signature);
                                //加入需要下载列表
                                urlList.add(url);
                                filePathList.add(localSignFileInfo.getFilePath());
                                md5List.add(fileMd5);
                            }
                        }
                        // Every record is added here, whether downloaded or not, so that useFile
                        // and signature are also written for files that are already up to date.
                        signFileInfoList.add(localSignFileInfo);
                    }
                    // urlList, filePathList and md5List are filled together, so the same index
                    // refers to the same file in all three.
                    if (urlList.size() > 0) {
                        SignFileDownloader.downloadFiles(urlList, filePathList, md5List, new WSProgressCallBack() {
                            @Override
                            public void result(boolean success, WSResult result) {
                                Log.e("SDKO", "批量下载结果：" + success+"："+result.toString());
                                if (success) {
                                    callBack.onProgress(70);
                                    updateSignObjectAndOpen(signFileInfoList, 0, callBack);
                                } else {
                                    callBack.result(false, new WSResult(-2, "文件下载失败"));
                                }
                            }

                            // Download progress of 0..100 maps to 20..70, e.g. 50 is reported as
                            // 45 and 100 as 70.
                            @Override
                            public void onProgress(int progress) {
                                //下载进度映射到 20~70
                                callBack.onProgress(20 + (progress / 2));
                            }
                        });
                    } else {
                        DisplayUtils.stepProgress(callBack, 20, 70);
                        updateSignObjectAndOpen(signFileInfoList, jumpPage, callBack);
                    }
                } else {
                    callBack.result(false, new WSResult(-3, "服务器出错"));
                }
            }
        });
    }

    /**
     * 获取用于显示pdf文件的view的中心点横坐标
     */
    private float getShowViewWidth() {
        // If either coordinate is still zero, the center falls back to the middle of the screen,
        // e.g. a 1080x1920 screen gives (540, 960). mPdfCenterPosition must be non-null here.
        if (mPdfCenterPosition.x == 0 || mPdfCenterPosition.y == 0) {
            // 获取显示pdf的view的中心点
            mPdfCenterPosition = new PointF(
                    mContext.getResources().getDisplayMetrics().widthPixels / 2f,
                    mContext.getResources().getDisplayMetrics().heightPixels / 2f);
        }
        return mPdfCenterPosition.x;
    }

    /**
     * 获取 SignInfo 集合
     * <p>
     * 所需的元数据必须是 list 集合
     */
    final void getSignInfo() {
        // The document is opened lazily, because the metadata and signatures below are read from
        // it.
        initMupdfDocument();
        mSignInfoList.clear();
        // This metadata value is Base64 of a JSON array of strings. When it is absent,
        // mSignInfoKeyList keeps its previous contents.
        String hqMetaData = (String) mPdfDocument.getMetadata().get("hqmetadatav1.0.0");

        if (!StringUtils.isEmpty(hqMetaData)) {
            String infos = new String(android.util.Base64.decode(hqMetaData.getBytes(), android.util.Base64.DEFAULT));
            mSignInfoKeyList = new Gson().fromJson(infos, new TypeToken<List<String>>() {
            }.getType());
        }

        List<SignInfo> signInfos = SignDataConverter.readSignInfos(mPdfDocument, AppConfig.pdfPassword);
        // Signatures read from the document come first, followed by any cached for
        // AppConfig.currentFileKey. The list is cleared above, so repeated calls do not accumulate
        // entries.
        mSignInfoList.addAll(signInfos);

        List<SignInfo> effectiveSignInfos = AppConfig.signInfoMap.get(AppConfig.currentFileKey);
        if (effectiveSignInfos != null && !effectiveSignInfos.isEmpty()) {
            mSignInfoList.addAll(effectiveSignInfos);
        }

        // 在调用时尝试刷新验签结果集
        if (mSignInfoAdapter != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSignInfoAdapter.notifyDataSetChanged();
                    // The panel is closed with a hint only while it is shown and the list is
                    // empty. A hidden panel stays untouched.
                    if (mSignInfoRootView.getVisibility() == VISIBLE) {
                        if (mSignInfoList.size() == 0) {    // 当前页面在显示验签信息时，并且返回的验签信息结果为0时
                            Toast.makeText(mContext, "暂无验签信息", Toast.LENGTH_SHORT).show();
                            mSignInfoRootView.setVisibility(GONE);
                        }
                    }
                }
            });
        }
    }

    // 获取状态栏的高度
    private int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int statusBarHeight = 0;
        // status_bar_height is looked up as a system dimension. When the id is not found, the
        // height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    final void initMupdfDocument() {
        // The document is opened only once per view. The password is applied only when it is
        // needed and a password is configured.
        if (mPdfDocument == null) {
            mPdfDocument = Document.openDocument(mFilePath);
            if (mPdfDocument.needsPassword()) {
                if (AppConfig.pdfPassword != null) {
                    mPdfDocument.authenticatePassword(AppConfig.pdfPassword);
                }
            }
        }
    }

    private void initPDFSignInfoView() {
        mSignInfoRootView = findViewById(R.id.rl_sign_info);
        SignInfoAdapter signInfoAdapter = new SignInfoAdapter(mContext, mSignInfoList);
        mSignInfoAdapter = signInfoAdapter;
        HorizontalListView hlistview = new HorizontalListView(mContext, null);
        // The signature list is 110dp tall and sits 45dp above the bottom of its parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(mContext, 110));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.bottomMargin = DisplayUtils.dp2px(mContext, 45);
        hlistview.setVisibility(View.VISIBLE);
        hlistview.setLayoutParams(lp);
        hlistview.setAdapter(mSignInfoAdapter);
        mSignInfoAdapter.notifyDataSetChanged();
        hlistview.setOnItemClickListener(signInfoItemClickListener);
        mSignInfoRootView.addView(hlistview);

        // Touches that no child handles reach the root, which consumes them and closes the panel.
        mSignInfoRootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeVerifySignWidget();
                return true;
            }
        });
    }

    AdapterView.OnItemClickListener signInfoItemClickListener;

    // 初始化 pdf 的缩略图界面
    private void initPDFThumbView() {
        mThumbRecycleView = findViewById(R.id.rv_pdf_thumb);
        mLoadMoreRefresh = findViewById(R.id.pull_down_refresh);
        mLoadMoreRoot = findViewById(R.id.rl_refresh_root);
        mCurrentLoadMorePage = 0;
        mLoadMoreRefresh.setEnableRefresh(false);
        mLoadMoreRefresh.setEnableLoadMore(true);

        mThumbAdapter = new VerticalThumbAdapter(R.layout.item_sdko_pdf_thumb, mThumbData);
        LinearLayoutManager verticalLayout = new LinearLayoutManager(mContext);
        verticalLayout.setOrientation(LinearLayoutManager.VERTICAL);
        mThumbRecycleView.setAdapter(mThumbAdapter);
        mThumbRecycleView.setLayoutManager(verticalLayout);

        mThumbRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This fires once the last visible thumbnail passes 10 * (page - 1) + 5, e.g. with
                // mCurrentLoadMorePage at 2 it fires after position 15.
                if (verticalLayout.findLastVisibleItemPosition() > 10 * (mCurrentLoadMorePage - 1) + 5) {
                    addLoadMoreThumbRequest();
                }
            }
        });


        // Page changes are debounced by 500 ms, so fast scrolling only selects and scrolls to the
        // final page. The work is posted to the thumbnail list because the list must be touched on
        // the UI thread. obj must be an Integer page index.
        mLastCall = new LastCall(new LastCall.LastCallBack() {
            @Override
            public void call(final Object obj) {
                mThumbRecycleView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mThumbData != null && mThumbAdapter != null) {
                            selectPdfThumb((int) obj);
                            mThumbRecycleView.scrollToPosition((int) obj);
                        }
                    }
                });
            }
        }, 500L);

        mLoadMoreRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                addLoadMoreThumbRequest();
            }
        });

        mThumbAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                if (mThumbData == null || mThumbAdapter == null) {
                    return;
                }
                // Only one thumbnail is ever selected: all flags are cleared before the tapped one
                // is set.
                for (VerticalThumbnailInfo data :
                        mThumbData) {
                    data.isSelected = false;
                }

                mThumbData.get(position).isSelected = true;
                jumpToPage(position);
                adapter.notifyDataSetChanged();
            }
        });

        // 此方法中已经调用了addLoadMoreThumbRequest()方法
        mLoadMoreRefresh.autoLoadMore();

        // Same as the signature panel: touching outside the thumbnails closes the thumbnail panel.
        mLoadMoreRoot.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeThumbnailWidget();
                return true;
            }
        });
    }

    private void initSWPSignDataIfExists() {
        // The stroke sidecar sits next to the PDF with the extension replaced by ".sign".
        File signFile = new File(getFileNameNoEx(mFilePath) + ".sign");
        if (!signFile.exists()) {
            return;
        }

        Gson gson = new Gson();

        Map<String, Object> map = gson.fromJson(FileUtil2.readFile(getFileNameNoEx(mFilePath) + ".sign"), new TypeToken<Map<String, Object>>() {
        }.getType());
        if (map == null || mHandWriteView.getBook() == null) {
            return;
        }

        // Saved strokes are applied only when the md5 stored in the .sign file matches the current
        // PDF. A changed PDF silently drops them.
        if (!((String) map.get("fileMD5")).equalsIgnoreCase(getFileMD5())) {
            return;
        }
        Map<String, List<String>> dataModels = (Map<String, List<String>>) map.get("strokeData");

        // 查询最大页码
        if (dataModels != null) {
            // Keys of strokeData are page indices written as decimal strings. A non-numeric key
            // makes parseInt throw.
            int maxIndex = 0;
            for (String key : dataModels.keySet()) {
                if (Integer.parseInt(key) > maxIndex) {
                    maxIndex = Integer.parseInt(key);
                }
            }

            // Missing pages from 0 up to the highest saved index are created first, so that
            // getPage below finds every page that has strokes.
            if (!mHandWriteView.getBook().hasPage(maxIndex)) {
                for (int i = 0; i < maxIndex + 1; i++) {
                    // 当当前页不存在时新建页码
                    if (!mHandWriteView.getBook().hasPage(i)) {
                        mHandWriteView.getBook().addPage(mHandWriteView.getBook().getCurrentPage(), i);
                    }
                }
            }

            for (String key : dataModels.keySet()) {
                List<String> pageStrokes = dataModels.get(key);
                List<FountainPenStroke> pens = new ArrayList<>();
                for (String json : pageStrokes) {
                    FountainPenStroke p = FountainPenStroke.fromJson(json, gson);
                    if (p != null) {
                        pens.add(p);
                    }
                }

                // The saved strokes replace what the page held rather than merging with it.
                // Strokes that fromJson returns as null are dropped.
                mHandWriteView.getBook().getPage(Integer.parseInt(key)).strokes.clear();
                mHandWriteView.getBook().getPage(Integer.parseInt(key)).strokes.addAll(pens);
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initView(Context p_context) {
        mContext = p_context;
        View v = LayoutInflater.from(p_context).inflate(R.layout.ws_sdko_pdfview_root, this, true);
        App.instance().setApplicationContext(p_context);
        // Each view gets a fresh random id, which is used as the key when obtaining its reader.
        mFileId = AppDmUtil.randomUUID("");
        mRead = (Display) App.instance().getRead((ViewGroup) v, mFileId);
        // Without an overlay view, initialization stops here, and the thumbnail and signature
        // panels are never set up.
        if (mRead.getMainFrame().getOverlayView() == null) {
            return;
        }
        mHandWriteView = (HQ_OverlayView) mRead.getMainFrame().getOverlayView();
        if (mHandWriteView == null) {
            return;
        }
        mDocViewer = (DV_DocViewer) mRead.getDocViewer();
        mDocViewer.setmHandwriteView(mHandWriteView);
        mHandWriteView.setUndoMgr(mUndomgr);
        mHandWriteView.initBookInfo();
        mHandWriteView.setOnInputListener(this);
        mHandWriteView.setCustomedOnTouchListener(this);
        mHandWriteView.setmDocViewer(mDocViewer);
        mPageContainer = (DV_PageContainer) mDocViewer.getChildAt(0);
        // The undo manager is bound to the page container and also listens for graphics changes,
        // so drawing edits become undoable steps.
        mUndomgr.attachPageContainer(mPageContainer);
        mHandWriteView.setOnGraphicsModifiedListener(mUndomgr);
        mRead.onCreate((Activity) mContext, null);
        mHandWriteView.setBitmapPool(Glide.get(mContext).getBitmapPool());
        mHandWriteView.setPageContainer(mPageContainer);
        mHandWriteView.setPageSizeTaskCallback();

        // Every page change moves the thumbnail selection and reports the page together with
        // totalPageNum to the external callback.
        mHandWriteView.pageIndexChangedCallback = new PageIndexChangedCallback() {
            @Override
            public void onPageIndexChanged(int page) {
                scrollPDFThumbTo(page);

                if (mCallback != null) {
                    mCallback.onPageIndexChanged(page, totalPageNum);
                }
            }
        };

        // 增加缩略图的选择
        initPDFThumbView();
        // 增加验签信息选择
        initPDFSignInfoView();

        addPageContainerSizeChangedListener();

        addPageContainerScrollListener();
    }

    /**
     * The page count is recalculated for every record. New records are inserted, while existing
     * ones are updated by their user id.
     */
    private void insertOrUpdateFileInfo(List<SignFileInfo> fileInfoList, int pageIndex) {//插入或更新数据库中的文件信息,需要考虑是否需要插入与更新不需要下载也需要更新数据库中的Usefile与signature
        for (SignFileInfo fileInfo : fileInfoList) {
            fileInfo.setPageCount(WellSign.getFilePageCount(fileInfo.getFilePath(), ""));
            if (fileInfo.isNewRecord()) {//新插入的，直接插入数据库
                SignObjectDao.insertSignFileInfo(mDbHelper, fileInfo);
            } else {//已经存在的，需要更新数据库中的Usefile与signature
                SignObjectDao.updateSignFileInfo(mDbHelper, fileInfo.getUserId(), fileInfo);
            }
        }
    }
}
