package com.talrilia.imkit.userInfoCache;

import com.talrilia.imkit.RongContext;

import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.UserInfo;

/**
 * Told when the user cache learns a user or a discussion: posts it on the kit's event bus, so the
 * screens that show it refresh.
 */
public class RongUserCacheListener {

    public void onUserInfoUpdated(UserInfo info) {
        if (info != null && RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().post(info);
        }
    }

    public void onDiscussionUpdated(Discussion discussion) {
        if (discussion != null && RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().post(discussion);
        }
    }
}
