package com.talrilia.imkit.widget.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.example.base.TextFontUtil;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.SystemPhoneActivity;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.adapter.RecyclerBaseAdapter;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.teams.im.ettalk.ConversationListActivity;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.MessageSearchActivity;
import com.talrilia.imkit.activity.ShowPCLoginMessageActivity;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.model.ConversationProviderTag;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.taskMessage.TaskMessageManager;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.ProviderContainerView;
import com.talrilia.imkit.widget.RoundNumber;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.imkit.widget.ShowRedTipRadioButton;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.DingActivity;
import weaver.fw.com.GroupNoticeListActivity;
import weaver.fw.com.MainActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Adapter for the conversation list. Row 0 also carries the header controls, whose clicks come to
 * onClick here.
 */
public class ConversationListAdapter extends RecyclerBaseAdapter<UIConversation> implements View.OnClickListener {


    Context mContext;
    LayoutInflater mInflater;

    /**
     * isCheckPushPhone is read only once here. The adapter registers itself in the RongContext
     * singleton.
     */
    public ConversationListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.isCheckPushPhone = WeaverUtil.isCheckPushPhone();
        RongContext.getInstance().setConversationListAdapter(this);
    }

    /**
     * Handles a row click. A gathered type opens its sub-list. Otherwise a registered behavior
     * listener may consume the click. An encrypted discussion (encrptyType set and not "0") on a
     * short click must pass the auth check first, and opens only on a true result. A long click
     * skips that check.
     */
    public void onConversationClick(final Activity context, View view, final UIConversation uiConversation, boolean isLong) {

        Conversation.ConversationType conversationType = uiConversation.getConversationType();
        final String targetId = uiConversation.getConversationTargetId();

        if (RongContext.getInstance().getConversationGatherState(conversationType.getName())) {
            RongIM.getInstance().startSubConversationList(context, conversationType);
        } else {
            if (RongContext.getInstance().getConversationListBehaviorListener() != null && RongContext.getInstance().getConversationListBehaviorListener().onConversationClick(context, view, uiConversation)) {
                return;
            }
            if (uiConversation.getConversationType() == Conversation.ConversationType.DISCUSSION
                    && StringUtil.isNotEmpty(uiConversation.getEncrptyType()) && !"0".equals(uiConversation.getEncrptyType()) && !isLong) {
                MessageUtils.requestGroupEncrptyAuthWeb(context, targetId, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (aBoolean) {
                            operationClickConversationItem(context, targetId, uiConversation, conversationType);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "open_fail"));
                    }
                });
            } else {
                operationClickConversationItem(context, targetId, uiConversation, conversationType);
            }
        }
    }

    /**
     * Routes the click by conversation type and targetId form: "eteams|", "a_", "s_", "s_phone_",
     * "group_notice|" prefixes and the "|ding" suffix.
     */
    private void operationClickConversationItem(final Activity context, final String targetId, final UIConversation uiConversation, Conversation.ConversationType conversationType) {

        try {
            // Ordinary conversations with more than 10 unread have their count cached, so 11 is
            // stored and 10 is not. A failure here does not stop the chat from opening.
            if (!targetId.startsWith("a_") && !targetId.startsWith("s_") && !targetId.endsWith("|ding")
                    && uiConversation.getUnReadMessageCount() > 10) {
                RongContext.getInstance().putCacheUnreadCount(targetId, uiConversation.getUnReadMessageCount());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count is captured before any branch below sets the unread count to 0, so
        // em_unread_count on the web link and startConversationForAt both get the count as it was
        // at click time, not the cleared value.
        final int unreadCache = uiConversation.getUnReadMessageCount();
        if (conversationType == Conversation.ConversationType.DISCUSSION) {

            TaskMessageManager.chechGroupTaskPermission(mContext, uiConversation);//刷新群任务发消息权限
            // Cleared on the row model right away, before the async work.
            uiConversation.setUnReadMessageCount(0);
            try {
                // Removes this group's entry from the at-message cache file on the io thread.
                // shouldUpDataAtMessageCache is set only when an entry was actually removed. The
                // result is not used.
                Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        Map<String, String> cacheAtMessage = (Map<String, String>) ObjectToFile.readObject("at_message_cache");
                        if (cacheAtMessage != null && StringUtil.isNotEmpty(cacheAtMessage.get(targetId))) {
                            cacheAtMessage.remove(targetId);
                            ObjectToFile.writeObject(cacheAtMessage, "at_message_cache");
                            RongContext.getInstance().shouldUpDataAtMessageCache = true;
                        }
                        emitter.onSuccess(true);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }

            // For encrypted groups ("1") the online status id is "secretId|ryudid". ryudid
            // defaults to "", in which case the id ends with "|".
            if ("1".equals(uiConversation.getEncrptyType()) && StringUtil.isNotEmpty(uiConversation.getSecretGroupTargetId())) {
                try {
                    List<String> list = new ArrayList<>();
                    list.add(uiConversation.getSecretGroupTargetId() + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""));
                    if (Constants.online_state) {
                        MessageUtils.getUserOnlineStatus(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            try {
                initClickConversation(context, conversationType, targetId, uiConversation, unreadCache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (conversationType == Conversation.ConversationType.PRIVATE) {
            if (targetId.startsWith("eteams|")) {
                uiConversation.setUnReadMessageCount(0);
                ConversationListActivity.launch(context);
            } else if (targetId.startsWith("a_") || targetId.startsWith("s_") ||
                    targetId.endsWith("|ding") ||
                    targetId.startsWith("group_notice|")) {
                // Offline apps: when the user record's extra2 JSON has islocal "1", a WebView
                // opens with that data and nothing further runs. Any exception here, such as a
                // missing record or bad JSON, falls through to the branches below.
                try {
                    Map<String, String> mobilerecord = SQLTransaction.getInstance().queryAllUserInfoByID(MessageUtils.getUseridFormTarget(targetId));
                    JSONObject json = new JSONObject(mobilerecord.get("extra2"));
                    String islocal = ActivityUtil.getDataFromJson(json, "islocal");
                    if (StringUtil.isNotEmpty(islocal) && islocal.equals("1")) {
                        // The unread count is cleared unless both count_type is "2" and
                        // count_clear_type is "0". The same rule is used in the a_ callback and in
                        // initClickConversation.
                        if (targetId.startsWith("a_") && uiConversation.currUserInfo != null && (!"2".equals(uiConversation.currUserInfo.count_type) || !"0".equals(uiConversation.currUserInfo.count_clear_type))) {
                            uiConversation.setUnReadMessageCount(0);
                            MessageUtils.sendClearUnreadMessage(targetId);
                        }
                        Intent intent1 = new Intent(context, WebViewActivity.class);
                        intent1.putExtra("conversation_click_targetId", uiConversation.getConversationTargetId());
                        intent1.putExtra("isforceTop", uiConversation.isIsforceTop());
                        // "-1" is sent when the conversation has no currUserInfo.
                        intent1.putExtra("count_type", uiConversation.currUserInfo != null ? uiConversation.currUserInfo.count_type : "-1");

                        intent1.putExtra("title", uiConversation.getUIConversationTitle());
                        intent1.putExtra("offlineAppData", mobilerecord.get("extra2"));
                        intent1.putExtra("localApptype", 1001);
                        intent1.putExtra("url", "offlineMessage");
                        context.startActivity(intent1);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Tested before the generic handling, because "s_phone_" ids also start with "s_".
                if (targetId.startsWith("s_phone_")) {
                    uiConversation.setUnReadMessageCount(0);
                    MessageUtils.sendClearUnreadMessage(targetId);
                    Intent intent = new Intent();
                    intent.setClass(context, SystemPhoneActivity.class);
                    intent.putExtra("title", LanguageUtil.getText(context, "system_phone"));
                    // The component was set just above, so this comparison holds. The contacts
                    // permission is checked on SDK 24 and above. Without the permission only the
                    // dialog (request code 100) shows, even though the unread count was already
                    // cleared.
                    if (SystemPhoneActivity.class.getName().equals(intent.getComponent().getClassName())) {
                        if (Build.VERSION.SDK_INT > 23) {
                            int readContactsPermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
                            if (readContactsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                                ActivityUtil.showPermissionDialog(context, new String[]{Manifest.permission.READ_CONTACTS}, 100,
                                        "systemphone_permission_tip");
                                return;
                            }
                        }
                    }
                    context.startActivity(intent);
                    return;
                } else if (targetId.endsWith("|ding")) {
                    uiConversation.setUnReadMessageCount(0);
                    MessageUtils.sendClearUnreadMessage(targetId);
                    Intent intent = new Intent(context, DingActivity.class);
                    context.startActivity(intent);
                    return;
                } else if (targetId.startsWith("group_notice|")) {
                    uiConversation.setUnReadMessageCount(0);
                    MessageUtils.sendClearUnreadMessage(targetId);
                    Intent intent = new Intent(context, GroupNoticeListActivity.class);
                    intent.putExtra("title", uiConversation.getUIConversationTitle());
                    intent.putExtra("targetId", targetId);
                    context.startActivity(intent);
                    return;
                } else if (targetId.startsWith("a_")) {
                    // Index 0 holds the request url and index 1 the parameters. Both are written
                    // on the background thread and read only by the error callback to enrich the
                    // log.
                    final String[] saveData = new String[2];
                    EMobileTask.doAsync(context, null
                            , LanguageUtil.getText(context, "opening"), new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    // With no cached user type data this returns null, and the
                                    // success callback then falls back to initClickConversation.
                                    String userTypeCache = MessageUtils.getUserType2UrlData(context, targetId);
                                    if (StringUtil.isNotEmpty(userTypeCache)) {
                                        JSONObject json = new JSONObject(userTypeCache);
                                        String req_url = MessageUtils.getAppServer() + "/api/agent/client/link/msg";
                                        saveData[0] = req_url;
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("em_client_type", "3");
                                        String tenant_corpid = MessageUtils.getDataFromJson(json, "tenant_corpid");
                                        String agentid = MessageUtils.getDataFromJson(json, "agentid");
                                        map.put("corpid", tenant_corpid);
                                        map.put("agentid", agentid);
                                        map.put("linkurl", MessageUtils.getDataFromJson(json, "dialog_url"));
                                        map.put("is_dialog", "1");
                                        saveData[1] = map.toString();
                                        // corpid and agentid are copied into the response so the
                                        // success callback can forward them to the WebView.
                                        json = OkHttpHelper.getInstance(context).postJsonAndGetJson(req_url, map);
                                        json.put("corpid", tenant_corpid);
                                        json.put("agentid", agentid);
                                        return json;
                                    }
                                    return null;
                                }
                            }, new Callback<JSONObject>() {
                                @Override
                                public void onCallback(JSONObject json) {
                                    // The unread count is cleared before the result is checked, so
                                    // it is cleared on server errors and on the null fallback too.
                                    if (uiConversation.currUserInfo != null
                                            && (!"2".equals(uiConversation.currUserInfo.count_type) || !"0".equals(uiConversation.currUserInfo.count_clear_type))) {
                                        uiConversation.setUnReadMessageCount(0);
                                        MessageUtils.sendClearUnreadMessage(targetId);
                                    }
                                    if (json != null) {
                                        String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                                        // Any errcode other than "0" shows errmsg with the code
                                        // appended, for example errmsg "denied" and errcode "12"
                                        // give "denied:12".
                                        if ("0".equals(errcode)) {
                                            Intent intent1 = new Intent(context, WebViewActivity.class);
                                            intent1.putExtra("conversation_click_targetId", uiConversation.getConversationTargetId());
                                            intent1.putExtra("isforceTop", uiConversation.isIsforceTop());
                                            intent1.putExtra("title", uiConversation.getUIConversationTitle());
                                            intent1.putExtra("count_type", uiConversation.currUserInfo != null ? uiConversation.currUserInfo.count_type : "-1");
                                            intent1.putExtra("corpid", ActivityUtil.getDataFromJson(json, "corpid"));
                                            intent1.putExtra("agentid", ActivityUtil.getDataFromJson(json, "agentid"));
                                            String tourl = ActivityUtil.getDataFromJson(json, "tourl");
                                            if (StringUtil.isNotEmpty(tourl)) {
                                                // The unread count from click time is appended with
                                                // "&" when the url already has a query, else with
                                                // "?". For example "/page?id=3" with 5 unread gives
                                                // "/page?id=3&em_unread_count=5", and "/page" gives
                                                // "/page?em_unread_count=5".
                                                if (tourl.contains("?")) {
                                                    tourl += "&em_unread_count=" + unreadCache;
                                                } else {
                                                    tourl += "?em_unread_count=" + unreadCache;
                                                }
                                            }
                                            intent1.putExtra("url", tourl);

                                            // Headers are passed as a JSON array string only when
                                            // the array is non-empty. A parse failure is logged
                                            // and navigation goes on.
                                            if (json.has("toheaders")) {
                                                try {
                                                    JSONArray toheadersArray = ActivityUtil.getArrDataFromJson(json, "toheaders");
                                                    if (toheadersArray != null && toheadersArray.length() > 0) {
                                                        intent1.putExtra("toheaders", toheadersArray.toString());
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // The WebView starts only while the app is in the
                                            // foreground. Otherwise nothing opens, though the
                                            // unread count was already cleared.
                                            if (PushManager.getInstance().isRunningInFront) {
                                                context.startActivity(intent1);
                                            }
                                        } else {
                                            String errmsg = ActivityUtil.getDataFromJson(json, "errmsg");
                                            errmsg += ":" + errcode;
                                            ExceptionWorkAndToast.ExceptionToast(context, new ServerMessageException(errmsg));
                                        }
                                    } else {
                                        try {
                                            // 获取不到公众号开单URL，降级处理
                                            initClickConversation(context, conversationType, targetId, uiConversation, unreadCache);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, new Callback<Exception>() {
                                @Override
                                public void onCallback(Exception e) {
                                    // The log line holds the exception text, then the url and
                                    // parameter lines when they were set.
                                    String openerror = e.toString();
                                    if (saveData[0] != null) {
                                        openerror += "\n" + saveData[0];
                                    }
                                    openerror = saveData[1] != null ? (openerror + "\n" + saveData[1]) : openerror;
                                    LogUtils.writeLog2FileSwitch("RequsetRecord/MsgOpen", openerror);
                                    ExceptionWorkAndToast.ExceptionToast(context, e);
                                }
                            }, false, true);
                    return;
                }

                // Reached only for "s_" ids other than "s_phone_", since the other system prefixes
                // return above.
                try {
                    initClickConversation(context, conversationType, targetId, uiConversation, unreadCache);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                //检测是否在对方黑名单里
                CommonRequest.getUserIsInBlackList(mContext, uiConversation.getConversationTargetId(), new CommonRequestCallback<Boolean, Throwable>() {
                            @Override
                            public void onSuccess(Boolean isInBlack) {
                                // The chat opens only when the callback reports true. On false
                                // nothing happens and the unread count stays.
                                if (isInBlack) {
                                    uiConversation.setUnReadMessageCount(0);
                                    // "private_" ids skip the online status query. For encrypted
                                    // chats the composite secret id is queried instead of
                                    // targetId.
                                    if (!targetId.startsWith("private_")) {
                                        try {
                                            List<String> list = new ArrayList<>();
                                            if (StringUtil.isNotEmpty(uiConversation.getSecretGroupTargetId())) {
                                                list.add(uiConversation.getSecretGroupTargetId() + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""));
                                            } else {
                                                list.add(targetId);
                                            }
                                            if (Constants.online_state) {
                                                MessageUtils.getUserOnlineStatus(list);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    try {
                                        initClickConversation(context, conversationType, targetId, uiConversation, unreadCache);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFail(Throwable e) {
                                ToastUtils.showShort(e.getMessage());
                            }
                        }
                );

            }
        }


    }

    /**
     * Runs on an EMobileTask background call. For a discussion it first makes sure the discussion
     * exists locally, then starts the encrypted or the normal group chat. The normal group chat
     * gets the @ flag and the count from click time.
     */
    private void initClickConversation(final Activity context, final Conversation.ConversationType conversationType, final String targetId, final UIConversation uiConversation, final int unreadCache) {
        EMobileTask.doAsync(context, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (conversationType == Conversation.ConversationType.DISCUSSION) {
                    MessageDatabaseManager.getInstance().getDiscussionIfNotExist(targetId);
                    if (StringUtil.isNotEmpty(uiConversation.getSecretGroupTargetId())) {
                        RongIM.getInstance().startEncrptyConversation(context, conversationType, targetId, uiConversation.getUIConversationTitle(), uiConversation.getSecretGroupTargetId());
                    } else {
                        // isAt is false when there is no message content.
                        boolean isAt = uiConversation.getMessageContent() != null ? uiConversation.getMessageContent().isAtStyle() : false;
                        RongIM.getInstance().startConversationForAt(context, targetId, uiConversation.getUIConversationTitle(), isAt, unreadCache);
                    }
                } else {
                    RongIM.getInstance().startConversation(context, conversationType, targetId, uiConversation.getUIConversationTitle());
                }
                if (!"2".equals(uiConversation.currUserInfo.count_type) || !"0".equals(uiConversation.currUserInfo.count_clear_type)) {
                    uiConversation.setUnReadMessageCount(0);
                }
                return null;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean obj) {

            }
        });
    }

    @Override
    public long getItemId(int position) {
        UIConversation item = getItem(position);
        // The id comes from hashCode, so rows with equal hashCodes share an id. A null item maps
        // to 0.
        return (null == item) ? 0 : item.hashCode();
    }

    /**
     * Scans from the end and returns the last row of the type. Returns -1 when the type is not
     * gathered, has no row, or the list is empty.
     */
    public int findGatherPosition(Conversation.ConversationType type) {
        int count = getCount();
        if (RongContext.getInstance().getConversationGatherState(type.getName())) {
            while (count-- > 0) {
                if (getItem(count).getConversationType().equals(type)) {
                    return count;
                }
            }
        }
        return -1;
    }

    /**
     * Scans from the end, so when several rows match, the highest index is returned. Null rows are
     * skipped and -1 means no match. For a gathered type, any row of that type matches whatever
     * its targetId is.
     */
    public int findPosition(Conversation.ConversationType type, String targetId) {
        int count = getCount();
        if (RongContext.getInstance().getConversationGatherState(type.getName())) {
            while (count-- > 0) {
                if (getItem(count) != null && getItem(count).getConversationType().equals(type)) {
                    return count;
                }
            }
        } else {
            while (count-- > 0) {
                if (getItem(count) != null && getItem(count).getConversationType().equals(type)
                        && isSameConversation(getItem(count), targetId)) {
                    return count;
                }
            }
        }
        return -1;
    }

    /**
     * Two ids match if they are equal ignoring case, or if both contain "|" and either one starts
     * with the other. For example "12|ab" and "12|abc" match, but "12" and "12|ab" do not, because
     * only one of them contains "|".
     */
    private boolean isSameConversation(UIConversation conversation, String targetId) {
        String oldTargetId = conversation.getConversationTargetId();
        if (oldTargetId.equalsIgnoreCase(targetId)) {
            return true;
        }
        if (targetId.contains("|") && oldTargetId.contains("|")) {
            if (oldTargetId.startsWith(targetId) || targetId.startsWith(oldTargetId)) {
                return true;
            }
        }
        return false;
    }

    class RecycleHolder extends RecyclerView.ViewHolder {

        private ProviderContainerView contentView;
        private RelativeLayout layout;
        private FrameLayout leftImageLayout;
        private AsyncImageView leftImageView;
        private RoundNumber unReadMsgCount;
        private ImageView unReadMsgCountIcon;
        private ImageView iv_account_bg;//账号联系人背景
        private RelativeLayout iv_search;
        private TextView pc_login_status;
        private LinearLayout client_login_layout;
        private RelativeLayout hw_push_layout;
        private View view_push_line;
        private TextView tv_hw_push;
        private LinearLayout ll_pc;
        private EditText search_input;
        private RoundText head_text;//默认头像文字
        private RadioGroup ll_group_tip;

        private ShowRedTipRadioButton iv_unread;
        private ShowRedTipRadioButton iv_private;
        private ShowRedTipRadioButton iv_discussion;
        private ShowRedTipRadioButton iv_system;
        private ShowRedTipRadioButton iv_at;
        private ShowRedTipRadioButton iv_notify;

        private ImageView iv_delete;

        private RelativeLayout ll_fenzu_parent;
        private View notificationTipView;
        private TextView et_notification_layout_text;


        public RecycleHolder(View view) {
            super(view);

            layout = (RelativeLayout) ConversationListAdapter.this.findViewById(view, R.id.rc_item_conversation);
            iv_search = (RelativeLayout) ConversationListAdapter.this.findViewById(view, R.id.iv_search);
            pc_login_status = (TextView) ConversationListAdapter.this.findViewById(view, R.id.tv_pc);
            client_login_layout = (LinearLayout) ConversationListAdapter.this.findViewById(view, R.id.client_login_layout);
            hw_push_layout = (RelativeLayout) ConversationListAdapter.this.findViewById(view, R.id.hw_push_layout);
            view_push_line = ConversationListAdapter.this.findViewById(view, R.id.view_push_line);
            tv_hw_push = (TextView) ConversationListAdapter.this.findViewById(view, R.id.tv_hw_push);
            ll_pc = (LinearLayout) ConversationListAdapter.this.findViewById(view, R.id.ll_pc);
            search_input = (EditText) ConversationListAdapter.this.findViewById(view, R.id.condition_text);
            leftImageLayout = (FrameLayout) ConversationListAdapter.this.findViewById(view, R.id.rc_item1);
            leftImageView = (AsyncImageView) ConversationListAdapter.this.findViewById(view, R.id.rc_left);
            contentView = (ProviderContainerView) ConversationListAdapter.this.findViewById(view, R.id.rc_content);
            unReadMsgCount = (RoundNumber) ConversationListAdapter.this.findViewById(view, R.id.rc_unread_message);
            unReadMsgCountIcon = (ImageView) ConversationListAdapter.this.findViewById(view, R.id.rc_unread_message_icon);
            iv_account_bg = (ImageView) ConversationListAdapter.this.findViewById(view, R.id.iv_account_bg);
            head_text = (RoundText) ConversationListAdapter.this.findViewById(view, R.id.head_text);
            ll_group_tip = (RadioGroup) ConversationListAdapter.this.findViewById(view, R.id.ll_group_tip);
            iv_unread = (ShowRedTipRadioButton) ConversationListAdapter.this.findViewById(view, R.id.iv_unread);
            iv_private = (ShowRedTipRadioButton) ConversationListAdapter.this.findViewById(view, R.id.iv_private);
            iv_discussion = (ShowRedTipRadioButton) ConversationListAdapter.this.findViewById(view, R.id.iv_discussion);
            iv_system = (ShowRedTipRadioButton) ConversationListAdapter.this.findViewById(view, R.id.iv_system);
            iv_at = (ShowRedTipRadioButton) ConversationListAdapter.this.findViewById(view, R.id.iv_at);
            iv_notify = (ShowRedTipRadioButton) ConversationListAdapter.this.findViewById(view, R.id.iv_notify);
            iv_delete = (ImageView) ConversationListAdapter.this.findViewById(view, R.id.iv_delete);
            ll_fenzu_parent = (RelativeLayout) ConversationListAdapter.this.findViewById(view, R.id.ll_fenzu_parent);
            notificationTipView = ConversationListAdapter.this.findViewById(view, R.id.em_notification_layout);
            et_notification_layout_text = (TextView) ConversationListAdapter.this.findViewById(view, R.id.em_notification_layout_text);

            // Each filter tab gets its icon as a 20dp top drawable.
            setBounds(R.drawable.group_unread_select_bg, iv_unread);
            setBounds(R.drawable.group_private_select_bg, iv_private);
            setBounds(R.drawable.group_discussion_select_bg, iv_discussion);
            setBounds(R.drawable.group_system_select_bg, iv_system);
            setBounds(R.drawable.group_at_select_bg, iv_at);
            setBounds(R.drawable.group_notify_select_bg, iv_notify);
        }
    }

    public List<Map<String, String>> iconCache = null;

    /**
     * While true, the notification status comes only from entries already in the cache map, and
     * any miss or exception counts as NOTIFY.
     */
    public boolean isSliding;

    @Override
    protected void bindView(RecyclerView.ViewHolder _holder, final int index, UIConversation uiConversation) {
        final RecycleHolder holder = (RecycleHolder) _holder;

        if (uiConversation != null) {

            final String targetId = uiConversation.getConversationTargetId();
            final Conversation.ConversationType conver = uiConversation.getConversationType();

            final ConversationKey key = ConversationKey.obtain(targetId, conver);
            Conversation.ConversationNotificationStatus notificationStatus = Conversation.ConversationNotificationStatus.NOTIFY;
            if (isSliding) {
                try {
                    if (RongContext.getInstance().mNotificationCache.map.containsKey(key.getKey()))
                        notificationStatus = RongContext.getInstance().getConversationNotifyStatusFromCache(key);
                    else
                        notificationStatus = Conversation.ConversationNotificationStatus.NOTIFY;
                } catch (Exception e) {
                    notificationStatus = Conversation.ConversationNotificationStatus.NOTIFY;
                }
            } else {
                notificationStatus = RongContext.getInstance().getConversationNotifyStatusFromCache(key);
            }


            // Only row 0 hosts the header: search, filter tabs, notification tip, push prompt and
            // PC login. Holders are recycled, so every other row must hide all of these again in
            // the else branch, or a reused row-0 holder would still show them.
            if (index == 0) {


                if (isShowGroupList) {
                    holder.ll_group_tip.setVisibility(View.VISIBLE);

                    holder.iv_unread.setOnClickListener(this);
                    holder.iv_private.setOnClickListener(this);
                    holder.iv_discussion.setOnClickListener(this);
                    holder.iv_at.setOnClickListener(this);
                    holder.iv_system.setOnClickListener(this);

                    if (isShowNotifyGroup) {
                        holder.iv_notify.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_notify.setVisibility(View.GONE);

                    }
                    holder.iv_notify.setOnClickListener(this);
                    holder.iv_delete.setOnClickListener(this);
                    holder.ll_fenzu_parent.setOnClickListener(this);
                    showGroupHeadView(holder.ll_group_tip, holder.iv_delete, holder.iv_notify, holder.iv_at, holder.iv_system, holder.iv_discussion,
                            holder.iv_private, holder.iv_unread);

                } else {
                    holder.ll_group_tip.setVisibility(View.GONE);
                }

                if (!ActivityUtil.checkNotificationPermission(mContext)) {
                    holder.et_notification_layout_text.setText(LanguageUtil.getText(mContext, "app_notification_desc"));
                    holder.notificationTipView.setVisibility(View.VISIBLE);
                    holder.notificationTipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //启动对应权限页面
                            ActivityUtil.startNotifySettingPage(mContext);
                        }
                    });
                } else {
                    holder.notificationTipView.setVisibility(View.GONE);
                }


                if (Constants.enable_search) {
                    holder.iv_search.setVisibility(View.VISIBLE);
                    holder.search_input.setOnClickListener(this);
                    TextFontUtil.setEditTextHintSize(holder.search_input, LanguageUtil.getText(mContext, "search"));
                } else {
                    holder.iv_search.setVisibility(View.GONE);
                }


                // The push prompt shows until the dialog's positive button stores
                // isHuaWeiPushInited2 as true.
                if (isCheckPushPhone) {
                    if (!WeaverApplication.mPref.getBoolean("isHuaWeiPushInited2", false)) {
                        holder.hw_push_layout.setVisibility(View.VISIBLE);
                        holder.tv_hw_push.setText(LanguageUtil.getText(mContext, "app_push_btn_desc"));
                    } else {
                        holder.hw_push_layout.setVisibility(View.GONE);
                    }
                }

                if (Constants.hasPCLoginStatus) {
                    holder.ll_pc.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_pc.setVisibility(View.GONE);
                }

                // pushStatus "1" and "0" set their texts. Any other value leaves the previous text
                // in place.
                if (holder.ll_pc.getVisibility() == View.VISIBLE) {
                    if (Constants.hasPCLoginStatus) {
                        String pushStatus = RongContext.getInstance().sharedPreferences.getString("pushStatus", "");
                        if ("1".equals(pushStatus)) {
                            holder.pc_login_status.setText(LanguageUtil.getText(mContext, "pc_login_has_notify"));
                        } else if ("0".equals(pushStatus)) {
                            holder.pc_login_status.setText(LanguageUtil.getText(mContext, "pc_login_has_close_notify"));
                        }
                        holder.client_login_layout.setOnClickListener(this);
                        TextFontUtil.setText16Font(holder.pc_login_status);
                        holder.client_login_layout.setVisibility(View.VISIBLE);
                    }
                }


                if (holder.hw_push_layout.getVisibility() == View.VISIBLE) {
                    holder.hw_push_layout.setOnClickListener(this);
                }
            } else {
                holder.ll_group_tip.setVisibility(View.GONE);
                holder.iv_delete.setVisibility(View.GONE);
                holder.iv_search.setVisibility(View.GONE);
                holder.ll_pc.setVisibility(View.GONE);
                holder.hw_push_layout.setVisibility(View.GONE);
                holder.notificationTipView.setVisibility(View.GONE);
            }
            // With the filter tabs on, a row filtered out is hidden and its binding stops here.
            // This path needs mContext to be a MainActivity.
            if (isShowGroupList) {
                if (itemViewEnable(((MainActivity) mContext).SHOW_GROUP_LIST_TYPE, uiConversation, notificationStatus, holder.layout)) {
                    return;
                }
            }
            final Conversation.ConversationType type = uiConversation.getConversationType();
            IContainerItemProvider.ConversationProvider tag = RongContext.getInstance().getConversationTemplate(type.getName());

            // The provider for the type fills the container. The notification status is put on
            // tag_first before the provider binds.
            View dataView = holder.contentView.inflate(tag);
            dataView.setTag(R.id.tag_first, notificationStatus);
            tag.bindView(dataView, index, uiConversation);

            if (uiConversation.isTop()) {
                holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.rc_conversation_new_top_bg));
            } else {
                holder.layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.select_msg_bg));
            }

            ConversationProviderTag conversationProviderTag = RongContext.getInstance().getConversationProviderTag(type.getName());
            // Position 1 shows the portrait and the unread badge, position 3 hides the portrait,
            // and any other value throws.
            if (conversationProviderTag.portraitPosition() == 1) {
                holder.leftImageLayout.setVisibility(View.VISIBLE);
                final int def_portrait_id;
                // Only discussions that are not encrypted ("1") use the group default portrait.
                // Encrypted groups take the person path.
                if (type == Conversation.ConversationType.DISCUSSION && !"1".equals(uiConversation.getEncrptyType())) {
                    def_portrait_id = R.drawable.rc_default_discussion_portrait;
                    holder.head_text.setVisibility(View.GONE);
                    holder.leftImageView.setVisibility(View.VISIBLE);
                    Uri portraituri = uiConversation.getIconUrl();
                    if (portraituri != null && StringUtil.isNotEmpty(portraituri.toString())) {
                        holder.leftImageView.setAvatar(portraituri.toString(), def_portrait_id);
                    } else {
                        holder.leftImageView.setAvatar(null, def_portrait_id);
                    }

                } else {
                    def_portrait_id = R.drawable.rc_default_portrait;
                    holder.head_text.setVisibility(View.GONE);
                    holder.leftImageView.setVisibility(View.VISIBLE);
                    if (targetId.endsWith("|ding") || targetId.startsWith("s_phone")) {
                        holder.head_text.setVisibility(View.GONE);
                        holder.leftImageView.setVisibility(View.VISIBLE);
                        if (targetId.startsWith("s_phone")) {
                            holder.leftImageView.setAvatar(null, R.drawable.system_phone);
                        } else if (targetId.endsWith("|ding")) {
                            holder.leftImageView.setAvatar(null, R.drawable.ding_tip_icon);
                        }
                    } else {
                        holder.head_text.setVisibility(View.GONE);
                        holder.leftImageView.setVisibility(View.VISIBLE);

                        Uri portraituri = uiConversation.getIconUrl();
                        // "default_show_name" and urls ending in "media_id=" count as having no
                        // portrait, so the text avatar is used.
                        if (portraituri != null && StringUtil.isNotEmpty(portraituri.toString()) && !"default_show_name".equals(portraituri.toString())
                                && !portraituri.toString().endsWith("media_id=")) {
                            holder.head_text.setVisibility(View.GONE);
                            holder.leftImageView.setVisibility(View.VISIBLE);
                            holder.leftImageView.setAvatar(portraituri.toString(), def_portrait_id);
                        } else {
                            holder.head_text.setVisibility(View.VISIBLE);
                            holder.leftImageView.setVisibility(View.GONE);

                            showLocalCustomIcon(holder.leftImageView, holder.head_text, uiConversation);
                        }

                    }

                }

                if (targetId.endsWith("@auxiliaryservice")) {
                    holder.iv_account_bg.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_account_bg.setVisibility(View.GONE);
                }
                holder.unReadMsgCount.setTargetAndType(targetId, conver.getValue());
                holder.unReadMsgCount.setClickListener(roundNumberClickener);
                // In do-not-disturb a plain dot icon replaces the number. Otherwise counts above
                // 99 show "99+", so 100 gives "99+" and 99 gives "99".
                if (notificationStatus != null && notificationStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
                    if (uiConversation.getUnReadMessageCount() > 0) {
                        holder.unReadMsgCount.setVisibility(View.GONE);
                        holder.unReadMsgCountIcon.setVisibility(View.VISIBLE);
                        holder.unReadMsgCountIcon.setImageResource(R.drawable.rc_unread_remind_without_count);
                    } else {
                        holder.unReadMsgCount.setVisibility(View.GONE);
                        holder.unReadMsgCountIcon.setVisibility(View.GONE);
                    }
                } else {
                    if (uiConversation.getUnReadMessageCount() <= 0) {
                        holder.unReadMsgCount.setVisibility(View.GONE);
                        holder.unReadMsgCountIcon.setVisibility(View.GONE);
                    } else {
                        holder.unReadMsgCount.setVisibility(View.VISIBLE);
                        holder.unReadMsgCountIcon.setVisibility(View.GONE);
                        if (uiConversation.getUnReadMessageCount() > 99)
                            holder.unReadMsgCount.setMessage("99+");
                        else
                            holder.unReadMsgCount.setMessage(Integer.toString(uiConversation.getUnReadMessageCount()));
                    }
                }


            } else if (conversationProviderTag.portraitPosition() == 3) {
                holder.leftImageLayout.setVisibility(View.GONE);
            } else {
                throw new IllegalArgumentException("the portrait position is wrong!");
            }
            // Rows show only when create_chat is on or the id starts with a_ or s_. This
            // recomputes the dot icon for position 3 too.
            if (Constants.create_chat || uiConversation.getConversationTargetId().startsWith("a_") || uiConversation.getConversationTargetId().startsWith("s_")) {
                holder.layout.setVisibility(View.VISIBLE);
                if (notificationStatus != null && notificationStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
                    if (uiConversation.getUnReadMessageCount() > 0) {
                        holder.unReadMsgCountIcon.setVisibility(View.VISIBLE);
                        holder.unReadMsgCountIcon.setImageResource(R.drawable.rc_unread_remind_without_count);

                    } else {
                        holder.unReadMsgCountIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.unReadMsgCountIcon.setVisibility(View.GONE);
                }
            } else {
                holder.layout.setVisibility(View.GONE);
                holder.unReadMsgCountIcon.setVisibility(View.GONE);
            }
        }
    }

    private void showGroupHeadView(RadioGroup ll_group_tip, final ImageView iv_delete,
                                   ShowRedTipRadioButton iv_notify, ShowRedTipRadioButton iv_at, ShowRedTipRadioButton iv_system,
                                   ShowRedTipRadioButton iv_discussion, ShowRedTipRadioButton iv_private, ShowRedTipRadioButton iv_unread) {
        Conversation.ShowGroupListType showGroupListType = ((MainActivity) mContext).SHOW_GROUP_LIST_TYPE;
        if (showGroupListType == Conversation.ShowGroupListType.DEFAULT_ALL_TYPE) {
            ll_group_tip.clearCheck();
            iv_delete.setVisibility(View.GONE);
        } else {
            // The radio button is found by the type's value. The filter type values are therefore
            // used as view ids, and onClick relies on the same mapping when it compares getValue()
            // with v.getId().
            ll_group_tip.check(showGroupListType.getValue());
            iv_delete.setVisibility(View.VISIBLE);
        }
        // A dot shows only for the value "1". Types missing from a non-empty map keep the dot
        // state they had before. An empty map clears every dot. NOTIFY swaps its drawable instead
        // of using a dot.
        if (!groupListTypeStringMap.isEmpty()) {
            Set<Map.Entry<Conversation.ShowGroupListType, String>> entries = groupListTypeStringMap.entrySet();

            for (Map.Entry<Conversation.ShowGroupListType, String> entry : entries) {
                Conversation.ShowGroupListType groupListType = entry.getKey();
                String groupListRedNum = entry.getValue();
                switch (groupListType) {
                    case DISCUSSION_USER_TYPE:
                        if ("1".equals(groupListRedNum)) {
                            iv_discussion.setShowSmallDot(true);
                        } else {
                            iv_discussion.setShowSmallDot(false);
                        }
                        break;
                    case PRIVATE_USER_TYPE:
                        if ("1".equals(groupListRedNum)) {
                            iv_private.setShowSmallDot(true);
                        } else {
                            iv_private.setShowSmallDot(false);
                        }
                        break;
                    case UNREAD_TYPE:
                        if ("1".equals(groupListRedNum)) {
                            iv_unread.setShowSmallDot(true);
                        } else {
                            iv_unread.setShowSmallDot(false);
                        }
                        break;
                    case NOTIFY_TYPE:
                        if ("1".equals(groupListRedNum)) {
                            setBounds(R.drawable.group_notify_unread_select_bg, iv_notify);
                        } else {
                            setBounds(R.drawable.group_notify_select_bg, iv_notify);
                        }
                        break;
                    case AT_USER_TYPE:
                        if ("1".equals(groupListRedNum)) {
                            iv_at.setShowSmallDot(true);
                        } else {
                            iv_at.setShowSmallDot(false);
                        }
                        break;
                    case SYSTEM_USER_TYPE:
                        if ("1".equals(groupListRedNum)) {
                            iv_system.setShowSmallDot(true);
                        } else {
                            iv_system.setShowSmallDot(false);
                        }
                        break;
                }
            }

        } else {
            iv_unread.setShowSmallDot(false);
            iv_private.setShowSmallDot(false);
            iv_discussion.setShowSmallDot(false);
            iv_system.setShowSmallDot(false);
            iv_at.setShowSmallDot(false);
            iv_notify.setShowSmallDot(false);
        }
    }

    /**
     * 按当前分组类型决定会话项是否显示，隐藏时返回true
     *
     * @param showGroupListType
     * @param uiConversaction
     */
    private boolean itemViewEnable(Conversation.ShowGroupListType showGroupListType, UIConversation uiConversaction, Conversation.ConversationNotificationStatus notificationStatus, RelativeLayout parentLayout) {
        // Decides whether a row belongs to the selected filter tab; returns true when the row is
        // hidden. UNREAD shows rows with unread messages that are not do-not-disturb, but a
        // do-not-disturb discussion whose last message is an @ still shows. PRIVATE shows ordinary
        // private chats and encrypted groups, neither in do-not-disturb. DISCUSSION shows plain
        // discussions, dropping do-not-disturb ones without an @. AT shows discussions whose last
        // message is an @. SYSTEM shows a_, s_, group_notice and |ding private chats that are not
        // do-not-disturb. NOTIFY shows only do-not-disturb rows. Visibility is changed only when
        // it differs from the current value.
        switch (showGroupListType) {
            case UNREAD_TYPE:
                if (uiConversaction.getUnReadMessageCount() <= 0 || (Conversation.ConversationNotificationStatus.DO_NOT_DISTURB == notificationStatus
                        && !(uiConversaction.getConversationType() == Conversation.ConversationType.DISCUSSION
                        && Conversation.ConversationNotificationStatus.DO_NOT_DISTURB == notificationStatus && uiConversaction.getMessageContent().isAtStyle()))) {
                    if (parentLayout.getVisibility() != View.GONE)
                        parentLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    if (parentLayout.getVisibility() != View.VISIBLE)
                        parentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case PRIVATE_USER_TYPE:
                if (uiConversaction.getConversationType() == Conversation.ConversationType.PRIVATE
                        && !uiConversaction.getConversationTargetId().startsWith("a_")
                        && !uiConversaction.getConversationTargetId().startsWith("group_notice")
                        && !uiConversaction.getConversationTargetId().startsWith("s_")
                        && !uiConversaction.getConversationTargetId().endsWith("|ding")
                        && Conversation.ConversationNotificationStatus.DO_NOT_DISTURB != notificationStatus) {
                    if (parentLayout.getVisibility() != View.VISIBLE)
                        parentLayout.setVisibility(View.VISIBLE);
                } else if (uiConversaction.getConversationType() == Conversation.ConversationType.DISCUSSION
                        && StringUtil.isNotEmpty(uiConversaction.getSecretGroupTargetId()) && Conversation.ConversationNotificationStatus.DO_NOT_DISTURB != notificationStatus) {
                    if (parentLayout.getVisibility() != View.VISIBLE)
                        parentLayout.setVisibility(View.VISIBLE);
                } else {
                    if (parentLayout.getVisibility() != View.GONE)
                        parentLayout.setVisibility(View.GONE);
                    return true;
                }
                break;
            case DISCUSSION_USER_TYPE:
                if (uiConversaction.getConversationType() != Conversation.ConversationType.DISCUSSION
                        || (uiConversaction.getConversationType() == Conversation.ConversationType.DISCUSSION
                        && Conversation.ConversationNotificationStatus.DO_NOT_DISTURB == notificationStatus
                        && !uiConversaction.getMessageContent().isAtStyle())) {
                    if (parentLayout.getVisibility() != View.GONE)
                        parentLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    if (parentLayout.getVisibility() != View.VISIBLE)
                        parentLayout.setVisibility(View.VISIBLE);
                }
                // Encrypted groups, which have a secret group id, are listed under the private
                // tab, so they are hidden here even though they passed the discussion check.
                if (StringUtil.isNotEmpty(uiConversaction.getSecretGroupTargetId())) {
                    if (parentLayout.getVisibility() != View.GONE) {
                        parentLayout.setVisibility(View.GONE);
                    }
                    return true;
                } else {
                    if (parentLayout.getVisibility() != View.VISIBLE)
                        parentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case AT_USER_TYPE:
                if (uiConversaction.getConversationType() != Conversation.ConversationType.DISCUSSION || uiConversaction.getMessageContent() == null || !uiConversaction.getMessageContent().isAtStyle()) {
                    if (parentLayout.getVisibility() != View.GONE)
                        parentLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    if (parentLayout.getVisibility() != View.VISIBLE)
                        parentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case SYSTEM_USER_TYPE:
                if (!(Conversation.ConversationType.PRIVATE == uiConversaction.getConversationType()) ||
                        !(uiConversaction.getConversationTargetId().startsWith("a_") || uiConversaction.getConversationTargetId().startsWith("group_notice") ||
                                uiConversaction.getConversationTargetId().startsWith("s_") || uiConversaction.getConversationTargetId().endsWith("|ding"))
                        || Conversation.ConversationNotificationStatus.DO_NOT_DISTURB == notificationStatus) {
                    if (parentLayout.getVisibility() != View.GONE)
                        parentLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    if (parentLayout.getVisibility() != View.VISIBLE)
                        parentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case NOTIFY_TYPE:
                if (!(notificationStatus != null && Conversation.ConversationNotificationStatus.DO_NOT_DISTURB == notificationStatus)) {
                    if (parentLayout.getVisibility() != View.GONE)
                        parentLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    if (parentLayout.getVisibility() != View.VISIBLE)
                        parentLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                if (parentLayout.getVisibility() != View.VISIBLE)
                    parentLayout.setVisibility(View.VISIBLE);
                break;
        }
        return false;
    }


    /**
     * 根据名字显示默认头像字
     *
     * @param tvName
     * @param nameStr
     */
    private void showDefaultIcon(RoundText tvName, String nameStr) {
        // Names longer than two characters show their last two, so "abcd" gives "cd". Shorter,
        // empty or null names are set as they are.
        if (StringUtil.isNotEmpty(nameStr) && nameStr.length() > 2) {
            tvName.setText(nameStr.substring(nameStr.length() - 2, nameStr.length()));
        } else {
            try {
                tvName.setText(nameStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 会话列表展示本地头像
     *
     * @param userPortrait
     * @param tvName
     * @param uiConversation
     */
    private void showLocalCustomIcon(AsyncImageView userPortrait, RoundText tvName, UIConversation uiConversation) {
        // For encrypted chats the lookup id is "secretId|ryudid". When a real portrait is found,
        // the model's icon and title are updated too, so the next bind takes the image path in
        // bindView.
        String targetId = uiConversation.getConversationTargetId();
        if ("1".equals(uiConversation.getEncrptyType())) {
            try {
                targetId = uiConversation.getSecretGroupTargetId() + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        UserInfo userInfo = null;
        try {
            userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String defaultColor = "#3396FB";
        if (userInfo != null) {
            tvName.setVisibility(View.VISIBLE);
            userPortrait.setVisibility(View.GONE);
            Uri portraituri = userInfo.getPortraitUri();
            if (portraituri != null && StringUtil.isNotEmpty(portraituri.toString()) && !"default_show_name".equals(portraituri.toString())
                    && !portraituri.toString().endsWith("media_id=")) {
                uiConversation.setIconUrl(portraituri);
                uiConversation.setUIConversationTitle(userInfo.getName());
                tvName.setVisibility(View.GONE);
                userPortrait.setVisibility(View.VISIBLE);
                userPortrait.setAvatar(portraituri.toString(), R.drawable.rc_default_portrait);
            } else {
                tvName.setVisibility(View.VISIBLE);
                userPortrait.setVisibility(View.GONE);
                String default_show_name = userInfo.default_show_name;
                String default_show_color = userInfo.default_show_color;
                // #3396FB is used when no color is stored.
                tvName.setBackgroundColor(StringUtil.isNotEmpty(default_show_color) ? default_show_color : defaultColor);
                if (StringUtil.isNotEmpty(default_show_name)) {
                    tvName.setText(userInfo.default_show_name);
                } else {
                    showDefaultIcon(tvName, uiConversation.getUIConversationTitle());
                }

            }

        } else {
            tvName.setVisibility(View.VISIBLE);
            userPortrait.setVisibility(View.GONE);
            tvName.setBackgroundColor(defaultColor);
            showDefaultIcon(tvName, uiConversation.getUIConversationTitle());
        }
    }

    @Override
    protected RecyclerView.ViewHolder viewHolder(View view) {
        return new RecycleHolder(view);
    }

    private boolean isShowGroupList = false;
    private boolean isCheckPushPhone;

    public boolean isShowNotifyGroup = false;

    public Map<Conversation.ShowGroupListType, String> groupListTypeStringMap = new ConcurrentHashMap<>();

    @Override
    protected View newView(Context context, int position, ViewGroup group) {

        View view = mInflater.inflate(R.layout.rc_item_conversation, null);
        // Set on view creation when config.msg_list_group is on. Once true it stays true for this
        // adapter.
        if (WeaverApplication.config != null && WeaverApplication.config.msg_list_group) {
            isShowGroupList = true;
        }
        return view;
    }

    /**
     * 处理头部点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        /**搜索聊天*/
        if (v.getId() == R.id.condition_text) {


            Intent searchIntent = new Intent(mContext, MessageSearchActivity.class);
            // NEW_TASK is needed because mContext may be a non-Activity context.
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(searchIntent);
        } else if (v.getId() == R.id.client_login_layout) {
            Intent mIntent = new Intent(mContext, ShowPCLoginMessageActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(mIntent);
        } else if (v.getId() == R.id.iv_unread || v.getId() == R.id.iv_private || v.getId() == R.id.iv_discussion || v.getId() == R.id.iv_at || v.getId() == R.id.iv_system || v.getId() == R.id.iv_notify) {
            // Tapping the tab that is already selected resets the filter to all. Any other tab
            // becomes the filter through setValue(view id), and every row is rebound so that
            // itemViewEnable runs again for each row.
            if (((MainActivity) mContext).SHOW_GROUP_LIST_TYPE.getValue() == v.getId()) {
                resetGroupListTypeView();
            } else {
                ((MainActivity) mContext).SHOW_GROUP_LIST_TYPE = Conversation.ShowGroupListType.setValue(v.getId());
                notifyItemRangeChanged(0, getItemCount());
                ((RadioGroup) ((RadioButton) v).getParent()).check(v.getId());
                MessageUtils.checkGrouplistTypeEmpty(false, false);
            }

        } else if (v.getId() == R.id.iv_delete) {
            resetGroupListTypeView();
        } else if (v.getId() == R.id.hw_push_layout) {

            final AlertDialog dialog = new AlertDialog(mContext).builder();
            dialog.setTitle(mContext.getString(R.string.tip));
            dialog.setMsg(LanguageUtil.getText(mContext, "app_push_content"));
            dialog.setPositiveButton(LanguageUtil.getText(mContext, "process_use"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit() writes synchronously, so the flag is already stored when row 0
                    // rebinds and hides the prompt.
                    WeaverApplication.mPref.edit().putBoolean("isHuaWeiPushInited2", true).commit();
                    WeaverUtil.initAppPush(mContext);
                    notifyItemChanged(0);
                }
            });
            dialog.setCancelable(true);
            dialog.setNegativeButton(LanguageUtil.getText(mContext, "app_cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.show();

        }

    }

    private void resetGroupListTypeView() {
        ((MainActivity) mContext).SHOW_GROUP_LIST_TYPE = Conversation.ShowGroupListType.DEFAULT_ALL_TYPE;
        notifyItemRangeChanged(0, getItemCount());
        MessageUtils.checkGrouplistTypeEmpty(true, false);
    }

    private OnPortraitItemClick mOnPortraitItemClick;

    public void setOnPortraitItemClick(OnPortraitItemClick portraitItemClick) {
        this.mOnPortraitItemClick = portraitItemClick;
    }

    public interface OnPortraitItemClick {

        void onPortraitItemClick(View view, UIConversation conversation);

        boolean onPortraitItemLongClick(View view, UIConversation conversation);

    }

    /**
     * Drag-to-clear for the unread badge. For a badge at screen (300, 500), 40 wide, with
     * TopBarHeight 100: radius 20, offX 320, offY 380. The original badge is hidden while the
     * circle is dragged.
     */
    private RoundNumber.ClickListener roundNumberClickener = new RoundNumber.ClickListener() {


        @Override
        public void onDown(RoundNumber view1) {
            try {
                int[] topCoords = new int[2];
                view1.getLocationOnScreen(topCoords);
                int radius = view1.getWidth() / 2;
                int offX = topCoords[0] + radius;
                int offY = topCoords[1] - Constants.TopBarHeight - radius;
                RongContext.getInstance().getCircle().down(radius, offX, offY, view1.getMessage());
                RongContext.getInstance().getCircle().setVisibility(View.VISIBLE);
                view1.setVisibility(View.INVISIBLE);
                RongContext.getInstance().getCircle().setOrginView(view1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMove(float offx, float offy) {
            try {
                RongContext.getInstance().getCircle().move(offx, offy);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onUp(String Id, int type) {
            try {
                RongContext.getInstance().getCircle().setSingle(true);
                RongContext.getInstance().getCircle().setTargetId(Id);
                RongContext.getInstance().getCircle().setType(type);
                RongContext.getInstance().getCircle().up();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    };

    private void setBounds(int drawableResource, RadioButton radioButton) {
        try {
            Drawable unReadDrawable = mContext.getResources().getDrawable(drawableResource);
            // Bounds must be set before setCompoundDrawables, otherwise the drawable has no size.
            unReadDrawable.setBounds(0, 0, SizeUtils.dp2px(20), SizeUtils.dp2px(20));
            radioButton.setCompoundDrawables(null, unReadDrawable, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
