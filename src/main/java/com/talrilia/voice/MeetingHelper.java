/*
 * Keeps the process-wide state of one voice or video meeting in static fields: flags, the shared
 * member lists, the host id and the RTM channel. Its helpers build and update MeetingMember
 * entries, refresh the meeting adapters, and send invitations and status messages. Messages go one
 * of two ways chosen by VoiceUtils.isOwnVideoMeetingIm: either a transport message to each member
 * through VoiceUtils.sendTransportMsg, or a single text message on rtmChannel. totalMemberList is
 * also the data behind the adapters, so every list edit here is followed by a matching adapter
 * notify. clearState resets everything between meetings, changeMeetingBefore or inviteNewMeeting
 * seed the list when a meeting starts, and reportCallDetail posts a call record to the server in
 * the background.
 */
package com.talrilia.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.adapter.VideoMeetingAdapter;
import com.zalmevel.platform.adapter.VoiceMeetingAdapter;
import com.zalmevel.platform.bean.MeetingMember;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.utils.HrmManager;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * An eager singleton with a private constructor. Almost every member is static; the instance is
 * only needed for sendBroadCastMsg and the two mute-all methods.
 */
public class MeetingHelper {
    /**
     * 音频会议状态常量
     */
    public final static int FWVoIPManageAttendTypeStart = 1;
    /**
     * These numbers also serve as MeetingMember types. notifyItemState writes the attend type
     * straight into the member through setMeetingMember, so a member who joins or exits ends up
     * with type 2 or 3.
     */
    public final static int FWVoIPManageAttendTypeJoin = 2;
    public final static int FWVoIPManageAttendTypeExit = 3;
    public final static int FWVoIPManageAttendTypeKick = 4;
    public final static int FWVoIPManageAttendTypeInvite = 5;
    public final static int FWVoIPManageAttendTypeInviteEnd = 6;//邀请结束
    public final static int FWVoIPManageAttendTypeRefuse = 7;
    public final static int FWVoIPManageAttendTypeInviteFailed = 8;//邀请失败
    public final static int FWVoIPManageAttendTypeTransferHost = 9;
    public final static int FWVoIPManageAttendTypeMeetingEnd = 10;
    public final static int FWVoIPManageAttendTypeSwitchMeeting = 11;
    //参数设置 是否为主持人
    public static boolean isHost = false;
    /**
     * Like the other flags below, this is reset to its default by clearState.
     */
    public static boolean isMute = false; // 是否麦克风静音
    public static boolean isSpeak = true;//是否使用外放
    public static boolean isCameraClose = false;//是否关闭摄像头
    public static boolean isCameraChange = false;//切换摄像头
    public static boolean isMeeting = false;//是否已经转为会议
    public static boolean isPeerClose = false;//对方是否关闭摄像头
    public static boolean isMeClose = false;//我是否关闭摄像头
    /**
     * The number of other participants allowed. With video_count_limit 9 it is 8;
     * changeMeetingBefore lowers it by one more, and clearState restores it.
     */
    public static int totalNum = weaver.fw.com.WeaverApplication.config.video_count_limit - 1;//除自己外的总人数
    public static int centerViewId = 1;//中间的小窗口
    /**
     * Used by every send path when isOwnVideoMeetingIm is false. It is assigned from outside this
     * class, and sendRtmChannel only prints the exception if it is still null.
     */
    public static RtmChannel rtmChannel;
    /**
     * 音频/视频会议人员列表
     */
    public static List<MeetingMember> totalMemberList = new ArrayList<>();
    /**
     * Within this class, this list and memberViewBottomList are only touched by clearState, which
     * empties them.
     */
    public static List<MeetingMember> memberViewList = new ArrayList<>();
    public static List<MeetingMember> memberViewBottomList = new ArrayList<>();
    //当前主持人
    public static String HostId = "";
    /**
     * clearState resets isInChannel and isInChannelMedia but leaves isFinished as it is.
     */
    public static boolean isInChannel = false;
    public static boolean isFinished = false;
    public static boolean isInChannelMedia = false;
    //是否在悬浮窗显示
    public static boolean isShowingInWindow = false;//是否在悬浮窗显示
    /**
     * Set back to 0 by clearState.
     */
    public static int memberNumberInChannel = 0;//频道人员数量
    private static final MeetingHelper mInstance = new MeetingHelper();

    /**
     * removePeer and removePeerInVideo branch on this. While the float window shows, they edit
     * totalMemberList directly instead of going through an adapter.
     */
    public static boolean isFloatWindowShowing() {
        return isShowingInWindow;
    }

    private MeetingHelper() {
    }

    public static MeetingHelper getInstance() {
        return mInstance;
    }

    /**
     * Broadcasts a signalling callback with the extras "message", "userid" and "type". Only
     * receivers that hold the permission named by the package name plus ".permission.broadcast"
     * get it, because sendBroadcast is called with that receiver permission.
     */
    public void sendBroadCastMsg(Context context, String s, String userId, int tagNum) {
        Intent intent = new Intent("Receive_signling_callback_Tag");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", s);
        intent.putExtra("userid", userId);
        intent.putExtra("type", tagNum);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.broadcast");
    }

