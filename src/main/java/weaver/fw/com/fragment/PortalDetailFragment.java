package weaver.fw.com.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.tools.PopNoRecordProxy;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.SystemPhoneActivity;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GetSysContactHelper;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.DynamicGridView;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.DingActivity;
import weaver.fw.com.PortalDetailActivity;
import weaver.fw.com.SelectHrmActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.adapter.AppDragAdapter;
import weaver.fw.com.bean.AppData;
import weaver.fw.com.bean.GroupData;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.WorkBenchBannerViewData;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.view.banner.XBanner;
import weaver.fw.com.weaverlibrary.R;

/**
 * Portal page in a view pager. It loads app groups and banners for func_id from the server and
 * shows up to three top icons from menu.childportalMenu. It can cover the app list with a web page
 * or a nested portal inside webview_fragment_layout.
 */
public class PortalDetailFragment extends BaseViewPagerFragment {
    private String mPortalName;
    private RelativeLayout mHeadLayout;
    private ImageView mCenterMenuView;
    private ImageView mLeftMenuView;
    private ImageView mRightMenuView;
    private View mLoadingLayout;
    private HashMap<String, String> lastClickMap;

    public BaseViewPagerFragment mWebViewFragment;
    public FrameLayout mWebViewFragmentLayout;

    private TextView mTvTitle;

    private String mServer;
    private String mFuncId;
    private Activity activity;
    private LinearLayout srollview;
    private ScrollView srollviews;
    //下拉选项框
    private PopupWindow createPop;
    private final int REQUESTCODE_SCAN = 2222;
    private Menu menu;
    private final int REQUESTCODE_CREATEGROUP = 10086;
    private boolean isLoading;
    public boolean isUseApp = true;
    private UnreadThread thread;
    private List<AppDragAdapter> adapters = new ArrayList<>();
    private String headUrl;
    /**
     * The default constructor binds to the looper of the thread that creates the fragment, so
     * refreshes sent from UnreadThread run on that thread. A message with what 100 marks the end
     * of an unread pass. Any other message carries the adapter to refresh in obj; a plain new
     * Message has what 0.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 100) {
                    // Clearing the field lets the next showApp, onResume or page resume start a
                    // fresh unread pass. Until then those calls see a thread and start none.
                    thread = null;
                } else {
                    AppDragAdapter adapter = (AppDragAdapter) msg.obj;
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private XBanner mXBanner;

    /**
     * Arguments are not set here. Callers must supply a bundle with menu, server, func_id and
     * title before the view is created.
     */
    public static final BaseViewPagerFragment newInstance() {
        PortalDetailFragment fragment = new PortalDetailFragment();

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.activity = getActivity();
        // The inflated view is kept and reused when the view is recreated. It must be detached
        // from its old parent first, because adding a view that still has a parent throws
        // IllegalStateException.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_portal_detail, null);
            initView();

            // Arguments are required: without setArguments the next line fails with a
            // NullPointerException.
            Bundle bundle = getArguments();

            boolean isFromAppDrag = bundle.getBoolean("isFromAppDrag", false);

            try {
                menu = (Menu) bundle.getSerializable("menu");

                mHeadLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
                if (isFromAppDrag) {//从应用拖动页面过来
                    mHeadLayout.setVisibility(View.GONE);
                } else {
                    mHeadLayout.setVisibility(View.VISIBLE);
                }
                if (menu != null && mHeadLayout != null) {

                    mHeadLayout.setBackgroundColor(menu.top_bgcolor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            mServer = bundle.getString("server", "");
            mFuncId = bundle.getString("func_id", "");

            try {
                String title = bundle.getString("title");


                mTvTitle.setText(title);

                if (StringUtil.isEmpty(menu.top_txtcolor)) {
                    mTvTitle.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mTvTitle.setTextColor(Color.parseColor(menu.top_txtcolor));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reached when menu is null or top_txtcolor is not a colour Color.parseColor
                // accepts, so the title falls back to opaque black.
                mTvTitle.setTextColor(0xff000000);
            }


            // Top icons fill from the right. One entry uses only the right icon, two use center
            // and right, and three use all three in list order. With more than three, left and
            // center show entries 0 and 1, and the right icon opens a popup listing entry 2
            // onward.
            if (menu == null || menu.childportalMenu == null || menu.childportalMenu.isEmpty()) {
                mRightMenuView.setVisibility(View.GONE);
                mCenterMenuView.setVisibility(View.GONE);
                mLeftMenuView.setVisibility(View.GONE);
            } else if (menu.childportalMenu.size() == 1) {
                mRightMenuView.setVisibility(View.VISIBLE);
                mCenterMenuView.setVisibility(View.GONE);
                mLeftMenuView.setVisibility(View.GONE);
                final HashMap<String, String> rightMenu = menu.childportalMenu.get(0);
                int defimg = getDefaultImage(rightMenu);
                GlideUtil.getInstance().load(activity, mRightMenuView, rightMenu.get("icon_default"), defimg);

                mRightMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(rightMenu);
                    }
                });
            } else if (menu.childportalMenu.size() == 2) {
                mRightMenuView.setVisibility(View.VISIBLE);
                mCenterMenuView.setVisibility(View.VISIBLE);
                mLeftMenuView.setVisibility(View.GONE);
                final HashMap<String, String> centerMenu = menu.childportalMenu.get(0);

                int defimg = getDefaultImage(centerMenu);
                GlideUtil.getInstance().load(activity, mCenterMenuView, centerMenu.get("icon_default"), defimg);

                mCenterMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(centerMenu);
                    }
                });


