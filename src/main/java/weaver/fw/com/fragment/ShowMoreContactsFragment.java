/*
 * Shows, in a pager page, the organizations the user has joined other than the main one, plus an
 * entry to the phone's contacts. onCreateView reads the arguments and builds the views once.
 * onActivityCreated starts loadData, which fetches the tenant list on a background task, replaces
 * tenantlists and then builds a fresh ContactsRecyclerAdapter over it. In selection mode a bottom
 * bar shows the selected count, which the adapter reports back through changed. onResume reloads
 * only when the shared "updateRecentData" preference has been set to true elsewhere.
 */
package weaver.fw.com.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.GetSysContactHelper;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.utils.HrmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.PhoneContactsActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.adapter.recycler.ContactsRecyclerAdapter;
import weaver.fw.com.bean.DataBean;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class ShowMoreContactsFragment extends BaseViewPagerFragment implements View.OnClickListener,AddressSelectedChangeListener{
    private RecyclerView mRecyclerView;
    /**
     * Replaced as a whole by each successful or error reply in loadData; the adapter gets the
     * reference current at the moment it is built.
     */
    private List<Tenantlist> tenantlists = new ArrayList<>();
    private List<DataBean> dataBeanList;
    private String title;
    private Menu menu;

    /**
     * 服务注册地址
     */
    private String server;
    /**
     * Stays -1 in the shown code and is passed unchanged to the adapter.
     */
    private int firstRecentPosition = -1;
    private DataBean dataBean;

    private Boolean isSelectedMode;
    private TextView left_text;
    private TextView right_text;
    private LinearLayout mLlPhoneContacts;
    /**
     * Set while a request runs so repeated onResume calls do not start overlapping loads; both
     * callbacks clear it.
     */
    private boolean isLoading;
    /**
     * NumberUtils.toInt gives 500 when group_limit is null or not an integer, e.g. "abc" gives 500
     * and "200" gives 200.
     */
    private int maxSelect = NumberUtils.toInt(Constants.group_limit,500);

    public static final BaseViewPagerFragment newInstance() {
        ShowMoreContactsFragment fragment = new ShowMoreContactsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A pager can call onCreateView again for the same fragment; the cached view is detached
        // from its old parent first, because a View with a parent cannot be added to another one.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.fragment_contacts, null);
        // Clears the reload flag, so onResume does not load a second time right after the first
        // load.
        WeaverApplication.mPref.edit().putBoolean("updateRecentData", false).commit();
        Bundle arguments = getArguments();
        server = arguments.getString("server", "");
        // Requests go to the application's server address, which replaces the value just read from
        // the arguments.
        server = WeaverApplication.application.getServerAddress();
        title = arguments.getString("title", "");
        menu = (Menu) arguments.getSerializable("menu");
        isSelectedMode = arguments.getBoolean("isSelectedMode", false);
        view.findViewById(R.id.head_layout).setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_fragment_app);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("通讯录");
        // Color.parseColor throws IllegalArgumentException for a malformed color string; black is
        // used when the menu or its color is absent.
        if (menu != null && StringUtil.isNotEmpty(menu.top_txtcolor))
            tv_title.setTextColor(Color.parseColor(menu.top_txtcolor));
        else
            tv_title.setTextColor(Color.BLACK);
        view.findViewById(R.id.create).setVisibility(View.GONE);
        mLlPhoneContacts = (LinearLayout) view.findViewById(R.id.phone_contacts);
        mLlPhoneContacts.setOnClickListener(this);
        if (isSelectedMode) {
            view.findViewById(R.id.address_bottom_layout).setVisibility(View.VISIBLE);
            initAddresBottom();
        }
        return view;
    }

    private void initAddresBottom() {
        left_text = (TextView) view.findViewById(R.id.left_text);
        right_text = ((TextView) view.findViewById(R.id.right_text));
        // Confirm does nothing while HrmManager holds no selection; otherwise it returns RESULT_OK
        // with an Intent that has no extras and closes the activity.
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HrmManager.getManager().getData().isEmpty()){
                    return;
                }
                try {
                    Activity activity = getActivity();
                    activity.setResult(Activity.RESULT_OK, new Intent());
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Shows a zero count at once; onResume then replaces it with HrmManager's real count.
        changed(0);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here because loadData needs getActivity() to be non-null.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            boolean isAddApp = WeaverApplication.mPref.getBoolean("updateRecentData",false);
            if(isAddApp){
                loadData();
            }
            if (isSelectedMode) {
                changed(HrmManager.getManager().getSelectCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initRecyclerView() {
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter is built on each load, and this fragment is passed as the listener so
        // selection changes reach changed.
        ContactsRecyclerAdapter adapter = new ContactsRecyclerAdapter(getActivity(), tenantlists, server, title, isSelectedMode,
                firstRecentPosition, 0, menu,this);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Runs the request off the main thread; whichever callback fires clears isLoading and hides
     * the spinner.
     */
    private void loadData() {
        if (isLoading)
            return;
        isLoading = true;
        final Activity activity = getActivity();
        showLoading();
        EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = server + "/api/tenant/joinlist";
                JSONObject data = OkHttpHelper.getInstance(activity).getAndGetJson(url);
                String errcode = ActivityUtil.getDataFromJson(data, "errcode");
                final List<Tenantlist> loaded = new ArrayList<Tenantlist>();
                // Only errcode "0" is read as success; any other value leaves an empty list.
                if ("0".equals(errcode)) {
                    String main_tenant_id = ActivityUtil.getDataFromJson(data, "main_tenant_id");
                    JSONArray tenantlist = data.getJSONArray("tenantlist");
                    for (int i = 0; i < tenantlist.length(); i++) {
                        JSONObject jsonObject = tenantlist.getJSONObject(i);
                        // The main tenant is skipped, so each stored entry has isMainCompany false
                        // and type 3.
                        boolean isMainCompany = main_tenant_id.equals(ActivityUtil.getDataFromJson(jsonObject, "id"));
                        if(!isMainCompany){
                            Tenantlist Ticompany = new Tenantlist();
                            Ticompany.isMainCompany = isMainCompany;
                            Ticompany.type = 3;
                            Ticompany.setTenantName(jsonObject.getString("tenant_name"));
                            Ticompany.setCorpId(jsonObject.getString("corpid"));
                            JSONObject company_logo = jsonObject.getJSONObject("logo");
                            Ticompany.logo = ActivityUtil.getDataFromJson(company_logo, "media_id");
                            Ticompany.defaultLogo = ActivityUtil.getDataFromJson(company_logo, "default");
                            loaded.add(Ticompany);
                        }
                    }
                    // Assigned on the background thread; initRecyclerView reads it in the result
                    // callback, after the assignment.
                    tenantlists = loaded;
                    return true;
                } else {
                    tenantlists = loaded;
                    return false;
                }
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
                isLoading = false;
                initRecyclerView();
                hideLoading();
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                isLoading = false;
                hideLoading();
            }
        });


    }

    @Override
    public void onClick(View v) {
        // The contacts screen opens only when WeaverUtil.hasPermission returns true for
        // READ_CONTACTS; the formatted text carries the app name into the permission message.
        if (v.getId() == R.id.phone_contacts
                && WeaverUtil.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS,
                        String.format(LanguageUtil.getText(WeaverApplication.application, "no_address_permission1"), LanguageUtil.getText(WeaverApplication.application, "app_name")))) {
            PhoneContactsActivity.enter(getContext(), menu);
        }
    }

    /**
     * Matched against requestCode by WeaverUtil.requestPermissionsResult.
     */
    private static final int MY_REQUEST_CODE = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Android passes empty arrays when a permission request is interrupted.
        if (permissions.length == 0) {
            return;
        }
        // Only the first permission is checked; when WeaverUtil runs the callback, a contacts
        // change observer is registered before the screen opens.
        WeaverUtil.requestPermissionsResult(permissions[0], getContext(), requestCode, MY_REQUEST_CODE, grantResults, new WeaverUtil.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult() {
                GetSysContactHelper.registerDataChange(WeaverApplication.application);
                PhoneContactsActivity.enter(getContext(), menu);
            }
        });

    }


    @Override
    public void changed(int count) {
        int normalSelectNumber = count;
        if(normalSelectNumber < 0){
            normalSelectNumber =0;
        }
        try {
            if (normalSelectNumber > 0) {
                right_text.setBackgroundResource(R.drawable.select_bg);
            } else {
                right_text.setBackgroundResource(R.drawable.unselect_bg);
            }

            if (left_text != null) {
                left_text.setText("已选择:" + normalSelectNumber + "人");
            }
            if (right_text != null)
                right_text.setText("确定(" + normalSelectNumber + "/" + maxSelect+ ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
