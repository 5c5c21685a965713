package com.zalmevel.teams.im.ettalk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.constant.ConnectionStatus;
import com.zalmevel.teams.domain.BeForceLogoutInfo;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.ConversationItem;
import com.zalmevel.teams.domain.GroupInfo;
import com.zalmevel.teams.im.ettalk.event.AccountChangeEvent;
import com.zalmevel.teams.im.ettalk.model.ServerEnum;
import com.zalmevel.teams.im.ettalk.refresh_header.BezierRadarHeader;
import com.zalmevel.teams.im.ettalk.utils.SharePreferenceUtils;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.fragment.ConversationListFragment;
import com.zalmevel.teams.imkit.listener.ConversationListBehaviorListener;
import com.zalmevel.teams.imkit.listener.OnUnreadSumChangeListener;
import com.zalmevel.teams.imlib.ILocationThumbnailProvider;
import com.zalmevel.teams.imlib.IUploadClient;
import com.zalmevel.teams.imlib.SharedPreferencesUtil;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.ConnectionStatusListener;
import com.zalmevel.teams.imlib.callback.LoginCallback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.UploadCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.utils.DateTimeUtils;
import com.zalmevel.teams.utils.DeviceUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.utils.HrmManager;

import io.rong.imlib.model.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import weaver.fw.com.SelectHrmActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;

/**
 * Conversation list screen. It hosts the imkit ConversationListFragment, shows the unread total in
 * the toolbar title and the IM connection state in the subtitle, and starts chats or groups from
 * the contact picker.
 */
public class ConversationListActivity extends BaseActivity {

    /**
     * Request code whose OK result must carry an AccountChangeEvent under
     * EXTRA_ACCOUNT_CHANGE_EVENT; only then does onActivityResult switch tenants.
     */
    public static final int REQUEST_CODE_CHANGE_TENANT = 1;
    /**
     * Request code for the SelectHrmActivity pick started from the new-group menu item. It differs
     * from REQUEST_CODE_CHANGE_TENANT so the two result branches never both run.
     */
    private final int REQUESTCODE_CREATEGROUP = 10086;
    private Toolbar toolbar;


    private com.zalmevel.teams.imkit.fragment.ConversationListFragment fragment;
    private ConnectionStatusListener mConnectionStatusListener;


