/*
 * Resolves avatars for users, groups and system groups, either onto a Displayable view or as a
 * Bitmap. The display methods return at once: they tag the view with its subject, show what is
 * known now, and let later callbacks replace the image only if the view still carries that tag.
 * The get...Bitmap methods instead block the calling thread on a CountDownLatch until the client
 * callback fires. getChatTargetBitmap runs them on the client's executor and hands the result back
 * through onSuccessMainThread. All paths share the on-disk avatar cache from
 * AppUtils.getCachedAvatar, and failures fall back to a generated unknown avatar.
 */
package com.zalmevel.teams.imkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.teams.common.MainHandler;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.GroupInfo;
import com.zalmevel.teams.domain.UISysGroup;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.widget.Displayable;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.DownloadCallback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.imlib.module.UserDetail;
import com.zalmevel.teams.net.HttpService;
import com.zalmevel.teams.utils.AppUtils;
import com.zalmevel.teams.utils.CacheUtils;
import com.zalmevel.teams.utils.ResourcesUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class AvatarDisplay {

    private static final String TAG = AvatarDisplay.class.getSimpleName();
    /**
     * Cache key under which the generated unknown-user avatar is stored and then reused.
     */
    private static final String UNKNOWN_ID = "00000";

    public static void displayPersonalAvatar(final Displayable displayable, final UserInfo userInfo) {
        // The tag records which user this view shows now. Callbacks below compare against it, so a
        // recycled view is not overwritten by a late result for someone else.
        displayable.setTag(userInfo);
        // Helper accounts get the fixed remote logo and skip every lookup.
        if (userInfo.isHelper()) {
            displayable.setImageURI("http://cdn.chatapp.example/app/img/logo/logo-72.png");
        } else {
            // A portrait URI stored by an earlier call (see the success branches below)
            // short-circuits all lookups.
            if (userInfo.getPortraitUri() != null) {
                displayable.setImageURI(userInfo.getPortraitUri());
            } else {
                UserDetail userDetail = CacheUtils.getCachedUserDetail(userInfo.getCid(), userInfo.getUid());
                if (userDetail == null) {
                    // The bundled default avatar is shown at once as a res: URI while the user
                    // detail is fetched.
                    displayable.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.et_ic_default_avatar)).build());
                    TalriLiaClient.getInstance().getUserInfo(userInfo, new ResultCallback<UserDetail>() {
                        @Override
                        public void onSuccess(UserDetail httpData) {
                            // The result is dropped if it belongs to a different user than the one
                            // the view now shows.
                            if (httpData.getUser() != null
                                    && !httpData.getUser().equals(displayable.getTag())) {
                                return;
                            }
                            String picUrl = httpData.getHead_pic();
                            // The name is written back first because drawPersonalAvatar generates
                            // and caches the picture from it.
                            userInfo.setName(httpData.getName());
                            if (TextUtils.isEmpty(picUrl)) {
                                drawPersonalAvatar(displayable, userInfo);
                            } else {
                                // Storing the thumbnail URI on userInfo lets the next display of
                                // the same object take the fast path above.
                                userInfo.setPortraitUri(Uri.parse(TalriLiaClient.getFileUrlGenerator().getImageThumbnailUrl(picUrl)));
                                displayable.setImageURI(userInfo.getPortraitUri());
                            }
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg) {
                            // On failure the placeholder avatar stays.
                            WLog.e(TAG, "getUserInfo..." + errorMsg);
                        }
                    });
                } else {
                    // With a cached detail, the handling matches the network success path but runs
                    // synchronously.
                    userInfo.setName(userDetail.getName());
                    if (TextUtils.isEmpty(userDetail.getHead_pic())) {
                        drawPersonalAvatar(displayable, userInfo);
                    } else {
                        userInfo.setPortraitUri(Uri.parse(TalriLiaClient.getFileUrlGenerator().getImageThumbnailUrl(userDetail.getHead_pic())));
                        displayable.setImageURI(userInfo.getPortraitUri());
                    }
                }
            }
        }
    }

    private static void drawPersonalAvatar(final Displayable view, final UserInfo userInfo) {
        // The file is keyed by display name (see getUserAvatarId). Users who share a name
        // therefore share one generated image, and a changed name leads to a new file.
        final File avatarFile = AppUtils.getCachedAvatar(TalriLiaClient.getContext(), getUserAvatarId(userInfo));
        if (avatarFile.exists()) {
            view.setImageURI(avatarFile.toURI().toString());
        } else {
            // Generating the image and writing the file run on the executor. Only the final
            // setImageURI is posted to the main thread.
            TalriLiaClient.getInstance().getExecutorService().submit(new Runnable() {
                public void run() {
                    Bitmap avatarBitmap = TalriLia.getPersonalAvatarGenerator().generate(userInfo.getName());
                    Utility.saveBitmapToFile(avatarBitmap, avatarFile);
                    MainHandler.post(new Runnable() {
                        public void run() {
                            // This returns without updating if the view was rebound to another
                            // user during generation. The file is still saved for later calls.
                            if (!userInfo.equals(view.getTag())) {
                                return;
                            }
                            view.setImageURI(avatarFile.toURI().toString());
                        }
                    });
                }
            });
        }
    }

    private static String getUserAvatarId(UserInfo userInfo) {
        return userInfo.getName();
    }

    public static void displayGroupAvatar(Displayable view, GroupInfo GroupInfo) {
        // An avatar carried in GroupInfo is used directly; otherwise the client is asked for group
        // info.
        if (GroupInfo.avatar != null) {
            view.setImageURI(GroupInfo.avatar);
        } else {
            displayGroupAvatar(view, GroupInfo.groupId, GroupInfo.type);
        }
    }

    public static void displayGroupAvatar(final Displayable view, final String groupId, int type) {
        // The tag guards against a late group-info result landing on a view that now shows another
        // group.
        view.setTag(groupId);
        TalriLiaClient.getInstance().getGroupInfo(type, groupId, new ResultCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo GroupInfo) {
                if (!groupId.equals(view.getTag())) {
                    return;
                }
                view.setImageURI(GroupInfo.avatar);
            }

            // An error leaves whatever image the view already shows.
            @Override
            public void onError(ErrorMsg errorMsg) {

            }
        });
    }

    public static Uri getGroupAvatar(GroupInfo GroupInfo) {
        if (GroupInfo.avatar != null) {
            return GroupInfo.avatar;
        }
        // Without a known avatar, this returns a file URI to the cache path keyed by groupId,
        // without checking that the file exists.
        return Uri.parse("file://" + AppUtils.getCachedAvatar(TalriLiaClient.getContext(), GroupInfo.groupId).getPath());
    }

    public static Bitmap getPersonalAvatarBitmap(User user) {
        // Anonymous callbacks can only capture effectively final locals, so ObjectWrapper carries
        // the result out. The latch holds this method until the client answers; both branches
        // count down, so either answer releases it.
        final ObjectWrapper objectWrapper = new ObjectWrapper();
        final CountDownLatch latch = new CountDownLatch(1);
        // A cached detail skips the network request and the wait.
        UserDetail userDetail = CacheUtils.getCachedUserDetail(user.getCid(), user.getUid());
        if (userDetail == null) {
            TalriLiaClient.getInstance().getUserInfo(user, new ResultCallback<UserDetail>() {
                @Override
                public void onSuccess(UserDetail userDetailHttpData) {
                    objectWrapper.object = userDetailHttpData;
                    latch.countDown();
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    latch.countDown();
                }
            });
            try {
                // This blocks the calling thread. If it is interrupted, the method goes on with
                // whatever was stored, possibly nothing.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The instanceof check also covers the error and interrupt cases, where the wrapper
            // still holds null.
            if (objectWrapper.object instanceof UserDetail) {
                userDetail = (UserDetail) objectWrapper.object;
            }
        }
        if (userDetail != null) {
            String picUrl = userDetail.getHead_pic();
            if (TextUtils.isEmpty(picUrl)) {
                // With no picture, an avatar is generated from the name and cached under the uid.
                return getDefaultAvatarBitmap(user.getUid(), userDetail.getName());
            } else {
                String url = TalriLiaClient.getFileUrlGenerator().getImageThumbnailUrl(picUrl);
                // The thumbnail is downloaded into the cache file for the uid.
                return downloadBitmap(url, user.getUid());
            }
        } else {
            // If no detail could be obtained, the unknown avatar is returned.
            return getUnknownAvatarBitmap();
        }
    }

    private static Bitmap downloadBitmap(final String url, final String cacheKey) {
        // The file at url is downloaded into the cache path for cacheKey and decoded, with the
        // same latch wait as above. A failed download, an undecodable file, an interrupt or any
        // other exception all end in the unknown avatar instead of null.
        Bitmap bitmap = null;
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            final ObjectWrapper objectWrapper = new ObjectWrapper();
            HttpService.downloadFile(url, AppUtils.getCachedAvatar(TalriLiaClient.getContext(), cacheKey).getPath(), new DownloadCallback() {
                @Override
                public void onSuccess(String path) {
                    objectWrapper.object = BitmapFactory.decodeFile(path);
                    latch.countDown();
                }

                @Override
                public void onFailed() {
                    latch.countDown();
                }
            });
            latch.await();
            if (objectWrapper.object != null) {
                bitmap = (Bitmap) objectWrapper.object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return getUnknownAvatarBitmap();
        }
        return bitmap;
    }

    public static Bitmap getUnknownAvatarBitmap() {
        // The unknown avatar is generated once from the localized unknown label, then read back
        // from the cache under UNKNOWN_ID.
        return getDefaultAvatarBitmap(UNKNOWN_ID, ResourcesUtils.getString(R.string.et_unknown));
    }

    private static Bitmap getDefaultAvatarBitmap(String uid, String name) {
        // A cache hit returns the stored file as it is, so the name only matters the first time an
        // avatar is made for a given uid.
        File bitmapFile = AppUtils.getCachedAvatar(TalriLiaClient.getContext(), uid);
        if (bitmapFile.exists()) {
            return BitmapFactory.decodeFile(bitmapFile.getPath());
        }
        Bitmap avatarBitmap = TalriLia.getPersonalAvatarGenerator().generate(name);
        // The saved file sends later calls for this uid down the cache branch.
        Utility.saveBitmapToFile(avatarBitmap, bitmapFile);
        return avatarBitmap;
    }

    public static Bitmap getGroupAvatarBitmap(String groupId, int type) {
        // This uses the same holder-and-latch wait as getPersonalAvatarBitmap, here for group
        // info.
        final ObjectWrapper objectWrapper = new ObjectWrapper();
        final CountDownLatch latch = new CountDownLatch(1);
        TalriLiaClient.getInstance().getGroupInfo(type, groupId, new ResultCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo GroupInfo) {
                objectWrapper.object = GroupInfo;
                latch.countDown();
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (objectWrapper.object instanceof GroupInfo) {
            GroupInfo GroupInfo = (GroupInfo) objectWrapper.object;
            if (GroupInfo.avatar == null) {
                // A missing group avatar gives the bundled default group drawable, which is
                // neither generated nor cached.
                return BitmapFactory.decodeResource(TalriLiaClient.getContext().getResources(),
                        R.drawable.et_ic_default_group_avatar);
            }
            // The group's avatar URI is used directly as the download URL and is cached under
            // groupId.
            return downloadBitmap(GroupInfo.avatar.toString(), groupId);
        } else {
            return getUnknownAvatarBitmap();
        }
    }

    public static Bitmap getSystemGroupAvatarBitmap(long sysGroupId) {
        // This uses the same blocking pattern for system message groups, fetched by their numeric
        // id.
        final ObjectWrapper objectWrapper = new ObjectWrapper();
        final CountDownLatch latch = new CountDownLatch(1);
        TalriLiaClient.getInstance().getSysMsgGroupInfo(sysGroupId, new ResultCallback<UISysGroup>() {
            @Override
            public void onSuccess(UISysGroup uiSysGroup) {
                objectWrapper.object = uiSysGroup;
                latch.countDown();
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (objectWrapper.object instanceof UISysGroup) {
            UISysGroup sysGroup = (UISysGroup) objectWrapper.object;
            if (sysGroup.avatar == null) {
                // With no avatar, an image is generated from the group name and cached under the
                // id converted to a string.
                return getDefaultAvatarBitmap(String.valueOf(sysGroupId), sysGroup.name);
            }
            // System groups download the original-size image URL, whereas users use the thumbnail
            // URL.
            String imgUrl = TalriLiaClient.getFileUrlGenerator().getImageOriginUrl(sysGroup.avatar);
            return downloadBitmap(imgUrl, String.valueOf(sysGroupId));
        } else {
            return getUnknownAvatarBitmap();
        }
    }

    /**
     * Mutable result holder written by callbacks. The latch's countDown before await returns makes
     * the write visible to the waiting thread.
     */
    private static class ObjectWrapper {
        Object object;
    }

    public static void getChatTargetBitmap(final ChatTarget chatTarget, final ResultCallback<Bitmap> callback) {
        // The blocking loader is chosen by conversation type and run on the client executor, so
        // the latch waits never block the caller's thread. Each branch ends in
        // onSuccessMainThread; onError is never called here.
        TalriLiaClient.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                if (chatTarget.getConversationType() == ConversationType.PRIVATE) {
                    bitmap = AvatarDisplay.getPersonalAvatarBitmap(new User(chatTarget.getrCid(), chatTarget.getrUid()));
                } else if (chatTarget.getConversationType() == ConversationType.GROUP) {
                    bitmap = AvatarDisplay.getGroupAvatarBitmap(chatTarget.getGroupId(), chatTarget.getGroupType());
                } else if (chatTarget.getConversationType() == ConversationType.SYSTEM) {
                    bitmap = AvatarDisplay.getSystemGroupAvatarBitmap(chatTarget.getSysGroupId());
                } else if (chatTarget.getConversationType() == ConversationType.HELPER) {
                    String picUrl = "http://cdn.chatapp.example/app/img/logo/logo-72.png";
                    // Helper conversations download the fixed logo under a fixed cache key.
                    bitmap = AvatarDisplay.downloadBitmap(picUrl, "1000010000");
                } else {
                    // Any other conversation type gets the unknown avatar.
                    bitmap = AvatarDisplay.getUnknownAvatarBitmap();
                }
                callback.onSuccessMainThread(bitmap);
            }
        });
    }

}
