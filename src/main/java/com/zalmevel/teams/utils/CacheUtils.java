/*
 * Holds static caches that live until the process ends: user details keyed by company and user id,
 * anonymous identities per group, and a bounded set of video thumbnails evicted
 * least-recently-used first. No setup is needed before use.
 */
package com.zalmevel.teams.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.zalmevel.teams.imlib.module.Anonymous;
import com.zalmevel.teams.imlib.module.UserDetail;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory caches of user profiles, group anonymous names and video thumbnails.
 */
public class CacheUtils {
    private static final Map<String, UserDetail> USER_DETAILS = new ConcurrentHashMap<>();
    private static final Map<String, Anonymous> GROUP_ANONYMOUS = new ConcurrentHashMap<>();
    /**
     * LruCache's default sizeOf counts each entry as one, so 20 means twenty bitmaps, not bytes.
     */
    private static final LruCache<String, Bitmap> VIDEO_THUMBNAILS = new LruCache<>(20);

    public static void cacheUserDetail(UserDetail detail) {
        if (detail != null && detail.getUser() != null) {
            // The key joins cid and uid with an underscore, e.g. cid "c1" and uid "u9" give
            // "c1_u9". getCachedUserDetail must build the same form.
            USER_DETAILS.put(detail.getUser().getCid() + "_" + detail.getUser().getUid(), detail);
        }
    }

    public static UserDetail getCachedUserDetail(String cid, String uid) {
        return USER_DETAILS.get(cid + "_" + uid);
    }

    public static void cacheGroupAnonymous(String groupId, Anonymous anonymous) {
        // Null clears the group's entry, since ConcurrentHashMap accepts no null values.
        if (anonymous == null) {
            GROUP_ANONYMOUS.remove(groupId);
        } else {
            GROUP_ANONYMOUS.put(groupId, anonymous);
        }
    }

    public static Anonymous getCachedGroupAnonymous(String groupId) {
        return groupId == null ? null : GROUP_ANONYMOUS.get(groupId);
    }

    public static void cacheVideoThumbnail(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            VIDEO_THUMBNAILS.put(key, bitmap);
        }
    }

    public static Bitmap getCachedVideoThumbnail(String key) {
        return key == null ? null : VIDEO_THUMBNAILS.get(key);
    }
}
