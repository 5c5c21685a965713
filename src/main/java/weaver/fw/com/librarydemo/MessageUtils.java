package weaver.fw.com.librarydemo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;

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
import com.luck.picture.lib.permissions.RxPermissions;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.HrmManager;

import io.reactivex.functions.Consumer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;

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

    /** Marks a conversation's messages read. */
    public static void sendClearUnreadMessage(String targetId) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(getConversationTypeById(targetId), targetId);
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
}
