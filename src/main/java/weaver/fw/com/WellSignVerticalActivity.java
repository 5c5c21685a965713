/*
 * Hosts a vertical PDF signing screen on top of the SDK's SignVerticalViewActivity, driven by the
 * "wellSign" object inside the launching intent's "wellSignData" JSON string. onHqCreate reads
 * layout hints, prepares the download folder and then runs initView and initData. initData fills
 * the header and calls downloadPdf for the first "signpdfList" entry; only once a file path is
 * known do initBottomview build the action bar and initWellSign open the document. Bottom-bar taps
 * go through itemClick, which records operateType and wellSignParams; the SDK's signOut callback
 * and finish read those fields to choose between a save broadcast and result codes 9012 or 9013.
 * Switching files, saving and returning to a page after reload share fromDialogSave,
 * signpdfListItemJsonFromDialog, saveCurrPage and currPage.
 */
package weaver.fw.com;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import androidx.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.nj.wellsign.young.verticalScreen.hq.display.SignVerticalViewActivity;
import com.nj.wellsign.young.wellsignsdk.entrance.SignVerticalCallBack;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.SuspensionManager;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.FloatButton;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.FileDownLoadActivity;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.LeftArrowView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class WellSignVerticalActivity extends SignVerticalViewActivity {
    private String sn = "YOUR_SN";
    private String Key = "YOUR_KEY";
    /**
     * initData fills most of these from the intent JSON, and downloadPdf fills the rest from the
     * selected list entry. Click handlers and SDK callbacks read them later, so the file fields
     * describe whichever entry was last passed to downloadPdf.
     */
    private String name, userid, history, toolbarbgcolor, wellSignData, wellSignParams, webviewIP, pdfPath, operateType, llLineThickness, llPathColor, dir, fileName, fileDownloadUrl, fileUploadUrl, extensionNotPoint, extension;
    private TextView all_file_textview;

    private PopupWindow pdfListPop;
    private RelativeLayout allfileandhistory_layout;
    /**
     * Holds the download task started by downloadPdf so onHqDestroy can cancel it; only the most
     * recent task is kept.
     */
    private AsyncTask asyncTask;
    /**
     * defaultSign comes from the "defaultSign" JSON field and makes initWellSign enter drawing
     * mode as soon as the file opens; hasEnterSign records whether that happened.
     */
    private boolean defaultSign, hasEnterSign;
    /**
     * Set when the file-switch dialog asks to save first; signOut clears it and loads
     * signpdfListItemJsonFromDialog after the save succeeds.
     */
    boolean fromDialogSave;
    /**
     * The "items" array that initBottomview turns into bottom-bar buttons; it is read again on
     * every file load, so each loaded file gets the same bar.
     */
    private JSONArray items;
    /**
     * currPage follows the page-index callback; topMargin is in dp (50 or 85); width and height
     * are the display size in pixels taken in onHqCreate.
     */
    private int currPage, topMargin, width, height;
    /**
     * -1 means there is no page to restore; sign_save stores currPage here, and the
     * reload-finished callback jumps back to it and resets it.
     */
    private int saveCurrPage = -1;
    private TextView history_textview, tv_title, tv_send_hq;
    private LinearLayout operate_buttom_layout;

    @Override
    protected void onHqCreate(Bundle savedInstanceState) {
        // The theme is set before super.onHqCreate so it is in place when the base class builds
        // its views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }
        // Display size is read before super.onHqCreate; initContentView passes width, height and
        // topMargin to the floating back button.
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width = m.getDefaultDisplay().getWidth();
        height = m.getDefaultDisplay().getHeight();
        Intent intent = getIntent();
        webviewIP = intent.getStringExtra("webviewIP");
        wellSignData = intent.getStringExtra("wellSignData");
        // wellSignData is parsed here only to choose the top margin; initData parses the same
        // string again for everything else.
        JSONObject wellSignJson = ActivityUtil.getJSONFromJson(StringUtil.String2Json(wellSignData), "wellSign");
        String history = ActivityUtil.getDataFromJson(wellSignJson, "history");
        final JSONArray pdfListArr = ActivityUtil.getArrDataFromJson(wellSignJson, "signpdfList");
        // The margin is 50 dp when there is exactly one file and no history link, which matches
        // initData hiding the file/history row in that case. Otherwise it is 85 dp, leaving room
        // for that row; for example, two files or a non-empty "history" both give 85.
        if (pdfListArr != null && pdfListArr.length() == 1 && StringUtil.isEmpty(history)) {
            topMargin = 50;
        } else {
            topMargin = 85;
        }
        super.onHqCreate(savedInstanceState);
        // Only the top of the SDK view is offset, by topMargin; the left, right and bottom offsets
        // stay 0.
        setHQPdfDisplayMargin(0f, topMargin, 0f, 0f);
        initBaseActivityView(savedInstanceState);
        // Downloads go under the app's external Android/data folder, with one subfolder per
        // download-URL hash as built in downloadPdf.
        dir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/download/wellsign/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // FileUtils.deleteFilesByDirectory runs on this folder before initData starts the first
        // download.
        FileUtils.deleteFilesByDirectory(file);
        // initView must run before initData, which writes to tv_title, history_textview,
        // operate_buttom_layout and all_file_textview.
        initView();
        initData(wellSignData);
    }

    private void initBaseActivityView(Bundle savedInstanceState) {
        // A non-null bundle means the system is recreating this screen. Instead of restoring, it
        // removes the suspension view, opens the welcome screen, closes every activity tracked by
        // AppClose and ends the process with System.exit(0).
        if (savedInstanceState != null) {
            try {
                overridePendingTransition(R.anim.none, R.anim.none);
                SuspensionManager.getInstance().remobeSuspension();
                WeaverUtil.goToWelcomeActivity(this);
                AppClose.getInstance().closeAll();
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On a normal start the activity registers with AppClose, so a later closeAll finishes
            // it together with the rest of the app.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            AppClose.getInstance().add(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
            }
            // FLAG_SECURE blocks screenshots only when config is loaded, its and_no_screenshot
            // switch is on, and the stored "isLogOut" flag is false (false is also the default
            // when the key is absent).
            if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
                if (!WeaverApplication.mPref.getBoolean("isLogOut", false))
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);    //禁止截屏
            }
            // The back arrow only closes the SDK file; any exception from the SDK is printed and
            // swallowed, so a tap cannot crash the screen.
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        closeHQFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Applies the "wellSign" JSON to the screen and then starts loading the first file. It reads
     * the keys currentInfo, signerInfo, title, defaultSign, history, LLLineThickness, LLPathColor,
     * toolbarbgcolor, items and signpdfList.
     */
    private void initData(String wellSignData2) {
        JSONObject wellSignJson = ActivityUtil.getJSONFromJson(StringUtil.String2Json(wellSignData2), "wellSign");
        String currentInfo = ActivityUtil.getDataFromJson(wellSignJson, "currentInfo");
        //b、初始化用印当前人员信息
        RelativeLayout tip_curr_layout = findViewById(R.id.tip_curr_layout);
        // When currentInfo is empty, the tip layout keeps the visibility it has in the layout
        // file; it is shown or hidden only when currentInfo is present.
        if (StringUtil.isNotEmpty(currentInfo)) {
            JSONObject currJson = StringUtil.String2Json(currentInfo);//currentInfo:{"name":"...","userid":"..."}
            String currName = ActivityUtil.getDataFromJson(currJson, "name");
            final String currUserId = ActivityUtil.getDataFromJson(currJson, "userid");
            if (StringUtil.isNotEmpty(currName)) {
                tip_curr_layout.setVisibility(View.VISIBLE);
                TextView two = findViewById(R.id.two);
                two.setText(currName);
                // Tapping the current person's name opens that person's card, using the IM
                // context's current service URL and the userid from currentInfo.
                two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeaverUtil.openPersonCard(WellSignVerticalActivity.this, RongContext.getInstance().getCurrentServiceUrl(), currUserId, null);
                    }
                });
            } else {
                tip_curr_layout.setVisibility(View.GONE);
            }
        }
        String signerInfo = ActivityUtil.getDataFromJson(wellSignJson, "signerInfo");
        JSONObject signerJson = StringUtil.String2Json(signerInfo);
        name = ActivityUtil.getDataFromJson(signerJson, "name");
        userid = ActivityUtil.getDataFromJson(signerJson, "userid");
        // The signer's name and userid from signerInfo are handed to the SDK; the third value is
        // passed as an empty string.
        setHqSignerInfo(name, userid, "");
        String title = ActivityUtil.getDataFromJson(wellSignJson, "title");
        tv_title.setText(title);
        String defaultSignStr = ActivityUtil.getDataFromJson(wellSignJson, "defaultSign");
        // Only the exact string "true" turns on default drawing mode; "TRUE" or "1" leave it off.
        defaultSign = defaultSignStr.equals("true");
        history = ActivityUtil.getDataFromJson(wellSignJson, "history");
        llLineThickness = ActivityUtil.getDataFromJson(wellSignJson, "LLLineThickness");
        llPathColor = ActivityUtil.getDataFromJson(wellSignJson, "LLPathColor");
        // The history button appears only when "history" is non-empty; if there are unsaved
        // annotations, a tap first asks whether to save them.
        if (StringUtil.isNotEmpty(history)) {
            history_textview.setVisibility(View.VISIBLE);
            history_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (haveUnsavedHQData()) {
                        String[] mItems = {"\u662f\u5426\u4fdd\u5b58\u6279\u6ce8"};//是否保存批注
                        // A single-element array lets the anonymous listeners change the checkbox
                        // state; it starts as true, matching the box shown as checked.
                        final boolean[] selected_ = {true};
                        AlertDialog.Builder builder = new AlertDialog.Builder(WellSignVerticalActivity.this);
                        builder.setTitle("\u662f\u5426\u4fdd\u5b58");//是否保存
                        //确定取消
                        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With the box checked, solidHQFile starts the save and the
                                // history page opens straight away, without waiting for signOut.
                                // operateType is set to sign_save so that signOut broadcasts the
                                // save instead of closing the screen.
                                if (selected_[0]) {
                                    operateType = "sign_save";
                                    solidHQFile();
                                }
                                if (!history.startsWith("http://") && !history.startsWith("https://")) {
                                    history = webviewIP + history;
                                }
                                Intent intent = new Intent();
                                intent.setClass(WellSignVerticalActivity.this, WebViewActivity.class);
                                intent.putExtra("url", history);
                                startActivity(intent);
                            }
                        });
                        builder.setMultiChoiceItems(mItems, selected_, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if (isChecked) {
                                    selected_[0] = true;
                                } else {
                                    selected_[0] = false;
                                }
                            }
                        });
                        // Cancel only closes the dialog; nothing is saved and no page opens.
                        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create();
                        builder.show();
                    } else {
                        if (!history.startsWith("http://") && !history.startsWith("https://")) {
                            history = webviewIP + history;
                        }
                        Intent intent = new Intent();
                        intent.setClass(WellSignVerticalActivity.this, WebViewActivity.class);
                        intent.putExtra("url", history);
                        startActivity(intent);
                    }
                }
            });
        } else {
            history_textview.setVisibility(View.GONE);
        }
        // Each signpdfList entry is expected to carry fileName, fileDownloadUrl and fileUploadUrl,
        // which downloadPdf reads.
        final JSONArray signpdfList = ActivityUtil.getArrDataFromJson(wellSignJson, "signpdfList");

        //初始化下部操作栏
        toolbarbgcolor = ActivityUtil.getDataFromJson(wellSignJson, "toolbarbgcolor");
        // toolbarbgcolor must be a string Color.parseColor accepts, such as "#RRGGBB"; a missing
        // or malformed value throws here and stops the rest of initData.
        operate_buttom_layout.setBackgroundColor(Color.parseColor(toolbarbgcolor));
        items = ActivityUtil.getArrDataFromJson(wellSignJson, "items");

        // With more than one file, the title gets a dropdown icon and opens the file list. With a
        // single file, the icon and click handler are removed, and if there is also no history
        // link the whole row is hidden. In both cases the first entry is loaded with isSwitchPDF
        // false, so the SDK opens it rather than switching to it.
        if (signpdfList != null && signpdfList.length() != 0) {
            if (signpdfList.length() > 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.allfile_more);
                all_file_textview.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                all_file_textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAllFilePop(signpdfList);
                    }
                });
            } else {
                all_file_textview.setCompoundDrawables(null, null, null, null);
                all_file_textview.setOnClickListener(null);
                if (StringUtil.isEmpty(history)) {
                    allfileandhistory_layout.setVisibility(View.GONE);
                }
            }
            try {
                JSONObject jsonObject = (JSONObject) signpdfList.get(0);
                downloadPdf(jsonObject, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no file list nothing is opened and the bottom bar is never built, because
            // initBottomview runs only after a file path is known.
            Toast.makeText(this, "pdf\u4e0b\u8f7d\u6570\u636e\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();//pdf下载数据为空
        }
    }

    /**
     * Rebuilds the bar from scratch on every file load, removing the earlier buttons first. Each
     * button gets width 0 and weight 1, so all added buttons share the bar equally; for example,
     * four buttons each take a quarter. Entries for which getItemView returns null are not added
     * and take no share.
     */
    private void initBottomview() {
        operate_buttom_layout.removeAllViews();
        for (int i = 0; i < items.length(); i++) {
            JSONObject itemsJson = null;
            try {
                itemsJson = (JSONObject) items.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            View itemView = getItemView(itemsJson);
            if (itemView != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                itemView.setLayoutParams(params);
                operate_buttom_layout.addView(itemView);
            }
        }
    }


    /**
     * Looks up the views that initData and downloadPdf update later; it relies on the content view
     * already being set.
     */
    private void initView() {
        all_file_textview = (TextView) findViewById(R.id.all_file_textview);
        allfileandhistory_layout = findViewById(R.id.allfileandhistory_layout);
        history_textview = findViewById(R.id.history_textview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        operate_buttom_layout = (LinearLayout) findViewById(R.id.operate_buttom_layout);

    }

    /**
     * Builds one bottom-bar button from an item's "name", "type" and optional "subItems". A
     * missing "subItems" key makes getJSONArray throw, which is caught and leaves subItems null,
     * so the entry becomes a direct action. A non-empty array gives a "more" button that opens a
     * sheet, and an empty array returns null so the caller skips the entry.
     */
    private View getItemView(JSONObject itemsJson) {
        String name = ActivityUtil.getDataFromJson(itemsJson, "name");
        ActivityUtil.getDataFromJson(itemsJson, "image");
        JSONArray subItems = null;
        try {
            subItems = itemsJson.getJSONArray("subItems");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String type = ActivityUtil.getDataFromJson(itemsJson, "type");
        View itemView = View.inflate(WellSignVerticalActivity.this, R.layout.item_wellsign_buttomoperate, null);
        ImageView wellsign_item_iv = (ImageView) itemView.findViewById(R.id.wellsign_item_iv);
        TextView wellsign_item_tv = (TextView) itemView.findViewById(R.id.wellsign_item_tv);
        wellsign_item_tv.setText(name);
        // Known types get their matching icon. Any other type hides the icon but still shows its
        // name and reaches itemClick, which then shows the unsupported-feature toast.
        if (subItems == null) {
            if (type.equals("sign_sign")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_sign);
            } else if (type.equals("sign_edit")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_edit);
            } else if (type.equals("sign_save")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_save);
            } else if (type.equals("flow_submit")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_flow_submit);
            } else if (type.equals("flow_download")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_download);
            } else if (type.equals("flow_reject")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_reject);
            } else if (type.equals("sign_text")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_text);
            } else if (type.equals("sign_picture")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_picture);
            } else if (type.equals("sign_clearall")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_clearall);
            } else if (type.equals("sign_date")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_date);
            } else if (type.equals("sign_undoWrite")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_undowrite);
            } else if (type.equals("sign_thumbnail")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_thumbnail);
            } else if (type.equals("sign_verify")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_verify);
            } else if (type.equals("sign_reundoWrite")) {
                wellsign_item_iv.setImageResource(R.drawable.wellsign_reundowrite);
            } else {
                wellsign_item_iv.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View v) {
                    itemClick(itemsJson);
                }
            });
        } else if (subItems.length() != 0) {
            wellsign_item_iv.setImageResource(R.drawable.wellsign_more);
            final JSONArray finalSubItems = subItems;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitHQScrawlMode();
                    showMoreItems(finalSubItems);
                }
            });
        } else {
            return null;
        }
        return itemView;
    }

    /**
     * operateType and wellSignParams are recorded before dispatch. signOut and finish read them
     * later to pick the result code. Only edit and save keep drawing mode; every other action
     * leaves it first.
     */
    @SuppressLint("NewApi")
    private void itemClick(JSONObject itemsJson) {
        String type = ActivityUtil.getDataFromJson(itemsJson, "type");
        operateType = type;
        wellSignParams = itemsJson.toString();
        if(!operateType.equals("sign_edit") && !operateType.equals("sign_save")){
            exitHQScrawlMode();
        }
        // flow_download opens the download screen for the local pdfPath; it sets no result and
        // does not close this screen.
        if (type.equals("flow_download")) {
            Intent intent = new Intent();
            intent.setClass(WellSignVerticalActivity.this, FileDownLoadActivity.class);
            intent.putExtra("localFilePahtExist", pdfPath);
            startActivity(intent);
        } else if (type.startsWith("flow_")) {
            if (haveUnsavedHQData()) {
                solidHQFile();
            } else {
                Intent intent = new Intent();
                intent.putExtra("path", pdfPath);
                intent.putExtra("params", wellSignParams);
                intent.putExtra("fileUploadUrl", fileUploadUrl);
                intent.putExtra("noSign", true);
                setResult(9012, intent);
                closeHQFile();
            }
        } else if (type.equals("sign_edit")) {
            enterHQScrawlMode();
        } else if (type.equals("sign_sign")) {
            insertHQSign();
        } else if (type.equals("sign_save")) {
            // Stores the current page so the reload-finished callback can jump back to it after
            // the save reloads the document.
            if (haveUnsavedHQData()) {
                saveCurrPage = currPage;
                solidHQFile();
            } else {
                Toast.makeText(WellSignVerticalActivity.this, "\u6682\u65e0\u672a\u4fdd\u5b58\u7684\u5185\u5bb9", Toast.LENGTH_SHORT).show();//暂无未保存的内容
            }
        } else if (type.equals("sign_text")) {
            insertHQText();
        } else if (type.equals("sign_picture")) {
            insertHQPicFromAlbum();
        } else if (type.equals("sign_date")) {
            insertHQTimestamp(4, null, null);
        } else if (type.equals("sign_undoWrite")) {
            undo();
        } else if (type.equals("sign_thumbnail")) {
            Toast.makeText(WellSignVerticalActivity.this, "\u53f3\u6ed1\u6536\u8d77", Toast.LENGTH_SHORT).show();//右滑收起
            showHQPDFThumbnail();
        } else if (type.equals("sign_verify")) {
            Toast.makeText(WellSignVerticalActivity.this, "\u4e0b\u6ed1\u6536\u8d77", Toast.LENGTH_SHORT).show();//下滑收起
            showHQPDFSignInfo();
        } else if (type.equals("sign_reundoWrite")) {
            redo();
        } else {
            Toast.makeText(WellSignVerticalActivity.this, "\u6682\u4e0d\u652f\u6301\u6b64\u529f\u80fd", Toast.LENGTH_SHORT).show();//暂不支持此功能
        }
    }

    /**
     * Shows a dropdown under the file/history row that lists every signpdfList entry by its
     * "fileName". selectedText is captured when the popup is built, so the entry whose name equals
     * the current title is highlighted, and tapping it only closes the popup. Tapping another
     * entry either loads it directly or, if there are unsaved annotations, first asks whether to
     * save.
     */
    private void showAllFilePop(final JSONArray signpdfList) {
        if (pdfListPop != null) {
            pdfListPop = null;
        }
        View _allFilePopView = View.inflate(this, R.layout.allfile_pop_layout, null);
        // The focusable flag (true) lets the popup take focus and the back key while it is open.
        pdfListPop = new PopupWindow(_allFilePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pdfListPop.setOutsideTouchable(false);
        LinearLayout allfile_layout = (LinearLayout) _allFilePopView.findViewById(R.id.allfile_layout);
        final String selectedText = all_file_textview.getText().toString();
        for (int i = 0; i < signpdfList.length(); i++) {
            try {
                JSONObject signpdfListItemJson = (JSONObject) signpdfList.get(i);
                final String itemFileName = ActivityUtil.getDataFromJson(signpdfListItemJson, "fileName");
                final View textView = View.inflate(WellSignVerticalActivity.this, R.layout.item_allfile_pop_text, null);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedText.equals(itemFileName)) {
                            if (pdfListPop != null && pdfListPop.isShowing())
                                pdfListPop.dismiss();
                        } else {
                            boolean haveSave = haveUnsavedHQData();
                            if (haveSave) {
                                String[] mItems = {"\u662f\u5426\u4fdd\u5b58\u6279\u6ce8"};//是否保存批注
                                final boolean[] selected_ = {true};
                                AlertDialog.Builder builder = new AlertDialog.Builder(WellSignVerticalActivity.this);
                                builder.setTitle("\u662f\u5426\u4fdd\u5b58");//是否保存
                                builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {//确定取消
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (pdfListPop != null && pdfListPop.isShowing())
                                            pdfListPop.dismiss();
                                        // With the box checked, the chosen entry is stored in
                                        // signpdfListItemJsonFromDialog and loaded by signOut only
                                        // after the save succeeds. With the box unchecked, the
                                        // entry is loaded at once and the unsaved annotations are
                                        // not solidified.
                                        if (selected_[0]) {
                                            operateType = "sign_save";
                                            fromDialogSave = true;
                                            signpdfListItemJsonFromDialog = signpdfListItemJson;
                                            solidHQFile();
                                        } else {
                                            downloadPdf(signpdfListItemJson, true);
                                        }
                                    }
                                });
                                builder.setMultiChoiceItems(mItems, selected_, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        if (isChecked) {
                                            selected_[0] = true;
                                        } else {
                                            selected_[0] = false;
                                        }
                                    }
                                });
                                // Cancel leaves both the current file and the open popup as they
                                // are.
                                builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.create();
                                builder.show();
                            } else {
                                if (pdfListPop != null && pdfListPop.isShowing())
                                    pdfListPop.dismiss();
                                downloadPdf(signpdfListItemJson, true);
                            }
                        }
                    }
                });
                TextView allfile_textview_pop = (TextView) textView.findViewById(R.id.all_file_textview_pop);
                if (selectedText.equals(itemFileName)) {
                    allfile_textview_pop.setBackgroundColor(Color.parseColor("#E9F8FF"));
                }
                allfile_textview_pop.setText(itemFileName);
                allfile_layout.addView(textView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The popup is anchored below the file/history row.
        pdfListPop.showAsDropDown(allfileandhistory_layout);
    }

    /**
     * Holds the entry picked while a dialog-triggered save runs; signOut reads it when
     * fromDialogSave is true.
     */
    JSONObject signpdfListItemJsonFromDialog;

    private void downloadPdf(JSONObject signpdfListItemJson, final boolean isSwitchPDF) {
        final Dialog loadingDialog = ActivityUtil.createLoadingDialog(WellSignVerticalActivity.this, "");
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        fileName = ActivityUtil.getDataFromJson(signpdfListItemJson, "fileName");
        all_file_textview.setText(fileName);
        fileDownloadUrl = ActivityUtil.getDataFromJson(signpdfListItemJson, "fileDownloadUrl");
        if (!fileDownloadUrl.startsWith("http://") && !fileDownloadUrl.startsWith("https://")) {
            fileDownloadUrl = webviewIP + fileDownloadUrl;
        }
        fileUploadUrl = ActivityUtil.getDataFromJson(signpdfListItemJson, "fileUploadUrl");
        if (!fileUploadUrl.startsWith("http://") && !fileUploadUrl.startsWith("https://")) {
            fileUploadUrl = webviewIP + fileUploadUrl;
        }

        // The cache location is dir, then the hashCode of the full download URL, then "/" and
        // fileName. For example, hash 42 and "a.pdf" give dir + "42/a.pdf". String.hashCode can be
        // negative, so the folder name may begin with a minus sign.
        File file_cache = new File(dir + fileDownloadUrl.hashCode() + "/", fileName);
        // A cached file is reused only if it exists and resolves inside its hash folder; in that
        // case no task runs and the loading dialog is dismissed at once.
        if (file_cache.exists() && isInDirectory(new File(dir + fileDownloadUrl.hashCode() + "/"), file_cache)) {
            pdfPath = file_cache.getPath();
            initBottomview();
            initWellSign(isSwitchPDF);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } else {
            // The end of the Callable and the first Callback both dismiss the loading dialog; the
            // second Callback also shows the exception as a toast.
            asyncTask = EMobileTask.doAsyncReturnAsyTask(WellSignVerticalActivity.this, null, null, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try {
                        try {
                            // The extension is the text after the last dot, so "a.b.pdf" gives
                            // "pdf". A name with no dot makes substring(-1) throw, and the
                            // fallback "pdf" is used.
                            extensionNotPoint = fileName.substring(fileName.lastIndexOf(".")).substring(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            extensionNotPoint = "pdf";
                        }
                        extension = "." + extensionNotPoint;
                        File dir2 = new File(dir + fileDownloadUrl.hashCode() + "/");
                        if (!dir2.exists()) {
                            dir2.mkdirs();
                        }
                        File file = new File(dir2, fileName);
                        // A fileName that resolves outside the hash folder, for example one
                        // containing "../", is replaced by a generated id with the same extension,
                        // so the file stays inside dir2.
                        if (!isInDirectory(dir2, file)) {
                            fileName = StringUtil.getUid() + "." + extensionNotPoint;
                            file = new File(dir2, fileName);
                        }
                        // If the empty file cannot be created, the name is replaced by a fresh id
                        // in the same hash folder; that replacement file is not created here.
                        try {
                            file.createNewFile();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            fileName = StringUtil.getUid() + "." + extensionNotPoint;
                            file = new File(dir + fileDownloadUrl.hashCode() + "/", fileName);
                        }

                        final File localFile;
                        // For pdf and the types accepted by ActivityUtil.isOfficeAndWps, except
                        // wps, the android_hide_external_open and android_default_inner_open
                        // switches send the download to a fresh id name directly under dir instead
                        // of the hash folder. The cache check above never finds such copies, so
                        // the same URL is downloaded again the next time.
                        if (ActivityUtil.isOfficeAndWps(extensionNotPoint) || extensionNotPoint.equalsIgnoreCase("pdf")) {
                            if (extensionNotPoint.equalsIgnoreCase("wps")) {
                                localFile = file;
                            } else {
                                if (WeaverApplication.config.android_hide_external_open) {
                                    localFile = new File(dir, StringUtil.getUid() + "." + extensionNotPoint);
                                } else if (WeaverApplication.config.android_default_inner_open) {
                                    localFile = new File(dir, StringUtil.getUid() + "." + extensionNotPoint);
                                } else {
                                    localFile = file;
                                }
                            }
                        } else {
                            localFile = file;
                        }
                        OkHttpHelper.getInstance(WellSignVerticalActivity.this).downLoadFile(fileDownloadUrl, localFile, new DownLoadListener() {
                            @Override
                            public void success(Object outJson) {
                                // When the helper returns a JSON result, its "filename" and
                                // "filepath" replace the local name and path, and both extension
                                // fields are recomputed from that name. Otherwise pdfPath is the
                                // local file chosen above.
                                if (outJson != null) {
                                    JSONObject resultJson = (JSONObject) outJson;
                                    fileName = ActivityUtil.getDataFromJson(resultJson, "filename");
                                    extension = ActivityUtil.getFileExtension(fileName);
                                    try {
                                        extensionNotPoint = extension.replace(".", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    pdfPath = ActivityUtil.getDataFromJson(resultJson, "filepath");
                                } else {
                                    pdfPath = localFile.getPath();
                                }
                                // Building the bar and opening the document both touch views, so
                                // they are posted with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initBottomview();
                                        initWellSign(isSwitchPDF);
                                    }
                                });
                            }

                            @Override
                            public void failed(Exception e) {
                                LogUtils.writeLog2File("attachmentlog1", fileDownloadUrl + "\n" + e.toString() + "\n" + e.getMessage());
                                Message msg2 = new Message();
                                msg2.obj = e.toString() + "\n" + e.getMessage();
                                msg2.what = 101;
                                final Exception failure = e;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ExceptionWorkAndToast.ExceptionToast(WellSignVerticalActivity.this, failure);
                                    }
                                });
                            }

                            @Override
                            public void onDownLoading(long downloadSize) {
                                Message msg = new Message();
                                msg.arg1 = (int) downloadSize;
                                msg.what = 100;
                            }
                        });
                    } catch (final Exception e) {
                        LogUtils.writeLog2File("attachmentlog2", fileDownloadUrl + "\n" + e.toString() + "\n" + e.getMessage());
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = e.toString() + "\n" + e.getMessage();
                        throw e;
                    }

                    // The dialog is also dismissed in both callbacks; each dismissal is wrapped in
                    // try, so a repeated or failed dismiss is only printed.
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean callback) {
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Callback<Exception>() {
                @Override
                public void onCallback(Exception o) {
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ExceptionWorkAndToast.ExceptionToast(WellSignVerticalActivity.this, o);
                }
            });
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and adds a separator to the
     * base so that a sibling with the same prefix does not pass. For directory "/d/42" the base is
     * "/d/42/": "/d/42/a.pdf" is inside, while "/d/421/a.pdf" and "/d/42/../x.pdf" are not. It
     * returns false when either path cannot be resolved.
     */
    private static boolean isInDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Licenses the SDK with the stored "_syscid" value for the current server and user (empty if
     * absent) and Constants.wellSignKey. Only return code 0 opens the file and registers the
     * callbacks; any other code shows a toast and finishes the screen.
     */
    private void initWellSign(final boolean isSwitchPDF) {
        //好签初始化，返回码为0时开启好签功能
        if (WellSign.initializeSNKeyOEM2(WellSignVerticalActivity.this, WeaverApplication.mPref.getString(ActivityUtil.getServerAndUserString() + "_syscid", ""), Constants.wellSignKey).getReturnCode() == 0) {
            Log.e("process", "\u6253\u5f00\u8f6f\u4ef6");
            // switchHQFile replaces the document already shown, which is the case when a file is
            // picked from the list; openHQFile is used for the first load from initData.
            if (isSwitchPDF) {
                switchHQFile(pdfPath);
            } else {
                openHQFile(pdfPath);
            }

            // signOut reports the end of a solidify, and a failed solidify does nothing. On
            // success with sign_save, it broadcasts path, params and upload URL under the action
            // getPackageName() + "wellSignSave", hides the screen mask, stays open, and then loads
            // any file picked in the switch dialog. Any other operation sets result 9012 with the
            // same extras and closes the file.
            setHQCallBack(new SignVerticalCallBack() {
                @Override
                public void signOut(boolean success, int i1) {
                    Log.e("success", "success" + success + "   " + i1);
                    if (success) {
                        if (operateType.equals("sign_save")) {
                            Intent intent = new Intent();
                            intent.setAction(getPackageName() + "wellSignSave");
                            intent.putExtra("path", pdfPath);
                            intent.putExtra("params", wellSignParams);
                            intent.putExtra("fileUploadUrl", fileUploadUrl);
                            sendBroadcast(intent);
                            ImageView iv = findViewById(R.id.iv_screen_mask);
                            iv.setVisibility(View.GONE);
                            if (fromDialogSave) {
                                fromDialogSave = false;
                                downloadPdf(signpdfListItemJsonFromDialog, true);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("path", pdfPath);
                            intent.putExtra("params", wellSignParams);
                            intent.putExtra("fileUploadUrl", fileUploadUrl);
                            setResult(9012, intent);
                            closeHQFile();
                        }
                    }
                }
            });
            // The value the SDK reports here is kept in currPage, so sign_save can restore that
            // page later.
            setHQPageIndexChangedListener(new SignVerticalViewActivity.HQPageIndexChangedCallback(){

                @Override
                public void onPageIndexChanged(int totalPage)
                {
                    currPage=totalPage;
                }
            });
            // After a reload, a stored saveCurrPage is restored after a 500 ms sleep on the
            // callback's thread and then reset to -1, so later reloads do not jump. When
            // saveCurrPage is -1 nothing happens.
            setHQReloadFinishCallBack(new WellSign.HQNormalCallBack() {
                @Override
                public void onFinished(boolean b) {
                    if (saveCurrPage >= 0) {
                        try {
                            Thread.sleep(500);
                            jumpToPage(saveCurrPage);
                            saveCurrPage = -1;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            try {
                // For example, "3" gives pen index 2, "1" or "0" gives 0, and "12" gives 7. A
                // missing or non-numeric value throws, and the pen thickness is then not set here.
                int lineThikness = Integer.parseInt(llLineThickness) - 1;//clamped to 0..7
                if (lineThikness < 0) {
                    lineThikness = 0;
                } else if (lineThikness > 7) {
                    lineThikness = 7;
                }
                setHQPenThikcness(lineThikness);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // llPathColor must be a decimal integer string and is passed to the SDK unchanged;
                // if parsing fails, the pen color is not set here.
                setHQPenColor(Integer.parseInt(llPathColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With defaultSign, drawing mode is entered right after the file opens, without a tap
            // on sign_edit.
            if (defaultSign) {
                enterHQScrawlMode();
                hasEnterSign = true;
            } else {
                hasEnterSign = false;
            }
            showHQTimeStempToolBar();
        } else {
            Toast.makeText(this, "\u597d\u7b7e\u6388\u6743\u7801\u6821\u9a8c\u5931\u8d25", Toast.LENGTH_LONG).show();//好签授权码校验失败
            finish();
        }
    }

    /**
     * The base class's camera and file-provider hooks are left empty, so this screen does nothing
     * at these points.
     */
    @Override
    protected void getCameraFunction() {

    }

    @Override
    protected void initFileProvider() {

    }

    @Override
    protected void releaseCameraFunction() {

    }


    /**
     * Places the layout in the SDK container at full size, localizes the back label, adds a status
     * bar view on API 21 and later, and colors the header through TopMenuManager. It also sets up
     * the floating back button with the screen size and topMargin converted from dp to px, so it
     * relies on onHqCreate having set those fields. Tapping that button closes the file, like the
     * back arrow.
     */
    @Override
    protected void initContentView(Bundle bundle) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
            setHqContentView(R.layout.activity_sign_vertical_view_emobile2, params);

            View headLayout= findViewById(R.id.head_layout);
            if(headLayout != null){
                TextView backtext = (TextView)headLayout.findViewById(R.id.back_text);
                if(backtext != null){
                    backtext.setText(LanguageUtil.getText(this, "return_back"));
                }
            }
            // statusBarView stays null below API 21 and is passed to TopMenuManager either way.
            if(canUseStatueBar()) {
                statusBarView = createStatusBar();
            }

            TopMenuManager.getManager().setViewColor(this, headLayout, statusBarView, (TextView)findViewById(R.id.tv_title), (LeftArrowView)findViewById(R.id.back_image));
            tv_send_hq =  findViewById(R.id.tv_send_hq);
            FloatButton backToFlowXuanfu = findViewById(R.id.backto_flow_xuanfu);
            backToFlowXuanfu.setScreenWidth(width);
            backToFlowXuanfu.setScreenHeight(height);
            backToFlowXuanfu.setTopMagin(ActivityUtil.dip2px(this, topMargin));
            backToFlowXuanfu.setBottomMagin(310);
            backToFlowXuanfu.setyCorrection(70);
            backToFlowXuanfu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        closeHQFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Shows the sub-items of a "more" button as an action sheet. Each SheetItem carries its array
     * index, and a tap passes subItems[position] to itemClick, so sub-items follow the same
     * dispatch as top-level buttons. A null or empty array returns without showing anything.
     */
    private void showMoreItems(final JSONArray subItems) {
        if (subItems == null || subItems.length() == 0) {
            return;
        }
        try {
            IosDialog dialog = new IosDialog(this);
            List<SheetItem> items = new ArrayList<>();
            for (int j = 0; j < subItems.length(); j++) {
                JSONObject subItemsJson = subItems.getJSONObject(j);
                String subName = ActivityUtil.getDataFromJson(subItemsJson, "name");
                SheetItem item = new SheetItem(subName, null, j);
                items.add(item);
            }
            dialog.setCancleListerner(new IosDialog.OnClickCancleListener() {
                @Override
                public void cancle() {
                }
            });
            dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
                @Override
                public void onClickItem(int position) {
                    try {
                        itemClick(subItems.getJSONObject(position));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void closeHQFile() {
        super.closeHQFile();
    }

    /**
     * The SDK teardown runs first, and its exceptions are printed and swallowed. Any pending
     * download task is then cancelled with interruption and the reference cleared.
     */
    @Override
    protected void onHqDestroy() {
        try {
            super.onHqDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        asyncTask = null;
    }

    /**
     * For any recorded operation that is neither a flow_ action nor sign_save, result 9013 is set
     * with path, params and upload URL just before finishing. setResult replaces any earlier
     * result, so if finish runs after signOut has set 9012 for such an operation, the caller
     * receives 9013. With no operation recorded, the earlier or default result is kept.
     */
    @Override
    public void finish() {
        if (StringUtil.isNotEmpty(operateType) && !operateType.startsWith("flow_") && !operateType.equals("sign_save")) {
            Intent intent = new Intent();
            intent.putExtra("path", pdfPath);
            intent.putExtra("params", wellSignParams);
            intent.putExtra("fileUploadUrl", fileUploadUrl);
            setResult(9013, intent);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Exceptions from the platform teardown are printed instead of propagated.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View statusBarView;
    /**
     * Returns true on API 21 and later, where initContentView creates a status bar view.
     */
    public boolean canUseStatueBar() {
        if( Build.VERSION.SDK_INT >= 21) {
            return true;
        }
        return false;
    }


    /**
     * Creates a full-width view as tall as the system status bar, with a fixed background color;
     * it is not attached here, only passed to TopMenuManager.
     */
    private View createStatusBar(){
        View view = new View(this);
        ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusHeight());
        view.setBackgroundColor(Color.parseColor("#497EFF"));
        view.setLayoutParams(vp);
        return view;
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name; if the identifier is not
     * found (0), the height stays 0.
     */
    public int getStatusHeight(){
        int statusHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }
}
