package com.zalmevel.teams.imlib.callback;

import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.OtherTeamConversationItem;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.domain.UISysMessage;
import com.zalmevel.teams.domain.UiDeviceInfo;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkReadByGroupAndTypeResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkReadByMsgIdsResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkReadByTaskIdResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkUnReadByMsgIdResult;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.User;

import java.util.List;

/**
 * Every method is an empty default, so a listener overrides only the events it needs. The two
 * onSingleChatMarkRead methods are overloads, one taking a boolean and one a list of message ids;
 * overriding one does not receive calls made to the other. onPeopleInvited takes the single user
 * before the user list, which differs from the order in its doc comment. Group name, announcement
 * and avatar changes identify the group by a string and the operator by an int, not by Group and
 * User objects.
 */
public class OnMessageReceivedListener {

    /**
     * 接收消息
     *
     * @param message UIMessage
     * @param target  ChatTarget
     */
    public void onMessageReceived(UIMessage message, ChatTarget target) {

    }

    /**
     * 收到系统消息
     *
     * @param message UISysMessage
     */
    public void onSysMsgReceived(UISysMessage message) {

    }

    /**
     * 系统消息变更
     *
     * @param message UISysMessage
     */
    public void onSysMsgModified(UISysMessage message) {

    }

    /**
     * Both counts are passed so a listener can work out the change itself, for example old 5 and
     * new 3 means 2 fewer unread.
     */
    public void onSessionUnreadCountChange(int type, int newUnreadCount, int oldUnreadCount) {

    }

    /**
     * 系统消息全部设置为已读
     */
    public void onSysMsgAllMarkRead() {

    }

    /**
     * 通过会话id设置系统消息已读
     */
    public void onSysMsgMarkReadByTargetId(SysMsgMarkReadByTaskIdResult result) {

    }

    /**
     * 通过会话id,会话类型，通知类型设置系统消息已读
     */
    public void onSysMsgMarkReadByGroupAndType(SysMsgMarkReadByGroupAndTypeResult result) {

    }

    /**
     * 通过msgid设置系统消息已读
     */
    public void onSysMsgMarkReadStatusByMsgIds(SysMsgMarkReadByMsgIdsResult result) {

    }

    /**
     * 通过msgid设置系统消息未读
     */
    public void onSysMsgMarkUnreadByMsgId(SysMsgMarkUnReadByMsgIdResult result) {

    }

    /**
     * 通过回话id设置系统消息已读
     */
    public void onSysMsgMarkReadByGroup(long group_id, int type) {

    }

    /**
     * 收到被阻止的消息
     *
     * @param message 消息
     * @param target  会话对象
     */
    public void onGroupMsgBlocked(UIMessage message, ChatTarget target) {

    }

    /**
     * 状态变更
     *
     * @param user         用户
     * @param deviceStatus 设备信息
     */
    public void onStatusChanged(User user, UiDeviceInfo deviceStatus) {

    }

    /**
     * 被邀请入群
     *
     * @param group   群对象
     * @param users   邀请的群成员
     * @param invited 邀请人
     */
    public void onPeopleInvited(Group group, User invited, List<User> users) {

    }

    /**
     * 成员退群
     *
     * @param group   群对象
     * @param quitter 退群的人
     */
    public void onPeopleExitGroup(Group group, User quitter) {

    }

    /**
     * 被踢出群
     *
     * @param group  群对象
     * @param kicker 踢出人
     * @param users  群成员
     */
    public void onPeopleBeKickGroup(Group group, User kicker, List<User> users) {

    }

    /**
     * 收到自定义透传数据
     *
     * @param recv 接收人
     * @param type 类型
     */
    public void onUserTransportReceived(User recv, String type) {

    }

    /**
     * 群消息透传
     *
     * @param recv   接收人
     * @param type   类型
     * @param msgGid 消息id
     */
    public void onGroupTransportReceived(User recv, String type, String msgGid) {

    }

    /**
     * 会话置顶状态变更
     */
    public void onSessionTopStatusChanged(ChatTarget target, boolean isTop) {

    }

    /**
     * 消息免打扰配置变更
     *
     * @param isNotDisturb true 是 false 否
     */
    public void onDisturbConfigChanged(ChatTarget target, boolean isNotDisturb) {

    }

    /**
     * 小队会话更新
     */
    public void onOtherTeamSessionUpdate(OtherTeamConversationItem item) {

    }

    /**
     * 群组名称变更
     *
     * @param groupOid 群对象
     * @param operator 操作人
     * @param newName  新昵称
     */
    public void onGroupNameChanged(String groupOid, int operator, String newName) {

    }

    /**
     * 群公告变化
     *
     * @param groupOid    群对象
     * @param operator    操作人
     * @param announcment 公告
     */
    public void onGroupAnnounceChanged(String groupOid, int operator, String announcment) {

    }

    /**
     * 群头像变化
     *
     * @param groupOid  群对象
     * @param operator  操作人
     * @param avatarUrl 头像地址
     */
    public void onGroupAvatarChanged(String groupOid, int operator, String avatarUrl) {

    }

    /**
     * 单聊阅读状态变化
     *
     * @param target 阅读对象
     */
    public void onSingleChatMarkRead(User target, boolean type) {

    }

    /**
     * 群聊消息阅读状态变化
     *
     * @param group  群组
     * @param target 阅读人
     */
    public void onGroupMsgReadChanged(String group, int target, boolean type, int current_msgid) {

    }

    /**
     * 单聊消息阅读状态变化
     *
     * @param target 阅读对象
     * @param msgids 阅读的消息id列表
     */
    public void onSingleChatMarkRead(User target, List<String> msgids) {

    }

    /**
     * 群聊消息阅读状态变化
     *
     * @param group  群组
     * @param target 阅读人
     * @param msgids 阅读到的消息
     */
    public void onGroupMsgReadStatusChanged(Group group, User target, List<String> msgids) {

    }
}