    /**
     * Resets every meeting flag, empties the three member lists and clears the call fields in
     * VoiceUtils, ready for the next call. Call it when a meeting ends so that no stale members or
     * host flags carry over.
     */
    public static void clearState() {
        isInChannel = false;
        isInChannelMedia = false;
        isHost = false;
        VoiceUtils.IS_IN_CALLING = false;
        // Restores the "limit minus self" count, undoing the extra decrement from
        // changeMeetingBefore.
        totalNum = weaver.fw.com.WeaverApplication.config.video_count_limit - 1;//除自己外的总人数
        totalMemberList.clear();
        memberViewList.clear();
        memberViewBottomList.clear();
        isHost = false;
        isMute = false;
        isSpeak = true;
        isCameraClose = false;
        isCameraChange = false;
        isMeeting = false;
        isPeerClose = false;
        isMeClose = false;
        VoiceUtils.refuseAccount = "";
        // A new map replaces the old one instead of clearing it, so any reference to the old map
        // held elsewhere keeps its entries.
        VoiceUtils.localInvitationMap = new HashMap<>();
        VoiceUtils.CURRENT_IM_EXTRA = "";
        memberNumberInChannel = 0;
    }

    /**
     * Parses a JSON array of user ids into new type-1 members. String.valueOf turns numeric
     * elements into text, and createMeetingMember strips "_pc". For example, ["12",34,"56_pc"]
     * gives members 12, 34 and 56, all of type 1.
     */
    public static ArrayList<MeetingMember> getMeetingMemberList(String memberListStr) {
        ArrayList<MeetingMember> memberList = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(memberListStr);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            String memberId = null;//遍历jsonarray 取出userId并赋值
            try {
                memberId = String.valueOf(jsonArray.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }

            memberList.add(createMeetingMember(memberId, 1));//普通成员状态为1
        }
        return memberList;
    }

    /**
     * The user id doubles as the image key. String.replace removes every "_pc" occurrence, so
     * "7_pc" becomes "7". memberId must be non-null, since contains is called on it first.
     */
    public static MeetingMember createMeetingMember(String memberId, int type) {
        if (memberId.contains("_pc")) {
            memberId = memberId.replace("_pc", "");
        }
        MeetingMember meetingMember = new MeetingMember();
        meetingMember.setuserId(memberId);
        meetingMember.setimageUrl(memberId);
        meetingMember.settype(type);
        return meetingMember;
    }

    /**
     * Changes the given member in place and returns that same object. Passing a list element
     * therefore changes the list entry itself. Unlike createMeetingMember, it does not strip
     * "_pc".
     */
    public static MeetingMember setMeetingMember(MeetingMember meetingMember, String memberId, int type) {
        meetingMember.setuserId(memberId);
        meetingMember.setimageUrl(memberId);
        meetingMember.settype(type);
        return meetingMember;
    }

