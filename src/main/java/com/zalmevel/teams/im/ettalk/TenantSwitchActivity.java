/*
 * Lists the tenants the user belongs to and switches the session to the one tapped. onCreate
 * fetches the list, parses its "allTenants" array with Gson and shows it, drawing the current
 * tenant in black. A tap shows a progress dialog and calls changeTenant. On a successful reply,
 * changeTenant saves the new session values to SharePreferenceUtils and returns an
 * AccountChangeEvent as the activity result, then finishes. The tenantService created in onCreate
 * is reused by every switch request.
 */
package com.zalmevel.teams.im.ettalk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.teams.im.ettalk.event.AccountChangeEvent;
import com.zalmevel.teams.im.ettalk.model.Tenant;
import com.zalmevel.teams.im.ettalk.network.RetrofitHelper;
import com.zalmevel.teams.im.ettalk.network.api.TenantService;
import com.zalmevel.teams.im.ettalk.utils.SharePreferenceUtils;
import com.zalmevel.teams.utils.DeviceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TenantSwitchActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener
{

    /**
     * Result key for the AccountChangeEvent; it is set only on a successful switch, since a failed
     * one keeps the activity open.
     */
    public static final String EXTRA_ACCOUNT_CHANGE_EVENT = "EXTRA_ACCOUNT_CHANGE_EVENT";

    /**
     * Shared with mAdapter and filled once from the tenant request; a row position indexes it
     * directly, because this adapter has no header.
     */
    private List<Tenant> tenantList = new ArrayList<>();
    private Adapter mAdapter = new Adapter(tenantList);

    /**
     * Created in onCreate, before any tap can reach changeTenant.
     */
    private TenantService tenantService;
    private ProgressDialog progressDialog;

    public static void launch(Activity from, int requestCode)
    {
        Intent intent = new Intent(from, TenantSwitchActivity.class);

        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_switch);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("切换团队");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tenant_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        // Shown by onItemClick and dismissed when the switch request completes or fails.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在切换");

        tenantService = RetrofitHelper.createApi(TenantService.class);
        tenantService.getTenantList()
                .map(new Func1<JSONObject, List<Tenant>>()
                {
                    @Override
                    public List<Tenant> call(JSONObject jsonObject)
                    {
                        List<Tenant> result = new ArrayList<>();
                        try {
                            // A missing "allTenants" key throws JSONException, which is caught, so
                            // the list comes back empty instead of failing.
                            JSONArray tenants = jsonObject.getJSONArray("allTenants");
                            // The anonymous TypeToken subclass keeps the generic ArrayList<Tenant>
                            // type, so Gson can build Tenant elements.
                            Type type = new TypeToken<ArrayList<Tenant>>()
                            {
                            }.getType();
                            result = new Gson().fromJson(tenants.toString(), type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Tenant>>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Fetch errors are only logged, so the screen stays empty without a
                        // message.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Tenant> tenants)
                    {
                        // Appended without clearing, which is fine because this request runs once
                        // per onCreate.
                        tenantList.addAll(tenants);
                        mAdapter.notifyDataSetChanged();
                    }
                });

    }

    private void changeTenant(String account, final String tenantKey)
    {
        // Sends the tenant's account along with the device model and IMEI. tenantKey is not sent;
        // it is only saved once the reply succeeds, which is why it is final for the inner
        // function.
        tenantService.changeTenant(account, Build.MODEL, DeviceUtils.getDeviceIMEI(getApplicationContext()))
                .map(new Func1<JSONObject, AccountChangeEvent>()
                {
                    @Override
                    public AccountChangeEvent call(JSONObject jsonObject)
                    {
                        AccountChangeEvent event = null;
                        try {
                            // A missing or false "succeed" yields a null event. RxJava 1 passes
                            // the null to onNext, which ignores it, and onCompleted then dismisses
                            // the dialog with no message.
                            if (jsonObject == null || !jsonObject.has("succeed") || !jsonObject.getBoolean("succeed")) {
                                return null;
                            }

                            // All six fields are read before anything is saved, so a missing key
                            // throws, is caught, and leaves the stored session unchanged with a
                            // null event.
                            String sessionId = jsonObject.getString("jsessionid");
                            String loginUserId = jsonObject.getString("employeeid");
                            String gcid = jsonObject.getString("gcid");
                            String cid = jsonObject.getString("cid");
                            String imAppkey = jsonObject.getString("imAppKey");
                            String imTicket = jsonObject.getString("imTicketStr");

                            // Saved on the io thread before the event is emitted, so the caller
                            // reads the new tenant's values from preferences by the time it gets
                            // the result.
                            SharePreferenceUtils.saveSessionId(sessionId);
                            SharePreferenceUtils.saveLoginUserId(loginUserId);
                            SharePreferenceUtils.saveTenantKey(tenantKey);
                            SharePreferenceUtils.saveImTicket(imTicket);
                            SharePreferenceUtils.saveImAppKey(imAppkey);
                            SharePreferenceUtils.saveGcid((gcid));
                            SharePreferenceUtils.saveCid(cid);

                            event = new AccountChangeEvent(sessionId, cid, loginUserId, gcid,
                                    imAppkey, imTicket, tenantKey);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return event;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccountChangeEvent>()
                {
                    @Override
                    public void onCompleted()
                    {
                        // Also runs after a successful switch; the activity is already finishing
                        // by then.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        // A network or parse exception that escapes the map lands here and shows
                        // the failure toast.
                        showMessage("切换失败");
                    }

                    @Override
                    public void onNext(AccountChangeEvent accountChangeEvent)
                    {
                        // Only a non-null event means the switch succeeded; it is passed back as
                        // the result before finishing.
                        if (accountChangeEvent != null) {
                            showMessage("切换成功");

                            Intent i = new Intent();
                            i.putExtra(EXTRA_ACCOUNT_CHANGE_EVENT, accountChangeEvent);
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position)
    {
        // The dialog appears before the request starts; each tap sends a new switch request.
        progressDialog.show();

        Tenant t = tenantList.get(position);
        // The tenant's employeeId is used as the account sent to the switch request.
        String account = t.employeeId;
        String tenantKey = t.tenantKey;

        changeTenant(account, tenantKey);
    }

    private class Adapter extends BaseQuickAdapter<Tenant, BaseViewHolder>
    {

        Adapter(List<Tenant> data)
        {
            super(R.layout.list_simple_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Tenant item)
        {
            // The current tenant is black and the others grey. The checkbox in the shared
            // list_simple_item layout is hidden, because this list uses taps rather than ticks.
            helper.setText(R.id.text, item.tenantName)
                    .setTextColor(R.id.text, item.isCurrent ? Color.BLACK : Color.parseColor("#727272"))
                    .setGone(R.id.checkbox, false);
        }
    }
}
