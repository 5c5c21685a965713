/*
 * Searches contacts, groups and apps for the typed keyword and shows them as up to three list
 * sections, with extra search entries below them. runningSearchMethod posts fresh lists holding a
 * progress marker to handler, queries in the background, then posts each list again with results
 * or an empty marker. handler copies each posted list into the field that SearchAdapter draws, and
 * the adapter orders sections contacts, groups, apps. initData loads a cached SearchInfo and
 * copies its switches into Constants before initMicroSearch builds the entries. With the
 * RESEND_TYPE extra true, contact and group rows toggle RongContext's resend selection, which a
 * bottom bar counts and confirms.
 */
package com.talrilia.imkit.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.Interface.SpeechFinishListener;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.fragment.ActivityResultInfo;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.VoiceSearchHelper;
import com.zalmevel.platform.widget.WaterRelativeLayout;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import io.reactivex.functions.Consumer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.bean.SearchInfo;
import weaver.fw.com.bean.SearchList;
import weaver.fw.com.bean.SearchTenantList;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.TextViewUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 消息搜索：联系人、群聊、应用以及微搜入口
 */
public class MessageSearchActivity extends BaseActivity implements View.OnClickListener, SpeechFinishListener {
    /**
     * Set to this activity in onCreate. It is the Context for inflating entry views, loading
     * images, starting background tasks and showing toasts, including inside anonymous listeners
     * where this would be the listener.
     */
    private Context mContext;
    /**
     * Written by the background task in initData from the cached "search_info" object, with a
     * file-assistant tenant put first when that feature is on. It stays null until that task ends,
     * and after it when nothing was cached and the file assistant is off. hasMicroSearch and
     * initMicroSearch read it to decide whether tenant entries exist.
     */
    private SearchInfo searchInfo;
    /**
     * Result list bound to adapter. It is shown when a search starts and hidden when the box is
     * cleared or when handler finds every judged category empty.
     */
    private ListView listview;
    private SearchAdapter adapter;
    /**
     * Group results drawn by SearchAdapter and replaced wholesale by handler case 2. After a
     * search it holds real group maps, or a single map keyed by DATA_PROGRESS while the query
     * runs, or a single map keyed by DATA_EMPETY when nothing matched; the adapter tells these
     * apart only when the size is 1.
     */
    private List<Map<String, String>> chatContainData = new CopyOnWriteArrayList<>();
    /**
     * Contact results, replaced by handler case 1 with the same marker rules as chatContainData.
     * Each real map carries the target id with the "|" + ryudid suffix, display fields, and the
     * "send" and "isSelect" flags that the row click handler reads.
     */
    private List<Map<String, String>> HrmResourceData = new ArrayList<>();
    /**
     * App results, replaced by handler case 3. They are drawn without selection checkboxes, and
     * this category is searched only outside resend mode.
     */
    private List<Map<String, String>> agentContainData = new ArrayList<>();
    //用作异步获取数据时加载数据使用
    private String DATA_EMPETY = "data_empty";
    /**
     * Key of the marker map put into a category list before its query starts. The adapter shows a
     * spinner for a one-item list holding it, and the background code removes it from index 0
     * before judging whether any results came back.
     */
    private String DATA_PROGRESS = "data_progress";
    /**
     * Intent extra key. When true, the screen runs in forwarding selection mode: the bottom bar
     * and row checkboxes show, app search is skipped and tenant entries are hidden.
     * setLookMoreClick passes the flag on to the more-results screen.
     */
    public static final String RESEND_TYPE = "resend_type";
    /**
     * Id of the file assistant entry. initData uses it as both tenant id and search item id.
     * initMicroSearch compares against it to choose the plain title, the bundled icon and the
     * private-chat click, whose target is this id plus "|" plus ryudid.
     */
    public static String FILE_ASSIST_ID = "s_assist_5815144340555686843";

    /**
     * Created during activity construction on the main thread, so handleMessage runs there.
     * Messages with what 1, 2 and 3 carry the contact, group and app lists built in
     * runningSearchMethod. Each case copies the posted list into its field with clear and addAll,
     * so the field is a snapshot, and later edits the background task makes to the posted list
     * reach the screen only through the next message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<Map<String, String>> HrmResourceData_ = (List<Map<String, String>>) msg.obj;
                    HrmResourceData.clear();
                    HrmResourceData.addAll(HrmResourceData_);
                    adapter.notifyDataSetChanged();
                    // The contact case judges the empty view on its own only when group search is
                    // off; when group search is on, case 2 judges contacts and groups together
                    // once group results arrive.
                    if (!Constants.search_group) {
                        if (HrmResourceData.isEmpty()) {
                            listview.setVisibility(View.GONE);
                            // With nothing to show and tenant entries available, the extra search
                            // entries replace the empty view, so the screen still offers somewhere
                            // to go; without entries the screen-level rl_empty view appears
                            // instead.
                            if (hasMicroSearch()) {
                                initMicroSearch(lel_micro_search_parent);
                                rl_empty.setVisibility(View.GONE);
                            } else {
                                rl_empty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            rl_empty.setVisibility(View.GONE);
                        }

                    }
                    break;
                case 2:
                    List<Map<String, String>> chatContainData_ = (List<Map<String, String>>) msg.obj;
                    chatContainData.clear();
                    chatContainData.addAll(chatContainData_);
                    adapter.notifyDataSetChanged();
                    // Groups are judged together with contacts: the list hides only when both
                    // lists are empty, and any row in either one removes the empty view.
                    if (HrmResourceData.isEmpty() && chatContainData.isEmpty()) {
                        listview.setVisibility(View.GONE);
                        if (hasMicroSearch()) {
                            initMicroSearch(lel_micro_search_parent);
                            rl_empty.setVisibility(View.GONE);
                        } else {
                            rl_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rl_empty.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    List<Map<String, String>> agentContainData_ = (List<Map<String, String>>) msg.obj;
                    agentContainData.clear();
                    agentContainData.addAll(agentContainData_);
                    adapter.notifyDataSetChanged();
                    // This case looks at all three lists, so a single non-empty category keeps the
                    // list and hides rl_empty.
                    if (HrmResourceData.isEmpty() && chatContainData.isEmpty() && agentContainData.isEmpty()) {
                        listview.setVisibility(View.GONE);
                        if (hasMicroSearch()) {
                            initMicroSearch(lel_micro_search_parent);
                            rl_empty.setVisibility(View.GONE);
                        } else {
                            rl_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rl_empty.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Current user id read from preferences with the "|" + ryudid suffix cut off. For example
     * "1001|abc" with ryudid "abc" becomes "1001".
     */
    private String userId;
    /**
     * Screen-level empty view. handler shows it when every judged list is empty and no tenant
     * entries exist; the search failure callback and a search with every category switched off
     * hide it.
     */
    private View rl_empty;
    /**
     * Text view inside the inflated list footer; runningSearchMethod writes the trimmed search key
     * into it each time a search starts.
     */
    private TextView tv_search_key;
    /**
     * Container for the extra search entries that initMicroSearch fills. It is hidden while a
     * search runs or voice input is open, and refilled when the box is cleared or handler finds no
     * results.
     */
    private LinearLayout lel_micro_search_parent;
    /**
     * Suffix read from preferences. Ids from search results and the file assistant id are joined
     * to it with "|" to form chat target ids, e.g. "1001" becomes "1001|" followed by this value.
     */
    private String ryudid;
    private EditText condition_text;
    private TextView tv_cancel;
    private ImageView delete_btn;
    /**
     * Read from the RESEND_TYPE extra in onCreate before initView, since initAddresBottom,
     * hasMicroSearch, initMicroSearch, the click handlers and the adapter all branch on it.
     */
    private boolean resend_type;//转发类型
    private TextView left_text;//已选择多少条
    private TextView right_text;//确认
    /**
     * Voice input panel; shown by the voice button click, which also hides the entries below the
     * results.
     */
    private View voice_search_layout;
    private ImageView voice_animation_img;
    /**
     * Created on the first voice button click and reused afterwards; it receives the voice panel,
     * the search box and the animation image.
     */
    private VoiceSearchHelper voiceSearchHelper;
    private View yuyin_btn;

