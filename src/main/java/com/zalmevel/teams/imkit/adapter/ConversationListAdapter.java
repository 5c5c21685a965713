/*
 * Renders conversation rows in a swipeable list. convert picks an avatar source, works out which
 * swipe-menu entries, tags, times, icons and badges a row shows from its conversation type, group
 * type, draft and remind state, and registers the menu and content areas as click targets. Swipe
 * menus coordinate through the shared openSwipeLayout field: when one row starts opening, the
 * previously tracked row is closed, and closeOpenMenu lets the host close the tracked menu from
 * outside. Unread badges are created once per avatar view and cached as a view tag, and their drag
 * events are forwarded to the listener given to setDragListener. onViewRecycled removes swipe
 * listeners, because convert adds a new one on every bind.
 */
package com.zalmevel.teams.imkit.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.ConversationItem;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.listener.OnUnreadBubbleDragListener;
import com.zalmevel.teams.imkit.utils.AvatarDisplay;
import com.zalmevel.teams.imkit.utils.EmojiConversionUtil;
import com.zalmevel.teams.imkit.utils.ThemeUtils;
import com.zalmevel.teams.imkit.widget.FrescoView;
import com.zalmevel.teams.imkit.widget.swipe.SwipeLayout;
import com.zalmevel.teams.utils.DateTimeUtils;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * IM会话列表适配器
 */
public class ConversationListAdapter extends BaseQuickAdapter<ConversationItem, BaseViewHolder> {

    /**
     * Receives start, cancel and complete events from unread-badge drags; while it is null, those
     * events are dropped.
     */
    private OnUnreadBubbleDragListener dragListener;

    /**
     * Row whose swipe menu most recently started opening; it is cleared when that row starts
     * closing or when closeOpenMenu closes it.
     */
    private SwipeLayout openSwipeLayout;

    /**
     * Theme primary color, read lazily by getPrimaryColor; -1 marks it as not read yet.
     */
    private int primaryColor = -1;

    public ConversationListAdapter(List<ConversationItem> mData) {
        super(R.layout.et_list_item_conversation, mData);
    }

