/*
 * Runs the message tab: a title bar whose buttons come from a serialized Menu in the fragment
 * arguments, plus a ConversationListFragment kept in the activity's support fragment manager under
 * the tag "fragmentTag". onCreateView builds the view once and hands back the cached view on later
 * calls, placing up to three title buttons, or two plus an overflow popup when there are more than
 * three child entries. Every button click goes through TopMenuClick, which branches on the entry's
 * "btn_func" and "btn_func_set2" strings. setConversationListData loads conversation extension
 * settings on a task, registers input extension providers from them, and adds the list. Connection
 * status and unread events arrive through RongContext's event bus, which is registered in
 * onCreateView and unregistered in onDestroy; they update the title text and a red dot.
 */
package weaver.fw.com.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.tools.PopNoRecordProxy;
import com.zalmevel.platform.SystemPhoneActivity;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.fragment.WebViewFragment;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GetSysContactHelper;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.fragment.ConversationListFragment;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.RoundNumber;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.talrilia.imkit.widget.provider.ExtendInputProvider;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.DingActivity;
import weaver.fw.com.MainActivity;
import weaver.fw.com.PortalDetailActivity;
import weaver.fw.com.SelectHrmActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements OnClickListener only for the title text, whose tap starts a reconnect when the title
 * shows the not-connected text.
 */
public class MessageFragment extends BaseViewPagerFragment implements View.OnClickListener{

    /**
     * Returns a bare instance with no arguments. onCreateView reads "menu" and "server" from the
     * arguments, so the caller should set them before the view is created.
     */
    public static final BaseViewPagerFragment newInstance() {
        MessageFragment mf = new MessageFragment();
        return mf;
    }

    /**
     * Holds the conversation list. It is hidden while a web or portal page replaces it in
     * mWebViewFragmentLayout, and the pager resume hooks show it again.
     */
    public FrameLayout conversationlist;

    /**
     * Right-hand title icon. It is also the anchor for the overflow popup in showCreatePop.
     */
    private ImageView create;
    /**
     * Menu from the arguments. Each childMenu entry is a string map read through keys such as
     * btn_func, btn_func_set1, btn_func_set2, btn_name, icon_default, agentid and corpid.
     */
    private Menu menu;

    /**
     * Its visibility is set from the argument passed to setConversationListData, which is VISIBLE
     * when called from initData.
     */
    private View fragment_layout;
    private final int CREATE_NEW_DISCUSSION = 1;
    /**
     * Request code for SelectHrmActivity. onActivityResult turns the people selected there into a
     * private chat or a discussion.
     */
    private final int REQUESTCODE_CREATEGROUP = 10086;
    /**
     * Request code handed to AvoidOnResult when ScanningActivity is started.
     */
    private final int REQUESTCODE_SCAN = 2222;

    /**
     * Built lazily on the first showCreatePop call and reused after that. TopMenuClick dismisses
     * it after most actions.
     */
    private PopupWindow createPop;

    private View head_layout;

    /**
     * Captured on every onCreateView call and used as the context for dialogs, toasts and started
     * activities.
     */
    private Activity activity;

    private TextView tv_title;

    /**
     * Red dot image. It is looked up only when a child entry with btn_func "-11" sits in the left
     * or center slot, and stays null otherwise, so every reader checks it for null.
     */
    private ImageView mi_red_tip;
    /**
     * Registered only when such a "-11" slot exists and Constants.private_chat is set. onDestroy
     * unregisters it when it is non-null.
     */
    private BroadcastReceiver miMessageReciver;

    private ImageView mCenterMenuView;
    private ImageView mLeftMenuView;

    /**
     * Container that receives embedded web or portal fragments through the child fragment manager,
     * in place of the conversation list.
     */
    public FrameLayout mWebViewFragmentLayout;
    /**
     * The most recent web fragment placed in mWebViewFragmentLayout. Each new page replaces the
     * previous one.
     */
    public BaseViewPagerFragment mWebViewFragment;

    /**
     * Remembers the "-13" entry so the scanner result callback can run TopMenuClick again with the
     * same map.
     */
    private HashMap<String, String> lastClickMap;

    /**
     * Server string from the arguments, passed on to every page, activity and discussion that this
     * fragment opens.
     */
    private String server;