    /**
     * Reads the resend flag before initView because initAddresBottom, called at the end of
     * initView, shows or hides the bottom bar from it. initData runs after the views exist, since
     * its success callback fills lel_micro_search_parent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_search_layout);
        setStatusBarColorBg(getResources().getColor(R.color.grey4));
        this.mContext = this;
        resend_type = getIntent().getBooleanExtra(RESEND_TYPE,false);
        initView();
        initData();
    }

    /**
     * Binds every view and listener the search flow uses. The current user and ryudid come from
     * RongContext's shared preferences. adapter must be set on listview before any text change,
     * because the text watcher and handler refresh it, and initAddresBottom comes last because it
     * needs resend_type and the bottom bar views.
     */
    private void initView() {
        WaterRelativeLayout root_view = (WaterRelativeLayout) findViewById(R.id.root_view);
        // The watermark is drawn on top only when both the global config and its watermark data
        // exist; otherwise the root layout is left plain.
        if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
            root_view.isWaterOnTop(true);
            root_view.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_all);
        }
        final SharedPreferences sp = RongContext.getInstance().sharedPreferences;
        final String userId_ = sp.getString("current_msg_userId", "");
        ryudid = sp.getString("ryudid", "");
        // Only the exact text "|" followed by ryudid is removed, so a stored id without that
        // suffix stays as it was.
        userId = userId_.replace("|" + ryudid, "");
        rl_empty = findViewById(R.id.rl_empty);
        //搜索
        findViewById(R.id.search_image).setOnClickListener(this);
        lel_micro_search_parent = (LinearLayout) findViewById(R.id.lel_micro_search_parent);

        voice_search_layout = findViewById(R.id.voice_search_layout);
        voice_animation_img = findViewById(R.id.voice_animation_img);
        yuyin_btn = findViewById(R.id.yuyin_btn);
        // The voice button starts visible; the text watcher swaps it with the delete button
        // whenever the box gains or loses non-blank text.
        yuyin_btn.setVisibility(View.VISIBLE);
        yuyin_btn.setOnClickListener(this);
        // The footer supplies tv_search_key, which runningSearchMethod fills with the key, and
        // ll_foot, whose clicks are routed to onClick of this activity.
        View listFooter = View.inflate(this, R.layout.search_msg_list_footer, null);
        final TextView tv_weisou_name = listFooter.findViewById(R.id.tv_weisou_name);
        listview = (ListView) findViewById(R.id.listview);
        tv_search_key = listFooter.findViewById(R.id.tv_search_key);
        LinearLayout ll_foot = listFooter.findViewById(R.id.ll_foot);
        ll_foot.setOnClickListener(this);
        // The adapter reads the three field lists directly, so it needs no data passed in; handler
        // and the listeners call notifyDataSetChanged after changing them.
        adapter = new SearchAdapter();
        listview.setAdapter(adapter);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setText(LanguageUtil.getText(this,"cancel"));
        tv_cancel.setOnClickListener(this);
        delete_btn = (ImageView) findViewById(R.id.delete_btn);
        condition_text = (EditText) findViewById(R.id.condition_text);
        condition_text.setHint(LanguageUtil.getText(this,"search"));
        // Focus goes to the box first so the keyboard opened by the timer below attaches to it.
        condition_text.requestFocus();
        // A one-shot Timer opens the keyboard 500 ms after setup, giving the window time to
        // attach. The task runs on the Timer's own thread and cancels the Timer after its single
        // run, so that thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) condition_text.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 500);
        condition_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action searches with useLocalSearch true only when sync is
                // enabled and HrmUtil holds a sync stamp, sending contacts down the local
                // MessageUtils path; otherwise it searches with false. Returning true marks the
                // action handled, and any other action returns false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //先检查配置项
                    if (WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())) {
                        //支持联系人增量埋点并且拿到了数据，则在本地搜索
                        runningSearchMethod(true);
                    } else {
                        //不支持增量，或者没有拿到增量搜索的数据，则使用老的接口搜索
                        runningSearchMethod(false);
                    }
                    return true;
                }
                return false;
            }
        });
        // Keeps the buttons, result lists and entries in step with the box text. Searching while
        // typing happens in two cases only: sync with a stamp and contact search on, or
        // msg_auto_search in the config. Both use useLocalSearch false, so with sync data the
        // contact query goes to HrmUtil in the background.
        condition_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Text that is blank after trimming counts as empty, so "   " clears the
                    // results just as "" does.
                    if (s != null && !StringUtil.isEmpty(s.toString().trim())) {
                        yuyin_btn.setVisibility(View.GONE);
                        delete_btn.setVisibility(View.VISIBLE);
                        if (WeaverApplication.config != null && WeaverApplication.config.enable_sync &&
                                StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp()) && Constants.search_contact) {
                            //支持联系人增量埋点并且拿到了数据，则在本地搜索
                            runningSearchMethod(false);
                        } else if (WeaverApplication.config != null && WeaverApplication.config.msg_auto_search) {
                            runningSearchMethod(false);
                        }
                    } else {
                        yuyin_btn.setVisibility(View.VISIBLE);
                        delete_btn.setVisibility(View.GONE);
                        // Clearing all three fields and hiding the list removes the previous
                        // search's rows at once, before the entries are rebuilt below.
                        chatContainData.clear();
                        HrmResourceData.clear();
                        agentContainData.clear();
                        adapter.notifyDataSetChanged();
                        listview.setVisibility(View.GONE);
                    }
                    // When results are showing they are only redrawn; otherwise the entries are
                    // rebuilt so their titles carry the current text, e.g. typing "li" retitles
                    // the group entry to the search_my_group label plus ":li".
                    if (listview.getVisibility() == View.VISIBLE) {
                        adapter.notifyDataSetChanged();
                    } else {
                        initMicroSearch(lel_micro_search_parent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // setText("") runs the text watcher synchronously, which already clears the lists and sets
        // the delete button GONE; the lines after it then set the button INVISIBLE, keeping its
        // space, and rebuild the entries once more.
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                condition_text.setText("");
                delete_btn.setVisibility(View.INVISIBLE);
                chatContainData.clear();
                HrmResourceData.clear();
                agentContainData.clear();
                adapter.notifyDataSetChanged();
                listview.setVisibility(View.GONE);
                initMicroSearch(lel_micro_search_parent);
            }
        });
        //确认按钮view
        initAddresBottom();
    }

    /**
     * 初始化底部已选数量及确认按钮
     */
    private void initAddresBottom() {
        // In resend mode the bar is shown and rel_search gets a 50 dp bottom margin, so results
        // are not hidden under the bar. Outside resend mode the bar is hidden, but the label and
        // button are still bound and set up.
        View address_bottom_layout = findViewById(R.id.address_bottom_layout);
        if (resend_type) {
            address_bottom_layout.setVisibility(View.VISIBLE);
            View rel_search = findViewById(R.id.rel_search);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rel_search.getLayoutParams();
            layoutParams.setMargins(0,0,0,SizeUtils.dp2px(50));
        } else {
            address_bottom_layout.setVisibility(View.GONE);
        }
        left_text = (TextView) findViewById(R.id.left_text);
        right_text = (TextView) findViewById(R.id.right_text);
        updateBoottomView();
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int choose_size = RongContext.getInstance().getResendSelectCons().size();
                // Confirming does nothing with an empty selection. Otherwise the screen finishes
                // with RESULT_OK and an empty Intent; the chosen conversations stay in
                // RongContext's resend selection for the caller to read.
                if (choose_size > 0) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    /**
     * Shows the has_selected label followed by the count, e.g. the label plus "2" for two selected
     * conversations, and switches the confirm background between unselect_bg at zero and select_bg
     * otherwise. The null guard covers calls made before initAddresBottom bound the views, and any
     * exception is caught and printed.
     */
    private void updateBoottomView() {
        try {
            if (left_text != null && right_text != null) {
                int choose_size = RongContext.getInstance().getResendSelectCons().size();
                String left_text_s = LanguageUtil.getText(this,"has_selected") +  choose_size;
                left_text.setText(left_text_s);
                if (choose_size == 0) {
                    right_text.setBackgroundResource(R.drawable.unselect_bg);
                } else {
                    right_text.setBackgroundResource(R.drawable.select_bg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 100 is the record-audio request made by hasAudioPression. At the first denied
     * permission, a denied background-location permission ends quietly and any other shows a tip
     * from checkPermissionTip; either way the method returns without calling super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    String permission = permissions[i];
                    if (StringUtil.isNotEmpty(permission)) {
                        if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            return;
                        }
                    }
                    ActivityUtil.DisplayShortToast(this, checkPermissionTip(permission));
                    return;
                }
            }
        } else if (requestCode == 1002) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    ActivityUtil.DisplayShortToast(this, LanguageUtil.getText(this, "permission_success"));
                    return;
                } else {
                    ActivityUtil.DisplayShortToast(this, LanguageUtil.getText(this, "permission_failed"));
                }
            }
        }
        // super is reached only when no branch returned early, for instance code 100 with every
        // permission granted, code 1002 with every permission denied, or any other request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Prefixes the app name from resources. Record audio, compared ignoring letter case, gets the
     * audio text; any other permission gets the general text.
     */
    private String checkPermissionTip(String permission) {
        if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
            return getResources().getString(R.string.app_name) + LanguageUtil.getText(this, "unable_audio_perssion");
        } else {
            return getResources().getString(R.string.app_name) + LanguageUtil.getText(this, "unable_relative_perssion");
        }
    }

    /**
     * Loads the entry configuration in a background EMobileTask, then calls initMicroSearch from
     * the success callback so the entries reflect searchInfo and the Constants switches set here.
     * On failure the exception is only printed and this method builds no entries.
     */
    private void initData() {
        // server holds the address that initMicroSearch passes to PictureUrlUtil when a logo's
        // media id does not start with "http".
        server = WeaverApplication.application.getServerAddress();
        EMobileTask.doAsync(mContext, null, null, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Reads the cached object saved under "search_info"; a null result is replaced
                // below only when the file assistant is switched on, and otherwise stays null.
                searchInfo = (SearchInfo) ObjectToFile.readObject(mContext, "search_info", "");
                // With file_assistant "1", a tenant holding one search item for the file assistant
                // is built. Its name and logo come from the user cache when that has a name,
                // otherwise from the baseuser API, and the tenant is put first in the list.
                if (WeaverApplication.config != null && "1".equals(WeaverApplication.config.file_assistant)) {
                    if (searchInfo == null) {
                        searchInfo = new SearchInfo();
                    }
                    List<SearchTenantList> tenantlist = searchInfo.getTenantlist();
                    if (tenantlist == null) {
                        tenantlist = new ArrayList<>();
                        searchInfo.setTenantlist(tenantlist);
                    }
                    SearchTenantList searchTenantList = new SearchTenantList();
                    List<SearchList> searchlist = new ArrayList<>();
                    final SearchList searchList = new SearchList();
                    searchList.setId(FILE_ASSIST_ID);
                    searchlist.add(searchList);
                    searchTenantList.setSearchlist(searchlist);
                    searchTenantList.setTenant_id(FILE_ASSIST_ID);
                    SearchList.Logo logo = new SearchList.Logo();
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfoByCache(FILE_ASSIST_ID);
                    if (userInfo == null || StringUtil.isEmpty(userInfo.getName())) {
                        // A blocking HTTP GET built from the current service URL plus the file
                        // assistant id; it runs inside call(), so the entries wait until it
                        // returns.
                        String requestUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/baseuser/get?id=" + FILE_ASSIST_ID;
                        JSONObject jsonObject = OkHttpHelper.getInstance(mContext).getAndGetJson(requestUrl);
                        String errorCode = ActivityUtil.getDataFromJson(jsonObject,"errcode");
                        // errcode "0" means success: the returned name becomes both the tenant and
                        // the item name, and the avatar fields fill the logo. Any other code sets
                        // the fixed fallback name and leaves the logo unset, so initMicroSearch
                        // later shows the bundled file assistant icon.
                        if ("0".equals(errorCode)) {
                            String userName = ActivityUtil.getDataFromJson(jsonObject,"base_user_name");
                            searchTenantList.setTenant_name(userName);
                            searchList.setName(userName);
                            String media_id = "";
                            String defaultStr = "";
                            String showName = "";
                            String showColor = "";
                            try {
                                JSONObject avatar = jsonObject.getJSONObject("avatar");
                                if (avatar != null) {
                                    media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
                                    // The literal text "null" counts as no media id, so the
                                    // avatar's default image path is used instead.
                                    if ("null".equals(media_id)) {
                                        media_id = "";
                                    }
                                    showName = ActivityUtil.getDataFromJson(avatar, "show_name");
                                    defaultStr = ActivityUtil.getDataFromJson(avatar, "default");
                                    showColor = ActivityUtil.getDataFromJson(avatar, "show_color");
                                    // A media id wins over the default image; the default is
                                    // stored as img_url, which initMicroSearch joins onto
                                    // getServerAddressNoEmp to build the image URL.
                                    if (StringUtil.isNotEmpty(media_id)) {
                                        logo.setMedia_id(media_id);
                                    } else {
                                        logo.setImg_url(defaultStr);
                                    }
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                            logo.setShow_color(showColor);
                            logo.setShow_name(showName);
                            searchList.setLogo(logo);
                        }else {
                            searchTenantList.setTenant_name("文件小助手");
                            searchList.setName("文件小助手");
                        }

                    } else {
                        // Cached path: the portrait URI string is stored as the media id.
                        // initMicroSearch loads it unchanged when it starts with "http", and
                        // otherwise builds a URL through PictureUrlUtil.
                        searchTenantList.setTenant_name(userInfo.getName());
                        searchList.setName(userInfo.getName());
                        if (userInfo.getPortraitUri() != null) {
                            logo.setMedia_id(userInfo.getPortraitUri().toString());
                        }
                        logo.setShow_name(userInfo.default_show_name);
                        logo.setShow_color(userInfo.default_show_color);
                        searchList.setLogo(logo);
                    }
                    // Inserted at index 0 on purpose: initMicroSearch counts the other tenants,
                    // for the tenant-name prefix on titles, only when the first tenant is the file
                    // assistant.
                    tenantlist.add(0, searchTenantList);
                }
                // Copies the string switches into global Constants fields read by
                // runningSearchMethod, the text watcher and initMicroSearch. For each switch "1"
                // gives true, any other non-empty value gives false, and an empty value leaves the
                // current global untouched; for example input_search_group "0" turns group search
                // off.
                if (searchInfo != null) {
                    String input_search_type = searchInfo.input_search_type;
                    if (StringUtil.isNotEmpty(input_search_type)) {
                        Constants.search_type = input_search_type;
                        // Search type "2" sends every search to the H5 page instead of the local
                        // lists, so the agent and corp ids that page needs are copied along with
                        // it.
                        if (Constants.search_type.equals("2")) {
                            Constants.input_search_agentid = searchInfo.input_search_agentid;
                            Constants.input_search_corpid = searchInfo.input_search_corpid;
                        }
                    }
                    String detail_search_group = searchInfo.detail_search_group;
                    if (StringUtil.isNotEmpty(detail_search_group)) {
                        Constants.detail_search_group = ("1".equals(detail_search_group));
                    }
                    String detail_search_msg = searchInfo.detail_search_msg;
                    if (StringUtil.isNotEmpty(detail_search_msg)) {
                        Constants.detail_search_message = ("1".equals(detail_search_msg));
                    }
                    String input_search_group = searchInfo.input_search_group;
                    if (StringUtil.isNotEmpty(input_search_group)) {
                        Constants.search_group = ("1".equals(input_search_group));
                    }
                    String input_search_contact = searchInfo.input_search_contact;
                    if (StringUtil.isNotEmpty(input_search_contact)) {
                        Constants.search_contact = ("1".equals(input_search_contact));
                    }
                    String input_search_agent = searchInfo.input_search_agent;
                    if (StringUtil.isNotEmpty(input_search_agent)) {
                        Constants.search_agent = ("1".equals(input_search_agent));
                    }
                }
                return null;
            }
        }, new Callback<Object>() {
            // Runs after call() finishes without an exception; it ignores the returned value and
            // only rebuilds the entries from the loaded searchInfo.
            @Override
            public void onCallback(Object o) {
                initMicroSearch(lel_micro_search_parent);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void speechFinish() {
        //语音搜索的回调
    }

    /**
     * 是否有搜索入口
     */
    private boolean hasMicroSearch(){
        // True only when at least one tenant exists and the screen is not in resend mode. It is
        // the same test initMicroSearch uses for its tenant branch, which lets handler choose the
        // entries over the empty view.
        if(searchInfo != null
                && searchInfo.getTenantlist()!=null
                && searchInfo.getTenantlist().size()>0
                && !resend_type){
            return true;
        }
        return false;
    }

    /**
     * 根据条件显示对应搜索view
     * @param layout
     */
    private void initMicroSearch(LinearLayout layout) {
        // Rebuilds the entries in layout from scratch, so repeated calls from text changes,
        // delete, handler, initData and the adapter's last row do not stack views. With tenants
        // outside resend mode it adds chat-detail entries, a "more" title and one row per search
        // item. Without tenants, outside resend mode, it adds only the chat-detail entries; in
        // resend mode without tenants layout is left untouched.
        if (searchInfo != null && searchInfo.getTenantlist() != null && searchInfo.getTenantlist().size() > 0 && !resend_type) {
            //有入口
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();
            //先处理搜索聊天内容
            if (Constants.detail_search_message || Constants.detail_search_group) {
                //搜索两个聊天相关的,都不管先标题是相关
                String tip = "相关";
                // tip only marks whether the box has text. When the box is empty, or
                // condition_text is not yet bound, titles show the plain label with no ":" and
                // keyword.
                if (condition_text == null || !StringUtil.isNotEmpty(condition_text.getText().toString())) {
                    tip = null;
                }
                // The group-detail section gets its own detail_search title; the message-detail
                // entry that may follow is added under that same title, or with no title when only
                // message search is on.
                if (Constants.detail_search_group) {
                    final View microSearchTitle = LayoutInflater.from(mContext).inflate(R.layout.micro_search_more_view, null);
                    TextView tevSearchMore = microSearchTitle.findViewById(R.id.tev_search_more);
                    tevSearchMore.setText(LanguageUtil.getText(this,"detail_search"));
                    layout.addView(microSearchTitle);

                    final View micro_search_item_view = LayoutInflater.from(mContext).inflate(R.layout.miscro_search_layout, null);
                    final View micro_search_root = micro_search_item_view.findViewById(R.id.micro_search_root);
                    TextView tev_search_des = micro_search_item_view.findViewById(R.id.tev_search_des);
                    tev_search_des.setText(LanguageUtil.getText(this,"find_my_groups"));
                    ImageView img_search = micro_search_item_view.findViewById(R.id.img_search);
                    TextView tev_search_hint = micro_search_item_view.findViewById(R.id.tev_search_hint);
                    // The title is fixed when the entry is built, while the click reads the box
                    // text at click time; both go to MessageSearchDetailActivity, with data_type 1
                    // here for groups.
                    final String finalSearch_title;
                    // With text "li" the hint becomes the search_my_group label plus ":li", with
                    // "li" coloured through TextViewUtils.getSpannable.
                    if (StringUtil.isNotEmpty(tip)) {
                        finalSearch_title = LanguageUtil.getText(this,"search_my_group") + ":" + getConditionText();
                        tev_search_hint.setText(TextViewUtils.getSpannable(mContext, finalSearch_title, getConditionText(), R.color.pc_login_msg_color));
                    } else {
                        finalSearch_title = LanguageUtil.getText(this,"search_my_group");
                        tev_search_hint.setText(finalSearch_title);
                    }
                    img_search.setImageResource(R.drawable.chatmain_group);
                    micro_search_root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MessageSearchActivity.this, MessageSearchDetailActivity.class);
                            intent.putExtra("search_key",condition_text.getText().toString());
                            intent.putExtra("search_title",finalSearch_title);
                            intent.putExtra("data_type",1);
                            startActivity(intent);
                        }
                    });
                    layout.addView(micro_search_item_view);
                }
                // The message entry mirrors the group entry but sends data_type 2, uses the
                // search_chat_message label and the chatmain_search icon.
                if (Constants.detail_search_message) {
                    final View micro_search_item_view = LayoutInflater.from(mContext).inflate(R.layout.miscro_search_layout, null);
                    final View micro_search_root = micro_search_item_view.findViewById(R.id.micro_search_root);
                    TextView tev_search_des = micro_search_item_view.findViewById(R.id.tev_search_des);
                    tev_search_des.setText(LanguageUtil.getText(this,"find_chat_message"));
                    ImageView img_search = micro_search_item_view.findViewById(R.id.img_search);
                    TextView tev_search_hint = micro_search_item_view.findViewById(R.id.tev_search_hint);

                    final String finalSearch_title;
                    if (StringUtil.isNotEmpty(tip)) {
                        finalSearch_title = LanguageUtil.getText(this,"search_chat_message") + ":" + getConditionText();
                        tev_search_hint.setText(TextViewUtils.getSpannable(mContext, finalSearch_title, getConditionText() , R.color.pc_login_msg_color));
                    } else {
                        finalSearch_title = LanguageUtil.getText(this,"search_chat_message");
                        tev_search_hint.setText(finalSearch_title);
                    }
                    img_search.setImageResource(R.drawable.chatmain_search);
                    micro_search_root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MessageSearchActivity.this, MessageSearchDetailActivity.class);
                            intent.putExtra("search_key",condition_text.getText().toString());
                            intent.putExtra("search_title", finalSearch_title);
                            intent.putExtra("data_type",2);
                            startActivity(intent);
                        }
                    });
                    layout.addView(micro_search_item_view);
                }
            }
            // The "more" title is added before the loop and taken out again afterwards when no
            // tenant had a non-empty item list.
            final View microSearchTitle = LayoutInflater.from(mContext).inflate(R.layout.micro_search_more_view, null);
            TextView tevSearchMore = microSearchTitle.findViewById(R.id.tev_search_more);
            tevSearchMore.setText(LanguageUtil.getText(mContext,"more"));
            layout.addView(microSearchTitle);
            boolean isAdd = false;
            List<SearchTenantList> tenantlist = searchInfo.getTenantlist();
            int size = tenantlist.size();
            for (int i = 0; i < size; i++) {
                final SearchTenantList searchTenantList = tenantlist.get(i);
                List<SearchList> searchlist = searchTenantList.getSearchlist();
                // A tenant with a null or empty item list adds nothing and does not set isAdd;
                // null items inside a list are skipped.
                if (searchlist != null && searchlist.size() > 0) {
                    isAdd = true;
                    for (int j = 0; j < searchlist.size(); j++) {
                        final SearchList searchList = searchlist.get(j);
                        if (searchList != null) {
                            View micro_search_item_view = LayoutInflater.from(mContext).inflate(R.layout.miscro_search_layout, null);
                            final View micro_search_root = micro_search_item_view.findViewById(R.id.micro_search_root);
                            TextView tev_search_des = micro_search_item_view.findViewById(R.id.tev_search_des);
                            // An item without a description hides that line instead of leaving a
                            // blank gap.
                            if (StringUtil.isNotEmpty(searchList.getDescription())) {
                                tev_search_des.setVisibility(View.VISIBLE);
                                tev_search_des.setText(searchList.getDescription());
                            } else {
                                tev_search_des.setVisibility(View.GONE);
                            }
                            SearchList.Logo logo = searchList.getLogo();
                            ImageView img_search = micro_search_item_view.findViewById(R.id.img_search);
                            RoundText img_text = micro_search_item_view.findViewById(R.id.img_text);
                            TextView tev_search_hint = micro_search_item_view.findViewById(R.id.tev_search_hint);
                            // The file assistant row shows its name only, with no keyword or
                            // tenant prefix.
                            if (FILE_ASSIST_ID.equals(searchList.getId())) {
                                tev_search_hint.setText(searchList.getName());
                            } else {
                                String search_title;
                                if (!TextUtils.isEmpty(getConditionText())) {
                                    search_title = searchList.getName() + ":" + getConditionText();
                                } else {
                                    search_title = searchList.getName();
                                }
                                //仅当文件小助手排在首位时，才统计其余租户的数量
                                int otherTenantCount = 0;
                                // The tenant name prefixes the title only when the file assistant
                                // is first and more than one other tenant follows. With
                                // [assistant, A, B] the count is 2, so an item under A reads "A
                                // name:li"; with [assistant, A] the count is 1, and with [A, B] no
                                // assistant leads, so the count stays 0 and nothing is prefixed.
                                if (FILE_ASSIST_ID.equals(tenantlist.get(0).getTenant_id())) {
                                    otherTenantCount = tenantlist.size() - 1;
                                }

                                if (otherTenantCount > 1) {
                                    search_title = searchTenantList.getTenant_name() + " " + search_title;
                                }
                                if (!TextUtils.isEmpty(getConditionText())) {
                                    tev_search_hint.setText(TextViewUtils.getSpannable(mContext, search_title, getConditionText(), R.color.pc_login_msg_color));
                                } else {
                                    tev_search_hint.setText(search_title);
                                }
                            }
                            //设置头像
                            if (logo != null) {
                                // Avatar choice per row: a media id first, then an img_url path,
                                // then the text badge; any exception is caught and printed,
                                // leaving the default image.
                                String media_id = logo.getMedia_id();
                                String imgUrl = logo.getImg_url();
                                try {
                                    if (StringUtil.isNotEmpty(media_id)) {
                                        // A media id that already starts with "http", as stored
                                        // from a cached portrait URI, is loaded unchanged; any
                                        // other id is turned into a URL by PictureUrlUtil with
                                        // server.
                                        if (media_id.startsWith("http")) {
                                            GlideUtil.getInstance().load(mContext, img_search, media_id, R.drawable.chatmain_search);
                                        } else {
                                            String avatar_url = PictureUrlUtil.initShowIconUrl(logo.getMedia_id(), server);
                                            GlideUtil.getInstance().load(mContext, img_search, avatar_url, R.drawable.chatmain_search);
                                        }
                                    } else if (StringUtil.isNotEmpty(imgUrl)) {
                                        // img_url is a path joined onto getServerAddressNoEmp.
                                        // With neither a media id nor a path, the image view is
                                        // hidden and the RoundText badge shows show_name in
                                        // show_color.
                                        String avatar_url = WeaverApplication.application.getServerAddressNoEmp() + imgUrl;
                                        GlideUtil.getInstance().load(mContext, img_search, avatar_url, R.drawable.chatmain_search);
                                    } else {
                                        img_search.setVisibility(View.GONE);
                                        img_text.setVisibility(View.VISIBLE);
                                        showDefaultIcon(img_text, logo.getShow_name(), logo.getShow_color());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (FILE_ASSIST_ID.equals(searchList.getId())) {
                                img_search.setImageResource(R.drawable.file_assist_icon);
                            }
                            // The click reads searchList and searchTenantList captured for this
                            // row. The file assistant opens a private chat with target
                            // FILE_ASSIST_ID + "|" + ryudid; any other item opens the H5 search
                            // with the tenant corp id, the item's agent id and name, and the
                            // current trimmed text.
                            micro_search_root.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (FILE_ASSIST_ID.equals(searchList.getId())) {
                                        final String targetId = FILE_ASSIST_ID + "|" + ryudid;
                                        String title = searchList.getName();
                                        RongIM.getInstance().startPrivateChat(mContext, targetId, title);
                                    } else {
                                        FuncUtil.openMicroSearchH5(mContext, searchTenantList.getTenant_corpid(), searchList.getAgentid(), searchList.getName(), getConditionText());
                                    }
                                }
                            });
                            layout.addView(micro_search_item_view);
                        }
                    }
                }
            }
            // Removing the title leaves only the chat-detail entries, when there are any.
            if (!isAdd) {
                layout.removeView(microSearchTitle);
            }
        }else{
            // Without tenants, the group and message detail entries are still offered outside
            // resend mode, built the same way as in the tenant branch; no "more" title is added.
            if(!resend_type){
                layout.setVisibility(View.VISIBLE);
                layout.removeAllViews();
                //先处理搜索聊天内容
                if (Constants.detail_search_message || Constants.detail_search_group) {
                    //搜索两个聊天相关的,都不管先标题是相关
                    String tip = "相关";
                    if (condition_text == null || !StringUtil.isNotEmpty(condition_text.getText().toString())) {
                        tip = null;
                    }
                    if (Constants.detail_search_group) {
                        final View microSearchTitle = LayoutInflater.from(mContext).inflate(R.layout.micro_search_more_view, null);
                        TextView tevSearchMore = microSearchTitle.findViewById(R.id.tev_search_more);
                        tevSearchMore.setText(LanguageUtil.getText(this,"detail_search"));
                        layout.addView(microSearchTitle);

                        final View micro_search_item_view = LayoutInflater.from(mContext).inflate(R.layout.miscro_search_layout, null);
                        final View micro_search_root = micro_search_item_view.findViewById(R.id.micro_search_root);
                        TextView tev_search_des = micro_search_item_view.findViewById(R.id.tev_search_des);
                        tev_search_des.setText(LanguageUtil.getText(this,"find_my_groups"));
                        ImageView img_search = micro_search_item_view.findViewById(R.id.img_search);
                        TextView tev_search_hint = micro_search_item_view.findViewById(R.id.tev_search_hint);
                        final String finalSearch_title;
                        if (StringUtil.isNotEmpty(tip)) {
                            finalSearch_title = LanguageUtil.getText(this,"search_my_group") + ":" + getConditionText();
                            tev_search_hint.setText(TextViewUtils.getSpannable(mContext, finalSearch_title, getConditionText(), R.color.pc_login_msg_color));
                        } else {
                            finalSearch_title = LanguageUtil.getText(this,"search_my_group");
                            tev_search_hint.setText(finalSearch_title);
                        }
                        img_search.setImageResource(R.drawable.chatmain_group);
                        micro_search_root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MessageSearchActivity.this, MessageSearchDetailActivity.class);
                                intent.putExtra("search_key",condition_text.getText().toString());
                                intent.putExtra("search_title",finalSearch_title);
                                intent.putExtra("data_type",1);
                                startActivity(intent);
                            }
                        });
                        layout.addView(micro_search_item_view);
                    }
                    if (Constants.detail_search_message) {
                        final View micro_search_item_view = LayoutInflater.from(mContext).inflate(R.layout.miscro_search_layout, null);
                        final View micro_search_root = micro_search_item_view.findViewById(R.id.micro_search_root);
                        TextView tev_search_des = micro_search_item_view.findViewById(R.id.tev_search_des);
                        tev_search_des.setText(LanguageUtil.getText(this,"find_chat_message"));
                        ImageView img_search = micro_search_item_view.findViewById(R.id.img_search);
                        TextView tev_search_hint = micro_search_item_view.findViewById(R.id.tev_search_hint);

                        final String finalSearch_title;
                        if (StringUtil.isNotEmpty(tip)) {
                            finalSearch_title = LanguageUtil.getText(this,"search_chat_message") + ":" + getConditionText();
                            tev_search_hint.setText(TextViewUtils.getSpannable(mContext, finalSearch_title, getConditionText() , R.color.pc_login_msg_color));
                        } else {
                            finalSearch_title = LanguageUtil.getText(this,"search_chat_message");
                            tev_search_hint.setText(finalSearch_title);
                        }
                        img_search.setImageResource(R.drawable.chatmain_search);
                        micro_search_root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MessageSearchActivity.this, MessageSearchDetailActivity.class);
                                intent.putExtra("search_key",condition_text.getText().toString());
                                intent.putExtra("search_title", finalSearch_title);
                                intent.putExtra("data_type",2);
                                startActivity(intent);
                            }
                        });
                        layout.addView(micro_search_item_view);
                    }
                }
            }
        }
    }

    /**
     * Badge text keeps the last two characters of names longer than two, e.g. "Wang Lei" shows
     * "ei"; shorter, empty or null names are passed as given. The colour string goes to
     * RoundText.setBackgroundColor, and any exception is caught and printed, leaving the badge as
     * far as it was set.
     */
    private void showDefaultIcon(RoundText head_text, String show_name, String show_color) {
        try {
            if (StringUtil.isNotEmpty(show_name) && show_name.length() > 2) {
                String name_last_2 = show_name.substring(show_name.length() - 2);
                head_text.setText(name_last_2);
            } else {
                head_text.setText(show_name);
            }
            head_text.setBackgroundColor(show_color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group name kept for onActivityResult code 506. It is cleared before each encrypted-group
     * auth request and set in that request's success callback, whatever the callback's Boolean.
     */
    private String clickItem_groupName = null;
    /**
     * Handles cancel, voice and the search icon by view id; other ids registered with this
     * listener, such as ll_foot and the voice panel, fall through with no action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.yuyin_btn) {
            // 语音搜索
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    condition_text.getWindowToken(), 0);
            // The permission request is asynchronous and its result is not waited for; the voice
            // panel opens straight away, and a denial is reported later through
            // onRequestPermissionsResult with code 100.
            hasAudioPression(this);
            voice_search_layout.setVisibility(View.VISIBLE);
            voice_search_layout.setOnClickListener(this);
            // The helper is built once and reused, so later clicks only show the panel again
            // through showIatInvisble.
            if (voiceSearchHelper == null) {
                voiceSearchHelper = new VoiceSearchHelper(this, voice_search_layout,
                        condition_text, voice_animation_img, this);
            }
            // Entries are hidden while voice input is open so they do not sit behind the panel.
            lel_micro_search_parent.setVisibility(View.GONE);
            voiceSearchHelper.showIatInvisble();
        } else if (v.getId() == R.id.search_image) {
            runningSearchMethod(false);
        }
    }

    /**
     * Below API 23 permissions are granted at install, so it returns true. From 23 on it collects
     * the permissions not yet granted, requests them with code 100 and returns false; when all are
     * granted it returns true.
     */
    private boolean hasAudioPression(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            final String perms[] = {Manifest.permission.RECORD_AUDIO};
            List<String> hasNoPremissionLt = new ArrayList<>();
            for (int i = 0; i < perms.length; i++) {
                String mPermission = perms[i];
                int permission = activity.checkSelfPermission(mPermission);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    hasNoPremissionLt.add(mPermission);
                }
            }
            if (!hasNoPremissionLt.isEmpty()) {
                activity.requestPermissions(hasNoPremissionLt.toArray(new String[hasNoPremissionLt.size()]), 100);
                return false;
            }
        }
        return true;
    }

    /**
     *
     * @param useLocalSearch 配置是否加载了联系人增量数据，并且加载到了本地 ，使用本地的查询搜索，只放开了人员搜索
     *                       该变量只用来使用本地搜索，而不是去判断使用老搜索还是机构增量搜索，
     */
    public void runningSearchMethod(boolean useLocalSearch) {
        // Search type "2" skips the lists and opens the H5 search with the global corp and agent
        // ids, even when the box is empty. Otherwise an empty trimmed key shows a toast and stops;
        // a non-empty key hides the entries, shows the list and starts the per-category queries.
        if ("2".equals(Constants.search_type)) {
            FuncUtil.openMicroSearchH5(mContext, Constants.input_search_corpid, Constants.input_search_agentid, "", getConditionText());
        } else {
            String key = condition_text.getText().toString().trim();
            if (StringUtil.isEmpty(key)) {
                ActivityUtil.DisplayToast(this, LanguageUtil.getText(this,"input_key_word1"));
            } else {
                lel_micro_search_parent.setVisibility(View.GONE);
                // Because && binds tighter than ||, the keyboard is hidden when config is null, or
                // when neither sync data nor msg_auto_search is on; in the auto-search cases it
                // stays open so typing can go on.
                if (WeaverApplication.config == null || !(WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())) && !WeaverApplication.config.msg_auto_search) {
                    InputMethodManager inputMethodManager = (InputMethodManager) condition_text.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // The key is already known to be non-empty here, so the list, delete button and
                // footer key are shown and the voice button hidden.
                try {
                    key.replaceAll("%", "");
                    if (StringUtil.isNotEmpty(key)) {
                        yuyin_btn.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        delete_btn.setVisibility(View.VISIBLE);
                        tv_search_key.setText(key);
                    } else {
                        yuyin_btn.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                        tv_search_key.setText("");
                        delete_btn.setVisibility(View.INVISIBLE);
                        chatContainData.clear();
                        HrmResourceData.clear();
                        agentContainData.clear();
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String finalKey = key;
                if (StringUtil.isEmpty(key)) {
                    rl_empty.setVisibility(View.GONE);
                } else {
                    // These locals shadow the fields: each search builds fresh lists that reach
                    // the fields only through handler, so the background task edits these and not
                    // the lists the adapter draws. CopyOnWriteArrayList lets handler copy a list
                    // on the main thread while the background thread removes or adds maps in it.
                    final List<Map<String, String>> chatContainData = new CopyOnWriteArrayList<>();
                    final List<Map<String, String>> HrmResourceData = new CopyOnWriteArrayList<>();
                    final List<Map<String, String>> agentContainData = new CopyOnWriteArrayList<>();
                    // At least one category switch must be on; otherwise the empty view is hidden
                    // and a not_set_search_type toast is shown.
                    if (Constants.search_contact || Constants.search_group || Constants.search_agent) {
                        //联系人结果
                        if (Constants.search_contact) {
                            // The contact spinner is posted only when config is null, sync data is
                            // missing, or useLocalSearch is true. With sync data and
                            // useLocalSearch false, the contact section first appears when the
                            // HrmUtil query posts.
                            if (WeaverApplication.config == null || !(WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())) || useLocalSearch) {
                                Map<String, String> pushMap = new HashMap<>();
                                pushMap.put(DATA_PROGRESS, "1");
                                HrmResourceData.add(pushMap);
                                Message hrmMessage = Message.obtain();
                                hrmMessage.what = 1;
                                hrmMessage.obj = HrmResourceData;
                                // setKey runs before each post so the adapter highlights, and
                                // passes on to the more screen, the key that produced the list.
                                adapter.setKey(finalKey);
                                handler.sendMessage(hrmMessage);
                            }
                        }
                        //群聊结果
                        if (Constants.search_group) {
                            // Group search always posts its spinner first; the group query below
                            // replaces it through its own callback.
                            Map<String, String> pushMap = new HashMap<>();
                            pushMap.put(DATA_PROGRESS, "1");
                            chatContainData.add(pushMap);
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = chatContainData;
                            adapter.setKey(finalKey);
                            handler.sendMessage(message);
                        }

                        //应用
                        if (Constants.search_agent && !resend_type) {
                            Map<String, String> pushMap = new HashMap<>();
                            pushMap.put(DATA_PROGRESS, "1");
                            agentContainData.add(pushMap);
                            Message agentMessage = Message.obtain();
                            agentMessage.what = 3;
                            agentMessage.obj = agentContainData;
                            adapter.setKey(finalKey);
                            handler.sendMessage(agentMessage);
                        }
                        // Runs contacts, then groups, then apps inside one call(). The contact and
                        // app queries are plain calls whose results are parsed in order; the group
                        // query reports through a callback that posts its own message.
                        EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                //联系人结果
                                if (Constants.search_contact) {
                                    JSONObject json_hrm = null;
                                    try {
                                        // Contact source: useLocalSearch, or missing sync data,
                                        // uses MessageUtils.getHrmResourceContainsDataFoeSearch
                                        // with the same arguments; sync data with useLocalSearch
                                        // false uses HrmUtil.getWeaverUserDataForSearch.
                                        if (useLocalSearch) {
                                            json_hrm = MessageUtils.getHrmResourceContainsDataFoeSearch(
                                                    MessageSearchActivity.this, finalKey, resend_type, 4, false, true
                                            );
                                        } else if (WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())) {
                                            json_hrm = HrmUtil.getInstance().getWeaverUserDataForSearch(MessageSearchActivity.this, finalKey, false);
                                        } else {
                                            json_hrm = MessageUtils.getHrmResourceContainsDataFoeSearch(
                                                    MessageSearchActivity.this, finalKey, resend_type, 4, false, true
                                            );
                                        }
                                        String errCode = MessageUtils.getDataFromJson(json_hrm, "errcode");
                                        // The response echoes its keyword; if that differs,
                                        // ignoring case, from the box text now, the result is
                                        // dropped and false is returned without posting, so a slow
                                        // reply for "wa" cannot replace results for "wan". This
                                        // return also ends call(), so groups and apps are not
                                        // searched in that run.
                                        String key = MessageUtils.getDataFromJson(json_hrm, "keyword");
                                        if (!key.equalsIgnoreCase(condition_text.getText().toString())) {
                                            return false;
                                        }
                                        // errcode "0" parses the user list; any other code is
                                        // treated as no results and posts the empty marker below.
                                        if ("0".equals(errCode)) {
                                            JSONArray array = MessageUtils.getArrDataFromJson(json_hrm, "userlist");
                                            int size = array.length();
                                            for (int i = 0; i < size; i++) {
                                                try {
                                                    JSONObject object = array.getJSONObject(i);
                                                    // The server id gets the "|" + ryudid suffix, e.g.
                                                    // "1001" becomes "1001|" plus ryudid, matching the
                                                    // form used for conversation lookups and chat
                                                    // targets.
                                                    String id = MessageUtils.getDataFromJson(object, "id") + "|" + ryudid;
                                                    String name = MessageUtils.getDataFromJson(object, "name");
                                                    String position = MessageUtils.getDataFromJson(object, "position");
                                                    String avatar = MessageUtils.getDataFromJson(object, "avatar");
                                                    String mobile = MessageUtils.getDataFromJson(object, "mobile");
                                                    String telphone = MessageUtils.getDataFromJson(object, "telephone");
                                                    String sub = MessageUtils.getDataFromJson(object, "sub");
                                                    String topLevelSubAndDept = MessageUtils.getTopLevelSubAndDept(object);
                                                    JSONObject jsonAvatar = null;
                                                    try {
                                                        // An avatar that is not JSON text throws here; the
                                                        // exception is printed and the raw string is kept as
                                                        // the media id.
                                                        jsonAvatar = new JSONObject(avatar);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    //头像不是json时，原值作为media_id保存
                                                    String media_id = avatar;
                                                    String _default = null;
                                                    String show_name = null;
                                                    String show_color = null;
                                                    // A JSON avatar replaces media_id with its own field
                                                    // and supplies default, show_name and show_color for
                                                    // the avatar fallbacks in
                                                    // setHrmResourceContainsViewClick; a plain-string
                                                    // avatar leaves those three null.
                                                    if (jsonAvatar != null) {
                                                        media_id = MessageUtils.getDataFromJson(jsonAvatar, "media_id");
                                                        _default = MessageUtils.getDataFromJson(jsonAvatar, "default");
                                                        show_name = MessageUtils.getDataFromJson(jsonAvatar, "show_name");
                                                        show_color = MessageUtils.getDataFromJson(jsonAvatar, "show_color");
                                                    }
                                                    JSONArray dept_array = MessageUtils.getArrDataFromJson(object, "deptlist");
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("id", id);
                                                    map.put("name", name);
                                                    map.put("position", position);
                                                    map.put("mobile", mobile);
                                                    map.put("telphone", telphone);
                                                    map.put("media_id", media_id);
                                                    map.put("default", _default);
                                                    map.put("show_name", show_name);
                                                    map.put("show_color", show_color);
                                                    map.put("topLevelSubAndDept", topLevelSubAndDept);
                                                    map.put("sub", sub);
                                                    // When main_base_user_id is set, row clicks use it
                                                    // instead of id, both for the blacklist check and as
                                                    // the chat target, with main_base_user_name as the
                                                    // title.
                                                    String main_base_user_name = ActivityUtil.getDataFromJson(object, "main_base_user_name");
                                                    String main_base_user_id = ActivityUtil.getDataFromJson(object, "main_base_user_id");
                                                    map.put("main_base_user_name", main_base_user_name);
                                                    map.put("main_base_user_id", main_base_user_id);
                                                    // Stored as the text "true" or "false"; the row
                                                    // click compares with "true", so only that value
                                                    // allows chatting or selecting.
                                                    boolean isCanSend = ActivityUtil.canSendMsg(object);
                                                    map.put("send", "" + isCanSend);
                                                    // The last department in the list is shown, e.g.
                                                    // ["HQ", "Sales", "East"] gives "East"; an empty or
                                                    // missing list leaves dept_name unset.
                                                    if (dept_array != null && dept_array.length() > 0) {
                                                        String dept_name = dept_array.getString(dept_array.length() - 1);
                                                        map.put("dept_name", dept_name);
                                                    }
                                                    // Pre-marks rows that already have a conversation;
                                                    // the row click later flips this flag to decide
                                                    // between adding and removing the selection.
                                                    if (RongContext.getInstance().getExistConversation(id) != null) {
                                                        map.put("isSelect", "1");
                                                    } else {
                                                        map.put("isSelect", "0");
                                                    }
                                                    HrmResourceData.add(map);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Results were appended after the spinner map, so when
                                            // a spinner was added it sits at index 0 and is
                                            // removed here. A list left empty gets the DATA_EMPETY
                                            // marker so the section shows its empty text instead
                                            // of vanishing.
                                            if (HrmResourceData.size() > 0 && HrmResourceData.get(0).containsKey(DATA_PROGRESS)) {
                                                HrmResourceData.remove(0);
                                            }
                                            if (HrmResourceData.size() == 0) {
                                                Map<String, String> emp = new HashMap<>();
                                                emp.put(DATA_EMPETY, "1");
                                                HrmResourceData.add(emp);
                                            }
                                            Message hrmMessage = Message.obtain();
                                            hrmMessage.what = 1;
                                            hrmMessage.obj = HrmResourceData;
                                            adapter.setKey(finalKey);
                                            handler.sendMessage(hrmMessage);
                                        } else {
                                            // A non-zero errcode settles the section the same way:
                                            // spinner out, empty marker in, list posted.
                                            if (HrmResourceData.size() > 0 && HrmResourceData.get(0).containsKey(DATA_PROGRESS)) {
                                                HrmResourceData.remove(0);
                                            }
                                            if (HrmResourceData.size() == 0) {
                                                Map<String, String> emp = new HashMap<>();
                                                emp.put(DATA_EMPETY, "1");
                                                HrmResourceData.add(emp);
                                            }
                                            Message hrmMessage = Message.obtain();
                                            hrmMessage.what = 1;
                                            hrmMessage.obj = HrmResourceData;
                                            adapter.setKey(finalKey);
                                            handler.sendMessage(hrmMessage);
                                        }
                                    } catch (Exception e) {
                                        // Even on failure the contact section is settled with the
                                        // empty marker, unless parsed rows exist, before the
                                        // exception is rethrown. The rethrow ends call(), so
                                        // groups and apps are not searched, and the error callback
                                        // shows a toast.
                                        e.printStackTrace();
                                        if (HrmResourceData.size() > 0 && HrmResourceData.get(0).containsKey(DATA_PROGRESS)) {
                                            HrmResourceData.remove(0);
                                        }
                                        if (HrmResourceData.size() == 0) {
                                            Map<String, String> emp = new HashMap<>();
                                            emp.put(DATA_EMPETY, "1");
                                            HrmResourceData.add(emp);
                                        }
                                        Message hrmMessage = Message.obtain();
                                        hrmMessage.what = 1;
                                        hrmMessage.obj = HrmResourceData;
                                        adapter.setKey(finalKey);
                                        handler.sendMessage(hrmMessage);
                                        throw e;
                                    }
                                }
                                //群聊结果
                                if (Constants.search_group) {
                                    // The group callback posts its own message with what 2. It
                                    // does not compare the keyword with the box text, so its
                                    // results are posted for the key it was given.
                                    MessageUtils.getGroupTitleContainsData(finalKey, 5, 1, new RongIMClient.ResultCallback() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            JSONObject json_group = (JSONObject) o;
                                            JSONArray array = MessageUtils.getArrDataFromJson(json_group, "allGroups");
                                            // totalCount is stored in every group map; the adapter
                                            // reads it from the first map for the section header,
                                            // e.g. "12" gives the group label plus "(12)".
                                            String totalCount = MessageUtils.getDataFromJson(json_group, "totalCount");
                                            for (int i = 0; i < array.length(); i++) {
                                                try {
                                                    JSONObject object = array.getJSONObject(i);
                                                    String groupContainMember = MessageUtils.getDataFromJson(object, "groupContainMember");
                                                    String groupIconUrl = MessageUtils.getDataFromJson(object, "groupIconUrl");
                                                    String groupId = MessageUtils.getDataFromJson(object, "groupId");
                                                    String groupMemberSize = MessageUtils.getDataFromJson(object, "groupMemberSize");
                                                    String groupName = MessageUtils.getDataFromJson(object, "groupName");
                                                    String secretGroupType = MessageUtils.getDataFromJson(object, "secretGroupType");
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("groupContainMember", groupContainMember);
                                                    map.put("groupIconUrl", groupIconUrl);
                                                    map.put("groupId", groupId);
                                                    map.put("groupMemberSize", groupMemberSize);
                                                    map.put("groupName", groupName);
                                                    map.put("totalCount", totalCount);
                                                    // A missing groupType falls back to "0" before
                                                    // PictureUrlUtil.setGroupTypeImg chooses the type
                                                    // icon from it.
                                                    map.put("groupType", object.optString("groupType", "0"));

                                                    map.put("secretGroupType", secretGroupType);
                                                    // Groups with an existing conversation start as
                                                    // selected, the same rule as contacts.
                                                    if (RongContext.getInstance().getExistConversation(groupId) != null) {
                                                        map.put("isSelect", "1");
                                                    } else {
                                                        map.put("isSelect", "0");
                                                    }
                                                    chatContainData.add(map);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Same settling as contacts: the spinner at index 0
                                            // goes, and an empty result becomes the DATA_EMPETY
                                            // marker.
                                            if (chatContainData.size() > 0 && chatContainData.get(0).containsKey(DATA_PROGRESS)) {
                                                chatContainData.remove(0);
                                            }
                                            if (chatContainData.size() == 0) {
                                                Map<String, String> emp = new HashMap<>();
                                                emp.put(DATA_EMPETY, "1");
                                                chatContainData.add(emp);
                                            }
                                            Message message = Message.obtain();
                                            message.what = 2;
                                            message.obj = chatContainData;
                                            adapter.setKey(finalKey);
                                            handler.sendMessage(message);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            // A failed group query still settles the section, so
                                            // the spinner does not stay; the user sees the empty
                                            // text.
                                            if (chatContainData.size() > 0 && chatContainData.get(0).containsKey(DATA_PROGRESS)) {
                                                chatContainData.remove(0);
                                            }
                                            if (chatContainData.size() == 0) {
                                                Map<String, String> emp = new HashMap<>();
                                                emp.put(DATA_EMPETY, "1");
                                                chatContainData.add(emp);
                                            }
                                            Message message = Message.obtain();
                                            message.what = 2;
                                            message.obj = chatContainData;
                                            adapter.setKey(finalKey);
                                            handler.sendMessage(message);
                                        }
                                    });
                                }

                              //应用
                              if (Constants.search_agent && !resend_type) {
                                  // The same MessageUtils call with its two flags swapped gives
                                  // app results. An exception here is printed and leaves
                                  // json_agent null, which the errcode check below then judges.
                                  JSONObject json_agent = null;
                                  try {
                                      json_agent = MessageUtils.getHrmResourceContainsDataFoeSearch(
                                              MessageSearchActivity.this, finalKey, resend_type, 4, true, false
                                      );
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                  }
                                  String errCode = MessageUtils.getDataFromJson(json_agent, "errcode");
                                  // Only a "0" response is checked against the box text; a stale
                                  // app response returns false without posting, leaving the
                                  // previous app post on screen.
                                  if ("0".equals(errCode)) {
                                      String key = MessageUtils.getDataFromJson(json_agent, "keyword");
                                      if (!key.equalsIgnoreCase(condition_text.getText().toString())) {
                                          return false;
                                      }
                                      // App maps carry the same id, name, position, avatar and
                                      // department fields as contacts, but no phone, "send" or
                                      // "isSelect" values, since app rows have no selection or
                                      // call buttons.
                                      JSONArray array = MessageUtils.getArrDataFromJson(json_agent, "userlist");
                                      int size = array.length();
                                      for (int i = 0; i < size; i++) {
                                          try {
                                              JSONObject object = array.getJSONObject(i);
                                              String id = MessageUtils.getDataFromJson(object, "id") + "|" + ryudid;
                                              String name = MessageUtils.getDataFromJson(object, "name");
                                              String position = MessageUtils.getDataFromJson(object, "position");
                                              String avatar = MessageUtils.getDataFromJson(object, "avatar");
                                              JSONObject jsonAvatar = null;
                                              try {
                                                  jsonAvatar = new JSONObject(avatar);
                                              } catch (JSONException e) {
                                                  e.printStackTrace();
                                              }
                                              //头像不是json时，原值作为media_id保存
                                              String media_id = avatar;
                                              String _default = null;
                                              String show_name = null;
                                              String show_color = null;
                                              if (jsonAvatar != null) {
                                                  media_id = MessageUtils.getDataFromJson(jsonAvatar, "media_id");
                                                  _default = MessageUtils.getDataFromJson(jsonAvatar, "default");
                                                  show_name = MessageUtils.getDataFromJson(jsonAvatar, "show_name");
                                                  show_color = MessageUtils.getDataFromJson(jsonAvatar, "show_color");
                                              }
                                              JSONArray dept_array = MessageUtils.getArrDataFromJson(object, "deptlist");
                                              Map<String, String> map = new HashMap<>();
                                              map.put("id", id);
                                              map.put("name", name);
                                              map.put("position", position);
                                              map.put("media_id", media_id);
                                              map.put("default", _default);
                                              map.put("show_name", show_name);
                                              map.put("show_color", show_color);
                                              String main_base_user_name = ActivityUtil.getDataFromJson(object, "main_base_user_name");
                                              String main_base_user_id = ActivityUtil.getDataFromJson(object, "main_base_user_id");
                                              map.put("main_base_user_name", main_base_user_name);
                                              map.put("main_base_user_id", main_base_user_id);
                                              if (dept_array != null && dept_array.length() > 0) {
                                                  String dept_name = dept_array.getString(dept_array.length() - 1);
                                                  map.put("dept_name", dept_name);
                                              }
                                              agentContainData.add(map);
                                          } catch (Exception e) {
                                              e.printStackTrace();
                                          }
                                      }
                                      // Same settling as contacts and groups: the spinner at index
                                      // 0 goes, and an empty result becomes the DATA_EMPETY
                                      // marker.
                                      if (agentContainData.size() > 0 && agentContainData.get(0).containsKey(DATA_PROGRESS)) {
                                          agentContainData.remove(0);
                                      }
                                      if (agentContainData.size() == 0) {
                                          Map<String, String> emp = new HashMap<>();
                                          emp.put(DATA_EMPETY, "1");
                                          agentContainData.add(emp);
                                      }
                                      Message agentMessage = Message.obtain();
                                      agentMessage.what = 3;
                                      agentMessage.obj = agentContainData;
                                      adapter.setKey(finalKey);
                                      handler.sendMessage(agentMessage);
                                  } else {
                                      // A non-zero app errcode settles the app section with the
                                      // empty marker.
                                      if (agentContainData.size() > 0 && agentContainData.get(0).containsKey(DATA_PROGRESS)) {
                                          agentContainData.remove(0);
                                      }
                                      if (agentContainData.size() == 0) {
                                          Map<String, String> emp = new HashMap<>();
                                          emp.put(DATA_EMPETY, "1");
                                          agentContainData.add(emp);
                                      }
                                      Message agentMessage = Message.obtain();
                                      agentMessage.what = 3;
                                      agentMessage.obj = agentContainData;
                                      adapter.setKey(finalKey);
                                      handler.sendMessage(agentMessage);
                                  }
                              }
                                return null;
                            }
                        }, new Callback<Boolean>() {
                            // Nothing to do on success, since every category already posted its
                            // own result to handler.
                            @Override
                            public void onCallback(Boolean aBoolean) {

                            }
                        }, new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception e) {
                                // On failure the screen-level empty view is hidden and
                                // ExceptionWorkAndToast turns the exception into a toast; the
                                // contact section was already settled before the rethrow.
                                rl_empty.setVisibility(View.GONE);
                                ExceptionWorkAndToast.ExceptionToast(MessageSearchActivity.this, e);
                            }
                        });
                    } else {
                        rl_empty.setVisibility(View.GONE);
                        ActivityUtil.DisplayToast(this, LanguageUtil.getText(this,"not_set_search_type"));
                    }
                }
            }
        }
    }

    /**
     * Wires the "more results" link of a section to MessageSearchMoreActivity. dataType is 3 for
     * contacts, 1 for groups and 4 for apps, as passed by the adapter; the section header text
     * becomes the title there.
     */
    private void setLookMoreClick(final TextView tv_tip, LinearLayout ll_more, final String keyword, final int dataType) {
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageSearchActivity.this, MessageSearchMoreActivity.class);
                intent.putExtra("dataType",dataType);
                intent.putExtra("key",keyword);
                try {
                    intent.putExtra("title_show",tv_tip.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The resend flag is passed on only when set, so the more screen selects into the
                // same RongContext selection.
                if(resend_type){
                    intent.putExtra(MessageSearchActivity.RESEND_TYPE,resend_type);
                }
                // AvoidOnResult delivers the result through an Observable instead of
                // onActivityResult. The first consumer runs on any return, whatever the result
                // code, so the bar and selection flags are refreshed even after a plain back
                // press.
                new AvoidOnResult((Activity) mContext).startForResult(intent)
                        .subscribe(new Consumer<ActivityResultInfo>() {
                            @Override
                            public void accept(ActivityResultInfo info) throws Exception {
                                updateBoottomView();
                                // Groups are re-marked from the resend selection: each map starts
                                // at "0" and becomes "1" when a selected conversation's target id
                                // equals its groupId.
                                if (dataType == 1) {
                                    if (chatContainData != null) {
                                        for (Map<String, String> map : chatContainData) {
                                            map.put("isSelect", "0");
                                            for(UIConversation uiConversation : RongContext.getInstance().getResendSelectCons()) {
                                                String targetId;
                                                targetId = uiConversation.getConversationTargetId();
                                                if (Objects.equals(map.get("groupId"), targetId)) {
                                                    map.put("isSelect", "1");
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                } else if (dataType == 3) {
                                    // Contacts compare only the user part of each target id, via
                                    // MessageUtils.getUseridFormTarget, so the "|" + ryudid suffix
                                    // does not stop a match. App sections, dataType 4, only get
                                    // the bar refresh and redraw.
                                    if (HrmResourceData != null) {
                                        for (Map<String, String> map : HrmResourceData) {
                                            map.put("isSelect", "0");
                                            String id = MessageUtils.getUseridFormTarget(map.get("id"));
                                            for(UIConversation uiConversation : RongContext.getInstance().getResendSelectCons()) {
                                                if (ObjectUtils.equals(id, MessageUtils.getUseridFormTarget(uiConversation.getConversationTargetId()))) {
                                                    map.put("isSelect","1");
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                }
                                // Redraw so the checkbox images and isSelect flags shown match the
                                // selection after returning.
                                adapter.notifyDataSetChanged();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.showErrorLog("setLookMoreClick","throwable");
                            }
                        });
            }
        });
    }

    /**
     * Ends the screen with result code 103 and the given Intent.
     */
    private void returnResendData(Intent intent) {
        setResult(103, intent);
        finish();
    }

    /**
     * Binds one group row: avatar, check image, highlighted title, member line, and a click that
     * either toggles the resend selection or opens the group chat, with an auth step for encrypted
     * groups.
     */
    private void setChatContainsViewClick(
            final ImageView im_check,
            RoundText head_text,
            AsyncImageView head,
            TextView title,
            TextView content,
            RelativeLayout content_layout,
            final Map<String, String> map,
            String search_key
    ) {
        final String groupId = map.get("groupId");
        head_text.setVisibility(View.GONE);
        head.setVisibility(View.VISIBLE);
        // The recycled row's avatar is reset to the group default first, so a row reused from
        // another group does not keep that group's image.
        head.setAvatar(null, R.drawable.rc_default_discussion_portrait);
        String groupIconUrl = map.get("groupIconUrl");
        try {
            // A group icon id becomes a media URL under the current service URL; without one, or
            // if building it throws, the default group portrait stays.
            if (StringUtil.isNotEmpty(groupIconUrl)) {
                String avatar_url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + groupIconUrl;
                head.setAvatar(avatar_url, R.drawable.rc_default_discussion_portrait);
            } else {
                head.setAvatar(null, R.drawable.rc_default_discussion_portrait);
            }
        } catch (Exception e) {
            e.printStackTrace();
            head.setAvatar(null, R.drawable.rc_default_discussion_portrait);
        }
        // The check image follows whether a conversation exists for the group, while the click
        // toggles based on the map's isSelect flag.
        if (RongContext.getInstance().getExistConversation(groupId) != null) {
            im_check.setImageResource(R.drawable.chat_item_select_on);
        } else {
            im_check.setImageResource(R.drawable.chat_item_select_off);
        }
        // Matches of the search key in the title are coloured blue by
        // MessageUtils.matcherSearchTitle.
        int browser_search_key = getResources().getColor(R.color.blue);
        title.setText(MessageUtils.matcherSearchTitle(browser_search_key, map.get("groupName"), search_key));
        String groupContainMember = map.get("groupContainMember");
        content.setVisibility(View.VISIBLE);
        content.setMaxLines(1);
        // With matching members the line reads the search_contain label, ":", the members, "等",
        // the group size and the person label, e.g. members "Li" in a group of 8 gives label +
        // ":Li等8" + person label, with the key highlighted. Without members it shows the size
        // only, after a full-width colon.
        if (StringUtil.isNotEmpty(groupContainMember)) {
            content.setText(MessageUtils.matcherSearchTitle(browser_search_key, LanguageUtil.getText(this,"search_contain") + ":" +
                    groupContainMember + "等" + map.get("groupMemberSize") + LanguageUtil.getText(this,"person1") + "", search_key));
        } else {
            content.setText(LanguageUtil.getText(this,"search_contain") + "：" + map.get("groupMemberSize") + LanguageUtil.getText(this,"person1") + "");
        }
        content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In resend mode a DISCUSSION conversation carrying the group id, name and secret
                // type is built and added to or removed from RongContext's selection; the bottom
                // bar is then recounted.
                if (resend_type) {
                    Conversation con = new Conversation();
                    con.setConversationType(Conversation.ConversationType.DISCUSSION);
                    con.setTargetId(map.get("groupId"));
                    con.setConversationTitle(map.get("groupName"));
                    con.setEncrptyType(map.get("secretGroupType"));
                    UIConversation uiConv = UIConversation.obtain(con, false);
                    // isSelect "0" means not yet selected, so the click adds the conversation and
                    // marks the map "1"; any other value removes it and marks "0".
                    if ("0".equals(map.get("isSelect"))) {
                        map.put("isSelect","1");
                        im_check.setImageResource(R.drawable.chat_item_select_on);
                        uiConv.setSelect(true);
                        RongContext.getInstance().addUICon(uiConv);
                    } else {
                        map.put("isSelect","0");
                        im_check.setImageResource(R.drawable.chat_item_select_off);
                        uiConv.setSelect(false);
                        RongContext.getInstance().removeUICon(uiConv);
                    }
                    updateBoottomView();
                } else {
                    // Outside resend mode, chatting needs the create_chat permission; without it a
                    // toast is shown and nothing opens.
                    if (!Constants.create_chat) {
                        Toast.makeText(mContext, LanguageUtil.getText(mContext,"no_chat_perssion"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 判断加密讨论组的权限
                    if ("2".equals(map.get("secretGroupType"))) {
                        // Secret type "2" groups need web authorization first. The chat opens only
                        // when the callback reports true, and the group name is kept for a later
                        // onActivityResult with code 506.
                        clickItem_groupName = null;
                        MessageUtils.requestGroupEncrptyAuthWeb(MessageSearchActivity.this, groupId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                if (aBoolean) {
                                    RongIM.getInstance().startDiscussionChat(MessageSearchActivity.this, groupId, map.get("groupName"));
                                }
                                clickItem_groupName = map.get("groupName");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    } else {
                        // Groups of any other secret type open their discussion chat straight
                        // away.
                        RongIM.getInstance().startDiscussionChat(MessageSearchActivity.this, groupId, map.get("groupName"));
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 506 is the encrypted-group auth result; the chat opens with the target id from the
        // result and the group name kept in clickItem_groupName.
        if (requestCode == 506) {
            String ryAccountId = null;
            // Only the first entry's value of AUTH_USER_CACHE is taken; it is used only to check
            // that some authorized account exists.
            for (Map.Entry<String, String> entry : WeaverApplication.application.AUTH_USER_CACHE.entrySet()) {
                ryAccountId = entry.getValue();
                break;
            }
            String targetId = data != null ? data.getStringExtra("encrpty_targetId") : null;
            // Both the account and the target id must be non-empty, so a result without data, or
            // with no "encrpty_targetId" extra, opens nothing.
            if (StringUtil.isNotEmpty(ryAccountId) && StringUtil.isNotEmpty(targetId)) {
                RongIM.getInstance().startDiscussionChat(MessageSearchActivity.this, targetId, clickItem_groupName);
            }
        }
    }

    /**
     * Binds one contact row: avatar, highlighted name, subtitle, card and phone buttons, check
     * image, and a click that either toggles the resend selection or opens a chat after checks.
     */
    private void setHrmResourceContainsViewClick(final ImageView im_check,
                                                 final ImageView iv_card,
                                                 final ImageView iv_phone,
                                                 AsyncImageView head,
                                                 RelativeLayout content_layout,
                                                 TextView user_name,
                                                 TextView content,
                                                 final Map<String, String> map,
                                                 String search_key,
                                                 RoundText head_text
    ) {
        final String id = map.get("id");
        String media_id = map.get("media_id");
        String _default = map.get("default");
        // Avatar order: a media id gives a media URL under the current service URL, a default path
        // is joined onto getServerAddressNoEmp, and with neither the RoundText badge shows
        // show_name in show_color.
        if (StringUtil.isNotEmpty(media_id)) {
            head.setVisibility(View.VISIBLE);
            head_text.setVisibility(View.GONE);
            String avatar_url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id;
            head.setAvatar(avatar_url, R.drawable.rc_default_portrait);
        } else {
            head.setVisibility(View.GONE);
            head_text.setVisibility(View.VISIBLE);
            if(StringUtil.isNotEmpty(_default)){
                String defaultUrl = WeaverApplication.application.getServerAddressNoEmp() + _default;
                head.setVisibility(View.VISIBLE);
                head_text.setVisibility(View.GONE);
                head.setAvatar(defaultUrl, R.drawable.rc_default_portrait);
            }else{
                head.setVisibility(View.GONE);
                head_text.setVisibility(View.VISIBLE);
                String show_color = map.get("show_color");
                head_text.setText(map.get("show_name"));
                head_text.setBackgroundColor(show_color);
            }
        }
        int browser_search_key = getResources().getColor(R.color.blue);
        user_name.setText(MessageUtils.matcherSearchTitle(browser_search_key, map.get("name"), search_key));
        content.setVisibility(View.VISIBLE);
        // Two subtitle lines are allowed when show_sub_when_search is on, otherwise one.
        if (WeaverApplication.config != null && WeaverApplication.config.show_sub_when_search) {
            content.setMaxLines(2);
        } else {
            content.setMaxLines(1);
        }
        // The subtitle comes from MessageUtils.getUserItemSubTitleInSearch using sub, department,
        // position and top-level text; an empty result hides the line and clears stale text from a
        // recycled row.
        String user_title_sub = MessageUtils.getUserItemSubTitleInSearch(map.get("sub"), map.get("dept_name"), map.get("position"), map.get("topLevelSubAndDept"));
        if (StringUtil.isNotEmpty(user_title_sub)) {
            content.setVisibility(View.VISIBLE);
            content.setText(user_title_sub);
        } else {
            content.setVisibility(View.GONE);
            content.setText(null);
        }
        // Ids starting "a_" or "s_", which includes the file assistant id, get no person card
        // button.
        if (id.startsWith("a_") || id.startsWith("s_")) {
            iv_card.setVisibility(View.GONE);
        } else {
            iv_card.setVisibility(View.VISIBLE);
            iv_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonNode personNode = new PersonNode();
                    personNode.id = map.get("id");
                    WeaverUtil.openPersonCard(MessageSearchActivity.this, WeaverApplication.application.getServerAddress(), personNode);
                }
            });
        }
        // The phone button shows when either a mobile or a landline number exists, and never for
        // "a_" or "s_" ids; the click offers both numbers.
        final String mobile = map.get("mobile");
        final String telphone = map.get("telphone");
        if(id.startsWith("a_") || id.startsWith("s_")){
            iv_phone.setVisibility(View.GONE);
        }else if (StringUtil.isNotEmpty(mobile) || StringUtil.isNotEmpty(telphone)) {
            iv_phone.setVisibility(View.VISIBLE);
            iv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageUtils.showMobileOrLineCallMethod(MessageSearchActivity.this, map.get("name"), mobile, telphone);
                }
            });
        } else {
            iv_phone.setVisibility(View.GONE);
        }

        // The check image follows whether a conversation already exists for this id.
        if (RongContext.getInstance().getExistConversation(id) != null) {
            im_check.setImageResource(R.drawable.chat_item_select_on);
        } else {
            im_check.setImageResource(R.drawable.chat_item_select_off);
        }
        content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing "send" value counts as false, so the row then only shows the
                // single_chat_limit toast.
                boolean isCanSend = "true".equals(map.get("send"));
                if (!isCanSend) {
                    Toast.makeText(MessageSearchActivity.this, LanguageUtil.getText(MessageSearchActivity.this,"single_chat_limit"), Toast.LENGTH_SHORT).show();
                    return;
                }
                PersonNode personNode = new PersonNode();
                personNode.id = map.get("id");
                // In resend mode the blacklist check runs on main_base_user_id when set, otherwise
                // on the row id, and selection proceeds only when the callback reports true.
                if (resend_type) {
                    String main_base_user_id = map.get("main_base_user_id");
                    CommonRequest.getUserIsInBlackList(MessageSearchActivity.this,
                            TextUtils.isEmpty(main_base_user_id) ? personNode.id : main_base_user_id,
                            new CommonRequestCallback<Boolean, Throwable>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            if (!aBoolean) {
                                return;
                            }
                            String name_ = map.get("name");
                            String targetId = personNode.id;
                            // The conversation uses main_base_user_id and main_base_user_name when
                            // present, falling back to the row id and name.
                            String title = StringUtil.isNotEmpty(map.get("main_base_user_name")) ? map.get("main_base_user_name") : name_;
                            if (!TextUtils.isEmpty(main_base_user_id)) {
                                targetId = main_base_user_id;
                            }
                            Conversation con = new Conversation();
                            con.setConversationType(Conversation.ConversationType.PRIVATE);
                            con.setTargetId(targetId);
                            con.setConversationTitle(title);
                            UIConversation uiConv = UIConversation.obtain(con, false);
                            // isSelect "0" adds the PRIVATE conversation to the selection and
                            // marks "1"; any other value removes it and marks "0". The bottom bar
                            // is then recounted.
                            if ("0".equals(map.get("isSelect"))) {
                                map.put("isSelect", "1");
                                im_check.setImageResource(R.drawable.chat_item_select_on);
                                uiConv.setSelect(true);
                                RongContext.getInstance().addUICon(uiConv);
                            } else {
                                map.put("isSelect", "0");
                                im_check.setImageResource(R.drawable.chat_item_select_off);
                                uiConv.setSelect(false);
                                RongContext.getInstance().removeUICon(uiConv);
                            }
                            updateBoottomView();
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            ToastUtils.showShort(throwable.getMessage());
                        }
                    });
                } else {
                    // Outside resend mode, with messaging enabled, the row opens a chat after the
                    // create_chat and blacklist checks; with messaging off it opens the person
                    // card instead.
                    if (WeaverApplication.application.configInfo.enable_msg) {
                        if (!Constants.create_chat) {
                            Toast.makeText(mContext, LanguageUtil.getText(mContext,"no_chat_perssion"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String main_base_user_id = map.get("main_base_user_id");
                        CommonRequest.getUserIsInBlackList(MessageSearchActivity.this,
                                TextUtils.isEmpty(main_base_user_id) ? personNode.id : main_base_user_id,
                                new CommonRequestCallback<Boolean, Throwable>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                if (!aBoolean) {
                                    return;
                                }
                                // Without a main base user the chat opens on the row id and the
                                // person is added to recent contacts in a background task whose
                                // callbacks do nothing; with one, the chat opens on the main id
                                // and no recent entry is written.
                                if (StringUtil.isEmpty(main_base_user_id)) {
                                    ActivityUtil.openMessage(MessageSearchActivity.this, personNode.id, map.get("name"), null);
                                    EMobileTask.doAsync(mContext, null, null, new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() {
                                            HrmUtil.getInstance().insertIntoRecent(personNode);
                                            return true;
                                        }
                                    }, new Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean aBoolean) {
                                        }
                                    }, new Callback<Exception>() {
                                        @Override
                                        public void onCallback(Exception e) {
                                        }
                                    });
                                } else {
                                    ActivityUtil.openMessage(MessageSearchActivity.this, main_base_user_id, map.get("main_base_user_name"), null);
                                }
                            }

                            @Override
                            public void onFail(Throwable throwable) {
                                ToastUtils.showShort(throwable.getMessage());
                            }
                        });
                    } else {
                        WeaverUtil.openPersonCard(MessageSearchActivity.this, WeaverApplication.application.getServerAddress(), personNode);
                    }
                }
            }
        });
    }

    /**
     * Binds one app row the same way as a contact, but with the loading image as avatar
     * placeholder, a department and position line, and a click with no send, blacklist or
     * selection step.
     */
    private void setAgentContainsViewClick(AsyncImageView head,
                                           RelativeLayout content_layout,
                                           TextView user_name,
                                           TextView content,
                                           final Map<String, String> map,
                                           String search_key,
                                           RoundText head_text
    ) {
        String media_id = map.get("media_id");
        String _default = map.get("default");
        if (StringUtil.isNotEmpty(media_id)) {
            head.setVisibility(View.VISIBLE);
            head_text.setVisibility(View.GONE);
            String avatar_url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id;
            head.setAvatar(avatar_url, R.drawable.widget_dface_loading);
        } else {
            head.setVisibility(View.GONE);
            head_text.setVisibility(View.VISIBLE);
            if(StringUtil.isNotEmpty(_default)){
                String defaultUrl = WeaverApplication.application.getServerAddressNoEmp() + _default;
                head.setVisibility(View.VISIBLE);
                head_text.setVisibility(View.GONE);
                head.setAvatar(defaultUrl, R.drawable.widget_dface_loading);
            }else{
                head.setVisibility(View.GONE);
                head_text.setVisibility(View.VISIBLE);
                String show_color = map.get("show_color");
                head_text.setText(map.get("show_name"));
                head_text.setBackgroundColor(show_color);
            }
        }
        int browser_search_key = getResources().getColor(R.color.blue);
        user_name.setText(MessageUtils.matcherSearchTitle(browser_search_key, map.get("name"), search_key));
        content.setVisibility(View.VISIBLE);
        content.setMaxLines(1);
        String dept_name = map.get("dept_name");
        String position = map.get("position");
        String dept_position_title = "";
        // Department and position join as "dept | position", e.g. "Sales | Manager"; with only one
        // of them that one is shown, and with neither the line is hidden.
        if (StringUtil.isNotEmpty(dept_name) && StringUtil.isNotEmpty(position)) {
            dept_position_title = dept_name + " | " + position;
        } else if (StringUtil.isNotEmpty(dept_name)) {
            dept_position_title = dept_name;
        } else {
            dept_position_title = position;
        }
        if (StringUtil.isNotEmpty(dept_position_title)) {
            content.setVisibility(View.VISIBLE);
            content.setText(dept_position_title);
        } else {
            content.setVisibility(View.GONE);
            content.setText(null);
        }

        content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonNode personNode = new PersonNode();
                personNode.id = map.get("id");
                // With messaging on and create_chat allowed, the chat opens on main_base_user_id
                // and its name when set, otherwise on the row id and name; with messaging off the
                // person card opens.
                if (WeaverApplication.application.configInfo.enable_msg) {
                    if (!Constants.create_chat) {
                        Toast.makeText(mContext, LanguageUtil.getText(mContext,"no_chat_perssion"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String main_base_user_id = map.get("main_base_user_id");
                    if (StringUtil.isEmpty(main_base_user_id)) {
                        ActivityUtil.openMessage(MessageSearchActivity.this, personNode.id, map.get("name"), null);
                    } else {
                        ActivityUtil.openMessage(MessageSearchActivity.this, main_base_user_id, map.get("main_base_user_name"), null);
                    }
                } else {
                    WeaverUtil.openPersonCard(MessageSearchActivity.this, WeaverApplication.application.getServerAddress(), personNode);
                }
            }
        });
    }

    /**
     * Trimmed box text, used for titles, H5 searches and entry titles; the stale-result checks in
     * the background task compare with the untrimmed text instead.
     */
    private String getConditionText() {
        return condition_text.getText().toString().trim();
    }

    /**
     * Draws one list row per non-empty category, each row a section with a header and up to three
     * items. Sections come in the fixed order contacts, groups, apps, skipping empty categories;
     * marker maps in a one-item list turn the section into a spinner or empty text.
     */
    private class SearchAdapter extends BaseAdapter {
        /**
         * Key used to highlight matches and passed to the more-results screen; set before each
         * post to handler.
         */
        private String keyWord;

        @Override
        public int getCount() {
            // The count is the number of non-empty category lists, so 0 to 3. For example apps 0,
            // groups 2, contacts 5 gives 2; a list holding only a marker map still counts.
            int size_agent = agentContainData.size();
            int size_chat = chatContainData.size();
            int size_hrm = HrmResourceData.size();
            if(size_agent>0 && size_chat>0 && size_hrm>0){
                return 3;
            }else if(size_agent == 0 && size_chat == 0 && size_hrm == 0){
                return 0;
            }else if((size_agent == 0 && size_chat == 0)
                    || (size_agent == 0 && size_hrm == 0)
                    || (size_chat == 0 && size_hrm == 0)){
                return 1;
            }
            return 2;
        }

        @Override
        public Object getItem(int position) {
            // Sections are drawn from the three field lists by position, so no item object is
            // needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setKey(String keyWord) {
            this.keyWord = keyWord;
        }

        /**
         * Chooses the row's category from position and the list sizes, fills its three item slots,
         * then adds the entries to the last row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Row views are cached in a ViewHolder tag; since rows are recycled, every branch sets
            // the visibility of each slot it uses instead of relying on layout defaults.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MessageSearchActivity.this, R.layout.new_msg_search, null);
                holder.async_icon1 = (AsyncImageView) convertView.findViewById(R.id.async_icon1);
                holder.async_icon2 = (AsyncImageView) convertView.findViewById(R.id.async_icon2);
                holder.async_icon3 = (AsyncImageView) convertView.findViewById(R.id.async_icon3);

                holder.head_text1 = (RoundText) convertView.findViewById(R.id.head_text1);
                holder.head_text2 = (RoundText) convertView.findViewById(R.id.head_text2);
                holder.head_text3 = (RoundText) convertView.findViewById(R.id.head_text3);

                holder.rl_search_content1 = (RelativeLayout) convertView.findViewById(R.id.rl_search_content1);
                holder.rl_search_content2 = (RelativeLayout) convertView.findViewById(R.id.rl_search_content2);
                holder.rl_search_content3 = (RelativeLayout) convertView.findViewById(R.id.rl_search_content3);
                holder.tv_content1 = (TextView) convertView.findViewById(R.id.tv_content1);
                holder.tv_content2 = (TextView) convertView.findViewById(R.id.tv_content2);
                holder.tv_content3 = (TextView) convertView.findViewById(R.id.tv_content3);
                holder.ll_more = (LinearLayout) convertView.findViewById(R.id.ll_more);
                holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
                holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
                holder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                holder.tv_title2 = (TextView) convertView.findViewById(R.id.tv_title2);
                holder.tv_title3 = (TextView) convertView.findViewById(R.id.tv_title3);
                holder.view_big_line = convertView.findViewById(R.id.view_big_line);
                holder.view_smale_line = convertView.findViewById(R.id.view_smale_line);
                holder.view_smale_line1 = convertView.findViewById(R.id.view_smale_line1);
                holder.view_smale_line2 = convertView.findViewById(R.id.view_smale_line2);
                holder.view_smale_line3 = convertView.findViewById(R.id.view_smale_line3);

                holder.ll_user_content1 = (LinearLayout) convertView.findViewById(R.id.ll_user_content1);
                holder.ll_user_content2 = (LinearLayout) convertView.findViewById(R.id.ll_user_content2);
                holder.ll_user_content3 = (LinearLayout) convertView.findViewById(R.id.ll_user_content3);
                holder.iv_card1 = (ImageView) convertView.findViewById(R.id.iv_card1);
                holder.iv_card2 = (ImageView) convertView.findViewById(R.id.iv_card2);
                holder.iv_card3 = (ImageView) convertView.findViewById(R.id.iv_card3);
                holder.iv_mobile1 = (ImageView) convertView.findViewById(R.id.iv_mobile1);
                holder.iv_mobile2 = (ImageView) convertView.findViewById(R.id.iv_mobile2);
                holder.iv_mobile3 = (ImageView) convertView.findViewById(R.id.iv_mobile3);
                holder.img_group_type_1 = convertView.findViewById(R.id.img_group_type_1);
                holder.img_group_type_2 = convertView.findViewById(R.id.img_group_type_2);
                holder.img_group_type_3 = convertView.findViewById(R.id.img_group_type_3);
                holder.group_encrpty_icon1 = convertView.findViewById(R.id.group_encrpty_icon1);
                holder.group_encrpty_icon2 = convertView.findViewById(R.id.group_encrpty_icon2);
                holder.group_encrpty_icon3 = convertView.findViewById(R.id.group_encrpty_icon3);
                holder.im_check1 = convertView.findViewById(R.id.im_check1);
                holder.im_check2 = convertView.findViewById(R.id.im_check2);
                holder.im_check3 = convertView.findViewById(R.id.im_check3);
                holder.micro_search_parent_item = convertView.findViewById(R.id.micro_search_parent_item);
                holder.rl_empty = convertView.findViewById(R.id.rl_empty);
                holder.tv_empty = convertView.findViewById(R.id.tv_empty);
                holder.progress = convertView.findViewById(R.id.progress);
                holder.ll_all_content = convertView.findViewById(R.id.ll_all_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //最外层view内容处理完毕

            if (this.getCount() == 1) {
                // The thick divider separates sections: hidden with one row, shown under row 0
                // with two rows, and under rows 0 and 1 with three.
                holder.view_big_line.setVisibility(View.GONE);
            } else if (this.getCount() == 2) {
                if (position == 0) {
                    holder.view_big_line.setVisibility(View.VISIBLE);
                } else {
                    holder.view_big_line.setVisibility(View.GONE);
                }
            } else if (this.getCount() == 3) {
                if (position == 0 || position == 1) {
                    holder.view_big_line.setVisibility(View.VISIBLE);
                } else {
                    holder.view_big_line.setVisibility(View.GONE);
                }
            }

            //第一项优先显示人员，其次群聊、应用
            if (position == 0) {
                // Row 0 shows contacts when there are any, otherwise groups, otherwise apps.
                if(HrmResourceData.size() > 0){
                    holder.tv_tip.setText(LanguageUtil.getText(MessageSearchActivity.this,"contact"));
                    holder.img_group_type_1.setVisibility(View.GONE);
                    holder.img_group_type_2.setVisibility(View.GONE);
                    holder.img_group_type_3.setVisibility(View.GONE);
                    holder.ll_user_content1.setVisibility(View.VISIBLE);
                    holder.ll_user_content2.setVisibility(View.VISIBLE);
                    holder.ll_user_content3.setVisibility(View.VISIBLE);
                    // Three or more contacts fill all three slots; a more link appears only above
                    // three, e.g. 5 contacts show 3 rows and the link with dataType 3.
                    if(HrmResourceData.size()>=3){
                        holder.rl_empty.setVisibility(View.GONE);
                        holder.ll_all_content.setVisibility(View.VISIBLE);
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.VISIBLE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line2.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.VISIBLE);
                        Map<String, String> item1 = HrmResourceData.get(0);
                        Map<String, String> item2 = HrmResourceData.get(1);
                        Map<String, String> item3 = HrmResourceData.get(2);
                        if(HrmResourceData.size() == 3){
                            holder.ll_more.setVisibility(View.GONE);
                        }else{
                            holder.ll_more.setVisibility(View.VISIBLE);
                            holder.tv_more.setText(LanguageUtil.getText(MessageSearchActivity.this,"see_more_search_result"));
                            // The more link carries dataType 3 so the more screen searches
                            // contacts and setLookMoreClick re-marks HrmResourceData on return.
                            setLookMoreClick(holder.tv_tip, holder.ll_more, keyWord, 3);
                        }
                        setHrmResourceContainsViewClick(
                                holder.im_check1,
                                holder.iv_card1,
                                holder.iv_mobile1,
                                holder.async_icon1,
                                holder.rl_search_content1,
                                holder.tv_title1,
                                holder.tv_content1,
                                item1,
                                keyWord,
                                holder.head_text1
                        );
                        setHrmResourceContainsViewClick(
                                holder.im_check2,
                                holder.iv_card2,
                                holder.iv_mobile2,
                                holder.async_icon2,
                                holder.rl_search_content2,
                                holder.tv_title2,
                                holder.tv_content2,
                                item2,
                                keyWord,
                                holder.head_text2
                        );
                        setHrmResourceContainsViewClick(
                                holder.im_check3,
                                holder.iv_card3,
                                holder.iv_mobile3,
                                holder.async_icon3,
                                holder.rl_search_content3,
                                holder.tv_title3,
                                holder.tv_content3,
                                item3,
                                keyWord,
                                holder.head_text3
                        );
                        // Checkboxes show only in resend mode; their images were already set in
                        // setHrmResourceContainsViewClick.
                        if (resend_type) {
                            holder.im_check1.setVisibility(View.VISIBLE);
                            holder.im_check2.setVisibility(View.VISIBLE);
                            holder.im_check3.setVisibility(View.VISIBLE);
                        } else {
                            holder.im_check1.setVisibility(View.GONE);
                            holder.im_check2.setVisibility(View.GONE);
                            holder.im_check3.setVisibility(View.GONE);
                        }
                    }else if(HrmResourceData.size()==1){
                        // A single-map list may be a marker: DATA_EMPETY shows the empty text,
                        // DATA_PROGRESS the spinner, anything else a single item with no divider
                        // or more link.
                        holder.rl_empty.setVisibility(View.GONE);
                        holder.ll_all_content.setVisibility(View.VISIBLE);
                        Map<String, String> item1 = HrmResourceData.get(0);
                        if(item1.containsKey(DATA_EMPETY)){
                            holder.rl_empty.setVisibility(View.VISIBLE);
                            holder.ll_all_content.setVisibility(View.GONE);
                            holder.rl_empty.setVisibility(View.VISIBLE);
                            holder.ll_all_content.setVisibility(View.GONE);
                            holder.tv_empty.setVisibility(View.VISIBLE);
                            holder.progress.setVisibility(View.GONE);
                        }else if(item1.containsKey(DATA_PROGRESS)){
                            holder.rl_empty.setVisibility(View.VISIBLE);
                            holder.ll_all_content.setVisibility(View.GONE);
                            holder.rl_empty.setVisibility(View.VISIBLE);
                            holder.ll_all_content.setVisibility(View.GONE);
                            holder.tv_empty.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.VISIBLE);
                        }else{
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.GONE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.GONE);
                            setHrmResourceContainsViewClick(
                                    holder.im_check1,
                                    holder.iv_card1,
                                    holder.iv_mobile1,
                                    holder.async_icon1,
                                    holder.rl_search_content1,
                                    holder.tv_title1,
                                    holder.tv_content1,
                                    item1,
                                    keyWord,
                                    holder.head_text1
                            );
                            if (resend_type) {
                                holder.im_check1.setVisibility(View.VISIBLE);
                            } else {
                                holder.im_check1.setVisibility(View.GONE);
                            }
                        }
                    }else if(HrmResourceData.size()==2){
                        // Two contacts fill the first two slots; the third slot and the more link
                        // are hidden.
                        holder.rl_empty.setVisibility(View.GONE);
                        holder.ll_all_content.setVisibility(View.VISIBLE);
                        Map<String, String> item1 = HrmResourceData.get(0);
                        Map<String, String> item2 = HrmResourceData.get(1);
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.GONE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.GONE);
                        holder.ll_more.setVisibility(View.GONE);
                        holder.view_smale_line2.setVisibility(View.GONE);
                        setHrmResourceContainsViewClick(
                                holder.im_check1,
                                holder.iv_card1,
                                holder.iv_mobile1,
                                holder.async_icon1,
                                holder.rl_search_content1,
                                holder.tv_title1,
                                holder.tv_content1,
                                item1,
                                keyWord,
                                holder.head_text1
                        );
                        setHrmResourceContainsViewClick(
                                holder.im_check2,
                                holder.iv_card2,
                                holder.iv_mobile2,
                                holder.async_icon2,
                                holder.rl_search_content2,
                                holder.tv_title2,
                                holder.tv_content2,
                                item2,
                                keyWord,
                                holder.head_text2
                        );
                        if (resend_type) {
                            holder.im_check1.setVisibility(View.VISIBLE);
                            holder.im_check2.setVisibility(View.VISIBLE);
                        } else {
                            holder.im_check1.setVisibility(View.GONE);
                            holder.im_check2.setVisibility(View.GONE);
                        }
                    }
                } else {
                    //无人员结果，看是否有应用或是群来隐藏
                    holder.ll_user_content1.setVisibility(View.GONE);
                    // With no contacts, row 0 hides the contact-only button rows and falls through
                    // to groups, then apps.
                    holder.ll_user_content2.setVisibility(View.GONE);
                    holder.ll_user_content3.setVisibility(View.GONE);
                    if(chatContainData.size() > 0){
                        // The group header appends the total count in brackets when the first map
                        // has one, e.g. "12" gives the group label plus "(12)"; marker maps have
                        // no count, so the label stays plain.
                        holder.tv_tip.setText(LanguageUtil.getText(MessageSearchActivity.this,"group") + (!StringUtil.isEmpty(chatContainData.get(0).get("totalCount"))?"("+chatContainData.get(0).get("totalCount")+")":""));
                        holder.img_group_type_1.setVisibility(View.VISIBLE);
                        holder.img_group_type_2.setVisibility(View.GONE);
                        holder.img_group_type_3.setVisibility(View.GONE);
                        if(chatContainData.size() >= 3){
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.VISIBLE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line2.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.VISIBLE);
                            Map<String, String> item1 = chatContainData.get(0);
                            Map<String, String> item2 = chatContainData.get(1);
                            Map<String, String> item3 = chatContainData.get(2);
                            // Exactly three groups hide the more link; more than three show it
                            // with dataType 1.
                            if(chatContainData.size() == 3){
                                holder.ll_more.setVisibility(View.GONE);
                            }else{
                                holder.ll_more.setVisibility(View.VISIBLE);
                                holder.tv_more.setText(LanguageUtil.getText(MessageSearchActivity.this,"see_more_search_result"));
                                setLookMoreClick(holder.tv_tip, holder.ll_more, keyWord, 1);
                            }
                            setChatContainsViewClick(
                                    holder.im_check1,
                                    holder.head_text1,
                                    holder.async_icon1,
                                    holder.tv_title1,
                                    holder.tv_content1,
                                    holder.rl_search_content1,
                                    item1,
                                    keyWord
                            );
                            setChatContainsViewClick(
                                    holder.im_check2,
                                    holder.head_text2,
                                    holder.async_icon2,
                                    holder.tv_title2,
                                    holder.tv_content2,
                                    holder.rl_search_content2,
                                    item2,
                                    keyWord
                            );
                            setChatContainsViewClick(
                                    holder.im_check3,
                                    holder.head_text3,
                                    holder.async_icon3,
                                    holder.tv_title3,
                                    holder.tv_content3,
                                    holder.rl_search_content3,
                                    item3,
                                    keyWord
                            );
                            // Group type and encryption icons are set per slot from groupType and
                            // secretGroupType; errors here are printed so the rest of the row
                            // still shows.
                            try {
                                String groupType1 = item1.get("groupType");
                                String groupType2 = item2.get("groupType");
                                String groupType3 = item3.get("groupType");
                                String encryptType1 = item1.get("secretGroupType");
                                String encryptType2 = item2.get("secretGroupType");
                                String encryptType3 = item3.get("secretGroupType");
                                PictureUrlUtil.setGroupTypeImg(holder.img_group_type_1, holder.group_encrpty_icon1, groupType1, encryptType1);
                                PictureUrlUtil.setGroupTypeImg(holder.img_group_type_2, holder.group_encrpty_icon2, groupType2, encryptType2);
                                PictureUrlUtil.setGroupTypeImg(holder.img_group_type_3, holder.group_encrpty_icon3, groupType3, encryptType3);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (resend_type) {
                                holder.im_check1.setVisibility(View.VISIBLE);
                                holder.im_check2.setVisibility(View.VISIBLE);
                                holder.im_check3.setVisibility(View.VISIBLE);
                            } else {
                                holder.im_check1.setVisibility(View.GONE);
                                holder.im_check2.setVisibility(View.GONE);
                                holder.im_check3.setVisibility(View.GONE);
                            }
                        }else if(chatContainData.size() == 1){
                            // Same marker handling as contacts, with the group binder and type
                            // icon for a single real group.
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            Map<String, String> item1 = chatContainData.get(0);
                            if(item1.containsKey(DATA_EMPETY)){
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.tv_empty.setVisibility(View.VISIBLE);
                                holder.progress.setVisibility(View.GONE);
                            }else if(item1.containsKey(DATA_PROGRESS)){
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.tv_empty.setVisibility(View.GONE);
                                holder.progress.setVisibility(View.VISIBLE);
                            }else{
                                holder.rl_empty.setVisibility(View.GONE);
                                holder.ll_all_content.setVisibility(View.VISIBLE);
                                holder.rl_empty.setVisibility(View.GONE);
                                holder.ll_all_content.setVisibility(View.VISIBLE);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.GONE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.GONE);
                                setChatContainsViewClick(
                                        holder.im_check1,
                                        holder.head_text1,
                                        holder.async_icon1,
                                        holder.tv_title1,
                                        holder.tv_content1,
                                        holder.rl_search_content1,
                                        item1,
                                        keyWord
                                );
                                try {
                                    String groupType1 = item1.get("groupType");
                                    String encryptType1 = item1.get("secretGroupType");
                                    PictureUrlUtil.setGroupTypeImg(holder.img_group_type_1, holder.group_encrpty_icon1, groupType1, encryptType1);
                                    if (resend_type) {
                                        holder.im_check1.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.im_check1.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else if(chatContainData.size() == 2){
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            Map<String, String> item1 = chatContainData.get(0);
                            Map<String, String> item2 = chatContainData.get(1);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            setChatContainsViewClick(
                                    holder.im_check1,
                                    holder.head_text1,
                                    holder.async_icon1,
                                    holder.tv_title1,
                                    holder.tv_content1,
                                    holder.rl_search_content1,
                                    item1,
                                    keyWord
                            );
                            setChatContainsViewClick(
                                    holder.im_check2,
                                    holder.head_text2,
                                    holder.async_icon2,
                                    holder.tv_title2,
                                    holder.tv_content2,
                                    holder.rl_search_content2,
                                    item2,
                                    keyWord
                            );
                            try {
                                String groupType1 = item1.get("groupType");
                                String groupType2 = item2.get("groupType");
                                String encryptType1 = item1.get("secretGroupType");
                                String encryptType2 = item2.get("secretGroupType");
                                PictureUrlUtil.setGroupTypeImg(holder.img_group_type_1, holder.group_encrpty_icon1, groupType1, encryptType1);
                                PictureUrlUtil.setGroupTypeImg(holder.img_group_type_2, holder.group_encrpty_icon2, groupType2, encryptType2);
                                if (resend_type) {
                                    holder.im_check1.setVisibility(View.VISIBLE);
                                    holder.im_check2.setVisibility(View.VISIBLE);
                                } else {
                                    holder.im_check1.setVisibility(View.GONE);
                                    holder.im_check2.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        // Apps in row 0 appear only when contacts and groups are both empty;
                        // checkboxes stay hidden because apps cannot be selected.
                        holder.tv_tip.setText(LanguageUtil.getText(MessageSearchActivity.this,"search_application"));
                        holder.im_check1.setVisibility(View.GONE);
                        holder.im_check2.setVisibility(View.GONE);
                        holder.im_check3.setVisibility(View.GONE);
                        if(agentContainData.size() >= 3){
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.VISIBLE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line2.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.VISIBLE);
                            Map<String, String> item1 = agentContainData.get(0);
                            Map<String, String> item2 = agentContainData.get(1);
                            Map<String, String> item3 = agentContainData.get(2);
                            if(agentContainData.size() == 3){
                                holder.ll_more.setVisibility(View.GONE);
                            }else{
                                holder.ll_more.setVisibility(View.VISIBLE);
                                holder.tv_more.setText(LanguageUtil.getText(MessageSearchActivity.this,"see_more_search_result"));
                                setLookMoreClick(holder.tv_tip, holder.ll_more, keyWord, 4);
                            }
                            setAgentContainsViewClick(
                                    holder.async_icon1,
                                    holder.rl_search_content1,
                                    holder.tv_title1,
                                    holder.tv_content1,
                                    item1,
                                    keyWord,
                                    holder.head_text1
                            );
                            setAgentContainsViewClick(
                                    holder.async_icon2,
                                    holder.rl_search_content2,
                                    holder.tv_title2,
                                    holder.tv_content2,
                                    item2,
                                    keyWord,
                                    holder.head_text2
                            );
                            setAgentContainsViewClick(
                                    holder.async_icon3,
                                    holder.rl_search_content3,
                                    holder.tv_title3,
                                    holder.tv_content3,
                                    item3,
                                    keyWord,
                                    holder.head_text3
                            );
                        }else if(agentContainData.size() == 1){
                            Map<String, String> item1 = agentContainData.get(0);
                            if(item1.containsKey(DATA_EMPETY)){
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.tv_empty.setVisibility(View.VISIBLE);
                                holder.progress.setVisibility(View.GONE);
                            }else if(item1.containsKey(DATA_PROGRESS)){
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.tv_empty.setVisibility(View.GONE);
                                holder.progress.setVisibility(View.VISIBLE);
                            }else{
                                holder.rl_empty.setVisibility(View.GONE);
                                holder.ll_all_content.setVisibility(View.VISIBLE);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.GONE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.GONE);

                                setAgentContainsViewClick(
                                        holder.async_icon1,
                                        holder.rl_search_content1,
                                        holder.tv_title1,
                                        holder.tv_content1,
                                        item1,
                                        keyWord,
                                        holder.head_text1
                                );
                            }
                        }else if(agentContainData.size() == 2){
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            Map<String, String> item1 = agentContainData.get(0);
                            Map<String, String> item2 = agentContainData.get(1);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            setAgentContainsViewClick(
                                    holder.async_icon1,
                                    holder.rl_search_content1,
                                    holder.tv_title1,
                                    holder.tv_content1,
                                    item1,
                                    keyWord,
                                    holder.head_text1
                            );
                            setAgentContainsViewClick(
                                    holder.async_icon2,
                                    holder.rl_search_content2,
                                    holder.tv_title2,
                                    holder.tv_content2,
                                    item2,
                                    keyWord,
                                    holder.head_text2
                            );
                        }
                    }
                }
            } else if (position == 1) {
                // Row 1 never shows contacts, so the contact-only button rows are hidden.
                holder.ll_user_content1.setVisibility(View.GONE);
                holder.ll_user_content2.setVisibility(View.GONE);
                holder.ll_user_content3.setVisibility(View.GONE);
                // With contacts present, row 0 took them, so row 1 shows groups when there are any
                // and apps otherwise; without contacts, row 0 took groups, so row 1 shows apps.
                if(HrmResourceData.size() > 0) {
                    if (chatContainData.size() > 0) {
                        holder.tv_tip.setText(LanguageUtil.getText(MessageSearchActivity.this, "group") + (!StringUtil.isEmpty(chatContainData.get(0).get("totalCount")) ? "(" + chatContainData.get(0).get("totalCount") + ")" : ""));
                        if (chatContainData.size() >= 3) {
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.VISIBLE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line2.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.VISIBLE);
                            Map<String, String> item1 = chatContainData.get(0);
                            Map<String, String> item2 = chatContainData.get(1);
                            Map<String, String> item3 = chatContainData.get(2);
                            if (chatContainData.size() == 3) {
                                holder.ll_more.setVisibility(View.GONE);
                            } else {
                                holder.ll_more.setVisibility(View.VISIBLE);
                                holder.tv_more.setText(LanguageUtil.getText(MessageSearchActivity.this, "see_more_search_result"));
                                setLookMoreClick(holder.tv_tip, holder.ll_more, keyWord, 1);
                            }
                            setChatContainsViewClick(
                                    holder.im_check1,
                                    holder.head_text1,
                                    holder.async_icon1,
                                    holder.tv_title1,
                                    holder.tv_content1,
                                    holder.rl_search_content1,
                                    item1,
                                    keyWord
                            );
                            setChatContainsViewClick(
                                    holder.im_check2,
                                    holder.head_text2,
                                    holder.async_icon2,
                                    holder.tv_title2,
                                    holder.tv_content2,
                                    holder.rl_search_content2,
                                    item2,
                                    keyWord
                            );
                            setChatContainsViewClick(
                                    holder.im_check3,
                                    holder.head_text3,
                                    holder.async_icon3,
                                    holder.tv_title3,
                                    holder.tv_content3,
                                    holder.rl_search_content3,
                                    item3,
                                    keyWord
                            );
                            String groupType1 = item1.get("groupType");
                            String groupType2 = item2.get("groupType");
                            String groupType3 = item3.get("groupType");
                            String encryptType1 = item1.get("secretGroupType");
                            String encryptType2 = item2.get("secretGroupType");
                            String encryptType3 = item3.get("secretGroupType");
                            PictureUrlUtil.setGroupTypeImg(holder.img_group_type_1, holder.group_encrpty_icon1, groupType1, encryptType1);
                            PictureUrlUtil.setGroupTypeImg(holder.img_group_type_2, holder.group_encrpty_icon2, groupType2, encryptType2);
                            PictureUrlUtil.setGroupTypeImg(holder.img_group_type_3, holder.group_encrpty_icon3, groupType3, encryptType3);
                            if (resend_type) {
                                holder.im_check1.setVisibility(View.VISIBLE);
                                holder.im_check2.setVisibility(View.VISIBLE);
                                holder.im_check3.setVisibility(View.VISIBLE);
                            } else {
                                holder.im_check1.setVisibility(View.GONE);
                                holder.im_check2.setVisibility(View.GONE);
                                holder.im_check3.setVisibility(View.GONE);
                            }
                        } else if (chatContainData.size() == 1) {
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            Map<String, String> item1 = chatContainData.get(0);
                            if (item1.containsKey(DATA_EMPETY)) {
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.tv_empty.setVisibility(View.VISIBLE);
                                holder.progress.setVisibility(View.GONE);
                            } else if (item1.containsKey(DATA_PROGRESS)) {
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.tv_empty.setVisibility(View.GONE);
                                holder.progress.setVisibility(View.VISIBLE);
                            } else {
                                holder.rl_empty.setVisibility(View.GONE);
                                holder.ll_all_content.setVisibility(View.VISIBLE);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.GONE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.GONE);
                                setChatContainsViewClick(
                                        holder.im_check1,
                                        holder.head_text1,
                                        holder.async_icon1,
                                        holder.tv_title1,
                                        holder.tv_content1,
                                        holder.rl_search_content1,
                                        item1,
                                        keyWord
                                );
                                String groupType1 = item1.get("groupType");
                                String encryptType1 = item1.get("secretGroupType");
                                PictureUrlUtil.setGroupTypeImg(holder.img_group_type_1, holder.group_encrpty_icon1, groupType1, encryptType1);
                                if (resend_type) {
                                    holder.im_check1.setVisibility(View.VISIBLE);
                                } else {
                                    holder.im_check1.setVisibility(View.GONE);
                                }
                            }
                        } else if (chatContainData.size() == 2) {
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            Map<String, String> item1 = chatContainData.get(0);
                            Map<String, String> item2 = chatContainData.get(1);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            setChatContainsViewClick(
                                    holder.im_check1,
                                    holder.head_text1,
                                    holder.async_icon1,
                                    holder.tv_title1,
                                    holder.tv_content1,
                                    holder.rl_search_content1,
                                    item1,
                                    keyWord
                            );
                            setChatContainsViewClick(
                                    holder.im_check2,
                                    holder.head_text2,
                                    holder.async_icon2,
                                    holder.tv_title2,
                                    holder.tv_content2,
                                    holder.rl_search_content2,
                                    item2,
                                    keyWord
                            );
                            String groupType1 = item1.get("groupType");
                            String groupType2 = item2.get("groupType");
                            String encryptType1 = item1.get("secretGroupType");
                            String encryptType2 = item2.get("secretGroupType");
                            PictureUrlUtil.setGroupTypeImg(holder.img_group_type_1, holder.group_encrpty_icon1, groupType1, encryptType1);
                            PictureUrlUtil.setGroupTypeImg(holder.img_group_type_2, holder.group_encrpty_icon2, groupType2, encryptType2);
                            if (resend_type) {
                                holder.im_check1.setVisibility(View.VISIBLE);
                                holder.im_check2.setVisibility(View.VISIBLE);
                            } else {
                                holder.im_check1.setVisibility(View.GONE);
                                holder.im_check2.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Contacts present but no groups: row 1 shows apps with the same slot
                        // rules as row 0.
                        holder.tv_tip.setText(LanguageUtil.getText(MessageSearchActivity.this, "search_application"));
                        holder.im_check1.setVisibility(View.GONE);
                        holder.im_check2.setVisibility(View.GONE);
                        holder.im_check3.setVisibility(View.GONE);
                        if (agentContainData.size() >= 3) {
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.VISIBLE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line2.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.VISIBLE);
                            Map<String, String> item1 = agentContainData.get(0);
                            Map<String, String> item2 = agentContainData.get(1);
                            Map<String, String> item3 = agentContainData.get(2);
                            if (agentContainData.size() == 3) {
                                holder.ll_more.setVisibility(View.GONE);
                            } else {
                                holder.ll_more.setVisibility(View.VISIBLE);
                                holder.tv_more.setText(LanguageUtil.getText(MessageSearchActivity.this, "see_more_search_result"));
                                setLookMoreClick(holder.tv_tip, holder.ll_more, keyWord, 4);
                            }
                            setAgentContainsViewClick(
                                    holder.async_icon1,
                                    holder.rl_search_content1,
                                    holder.tv_title1,
                                    holder.tv_content1,
                                    item1,
                                    keyWord,
                                    holder.head_text1
                            );
                            setAgentContainsViewClick(
                                    holder.async_icon2,
                                    holder.rl_search_content2,
                                    holder.tv_title2,
                                    holder.tv_content2,
                                    item2,
                                    keyWord,
                                    holder.head_text2
                            );
                            setAgentContainsViewClick(
                                    holder.async_icon3,
                                    holder.rl_search_content3,
                                    holder.tv_title3,
                                    holder.tv_content3,
                                    item3,
                                    keyWord,
                                    holder.head_text3
                            );
                        } else if (agentContainData.size() == 1) {
                            Map<String, String> item1 = agentContainData.get(0);
                            if (item1.containsKey(DATA_EMPETY)) {
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.tv_empty.setVisibility(View.VISIBLE);
                                holder.progress.setVisibility(View.GONE);
                            } else if (item1.containsKey(DATA_PROGRESS)) {
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.rl_empty.setVisibility(View.VISIBLE);
                                holder.ll_all_content.setVisibility(View.GONE);
                                holder.tv_empty.setVisibility(View.GONE);
                                holder.progress.setVisibility(View.VISIBLE);
                            } else {
                                holder.rl_empty.setVisibility(View.GONE);
                                holder.ll_all_content.setVisibility(View.VISIBLE);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.GONE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.GONE);

                                setAgentContainsViewClick(
                                        holder.async_icon1,
                                        holder.rl_search_content1,
                                        holder.tv_title1,
                                        holder.tv_content1,
                                        item1,
                                        keyWord,
                                        holder.head_text1
                                );
                            }
                        } else if (agentContainData.size() == 2) {
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            Map<String, String> item1 = agentContainData.get(0);
                            Map<String, String> item2 = agentContainData.get(1);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            setAgentContainsViewClick(
                                    holder.async_icon1,
                                    holder.rl_search_content1,
                                    holder.tv_title1,
                                    holder.tv_content1,
                                    item1,
                                    keyWord,
                                    holder.head_text1
                            );
                            setAgentContainsViewClick(
                                    holder.async_icon2,
                                    holder.rl_search_content2,
                                    holder.tv_title2,
                                    holder.tv_content2,
                                    item2,
                                    keyWord,
                                    holder.head_text2
                            );
                        }
                    }
                }else{
                    // No contacts: row 0 showed groups, so row 1 is the app section.
                    holder.tv_tip.setText(LanguageUtil.getText(MessageSearchActivity.this,"search_application"));
                    holder.im_check1.setVisibility(View.GONE);
                    holder.im_check2.setVisibility(View.GONE);
                    holder.im_check3.setVisibility(View.GONE);
                    if(agentContainData.size() >= 3){
                        holder.rl_empty.setVisibility(View.GONE);
                        holder.ll_all_content.setVisibility(View.VISIBLE);
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.VISIBLE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line2.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.VISIBLE);
                        Map<String, String> item1 = agentContainData.get(0);
                        Map<String, String> item2 = agentContainData.get(1);
                        Map<String, String> item3 = agentContainData.get(2);
                        if(agentContainData.size() == 3){
                            holder.ll_more.setVisibility(View.GONE);
                        }else{
                            holder.ll_more.setVisibility(View.VISIBLE);
                            holder.tv_more.setText(LanguageUtil.getText(MessageSearchActivity.this,"see_more_search_result"));
                            setLookMoreClick(holder.tv_tip, holder.ll_more, keyWord, 4);
                        }
                        setAgentContainsViewClick(
                                holder.async_icon1,
                                holder.rl_search_content1,
                                holder.tv_title1,
                                holder.tv_content1,
                                item1,
                                keyWord,
                                holder.head_text1
                        );
                        setAgentContainsViewClick(
                                holder.async_icon2,
                                holder.rl_search_content2,
                                holder.tv_title2,
                                holder.tv_content2,
                                item2,
                                keyWord,
                                holder.head_text2
                        );
                        setAgentContainsViewClick(
                                holder.async_icon3,
                                holder.rl_search_content3,
                                holder.tv_title3,
                                holder.tv_content3,
                                item3,
                                keyWord,
                                holder.head_text3
                        );
                    }else if(agentContainData.size() == 1){
                        Map<String, String> item1 = agentContainData.get(0);
                        if(item1.containsKey(DATA_EMPETY)){
                            holder.rl_empty.setVisibility(View.VISIBLE);
                            holder.ll_all_content.setVisibility(View.GONE);
                            holder.rl_empty.setVisibility(View.VISIBLE);
                            holder.ll_all_content.setVisibility(View.GONE);
                            holder.tv_empty.setVisibility(View.VISIBLE);
                            holder.progress.setVisibility(View.GONE);
                        }else if(item1.containsKey(DATA_PROGRESS)){
                            holder.rl_empty.setVisibility(View.VISIBLE);
                            holder.ll_all_content.setVisibility(View.GONE);
                            holder.rl_empty.setVisibility(View.VISIBLE);
                            holder.ll_all_content.setVisibility(View.GONE);
                            holder.tv_empty.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.VISIBLE);
                        }else{
                            holder.rl_empty.setVisibility(View.GONE);
                            holder.ll_all_content.setVisibility(View.VISIBLE);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.GONE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.GONE);
                            setAgentContainsViewClick(
                                    holder.async_icon1,
                                    holder.rl_search_content1,
                                    holder.tv_title1,
                                    holder.tv_content1,
                                    item1,
                                    keyWord,
                                    holder.head_text1
                            );
                        }
                    }else if(agentContainData.size() == 2){
                        holder.rl_empty.setVisibility(View.GONE);
                        holder.ll_all_content.setVisibility(View.VISIBLE);
                        Map<String, String> item1 = agentContainData.get(0);
                        Map<String, String> item2 = agentContainData.get(1);
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.GONE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.GONE);
                        holder.ll_more.setVisibility(View.GONE);
                        holder.view_smale_line2.setVisibility(View.GONE);
                        setAgentContainsViewClick(
                                holder.async_icon1,
                                holder.rl_search_content1,
                                holder.tv_title1,
                                holder.tv_content1,
                                item1,
                                keyWord,
                                holder.head_text1
                        );
                        setAgentContainsViewClick(
                                holder.async_icon2,
                                holder.rl_search_content2,
                                holder.tv_title2,
                                holder.tv_content2,
                                item2,
                                keyWord,
                                holder.head_text2
                        );
                    }
                }
            } else if (position == 2) {
                // A third row exists only when all three categories are non-empty, so it is always
                // the app section.
                holder.tv_tip.setText(LanguageUtil.getText(MessageSearchActivity.this,"search_application"));
                holder.ll_user_content1.setVisibility(View.GONE);
                holder.ll_user_content2.setVisibility(View.GONE);
                holder.ll_user_content3.setVisibility(View.GONE);
                holder.im_check1.setVisibility(View.GONE);
                holder.im_check2.setVisibility(View.GONE);
                holder.im_check3.setVisibility(View.GONE);
                if(agentContainData.size() >= 3){
                    holder.rl_empty.setVisibility(View.GONE);
                    holder.ll_all_content.setVisibility(View.VISIBLE);
                    holder.rl_search_content1.setVisibility(View.VISIBLE);
                    holder.rl_search_content2.setVisibility(View.VISIBLE);
                    holder.rl_search_content3.setVisibility(View.VISIBLE);
                    holder.view_smale_line1.setVisibility(View.VISIBLE);
                    holder.view_smale_line2.setVisibility(View.VISIBLE);
                    holder.view_smale_line3.setVisibility(View.VISIBLE);
                    Map<String, String> item1 = agentContainData.get(0);
                    Map<String, String> item2 = agentContainData.get(1);
                    Map<String, String> item3 = agentContainData.get(2);
                    if(agentContainData.size() == 3){
                        holder.ll_more.setVisibility(View.GONE);
                    }else{
                        holder.ll_more.setVisibility(View.VISIBLE);
                        holder.tv_more.setText(LanguageUtil.getText(MessageSearchActivity.this,"see_more_search_result"));
                        setLookMoreClick(holder.tv_tip, holder.ll_more, keyWord, 4);
                    }
                    setAgentContainsViewClick(
                            holder.async_icon1,
                            holder.rl_search_content1,
                            holder.tv_title1,
                            holder.tv_content1,
                            item1,
                            keyWord,
                            holder.head_text1
                    );
                    setAgentContainsViewClick(
                            holder.async_icon2,
                            holder.rl_search_content2,
                            holder.tv_title2,
                            holder.tv_content2,
                            item2,
                            keyWord,
                            holder.head_text2
                    );
                    setAgentContainsViewClick(
                            holder.async_icon3,
                            holder.rl_search_content3,
                            holder.tv_title3,
                            holder.tv_content3,
                            item3,
                            keyWord,
                            holder.head_text3
                    );
                }else if(agentContainData.size() == 1){
                    Map<String, String> item1 = agentContainData.get(0);
                    if(item1.containsKey(DATA_EMPETY)){
                        holder.rl_empty.setVisibility(View.VISIBLE);
                        holder.ll_all_content.setVisibility(View.GONE);
                        holder.rl_empty.setVisibility(View.VISIBLE);
                        holder.ll_all_content.setVisibility(View.GONE);
                        holder.tv_empty.setVisibility(View.VISIBLE);
                        holder.progress.setVisibility(View.GONE);
                    }else if(item1.containsKey(DATA_PROGRESS)){
                        holder.rl_empty.setVisibility(View.VISIBLE);
                        holder.ll_all_content.setVisibility(View.GONE);
                        holder.rl_empty.setVisibility(View.VISIBLE);
                        holder.ll_all_content.setVisibility(View.GONE);
                        holder.tv_empty.setVisibility(View.GONE);
                        holder.progress.setVisibility(View.VISIBLE);
                    }else{
                        holder.rl_empty.setVisibility(View.GONE);
                        holder.ll_all_content.setVisibility(View.VISIBLE);
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.GONE);
                        holder.rl_search_content3.setVisibility(View.GONE);
                        holder.view_smale_line2.setVisibility(View.GONE);
                        holder.view_smale_line3.setVisibility(View.GONE);
                        holder.ll_more.setVisibility(View.GONE);
                        holder.view_smale_line1.setVisibility(View.GONE);
                        setAgentContainsViewClick(
                                holder.async_icon1,
                                holder.rl_search_content1,
                                holder.tv_title1,
                                holder.tv_content1,
                                item1,
                                keyWord,
                                holder.head_text1
                        );
                    }
                }else if(agentContainData.size() == 2){
                    holder.rl_empty.setVisibility(View.GONE);
                    holder.ll_all_content.setVisibility(View.VISIBLE);
                    Map<String, String> item1 = agentContainData.get(0);
                    Map<String, String> item2 = agentContainData.get(1);
                    holder.rl_search_content1.setVisibility(View.VISIBLE);
                    holder.rl_search_content2.setVisibility(View.VISIBLE);
                    holder.rl_search_content3.setVisibility(View.GONE);
                    holder.view_smale_line1.setVisibility(View.VISIBLE);
                    holder.view_smale_line3.setVisibility(View.GONE);
                    holder.ll_more.setVisibility(View.GONE);
                    holder.view_smale_line2.setVisibility(View.GONE);
                    setAgentContainsViewClick(
                            holder.async_icon1,
                            holder.rl_search_content1,
                            holder.tv_title1,
                            holder.tv_content1,
                            item1,
                            keyWord,
                            holder.head_text1
                    );
                    setAgentContainsViewClick(
                            holder.async_icon2,
                            holder.rl_search_content2,
                            holder.tv_title2,
                            holder.tv_content2,
                            item2,
                            keyWord,
                            holder.head_text2
                    );
                }
            }
            // Only the last row hosts the extra search entries, rebuilt on every bind; other rows
            // hide their container so recycled rows do not repeat them.
            if (position == this.getCount() - 1) {
                initMicroSearch(holder.micro_search_parent_item);
            } else {
                holder.micro_search_parent_item.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds the subviews of one section row: a header, three numbered item slots with avatar,
         * badge, title, subtitle, checkbox, card, phone and group icons, plus the more link,
         * dividers, empty text, spinner and entry container.
         */
        class ViewHolder {
            /**
             * Image avatars for slots 1 to 3; each slot switches between this and the matching
             * RoundText badge.
             */
            AsyncImageView async_icon1;
            AsyncImageView async_icon2;
            AsyncImageView async_icon3;

            RoundText head_text1;
            RoundText head_text2;
            RoundText head_text3;

            /**
             * Selection checkboxes, visible only in resend mode for contact and group sections.
             */
            ImageView im_check1;
            ImageView im_check2;
            ImageView im_check3;

            /**
             * Thick divider between sections, and thin dividers between slots, toggled by how many
             * slots a section fills.
             */
            View view_big_line;
            View view_smale_line;
            View view_smale_line1;
            View view_smale_line2;
            View view_smale_line3;
            /**
             * Spinner shown for a DATA_PROGRESS marker; tv_empty and rl_empty show for a
             * DATA_EMPETY marker while ll_all_content hides.
             */
            View progress;
            TextView tv_empty;
            RelativeLayout rl_empty;
            RelativeLayout rl_search_content1;
            RelativeLayout rl_search_content2;
            RelativeLayout rl_search_content3;
            TextView tv_content1;
            TextView tv_content2;
            TextView tv_content3;
            LinearLayout ll_more;
            TextView tv_more;
            TextView tv_tip;
            TextView tv_title1;
            TextView tv_title2;
            TextView tv_title3;

            /**
             * Button rows holding the card and phone icons, shown only for contact sections.
             */
            LinearLayout ll_user_content1;
            LinearLayout ll_user_content2;
            LinearLayout ll_user_content3;
            ImageView iv_card1;
            ImageView iv_card2;
            ImageView iv_card3;
            ImageView iv_mobile1;
            ImageView iv_mobile2;
            ImageView iv_mobile3;
            /**
             * Group type and encryption icons, set through PictureUrlUtil.setGroupTypeImg for
             * group sections.
             */
            ImageView img_group_type_1;
            ImageView img_group_type_2;
            ImageView img_group_type_3;
            ImageView group_encrpty_icon1;
            ImageView group_encrpty_icon2;
            ImageView group_encrpty_icon3;
            /**
             * Container into which initMicroSearch puts the extra search entries when this row is
             * last.
             */
            LinearLayout micro_search_parent_item;
            LinearLayout ll_all_content;
        }
    }
}