    /**
     * Only read in onRefresh, where a null value makes pull-to-refresh change nothing.
     */
    private ConversationItem unreadBlogConversationItem;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ConversationListActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);


        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Long-pressing the toolbar scrolls the list to the next conversation with unread
        // messages. The listener uses fragment, which is assigned later in onCreate, before the
        // view can get input.
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fragment.scrollToNextUnreadItem();
                return true;
            }
        });

        // fab
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationActivity.launch(ConversationListActivity.this);
            }
        });

        // Must come before getSupportActionBar, which otherwise returns null and the flags below
        // are skipped.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Read after the up button is enabled so the arrow exists; it is tinted white, and the
        // null check covers a toolbar without an icon.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) navigationIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // commit() is asynchronous, so the listeners below are attached before the fragment builds
        // its views.
        fragment = com.zalmevel.teams.imkit.fragment.ConversationListFragment.newInstance(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.conversation_list_fragment, fragment).commit();

        // The count is shown only when it is nonzero: 3 unread gives "会话列表(3)", 0 gives plain
        // "会话列表".
        fragment.setOnUnreadSumChangeListener(new OnUnreadSumChangeListener() {
            @Override
            public void onUnreadSumChange(int unreadMeCount) {
                toolbar.setTitle(unreadMeCount == 0 ? "会话列表" : "会话列表(" + unreadMeCount + ")");
            }
        });

        // Installs the location-thumbnail and file-upload hooks on TalriLiaClient before any chat
        // screen can need them.
        regsitUploadFile();
        fragment.setFragmentListener(new ConversationListBehaviorListener() {
            @Override
            public void onViewCreated() {
                // refreshLayout exists only once the fragment view is built, so the header is set
                // here and not in onCreate.
                BezierRadarHeader bezierRadarHeader = new BezierRadarHeader(ConversationListActivity.this);
                fragment.refreshLayout.setRefreshHeader(bezierRadarHeader);
            }

            @Override
            public void onRefresh() {
                if(unreadBlogConversationItem != null){
                    unreadBlogConversationItem.unreadCount = 10;
                    fragment.notifyDataSetChanged();
                }

            }
        });

        WLog.d(TalriLiaClient.TAG, "--> ConversationListActivity.registerConnectionStatusListener...");
        // Kept in a field so onDestroy unregisters this same instance and the client stops calling
        // into a finished activity.
        TalriLiaClient.registerConnectionStatusListener(mConnectionStatusListener = new ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                toolbar.setSubtitle(connectionStatus.getMessage());
            }

            @Override
            public void onKicked(BeForceLogoutInfo info) {
                showForceLogoutInfo(info);
            }

            @Override
            public void onBeKickOutTeam() {

            }
        });
    }

    /**
     * Shown when the server forces this account out; the text includes the other login's time and
     * device model. Confirming finishes every activity in the task before opening login, so back
     * cannot return to the old session.
     */
    private void showForceLogoutInfo(BeForceLogoutInfo info) {
        new MaterialDialog.Builder(this)
                .content(getString(R.string.force_logout_info, DateTimeUtils.getDateTimeDisplay(info.loginTime), info.model))
                .positiveText("返回登陆页面")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        ActivityCompat.finishAffinity(ConversationListActivity.this);
                        LoginActivity.switchAccount(ConversationListActivity.this);
                    }
                })
                .show();
    }

    /**
     * EventBus subscriber. Unlike the forced-logout dialog, it only informs and keeps the user on
     * this screen.
     */
    @Subscribe
    public void onLoginFailed(BeForceLogoutInfo info) {
        new MaterialDialog.Builder(this)
                .content(getString(R.string.force_logout_info, DateTimeUtils.getDateTimeDisplay(info.loginTime), info.model))
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Always returns true, so every menu item counts as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.new_group) {
            // Resets the shared HrmManager selection and seeds it with the current user before the
            // picker opens.
            HrmManager.getManager().clear();
            MessageUtils.addCurrentUser2HrmManager();
            Intent intent = new Intent(this, SelectHrmActivity.class);
            intent.putExtra("title", "创建群聊");
            intent.putExtra("selectedType", "2");
            startActivityForResult(intent, REQUESTCODE_CREATEGROUP);

        } else if (item.getItemId() == R.id.change_tenant) {
            TenantSwitchActivity.launch(this, REQUEST_CODE_CHANGE_TENANT);
        } else if (item.getItemId() == android.R.id.home) {
            finish();//点击返回按钮的时候，结束页面。
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && null != data && requestCode == REQUEST_CODE_CHANGE_TENANT) {
            AccountChangeEvent event = data.getParcelableExtra("EXTRA_ACCOUNT_CHANGE_EVENT");
            if (event != null) {
                onAccountChange(event);
            }
        }
        // The picked people come from the HrmManager singleton, not from data. Every node, the
        // current user included, becomes a group member; only the current user is left out of uids
        // and the group name.
        if (requestCode == REQUESTCODE_CREATEGROUP && resultCode == RESULT_OK) {
            List<String> uids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            List<User> users = new ArrayList<>();
            String groupName = "";
            for (Node node : HrmManager.getManager().getData().values()) {
                users.add(new User(SharedPreferencesUtil.getLoginCid(), node.id));
                if (!WeaverApplication.config.contacts.userId.equals(node.id)) {
                    uids.add(node.id);
                    // A node with an empty name is cast to PersonNode and its baseUserName is used
                    // instead.
                    if (!StringUtil.isNotEmpty(node.name)) {
                        PersonNode personNode = (PersonNode) node;
                        names.add(personNode.baseUserName);
                        groupName += personNode.baseUserName + ",";
                    } else {
                        names.add(node.name);
                        groupName += node.name + ",";
                    }
                }
            }
            // Exactly one other person opens a one-to-one chat instead of creating a group.
            if (uids.size() == 1) {
                ChatTarget chatTarget = ChatTarget.getSingleMsgTarget(SharedPreferencesUtil.getLoginCid(), uids.get(0));
                TalriLia.startConversation(this, chatTarget);
            } else {
                // Drops the trailing comma: "A,B," becomes "A,B".
                groupName = groupName.substring(0, groupName.length() - 1);
                TalriLiaClient.getInstance().createGroup(groupName, 0, users, new ResultCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo groupInfo) {
                        ChatTarget chatTarget = ChatTarget.getGroupMsgTarget(groupInfo.groupId);
                        TalriLia.startConversation(ConversationListActivity.this, chatTarget);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {

                    }
                });
            }
        }
    }

    /**
     * 切换租户
     */
    public void onAccountChange(AccountChangeEvent event) {

        // Re-initialises the client for the new tenant and points it at the stored server's hosts.
        // This must happen before loginIm, which uses that state.
        TalriLiaClient.getInstance().initImClient(
                event.imAppKey,
                event.imTicketStr,
                event.tenantKey,
                DeviceUtils.getDeviceId(this));
        ServerEnum serverEnum = SharePreferenceUtils.getServerEnum();
        TalriLiaClient.getInstance().setHttpHost(serverEnum.imHost);
        TalriLiaClient.getInstance().initEteamsApi(serverEnum.noAuthDownloadHost,serverEnum.socketResourceHost);

        TalriLiaClient.getInstance().loginIm(event.imGid, event.tenantKey, event.cid, event.uid, 1, new LoginCallback() {
            @Override
            public void onSuccess(User user) {

            }

            @Override
            public void onLoginWarning(BeForceLogoutInfo beForceLogoutInfo) {

            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                // errorMsg may be null; "error" is shown then.
                showMessage(null == errorMsg ? "error" : errorMsg.getErrorMsg());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        TalriLiaClient.unregisterConnectionStatusListener(mConnectionStatusListener);
    }

    private void regsitUploadFile() {
        //定位缩略图
        TalriLiaClient.registerLocationThumbnailGenerator(new ILocationThumbnailProvider() {
            @Override
            public Uri getLocationPreview(double latitude, double longitute, String title) {
                Uri uri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.drawable.location_et)
                        + "/" + getResources().getResourceTypeName(R.drawable.location_et)
                        + "/" + getResources().getResourceEntryName(R.drawable.location_et));
                return uri;
            }
        });

        //上传文件
        TalriLiaClient.registerIUploadClient(new IUploadClient() {
            @Override
            public void upload(File file, final UploadCallback callback) {
                // The target is the current service URL plus the media upload path. Only errcode
                // "0" counts as success, and then the returned media_id goes to the callback.
                String url = RongContext.getInstance().getCurrentServiceUrl();
                url = url + "/api/media/upload?type=file&from=chat";
                HashMap<String, String> hashMap = new HashMap<>();
                try {
                    OkHttpHelper.getInstance(ConversationListActivity.this).uploadImage(url, file, new DownLoadListener() {
                        @Override
                        public void onDownLoading(long l) {
                            String pro = l + "";
                            int i = Integer.parseInt(pro);
                            callback.onProgress(i);
                        }

                        @Override
                        public void success(Object o) {
                            JSONObject object = (JSONObject) o;
                            String errorcode = ActivityUtil.getDataFromJson(object, "errcode");
                            if ("0".equals(errorcode)) {
                                String media_id = ActivityUtil.getDataFromJson(object, "media_id");
                                callback.onSuccess(media_id);
                            } else {
                                callback.onFailed();
                            }
                        }

                        @Override
                        public void failed(Exception e) {
                            callback.onFailed();
                        }
                    }, hashMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
