/*
 * Runs the screen for a voice call, either one-to-one or a multi-party voice meeting, over an
 * RtcEngine media channel and a signalling layer. Signalling is either an RTM channel or the app's
 * own IM, chosen by VoiceUtils.isOwnVideoMeetingIm. Call settings arrive as intent extras, and the
 * activity then shows one of three pages: waiting for an answer, incoming invitation, or
 * in-call/meeting. Engine callbacks, RTM call and channel events, and broadcasts with the action
 * "Receive_signling_callback_Tag" are all turned into handler messages or receiver branches. These
 * update the static MeetingHelper state (meeting flag, host flag, member list, mute and speaker
 * flags) and refresh the member grid. leaveChannel is the common exit: it leaves both channels,
 * destroys the engine and the floating bubble, clears MeetingHelper state and finishes the
 * activity.
 */
package com.talrilia.voice;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.adapter.VoiceMeetingAdapter;
import com.zalmevel.platform.bean.MeetingMember;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PopupWindowUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.SpaceItemDecoration;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AsyncImageView;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.Screen;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.proxy.LocalAccessPointConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Per-call data and views live in instance fields, while call-wide state lives in MeetingHelper
 * static fields. The static state outlives this instance when the activity finishes into the
 * floating bubble and is later recreated with isBack set.
 */
public class VoiceChatViewActivity extends BaseActivity {

    /**
     * Mute and speaker buttons. Their selected state is kept equal to MeetingHelper.isMute and
     * MeetingHelper.isSpeak by the click handlers, openOrCloseMute and the mute-all paths.
     */
    ImageView iv_user_call_speaker;
    ImageView iv_user_call_mute;

    /**
     * Obtained from RongIM.setAutioInstance in initializeAgoraEngine. It stays null if that call
     * throws, which is why the mute, speaker and leave paths test it before use.
     */
    private RtcEngine mRtcEngine;
    /**
     * Registered with the engine by addHandler inside joinChannel. The callbacks reach views only
     * by posting to handler or through runOnUiThread, never by touching them directly.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            LogUtils.showErrorLog("sww","onLeaveChannel:::"+stats);
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");//设置日期格式
            long time = System.currentTimeMillis();
            String date = df.format(new Date());
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // Shared count of remote users in the media channel, lowered in onUserOffline.
            // onInviteFailed reads it: a value below 1 means nobody has joined, so the call can be
            // abandoned.
            MeetingHelper.memberNumberInChannel ++;
            LogUtils.showErrorLog("sww","onUserJoined:"+uid);
            String accountTemp = uid+"";
            if(accountTemp.contains("_pc")){
                accountTemp = accountTemp.replace("_pc","");
            }
            // Only meetings show a member grid. Posting 1022 with arg1 0 sets this member's item
            // state to 0, the same state used for "unmuted", so the tile shows them as present.
            if(MeetingHelper.isMeeting){//会议场合
                final String finalAccount = accountTemp;
                Message msg1 = Message.obtain();
                msg1.what = 1022;
                msg1.obj = finalAccount;
                msg1.arg1 = 0;
                handler.sendMessage(msg1);
            }
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            // On any remote departure the ringing stops and the count goes down. Meetings mark the
            // member as state 4. One-to-one calls end the whole call, because the only peer has
            // gone.
            MeetingHelper.memberNumberInChannel --;
            LogUtils.showErrorLog("sww","onUserOffline:"+uid);
            final String finalAccount = uid+"";
            VoiceUtils.stopNotice();
            String accountTemp = finalAccount;
            if(accountTemp.contains("_pc")){
                accountTemp = accountTemp.replace("_pc","");
            }
            final String finalAccount2 = accountTemp;
            if(MeetingHelper.isMeeting){//会议场合
                // While the floating bubble is shown, the grid is updated directly on the UI
                // thread. Otherwise a "hangUp" broadcast with type 2 lets the receiver mark the
                // member as state 4.
                if (MeetingHelper.isFloatWindowShowing()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MeetingHelper.notifyItemState(finalAccount2,MeetingHelper.totalMemberList,voiceMeetingAdapter,4);
                        }
                    });
                } else {
                    MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this,"hangUp",finalAccount2,2);
                }
            } else {//点对点
                // Passed to reportCallDetail as the account the record is attributed to. The
                // caller reports its own id, the callee reports the peer id.
                String targetAcc = "";
                if(isSend) {
                    targetAcc = VoiceUtils.getMyUserId();
                } else {
                    targetAcc = userId;
                }

                ArrayList<String> list = new ArrayList<>();
                list.add(VoiceUtils.getMyUserId());
                list.add(userId);
                // Only the side that placed the call files the call record and sends the chat
                // message carrying the elapsed seconds read from tv_user_time. This way one record
                // is produced per call.
                if(isSend){
                    MeetingHelper.reportCallDetail(null,channelName,1,1,2,targetAcc,0,Integer.parseInt(VoiceUtils.getChronometerSeconds(tv_user_time)),list,VoiceUtils.getMyUserId(),10,list);
                    String timeInfo = VoiceUtils.getChronometerSeconds(tv_user_time);
                    VoiceUtils.sendVoiceMessage(VoiceChatViewActivity.this,finalAccount2,"1",timeInfo,encrpty_real_targetId);
                }
                // Bubble showing: leave straight away on the UI thread. Otherwise a "hangUp"
                // broadcast with type 1 makes the receiver call leaveChannel.
                if (MeetingHelper.isFloatWindowShowing()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                leaveChannel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this,"hangUp",finalAccount2,1);
                }
            }
            super.onUserOffline(uid, reason);
        }
    };

    /**
     * Central dispatcher for numeric message codes. It is built as a field with the no-argument
     * Handler constructor, so it processes messages on the looper of the thread that created the
     * activity. The instance is also passed to PopupWindowUtils, MeetingHelper and VoiceUtils
     * calls, which can post codes that are not sent from within this class.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001://静音或者不静音
                    final MeetingMember member = (MeetingMember) msg.obj;
                    // Type 0 means the member is currently unmuted, so the host's action mutes
                    // them. After the channel message goes out, posting 1008 applies state 5 to
                    // the local grid. Type 5 takes the opposite branch and 1009 restores state 0.
                    if (member.gettype() == 0) {//静音要发送静音消息
                        MeetingHelper.sendChannelMessage(channelName, member.getuserId(), "mutePeer");
                        Message msg1 = Message.obtain();
                        msg1.obj = member.getuserId();
                        msg1.what = 1008;
                        handler.sendMessage(msg1);
                    } else {//非静音要发送取消静音消息
                        MeetingHelper.sendChannelMessage(channelName, member.getuserId(), "unmutePeer");
                        Message msg2 = Message.obtain();
                        msg2.obj = member.getuserId();
                        msg2.what = 1009;
                        handler.sendMessage(msg2);
                    }
                    break;
                case 1002://转为主持人
                    final MeetingMember member1 = (MeetingMember) msg.obj;
                    // After the "transfer" message, 1010 moves the member's tile and calls
                    // setItemClick with their account. Because that account is not ours,
                    // setItemClick clears isHost and hides the mute-all control.
                    MeetingHelper.sendChannelMessage(channelName, member1.getuserId(), "transfer");
                    Toast toast = Toast.makeText(VoiceChatViewActivity.this, LanguageUtil.getText(VoiceChatViewActivity.this, "Successful_Transfer_of_Host"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Message msg3 = Message.obtain();
                    msg3.what = 1010;
                    msg3.obj = member1.getuserId();
                    handler.sendMessage(msg3);
                    break;
                case 1003://请离会议
                    final MeetingMember member2 = (MeetingMember) msg.obj;
                    // The channel message tells everyone else. Posting 1007 then broadcasts
                    // "removePeer" so this device's receiver removes the tile as well.
                    MeetingHelper.sendChannelMessage(channelName, member2.getuserId(), "removePeer");
                    Message msg4 = Message.obtain();
                    msg4.what = 1007;
                    msg4.obj = member2.getuserId();
                    handler.sendMessage(msg4);
                    break;

                case 1004://重呼
                    // Re-invites one member using the full member list as context, then marks
                    // their tile state 1. InvitationTimeOut treats type 1 as "invitation still
                    // pending".
                    final MeetingMember member3 = (MeetingMember) msg.obj;
                    String account = member3.getuserId();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(account);
                    MeetingHelper.sendInviteMeeting(channelName, MeetingHelper.totalMemberList, list, "VOICEMEETING", handler);
                    MeetingHelper.notifyItemState(account, MeetingHelper.totalMemberList, voiceMeetingAdapter, 1);
                    break;
                case 1027://刷新列表
                    try {
                        if (voiceMeetingAdapter != null) {
                            voiceMeetingAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1007:
                    String acc6 = (String) msg.obj;
                    MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this, "removePeer", acc6, 0);
                    break;
                case 1008://静音
                    String account3 = (String) msg.obj;
                    MeetingHelper.notifyItemState(account3, MeetingHelper.totalMemberList, voiceMeetingAdapter, 5);
                    // The grid is updated for anyone, but the local microphone is touched only
                    // when the target is this user.
                    if(account3.equals(VoiceUtils.getMyUserId())){
                        openOrCloseMute(true);
                    }
                    break;
                case 1009://取消静音
                    String account4 = (String) msg.obj;
                    MeetingHelper.notifyItemState(account4, MeetingHelper.totalMemberList, voiceMeetingAdapter, 0);
                    if(account4.equals(VoiceUtils.getMyUserId())){
                        openOrCloseMute(false);
                    }
                    break;
                case 1010://转为主持人
                    // The new host's tile is repositioned, and the item-click rights are rebuilt
                    // for that account.
                    String account5 = (String) msg.obj;
                    MeetingHelper.notifyItemChangePosition(account5, voiceMeetingAdapter);
                    setItemClick(account5, channelName);
                    break;
                case 1011://全员静音
                    final String acc11 = (String) msg.obj;
                    // Ignored until this device is in the channel. The sender of mute-all,
                    // normally the host, is excluded, so it keeps its own microphone open while
                    // everyone else is muted and their button shows selected.
                    if (MeetingHelper.isInChannel){
                        if (!VoiceUtils.getMyUserId().equals(acc11)){
                            iv_user_call_mute.setSelected(true);
                            MeetingHelper.isMute = true;
                            if(mRtcEngine != null){
                                mRtcEngine.muteLocalAudioStream(true);
                            }
                        }
                        try {
                            LogUtils.showErrorLog("sw","全员静音111"+MeetingHelper.totalMemberList.toString()+"静音了\n"+voiceMeetingAdapter.toString());
                            MeetingHelper.getInstance().notifyItemmuteAll(voiceMeetingAdapter, acc11);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1012://取消全员静音
                    final String acc12 = (String) msg.obj;
                    // Mirror of 1011. Everyone except the sender unmutes locally, and the grid is
                    // refreshed through notifyItemUnmuteAll.
                    if (MeetingHelper.isInChannel){
                        if (!VoiceUtils.getMyUserId().equals(acc12)){
                            iv_user_call_mute.setSelected(false);
                            MeetingHelper.isMute = false;
                            if(mRtcEngine != null){
                                mRtcEngine.muteLocalAudioStream(false);
                            }
                        }
                        MeetingHelper.notifyItemUnmuteAll(voiceMeetingAdapter, acc12);
                    }
                    break;
                case 1014://语音通话新增人员
                    // This side is turning the call into a meeting. The list is rebuilt with two
                    // entries, host first, so totalNum is the number of seats still free; for
                    // example, a limit of 9 leaves 7. The meeting timer then continues from the
                    // time shown on the call chronometer.
                    MeetingHelper.isMeeting = true;
                    MeetingHelper.totalMemberList.clear();
                    if(MeetingHelper.isHost){
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(),0));
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "",0));
                    } else {
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "",0));
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(),0));
                    }
                    MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
                    long time = VoiceUtils.convertStrTimeToLong(tv_user_time.getText().toString());
                    changeVoiceMeeting(time, true);
                    break;
                case 1015://语音通话 被新增人员
                    // This side was pulled into a meeting by the peer, so the peer is listed first
                    // and this device is not host. When the localized text starts with "invite", a
                    // leading tab is added so it does not run straight into userName.
                    MeetingHelper.isMeeting = true;
                    MeetingHelper.totalNum = mostNum - 2;
                    MeetingHelper.totalMemberList.clear();
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "",0));
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(),0));
                    MeetingHelper.isHost = false;
                    String info = LanguageUtil.getText(VoiceChatViewActivity.this,"Invite_you_to_a_voice_conference");
                    if(info.startsWith("invite")){
                        info = "\t" + info;
                    }
                    tv_user_time.setText(userName + info);
                    break;
                case 1016:
                    // Merges members parsed from the account string into the shared list and
                    // recomputes the free seats.
                    String account1 = (String) msg.obj;
                    MeetingHelper.notifyData(MeetingHelper.totalMemberList,MeetingHelper.getMeetingMemberList(account1), voiceMeetingAdapter);
                    MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
                    break;
                case 1017:
                    String account2 = (String) msg.obj;
                    // Applies state arg1 to the account's tile, then broadcasts
                    // "updateMembersStatus" on the channel so other members can sync their grids.
                    MeetingHelper.notifyItemState(account2,MeetingHelper.totalMemberList,voiceMeetingAdapter,msg.arg1);
                    MeetingHelper.sendChannelMessageupdateMembersStatus(channelName, (String) msg.obj);
                    break;
                case 1020://通话中，检查权限后加入频道
                    // The in-call page is shown before the permission check. If RECORD_AUDIO is
                    // missing, the call is refused instead of joining media.
                    initCall();
                    if(VoiceUtils.checkSelfPermission(VoiceChatViewActivity.this, Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                        initAgoraEngineAndJoinChannel(channelName);
                    } else {
                        refuseCalling();
                    }
                    break;
                case 1021://通话结束，离开频道
                    LogUtils.showErrorLog("sw","1021:");
                    // endCall posts this code after its reporting, so the channel is left only
                    // once the record and messages have been issued.
                    leaveChannel();
                    break;
                case 1022://成员加入频道
                    String accountMenber = (String) msg.obj;
                    MeetingHelper.notifyItemState(accountMenber,MeetingHelper.totalMemberList,voiceMeetingAdapter,msg.arg1);
                    break;
                case 1023://通话结束
                    // A host ending the meeting tells the channel first. Members simply leave.
                    if(MeetingHelper.isHost){
                        MeetingHelper.sendChannelMessage(channelName,VoiceUtils.getMyUserId(),"meetingEnd");
                    }
                    endCall();
                    break;
                case 1028://对方拒绝
                    Toast toast2 = Toast.makeText(VoiceChatViewActivity.this,LanguageUtil.getText(VoiceChatViewActivity.this,"The_other_side_is_busy"),Toast.LENGTH_SHORT);
                    toast2.setGravity(Gravity.CENTER,0,0);
                    toast2.show();
                    // Leaving is delayed by 1000 ms so the "busy" toast is visible before the
                    // activity finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            leaveChannel();
                        }
                    },1000);
                    break;
                case 1050:
                    // Posted 30 s after a "userTimeout" broadcast. onInviteFailed gets empty
                    // content, so the "peer not exists" checks never match and only the state
                    // handling runs.
                    String erroInfo = (String) msg.obj;
                    onInviteFailed(erroInfo,channelName,"");
                    break;
            }
        }
    };
    /**
     * Request code for the permission dialog raised in onCreate. onRequestPermissionsResult does
     * not check the code.
     */
    private final int startRequestCode = 100;
    private static final String LOG_TAG = VoiceChatViewActivity.class.getSimpleName();