    /**
     * Rebuilds the shared totalMemberList from objects that carry "account" and "mode", and
     * returns that list itself, not a copy. For example,
     * [{"account":"7_pc","mode":0},{"account":"9","mode":1}] gives [7 as type 0, 9 as type 1]. A
     * mode that Integer.parseInt rejects throws, and the outer catch ends the loop with the
     * members parsed so far.
     */
    public static List<MeetingMember> jsonArraytoList(JSONArray extra) {
        try {
            totalMemberList.clear();
            for (int i = 0; i < extra.length(); i++) {
                JSONObject jObject = null;
                try {
                    jObject = (JSONObject) extra.get(i);

                    LogUtils.showErrorLog("sw", "jsonArraytoList:" + jObject.toString());
                } catch (JSONException e) {
                    LogUtils.showErrorLog("sw", "jsonArraytoListex:" + e.getMessage());
                    e.printStackTrace();
                }
                String account = MessageUtils.getString(jObject, "account");
                account = account.replace("_pc", "");
                String mode = null;
                mode = ActivityUtil.getDataFromJson(jObject, "mode");
                totalMemberList.add(createMeetingMember(account, Integer.parseInt(mode)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalMemberList;
    }

    /**
     * 本人加入频道前更新界面状态
     */
    public static void changeMeetingBefore(String hostId) {
        isMeeting = true;
        // The host and the user are both in the list now, so the room left shrinks by two. With a
        // limit of 9 this gives 7.
        totalNum = weaver.fw.com.WeaverApplication.config.video_count_limit - 2;//除自己外的总人数
        totalMemberList.clear();
        // The host goes first and the user second, both with type 0, the in-meeting state that
        // notifyItemState, notifyData and sendInviteMeeting leave alone.
        totalMemberList.add(createMeetingMember(hostId + "", 0));//添加房主
        totalMemberList.add(createMeetingMember(VoiceUtils.getMyUserId(), 0));//添加自己
        // A user who joins through this path is not the host.
        isHost = false;
    }

    /**
     * 根据成员收到界面反映
     *
     * @param account
     * @param totalMemberList2
     * @param mAdapter
     * @param type
     */
    public static void notifyItemState(String account, List<MeetingMember> totalMemberList2, VoiceMeetingAdapter mAdapter, int type) {
        // Every entry whose user id equals account takes the attend type as its new type, and its
        // row is refreshed. For join or exit, entries of type 0 or 5 are left as they are.
        // Example: member "12" of type 1 with a join event becomes type 2, and row i is redrawn;
        // if it were type 0, nothing would change.
        try {
            for (int i = 0; i < totalMemberList2.size(); i++) {

                if (account.equals(totalMemberList2.get(i).getuserId())) {
                    if (FWVoIPManageAttendTypeJoin == type || FWVoIPManageAttendTypeExit == type) {
                        //加入或退出房间 自己和触发人不更新
                        if (totalMemberList2.get(i).gettype() == 0 || totalMemberList2.get(i).gettype() == 5) {
                            continue;//自己和被触发人不更新
                        } else {

                            mAdapter.notifyOneItem(i, setMeetingMember(totalMemberList2.get(i), account, type));
                        }
                    } else {

                        mAdapter.notifyOneItem(i, setMeetingMember(totalMemberList2.get(i), account, type));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据成员收到界面反映-视频会议
     *
     * @param account
     * @param totalMemberList2
     * @param mAdapter
     * @param type
     */
    public static void notifyItemState(String account, List<MeetingMember> totalMemberList2, VideoMeetingAdapter mAdapter, int type) {
        // Follows the same matching rules as the voice variant above. A join here redraws the
        // whole list, while an exit or any other type redraws only the one row.
        try {
            for (int i = 0; i < totalMemberList2.size(); i++) {

                if (account.equals(totalMemberList2.get(i).getuserId())) {
                    if (FWVoIPManageAttendTypeJoin == type || FWVoIPManageAttendTypeExit == type) {
                        //加入或退出房间 自己和触发人不更新
                        if (totalMemberList2.get(i).gettype() == 0 || totalMemberList2.get(i).gettype() == 5) {
                            continue;//自己和被触发人不更新
                        } else {
                            //加入后刷新整个列表
                            if (type == FWVoIPManageAttendTypeJoin) {
                                // setMeetingMember returns the same object, so set stores it back
                                // unchanged. What shows on screen is the type update followed by
                                // the full refresh.
                                totalMemberList2.set(i, setMeetingMember(totalMemberList2.get(i), account, type));
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAdapter.notifyOneItem(i, setMeetingMember(totalMemberList2.get(i), account, type));
                            }
                        }
                    } else {

                        mAdapter.notifyOneItem(i, setMeetingMember(totalMemberList2.get(i), account, type));
                    }

                }
            }
        } catch (Exception e) {
            // Failures are only logged. The loop stops at the first exception, so later matches
            // are not updated.
            LogUtils.showErrorLog("sw10", "1118呼叫失败：" + e.getMessage());

            e.printStackTrace();
        }
    }

    /**
     * Merges newly selected members into totalMemberList2 and empties memberList of every account
     * already present. Example: total [A type 0, B type 3] and selected [B, C] gives [A type 0, B
     * type 1, C type 1]. A is not selected, so it is kept. B moves to the end as a fresh type-1
     * entry, and C is appended.
     */
    public static void notifyData(List<MeetingMember> totalMemberList2, List<MeetingMember> memberList, VoiceMeetingAdapter mAdapter) {
        try {
            for (int i = 0; i < totalMemberList2.size(); i++) {
                MeetingMember totalMm = totalMemberList2.get(i);
                String totalAccount = totalMm.getuserId();

                // Each match is removed from memberList whatever its type, so that later addAll
                // appends only accounts that were not in the list yet.
                for (Iterator<MeetingMember> it = memberList.iterator(); it.hasNext(); ) {
                    MeetingMember mm = it.next();
                    String account = mm.getuserId();
                    if (totalAccount.equals(account)) {
                        //部当前人员的状态，且当前人员为邀请拒绝或已在会议中的成员不修改状态
                        if (totalMm.gettype() == 0 || totalMm.gettype() == 5 || totalMm.gettype() == 7) {
                        } else {
                            // A member that is not in the meeting, not muted and has not refused
                            // is moved to the end as a fresh type-1 (invited) entry. Stepping i
                            // back revisits the index that the removal shifted into.
                            totalMemberList2.remove(totalMm);//移除重复
                            totalMemberList2.add(createMeetingMember(totalAccount, 1));//重新添加未知人员
                            i--;
                        }
                        it.remove();
                    }
                }
            }
            // The accounts still in memberList are the new ones. They are appended after the
            // existing members, keeping their selection order.
            totalMemberList2.addAll(totalMemberList2.size(), memberList);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same merge as the voice variant above, for the video adapter. The caller's memberList is
     * emptied of existing accounts in the same way.
     */
    public static void notifyData(List<MeetingMember> totalMemberList2, List<MeetingMember> memberList, VideoMeetingAdapter mAdapter) {
        try {
            for (int i = 0; i < totalMemberList2.size(); i++) {
                MeetingMember totalMm = totalMemberList2.get(i);
                String totalAccount = totalMm.getuserId();

                for (Iterator<MeetingMember> it = memberList.iterator(); it.hasNext(); ) {
                    MeetingMember mm = it.next();
                    String account = mm.getuserId();
                    if (totalAccount.equals(account)) {
                        //部当前人员的状态，且当前人员为邀请拒绝或已在会议中的成员不修改状态
                        if (totalMm.gettype() == 0 || totalMm.gettype() == 5 || totalMm.gettype() == 7) {
                        } else {
                            totalMemberList2.remove(totalMm);//移除重复
                            totalMemberList2.add(createMeetingMember(totalAccount, 1));//重新添加未知人员
                            i--;
                        }
                        it.remove();
                    }
                }
            }
            totalMemberList2.addAll(totalMemberList2.size(), memberList);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据频道数据更新message通知给成员
     *
     * @param channelId
     * @param totalMemberList2
     * @param memberList
     * @param meetingStr
     * @param mHandler
     */
    public static void sendInviteMeeting(final String channelId, List<MeetingMember> totalMemberList2, List<String> memberList, String meetingStr, Handler mHandler) {
        // Invites the ids in memberList to channelId and then announces the invite to the channel.
        // Ids whose entry in totalMemberList has type 0 are dropped first, so members already in
        // the meeting are not invited again. The payload's member list is every account in
        // totalMemberList2; after selectAndSendInvite it already includes the new invitees added
        // by notifyData.
        if (VoiceUtils.isOwnVideoMeetingIm) {
            List<String> inChannelmembers = new ArrayList<>();
            for (int i = 0; i < totalMemberList2.size(); i++) {
                inChannelmembers.add(totalMemberList2.get(i).getuserId());

            }
            // Removes ids in place from the caller's memberList, so the caller sees the filtered
            // list afterwards.
            for (int i = 0; i < totalMemberList.size(); i++) {
                MeetingMember totalMm = totalMemberList.get(i);
                String account = totalMm.getuserId();
                //已在会议中的成员不再邀请
                for (Iterator<String> it = memberList.iterator(); it.hasNext(); ) {
                    String mm = it.next();
                    if (mm.equals(account) && totalMm.gettype() == 0) {
                        it.remove();
                    }
                }
            }
            JSONArray memberJsonArray = new JSONArray(inChannelmembers);
            JSONArray refuseJsonArray = new JSONArray(memberList);

            String membersStr = memberJsonArray.toString();

            String transStr = refuseJsonArray.toString();
            for (int i = 0; i < memberList.size(); i++) {//人员逐个添加到message中
                // The payload names HostId as host, so HostId should hold the current host before
                // this runs.
                String extra = VoiceUtils.getTransportMsgContentInvite(channelId, meetingStr, membersStr, HostId, "");
                // A token equal to "VOICEMEETING" selects the voice-meeting text, and any other
                // token selects the video-meeting text. Both start with the sender's own name.
                VoiceUtils.inviteUserToChannel((meetingStr.equals("VOICEMEETING") ?
                                VoiceUtils.getUserName(VoiceUtils.getMyUserId(), weaver.fw.com.WeaverApplication.application) + "发起音频会议" : VoiceUtils.getUserName(VoiceUtils.getMyUserId(), weaver.fw.com.WeaverApplication.application) + "发起视频会议"), channelId,
                        "" + memberList.get(i), extra, mHandler);
            }
            // With invitees ["12","34"] this produces {"account":["12","34"],"msg":"invite"}.
            String msg = "{\"account\":" + transStr + ",\"msg\":\"invite\"}";
            if (VoiceUtils.isOwnVideoMeetingIm) {
                // Sends one transport message of channel type 6 to each account in
                // inChannelmembers, including the user's own and the ones just invited.
                for (int i = 0; i < inChannelmembers.size(); i++) {
                    VoiceUtils.sendTransportMsg(
                            VoiceUtils.setChannelMsg(6, msg)
                            , inChannelmembers.get(i), "");
                }
            } else {
                sendRtmChannel(rtmChannel, msg);
            }
        } else {
            // Same filtering as the first branch, but the invites carry a hand-built JSON extra,
            // and the announcement is a single message on rtmChannel.
            List<String> inChannelmembers = new ArrayList<>();
            for (int i = 0; i < totalMemberList2.size(); i++) {
                inChannelmembers.add(totalMemberList2.get(i).getuserId());

            }
            for (int i = 0; i < totalMemberList.size(); i++) {
                MeetingMember totalMm = totalMemberList.get(i);
                String account = totalMm.getuserId();
                //已在会议中的成员不再邀请
                for (Iterator<String> it = memberList.iterator(); it.hasNext(); ) {
                    String mm = it.next();
                    if (mm.equals(account) && totalMm.gettype() == 0) {
                        it.remove();
                    }
                }
            }
            JSONArray memberJsonArray = new JSONArray(inChannelmembers);
            JSONArray refuseJsonArray = new JSONArray(memberList);

            String membersStr = memberJsonArray.toString();

            String transStr = refuseJsonArray.toString();
            // For example, callType VIDEOMEETING, hostId 5 and members ["5","8"] give
            // {"callType":"VIDEOMEETING","hostId":"5","memberList":["5","8"],"sourceType":"0"}.
            String extraStr = "{\"callType\":\"" + meetingStr + "\",\"hostId\":\"" + HostId + "\",\"memberList\":" + membersStr + ",\"sourceType\":\"0\"}";
            for (int i = 0; i < memberList.size(); i++) {//人员逐个添加到message中
                VoiceUtils.inviteUserToChannel((meetingStr.equals("VOICEMEETING") ?
                                VoiceUtils.getUserName(VoiceUtils.getMyUserId(), weaver.fw.com.WeaverApplication.application) + "邀请你音频会议" : VoiceUtils.getUserName(VoiceUtils.getMyUserId(), weaver.fw.com.WeaverApplication.application) + "邀请你视频会议"), channelId,
                        memberList.get(i), extraStr, mHandler);
            }
            String msg = "{\"account\":" + transStr + ",\"msg\":\"invite\"}";
            sendRtmChannel(rtmChannel, msg);
        }
    }

    /**
     * 在影响列表内的用户添加自己邀请的用户
     *
     * @param channelName
     * @param id
     * @param meetingStr
     */
    public static void inviteNewMeeting(String channelName, List<String> id, String meetingStr) {
        // Starts a new meeting with the user as host. It refuses with a toast while
        // VoiceUtils.IS_IN_CALLING is set. Otherwise it rebuilds totalMemberList and invites every
        // other id. Example: ids [B, C] for user A become [A, B, C] in the caller's list, the
        // payload lists ["A","B","C"], B and C are invited, and totalMemberList ends as [A type 0,
        // B type 1, C type 1].
        if (VoiceUtils.isOwnVideoMeetingIm) {
            if (!VoiceUtils.IS_IN_CALLING) {
                totalMemberList.clear();//清空所有人员
                if (!id.contains(VoiceUtils.getMyUserId())) {
                    // Changes the caller's list, so the user id is at index 0 afterwards.
                    id.add(0, VoiceUtils.getMyUserId());//在list中插入本人userId
                }
                JSONArray memberJsonArray = new JSONArray(id);
                String membersStr = memberJsonArray.toString();
                for (int i = 0; i < id.size(); i++) {
                    String userId = id.get(i);
                    if (!userId.equals(VoiceUtils.getMyUserId())) {//先邀请除自己外的圈人的所有
                        totalMemberList.add(createMeetingMember(id.get(i), 1));
                        // Here the user is named as host, unlike sendInviteMeeting, which uses
                        // HostId.
                        String extra = VoiceUtils.getTransportMsgContentInvite(channelName, meetingStr, membersStr, VoiceUtils.getMyUserId(), "");
                        VoiceUtils.inviteUserToChannel((meetingStr.equals("VOICEMEETING") ?
                                        VoiceUtils.getUserName(VoiceUtils.getMyUserId(), weaver.fw.com.WeaverApplication.application) + "发起音频会议" : VoiceUtils.getUserName(VoiceUtils.getMyUserId(), weaver.fw.com.WeaverApplication.application) + "发起视频会议"), channelName, userId + "",
                                extra, new Handler());
                    }
                }
                // Inserted after the loop so that the user is always at index 0, ahead of the
                // invitees added above.
                totalMemberList.add(0, createMeetingMember(VoiceUtils.getMyUserId(), 0));//将自己放到列表的第一位
            } else {
                Toast.makeText(weaver.fw.com.WeaverApplication.application, "正在通话中，请结束后再试", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Same flow as above, but the invite extra is the hand-built JSON with callType,
            // hostId, memberList and sourceType instead of the VoiceUtils helper.
            if (!VoiceUtils.IS_IN_CALLING) {
                totalMemberList.clear();//清空所有人员
                if (!id.contains(VoiceUtils.getMyUserId())) {
                    id.add(0, VoiceUtils.getMyUserId());//在list中插入本人userId
                }
                JSONArray memberJsonArray = new JSONArray(id);
                String membersStr = memberJsonArray.toString();
                String extraStr = "{\"callType\":\"" + meetingStr + "\",\"hostId\":\"" + VoiceUtils.getMyUserId() + "\",\"memberList\":" + membersStr + ",\"sourceType\":\"0\"}";
                for (int i = 0; i < id.size(); i++) {
                    String userId = id.get(i);
                    if (!userId.equals(VoiceUtils.getMyUserId())) {//先邀请除自己外的圈人的所有
                        totalMemberList.add(createMeetingMember(id.get(i), 1));
                        VoiceUtils.inviteUserToChannel((meetingStr.equals("VOICEMEETING") ?
                                        VoiceUtils.getUserName(VoiceUtils.getMyUserId(), weaver.fw.com.WeaverApplication.application) + "邀请你音频会议" : VoiceUtils.getUserName(VoiceUtils.getMyUserId(), weaver.fw.com.WeaverApplication.application) + "邀请你视频会议"), channelName, userId,
                                extraStr, new Handler());
                    }
                }
                totalMemberList.add(0, createMeetingMember(VoiceUtils.getMyUserId(), 0));//将自己放到列表的第一位
            } else {
                Toast.makeText(weaver.fw.com.WeaverApplication.application, "正在通话中，请结束后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Wraps extra as {"account":uuid,"msg":extra}. It is sent either as one channel-type-6
     * transport message to each member in totalMemberList, or as one message on rtmChannel. Quotes
     * in uuid or extra are inserted as they are, so the caller has to pass plain values.
     */
    public static void sendChannelMessage(String callId, String uuid, String extra) {
        String accountStr = "{\"account\":\"" + uuid + "\",\"msg\":\"" + extra + "\"}";
        if (VoiceUtils.isOwnVideoMeetingIm) {
            for (int i = 0; i < totalMemberList.size(); i++) {
                VoiceUtils.sendTransportMsg(
                        VoiceUtils.setChannelMsg(6, accountStr)
                        , totalMemberList.get(i).getuserId(), "");
            }
        } else {
            sendRtmChannel(rtmChannel, accountStr);
        }
    }

    /**
     * Creates a text message from the client that RongIM holds and sends it on the given channel.
     * Both callbacks are empty, so callers get no success or failure signal. Any exception thrown
     * while building or sending is caught and only printed.
     */
    public static void sendRtmChannel(final RtmChannel mRtmChannel, final String msg) {
        try {
            RtmMessage rtmMessage = RongIM.getInstance().getmAgoraAPI().createMessage();
            rtmMessage.setText(msg);
            mRtmChannel.sendMessage(rtmMessage, new SendMessageOptions(), new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据频道数据更新membersstatus通知给成员
     *
     * @param channelId
     * @param uuid
     */
    public static void sendChannelMessageupdateMembersStatus(String channelId, String uuid) {
        //组合references

        JSONArray referencesArray = new JSONArray();
        // Marks uuid's entry as type 0 (in the meeting), then records every member's account and
        // mode in the {"account","mode"} shape that jsonArraytoList reads back. Example: members
        // [A type 0, B type 1] with uuid B give
        // [{"account":"A","mode":0},{"account":"B","mode":0}].
        for (int i = 0; i < totalMemberList.size(); i++) {
            MeetingMember totalMm = totalMemberList.get(i);
            if (totalMm.getuserId().equals(uuid)) {
                totalMemberList.get(i).settype(0);
            }
            String refer = "{\"account\":\"" + totalMm.getuserId() + "\",\"mode\":" + totalMm.gettype() + "}";
            try {
                referencesArray.put(i, new JSONObject(refer));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The full message is {"account":uuid,"msg":"updateMembersStatus","extra":[...]}. Every
        // receiver gets the whole member state, not only the change.
        String accountStr = "{\"account\":\"" + uuid + "\",\"msg\":\"updateMembersStatus\",\"extra\":" + referencesArray.toString() + "}";
        if (VoiceUtils.isOwnVideoMeetingIm) {
            for (int i = 0; i < totalMemberList.size(); i++) {
                VoiceUtils.sendTransportMsg(
                        VoiceUtils.setChannelMsg(6, accountStr)
                        , totalMemberList.get(i).getuserId(), "");
            }
        } else {
            // Posts the channel send after 200 ms. new Handler() binds to the calling thread's
            // Looper, so this must run on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRtmChannel(rtmChannel, accountStr);
                }
            }, 200);

        }

    }

    /**
     * 向单个用户发送点对点消息
     *
     * @param userId
     * @param type
     * @param message
     */
    public static void sendInstanceMessage(String userId, int type, String message) {
        // Sends only on the RTM path, as a peer message to userId. When isOwnVideoMeetingIm is
        // set, nothing is sent. The type argument does not affect the message.
        String accountStr = "{\"account\":\"" + userId + "\",\"msg\":\"" + message + "\"}";
        if (!VoiceUtils.isOwnVideoMeetingIm) {

            RtmMessage rtmMessage = RongIM.getInstance().getmAgoraAPI().createMessage();
            rtmMessage.setText(accountStr);
            RongIM.getInstance().getmAgoraAPI().sendMessageToPeer(userId
                    , rtmMessage, new SendMessageOptions(), new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                        }
                    });
        }
    }

    /**
     * Sends message with the account ids of every entry in list as an array. With the transport
     * path, it goes to uuid as channel type 6 when isChannelMessage is set, or type 5 otherwise.
     * On the RTM path, the peer case goes through sendInstanceMessage, whose account field is uuid
     * rather than the list.
     */
    public static void sendChangeMeetingMessage(String channelId, String uuid, List<MeetingMember> list, String message, boolean isChannelMessage) {
        List<String> memberList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            memberList.add(list.get(i).getuserId());
        }
        JSONArray jsonArray = new JSONArray(memberList);

        String accountStr = "{\"account\":" + jsonArray.toString() + ",\"msg\":\"" + message + "\"}";
        if (VoiceUtils.isOwnVideoMeetingIm) {
            if (isChannelMessage) {
                VoiceUtils.sendTransportMsg(
                        VoiceUtils.setChannelMsg(6, accountStr)
                        , uuid, "");
            } else {
                //人对人的切换 需自定义配置信息，表示群聊
                VoiceUtils.sendTransportMsg(
                        VoiceUtils.setChannelMsg(5, accountStr)
                        , uuid, "");
            }

        } else {
            if (isChannelMessage) {
                sendRtmChannel(rtmChannel, accountStr);
            } else {
                sendInstanceMessage(uuid, 0, message);
            }
        }
    }

    /**
     * 统计状态为0、1、5、7的成员数量
     *
     * @param totalMemberList2
     */
    public static int countCurrentMember(List<MeetingMember> totalMemberList2) {
        // Types 2, 3 and others not listed are not counted. For types [0, 1, 3, 7] the result is
        // 3.
        int num = 0;
        for (MeetingMember meetingMember : totalMemberList2) {
            if ((meetingMember.gettype() == 0 || meetingMember.gettype() == 1 || meetingMember.gettype() == 5 || meetingMember.gettype() == 7)) {
                num++;
            }
        }
        return num;
    }

    /**
     * 在有人离开频道时，更新各种状态
     *
     * @param account
     * @param mMeetingAdapter
     * @param callback
     */
    public static void removePeer(final String account, VoiceMeetingAdapter mMeetingAdapter, final Callback callback) {
        // While the float window shows, the user leaving hands control to callback, and another
        // member leaving is dropped from totalMemberList without an adapter. With no float window,
        // the adapter removes the row through removeOneItem and keeps the list and the view in
        // step.
        if (isFloatWindowShowing()) {
            LogUtils.showErrorLog("sww", "removePeer22:");
            if (account.equals(VoiceUtils.getMyUserId())) {
                callback.onCallback(account);
            } else {
                for (int i = 0; i < totalMemberList.size(); i++) {
                    if (totalMemberList.get(i).getuserId().equals(account)) {
                        totalMemberList.remove(totalMemberList.get(i));

                    }
                }
            }
        } else {
            LogUtils.showErrorLog("sww", "removePeer33:");
            for (int i = 0; i < totalMemberList.size(); i++) {
                if (totalMemberList.get(i).getuserId().equals(account)) {
                    LogUtils.showErrorLog("sww", "removePeer44:" + i);
                    mMeetingAdapter.removeOneItem(i, totalMemberList.get(i));
                }
            }
        }
    }

    /**
     * 在有人离开频道时，更新各种状态
     *
     * @param account
     * @param mMeetingAdapter
     * @param callback
     */
    public static void removePeerInVideo(final String account, VideoMeetingAdapter mMeetingAdapter, final Callback callback) {
        // Same as removePeer, but for the video meeting adapter.
        if (isFloatWindowShowing()) {
            if (account.equals(VoiceUtils.getMyUserId())) {
                callback.onCallback(account);
            } else {
                for (int i = 0; i < totalMemberList.size(); i++) {
                    if (totalMemberList.get(i).getuserId().equals(account)) {
                        totalMemberList.remove(totalMemberList.get(i));
                    }
                }
            }
        } else {
            for (int i = 0; i < totalMemberList.size(); i++) {
                if (totalMemberList.get(i).getuserId().equals(account)) {
                    mMeetingAdapter.removeOneItem(i, totalMemberList.get(i));
                }
            }
        }
    }

    /**
     * Moves the matching member to index 0 by swapping, so the former first member takes its old
     * place. [A, B, C] with account C becomes [C, B, A]. The whole list is redrawn after the swap.
     */
    public static void notifyItemChangePosition(String account, RecyclerView.Adapter mAdapter) {
        for (int i = 0; i < totalMemberList.size(); i++) {
            if (totalMemberList.get(i).getuserId().equals(account)) {
                Collections.swap(totalMemberList, 0, i);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks every in-meeting member (type 0) except uuid as muted (type 5) and redraws the list.
     * notifyItemUnmuteAll reverses this.
     */
    public void notifyItemmuteAll(VoiceMeetingAdapter mMeetingAdapter, String uuid) {
        for (int i = 0; i < totalMemberList.size(); i++) {
            MeetingMember meetingMember = totalMemberList.get(i);
            if (meetingMember.gettype() == 0 && !meetingMember.getuserId().equals(uuid)) {
                meetingMember.settype(5);
                LogUtils.showErrorLog("sw", "全员静音444" + totalMemberList.toString() + "静音了" + meetingMember.getuserId() + "\n" + mMeetingAdapter.toString());
            }
        }
        mMeetingAdapter.notifyDataSetChanged();
    }

    /**
     * The same change as notifyItemmuteAll, for the video adapter.
     */
    public void notifyItemmuteAllinVideo(VideoMeetingAdapter mMeetingAdapter, String uuid) {
        for (int i = 0; i < totalMemberList.size(); i++) {
            MeetingMember meetingMember = totalMemberList.get(i);
            if (meetingMember.gettype() == 0 && !meetingMember.getuserId().equals(uuid)) {
                meetingMember.settype(5);
                LogUtils.showErrorLog("sw", "全员静音444" + totalMemberList.toString() + "静音了" + meetingMember.getuserId() + "\n" + mMeetingAdapter.toString());
            }
        }
        mMeetingAdapter.notifyDataSetChanged();
    }

    /**
     * Returns every muted member (type 5) except uuid to type 0. Only notifyDataSetChanged is
     * needed, so any adapter type works here.
     */
    public static void notifyItemUnmuteAll(RecyclerView.Adapter mMeetingAdapter, String uuid) {
        for (int i = 0; i < totalMemberList.size(); i++) {
            MeetingMember meetingMember = totalMemberList.get(i);
            if (meetingMember.gettype() == 5 && !meetingMember.getuserId().equals(uuid)) {
                meetingMember.settype(0);
            }
        }
        mMeetingAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the chosen people from HrmManager, whose keys are the user ids, and shows a toast if
     * there are none. Otherwise it merges them into totalMemberList and invites them. The adapter
     * must be a VoiceMeetingAdapter when mToken is "VOICEMEETING" and a VideoMeetingAdapter
     * otherwise, or the cast fails.
     */
    public static void selectAndSendInvite(Activity activity, String mChannelName, RecyclerView.Adapter mMeetingAdapter, String mToken, Handler mHandler) {
        List<MeetingMember> memberList = new ArrayList<>();
        Map<String, Node> data = HrmManager.getManager().getData();
        if (data == null || data.size() == 0) {
            Toast.makeText(activity, activity.getString(R.string.no_selected_people), Toast.LENGTH_SHORT).show();
        } else {
            Iterator it = data.entrySet().iterator();
            List<String> ids = new ArrayList<>();
            while (it.hasNext()) {
                Map.Entry<String, Node> entry = (Map.Entry<String, Node>) it.next();
                String userId = entry.getKey();
                Node userName = entry.getValue();
                memberList.add(createMeetingMember(userId, 1));
                ids.add(userId);
            }

            if (mToken.equals("VOICEMEETING")) {
                // notifyData runs first, so the invitees are already in totalMemberList when
                // sendInviteMeeting builds the member payload from it.
                notifyData(totalMemberList, memberList, (VoiceMeetingAdapter) mMeetingAdapter);
            } else {
                notifyData(totalMemberList, memberList, (VideoMeetingAdapter) mMeetingAdapter);
            }
            // ids still holds every selected id; sendInviteMeeting drops those whose entry has
            // type 0.
            sendInviteMeeting(mChannelName, totalMemberList, ids, mToken, mHandler);
        }

    }

    /**
     * Uses the same selection as selectAndSendInvite, but starts a new meeting through
     * inviteNewMeeting instead of adding to the current one.
     */
    public static void selectAndSendMeeting(Activity activity, String mChannelName, String mToken) {
        List<MeetingMember> memberList = new ArrayList<>();
        Map<String, Node> data = HrmManager.getManager().getData();
        if (data == null || data.size() == 0) {
            Toast.makeText(activity, activity.getString(R.string.no_selected_people), Toast.LENGTH_SHORT).show();
        } else {
            Iterator it = data.entrySet().iterator();
            List<String> ids = new ArrayList<>();
            while (it.hasNext()) {
                Map.Entry<String, Node> entry = (Map.Entry<String, Node>) it.next();
                String userId = entry.getKey();
                Node userName = entry.getValue();
                memberList.add(createMeetingMember(userId, 1));
                ids.add(userId);
            }

            inviteNewMeeting(mChannelName, ids, mToken);
        }

    }

    /**
     * A negative count is clamped to 0 before it is passed, as text, to the people picker together
     * with the current service URL and the request code.
     */
    public static void chooseMember(Activity activity, int num, int code) {
        if (num < 0) {
            num = 0;
        }

        MessageUtils.openSelectPeople(activity, RongContext.getInstance().getCurrentServiceUrl(), num + "", code);
    }

    /**
     * 上报会议详情至oa
     *
     * @param context
     * @param call_id
     * @param chat_type
     * @param call_type
     * @param call_status
     * @param call_sender_id   消息发送者
     * @param call_time        为0时不上报
     * @param call_duration
     * @param chat_member_list 参加聊天的人员列表
     * @param attend_member_id 响应消息的人员ID
     * @param attend_type      行为类型
     * @param attend_target_ids 目标人员ID列表
     */
    public static void reportCallDetail(final Activity context, final String call_id, final int chat_type, final int call_type, final int call_status, final String call_sender_id
            , final long call_time, final int call_duration, final List<String> chat_member_list, final String attend_member_id, final int attend_type, final List<String> attend_target_ids) {
        // Posts one call record to the server in the background. The URL is the current service
        // URL with "/client.do" removed and "/api/video/chat/call/save?" appended. The attend list
        // holds one entry for attend_member_id, stamped with the current time.
        JSONArray paraJsonArray = new JSONArray(chat_member_list);
        LogUtils.showErrorLog("sww", "会议上报：：：chat_type" + call_type + "call_sender_id" + call_sender_id + "attend_member_id" + attend_member_id + "call_status:" + call_status);
        JSONArray targetJsonArray = new JSONArray(attend_target_ids);
        JSONArray attendJsonArray;
        String targetStr = targetJsonArray.toString();
        // For example, member 5, type 2 and targets ["8"] give
        // [{"attend_member_id":"5","attend_type":2,"attend_time":<now>,"attend_target_ids":["8"]}].
        String jsonStr = "[{\"attend_member_id\":\"" + attend_member_id + "\",\"attend_type\":" + attend_type + ",\"attend_time\":" + System.currentTimeMillis() + ",\"attend_target_ids\":" + targetStr + "}]";
        try {
            attendJsonArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            LogUtils.writeLog2File("sw/异常", "reportCallDetail异常：\ntype = " + e.getMessage());
            e.printStackTrace();
            // On a parse failure the array stays null, and the putOpt below then leaves
            // "attendlist" out of the request, because putOpt skips null values.
            attendJsonArray = null;
        }
        final JSONArray finalJsonArray = attendJsonArray;
        // Runs the call off the UI thread with a progress message. The first callback gets the
        // Boolean result, and the second gets any exception thrown by call().
        EMobileTask.doAsync(context, null, "正在处理,请稍候....", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = RongContext.getInstance().getCurrentServiceUrl().replace("/client.do", "") + "/api/video/chat/call/save?";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("call_id", call_id);
                jsonObject.put("chat_type", chat_type);
                jsonObject.put("call_type", call_type);
                jsonObject.put("call_status", call_status);
                jsonObject.put("call_sender_id", call_sender_id);
                // A call_time of 0 means "not known", so the field is left out of the request.
                if (0 != call_time) {
                    jsonObject.put("call_time", call_time);
                }
                jsonObject.put("call_duration", call_duration);
                jsonObject.putOpt("chat_member_list", paraJsonArray);
                jsonObject.putOpt("attendlist", finalJsonArray);
                JSONObject responseJson = OkHttpHelper.getInstance(context).postJsonObjectAndGetJson(url, jsonObject);
                LogUtils.showErrorLog("sw", responseJson.toString());
                // The report counts as saved only when the response's errcode equals "0".
                return "0".equals(MessageUtils.getDataFromJson(responseJson, "errcode"));
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
                // A rejected report is only logged; it is not retried.
                if (!aBoolean) {
                    LogUtils.showErrorLog("sw", "上报失败");
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                LogUtils.writeLog2File("sw/异常", "reportCallDetail2异常：\ntype = " + e.getMessage());
            }
        }, false, false);

    }

    /**
     * Shows the localized "me" text for the user's own id, and the looked-up user name for anyone
     * else.
     */
    public static String showUserName(String uuid, Context context) {
        if (uuid.equals(VoiceUtils.getMyUserId())) {
            return LanguageUtil.getText(context, "me");
        }
        return VoiceUtils.getUserName(uuid, context);
    }
}
