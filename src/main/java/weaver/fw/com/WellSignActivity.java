/*
 * Shows a server-hosted document for handwritten signing and sends the signed file back to the
 * server and to the calling screen. onCreate reads the "wellSign" JSON from the intent and
 * authorizes the signing SDK offline. If that returns code 0, it loads the first entry of
 * "signpdfList" through getFileMd5, downloadPdf, afterDownloadInitPdfView and openLocalPdf. The
 * bottom toolbar is rebuilt from the "items" JSON, and each plain button or sheet entry reaches
 * itemClick, which may solidify the handwriting with savePdf and post it with uploadSignedDoc. Ids
 * parsed from the upload URL choose the local cache folder, and operateType and wellSignParams
 * decide the result finish reports.
 */
package weaver.fw.com;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.ToastUtils;
import com.nj.wellsign.sdk.core.Util.DensityUtil;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.entrance.OpenFileCallBack;
import com.nj.wellsign.sdk.core.entrance.PDFViewEventCallback;
import com.nj.wellsign.sdk.core.entrance.ReturnResult;
import com.nj.wellsign.sdk.core.entrance.WSAuthManager;
import com.nj.wellsign.sdk.core.entrance.WSCallBack;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.verticalScreen.hq.display.WSPDFView;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.listener.SizeDownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.FloatButton;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.FileDownLoadActivity;
import com.talrilia.imkit.model.SheetItem;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.view.PenSettingView;
import weaver.fw.com.weaverlibrary.R;

import static com.zalmevel.platform.util.ActivityUtil.getArrDataFromJson;
import static com.zalmevel.platform.util.ActivityUtil.getDataFromJson;
import static com.zalmevel.platform.util.ActivityUtil.getFileExtension;
import static com.zalmevel.platform.util.ActivityUtil.getJSONFromJson;
import static com.zalmevel.platform.util.ActivityUtil.removeFileByTime;

/**
 * Activity that owns one WSPDFView at a time. The view is replaced whenever another document is
 * loaded, so pen choices are kept in fields and re-applied to each new view.
 */
public class WellSignActivity extends BaseActivity {

    /**
     * Screen size in pixels taken from the default display in onCreate; it bounds where the
     * floating back button can be dragged.
     */
    private int width, height;
    private TextView tv_title,history_textview,all_file_textview;
    /**
     * pdfPath is the local file handed to the viewer, uploaded after a save and returned as "path"
     * in result 9013. dir is the cache root; each document gets its own subfolder below it.
     */
    private String extension, fileName, pdfPath, operateType = "", dir,history;
    private SharedPreferences wellSignPre;
    private Dialog loadingDialog;
    private WSPDFView pdfview;
    private RelativeLayout close, rl_comment_hq,allfileandhistory_layout,tip_curr_layout;
    private ImageView iv_done_wellsign, img_all_clear_hq, img_eraser_hq, img_pen_color_hq;
    private PopupWindow penSettingWindow;
    private int currentPenColor;
    private float currentPenThick;
    private TextView tv_page_number;
    private LinearLayout pdfview_layout,operate_buttom_layout;
    private String wellSignParams;
    private JSONObject currListItemJson,signpdfListItemJsonFromDialog;
    private int popWindowHeight,popWindowWidth;
    /**
     * defaultSign makes a newly created viewer start in pen mode with the pen toolbar shown.
     * fromDialogSave marks a save that was started by switching files, so the upload success
     * handler loads signpdfListItemJsonFromDialog next.
     */
    private boolean isAutoDetectPen,fromDialogSave,defaultSign,hasEnterSign;
    private JSONArray items;
    /**
     * The three curr*id values start empty and are filled by splitting the upload URL's query.
     * They name the cache subfolder and build the md5, item-refresh and reset-sign request URLs.
     */
    private String llLineThickness,llPathColor,toolbarbgcolor,currRequestid = "",currImagefileid = "",currNodeid = "",webviewIP;
    private String fileUploadUrl,fileDownloadUrl,name,userid,extensionNotPoint,returnMessage;
    /**
     * returnCode is the offline authorization result; onCreate continues to load data only when it
     * is 0.
     */
    private int returnCode,saveCurrPage = -1;
    private boolean operateLayoutTop = false;
    private int topMargin,currProgress;

    private PopupWindow pdfListPop;
    private int currPage;
    private Timer timer;
    /**
     * The "wellSign" object from the intent extra. Its raw text is also searched for "resetSign"
     * before the toolbar items are fetched again.
     */
    private JSONObject wellSignDataJson;

