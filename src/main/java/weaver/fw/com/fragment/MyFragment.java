/*
 * Builds the "my" profile tab. onCreateView inflates the layout once and reuses it, reads server
 * and menu from the fragment arguments, and uses the shared WeaverApplication.config to choose
 * which rows, colours and watermark to show. The header (avatar or initials, name, work status and
 * department label) is drawn from config and then refreshed by background loads: initCompanyData
 * at creation, requestUserData on later pager resumes, and two local broadcasts. Clicks go through
 * onClick or per-row listeners to profile, QR card, scanner, theme, company and work-status
 * screens, and results return through onActivityResult or AvoidOnResult. Logout confirms in a
 * sheet, tears down sessions on a background task, then shuts VPNs down as configured and
 * navigates to a login or server screen.
 */
package weaver.fw.com.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.garsadex.sdk.SFUemSDK;
import com.topsec.sslvpn.IVPNHelper;
import com.topsec.sslvpn.OnAcceptResultListener;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.adapter.MyFragmentItemAdapter;
import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.service.EService;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.widget.WaterLinelayout;
import com.zalmevel.platform.xmpp.MessageService;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.MessageCollectActivity;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.push.PushActionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.ChangeCompanyActivity;
import weaver.fw.com.LinearLayoutRecyclerActivity;
import weaver.fw.com.LoginActivity;
import weaver.fw.com.ModifyPasswordActivity;
import weaver.fw.com.MyMsgSettingActivity;
import weaver.fw.com.MyQrCodeActivity;
import weaver.fw.com.SanForVPNLoginActivity;
import weaver.fw.com.ServerActivity;
import weaver.fw.com.SettingActivity;
import weaver.fw.com.TopVPNLoginActivity;
import weaver.fw.com.VpnSettingActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.WorkStatusSetActivity;
import weaver.fw.com.bean.ItemInfo;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.TenantBean;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.ServiceUtil;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.TopVPNHelper;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements OnClickListener so the profile, QR, scanner, theme, company, favourites and
 * work-status rows share one onClick dispatch by view id. The setting, exit, red packet, account
 * switch and password rows install their own anonymous listeners instead.
 */
public class MyFragment extends BaseViewPagerFragment implements OnClickListener {
    private AsyncImageView ivHeader;//显示头像
    private TextView userName;
    private ImageView ivQRCordCard;//二维码按钮

    private View change_company;
    private TextView outh_company_text;
    private View change_company_line;
    private View modify_msg;
    private View scan_mode;
    private String parentId;
    private String parentName;
    /**
     * Base server address taken from the "server" argument. Request URLs and the extras of
     * launched screens are built from it, and it is an empty string when the argument lacks that
     * key.
     */
    private String server;
    /**
     * Theme settings from the "menu" argument. top_txtcolor is parsed with Color.parseColor, while
     * top_bgcolor is passed directly as a colour int. A null menu sends the colouring steps into
     * their catch blocks.
     */
    private Menu menu;
    private RoundText head_text;
    private LinearLayout reb_packet;//专业开红包
    private View line_reb_packet;

    private TextView add_work;


    /**
     * Registered in onCreateView for the "refresh_work_status" action and unregistered in
     * onDestroy.
     */
    private RefreshStatusBrodcast refreshStatusBrodcast;
    /**
     * Listens for the "changeuserinfo" action. A non-null value means it is registered, and
     * registChangeUserBc uses that to avoid registering a second time.
     */
    private BroadcastReceiver changeUserReceiver;
    /**
     * Set on the io thread by requestUserData when the avatar media id changed. The main-thread
     * consumer reads it and clears it, so the header is redrawn once per detected change.
     */
    private boolean freshHead = false;

    private View switch_account;

    private TopVPNHelper topVPNHelper;
    /**
     * Static, so it is shared by every instance of this fragment. It is assigned only by
     * initTopVPN.
     */
    public static IVPNHelper topVPNService;
    /**
     * Request code passed to AvoidOnResult when the scanner is opened.
     */
    private static final int REQUESTCODE_SCAN = 2222;

    private View changeTheme;
    private View line_switch_account;

    /**
     * Becomes true when the cached company list has more than one tenant. It is set inside
     * initCompanyData's background call, read by both completion callbacks, and never reset to
     * false in this class.
     */
    private boolean shouldShowChange_company;
    private View scanLine;
    private ImageView iv_emoji;
    private LinearLayout linearLayout_scanning;
    private TextView tev_purse;
    private TextView tev_change_psd;
    private TextView tev_switching_business;
    private TextView tev_switching_theme;
    private TextView tev_scan_setting;
    private TextView tev_setting_mobile;

    /**
     * 获得实例对象
     */
    public static final BaseViewPagerFragment newInstance() {
        return new MyFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNamAndHead();
        updateLineView();
        //注册修改名字和头像的广播
        registChangeUserBc();

    }

