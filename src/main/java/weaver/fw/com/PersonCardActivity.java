/*
 * Shows one person's contact card. onCreate takes the person from a deep-link URI or from intent
 * extras and hides action buttons according to global configuration. It then loads the card in the
 * background and either embeds a web fragment, when a card URL comes back, or fills native rows
 * through showTop and showMessage. The background loader writes many fields that the main-thread
 * callback then reads: the shouldShow flags, usercard_url, usercard_local, recentData, avatar,
 * isAttentioned, isResigned, canSend and curCompany. The overflow popup built by showCreatePop
 * shares the datas list with MenuAdapter, and the follow toggle, contact export, card sharing,
 * chat and calls all start from that popup or from onClick. finish hands a changed follow state
 * back to the caller as the activity result.
 */
package weaver.fw.com;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ToastUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.tools.PopNoRecordProxy;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.fragment.BaseFragment;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.PopupWindowUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.widget.MyScrollView;
import com.zalmevel.platform.widget.WaterLinelayout;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.RightPointView;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.message.ShareUserInfoCardMsg;
import com.talrilia.voice.VoiceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.bean.ExtraBean;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Activity for a single person's card. It is the click listener for the avatar and the bottom
 * action icons, all routed by view id in onClick, while the info rows, the follow button and the
 * popup rows register their own anonymous listeners.
 */