    /**
     * Builds the layout once per instance. When the inherited view field is already set, the view
     * is only detached from its old parent and returned, so title buttons, listeners and event-bus
     * registration are not repeated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        // A cached view may still be attached to the previous container. Adding it again to a new
        // parent would throw, so it is removed first.
        if(view != null) {
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent != null) {
                parent.removeView(view);
            }
        }else{
            // Inflated with no root, so the container supplied by the fragment framework attaches
            // it.
            view = inflater.inflate(R.layout.activity_main,null);

            try {
                // Lets the onEventMainThread methods receive connection and unread events.
                // onDestroy unregisters the same instance.
                RongContext.getInstance().getEventBus().register(this);
            }catch (Exception e){
                e.printStackTrace();
            }

            // A missing bundle or a wrong type makes the cast throw. The exception is caught, menu
            // stays null, and the title buttons end up hidden in the else branch below.
            final Bundle bundle = getArguments();
            try {
                menu = (Menu)bundle.getSerializable("menu");
            }catch (Exception e){
                e.printStackTrace();
            }
            // Applies the configured header color. Without a menu the layout's own background
            // stays in place.
            try{
                if(menu != null) {
                    head_layout = view.findViewById(R.id.head_layout);
                    head_layout.setBackgroundColor(menu.top_bgcolor);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            create = (ImageView)view.findViewById(R.id.create);
            View rel_right = view.findViewById(R.id.rel_right);

            mCenterMenuView = (ImageView)view.findViewById(R.id.cener_image);
            mLeftMenuView = (ImageView)view.findViewById(R.id.left_image);

            View rel_left = view.findViewById(R.id.rel_left);
            View rl_cener_image = view.findViewById(R.id.rl_cener_image);

            // Becomes true only when a "-11" child lands in the left or center slot. Together with
            // private_chat it decides whether the broadcast receiver is registered.
            boolean createUseMenu = false;
            // Slots by child count: one child fills the right slot; two fill center and right;
            // three fill left, center and right; more than three fill left and center, and the
            // right slot opens a popup with the rest. For example, five children put entries 0 and
            // 1 in left and center, and entries 2 to 4 in the popup.
            if(menu != null && menu.childMenu != null && !menu.childMenu.isEmpty()) {
                if (menu.childMenu.size() == 1) {
                    // With a single child, no "-11" check is made, so no red dot is bound for this
                    // layout.
                    create.setVisibility(View.VISIBLE);
                    mCenterMenuView.setVisibility(View.GONE);
                    mLeftMenuView.setVisibility(View.GONE);

                    // The local name shadows the field inside this block, which is why the field
                    // is reached as this.menu on the line above.
                    final HashMap<String, String> menu = this.menu.childMenu.get(0);

                    int iconDefaultId = getDefaultImage(menu);

                    String icon_defult = menu.get("icon_default");
                    try {
                        GlideUtil.getInstance().load(activity, create, icon_defult, iconDefaultId);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    rel_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopMenuClick(menu);
                        }
                    });
                } else if (menu.childMenu.size() == 2) {
                    create.setVisibility(View.VISIBLE);
                    mCenterMenuView.setVisibility(View.VISIBLE);
                    mLeftMenuView.setVisibility(View.GONE);

                    final HashMap<String, String> menu1 = menu.childMenu.get(0);

                    int iconDefaultId1 = getDefaultImage(menu1);

                    String icon_defult1 = menu1.get("icon_default");
                    GlideUtil.getInstance().load(activity, mCenterMenuView, icon_defult1, iconDefaultId1, true);

                    rl_cener_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopMenuClick(menu1);
                        }
                    });
                    // A "-11" entry in the center slot binds the center red dot as mi_red_tip.
                    if("-11".equals(menu1.get("btn_func"))){
                        mi_red_tip = (ImageView)view.findViewById(R.id.center_red);
                        createUseMenu = true;
                    }
                    // The second child always takes the right slot when there are exactly two
                    // children.
                    final HashMap<String, String> menu2 = menu.childMenu.get(1);

                    int iconDefaultId2 = getDefaultImage(menu2);

                    String icon_defult2 = menu2.get("icon_default");

                    GlideUtil.getInstance().load(activity, create, icon_defult2, iconDefaultId2);
                    rel_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopMenuClick(menu2);
                        }
                    });
                } else if (menu.childMenu.size() == 3) {
                    // With exactly three children each slot gets its own entry, in the order left,
                    // center, right.
                    create.setVisibility(View.VISIBLE);
                    mCenterMenuView.setVisibility(View.VISIBLE);
                    mLeftMenuView.setVisibility(View.VISIBLE);

                    final HashMap<String, String> menu1 = menu.childMenu.get(0);

                    int iconDefaultId1 = getDefaultImage(menu1);

                    String icon_defult1 = menu1.get("icon_default");
                    GlideUtil.getInstance().load(activity, mLeftMenuView, icon_defult1, iconDefaultId1);

                    rel_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopMenuClick(menu1);
                        }
                    });
                    // When both the left and center entries are "-11", the later center check
                    // wins, so mi_red_tip ends up as the center dot.
                    if("-11".equals(menu1.get("btn_func"))){
                        mi_red_tip = (ImageView)view.findViewById(R.id.left_red);
                        createUseMenu = true;
                    }
                    final HashMap<String, String> menu2 = menu.childMenu.get(1);

                    int iconDefaultId2 = getDefaultImage(menu2);

                    String icon_defult2 = menu2.get("icon_default");
                    GlideUtil.getInstance().load(activity, mCenterMenuView, icon_defult2, iconDefaultId2);

                    rl_cener_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopMenuClick(menu2);
                        }
                    });
                    if("-11".equals(menu2.get("btn_func"))){
                        mi_red_tip = (ImageView)view.findViewById(R.id.center_red);
                        createUseMenu = true;
                    }
                    final HashMap<String, String> menu3 = menu.childMenu.get(2);

                    int iconDefaultId3 = getDefaultImage(menu3);

                    String icon_defult3 = menu3.get("icon_default");
                    GlideUtil.getInstance().load(activity, create, icon_defult3, iconDefaultId3);

                    rel_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopMenuClick(menu3);
                        }
                    });
                } else if (menu.childMenu.size() > 3) {
                    // Beyond three children, the right icon shows menu.icon_more, falling back to
                    // the add drawable, instead of a child icon.
                    create.setVisibility(View.VISIBLE);
                    try {
                        GlideUtil.getInstance().load(activity, create, menu.icon_more, R.drawable.add);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    mCenterMenuView.setVisibility(View.VISIBLE);
                    mLeftMenuView.setVisibility(View.VISIBLE);

                    // The first two children still go to the left and center slots. showCreatePop
                    // skips them by starting at index 2.
                    final HashMap<String, String> menu1 = menu.childMenu.get(0);

                    int iconDefaultId1 = getDefaultImage(menu1);

                    String icon_defult1 = menu1.get("icon_default");
                    try {
                        GlideUtil.getInstance().load(activity, mLeftMenuView, icon_defult1, iconDefaultId1, true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    rel_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopMenuClick(menu1);
                        }
                    });
                    if("-11".equals(menu1.get("btn_func"))){
                        mi_red_tip = (ImageView)view.findViewById(R.id.left_red);
                        createUseMenu = true;
                    }
                    final HashMap<String, String> menu2 = menu.childMenu.get(1);

                    int iconDefaultId2 = getDefaultImage(menu2);

                    String icon_defult2 = menu2.get("icon_default");
                    try {
                        GlideUtil.getInstance().load(activity, mCenterMenuView, icon_defult2, iconDefaultId2,true);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    rl_cener_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopMenuClick(menu2);
                        }
                    });
                    if("-11".equals(menu2.get("btn_func"))){
                        mi_red_tip = (ImageView)view.findViewById(R.id.center_red);
                        createUseMenu = true;
                    }
                    // In the overflow layout the right slot opens the popup rather than running an
                    // entry directly.
                    rel_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showCreatePop();
                        }
                    });
                }
            }else {
                // No menu, or an empty child list, hides all three title icons, so no title button
                // can reach TopMenuClick.
                create.setVisibility(View.GONE);
                mCenterMenuView.setVisibility(View.GONE);
                mLeftMenuView.setVisibility(View.GONE);
            }

            // Kept in a field because setConversationListData sets its visibility later.
            fragment_layout = view.findViewById(R.id.fragment_layout);

            //添加小米消息监听
            if(menu != null && menu.childMenu != null && !menu.childMenu.isEmpty() && Constants.private_chat && createUseMenu) {
                // The receiver only shows the red dot. Hiding it happens in the
                // ConversationUnreadEvent handler once the unread count falls to zero.
                miMessageReciver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            if (mi_red_tip != null && mi_red_tip.getVisibility() != View.VISIBLE) {
                                mi_red_tip.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Registered with the activity as context. onDestroy unregisters it with the same
                // activity field.
                RongIM.getInstance().registerMiMessageListener(activity, miMessageReciver);
            }

            // Title priority: "connecting" text first, the basic-data download text while the
            // per-server-and-user first_SyncHrm flag is still true (absent counts as true), and
            // the configured top_title when already connected.
            tv_title = (TextView)view.findViewById(R.id.tv_title);
            tv_title.setOnClickListener(this);
            tv_title.setText(LanguageUtil.getText(activity, "wei_xin_connecting"));
            // The preference key is built by ActivityUtil.getKeyWithServerAndUser, so the flag is
            // kept apart for each server and user.
            if (WeaverApplication.mPref.getBoolean(ActivityUtil.getKeyWithServerAndUser("first_SyncHrm"), true)) {
                tv_title.setText(LanguageUtil.getText(activity, "downloading_the_basic_data"));
            }

            try {
                // A null menu here throws inside the try block, and the title keeps its earlier
                // text.
                if(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED == RongIM.getInstance().getCurrentConnectionStatus()){
                    tv_title.setText(menu.top_title);
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            // An empty color uses the black resource. A string that Color.parseColor rejects, or a
            // null menu, lands in the catch block, which sets plain black.
            try {
                if(StringUtil.isEmpty(menu.top_txtcolor)){
                    tv_title.setTextColor(getResources().getColor(R.color.black));
                }else {
                    tv_title.setTextColor(Color.parseColor(menu.top_txtcolor));
                }
            }catch (Exception e){
                e.printStackTrace();
                tv_title.setTextColor(Color.BLACK);
            }

            // Bundle.getString with a default value exists from API 12. Below that, server stays
            // null.
            if(Build.VERSION.SDK_INT>=12){
                server = bundle.getString("server", "");
            }
            // Both containers must be found before initData, because the list fragment and the web
            // fragments are placed into them.
            mWebViewFragmentLayout = (FrameLayout) view.findViewById(R.id.webview_fragment_layout);
            conversationlist = (FrameLayout) view.findViewById(R.id.conversationlist);
            // Runs only on first inflation. It loads the extension configuration and adds the
            // conversation list.
            initData();
            return view;
        }
        // Reached only when the cached view was reused. In that case no setup is repeated.
        return view;
    }

    /**
     * Always asks for a visible fragment_layout.
     */
    private void initData() {
        setConversationListData(View.VISIBLE);
    }

