package weaver.fw.com.librarydemo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.fragment.app.FragmentActivity;

import com.ecology.view.task.Callback;
import com.google.gson.Gson;
import com.luck.picture.lib.permissions.RxPermissions;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.message.ConversationOperationMessage;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.ImageMessage;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.bean.BiDaInfo;
import com.zalmevel.platform.bean.Phase;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.sqlite.TableFiledName;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.XmppConnection;

import io.reactivex.functions.Consumer;
import io.rong.imlib.NativeClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import weaver.fw.com.ConversationMemberSelectActivity;
import weaver.fw.com.DingDetailActivity;
import weaver.fw.com.SelectHrmActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;

/**
 * The messaging helpers of the program: reading the server's JSON replies, the ids of users
 * and conversations ("userId|uid" targets), drafts, read states and small caches.
 */
public class MessageUtils {
    /** Asks getXmppTargetType for every kind of message. */
    public static final String GET_ALL_MESSAGE = "all";
    /** Request code of the file picker of the conversation screen. */
    public static final int REQUEST_CODE_FILE = 0x1201;

    /** The most members a group may have; adding stops there. */
    public static final int GROUP_MEMBER_LIMIT = 500;

    private static final String CACHE_PREF = "message_utils_cache";

    /** The answer of a request for messages: the messages and the server's note (such as its next stamp). */
    public interface SyncResult<T> {
        void onSuccess(T data, String info);

        void onFailure(int errorCode);
    }

    /**
     * The kind of a conversation from its target: "userId|uid" is a private chat, "a_..." (an
     * app) and "group_notice|..." are system conversations, anything else is a group.
     */
    public static Conversation.ConversationType getConversationTypeById(String targetId) {
        if (targetId == null) {
            return Conversation.ConversationType.NONE;
        }
        if (targetId.startsWith("a_") || targetId.startsWith("group_notice|")) {
            return Conversation.ConversationType.SYSTEM;
        }
        if (targetId.contains("|")) {
            return Conversation.ConversationType.PRIVATE;
        }
        return Conversation.ConversationType.DISCUSSION;
    }

    /** The message type of the messaging server for a conversation kind: chat, groupchat or headline. */
    public static String getXmppTargetType(Conversation.ConversationType type, String targetId, String which) {
        if (type == Conversation.ConversationType.PRIVATE) {
            return "chat";
        }
        if (type == Conversation.ConversationType.SYSTEM) {
            return "headline";
        }
        return "groupchat";
    }

    /** The id the server gave a message (its uuid); "" for none. */
    public static String getMessageUdid(MessageContent content) {
        return content == null || content.getUuid() == null ? "" : content.getUuid();
    }

    /** The id the server gave a text message (its uuid); "" for none. */
    public static String getTextMessageMsgId(com.talrilia.message.TextMessage message) {
        return message == null || message.getUuid() == null ? "" : message.getUuid();
    }

