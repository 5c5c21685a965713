/*
 * A message listener in which every callback is overridden with an empty body. Events for
 * messages, read state, reminders, pinned sessions and group membership are all received and
 * dropped. It fits wherever a receive listener must be registered but the events are not needed.
 * To react to one kind of event, override only that method in a subclass.
 */
package com.zalmevel.teams.imlib;

import com.zalmevel.teams.imlib.callback.result.GroupChatSessionTopResult;
import com.zalmevel.teams.imlib.callback.result.SingleChatSessionTopResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkReadByGroupAndTypeResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkReadByMsgIdsResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkReadByTaskIdResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkUnReadByMsgIdResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgSessionTopResult;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.OtherTeamInnerSession;
import com.zalmevel.teams.imlib.module.OtherTeamOuterSession;
import com.zalmevel.teams.imlib.module.RemindCfg;
import com.zalmevel.teams.imlib.module.Status;
import com.zalmevel.teams.imlib.module.User;

import java.util.List;

/**
 * Only the listener callbacks are overridden here. Anything else comes from
 * IReceiveMessageListener.Stub.
 */
public class FakeMessageListener extends IReceiveMessageListener.Stub {
    /**
     * Transport callbacks carry a raw string payload, not a Message object.
     */
    @Override
    public void onUserTransportReceived(User user, String message) {

    }

    @Override
    public void onSystemMsgReceived(Message message) {

    }

    @Override
    public void onSystemMsgModified(Message message) {

    }

    /**
     * The system-message read and unread notifications below arrive as result objects. Since
     * nothing reads them, local read state is not changed through this listener.
     */
    @Override
    public void onSysMsgMarkReadByTargetId(SysMsgMarkReadByTaskIdResult result) {

    }

    @Override
    public void onSysMsgMarkUnreadByMsgId(SysMsgMarkUnReadByMsgIdResult result) {

    }

    @Override
    public void onSysMsgMarkReadStatusByMsgIds(SysMsgMarkReadByMsgIdsResult result) {

    }

    @Override
    public void onSysMsgMarkReadByGroupAndType(SysMsgMarkReadByGroupAndTypeResult result) {

    }

    @Override
    public void onSysMsgRemindCfgChange(Group group, long taskId, RemindCfg cfg) {

    }

    @Override
    public void onSysMsgAllMarkRead() {

    }

    @Override
    public void onSingleChatMarkRead(User user, boolean readed) {

    }

    @Override
    public void onSingleChatMarkReadByMsgId(User user, List<String> msgidLst) {

    }

    /**
     * Reports the session type and both unread totals in one call. Ignoring it means unread counts
     * are never refreshed from this listener.
     */
    @Override
    public void onSessionUnreadCountChange(int sessionType, int sysSessionUnread, int singleSessionUnread) {

    }

    @Override
    public void onGroupMsgReceived(Group group, Message message) {

    }

    @Override
    public void onGroupChatRemindCfgChange(Group group, RemindCfg cfg) {

    }

    @Override
    public void onGroupChatSessionTop(GroupChatSessionTopResult result) {

    }

    @Override
    public void onSingleChatRemindCfgChange(User user, RemindCfg cfg) {

    }

    @Override
    public void onSingleChatSessionTop(SingleChatSessionTopResult result) {

    }

    @Override
    public void onSysMsgSessionTop(SysMsgSessionTopResult result) {

    }

    @Override
    public void onOtherTeamOuterSessionUpdate(OtherTeamOuterSession otherTeamOuterSession) {

    }

    @Override
    public void onOtherTeamInnerSessionUpdate(OtherTeamInnerSession otherTeamInnerSession) {

    }

    /**
     * Carries the group id and its remaining unread count after the group was marked read.
     */
    @Override
    public void onSysMsgMarkReadByGroup(long groupId, int finalUnread) {

    }

    @Override
    public void onSingleMsgReceived(User user, Message message) {

    }

    @Override
    public void onStatusChanged(Status status) {

    }

    @Override
    public void onGroupTransportReceived(User user, String gid, String message) {

    }

    @Override
    public void onGroupMsgBlocked(Group group, Message message) {

    }

    /**
     * The begin flag and num count are dropped along with the group.
     */
    @Override
    public void onGroupMsgReadChanged(Group group, boolean begin, int num) {

    }

    @Override
    public void onGroupMsgReadStatusChanged(Group group, User user, List<String> msgidLst) {

    }

    @Override
    public void onGroupNameChanged(String gid, int state, String name) {

    }

    @Override
    public void onGroupAvatarChanged(String gid, String url) {

    }

    @Override
    public void onGroupAnnounceChanged(Group group) {

    }

    @Override
    public void onPeopleExitGroup(Group group, User user) {

    }

    /**
     * Kick and invite events carry both the operating user and the list of affected users.
     */
    @Override
    public void onPeopleBeKickGroup(Group group, User operator, List<User> users) {

    }

    @Override
    public void onPeopleInvited(Group group, User operator, List<User> users) {

    }



}