    /**
     * 标题栏按钮点击
     *
     * @param menu
     */
    private void TopMenuClick(HashMap<String, String> menu) {
        // Branches on btn_func. "1" opens an H5 app, "2" a portal, "3", "-16" and "-17" go through
        // openInWeb, and the negative codes open fixed features. Branches that return skip the
        // popup dismissal at the end, while the others and any caught exception fall through to
        // it. An unknown code does nothing except dismiss.
        try {
            String btn_func = menu.get("btn_func");
            // For "1", btn_func_set2 "1" embeds the page in this fragment; any other value hands
            // off to FuncUtil.opemH5.
            if("1".equals(btn_func)){
                String btn_func_set2 = menu.get("btn_func_set2");
                if ("1".equals(btn_func_set2)) {
                    String url = menu.get("btn_func_set1");
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    // Hides the list and shows the web container. onViwePagerFragmentResume
                    // switches them back.
                    conversationlist.setVisibility(View.GONE);
                    mWebViewFragmentLayout.setVisibility(View.VISIBLE);
                    Bundle b1 = new Bundle();
                    b1.putString("server", server);
                    b1.putString("url", url);
                    b1.putString("title",menu.get("btn_name"));
                    b1.putBoolean("needFragmentHeader",false);
                    b1.putString("agentid",menu.get("agentid"));
                    b1.putString("corpid",menu.get("corpid"));
                    // The arguments also carry agentid and corpid, and the shouldGetUrlFroamServer
                    // flag, which openInWeb does not set.
                    b1.putBoolean("shouldGetUrlFroamServer",true);
                    // The child fragment manager keeps the page inside this fragment.
                    // commitAllowingStateLoss lets the commit run even after state was saved, at
                    // the cost of the change possibly being lost on restore.
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    mWebViewFragment = WebViewUtil.getInstance().getWebFragment();
                    mWebViewFragment.setArguments(b1);
                    ft.replace(R.id.webview_fragment_layout, mWebViewFragment);
                    ft.commitAllowingStateLoss(); // 提交
                } else {
                    // The fourth argument is passed as an empty string in this path.
                    FuncUtil.opemH5(getActivity(), server, menu.get("corpid"), menu.get("agentid"), "", menu.get("btn_name"));
                }
                return;
            }else if("2".equals(btn_func)){
                String funcId = menu.get("btn_func_set1");
                if (StringUtil.isNotEmpty(funcId)) {
                    String btn_func_set2 = menu.get("btn_func_set2");
                    // btn_func_set2 "1" embeds a PortalDetailFragment. "2" and every other value
                    // open PortalDetailActivity, so only "1" changes the result.
                    if ("2".equals(btn_func_set2)) {
                        PortalDetailActivity.enter(activity, this.menu, server, funcId, false);
                    } else if("1".equals(btn_func_set2)){//打开到app
                        conversationlist.setVisibility(View.GONE);
                        mWebViewFragmentLayout.setVisibility(View.VISIBLE);
                        Bundle b1 = new Bundle();
                        b1.putString("server", server);
                        b1.putString("func_id", funcId);
                        b1.putSerializable("menu", this.menu);
                        // The embedded portal's title falls back to nav_func when top_title is
                        // empty.
                        if (StringUtil.isEmpty(this.menu.top_title)){
                            b1.putString("title", this.menu.nav_func);
                        }else {
                            b1.putString("title", this.menu.top_title);
                        }
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        PortalDetailFragment portalFragment = (PortalDetailFragment) PortalDetailFragment.newInstance();
                        portalFragment.setArguments(b1);
                        ft.replace(R.id.webview_fragment_layout, portalFragment);
                        ft.commitAllowingStateLoss(); // 提交
                    }else {
                        PortalDetailActivity.enter(activity, this.menu, server, funcId, false);
                    }
                }
                return;
            }else if("3".equals(btn_func)) {
                openInWeb(menu);
                return;
            }else if("-10".equals(btn_func)) {
                // This branch and the ones below do not return, so the popup is dismissed after
                // the activity starts.
                Intent intent = new Intent(getActivity(), DingActivity.class);
                startActivity(intent);
            }else if("-11".equals(btn_func)) {

                // Needs Constants.private_chat; otherwise only a toast is shown. The cast assumes
                // the host activity is MainActivity.
                if(Constants.private_chat) {
                    // The text of the main unread badge is forwarded when it is visible; a hidden
                    // or missing badge sends "0".
                    RoundNumber main_unread = ((MainActivity) activity).main_unread;
                    if (main_unread != null && main_unread.getVisibility() == View.VISIBLE) {
                        String message = main_unread.getMessage();
                        RongIM.getInstance().startMiConversationListActivity(activity, server, message);
                    } else {
                        RongIM.getInstance().startMiConversationListActivity(activity, server, "0");
                    }
                }else {
                    ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "not_use"));
                }
            }else if("-12".equals(btn_func)){
                // The runtime check applies from API 23 up. 102 is the code later passed to
                // WeaverUtil in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissionArray = new String[]{
                            Manifest.permission.READ_CONTACTS
                    };
                    // Shows the app's own explanation dialog before the system permission request.
                    ActivityUtil.showPermissionDialog(activity, permissionArray, 102, "systemphone_permission_tip");
                }else {
                    // Permission already granted, or below API 23: the phone contact screen opens
                    // at once.
                    Intent intent = new Intent(getActivity(), SystemPhoneActivity.class);
                    intent.putExtra("title", LanguageUtil.getText(activity, "tel_to"));
                    startActivity(intent);
                }
            }else if("-13".equals(btn_func)){//扫一扫
                // Saved before the permission check so the scanner callback can run the same entry
                // again.
                lastClickMap=menu;
                // Without camera permission a dialog asks first. Tapping the positive button
                // requests the permission on the activity with code 100.
                if(activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    final AlertDialog dialog = new AlertDialog(mActivity);
                    dialog.builder();
                    dialog.setMsg(LanguageUtil.getText(mActivity,"scanning_camera_tip"));
                    dialog.setTitle(LanguageUtil.getText(mActivity,"tip"));
                    dialog.setCancelable(false);
                    dialog.setNegativeButton(LanguageUtil.getText(mActivity,"app_cancel"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    // Requests the permission on the activity, not on this fragment, so this
                    // class's onRequestPermissionsResult is not the receiver.
                    dialog.setPositiveButton(LanguageUtil.getText(mActivity,"sure"),
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.requestPermissions(new String[]{Manifest.permission.CAMERA},100);
                        }
                    });
                    dialog.show();
                    // Returns without dismissing the popup. After granting, the user has to tap
                    // the entry again to reach the scanner.
                    return;
                }else {
                    // AvoidOnResult delivers the scanner result to the callback below, not to
                    // onActivityResult.
                    AvoidOnResult avoidOnResult = new AvoidOnResult(this);
                    avoidOnResult.startForResult(ScanningActivity.class, REQUESTCODE_SCAN, new AvoidOnResult.Callback() {
                        @Override
                        public void onActivityResult(int resultCode, int resultgetCode, Intent data) {
                            // Only the second int argument is compared with RESULT_OK. When it
                            // matches and no data comes back, the "-13" branch runs again and
                            // reopens the scanner.
                            if (resultgetCode == Activity.RESULT_OK && data == null) {
                                MessageFragment.this.TopMenuClick(lastClickMap);
                            }
                        }
                    });
                }
            }else if("-14".equals(btn_func)){
                // Both the chat flag and the group flag must be set. Each missing flag shows its
                // own toast and returns without dismissing the popup.
                if(!Constants.create_chat){
                    Toast.makeText(activity, LanguageUtil.getText(activity, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!Constants.create_group){
                    Toast.makeText(activity, LanguageUtil.getText(activity, "no_group_perssion"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clears the shared selection and seeds it with the current user. onActivityResult
                // later reads the final selection from the same HrmManager.
                HrmManager.getManager().clear();
                MessageUtils.addCurrentUser2HrmManager();
                Intent intent = new Intent(this.activity, SelectHrmActivity.class);
                intent.putExtra("server", server);
                intent.putExtra("title", menu.get("btn_name"));
                intent.putExtra("selectedType", "2");
                intent.putExtra("menu", this.menu);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult under REQUESTCODE_CREATEGROUP.
                startActivityForResult(intent, REQUESTCODE_CREATEGROUP);
            } else if ("-15".equals(btn_func)) {
                // Shows only a fixed short toast for this code.
                ActivityUtil.DisplayShortToast(this.activity, "专注模式");
            } else if ("-16".equals(btn_func)) {
                openInWeb(menu);
                return;
            } else if ("-17".equals(btn_func)) {
                openInWeb(menu);
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached after the non-returning branches and after any caught exception. It closes the
        // overflow popup if one exists.
        if(createPop != null) {
            createPop.dismiss();
        }
    }

    //打开网页
    private void openInWeb(HashMap<String, String> menu) {
        // Opens btn_func_set1 as a web page. btn_func_set2 "1" embeds it here, "3" hands it to an
        // external viewer, and any other value opens WebViewActivity.
        String btn_name = menu.get("btn_name");
        String btn_func_set1 = menu.get("btn_func_set1");
        String btn_func_set2 = menu.get("btn_func_set2");
        if (TextUtils.isEmpty(btn_func_set1)) {
            btn_func_set1 = "";
        }

        if (!btn_func_set1.startsWith("http://") && !btn_func_set1.startsWith("https://")) {
            btn_func_set1 = "http://" + btn_func_set1;
        }
        // Unlike TopMenuClick's embedded H5 path, this Bundle carries no agentid, corpid or
        // server-URL flag.
        if ("1".equals(btn_func_set2)) {//打开到app
            conversationlist.setVisibility(View.GONE);
            mWebViewFragmentLayout.setVisibility(View.VISIBLE);
            Bundle b1 = new Bundle();
            b1.putString("server", server);
            b1.putString("url", btn_func_set1);
            b1.putString("title", btn_name);
            b1.putBoolean("needFragmentHeader", false);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            mWebViewFragment = WebViewUtil.getInstance().getWebFragment();
            mWebViewFragment.setArguments(b1);
            ft.replace(R.id.webview_fragment_layout, mWebViewFragment);
            ft.commitAllowingStateLoss();
        }else if ("3".equals(btn_func_set2)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(btn_func_set1));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // Default mode, used for null or unknown btn_func_set2 values.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", btn_func_set1);
            intent.putExtra("server", server);
            intent.putExtra("title", btn_name);
            startActivity(intent);
        }
    }

    /**
     * All loading already happens in onCreateView through initData, so this hook does nothing.
     */
    @Override
    public void firstLoadData() {

    }


    /**
     * Each time the tab resumes, it shows the list again and hides any embedded web or portal
     * page.
     */
    @Override
    public void onViwePagerFragmentResume(boolean firstVisable) {
        if (conversationlist != null) {
            conversationlist.setVisibility(View.VISIBLE);
        }
        if (mWebViewFragmentLayout != null) {
            mWebViewFragmentLayout.setVisibility(View.GONE);
        }

        // On the first visible resume with msg_list_group enabled, a host list filter other than
        // DEFAULT_ALL_TYPE is reset to DEFAULT_ALL_TYPE and the list is redrawn.
        if (firstVisable && WeaverApplication.config != null
                && WeaverApplication.config.msg_list_group
                && ((MainActivity)getActivity()).SHOW_GROUP_LIST_TYPE!=Conversation.ShowGroupListType.DEFAULT_ALL_TYPE){

            try {
                ((MainActivity) getActivity()).SHOW_GROUP_LIST_TYPE = Conversation.ShowGroupListType.DEFAULT_ALL_TYPE;
                // Notifies the whole range from 0 to getItemCount so every row is rebound under
                // the reset filter.
                ConversationListAdapter adapter = RongContext.getInstance().getConversationListAdapter();
                adapter.notifyItemRangeChanged(0,adapter.getItemCount());
                MessageUtils.checkGrouplistTypeEmpty(true, false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Not an override. It resets visibility the same way, then, when visible, posts a
     * navToUnreadConversationEvent carrying the currently focused conversation id.
     */
    public void onViwePagerFragmentResume(boolean isVisible, boolean firstVisable) {
        if (conversationlist != null) {
            conversationlist.setVisibility(View.VISIBLE);
        }
        if (mWebViewFragmentLayout != null) {
            mWebViewFragmentLayout.setVisibility(View.GONE);
        }

        // An invisible resume only restores the list; no event is posted.
        if (isVisible) {
            try {
                Event.navToUnreadConversationEvent navToUnread = new Event.navToUnreadConversationEvent();
                navToUnread.currentFocusConversationId = RongContext.getInstance().currentFocusConversationId;
                RongContext.getInstance().getEventBus().post(navToUnread);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty permissions array is passed on as null. WeaverUtil gets both the actual request
     * code and 102, the code used by the "-12" contacts branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The callback registers the contacts change observer on the application and then opens
        // the phone contact screen, the same screen the granted path in TopMenuClick opens.
        WeaverUtil.requestPermissionsResult(permissions.length == 0 ? null : permissions[0], getContext(), requestCode, 102, grantResults, new WeaverUtil.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult() {
                GetSysContactHelper.registerDataChange(WeaverApplication.application);
                Intent intent = new Intent(getActivity(), SystemPhoneActivity.class);
                intent.putExtra("title", LanguageUtil.getText(activity, "tel_to"));
                startActivity(intent);
            }
        });
    }

    /**
     * btn_func "-3" gets the QR code drawable; every other value gets the default drawable. It is
     * used as Glide's fallback while the icon_default URL loads or fails. CreateAdpter.getView
     * repeats the same rule.
     */
    private int getDefaultImage(final HashMap<String,String> menu) {
        int iconDefaultId = R.drawable.work_center_weixin_new;
        if("-3".equals(menu.get("btn_func"))){
            iconDefaultId = R.drawable.icon_qrcode_blue;
        }
        return iconDefaultId;
    }

    /*
     读取会话扩展配置并注册输入扩展栏，然后加载会话列表
    */
    public void setConversationListData(final int visibility) {

        // Runs through EMobileTask. It reads the cached JSON string "conversation_extends" and
        // fetches fresh data through MessageUtils. The cache is rewritten when it is empty or its
        // "version" differs, and the fresh data is returned either way.
        Callable task = new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                JSONObject data = null;
                String olddata = null;
                try {
                    olddata = (String) ObjectToFile.readObject(MessageFragment.this.activity, "conversation_extends", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The fresh data is fetched on every run; the cache only decides whether to write,
                // never what is returned.
                data = MessageUtils.getConversationExtendList(MessageFragment.this.activity);
                // No cached string: write the fresh JSON and return it. If data is null, toString
                // throws inside the try block and null is returned, which the callback ignores.
                if (StringUtil.isEmpty(olddata)) {
                    try {
                        ObjectToFile.writeObject(MessageFragment.this.activity, data.toString(), "conversation_extends", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return data;
                }
                // Example: cached version "3" and fresh version "4" means the file is overwritten.
                // Equal versions leave the file untouched.
                try {
                    JSONObject olddata2 = new JSONObject(olddata);
                    String olddataversion = ActivityUtil.getDataFromJson(olddata2, "version");
                    String newDataversion = ActivityUtil.getDataFromJson(data, "version");
                    // A cache that is not valid JSON throws in the JSONObject constructor. That
                    // skips the write, and the fresh data is still returned.
                    if (!olddataversion.equals(newDataversion)) {
                        try {
                            ObjectToFile.writeObject(MessageFragment.this.activity, data.toString(), "conversation_extends", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
        };
        // Runs with the task's result. Only an errcode of "0" leads to input providers being
        // registered, once per tenant in tenantlist.
        Callback callback = new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {
                if (result != null) {
                    String errcode = ActivityUtil.getDataFromJson(result, "errcode");
                    // Each tenant is handled inside its own try block, so one bad entry does not
                    // stop the rest.
                    if ("0".equals(errcode)) {
                        JSONArray tenantlist = ActivityUtil.getArrDataFromJson(result, "tenantlist");
                        for (int i = 0; i < tenantlist.length(); i++) {
                            try {
                                JSONObject jsonObject = tenantlist.getJSONObject(i);
                                MessageFragment.this.operateInputProvider(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };

        // The list fragment below is added without waiting for this task's result.
        EMobileTask.doAsync(this.activity, null, null, task, callback);
        try {
            // Skips the fragment transaction when the activity is missing, finishing, or
            // destroyed. isDestroyed exists from API 17, so that check is limited to API 17 and
            // up.
            if (this.activity != null && !this.activity.isFinishing()) {
                if (Build.VERSION.SDK_INT >= 17 && this.activity.isDestroyed())
                {
                    return;
                }

                // fragment_layout must already be set from onCreateView, otherwise this throws and
                // the catch skips adding the list.
                fragment_layout.setVisibility(visibility);
                addFragmentInMessageList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /*
     按租户的扩展列表重新注册私聊和讨论组的输入扩展栏
     */
    private void operateInputProvider(JSONObject jsonObject) {
        // Handles one tenant. It removes ExtendInputProvider registrations for private and
        // discussion chats, then registers one new provider per extendlist entry, each tagged with
        // the tenant's corpid.
        JSONArray extendlist = ActivityUtil.getArrDataFromJson(jsonObject, "extendlist");
        String tenant_corpid = ActivityUtil.getDataFromJson(jsonObject, "tenant_corpid");
        try {
            // Removal comes first, so running the method again does not stack duplicate providers
            // for the same chat types.
            RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.PRIVATE, ExtendInputProvider.class);
            RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.DISCUSSION, ExtendInputProvider.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A single entry and the loop below build providers the same way. An empty extendlist
        // registers nothing after the removal.
        if (extendlist.length() == 1) {
            try {
                String extend_name = ActivityUtil.getDataFromJson(extendlist.getJSONObject(0), "extend_name");
                String extend_logo = ActivityUtil.getDataFromJson(extendlist.getJSONObject(0), "extend_logo");
                String extend_url = ActivityUtil.getDataFromJson(extendlist.getJSONObject(0), "extend_url");
                ExtendInputProvider extendInputProvider = new ExtendInputProvider(RongContext.getInstance());
                // The whole entry JSON is kept as the provider's extra, alongside the separately
                // parsed name, logo, url and agentid.
                extendInputProvider.setExtra(extendlist.getJSONObject(0).toString());
                extendInputProvider.setExtend_name(extend_name);
                extendInputProvider.setExtend_logo(extend_logo);
                extendInputProvider.setExtend_url(extend_url);
                extendInputProvider.setCorpid(tenant_corpid);
                String agentid1 = ActivityUtil.getDataFromJson(extendlist.getJSONObject(0), "agentid");
                extendInputProvider.setAgentid(agentid1);
                // One provider object is added to both private and discussion chats.
                RongContext.getInstance().addInputExtentionProvider(Conversation.ConversationType.PRIVATE, extendInputProvider);
                RongContext.getInstance().addInputExtentionProvider(Conversation.ConversationType.DISCUSSION, extendInputProvider);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A bad entry throws inside its own try block and is skipped, while later entries are
            // still registered.
            for (int i = 0; i < extendlist.length(); i++) {
                try {
                    String extend_name = ActivityUtil.getDataFromJson(extendlist.getJSONObject(i), "extend_name");
                    String extend_logo = ActivityUtil.getDataFromJson(extendlist.getJSONObject(i), "extend_logo");
                    String extend_url = ActivityUtil.getDataFromJson(extendlist.getJSONObject(i), "extend_url");
                    ExtendInputProvider extendInputProvider = new ExtendInputProvider(RongContext.getInstance());
                    extendInputProvider.setExtra(extendlist.getJSONObject(i).toString());
                    extendInputProvider.setExtend_name(extend_name);
                    extendInputProvider.setExtend_logo(extend_logo);
                    extendInputProvider.setExtend_url(extend_url);
                    extendInputProvider.setCorpid(tenant_corpid);
                    String agentid1 = ActivityUtil.getDataFromJson(extendlist.getJSONObject(i), "agentid");
                    extendInputProvider.setAgentid(agentid1);
                    RongContext.getInstance().addInputExtentionProvider(Conversation.ConversationType.PRIVATE, extendInputProvider);
                    RongContext.getInstance().addInputExtentionProvider(Conversation.ConversationType.DISCUSSION, extendInputProvider);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加载会话列表Fragment
     */
    private ConversationListFragment fragment;
    /**
     * Adds the conversation list at most once. A fragment already found under "fragmentTag" is
     * reused unless the request_readd preference is set. That preference is cleared here and
     * forces a fresh fragment to be added.
     */
    private void addFragmentInMessageList() {
        Log.e("messagelistfragment", "addFragmentInMessageList ");
        // Uses the activity's fragment manager, not the child manager, so the tag lookup also
        // finds a list fragment added by an earlier instance of this fragment.
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        // The field is empty after re-creation, so the tag lookup recovers a fragment the activity
        // restored.
        if (fragment == null) {
            fragment = (ConversationListFragment) supportFragmentManager.findFragmentByTag("fragmentTag");
        }
        // An existing fragment returns early unless a re-add was requested. When it flags
        // hasException, setNotifyList is called before returning.
        if (fragment != null) {
            SharedPreferences mPref = WeaverApplication.mPref;
            // commit writes the cleared flag at once, so the next call sees false and keeps the
            // fragment it is about to add.
            if (mPref.getBoolean("request_readd", false)) {
                mPref.edit().putBoolean("request_readd", false).commit();
            } else {
                if (fragment.hasException) {
                    fragment.setNotifyList();
                }
                Log.e("messagelistfragment", "添加过 直接return了 ");
                return;
            }
        }
        // Reached when no list fragment exists or a re-add was requested; replace swaps out any
        // old fragment in R.id.conversationlist.
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // 先创建一个会话列表的Fragment
        fragment = new ConversationListFragment();
        // Below API 4 the uri stays null.
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                    .build();
        }
        // 设置Fragment的Uri
        fragment.setUri(uri);
        // 将Fragment添加显示出来
        transaction.replace(R.id.conversationlist, fragment,"fragmentTag");
        // Tagged "fragmentTag" so later calls and re-created instances find this same fragment.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Lists the child entries from index 2 onward, since entries 0 and 1 already sit in the left
     * and center slots. It is only reachable in the layout with more than three children.
     */
    private void showCreatePop() {
        // The popup and its list are built once. Later calls only show it again.
        if(createPop == null){
            View pop_view = View.inflate(activity, R.layout.create_layout, null);
            ListView listview = (ListView) pop_view.findViewById(R.id.listview);
            // The list is filled from menu.childMenu at first build, so later changes to the menu
            // are not reflected.
            ArrayList<HashMap<String, String>> createData = menu.childMenu;
            ArrayList<HashMap<String, String>> createMenu = new ArrayList<>();
            // Example: five children produce a popup of three entries, 2, 3 and 4.
            for (int i=2;i<createData.size();i++){
                createMenu.add(createData.get(i));
            }
            // Height is item height times entry count plus the arrow height, so three entries give
            // three item heights plus one arrow.
            int createpopheight = getResources().getDimensionPixelSize(R.dimen.message_pop_item_height)*createMenu.size() + getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
            listview.setAdapter(new CreateAdpter(createMenu));
            // The last argument makes the popup focusable, so it takes input while it is shown.
            createPop = new PopupWindow(pop_view, getResources().getDimensionPixelSize(R.dimen.message_pop_width2), createpopheight, true);
            createPop.setOutsideTouchable(false);
            // An empty BitmapDrawable gives the window a background; older Android versions need
            // one before back presses dismiss a popup.
            createPop.setBackgroundDrawable(new BitmapDrawable());

            CreateItemClickListener createItemClickListener = new CreateItemClickListener(createMenu);
            listview.setOnItemClickListener(createItemClickListener);
        }
        int auto_scroll_distance;

        // With and_no_screenshot set, PopNoRecordProxy is applied on every show, not only on the
        // first build.
        if(WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot){
            PopNoRecordProxy.instance().noScreenRecord(createPop);
        }
        auto_scroll_distance = getResources().getDimensionPixelSize(R.dimen.auto_scroll_distance);
        // Drops down under the right-hand icon, pushed down by the auto_scroll_distance dimension.
        createPop.showAsDropDown(create, 0,auto_scroll_distance);
    }

    /**
     * Handles results by request code: 3210 goes to an embedded WebViewFragment,
     * REQUESTCODE_CREATEGROUP opens a chat from the people selected, and 506 opens a discussion
     * from the returned target. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Forwarded only when the first child fragment is a WebViewFragment, which is the page
            // TopMenuClick or openInWeb placed in the web container.
            case 3210:
                final FragmentManager fragmentManager=getChildFragmentManager();
                if(fragmentManager!=null){
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if(fragments!=null&&fragments.size()>0){
                        Fragment fragment=fragments.get(0);
                        if(fragment instanceof WebViewFragment){
                            fragment.onActivityResult(requestCode,resultCode,data);
                        }
                    }
                }
                break;
            // A cancelled selection does nothing.
            case REQUESTCODE_CREATEGROUP:
                if (resultCode == Activity.RESULT_OK) {
                    List<String> targetIds = new ArrayList<>();
                    List<String> nodenames = new ArrayList<>();
                    // Each selected node becomes an id of the form node id, "|", then ryudid. The
                    // current user, matched case-insensitively on that form, is skipped.
                    String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                    for (Node node : HrmManager.getManager().getData().values()) {
                        try {
                            // Skipping the current user here undoes the seeding done by
                            // MessageUtils.addCurrentUser2HrmManager before the picker was opened.
                            if ((node.id + "|" + ryudid).equalsIgnoreCase(RongIM.getInstance().getCurrentUserId())) {
                                continue;
                            }
                            targetIds.add(node.id + "|" + ryudid);
                            // The display name falls back to PersonNode.baseUserName when the
                            // node's name is empty.
                            if (StringUtil.isNotEmpty(node.name)){
                                nodenames.add(node.name);
                            }else {
                                nodenames.add(((PersonNode) node).baseUserName);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Example: the current user plus one colleague leaves one target, so a private
                    // chat opens with that colleague's name. Zero targets or two or more go to
                    // createDiscussionOrPluginActivity.
                    if(targetIds.size() == 1){
                        RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, targetIds.get(0), nodenames.get(0));
                    }else {
                        MessageUtils.createDiscussionOrPluginActivity(activity, server);
                    }
                }
                break;
            // No data returns at once. Otherwise the target id comes from the "encrpty_targetId"
            // extra.
            case 506:
                if (data == null) {
                    break;
                }
                String target_id = data.getStringExtra("encrpty_targetId");
                // 只看缓存中的第一条授权用户
                Iterator<Map.Entry<String, String>> entries = WeaverApplication.application.AUTH_USER_CACHE.entrySet().iterator();
                // Only the first value in the cache's iteration order is checked. An empty cache
                // gives null, and nothing is opened.
                String auth_users = entries.hasNext() ? entries.next().getValue() : null;
                if (StringUtil.isNotEmpty(auth_users)) {
                    ConversationListAdapter chatListAdapter = RongContext.getInstance().getConversationListAdapter();
                    // Finds the discussion with that target id in the list adapter and opens it as
                    // if its row had been tapped.
                    int position = chatListAdapter.findPosition(Conversation.ConversationType.DISCUSSION, target_id);
                    UIConversation uiConversation = chatListAdapter.getItem(position);
                    chatListAdapter.onConversationClick(getActivity(), getView(), uiConversation, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both the adapter and this listener get the same list, so a tapped position maps to the entry
     * drawn at that row.
     */
    class CreateItemClickListener implements AdapterView.OnItemClickListener
    {
        private ArrayList<HashMap<String, String>> createData;
        public CreateItemClickListener(ArrayList<HashMap<String, String>> createData){
            this.createData = createData;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // An empty list only closes the popup. Otherwise TopMenuClick runs and dismisses it
            // after non-returning actions.
            if(createData != null && createData.size() > 0){
                HashMap<String, String> menu = createData.get(position);
                TopMenuClick(menu);
            }else {
                if(createPop != null)
                createPop.dismiss();
            }
        }
    }

    /**
     * Maps a connection status to the title text. Statuses other than connected, connecting and
     * the three disconnected kinds leave the title unchanged. Nothing happens before onCreateView
     * has set tv_title.
     */
    public void setConnectStatusTips(RongIMClient.ConnectionStatusListener.ConnectionStatus status){
        if( tv_title != null ){
            // Connected shows the configured top_title.
            if(status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED){
                tv_title.setText(menu.top_title);
            }else if(status == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED
                    || status == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE
                    || status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT){
                // Sets the not-connected text. onClick compares the title with this same text to
                // decide whether a tap should reconnect.
                tv_title.setText(LanguageUtil.getText(activity, "wei_xin_no_connected"));
                try {
                    // The status is read again; a client that is already connected again puts
                    // top_title back.
                    if(RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED){
                        tv_title.setText(menu.top_title);
                    }
                    // An open XMPP connection also shows top_title, and CONNECTED is reported to
                    // the client's status listener.
                    if(XmppConnection.isConnected()){
                        tv_title.setText(menu.top_title);
                        try {
                            RongIMClient.getInstance().mStatusListener.onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if( status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING){
                // The connecting text is the same text onCreateView uses as its starting title.
                tv_title.setText( LanguageUtil.getText(activity, "wei_xin_connecting"));
            }
        }
    }

    /**
     * Receives connection statuses posted on RongContext's event bus and passes them to
     * setConnectStatusTips.
     */
    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        setConnectStatusTips(connectionStatus);
    }

    /**
     * Reacts only to private conversations whose target id starts with "private_". It fetches the
     * total count and shows the red dot above zero or hides it at zero.
     */
    public void onEventMainThread(Event.ConversationUnreadEvent event) {
        String targetId = event.getTargetId();
        if (event.getType() == Conversation.ConversationType.PRIVATE && targetId.startsWith("private_")) {
            // The count comes back through the callback rather than from the event, so the dot
            // reflects every such conversation and not just the one in this event.
            RongIMClient.getInstance().getAllMiUnreadMessageCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    if (mi_red_tip != null) {
                        int visibility = mi_red_tip.getVisibility();
                        // Visibility changes only when it differs, so repeated events with the
                        // same count leave the view as it is.
                        if (integer > 0) {
                            if (visibility != View.VISIBLE) {
                                mi_red_tip.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (visibility != View.GONE) {
                                mi_red_tip.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // A failed count leaves the dot as it was.
                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }
    }

    /**
     * Undoes the two registrations made in onCreateView: the event bus and, only if it was
     * created, the broadcast receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            RongContext.getInstance().getEventBus().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Unregistered with the same activity field that registered it, which onCreateView last
        // set.
        if(miMessageReciver != null) {
            RongIM.getInstance().unregisterMiMessageListener(activity, miMessageReciver);
        }
    }

    /**
     * Only a tap on the title is handled, and only while the title shows the not-connected text.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_title) {
            try {
                String s = tv_title.getText().toString();
                // The comparison uses the same localized text setConnectStatusTips sets, so a tap
                // in any other state does nothing.
                if (LanguageUtil.getText(activity, "wei_xin_no_connected").equals(s)) {
                    SharedPreferences mSharedPreferences = WeaverApplication.mPref;
                    String token = mSharedPreferences.getString("msg_token", "");
                    // With no stored msg_token, the message configuration is fetched again through
                    // MainActivity instead of connecting.
                    if (StringUtil.isEmpty(token)) {
                        // getMessageConfigData runs inside the task. The callback then clears the
                        // phone's badge count to 0 when messaging is disabled in configInfo.
                        EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                ((MainActivity) activity).getMessageConfigData(false);
                                return null;
                            }
                        }, new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean result) {
                                try {
                                    if (!WeaverApplication.application.configInfo.enable_msg) {
                                        PushManager.getInstance().updatePhoneWindowNum(mActivity, 0);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // With a stored token, the connection is retried directly. All three
                        // callbacks are empty, so the title changes only through later status
                        // events.
                        RongIM.connect(token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {

                            }

                            @Override
                            public void onSuccess(String s) {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Static adapter for the overflow popup rows, each showing an entry's btn_name and its icon.
     * It uses the application context, so it holds no reference to the fragment.
     */
    public static class CreateAdpter extends BaseAdapter{


         /**
          * The same list the item-click listener receives, so row positions and click positions
          * match.
          */
         ArrayList<HashMap<String,String>> createData;

        public CreateAdpter( ArrayList<HashMap<String, String>> createData) {
            this.createData = createData;
        }

        @Override
        public int getCount() {
            return createData.size();
        }

        @Override
        public Object getItem(int position) {
            return createData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           Holder holder;
            // A new row is inflated only when there is no recycled view. Recycled rows reuse the
            // Holder stored in their tag.
            if(convertView==null){
                convertView = View.inflate(WeaverApplication.application,R.layout.create_list_item,null);
                holder = new Holder();
                holder.image = (ImageView)convertView.findViewById(R.id.image);
                holder.text = (TextView)convertView.findViewById(R.id.text);
                convertView.setTag(holder);
                // The row is inflated without a parent, so its height is set explicitly from
                // work_center_head_hight.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, WeaverApplication.application.getResources().getDimensionPixelSize((R.dimen.work_center_head_hight))));
            }else{
                holder = (Holder)convertView.getTag();
            }
            // Each row is rebound fully on every call, so a recycled view never keeps the previous
            // entry's text or icon.
            HashMap<String, String > data = (HashMap<String, String>) getItem(position);

            holder.text.setText(data.get("btn_name"));


            Set<String> keys = data.keySet();
            Iterator<String> iterator = keys.iterator();

            // The same fallback rule as getDefaultImage: btn_func "-3" gets the QR code drawable,
            // and every other value gets the default.
            int  iconDefaultId = R.drawable.work_center_weixin_new;
            if("-3".equals(data.get("btn_func"))){
                iconDefaultId = R.drawable.icon_qrcode_blue;
            }
            GlideUtil.getInstance().load(WeaverApplication.application, holder.image,data.get("icon_default"), iconDefaultId);

            return convertView;
        }

        /**
         * Caches the row's two views so recycled rows skip findViewById.
         */
        class Holder{
            ImageView image;
            TextView text;
        }
    }
}