    /** A value of the JSON extra that a message carries ("" when it has none); every kind of message has getExtra. */
    public static String getExtraDataByKey(MessageContent content, String key) {
        if (content == null) {
            return "";
        }
        try {
            Object extra = content.getClass().getMethod("getExtra").invoke(content);
            if (extra == null || TextUtils.isEmpty(extra.toString())) {
                return "";
            }
            return getDataFromJson(new JSONObject(extra.toString()), key);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getExtraDataBykey(com.talrilia.message.ExtensionMessage content, String key) {
        return getExtraDataByKey(content, key);
    }

    /** How many more members a group may take. */
    public static int getAddGroupMemberLimit(Discussion discussion) {
        int members = discussion == null || discussion.getMemberIdList() == null ? 0 : discussion.getMemberIdList().size();
        return Math.max(0, GROUP_MEMBER_LIMIT - members);
    }

    /** Marks a conversation's messages read; the kit tells the screens (ConversationUnreadEvent). */
    public static void sendClearUnreadMessage(String targetId) {
        RongIM.getInstance().clearMessagesUnreadStatus(getConversationTypeById(targetId), targetId);
    }

    /** Puts the logged-in user into the selection of people, so that a new group has them and they can't be taken out. */
    public static void addCurrentUser2HrmManager() {
        if (WeaverApplication.config == null || WeaverApplication.config.contacts == null) {
            return;
        }
        PersonNode me = new PersonNode();
        me.id = WeaverApplication.config.contacts.userId;
        me.name = WeaverApplication.config.contacts.userName;
        me.userId = me.id;
        me.isLeaf = true;
        me.isChecked = true;
        me.forbidCancle = true;
        HrmManager.getManager().add(me.id, me);
    }

    /** A user's name from the kit's cache or store; the id itself when none is known. */
    public static String getUserNameByCahceAndDB(String userId) {
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(userId);
        if (info == null) {
            info = RongUserInfoManager.getInstance().getUserInfo(getUseridFormTarget(userId));
        }
        return info == null || TextUtils.isEmpty(info.getName()) ? getUseridFormTarget(userId) : info.getName();
    }

    /** A user's name from the kit's cache only; "" when it has none. */
    public static String getUserNameFromRongUserInfoCache(String userId) {
        UserInfo info = RongUserInfoManager.getInstance().getUserInfoByCache(userId);
        return info == null || info.getName() == null ? "" : info.getName();
    }

    /** A message with a title and an OK button. */
    public static void showDialog(Activity activity, String message, String title) {
        new android.app.AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Opens the screen that makes a group of the people selected (weaver.fw.com.CreateDiscussionActivity). */
    public static void createDiscussionOrPluginActivity(Activity activity, String server) {
        android.content.Intent intent = new android.content.Intent()
                .setClassName(activity, "weaver.fw.com.CreateDiscussionActivity");
        intent.setData(android.net.Uri.parse("weaver://creatediscussion?server=" + android.net.Uri.encode(String.valueOf(server))));
        activity.startActivity(intent);
    }

    /** Opens the person card of a user (weaver.fw.com.PersonCardActivity). */
    public static void openAppPersonCard(Context context, String userId) {
        android.content.Intent intent = new android.content.Intent().setClassName(context, "weaver.fw.com.PersonCardActivity");
        intent.putExtra("server", WeaverApplication.application.getServerAddress());
        intent.putExtra("baseUserId", getUseridFormTarget(userId));
        if (!(context instanceof Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    private static final String DRAFT_PREFIX = "draft_";
    private static final String READ_PREFIX = "read_";
    private static final String MMKV_PREFIX = "kv_";
    private static final String GROUP_ICON_PREFIX = "group_icon_";

    /** The text of a key; "" when the object or the key is missing. */
    public static String getDataFromJson(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static String getString(JSONObject json, String key) {
        return getDataFromJson(json, key);
    }

    /** The array of a key; null when it is missing or no array. */
    public static JSONArray getArrDataFromJson(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        return json.optJSONArray(key);
    }

    /** The object of a key; null when it is missing or no object. */
    public static JSONObject getJSONFromJson(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        return json.optJSONObject(key);
    }

    public static List<String> getArrayToList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** The user id of a conversation target or sender id ("userId|uid" gives userId). */
    public static String getUseridFormTarget(String targetId) {
        if (targetId == null) {
            return "";
        }
        int index = targetId.indexOf('|');
        return index >= 0 ? targetId.substring(0, index) : targetId;
    }

    public static String getRealUserId(String senderUserId) {
        return getUseridFormTarget(senderUserId);
    }

    /** The logged-in user's id, without the "|uid" part. */
    public static String getCurrentUserIdNotContainsUid() {
        if (WeaverApplication.config != null && WeaverApplication.config.contacts != null
                && !TextUtils.isEmpty(WeaverApplication.config.contacts.userId)) {
            return getUseridFormTarget(WeaverApplication.config.contacts.userId);
        }
        if (WeaverApplication.application != null) {
            return getUseridFormTarget(WeaverApplication.application.getBaseUserId());
        }
        return "";
    }

    public static boolean isCurrentUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        return getUseridFormTarget(userId).equals(getCurrentUserIdNotContainsUid());
    }

    /** Whether the logged-in user is among the managers of a group. */
    public static boolean isManagerUser(List<String> admins) {
        if (admins == null) {
            return false;
        }
        for (String admin : admins) {
            if (isCurrentUser(admin)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the logged-in user is among the members. */
    public static boolean isGroupMember(List<String> members) {
        return isManagerUser(members);
    }

    /** The address of the program's server (with "/emp"). */
    public static String getAppServer() {
        return WeaverApplication.application.getServerAddress();
    }

    /** A size in bytes as B, KB, MB or GB. */
    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        }
        return df.format((double) size / 1073741824) + "GB";
    }

    /** Year, month, day, hour, minute and second of a "yyyy-MM-dd HH:mm:ss" date. */
    public static int[] getDateArr(String date) {
        int[] arr = new int[6];
        if (TextUtils.isEmpty(date)) {
            return arr;
        }
        String[] parts = date.trim().split("[-: ]+");
        for (int i = 0; i < parts.length && i < arr.length; i++) {
            try {
                arr[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                arr[i] = 0;
            }
        }
        return arr;
    }

    /** A time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String getformatData(String millis) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
        } catch (Exception e) {
            return millis;
        }
    }

    /** The emoji of a code point, the icon of a work status that has none of its own. */
    public static String getDefaultWorkStatusEmoji(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /** Whether a name is written in Latin letters (and spaces, dots, dashes) only. */
    public static boolean checkEnglishName(String name) {
        return name != null && name.matches("[a-zA-Z .·\\-]+");
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /** The text with every occurrence of the keyword in the given colour. */
    public static CharSequence matcherSearchTitle(int color, String text, String keyword) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return span;
        }
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = keyword.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKey, start + keyword.length());
        }
        return span;
    }

    /** The line under a user in search results: the top company and department, else sub / dept / position. */
    public static String getUserItemSubTitleInSearch(String sub, String deptName, String position, String topLevelSubAndDept) {
        if (!TextUtils.isEmpty(topLevelSubAndDept)) {
            return topLevelSubAndDept;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{sub, deptName, position}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(" / ");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** The company and department of a user's JSON, "company / department". */
    public static String getTopLevelSubAndDept(JSONObject json) {
        String sub = getDataFromJson(json, "sub");
        String dept = getDataFromJson(json, "dept_name");
        if (TextUtils.isEmpty(dept)) {
            JSONArray deptArray = getArrDataFromJson(json, "dept");
            if (deptArray != null && deptArray.length() > 0) {
                dept = deptArray.optString(deptArray.length() - 1);
            }
        }
        if (TextUtils.isEmpty(sub)) {
            return dept;
        }
        if (TextUtils.isEmpty(dept)) {
            return sub;
        }
        return sub + " / " + dept;
    }

    /** Whether the server's answer about a user allows the action (no black-list entry). */
    public static boolean isUserRight(JSONObject json) {
        JSONArray blackList = getArrDataFromJson(json, "blacklist");
        return blackList == null || blackList.length() == 0;
    }

    /** The server's message about the black-listed users of an answer. */
    public static String getUserBlackInfo(JSONObject json) {
        String errmsg = getDataFromJson(json, "errmsg");
        if (!TextUtils.isEmpty(errmsg)) {
            return errmsg;
        }
        JSONArray blackList = getArrDataFromJson(json, "blacklist");
        return blackList == null ? "" : blackList.toString();
    }

    /** The id under which a vote's state is kept: the sender and the vote. */
    public static String getVoteMessageId(String sendId, String voteId) {
        return getUseridFormTarget(sendId) + "_" + voteId;
    }

    /** Writes base64 data to a file; false when it can't. */
    public static boolean base64ToFile(String base64Data, String path) {
        FileOutputStream out = null;
        try {
            byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static SharedPreferences cache() {
        return WeaverApplication.application.getSharedPreferences(CACHE_PREF, Context.MODE_PRIVATE);
    }

    /** A small value kept by key between runs. */
    public static void setMMKV_data(String key, String value) {
        cache().edit().putString(MMKV_PREFIX + key, value).apply();
    }

    public static String getMMKV_value(String key) {
        return cache().getString(MMKV_PREFIX + key, "");
    }

    public static void clearMMKVData() {
        SharedPreferences.Editor editor = cache().edit();
        for (String key : cache().getAll().keySet()) {
            if (key.startsWith(MMKV_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** Asks for the storage permissions and tells the callback whether they were granted. */
    public static void getFilePermissionsMethodCommon(Activity activity, final Callback<Boolean> callback) {
        if (!(activity instanceof FragmentActivity)) {
            callback.onCallback(activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            return;
        }
        getFilePermissionsMethod((FragmentActivity) activity, callback);
    }

    public static void getFilePermissionsMethod(FragmentActivity activity, final Callback<Boolean> callback) {
        new RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        callback.onCallback(granted);
                    }
                });
    }

    /** Keeps the media id of a group's icon, as the group's data last gave it. */
    public static void insertOrUpdateGroupIconFileData(String mediaId, String targetId) {
        cache().edit().putString(GROUP_ICON_PREFIX + targetId, mediaId).apply();
    }

    /** The media id of a group's icon; "" when none is known. */
    public static String getGroupIconFromFileData(String targetId) {
        return cache().getString(GROUP_ICON_PREFIX + targetId, "");
    }

    /** The unsent text of a conversation. */
    public static String getConversationDraft(String targetId) {
        return cache().getString(DRAFT_PREFIX + targetId, "");
    }

    public static void setConversationDraft(String targetId, String draft) {
        cache().edit().putString(DRAFT_PREFIX + targetId, draft).apply();
    }

    public static void removeConversationDraft(String targetId) {
        cache().edit().remove(DRAFT_PREFIX + targetId).apply();
    }

    /** Who has read a message (user id to state), as last fetched. */
    public static Map<String, String> getMessageReadData(String msgId) {
        Map<String, String> map = new HashMap<String, String>();
        String json = cache().getString(READ_PREFIX + msgId, "");
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void setMessageReadData(String msgId, Map<String, String> data) {
        cache().edit().putString(READ_PREFIX + msgId, new JSONObject(data).toString()).apply();
    }

    // ---- the messaging server's requests ---------------------------------------------------------

    /** How long a blocking request waits for the messaging server's answer. */
    private static final long SERVER_WAIT_SECONDS = 30;
    private static final String SENSITIVE_WORDS_KEY = "sensitive_words";
    private static final String RECEIVER_IDS = "msg_reciver_ids";
    /** The choices of how much history a new group member sees: the last 10 to 100, or all ("-1"); the first is a count, shown as such when seeing is turned on. */
    private static final String[] SEE_HISTORY_COUNTS = {"10", "20", "50", "100", "-1"};

    /** Ids of received messages whose read receipt was sent in this run. */
    private static final java.util.Set<String> sentReceipts = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    /** The read-state label waiting for each message id's answer. */
    private static final Map<TextView, String> readStatusViews = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<TextView, String>());
    /** When the read count of each sent message was last asked for; it is asked again after READ_STATUS_INTERVAL. */
    private static final Map<String, Long> readStatusAsked = new java.util.concurrent.ConcurrentHashMap<String, Long>();
    private static final long READ_STATUS_INTERVAL = 10000;
    private static volatile boolean sensitiveWordsRequested;
    private static long lastToastTime;
    private static String lastToastText;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The logged-in user as the messaging server knows them ("userId|device id"). */
    public static String getUseridByMessageUserid() {
        String current = RongIMClient.getInstance().getCurrentUserId();
        if (!TextUtils.isEmpty(current)) {
            return current;
        }
        return getCurrentUserIdNotContainsUid() + "|" + RongContext.getRyudid();
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static <T> void deliverError(final RongIMClient.ResultCallback<T> callback) {
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(RongIMClient.ErrorCode.UNKNOWN);
                }
            });
        }
    }

    /** A callback of XmppClient that hands the answer to a ResultCallback on the main thread. */
    private static OnMessageSendStatueCallBack toResultCallback(final RongIMClient.ResultCallback<Object> callback) {
        return new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, final Object data) {
                if (callback != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String messageId, Object data) {
                deliverError(callback);
            }
        };
    }

    /** Messages that the server's page of messages holds, read back into the program's messages. */
    private static List<Message> parseServerMessages(JSONObject json) {
        List<Message> messages = new ArrayList<Message>();
        JSONArray array = getArrDataFromJson(json, "messages");
        if (array == null) {
            return messages;
        }
        String me = getCurrentUserIdNotContainsUid();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                String objectName = getDataFromJson(item, "objectName");
                String sender = getDataFromJson(item, "senderUserId");
                String target = getDataFromJson(item, "targetId");
                String type = getDataFromJson(item, "conversationType");
                Conversation.ConversationType conversationType = "DISCUSSION".equalsIgnoreCase(type)
                        ? Conversation.ConversationType.DISCUSSION : Conversation.ConversationType.PRIVATE;
                if (conversationType == Conversation.ConversationType.PRIVATE && getUseridFormTarget(target).equals(me)) {
                    target = sender;
                }
                // The program names users "userId|ryudid"; the server may give the bare id.
                String ryudid = RongContext.getRyudid();
                if (!TextUtils.isEmpty(ryudid) && !TextUtils.isEmpty(sender) && !sender.contains("|")) {
                    sender = sender + "|" + ryudid;
                }
                if (conversationType == Conversation.ConversationType.PRIVATE && !TextUtils.isEmpty(ryudid) && !target.contains("|")) {
                    target = target + "|" + ryudid;
                }
                Message message = Message.obtain(target, conversationType, null);
                // "content" is the message's body as it was sent: its JSON, which the kit reads.
                String content = getDataFromJson(item, "content");
                MessageContent messageContent = NativeClient.getNativeInstance().renderMessageContent(objectName, content.getBytes("UTF-8"), message);
                String messageId = getDataFromJson(item, "messageId");
                if (messageContent != null && TextUtils.isEmpty(messageContent.getUuid())) {
                    messageContent.setUuid(messageId);
                }
                message.setContent(messageContent);
                message.setObjectName(objectName);
                message.setUId(messageId);
                message.setSenderUserId(sender);
                // the kit's search rows show the message's text from its extra
                message.setExtra(content.startsWith("{") ? getDataFromJson(new JSONObject(content), "content") : content);
                message.setSentTime(item.optLong("sentTime"));
                message.setSentStatus(Message.SentStatus.SENT);
                message.setMessageDirection(getUseridFormTarget(sender).equals(me)
                        ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
                messages.add(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    private static OnMessageSendStatueCallBack toSyncResult(final SyncResult<List<Message>> callback) {
        return new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, Object data) {
                JSONObject json = data instanceof JSONObject ? (JSONObject) data : null;
                if (callback != null) {
                    callback.onSuccess(parseServerMessages(json), getDataFromJson(json, "total"));
                }
            }

            @Override
            public void onFailed(String messageId, Object data) {
                if (callback != null) {
                    callback.onFailure(RongIMClient.ErrorCode.RC_CONN_SERVER_UNAVAILABLE.getValue());
                }
            }
        };
    }

    /** A page of a conversation's messages of one kind (objectName) older than the stamp. */
    public static void getMessageDataFromServer(String ryudid, String targetId, String xmppTargetType, String chatId, long stamp,
                                                String messageType, int pageSize, int pageNumber, SyncResult<List<Message>> callback) {
        XmppClient.getInstance().getMessagesByObjectName(TextUtils.isEmpty(chatId) ? targetId : chatId, "", xmppTargetType,
                stamp, pageSize, pageNumber, messageType, toSyncResult(callback));
    }

    /** A page of a conversation's messages that contain the keyword, older than the time. */
    public static void getMessagesForConversationSetSearch(Conversation.ConversationType conversationType, String targetId, String key,
                                                           String ryudid, String loginUserId, String conversationTitleId, long time,
                                                           String userId, int pageSize, int pageNumber, SyncResult<List<Message>> callback) {
        XmppClient.getInstance().getSearchHistoryMessage(userId, targetId, key, ryudid, time, pageSize, pageNumber, toSyncResult(callback));
    }

    /** Messages of all conversations that contain the keyword, a page at a time; the answer is the server's JSON. */
    public static void getMessageContainsData(String key, String userId, int pageSize, int pageNumber, RongIMClient.ResultCallback<Object> callback) {
        XmppClient.getInstance().getSearchMessageContains(userId, key, pageNumber, pageSize, toResultCallback(callback));
    }

    /** Groups whose name contains the keyword ("allGroups", "totalCount"), a page at a time. */
    public static void getGroupTitleContainsData(String key, int pageSize, int pageNumber, RongIMClient.ResultCallback<Object> callback) {
        XmppClient.getInstance().getGroupsDataContainsFromServer(getUseridByMessageUserid(), pageNumber, pageSize, key, "", "", 0, 0,
                toResultCallback(callback));
    }

    /**
     * Groups found by the detailed search: the keyword, the creator's name, the group type and the
     * time span of creation (0 for none); the group flag travels with the type ("type,flag").
     */
    public static void getGroupsContainsData(String key, int pageSize, int pageNumber, String createName, String groupType, String groupFlag,
                                             long start, long end, RongIMClient.ResultCallback<Object> callback) {
        String type = groupType == null ? "" : groupType;
        if (!TextUtils.isEmpty(groupFlag)) {
            type = type + "," + groupFlag;
        }
        XmppClient.getInstance().getGroupsDataContainsFromServer(getUseridByMessageUserid(), pageNumber, pageSize, key,
                createName == null ? "" : createName, type, start, end, toResultCallback(callback));
    }

    /** The sent message's read and unread users, by message id ({"id": {"read": [...], "unread": [...]}}); waits for the answer. */
    public static JSONObject getMessageReadInfoCount(final List<String> msgIds) {
        final JSONObject result = new JSONObject();
        if (msgIds == null || msgIds.isEmpty()) {
            return result;
        }
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        XmppClient.getInstance().getMessageUnreadInfoData(msgIds, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, Object data) {
                try {
                    JSONObject json = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
                    for (String id : msgIds) {
                        JSONObject one = json.optJSONObject(id);
                        if (one == null && json.has("readUsers")) {
                            one = new JSONObject();
                            one.put("read", json.optJSONArray("readUsers"));
                            one.put("unread", json.optJSONArray("unReadUsers"));
                        }
                        if (one != null) {
                            result.put(id, one);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                latch.countDown();
            }

            @Override
            public void onFailed(String messageId, Object data) {
                latch.countDown();
            }
        });
        try {
            latch.await(SERVER_WAIT_SECONDS, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** Asks for the read counts of sent messages and keeps each one's state ("1" read, "0" unread) under its id. */
    public static void getConversationLastMessageReadStatus(List<String> msgIds, final RongIMClient.ResultCallback<Object> callback) {
        final OnMessageSendStatueCallBack deliver = toResultCallback(callback);
        XmppClient.getInstance().getMessageReadCountFromOpenfire(new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, Object data) {
                keepReadCounts(data instanceof JSONObject ? (JSONObject) data : null);
                deliver.onScuccess(messageId, data);
            }

            @Override
            public void onFailed(String messageId, Object data) {
                deliver.onFailed(messageId, data);
            }
        }, msgIds);
    }

    /** Keeps the read counts of an answer ({"list": [{messageId, readCount, unReadCount}]}); a message read by all is "1". */
    private static void keepReadCounts(JSONObject json) {
        JSONArray list = getArrDataFromJson(json, "list");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            String id = getDataFromJson(item, "messageId");
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            int read = item.optInt("readCount");
            int unread = item.optInt("unReadCount");
            setMMKV_data(id, read > 0 && unread == 0 ? "1" : "0");
            Map<String, String> data = getMessageReadData(id);
            data.put("read_count", String.valueOf(read));
            data.put("unread_count", String.valueOf(unread));
            setMessageReadData(id, data);
        }
    }

    /** The read state of a sent message: the label shows it at once from what is kept, then asks the server. */
    public static void setSendMsgReadStatus(final Context context, final TextView textView, final String uuid, final UIMessage message,
                                            String extra, MessageContent content) {
        if (textView == null || TextUtils.isEmpty(uuid) || message == null) {
            return;
        }
        final boolean group = message.getConversationType() == Conversation.ConversationType.DISCUSSION;
        if (group && RongContext.getInstance() != null
                && Boolean.TRUE.equals(RongContext.getInstance().getCacheDisableGroupMsgRead().get(message.getTargetId()))) {
            textView.setVisibility(android.view.View.GONE);
            return;
        }
        readStatusViews.put(textView, uuid);
        showReadStatus(context, textView, uuid, group);
        Long asked = readStatusAsked.get(uuid);
        long now = System.currentTimeMillis();
        if ("1".equals(getMMKV_value(uuid)) || (asked != null && now - asked < READ_STATUS_INTERVAL)) {
            return;
        }
        readStatusAsked.put(uuid, now);
        List<String> ids = new ArrayList<String>();
        ids.add(uuid);
        getConversationLastMessageReadStatus(ids, new RongIMClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (uuid.equals(readStatusViews.get(textView))) {
                    showReadStatus(context, textView, uuid, group);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /** The read state of a sent text message, which may carry @ mentions. */
    public static void setSendMsgReadStatusForAtTag(Context context, TextView textView, String uuid, UIMessage message, TextView messageView) {
        setSendMsgReadStatus(context, textView, uuid, message, message == null ? null : message.getExtra(),
                message == null ? null : message.getContent());
    }

    private static void showReadStatus(Context context, TextView textView, String uuid, boolean group) {
        String state = getMMKV_value(uuid);
        Map<String, String> counts = getMessageReadData(uuid);
        String text;
        boolean read = "1".equals(state);
        if (!group) {
            text = read ? LanguageUtil.getText(context, "msg_has_read", "已读") : LanguageUtil.getText(context, "doc_unread", "未读");
        } else if (read) {
            text = LanguageUtil.getText(context, "msg_all_read", "全部已读");
        } else if (!TextUtils.isEmpty(counts.get("unread_count"))) {
            text = counts.get("unread_count") + LanguageUtil.getText(context, "person_unread", "人未读");
        } else {
            text = LanguageUtil.getText(context, "doc_unread", "未读");
        }
        textView.setText(text);
        textView.setTextColor(read ? android.graphics.Color.parseColor("#999999") : android.graphics.Color.parseColor("#008CEE"));
    }

    /**
     * Tells the server that a received message is on screen (read): the receipt goes once per
     * message to the sender's or group's confirm address.
     */
    public static void checkReciveMsgReadStatus(String uuid, UIMessage message, MessageContent content) {
        if (TextUtils.isEmpty(uuid) || message == null || !sentReceipts.add(uuid)) {
            return;
        }
        String address;
        if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
            address = message.getTargetId() + "@group." + XmppConnection.SERVER_DOMAIN;
        } else {
            String sender = TextUtils.isEmpty(message.getSenderUserId()) ? message.getTargetId() : message.getSenderUserId();
            address = sender + "@" + XmppConnection.SERVER_DOMAIN;
        }
        if (!XmppConnection.isConnected()) {
            sentReceipts.remove(uuid);
            return;
        }
        XmppClient.getInstance().sendSureMessage(address, uuid);
    }

    /** Keeps who a sent message went to, for its read details. */
    public static void setSaveData(Context context, String msgUUId, String targetId, String receiverIds) {
        if (TextUtils.isEmpty(msgUUId)) {
            return;
        }
        Map<String, String> data = getMessageReadData(msgUUId);
        data.put(RECEIVER_IDS, receiverIds == null ? "" : receiverIds);
        data.put("targetId", targetId == null ? "" : targetId);
        setMessageReadData(msgUUId, data);
    }

    /**
     * The JSON extra of a message being sent: its id, its receivers and, for a message that can
     * mention people (withMentions), the mentioned user ids; pushType when given; the bubble
     * colour the user picked (ConversationSetActivity's picker), when one is picked.
     */
    public static String setJsonStr(String targetId, String msgId, String atUserIds, String receiverIds, boolean withMentions, String pushType) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg_id", msgId);
            json.put("receiverids", receiverIds == null ? "" : receiverIds);
            String bubblecolor = com.zalmevel.platform.util.ActivityUtil.getPickColorFromCache();
            if (!TextUtils.isEmpty(bubblecolor)) {
                json.put("bubblecolor", bubblecolor);
            }
            if (withMentions && !TextUtils.isEmpty(atUserIds)) {
                json.put("msg_at_userid", atUserIds);
            }
            if (!TextUtils.isEmpty(pushType)) {
                json.put("pushType", pushType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Whether a text message is the reply to a Ding (its extra carries the Ding's "ding_info"). */
    public static boolean isDingReplayMessage(com.talrilia.message.TextMessage message) {
        if (message == null || TextUtils.isEmpty(message.getExtra())) {
            return false;
        }
        try {
            JSONObject ding = new JSONObject(message.getExtra()).optJSONObject("ding_info");
            return ding != null && ding.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Marks a Ding confirmed by the logged-in user; the server's answer goes to the callback. */
    public static void setDingSureMethod(String dingId, RongIMClient.ResultCallback<Object> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "confirm");
        params.put("dingId", dingId);
        XmppClient.getInstance().getMessageNewReadCountFromOpenFire(toResultCallback(callback), params, IQ.Type.SET);
    }

    /** Opens the details of the Ding that a message's tip names. */
    public static void clickBiDaTipMethod(final Context context, String dingId) {
        if (TextUtils.isEmpty(dingId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "getDingConfirmDetail");
        params.put("dingId", dingId);
        XmppClient.getInstance().getMessageNewReadCountFromOpenFire(toResultCallback(new RongIMClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                BiDaInfo info = o == null ? null : new Gson().fromJson(o.toString(), BiDaInfo.class);
                if (info == null || !"1".equals(info.getSuccess())) {
                    Toast.makeText(context, LanguageUtil.getText(context, "open_fail", "open fail"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, DingDetailActivity.class);
                intent.putExtra("Replay_item", info);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(context, LanguageUtil.getText(context, "open_fail", "open fail"), Toast.LENGTH_SHORT).show();
            }
        }), params, IQ.Type.GET);
    }

    /** Colours the @ of the logged-in user (or of everyone) in a received text message that mentions them. */
    public static void setReciveMessageAtView(Context context, UIMessage message, TextView textView) {
        if (message == null || textView == null || textView.getText() == null) {
            return;
        }
        String atIds = getExtraDataByKey(message.getContent(), "msg_at_userid");
        if (TextUtils.isEmpty(atIds)) {
            return;
        }
        List<String> names = new ArrayList<String>();
        if (atIds.contains("msg_at_all")) {
            names.add("@所有人");
        }
        for (String id : atIds.split(",")) {
            if (isCurrentUser(id) && WeaverApplication.config != null && WeaverApplication.config.contacts != null
                    && !TextUtils.isEmpty(WeaverApplication.config.contacts.userName)) {
                names.add("@" + WeaverApplication.config.contacts.userName);
            }
        }
        if (names.isEmpty()) {
            return;
        }
        android.text.SpannableStringBuilder text = new android.text.SpannableStringBuilder(textView.getText());
        String plain = text.toString();
        for (String name : names) {
            int start = plain.indexOf(name);
            while (start >= 0) {
                text.setSpan(new ForegroundColorSpan(android.graphics.Color.parseColor("#008CEE")), start, start + name.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = plain.indexOf(name, start + name.length());
            }
        }
        textView.setText(text);
    }

    // ---- users, black list, search (the program's HTTP server) -----------------------------------

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** A user's data from the server (/api/baseuser/get); null when it can't be had. */
    public static JSONObject getUserDatafromServer(Context context, String userId) {
        try {
            return OkHttpHelper.getInstance(context).getAndGetJson(getAppServer() + "/api/baseuser/get?id=" + encode(getUseridFormTarget(userId)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The data of several users ("userlist", each with "send": whether they may be written to); null when it can't be had. */
    public static JSONObject getUsersfromServer(Context context, JSONArray userIds) {
        try {
            return OkHttpHelper.getInstance(context).postJsonAndGetJsonWithSinglgeOkhttpclient(getAppServer() + "/api/baseuser/list", userIds);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Whether a user has the logged-in user on their black list ("blacklist"); null when it can't be had. */
    public static JSONObject isUserInBlackList(Context context, String userId) {
        List<String> ids = new ArrayList<String>();
        ids.add(userId);
        return isUsersInBlackList(context, ids);
    }

    /** Which of the users have the logged-in user on their black list ("blacklist": [{"userid"}]); null when it can't be had. */
    public static JSONObject isUsersInBlackList(Context context, List<String> userIds) {
        StringBuilder ids = new StringBuilder();
        for (String id : userIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(getUseridFormTarget(id));
        }
        try {
            return OkHttpHelper.getInstance(context).getAndGetJson(getAppServer() + "/api/baseuser/blacklist?ids=" + encode(ids.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The ids of the people selected, without the logged-in user. */
    private static List<String> selectedUserIds() {
        List<String> ids = new ArrayList<String>();
        for (String id : HrmManager.getManager().getData().keySet()) {
            if (!isCurrentUser(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Before a group is made of the people selected: those who black-listed the user are taken
     * out; true when the group may still be made (someone is left).
     */
    public static void blackListUserForCreateGroup(Activity activity, final CommonRequestCallback<Boolean, Throwable> callback) {
        CommonRequest.getUsersIsInBlackList(activity, selectedUserIds(), false, new CommonRequestCallback<Boolean, Throwable>() {
            @Override
            public void onSuccess(Boolean allowed) {
                callback.onSuccess(Boolean.TRUE.equals(allowed) && !selectedUserIds().isEmpty());
            }

            @Override
            public void onFail(Throwable throwable) {
                callback.onFail(throwable);
            }
        });
    }

    /**
     * Before something is sent to the people selected: those who black-listed the user are taken
     * out. With onlyShowChange the answer is whether anyone was taken out.
     */
    public static void blackListUserForResendToPrivate(Activity activity, boolean onlyShowChange, CommonRequestCallback<Boolean, Throwable> callback) {
        CommonRequest.getUsersIsInBlackList(activity, selectedUserIds(), onlyShowChange, callback);
    }

    /** The server's search of people ("errcode", "keyword", "userlist"); null when it can't be had. */
    public static JSONObject getHrmResourceContainsData(Activity activity, String key) {
        try {
            return OkHttpHelper.getInstance(activity).getAndGetJson(getAppServer() + "/api/user/client/search?keyword=" + encode(key));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The search of the message search screens: people (searchUser) or apps (searchAgent) whose
     * name contains the keyword, at most limit of them; in forwarding (resend) only those who may
     * be written to.
     */
    public static JSONObject getHrmResourceContainsDataFoeSearch(Activity activity, String key, boolean resend, int limit,
                                                                 boolean searchAgent, boolean searchUser) {
        String url = getAppServer() + "/api/user/client/search?keyword=" + encode(key) + "&limit=" + limit
                + "&resend=" + (resend ? "1" : "0") + "&agent=" + (searchAgent ? "1" : "0") + "&user=" + (searchUser ? "1" : "0");
        try {
            return OkHttpHelper.getInstance(activity).getAndGetJson(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The extensions of the conversation screen's input, by company ("errcode", "version", "tenantlist"); null when it can't be had. */
    public static JSONObject getConversationExtendList(Activity activity) {
        try {
            return OkHttpHelper.getInstance(activity).getAndGetJson(getAppServer() + "/api/agent/client/link/extend?em_client_type=3");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The ready-made phrases of the message input; empty when there are none or they can't be had. */
    public static List<Phase> getPhaseData(Context context) {
        List<Phase> phases = new ArrayList<Phase>();
        try {
            JSONObject json = OkHttpHelper.getInstance(context).getAndGetJson(getAppServer() + "/api/msg/phrase/list");
            JSONArray list = getArrDataFromJson(json, "list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    phases.add(new Phase(getDataFromJson(item, "name"), getDataFromJson(item, "value")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phases;
    }

    /** The data of an app user (user type "2") that the conversation opens, as last synchronised; null when none is kept. */
    public static String getUserType2UrlData(Context context, String targetId) {
        Map<String, String> record = SQLTransaction.getInstance().queryUserTypeAndUrl(getUseridFormTarget(targetId));
        if (record == null || !"2".equals(record.get(TableFiledName.HrmAllUser.user_type))) {
            return null;
        }
        String data = record.get(TableFiledName.HrmAllUser.extra1);
        return TextUtils.isEmpty(data) ? null : data;
    }

    /** The unread count of an app's conversation, asked of the server and kept for the conversation. */
    public static void requestUrlByUnread(Context context, String agentId, String targetId, String corpId, RongIMClient.ResultCallback<Integer> callback) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        String url = getAppServer() + "/api/agent/client/link/count?corpid=" + encode(corpId) + "&agentid=" + encode(agentId) + "&em_client_type=3";
        try {
            JSONObject result = OkHttpHelper.getInstance(context).getAndGetJson(url);
            if (!"0".equals(getDataFromJson(result, "errcode"))) {
                if (callback != null) {
                    callback.onError(RongIMClient.ErrorCode.UNKNOWN);
                }
                return;
            }
            int unread = 0;
            try {
                unread = Integer.parseInt(getDataFromJson(result, "unread"));
            } catch (NumberFormatException e) {
                unread = 0;
            }
            MessageDatabaseManager.getInstance().updateConversationUnreadCount(targetId, String.valueOf(unread));
            RongContext.getInstance().putCacheUnreadCount(targetId, unread);
            RongContext.getInstance().getEventBus().post(new Event.refreshConversationUnreadEvent(targetId, Conversation.ConversationType.PRIVATE));
            RongContext.getInstance().getEventBus().post(new Event.refreshTotalUnreadEvent());
            if (callback != null) {
                callback.onSuccess(unread);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
            }
        }
    }

    /** The server asks to fresh an app conversation's count: the app's data names it, the count is asked again. */
    public static void operationFreshSystemChats(final String targetId) {
        String data = getUserType2UrlData(WeaverApplication.application, targetId);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            final String corpId = getDataFromJson(json, "tenant_corpid");
            final String agentId = getDataFromJson(json, "agentid");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestUrlByUnread(WeaverApplication.application, agentId, targetId, corpId, null);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The choices of how many earlier messages a new group member sees, the first one taken when seeing is turned on. */
    public static List<String> getSeeHistoryCount() {
        return new ArrayList<String>(java.util.Arrays.asList(SEE_HISTORY_COUNTS));
    }

    /** The user id of a secret chat's partner, from the receiver ids of its message. */
    public static String getSecretIdByReciverId(String receiverIds) {
        return getUseridFormTarget(receiverIds);
    }

    /** Forgets what MessageUtils keeps about the user's messages and contacts (read states, icons, drafts, kept values). */
    public static void clearUserInfoData() {
        if (WeaverApplication.application == null) {
            return;
        }
        cache().edit().clear().apply();
        sentReceipts.clear();
        readStatusViews.clear();
        readStatusAsked.clear();
        sensitiveWordsRequested = false;
    }

    // ---- sensitive words ------------------------------------------------------------------------

    /** The words that the server forbids in messages, as last fetched; the fetch runs once a run, in the background. */
    private static List<String> getSensitiveWords() {
        if (!sensitiveWordsRequested && WeaverApplication.application != null) {
            sensitiveWordsRequested = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = OkHttpHelper.getInstance(WeaverApplication.application).getAndGetJson(getAppServer() + "/api/msg/sensitive/list");
                        JSONArray words = getArrDataFromJson(json, "words");
                        if ("0".equals(getDataFromJson(json, "errcode")) && words != null) {
                            setMMKV_data(SENSITIVE_WORDS_KEY, words.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        try {
            String kept = getMMKV_value(SENSITIVE_WORDS_KEY);
            return TextUtils.isEmpty(kept) ? new ArrayList<String>() : getArrayToList(new JSONArray(kept));
        } catch (Exception e) {
            return new ArrayList<String>();
        }
    }

    /** The first forbidden word in the text; null when it has none. */
    private static String findSensitiveWord(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (String word : getSensitiveWords()) {
            if (!TextUtils.isEmpty(word) && text.contains(word)) {
                return word;
            }
        }
        return null;
    }

    private static void toastSensitive(final String word) {
        final Context context = WeaverApplication.application;
        if (context == null) {
            return;
        }
        final String text = LanguageUtil.getText(context, "msg_contains_sensitive", "消息包含敏感词：") + word;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (text.equals(lastToastText) && now - lastToastTime < 2000) {
                    return;
                }
                lastToastText = text;
                lastToastTime = now;
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Whether a message may be sent: false (with a toast) for a text that holds a forbidden word. */
    public static boolean dealSensitive(MessageContent content) {
        String text = null;
        if (content instanceof com.talrilia.message.TextMessage) {
            text = ((com.talrilia.message.TextMessage) content).getContent();
        }
        String word = findSensitiveWord(text);
        if (word != null) {
            toastSensitive(word);
            return false;
        }
        return true;
    }

    /** Whether the text holds a forbidden word; if so the user is told. */
    public static boolean containWordsAndToast(String text) {
        String word = findSensitiveWord(text);
        if (word != null) {
            toastSensitive(word);
            return true;
        }
        return false;
    }

    /** Whether the text typed holds a forbidden word (it then stays in the input); the user is told. */
    public static boolean isContainsSenAndToast(String text) {
        return containWordsAndToast(text);
    }

    // ---- groups, conversations, online states ---------------------------------------------------

    /** A group's icon changed: the new media id is kept for the group. */
    public static void freshIconCache(String groupId, String iconId) {
        if (TextUtils.isEmpty(groupId) || WeaverApplication.application == null) {
            return;
        }
        insertOrUpdateGroupIconFileData(iconId, groupId);
    }

    /** Whether talking in a group is forbidden (its "disable words" setting). */
    public static boolean isGroupAndDisableTalk(String targetId) {
        return RongContext.getInstance() != null && Boolean.TRUE.equals(RongContext.getInstance().getCacheGroupNoTalk().get(targetId));
    }

    /** A conversation's notification state as another device of the user set it: kept in the message store and the list's cache. */
    public static void updateDoNotDisturb(String targetId, Conversation.ConversationNotificationStatus status) {
        RongIMClient.getInstance().setConversationNotificationStatus(getConversationTypeById(targetId), targetId, status, null);
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().mNotificationCache.map.put(targetId, status);
        }
    }

    /** Tells the user's other devices of a change of a conversation (optype "delmsg" with the message id, ...). */
    public static void sendConversationOperation(String targetId, String opType, String opValue) {
        ConversationOperationMessage operation = new ConversationOperationMessage();
        try {
            JSONObject extra = new JSONObject();
            extra.put("targetid", targetId);
            extra.put("optype", opType);
            extra.put("opvalue", opValue);
            extra.put("lasttime", String.valueOf(System.currentTimeMillis()));
            operation.setExtra(extra.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        XmppClient.getInstance().sendSingleMessage(getUseridByMessageUserid(), operation, null);
    }

    /** Asks the server whether the users are online; the answer comes as a setUserOnlineStatusEvent. */
    public static void getUserOnlineStatus(List<String> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<String>();
        for (String id : userIds) {
            ids.add(getUseridFormTarget(id.startsWith("private_") ? id.substring("private_".length()) : id));
        }
        XmppClient.getInstance().getUserOnLineStatus(ids, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, Object data) {
                if (data instanceof JSONArray) {
                    initOnlineStatusData((JSONArray) data);
                }
            }

            @Override
            public void onFailed(String messageId, Object data) {
            }
        });
    }

    /**
     * Reads the server's online states ([{"onlineUsers": [...]}, {"offlineUsers": [...]}]; an entry
     * is a user id, or an object with the id and its state) and posts them as a sticky
     * setUserOnlineStatusEvent, user ids without the device part.
     */
    public static void initOnlineStatusData(JSONArray data) {
        if (data == null) {
            return;
        }
        List<String> userIds = new ArrayList<String>();
        List<Integer> states = new ArrayList<Integer>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject group = data.optJSONObject(i);
            if (group == null) {
                continue;
            }
            JSONArray online = group.optJSONArray("onlineUsers");
            JSONArray offline = group.optJSONArray("offlineUsers");
            readOnlineStates(online, Constants.onlineStatusType.MOBILE_ONLINE, userIds, states);
            readOnlineStates(offline, Constants.onlineStatusType.OFFLINE, userIds, states);
        }
        if (!userIds.isEmpty() && RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().postSticky(new Event.setUserOnlineStatusEvent(userIds, states));
        }
    }

    private static void readOnlineStates(JSONArray array, int defaultState, List<String> userIds, List<Integer> states) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            String id;
            int state = defaultState;
            if (item != null) {
                id = getDataFromJson(item, "userid");
                if (TextUtils.isEmpty(id)) {
                    id = getDataFromJson(item, "id");
                }
                String type = getDataFromJson(item, "type");
                if (!TextUtils.isEmpty(type)) {
                    try {
                        state = Integer.parseInt(type);
                    } catch (NumberFormatException e) {
                        state = defaultState;
                    }
                }
            } else {
                id = array.optString(i);
            }
            if (!TextUtils.isEmpty(id)) {
                userIds.add(getUseridFormTarget(id));
                states.add(state);
            }
        }
    }

    /**
     * After the conversation list's filter changed: the dots of the filter tabs are worked out again
     * ("1": the tab holds unread conversations); the tab now shown has none. With allType the
     * filter was reset to all conversations. With keepShown the shown tab's dot is kept.
     */
    public static void checkGrouplistTypeEmpty(boolean allType, boolean keepShown) {
        if (RongContext.getInstance() == null || RongContext.getInstance().getConversationListAdapter() == null) {
            return;
        }
        com.talrilia.imkit.widget.adapter.ConversationListAdapter adapter = RongContext.getInstance().getConversationListAdapter();
        Map<Conversation.ShowGroupListType, String> dots = new HashMap<Conversation.ShowGroupListType, String>();
        for (Conversation.ShowGroupListType type : Conversation.ShowGroupListType.values()) {
            if (type != Conversation.ShowGroupListType.DEFAULT_ALL_TYPE) {
                dots.put(type, "0");
            }
        }
        Conversation.ShowGroupListType shown = Conversation.ShowGroupListType.DEFAULT_ALL_TYPE;
        for (android.app.Activity activity : com.zalmevel.platform.AppClose.getInstance().getActivitys()) {
            if (activity instanceof weaver.fw.com.MainActivity) {
                shown = ((weaver.fw.com.MainActivity) activity).SHOW_GROUP_LIST_TYPE;
            }
        }
        for (com.talrilia.imkit.model.UIConversation conversation : adapter.getCollection()) {
            if (conversation == null || conversation.getUnReadMessageCount() <= 0) {
                continue;
            }
            boolean mute = conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
            String targetId = conversation.getConversationTargetId() == null ? "" : conversation.getConversationTargetId();
            boolean system = targetId.startsWith("a_") || targetId.startsWith("s_") || targetId.startsWith("group_notice")
                    || targetId.endsWith("|ding");
            if (mute) {
                dots.put(Conversation.ShowGroupListType.NOTIFY_TYPE, "1");
                continue;
            }
            dots.put(Conversation.ShowGroupListType.UNREAD_TYPE, "1");
            if (conversation.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                dots.put(TextUtils.isEmpty(conversation.getSecretGroupTargetId())
                        ? Conversation.ShowGroupListType.DISCUSSION_USER_TYPE : Conversation.ShowGroupListType.PRIVATE_USER_TYPE, "1");
                if (conversation.getMessageContent() != null && conversation.getMessageContent().isAtStyle()) {
                    dots.put(Conversation.ShowGroupListType.AT_USER_TYPE, "1");
                }
            } else if (system) {
                dots.put(Conversation.ShowGroupListType.SYSTEM_USER_TYPE, "1");
            } else {
                dots.put(Conversation.ShowGroupListType.PRIVATE_USER_TYPE, "1");
            }
        }
        if (!allType && !keepShown && shown != Conversation.ShowGroupListType.DEFAULT_ALL_TYPE) {
            dots.put(shown, "0");
        }
        adapter.groupListTypeStringMap.clear();
        adapter.groupListTypeStringMap.putAll(dots);
        if (adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Opens an encrypted group once the user is authorised: with an authorisation of this run the
     * answer is true at once; otherwise the server names the authorisation page, which opens for
     * result 506 (the answer is then false); with no page to pass the answer is true.
     */
    public static void requestGroupEncrptyAuthWeb(final Activity activity, final String groupId, final RongIMClient.ResultCallback<Boolean> callback) {
        for (String auth : WeaverApplication.application.AUTH_USER_CACHE.values()) {
            if (!TextUtils.isEmpty(auth)) {
                callback.onSuccess(true);
                return;
            }
        }
        XmppClient.getInstance().getGroupPremission(new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, Object data) {
                final String url = getDataFromJson(data instanceof JSONObject ? (JSONObject) data : null, "url");
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            callback.onSuccess(true);
                            return;
                        }
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("server", getAppServer());
                        intent.putExtra("encrpty_targetId", groupId);
                        activity.startActivityForResult(intent, 506);
                        callback.onSuccess(false);
                    }
                });
            }

            @Override
            public void onFailed(String messageId, Object data) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(RongIMClient.ErrorCode.UNKNOWN);
                    }
                });
            }
        });
    }

    // ---- sending media --------------------------------------------------------------------------

    /** The longest side of an image sent in the compressed (not original) form. */
    private static final int IMAGE_MAX_SIDE = 1280;

    /** A copy of the image no larger than IMAGE_MAX_SIDE, as JPEG in the cache; the image itself when it can't be made. */
    private static String compressImage(String path) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > IMAGE_MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return path;
            }
            File out = new File(WeaverApplication.application.getCacheDir(), "send_" + System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            } finally {
                stream.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    /** Sends the images, as they are (original) or made smaller. */
    public static void sendImageMessage(List<String> paths, Conversation.ConversationType type, String targetId, boolean original) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            String local = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
            if (!new File(local).exists()) {
                continue;
            }
            ImageMessage image = new ImageMessage();
            image.setLocalUri(Uri.fromFile(new File(original ? local : compressImage(local))));
            image.setThumUri(Uri.fromFile(new File(compressImage(local))));
            RongIM.getInstance().sendImageMessage(type, targetId, image, null, null, null);
        }
    }

    /** Sends one image picked alone, made smaller. */
    public static void singleImageSend(String path, Conversation.ConversationType type, String targetId) {
        List<String> paths = new ArrayList<String>();
        paths.add(path);
        sendImageMessage(paths, type, targetId, false);
    }

    /** Sends a file: its name, path and size go with it, the file is uploaded as it is sent. */
    public static void sendFileMessage(String path, Conversation.ConversationType type, String targetId) {
        File file = new File(path);
        FileMessage message = new FileMessage();
        message.setContent(file.getName());
        message.setFilepath(path);
        try {
            JSONObject extra = new JSONObject();
            extra.put("fileSize", file.length() + "");
            message.setExtra(extra.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RongIM.getInstance().sendFileMessage(null, type, targetId, message, null);
    }

    /** Sends a file into an encrypted group: the file goes as an encrypted share. */
    public static void sendEncrptyFileMessage(String path, Conversation.ConversationType type, String targetId) {
        File file = new File(path);
        CustomShareMessage message = new CustomShareMessage();
        message.setContent(file.getName());
        message.setFilePath(path);
        try {
            JSONObject extra = new JSONObject();
            extra.put("isEncrpty", "1");
            extra.put("sharetitle", file.getName());
            extra.put("fileSize", file.length() + "");
            message.setExtra(extra.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RongIM.getInstance().sendEncrptyFileMessage(null, type, targetId, message, null);
    }

    // ---- screens ----------------------------------------------------------------------------------

    /** Picks members of the current group for a voice ("1") or video ("2") call, at most totalNum of them. */
    public static void openCurrentDiscussionSelectMember(Context context, String targetId, String callType, String totalNum) {
        Intent intent = new Intent(context, ConversationMemberSelectActivity.class);
        intent.setData(Uri.parse("weaver://conversationmemberselect").buildUpon()
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("calltype", callType)
                .appendQueryParameter("isSelectedMode", "true")
                .appendQueryParameter("isMeeting", "true")
                .appendQueryParameter("totalNum", totalNum).build());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the people picker (at most totalNum people) for a result. */
    public static void openSelectPeople(Activity activity, String server, String totalNum, int requestCode) {
        Intent intent = new Intent(activity, SelectHrmActivity.class);
        intent.setData(Uri.parse("weaver://selecthrm").buildUpon()
                .appendQueryParameter("server", server)
                .appendQueryParameter("totalNum", totalNum).build());
        activity.startActivityForResult(intent, requestCode);
    }

    /** Shows a file of a conversation on the server's online view. */
    public static void onlineFilePre(Context context, String fileId, Conversation.ConversationType type, String targetId) {
        openOnlineFile(context, fileId, targetId, false);
    }

    /** Opens a file of a conversation on the server's online view for editing. */
    public static void onlineFileEdit(Context context, String fileId, Conversation.ConversationType type, String targetId, boolean edit) {
        openOnlineFile(context, fileId, targetId, edit);
    }

    private static void openOnlineFile(Context context, String fileId, String targetId, boolean edit) {
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", getAppServer() + "/api/media/get?media_id=" + encode(fileId) + (edit ? "&edit=1" : ""));
        intent.putExtra("server", getAppServer());
        intent.putExtra("targetId", targetId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Lets the user call a person's mobile or office number (the dialler opens with it). */
    public static void showMobileOrLineCallMethod(final Activity activity, String name, String mobile, String telephone) {
        final List<String> numbers = new ArrayList<String>();
        if (!TextUtils.isEmpty(mobile)) {
            numbers.add(mobile);
        }
        if (!TextUtils.isEmpty(telephone)) {
            numbers.add(telephone);
        }
        if (numbers.isEmpty()) {
            return;
        }
        new android.app.AlertDialog.Builder(activity).setTitle(name)
                .setItems(numbers.toArray(new String[0]), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers.get(which)));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
