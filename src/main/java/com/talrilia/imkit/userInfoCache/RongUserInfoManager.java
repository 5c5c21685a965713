package com.talrilia.imkit.userInfoCache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talrilia.imkit.RongContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.UserInfo;
import weaver.fw.com.librarydemo.MessageUtils;

/**
 * The cache of the users and discussions that the kit shows, by id. A user id may carry the
 * device id after "|"; such an id is also looked up without it.
 */
public class RongUserInfoManager {
    private static final RongUserInfoManager sInstance = new RongUserInfoManager();

    private final Map<String, UserInfo> mUsers = new ConcurrentHashMap<>();
    private final Map<String, Discussion> mDiscussions = new ConcurrentHashMap<>();
    private RongUserCacheListener mListener;
    private String mAppKey;

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    public static void init(String appKey, RongUserCacheListener listener) {
        sInstance.mAppKey = appKey;
        sInstance.mListener = listener;
    }

    /**
     * Makes userId the user of the message store: the store opens that user's database (named by
     * the server address and the user) at its next use; a change of user empties the caches.
     */
    public static void connectDB(Context context, String userId, String serverAddress) {
        String key = "current_msg_userId";
        android.content.SharedPreferences store = context.getSharedPreferences("rc_token", Context.MODE_PRIVATE);
        if (userId == null || !userId.equals(store.getString(key, ""))) {
            sInstance.mUsers.clear();
            sInstance.mDiscussions.clear();
        }
        store.edit().putString(key, userId).commit();
        if (context instanceof com.talrilia.imkit.RongContext) {
            ((com.talrilia.imkit.RongContext) context).sharedPreferences.edit().putString(key, userId).apply();
        }
        com.zalmevel.platform.sqlite.RongIM_DBHelper.resetMessageDB();
    }

    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo info = mUsers.get(userId);
        if (info == null && userId.contains("|")) {
            info = mUsers.get(userId.substring(0, userId.indexOf('|')));
        }
        com.talrilia.imkit.RongContext context = com.talrilia.imkit.RongContext.getInstance();
        if (info == null && context != null && context.getUserInfoProvider() != null) {
            info = context.getUserInfoProvider().getUserInfo(userId);
            if (context.isCacheUserInfo()) putUserInfoInCache(info);
        }
        return info;
    }

    public UserInfo getUserInfoByCache(String userId) {
        return getUserInfo(userId);
    }

    public void putUserInfoInCache(UserInfo info) {
        if (info != null && info.getUserId() != null) {
            mUsers.put(info.getUserId(), info);
        }
    }

    /** Stores the user under userId (or its own id when userId is null) and tells the listener. */
    public void setUserInfo(UserInfo info, String userId) {
        if (info == null) {
            return;
        }
        String key = userId != null ? userId : info.getUserId();
        if (key == null) {
            return;
        }
        mUsers.put(key, info);
        if (mListener != null) {
            mListener.onUserInfoUpdated(info);
        }
    }

    /**
     * The discussion kept here or in the program's cache of groups (RongContext, which the message
     * server's answers fill); one that neither holds yet is asked for and, when it comes, kept and told.
     */
    public Discussion getDiscussionInfo(String discussionId) {
        Discussion discussion = discussionId == null ? null : mDiscussions.get(discussionId);
        com.talrilia.imkit.RongContext context = com.talrilia.imkit.RongContext.getInstance();
        if (discussion == null && discussionId != null && context != null) {
            discussion = context.getCacheDiscussInfo().get(discussionId);
            if (discussion == null) {
                io.rong.imlib.RongIMClient.getInstance().getDiscussion(discussionId, new io.rong.imlib.RongIMClient.ResultCallback<Discussion>() {
                    @Override
                    public void onSuccess(Discussion found) {
                        setDiscussionInfo(found);
                    }

                    @Override
                    public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
                    }
                });
            }
        }
        return discussion;
    }

    public void setDiscussionInfo(Discussion discussion) {
        if (discussion == null || discussion.getId() == null) {
            return;
        }
        mDiscussions.put(discussion.getId(), discussion);
        if (mListener != null) {
            mListener.onDiscussionUpdated(discussion);
        }
    }

    /** The portrait of a discussion: the server's address of its picture's media; null when it has none. */
    public Uri getDiscussionIconUri(String discussionId) {
        String mediaId = MessageUtils.getGroupIconFromFileData(discussionId);
        return TextUtils.isEmpty(mediaId) ? null : Uri.parse(RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + mediaId);
    }
}