    String channelName;//频道名字
    String channelKey;//声网key
    String userName;//聊天用户名
    String userId;//聊天Id
    String headImageUri;//头像
    boolean isSend;//是否是主邀请方
    LinearLayout ll_user_send;//呼出页
    LinearLayout ll_user_call;//通话页
    LinearLayout ll_user_receive;//呼入邀请页
    AsyncImageView iv_user_head;//头像
    TextView tv_user_name;//用户名
    Chronometer tv_user_time;//计时
    boolean isBack;//是否是从悬浮回来的
    long backTime;//从悬浮窗回来的时间
    ImageView iv_narrow;//缩小按钮
    LinearLayout ll_center;//中间显示的内容
    TextView tv_voice_meeting_change;//转换为会议
    RelativeLayout rl_voice_meeting;//会议主界面
    TextView tv_meeting_title;//会议名
    Chronometer tv_meeting_time;//会议时长
    RecyclerView recycler_voice_meeting;//与会人员列表呈现
    private VoiceMeetingAdapter voiceMeetingAdapter;//适配器
    RelativeLayout rl_voice_meeting_mute;//全员静音按钮
    /**
     * Seat limit read from app config when the instance is built. Every free-seat calculation is
     * this value minus the current member count.
     */
    int mostNum = WeaverApplication.config.video_count_limit;//人数限制
    String[] permissions = { Manifest.permission.RECORD_AUDIO};
    List<String> mPermissionList = new ArrayList<>();
    ReceiveSignlingCallbackBroadcast receiveSignlingCallbackBroadcast;
    ArrayList<MeetingMember> meetingMembers;
    /**
     * When any listed permission is missing, the whole permissions array is requested again, not
     * only the missing entries. The answer arrives in onRequestPermissionsResult.
     */
    private void initPermission(int request_code){
        mPermissionList.clear();
        //逐个判断权限是否已经通过，没通过则添加到列表中
        for(int i=0;i<permissions.length;i++){
            if(ContextCompat.checkSelfPermission(this, permissions[i])!= PackageManager.PERMISSION_GRANTED){
                mPermissionList.add(permissions[i]);
            }
        }
        if(mPermissionList.size()>0) {
            ActivityCompat.requestPermissions(this, permissions, request_code);
        }
    }

    /**
     * 对方userAccount
     */
    String receiveBroadcastAccount;

