/*
 * Shows a grid of applications for each tenant the user has joined, fetched from the server URL
 * given in the fragment arguments. onCreateView builds the header and a four-column grid once and
 * reuses that cached view on later calls. firstLoadData then fetches the tenant list in an
 * asynchronous task, loads applications for the first tenant only, and binds them in the result
 * callback. When there are two or more tenants, tapping the header opens a drop-down that is built
 * once, and picking a tenant there binds its applications, fetching them first if they are not
 * cached. tenantlist and each tenant's isCurrSelected flag are the shared state read by the grid,
 * the title and the popup adapter.
 */
package weaver.fw.com.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.tools.PopNoRecordProxy;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.adapter.PopAdapter;
import weaver.fw.com.adapter.recycler.AppRecyclerAdapter;
import weaver.fw.com.bean.AppData;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.weaverlibrary.R;

/**
 * 应用列表
 */

public class AppFragment extends BaseViewPagerFragment {
    /**
     * Read from the "menu" argument and supplies the header colour, title and title colour; it
     * stays null if that argument is absent or is not a Menu.
     */
    private Menu menu;
    /**
     * Created on the first header tap and reused afterwards, so its list adapter always wraps this
     * same tenantlist.
     */
    private PopupWindow menPop;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private View head_layout;
    /**
     * Base URL that every API path is appended to; it becomes the empty string when the "server"
     * argument is missing.
     */
    private String server;
    /**
     * Filled inside the asynchronous task in loadData and read by the callbacks afterwards. Its
     * index order matches the popup rows, so a row position i selects the tenant directly.
     */
    private List<Tenantlist> tenantlist =new ArrayList<>();

