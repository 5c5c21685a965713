/*
 * Converts conversation-list records between three forms: IMSession objects from the messaging
 * library, SessionEntity rows from the local database, and the ConversationItem model. IMSession
 * and SessionEntity lists are mapped item by item into ConversationItem, and ConversationItem
 * lists are mapped back to SessionEntity for storage. Each direction picks a ChatTarget from the
 * numeric session type. The image URI and the reply-draft object are flattened to strings on the
 * way to the entity and rebuilt on the way back. The mapper keeps no state, so its methods can be
 * called in any order.
 */
package com.zalmevel.teams.domain.mapper;

import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.db.SessionEntity;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.ConversationItem;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.imlib.R;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.module.IMSession;

import java.util.ArrayList;
import java.util.List;

public class ConversationItemMapper {

    /**
     * Keeps only items whose session type produced a chat target; a session that throws while
     * mapping is logged and skipped, so the result can be shorter than the input but one bad entry
     * never aborts the whole list.
     */
    public List<ConversationItem> transformImSessionList(List<IMSession> sessionList) {
        List<ConversationItem> list = new ArrayList<>();
        for (IMSession session : sessionList) {
            try {
                ConversationItem conversationItem = transformImSession(session);
                if (conversationItem.chatTarget != null) {
                    list.add(conversationItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private ConversationItem transformImSession(IMSession session) {
        ConversationItem conversationItem = new ConversationItem();
        conversationItem.id = session.getSession_id();
        // Types 1 and 3 both map to a single-chat target built from the sender ids, type 7 builds
        // a group target with a fixed first argument of 1, and type 8 uses the recipient ids;
        // unlisted types such as 6 leave chatTarget null, which makes the list method drop the
        // item.
        switch (session.getSession_type()) {
            case 1:
                conversationItem.chatTarget = ChatTarget.getSingleMsgTarget(session.getFrom_cid(), session.getFrom_uid());
                break;
            case 2:
                conversationItem.chatTarget = ChatTarget.getGroupMsgTarget(session.getGroup_id(), session.getGroup_mask());
                break;
            case 3:
                conversationItem.chatTarget = ChatTarget.getSingleMsgTarget(session.getFrom_cid(), session.getFrom_uid());
                break;
            case 4:
                conversationItem.chatTarget = ChatTarget.getSystemTarget(session.getGroup());
                break;
            case 5:
                conversationItem.chatTarget = ChatTarget.getOtherTeamFolder();
                break;
            case 7:
                conversationItem.chatTarget = ChatTarget.getGroupMsgTarget(1, session.getGroup_id());
                break;
            case 8:
                conversationItem.chatTarget = ChatTarget.getOtherTeamTarget(session.getTo_cid(), session.getTo_uid());
                break;
            default:
                break;
        }
        conversationItem.title = session.getSession_title();
        conversationItem.subTitle = session.getSession_subTitle();
        // Reminder fields are set only for a nonzero flag; a message id that is empty or "0" is
        // stored as "", so callers can test for a missing id with one empty check.
        if (session.getRemind_flag() != 0) {
            conversationItem.remindType = session.getRemind_flag();
            conversationItem.remindMsgId = !TextUtils.isEmpty(session.getRemind_msgid()) &&
                    !"0".equals(session.getRemind_msgid()) ? session.getRemind_msgid() : "";
        }
        conversationItem.top = session.getTop_status() == 1;
        // Converts seconds to milliseconds, e.g. 1500 becomes 1500000; multiplying by 1000L makes
        // the product a long.
        conversationItem.updateTime = session.getUpdate_tm() * 1000L;
        conversationItem.unreadCount = (int) session.getUnread_count();
        conversationItem.sessionType = session.getSession_type();
        // Image priority: type 8 always uses the bundled drawable as a res: URI, then an explicit
        // image string, then an avatar key (ignored when "0") expanded to a large-image URL; with
        // none of these the image stays null.
        if (session.getSession_type() == 8) {
            conversationItem.image = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.et_ic_other_team)).build();
        } else if (!TextUtils.isEmpty(session.getImg())) {
            conversationItem.image = Uri.parse(session.getImg());
        } else if (!TextUtils.isEmpty(session.getAvatar()) && !"0".equals(session.getAvatar())) {
            conversationItem.image = Uri.parse(TalriLiaClient.getFileUrlGenerator().getImageLargeUrl(session.getAvatar()));
        }
        // disturb is true exactly when the reminder value is 0.
        conversationItem.disturb = session.getReminder() == 0;
        return conversationItem;
    }

    /**
     * Unlike the IMSession path, this keeps items even when no chat target was chosen; only
     * entries that throw during mapping are logged and left out.
     */
    public List<ConversationItem> transformSessionEntityList(List<SessionEntity> sessionList) {
        List<ConversationItem> list = new ArrayList<>();
        for (SessionEntity session : sessionList) {
            try {
                ConversationItem conversationItem = transformSessionEntity(session);
                list.add(conversationItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public ConversationItem transformSessionEntity(SessionEntity sessionEntity) {
        ConversationItem conversationItem = new ConversationItem();
        conversationItem.id = sessionEntity.id;
        // Types 1 and 3 share one branch here, and a cid and uid both equal to "10000" select the
        // helper target instead of a single chat; type 8 has no case, so its chatTarget stays
        // null.
        switch (sessionEntity.sessionType) {
            case 1:
            case 3:
                if ("10000".equals(sessionEntity.cid) && "10000".equals(sessionEntity.uid)) {
                    conversationItem.chatTarget = ChatTarget.getHelperMsgTarget();
                } else {
                    conversationItem.chatTarget = ChatTarget.getSingleMsgTarget(sessionEntity.cid, sessionEntity.uid);
                }
                break;
            case 2:
                conversationItem.chatTarget = ChatTarget.getGroupMsgTarget(sessionEntity.groupId, sessionEntity.groupMask);
                break;
            case 4:
                conversationItem.chatTarget = ChatTarget.getSystemTarget(sessionEntity.sysGroupId);
                break;
            case 5:
                conversationItem.chatTarget = ChatTarget.getOtherTeamFolder();
                break;
            case 7:
                conversationItem.chatTarget = ChatTarget.getGroupMsgTarget(1, sessionEntity.groupId);
                break;
            default:
                break;
        }
        conversationItem.sessionType = sessionEntity.sessionType;
        conversationItem.top = sessionEntity.top;
        conversationItem.unreadCount = sessionEntity.unreadCount;
        conversationItem.disturb = sessionEntity.disturb;
        conversationItem.remindMsgId = sessionEntity.remindMsgId;
        conversationItem.remindType = sessionEntity.remindType;
        conversationItem.title = sessionEntity.title;
        conversationItem.subTitle = sessionEntity.subTitle;
        conversationItem.updateTime = sessionEntity.updateTime;
        // An empty imagePath, as written for items with no image, yields a null image, so a
        // missing image survives a save and load.
        if (!TextUtils.isEmpty(sessionEntity.imagePath)) {
            conversationItem.image = Uri.parse(sessionEntity.imagePath);
        }
        conversationItem.draft = sessionEntity.draft;
        // The reply target is stored as JSON and rebuilt only when text is present.
        if (!TextUtils.isEmpty(sessionEntity.draftReplyTarget)) {
            conversationItem.draftReplyTarget = GsonUtil.getObject(sessionEntity.draftReplyTarget, UIMessage.class);
        }
        conversationItem.draftReplyType = sessionEntity.draftReplyType;
        return conversationItem;
    }


    /**
     * Items without a chat target are skipped because transformConversationItem reads ids from it
     * and would otherwise throw NullPointerException.
     */
    public List<SessionEntity> transformConversationItemList(List<ConversationItem> conversationItems) {
        List<SessionEntity> list = new ArrayList<>();
        for (ConversationItem conversationItem : conversationItems) {
            if (conversationItem.chatTarget != null) {
                SessionEntity sessionEntity = transformConversationItem(conversationItem);
                list.add(sessionEntity);
            }
        }
        return list;
    }

    private SessionEntity transformConversationItem(ConversationItem conversationItem) {
        SessionEntity sessionEntity = new SessionEntity();
        sessionEntity.id = conversationItem.id;
        sessionEntity.sessionType = conversationItem.sessionType;
        // All target ids are copied whatever the session type; which of them matter depends on the
        // ChatTarget the item holds.
        sessionEntity.cid = conversationItem.chatTarget.getrCid();
        sessionEntity.uid = conversationItem.chatTarget.getrUid();
        sessionEntity.groupId = conversationItem.chatTarget.getGroupId();
        sessionEntity.groupMask = conversationItem.chatTarget.getGroupMask();
        sessionEntity.sysGroupId = conversationItem.chatTarget.getSysGroupId();
        sessionEntity.title = conversationItem.title;
        sessionEntity.subTitle = conversationItem.subTitle;
        sessionEntity.top = conversationItem.top;
        sessionEntity.unreadCount = conversationItem.unreadCount;
        sessionEntity.disturb = conversationItem.disturb;
        sessionEntity.remindMsgId = conversationItem.remindMsgId;
        sessionEntity.remindType = conversationItem.remindType;
        sessionEntity.updateTime = conversationItem.updateTime;
        // A missing image is stored as "" rather than null, matching the empty check on load.
        sessionEntity.imagePath = conversationItem.image != null ? conversationItem.image.toString() : "";
        sessionEntity.draft = conversationItem.draft;
        // With no reply draft the field is left unset; otherwise the UIMessage is serialized to
        // JSON.
        if (conversationItem.draftReplyTarget != null) {
            sessionEntity.draftReplyTarget = GsonUtil.toJson(conversationItem.draftReplyTarget);
        }
        sessionEntity.draftReplyType = conversationItem.draftReplyType;
        return sessionEntity;
    }
}