    /**
     * The order of steps matters. initParams must fill the fields before recordImformation and
     * initView use them, and initView must find the views before any page setup. The receiver is
     * registered before any code path can broadcast to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止手机屏幕暗掉
        if (isSend){//发起方检查权限
            initPermission(startRequestCode);
        }
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {//禁止截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_voice_chat_view);
        // Registering here keeps the receiver from missing broadcasts sent while the engine and
        // signalling are starting.
        initBroadcastReceiver();
        initializeAgoraEngine();
        initParams();
        VoiceUtils.recordImformation(userName,channelName,userId,headImageUri,channelKey);
        initView();
        // Coming back from the floating bubble, the chronometers restart from the passed backTime
        // and no new invitation is sent.
        if(isBack) {
            initBackCall(backTime);
            if(MeetingHelper.isMeeting){
                changeVoiceMeeting(backTime,false);
            }
        } else {
            if(isSend) {//呼叫页
                // The caller joins signalling first; for one-to-one calls, that join is what sends
                // the invitation. Without RECORD_AUDIO nothing starts here, and the flow continues
                // in onRequestPermissionsResult.
                if(VoiceUtils.checkSelfPermission(VoiceChatViewActivity.this, Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                    joinSignChannel(channelName);
                    if(MeetingHelper.isMeeting){
                        MeetingHelper.isHost = true;
                        initMeetingCallPeer();
                    } else {
                        VoiceUtils.startNotice(VoiceChatViewActivity.this);
                        initCallPeer();
                    }
                }
            } else {
                initReceive();
            }
        }
        inviteCallBack();
    }

    /**
     * Handles every broadcast with the "Receive_signling_callback_Tag" action. Extras used:
     * "message" selects the branch, "userid" is the member concerned, "type" tells 1v1 (1) from
     * meeting (2), "account" is the peer for invitation results, and "msg" is raw JSON. A
     * broadcast without "message" is ignored.
     */
    public class ReceiveSignlingCallbackBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.showErrorLog("sww","收到广播了："+111);
            // Overwritten by every broadcast. Only the inviteRefused2 and inviteAccept branches
            // read it.
            receiveBroadcastAccount = intent.getStringExtra("account");
            String message = intent.getStringExtra("message");
            String msg = intent.getStringExtra("msg");
            String userid = intent.getStringExtra("userid");
            int type = intent.getIntExtra("type",0);
            JSONObject object = null;
            try {
                // Only non-empty "msg" is parsed. The object stays null otherwise, and only
                // updateMembersStatus reads it.
                if(StringUtil.isNotEmpty(msg)) {
                    object = new JSONObject(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(message!=null){
                if(message.equals("changeMeeting")){
                    LogUtils.showErrorLog("sww","收到changeMeeting："+message);
                    String time = LanguageUtil.getText(VoiceChatViewActivity.this,"Invite_you_to_a_voice_conference");
                    tv_user_time.setText(userName + time);
                } else if(message.equals("invite")){
                    MeetingHelper.notifyData(MeetingHelper.totalMemberList, MeetingHelper.getMeetingMemberList(userid), voiceMeetingAdapter);
                    MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
                } else if(message.equals("hangUp")){//挂断
                    // Type comes from onUserOffline: 1 means the sole peer left, so the call ends;
                    // 2 only marks the member as state 4.
                    if(1 == type){//1v1
                        leaveChannel();
                    } else if(2 == type){//会议
                        MeetingHelper.notifyItemState(userid,MeetingHelper.totalMemberList,voiceMeetingAdapter,4);
                    }
                } else if(message.equals("removePeer")){//移除
                    LogUtils.showErrorLog("sww","removePeer11:"+userid);
                    // Being removed ends this device's call. For others, MeetingHelper.removePeer
                    // drops the tile and decides when to invoke the callback, which leaves the
                    // channel.
                    if(userid.equals(VoiceUtils.getMyUserId())){
                        endCall();
                    } else {
                        if(voiceMeetingAdapter != null){
                            MeetingHelper.removePeer(userid,voiceMeetingAdapter, new com.ecology.view.task.Callback() {
                                @Override
                                public void onCallback(Object o) {
                                    leaveChannel();
                                }
                            });
                        }
                    }
                } else if(message.equals("muteAll")){//全员静音
                    // Same rule as handler code 1011: only in the channel, and the sender is not
                    // muted.
                    if (MeetingHelper.isInChannel){
                        if (!VoiceUtils.getMyUserId().equals(userid)){
                            iv_user_call_mute.setSelected(true);
                            MeetingHelper.isMute = true;
                            if(mRtcEngine != null){
                                mRtcEngine.muteLocalAudioStream(true);
                            }
                        }
                        try {
                            LogUtils.showErrorLog("sw","全员静音111"+MeetingHelper.totalMemberList.toString()+"静音了\n"+voiceMeetingAdapter.toString());
                            MeetingHelper.getInstance().notifyItemmuteAll(voiceMeetingAdapter, userid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if(message.equals("mutePeer")){//静音
                    // "mutePeer" and "muteLocal" both set state 5, and "unmutePeer" and
                    // "unmuteLocal" both set state 0. The local microphone changes only when
                    // userid is this user.
                    MeetingHelper.notifyItemState(userid,MeetingHelper.totalMemberList,voiceMeetingAdapter,5);
                    if(userid.equals(VoiceUtils.getMyUserId())){
                        openOrCloseMute(true);
                    }
                } else if(message.equals("unmutePeer")){//取消静音
                    MeetingHelper.notifyItemState(userid,MeetingHelper.totalMemberList,voiceMeetingAdapter,0);
                    if(userid.equals(VoiceUtils.getMyUserId())){
                        openOrCloseMute(false);
                    }
                } else if(message.equals("muteLocal")){//自己打开静音
                    MeetingHelper.notifyItemState(userid,MeetingHelper.totalMemberList,voiceMeetingAdapter,5);
                    if(userid.equals(VoiceUtils.getMyUserId())){
                        openOrCloseMute(true);
                    }
                } else if(message.equals("unmuteLocal")){//取消自己静音
                    MeetingHelper.notifyItemState(userid,MeetingHelper.totalMemberList,voiceMeetingAdapter,0);
                    if(userid.equals(VoiceUtils.getMyUserId())){
                        openOrCloseMute(false);
                    }
                } else if(message.equals("unmuteAll")){//取消全员静音
                    if(MeetingHelper.isInChannel){
                        if (!VoiceUtils.getMyUserId().equals(userid)){
                            iv_user_call_mute.setSelected(false);
                            MeetingHelper.isMute = false;
                            if(mRtcEngine != null){
                                mRtcEngine.muteLocalAudioStream(false);
                            }
                        }
                        MeetingHelper.notifyItemUnmuteAll(voiceMeetingAdapter,userid);
                    }
                } else if(message.equals("transfer")){//转为主持人
                    MeetingHelper.notifyItemChangePosition(userid,voiceMeetingAdapter);
                    setItemClick(userid, channelName);
                } else if(message.equals("meetingEnd")){
                    // A host receiving "meetingEnd" repeats it on the channel before ending its
                    // own call.
                    if(MeetingHelper.isHost){
                        MeetingHelper.sendChannelMessage(channelName,VoiceUtils.getMyUserId(),"meetingEnd");
                    }
                    endCall();
                } else if(message.equals("updateMembersStatus")){
                    // Replaces member data from the "extra" array in the JSON, then redraws the
                    // grid. The adapter may not exist yet outside meeting mode.
                    MeetingHelper.jsonArraytoList(MessageUtils.getArrDataFromJson(object, "extra"));
                    try {
                        if (voiceMeetingAdapter != null) {
                            voiceMeetingAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(message.equals("voiceMeeting")) {//语音通话 变成 会议
                    // The peer turned the call into a meeting. The meeting timer continues from
                    // the call chronometer's time and this side takes the host view path.
                    long time = VoiceUtils.convertStrTimeToLong(tv_user_time.getText().toString());
                    changeVoiceMeeting(time, true);
                } else if(message.equals("invite")){
                    notifyInviteMember(userid);
                } else if(message.equals("inviteFailed")){
                    // State 2 marks a failed invitation and state 3 a refused one.
                    // InvitationTimeOut and onInviteFailed use the same codes.
                    MeetingHelper.notifyItemState(userid,MeetingHelper.totalMemberList,voiceMeetingAdapter,2);
                } else if(message.equals("inviteRefused")){//会议邀请被拒绝
                    MeetingHelper.notifyItemState(userid,MeetingHelper.totalMemberList,voiceMeetingAdapter,3);
                } else if(message.equals("inviteCancel")){//取消通话
                    LogUtils.showErrorLog("sw","对方已取消，结束呼叫");
                    // The caller withdrew: the ringtone stops, any bubble is removed on the UI
                    // thread, and the activity leaves.
                    VoiceUtils.stopNotice();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FloatWindow.destroy();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    leaveChannel();
                } else if(message.equals("inviteRefused2")){
                    // Both branches use the "account" extra rather than "userid", matching how
                    // invitation results identify the callee.
                    onInviteRefused(receiveBroadcastAccount,channelName);
                } else if(message.equals("inviteAccept")){
                    onInviteAccept(receiveBroadcastAccount, channelName);
                } else if(message.equals("receiveChannelMsg")){
                    // Re-dispatches a raw channel message through onReceiveChannelMsg.
                    onReceiveChannelMsg(msg);

                } else if(message.equals("userTimeout")){//超时，30秒后按邀请失败处理
                    Message msg1 = Message.obtain();
                    msg1.obj = userid;
                    msg1.what = 1050;
                    // Delayed message 1050 hands the account to onInviteFailed after 30 s.
                    handler.sendMessageDelayed(msg1,30*1000);
                }

            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.showErrorLog("sww","33权限申请");
        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                granted = false;
                String permsg = "";
                // Only RECORD_AUDIO produces a toast naming the app. Other denied permissions
                // still set granted to false.
                switch (permissions[i]){
                    case Manifest.permission.RECORD_AUDIO:
                        permsg = LanguageUtil.getText(VoiceChatViewActivity.this,"unable_audio_perssion");
                        ActivityUtil.DisplayShortToast(VoiceChatViewActivity.this,getResources().getString(R.string.app_name)+permsg);
                        break;
                }
            }
        }
        if(granted){
            LogUtils.showErrorLog("sww","11权限申请");
            joinSignChannel(channelName);
            if(MeetingHelper.isMeeting && isSend){
                MeetingHelper.isHost = true;
                initMeetingCallPeer();
            } else {
                if(isSend) {
                    initCallPeer();
                } else {
                    VoiceUtils.sendAcceptMsg(userId, RongIM.getInstance().getRemoteInvitation());
                }
            }
            joinChannel(channelName, Integer.parseInt(VoiceUtils.getMyUserId()));
            LogUtils.showErrorLog("sww","权限申请");
        } else {
            LogUtils.showErrorLog("sww","22权限申请");
            if(!isSend){
                refuseCalling();
            }
            MeetingHelper.clearState();
            finish();
        }

    }

    public void initParams(){
        // Marking the device as in a call this early makes onRemoteInvitationReceived answer other
        // incoming invitations with a busy refusal.
        VoiceUtils.IS_IN_CALLING = true;
        isBack = getIntent().getBooleanExtra("isBack",false);
        headImageUri = getIntent().getStringExtra("headImageUri");
        channelName = getIntent().getStringExtra("channelName");
        userId = getIntent().getStringExtra("userId");
        isSend = getIntent().getBooleanExtra("send",false);
        userName = getIntent().getStringExtra("userName");
        channelKey = getIntent().getStringExtra("channelKey");
        backTime = getIntent().getLongExtra("backTime", 0);
        encrpty_real_targetId = getIntent().getStringExtra("encrpty_real_targetId");
    }

    private String encrpty_real_targetId;

    public void initBroadcastReceiver(){
        // Only broadcasts from senders holding the package-specific ".permission.broadcast"
        // permission are delivered to this receiver.
        IntentFilter filter = new IntentFilter("Receive_signling_callback_Tag");
        receiveSignlingCallbackBroadcast = new ReceiveSignlingCallbackBroadcast();
        registerReceiver(receiveSignlingCallbackBroadcast, filter, getPackageName()+".permission.broadcast", null);
    }

    public void notifyInviteMember(String account){
        // Merges the members described by account into the shared list and recomputes free seats,
        // the same steps as handler code 1016.
        MeetingHelper.notifyData(MeetingHelper.totalMemberList,MeetingHelper.getMeetingMemberList(account),voiceMeetingAdapter);
        MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
    }

    public void onReceiveChannelMsg(String msg){
        // Channel messages are JSON with "msg" and "account". A "_pc" suffix on account is
        // removed, so desktop and mobile endpoints of one user map to the same member. Most
        // branches re-broadcast to the receiver so the UI thread does the work; a few act directly
        // when the bubble is showing.
        JSONObject object = null;
        try {
            object = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = ActivityUtil.getDataFromJson(object, "msg");
        String account = ActivityUtil.getDataFromJson(object, "account");
        if(StringUtil.isNotEmpty(message)){
            if(account.contains("_pc")){
                account = account.replace("_pc","");
            }
            if(message.equals("muteLocal")){
                MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this,message,account,0);
            } else if(message.equals("unmuteLocal")){
                MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this,message,account,0);
            } else if(message.equals("mutePeer")){//静音某人
                LogUtils.showErrorLog("sw","静音某人："+account);
                MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this,message,account,0);
            } else if(message.equals("unmutePeer")){//取消静音某人
                MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this,message,account,0);
            }else if(message.toLowerCase().contains("voicemeeting")){//通知改为会议
                MeetingHelper.isMeeting = true;
                MeetingHelper.isHost = false;
                MeetingHelper.totalMemberList.clear();
                if(MeetingHelper.isHost){
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(),0));
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "",0));
                } else {
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "",0));
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(),0));
                }
                MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
                // Forwards the original text and JSON to the receiver, which matches its branches
                // by exact message string.
                Intent intent = new Intent("Receive_signling_callback_Tag");
                intent.putExtra("message", message);
                intent.putExtra("msg", msg);
                sendBroadcast(intent);
            } else if(message.equals("invite")){//拉人
                // While the bubble is showing, the list is updated in place; otherwise the
                // receiver does it.
                if(MeetingHelper.isFloatWindowShowing()) {
                    notifyInviteMember(account);
                } else {
                    MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this,message,account, 0);
                }
                LogUtils.showErrorLog("sw","invite:"+account);
            }else if(message.equals("inviteFailed")){
                MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this,message,account,2);
                LogUtils.showErrorLog("sw","会议邀请人失败："+account);
            }else if(message.equals("inviteRefused")){
                LogUtils.showErrorLog("sw","会议邀请人拒绝："+account);
                MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this,message,account, 0);
            } else if(message.equals("meetingEnd")){
                Intent intent = new Intent("Receive_signling_callback_Tag");
                intent.putExtra("message", message);
                sendBroadcast(intent);
            } else if(message.equals("muteAll")){//全员静音
                Intent intent = new Intent("Receive_signling_callback_Tag");
                intent.putExtra("message", message);
                intent.putExtra("userid",account);
                sendBroadcast(intent);
            } else if(message.equals("unmuteAll")){//取消全员静音
                Intent intent = new Intent("Receive_signling_callback_Tag");
                intent.putExtra("message", message);
                intent.putExtra("userid",account);
                sendBroadcast(intent);
            } else if(message.equals("removePeer")){//移除人
                LogUtils.showErrorLog("sw","移除某人"+account);
                // With the bubble showing, removal runs directly, and leaveChannel may be called
                // from removePeer's callback.
                if (MeetingHelper.isFloatWindowShowing()){
                    MeetingHelper.removePeer(account, voiceMeetingAdapter, new com.ecology.view.task.Callback() {
                        @Override
                        public void onCallback(Object o) {
                            leaveChannel();
                        }
                    });
                } else {
                    MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this,message,account,0);
                }
            } else if(message.equals("transfer")){//转为主持人
                // HostId is recorded before the broadcast, so initCall's host check sees the new
                // host.
                MeetingHelper.HostId = account;
                MeetingHelper.getInstance().sendBroadCastMsg(VoiceChatViewActivity.this,message,account,0);
            } else if(message.equals("focus")) {
                Message msg1 = Message.obtain();
                msg1.what = 1013;
                msg1.obj = account;
                handler.sendMessage(msg1);
            } else if(message.equals("updateMembersStatus")){
                Intent intent = new Intent("Receive_signling_callback_Tag");
                intent.putExtra("message", message);
                intent.putExtra("msg", msg);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Two signalling modes. In RTM mode a channel is created whose listener reacts only to text
     * messages, then joined; the invite is sent after a successful join. In own-IM mode the invite
     * is sent immediately. In both modes, only the caller of a one-to-one call invites here, since
     * meetings send invitations through MeetingHelper.
     */
    public void joinSignChannel(final String channelName){
        if (!VoiceUtils.isOwnVideoMeetingIm){//使用RTM频道
            // With no RTM client available, the user is told to log in again and the activity
            // closes before any invitation goes out.
            if (RongIM.getInstance().getmAgoraAPI() != null){
                MeetingHelper.rtmChannel = RongIM.getInstance().getmAgoraAPI().createChannel(channelName, new RtmChannelListener() {
                    @Override
                    public void onMemberCountUpdated(int i) {

                    }

                    @Override
                    public void onAttributesUpdated(List<RtmChannelAttribute> list) {

                    }

                    @Override
                    public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
                        String msg = rtmMessage.getText();
                        LogUtils.showErrorLog("sw","voice信令接收到频道消息，频道msg："+msg);
                        // While the bubble is showing, "meetingEnd" ends the call directly. Every
                        // other text goes through onReceiveChannelMsg on the UI thread.
                        if(MeetingHelper.isShowingInWindow && msg.contains("meetingEnd")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        endCall();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onReceiveChannelMsg(msg);
                                }
                            });
                        }
                    }

                    @Override
                    public void onMemberJoined(RtmChannelMember rtmChannelMember) {

                    }

                    @Override
                    public void onMemberLeft(RtmChannelMember rtmChannelMember) {

                    }

                    @Override
                    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

                    }

                    @Override
                    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

                    }
                });
                MeetingHelper.rtmChannel.join(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LogUtils.showErrorLog("sw","信令自己加入频道成功，频道id："+channelName);
                        String callType = MeetingHelper.isMeeting ? "VOICEMEETING" : "VOICE";
                        String message = VoiceUtils.getTransportMsgContentInvite(channelName, callType, "", VoiceUtils.getMyUserId(), "");
                        VoiceUtils.IS_IN_CALLING = true;
                        if(isSend && !MeetingHelper.isMeeting) {
                            VoiceUtils.inviteUserToChannel(VoiceUtils.getUserName(VoiceUtils.getMyUserId(),VoiceChatViewActivity.this)+"发起音频通话", channelName, userId + "", message,handler);
                        }
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        // A failed join in a meeting drops the shared member list, so no stale
                        // members remain.
                        LogUtils.showErrorLog("sw","信令自己加入频道失败："+errorInfo.getErrorDescription());
                        if(MeetingHelper.isMeeting) {
                            MeetingHelper.totalMemberList.clear();
                        }
                    }
                });
            }else{
                Toast.makeText(this,LanguageUtil.getText(this,"The_login_information_is_invalid_Please_login_again_"),Toast.LENGTH_SHORT).show();
                finish();
            }

        } else {//自己建的IM服务
            LogUtils.showErrorLog("sw","faxiaoxi,频道id："+channelName);
            String callType = MeetingHelper.isMeeting ? "VOICEMEETING" : "VOICE";
            String message = VoiceUtils.getTransportMsgContentInvite(channelName, callType, "", VoiceUtils.getMyUserId(), "");
            VoiceUtils.IS_IN_CALLING = true;
            if(isSend && !MeetingHelper.isMeeting) {
                VoiceUtils.inviteUserToChannel(VoiceUtils.getUserName(VoiceUtils.getMyUserId(),VoiceChatViewActivity.this)+"发起音频通话", channelName, userId + "", message,handler);
            }
        }
    }

    /**
     * 控件初始化
     */
    public void initView(){
        // Binds views and sets localized labels. The waiting page, bubble button, timer and
        // meeting panels start hidden; the page-specific init methods decide what becomes visible.
        ll_user_send = findViewById(R.id.ll_user_send);
        ll_user_send.setVisibility(View.GONE);
        ll_user_call = findViewById(R.id.ll_user_call);
        ll_user_receive = findViewById(R.id.ll_user_receive);
        iv_user_head = findViewById(R.id.iv_user_head);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_time = findViewById(R.id.tv_user_time);
        iv_narrow = findViewById(R.id.iv_narrow);
        iv_narrow.setVisibility(View.GONE);
        tv_user_time.setVisibility(View.INVISIBLE);
        int headId = R.drawable.rc_default_portrait;
        iv_user_call_mute = findViewById(R.id.iv_user_call_mute);
        iv_user_call_speaker = findViewById(R.id.iv_user_call_speaker);
        iv_user_head.setAvatar(headImageUri,headId);
        tv_user_name.setText(userName);
        ll_center = findViewById(R.id.ll_center);
        tv_voice_meeting_change = findViewById(R.id.tv_voice_meeting_change);
        tv_voice_meeting_change.setText(LanguageUtil.getText(VoiceChatViewActivity.this,"audio_conference1"));
        rl_voice_meeting = findViewById(R.id.rl_voice_meeting);
        tv_meeting_title = findViewById(R.id.tv_meeting_title);
        tv_meeting_title.setText( LanguageUtil.getText(VoiceChatViewActivity.this,"audio_conference1"));
        ((TextView)findViewById(R.id.tv_quite)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"silent"));
        ((TextView)findViewById(R.id.tv_guaduan)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"guaduan"));
        ((TextView)findViewById(R.id.tv_mianti)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"mianti"));
        ((TextView)findViewById(R.id.tv_voice_meeting_mute)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"all_silent"));
        ((TextView)findViewById(R.id.tv_silent)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"silent"));
        ((TextView)findViewById(R.id.tv_guaduan1)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"guaduan"));
        ((TextView)findViewById(R.id.tv_mianti1)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"mianti"));
        ((TextView)findViewById(R.id.tv_guaduan2)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"guaduan"));
        ((TextView)findViewById(R.id.tv_answer)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"call_accept"));
        tv_meeting_time = findViewById(R.id.tv_meeting_time);
        recycler_voice_meeting = findViewById(R.id.recycler_voice_meeting);
        rl_voice_meeting.setVisibility(View.GONE);
        rl_voice_meeting_mute = findViewById(R.id.rl_voice_meeting_mute);
        rl_voice_meeting_mute.setVisibility(View.GONE);
    }

    /**
     * 接收对方邀请
     */
    public void initReceive(){
        // Shows the accept/refuse page. The text reads "invites you to a voice conference" when
        // MeetingHelper.isMeeting is set, otherwise the plain-call text, and it is shown after the
        // caller's name.
        tv_voice_meeting_change.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.GONE);
        ll_user_send.setVisibility(View.GONE);
        ll_user_receive.setVisibility(View.VISIBLE);
        String time = LanguageUtil.getText(VoiceChatViewActivity.this,"Invite_you_to_a_voice_conference") ;
        String time1 = LanguageUtil.getText(VoiceChatViewActivity.this,"Invite_you_to_a_voice_call");
        if(time.startsWith("invite")){
            time = "\t" + time;
            time1 = "\t" + time1;
        }
        if (MeetingHelper.isMeeting){
            time1 = time;
        }
        tv_user_time.setVisibility(View.VISIBLE);
        tv_user_time.setText(userName+time1);
    }

    /**
     * 对方未接收邀请
     */
    public void initCallPeer(){
        // Waiting for the callee: mute and speaker are disabled until the call connects. The
        // convert-to-meeting button is shown only for one-to-one calls.
        ll_user_send.setVisibility(View.VISIBLE);
        ll_user_call.setVisibility(View.GONE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(false);
        iv_user_call_speaker.setEnabled(false);
        iv_user_call_speaker.setSelected(MeetingHelper.isSpeak);
        tv_user_time.setVisibility(View.VISIBLE);
        tv_user_time.setText(LanguageUtil.getText(VoiceChatViewActivity.this,"wait_people_answer"));
        if(MeetingHelper.isMeeting){
            tv_voice_meeting_change.setVisibility(View.GONE);
            try {
                MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tv_voice_meeting_change.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 对方未接收邀请 会议
     */
    public void initMeetingCallPeer(){
        // Host view of a new meeting. The meeting timer starts at zero from elapsedRealtime.
        // initAdapter must run before setItemClick, which uses the adapter, and passing our own id
        // makes this device host.
        ll_user_send.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);
        iv_user_call_speaker.setEnabled(true);
        iv_user_call_speaker.setSelected(MeetingHelper.isSpeak);
        iv_narrow.setVisibility(View.VISIBLE);
        tv_meeting_time.setVisibility(View.VISIBLE);
        tv_meeting_time.setBase(SystemClock.elapsedRealtime());
        tv_meeting_time.setFormat("%s");
        tv_meeting_time.start();
        ll_center.setVisibility(View.GONE);
        rl_voice_meeting.setVisibility(View.VISIBLE);
        tv_voice_meeting_change.setVisibility(View.GONE);
        initAdapter();
        setItemClick(VoiceUtils.getMyUserId(),channelName);
        try {
            MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通话中
     */
    public void initCall(){
        // In-call page. For meetings, host rights come from HostId matching this user, and the
        // meeting timer continues from the call chronometer. timeAppear then restarts the call
        // chronometer from zero.
        ll_user_send.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);
        iv_user_call_speaker.setEnabled(true);
        iv_user_call_speaker.setSelected(MeetingHelper.isSpeak);
        iv_narrow.setVisibility(View.VISIBLE);
        if(MeetingHelper.isMeeting){
            if(MeetingHelper.HostId.equals(VoiceUtils.getMyUserId())){
                MeetingHelper.isHost = true;
            }
            changeVoiceMeeting(VoiceUtils.convertStrTimeToLong(tv_user_time.getText().toString()),MeetingHelper.isHost);
            tv_voice_meeting_change.setVisibility(View.GONE);
            if(MeetingHelper.isHost){
                rl_voice_meeting_mute.setVisibility(View.VISIBLE);
            }
        } else {
            tv_voice_meeting_change.setVisibility(View.VISIBLE);
        }
        timeAppear();
    }

    /**
     * 返回界面回来
     */
    public void initBackCall(long time) {
        // Restores the in-call page after the bubble. The call chronometer base is the
        // elapsed-realtime value passed in from the bubble, and button states come from the static
        // mute and speaker flags.
        ll_user_send.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);
        iv_user_call_speaker.setEnabled(true);
        iv_narrow.setVisibility(View.VISIBLE);
        if(MeetingHelper.isHost) {
            rl_voice_meeting_mute.setVisibility(View.VISIBLE);
        }
        if(!MeetingHelper.isMeeting){
            tv_voice_meeting_change.setVisibility(View.VISIBLE);
        }
        tv_user_time.setVisibility(View.VISIBLE);
        tv_user_time.setBase(time);
        tv_user_time.setFormat("%s");
        tv_user_time.start();
        iv_user_call_mute.setSelected(MeetingHelper.isMute);
        iv_user_call_speaker.setSelected(MeetingHelper.isSpeak);
    }

    public void initAdapter(){
        // Each call builds a new adapter over the shared totalMemberList, so changes made through
        // MeetingHelper appear after a notify. The grid has three columns.
        voiceMeetingAdapter = new VoiceMeetingAdapter(VoiceChatViewActivity.this,MeetingHelper.totalMemberList);
        LogUtils.showErrorLog("swww","initAdapter"+MeetingHelper.totalMemberList.toString()+"新建了\n"+voiceMeetingAdapter.toString());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(VoiceChatViewActivity.this,3);
        // 默认是vertical
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_voice_meeting.setLayoutManager(gridLayoutManager);
        recycler_voice_meeting.addItemDecoration(new SpaceItemDecoration(20,0));
        recycler_voice_meeting.setHasFixedSize(true);
        recycler_voice_meeting.setAdapter(voiceMeetingAdapter);
    }

    private void initAgoraEngineAndJoinChannel(String channelName) {
        // The user id is parsed as the integer media uid, so it must be numeric or parseInt
        // throws.
        joinChannel(channelName, Integer.parseInt(VoiceUtils.getMyUserId()));//声网音频加入频道
    }

    /**
     * Request code passed to VoiceUtils.checkSelfPermission for the microphone.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;

    public final void showLongToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtil.shwoToastWithTextSize(msg);
            }
        });
    }

    public void onLocalAudioMuteClicked(View view) {
        LogUtils.showErrorLog("sw","点击了静音按钮");
        // Toggles the button, tells the channel, then posts 1009 or 1008 for our own id. That
        // updates our tile and, through openOrCloseMute, the engine and flag. The lines below
        // repeat the engine mute and the flag from the button's new state.
        ImageView iv = (ImageView) view;
        if(iv.isSelected()) {
            iv.setSelected(false);
            MeetingHelper.sendChannelMessage(channelName,VoiceUtils.getMyUserId(),"unmuteLocal");
            Message msg1 = Message.obtain();
            msg1.obj = VoiceUtils.getMyUserId();
            msg1.what = 1009;
            handler.sendMessage(msg1);
        } else {
            iv.setSelected(true);
            MeetingHelper.sendChannelMessage(channelName,VoiceUtils.getMyUserId(),"muteLocal");
            Message msg1 = Message.obtain();
            msg1.obj = VoiceUtils.getMyUserId();
            msg1.what = 1008;
            handler.sendMessage(msg1);
        }
        if(mRtcEngine != null){
            mRtcEngine.muteLocalAudioStream(view.isSelected());
        }
        MeetingHelper.isMute = view.isSelected();
    }

    public void onSwitchSpeakerphoneClicked(View view) {
        // Toggles routing between speakerphone and earpiece. MeetingHelper.isSpeak also sets the
        // default route the next time joinChannel runs.
        ImageView iv = (ImageView) view;
        if(iv.isSelected()){
            iv.setSelected(false);
        } else {
            iv.setSelected(true);
        }
        if(mRtcEngine != null){
            mRtcEngine.setEnableSpeakerphone(view.isSelected());
        }
        MeetingHelper.isSpeak = view.isSelected();
        LogUtils.showErrorLog("sww","按钮点击了：："+MeetingHelper.isSpeak);
    }

    public void onEncCallClicked(View view) {
        // A one-to-one call ends at once. A meeting first asks for confirmation, worded for host
        // or member, and the handler is handed to the dialog.
        if(!MeetingHelper.isMeeting) {
            endCall();
        } else {
            if(MeetingHelper.isHost){
                PopupWindowUtils.createCloseDialog(VoiceChatViewActivity.this, LanguageUtil.getText(VoiceChatViewActivity.this, "determine_to_end_the_voice_conference"), handler);
            } else {
                PopupWindowUtils.createCloseDialog(VoiceChatViewActivity.this, LanguageUtil.getText(VoiceChatViewActivity.this, "exit_audio_conference"), handler);
            }
        }
    }

    public void endCall(){
        // Clears the "haveBall" flag and removes the bubble. A meeting host cancels pending
        // invitations to both the plain and "_pc" endpoint of every member, reports the meeting,
        // clears host status and announces "meetingEnd". A one-to-one caller reports the call and
        // sends the duration message. Leaving happens through handler code 1021; any exception is
        // logged and the rest of the sequence is skipped.
        try {
            LogUtils.showErrorLog("sw","endcall");
            RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall",false).commit();
            FloatWindow.destroy();//关闭悬浮窗操作；
            List<String> accountList = new ArrayList<>();
            if (MeetingHelper.isMeeting) {
                if (MeetingHelper.isHost) {
                    for(int i=0;i<MeetingHelper.totalMemberList.size();i++){
                        try {
                            VoiceUtils.cancelRtmInvite(MeetingHelper.totalMemberList.get(i).getuserId(),VoiceUtils.localInvitationMap.get(MeetingHelper.totalMemberList.get(i).getuserId()));
                            VoiceUtils.cancelRtmInvite(MeetingHelper.totalMemberList.get(i).getuserId()+"_pc",VoiceUtils.localInvitationMap.get(MeetingHelper.totalMemberList.get(i).getuserId()+"_pc"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        accountList.add(MeetingHelper.totalMemberList.get(i).getuserId());
                    }
                    VoiceUtils.localInvitationMap.clear();
                    MeetingHelper.reportCallDetail(null,channelName,2,1,2, VoiceUtils.getMyUserId(),0,Integer.parseInt(VoiceUtils.getChronometerSeconds(tv_meeting_time)),accountList,VoiceUtils.getMyUserId(),10,accountList);
                    MeetingHelper.isHost = false;
                    MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "meetingEnd");
                }
                // Assigns a new empty list rather than clearing. Adapters created earlier keep the
                // old list object.
                MeetingHelper.totalMemberList = new ArrayList<>();
            } else if(isSend) {
                accountList.add(VoiceUtils.getMyUserId());
                accountList.add(userId+"");
                MeetingHelper.reportCallDetail(null, channelName, 1, 1, 2, VoiceUtils.getMyUserId(), 0, Integer.parseInt(VoiceUtils.getChronometerSeconds(tv_user_time)), accountList,VoiceUtils.getMyUserId(),3,null);
                String timeInfo = VoiceUtils.getChronometerSeconds(tv_user_time);
                VoiceUtils.sendVoiceMessage(VoiceChatViewActivity.this,userId+"","1",timeInfo+"",encrpty_real_targetId);
            }
            handler.sendEmptyMessage(1021);
            MeetingHelper.HostId = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEncCallClickedSend(View view) {
        // Hang-up on the waiting page, so only the caller acts. Every pending invitation is
        // cancelled on both endpoints, the call is reported with zero duration, and the activity
        // leaves.
        if(isSend) {
            if (MeetingHelper.isMeeting){//会议
                List<String> peerList = new ArrayList<>();
                try {
                    for(int i=0;i<MeetingHelper.totalMemberList.size();i++){
                        peerList.add(MeetingHelper.totalMemberList.get(i).getuserId());
                        VoiceUtils.cancelRtmInvite(MeetingHelper.totalMemberList.get(i).getuserId(),VoiceUtils.localInvitationMap.get(MeetingHelper.totalMemberList.get(i).getuserId()));
                        VoiceUtils.cancelRtmInvite(MeetingHelper.totalMemberList.get(i).getuserId()+"_pc",VoiceUtils.localInvitationMap.get(MeetingHelper.totalMemberList.get(i).getuserId()+"_pc"));
                    }
                    VoiceUtils.localInvitationMap.clear();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                MeetingHelper.reportCallDetail(null,channelName,2,1,2, VoiceUtils.getMyUserId(),0,0,peerList,VoiceUtils.getMyUserId(),3,peerList);
                // Meeting invitees get an offline "caller cancelled" notice before the list is
                // cleared.
                VoiceUtils.sendOutlineVoice("对方已取消呼叫",VoiceUtils.CURRENT_IM_EXTRA, MeetingHelper.totalMemberList);
                MeetingHelper.totalMemberList.clear();
            } else {
                VoiceUtils.cancelRtmInvite(userId,VoiceUtils.localInvitationMap.get(userId+""));
                VoiceUtils.cancelRtmInvite(userId+"_pc",VoiceUtils.localInvitationMap.get(userId+"_pc"));
                VoiceUtils.localInvitationMap.clear();
                // The one-to-one peer gets a call-record message with duration "0".
                VoiceUtils.sendVoiceMessage(VoiceChatViewActivity.this,userId+"","1","0",encrpty_real_targetId);
                List<String> list = new ArrayList<>();
                list.add(VoiceUtils.getMyUserId());
                list.add(userId+"");
                MeetingHelper.reportCallDetail(null,channelName,1,1,2, VoiceUtils.getMyUserId(),0,0,list,VoiceUtils.getMyUserId(),3,list);
            }
            leaveChannel();
        }
    }

    private void initializeAgoraEngine() {
        // Exceptions leave mRtcEngine null and show a toast instead of crashing.
        try {
            mRtcEngine = RongIM.setAutioInstance();
        } catch (Exception e) {
            LogUtils.showErrorLog("sw","initializeAgoraEngine:"+e.getMessage());
            try {
                Toast.makeText(VoiceChatViewActivity.this, "视频初始化异常", Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void joinChannel(String channel,int account) {
        // Guarded by MeetingHelper.isInChannelMedia. The flag is set only after a join attempt
        // returns without throwing, so repeated calls, such as from onVoiceMeetingChange followed
        // by code 1020, join once.
        if(!MeetingHelper.isInChannelMedia) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");//设置日期格式
                long time = System.currentTimeMillis();
                String date = df.format(new Date());
                // When private_enable is 1, the engine is pointed at configured local access
                // points and joins with an empty token. Otherwise it joins with channelKey as
                // token. Both paths subscribe to remote audio, publish the microphone and take the
                // speaker route from MeetingHelper.isSpeak.
                if (VoiceUtils.private_enable == 1) {
                    LogUtils.showErrorLog("sww","私有化加入1"+VoiceUtils.iplist+"11111"+VoiceUtils.private_appdomain);
                    LocalAccessPointConfiguration configure = new LocalAccessPointConfiguration();
                    configure.ipList = VoiceUtils.iplist;
                    configure.mode = 1;
                    configure.verifyDomainName = VoiceUtils.private_appdomain;
                    mRtcEngine.setLocalAccessPoint(configure);
                    // 推流的参数选项
                    ChannelMediaOptions options = new ChannelMediaOptions();
                    // 订阅所有音频流
                    options.autoSubscribeAudio = true;
                    // 发布麦克风音频
                    options.publishMicrophoneTrack = true;

                    // 注册事件回调
                    mRtcEngine.addHandler(mRtcEventHandler);

                    // 按免提状态设置默认音频路由
                    mRtcEngine.setDefaultAudioRoutetoSpeakerphone(MeetingHelper.isSpeak);

                    // Joins with an empty token string. The access point configuration set above
                    // applies to this join.
                    mRtcEngine.joinChannel("",channel,account,options);
                    LogUtils.showErrorLog("sww","私有化加入"+configure.ipList+"11111"+configure.verifyDomainName);
                } else {
                    // 推流的参数选项
                    ChannelMediaOptions options = new ChannelMediaOptions();
                    // 订阅所有音频流
                    options.autoSubscribeAudio = true;
                    // 发布麦克风音频
                    options.publishMicrophoneTrack = true;
                    // 注册事件回调
                    mRtcEngine.addHandler(mRtcEventHandler);
                    int mr = mRtcEngine.setDefaultAudioRoutetoSpeakerphone(MeetingHelper.isSpeak);
                    // 使用channelKey加入频道
                    int result = mRtcEngine.joinChannel(channelKey, channel, account, options);
                    LogUtils.showErrorLog("sww", "joinChannel::::" + result);
                    LogUtils.showErrorLog("sww", "加入媒体了：：" + MeetingHelper.isSpeak + mr);
                }
                MeetingHelper.isInChannelMedia = true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.showErrorLog("sww", "joinChannel failed:" + e.getMessage());
            }
        }
    }

    /**
     * 离开频道
     */
    private void leaveChannel() {
        // Leaves the RTM channel asynchronously; its result is ignored. Then it resets the bubble
        // flag, leaves and destroys the engine, and removes the bubble, each step guarded so a
        // failure does not stop the rest. clearState and finish always run.
        try {
            if (MeetingHelper.rtmChannel != null) {
                MeetingHelper.rtmChannel.leave(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall",false).commit();
        try {
            if (mRtcEngine!=null){
                mRtcEngine.leaveChannel();
                RtcEngine.destroy();
            }
            FloatWindow.destroy();//关闭悬浮窗操作；
        } catch (Exception e) {
            e.printStackTrace();
        }

        MeetingHelper.clearState();
        finish();

        LogUtils.showErrorLog("sw","离开频道leavechannel");
    }

    /**
     * 接收人接听
     * @param view
     */
    public void onReceiveAccept(View view) {
        // Accepting stops the ringtone and shows the in-call page first. With microphone
        // permission the accept is sent, then signalling and media are joined. Without it, the
        // permission result callback sends the accept and joins.
        VoiceUtils.stopNotice();
        initCall();
        if(VoiceUtils.checkSelfPermission(VoiceChatViewActivity.this, Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
            VoiceUtils.sendAcceptMsg(userId, RongIM.getInstance().getRemoteInvitation());
            joinSignChannel(channelName);
            initAgoraEngineAndJoinChannel(channelName);
        }
        MeetingHelper.isInChannel = true;
    }

    /**
     * 接收人拒绝
     * @param view
     */
    public void onReceiveRefuse(View view) {
        // The refuse button shares its logic with the permission-denied paths.
        refuseCalling();
    }

    public void refuseCalling(){
        // Clearing IS_IN_CALLING lets the next incoming invitation be shown instead of refused as
        // busy.
        VoiceUtils.stopNotice();
        VoiceUtils.sendRefuseMsg(userId, RongIM.getInstance().getRemoteInvitation());
        VoiceUtils.IS_IN_CALLING = false;
        finish();
    }

    /**
     * 邀请失败
     * @param finalAccount
     * @param channelID
     */
    public void onInviteFailed(final String finalAccount, final String channelID, String content){
        // In a meeting, a failure for a member whose type is neither 0 nor 5, so not already in
        // the call, marks them state 2, tells the channel and lets ifAllFailedAndCancel check the
        // rest. In own-IM mode the invitation is also cancelled, and the meeting is left if nobody
        // has joined. The work runs on the UI thread because callers may be on signalling threads.
        if(MeetingHelper.isMeeting) {
            if (content.contains("peer not exists")) {
                String toastName = VoiceUtils.getUserName(finalAccount, VoiceChatViewActivity.this);
                String toastInfo = LanguageUtil.getText(VoiceChatViewActivity.this, "rc_message_unknown");
            }
        } else {
            if(content.contains("peer not exists")) {
                String toastInfo = LanguageUtil.getText(VoiceChatViewActivity.this, "rc_message_unknown");
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MeetingHelper.isMeeting){
                    for(int i=0;i<MeetingHelper.totalMemberList.size();i++){
                        // Invitations to "_pc" endpoints are matched against the plain user id in
                        // the member list.
                        String accTemp = finalAccount.replace("_pc", "");
                        if(accTemp.equals(MeetingHelper.totalMemberList.get(i).getuserId())){
                            if(MeetingHelper.totalMemberList.get(i).gettype() == 0 || MeetingHelper.totalMemberList.get(i).gettype() == 5){
                            } else {
                                MeetingHelper.notifyItemState(accTemp,MeetingHelper.totalMemberList,voiceMeetingAdapter,2);
                                MeetingHelper.sendChannelMessage(channelID,accTemp,"inviteFailed");
                                VoiceUtils.ifAllFailedAndCancel(finalAccount,VoiceChatViewActivity.this,"2","0");
                                if (VoiceUtils.isOwnVideoMeetingIm){
                                    VoiceUtils.sendVoiceMessage(VoiceChatViewActivity.this,finalAccount,"1","0",encrpty_real_targetId);
                                    VoiceUtils.cancelRtmInvite(finalAccount, VoiceUtils.localInvitationMap.get(finalAccount));
                                    if (MeetingHelper.memberNumberInChannel < 1) {
                                        leaveChannel();
                                    }
                                }
                            }
                        }
                    }

                } else {
                    String timeInfo = VoiceUtils.getChronometerSeconds(tv_user_time);
                    // Own-IM one-to-one: the call is abandoned only if no remote user has joined
                    // media.
                    if (VoiceUtils.isOwnVideoMeetingIm) {
                        if (MeetingHelper.memberNumberInChannel < 1) {
                            VoiceUtils.sendVoiceMessage(VoiceChatViewActivity.this, finalAccount, "1", "0", encrpty_real_targetId);
                            VoiceUtils.cancelRtmInvite(finalAccount, VoiceUtils.localInvitationMap.get(finalAccount));
                            VoiceUtils.cancelRtmInvite(finalAccount + "_pc", VoiceUtils.localInvitationMap.get(finalAccount + "_pc"));
                            VoiceUtils.localInvitationMap.clear();
                            leaveChannel();
                        }
                    } else {
                        // RTM one-to-one calls invite two endpoints, so one failure is not enough.
                        // For example, "123" fails and refuseAccount becomes "123"; then "123_pc"
                        // fails, both strip to "123", refuseAccount is cleared, and the caller
                        // cancels and leaves.
                        if (VoiceUtils.refuseAccount.equals("")) {
                            VoiceUtils.refuseAccount = finalAccount;
                        } else if (VoiceUtils.refuseAccount.replace("_pc", "").equals(finalAccount.replace("_pc", ""))) {
                            VoiceUtils.refuseAccount = "";
                            VoiceUtils.sendVoiceMessage(VoiceChatViewActivity.this, finalAccount, "1", timeInfo, encrpty_real_targetId);
                            VoiceUtils.cancelRtmInvite(finalAccount, VoiceUtils.localInvitationMap.get(finalAccount));
                            VoiceUtils.cancelRtmInvite(finalAccount + "_pc", VoiceUtils.localInvitationMap.get(finalAccount + "_pc"));
                            VoiceUtils.localInvitationMap.clear();
                            leaveChannel();
                        }
                    }
                }
            }
        });
    }

    public void onInviteRefused(final String finalAccount1, final String channelID){
        // Meetings mark a refusing member as state 3 under the same type filter as onInviteFailed.
        // In a one-to-one call the caller reports a refusal record, the peer gets a zero-duration
        // message, and code 1028 shows "busy" before leaving.
        LogUtils.showErrorLog("sw","音频呼叫被对方拒绝，channelID："+channelID);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(MeetingHelper.isMeeting) {
                    for (int i=0;i<MeetingHelper.totalMemberList.size();i++){
                        String accTemp = finalAccount1.replace("_pc", "");
                        if(accTemp.equals(MeetingHelper.totalMemberList.get(i).getuserId())){
                            if(MeetingHelper.totalMemberList.get(i).gettype() == 0 || MeetingHelper.totalMemberList.get(i).gettype() == 5){
                            } else {
                                MeetingHelper.notifyItemState(accTemp,MeetingHelper.totalMemberList,voiceMeetingAdapter,3);
                                MeetingHelper.sendChannelMessage(channelID,accTemp,"inviteRefused");
                                VoiceUtils.ifAllFailedAndCancel(finalAccount1,VoiceChatViewActivity.this,"2","0");
                            }
                        }
                    }
                } else {
                    String finalAccount = finalAccount1.replace("_pc","");
                    if(isSend){
                        List<String> peerlist = new ArrayList<>();
                        peerlist.add(VoiceUtils.getMyUserId());
                        peerlist.add(finalAccount);
                        MeetingHelper.reportCallDetail(null,channelName,1,1,2, VoiceUtils.getMyUserId(),0,0,peerlist,VoiceUtils.getMyUserId(),6,null);
                    }
                    String timeInfo = "0";
                    VoiceUtils.sendVoiceMessage(VoiceChatViewActivity.this,finalAccount,"1",timeInfo,encrpty_real_targetId);
                    VoiceUtils.ifAllFailedAndCancel(finalAccount1,VoiceChatViewActivity.this,"2",timeInfo);
                    handler.sendEmptyMessage(1028);
                }
            }
        });
    }

    /**
     * 邀请被对方接受
     * @param account
     * @param channelId
     */
    public void onInviteAccept(String account,String channelId){
        // An accepted invitation cancels the other endpoint's pending invitation: accepting on
        // "_pc" cancels the plain id (RTM mode only), and accepting on the plain id cancels "_pc".
        // Meetings join media if needed and mark the member as state 0. One-to-one calls switch to
        // the in-call page through code 1020.
        VoiceUtils.stopNotice();
        LogUtils.showErrorLog("sw","呼叫被对方接受，channelID："+channelId);
        if(account.contains("_pc")) {
            account = account.replace("_pc","");
            if(!VoiceUtils.isOwnVideoMeetingIm){
                VoiceUtils.cancelRtmInvite(account,VoiceUtils.localInvitationMap.get(account));
            }
        } else {
            VoiceUtils.cancelRtmInvite(account+"_pc",VoiceUtils.localInvitationMap.get(account+"_pc"));
        }
        if(MeetingHelper.isMeeting) {
            if(!MeetingHelper.isInChannel){//尚未加入频道时加入
                initAgoraEngineAndJoinChannel(channelId);
            }
            Message msg2 = Message.obtain();
            msg2.what = 1017;
            msg2.obj = account;
            msg2.arg1 = 0;
            handler.sendMessage(msg2);
        } else {
            handler.sendEmptyMessage(1020);
        }
        MeetingHelper.isInChannel = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.showErrorLog("sww","onResume: "+getClass().getSimpleName()+MeetingHelper.isFinished);
        // isFinished is set by onRemoteInvitationCanceled while the app is in the background, so
        // the screen closes as soon as it returns.
        if (MeetingHelper.isFinished){
            LogUtils.showErrorLog("sww","onResumeisFinished: "  );
            MeetingHelper.clearState();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, so only a cancel that arrives after leaving the foreground affects the
        // next resume.
        MeetingHelper.isFinished = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeetingHelper.isFinished = false;
        // The receiver is unregistered only when the device is not in a call.
        if(!MeetingHelper.isInChannel){
            LogUtils.showErrorLog("sww","11receiveSignlingCallbackBroadcast: ");
            if (receiveSignlingCallbackBroadcast != null) {
                unregisterReceiver(receiveSignlingCallbackBroadcast);
            }
        }
        LogUtils.showErrorLog("sww","onDestroy: "+getClass().getSimpleName());
        VoiceUtils.stopNotice();
    }

    public void inviteCallBack(){//拨打音频电话的回调
        try {
            // Sets the RTM call event listener when the activity is created. Outgoing-invitation
            // results go to onInviteAccept, onInviteRefused and onInviteFailed; incoming
            // invitations are either offered to the user or refused as busy.
            RongIM.getInstance().getRtmCallManager().setEventListener(new RtmCallEventListener() {
                @Override
                public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {

                }

                @Override
                public void onLocalInvitationAccepted(LocalInvitation localInvitation, String s) {
                    VoiceUtils.stopNotice();
                    String channelId = localInvitation.getChannelId();
                    String account = localInvitation.getCalleeId();
                    onInviteAccept(account,channelId);
                }

                @Override
                public void onLocalInvitationRefused(LocalInvitation localInvitation, String s) {
                    VoiceUtils.stopNotice();
                    String channelID = localInvitation.getChannelId();
                    String account = localInvitation.getCalleeId();
                    onInviteRefused(account,channelID);
                }

                @Override
                public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
                    VoiceUtils.stopNotice();
                }

                @Override
                public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
                    VoiceUtils.stopNotice();
                    String channelId = localInvitation.getChannelId();
                    String errorMsg = localInvitation.getContent();
                    String account = localInvitation.getCalleeId();
                    LogUtils.showErrorLog("sw","信令呼叫失败，channelID："+channelId+"uid:"+account+"错误码"+errorCode+"----extra："+errorMsg);
                    onInviteFailed(account,channelId,errorMsg);
                }

                @Override
                public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
                    // Invitations whose state is not 1 are dropped without a reply.
                    if (remoteInvitation.getState() != 1){//只处理状态为1的邀请
                        return;
                    }
                    if (!VoiceUtils.IS_IN_CALLING) {
                        // Stored so a later accept or refuse can answer this exact invitation.
                        RongIM.getInstance().setRemoteInvitation(remoteInvitation);
                        final String channelID = remoteInvitation.getChannelId();
                        final String account = remoteInvitation.getCallerId();
                        final String extra = remoteInvitation.getContent();
                        VoiceUtils.startNotice(VoiceChatViewActivity.this);
                        LogUtils.showErrorLog("sw","VoicechatviewActivity信令收到呼叫邀请：channelID："+channelID+"对方account是："+account+"extra是"+extra);
                        MeetingHelper.isHost = false;
                        // The invitation content is JSON with callType, memberList and hostId. A
                        // callType containing "MEETING" preloads the shared member list, so the
                        // new screen can show everyone.
                        JSONObject object = null;
                        try {
                            object = new JSONObject(extra);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String callType = ActivityUtil.getDataFromJson(object, "callType");
                        String memberList = ActivityUtil.getDataFromJson(object, "memberList");
                        MeetingHelper.HostId = ActivityUtil.getDataFromJson(object, "hostId");
                        String type1 = "";
                        if(callType.contains("MEETING")){
                            MeetingHelper.isMeeting = true;
                            MeetingHelper.totalMemberList.clear();
                            MeetingHelper.totalMemberList.addAll(MeetingHelper.getMeetingMemberList(memberList));
                            type1 = "会议";
                        } else {
                            type1 = "通话";
                        }
                        String title;
                        // Content containing "VOICE" picks the audio wording and the voice
                        // activity; anything else is treated as video.
                        if(StringUtils.isNotEmpty(extra) && extra.contains("VOICE")){
                            title = "发起音频" + type1;
                        } else {
                            title = "发起视频" + type1;
                        }
                        final String callerName = VoiceUtils.getUserName(account,VoiceChatViewActivity.this);
                        PushManager.getInstance().pushMessage(VoiceChatViewActivity.this,callerName+title, null,false);
                        // After permissions are granted, the matching call activity opens as
                        // callee (send false) on the UI thread. A failure refuses the invitation.
                        VoiceUtils.getPermission(extra, VoiceChatViewActivity.this, new VideoCallback() {
                            @Override
                            public void onFail(Object o) {
                                refuseCalling();
                            }

                            @Override
                            public void onSuccess(Object o) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String userName = callerName;
                                        if(StringUtil.isNotEmpty(userName)){
                                            if(StringUtils.isNotEmpty(extra) && extra.contains("VOICE")){
                                                VoiceUtils.intentVoiceActivity(VoiceChatViewActivity.this,userName,channelID,account,VoiceUtils.getImageUrl(account),false,MeetingHelper.isMeeting);
                                            } else {
                                                VoiceUtils.intentVideoActivity(VoiceChatViewActivity.this,userName,channelID,account,VoiceUtils.getImageUrl(account),false,MeetingHelper.isMeeting);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        //正忙
                        LogUtils.showErrorLog("sw","在会议中");
                        // Already in a call: the new caller gets a refusal.
                        VoiceUtils.sendRefuseMsg(remoteInvitation.getCallerId(), remoteInvitation);
                    }
                }

                @Override
                public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
                    VoiceUtils.stopNotice();
                }

                @Override
                public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
                    VoiceUtils.stopNotice();
                }

                @Override
                public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
                    LogUtils.showErrorLog("sw","信令对方已取消呼叫，");
                    VoiceUtils.stopNotice();
                    PushManager.getInstance().pushMessage(VoiceChatViewActivity.this,"对方已取消呼叫", null,false);
                    // If the app is in front, the activity leaves now. Otherwise the flag makes
                    // onResume finish it later.
                    MeetingHelper.isFinished = true;
                    if(PushManager.getInstance().isRunningInFront){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    leaveChannel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        MeetingHelper.isFinished = true;
                    }
                }

                @Override
                public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int i) {
                    LogUtils.showErrorLog("sw","对方邀请失败"+i);
                    String channelID = remoteInvitation.getChannelId();
                    // An error code of 0 is ignored. Any other code stops ringing and leaves the
                    // channel on the UI thread.
                    if(i != 0){//连接失败就离开频道，释放资源
                        VoiceUtils.stopNotice();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                leaveChannel();
                            }
                        });
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public  void openOrCloseMute(boolean close){
        // Keeps the button, the static flag and the engine's local mute in step.
        iv_user_call_mute.setSelected(close);
        MeetingHelper.isMute = close;
        if(mRtcEngine != null){
            mRtcEngine.muteLocalAudioStream(close);
        }
    }

    public void timeAppear(){
        // Restarts the call chronometer from zero using elapsedRealtime as the base.
        tv_user_time.setVisibility(View.VISIBLE);
        tv_user_time.setBase(SystemClock.elapsedRealtime());
        tv_user_time.setFormat("%s");//格式化输出时间
        tv_user_time.start();
    }

    /**
     * 语音通话转会议
     * @param view
     */
    public void onVoiceMeetingChange(View view) {
        // Turns a one-to-one call into a meeting with this user as host. If the call is already
        // connected, both members start at state 0 and seven seats remain when the limit is 9. If
        // not, the peer starts at state 1 (pending), media is joined and the host meeting page is
        // shown. The peer is then notified, the change is reported, and code 1020 refreshes the
        // in-call page.
        VoiceUtils.stopNotice();
        MeetingHelper.isMeeting = true;
        MeetingHelper.isHost = true;
        MeetingHelper.HostId = VoiceUtils.getMyUserId();
        MeetingHelper.totalMemberList.clear();
        if(MeetingHelper.isInChannel){
            MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(),0));
            MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "",0));
            MeetingHelper.totalNum = mostNum - 2;
        } else {
            MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(),0));
            MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "",1));
            joinChannel(channelName,Integer.parseInt(VoiceUtils.getMyUserId()));
            initMeetingCallPeer();
        }

        List<String> toList = new ArrayList<>();
        for(int i=0;i<MeetingHelper.totalMemberList.size();i++){
            toList.add(MeetingHelper.totalMemberList.get(i).getuserId());
        }
        MeetingHelper.sendChangeMeetingMessage(channelName, userId + "", MeetingHelper.totalMemberList, "voiceMeeting",MeetingHelper.isInChannel);
        MeetingHelper.reportCallDetail(null,channelName,2,1,1,VoiceUtils.getMyUserId(),0,0,toList,VoiceUtils.getMyUserId(),11,toList);
        handler.sendEmptyMessage(1020); //语音通话 转 会议

    }

    /**
     * 改为会议页
     * @param time
     */
    public void changeVoiceMeeting(long time, boolean isHost){
        // The meeting chronometer continues from the given base. Host controls depend on
        // MeetingHelper.isHost, not on the isHost argument.
        tv_meeting_time.setVisibility(View.VISIBLE);
        tv_meeting_time.setBase(time);
        tv_meeting_time.setFormat("%s");
        tv_meeting_time.start();
        ll_center.setVisibility(View.GONE);
        rl_voice_meeting.setVisibility(View.VISIBLE);
        initAdapter();
        tv_voice_meeting_change.setVisibility(View.GONE);
        if(MeetingHelper.isHost){
            setItemClick(VoiceUtils.getMyUserId(),channelName);
        }
        MeetingHelper.isMeeting = true;
    }

    /**
     * 列表点击事件
     */
    private void setItemClick(String account,String channelName){
        // Requires voiceMeetingAdapter to exist, so initAdapter must run first. The host gets a
        // per-member popup whose action is "unmute" for state-5 members and "mute" for others;
        // results come back through handler codes 1001 to 1004. Anyone else gets a click listener
        // that does nothing.
        if(account.equals(VoiceUtils.getMyUserId())){//是主持人
            MeetingHelper.isHost = true;
            rl_voice_meeting_mute.setVisibility(View.VISIBLE);
            voiceMeetingAdapter.setItemClickListener(new VoiceMeetingAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    final MeetingMember member= MeetingHelper.totalMemberList.get(position);
                    String takeOff = LanguageUtil.getText(VoiceChatViewActivity.this,"mute");
                    if (member.gettype() == 5){
                        takeOff = LanguageUtil.getText(VoiceChatViewActivity.this,"unmute");
                    }
                    PopupWindowUtils.itemClickInVoiceMeeting(channelName,takeOff,VoiceChatViewActivity.this,member,handler);
                }
            });
        } else {//非主持人
            MeetingHelper.isHost = false;
            rl_voice_meeting_mute.setVisibility(View.GONE);
            voiceMeetingAdapter.setItemClickListener(new VoiceMeetingAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                }
            });
        }
    }

    /**
     * 全员静音
     * @param view
     */
    public void onVoiceMeetingMuteAll(View view){
        // Toggles the control, tells the channel, then posts 1011 or 1012 with our own id. The
        // local handling therefore excludes the host from the muting.
        LogUtils.showErrorLog("sw","点击了全员静音按钮");
        if(view.isSelected()){
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
        if(view.isSelected()){//全员静音
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "muteAll");
            Message msg1 = new Message();
            msg1.obj = VoiceUtils.getMyUserId();
            msg1.what = 1011;
            handler.sendMessage(msg1);
        } else {//取消全员静音
            MeetingHelper.sendChannelMessage(channelName,VoiceUtils.getMyUserId(),"unmuteAll");
            Message msg2 = new Message();
            msg2.obj = VoiceUtils.getMyUserId();
            msg2.what = 1012;
            handler.sendMessage(msg2);
        }
    }

    /**
     * 添加成员
     * @param view
     */
    public void onVoiceMeetingAdd(View view) {
        // A negative free-seat count is clamped to 0 before opening the member picker with request
        // code 102.
        if(MeetingHelper.totalNum < 0){
            MeetingHelper.totalNum = 0;
        }
        MeetingHelper.chooseMember(VoiceChatViewActivity.this,MeetingHelper.totalNum,102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 comes from the overlay permission screen opened by onNarrowChange. A
        // denial only shows a toast, and the bubble is not created here.
        if (requestCode == 10) {
            if (!Settings.canDrawOverlays(this)) {              //判断是否有权限
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(VoiceChatViewActivity.this,"open_float_perssion"));
            }
        }
        switch (requestCode){
            case 102://添加成员
                if (resultCode == RESULT_OK) {
                    // With microphone permission, the picked members are invited and seats
                    // recomputed. A 30 s InvitationTimeOut marks anyone still pending as failed.
                    if(VoiceUtils.checkSelfPermission(VoiceChatViewActivity.this, Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                        MeetingHelper.selectAndSendInvite(VoiceChatViewActivity.this,channelName,voiceMeetingAdapter, "VOICEMEETING",handler);
                        MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
                        handler.postDelayed(new InvitationTimeOut(MeetingHelper.totalMemberList,voiceMeetingAdapter),1000*30);
                    } else {
                        Toast.makeText(this,"请允许相关权限后使用音视频功能" , Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the call screen can be left only through hang-up, refusal or the
        // bubble.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 小屏点击事件
     */
    public void onNarrowChange(View view) {
        // From API 23 the overlay permission must be granted before showing the bubble. Below
        // that, the bubble is shown directly.
        MeetingHelper.isMeeting = MeetingHelper.isMeeting;
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                //当前无权限，申请权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);
            } else {
                //权限已申请
                showFloatButton();
            }
        } else {
            //版本小于23，不用进行权限申请
            showFloatButton();
        }
    }

    /**
     * 显示设置悬浮窗
     */
    public void showFloatButton(){
        // The "haveBall" preference records whether a bubble has been built. On first use a white
        // chronometer is made, based on the meeting or call time, shown at 15% of screen size and
        // placed at 70% width and 20% height. Tapping it reopens the call screen from the stored
        // "sw..." preferences with isBack true. If a bubble already exists, it is shown again, and
        // a failure resets the flag. Either way, this activity finishes.
        LogUtils.showErrorLog("sww","showFloatButton:"+tv_user_time.getText().toString());
        Boolean haveBall = RongContext.getInstance().sharedPreferences.getBoolean("haveBall",false);
        if (!haveBall){
            VoiceUtils.IS_IN_CALLING = true;

            RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall",true).commit();
            final Chronometer cm = new Chronometer(getApplicationContext());
            cm.setText("111111");
            if(MeetingHelper.isMeeting)
                cm.setBase(VoiceUtils.convertStrTimeToLong(tv_meeting_time.getText().toString()));
            else
                cm.setBase(VoiceUtils.convertStrTimeToLong(tv_user_time.getText().toString()));
            cm.setFormat("%s");
            cm.setGravity(Gravity.BOTTOM|Gravity.CENTER);
            cm.setBackgroundResource(R.drawable.desktop_call);
            cm.setTextSize(14);
            cm.setTextColor(Color.WHITE);
            cm.setPadding(0,0,0,10);
            cm.start();
            cm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.showErrorLog("sw","2222222222");
                    String userName = RongContext.getInstance().sharedPreferences.getString("swusername","");
                    String chlID = RongContext.getInstance().sharedPreferences.getString("swchannelID","");
                    String account = RongContext.getInstance().sharedPreferences.getString("swaccount","");
                    String headimgUrl = RongContext.getInstance().sharedPreferences.getString("swimageurl","");
                    VoiceUtils.backVoiceActivity(getApplicationContext(),userName, chlID, account, headimgUrl,true, VoiceUtils.convertStrTimeToLong(cm.getText().toString()), MeetingHelper.isMeeting);
                    MeetingHelper.isShowingInWindow = false;
                }
            });
            FloatWindow.with(getApplicationContext())
                    .setView(cm)
                    .setWidth(Screen.width,0.15f) //设置浮窗大小
                    .setHeight(Screen.height,0.15f)
                    .setX(Screen.width,0.7f)                   //设置初始位置
                    .setY(Screen.height, 0.2f)
                    .setMoveType(MoveType.slide)
                    .setFilter(false, VoiceChatViewActivity.class)
                    .setMoveStyle(300, null)
                    .setDesktopShow(true)                        //桌面显示
                    .build();
        } else {
            try {
                FloatWindow.get().show();
            } catch (Exception e) {
                e.printStackTrace();
                RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall",false).commit();
            }
        }
        MeetingHelper.isShowingInWindow = true;
        finish();
    }

    public class InvitationTimeOut implements Runnable {
        /**
         * Runnable posted 30 s after members are invited. The list and adapter are captured when
         * it is built.
         */
        List<MeetingMember> inviteList;
        VoiceMeetingAdapter videoMeetingAdapter;
        InvitationTimeOut(List<MeetingMember> inviteList, VoiceMeetingAdapter videoMeetingAdapter){
            this.inviteList = new ArrayList<>(inviteList);
            this.videoMeetingAdapter = videoMeetingAdapter;
        }

        @Override
        public void run() {
            // Does nothing once the meeting is over. Otherwise every member still at type 1
            // (pending) becomes state 2, the channel is told, and ifAllFailedAndCancel checks
            // whether every invitation has failed.
            if(MeetingHelper.isMeeting) {
                for (MeetingMember member:MeetingHelper.totalMemberList) {
                    if(member.gettype() == 1){
                        MeetingHelper.notifyItemState(member.getuserId(),MeetingHelper.totalMemberList,videoMeetingAdapter,2);
                        MeetingHelper.sendChannelMessage(channelName,member.getuserId(),"inviteFailed");
                        VoiceUtils.ifAllFailedAndCancel(member.getuserId(),VoiceChatViewActivity.this,"2","0");
                    }
                }
            }
        }
    }
}
