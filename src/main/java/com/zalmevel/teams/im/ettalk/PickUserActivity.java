/*
 * Shows a picker of people and returns the choice to the caller through setResult. Which list
 * loads depends on the launch extras. Without a group, it loads up to 100 users from the user API,
 * and the user ticks checkboxes and confirms from the menu. With a group type and id, it loads
 * that group's members through TalriLiaClient, and a tap returns that one member. In both modes a
 * header row returns a select-all flag with the whole loaded list. userList is shared by the
 * adapter and both loaders, and checkMap holds the ticked rows between binding and confirm.
 */
package com.zalmevel.teams.im.ettalk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.zalmevel.teams.domain.GroupMember;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.im.ettalk.model.EmployeeInfo;
import com.zalmevel.teams.im.ettalk.network.RetrofitHelper;
import com.zalmevel.teams.im.ettalk.network.api.result.UserListResult;
import com.zalmevel.teams.im.ettalk.utils.SharePreferenceUtils;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PickUserActivity extends BaseActivity
{

    /**
     * Result key for the single member tapped in group mode, stored through the Parcelable
     * overload.
     */
    public static final String EXTRA_USER = "EXTRA_USER";
    /**
     * Result key for a list of users: the ticked rows on confirm, or every loaded row when the
     * header is tapped.
     */
    public static final String EXTRA_USER_LIST = "EXTRA_USER_LIST";
    public static final String EXTRA_SELECT_ALL = "EXTRA_SELECT_ALL";
    /**
     * Input key; a missing value reads as 0, which selects the user-list mode.
     */
    public static final String EXTRA_GROUP_TYPE = "EXTRA_GROUP_TYPE";
    public static final String EXTRA_GROUP_ID  = "EXTRA_GROUP_ID";

    /**
     * Opens group mode only when groupType is non-zero and groupId is non-empty; otherwise
     * onCreate falls back to the user-list mode.
     */
    public static void launch(Activity from, int groupType, String groupId, int requestCode)
    {
        Intent intent = new Intent(from, PickUserActivity.class);
        intent.putExtra(EXTRA_GROUP_TYPE, groupType);
        intent.putExtra(EXTRA_GROUP_ID, groupId);

        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends no group extras, so onCreate reads groupType 0 and loads the user list with
     * multi-select.
     */
    public static void launch(Activity from, int requestCode)
    {
        Intent intent = new Intent(from, PickUserActivity.class);

        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Ticked rows keyed by the row holder's adapter position, which counts the header row, so the
     * first user is key 1. Keys are kept sorted, so confirm returns users in list order.
     */
    private SparseArrayCompat<UserInfo> checkMap = new SparseArrayCompat<>();
    /**
     * The loaders clear and refill this same instance, then notify the adapter, instead of
     * assigning a new list.
     */
    private List<UserInfo> userList = new ArrayList<>();
    private Adapter mAdapter = new Adapter(userList);

    /**
     * True in group mode, where a tap returns one member and the confirm menu item is not
     * inflated.
     */
    private boolean selectAtTarget = false;

    private String groupId;
    private int groupType;

    RecyclerView recyclerView;
    AppBarLayout barLayout;
    Toolbar toolbar;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recyclerview);
        recyclerView = findViewById(R.id.recycler_view);
        tvTitle = findViewById(R.id.tv_title);
        barLayout = findViewById(R.id.bar_layout);

        // The toolbar field is assigned inside the call so the icon tint below can reach it; the
        // toolbar's own title is hidden and tvTitle shows the heading.
        setSupportActionBar(toolbar = findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        tvTitle.setText("选择人员");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        // The header row is built in code at full width; it is added to the adapter as a header,
        // so it shifts every user row down by one position.
        TextView tvSelectAll = new TextView(this);
        tvSelectAll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        tvSelectAll.setText("选择全部人员");
        tvSelectAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns the flag and the listed users; the caller decides what "all" means.
                Intent i = new Intent();
                i.putExtra(EXTRA_SELECT_ALL, true);
                // A copy is returned, so later reloads of userList don't change the result.
                i.putExtra(EXTRA_USER_LIST, new ArrayList<>(userList));
                setResult(RESULT_OK, i);
                finish();
            }
        });

        mAdapter.setHeaderView(tvSelectAll);

        groupType = getIntent().getIntExtra(EXTRA_GROUP_TYPE, 0);
        groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);

        // Either condition picks the user-list mode, e.g. type 2 with a null id still loads the
        // user list.
        if (groupType == 0 || TextUtils.isEmpty(groupId)) {
            selectAtTarget = false;
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so onNext can touch the adapter directly.
            RetrofitHelper.getUserApi()
                    .getUserList(false, 100)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserListResult>()
                    {
                        @Override
                        public void onCompleted()
                        {

                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            // On failure the list stays as it was, empty on first load, and only a
                            // toast is shown.
                            Toast.makeText(PickUserActivity.this, "获取人员列表失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(UserListResult result)
                        {
                            // Cleared before the page check, so a response without a page shows an
                            // empty list.
                            userList.clear();
                            UserListResult.PageBean page = result.getPage();
                            if (page != null) {
                                List<EmployeeInfo> employeeInfoList = page.getResult();
                                List<UserInfo> userInfos = new ArrayList<>();
                                // The cid is read once and stamped on every UserInfo built below.
                                String cid = SharePreferenceUtils.getCid();
                                for (EmployeeInfo info : employeeInfoList)
                                {
                                    userInfos.add(new UserInfo(cid, info.getId(), info.getName(), info.getPinyin(), null));
                                }
                                userList.addAll(userInfos);
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    });

        } else {
            selectAtTarget = true;
            // Set only in group mode; the position is used directly as an index into userList.
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position)
                {
                    Intent i = new Intent();
                    // The element must be Parcelable at runtime; in this mode the list holds
                    // GroupMember objects.
                    i.putExtra(EXTRA_USER, (Parcelable) userList.get(position));
                    setResult(RESULT_OK, i);
                    finish();
                }
            });

            // Members are added straight into a List<UserInfo>, so GroupMember is a UserInfo
            // subtype; a null list leaves the picker empty.
            TalriLiaClient.getInstance().getGroupMemberList(groupId, groupType, new ResultCallback<List<GroupMember>>()
            {
                @Override
                public void onSuccess(List<GroupMember> groupMembers)
                {
                    userList.clear();
                    if (groupMembers != null) {
                        userList.addAll(groupMembers);
                    }

                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ErrorMsg errorMsg)
                {
                    Toast.makeText(PickUserActivity.this, "获取群成员失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The confirm item exists only in multi-select mode, because selectAtTarget is already set
        // when the menu is built.
        if (!selectAtTarget) {
            getMenuInflater().inflate(R.menu.menu_confirm, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The result is built from checkMap in ascending key order, e.g. rows 3 and 1 ticked gives
        // [user at row 1, user at row 3]. With nothing ticked, an empty list is returned.
        if (item.getItemId() == R.id.menu_confirm) {
            Intent i = new Intent();
            ArrayList<UserInfo> list = new ArrayList<>();
            for (int j = 0; j < checkMap.size(); j++)
            {
                int key = checkMap.keyAt(j);
                UserInfo userInfo = checkMap.get(key);
                list.add(userInfo);
            }
            i.putExtra(EXTRA_USER_LIST, list);
            setResult(RESULT_OK, i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class Adapter extends BaseQuickAdapter<UserInfo, BaseViewHolder>
    {
        Adapter(List<UserInfo> data)
        {
            super(R.layout.list_simple_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final UserInfo item)
        {
            // The previous listener is removed before setChecked, so rebinding a recycled row
            // doesn't fire the old callback and change checkMap for another item.
            helper.setOnCheckedChangeListener(R.id.checkbox, (CompoundButton.OnCheckedChangeListener) null);
            // A row is shown ticked when checkMap has an entry at its position, so ticks survive
            // scrolling and recycling.
            helper.setText(R.id.text, item.getName())
                    .setChecked(R.id.checkbox, checkMap.get(helper.getLayoutPosition()) != null)
                    .setOnCheckedChangeListener(R.id.checkbox, new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            if (isChecked) {
                                // append falls back to a sorted insert when the key isn't larger
                                // than every existing key, so the key order stays correct.
                                checkMap.append(helper.getAdapterPosition(), item);
                            } else {
                                checkMap.delete(helper.getAdapterPosition());
                            }
                        }
                    });
        }
    }


}