    /**
     * Created while the activity is constructed, so it handles messages on the main thread; the
     * download callbacks post to it instead of touching the UI themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {//下载进度
                // Progress only moves forward and is then clamped to 0..100. For example, arg1
                // values 30, 20 and 150 leave currProgress at 30, 30 and 100, so late or
                // out-of-order reports never make the bar step back.
                if (currProgress < msg.arg1) {
                    currProgress = msg.arg1;
                }
                if(currProgress<0){
                    currProgress = 0;
                } else if(currProgress>100){
                    currProgress = 100;
                }
                // Only the big-file dialog created in downloadPdf is a ProgressDialog; the plain
                // loading dialog ignores progress.
                if (loadingDialog instanceof ProgressDialog) {
                    ((ProgressDialog) loadingDialog).setProgress(currProgress);
                }
            } else if (msg.what == 101) {//下载出错
                Toast.makeText(WellSignActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds a label such as "  3/10  " from a zero-based pageIndex of 2 and a page count value of
     * 9 (both are shifted by one). The leading spaces and the current page number, up to but not
     * including the slash, are coloured red.
     */
    private void setPageNum(int pageIndex){
        String pageNum = "  " + (pageIndex + 1) + "/" + (pdfview.getCurrentFilePageCount() + 1) + "  ";
        int indexOfSeparator = pageNum.indexOf("/");

        SpannableStringBuilder pageNumColorBuilder = new SpannableStringBuilder(pageNum);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ffff0000"));
        pageNumColorBuilder.setSpan(redSpan,0,indexOfSeparator,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_page_number.setText(pageNumColorBuilder);
    }

    /**
     * Page changes from the viewer are posted with runOnUiThread, so the TextView is updated on
     * the main thread whichever thread the viewer reports from.
     */
    PDFViewEventCallback callback = new PDFViewEventCallback() {

        @Override
        public void onPageIndexChanged(final int page, int maxPage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPageNum(page);
                }
            });

        }
    };
    private boolean isFirstOpenPdf = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstOpenPdf = true;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // Screenshots are blocked only when the app config asks for it and the stored "isLogOut"
        // flag is false. A missing config, a config without the option, or a logged-out state
        // allows them.
        if(WeaverApplication.config != null  && WeaverApplication.config.and_no_screenshot){
            if(!WeaverApplication.mPref.getBoolean("isLogOut", false)) {
                WellSign.setManagerSignCanScreenshot(false);
            }else{
                WellSign.setManagerSignCanScreenshot(true);
            }
        }else{
            WellSign.setManagerSignCanScreenshot(true);
        }
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        wellSignPre = PreferenceManager.getDefaultSharedPreferences(this);
        // The file-provider authority is the package name plus a fixed suffix, and it is handed to
        // the SDK before any viewer is created.
        WellSign.setHQFileProvider(getPackageName()+".weaverlibrary.fileProvider");
        Intent intent = getIntent();
        webviewIP = intent.getStringExtra("webviewIP");
        // The "wellSignData" extra is a JSON string. Everything this screen reads, including
        // items, signpdfList, signerInfo, history and pen defaults, comes from its "wellSign"
        // object.
        wellSignDataJson = getJSONFromJson(StringUtil.String2Json(intent.getStringExtra("wellSignData")), "wellSign");
        items = getArrDataFromJson(wellSignDataJson, "items");
        // Only the value "1" selects the layout with the toolbar on top. The same flag later moves
        // the pen-setting popup to a fixed offset.
        operateLayoutTop=  "1".equals(getDataFromJson(wellSignDataJson, "operateLayoutLocation"));
        if(operateLayoutTop){
            setContentView(R.layout.activity_wellsign_operatetop);
        }else{
            setContentView(R.layout.activity_wellsign);
        }
        // Cache root under the app's folder on external storage. downloadPdf adds a
        // "<baseUserId>_<requestid>_<imagefileid>/" subfolder per document.
        dir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName()
                + "/wellsign/";
        File wellsignFile = new File(dir);
        if (!wellsignFile.exists()) {
            wellsignFile.mkdirs();
        }
        // Cleanup errors are caught and printed, so a failure here does not stop the screen from
        // opening.
        try {
            removeFileByTime(7,dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views must be bound before initData and initBottomview fill them. With a non-zero
        // authorization code only a toast with returnMessage is shown and no document or toolbar
        // is loaded.
        initView();
        initWellSignOEM();
        if(returnCode == 0 ){
            initData();
            initBottomview();
            // 定时请求服务器上文件的md5
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(StringUtil.isNotEmpty(getDataFromJson(currListItemJson, "imagefileId"))) {
                        EMobileTask.doAsync(
                                WellSignActivity.this, "", "",
                                new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        OkHttpHelper okHttpHelper = OkHttpHelper.getInstance(WellSignActivity.this);
                                        return okHttpHelper.getAndGetJson(webviewIP + "/api/odoc/hq/getFileMd5?imagefileId=" +currImagefileid);
                                    }
                                },
                                new Callback<JSONObject>() {
                                    @Override
                                    public void onCallback(JSONObject object) {
                                    }
                                },
                                new Callback<Exception>() {
                                    @Override
                                    public void onCallback(Exception e) {
                                    }
                                });
                    }
                }
            }, 0L, 1500000L);
        }else{
            Toast.makeText(this, returnMessage, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Binds the title, file/history bar, toolbar and floating button. The header back button and
     * the floating button both go through showDialogSaveFailed(true, true), which offers to save
     * and upload before leaving; if that throws, the screen is finished directly.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        close = (RelativeLayout) findViewById(R.id.iv_back);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showDialogSaveFailed(true, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
        all_file_textview = (TextView)findViewById(R.id.all_file_textview);
        allfileandhistory_layout = (RelativeLayout)findViewById(R.id.allfileandhistory_layout);
        history_textview = (TextView)findViewById(R.id.history_textview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        operate_buttom_layout = (LinearLayout)findViewById(R.id.operate_buttom_layout);
        tip_curr_layout = (RelativeLayout) findViewById(R.id.tip_curr_layout);
        // The floating button is given the screen size and margins (top margin converted from dip)
        // so it stays inside the visible area while dragged.
        FloatButton backto_workflow_btn = (FloatButton)findViewById(R.id.backto_flow_xuanfu);
        backto_workflow_btn.setScreenWidth(width);
        backto_workflow_btn.setScreenHeight(height);
        backto_workflow_btn.setTopMagin(ActivityUtil.dip2px(this, topMargin));
        backto_workflow_btn.setBottomMagin(310);
        backto_workflow_btn.setyCorrection(70);
        backto_workflow_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showDialogSaveFailed(true, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
        tv_page_number = (TextView) findViewById(R.id.tv_page_number);
        rl_comment_hq = (RelativeLayout) findViewById(R.id.rl_comment_hq);
        pdfview_layout = (LinearLayout) findViewById(R.id.pdfview_layout);
        findViewById(R.id.to_top).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPageNum(0);
            }
        });
        initSignView();
    }
    /**
     * Wires the pen toolbar shown in rl_comment_hq. Mode 1 of enterSketchMode is the drawing mode
     * used by the pen and clear buttons, and mode 2 is the mode the eraser button selects.
     */
    private void initSignView() {
        iv_done_wellsign = (ImageView) findViewById(R.id.iv_done_wellsign);
        img_all_clear_hq = (ImageView) findViewById(R.id.img_all_clear_hq);
        img_eraser_hq = (ImageView) findViewById(R.id.img_eraser_hq);
        img_pen_color_hq = (ImageView) findViewById(R.id.img_pen_color_hq);
        iv_done_wellsign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving sketch mode also hides the pen toolbar; itemClick for "sign_edit" or
                // defaultSign shows it again.
                pdfview.exitSketchMode();
                rl_comment_hq.setVisibility(View.GONE);
            }
        });
        img_all_clear_hq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing first switches back from eraser to pen mode and resets the eraser icon.
                // A confirmation dialog appears only when the viewer reports cached unsaved data;
                // otherwise the page is cleared at once.
                img_eraser_hq.setImageResource(R.mipmap.icon_eraser_normal);
                pdfview.enterSketchMode(1);
                if(pdfview.haveCacheData()){
                    AlertDialog.Builder dialog = new AlertDialog.Builder(WellSignActivity.this);
                    dialog.setTitle(R.string.tip);
                    dialog.setMessage("是否清空当前页面新增的笔迹内容");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pdfview.clearCurrentPageWriteData();
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.create().show();
                }else{
                    pdfview.clearCurrentPageWriteData();
                }

            }
        });
        img_eraser_hq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfview.enterSketchMode(2);
                img_eraser_hq.setImageResource(R.mipmap.icon_eraser_selected);

            }
        });
        img_pen_color_hq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening pen settings also leaves eraser mode, so the chosen colour or thickness
                // applies to the pen straight away.
                showPenSettingWindow();
                img_eraser_hq.setImageResource(R.mipmap.icon_eraser_normal);
                pdfview.enterSketchMode(1);
            }
        });

    }
    private View mPenSettingView;
    /**
     * The setting view and its popup are built and measured once, then reused. Their measured
     * height drives the vertical position on every later call.
     */
    private void showPenSettingWindow() {
        if(mPenSettingView==null) {
            PenSettingView settingView = new PenSettingView(this, pdfview.getPenColor(), pdfview.getPenThick(), pdfview.isOnlyPenInput(), mCallback);
            mPenSettingView = settingView.mSettingView;
            penSettingWindow = new PopupWindow(mPenSettingView, DensityUtil.dip2px(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null background drawable lets the PopupWindow be dismissed by outside touches
            // and the back key on older platform versions.
            penSettingWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            mPenSettingView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popWindowHeight = mPenSettingView.getMeasuredHeight();
            popWindowWidth = mPenSettingView.getMeasuredWidth();
        }
        int[] location = new int[2];
        rl_comment_hq.getLocationOnScreen(location);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        rl_comment_hq.measure(w, h);
        int windowHeight;
        // If the toolbar sits higher on screen than half the popup, the popup is centred around
        // it. Example: toolbar y 100, popup height 400, toolbar height 80 gives 100 + 200 - 40 -
        // 40 = 220. Otherwise the popup sits directly above it, e.g. y 1500 gives 1500 - 400 =
        // 1100.
        if (location[1] < popWindowHeight / 2) {
            windowHeight = location[1] + popWindowHeight / 2 - rl_comment_hq.getMeasuredHeight() / 2 - 40;

        } else {
            windowHeight = location[1] - popWindowHeight;
        }
        penSettingWindow.setFocusable(true);
        if(operateLayoutTop){
            // With the toolbar on top, the popup uses a fixed 150 dip upward offset instead of the
            // computed height; x is 350 px in both cases.
            penSettingWindow.showAtLocation(rl_comment_hq, Gravity.NO_GRAVITY, 350, -ActivityUtil.dip2px(this,150));

        }else{
            penSettingWindow.showAtLocation(rl_comment_hq, Gravity.NO_GRAVITY, 350, windowHeight);

        }
    }
    /**
     * Each choice is applied to the current viewer and copied into a field.
     * afterDownloadInitPdfView then re-applies colour and thickness, and the pen-detection flag,
     * to the next viewer created after a file switch.
     */
    private final PenSettingView.SettingViewCallback mCallback = new PenSettingView.SettingViewCallback() {
        @Override
        public void onPenThickChosen(float penSize) {
            pdfview.setPenThick(penSize);
            currentPenThick = penSize;
        }
        public void onColorSelected(int colorInt) {
            pdfview.setPenColor(colorInt);
            currentPenColor = colorInt;
        }
        public void onSwitchButtonChanged(boolean isOnlyMode){

            pdfview.setAutoDetectPen(isOnlyMode);
            isAutoDetectPen = isOnlyMode;
        }
    };
    /**
     * Runs only when the raw JSON text received at start contains "resetSign" anywhere. It fetches
     * the toolbar items for the current request and node; a non-"1" api_status gives a toast, and
     * an empty or missing list keeps the existing toolbar.
     */
    private void getItemsAndRefreshButtomview(){
        if(!wellSignDataJson.toString().contains("resetSign")){
            return;
        }
        EMobileTask.doAsync(
                WellSignActivity.this ,
                null, null,
                new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        String url = webviewIP + "/api/odoc/hq/getSealDocItems?requestid=" + currRequestid
                                + "&nodeid=" + currNodeid;
                        OkHttpHelper okHttpHelper = OkHttpHelper.getInstance(WellSignActivity.this);
                        return okHttpHelper.getAndGetJson(url);
                    }
                },
                new Callback<JSONObject>() {
                    @Override
                    public void onCallback(JSONObject object) {
                        if(object!=null) {
                            String api_status = getDataFromJson(object, "api_status");
                            if (!api_status.equals("1")) {
                                Toast.makeText(WellSignActivity.this, "获取签批数据失败" + api_status, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            items = getArrDataFromJson(object, "items");
                            if (items == null || items.length() == 0) {
                                return;
                            }
                            initBottomview();
                        }
                    }
                },
                new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                    }
                },false,true);
    }
    /**
     * Rebuilds the toolbar from scratch. Each shown item gets width 0 and weight 1, so all buttons
     * share the row equally; items for which getItemView returns null take no space.
     */
    private void initBottomview(){
        operate_buttom_layout.removeAllViews();
        for(int i =0;i<items.length();i++){
            JSONObject object = null;
            try {
                object = (JSONObject)items.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            View view = getItemView(object);
            if(view==null){
               continue;
            }
            LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(item_params);
            operate_buttom_layout.addView(view);
        }
    }
    /**
     * getJSONArray throws when "subItems" is absent, and the catch turns that into null. So an
     * item without the key is a plain button, while an empty "subItems" array hides the item and a
     * non-empty one becomes a "more" button.
     */
    private View getItemView(final JSONObject itemsJson){
        final String name =  getDataFromJson(itemsJson,"name");
        String image = getDataFromJson(itemsJson,"image");
        JSONArray subitems = null;
        try {
            subitems = itemsJson.getJSONArray("subItems");
        }catch (JSONException e){
            e.printStackTrace();
            subitems = null;
        }
        String type = getDataFromJson(itemsJson,"type");
        View v = View.inflate(this,R.layout.item_wellsign_buttomoperate,null);
        ImageView icon = (ImageView)v.findViewById(R.id.wellsign_item_iv);
        TextView textview = (TextView)v.findViewById(R.id.wellsign_item_tv);
        textview.setText(name);
        if(subitems == null ){
            // Unknown types still get a clickable button with its text; only the icon is hidden,
            // and itemClick answers them with a "not supported" toast.
            if(type.equals("sign_sign")){
                icon.setImageResource(R.drawable.wellsign_sign);
            }else if(type.equals("sign_edit")){
                icon.setImageResource(R.drawable.wellsign_edit);
            }else if(type.equals("sign_save")){
                icon.setImageResource(R.drawable.wellsign_save);
            }else if(type.equals("flow_submit")){
                icon.setImageResource(R.drawable.wellsign_flow_submit);
            }else if(type.equals("flow_download")){
                icon.setImageResource(R.drawable.wellsign_download);
            }else if(type.equals("flow_reject")){
                icon.setImageResource(R.drawable.wellsign_reject);
            }else if(type.equals("sign_text")){
                icon.setImageResource(R.drawable.wellsign_text);
            }else if(type.equals("sign_picture")){
                icon.setImageResource(R.drawable.wellsign_picture);
            }else if(type.equals("sign_clearall")){
                icon.setImageResource(R.drawable.wellsign_clearall);
            }else if(type.equals("sign_date")){
                icon.setImageResource(R.drawable.wellsign_date);
            }else if(type.equals("sign_undoWrite")){
                icon.setImageResource(R.drawable.wellsign_undowrite);
            }else if(type.equals("sign_thumbnail")){
                icon.setImageResource(R.drawable.wellsign_thumbnail);
            }else if(type.equals("sign_verify")){
                icon.setImageResource(R.drawable.wellsign_verify);
            }else if(type.equals("sign_reundoWrite")){
                icon.setImageResource(R.drawable.wellsign_reundowrite);
            }else if(type.equals("sign_tempSave")){
                icon.setImageResource(R.drawable.wellsign_temp_save);
            }else if(type.equals("resetSign")){
                icon.setImageResource(R.drawable.wellsign_resign);
            }else{
                //其他类型不显示图标
                icon.setVisibility(View.GONE);
            }
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                        itemClick(itemsJson);
                }
            });
        }else{
            if(subitems.length()==0){
                return null;
            }else{
                icon.setImageResource(R.drawable.wellsign_more);
                final JSONArray finalSubitems = subitems;
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreItems(finalSubitems);
                    }
                });
            }
        }
        return v;
    }
    /**
     * Lists the sub-items in a bottom sheet. Each SheetItem carries its index in subitems, and a
     * chosen row is looked up again by position and handled by itemClick exactly like a plain
     * toolbar button.
     */
    private void showMoreItems (final JSONArray subitems){
        if(subitems==null || subitems.length()==0){
            return;
        }
        try {
            IosDialog dialog = new IosDialog(this);
            List<SheetItem> shellItems = new ArrayList<>();
            for(int i = 0 ;i<subitems.length();i++){
                JSONObject item = subitems.getJSONObject(i);
                String name = getDataFromJson(item,"name");
                SheetItem shellItem = new SheetItem(name, null,i);
                //日期项不显示
                if(name.equals("日期")){
                    continue;
                }
                shellItems.add(shellItem);
            }
            dialog.setCancleListerner(new IosDialog.OnClickCancleListener() {

                @Override
                public void cancle() {

                }
            });
            dialog.setSheetItems(shellItems, new OnSheetMyItemClickListner() {

                @Override
                public void onClickItem(int position) {
                    try {
                        JSONObject item = subitems.getJSONObject(position);
                        itemClick(item);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Every action records its JSON in wellSignParams and its type in operateType. uploadSignedDoc
     * and finish use them later to choose the result sent back to the caller.
     */
    private void itemClick(JSONObject item){
        // Both fields are set before any branch runs. The "flow_" close callback, uploadSignedDoc
        // and setOperateResult read them later, after this method has returned.
        wellSignParams = item.toString();
        String type = getDataFromJson(item,"type");
        operateType = type;
        // Download passes the already-opened local file to the download screen, so nothing is
        // fetched again.
        if(type.equals("flow_download")){//下载
           Intent intent = new Intent();
           intent.setClass(WellSignActivity.this, FileDownLoadActivity.class);
           intent.putExtra("filename", fileName);
           intent.putExtra("localFilePahtExist", pdfPath);
           startActivity(intent);
       }else if(type.startsWith("flow_")){
            if(pdfview.haveCacheData()){
                savePdf(true,true);
            }else{
                pdfview.closeFile(new WSCallBack() {
                    @Override
                    public void result(boolean b, WSResult wsResult) {
                        LogUtils.writeLog2File("wellsign","没有签批内容，不进行上传");
                        Intent intent = new Intent();
                        intent.putExtra("params",wellSignParams);
                        setResult(9012, intent);
                        finish();
                    }
                });
            }
        }else if(type.equals("sign_edit")){//编辑
            // Setting defaultSign here keeps pen mode on for viewers created later, for example
            // after switching to another file.
            defaultSign = true;
            rl_comment_hq.setVisibility(View.VISIBLE);
            pdfview.enterSketchMode(1);
        }else if(type.equals("sign_sign")){//签名
            // On Android 11 and later, signing needs all-files access. Without it, a dialog offers
            // the system settings page, and the result callback checks access again before
            // inserting the signature.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    pdfview.insertSign();
                } else {
                    final com.talrilia.imkit.widget.AlertDialog dialogTip = new com.talrilia.imkit.widget.AlertDialog(WellSignActivity.this).builder();
                    dialogTip.setTitle(LanguageUtil.getText(this,"tip"));
                    dialogTip.setMsg(LanguageUtil.getText(this,"request_file_persimisson"));
                    dialogTip.setCancelable(true);
                    dialogTip.setNegativeButton(LanguageUtil.getText(this,"cancel"), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.s(mContext, LanguageUtil.getText(WellSignActivity.this,"no_storage_permission"));
                        }
                    });
                    dialogTip.setPositiveButton(LanguageUtil.getText(this,"action_settings"), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogTip.dismiss();
                            try {
                                Intent intent4 = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent4.setData(Uri.parse("package:" + ActivityUtils.getTopActivity().getPackageName()));
                                new AvoidOnResult(ActivityUtils.getTopActivity()).startForResult(intent4, new AvoidOnResult.Callback() {
                                    @Override
                                    public void onActivityResult(int resultCode, int resultCode1, Intent data) {
                                        if (Environment.isExternalStorageManager()) {
                                            pdfview.insertSign();
                                        } else {
                                            ToastUtils.s(mContext, LanguageUtil.getText(WellSignActivity.this,"no_storage_permission"));
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialogTip.show();

                }
            }else{
                // Below Android 11, read and write storage permissions are requested at runtime.
                // RxPermissions emits a single true only when all requested permissions are
                // granted.
                new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            pdfview.insertSign();
                        } else {
                            ToastUtils.s(mContext, LanguageUtil.getText(WellSignActivity.this,"no_storage_permission"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        }else if(type.equals("sign_save")){//保存
            // Saving uploads without leaving the screen: savePdf(true, false) leads to
            // uploadSignedDoc, which shows the success toast and refreshes the toolbar for
            // "sign_save". With nothing cached, no request is made.
            if(pdfview.haveCacheData()){
                saveCurrPage = currPage;
                savePdf(true,false);
            }else{
                Toast.makeText(this, "暂无未保存的内容", Toast.LENGTH_SHORT).show();
            }
        }else if(type.equals("sign_text")){//文本
            pdfview.insertTextWidget();
        }else if(type.equals("sign_picture")){//图片
            pdfview.insertPictureFromAlbum();
        }else if(type.equals("sign_date")){//日期
            Toast.makeText(this, "暂不支持此功能", Toast.LENGTH_SHORT).show();
        }else if(type.equals("sign_undoWrite")){//撤回
            pdfview.SketchModeUndo();
        }else if(type.equals("sign_thumbnail")){//缩略图
            Toast.makeText(this, "右滑收起", Toast.LENGTH_SHORT).show();
            pdfview.openThumbnailWidget();
        }else if(type.equals("sign_verify")){//校验
            Toast.makeText(this, "下滑收起", Toast.LENGTH_SHORT).show();
            pdfview.openVerifySignWidget();
        }else if(type.equals("sign_reundoWrite")){//重做
            pdfview.SketchModeRedo();
        }else if(type.equals("sign_tempSave")){//暂存
            Toast.makeText(this, "暂存成功", Toast.LENGTH_SHORT).show();
        }else if(type.equals("resetSign")){//重签
           // Asks the server to reset the signature for the current request and node. On
           // api_status "1" it refreshes the toolbar and replaces the current list item with an
           // object holding only "resetSignDownUrl".
           EMobileTask.doAsync(
                    WellSignActivity.this,
                    null, null,
                    new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            String url = webviewIP + "/api/odoc/hq/resetSign?requestid=" + currRequestid
                                    + "&nodeid=" + currNodeid;
                            OkHttpHelper okHttpHelper = OkHttpHelper.getInstance(WellSignActivity.this);
                            return okHttpHelper.getAndGetJson(url);
                        }
                    },
                    new Callback<JSONObject>() {
                        @Override
                        public void onCallback(JSONObject object) {
                            if(object!=null){
                                String api_status = getDataFromJson(object,"api_status");
                                if(!api_status.equals("1")){
                                    Toast.makeText(WellSignActivity.this, "获取下载地址失败", Toast.LENGTH_SHORT).show();
                                }else{
                                    getItemsAndRefreshButtomview();
                                    String fileDownloadUrl = getDataFromJson(object,"fileDownloadUrl");
                                    JSONObject signpdfListItemJson = new JSONObject();
                                    try {
                                        signpdfListItemJson.put("resetSignDownUrl",fileDownloadUrl);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //重做时重置当前的JSON
                                    currListItemJson = signpdfListItemJson;
                                    // That object has no fileUploadUrl, fileName or imagefileId.
                                    // getFileMd5 therefore keeps the previous upload URL and file
                                    // name, skips the md5 request, and downloadPdf deletes the
                                    // cached copy before fetching the reset file.
                                    getFileMd5(signpdfListItemJson,false);
                                }
                            }
                        }
                    },
                    new Callback<Exception>() {
                        @Override
                        public void onCallback(Exception e) {
                        }
                    },false,true);
        }else{
            Toast.makeText(this, "暂不支持此功能", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Fills the screen from the intent JSON: the current handler's name (tapping it opens that
     * person's card), the signer registered with the SDK, the title, the default pen mode, pen
     * defaults, the history link and the file list. It then starts loading the first file.
     */
    private void initData() {
        String currentInfo = getDataFromJson(wellSignDataJson,"currentInfo");
        tip_curr_layout = (RelativeLayout) findViewById(R.id.tip_curr_layout);
        if(StringUtil.isNotEmpty(currentInfo)){
            JSONObject currentInfoJson = StringUtil.String2Json(currentInfo);
            final String currName = getDataFromJson(currentInfoJson,"name");
            final String currUserid = getDataFromJson(currentInfoJson,"userid");
            if(StringUtil.isNotEmpty(currName)){
                tip_curr_layout.setVisibility(View.VISIBLE);

                TextView currentview = (TextView) findViewById(R.id.two);
                currentview.setText(currName);

                currentview.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        WeaverUtil.openPersonCard(WellSignActivity.this,RongContext.getInstance().getCurrentServiceUrl(),currUserid,null);


                    }
                });
            }else{
                tip_curr_layout.setVisibility(View.GONE);
            }
        }
        JSONObject signerInfoJson = StringUtil.String2Json(getDataFromJson(wellSignDataJson,"signerInfo"));
        name = getDataFromJson(signerInfoJson, "name");
        userid = getDataFromJson(signerInfoJson, "userid");
        //设置签批人信息
        WellSign.setHqSignerInfo(userid, name, "");
        String title = getDataFromJson(wellSignDataJson, "title");
        tv_title.setText(title);
        String defaultSign_str = getDataFromJson(wellSignDataJson, "defaultSign");
        // Only the exact string "true" turns default pen mode on; a missing or other value leaves
        // it off.
        defaultSign = defaultSign_str.equals("true")? true : false;
        history = getDataFromJson(wellSignDataJson,"history");
        llLineThickness = getDataFromJson(wellSignDataJson,"LLLineThickness");
        llPathColor = getDataFromJson(wellSignDataJson,"LLPathColor");
        if(StringUtil.isNotEmpty(history)){
            history_textview.setVisibility(View.VISIBLE);
            history_textview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With unsaved handwriting, a dialog with a pre-checked "save" box appears
                    // first. Confirming with the box checked marks the action as "sign_save" and
                    // calls savePdf(true, false), then starts the history page in the same click
                    // handler.
                    if(pdfview.haveCacheData()){
                        final String [] items={"是否保存批注"};
                        final boolean [] chose={true};
                        AlertDialog.Builder dialog = new AlertDialog.Builder(WellSignActivity.this);
                        dialog.setTitle("是否保存");
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(chose[0]){
                                    operateType = "sign_save";
                                    savePdf(true, false);
                                }
                                // A history value without an http or https scheme is treated as a
                                // path on the server and prefixed with webviewIP. The field itself
                                // is rewritten, so the prefixed value is used on later clicks.
                                if(!history.startsWith("http://") && !history.startsWith("https://")) {
                                    history = webviewIP + history;
                                }
                                Intent intent = new Intent();
                                intent.setClass(WellSignActivity.this, WebViewActivity.class);
                                intent.putExtra("url", history);
                                startActivity(intent);
                            }
                        });
                        dialog.setMultiChoiceItems(items, chose, new android.content.DialogInterface.OnMultiChoiceClickListener() {

                            /**
                             *
                             * @param dialog 这次选择被改变的dialog.
                             * @param which 这次选择的选项中的一个选项.
                             * @param isChecked 这次选择的这个选项是否被选中.
                             */
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                if (isChecked) {
                                    //如果被点击的这个选项选中了，就把这个选项在数组中的值改为true
                                    chose[0] = true;
                                } else {
                                    //如果没有被点中，则在数组中设置为false
                                    chose[0] = false;
                                }
                            }
                        });
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                        dialog.create();
                        dialog.show();
                    }else{
                        if(!history.startsWith("http://") && !history.startsWith("https://")) {
                            history = webviewIP + history;
                        }
                        Intent intent = new Intent();
                        intent.setClass(WellSignActivity.this, WebViewActivity.class);
                        intent.putExtra("url", history);
                        startActivity(intent);
                    }

                }
            });
        }else{
            history_textview.setVisibility(View.GONE);
        }
        JSONArray signpdfList = getArrDataFromJson(wellSignDataJson, "signpdfList");
        toolbarbgcolor = getDataFromJson(wellSignDataJson, "toolbarbgcolor");
        // An empty or malformed colour string makes parseColor throw; the catch leaves the
        // layout's own background.
        try {
            operate_buttom_layout.setBackgroundColor(Color.parseColor(toolbarbgcolor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With more than one file, the bar shows a dropdown arrow and opens the file list. With
        // one file, the arrow and click are removed, and the whole bar is hidden if there is no
        // history link either. The first entry is loaded without the local-copy shortcut (false).
        if (signpdfList != null && signpdfList.length() != 0) {
            if(signpdfList.length()>1){//显示顶部多个文件交互
                allfileandhistory_layout.setVisibility(View.VISIBLE);

                all_file_textview.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.allfile_more), null);

                all_file_textview.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showAllFilePop(signpdfList);
                    }
                });
            } else {
                all_file_textview.setCompoundDrawables(null, null, null , null);
                all_file_textview.setOnClickListener(null);
                if(StringUtil.isEmpty(history)){//历史和全部文件都不显示了则隐藏
                    allfileandhistory_layout.setVisibility(View.GONE);
                }
            }
            try {
                currListItemJson = (JSONObject) signpdfList.get(0);
                getFileMd5(currListItemJson,false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(WellSignActivity.this, "pdf下载数据为空", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * A non-empty "fileUploadUrl" in the item replaces the stored one; the stored value is also
     * taken when none exists yet. Reset-sign items, which carry no upload URL, therefore reuse the
     * previous URL and ids.
     */
    private void getFileMd5(final JSONObject signpdfListItemJson,final boolean needToastMd5Error){
        String itemUploadUrl = getDataFromJson(signpdfListItemJson, "fileUploadUrl");
        if(StringUtil.isNotEmpty(itemUploadUrl) || fileUploadUrl == null){
            fileUploadUrl = itemUploadUrl;
        }
        String[] fileUploadUrlParamsArr = fileUploadUrl.split("&");
        for(int i = 0;i<fileUploadUrlParamsArr.length;i++){
            String param = fileUploadUrlParamsArr[i];
            if(param.contains("requestid")){
                String[] arr = param.split("=");
                currRequestid = arr[1];
            }
            if(param.contains("imagefileid")){
                String[] arr = param.split("=");
                currImagefileid = arr[1];
            }
            if(param.contains("nodeid")){
                String[] arr = param.split("=");
                currNodeid = arr[1];
            }
        }
        // The md5 request is keyed on the "imagefileId" field of the item, but the URL sends
        // currImagefileid parsed from the upload URL.
        final String md5ImagefileId = getDataFromJson(signpdfListItemJson, "imagefileId");
        String itemFileName = localFileName(getDataFromJson(signpdfListItemJson,"fileName"));
        if(StringUtil.isNotEmpty(itemFileName) || fileName == null){
            fileName = itemFileName;
        }
        //设置文件名称
        all_file_textview.setText(fileName);
        // Only file switches pass true. In that case an existing file in the document's cache
        // folder is opened as is, with no md5 check and no download, and any open loading dialog
        // is closed.
        if(needToastMd5Error){
            //本地已存在
            File wellsignTempDir = new File(dir + WeaverApplication.application.getBaseUserId() + "_" +currRequestid + "_" + currImagefileid+ "/");
            if (!wellsignTempDir.exists()) {
                wellsignTempDir.mkdirs();
            }
            final File file = new File(wellsignTempDir, fileName);
            if(file.exists()){
                pdfPath = file.getPath();//本地存在就不重新下载了
                afterDownloadInitPdfView();
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                return;
            }
        }
        // A non-empty server md5 is handed to downloadPdf for the cache check. An empty one shows
        // the server's "msg" and stops without opening anything. A network exception downloads
        // without an md5, so the cached copy is not trusted.
        if(StringUtil.isNotEmpty(md5ImagefileId)){
           EMobileTask.doAsync(
                    WellSignActivity.this ,
                    "", "",
                    new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            OkHttpHelper okHttpHelper = OkHttpHelper.getInstance(WellSignActivity.this);
                            return okHttpHelper.postAndGetJson(webviewIP + "/api/odoc/hq/getFileMd5?imagefileId=" + currImagefileid);
                        }
                    },
                    new Callback<JSONObject>() {
                        @Override
                        public void onCallback(JSONObject object) {
                            String serverMd5 = getDataFromJson(object, "fileMd5");
                            if(StringUtil.isNotEmpty(serverMd5)){
                                downloadPdf(signpdfListItemJson, serverMd5);
                            }else{
                                String msg = getDataFromJson(object,"msg");
                                Toast.makeText(WellSignActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Callback<Exception>() {
                        @Override
                        public void onCallback(Exception e) {
                            LogUtils.writeLog2File("wellsignGetServerMd5Exception", e.toString());
                            downloadPdf(signpdfListItemJson, "");
                        }
                    });
        }else{
            downloadPdf(signpdfListItemJson, "");
        }
    }
    /**
     * Keeps only the last path segment, so "a/b/c.pdf" becomes "c.pdf" and the file stays inside
     * its cache folder. A bare "." or ".." becomes a random id plus ".pdf", and null stays null,
     * which makes getFileMd5 keep the previous name.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            return StringUtil.getUid() + ".pdf";
        }
        return base;
    }
    /**
     * Normal items supply download and upload URLs, which are made absolute with webviewIP before
     * the ids are parsed again from the absolute upload URL. A reset item deletes the previously
     * signed copy in the current folder, so the server's reset file is used instead of stale
     * handwriting.
     */
    private void downloadPdf(JSONObject signpdfListItemJson,final String serverMd5){
        String resetSignDownUrl = getDataFromJson(signpdfListItemJson,"resetSignDownUrl");
        if(StringUtil.isEmpty(resetSignDownUrl)) {
            this.fileDownloadUrl = getDataFromJson(signpdfListItemJson, "fileDownloadUrl");
            if(!this.fileDownloadUrl.startsWith("http://")&&!this.fileDownloadUrl.startsWith("https://")){
                this.fileDownloadUrl = webviewIP + this.fileDownloadUrl;
            }
            fileUploadUrl = getDataFromJson(signpdfListItemJson, "fileUploadUrl");
            if(!fileUploadUrl.startsWith("http://")&&!fileUploadUrl.startsWith("https://")){
                fileUploadUrl = webviewIP + fileUploadUrl;
            }
            String[] fileUploadUrlParamsArr = fileUploadUrl.split("&");
            for(int i = 0;i<fileUploadUrlParamsArr.length;i++){
                String param = fileUploadUrlParamsArr[i];
                if(param.contains("requestid")){
                    String[] arr = param.split("=");
                    currRequestid = arr[1];
                }
                if(param.contains("imagefileid")){
                    String[] arr = param.split("=");
                    currImagefileid = arr[1];
                }
                if(param.contains("nodeid")){
                    String[] arr = param.split("=");
                    currNodeid = arr[1];
                }
            }
        }else{
            //如果签批后重做了，需要删除之前签批过但没有上传的文件，否则还是原来签批的内容
            File wellsignTempDir = new File(dir + WeaverApplication.application.getBaseUserId() + "_" +currRequestid + "_" + currImagefileid+ "/");
            if (!wellsignTempDir.exists()) {
                wellsignTempDir.mkdirs();
            }
            File file = new File(wellsignTempDir, fileName);
            if(file.exists()){
                file.delete();
            }
            this.fileDownloadUrl = webviewIP + resetSignDownUrl;
        }
        // The folder is rebuilt from the ids as they are now, which after the normal branch are
        // the ids of this item.
        File wellsignTempDir = new File(dir + WeaverApplication.application.getBaseUserId() + "_" +currRequestid + "_" + currImagefileid+ "/");
        if (!wellsignTempDir.exists()) {
            wellsignTempDir.mkdirs();
        }
        File file = new File(wellsignTempDir, fileName);
        // The cached copy is opened only when a server md5 exists and equals the local md5. An
        // empty serverMd5 never counts as a match, so the file is fetched again.
        if(file.exists()){//如果存在文件，并且存在远程校验码,则校验md5，如果md5一致则加载本地文件，否则重新下载
            String md5 = ActivityUtil.getFileMD5(file);
            if (StringUtil.isNotEmpty(serverMd5) && serverMd5.equals(md5)) {
                pdfPath = file.getPath();
                afterDownloadInitPdfView();
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                return;
            }
        }else{
            // If the empty file cannot be created, a random name with the current extension is
            // used instead, and fileName is changed to match.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                fileName = StringUtil.getUid()+"."+extensionNotPoint;
                file = new File(wellsignTempDir, fileName);
            }
        }
        final File finalFile = file;
        // The old dialog is dropped and nulled because the size callback below creates a new
        // dialog only while loadingDialog is null.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
       EMobileTask.doAsync(
                WellSignActivity.this,
                null, null,
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        try {
                            try {
                                // The extension is the text after the first dot, e.g.
                                // "contract.pdf" gives "pdf". A name without a dot throws on index
                                // 1 and falls back to "pdf".
                                extensionNotPoint = fileName.split("\\.")[1];
                            }catch (Exception e){
                                e.printStackTrace();
                                extensionNotPoint = "pdf";
                            }
                            extension = "." + extensionNotPoint;
                            OkHttpHelper.getInstance(WellSignActivity.this).downLoadFile(fileDownloadUrl, finalFile, new SizeDownLoadListener() {
                                @Override
                                public void success(Object result) {
                                    // A JSON result may rename the file and point to another path;
                                    // otherwise the target file passed in is used. The md5 is
                                    // checked again after download: a mismatch with a non-empty
                                    // server md5 deletes the file, shows a retry toast and
                                    // finishes.
                                    if (result != null) {
                                        JSONObject object = (JSONObject) result;
                                        fileName = getDataFromJson(object, "filename");
                                        extension = getFileExtension(fileName);
                                        try {
                                            extensionNotPoint = extension.replace(".", "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        pdfPath = getDataFromJson(object, "filepath");
                                    } else {
                                        pdfPath = finalFile.getPath();
                                    }
                                    File pdfFile = new File(pdfPath);
                                    String md5 = ActivityUtil.getFileMD5(pdfFile);
                                    if (StringUtil.isNotEmpty(serverMd5) && !serverMd5.equals(md5)) {
                                        try {
                                            pdfFile.delete();
                                            Toast toast = Toast.makeText(WellSignActivity.this, "网络不稳定，请重新打开", Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        finish();
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                afterDownloadInitPdfView();
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void failed(Exception e) {
                                    // Errors go through the handler as message 101, so the toast
                                    // is shown on the main thread.
                                    LogUtils.writeLog2File("attachmentlog1", fileDownloadUrl + "\n" + e.toString() + "\n" + e.getMessage());
                                    Message msg = new Message();
                                    msg.obj = e.toString() + "\n" + e.getMessage();
                                    msg.what = 101;
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onDownLoading(long progress) {
                                    // Byte progress from the downloader arrives as message 100 and
                                    // is fed to the progress dialog by the handler.
                                    Message msg = new Message();
                                    msg.arg1 = (int) progress;
                                    msg.what = 100;
                                    handler.sendMessage(msg);
                                }

                                // Only the first size report creates a dialog. If config
                                // "wellsign_bigFile_length" parses as an integer and fileSize
                                // exceeds it times 1024, for example 5120 giving 5,242,880, a
                                // progress dialog with a wait message is shown and progress
                                // restarts at 0. Otherwise a plain loading dialog is used.
                                @Override
                                public void onDownLoading(float progress, final float fileSize) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                return;
                                            }
                                            int bigLength = -1;
                                            if (StringUtil.isNotEmpty(WeaverApplication.config.wellsign_bigFile_length)) {
                                                try {
                                                    bigLength = Integer.parseInt(WeaverApplication.config.wellsign_bigFile_length);
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (bigLength > -1 && bigLength * 1024 < fileSize) {
                                                String message = "文件较大打开速度会比较慢，请耐心等候";
                                                loadingDialog = ActivityUtil.createProgressLoadingDialog(WellSignActivity.this, "", message);
                                                if (loadingDialog != null) {
                                                    loadingDialog.show();
                                                }
                                                currProgress = 0;
                                            } else {
                                                loadingDialog = ActivityUtil.createLoadingDialog(WellSignActivity.this, "");
                                                if (loadingDialog != null) {
                                                    loadingDialog.show();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        } catch (final Exception e) {
                            LogUtils.writeLog2File("attachmentlog2", fileDownloadUrl + "\n" + e.toString() + "\n" + e.getMessage());
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = e.toString() + "\n" + e.getMessage();
                            handler.sendMessage(msg);
                        }
                        // The dialog is also dismissed here and in both completion callbacks, so
                        // whichever path finishes last, a dialog is not left on screen.
                        try {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                },
                new Callback<Boolean>() {

                    @Override
                    public void onCallback(Boolean b) {
                        try {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Callback<Exception>() {

                    @Override
                    public void onCallback(Exception e) {
                        try {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        ExceptionWorkAndToast.ExceptionToast(WellSignActivity.this, e);
                    }
                });
    }
    /**
     * Builds a fresh popup on every open, with one row per list entry. The row whose name equals
     * the title text is highlighted and only closes the popup when tapped.
     */
    private void showAllFilePop(final JSONArray signpdfList) {
        if(pdfListPop != null){
            pdfListPop = null;
        }
        // 创建popwindow展示文件列表
        View allfiles = View.inflate(this, R.layout.allfile_pop_layout, null);
        pdfListPop = new PopupWindow(allfiles, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pdfListPop.setOutsideTouchable(false);
        LinearLayout allfile_layout = (LinearLayout) allfiles.findViewById(R.id.allfile_layout);
        final String selectedText = all_file_textview.getText().toString();
        for (int i=0;i< signpdfList.length();i++) {
            //把JsonList中的每个项目转换成控件，动态添加到popwindow中
            final JSONObject currentObject;
            try {
                currentObject = (JSONObject) signpdfList.get(i);
                final String fileName = getDataFromJson(currentObject, "fileName");
                View documentView = View.inflate(this,R.layout.item_allfile_pop_text,null);
                documentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(selectedText.equals(fileName)){//当前选中文件，直接关闭弹窗
                            if(pdfListPop!=null&&pdfListPop.isShowing()){
                                pdfListPop.dismiss();
                            }
                            return;
                        }
                        // Switching with unsaved handwriting asks whether to save. With the box
                        // checked, the target is stored and fromDialogSave is set; the upload
                        // success handler then loads the target. Unchecked, the target loads
                        // straight away and the handwriting is not uploaded.
                        if(pdfview.haveCacheData()){
                            final String [] items={"是否保存批注"};
                            final boolean [] chose={true};
                            AlertDialog.Builder dialog = new AlertDialog.Builder(WellSignActivity.this);
                            dialog.setTitle("是否保存");
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(pdfListPop!=null&&pdfListPop.isShowing()){
                                        pdfListPop.dismiss();
                                    }
                                    if(chose[0]){
                                        operateType = "sign_save";
                                        fromDialogSave = true;
                                        signpdfListItemJsonFromDialog = currentObject;
                                        savePdf(true, false);
                                    }else{
                                        currListItemJson = currentObject;
                                        getFileMd5(currListItemJson,true);
                                    }

                                }
                            });
                            dialog.setMultiChoiceItems(items, chose, new android.content.DialogInterface.OnMultiChoiceClickListener() {

                                /**
                                 *
                                 * @param dialog 这次选择被改变的dialog.
                                 * @param which 这次选择的选项中的一个选项.
                                 * @param isChecked 这次选择的这个选项是否被选中.
                                 */
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which, boolean isChecked) {
                                    if (isChecked) {
                                        //如果被点击的这个选项选中了，就把这个选项在数组中的值改为true
                                        chose[0] = true;
                                    } else {
                                        //如果没有被点中，则在数组中设置为false
                                        chose[0] = false;
                                    }
                                }
                            });
                            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            dialog.create();
                            dialog.show();
                        }else{
                            if(pdfListPop!=null&&pdfListPop.isShowing()){
                                pdfListPop.dismiss();
                            }
                            // Passing true lets getFileMd5 reopen a copy already in the cache
                            // folder, so switching back and forth does not download again.
                            currListItemJson = currentObject;
                            getFileMd5(currListItemJson,true);
                        }
                    }
                });
                TextView node = (TextView) documentView.findViewById(R.id.all_file_textview_pop);
                if(selectedText.equals(fileName)){//如果是当前选中文件，设置背景色
                    node.setBackgroundColor(Color.parseColor("#E9F8FF"));
                }
                node.setText(fileName);
                allfile_layout.addView(documentView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pdfListPop.showAsDropDown(allfileandhistory_layout);
    }

    /**
     * Reads the per-server, per-user "_syscid" preference (empty when absent) and runs the SDK's
     * offline authorization. Only the code and message are kept; onCreate shows the message when
     * the code is not 0.
     */
    private void initWellSignOEM() {
        String syscid = WeaverApplication.mPref.getString(ActivityUtil.getServerAndUserString() + "_syscid", "");
        ReturnResult returnResult = WSAuthManager.initOfflineOEMAuth(mContext, syscid, Constants.newWellSignKey);
        returnCode = returnResult.getReturnCode();
        returnMessage = returnResult.getReturnMessage();
    }
    /**
     * Each load discards the previous viewer and creates a new one, then attaches the page
     * callback, resets the label and re-applies pen detection and, with defaultSign, pen mode.
     */
    private void afterDownloadInitPdfView() {
        pdfview_layout.removeAllViews();
        pdfview = new WSPDFView(WellSignActivity.this);
        pdfview_layout.addView(pdfview);
        pdfview.setPDFEventCallback(callback);
        setPageNum(0);
        pdfview.setAutoDetectPen(isAutoDetectPen);
        if(defaultSign){
            rl_comment_hq.setVisibility(View.VISIBLE);
            pdfview.enterSketchMode(1);
        }
        try {
            // "LLLineThickness" is a one-based index into PEN_SIZES, e.g. "2" selects
            // PEN_SIZES[1]. The local variable shadows the field, so the field check that follows
            // applies the user's last choice on top of the default when one was made.
            if(StringUtil.isNotEmpty(llLineThickness)){
                int lineThickness = Integer.parseInt(llLineThickness);
                float currentPenThick = PenSettingView.PEN_SIZES[lineThickness - 1];
                pdfview.setPenThick(currentPenThick);
            }
            if(currentPenThick != 0f){
                pdfview.setPenThick(currentPenThick);
            }
            // "LLPathColor" indexes PEN_COLORS directly, and 0 leaves the viewer's own colour. A
            // colour chosen in the popup wins afterwards. Any parse or index error skips the
            // remaining settings, but the file is still opened after the catch.
            if(StringUtil.isNotEmpty(llPathColor)){
                int pathColor = Integer.parseInt(llPathColor);
                if(pathColor != 0){
                    String colorStr = PenSettingView.PEN_COLORS[pathColor];
                    pdfview.setPenColor(Color.parseColor(colorStr));
                }
            }
            if(currentPenColor != 0){
                pdfview.setPenColor(currentPenColor);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        openLocalPdf();
    }
    /**
     * With false, nothing happens. With true, the file is closed and the screen finishes in the
     * close callback. If closeFile throws, for example when no viewer exists yet and pdfview is
     * null, the screen finishes directly.
     */
    private void closePdf(boolean isFinish){
        if(!isFinish){
            return;
        }
        try {
            pdfview.closeFile(new WSCallBack() {
                @Override
                public void result(boolean b, WSResult wsResult) {
                    finish();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }
    /**
     * solidFile writes the handwriting into the document file. Failure shows a toast and stops. On
     * success, isUpload sends the file through uploadSignedDoc, which uses isFinish after the
     * server answers; otherwise closePdf(isFinish) runs directly.
     */
    private void savePdf(final boolean isUpload,final boolean isFinish) {
        pdfview.solidFile(new WSProgressCallBack() {
            @Override
            public void onProgress(int i) {
            }
            @Override
            public void result(boolean success, WSResult wsResult) {
                Log.e("SDKO", "固化结果：" + success);
                if (!success) {
                    Toast.makeText(WellSignActivity.this, "笔记保存失败", Toast.LENGTH_SHORT).show();
                } else {
                    if(isUpload) {
                        uploadSignedDoc(pdfPath, isFinish);
                    }else {
                        closePdf(isFinish);
                    }
                }
            }
        });
    }
    private void openLocalPdf() {
        // Opens the file at pdfPath in the current viewer; any non-zero result code is shown in a
        // toast.
        pdfview.openOfflineFile(pdfPath, "", 2, new OpenFileCallBack() {
            @Override
            public void result(boolean b, int i) {
                if (i != 0) {
                    Toast.makeText(WellSignActivity.this, "打开文件失败：" + i, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Before anything is loaded (pdfview null) or when nothing is cached, it goes straight to
     * closePdf. Otherwise a pre-checked "save" box decides between savePdf and closing without
     * saving, and cancel stays on the screen. Note the parameter order here is the reverse of
     * savePdf's.
     */
    private void showDialogSaveFailed(final boolean isFinish,final boolean isUpload) {
        if(pdfview!=null &&pdfview.haveCacheData()){
            final String [] items={"是否保存"};
            final boolean [] chose={true};
            AlertDialog.Builder dialog = new AlertDialog.Builder(WellSignActivity.this);
            dialog.setTitle("有未保存签批内容");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(chose[0]){
                        savePdf(isUpload,isFinish);
                    }else{
                        closePdf(isFinish);
                    }
                }
            });
            dialog.setMultiChoiceItems(items, chose, new android.content.DialogInterface.OnMultiChoiceClickListener() {

                /**
                 *
                 * @param dialog 这次选择被改变的dialog.
                 * @param which 这次选择的选项中的一个选项.
                 * @param isChecked 这次选择的这个选项是否被选中.
                 */
                @Override
                public void onClick(DialogInterface dialog,
                                    int which, boolean isChecked) {
                    if (isChecked) {
                        //如果被点击的这个选项选中了，就把这个选项在数组中的值改为true
                        chose[0] = true;
                    } else {
                        //如果没有被点中，则在数组中设置为false
                        chose[0] = false;
                    }
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {


                }
            });
            dialog.create();
            dialog.show();
        }else{
            closePdf(isFinish);
        }
    }
    //上传时包括文件所属的requestid,imagefileid,nodeid
    private void uploadSignedDoc(final String pdfPath, final boolean isFinish) {
        LogUtils.writeLog2File("wellsign", "开始上传");
       EMobileTask.doAsyncReturnAsyTask(
                WellSignActivity.this,
                null,
                "正在上传",
                new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        OkHttpHelper okHttpHelper = OkHttpHelper.getInstance(WellSignActivity.this);
                        // Posts the file at pdfPath to fileUploadUrl, whose query carries the ids
                        // parsed earlier. The result JSON starts from the last clicked item's JSON
                        // when there is one, else from the server response.
                        okHttpHelper.uploadFileWeaverUrl(fileUploadUrl, new File(pdfPath), new DownLoadListener() {
                            @Override
                            public void success(final Object result) {
                                try{
                                    JSONObject object;
                                    if (StringUtil.isNotEmpty(wellSignParams)) {
                                        object = StringUtil.String2Json(wellSignParams);
                                    } else {
                                        object = (JSONObject) result;
                                    }
                                    object.put("errCode", 0);
                                    object.put("errMsg", "");
                                    object.put("officeSign", "ok");
                                    try {
                                        // Ids are coerced to numbers: a missing or non-numeric
                                        // "imagefileId" or "docId" becomes 0.
                                        object.put("imagefileId", NumberUtils.toInt(getDataFromJson(object, "imagefileId"), 0));
                                        object.put("docId", NumberUtils.toInt(getDataFromJson(object, "docId"), 0));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    object.put("clientType", "Android");
                                    final JSONObject finalJson = object;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Success is judged on the server response's
                                            // api_status, not on the merged JSON.
                                            String api_status = getDataFromJson((JSONObject) result, "api_status");
                                            if (!api_status.equals("1")) {
                                                Toast.makeText(WellSignActivity.this, "签批文件上传失败,api_status:" + api_status, Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The history dialog and the file-switch dialog set
                                                // operateType to "sign_save", so both land here. A
                                                // switch then loads the chosen file; a plain save
                                                // shows a toast. Both refresh the toolbar.
                                                if(operateType.equals("sign_save")){//刷新按钮
                                                    if(fromDialogSave){//是文件切换走的保存
                                                        fromDialogSave = false;
                                                        currListItemJson = signpdfListItemJsonFromDialog;
                                                        getFileMd5(currListItemJson,true);
                                                    }else {
                                                        Toast.makeText(WeaverApplication.application, "保存成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                    getItemsAndRefreshButtomview();
                                                }else {//flow_xxx的提交或驳回
                                                    // For "flow_" actions, result 9012 carries the
                                                    // merged JSON, and the file is closed with the
                                                    // isFinish given to savePdf.
                                                    Intent intent = new Intent();
                                                    intent.putExtra("params", finalJson.toString());
                                                    setResult(9012, intent);
                                                    closePdf(isFinish);
                                                }
                                            }
                                            LogUtils.writeLog2File("wellsign", "上传成功");
                                        }
                                    });
                                }catch (Exception e){
                                    LogUtils.writeLog2File("wellsign", "上传成功后处理异常："+e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(Exception e) {
                                LogUtils.writeLog2File("wellsign", "上传失败："+e.getMessage());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(WellSignActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onDownLoading(long progress) {

                            }
                        }, null, null);
                        return null;
                    }
                },
                new Callback<Object>() {
                    @Override
                    public void onCallback(Object o) {

                    }
                },
                new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        LogUtils.writeLog2File("wellsign", "上传异常："+e.getMessage());
                        Toast.makeText(WellSignActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                },true,true);

    }
    @Override
    public void finish(){
        // The result must be set before super.finish for the caller to receive it.
        // setOperateResult only writes 9013 for non-"flow_", non-save actions, so a 9012 set
        // earlier by a flow action is not overwritten.
        setOperateResult();
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the file and finishes straight away. Unlike the header and
        // floating back buttons, this path does not offer to save.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            closePdf(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    //返回结果交给签批控件处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the viewer first, for example images picked for
        // insertPictureFromAlbum.
        pdfview.dispatchActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Cancelling the timer stops the periodic md5 requests once the screen is gone.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        setOperateResult();
    }

    /**
     * Reports 9013 with the local path, the last item JSON and the upload URL when the last action
     * was something other than a "flow_" type or "sign_save", for example "sign_edit" or
     * "sign_text". With no action taken, no result is set here.
     */
    private void setOperateResult() {
        if(StringUtil.isNotEmpty(operateType)) {
            if (!operateType.startsWith("flow_") && !operateType.equals("sign_save")) {
                Intent intent = new Intent();
                intent.putExtra("path", pdfPath);
                intent.putExtra("params", wellSignParams);
                intent.putExtra("fileUploadUrl", fileUploadUrl);
                setResult(9013, intent);
            }
        }
    }
}