    public void setDragListener(OnUnreadBubbleDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public int getPrimaryColor() {
        if (primaryColor == -1) {
            primaryColor = ThemeUtils.getPrimaryColor(mContext);
        }
        return primaryColor;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ConversationItem item) {
        // Start of the timing that is logged at the end of convert as four steps.
        long time = System.currentTimeMillis();
        final FrescoView imageView = helper.getView(R.id.et_image);
        // 优先加载特殊的头像，否则按会话类型加载
        if (item.image != null) {
            // 特殊头像
            imageView.setImageURI(item.image);
        } else if (item.chatTarget != null) {
            // A non-empty user id selects the personal avatar, built from getrCid, getrUid and the
            // row title as the name.
            if (!TextUtils.isEmpty(item.chatTarget.getrUid())) {
                AvatarDisplay.displayPersonalAvatar(imageView, new UserInfo(item.chatTarget.getrCid(),
                        item.chatTarget.getrUid(), item.title, null));
            } else if (!TextUtils.isEmpty(item.chatTarget.getGroupId())) {
                // With no user id, a non-empty group id selects the group avatar, looked up by
                // group id and group type.
                AvatarDisplay.displayGroupAvatar(imageView, item.chatTarget.getGroupId(), item.chatTarget.getGroupType());
            } else {
                // A chat target that has neither a user id nor a group id falls back to the
                // default avatar.
                imageView.setImageResource(R.drawable.et_ic_default_avatar);
            }
        } else {
            // Rows with neither a special image nor a chat target get the generic default image.
            imageView.setImageResource(R.drawable.et_ic_image_default);
        }
        long step1Time = System.currentTimeMillis();
        final ConversationItem.ExtraItemInfo extraItemInfo = item.extraItemInfo;
        final SwipeLayout swipeLayout = helper.getView(R.id.et_swipe_layout);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // Swiping is allowed when the row has no extra info, or its extra info sets needTop, and
        // the session type is not 3; for example, extra info with needTop false disables the menu.
        boolean swipeEnabled = (extraItemInfo == null || extraItemInfo.needTop) && item.sessionType != 3;
        swipeLayout.setSwipeEnabled(swipeEnabled);
        // The menu layout is the right-edge view that the swipe reveals; LayDown mode keeps it in
        // place under the content as the content slides.
        swipeLayout.setDrag(SwipeLayout.DragEdge.Right, helper.getView(R.id.et_menu_layout));
        ImageView topImg = helper.getView(R.id.et_iv_top);
        topImg.setColorFilter(ThemeUtils.getPrimaryColor(mContext), PorterDuff.Mode.SRC_IN);
        boolean showDelete = showDelete(item);
        // Covers both the other-team folder and other-team conversations; these rows lose the
        // delete, disturb and unread menu entries and the disturb icon.
        boolean isOtherTeam = item.chatTarget != null && (item.chatTarget.getConversationType() == ConversationType.OTHER_TEAM_FOLDER
                || item.chatTarget.getConversationType() == ConversationType.OTHER_TEAM);

        // The disturb entry needs a chat target that is not an other-team row and whose group type
        // is not 1.
        boolean showDisturb = item.chatTarget != null && !isOtherTeam && item.chatTarget.getGroupType() != 1;
        // The read/unread toggle appears only for group conversations of group type 0 and for
        // private and helper conversations; && binds tighter than ||, so the group-type check
        // applies only to the GROUP case.
        boolean showUnread = item.chatTarget != null && !isOtherTeam &&
                (item.chatTarget.getConversationType() == ConversationType.GROUP && item.chatTarget.getGroupType() == 0
                        || item.chatTarget.getConversationType() == ConversationType.PRIVATE
                        || item.chatTarget.getConversationType() == ConversationType.HELPER);

        // A draft counts as present if there is a reply target or non-empty draft text.
        boolean existDraft = item.draftReplyTarget != null || !TextUtils.isEmpty(item.draft);
        int atTagResId = R.string.et_empty;
        boolean needTag = false;
        // Tag priority: a draft wins over remindType 1 (mentioned), which wins over remindType 2
        // (new reply); any other remind type leaves the tag text empty and needTag false.
        if (existDraft) {
            atTagResId = R.string.et_draft;
            needTag = true;
            if (item.draft == null) {
                // A draft with only a reply target becomes "", so the content view below is hidden
                // instead of showing a subtitle.
                item.draft = "";
            }
        } else if (item.remindType == 1) {
            atTagResId = R.string.et_someone_at_me;
            needTag = true;
        } else if (item.remindType == 2) {
            atTagResId = R.string.et_new_reply;
            needTag = true;
        }
        long step2Time = System.currentTimeMillis();
        // In this helper, setGone(id, true) shows a view and false removes it from the layout,
        // while setVisible switches between visible and invisible. The title uses the chat color
        // only for private or group conversations whose group type is not 1. The tag shows for a
        // draft, or for unread messages that have a remindMsgId. An updateTime of 0 shows no time,
        // and the bottom line is hidden on the last row.
        helper.setText(R.id.et_tv_title, item.title)
                .setTextColor(R.id.et_tv_title, mContext.getResources().getColor(item.chatTarget != null && (item.chatTarget.getConversationType() == ConversationType.PRIVATE ||
                        item.chatTarget.getConversationType() == ConversationType.GROUP) && item.chatTarget.getGroupType() != 1 ? R.color.et_session_list_title_chat
                        : R.color.et_session_list_title_other))
                .setGone(R.id.et_tv_at, existDraft || (item.unreadCount > 0 && !TextUtils.isEmpty(item.remindMsgId)))
                .setText(R.id.et_tv_at, atTagResId)
                .setText(R.id.et_tv_content, resolveTextEmoji(existDraft ? item.draft : item.subTitle))
                .setGone(R.id.et_tv_content, !TextUtils.isEmpty(existDraft ? item.draft : item.subTitle))
                .setVisible(R.id.et_iv_right, extraItemInfo != null)
                .setVisible(R.id.et_tv_time, extraItemInfo == null)
                .setText(R.id.et_tv_time, item.updateTime == 0 ? "" : DateTimeUtils.getSimpleDateTimeDisplay(item.updateTime))
                .setVisible(R.id.et_iv_top, item.sessionType != 8 && item.top)
                .setVisible(R.id.et_iv_disturb, !isOtherTeam && extraItemInfo == null && !item.disturb)
                .setGone(R.id.et_menu_unread, showUnread)
                .setGone(R.id.et_menu_delete, !isOtherTeam && swipeEnabled && showDelete)
                .setText(R.id.et_menu_top, item.top ? R.string.et_cancel_top : R.string.et_do_top)
                .setGone(R.id.et_menu_top, item.sessionType != 8)
                .setText(R.id.et_menu_unread, item.unreadCount > 0 ? R.string.et_mark_read : R.string.et_mark_unread)
                .setGone(R.id.et_menu_disturb, !isOtherTeam && showDisturb)
                .setText(R.id.et_menu_disturb, item.disturb ? R.string.et_do_no_disturb : R.string.et_cancel_no_disturb)
                .setVisible(R.id.et_v_bottom_line, helper.getAdapterPosition() < getItemCount() - 1)
                .addOnClickListener(R.id.et_menu_disturb)
                .addOnClickListener(R.id.et_menu_top)
                .addOnClickListener(R.id.et_menu_unread)
                .addOnClickListener(R.id.et_menu_delete)
                .addOnClickListener(R.id.et_content_layout);

        // The badge is cached on the avatar under et_id_badge_view, so a recycled view reuses its
        // badge instead of stacking a new one on every bind.
        long step3Time = System.currentTimeMillis();
        Badge badge = (Badge) imageView.getTag(R.id.et_id_badge_view);
        if (badge == null) {
            // Binding to the avatar's parent lets the badge draw at the top-end corner of the
            // avatar's container.
            badge = new QBadgeView(mContext).bindTarget((View) imageView.getParent())
                    .setBadgeGravity(Gravity.TOP | Gravity.END)
                    .setBadgeTextSize(12, true)
                    .setShowShadow(false);
            imageView.setTag(R.id.et_id_badge_view, badge);
        }
        RoundTextView roundTextView = helper.getView(R.id.et_group_type);
        roundTextView.getDelegate().setStrokeColor(getPrimaryColor());
        roundTextView.setTextColor(getPrimaryColor());
        // The group-type label shows only for GROUP conversations whose group mask is 1.
        boolean isGroup = item.chatTarget != null && item.chatTarget.getConversationType() == ConversationType.GROUP && item.chatTarget.getGroupMask() == 1;
        roundTextView.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        // The subtitle row stays visible if it has a group label, a tag or subtitle text;
        // otherwise it is removed from the layout.
        helper.setGone(R.id.et_subtitle_layout, isGroup || needTag || !TextUtils.isEmpty(item.subTitle));
        // Badge color follows the disturb flag. Session type 8 gets no drag listener, so drags on
        // its badge are not reported.
        badge.setBadgeBackgroundColor(ContextCompat.getColor(mContext, item.disturb ? R.color.et_list_badge_background : R.color.et_list_badge_background_no_disturb))
                .setOnDragStateChangedListener(item.sessionType == 8 ? null : new OnDragStateChangedListener(item, helper.getAdapterPosition()));
        // 未读点
        if (item.showUnreadPoint || (item.chatTarget != null && item.chatTarget.getConversationType() == ConversationType.OTHER_TEAM_FOLDER)) {
            // In unread-point mode, a positive count is drawn as a number-less dot (badge number
            // -1) with an 8dp offset and no stroke; a count of 0 takes the same numbered path as
            // ordinary rows.
            if (item.unreadCount > 0) {
                badge.setBadgeNumber(-1).setBadgePadding(4, true).setGravityOffset(8, true).stroke(0, 0, true);
            } else {
                badge.setBadgeNumber(item.unreadCount)
                        .setBadgePadding(5, true)
                        .setGravityOffset(0, true)
                        .stroke(Color.WHITE, 2, true);
            }
        } else {
            // Ordinary rows show the numeric count with a white 2dp stroke and 5dp padding.
            badge.setBadgeNumber(item.unreadCount)
                    .setBadgePadding(5, true)
                    .setGravityOffset(0, true)
                    .stroke(Color.WHITE, 2, true);
        }


        // The layout listener is added only once per SwipeLayout, marked by a Boolean tag. It
        // closes the row on every layout pass, so a reused view does not keep a stale open menu.
        if (swipeLayout.getTag(R.id.et_swipe_layout) == null) {
            swipeLayout.addOnLayoutListener(new SwipeLayout.OnLayout() {
                @Override
                public void onLayout(SwipeLayout layout) {
                    layout.close(false, false);
                }
            });
            swipeLayout.setTag(R.id.et_swipe_layout, Boolean.TRUE);
        }
        // A new listener is added on every bind; onViewRecycled removes them all when the holder
        // is recycled.
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
                // The tracked row is swapped before the close is posted, so the new row is already
                // recorded; the old row closes on a later message-loop pass.
                final SwipeLayout openLayout = openSwipeLayout;
                openSwipeLayout = swipeLayout;
                if (openLayout != null) {
                    openLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            openLayout.close(true, false);
                        }
                    });
                }
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {
                // The field is cleared only if the closing row is the tracked one, so a stray
                // close does not forget a different open row.
                if (openSwipeLayout == swipeLayout) {
                    openSwipeLayout = null;
                }
            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }
        });
        // Logs the total bind time and the time of each of the four steps for this row.
        long endTime = System.currentTimeMillis();
        WLog.d("", "item title: " + item.title + " position: " + helper.getAdapterPosition() + ", " +
                "all cost: " + (endTime - time) + ", " + "step1: " + (step1Time - time) + ", " + "step2: " + (step2Time - step1Time)
                + ", " + "step3: " + (step3Time - step2Time) + ", " + "step4: " + (endTime - step3Time));
    }

    /**
     * 会话是否显示删除菜单
     */
    public static boolean showDelete(ConversationItem item) {
        return item.chatTarget != null && item.chatTarget.getConversationType() != ConversationType.OTHER_TEAM_FOLDER
                && item.chatTarget.getConversationType() != ConversationType.OTHER_TEAM && item.chatTarget.getConversationType() != ConversationType.HELPER;
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // getView yields null when the holder's layout has no such view, hence the check.
        SwipeLayout swipeLayout = holder.getView(R.id.et_swipe_layout);
        if (swipeLayout != null) {
            swipeLayout.removeAllSwipeListener();
        }
    }

    /**
     * Closes the tracked menu unless contentView sits directly inside that row's menu layout, i.e.
     * the touch is on the open menu itself. It returns true only when it closed a menu.
     */
    public boolean closeOpenMenu(View contentView) {
        if (openSwipeLayout != null && contentView.getParent() != openSwipeLayout.findViewById(R.id.et_menu_layout)) {
            openSwipeLayout.close(true, false);
            openSwipeLayout = null;
            return true;
        }
        return false;
    }

    /**
     * 将内容中的表情文本解析为带表情的Spanned，内容为空时返回null
     */
    private Spanned resolveTextEmoji(String text) {
        // Empty or null text yields null, which the content view receives as its text.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return EmojiConversionUtil.getInstace(mContext).getExpressionString(mContext, text, 13);
    }

    /**
     * Captures the item and its adapter position at bind time and passes both to dragListener with
     * each event.
     */
    private class OnDragStateChangedListener implements Badge.OnDragStateChangedListener {

        private ConversationItem item;
        private int position;

        OnDragStateChangedListener(ConversationItem item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onDragStateChanged(int dragState, Badge badge, View targetView) {
            // Events are dropped while no drag listener is set, and drag states other than 1, 4
            // and 5 are ignored.
            if (dragListener != null) {
                // 1: 开始拖动, 4: 取消, 5: 拖动完成
                switch (dragState) {
                    case 1:
                        dragListener.onStartDrag(item, position);
                        break;
                    case 4:
                        dragListener.onCancelDrag(item, position);
                        break;
                    case 5:
                        dragListener.onComplete(targetView, item, position);
                        break;
                }
            }
        }
    }

}
