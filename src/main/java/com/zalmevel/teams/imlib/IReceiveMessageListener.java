/*
 * Declares the notifications the IM library pushes to the app: incoming single, group and system
 * messages, read-state and unread-count changes, reminder and pin settings, group membership,
 * name, avatar and announcement changes, and user status. Methods take model types such as User,
 * Group and Message, or result objects from the callback package. NativeClient keeps one
 * process-wide instance, set through setReceiveMessageListener and starting as
 * FakeMessageListener.
 */
package com.zalmevel.teams.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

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
 * The calls that FakeMessageListener serves. Both ends run in one process here: Stub.asInterface hands
 * back the local object (no Proxy marshals the calls across processes).
 */
public interface IReceiveMessageListener extends IInterface {

    /**
     * The two transport callbacks deliver the payload as a plain String, unlike the Message
     * objects given to the other receive callbacks.
     */
    void onUserTransportReceived(User user, String message) throws RemoteException;
    void onSystemMsgReceived(Message message) throws RemoteException;
    void onSystemMsgModified(Message message) throws RemoteException;
    void onSysMsgMarkReadByTargetId(SysMsgMarkReadByTaskIdResult result) throws RemoteException;
    void onSysMsgMarkUnreadByMsgId(SysMsgMarkUnReadByMsgIdResult result) throws RemoteException;
    void onSysMsgMarkReadStatusByMsgIds(SysMsgMarkReadByMsgIdsResult result) throws RemoteException;
    void onSysMsgMarkReadByGroupAndType(SysMsgMarkReadByGroupAndTypeResult result) throws RemoteException;
    void onSysMsgRemindCfgChange(Group group, long taskId, RemindCfg cfg) throws RemoteException;
    void onSysMsgAllMarkRead() throws RemoteException;
    void onSingleChatMarkRead(User user, boolean readed) throws RemoteException;
    /**
     * Read marks by id come as a list of message id strings, so one call can cover several
     * messages.
     */
    void onSingleChatMarkReadByMsgId(User user, List<String> msgidLst) throws RemoteException;
    void onSessionUnreadCountChange(int sessionType, int sysSessionUnread, int singleSessionUnread) throws RemoteException;
    void onGroupMsgReceived(Group group, Message message) throws RemoteException;
    void onGroupChatRemindCfgChange(Group group, RemindCfg cfg) throws RemoteException;
    void onGroupChatSessionTop(GroupChatSessionTopResult result) throws RemoteException;
    void onSingleChatRemindCfgChange(User user, RemindCfg cfg) throws RemoteException;
    void onSingleChatSessionTop(SingleChatSessionTopResult result) throws RemoteException;
    void onSysMsgSessionTop(SysMsgSessionTopResult result) throws RemoteException;
    void onOtherTeamOuterSessionUpdate(OtherTeamOuterSession otherTeamOuterSession) throws RemoteException;
    void onOtherTeamInnerSessionUpdate(OtherTeamInnerSession otherTeamInnerSession) throws RemoteException;
    void onSysMsgMarkReadByGroup(long groupId, int finalUnread) throws RemoteException;
    void onSingleMsgReceived(User user, Message message) throws RemoteException;
    void onStatusChanged(Status status) throws RemoteException;
    void onGroupTransportReceived(User user, String gid, String message) throws RemoteException;
    void onGroupMsgBlocked(Group group, Message message) throws RemoteException;
    void onGroupMsgReadChanged(Group group, boolean begin, int num) throws RemoteException;
    void onGroupMsgReadStatusChanged(Group group, User user, List<String> msgidLst) throws RemoteException;
    void onGroupNameChanged(String gid, int state, String name) throws RemoteException;
    void onGroupAvatarChanged(String gid, String url) throws RemoteException;
    void onGroupAnnounceChanged(Group group) throws RemoteException;
    void onPeopleExitGroup(Group group, User user) throws RemoteException;
    /**
     * Both membership-list events give the operator separately from the list of affected users.
     */
    void onPeopleBeKickGroup(Group group, User operator, List<User> users) throws RemoteException;
    void onPeopleInvited(Group group, User operator, List<User> users) throws RemoteException;

    /**
     * Same local-only pattern as IHandler.Stub, under its own descriptor.
     */
    abstract class Stub extends Binder implements IReceiveMessageListener {
        /**
         * Differs from IHandler's descriptor, so a binder attached as one interface is not
         * returned as the other by asInterface.
         */
        private static final String DESCRIPTOR = "com.zalmevel.teams.imlib.IReceiveMessageListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and for any binder not attached in this process under
         * DESCRIPTOR.
         */
        public static IReceiveMessageListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IReceiveMessageListener) {
                return (IReceiveMessageListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so the listener and its Binder are one object.
            return this;
        }
    }
}
