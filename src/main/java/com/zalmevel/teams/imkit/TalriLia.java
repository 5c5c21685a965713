/*
 * Three static hooks (the message content listener, the progress drawable provider and the avatar
 * generator) are set here, and other kit code can read them through the getters; the singleton
 * only carries per-group settings, which SharedPreferencesUtil persists. Every start method builds
 * a Uri with page or chatPage and hands it to start. Chat pages put the conversation type value in
 * the second path segment and either the group or the cid and uid in the query, which
 * ChatHistoryFragment parses back.
 */
package com.zalmevel.teams.imkit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.imkit.listener.MessageContentListener;
import com.zalmevel.teams.imkit.provider.ProgressDrawableProvider;
import com.zalmevel.teams.imlib.SharedPreferencesUtil;

import java.util.regex.Pattern;

/**
 * The IM kit's entry: its settings and hooks, and the screens it opens. Screens are opened by an
 * ACTION_VIEW intent on a Uri "imkit://{package}/{page}[/{conversation type}]?{parameters}", so the
 * host app decides which of its activities shows each page (by intent filter).
 */
public class TalriLia {
    public static final String TAG = "TalriLia";
    /**
     * Receiving activities need an intent filter on this scheme with the app's package as host.
     */
    public static final String SCHEME = "imkit";

    /**
     * Each page name becomes the first path segment of the screen's Uri.
     */
    public static final String PAGE_CONVERSATION = "conversation";
    public static final String PAGE_CHAT_HISTORY = "chat_history";
    public static final String PAGE_SEARCH_CHAT_HISTORY = "search_chat_history";
    public static final String PAGE_SEARCH_IM_TYPE = "search_im_type";
    public static final String PAGE_GROUP_INFO = "group_info";
    public static final String PAGE_GROUP_MEMBER_LIST = "group_member_list";
    public static final String PAGE_GROUP_MSG_READ_STATUS = "group_msg_read_status";
    public static final String PAGE_SINGLE_CHAT_INFO = "single_chat_info";

    /**
     * Makes the picture shown for a person without an avatar.
     */
    public interface PersonalAvatarGenerator {
        Bitmap generate(String name);
    }

    private static TalriLia sInstance;
    /**
     * Null until registered; registering again replaces the earlier one.
     */
    private static MessageContentListener sMessageContentListener;
    private static ProgressDrawableProvider sProgressDrawableProvider;
    /**
     * Set to the built-in generator, which getPersonalAvatarGenerator returns.
     */
    private static PersonalAvatarGenerator sPersonalAvatarGenerator = new DefaultAvatarGenerator();

    private TalriLia() {
    }

    /**
     * synchronized so two threads can't both create an instance.
     */
    public static synchronized TalriLia getInstance() {
        if (sInstance == null) {
            sInstance = new TalriLia();
        }
        return sInstance;
    }

    /**
     * Whether member names are shown on the messages of this group.
     */
    public void setGroupMemberNameVisible(String groupId, boolean visible) {
        // Stored per group id, so each group keeps its own choice.
        SharedPreferencesUtil.saveGroupMemberNameVisible(groupId, visible);
    }

    // region hooks

    public static void registerMessageContentListener(MessageContentListener listener) {
        sMessageContentListener = listener;
    }

    public static MessageContentListener getMessageContentListener() {
        return sMessageContentListener;
    }

    public static void registerProgressDrawableProvider(ProgressDrawableProvider provider) {
        sProgressDrawableProvider = provider;
    }

    public static ProgressDrawableProvider getProgressDrawableProvider() {
        return sProgressDrawableProvider;
    }

    public static PersonalAvatarGenerator getPersonalAvatarGenerator() {
        return sPersonalAvatarGenerator;
    }

    /**
     * The links that message text turns into clickable urls.
     */
    public static Pattern getUrlPattern() {
        return Patterns.WEB_URL;
    }

    // endregion

    // region screens

    private static Uri.Builder page(Context context, String page) {
        return new Uri.Builder().scheme(SCHEME).authority(context.getPackageName()).appendPath(page);
    }

    private static Uri.Builder chatPage(Context context, String page, ChatTarget chatTarget) {
        Uri.Builder builder = page(context, page)
                .appendPath(String.valueOf(chatTarget.getConversationType().getValue()));
        if (chatTarget.getConversationType() == ConversationType.GROUP) {
            builder.appendQueryParameter("group", chatTarget.getGroupId())
                    .appendQueryParameter("type", String.valueOf(chatTarget.getGroupType()));
        } else {
            builder.appendQueryParameter("cid", chatTarget.getrCid())
                    .appendQueryParameter("uid", chatTarget.getrUid());
        }
        return builder;
    }