public class PersonCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Whether the logged-in user follows the shown person. It is set from the server's isattend
     * field ("true" means followed) and flipped only after a follow or unfollow request returns
     * errcode "0", so it also picks the attend/add or attend/delete endpoint for the next request.
     */
    private boolean isAttentioned;
    /**
     * Labels of the overflow popup rows, cleared and refilled by each new MenuAdapter. Row clicks
     * are dispatched by comparing these localized strings, and the order is: follow label (only
     * when showAttation is set), save-to-phone (only without a card URL), then share.
     */
    private List<String> datas = new ArrayList<>();
    /**
     * Id of the shown person. It comes from the link's userId parameter or the baseUserId extra
     * and is normalized by MessageUtils.getUseridFormTarget. It is used in every request URL here
     * and falls back to personNode.id in the ding and secret-chat clicks when empty.
     */
    private String baseUserId;
    /**
     * Display name. It starts from the baseUserName extra and is replaced by
     * personNode.baseUserName (local card with an empty name) or by the server's base_user_name.
     */
    private String baseUserName;
    /**
     * Raw gender value from the server. showTop shows the man icon for "1", the woman icon for any
     * other non-empty value, and hides the icon when it is empty.
     */
    private String gender;
    /**
     * Mobile number of the tenant entry last shown by showMessage.
     */
    private String callNum;
    /**
     * Value views of the native card rows, looked up on the first showMessage call and reused when
     * the user switches tenant.
     */
    private TextView user_name, phonephone /**手机*/, landline /**座机*/, otherphone, email, manager /**直属主管*/, department, position, workcode;
    /**
     * Action icons, bottom-bar cells and row containers. Row containers follow the shouldShow
     * flags, and the whole bottom bar is hidden whenever none of send_msg, call_phone,
     * bottom_audio, bottom_video, miliao and ding is visible.
     */
    private View send_msg_img,
            call_phone_img,
            bottom_video,
            bottom_video_img,
            bottom_audio,
            bottom_audio_img,
            iv_ding_img,
            iv_private_img,
            name_layout,
            phone_layout,
            landline_layout,
            otherphone_layout,
            email_layout,
            manager_layout,
            department_layout,
            position_layout,
            workcode_layout,
            ding,
            miliao;
    /**
     * Work-status icon. It is shown only when work_cond_icon is a path starting with "/", which is
     * loaded as an image; otherwise the icon text is put in front of the status text instead.
     */
    private ImageView iv_emoji_icon;
    /**
     * Row-visibility flags, reset to true at the start of each background load. A flag turns false
     * when any userlist entry both lacks the key and yields an empty value, and it then stays
     * false for every tenant, so one entry can hide a row for all of them.
     */
    private boolean shouldShowPhone;
    /**
     * 是否显示座机
     */
    private boolean shouldShowLindline;
    private boolean shouldShowOtherphone;
    private boolean shouldShowEmail;
    private boolean shouldShowManager;
    private boolean shouldShowPostion;
    private boolean shouldShowWorkcode;
    /**
     * Watermark container, found on the first showMessage call.
     */
    private WaterLinelayout waterLinelayout;
    /**
     * tenant_name of the first userlist entry, shown as the company line by showTop.
     */
    private String mainCompany;
    /**
     * Holds one inflated name/value row per extattr attribute of the current tenant entry, and is
     * emptied on every showMessage call.
     */
    private LinearLayout extra_layout;
    /**
     * Follow label. It is looked up near the end of onCreate, after both background tasks have
     * been started.
     */
    private TextView guangzhu_text;
    private View send_msg, call_phone;
    /**
     * avatar holds the server's avatar object (media_id, show_name, show_color) read by showTop
     * and the avatar click. usercard_local describes an offline card app; when kept, its indexpage
     * has $base_user_id replaced and it is passed to the web fragment as offlineAppData.
     */
    private JSONObject avatar, usercard_local;
    /**
     * When non-empty, the card is shown as a web page instead of native rows, the title stays
     * fully opaque, and the popup leaves out save-to-phone.
     */
    private String usercard_url;
    private MyScrollView scroll_view;
    private TextView tv_title;
    private RightPointView btn_rtc;
    private PopupWindow createPop;
    /**
     * personNode is the node from the extra or from HrmUtil's cache and serves as the id fallback
     * for several clicks. curPersonNode is the tenant entry last shown by showMessage and the only
     * source used by doInsertIntoContact.
     */
    private PersonNode personNode, curPersonNode;
    /**
     * Starts true. While the private-conversation permission switch is on, the first userlist
     * entry whose send flag is not "true" (after "1"/"0" mapping) sets it false. When false, the
     * load callback hides message, secret chat and ding.
     */
    private boolean canSend = true;
    /**
     * Cleared in onCreate when the shown person is the logged-in user or video is disabled.
     * Otherwise each userlist entry's call flag can clear it, and once false it is not set again.
     * It is handed to the phone popup when call-button mode is off.
     */
    private boolean shouldShowNetCall = true;
    /**
     * Set by the loader when the account status is neither "1" nor "2". The load callback then
     * shows the resigned toast and finishes the activity.
     */
    private boolean isResigned = false;
    /**
     * Starts from the personCard_openFollow config flag, but the server branch of the loader sets
     * it to true before its request. It decides whether MenuAdapter adds the follow row.
     */
    private boolean showAttation = false;
    /**
     * Tenant chosen by the caller through the tenantId extra. The loader compares each entry's
     * tenant_id with it to pick curCompany.
     */
    private String defaultTenantId;
    /**
     * Index of the tenant entry on display. It defaults to 0; when several entries match
     * defaultTenantId, the last match wins. It is changed by the tenant tabs.
     */
    private int curCompany;
    private TextView add_work;
    private RelativeLayout ll_add_work;
    /**
     * Work-status text and icon from the server response, read by the load callback to fill
     * ll_add_work.
     */
    private String work_cond_txt;
    private String work_cond_icon;
    /**
     * Summary node of the shown person. It becomes the web fragment's recentPersonData and the
     * entry added to the recent list, and its main_base_user_id overrides the chat target in
     * onClick.
     */
    private PersonNode recentData;
    /**
     * Adapter of the popup currently open. It is replaced on every showCreatePop call, and the
     * follow-toggle callback refreshes it.
     */
    private MenuAdapter menuAdapter;
    /**
     * Set after any successful follow or unfollow; finish then returns RESULT_OK with this flag.
     */
    private boolean isAttentionChanged;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_card_layout);
        ((TextView) findViewById(R.id.tv_name_tip)).setText(LanguageUtil.getText(this, "user_name"));
        ((TextView) findViewById(R.id.phone_tip)).setText(LanguageUtil.getText(this, "mobile"));
        ((TextView) findViewById(R.id.landline_tip)).setText(LanguageUtil.getText(this, "landline"));
        ((TextView) findViewById(R.id.otherphone_tip)).setText(LanguageUtil.getText(this, "short_number"));
        ((TextView) findViewById(R.id.email_tip)).setText(LanguageUtil.getText(this, "address_email"));
        ((TextView) findViewById(R.id.manager_tip)).setText(LanguageUtil.getText(this, "superiors"));
        ((TextView) findViewById(R.id.dept_tip)).setText(LanguageUtil.getText(this, "department_text"));
        ((TextView) findViewById(R.id.wrok_tip)).setText(LanguageUtil.getText(this, "work_postion"));
        ((TextView) findViewById(R.id.send_msg_img_tip)).setText(LanguageUtil.getText(this, "discover_message"));
        ((TextView) findViewById(R.id.tv_phonetext)).setText(LanguageUtil.getText(this, "card_call"));
        ((TextView) findViewById(R.id.tv_ding)).setText(LanguageUtil.getText(this,"peg"));
        ((TextView) findViewById(R.id.miliao_text)).setText(LanguageUtil.getText(this,"mi_liao_title"));
        ((TextView) findViewById(R.id.workcode_tip)).setText(LanguageUtil.getText(this,"workcode"));

        // These six icons all route to this activity's onClick, which tells them apart by view id.
        send_msg_img = findViewById(R.id.send_msg_img);
        send_msg_img.setOnClickListener(this);
        call_phone_img = findViewById(R.id.call_phone_img);
        call_phone_img.setOnClickListener(this);
        bottom_audio_img = findViewById(R.id.bottom_audio_img);
        bottom_audio_img.setOnClickListener(this);
        bottom_video_img = findViewById(R.id.bottom_video_img);
        bottom_video_img.setOnClickListener(this);
        iv_ding_img = findViewById(R.id.iv_ding_img);
        iv_ding_img.setOnClickListener(this);
        iv_private_img = findViewById(R.id.iv_private_img);
        iv_private_img.setOnClickListener(this);

        name_layout = findViewById(R.id.name_layout);
        phone_layout = findViewById(R.id.phone_layout);
        landline_layout = findViewById(R.id.landline_layout);
        otherphone_layout = findViewById(R.id.otherphone_layout);
        email_layout = findViewById(R.id.email_layout);
        manager_layout = findViewById(R.id.manager_layout);
        department_layout = findViewById(R.id.department_layout);
        position_layout = findViewById(R.id.position_layout);
        workcode_layout = findViewById(R.id.workcode_layout);

        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_emoji_icon = (ImageView) findViewById(R.id.iv_emoji_icon);
        add_work = (TextView) findViewById(R.id.add_work);
        ll_add_work = (RelativeLayout) findViewById(R.id.ll_add_work);
        ding = findViewById(R.id.ding);
        // The ding cell needs both the ding_chat constant and messaging enabled in the app config.
        if(!Constants.ding_chat||!WeaverApplication.application.configInfo.enable_msg){
            ding.setVisibility(View.GONE);
        }
        miliao = findViewById(R.id.miliao);
        if(!Constants.private_chat){
            miliao.setVisibility(View.GONE);
        }
        extra_layout = (LinearLayout) findViewById(R.id.extra_layout);
        scroll_view = (MyScrollView) findViewById(R.id.scroll_view);
        // For a native card the title fades in with scrolling: alpha = 6 / viewHeight * scrollY.
        // For example, a height of 1200 and scrollY 100 give 0.5, and full opacity is reached at
        // scrollY 200. A web card keeps alpha at 1. Exceptions in the listener are only logged.
        scroll_view.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                try{
                    if(StringUtil.isEmpty(usercard_url)){
                        float scale = 6f / (scroll_view.getHeight());
                        float alpha = (scale * scrollY);
                        tv_title.setAlpha(alpha);
                    }else{
                        tv_title.setAlpha(1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // These views are hidden on every card regardless of the loaded data.
        findViewById(R.id.outh_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.outh_text_image).setVisibility(View.INVISIBLE);
        findViewById(R.id.outh_arrow).setVisibility(View.GONE);
        Intent intent = getIntent();
        Uri uri = getIntent().getData();

        // A deep link carries server and userId query parameters. The link's server is adopted
        // only when isCurrentServer matches it, otherwise server keeps its value. The no-link path
        // reads the id, the tenant and an optional PersonNode from the extras.
        if (uri != null) {
            String linkServer = uri.getQueryParameter("server");
            if (isCurrentServer(linkServer)) {
                server = linkServer;
            }
            baseUserId = uri.getQueryParameter("userId");
        } else {
            baseUserId = intent.getStringExtra("baseUserId");
            defaultTenantId = intent.getStringExtra("tenantId");
            try {
                // The extra is type-checked before the cast. When it is absent or of another type,
                // HrmUtil's node cached for this id is used. Any exception is only logged and
                // leaves personNode as it was.
                Serializable obj_personNode = intent.getSerializableExtra("personNode");
                if (obj_personNode != null && obj_personNode instanceof PersonNode) {
                    personNode = (PersonNode) intent.getSerializableExtra("personNode");
                }
                if(personNode==null){
                    personNode = HrmUtil.getInstance().getCurOpenPersonCardNod(baseUserId);
                }
                // recentData starts as the incoming node; the loader replaces it with a freshly
                // built node on either branch.
                recentData = personNode;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The name extra is read in both the link and the extra case; a deep link normally leaves
        // it null.
        baseUserName = intent.getStringExtra("baseUserName");
        // The id is normalized after both branches, so the link id and the extra id go through the
        // same conversion.
        baseUserId= MessageUtils.getUseridFormTarget(baseUserId);
        call_phone = findViewById(R.id.call_phone);
        // Net calls are ruled out for the logged-in user, matched either by baseUserId or by
        // personNode.id ignoring case, and otherwise when video is disabled. Any exception here is
        // only logged.
        try {
            if (StringUtil.isNotEmpty(baseUserId) && baseUserId.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {
                shouldShowNetCall = false;
            } else if (personNode != null && StringUtil.isNotEmpty(personNode.id) && (personNode.id.equalsIgnoreCase(WeaverApplication.config.contacts.userId))) {
                shouldShowNetCall = false;
            } else {
                if(!WeaverApplication.application.configInfo.enable_video){
                    shouldShowNetCall = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        send_msg = findViewById(R.id.send_msg);
        // The message cell is hidden when messaging is disabled; canSend can hide it later as
        // well.
        if (!WeaverApplication.application.configInfo.enable_msg) {
            send_msg.setVisibility(View.GONE);
        }

        bottom_audio = findViewById(R.id.bottom_audio);
        // Audio and video cells appear only in app call-button mode; a null config hides them.
        if ((WeaverApplication.config != null) && WeaverApplication.config.app_call_btn_mode_open) {
            bottom_audio.setVisibility(View.VISIBLE);
        } else {
            bottom_audio.setVisibility(View.GONE);
        }
        bottom_video = findViewById(R.id.bottom_video);
        if ((WeaverApplication.config != null) && WeaverApplication.config.app_call_btn_mode_open) {
            bottom_video.setVisibility(View.VISIBLE);
        } else {
            bottom_video.setVisibility(View.GONE);
        }
        // Hides the whole bottom bar when none of the six cells is visible. The same check runs
        // again in the load callback and in showMessage, because canSend and the phone row can
        // hide more cells later.
        if (send_msg.getVisibility() != View.VISIBLE && call_phone.getVisibility() != View.VISIBLE
                && bottom_audio.getVisibility() != View.VISIBLE
                && bottom_video.getVisibility() != View.VISIBLE
                && miliao.getVisibility() != View.VISIBLE
                && ding.getVisibility() != View.VISIBLE
                ) {
            findViewById(R.id.person_bottom_layout).setVisibility(View.GONE);
        }
        // The overflow button takes the navigation button color from TopMenuManager; a failure
        // there is only logged. The load callback makes the button visible.
        btn_rtc = (RightPointView) findViewById(R.id.btn_rtc);
        btn_rtc.setImageResource(Color.WHITE);
        try {
            String nav_btn_color = TopMenuManager.getManager().getNav_btn_color();
            btn_rtc.setColor(nav_btn_color);
        }catch (Exception e){
            e.printStackTrace();
        }
        btn_rtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreatePop(btn_rtc);
            }
        });

        if ((WeaverApplication.config != null) && (WeaverApplication.config.personCard_openFollow)) {
            //当personCard_openFollow为true时才显示关注功能
            showAttation = true;
        }else{
            showAttation = false;
        }
        try {
            // The follow state is refreshed here only for a local card, that is config
            // usercard_local with islocal "1" and a non-empty usercard_url, and only when
            // following is enabled. The error consumer is empty, so request failures are dropped
            // quietly, and JSON parse failures are only logged.
            if (WeaverApplication.config != null && StringUtil.isNotEmpty(WeaverApplication.config.usercard_local)) {
                String islocal = ActivityUtil.getDataFromJson(new JSONObject(WeaverApplication.config.usercard_local), "islocal");
                if (showAttation && "1".equals(islocal)&&StringUtil.isNotEmpty(WeaverApplication.config.usercard_url)) {
                    // Refreshes isAttentioned in the background for local cards when following is
                    // enabled, then the follow label; the overflow menu reads isAttentioned each
                    // time it is built.
                    Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                            String url = server + "/" + "api/baseuser/get?id=" + baseUserId;
                            JSONObject jsonObject = OkHttpHelper.getInstance(PersonCardActivity.this).getAndGetJson(url);
                            isAttentioned = "true".equals(ActivityUtil.getDataFromJson(jsonObject, "isattend"));
                            e.onNext(isAttentioned);
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                           @Override
                                           public void accept(Boolean o) throws Exception {
                                               guangzhu_text.setText(LanguageUtil.getText(PersonCardActivity.this, isAttentioned ? "attentioned" : "add_the_attention"));
                                           }
                                       }, new Consumer<Throwable>() {
                                           @Override
                                           public void accept(Throwable e) throws Exception {
                                           }
                                       }
                            );
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Main card load. The Callable builds the list of tenant entries for the person (or one
        // summary node for a local card), the first Callback applies it to the views, and the
        // second shows any thrown exception through ExceptionWorkAndToast.
        EMobileTask.doAsync(this, null,
                LanguageUtil.getText(this, "getting"), new Callable<List<PersonNode>>() {
                    @Override
                    public List<PersonNode> call() throws Exception {
                        // All row flags start true on each load; only the server branch below can
                        // clear them.
                        shouldShowPhone = true;
                        shouldShowLindline = true;
                        shouldShowOtherphone = true;
                        shouldShowEmail = true;
                        shouldShowManager = true;
                        shouldShowPostion = true;
                        shouldShowWorkcode = true;
                        List<PersonNode> datas = new ArrayList<PersonNode>();

                        // Local card path: when the config marks the card as local and gives a
                        // usercard_url, no request is made. A minimal recentData is built from the
                        // id and name and returned as the only list entry. A status of "1" or "2"
                        // counts as active, anything else marks the person resigned and returns
                        // null.
                        boolean islocal = false;//是否是本地人员卡片
                        if (WeaverApplication.config != null && StringUtil.isNotEmpty(WeaverApplication.config.usercard_local)) {
                            try {
                                JSONObject jsonObject = new JSONObject(WeaverApplication.config.usercard_local);
                                islocal = "1".equals(ActivityUtil.getDataFromJson(jsonObject, "islocal"));
                                if (islocal&&StringUtil.isNotEmpty(WeaverApplication.config.usercard_url)) {
                                    if(StringUtil.isEmpty(baseUserName)&&personNode!=null){
                                        baseUserName = personNode.baseUserName;
                                    }
                                    usercard_local = jsonObject;
                                    recentData = new PersonNode();
                                    recentData.id = baseUserId;
                                    recentData.baseUserName = baseUserName;
                                    recentData.name = baseUserName;
                                    recentData.isLeaf = true;
                                    String accountStatus = ActivityUtil.getDataFromJson(usercard_local, "status");
                                    if ("1".equals(accountStatus) || "2".equals(accountStatus)) {
                                        usercard_url = WeaverApplication.config.usercard_url;
                                        String indexpage = ActivityUtil.getDataFromJson(usercard_local, "indexpage");
                                        // The $base_user_id placeholder in indexpage is replaced
                                        // with the shown id before the JSON is handed to the web
                                        // fragment.
                                        indexpage = indexpage.replace("$base_user_id", baseUserId);
                                        usercard_local.put("indexpage", indexpage);
                                        recentData.tenantId = ActivityUtil.getDataFromJson(usercard_local, "tenantId");
                                        datas.add(recentData);
                                        return datas;
                                    } else {
                                        isResigned = true;//离职了
                                        return null;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // On the server path the follow row is always offered, whatever
                        // personCard_openFollow said.
                        showAttation = true;
                        String url = server + "/" + "api/baseuser/get?id=" + baseUserId;
                        JSONObject jo = OkHttpHelper.getInstance(PersonCardActivity.this).getAndGetJson(url);//GET模式
                        String errcode = ActivityUtil.getDataFromJson(jo, "errcode");
                        // Any errcode other than "0" throws ServerMessageException with
                        // "errmsg:errcode"; for example, errmsg "denied" and errcode "40001" give
                        // "denied:40001", which the error callback shows.
                        if (!"0".equals(errcode)) {
                            String errmsg = ActivityUtil.getDataFromJson(jo, "errmsg");
                            String errMsg = errmsg + ":" + errcode;
                            throw new ServerMessageException(errMsg);
                        }
                        try {
                            // The response's usercard_local is kept only when present and its
                            // islocal is not "0"; a missing key or a JSONException clears it.
                            if (jo.has("usercard_local")) {
                                usercard_local = jo.getJSONObject("usercard_local");
                                if(ActivityUtil.getDataFromJson(usercard_local, "islocal").equals("0")){
                                    usercard_local = null;
                                }
                            } else {
                                usercard_local = null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            usercard_local = null;
                        }
                        String status = ActivityUtil.getDataFromJson(jo, "status");
                        // The same active rule as the local path: only status "1" or "2"
                        // continues, anything else returns null with isResigned set.
                        if ("1".equals(status) || "2".equals(status)) {

                        } else {
                            isResigned = true;//离职了
                            return null;
                        }
                        isAttentioned = "true".equals(ActivityUtil.getDataFromJson(jo, "isattend"));
                        baseUserName = ActivityUtil.getDataFromJson(jo, "base_user_name");
                        // A non-empty usercard_url from the response switches the callback to the
                        // web-fragment layout.
                        usercard_url = ActivityUtil.getDataFromJson(jo, "usercard_url");
                        recentData = new PersonNode();
                        recentData.id = ActivityUtil.getDataFromJson(jo, "base_user_id");
                        if(usercard_local!=null){
                            String indexpage = ActivityUtil.getDataFromJson(usercard_local, "indexpage");
                            indexpage = indexpage.replace("$base_user_id", recentData.id);
                            usercard_local.put("indexpage",indexpage);
                        }
                        recentData.main_base_user_id = ActivityUtil.getDataFromJson(jo, "main_base_user_id");
                        recentData.main_base_user_name = ActivityUtil.getDataFromJson(jo, "main_base_user_name");
                        recentData.name = ActivityUtil.getDataFromJson(jo, "base_user_name");
                        recentData.isLeaf = true;
                        recentData.tenantId=ActivityUtil.getDataFromJson(jo,"tenantId");
                        recentData.userId=ActivityUtil.getDataFromJson(jo,"hrm_user_id");
                        recentData.baseUserName=ActivityUtil.getDataFromJson(jo,"base_user_name");
                        recentData.position=ActivityUtil.getDataFromJson(jo,"position");
                        recentData.avatar=ActivityUtil.getDataFromJson(jo,"avatar");
                        // Avatar fields are copied into recentData; a media_id of the literal text
                        // "null" is stored as empty so later emptiness checks treat it as no
                        // picture.
                        avatar = ActivityUtil.getJSONFromJson(jo,"avatar");
                        if(avatar!=null){
                            recentData.media_id = ActivityUtil.getDataFromJson(avatar,"media_id");
                            if("null".equals(recentData.media_id)){
                                recentData.media_id="";
                            }
                            recentData.show_color = ActivityUtil.getDataFromJson(avatar,"show_color");
                            recentData.show_name = ActivityUtil.getDataFromJson(avatar,"show_name");
                        }
                        recentData.englishName = ActivityUtil.getDataFromJson(jo,"english_name");
                        recentData.telephone = ActivityUtil.getDataFromJson(jo,"telephone");
                        gender = ActivityUtil.getDataFromJson(jo,"gender");

                        JSONArray array = ActivityUtil.getArrDataFromJson(jo, "userlist");
                        // avatar is read again with optJSONObject, so the field ends up null when
                        // the response has no avatar object; showTop and the avatar click read it
                        // from here.
                        avatar = jo.optJSONObject("avatar");
                        work_cond_txt = ActivityUtil.getDataFromJson(jo,"work_cond_txt");
                        work_cond_icon = ActivityUtil.getDataFromJson(jo,"work_cond_icon");
                        try {
                            // With an avatar present, the IM user-info cache is refreshed for the
                            // id joined by "|" to the stored ryudid value, including the work
                            // status. Any failure is only logged.
                            if (avatar != null) {
                                UserInfo userInfo = new UserInfo(baseUserId + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""), baseUserName, null);
                                userInfo.setPortraitUri(ActivityUtil.getIconUri(avatar, userInfo));
                                userInfo.work_cond_icon = work_cond_icon;
                                userInfo.work_cond_txt = work_cond_txt;
                                RongIM.getInstance().refreshUserInfoCache(userInfo, avatar.toString());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // One PersonNode per userlist entry, in the server's order; the tenant
                        // tabs later use the same order.
                        for (int i = 0; i < array.length(); i++) {
                            PersonNode node = new PersonNode();
                            JSONObject object = array.getJSONObject(i);
                            if (canSend && WeaverApplication.config.open_private_conversation_permission) {
                                // The send flag "1" or "0" is mapped to "true" or "false". Because
                                // the outer check stops once canSend is false, one false entry
                                // wins: entries with "1", "0", "1" leave canSend false after the
                                // second one.
                                String send = ActivityUtil.getDataFromJson(object, "send");
                                if ("0".equals(send)) {
                                    send = "false";
                                } else if ("1".equals(send)) {
                                    send = "true";
                                }
                                // 就一个userId，有一个false就false
                                canSend = "true".equals(send);
                            }
                            if (shouldShowNetCall) {
                                // Once an entry's call flag is not "true", later entries are no
                                // longer read and net calls stay off.
                                String netCall = ActivityUtil.getDataFromJson(object, "call");
                                shouldShowNetCall = "true".equals(netCall);
                            }
                            String tenant_id = ActivityUtil.getDataFromJson(object, "tenant_id");
                            // Compared with equals on the entry's tenant_id, so a null
                            // defaultTenantId never matches and curCompany stays 0.
                            if (tenant_id.equals(defaultTenantId)) {
                                curCompany = i;
                            }
                            node.name = ActivityUtil.getDataFromJson(object, "name");
                            node.tenantName = ActivityUtil.getDataFromJson(object, "tenant_name");
                            if (i == 0) {
                                mainCompany = ActivityUtil.getDataFromJson(object, "tenant_name");
                            }
                            node.telephone = ActivityUtil.getDataFromJson(object, "mobile");
                            // A row flag is cleared only when the value is empty and the key is
                            // absent. A present but empty key keeps the row visible, and it then
                            // shows "not_setting".
                            if (StringUtil.isEmpty(node.telephone) && !object.has("mobile")) {
                                shouldShowPhone = false;
                            }
                            node.landline = ActivityUtil.getDataFromJson(object, "telephone");
                            if (StringUtil.isEmpty(node.landline) && !object.has("telephone")) {
                                shouldShowLindline = false;
                            }
                            node.otherphone = ActivityUtil.getDataFromJson(object, "otherphone");
                            if (StringUtil.isEmpty(node.otherphone) && !object.has("otherphone")) {
                                shouldShowOtherphone = false;
                            }
                            node.email = ActivityUtil.getDataFromJson(object, "email");
                            if (StringUtil.isEmpty(node.email) && !object.has("email")) {
                                shouldShowEmail = false;
                            }
                            node.manager_name = ActivityUtil.getDataFromJson(object, "manager_name");
                            if (StringUtil.isEmpty(node.manager_name) && !object.has("manager_name")) {
                                shouldShowManager = false;
                            }
                            node.position = ActivityUtil.getDataFromJson(object, "position");
                            if (StringUtil.isEmpty(node.position) && !object.has("position")) {
                                shouldShowPostion = false;
                            }
                            node.workcode = ActivityUtil.getDataFromJson(object, "workcode");
                            if (StringUtil.isEmpty(node.workcode) && !object.has("workcode")) {
                                shouldShowWorkcode = false;
                            }

                            // The department label joins the first department's path with "/". For
                            // example, path ["HQ","Sales","East"] gives "HQ/Sales/East". An empty
                            // path falls back to the department name, and an entry without
                            // deptlist keeps department null, shown as "not_setting".
                            JSONArray deptlist = ActivityUtil.getArrDataFromJson(object, "deptlist");
                            if (deptlist != null && deptlist.length() >= 1) {
                                JSONObject department = deptlist.getJSONObject(0);
                                JSONArray path = ActivityUtil.getArrDataFromJson(department, "path");
                                if (path.length() > 0) {
                                    String departmentName = "";
                                    for (int j = 0; j < path.length(); j++) {
                                        String name = path.getString(j);
                                        if(j == path.length() - 1){
                                            departmentName = departmentName + name;
                                        } else {
                                            departmentName = departmentName + name + "/";
                                        }
                                    }
                                    node.department = departmentName;
                                } else {
                                    node.department = ActivityUtil.getDataFromJson(department, "name");
                                }

                            }

                            // Extra attributes come from extattr.attrs, one ExtraBean per element
                            // with its name and value; showMessage renders them under the standard
                            // rows.
                            JSONObject extattr = ActivityUtil.getJSONFromJson(object, "extattr");
                            JSONArray attrs = ActivityUtil.getArrDataFromJson(extattr, "attrs");
                            List<ExtraBean> beanList = new ArrayList<ExtraBean>();

                            for (int j = 0; j < attrs.length(); j++) {
                                JSONObject jsonObject = attrs.getJSONObject(j);
                                ExtraBean bean = new ExtraBean();
                                bean.name = ActivityUtil.getDataFromJson(jsonObject, "name");
                                bean.value = ActivityUtil.getDataFromJson(jsonObject, "value");
                                beanList.add(bean);
                            }
                            node.extralist = beanList;
                            datas.add(node);
                        }

                        return datas;
                    }
                }, new Callback<List<PersonNode>>() {
                    @Override
                    public void onCallback(List<PersonNode> personNodes) {
                        // The task can finish after the activity is gone, so the callback returns
                        // without touching any view in that case.
                        if (ActivityUtil.isActivityDestory(PersonCardActivity.this)) {
                            return;
                        }
                        if (isResigned) {
                            ActivityUtil.DisplayToast(PersonCardActivity.this, LanguageUtil.getText(PersonCardActivity.this, "resigned"));
                            finish();
                            return;
                        }
                        // The loading overlay is removed and the overflow button shown only after
                        // a successful, non-resigned load.
                        findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        btn_rtc.setVisibility(View.VISIBLE);
                        guangzhu_text.setText(LanguageUtil.getText(PersonCardActivity.this, isAttentioned ? "attentioned" : "add_the_attention"));

                        // Web-card layout: the native scroll view and bottom bar are hidden, and a
                        // web fragment is added with the server, url, title, recentData, the
                        // offline app data when kept, and the watermark flag.
                        // commitAllowingStateLoss does not throw when the activity state has
                        // already been saved.
                        if (StringUtil.isNotEmpty(usercard_url)) {
                            scroll_view.setVisibility(View.GONE);
                            findViewById(R.id.person_bottom_layout).setVisibility(View.GONE);

                            findViewById(R.id.fragment_layout).setVisibility(View.VISIBLE);
                            Bundle bundle = new Bundle();
                            bundle.putString("server", server);
                            bundle.putString("url", usercard_url);
                            bundle.putString("title", baseUserName);
                            bundle.putSerializable("recentPersonData", recentData);
                            bundle.putBoolean("needFragmentHeader",false);
                            if (usercard_local != null) {
                                bundle.putString("offlineAppData", usercard_local.toString());
                            }
                            if (WeaverApplication.config != null && null != WeaverApplication.config.watermarkData && WeaverApplication.config.watermarkData.enable_contact_view) {
                                bundle.putBoolean("shouldShowWater", true);
                            }
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            BaseFragment webFragment = WebViewUtil.getInstance().getWebFragment();
                            webFragment.setArguments(bundle);
                            fragmentTransaction.add(R.id.fragment_layout, webFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            tv_title.setAlpha(1);
                        }

                        // A work-status icon that is a path starting with "/" is loaded as an
                        // image from the server. A server ending in "/emp" is first replaced by
                        // getServerAddressNoEmp, then the path is appended. Any other icon string
                        // hides the image view.
                        if(StringUtil.isNotEmpty(work_cond_icon)){
                            ll_add_work.setVisibility(View.VISIBLE);
                            if(work_cond_icon.startsWith("/")){
                                iv_emoji_icon.setVisibility(View.VISIBLE);
                                String server = PersonCardActivity.this.server;
                                if(PersonCardActivity.this.server.endsWith("/emp")){
                                    server=WeaverApplication.application.getServerAddressNoEmp();
                                }
                                String url = server+work_cond_icon;
                                GlideUtil.getInstance().load(PersonCardActivity.this,iv_emoji_icon,url,R.drawable.u1f4b0);
                            }else{
                                iv_emoji_icon.setVisibility(View.GONE);
                            }
                        }else{
                            iv_emoji_icon.setVisibility(View.GONE);
                        }
                        // With status text present and no image shown, the icon string is put in
                        // front of the text, using MessageUtils' default emoji when the icon is
                        // empty. With an image shown, only the text appears.
                        if(StringUtil.isNotEmpty(work_cond_txt)){
                            ll_add_work.setVisibility(View.VISIBLE);
                            add_work.setVisibility(View.VISIBLE);
                            if(iv_emoji_icon.getVisibility() == View.GONE){
                                if (StringUtil.isEmpty(work_cond_icon)) {
                                    work_cond_icon = MessageUtils.getDefaultWorkStatusEmoji(0x1f600);
                                }
                                add_work.setText(work_cond_icon+" "+work_cond_txt);
                            }else{
                                add_work.setText(work_cond_txt);
                            }
                        }else{
                            add_work.setVisibility(View.GONE);
                        }
                        // Message, secret chat and ding all depend on canSend, so one forbidding
                        // userlist entry hides all three.
                        if (!canSend) {
                            send_msg.setVisibility(View.GONE);
                            miliao.setVisibility(View.GONE);
                            ding.setVisibility(View.GONE);
                        }
                        if (send_msg.getVisibility() != View.VISIBLE && call_phone.getVisibility() != View.VISIBLE
                                && bottom_audio.getVisibility() != View.VISIBLE
                                && bottom_video.getVisibility() != View.VISIBLE
                                && miliao.getVisibility() != View.VISIBLE
                                && ding.getVisibility() != View.VISIBLE
                                ) {
                            findViewById(R.id.person_bottom_layout).setVisibility(View.GONE);
                        }
                        // showTop fills the header and tenant tabs; the size check covers a null
                        // list and a curCompany past the end before the chosen entry is shown.
                        showTop(mainCompany, baseUserName, avatar, personNodes,gender);
                        if(personNodes != null && personNodes.size() > curCompany){
                            showMessage(personNodes.get(curCompany));

                        }
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        ExceptionWorkAndToast.ExceptionToast(PersonCardActivity.this, e);
                    }
                });
        // The label is found only here, after both background tasks have been started.
        guangzhu_text = (TextView) findViewById(R.id.guangzhu_text);
        // This label uses isAttentioned as it stands when onCreate runs; each request above sets
        // it again when it returns.
        if (isAttentioned) {
            guangzhu_text.setText(LanguageUtil.getText(this, "attentioned"));
        }else{
            guangzhu_text.setText(LanguageUtil.getText(this, "add_the_attention"));
        }
        // The follow button posts {"base_user_ids":[id]} to attend/add or attend/delete depending
        // on the current isAttentioned. The flag flips only after errcode "0", and
        // isAttentionChanged is then set so finish reports the change.
        findViewById(R.id.guangzhu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMobileTask.doAsync(PersonCardActivity.this, null, LanguageUtil.getText(PersonCardActivity.this, "doc_net_request"), new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        String url = server + "/" + "api/baseuser/attend/" + (isAttentioned ? "delete" : "add");
                        JSONArray array = new JSONArray();
                        array.put(baseUserId);
                        JSONObject param = new JSONObject();
                        param.putOpt("base_user_ids", array);
                        JSONObject jo = OkHttpHelper.getInstance(PersonCardActivity.this).postJsonObjectAndGetJson(url, param);
                        String errcode = ActivityUtil.getDataFromJson(jo, "errcode");
                        if (!"0".equals(errcode)) {
                            String errmsg = ActivityUtil.getDataFromJson(jo, "errmsg");
                            String errMsg = errmsg + ":" + errcode;
                            throw new ServerMessageException(errMsg);
                        }

                        isAttentioned = !isAttentioned;
                        return true;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean aBoolean) {
                        if (aBoolean) {
                            isAttentionChanged = true;
                            if (isAttentioned) {
                                guangzhu_text.setText(LanguageUtil.getText(PersonCardActivity.this, "attentioned"));
                                ActivityUtil.DisplayToast(PersonCardActivity.this, LanguageUtil.getText(PersonCardActivity.this, "attentione_success"));
                            } else {
                                guangzhu_text.setText(LanguageUtil.getText(PersonCardActivity.this, "add_the_attention"));
                                ActivityUtil.DisplayToast(PersonCardActivity.this, LanguageUtil.getText(PersonCardActivity.this, "cancel_attentione_success"));
                            }
                        }
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        ExceptionWorkAndToast.ExceptionToast(PersonCardActivity.this, e);
                    }
                });
            }
        });
    }

    /**
     * Compares the address, ignoring case, first with the current IM service URL, then with this
     * activity's server. An empty or null address is never current.
     */
    private boolean isCurrentServer(String address) {
        if (StringUtil.isEmpty(address)) {
            return false;
        }
        Object current = RongContext.getInstance().getCurrentServiceUrl();
        if (current != null && address.equalsIgnoreCase(current.toString())) {
            return true;
        }
        return server != null && address.equalsIgnoreCase(server);
    }

    /**
     * Builds a new popup and MenuAdapter on every tap, so the rows reflect showAttation,
     * isAttentioned and usercard_url at that moment. The height fits three item rows plus the
     * arrow, and the window is created focusable.
     */
    private void showCreatePop(View view) {
        View contentView = View.inflate(this, R.layout.create_layout_black, null);
        contentView.findViewById(R.id.triangview).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.triangview_right).setVisibility(View.VISIBLE);
        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        int height = getResources().getDimensionPixelSize(R.dimen.message_pop_item_height) * 3 + getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
        menuAdapter = new MenuAdapter();
        listView.setAdapter(menuAdapter);
        createPop = new PopupWindow(contentView, getResources().getDimensionPixelSize(R.dimen.message_pop_width2), height, true);

        createPop.setOutsideTouchable(false);
        createPop.setBackgroundDrawable(new BitmapDrawable());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rows are dispatched by comparing labels with the localized follow and
                // save-to-phone texts; any other label shares the card.
                if (datas.get(position).equals(LanguageUtil.getText(PersonCardActivity.this, "attentioned"))
                        || datas.get(position).equals(LanguageUtil.getText(PersonCardActivity.this, "add_the_attention"))) {
                    EMobileTask.doAsync(PersonCardActivity.this, null, LanguageUtil.getText(PersonCardActivity.this, "doc_net_request"), new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            String url = server + "/" + "api/baseuser/attend/" + (isAttentioned ? "delete" : "add");
                            JSONArray array = new JSONArray();
                            array.put(baseUserId);
                            JSONObject param = new JSONObject();
                            param.putOpt("base_user_ids", array);
                            JSONObject jo = OkHttpHelper.getInstance(PersonCardActivity.this).postJsonObjectAndGetJson(url, param);
                            String errcode = ActivityUtil.getDataFromJson(jo, "errcode");
                            if (!"0".equals(errcode)) {
                                String errmsg = ActivityUtil.getDataFromJson(jo, "errmsg");
                                String errMsg = errmsg + ":" + errcode;
                                throw new ServerMessageException(errMsg);
                            }

                            isAttentioned = !isAttentioned;
                            return true;
                        }
                    }, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean aBoolean) {
                            if (aBoolean) {
                                isAttentionChanged = true;
                                if (isAttentioned) {
                                    guangzhu_text.setText(LanguageUtil.getText(PersonCardActivity.this, "attentioned"));
                                    // The follow row sits at index 0 whenever it exists, because
                                    // MenuAdapter adds it first, so the label is swapped in place
                                    // and the list refreshed.
                                    datas.remove(0);
                                    datas.add(0, LanguageUtil.getText(PersonCardActivity.this, "attentioned"));
                                    ActivityUtil.DisplayToast(PersonCardActivity.this, LanguageUtil.getText(PersonCardActivity.this, "attentione_success"));
                                } else {
                                    guangzhu_text.setText(LanguageUtil.getText(PersonCardActivity.this, "add_the_attention"));
                                    datas.remove(0);
                                    datas.add(0, LanguageUtil.getText(PersonCardActivity.this, "add_the_attention"));
                                    ActivityUtil.DisplayToast(PersonCardActivity.this, LanguageUtil.getText(PersonCardActivity.this, "cancel_attentione_success"));
                                }
                                menuAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Callback<Exception>() {
                        @Override
                        public void onCallback(Exception e) {
                            ExceptionWorkAndToast.ExceptionToast(PersonCardActivity.this, e);
                        }
                    });
                } else if (datas.get(position).equals(LanguageUtil.getText(PersonCardActivity.this, "save_to_mobile"))) {
                    // The save path returns without starting the task when the contacts permission
                    // is not granted; doInsertIntoContact checks the permission again.
                    if (!ActivityUtil.hasPermission(PersonCardActivity.this, Manifest.permission.WRITE_CONTACTS)){
                        return;
                    }
                    EMobileTask.doAsync(PersonCardActivity.this, null, getString(R.string.being_processed_please_wait), new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            return doInsertIntoContact(PersonCardActivity.this);
                        }
                    }, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean aBoolean) {
                            if (aBoolean) {
                                ActivityUtil.DisplayToast(PersonCardActivity.this, getString(R.string.save_success));
                            } else {
                                ActivityUtil.DisplayToast(PersonCardActivity.this, getString(R.string.save_failure));
                            }
                        }
                    }, new Callback<Exception>() {
                        @Override
                        public void onCallback(Exception e) {
                            ActivityUtil.DisplayToast(PersonCardActivity.this, getString(R.string.save_failure));
                        }
                    });
                } else {
                    try {
                        // The share message carries {"hrmCardid":"<id>"} as extra and, when known,
                        // the name as content, and the resend list opens with it.
                        ShareUserInfoCardMsg cardMsg = new ShareUserInfoCardMsg();
                        StringBuffer sbuf = new StringBuffer();
                        sbuf.append("{\"hrmCardid\":\"").append(baseUserId).append("\"}");
                        if(StringUtil.isNotEmpty(baseUserName)){
                            cardMsg.setContent(baseUserName);
                        }
                        cardMsg.setExtra(sbuf.toString());
                        ResendListActivity.startActivity(PersonCardActivity.this, cardMsg, LanguageUtil.getText(PersonCardActivity.this, "share_user_info_card"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The popup is dismissed after any row click, including when the save path
                // returned early above.
                createPop.dismiss();
            }
        });
        // When the no-screenshot config is on, the popup is excluded from screen recording as
        // well.
        if ((WeaverApplication.config != null) && WeaverApplication.config.and_no_screenshot) {
            PopNoRecordProxy.instance().noScreenRecord(createPop);
        }
        int autoScrollDistance = getResources().getDimensionPixelSize(R.dimen.auto_scroll_distance);
        int head_hight = getResources().getDimensionPixelSize(R.dimen.work_list_head_height);
        // The popup opens below the overflow button, shifted left by work_list_head_height.
        createPop.showAsDropDown(view, -head_hight, 0);
    }


    /**
     * 添加联系人
     */
    private boolean doInsertIntoContact(Activity activity) {
        // Writes curPersonNode into the system contacts. An empty RawContacts insert yields the
        // raw contact id, then Data rows for name, mobile, an empty work number and a work email
        // are attached to that id. It returns false without the permission or a current node, or
        // when any step throws; rows inserted before the failure remain.
        try {
            String message = String.format(LanguageUtil.getText(activity, "no_address_permission1"),
                    LanguageUtil.getText(activity, "app_name"));
            if (!ActivityUtil.hasPermission(activity, Manifest.permission.WRITE_CONTACTS, message)){
                return false;
            }
            if (curPersonNode == null) {
                ActivityUtil.DisplayToast(this, getString(R.string.content_is_empty));
                return false;
            }

            ContentValues values = new ContentValues();
            //首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
            Uri rawContactUri = activity.getContentResolver().insert(
                    RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);
            String name = curPersonNode.name;
            String phone = curPersonNode.telephone;
            String email = curPersonNode.email;

            if (name != null) {
                //往data表里写联系人姓名数据
                values.clear();
                values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                // A name that checkEnglishName rejects is split at length / 2. A four-character
                // name gives substring(0,2) and substring(2); a three-character name gives middle
                // 1, so the first character and the last two. GIVEN_NAME receives the second part
                // and FAMILY_NAME the first. An English name fills both with the whole name.
                int middle = name.length() / 2;
                String familyName;
                String givenName;
                if (!MessageUtils.checkEnglishName(name)) {
                    familyName = name.substring(middle);
                    givenName = name.substring(0, middle);
                } else {
                    familyName = name;
                    givenName = name;
                }
                values.put(StructuredName.DISPLAY_NAME, name);
                values.put(StructuredName.GIVEN_NAME, familyName);//firstName
                values.put(StructuredName.FAMILY_NAME, givenName);//lastName
                activity.getContentResolver().insert(Data.CONTENT_URI, values);
            }
            // Null fields are skipped, but an empty string is still written as a row.
            if (phone != null) {
                values.clear();
                values.put(Phone.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, phone);
                values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                activity.getContentResolver().insert(Data.CONTENT_URI, values);
            }
            values.clear();
            values.put(Phone.RAW_CONTACT_ID, rawContactId);//插入一个空的工作号码
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, "");
            values.put(Phone.TYPE, Phone.TYPE_WORK);
            activity.getContentResolver().insert(Data.CONTENT_URI, values);
            if(email!=null){
                values.clear();
                values.put(Email.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                values.put(Email.ADDRESS, email);
                values.put(Email.TYPE, Email.TYPE_WORK);
                activity.getContentResolver().insert(Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Adds the node to HrmUtil's recent list in the background without a progress text; the result
     * and any exception are ignored.
     */
    private void addToRecent(final PersonNode personNode) {
        EMobileTask.doAsync(PersonCardActivity.this, null, null, new Callable<Boolean>() {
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

    }

    /**
     * Dispatches by view id: avatar, ding, secret chat, phone, message, audio call and video call.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_text ||v.getId() == R.id.ivHeader) {//仅查看
            // With a media_id the full picture is opened from the media endpoint; otherwise the
            // generated avatar is shown from show_name and show_color.
            String mediaId = ActivityUtil.getDataFromJson(avatar,"media_id");
            if(StringUtil.isNotEmpty(mediaId)){
                ShowSinglePictureActivity.startActivity(this,server+"/api/media/get?media_id="+mediaId);
            }else{
                ShowSinglePictureActivity.startActivity(
                        this,
                        ActivityUtil.getDataFromJson(avatar, "show_name"),
                        ActivityUtil.getDataFromJson(avatar, "show_color"));
            }
        } else if (v.getId() == R.id.iv_ding_img) {
            // The ding page gets baseUserId, or personNode.id when the id is empty.
            Intent intent = new Intent(this, AddDingWorkActivity.class);
            if (StringUtil.isEmpty(baseUserId)) {
                baseUserId = personNode.id;
            }
            intent.putExtra("userId", baseUserId);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_private_img) {//私聊
            if(!Constants.create_chat){
                Toast.makeText(this,LanguageUtil.getText(this, "no_chat_perssion"),Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtil.isEmpty(baseUserId)) {
                baseUserId = personNode.id;
            }
            // The secret chat target is "private_" plus the id, "|" and the stored ryudid value.
            String senderUserId = baseUserId+"|"+RongContext.getInstance().sharedPreferences.getString("ryudid", "");
            RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, "private_" + senderUserId, "密聊");
        } else if (v.getId() ==R.id.call_phone_img) {//电话按钮
            // The phone button prefers personNode.id over baseUserId. In call-button mode, a
            // telephone stored in the local database is dialed directly, otherwise it is fetched
            // from the server. Without that mode, the system phone popup gets the id and
            // shouldShowNetCall.
            String userId=null;
            if (personNode != null && StringUtil.isNotEmpty(personNode.id)) {
                userId = personNode.id;
            } else if (StringUtil.isNotEmpty(baseUserId)) {
                userId = baseUserId;
            }
            if(WeaverApplication.config != null && WeaverApplication.config.app_call_btn_mode_open){
                Map<String, String> map = SQLTransaction.getInstance().queryTelephoneById(userId);
                if(map != null && map.size()>0 && StringUtil.isNotEmpty(map.get("telephone"))){
                    ActivityUtil.callTel(this,map.get("telephone"), LanguageUtil.getText(this, "no_cellphone"));
                }else{
                    getUserPhoneDataFromServer(this,userId);
                }
            }else{
                PopupWindowUtils.itemClickInSystemphoneForPerosinCard(this, 1,userId,null,shouldShowNetCall);
            }
        }else if (v.getId() == R.id.send_msg_img) {
            if(!Constants.create_chat){
                Toast.makeText(this,LanguageUtil.getText(this, "no_chat_perssion"),Toast.LENGTH_SHORT).show();
                return;
            }
            // The chat name comes from the name view when it exists. A non-empty main_base_user_id
            // in recentData replaces both the id and the name. The chat opens in the blacklist
            // check's success callback, a failure toasts the throwable's message, and the recent
            // entry is added right away.
            String userName=null;
            if(user_name!=null){
                userName = user_name.getText().toString();
            }
            String userid=null;
            if (personNode != null && StringUtil.isNotEmpty(personNode.id)) {
                userid = personNode.id;
            } else if (StringUtil.isNotEmpty(baseUserId)) {
                userid = baseUserId;
            }
            if(recentData!=null && StringUtil.isNotEmpty(recentData.main_base_user_id)){
                userid = recentData.main_base_user_id;
                userName=recentData.main_base_user_name;
            }
            final String finalUserid=userid;
            final String finalPersonName=userName;
            CommonRequest.getUserIsInBlackList(PersonCardActivity.this, userid, new CommonRequestCallback<Boolean, Throwable>() {
                @Override
                public void onSuccess(Boolean isInBlackList) {
                    ActivityUtil.openMessage(PersonCardActivity.this, finalUserid, finalPersonName, "用户id为空");
                }

                @Override
                public void onFail(Throwable throwable) {
                    ToastUtils.showShort(throwable.getMessage());
                }
            });
            addToRecent(recentData);
        } else if (v.getId() == R.id.bottom_audio_img) {
            String userId=null;
            if (personNode != null && StringUtil.isNotEmpty(personNode.id)) {
                userId = personNode.id;
            } else if (StringUtil.isNotEmpty(baseUserId)) {
                userId = baseUserId;
            }
            // Each audio call gets a new UUID session id; the callee's name and image are looked
            // up through VoiceUtils.
            String sessionId = StringUtil.getUUID();
            String userName = VoiceUtils.getUserName(userId, this);
            VoiceUtils.sendVoiceActivity(this, userName, sessionId, userId, VoiceUtils.getImageUrl(userId), false, false);
        } else if (v.getId() == R.id.bottom_video_img) {
            String userId=null;
            if (personNode != null && StringUtil.isNotEmpty(personNode.id)) {
                userId = personNode.id;
            } else if (StringUtil.isNotEmpty(baseUserId)) {
                userId = baseUserId;
            }
            // Same as the audio branch, starting the video activity instead.
            String sessionId = StringUtil.getUUID();
            String userName = VoiceUtils.getUserName(userId, this);
            VoiceUtils.sendVideoActivity(this, userName, sessionId, userId, VoiceUtils.getImageUrl(userId), false, false);
        }
    }
    /**
     * Static so other screens can call it. It queries the IM context's current service URL, not
     * this activity's server, and returns the mobile of the userlist entry whose tenant_id equals
     * main_tenant_id ignoring case. It returns null when errcode is not "0" or nothing matches,
     * and callTel then receives null together with the no_cellphone message.
     */
    public static void getUserPhoneDataFromServer(final Context activity, final String realId){
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "loading"), new Callable<String>() {
            @Override
            public String call() throws Exception {
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/" + "api/baseuser/get?id=" + realId;
                JSONObject jo = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJson(url);//GET模式
                String errcode = ActivityUtil.getDataFromJson(jo, "errcode");
                if ("0".equals(errcode)) {
                    JSONArray array = ActivityUtil.getArrDataFromJson(jo, "userlist");
                    String tenantId = ActivityUtil.getDataFromJson(jo,"main_tenant_id");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        if(tenantId.equalsIgnoreCase(ActivityUtil.getDataFromJson(object,"tenant_id"))){
                            String telephone = ActivityUtil.getDataFromJson(object, "mobile");
                            return telephone;
                        }
                    }
                }
                return null;
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String telephone) {
                ActivityUtil.callTel(activity,telephone, LanguageUtil.getText(activity, "no_cellphone"));
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                Toast.makeText(activity, LanguageUtil.getText(activity, "no_cellphone"), Toast.LENGTH_SHORT).show();
            }
        },false,true);
    }

    /**
     * Offers call, save to contacts and copy for a mobile number. The listener compares its
     * position argument with 1, 2 and 3, the same values passed as the last SheetItem argument.
     */
    public void clickPhonePop(final String number) {
        IosDialog mIosDialog = new IosDialog(this);
        List<SheetItem> lists = new ArrayList<>();
        SheetItem sheetItem = new SheetItem(-1, LanguageUtil.getText(this, "call_phone"), "#000000", 1);
        SheetItem sheetItem2 = new SheetItem(-1, LanguageUtil.getText(this, "save_to_mobile"), "#000000", 2);
        SheetItem sheetItem3 = new SheetItem(-1, LanguageUtil.getText(this, "copy"), "#000000", 3);
        lists.add(sheetItem);
        lists.add(sheetItem2);
        lists.add(sheetItem3);
        mIosDialog.setTitle(getString(R.string.operation));
        mIosDialog.setSheetItems(lists, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                if (position == 1) {
                    ActivityUtil.callTel(PersonCardActivity.this, number, LanguageUtil.getText(PersonCardActivity.this, "no_cellphone"));
                } else if (position == 2) {
                    // Same save flow as the overflow popup: it needs the contacts permission and
                    // saves curPersonNode, not the number passed in.
                    if (!ActivityUtil.hasPermission(PersonCardActivity.this, Manifest.permission.WRITE_CONTACTS)){
                        return;
                    }
                    EMobileTask.doAsync(PersonCardActivity.this, null, getString(R.string.being_processed_please_wait), new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            return doInsertIntoContact(PersonCardActivity.this);
                        }
                    }, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean aBoolean) {
                            if (aBoolean) {
                                ActivityUtil.DisplayToast(PersonCardActivity.this, getString(R.string.save_success));
                            } else {
                                ActivityUtil.DisplayToast(PersonCardActivity.this, getString(R.string.save_failure));
                            }
                        }
                    }, new Callback<Exception>() {
                        @Override
                        public void onCallback(Exception e) {
                            ActivityUtil.DisplayToast(PersonCardActivity.this, getString(R.string.save_failure));
                        }
                    });
                } else if (position == 3) {
                    // Copies the number with the android.text ClipboardManager and confirms with a
                    // toast.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(number);
                    ActivityUtil.DisplayToast(PersonCardActivity.this, getString(R.string.copied_to_clipboard));
                }
            }
        });
        mIosDialog.show();
    }

    /**
     * Fills the header: gender icon, company line, avatar picture or generated text avatar, name
     * and title, and tenant tabs. Avatar or title failures are only logged.
     */
    private void showTop(String companyname, String personName, JSONObject avatar, List<PersonNode> companyPersons, String gender) {
        // The gender icon lives in the view with id ivQRCordCard.
        ImageView sex_icon = (ImageView) findViewById(R.id.ivQRCordCard);
        if(StringUtil.isNotEmpty(gender)){
            sex_icon.setVisibility(View.VISIBLE);
            if("1".equals(gender)){
                sex_icon.setImageResource(R.drawable.man_icon);
            }else {
                sex_icon.setImageResource(R.drawable.woman_icon);
            }
        }else{
            sex_icon.setVisibility(View.GONE);
        }

        if (StringUtil.isNotEmpty(companyname)) {
            TextView company_name = (TextView) findViewById(R.id.outh_company_text);
            company_name.setText(companyname);
        }
        try {
            String mediaId = ActivityUtil.getDataFromJson(avatar,"media_id");
            RoundText head_text = (RoundText) findViewById(R.id.head_text);
            ImageView headerImage = (ImageView) findViewById(R.id.ivHeader);
            head_text.setOnClickListener(this);
            headerImage.setOnClickListener(this);
            // A media_id shows the round picture loaded from the media endpoint; otherwise the
            // text avatar uses show_name on a show_color background.
            if(StringUtil.isNotEmpty(mediaId)){
                head_text.setVisibility(View.GONE);
                headerImage.setVisibility(View.VISIBLE);
                String url = server+"/api/media/get?media_id="+mediaId;
                GlideUtil.getInstance().loadCicle(this,headerImage,url,R.drawable.rc_default_portrait);
            }else{
                head_text.setVisibility(View.VISIBLE);
                headerImage.setVisibility(View.GONE);
                String strTextName = ActivityUtil.getDataFromJson(avatar, "show_name");
                String mShowColor = ActivityUtil.getDataFromJson(avatar, "show_color");
                head_text.setText(strTextName);
                head_text.setBackgroundColor(mShowColor);
            }
            TextView userName = (TextView) findViewById(R.id.userName);
            userName.setText(personName);
            setTitle(personName,R.id.tv_title);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Tabs appear only for two or more tenant entries; a single entry hides the tab row. A tab
        // click sets curCompany, shows that entry, and recolors the row by treating child i as tab
        // i.
        if (companyPersons != null && !companyPersons.isEmpty()) {
            final LinearLayout company_layout = (LinearLayout) findViewById(R.id.company_layout);
            if(companyPersons.size()==1){
                company_layout.setVisibility(View.GONE);
            }else{
                for (int i = 0; i < companyPersons.size(); i++) {
                    final PersonNode node = companyPersons.get(i);
                    View layout = View.inflate(PersonCardActivity.this, R.layout.person_text, null);
                    final int position = i;
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                curCompany = position;
                                showMessage(companyPersons.get(curCompany));
                                for (int i = 0; i < company_layout.getChildCount(); i++) {
                                    TextView p = (TextView) company_layout.getChildAt(i);
                                    if (i == curCompany) {
                                        p.setTextColor(Color.BLACK);
                                    } else {
                                        p.setTextColor(Color.parseColor("#AAABAF"));
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    TextView tv = (TextView) layout;

                    tv.setText(node.tenantName);
                    // The tab at curCompany starts black and the others use the lighter color, the
                    // same rule the click handler applies.
                    if (i == curCompany) {
                        tv.setTextColor(Color.BLACK);
                    } else {
                        tv.setTextColor(Color.parseColor("#AAABAF"));
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Margins are raw pixel values, 15 on the left and 15 on the bottom.
                    params.setMargins(15, 0, 0, 15);
                    company_layout.addView(tv,params);
                }
            }
        }
    }


    /**
     * Shows one tenant entry in the native rows and remembers it as curPersonNode for contact
     * export. A null entry changes nothing. Row visibility comes from the shouldShow flags, and
     * empty values show "not_setting".
     */
    private void showMessage(final PersonNode curPersonNode) {
        if(curPersonNode==null){
            return;
        }
        this.curPersonNode = curPersonNode;
        if (user_name == null) {
            user_name = (TextView) findViewById(R.id.user_name);
        }
        if (StringUtil.isEmpty(curPersonNode.name)) {
            user_name.setText(LanguageUtil.getText(this, "not_setting"));
        } else {
            user_name.setText(curPersonNode.name);
        }
        if (phonephone == null) {
            phonephone = (TextView) findViewById(R.id.phone);
        }

        if (shouldShowPhone) {
            phone_layout.setVisibility(View.VISIBLE);
        }else{
            phone_layout.setVisibility(View.GONE);
        }
        // With no mobile number the call cell follows enable_video. With a number, the call cell
        // keeps its visibility and the row opens clickPhonePop.
        if (StringUtil.isEmpty(curPersonNode.telephone)) {
            phonephone.setText(LanguageUtil.getText(this, "not_setting"));
            if(!WeaverApplication.application.configInfo.enable_video){
                call_phone.setVisibility(View.GONE);
            }else{
                call_phone.setVisibility(View.VISIBLE);
            }
        } else {
            phonephone.setText(curPersonNode.telephone);
            phone_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPhonePop(curPersonNode.telephone);
                }
            });
        }
        this.callNum = curPersonNode.telephone;
        if (landline == null) {
            landline = (TextView) findViewById(R.id.landline);
        }
        if (shouldShowLindline) {
            landline_layout.setVisibility(View.VISIBLE);
        }else{
            landline_layout.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(curPersonNode.landline)) {
            landline.setText(LanguageUtil.getText(this, "not_setting"));
        } else {
            landline.setText(curPersonNode.landline);
            landline_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//座机电话
                    // The landline number goes through callTelForLandline rather than callTel.
                    ActivityUtil.callTelForLandline(PersonCardActivity.this, curPersonNode.landline, LanguageUtil.getText(PersonCardActivity.this, "no_cellphone"));
                }
            });
        }
        if (otherphone == null) {
            otherphone = (TextView) findViewById(R.id.otherphone);
        }
        if (shouldShowOtherphone) {
            otherphone_layout.setVisibility(View.VISIBLE);
        }else{
            otherphone_layout.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(curPersonNode.otherphone)) {
            otherphone.setText(LanguageUtil.getText(this, "not_setting"));
        } else {
            otherphone.setText(curPersonNode.otherphone);
            otherphone_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.callTel(PersonCardActivity.this, curPersonNode.otherphone, LanguageUtil.getText(PersonCardActivity.this, "no_cellphone"));
                }
            });
        }
        if (email == null) {
            email = (TextView) findViewById(R.id.email);
        }
        if (shouldShowEmail) {
            email_layout.setVisibility(View.VISIBLE);
        }else{
            email_layout.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(curPersonNode.email)) {
            email.setText(LanguageUtil.getText(this, "not_setting"));
        } else {
            email.setText(curPersonNode.email);
            email_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the email row starts WeaverUtil.sendEmail with the address and the
                    // no_cellphone text.
                    WeaverUtil.sendEmail(PersonCardActivity.this, curPersonNode.email, LanguageUtil.getText(PersonCardActivity.this, "no_cellphone"));
                }
            });
        }
        if (manager == null) {
            manager = (TextView) findViewById(R.id.manager);
        }
        if (shouldShowManager) {
            manager_layout.setVisibility(View.VISIBLE);
        }else{
            manager_layout.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(curPersonNode.manager_name)) {
            manager.setText(LanguageUtil.getText(this, "not_setting"));
        } else {
            manager.setText(curPersonNode.manager_name);
        }
        if (department == null) {
            department = (TextView) findViewById(R.id.department);
        }
        // The department row has no visibility flag; only its text changes.
        if (StringUtil.isEmpty(curPersonNode.department)) {
            department.setText(LanguageUtil.getText(this, "not_setting"));
        } else {
            department.setText(curPersonNode.department);
        }
        if (position == null) {
            position = (TextView) findViewById(R.id.position);
        }
        if (shouldShowPostion) {
            position_layout.setVisibility(View.VISIBLE);
        }else{
            position_layout.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(curPersonNode.position)) {
            position.setText(LanguageUtil.getText(this, "not_setting"));
        } else {
            position.setText(curPersonNode.position);
        }
        if (workcode == null) {
            workcode = (TextView) findViewById(R.id.workcode);
        }
        if (shouldShowWorkcode) {
            workcode_layout.setVisibility(View.VISIBLE);
        }else{
            workcode_layout.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(curPersonNode.workcode)) {
            workcode.setText(LanguageUtil.getText(this, "not_setting"));
        } else {
            workcode.setText(curPersonNode.workcode);
        }

        // The bottom-bar check runs again here because the phone row above may have hidden
        // call_phone.
        if (send_msg.getVisibility() != View.VISIBLE && call_phone.getVisibility() != View.VISIBLE
                && bottom_audio.getVisibility() != View.VISIBLE
                && bottom_video.getVisibility() != View.VISIBLE
                && miliao.getVisibility() != View.VISIBLE
                && ding.getVisibility() != View.VISIBLE
                ) {
            findViewById(R.id.person_bottom_layout).setVisibility(View.GONE);
        }
        if (waterLinelayout == null) {
            waterLinelayout = (WaterLinelayout) findViewById(R.id.water_layout);
        }
        // With watermark data in the config, the watermark is drawn on top; its enabled flag comes
        // from enable_contact_view.
        if (null != WeaverApplication.config && null != WeaverApplication.config.watermarkData) {
            waterLinelayout.isWaterOnTop(true);
            waterLinelayout.setWarterMart(WeaverApplication.config.watermarkData, (null != WeaverApplication.config.watermarkData && WeaverApplication.config.watermarkData.enable_contact_view));
        }

        List<ExtraBean> extraList = curPersonNode.extralist;

        // Old extra rows are removed before the empty check, so a tenant without extras leaves the
        // section empty.
        extra_layout.removeAllViews();
        if (extraList == null || extraList.isEmpty()) {
            return;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (ExtraBean info : extraList) {
            View layout = View.inflate(PersonCardActivity.this, R.layout.personcad_item, null);
            TextView key = (TextView) layout.findViewById(R.id.name);
            TextView val = (TextView) layout.findViewById(R.id.value);
            key.setText(info.name);
            val.setText(info.value);
            extra_layout.addView(layout, params);
        }
    }

    /**
     * When a follow toggle succeeded, RESULT_OK with isAttentionChanged is set before finishing,
     * so the caller can refresh its follow list.
     */
    @Override
    public void finish() {
        if(isAttentionChanged){//关注列表状态发生改变
            Intent intent = new Intent();
            intent.putExtra("isAttentionChanged",isAttentionChanged);
            setResult(Activity.RESULT_OK,intent);
        }
        super.finish();
    }

    /**
     * Adapter for the overflow popup. It reads and writes the outer datas list instead of holding
     * its own copy.
     */
    public class MenuAdapter extends BaseAdapter {

        /**
         * Rebuilds datas from the current state: a follow row showing the current state when
         * showAttation is set, save-to-phone only without a card URL, and share always, so the
         * list has two or three rows.
         */
        public MenuAdapter() {
            datas.clear();
            if (showAttation) {
                if (isAttentioned) {
                    datas.add(LanguageUtil.getText(PersonCardActivity.this, "attentioned"));
                } else {
                    datas.add(LanguageUtil.getText(PersonCardActivity.this, "add_the_attention"));
                }
            }
            if (StringUtil.isEmpty(usercard_url)) {
                datas.add(LanguageUtil.getText(PersonCardActivity.this, "save_to_mobile"));
            }
            datas.add(LanguageUtil.getText(PersonCardActivity.this, "share_user_info_card"));
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int arg0) {
            return datas.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(PersonCardActivity.this, R.layout.create_list_item_black, null);
                holder = new Holder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.work_center_head_hight)
                );
                convertView.setLayoutParams(params);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String text = datas.get(position);
            holder.text.setText(text);
            if (text.equals(LanguageUtil.getText(PersonCardActivity.this, "attentioned"))
                    || text.equals(LanguageUtil.getText(PersonCardActivity.this, "add_the_attention"))) {
                holder.image.setImageResource(R.drawable.news_collction);
            } else if (text.equals(LanguageUtil.getText(PersonCardActivity.this, "save_to_mobile"))) {
                holder.image.setImageResource(R.drawable.import_to_phone);
            } else {
                holder.image.setImageResource(R.drawable.person_card_share);
            }
            return convertView;
        }

        /**
         * View holder cached in each row's tag so reused rows skip findViewById.
         */
        class Holder {
            public ImageView image;
            public TextView text;
        }
    }

}