    /**
     * Returns a fragment with no arguments. The caller must set arguments carrying "server" and
     * "menu" before the view is created, because args.getString in onCreateView runs outside any
     * try block.
     */
    public static final BaseViewPagerFragment newInstance() {
        AppFragment fragment = new AppFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A view cached from an earlier creation is detached from its old parent so it can be
        // returned and attached again instead of being re-inflated; the bound adapter and
        // listeners are kept.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_app,null);
            Bundle args = getArguments();
            // A missing or wrongly typed "menu" is caught here, which leaves menu null and the
            // header background unchanged.
            try {
                menu =(Menu)args.getSerializable("menu");
                view.findViewById(R.id.head_layout).setBackgroundColor(menu.top_bgcolor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            server=args.getString("server","");
            head_layout = view.findViewById(R.id.head_layout);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            if (menu != null) {
                tv_title.setText(menu.top_title);
            }
            // If menu is null, the field access throws and the catch falls back to black text; an
            // unparsable colour string such as "blue1" makes Color.parseColor throw and ends the
            // same way.
            try {
                if(StringUtil.isEmpty(menu.top_txtcolor)){
                    tv_title.setTextColor(getResources().getColor(R.color.black));
                }else{
                    tv_title.setTextColor(Color.parseColor(menu.top_txtcolor));
                }
            } catch (Exception e) {
                e.printStackTrace();
                tv_title.setTextColor(Color.BLACK);
            }
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_fragment_app);
            // Four application cells per row.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            ImageView create = (ImageView) view.findViewById(R.id.create);
            create.setImageResource(R.drawable.app_change);
            // Insets the tenant-switch image by 15 pixels on each side of its view.
            create.setPadding(15,15,15,15);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void firstLoadData() {
        loadData();
    }

    /**
     * Fetches the joined tenants, plus the applications of the first tenant only, in a single
     * asynchronous call. The result callback then marks that tenant selected and binds the grid.
     * Both the success and the exception callbacks hide the loading indicator.
     */
    private void loadData(){
        Activity activity = getActivity();
        EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = server + "/api/tenant/joinlist";
                JSONObject json = OkHttpHelper.getInstance(activity).getAndGetJson(url);
                // An errcode of "0" means success; any other value returns false, and the callback
                // binds nothing and only hides the loading indicator.
                if ("0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
                    JSONArray ja_tenantlist = ActivityUtil.getArrDataFromJson(json, "tenantlist");
                    for (int i = 0; i < ja_tenantlist.length(); i++) {
                        JSONObject item = ja_tenantlist.getJSONObject(i);
                        Tenantlist tenant = new Tenantlist();
                        tenant.setTenantName(ActivityUtil.getDataFromJson(item,"tenant_name"));
                        tenant.setCorpId(ActivityUtil.getDataFromJson(item,"corpid"));
                        // Only the first tenant's applications are loaded up front; the others
                        // stay null until that tenant is picked in the popup.
                        if(i == 0){
                            tenant.appDatas = getAppDatas(tenant.getCorpId());
                        }
                        tenantlist.add(tenant);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean isSuccess) {
                // isSuccess is true only when errcode was "0". An empty tenant list leaves the
                // grid unbound.
                if(isSuccess && !tenantlist.isEmpty()){
                    Tenantlist tenant = tenantlist.get(0);
                    tenant.isCurrSelected = true;
                    tv_title.setText(tenant.getTenantName());
                    // A single tenant gets no drop-down arrow and no header click listener, so the
                    // popup can open only when there are at least two tenants.
                    if(tenantlist.size() == 1){
                        tv_title.setCompoundDrawables(null,null,null,null);
                    }else{
                        head_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPopWindow();
                            }
                        });
                    }
                    AppRecyclerAdapter mAppAdapter = new AppRecyclerAdapter(activity, tenant.appDatas,server);
                    recyclerView.setAdapter(mAppAdapter);
                }
                hideLoading();
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                hideLoading();
            }
        });
    }

    /**
     * Builds the popup on the first call and only reshows it under the header on later calls. Any
     * exception while building or showing it is printed, and the popup then stays hidden.
     */
    private void showPopWindow() {
        try {
            if (menPop == null) {
                View view = View.inflate(getActivity(), R.layout.pop_list, null);
                ListView listView = (ListView) view
                        .findViewById(R.id.listview);
                final PopAdapter adapter = new PopAdapter(getActivity(),tenantlist);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int i, long id) {
                        final Tenantlist tenant = tenantlist.get(i);
                        // Tapping the tenant that is already selected does nothing and leaves the
                        // popup open.
                        if (tenant.isCurrSelected) {
                            return;
                        }
                        // Cached applications are bound at once; in practice these are the first
                        // tenant's, loaded in loadData. Other tenants are fetched asynchronously.
                        if(tenant.appDatas != null){
                            AppRecyclerAdapter mAppAdapter = new AppRecyclerAdapter(getActivity(), tenant.appDatas,server);
                            recyclerView.setAdapter(mAppAdapter);
                            // Leaves exactly one tenant selected, the tapped row i, so the popup
                            // adapter can highlight it.
                            for (int j = 0; j < tenantlist.size(); j++) {
                                tenantlist.get(j).isCurrSelected = (j == i);
                                adapter.notifyDataSetChanged();
                            }
                            tv_title.setText(tenant.getTenantName());
                            menPop.dismiss();
                        } else {
                            final String corpId = tenant.getCorpId();
                            // The fetched list is bound but not stored back on the tenant, so each
                            // later pick of this tenant fetches it again.
                            EMobileTask.doAsync(getActivity(), null, null, new Callable<List<AppData>>() {
                                @Override
                                public List<AppData> call() {
                                    return getAppDatas(corpId);
                                }
                            }, new Callback<List<AppData>>() {
                                @Override
                                public void onCallback(List<AppData> datas) {
                                    // A null result covers both a non-zero errcode and any network
                                    // or parse exception; the popup stays open and the selection
                                    // does not change.
                                    if(datas == null){
                                        ActivityUtil.DisplayToast(getActivity(),"请求失败");
                                    } else {
                                        AppRecyclerAdapter mAppAdapter = new AppRecyclerAdapter(getActivity(), datas,server);
                                        recyclerView.setAdapter(mAppAdapter);
                                        for (int j = 0; j < tenantlist.size(); j++) {
                                            tenantlist.get(j).isCurrSelected = (j == i);
                                            adapter.notifyDataSetChanged();
                                        }
                                        tv_title.setText(tenant.getTenantName());
                                        menPop.dismiss();
                                    }
                                }
                            }, new Callback<Exception>() {
                                @Override
                                public void onCallback(Exception e) {
                                    ActivityUtil.DisplayToast(getActivity(), "请求失败");
                                }
                            }, false, true);
                        }
                    }
                });
                // For example, 3 tenants give a popup 3 item heights tall, while 8 tenants cap it
                // at 5 item heights and the list scrolls.
                int allItemsHeight = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height) * tenantlist.size();
                int popHeight = tenantlist.size() > 5? (getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height) * 5) : allItemsHeight;
                menPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, popHeight, true);
                if (WeaverApplication.config != null) {
                    // When the app config forbids screenshots, the popup window is excluded from
                    // screen capture as well.
                    if (WeaverApplication.config.and_no_screenshot) {
                        PopNoRecordProxy.instance().noScreenRecord(menPop);
                    }
                }
                menPop.setOutsideTouchable(false);
                menPop.setBackgroundDrawable(new BitmapDrawable());
            }
            menPop.showAsDropDown(head_layout,0,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed list for one corpid, or null when errcode is not "0" or when any request
     * or parse step throws. It blocks on the network, so it is called only from the asynchronous
     * callables in this class.
     */
    private List<AppData> getAppDatas(String corpId) {
        List<AppData> appDatas = null;
        try {
            String url = server + "/api/agent/client/list?corpid=" + corpId;
            JSONObject json = OkHttpHelper.getInstance(getActivity()).getAndGetJson(url);
            if ("0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
                JSONArray ja_agentlist = ActivityUtil.getArrDataFromJson(json, "agentlist");
                List<AppData> datas = new ArrayList<>();
                for (int i = 0; i < ja_agentlist.length(); i++) {
                    JSONObject item = ja_agentlist.getJSONObject(i);
                    AppData appData = new AppData();
                    appData.id = ActivityUtil.getDataFromJson(item, "id");
                    appData.agentid = ActivityUtil.getDataFromJson(item, "agentid");
                    // corpid is taken from the argument rather than from the item, so every entry
                    // records the tenant it was fetched for.
                    appData.corpid = corpId;
                    appData.count_url = ActivityUtil.getDataFromJson(item, "count_url");
                    appData.agentType = ActivityUtil.getDataFromJson(item, "agent_type");
                    appData.agentName = ActivityUtil.getDataFromJson(item, "name");
                    appData.description = ActivityUtil.getDataFromJson(item, "description");
                    appData.englishName = ActivityUtil.getDataFromJson(item, "englishName");
                    appData.logo = ActivityUtil.getDataFromJson(item, "logo");
                    appData.homeUrl = ActivityUtil.getDataFromJson(item, "home_url");
                    appData.homeUrlPc = ActivityUtil.getDataFromJson(item, "home_url_pc");
                    appData.manageUrl = ActivityUtil.getDataFromJson(item, "manageUrl");
                    appData.reportLocationFlag = ActivityUtil.getDataFromJson(item, "reportLocationFlag");
                    appData.andPkgname = ActivityUtil.getDataFromJson(item, "and_pkgname");
                    if ("null".endsWith(appData.andPkgname)) {
                        appData.andPkgname = "";
                    }
                    appData.andDownloadurl = ActivityUtil.getDataFromJson(item, "and_downloadurl");
                    appData.appAuth = ActivityUtil.getDataFromJson(item, "app_auth");
                    appData.appGopage = ActivityUtil.getDataFromJson(item, "app_gopage");
                    datas.add(appData);
                }
                // only hand out the list once every entry was parsed
                appDatas = datas;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appDatas;
    }
}