    private static void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage keeps resolution inside this app even if another app declares the same
        // scheme.
        intent.setPackage(context.getPackageName());
        // A non-Activity context has no task to start into, so the platform requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WLog.e(TAG, "no screen for " + uri);
        }
    }

    /**
     * Builds on chatPage, so the target must carry a conversation type.
     */
    public static void startConversation(Context context, ChatTarget chatTarget) {
        start(context, chatPage(context, PAGE_CONVERSATION, chatTarget).build());
    }

    public static void startChatHistory(Context context, ChatTarget chatTarget) {
        start(context, chatPage(context, PAGE_CHAT_HISTORY, chatTarget).build());
    }

    /**
     * Opens the history at the page that holds the message.
     */
    public static void startChatHistory(Context context, ChatTarget chatTarget, int pageIndex, String msgId) {
        // ChatHistoryFragment walks to this page and scrolls to msg_id once it is shown.
        start(context, chatPage(context, PAGE_CHAT_HISTORY, chatTarget)
                .appendQueryParameter("page", String.valueOf(pageIndex))
                .appendQueryParameter("msg_id", msgId).build());
    }

    public static void startSearchChatHistory(Context context, ChatTarget chatTarget) {
        start(context, chatPage(context, PAGE_SEARCH_CHAT_HISTORY, chatTarget).build());
    }

    public static void startSearchChatHistory(Context context, ChatTarget chatTarget, String keyword) {
        start(context, chatPage(context, PAGE_SEARCH_CHAT_HISTORY, chatTarget)
                .appendQueryParameter("keyword", keyword).build());
    }

    /**
     * Not tied to a chat, so the Uri has no conversation type segment.
     */
    public static void startSearchImType(Context context, String keyword, int type) {
        start(context, page(context, PAGE_SEARCH_IM_TYPE)
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("keyword", keyword).build());
    }

    /**
     * Takes groupType before groupId, the reverse of startGroupMemberList.
     */
    public static void startGroupInfo(Context context, int groupType, String groupId) {
        start(context, page(context, PAGE_GROUP_INFO)
                .appendQueryParameter("type", String.valueOf(groupType))
                .appendQueryParameter("group_id", groupId).build());
    }

    public static void startGroupMemberList(Context context, String groupId, int groupType) {
        start(context, page(context, PAGE_GROUP_MEMBER_LIST)
                .appendQueryParameter("type", String.valueOf(groupType))
                .appendQueryParameter("group_id", groupId).build());
    }

    public static void startGroupMsgReadStatus(Context context, int groupType, String groupId, String msgId) {
        // This page reads the group type from "group_type", not "type" as the other group pages
        // do.
        start(context, page(context, PAGE_GROUP_MSG_READ_STATUS)
                .appendQueryParameter("group_type", String.valueOf(groupType))
                .appendQueryParameter("group_id", groupId)
                .appendQueryParameter("msg_id", msgId).build());
    }

    public static void startSingleChatInfo(Context context, String cid, String uid) {
        start(context, page(context, PAGE_SINGLE_CHAT_INFO)
                .appendQueryParameter("cid", cid)
                .appendQueryParameter("uid", uid).build());
    }

    // endregion

    /**
     * A coloured circle with the last character of the name, the colour chosen by the name.
     */
    private static class DefaultAvatarGenerator implements PersonalAvatarGenerator {
        /**
         * The palette is indexed by the hash of the shown character, so one name always gets the
         * same colour.
         */
        private static final int[] COLORS = {0xFF5C6BC0, 0xFF26A69A, 0xFFFFA726, 0xFFEF5350, 0xFF42A5F5, 0xFF8D6E63};
        /**
         * Side of the square bitmap, in pixels.
         */
        private static final int SIZE = 96;

        @Override
        public Bitmap generate(String name) {
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Only the last character is drawn; a null or empty name gives a plain circle.
            String text = TextUtils.isEmpty(name) ? "" : name.substring(name.length() - 1);
            // A one-character string hashes to its char value: "A" is 65, and 65 % 6 = 5 picks the
            // last colour.
            paint.setColor(COLORS[Math.abs(text.hashCode()) % COLORS.length]);
            canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(SIZE / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Shifting the baseline down by a third of the text size centres the letter
            // vertically.
            canvas.drawText(text, SIZE / 2f, SIZE / 2f + paint.getTextSize() / 3f, paint);
            return bitmap;
        }
    }
}