                final HashMap<String, String> rightMenu = menu.childportalMenu.get(1);
                defimg = getDefaultImage(rightMenu);
                GlideUtil.getInstance().load(activity, mRightMenuView, rightMenu.get("icon_default"), defimg);

                mRightMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(rightMenu);
                    }
                });

            } else if (menu.childportalMenu.size() == 3) {
                mRightMenuView.setVisibility(View.VISIBLE);
                mCenterMenuView.setVisibility(View.VISIBLE);
                mLeftMenuView.setVisibility(View.VISIBLE);

                final HashMap<String, String> leftMenu = menu.childportalMenu.get(0);

                int defimg = getDefaultImage(leftMenu);

                GlideUtil.getInstance().load(activity, mLeftMenuView, leftMenu.get("icon_default"), defimg);

                mLeftMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(leftMenu);
                    }
                });

                final HashMap<String, String> centerMenu = menu.childportalMenu.get(1);
                defimg = getDefaultImage(centerMenu);
                GlideUtil.getInstance().load(activity, mCenterMenuView, centerMenu.get("icon_default"), defimg);

                mCenterMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(centerMenu);
                    }
                });

                final HashMap<String, String> rightMenu = menu.childportalMenu.get(2);
                defimg = getDefaultImage(rightMenu);
                GlideUtil.getInstance().load(activity, mRightMenuView, rightMenu.get("icon_default"), defimg);

                mRightMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(rightMenu);
                    }
                });
            } else if (menu.childportalMenu.size() > 3) {
                mRightMenuView.setVisibility(View.VISIBLE);
                mCenterMenuView.setVisibility(View.VISIBLE);
                mLeftMenuView.setVisibility(View.VISIBLE);

                final HashMap<String, String> leftMenu = menu.childportalMenu.get(0);
                int defimg = getDefaultImage(leftMenu);
                GlideUtil.getInstance().load(activity, mLeftMenuView, leftMenu.get("icon_default"), defimg);

                mLeftMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(leftMenu);
                    }
                });

                final HashMap<String, String> centerMenu = menu.childportalMenu.get(1);
                defimg = getDefaultImage(centerMenu);
                GlideUtil.getInstance().load(activity, mCenterMenuView, centerMenu.get("icon_default"), defimg);

                mCenterMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopMenuClick(centerMenu);
                    }
                });
                // Here the right icon opens the overflow list instead of running a single entry.
                mRightMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCreatePop();
                    }
                });
            }
            // firstLoadData also calls this; the isLoading flag lets only one request run at a
            // time.
            getDataFromServer();
        }

        return view;
    }

    @Override
    public void firstLoadData() {
        getDataFromServer();
    }

    private void showCreatePop() {
        // The popup and its list are built once, from the menu at the first call, and reused
        // afterwards.
        if (createPop == null) {
            View view = View.inflate(activity, R.layout.create_layout, null);
            ListView listView = (ListView) view.findViewById(R.id.listview);
            ArrayList<HashMap<String, String>> childportalMenu = menu.childportalMenu;
            ArrayList<HashMap<String, String>> newChildList = new ArrayList<>();
            // Starting at index 2 skips the entries already shown by the left and center icons;
            // with five entries the list holds entries 2, 3 and 4.
            for (int i = 2; i < childportalMenu.size(); i++) {
                newChildList.add(childportalMenu.get(i));
            }
            childportalMenu = newChildList;

            // The height is one row per entry plus the arrow strip. For example, three entries
            // give 3 × height_list + my_fragment_arrow_height pixels. Rows are fixed to
            // height_list in CreateAdpter.getView, so both must use the same dimension.
            int height = getResources().getDimensionPixelSize(R.dimen.height_list) * childportalMenu.size() + getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
            listView.setAdapter(new CreateAdpter(childportalMenu));

            createPop = new PopupWindow(view, getResources().getDimensionPixelSize(R.dimen.notify_pop_height), height, true);

            createPop.setOutsideTouchable(false);
            // A non-null background lets the focusable popup be dismissed by back press or an
            // outside touch on older platform versions.
            createPop.setBackgroundDrawable(new BitmapDrawable());
            //设置item监听事件
            listView.setOnItemClickListener(new CreateItemClickListener(childportalMenu));
        }

        // Applied on every show, not only when building, so it follows the current config.
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            PopNoRecordProxy.instance().noScreenRecord(createPop);// 防止弹窗被录屏
        }

        int height = getResources().getDimensionPixelSize(R.dimen.create_offset_heith);
        createPop.showAsDropDown(mRightMenuView, 0, 0);
    }

    class CreateAdpter extends BaseAdapter {
        ArrayList<HashMap<String, String>> createData;

        public CreateAdpter(ArrayList<HashMap<String, String>> createData) {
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
            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.create_list_item, null);
                holder = new Holder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);

                // Fixes the row height to height_list, the per-row value that the popup height in
                // showCreatePop is computed from.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        activity.getResources().getDimensionPixelSize(R.dimen.height_list)));
            } else {
                holder = (Holder) convertView.getTag();
            }
            HashMap<String, String> map = createData.get(position);
            holder.text.setText(map.get("btn_name"));
            Iterator it = map.keySet().iterator();
            // Same default-icon rule as getDefaultImage: btn_func "-3" gets the QR icon,
            // everything else the generic one.
            int defimg = R.drawable.work_center_weixin_new;
            if ("-3".equals(map.get("btn_func"))) {
                defimg = R.drawable.icon_qrcode_blue;
            }
            GlideUtil.getInstance().load(activity, holder.image, map.get("icon_default"), defimg);


            return convertView;
        }

        class Holder {
            ImageView image;
            TextView text;
        }


    }

    /**
     * listview 点击事件
     **/
    class CreateItemClickListener implements AdapterView.OnItemClickListener {
        private ArrayList<HashMap<String, String>> createData;

        public CreateItemClickListener(ArrayList<HashMap<String, String>> createData) {
            this.createData = createData;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // position indexes the trimmed list, so position 0 is childportalMenu entry 2.
            if (createData != null && createData.size() > 0) {
                HashMap<String, String> data = createData.get(position);
                TopMenuClick(data);
            } else {
                if (createPop != null) {
                    createPop.dismiss();
                }
            }
        }
    }

    /**
     * Dispatches one menu entry by btn_func. Branches that return early ("1", "2", "3", "-16",
     * "-17") leave the popup as it is. Every other outcome, including a caught exception, reaches
     * the dismiss at the end.
     */
    private void TopMenuClick(HashMap<String, String> doc) {//menu.childportalMenu
        if (doc == null) {
            return;
        }
        String btn_func = doc.get("btn_func");
        try {
            if ("1".equals(btn_func)) {//打开h5
                String set2 = doc.get("btn_func_set2");
                if ("1".equals(set2)) {//应用内打开
                    String url = doc.get("btn_func_set1");
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    // Swaps the app list for the embedded web container; onViwePagerFragmentResume
                    // swaps back while isUseApp is true.
                    srollviews.setVisibility(View.GONE);
                    mWebViewFragmentLayout.setVisibility(View.VISIBLE);

                    Bundle bundle = new Bundle();
                    bundle.putString("server", mServer);
                    bundle.putString("url", url);
                    bundle.putString("title", doc.get("btn_name"));
                    bundle.putBoolean("needFragmentHeader", false);

                    bundle.putString("agentid", doc.get("agentid"));
                    bundle.putString("corpid", doc.get("corpid"));

                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    mWebViewFragment = WebViewUtil.getInstance().getWebFragment();
                    mWebViewFragment.setArguments(bundle);
                    // replace drops any earlier embedded page in the container.
                    // commitAllowingStateLoss avoids the exception a plain commit throws after
                    // state is saved, at the cost of losing the transaction on restore.
                    fragmentTransaction.replace(R.id.webview_fragment_layout,
                            mWebViewFragment);
                    fragmentTransaction
                            .commitAllowingStateLoss();
                } else {
                    // Opened by the entry's corpid and agentid; btn_func_set1 is not used on this
                    // path.
                    FuncUtil.opemH5(getActivity(), mServer, doc.get("corpid"), doc.get("agentid"), "", doc.get("btn_name"));

                }
                return;
            } else if ("2".equals(btn_func)) {//加载子列表
                String url = doc.get("btn_func_set1");
                if (StringUtil.isNotEmpty(url)) {
                    String set2 = doc.get("btn_func_set2");
                    if ("2".equals(set2)) {//跳转到另一个portal界面
                        PortalDetailActivity.enter(activity, menu, mServer, url, false);
                    } else if ("1".equals(set2)) {//应用内跳转portal界面
                        Bundle bundle = new Bundle();
                        bundle.putString("server", mServer);
                        bundle.putSerializable("menu", menu);
                        // The nested portal gets the same menu and server. Its title prefers
                        // top_title and falls back to nav_func.
                        if (StringUtil.isEmpty(menu.top_title)) {
                            bundle.putString("title", menu.nav_func);
                        } else {
                            bundle.putString("title", menu.top_title);
                        }
                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager
                                .beginTransaction();
                        PortalDetailFragment fragment = (PortalDetailFragment) PortalDetailFragment
                                .newInstance();
                        fragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.webview_fragment_layout,
                                fragment);
                        fragmentTransaction.commitAllowingStateLoss();

                    } else {//跳转到另一个portal界面
                        PortalDetailActivity.enter(activity, menu, mServer, url, false);
                    }
                }
                return;
            } else if ("3".equals(btn_func)) {//打开链接
                openInWeb(doc);
                return;
            } else if ("-10".equals(btn_func)) {//公共号
                Intent intent = new Intent(getActivity(), DingActivity.class);
                startActivity(intent);
            } else if ("-11".equals(btn_func)) {//会话
                RongIM.getInstance().startMiConversationListActivity(activity, mServer, "");
            } else if ("-12".equals(btn_func)) {//拨号
                // The runtime check runs only above M; at or below it the dial screen opens
                // directly. Request code 102 must match the code onRequestPermissionsResult passes
                // to WeaverUtil.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    //没有获取读取联系人的权限
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 102);
                } else {
                    Intent intent = new Intent(getActivity(),
                            SystemPhoneActivity.class);
                    intent.putExtra("title", "电话");
                    startActivity(intent);
                }
            } else if ("-13".equals(btn_func)) {//扫一扫
                // Kept in a field so the scan result callback can run the same entry again.
                this.lastClickMap = doc;
                // Stops here when hasPermission reports the camera permission missing; the message
                // is built from localized texts.
                if (!ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA, String.format(LanguageUtil.getText(activity, "no_cammer_permission1"), LanguageUtil.getText(activity, "app_name")))) {
                    return;
                }
                AvoidOnResult mAvoidOnResult = new AvoidOnResult(this);
                mAvoidOnResult.startForResult(ScanningActivity.class, REQUESTCODE_SCAN, new AvoidOnResult.Callback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // An OK result with no data re-runs the stored entry, which opens the
                        // scanner again.
                        if (resultCode == Activity.RESULT_OK && data == null) {
                            TopMenuClick(lastClickMap);
                        }
                    }
                });
            } else if ("-14".equals(btn_func)) {//群聊
                Intent intent = new Intent(activity, SelectHrmActivity.class);
                intent.putExtra("server", mServer);
                intent.putExtra("selectedType", "2");
                intent.putExtra("title", doc.get("btn_name"));
                intent.putExtra("menu", menu);
                // The result is handled in onActivityResult under REQUESTCODE_CREATEGROUP.
                startActivityForResult(intent, REQUESTCODE_CREATEGROUP);
            } else if (("-15").equals(btn_func)) {//专注模式
                ActivityUtil.DisplayShortToast(activity, "专注模式");
            } else if ("-16".equals(btn_func)) {
                openInWeb(doc);
                return;
            } else if ("-17".equals(btn_func)) {
                openInWeb(doc);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (createPop != null) {
            createPop.dismiss();
        }
    }

    /**
     * Opens btn_func_set1 according to btn_func_set2. "1" uses the embedded web container, "3" an
     * external browser, and anything else WebViewActivity. Unlike the h5 branch of TopMenuClick,
     * no agentid or corpid is passed.
     */
    private void openInWeb(HashMap<String, String> doc) {

        String text = doc.get("btn_name");
        String url = doc.get("btn_func_set1");
        String set2 = doc.get("btn_func_set2");

        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        if ("1".equals(set2)) {//应用内打开
            srollviews.setVisibility(View.GONE);
            mWebViewFragmentLayout.setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();
            bundle.putString("server", mServer);
            bundle.putString("url", url);
            bundle.putString("title", text);
            bundle.putBoolean("needFragmentHeader", false);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            mWebViewFragment = WebViewUtil.getInstance().getWebFragment();
            mWebViewFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.webview_fragment_layout,
                    mWebViewFragment);
            fragmentTransaction
                    .commitAllowingStateLoss();

        } else if ("3".equals(set2)) {//浏览器
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the browser start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {//web容器打开
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("server", mServer);
            intent.putExtra("title", text);
            startActivity(intent);
        }
    }

    /**
     * Chooses the placeholder drawable shown while a menu icon loads or when it cannot be loaded.
     */
    private int getDefaultImage(HashMap<String, String> rightMenu) {

        int defimg = R.drawable.work_center_weixin_new;
        if ("-3".equals(rightMenu.get("btn_func"))) {
            defimg = R.drawable.icon_qrcode_blue;
        }
        return defimg;
    }


    private void initView() {
        srollview = (LinearLayout) view.findViewById(R.id.srollview);
        srollviews = (ScrollView) view.findViewById(R.id.myScrollView);
        mHeadLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mCenterMenuView = (ImageView) view.findViewById(R.id.cener_image);
        mLeftMenuView = (ImageView) view.findViewById(R.id.left_image);
        mRightMenuView = (ImageView) view.findViewById(R.id.create);
        mWebViewFragmentLayout = (FrameLayout) view.findViewById(R.id.webview_fragment_layout);
        mLoadingLayout = view.findViewById(R.id.loading_layout);
    }

    /**
     * 功能：网络获得菜单
     */
    public void getDataFromServer() {
        // Guards against overlapping requests; the flag is reset in both the success and the error
        // callback.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Captured before the async call so the request uses the id current when loading started.
        final String funcId = mFuncId;
        mLoadingLayout.setVisibility(View.VISIBLE);
        final List<GroupData> portalDetailResult = new ArrayList<>();

        EMobileTask.doAsync(activity, null, null, new Callable<List<GroupData>>() {
            @Override
            public List<GroupData> call() throws Exception {
                String url = mServer + "/api/portal/client/get?id=" + funcId
                        + "&client_type=3";
                JSONObject json = null;
                try {
                    json = OkHttpHelper.getInstance(activity).getAndGetJson(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On a network failure, the last stored response of this portal, under
                // "protalcdate" and its func_id, is used. With nothing stored, the JSONObject
                // constructor throws and call() ends with that exception.
                if (json == null) {
                    String str = (String) ObjectToFile.readObject("protalcdate" + funcId);
                    json = new JSONObject(str);
                }

                String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                mPortalName = ActivityUtil.getDataFromJson(json, "portal_name");
                // Only responses with errcode "0" are written, so the stored copy is always the
                // last successful one.
                if ("0".equals(errcode)) {
                    ObjectToFile.writeObject(json.toString(), "protalcdate" + funcId);
                    JSONArray categoryList = ActivityUtil.getArrDataFromJson(json, "categorylist");

                    for (int i = 0; i < categoryList.length(); i++) {

                        GroupData groupData = new GroupData();
                        JSONObject groupdata = categoryList.getJSONObject(i);

                        groupData.name = ActivityUtil.getDataFromJson(groupdata, "category_name");
                        groupData.logo = ActivityUtil.getDataFromJson(groupdata, "icon_default");
                        groupData.isshowtitle = "1".equals(ActivityUtil.getDataFromJson(groupdata, "isshowtitle"));
                        groupData.showorder = ActivityUtil.getDataFromJson(groupdata, "showorder");

                        JSONArray elementList = ActivityUtil.getArrDataFromJson(groupdata, "elementlist");
                        List<AppData> appDatas = new ArrayList<>();
                        List<WorkBenchBannerViewData> bannerViewDatas = new ArrayList<>();
                        if (elementList != null) {

                            for (int j = 0; j < elementList.length(); j++) {
                                JSONObject element = elementList.getJSONObject(j);
                                if (element != null) {
                                    String element_type = ActivityUtil.getDataFromJson(element, "element_type");
                                    // Type "4" elements become banner slides; every other element
                                    // becomes an app tile.
                                    if ("4".equals(element_type)) {
                                        JSONArray element_set3 = ActivityUtil.getArrDataFromJson(element, "element_set3");
                                        for (int k = 0; k < element_set3.length(); k++) {
                                            WorkBenchBannerViewData bannerViewData = new WorkBenchBannerViewData();
                                            JSONObject banner = element_set3.getJSONObject(k);
                                            bannerViewData.slideTitle = ActivityUtil.getDataFromJson(banner, "slide_title");
                                            bannerViewData.slideMedia = ActivityUtil.getDataFromJson(banner, "slide_media");
                                            bannerViewData.slideUrl = ActivityUtil.getDataFromJson(banner, "slide_url");
                                            bannerViewDatas.add(bannerViewData);
                                        }
                                    } else {
                                        JSONObject agent = ActivityUtil.getJSONFromJson(element, "agent");

                                        AppData appData = new AppData();
                                        appData.element_type = ActivityUtil.getDataFromJson(element, "element_type");
                                        appData.element_set1 = ActivityUtil.getDataFromJson(element, "element_set1");
                                        appData.element_set2 = ActivityUtil.getDataFromJson(element, "element_set2");
                                        String islocal = ActivityUtil.getDataFromJson(agent, "islocal");
                                        // Local apps keep the whole agent JSON; a non-empty
                                        // offlineAppData later routes taps to openStaticApp.
                                        if (StringUtil.isNotEmpty(islocal) && islocal.equals("1")) {//本地应用
                                            appData.offlineAppData = agent.toString();
                                        }

                                        appData.id = ActivityUtil.getDataFromJson(agent, "tenant_id");
                                        appData.agentid = ActivityUtil.getDataFromJson(agent, "agentid");
                                        appData.corpid = ActivityUtil.getDataFromJson(agent, "corpid");
                                        appData.count_url = ActivityUtil.getDataFromJson(agent, "count_url");
                                        appData.agentType = ActivityUtil.getDataFromJson(agent, "agent_type");
                                        appData.agentName = ActivityUtil.getDataFromJson(element, "element_name");
                                        appData.description = ActivityUtil.getDataFromJson(agent, "description");
                                        appData.englishName = ActivityUtil.getDataFromJson(agent, "english_name");
                                        JSONObject logo = ActivityUtil.getJSONFromJson(agent, "logo");
                                        appData.logo = ActivityUtil.getDataFromJson(logo, "media_id");
                                        // Falls back to the element's own icon when the agent has
                                        // no logo media id.
                                        if (StringUtil.isEmpty(appData.logo)) {
                                            appData.logo = ActivityUtil.getDataFromJson(element, "icon_default");
                                        }

                                        appData.home_type = ActivityUtil.getDataFromJson(agent, "home_type");
                                        appData.homeUrl = ActivityUtil.getDataFromJson(agent, "home_url");
                                        appData.homeUrlPc = ActivityUtil.getDataFromJson(agent, "home_url_pc");
                                        appData.manageUrl = ActivityUtil.getDataFromJson(agent, "manage_url");
                                        appData.reportLocationFlag = ActivityUtil.getDataFromJson(agent, "report_location_flag");
                                        appData.andPkgname = ActivityUtil.getDataFromJson(agent, "and_pkgname");
                                        if ("null".endsWith(appData.andPkgname)) {
                                            appData.andPkgname = "";
                                        }
                                        appData.andDownloadurl = ActivityUtil.getDataFromJson(agent, "and_downloadurl");
                                        appData.appAuth = ActivityUtil.getDataFromJson(agent, "app_auth");
                                        appData.appGopage = ActivityUtil.getDataFromJson(agent, "app_gopage");
                                        appDatas.add(appData);

                                    }
                                }
                            }
                        }

                        groupData.appDatas = appDatas;

                        groupData.bannerViewDatas = bannerViewDatas;

                        portalDetailResult.add(groupData);
                    }

                    return portalDetailResult;
                }

                // A non-zero errcode gives null, and the success callback then leaves the current
                // content in place.
                return null;
            }
        }, new Callback<List<GroupData>>() {
            @Override
            public void onCallback(List<GroupData> groupDatas) {
                isLoading = false;
                if (groupDatas != null) {
                    showApp(groupDatas);
                }
                mLoadingLayout.setVisibility(View.GONE);
            }

        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                isLoading = false;
                mLoadingLayout.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Rebuilds the portal from scratch. Adapters and views are cleared first so the unread pass
     * only sees adapters of the current data.
     */
    private void showApp(List<GroupData> portalList) {
        adapters.clear();
        srollview.removeAllViews();
        if (portalList != null) {
            final LayoutInflater inflater = LayoutInflater.from(activity); //加载布局
            for (final GroupData groupData : portalList) {
                View root = inflater.inflate(R.layout.one_app_view, null); //加载布局
                ImageView iv_index = root.findViewById(R.id.iv_index);
                TextView group_name = (TextView) root.findViewById(R.id.group_name);
                ImageView arrow_img = (ImageView) root.findViewById(R.id.arrow_img);
                ImageView iv_item_recycler_fragment_app = (ImageView) root.findViewById(R.id.iv_item_recycler_fragment_app);
                View one_app_view_title_bottom_line = root.findViewById(R.id.one_app_view_title_bottom_line);
                mXBanner = (XBanner) root.findViewById(R.id.banner);

                final DynamicGridView gridview = (DynamicGridView) root.findViewById(R.id.gridview);

                if (groupData.isshowtitle) {
                    one_app_view_title_bottom_line.setVisibility(View.VISIBLE);
                    iv_item_recycler_fragment_app.setVisibility(View.VISIBLE);
                    arrow_img.setVisibility(View.VISIBLE);
                    group_name.setVisibility(View.VISIBLE);
                    group_name.setText(groupData.name);
                    if (StringUtil.isEmpty(groupData.logo)) {
                        iv_item_recycler_fragment_app.setVisibility(View.GONE);
                    } else {
                        String logoUrl = mServer + "/api/media/get?media_id=" + groupData.logo;
                        GlideUtil.getInstance().load(activity, iv_item_recycler_fragment_app, logoUrl, R.drawable.rc_grid_image_default);
                    }

                } else {
                    one_app_view_title_bottom_line.setVisibility(View.GONE);
                    iv_item_recycler_fragment_app.setVisibility(View.GONE);
                    arrow_img.setVisibility(View.GONE);
                    group_name.setVisibility(View.GONE);
                }

                // A group with slides shows only the banner. Title, arrow, logo and index are
                // hidden even when isshowtitle is set.
                if (groupData.bannerViewDatas != null && groupData.bannerViewDatas.size() > 0) {
                    mXBanner.setVisibility(View.VISIBLE);
                    one_app_view_title_bottom_line.setVisibility(View.GONE);
                    iv_item_recycler_fragment_app.setVisibility(View.GONE);
                    arrow_img.setVisibility(View.GONE);
                    group_name.setVisibility(View.GONE);

                    iv_index.setVisibility(View.GONE);

                    final List<String> imgesUrl = new ArrayList<>();
                    final List<String> imagesMedia = new ArrayList<>();
                    final List<String> imagesTitle = new ArrayList<>();
                    for (int j = 0; j < groupData.bannerViewDatas.size(); j++) {
                        WorkBenchBannerViewData bannerViewData = groupData.bannerViewDatas.get(j);
                        imgesUrl.add(bannerViewData.slideUrl);
                        imagesMedia.add(bannerViewData.slideMedia);
                        imagesTitle.add(bannerViewData.slideTitle);
                    }
                    // Auto-play only with two or more slides.
                    boolean isAutoPlay = groupData.bannerViewDatas.size() > 1;
                    mXBanner.setAutoPlayAble(isAutoPlay);
                    // The slide urls act as banner models. The loader and the click listener look
                    // up the parallel media and title lists by position, so all three lists must
                    // keep the same length and order.
                    mXBanner.setData(imgesUrl, null);
                    mXBanner.loadImage(new XBanner.XBannerAdapter() {
                        @Override
                        public void loadBanner(XBanner banner, Object model, View view, int position) {
                            ImageView imageView = (ImageView) view;
                            String slideMedia = imagesMedia.get(position);
                            // A slide without media shows the placeholder drawable.
                            if (StringUtil.isEmpty(slideMedia)) {
                                imageView.setImageResource(R.drawable.login_button_able_bg);
                            } else {
                                String logoUrl = mServer + "/api/media/get?media_id=" + slideMedia;
                                GlideUtil.getInstance().load(activity, imageView, logoUrl, R.drawable.login_button_able_bg);
                            }

                        }
                    });

                    mXBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                        @Override
                        public void onItemClick(XBanner banner, Object model, int position) {
                            // Slides with an empty url do nothing on tap.
                            String slideUrl = imgesUrl.get(position);
                            String slideTitle = imagesTitle.get(position);
                            if (StringUtil.isNotEmpty(slideUrl)) {
                                //跳转到web容器
                                Intent intent = new Intent(activity, WebViewActivity.class);
                                intent.putExtra("url", slideUrl);
                                intent.putExtra("server", mServer);
                                intent.putExtra("title", slideTitle);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    mXBanner.setVisibility(View.GONE);
                    // Groups with no apps hide the grid and the collapse arrow.
                    if (groupData.appDatas != null && !groupData.appDatas.isEmpty()) {


                        arrow_img.setVisibility(View.VISIBLE);

                        gridview.setVisibility(View.VISIBLE);
                        final AppDragAdapter appDragAdapter = new AppDragAdapter(activity, mServer, groupData.appDatas, gridview, 4);
                        gridview.setAdapter(appDragAdapter);

                        // Registered so UnreadThread can fetch counts for these tiles.
                        adapters.add(appDragAdapter);
                        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view,
                                                    int position, long id) {
                                try {
                                    AppData appData = (AppData) appDragAdapter.getItem(position);
                                    // Local apps take precedence over element_type and home_type.
                                    if (StringUtil.isNotEmpty(appData.offlineAppData)) {//本地应用
                                        openStaticApp(appData);
                                    } else {
                                        if ("2".equals(appData.element_type)) {//portal
                                            String set2 = appData.element_set2;
                                            String portalId = appData.element_set1;
                                            // Both set2 values "1" and "2" open the same portal
                                            // activity; other values do nothing.
                                            if ("1".equals(set2)) {//应用内套portal
                                                PortalDetailActivity.enter(getActivity(), menu, mServer, portalId, true);
                                            } else if ("2".equals(set2)) {
                                                PortalDetailActivity.enter(getActivity(), menu, mServer, portalId, true);
                                            }
                                        } else if ("3".equals(appData.element_type)) {//链接
                                            String set2 = appData.element_set2;
                                            String href = appData.element_set1;
                                            if (TextUtils.isEmpty(href)) {
                                                ActivityUtil.DisplayToast(getActivity(), "链接地址位空");
                                                return;
                                            }
                                            // Both set2 values "1" and "2" open the link in
                                            // WebViewActivity with the menu's title and colour;
                                            // "3" uses an external browser.
                                            if ("1".equals(set2)) {//应用内打开
                                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                intent.putExtra("url", href);
                                                intent.putExtra("server", mServer);
                                                intent.putExtra("title", menu.top_title);
                                                intent.putExtra("titleTextColor", menu.top_txtcolor);
                                                startActivity(intent);
                                            } else if ("2".equals(set2)) {//应用内打开
                                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                intent.putExtra("url", href);
                                                intent.putExtra("server", mServer);
                                                intent.putExtra("title", menu.top_title);
                                                intent.putExtra("titleTextColor", menu.top_txtcolor);
                                                startActivity(intent);
                                            } else if ("3".equals(set2)) {//浏览器打开
                                                Uri uri = Uri.parse(href);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }
                                        } else {
                                            Intent it = new Intent();
                                            String home_type = appData.home_type;
                                            // home_type "2" launches the installed package, or
                                            // opens andDownloadurl when the package is missing.
                                            if ("2".equals(home_type)) {//原生打开 andPkgname(安卓包名)
                                                if (ActivityUtil.checkPackage(appData.andPkgname, getActivity())) {
                                                    it = getActivity().getPackageManager().getLaunchIntentForPackage(appData.andPkgname);
                                                } else {//下载
                                                    if (StringUtil.isNotEmpty(appData.andDownloadurl)) {
                                                        it.setAction(Intent.ACTION_VIEW);
                                                        Uri uri = Uri.parse(appData.andDownloadurl.trim());
                                                        it.setData(uri);
                                                    } else {
                                                        ActivityUtil.DisplayToast(getActivity(), "应用下载地址为空");
                                                    }
                                                }

                                            } else {//h5打开
                                                String agentid = appData.agentid;
                                                // With an agentid, the app opens through
                                                // FuncUtil.opemH5; otherwise homeUrl is opened in
                                                // WebViewActivity.
                                                if (StringUtil.isNotEmpty(agentid)) {
                                                    String icon_default = mServer + "/api/media/get?media_id=" + appData.logo;
                                                    String title = appData.agentName;
                                                    FuncUtil.opemH5(getActivity(), mServer, appData.corpid, appData.agentid, icon_default, title);
                                                } else {

                                                    if (StringUtil.isEmpty(headUrl)) {
                                                        try {
                                                            String avatar = WeaverApplication.config.contacts.avatar;
                                                            JSONObject avatarjson = new JSONObject(avatar);
                                                            String mediaId = ActivityUtil.getDataFromJson(avatarjson, "media_id");
                                                            if (StringUtil.isNotEmpty(mediaId)) {
                                                                headUrl = mServer + "/api/media/get?media_id=" + mediaId;
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    it.putExtra("logo", mServer + "/api/media/get?media_id=" + appData.logo);
                                                    it.setClass(getActivity(), WebViewActivity.class);
                                                    it.putExtra("title", appData.agentName);
                                                    it.putExtra("url", appData.homeUrl);
                                                }
                                            }
                                            // Exceptions from this block, including a failed
                                            // start, are caught below.
                                            getActivity().startActivity(it);

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        arrow_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Tapping the arrow collapses or expands the grid; the up arrow
                                // marks the collapsed state.
                                if (gridview.getVisibility() == View.VISIBLE) {
                                    gridview.setVisibility(View.GONE);
                                    arrow_img.setImageResource(R.drawable.arrow_up_weaver);
                                } else {
                                    gridview.setVisibility(View.VISIBLE);
                                    arrow_img.setImageResource(R.drawable.arrow_dow_weaver);
                                }

                            }
                        });
                    } else {

                        arrow_img.setVisibility(View.GONE);
                        gridview.setVisibility(View.GONE);
                    }
                }

                // Each group is appended in server order to the vertical list inside the scroll
                // view.
                srollview.addView(root, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        try {
            // Starts an unread pass only when none is recorded as running.
            if (thread == null) {
                thread = new UnreadThread(adapters);
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches unread counts for every tile with a count_url off the main thread, then posts each
     * changed adapter to the handler for a redraw. A tile whose request fails is skipped so the
     * rest still update.
     */
    class UnreadThread extends Thread {

        private List<AppDragAdapter> list;

        public UnreadThread(List<AppDragAdapter> list) {
            this.list = list;
        }

        @Override
        public void run() {
            try {
                if (list != null) {
                    for (AppDragAdapter adapter : list) {
                        List<Object> items = adapter.getItems();
                        if (items != null) {
                            boolean isRefresh = false;
                            for (Object o : items) {
                                if (o instanceof AppData) {
                                    try {
                                        AppData appData = (AppData) o;
                                        if (StringUtil.isNotEmpty(appData.count_url)) {
                                            String url = mServer + "/api/agent/client/link/count?corpid=" + appData.corpid + "&agentid=" + appData.agentid + "&em_client_type=3";
                                            JSONObject result = OkHttpHelper.getInstance(activity).getAndGetJson(url);
                                            String errcode = ActivityUtil.getDataFromJson(result, "errcode");
                                            if ("0".equals(errcode)) {
                                                // A missing or non-numeric unread value becomes 0.
                                                int unread = NumberUtils.toInt(ActivityUtil.getDataFromJson(result, "unread"), 0);
                                                appData.count = unread;
                                                isRefresh = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // One redraw per adapter, and only when at least one count was
                            // updated.
                            if (isRefresh) {
                                Message message = new Message();
                                message.obj = adapter;
                                handler.sendMessage(message);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always sent, even after an exception, so the handler clears thread and a later
            // resume can start a new pass.
            if (handler != null) {
                handler.sendEmptyMessage(100);
            }
        }
    }

    @Override
    public void onResume() {
        // Restarts slide rotation stopped in onStop. mXBanner refers to the banner view of the
        // last group built by showApp.
        if (mXBanner != null) {
            mXBanner.startAutoPlay();
        }
        try {
            if (thread == null) {
                thread = new UnreadThread(adapters);
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (mXBanner != null) {
            mXBanner.stopAutoPlay();
        }
        try {
            if (thread != null) {
                // Clearing the reference does not stop a running pass; it only lets the next
                // resume start a new one.
                thread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * 功能：返回action回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only a successful member selection started by the "-14" entry leads to creating the
        // discussion.
        if (resultCode == Activity.RESULT_OK && REQUESTCODE_CREATEGROUP == requestCode) {
            MessageUtils.createDiscussionOrPluginActivity(activity, mServer);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions,
                                           int[] grantResults) {
        // 102 is the code requested by the "-12" dial entry. The callback calls
        // GetSysContactHelper.registerDataChange, then opens the same dial screen as the granted
        // path in TopMenuClick.
        WeaverUtil.requestPermissionsResult(permissions.length == 0 ? null : permissions[0], getContext(), permsRequestCode, 102, grantResults, new WeaverUtil.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult() {
                GetSysContactHelper.registerDataChange(WeaverApplication.application);
                Intent intent = new Intent(getActivity(),
                        SystemPhoneActivity.class);
                intent.putExtra("title", "电话");
                startActivity(intent);
            }
        });
    }


    @Override
    public void onViwePagerFragmentResume(boolean isCurrentFragment) {
        // When isUseApp is set, returning to this page always shows the app list again and hides
        // any embedded web page.
        if (isUseApp) {
            srollviews.setVisibility(View.VISIBLE);
            mWebViewFragmentLayout.setVisibility(View.GONE);
        }
        try {
            if (thread == null) {
                thread = new UnreadThread(adapters);
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a local app in WebViewActivity. "offlineExtendApp" goes in place of a web address, and
     * the agent JSON travels in offlineAppData.
     */
    private void openStaticApp(AppData appData) {
        try {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("offlineAppData", appData.offlineAppData);
            intent.putExtra("url", "offlineExtendApp");
            intent.putExtra("title", appData.agentName);
            intent.putExtra("corpid", appData.corpid);
            intent.putExtra("agentid", appData.agentid);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