    /**
     * Picks between an image avatar and a coloured initials badge. The cached avatar JSON in
     * config is parsed; a non-empty media_id becomes a server image URL, and otherwise show_name
     * and show_color are drawn into the round text view. Two separate try blocks let the name
     * still be set when the avatar JSON is unusable.
     */
    private void showNamAndHead() {
        try {
            //加载头像，名字
            String avatar = WeaverApplication.config.contacts.avatar;
            // A null or non-JSON avatar string throws here and skips to the catch, leaving both
            // header views as they were.
            JSONObject object = new JSONObject(avatar);
            String media_id = ActivityUtil.getDataFromJson(object, "media_id");
            if (StringUtil.isNotEmpty(media_id)) {
                // INVISIBLE, unlike GONE, keeps the hidden view's space, so swapping between badge
                // and image does not shift the header layout.
                head_text.setVisibility(View.INVISIBLE);
                ivHeader.setVisibility(View.VISIBLE);
                // For example, server S and media_id 42 give S + "/api/media/get?media_id=42".
                String avatarUrl = server + "/api/media/get?media_id=" + media_id;
                // The click listener goes only on whichever view is visible, and it leads to the
                // profile branch of onClick.
                ivHeader.setOnClickListener(MyFragment.this);
                ivHeader.setAvatar(avatarUrl, R.drawable.rc_ic_def_msg_portrait);
            } else {
                String show_name = ActivityUtil.getDataFromJson(object, "show_name");
                String show_color = ActivityUtil.getDataFromJson(object, "show_color");
                head_text.setVisibility(View.VISIBLE);
                ivHeader.setVisibility(View.INVISIBLE);
                head_text.setOnClickListener(MyFragment.this);
                head_text.setText(show_name);
                head_text.setBackgroundColor(show_color);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userName.setText(WeaverApplication.config.contacts.userName);
            // Color.parseColor throws on malformed input, and a null menu throws too. In either
            // case the catch skips the userName listener and the QR icon tint that follow.
            userName.setTextColor(Color.parseColor(menu.top_txtcolor));
            userName.setOnClickListener(this);
            ivQRCordCard.setColorFilter(Color.parseColor(menu.top_txtcolor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // A View can have only one parent. addView on a view that still has a parent throws
            // IllegalStateException, so the cached root must be removed before the pager attaches
            // it again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.my_fragment, null);

        WaterLinelayout water_layout = (WaterLinelayout) view.findViewById(R.id.water_layout);
        // The watermark is applied only when config holds watermark data. Its enable_all flag is
        // passed through as the second argument.
        if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
            water_layout.isWaterOnTop(true);
            water_layout.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_all);
        }


        scanLine = view.findViewById(R.id.line_scan);
        line_reb_packet = view.findViewById(R.id.line_reb_packet);

        ivHeader = (AsyncImageView) view.findViewById(R.id.ivHeader);
        head_text = (RoundText) view.findViewById(R.id.head_text);

        //注册广播，监听状态的修改
        refreshStatusBrodcast = new RefreshStatusBrodcast();
        try {
            // Any local broadcast with the "refresh_work_status" action then triggers
            // showWorkStatus through RefreshStatusBrodcast.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshStatusBrodcast, new IntentFilter("refresh_work_status"));
        } catch (Exception e) {
            e.printStackTrace();

        }

        Bundle bundle = getArguments();
        // When the key is missing the default is an empty string, so URLs become bare paths such
        // as "/api/baseuser/get?id=…".
        server = bundle.getString("server", "");

        outh_company_text = (TextView) view.findViewById(R.id.outh_company_text);


        add_work = (TextView) view.findViewById(R.id.add_work);
        add_work.setText(LanguageUtil.getText(getActivity(), "add_work_status1"));
        RelativeLayout rl_add_work = (RelativeLayout) view.findViewById(R.id.rl_add_work);
        iv_emoji = (ImageView) view.findViewById(R.id.iv_emoji);
        // Needs add_work, iv_emoji and server, which are all assigned just above. It also starts
        // the background cache update through updateWorkStatusCacheData.
        showWorkStatus();


        try {
            menu = (Menu) bundle.getSerializable("menu");
            if (menu != null) {
                // top_bgcolor is used as an int, while the text colours are parsed from strings. A
                // parse failure stops the remaining colour calls in this block.
                view.findViewById(R.id.top_layout).setBackgroundColor(menu.top_bgcolor);
                outh_company_text.setTextColor(Color.parseColor(menu.top_txtcolor));
                add_work.setTextColor(Color.parseColor(menu.top_txtcolor));
                view.findViewById(R.id.line).setBackgroundColor(Color.parseColor(menu.top_txtcolor));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        rl_add_work.setOnClickListener(this);
        // Must run before initCompanyData and before onViewCreated calls updateLineView. Those
        // read change_company, change_company_line, modify_msg, scan_mode, reb_packet and
        // changeTheme, which initViews looks up.
        initViews();

        //请求网络获取公司列表
        initCompanyData();
        tev_purse = view.findViewById(R.id.tev_purse);
        tev_change_psd = view.findViewById(R.id.tev_change_psd);
        tev_switching_business = view.findViewById(R.id.tev_switching_business);
        tev_switching_theme = view.findViewById(R.id.tev_switching_theme);
        tev_scan_setting = view.findViewById(R.id.tev_scan_setting);
        tev_setting_mobile = view.findViewById(R.id.tev_setting_mobile);
        // The six tev_ fields must be assigned before this call, because it writes text to each of
        // them.
        initMultiLanguage();

        return view;
    }

    /**
     * 切换语言的时候需要重新进行国际化设置的控件
     */
    private void initMultiLanguage() {
        tev_purse.setText(LanguageUtil.getText(getActivity(), "my_wallet"));
        tev_change_psd.setText(LanguageUtil.getText(getActivity(), "change_password"));
        tev_switching_business.setText(LanguageUtil.getText(getActivity(), "switching_business"));
        tev_switching_theme.setText(LanguageUtil.getText(getActivity(), "switching_theme"));
        tev_scan_setting.setText(LanguageUtil.getText(getActivity(), "scan_setting"));
        tev_setting_mobile.setText(LanguageUtil.getText(getActivity(), "settings_mobile"));
    }

    /**
     * Draws the cached work status into add_work and iv_emoji, then writes the same values to the
     * user cache. There are three cases: with no status text the localized placeholder is shown;
     * an icon starting with "/" is a server-relative image loaded through Glide beside the plain
     * text; any other icon is treated as emoji text and placed before the status text.
     */
    private void showWorkStatus() {
        if (WeaverApplication.config != null) {

            String status_emoji = WeaverApplication.config.contacts.work_status_icon;
            String status_txt = WeaverApplication.config.contacts.work_status_text;

            if (StringUtil.isNotEmpty(status_txt)) {
                if (status_emoji.startsWith("/")) {
                    iv_emoji.setVisibility(View.VISIBLE);

                    //获取到之前的地址进行拼接
                    String server3 = server;
                    // Image paths are joined to the server address without its "/emp" suffix. For
                    // example, server S + "/emp" and icon "/img/a.png" give
                    // getServerAddressNoEmp() + "/img/a.png". Other servers are used unchanged.
                    if (server.endsWith("/emp")) {
                        server3 = WeaverApplication.application.getServerAddressNoEmp();
                    }

                    String msgUrl = server3 + status_emoji;

                    try {
                        // The bundled drawable is shown when the image cannot be loaded. A failure
                        // raised by the load call itself is only printed.
                        GlideUtil.getInstance().load(getActivity(),
                                iv_emoji,
                                msgUrl,
                                R.drawable.u1f4b0);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    add_work.setText(status_txt);
                } else {
                    iv_emoji.setVisibility(View.GONE);
                    //如果为null  则默认状态 用笑脸
                    if (StringUtil.isEmpty(status_emoji)) {
                        // An empty icon falls back to the default emoji that MessageUtils returns
                        // for this constant. A status of "Busy" is then shown as that emoji, a
                        // space, and "Busy".
                        status_emoji = MessageUtils.getDefaultWorkStatusEmoji(0x1F600);
                    }

                    add_work.setText(status_emoji + " " + status_txt);
                }
            } else {
                iv_emoji.setVisibility(View.GONE);
                add_work.setText(LanguageUtil.getText(getActivity(), "add_work_status1"));
            }
            //修改缓存中头像和名字
            updateWorkStatusCacheData(WeaverApplication.config.contacts.userId, WeaverApplication.config.contacts.work_status_text, WeaverApplication.config.contacts.work_status_icon);
        }
    }


    /**
     * Writes the status through HrmUtil on a background thread via EMobileTask. On success it
     * patches the cached UserInfo and posts a refresh event so conversation lists redraw the
     * status. If the update fails or throws, the call returns false and the callback does nothing.
     */
    private void updateWorkStatusCacheData(final String userId, final String status_text, final String status_emoji) {
        EMobileTask.doAsync(getActivity(), null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean isSuccess = false;
                try {
                    isSuccess = HrmUtil.getInstance().updateUserWorkStatus(userId, status_text, status_emoji);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isSuccess;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
                if (aBoolean){
                    //更改数据库成功后通知会话列表刷新
                    try {
                        // The cache key is userId, a vertical bar, and the "ryudid" preference;
                        // user 15 and ryudid "x" give "15|x". An absent preference leaves the key
                        // ending at the bar.
                        String id = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                        String accountId = userId + "|" + id;
                        UserInfo userinfo = RongUserInfoManager.getInstance().getUserInfoByCache(accountId);
                        // Only a user already in the cache is patched. When getUserInfoByCache
                        // returns null, no event is posted.
                        if (userinfo!=null){
                            userinfo.work_cond_icon=status_emoji;
                            userinfo.work_cond_txt=status_text;
                            RongContext.getInstance().getEventBus().post(new Event.refreshConversationUnreadEvent(accountId, Conversation.ConversationType.PRIVATE));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }


    @Override
    public void onViwePagerFragmentResume(boolean isViewCreated) {
        super.onViwePagerFragmentResume(isViewCreated);
        if (!isViewCreated) {
            requestUserData();
        }
    }

    /**
     * Fetches the current user on an io thread and copies the work status, avatar and edit flag
     * into WeaverApplication.config. It then emits one department label, and the main-thread
     * consumer redraws the status, department, company row and, when freshHead is set, the header.
     * If errcode is not "0", or no userlist entry matches main_tenant_id, nothing is emitted and
     * the UI is not refreshed.
     */
    private void requestUserData() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) throws Exception {
                // For example, server S and user 15 give S + "/api/baseuser/get?id=15".
                String url = server + "/api/baseuser/get?id=" + WeaverApplication.config.contacts.userId;
                JSONObject json = OkHttpHelper.getInstance(getActivity()).getAndGetJson(url);
                String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                if ("0".equals(errcode)) {
                    String main_tenant_id = ActivityUtil.getDataFromJson(json, "main_tenant_id");
                    // Config is changed here on the io thread before the consumer runs, and
                    // showWorkStatus in the consumer reads these new values.
                    WeaverApplication.config.contacts.work_status_icon = ActivityUtil.getDataFromJson(json, "work_cond_icon");
                    WeaverApplication.config.contacts.work_status_text = ActivityUtil.getDataFromJson(json, "work_cond_txt");
                    //判断 头像是否 修改过   刷新 头像
                    String avatar = ActivityUtil.getDataFromJson(json, "avatar");
                    // The avatar is first compared as a whole string and then by media_id. A new
                    // id, or a previous id that is now missing, sets freshHead and stores the new
                    // JSON. Old id "7" and new id "9" trigger a refresh; if neither has a
                    // media_id, nothing changes even when show_color differs.
                    if (StringUtil.isNotEmpty(avatar) && !avatar.equals(WeaverApplication.config.contacts.avatar)) {
                        String mediaid = "";
                        String oldMediaid = "";
                        try {
                            JSONObject avatar_jsonObject = new JSONObject(avatar);
                            mediaid = ActivityUtil.getDataFromJson(avatar_jsonObject, "media_id");

                            // If the cached avatar is not valid JSON, this parse throws and
                            // neither branch below runs, so the new avatar is not stored.
                            JSONObject oldAvatar = new JSONObject(WeaverApplication.config.contacts.avatar);
                            oldMediaid = ActivityUtil.getDataFromJson(oldAvatar, "media_id");
                            if (StringUtil.isNotEmpty(mediaid) && !mediaid.equals(oldMediaid)) {
                                freshHead = true;
                                WeaverApplication.config.contacts.avatar = avatar;
                            } else if (StringUtil.isNotEmpty(oldMediaid) && !oldMediaid.equals(mediaid)) {
                                freshHead = true;
                                WeaverApplication.config.contacts.avatar = avatar;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String work_status_edit = ActivityUtil.getDataFromJson(json, "work_cond_edit");
                    WeaverApplication.config.contacts.work_status_edit = work_status_edit;
                    JSONArray userlist = ActivityUtil.getArrDataFromJson(json, "userlist");

                    String deptName;
                    // When show_top_sub_and_dept is on, the label is computed by MessageUtils from
                    // the whole response and the tenant lookup is skipped.
                    if (WeaverApplication.config != null && WeaverApplication.config.show_top_sub_and_dept) {
                        deptName = MessageUtils.getTopLevelSubAndDept(json);
                        subscriber.onNext(deptName);
                        subscriber.onComplete();
                    } else if (userlist != null && userlist.length() > 0) {
                        for (int i = 0; i < userlist.length(); i++) {
                            JSONObject user = userlist.getJSONObject(i);
                            String tenant_id = ActivityUtil.getDataFromJson(user, "tenant_id");
                            // Only the main tenant's entry is used, and the break stops the loop
                            // at the first match.
                            if (main_tenant_id.equals(tenant_id)) {
                                String position = ActivityUtil.getDataFromJson(user, "position");
                                JSONArray deptlist = ActivityUtil.getArrDataFromJson(user, "deptlist");
                                deptName = null;
                                if (deptlist != null && deptlist.length() > 0) {
                                    // The department name is the last element of the first
                                    // department's path array. For example, path
                                    // ["HQ","Sales","East"] gives "East".
                                    JSONObject dept = deptlist.getJSONObject(0);
                                    JSONArray arr = ActivityUtil.getArrDataFromJson(dept, "path");
                                    if (arr.length() > 0) {
                                        deptName = arr.getString(arr.length() - 1);
                                    }
                                }
                                // Combining: both parts empty gives "", both present gives "East |
                                // Manager", position alone gives "Manager", and a department alone
                                // stays "East".
                                if (StringUtil.isEmpty(deptName) && StringUtil.isEmpty(position)) {
                                    deptName = "";
                                } else if (StringUtil.isNotEmpty(deptName) && StringUtil.isNotEmpty(position)) {
                                    deptName = deptName + " | " + position;
                                } else if (StringUtil.isEmpty(deptName)) {
                                    deptName = position;
                                }
                                subscriber.onNext(deptName);
                                subscriber.onComplete();
                                break;
                            }
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String deptName) throws Exception {
                //展示最新工作状态(添加)
                showWorkStatus();
                // A non-empty label replaces the department text and shows its divider. An empty
                // label only hides change_company_line, and the previous text stays in place.
                if (StringUtil.isNotEmpty(deptName)) {
                    outh_company_text.setText(deptName);
                    change_company_line.setVisibility(View.VISIBLE);
                } else {
                    change_company_line.setVisibility(View.GONE);
                }

                if (shouldShowChange_company) {
                    change_company.setVisibility(View.VISIBLE);
                } else {
                    change_company.setVisibility(View.GONE);
                }
                // Recomputes the separators after the company row's visibility may have changed.
                updateLineView();

                // The flag is cleared before the redraw, so a later emission does not redraw the
                // header again unless a new change is detected.
                if (freshHead) {
                    freshHead = false;
                    showNamAndHead();
                }
            }
        }, new Consumer<Throwable>() {
            // Errors from the request or the JSON parsing end here without any UI change, so the
            // tab stays as it was last drawn.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Background task that reads the cached company list to set shouldShowChange_company, then
     * requests the same user record and builds a department label. The main-thread callback shows
     * that label and the change-company row. Unlike requestUserData, it takes the first userlist
     * entry rather than the main tenant's. When errcode is not "0", it falls back to the cached
     * main company's name.
     */
    private void initCompanyData() {
        try {
            EMobileTask.doAsync(getActivity(), null, null, new Callable<String>() {

                @Override
                public String call() {
                    List<Tenantlist> list = null;
                    try {
                        // The list is stored by ObjectToFile under "company_list". If reading
                        // fails or the list is null, the catch leaves the flag unchanged; two or
                        // more tenants show the switch row.
                        list = (List<Tenantlist>) ObjectToFile.readObject(getActivity(), "company_list", "");
                        if (list.size() > 1) {
                            shouldShowChange_company = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String url = server + "/api/baseuser/get?id=" + WeaverApplication.config.contacts.userId;
                        JSONObject json = OkHttpHelper.getInstance(getActivity()).getAndGetJson(url);
                        String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                        if ("0".equals(errcode)) {
                            String deptName;
                            if (WeaverApplication.config != null && WeaverApplication.config.show_top_sub_and_dept) {
                                deptName = MessageUtils.getTopLevelSubAndDept(json);
                                return deptName;
                            } else {
                                JSONArray array = ActivityUtil.getArrDataFromJson(json, "userlist");
                                String position = "";
                                String parentDeptName = "";
                                if (array.length() > 0) {
                                    JSONObject user = array.getJSONObject(0);
                                    position = ActivityUtil.getDataFromJson(user, "position");
                                    JSONArray dept = ActivityUtil.getArrDataFromJson(user, "deptlist");
                                    if (dept != null && dept.length() > 0) {
                                        JSONArray arr = ActivityUtil.getArrDataFromJson(dept.getJSONObject(0), "path");
                                        if (arr.length() > 0) {
                                            parentDeptName = arr.getString(arr.length() - 1);
                                        }
                                    }
                                }
                                // The order of checks is: "" when both parts are empty, then the
                                // position alone, then the department alone, and otherwise
                                // "department | position", such as "East | Manager".
                                if (StringUtil.isEmpty(parentDeptName) && StringUtil.isEmpty(position)) {
                                    return "";
                                } else if (StringUtil.isEmpty(parentDeptName)) {
                                    return position;
                                } else if (StringUtil.isEmpty(position)) {
                                    return parentDeptName;
                                } else {
                                    return parentDeptName + " | " + position;
                                }
                            }
                        } else {

                            // Returns tenantName from the first cached tenant marked
                            // isMainCompany.
                            if (list != null) {
                                for (Tenantlist tl : list) {
                                    if (tl.isMainCompany) {
                                        return tl.tenantName;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after an exception or when no main company is found. The callback
                    // then treats the empty label as "hide the company divider".
                    return "";
                }
            }, new Callback<String>() {
                @Override
                public void onCallback(String deptName) {
                    // The update steps match requestUserData's consumer: set the label or hide its
                    // divider, set the company row's visibility, then recompute the separators.
                    if (StringUtil.isNotEmpty(deptName)) {
                        outh_company_text.setText(deptName);
                        change_company_line.setVisibility(View.VISIBLE);
                    } else {
                        change_company_line.setVisibility(View.GONE);
                    }

                    if (shouldShowChange_company) {
                        change_company.setVisibility(View.VISIBLE);
                    } else {
                        change_company.setVisibility(View.GONE);
                    }
                    updateLineView();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.message_collect) {
                startActivity(new Intent(getActivity(), MessageCollectActivity.class));
            } else if (v.getId() == R.id.rl_add_work) {
                //只有可编辑才会响应点击事件
                if (WeaverApplication.config == null || WeaverApplication.config.contacts == null
                        || !"0".equals(WeaverApplication.config.contacts.work_status_edit)) {
                    Intent intent = new Intent(getActivity(), WorkStatusSetActivity.class);
                    intent.putExtra("server", server);
                    startActivityForResult(intent, 102);
                }
            } else if (v.getId() == R.id.scan_mode) {
                //高清扫码
                boolean permission_camera;
                FragmentActivity context = getActivity();
                // Android versions below M have no runtime permissions, so the camera is treated
                // as granted and the scanner opens directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    permission_camera = true;
                } else {
                    permission_camera = context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                }

                if (permission_camera) {
                    startScanActivityForResult();
                } else {
                    // Without the permission, a non-cancelable dialog explains why the camera is
                    // needed. Cancel does nothing, and confirm requests CAMERA through the
                    // activity with request code 100.
                    AlertDialog alertDialog = new AlertDialog(context);
                    alertDialog.builder();
                    alertDialog.setMsg(LanguageUtil.getText(context, "scanning_camera_tip"));
                    alertDialog.setTitle(LanguageUtil.getText(context, "tip"));
                    alertDialog.setCancelable(false);
                    alertDialog.setNegativeButton(LanguageUtil.getText(context, "app_cancel"), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    alertDialog.setPositiveButton(LanguageUtil.getText(context, "sure"), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                context.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                            }
                        }
                    });
                    alertDialog.show();
                }
            } else if (v.getId() == R.id.changge_theme) {
                LinearLayoutRecyclerActivity.enter(getActivity(), menu);
            } else if (v.getId() == R.id.ivQRCordCard) {
                // When config has a non-empty webVCardUrl, the H5 card page is opened and the
                // method returns. Otherwise the native QR screen is opened with server and menu.
                if (WeaverApplication.config != null) {
                    if (StringUtil.isNotEmpty(WeaverApplication.config.webVCardUrl)) {
                        FuncUtil.opemEcologyH5(getActivity(), server, WeaverApplication.config.webVCardUrl);
                        return;
                    }
                }
                Intent intent = new Intent(getActivity(), MyQrCodeActivity.class);
                intent.putExtra("server", server);
                intent.putExtra("menu", menu);
                startActivity(intent);
            } else if (v.getId() == R.id.head_text || v.getId() == R.id.ivHeader || v.getId() == R.id.userName) {
                /**ivHeader点击修改进用新接口请求跳转修改个人信息页面**/
                if (WeaverApplication.config != null && WeaverApplication.config.mineInfo != null && WeaverApplication.config.mineInfo.enable_update_baseinfo) {
                    String url = server + "/api/integrate/client/url/open";
                    //"url_type" -> 1->个人页面，2->账号切换，3->修改密码
                    Map<String, Object> params = new HashMap<>();
                    params.put("url_type", "1");
                    params.put("em_client_type", "3");
                    FuncUtil.openModifyMessage(getContext(), url, LanguageUtil.getText(getContext(), "my_information"), params);
                } else {
                    Intent intent = new Intent(getActivity(), MyMsgSettingActivity.class);
                    intent.putExtra("server", server);
                    intent.putExtra("menu", menu);
                    startActivityForResult(intent, 100);
                }


            } else if (v.getId() == R.id.change_company) {
                // Opened without a result code, so any company change is handled outside this
                // fragment.
                Intent intent = new Intent(getActivity(), ChangeCompanyActivity.class);
                intent.putExtra("server", server);
                intent.putExtra("menu", menu);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the work status from config whenever the "refresh_work_status" broadcast arrives.
     * The content of the intent is ignored.
     */
    class RefreshStatusBrodcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context content, Intent intent) {
            showWorkStatus();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshStatusBrodcast);
            refreshStatusBrodcast = null;
            if (changeUserReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeUserReceiver);
                changeUserReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Passes the first permission to WeaverUtil, or null when the array is empty, which
        // Android does when a request is interrupted. The request code and the constant 8888 are
        // passed along, and the callback reopens the scanner.
        WeaverUtil.requestPermissionsResult(permissions.length == 0 ? null : permissions[0], getActivity(), requestCode, 8888, grantResults, new WeaverUtil.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult() {
                startScanActivityForResult();
            }
        });
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts ScanningActivity through AvoidOnResult with REQUESTCODE_SCAN. The result is handled
     * by the callback passed here.
     */
    private void startScanActivityForResult() {
        Intent intent = new Intent(getActivity(), ScanningActivity.class);
        new AvoidOnResult(this).startForResult(intent, REQUESTCODE_SCAN, new AvoidOnResult.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // An OK result without data clicks scan_mode again, which rechecks the camera
                // permission and reopens the scanner.
                if (resultCode == Activity.RESULT_OK && data == null) {
                    scan_mode.performClick();
                }
            }
        });
    }


    /**
     * Constants.msg_favorite decides whether the favourites row and its divider are shown. The
     * listener is set in both cases, but a row set to GONE cannot be tapped.
     */
    private void initCollectViews() {
        View message_collect = view.findViewById(R.id.message_collect);
        View line_collect = view.findViewById(R.id.line_collect);
        message_collect.setOnClickListener(this);
        if (Constants.msg_favorite) {
            message_collect.setVisibility(View.VISIBLE);
            line_collect.setVisibility(View.VISIBLE);
            TextView tv_msg_collect = (TextView) view.findViewById(R.id.tv_msg_collect);
            tv_msg_collect.setText(LanguageUtil.getText(getActivity(), "favorites1"));
        } else {
            message_collect.setVisibility(View.GONE);
            line_collect.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every row, sets its visibility from config flags and wires its listener. There are
     * two alternative menus: a non-empty config.mineInfo.itemlist shows the server-driven ListView
     * in place of the fixed ll_bottom_layout rows, and otherwise the fixed rows are shown. At the
     * end it starts the asynchronous theme check, which calls updateLineView when it finishes.
     */
    private void initViews() {
        //高清扫码
        initCollectViews();
        scan_mode = view.findViewById(R.id.scan_mode);
        scan_mode.setOnClickListener(this);
        change_company = view.findViewById(R.id.change_company);
        change_company_line = view.findViewById(R.id.change_company_line);
        change_company.setOnClickListener(this);
        changeTheme = view.findViewById(R.id.changge_theme);
        changeTheme.setOnClickListener(this);
        reb_packet = (LinearLayout) view.findViewById(R.id.reb_packet);
        //专业的开红包
        try {
            // enable_redpacket must be exactly the string "true". A null config or contacts throws
            // into the catch, which hides the row but leaves its divider as the layout set it.
            if ("true".equals(WeaverApplication.config.contacts.enable_redpacket)) {
                reb_packet.setVisibility(View.VISIBLE);
                line_reb_packet.setVisibility(View.VISIBLE);
            } else {
                reb_packet.setVisibility(View.GONE);
                line_reb_packet.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reb_packet.setVisibility(View.GONE);
        }
        // Tapping the red packet row only shows a long toast with a fixed text.
        reb_packet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(getActivity(), "红包功能停止服务", Toast.LENGTH_LONG).show();
            }
        });

        userName = (TextView) view.findViewById(R.id.userName); ////更新姓名显示
        view.findViewById(R.id.ll_myfragment_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("menu", menu);
                    intent.putExtra("server", server);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        ivQRCordCard = (ImageView) view.findViewById(R.id.ivQRCordCard);//头部二维码名片
        ivQRCordCard.setOnClickListener(this);

        LinearLayout exit = (LinearLayout) view.findViewById(R.id.exit);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });
        // The exit row is shown only when showLogoutInMyFragment is set. Otherwise it keeps the
        // visibility defined in the layout.
        if (WeaverApplication.config != null && WeaverApplication.config.showLogoutInMyFragment) {
            exit.setVisibility(View.VISIBLE);
        }
        TextView exit_text = (TextView) view.findViewById(R.id.exit_text);
        exit_text.setText(LanguageUtil.getText(getActivity(), "exit_account"));
        modify_msg = view.findViewById(R.id.modify_msg);
        boolean isShowUpdatePassword = false;
        if (WeaverApplication.config != null) {
            // The password row is shown when either the global flag or the mineInfo flag enables
            // password changes.
            if (WeaverApplication.config.enable_update_password || (WeaverApplication.config.mineInfo != null && WeaverApplication.config.mineInfo.enable_update_password)) {
                isShowUpdatePassword = true;
            }
        }

        /**接口返回item集合，需调用接口加载item**/
        View ll_bottom_layout = view.findViewById(R.id.ll_bottom_layout);
        ListView lv_item_myfragment = view.findViewById(R.id.lv_item_myfragment);
        if (WeaverApplication.config != null && WeaverApplication.config.mineInfo != null && WeaverApplication.config.mineInfo.itemlist != null && WeaverApplication.config.mineInfo.itemlist.size() != 0) {
            ll_bottom_layout.setVisibility(View.GONE);
            lv_item_myfragment.setVisibility(View.VISIBLE);
            boolean hasSwitchItem = false;
            // Item type 21 marks the account-switch entry. The scan prevents adding it twice,
            // because the entry is appended to the shared config list itself and each new instance
            // of this fragment runs initViews again.
            for (ItemInfo existing : WeaverApplication.config.mineInfo.itemlist) {
                if (existing != null && existing.item_type == 21) {
                    hasSwitchItem = true;
                    break;
                }
            }
            // The entry is added only when both switch_secrect and switch_url are configured, and
            // it is labelled with the localized "switch_account" text.
            if (!hasSwitchItem && !TextUtils.isEmpty(WeaverApplication.config.switch_secrect) && !TextUtils.isEmpty(WeaverApplication.config.switch_url)) {
                //新增条目
                ItemInfo item = new ItemInfo();
                item.item_type = 21;
                item.item_name = LanguageUtil.getText(getActivity(), "switch_account");
                WeaverApplication.config.mineInfo.itemlist.add(item);
            }
            // The adapter receives this fragment along with the shared item list, server and menu,
            // so item clicks can start screens from here.
            MyFragmentItemAdapter myFragmentItemAdapter = new MyFragmentItemAdapter(this, WeaverApplication.config.mineInfo.itemlist, server, menu);
            lv_item_myfragment.setAdapter(myFragmentItemAdapter);
        } else {
            ll_bottom_layout.setVisibility(View.VISIBLE);
            lv_item_myfragment.setVisibility(View.GONE);
        }

        // With enable_multi_account, the switch row and its divider are made visible, and tapping
        // opens the account-switch page through the integrate URL endpoint.
        if (WeaverApplication.config != null && WeaverApplication.config.mineInfo != null && WeaverApplication.config.mineInfo.enable_multi_account) {
            view.findViewById(R.id.line_switch_account).setVisibility(View.VISIBLE);
            switch_account = view.findViewById(R.id.switch_account);
            switch_account.setVisibility(View.VISIBLE);
            switch_account.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = server + "/api/integrate/client/url/open";
                    //"url_type" -> 1->个人页面，2->账号切换，3->修改密码
                    Map<String, Object> params = new HashMap<>();
                    params.put("url_type", "2");
                    params.put("em_client_type", "3");
                    FuncUtil.openModifyMessage(getContext(), url, LanguageUtil.getText(getContext(), "account_switching"), params);
                }
            });
        }

        if (isShowUpdatePassword) {
            modify_msg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When update_password_setting is "2", the password change opens as a web page
                    // through the integrate endpoint. Any other value opens the native
                    // ModifyPasswordActivity.
                    if (WeaverApplication.config != null && WeaverApplication.config.mineInfo != null && "2".equals(WeaverApplication.config.mineInfo.update_password_setting)) {
                        String url = server + "/api/integrate/client/url/open";
                        //"url_type" -> 1->个人页面，2->账号切换，3->修改密码
                        Map<String, Object> params = new HashMap<>();
                        params.put("url_type", "3");
                        params.put("em_client_type", "3");
                        FuncUtil.openModifyMessage(getContext(), url, LanguageUtil.getText(getContext(), "modify_password"), params);
                    } else {
                        Intent intent = new Intent(getContext(), ModifyPasswordActivity.class);
                        intent.putExtra("server", server);
                        intent.putExtra("menu", menu);
                        startActivity(intent);
                    }
                }
            });
        } else {
            // When password changes are not allowed, both the row and its divider are hidden.
            modify_msg.setVisibility(View.GONE);
            view.findViewById(R.id.password_line).setVisibility(View.GONE);
        }

        dicideChangeThemeViewIsShow(changeTheme);

    }

    /**
     * 用户编辑/信息切换换底色皮肤
     *
     * @param changeTheme
     */
    private void dicideChangeThemeViewIsShow(final View changeTheme) {
        try {
            EMobileTask.doAsync(getActivity(), null, null, new Callable<List<TenantBean>>() {

                @Override
                public List<TenantBean> call() {
                    List<TenantBean> thememe_version_list = (List<TenantBean>) ObjectToFile.readObject(getActivity(), "ChangeThemeTenantList", "");
                    return thememe_version_list;
                }
            }, new Callback<List<TenantBean>>() {
                @Override
                public void onCallback(List<TenantBean> thememe_version_list) {
                    if (thememe_version_list != null) {
                        for (TenantBean tenantBean : thememe_version_list) {
                            if (tenantBean != null && tenantBean.mThemeList != null && tenantBean.mThemeList.size() > 1) {
                                changeTheme.setVisibility(View.VISIBLE);
                            } else {
                                changeTheme.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Runs whether or not the list was found, so the separators reflect the final
                    // visibility of the theme row.
                    updateLineView();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Shows a one-item confirmation sheet. Choosing item 1 clears the SSO flag, starts the
     * background logout and turns off both fingerprint flags. When the Top VPN preference is on,
     * the Top VPN helper is prepared first so logoutVPN can close it later.
     */
    public void logOut() {
        if (WeaverApplication.mPref.getBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), false)) {
            initTopVPN();
        }

        IosDialog iosDialog = new IosDialog(getActivity()).builder();
        iosDialog.setCancelable(true);
        iosDialog.setCanceledOnTouchOutside(true);
        List<SheetItem> sheetItems = new ArrayList<SheetItem>();
        iosDialog.setTitle(LanguageUtil.getText(getActivity(), "exit_hint"));
        sheetItems.add(new SheetItem(LanguageUtil.getText(getActivity(), "exit_account"),
                null, 1));

        iosDialog.setSheetItems(sheetItems, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                if (which == 1) {
                    try {
                        SsoLoginUtil.setSSoLogin(false);
                        logoutAndGoToNativeOrSsoLogin(getActivity(), true);
                        // The keys are prefixed with getServerAndUserString, so only this server
                        // and user's fingerprint settings are cleared.
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false).commit();
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        iosDialog.show();
    }

    /**
     * The background part clears the theme cache, marks isLogOut, disconnects messaging and calls
     * /api/passport/logout. It then stops EService and push actions, closes the local DB and
     * deletes message DB files, returning true even when the server call fails. The success
     * callback resets the watermark, face flag, access token and menu colours, then hands
     * navigation to logoutVPN(false). The error callback shows the exception, clears the token,
     * opens ServerActivity and calls AppClose.closeAll().
     */
    private void logoutAndGoToNativeOrSsoLogin(final Activity context, boolean isShowDialog) throws Exception {
        // A one-element array lets the anonymous Callable assign a value, because captured locals
        // must be effectively final.
        String errmsg[] = new String[1];
        errmsg[0] = null;
        EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "loggouting"), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ObjectToFile.writeObject(context, "", "theme_version", "");


                // 写入日志
                try {
                    // Writes the current stack trace to the log file, so the log records which
                    // path called logout.
                    LogUtils.writeLog2File("logout/mylogoutAndGoToNativeOrSsoLogin", Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isLogOut is written here with apply and again with commit in the success
                // callback.
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).apply();
                RongIM.getInstance().disconnectionXmpp();
                MessageService.getInstance().destoryLoginThread();

                try {
                    RongContext.getInstance().getCacheSyncDiscussionMember().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = WeaverApplication.application.getServerAddress() + "/api/passport/logout";
                JSONObject json = null;
                try {
                    json = OkHttpHelper.getInstance(context).getAndGetJson(url, 8, 8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String code = ActivityUtil.getDataFromJson(json, "errcode");

                //停止EService
                try {
                    boolean isRunning = ServiceUtil.isServiceRunning(getActivity(), EService.class
                            .getName());
                    if (isRunning) {
                        EService.stopEService();
                    }
                    PushActionManager.getInstance().clearAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The DB helper is closed before the message DB files are deleted below.
                EM_DBHelper.getEMDBHelper().closeDB();
                if (!"0".equals(code)) {
                    errmsg[0] = ActivityUtil.getDataFromJson(json, "errmsg");
                }

                try {
                    FileUtils.cleanCurrentEnvironmentMessgaeDBFiles();
                    ObjectToFile.writeObject(getActivity(), "", "pull_conversations_stamp", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean res) {
                if (WeaverApplication.config != null) {
                    WeaverApplication.config.watermarkData = new Watermark();
                }
                // isOpenFace is also keyed per server and user, matching the fingerprint flags
                // cleared in logOut.
                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();
                try {
                    RongIM.getInstance().logoutRtmClient();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    RongContext.getInstance().mNotificationCache.map.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OkHttpHelper.getInstance(context).setAccess_token(null);
                // Resets the top menu to fixed default colours, so the next login does not inherit
                // this account's theme.
                TopMenuManager.getManager().setColor("0x000000", Color.WHITE, "0xFFFFFF");
                // Passing false means each VPN is logged out only as the settings require, and
                // navigation is also chosen there.
                logoutVPN(false);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception ex) {
                TopMenuManager.getManager().setColor("0x000000", Color.WHITE, "0xFFFFFF");
                ExceptionWorkAndToast.ExceptionToast(context, ex);
                OkHttpHelper.getInstance(context).setAccess_token(null);
                Intent intent = new Intent(context, ServerActivity.class);
                context.startActivity(intent);
                AppClose.getInstance().closeAll();
            }
        }, false, isShowDialog);
    }

    /**
     * Creates a TopVPNHelper with its dialogs turned off and keeps its service in the static
     * topVPNService. The VPN's asynchronous exec results are forwarded back to the helper through
     * the listener.
     */
    private void initTopVPN() {
        try {
            topVPNHelper = new TopVPNHelper();
            topVPNHelper.setShowDialog(false);
            topVPNService = topVPNHelper.getInstance(getActivity());
            if (topVPNHelper != null && topVPNService != null) {
                topVPNService.setOnAcceptResultListener(new OnAcceptResultListener() {
                    @Override
                    public void onAcceptExecResultListener(
                            int resAction, int retCode, Object retObject,
                            Object oldRequest) {
                        if (topVPNHelper != null)
                            topVPNHelper.dealAcceptExecResult(resAction, retCode, retObject,
                                    oldRequest);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When directTo is true, both VPN logouts and the VPN-aware navigation are forced. When it is
     * false, a VPN is logged out only if the logout-exits-VPN setting is on and that VPN is
     * active. With a custom login page, exiting the VPN leads to the SanFor or Top VPN login
     * screens over ServerActivity, or to ServerActivity alone; without exiting, it goes to SSO
     * login. Without a custom page, LoginActivity opens, with the Top VPN login added when that
     * VPN is on.
     */
    private void logoutVPN(boolean directTo) {
        if (directTo || (VpnSettingActivity.isLogoutExitVPN() && VpnSettingActivity.getSxfVPNStatus())) {
            try {
                SFUemSDK.getInstance().logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the SDK logout attempt even when that call threw, so the stored SanFor
            // state is cleared in either case.
            SanForVPNLoginActivity.clearSxfVpn();
        }

        try {
            if (directTo || (VpnSettingActivity.isLogoutExitVPN() && VpnSettingActivity.getTopVPNStatus())) {
                // topVPNHelper exists only if logOut called initTopVPN. Otherwise this call throws
                // and the catch skips the Top VPN shutdown.
                topVPNHelper.closeService();
                topVPNHelper.vpnLoginOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SsoLoginUtil.isHasCustomLoginPage()) {
            if (directTo || VpnSettingActivity.isLogoutExitVPN()) {
                if (VpnSettingActivity.isUseSxfVPN()) {
                    // ServerActivity is started first and the VPN login second, so the VPN login
                    // screen sits on top of server selection.
                    ServerActivity.startActivity(getActivity());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SanForVPNLoginActivity.class);
                    startActivity(intent);
                } else if (VpnSettingActivity.getTopVPNStatus()) {
                    ServerActivity.startActivity(getActivity());
                    TopVPNLoginActivity.startActivity(getActivity(), false);
                } else {
                    Intent intent = new Intent(getActivity(), ServerActivity.class);
                    getActivity().startActivity(intent);
                }
            } else {
                SsoLoginUtil.goToSsoLogin(getActivity());
            }

        } else {
            if (directTo || VpnSettingActivity.isLogoutExitVPN()) {
                if (VpnSettingActivity.getTopVPNStatus()) {
                    toLoginActivity();
                    TopVPNLoginActivity.startActivity(getActivity(), false);
                    // This early return skips AppClose.closeAll(), unlike every other navigation
                    // path here.
                    return;
                } else {
                    toLoginActivity();
                }
            } else {
                toLoginActivity();
            }
        }
        // Reached after every navigation branch except the Top VPN return above.
        AppClose.getInstance().closeAll();
    }

    /**
     * Opens LoginActivity with the application's server address and the current multi-language
     * flag as extras.
     */
    private void toLoginActivity() {
        Intent intent = new Intent(getActivity(),
                LoginActivity.class);
        intent.putExtra("server", WeaverApplication.application
                .getServerAddress());
        boolean isOpenMultiLanguage = LanguageUtil.getMutiLanguageStatus(getActivity());
        intent.putExtra("isOpenMultiLanguage", isOpenMultiLanguage);
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            showNamAndHead();
        } else if (requestCode == 102 && resultCode == 103) {

            // A null emoji becomes "" so the startsWith check below cannot throw.
            String status_emoji = data.getStringExtra("status_emoji");
            if (status_emoji == null) {
                status_emoji = "";
            }
            String status_txt = data.getStringExtra("status_txt");
            if (StringUtil.isNotEmpty(status_txt)) {
                if (status_emoji.startsWith("/")) {
                    iv_emoji.setVisibility(View.VISIBLE);

                    //获取到之前的地址进行拼接
                    String server3 = server;
                    if (server.endsWith("/emp")) {
                        server3 = WeaverApplication.application.getServerAddressNoEmp();
                    }

                    String msgUrl = server3 + status_emoji;
                    GlideUtil.getInstance().load(getActivity(),
                            iv_emoji,
                            msgUrl,
                            R.drawable.u1f4b0);

                    add_work.setText(status_txt);
                } else {
                    iv_emoji.setVisibility(View.GONE);
                    //如果为null  则默认状态 用笑脸
                    if (StringUtil.isEmpty(status_emoji)) {
                        status_emoji = MessageUtils.getDefaultWorkStatusEmoji(0x1F600);
                    }
                    add_work.setText(status_emoji + " " + status_txt);
                }
                // Config stores the emoji after the default substitution. For text "Busy" with an
                // empty icon, the stored icon is the default emoji rather than "".
                WeaverApplication.config.contacts.work_status_text = status_txt;
                WeaverApplication.config.contacts.work_status_icon = status_emoji;
            } else {
                iv_emoji.setVisibility(View.GONE);
                add_work.setText(LanguageUtil.getText(getActivity(), "add_work_status1"));
                // With empty text, both config fields become null, and that null pair is then
                // written to the user cache.
                WeaverApplication.config.contacts.work_status_text = null;
                WeaverApplication.config.contacts.work_status_icon = null;
            }

            //更改数据库中的数据
            updateWorkStatusCacheData(WeaverApplication.config.contacts.userId, WeaverApplication.config.contacts.work_status_text, WeaverApplication.config.contacts.work_status_icon);
        }

    }

    /**
     * When the theme row is not visible, hides the divider of the first visible row among change
     * company, password, scan and red packet, checked in that order. With the company row GONE and
     * the password row visible, only password_line is hidden. Nothing changes while the theme row
     * is visible. This method only hides lines, so another caller has to show them again.
     */
    private void updateLineView() {
        if (changeTheme.getVisibility() != View.VISIBLE) {
            if (change_company.getVisibility() == View.VISIBLE) {
                change_company_line.setVisibility(View.GONE);
            } else if (modify_msg.getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.password_line).setVisibility(View.GONE);
            } else if (scan_mode.getVisibility() == View.VISIBLE) {
                scanLine.setVisibility(View.GONE);
            } else if (reb_packet.getVisibility() == View.VISIBLE) {
                line_reb_packet.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers at most once per fragment instance. The "changeuserinfo" broadcast redraws the
     * name and avatar from config.
     */
    private void registChangeUserBc() {
        if (changeUserReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("changeuserinfo");
        changeUserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // intent.getAction() is dereferenced after only the intent null check. Matching
                // the filter's action triggers the header redraw.
                if (intent != null && intent.getAction().equals("changeuserinfo")) {
                    showNamAndHead();
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeUserReceiver, intentFilter);
    }
}
