/*
 * Runs an Android video call screen that serves one-to-one calls and multi-party meetings, for
 * both the caller and the callee. onCreate reads the launch extras and gets an RtcEngine. It then
 * builds the views and either resumes a call brought back from the floating window or checks
 * permissions and enters the caller or callee flow. Signalling arrives by three paths: Agora RTM
 * channel messages, RTM call-invitation callbacks and RTC engine events. Many of these become a
 * broadcast on the Receive_signling_callback_Tag action, handled by the inner receiver, or a
 * what-code posted to the handler, so most view changes happen in those two places. Meeting state
 * lives in static fields of MeetingHelper that this screen reads and rewrites: member lists, host
 * id, centre view id and mute/camera flags; leaveChannel tears down the channels, floating window
 * and that state, then finishes the activity.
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.platform.adapter.VideoMeetingAdapter;
import com.zalmevel.platform.adapter.VideoMeetingViewAdapter;
import com.zalmevel.platform.bean.MeetingMember;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.PopupWindowUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.SpaceItemDecoration;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AsyncImageView;
import com.yhao.floatwindow.FloatWindow;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.proxy.LocalAccessPointConfiguration;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.AppCompatBaseActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class VideoChatViewActivity extends AppCompatBaseActivity {
    private static final String LOG_TAG = "VideoChatViewActivity";

    /**
     * Obtained once in initializeAgoraEngine and stays null if that call throws, which is why most
     * engine calls below are null-checked or wrapped in try blocks; leaveChannel destroys the
     * engine through RtcEngine.destroy.
     */
    private RtcEngine mRtcEngine;

    /**
     * Request code given to initPermission and matched in onRequestPermissionsResult: a full grant
     * under startRequestCode runs initChannel, while a full grant under inRequestCode joins the
     * media channel and sets up the two video views.
     */
    private final int startRequestCode = 100;
    private final int inRequestCode = 101;
    public int count = 0;
    /*for view control*/
    LinearLayout ll_center;
    TextView tv_user_name;
    Chronometer tv_user_name2;
    TextView tv_user_title_name;
    RelativeLayout rl_video_incall_title;
    RelativeLayout rl_video_member_list;
    Chronometer tv_user_title_time;
    TextView tv_call_send_cancel;
    LinearLayout ll_user_call;
    LinearLayout ll_user_receive;
    TextView iv_user_call_end;
    TextView tv_video_meeting_num2;
    TextView tv_video_meeting_num3;
    TextView tv_video_meeting_change;
    ImageView iv_narrow;
    AsyncImageView iv_user_head;
    ImageView iv_user_call_mute;
    ImageView iv_user_call_speaker;
    ImageView iv_user_call_closecamera;
    ImageView iv_user_call_changecamera;
    RelativeLayout rl_video_meeting_operation;
    RelativeLayout rl_video_meeting_closeAll;
    RelativeLayout rl_video_meeting_muteAll;
    RelativeLayout rl_video_meeting_add;
    RelativeLayout rl_video_meeting_num;
    TextView tv_video_meeting_num;
    TextView tv_video_meeting_add;
    RecyclerView recycler_video_meeting, recycler_video_meeting_view;
    RelativeLayout container;
    FrameLayout containerLocal;


    VideoMeetingAdapter videoMeetingAdapter;
    VideoMeetingViewAdapter videoMeetingViewAdapter;
    /**
     * Read from the launch extra of the same name and passed unchanged as the last argument of
     * every VoiceUtils.sendVoiceMessage call in this screen.
     */
    private String encrpty_real_targetId;


    /*缓存参数*/
    String userName;
    String headImageUri;
    String channelName;
    /**
     * Upper limit on meeting members, read from application config; free invite slots are mostNum
     * minus totalMemberList.size(), floored at zero, so a limit of 9 with 3 listed members shows
     * 6, and with 12 members shows 0.
     */
    int mostNum = WeaverApplication.config.video_count_limit;
    String userId;
    String channelKey;
    /**
     * Chronometer base handed back by the floating window; only read when isBack is true, so the
     * call timer continues from where it was instead of restarting.
     */
    long backTime;
    //是否是消息卡片之前的发送按钮而启动的本页面，否则是收到消息后启动
    boolean isSend;
    /**
     * True when the screen is reopened from the floating window, which skips the permission and
     * ringing flow and rebuilds the in-call layout through initBackCall.
     */
    boolean isBack;


    /**
     * Both permissions are requested together by initPermission whenever either one is missing.
     */
    String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };
    /**
     * Scratch list refilled on each initPermission call; only its size decides whether the system
     * prompt is shown.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Request code handed to VoiceUtils.checkSelfPermission for the microphone checks in onCreate,
     * onReceiveAccept and onActivityResult.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;


    /**
     * Overwritten by every broadcast the inner receiver gets, from its account extra; the
     * inviteRefused2, inviteAccept and receiveChannelMsg branches use it as the other party's id.
     */
    String receiveBroadcastAccount;

    /**
     * Start-up order matters: the receiver is registered before anything can broadcast to it, and
     * the engine exists before initView calls setupVideoProfile. initParams runs before
     * recordImformation and initView because both read the fields it fills. Once the views exist,
     * the screen either restores a call from the floating window or starts the permission check
     * that leads into the caller or callee flow; the invitation listener is installed last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole call, since the user may watch video for a long time
        // without touching the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isSend) {
            if (!VoiceUtils.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                VoiceUtils.IS_IN_CALLING = false;
                Toast.makeText(this, "请允许相关权限后使用音视频功能", Toast.LENGTH_SHORT).show();
                MeetingHelper.clearState();
                finish();

                return;
            }
        }
        /*禁止截屏*/
        if(WeaverApplication.config!=null&&WeaverApplication.config.and_no_screenshot) {
            // FLAG_SECURE blocks screenshots and screen recording of this window when the config
            // asks for it; the config is null-checked before its flag is read.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_video_chat_view);
        Log.e("sww", "onCreate: " + getClass().getSimpleName() + MeetingHelper.isFinished);
        initBroadcastReceiver();
        initializeAgoraEngine();
        initParams();
        VoiceUtils.recordImformation(userName, channelName, userId, headImageUri, channelKey);
        initView();

        if (this.isBack) {
            initBackCall(this.backTime);
        } else {
            initPermission(startRequestCode);
        }
        inviteCallBack();
    }


    /**
     * Copies the launch extras into fields and marks the user as in a call, so
     * onRemoteInvitationReceived refuses any further invitation. Missing string extras come back
     * null, the booleans fall back to false and backTime to 0.
     */
    public void initParams() {
        VoiceUtils.IS_IN_CALLING = true;
        this.isBack = getIntent().getBooleanExtra("isBack", false);
        this.headImageUri = getIntent().getStringExtra("headImageUri");
        this.channelName = getIntent().getStringExtra("channelName");
        this.userId = getIntent().getStringExtra("userId");
        this.isSend = getIntent().getBooleanExtra("send", false);
        this.userName = getIntent().getStringExtra("userName");
        this.channelKey = getIntent().getStringExtra("channelKey");
        this.backTime = getIntent().getLongExtra("backTime", 0);
        encrpty_real_targetId = getIntent().getStringExtra("encrpty_real_targetId");
    }


    /**
     * Kept in a field so onDestroy can unregister the same instance that initBroadcastReceiver
     * registered.
     */
    ReceiveSignlingCallbackBroadcast2 receiveSignlingCallbackBroadcast2;

    /**
     * Listens for the Receive_signling_callback_Tag action. Because the package-scoped permission
     * is passed as broadcastPermission, only senders holding that permission are delivered. This
     * screen sends the same action to itself from setMemberViewList and onReceiveChannelMsg, so
     * the receiver also acts as an in-app event bus.
     */
    public void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter("Receive_signling_callback_Tag");
        this.receiveSignlingCallbackBroadcast2 = new ReceiveSignlingCallbackBroadcast2();
        registerReceiver(this.receiveSignlingCallbackBroadcast2, filter, getPackageName() + ".permission.broadcast", null);

    }

    /**
     * Merges the members parsed from the invite payload into totalMemberList through notifyData,
     * then refreshes the title and the three counters. The in-meeting figure is
     * memberViewList.size(), which counts connected members only, while the invited figure is the
     * full list size; for example 5 listed members of whom 2 are connected show 2 and 5.
     */
    public void notifyInviteMember(String account) {
        MeetingHelper.notifyData(MeetingHelper.totalMemberList, MeetingHelper.getMeetingMemberList(account), videoMeetingAdapter);
        // The try covers showUserName and the subtraction, so a failure there is printed and the
        // counters below are still written.
        try {
            tv_user_title_name.setText(MeetingHelper.showUserName(MeetingHelper.centerViewId + "", this));
            MeetingHelper.totalNum = this.mostNum - MeetingHelper.totalMemberList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Floors the free-slot count at zero, e.g. a limit of 9 with 11 listed members gives -2,
        // which is shown as 0.
        if (MeetingHelper.totalNum < 0) {
            MeetingHelper.totalNum = 0;
        }
        tv_video_meeting_add.setText(MeetingHelper.totalNum + " " + LanguageUtil.getText(this, "person"));
        tv_video_meeting_num.setText(MeetingHelper.memberViewList.size() + "");
        tv_video_meeting_num3.setText(LanguageUtil.getText(this, "Invited") + " " + MeetingHelper.totalMemberList.size() + " " + LanguageUtil.getText(this, "person"));
    }

    /**
     * Dispatches one RTM channel message, a JSON object with msg and account keys, to the matching
     * local action. Most verbs are re-sent as broadcasts through MeetingHelper.sendBroadCastMsg so
     * the receiver applies them, with a trailing number that varies by verb (2 for inviteFailed, 3
     * for inviteRefused, 0 for most others). realAccount is the RTM sender, which can differ from
     * the account field inside the message.
     */
    public void onReceiveChannelMsg(String message, String realAccount) {
        JSONObject json = null;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = ActivityUtil.getDataFromJson(json, "msg");
        String account = ActivityUtil.getDataFromJson(json, "account");
        if (StringUtil.isNotEmpty(msg)) {
            // The _pc suffix is removed so the account matches member ids and parses as a number;
            // for example 1234_pc becomes 1234.
            if (account.contains("_pc")) {
                account = account.replace("_pc", "");

            }
            // The four mute verbs are forwarded unchanged; the receiver marks the member's list
            // item and, when the account is this user, applies the mute state locally.
            if (msg.equals("muteLocal")) {
                MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 0);
            } else if (msg.equals("unmuteLocal")) {
                MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 0);
            } else if (msg.equals("mutePeer")) {
                MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 0);
            } else if (msg.equals("unmutePeer")) {
                MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 0);

            } else if (msg.contains("closeLocal") || msg.contains("unCloseLocal")) {
                Log.e("sww", "closeLocal2" + account);
                // Camera changes sent by this user are skipped because closeOrOpenCamera already
                // updates the local state itself; other members' changes are applied only while a
                // meeting is active and this side is in the channel.
                if (!realAccount.equals(VoiceUtils.getMyUserId())) {
                    if (MeetingHelper.isMeeting && MeetingHelper.isInChannel) {
                        openOrCloseVideoInMeeting(realAccount, msg);
                    }

                }
            } else if (msg.contains("videoMeeting")) {
                Log.e("sww", "videoMeeting333");

                // The peer converted the call into a meeting: this side becomes a non-host member
                // and the member list is rebuilt as the two call parties, each carrying the
                // current camera-closed flag.
                MeetingHelper.isHost = false;
                MeetingHelper.isMeeting = true;
                MeetingHelper.isMeeting = true;

                MeetingHelper.totalMemberList.clear();
                MeetingMember member1 = MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(), 0);
                member1.setcloseCamera(MeetingHelper.isCameraClose);
                MeetingMember member2 = MeetingHelper.createMeetingMember(userId + "", 0);
                member2.setcloseCamera(MeetingHelper.isPeerClose);
                if (MeetingHelper.isHost) {
                    MeetingHelper.totalMemberList.add(member1);
                    MeetingHelper.totalMemberList.add(member2);
                } else {
                    MeetingHelper.totalMemberList.add(member2);
                    MeetingHelper.totalMemberList.add(member1);
                }
                // Free slots once the two parties are listed, e.g. a limit of 9 leaves 7.
                MeetingHelper.totalNum = this.mostNum - MeetingHelper.totalMemberList.size();
                try {
                    // Same filter as setMemberViewList, done inline: connected members (type 0 or
                    // 5) form memberViewList, and the bottom strip is that list without its first
                    // entry.
                    MeetingHelper.memberViewList.clear();
                    MeetingHelper.memberViewBottomList.clear();
                    for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                        MeetingMember member = MeetingHelper.totalMemberList.get(i);
                        if (member.gettype() == 0 || member.gettype() == 5) {
                            MeetingHelper.memberViewList.add(member);
                        }
                    }
                    MeetingHelper.memberViewBottomList.addAll(MeetingHelper.memberViewList);
                    if (MeetingHelper.memberViewList.size() >= 1) {
                        MeetingHelper.memberViewBottomList.remove(0);
                    }
                    // The videoMeeting broadcast makes the receiver call changeVideoMeeting, which
                    // switches the screen into meeting layout while keeping the current timer
                    // value.
                    MeetingHelper.getInstance().sendBroadCastMsg(this, "videoMeeting", MeetingHelper.HostId, 0);

                } catch (Exception e) {
                    e.printStackTrace();

                }
                setMemberViewList(handler);
            } else if (msg.equals("invite")) {
                // With the floating window up the counters are updated here directly; otherwise
                // the receiver's invite branch calls notifyInviteMember.
                if (MeetingHelper.isFloatWindowShowing()) {
                    notifyInviteMember(account);
                } else {
                    MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 0);
                }


            } else if (msg.equals("inviteFailed")) {
                Log.e("sw", "会议邀请人失败：" + account);
                // Failure and refusal are forwarded with 2 and 3, which the receiver paths use as
                // the member state to display.
                MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 2);
            } else if (msg.equals("inviteRefused")) {
                Log.e("sw", "会议邀请人拒绝：" + account);

                MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 3);
            } else if (msg.equals("meetingEnd")) {
                // Sent as a plain broadcast so the receiver's meetingEnd branch runs endCall.
                Intent broadcast = new Intent("Receive_signling_callback_Tag");
                broadcast.putExtra("message", msg);
                sendBroadcast(broadcast);
            } else if (msg.equals("muteAll")) {
                MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 0);
            } else if (msg.equals("unmuteAll")) {
                MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 0);
            } else if (msg.equals("removePeer")) {
                if (MeetingHelper.isFloatWindowShowing()) {
                    // In floating-window mode the member is removed here; the callback passed in
                    // ends this side's call if removePeerInVideo invokes it.
                    MeetingHelper.removePeerInVideo(account, videoMeetingAdapter, new com.ecology.view.task.Callback() {
                        @Override
                        public void onCallback(Object o) {
                            endCall();
                        }
                    });
                } else {
                    MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 0);
                }
                Log.e("sw", "移除某人" + account);
            } else if (msg.equals("transfer")) {
                // HostId is recorded even before joining, so a later initCall can compare it with
                // this user; the layout switch is only requested when already in the channel.
                MeetingHelper.HostId = account;
                if (MeetingHelper.isInChannel) {
                    MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 0);
                }
            } else if (msg.equals("focus")) {
                MeetingHelper.getInstance().sendBroadCastMsg(this, msg, account, 0);
            } else if (msg.equals("updateMembersStatus")) {

                // The whole original JSON travels in the msg extra because the receiver's
                // updateMembersStatus branch reads the account and the extra array from it.
                Intent broadcast = new Intent("Receive_signling_callback_Tag");
                broadcast.putExtra("message", msg);
                broadcast.putExtra("msg", message);
                sendBroadcast(broadcast);

            } else if (msg.equals("closeAll")) {
                // Marks every connected member's camera as closed locally and rebuilds the lists;
                // the broadcast then lets the receiver's closeAll branch put this user's own
                // camera into the closed state and stop sending video.
                for (int p = 0; p < MeetingHelper.totalMemberList.size(); p++) {
                    MeetingMember member = MeetingHelper.totalMemberList.get(p);
                    if (member.gettype() == 0 || member.gettype() == 5) {

                        member.setcloseCamera(true);
                    }
                }
                setMemberViewList(handler);
                MeetingHelper.getInstance().sendBroadCastMsg(this, msg, userId, 0);
            } else if (msg.equals("unCloseAll")) {
                // The sender's own echo is ignored; for everyone else the receiver's unCloseAll
                // branch asks the user to reopen the camera if it is closed.
                if (!account.equals(VoiceUtils.getMyUserId())) {
                    MeetingHelper.getInstance().sendBroadCastMsg(this, msg, "", 0);
                }
            }

        }
    }

    /**
     * Joins the RTM channel named after the call unless the app uses its own meeting IM; in both
     * modes a caller of a plain call then invites userId through inviteUserToChannel. With RTM the
     * invitation waits for the join to succeed, so a failed join sends nothing. If RongIM has no
     * RTM client, the user is told the login is no longer valid and the screen closes.
     */
    public void joinSignChannel(String channelName) {
        if (!VoiceUtils.isOwnVideoMeetingIm) {
            if (RongIM.getInstance().getmAgoraAPI() != null) {
                // Stored in MeetingHelper so sendChannelMessage and leaveChannel work on the same
                // channel instance.
                MeetingHelper.rtmChannel = RongIM.getInstance().getmAgoraAPI().createChannel(channelName, new RtmChannelListener() {
                    @Override
                    public void onMessageReceived(RtmMessage message, RtmChannelMember member) {
                        String text = message.getText();
                        Log.e("sw", "信令接收到频道消息，频道msg：" + text);
                        String account = member.getUserId();
                        // 悬浮窗状态下收到会议结束，直接结束通话
                        if (MeetingHelper.isShowingInWindow && text.contains("meetingEnd")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.e("sw", "信令接收到频道消息2，");
                                        endCall();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return;
                        }
                        Log.e("sw", "信令接收到频道消息3，");
                        // Posted to the UI thread because onReceiveChannelMsg updates views and
                        // adapters.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onReceiveChannelMsg(text, account);
                            }
                        });
                    }

                    @Override
                    public void onAttributesUpdated(List<RtmChannelAttribute> list) {
                    }

                    @Override
                    public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember member) {
                    }

                    @Override
                    public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember member) {
                    }

                    @Override
                    public void onMemberCountUpdated(int count) {
                    }

                    @Override
                    public void onMemberJoined(RtmChannelMember member) {
                    }

                    @Override
                    public void onMemberLeft(RtmChannelMember member) {
                    }
                });
                MeetingHelper.rtmChannel.join(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.e("sw", "信令自己加入频道成功，频道id：" + channelName);
                        // The call type written into the invite payload depends on whether a
                        // meeting is already active.
                        String callType = MeetingHelper.isMeeting ? "VIDEOMEETING" : "VIDEO";
                        VoiceUtils.IS_IN_CALLING = true;
                        // A caller of a plain call sends its invitation here; meeting invitations
                        // go through MeetingHelper.sendInviteMeeting and selectAndSendInvite
                        // instead.
                        if (isSend && !MeetingHelper.isMeeting) {
                            VoiceUtils.inviteUserToChannel(VoiceUtils.getUserName(VoiceUtils.getMyUserId(), VideoChatViewActivity.this) + LanguageUtil.getText(VideoChatViewActivity.this, "start_video_call"), channelName, userId + "", VoiceUtils.getTransportMsgContentInvite(channelName, callType, "", VoiceUtils.getMyUserId(), ""), handler);
                        }
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.e("sw", "信令自己加入频道失败，ErrorInfo：" + errorInfo.getErrorDescription());
                    }
                });
            } else {
                Toast.makeText(this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Own-IM mode has no RTM channel to join, so the invitation for a plain call is sent
            // straight away.
            Log.e("sw", "发送成功，频道id：" + channelName);
            String callType = MeetingHelper.isMeeting ? "VIDEOMEETING" : "VIDEO";
            VoiceUtils.IS_IN_CALLING = true;
            if (isSend && !MeetingHelper.isMeeting) {
                VoiceUtils.inviteUserToChannel(VoiceUtils.getUserName(VoiceUtils.getMyUserId(), this) + LanguageUtil.getText(this, "start_video_call"), channelName, userId + "", VoiceUtils.getTransportMsgContentInvite(channelName, callType, "", VoiceUtils.getMyUserId(), ""), handler);
            }
        }
    }

    /**
     * Both request codes walk the results the same way: each entry equal to -1 (PERMISSION_DENIED)
     * shows a toast naming the missing capability and clears granted. One denial is enough to
     * abort. Under startRequestCode a callee who denies also refuses the incoming invitation; in
     * every abort, meeting state is cleared and the screen closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == this.startRequestCode) {
            boolean granted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == -1) {
                    String permission = permissions[i];
                    // Permissions other than these two get no toast but still count as denied.
                    switch (permission) {

                        case Manifest.permission.RECORD_AUDIO:
                            ActivityUtil.DisplayShortToast(this, this.getResources().getString(R.string.app_name) + LanguageUtil.getText(this, "unable_audio_perssion"));
                            break;
                        case Manifest.permission.CAMERA:
                            ActivityUtil.DisplayShortToast(this, this.getResources().getString(R.string.app_name) + LanguageUtil.getText(this, "unable_camera_perssion1"));

                            break;
                    }
                    granted = false;
                }
            }
            if (granted) {
                initChannel();

            } else {
                // The callee has a pending invitation to answer, so a denial on that side sends a
                // refusal; the caller's side just closes.
                if (!isSend) {
                    refuseCalling();
                }
                MeetingHelper.clearState();
                finish();
            }
        } else if (requestCode == this.inRequestCode) {
            boolean granted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == -1) {
                    String permission = permissions[i];
                    switch (permission) {

                        case Manifest.permission.RECORD_AUDIO:
                            ActivityUtil.DisplayShortToast(this, this.getResources().getString(R.string.app_name) + LanguageUtil.getText(this, "unable_audio_perssion"));
                            break;
                        case Manifest.permission.CAMERA:
                            ActivityUtil.DisplayShortToast(this, this.getResources().getString(R.string.app_name) + LanguageUtil.getText(this, "unable_camera_perssion1"));

                            break;
                    }
                    granted = false;
                }
            }
            if (granted) {
                // With both permissions granted after the peer answered, the media channel is
                // joined and this user is shown small with the peer large.
                initAgoraEngineAndJoinChannel(channelName, userId);

            } else {

                MeetingHelper.clearState();
                finish();
            }
        }

    }


    /**
     * Toggles the mute button, whose selected state means muted. The new state is announced on the
     * channel and posted to the handler as 1008 (muted) or 1009 (unmuted) with this user's id;
     * that case updates the list item and calls openOrCloseMute. The engine and
     * MeetingHelper.isMute then follow the new selection; for example an unselected button becomes
     * selected, muteLocal is sent and muteLocalAudioStream(true) runs.
     */
    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "unmuteLocal");
            Message message = Message.obtain();
            message.obj = VoiceUtils.getMyUserId();
            message.what = 1009;
            handler.sendMessage(message);
        } else {
            iv.setSelected(true);
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "muteLocal");
            Message message = Message.obtain();
            message.obj = VoiceUtils.getMyUserId();
            message.what = 1008;
            handler.sendMessage(message);
        }
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalAudioStream(view.isSelected());
        }
        MeetingHelper.isMute = view.isSelected();
    }

    /**
     * Selected means speakerphone on; the choice is stored in MeetingHelper.isSpeak so initView,
     * initCall and initBackCall can restore the button.
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
        } else {
            iv.setSelected(true);
        }
        if (mRtcEngine != null) {
            mRtcEngine.setEnableSpeakerphone(view.isSelected());
        }
        MeetingHelper.isSpeak = view.isSelected();
    }

    /**
     * A plain call ends at once; in a meeting a confirmation dialog is shown first, with
     * end-meeting text for the host and exit text for members, and the dialog receives the
     * handler.
     */
    public void onEncCallClicked(View view) {
        if (!MeetingHelper.isMeeting) {
            endCall();
        } else {
            if (MeetingHelper.isHost) {
                List<MeetingMember> list = new ArrayList<>();

                PopupWindowUtils.createCloseDialog(this, LanguageUtil.getText(this, "determine_to_end_the_video_conference"), handler);

            } else {
                PopupWindowUtils.createCloseDialog(this, LanguageUtil.getText(this, "exit_video_conference"), handler);
            }
        }
    }

    /**
     * Same as onEncCallClicked but acts only for the caller, and a non-host member sees the
     * audio-conference exit text.
     */
    public void onEncCallClickedSend(View view) {
        if (isSend) {
            if (!MeetingHelper.isMeeting) {
                endCall();
            } else {
                if (MeetingHelper.isHost) {
                    List<MeetingMember> list = new ArrayList<>();

                    PopupWindowUtils.createCloseDialog(this, LanguageUtil.getText(this, "determine_to_end_the_video_conference"), handler);

                } else {
                    PopupWindowUtils.createCloseDialog(this, LanguageUtil.getText(this, "exit_audio_conference"), handler);
                }
            }
        }
    }


    /**
     * If obtaining the engine throws, mRtcEngine stays null and only a toast is shown; the screen
     * carries on, and later engine calls either null-check or sit inside try blocks.
     */
    private void initializeAgoraEngine() {
        try {
            mRtcEngine = RongIM.setAutioInstance();
        } catch (Exception e) {
            Log.e("sw", "initializeAgoraEngine:" + e.getMessage());
            try {
                Toast.makeText(this, "视频初始化异常", Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Joins the RTC media channel at most once per call: isInChannelMedia is set only after the
     * join code runs without throwing, so the calls from initChannel, onReceiveAccept and
     * onVideoMeetingChange do not join twice. In private mode (private_enable equal to 1) a local
     * access point is configured first and the join uses an empty token; otherwise channelKey is
     * the token.
     */
    private void joinChannel(String channelName, int uid) {
        Log.e("sww", "joinchannel111" + MeetingHelper.isInChannelMedia);
        if (!MeetingHelper.isInChannelMedia) {
            try {
                if (VoiceUtils.private_enable == 1) {
                    LocalAccessPointConfiguration liveconfig = new LocalAccessPointConfiguration();
                    liveconfig.ipList = VoiceUtils.iplist;
                    liveconfig.mode = 1;
                    liveconfig.verifyDomainName = VoiceUtils.private_appdomain;
                    mRtcEngine.setLocalAccessPoint(liveconfig);

                    ChannelMediaOptions option = new ChannelMediaOptions();
                    option.clientRoleType = 1;
                    option.channelProfile = 1;
                    mRtcEngine.joinChannel("", channelName, uid, option);

                    // Audio is routed away from the speakerphone by default, and the event handler
                    // is attached right after the join so engine callbacks reach mRtcEventHandler.
                    mRtcEngine.setDefaultAudioRoutetoSpeakerphone(false);
                    mRtcEngine.addHandler(mRtcEventHandler);
                } else {
                    ChannelMediaOptions option = new ChannelMediaOptions();
                    option.clientRoleType = 1;
                    option.channelProfile = 1;


                    int status = mRtcEngine.joinChannel(channelKey, channelName, uid, option);

                    int code = mRtcEngine.setDefaultAudioRoutetoSpeakerphone(false);
                    mRtcEngine.addHandler(mRtcEventHandler);
                    Log.e("sw", "加入音频返回码：" + status + "频道名" + channelName + "---userId:" + uid + "是否默认听筒，0为是：" + code);

                }
            } catch (Exception e) {
                // Any exception, such as a null engine, is printed and returns before the flag is
                // set, so a later call can try the join again.
                e.printStackTrace();
                return;
            }
            MeetingHelper.isInChannelMedia = true;
        }
    }

    /**
     * Full teardown with each step guarded so one failure does not skip the rest: leave the RTM
     * channel (result ignored), clear the haveBall preference, leave the RTC channel and destroy
     * the engine, remove the floating window, clear MeetingHelper state, then finish. The engine
     * is unusable afterwards, so nothing may call it once this has run.
     */
    private void leaveChannel() {
        try {
            MeetingHelper.rtmChannel.leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing haveBall makes the next showFloatButton build a fresh floating window; commit
        // writes synchronously, so the flag is already cleared when this returns.
        RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", false).commit();
        try {
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
                RtcEngine.destroy();
            }

            FloatWindow.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
        MeetingHelper.clearState();

        finish();
        Log.e("sw", "离开频道leavechannel");

    }


    /**
     * Enables video and sets 640x480 at 15 fps with adaptive orientation; it is called from
     * initView, so it needs the engine from initializeAgoraEngine, and failures are only printed.
     */
    private void setupVideoProfile() {
        try {
            mRtcEngine.enableVideo();
            VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(new VideoEncoderConfiguration.VideoDimensions(640, 480),
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
            mRtcEngine.setVideoEncoderConfiguration(configuration);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Fills the small container with either a placeholder (camera closed: a speaking label plus
     * the user's name) or a fresh renderer surface bound to uid. The surface is labelled me for
     * this user and with the user's name otherwise; it is set up as local or remote video
     * depending on whether uid equals VoiceUtils.getMyUserId(), which must parse as an int.
     */
    private void setupSmallVideo(int uid, boolean isCloseCamera) {
        if (isCloseCamera) {
            View noVideoView = LayoutInflater.from(this).inflate(R.layout.video_meeting_in_mute, containerLocal, false);
            TextView video_meeting_user_name = noVideoView.findViewById(R.id.tv_video_meeting_user_name);
            TextView video_meeting_user = noVideoView.findViewById(R.id.tv_meeting_user_avater);
            video_meeting_user.setText(LanguageUtil.getText(this, "In_speech"));
            video_meeting_user_name.setTextColor(Color.WHITE);
            video_meeting_user_name.setText(VoiceUtils.getUserName(uid + "", this));
            // Old content is removed before adding, so repeated calls replace the placeholder or
            // surface instead of stacking them.
            containerLocal.removeAllViews();
            containerLocal.addView(noVideoView);
        } else {
            FrameLayout surfaceV = findViewById(R.id.local_video_view_container);
            SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
            // Draws this surface above the large one, so the small window stays visible over the
            // full-screen video.
            surface.setZOrderMediaOverlay(true);
            containerLocal.removeAllViews();
            containerLocal.addView(surface);
            TextView textView = new TextView(getApplicationContext());
            textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(0, 0, 0, 10);
            containerLocal.addView(textView);
            VideoCanvas videoCanvas = new VideoCanvas(surface, 3, uid);
            if (mRtcEngine != null) {
                if (uid == Integer.parseInt(VoiceUtils.getMyUserId())) {
                    mRtcEngine.setupLocalVideo(videoCanvas);
                    textView.setText(LanguageUtil.getText(this, "me"));
                } else {
                    mRtcEngine.setupRemoteVideo(videoCanvas);
                    textView.setText(VoiceUtils.getUserName(uid + "", this));

                }

            }

        }


    }


    /**
     * Shows a user in the large container and records them as MeetingHelper.centerViewId, which
     * many handlers read to know who is in the centre. A _pc suffix is dropped first, so 1234_pc
     * is shown as 1234; the id must then parse as an int, or the NumberFormatException leaves
     * centerViewId unchanged. A closed camera gets the same placeholder as the small view;
     * otherwise a new surface is bound as local or remote video and tagged with the id.
     */
    private void setupBigVideo(String uid, boolean isCloseCamera) {
        if (uid.contains("_pc")) {
            uid = uid.replace("_pc", "");


        }
        int id = Integer.parseInt(uid);
        MeetingHelper.centerViewId = id;
        if (isCloseCamera) {
            View v = LayoutInflater.from(this).inflate(R.layout.video_meeting_in_mute, container, false);
            TextView video_meeting_user_name = v.findViewById(R.id.tv_video_meeting_user_name);
            TextView video_meeting_user = v.findViewById(R.id.tv_meeting_user_avater);
            video_meeting_user.setText(LanguageUtil.getText(this, "In_speech"));
            video_meeting_user_name.setTextColor(Color.WHITE);
            video_meeting_user_name.setText(VoiceUtils.getUserName(id + "", this));
            container.removeAllViews();
            container.addView(v);

        } else {
            SurfaceView surface = RtcEngine.CreateRendererView(this);
            container.removeAllViews();
            container.addView(surface);
            VideoCanvas videoCanvas = new VideoCanvas(surface, 1, id);

            if (mRtcEngine != null) {
                if (id == Integer.parseInt(VoiceUtils.getMyUserId())) {
                    mRtcEngine.setupLocalVideo(videoCanvas);
                } else {
                    mRtcEngine.setupRemoteVideo(videoCanvas);
                }
            }
            surface.setTag(id);
        }


    }

    /**
     * Puts one user large and another small in the two-person layout; both ids lose any _pc suffix
     * and must be numeric. The big view is set up first, which also updates centerViewId, then the
     * small one; each flag says whether that user's camera is closed.
     */
    private void setupVideoView(String smallView, boolean isCloseSmall, String bigView, boolean isCloseBig) {
        int uidLocal = 0;
        int uidPeer = 0;
        if (smallView.contains("_pc")) {
            smallView = smallView.replace("_pc", "");
            uidLocal = Integer.parseInt(smallView);
        } else {
            uidLocal = Integer.parseInt(smallView);
        }
        if (bigView.contains("_pc")) {
            bigView = bigView.replace("_pc", "");
            uidPeer = Integer.parseInt(bigView);
        } else {
            uidPeer = Integer.parseInt(bigView);
        }

        setupBigVideo(uidPeer + "", isCloseBig);
        setupSmallVideo(uidLocal, isCloseSmall);

    }


    /*************************************** 当前用户是被呼叫方 *****************************************/

    public void onReceiveAccept(View view) {
        // The callee accepts: ringing stops and the acceptance goes to the caller before the RTM
        // channel is joined. Media joining needs the microphone permission: in a meeting only the
        // RTC channel is joined here, while a plain call also sets up the two video views.
        // initCall switches the layout in both cases, and isInChannel is set last; many meeting
        // branches check it before acting.
        VoiceUtils.stopNotice();
        VoiceUtils.sendAcceptMsg(userId, RongIM.getInstance().getRemoteInvitation());
        joinSignChannel(channelName);
        if (VoiceUtils.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {

            if (MeetingHelper.isMeeting) {
                joinChannel(channelName, Integer.parseInt(VoiceUtils.getMyUserId()));

            } else {

                initAgoraEngineAndJoinChannel(channelName, userId);

            }
        }
        initCall();

        MeetingHelper.isInChannel = true;


    }


    /**
     * From Android 6.0, drawing over other apps needs the overlay permission; without it the
     * settings screen opens with request code 10 and no window is shown now, while
     * onActivityResult only warns if it is still denied.
     */
    public void onNarrowChange(View view) {

        MeetingHelper.isMeeting = MeetingHelper.isMeeting;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                //引导用户开权限
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);
            } else {
                showFloatButton();
            }
        } else {
            showFloatButton();
        }

    }

    /**
     * Shrinks the call into a floating chronometer and finishes this activity while the channels
     * stay joined. The haveBall preference records that a floating window was already built. The
     * first time, a Chronometer is created whose base is parsed from the title timer text so
     * counting continues; tapping it reopens the call screen with the sw* preference values,
     * isBack true and the elapsed time.
     */
    public void showFloatButton() {
        if (!RongContext.getInstance().sharedPreferences.getBoolean("haveBall", false)) {

            VoiceUtils.IS_IN_CALLING = true;
            RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", true).commit();

            Chronometer imageView = new Chronometer(getApplicationContext());

            // Placeholder text, replaced once the chronometer starts ticking.
            imageView.setText("111111");
            imageView.setBase(VoiceUtils.convertStrTimeToLong(tv_user_title_time.getText().toString()));
            imageView.setFormat("%s");
            imageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

            imageView.setBackgroundResource(R.drawable.desktop_call);
            imageView.setTextSize(14);
            imageView.setTextColor(Color.WHITE);
            imageView.setPadding(0, 0, 0, 10);
            imageView.start();
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call screen is reopened from values kept in shared preferences, since
                    // this activity has already finished when the window is tapped.
                    VoiceUtils.backVideoActivity(getApplicationContext(), RongContext.getInstance().sharedPreferences.getString("swusername", ""), RongContext.getInstance().sharedPreferences.getString("swchannelID", ""), RongContext.getInstance().sharedPreferences.getString("swaccount", ""), RongContext.getInstance().sharedPreferences.getString("swimageurl", ""), true, VoiceUtils.convertStrTimeToLong((imageView).getText().toString()), MeetingHelper.isMeeting);
                    MeetingHelper.isShowingInWindow = false;
                }
            });
            FloatWindow
                    .with(getApplicationContext())
                    .setView(imageView)
                    .setWidth(0, 0.18f)                               //设置悬浮控件宽高
                    .setHeight(0, 0.18f)
                    .setX(0, 0.7f)                                   //设置控件初始位置
                    .setY(1, 0.2f)
                    .setMoveType(3)
                    .setFilter(false, VideoChatViewActivity.class)
                    .setMoveStyle(300, null)
                    .setDesktopShow(true)                        //桌面显示
                    .build();

        } else {
            try {
                // A floating window already exists, so it is only shown again; if that throws,
                // haveBall is reset so the next attempt builds a new window.
                FloatWindow.get().show();
            } catch (Exception e) {
                e.printStackTrace();
                RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", false).commit();
            }
        }

        // Set in both branches, so the RTM listener and onUserOffline end the call directly
        // instead of broadcasting to this finished activity.
        MeetingHelper.isShowingInWindow = true;
        finish();
    }


    public void onReceiveRefuse(View view) {
        refuseCalling();
    }

    /**
     * Stops ringing, sends the refusal for the invitation held by RongIM, and clears the in-call
     * flag so new invitations are accepted again. It closes the screen without touching any
     * channel.
     */
    public void refuseCalling() {
        VoiceUtils.stopNotice();
        VoiceUtils.sendRefuseMsg(userId, RongIM.getInstance().getRemoteInvitation());
        VoiceUtils.IS_IN_CALLING = false;
        finish();
    }



	/************************************** 当前用户是呼叫方  **********************************************/

    public void onInviteAccept(String account, String channelID) {
        // Caller side: a callee accepted. The invitation map can hold both the plain id and the
        // _pc id, and the copy that was not accepted is cancelled: if 42_pc accepts, the account
        // becomes 42 and the invitation under 42 is cancelled; if 42 accepts, the one under 42_pc
        // is cancelled. A meeting then broadcasts 1017 to mark the member connected, while a plain
        // call posts 1020 for the in-call layout and permission check.
        VoiceUtils.stopNotice();
        Log.e("sw", "信令呼叫被对方接受，channelID：" + channelID);


        //如果接收到对方接受消息后就可以取消呼叫了
        if (account.contains("_pc")) {
            account = account.replace("_pc", "");
            VoiceUtils.cancelRtmInvite("", VoiceUtils.localInvitationMap.get(account));
        } else {
            VoiceUtils.cancelRtmInvite("", VoiceUtils.localInvitationMap.get(account + "_pc"));
        }


        if (MeetingHelper.isMeeting) {

            MeetingHelper.getInstance().sendBroadCastMsg(this, "1017", account, 0);
        } else {
            handler.sendEmptyMessage(1020);
        }
        // Set on both paths; receiver branches such as muteAll, focus and hangUp only act once
        // this is true.
        MeetingHelper.isInChannel = true;
    }

    /**
     * Caller side: an invitation could not be delivered or timed out, in which case the 1050 case
     * passes an empty error. The peer-not-exists checks below have no effect on the outcome; what
     * follows depends on whether a meeting is active and on the IM mode.
     */
    public void onInviteFailed(String account, String channelID, String error) {
        VoiceUtils.stopNotice();

        Log.e("sw10", "呼叫失败，channelID：" + channelID + "account:" + account + "----extra：" + error);
        if (MeetingHelper.isMeeting) {
            if (error.contains("peer not exists")) {
                String name = VoiceUtils.getUserName(account, this);
            }
        } else {
            if (error.contains("peer not exists")) {
            }
        }
        // For a plain call the timer's seconds are sent with the result message before leaving.
        if (!MeetingHelper.isMeeting) {
            String time = VoiceUtils.getChronometerSeconds(tv_user_title_time);
            if (VoiceUtils.isOwnVideoMeetingIm) {
                // In own-IM mode the call ends only if no remote user is in the media channel;
                // onUserJoined and onUserOffline keep memberNumberInChannel.
                if (MeetingHelper.memberNumberInChannel < 1) {
                    VoiceUtils.sendVoiceMessage(this, account, "2", time, encrpty_real_targetId);
                    VoiceUtils.cancelRtmInvite(account, VoiceUtils.localInvitationMap.get(account));
                    VoiceUtils.cancelRtmInvite(account + "_pc", VoiceUtils.localInvitationMap.get(account + "_pc"));

                    leaveChannel();
                }
            } else {

                // RTM mode waits for both copies of the invitation to fail before ending. The
                // first failure stores the account; a later failure whose id matches once _pc is
                // removed clears it and ends the call. For example 42_pc fails first and is
                // stored; then 42 fails, 42_pc without the suffix equals 42, both invitations are
                // cancelled and the channel is left.
                if (VoiceUtils.refuseAccount.equals("")) {
                    VoiceUtils.refuseAccount = account;
                } else {
                    if (VoiceUtils.refuseAccount.replace("_pc", "").equals(account.replace("_pc", ""))) {
                        VoiceUtils.refuseAccount = "";
                        VoiceUtils.sendVoiceMessage(this, account, "2", time, encrpty_real_targetId);
                        VoiceUtils.cancelRtmInvite(account, VoiceUtils.localInvitationMap.get(account));
                        VoiceUtils.cancelRtmInvite(account + "_pc", VoiceUtils.localInvitationMap.get(account + "_pc"));
                        VoiceUtils.localInvitationMap.clear();

                        leaveChannel();
                    }
                }
            }

        } else {
            Log.e("sw10", "1112呼叫失败，channelID：");
            // In a meeting the failing account, with _pc removed, is matched against the member
            // list. Connected members (type 0 or 5) are left alone; the others are marked failed
            // (state 2), announced as inviteFailed and passed to ifAllFailedAndCancel.
            for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                Log.e("sw10", "1113呼叫失败，channelID：");
                String finalAccount = account;
                finalAccount = finalAccount.replace("_pc", "");
                if (finalAccount.equals(MeetingHelper.totalMemberList.get(i).getuserId())) {
                    Log.e("sw10", "1114呼叫失败，channelID：");
                    if (MeetingHelper.totalMemberList.get(i).gettype() == 0 || MeetingHelper.totalMemberList.get(i).gettype() == 5) {

                    } else {
                        String finalAccount2 = finalAccount;
                        // notifyItemState updates the adapter, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MeetingHelper.notifyItemState(finalAccount2, MeetingHelper.totalMemberList, videoMeetingAdapter, 2);
                            }
                        });

                        MeetingHelper.sendChannelMessage(channelID, finalAccount, "inviteFailed");

                        VoiceUtils.ifAllFailedAndCancel(account, this, "2", "0");

                        if (VoiceUtils.isOwnVideoMeetingIm) {
                            VoiceUtils.sendVoiceMessage(this, account, "2", "0", encrpty_real_targetId);

                            // In own-IM mode the meeting is also left when nobody else is in the
                            // media channel any more.
                            if (MeetingHelper.memberNumberInChannel < 1) {
                                leaveChannel();
                            }
                        }

                    }


                }
            }
        }

    }

    /**
     * Caller side refusal, handled entirely on the UI thread. In a meeting, a refusing member who
     * is not yet connected is marked refused (state 3), announced as inviteRefused and passed to
     * ifAllFailedAndCancel. In a plain call a result message with zero duration is sent and 1028
     * shows a busy toast, then leaves after one second.
     */
    public void onInviteRefused(String account, String channelID) {
        Log.e("sw", "呼叫被对方拒绝，channelID：" + channelID);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (MeetingHelper.isMeeting) {
                    for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {

                        String peerAccount = account.replace("_pc", "");
                        if (peerAccount.equals(MeetingHelper.totalMemberList.get(i).getuserId())) {
                            if (MeetingHelper.totalMemberList.get(i).gettype() == 0 || MeetingHelper.totalMemberList.get(i).gettype() == 5) {

                            } else {
                                MeetingHelper.notifyItemState(peerAccount, MeetingHelper.totalMemberList, videoMeetingAdapter, 3);
                                MeetingHelper.sendChannelMessage(channelID, peerAccount, "inviteRefused");
                                VoiceUtils.ifAllFailedAndCancel(account, VideoChatViewActivity.this, "2", "0");
                            }
                        }
                    }
                } else {

                    String peerAccount = account.replace("_pc", "");
                    // The caller of a plain call files the refused-call report with both parties
                    // listed.
                    if (isSend) {
                        List<String> list = new ArrayList<>();
                        list.add(VoiceUtils.getMyUserId());
                        list.add(peerAccount);
                        MeetingHelper.reportCallDetail(null, channelName, 1, 2, 2, VoiceUtils.getMyUserId(), 0, 0, list, VoiceUtils.getMyUserId(), 6, list);
                    }
                    VoiceUtils.sendVoiceMessage(VideoChatViewActivity.this, peerAccount, "2", "0", encrpty_real_targetId);
                    VoiceUtils.ifAllFailedAndCancel(account, VideoChatViewActivity.this, "2", "0");
                    handler.sendEmptyMessage(1028);
                }


            }
        });
    }

    //邀请回调
    public void inviteCallBack() {
        // Installs this screen as the listener on the shared RTM call manager. Events about
        // invitations this user sent go to onInviteAccept, onInviteRefused and onInviteFailed;
        // events about invitations this user received stop ringing, tear down on cancel or
        // failure, or open a new call screen.
        RongIM.getInstance().getRtmCallManager().setEventListener(new RtmCallEventListener() {
            // 呼叫接通（对方接受呼叫）
            @Override
            public void onLocalInvitationAccepted(LocalInvitation inviation, String extra) {
                VoiceUtils.stopNotice();
                String channelID = inviation.getChannelId();
                String account = inviation.getCalleeId();

                // The callee id is passed as sent, possibly with _pc, since onInviteAccept strips
                // it itself.
                onInviteAccept(account, channelID);
            }

            // 呼叫拒绝（对方拒绝呼叫）
            @Override
            public void onLocalInvitationRefused(LocalInvitation inviation, String extra) {
                VoiceUtils.stopNotice();
                String channelID = inviation.getChannelId();
                String account = inviation.getCalleeId();

                onInviteRefused(account, channelID);
            }

            // 主动取消呼叫成功
            @Override
            public void onLocalInvitationCanceled(LocalInvitation inviation) {
                VoiceUtils.stopNotice();
            }

            //对方已收到通知
            @Override
            public void onLocalInvitationReceivedByPeer(LocalInvitation arg0) {
            }

            @Override
            public void onLocalInvitationFailure(LocalInvitation invitation, int errorCode) {
                String channelID = invitation.getChannelId();
                // The invitation content is passed as the error text, so the peer-not-exists
                // checks in onInviteFailed search that content.
                String errorInfo = invitation.getContent();

                String account = invitation.getCalleeId();

                onInviteFailed(account, channelID, errorInfo);

            }

            @Override
            public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
                VoiceUtils.stopNotice();
            }

            @Override
            public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
                VoiceUtils.stopNotice();
            }

            @Override
            public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
                Log.e("sw", "信令当呼叫被对方取消时，channelID：" + MeetingHelper.isFinished);

                // The caller cancelled. isFinished is raised; if the app is in front the channel
                // is left now, otherwise onResume sees the flag, clears state and finishes once
                // the user comes back.
                VoiceUtils.stopNotice();
                PushManager.getInstance().pushMessage(VideoChatViewActivity.this, "对方已取消呼叫", null, false);


                MeetingHelper.isFinished = true;

                if (PushManager.getInstance().isRunningInFront) {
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
            public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int failResult) {
                Log.e("sw", "对方邀请失败" + failResult);
                String channelId = remoteInvitation.getChannelId();
                // A failResult of 0 is ignored; any other value stops ringing and tears the call
                // down on the UI thread.
                if (failResult != 0) {
                    VoiceUtils.stopNotice();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            leaveChannel();
                        }
                    });
                }
            }

            // 收到呼叫邀请（对方呼叫自己）
            @Override
            public void onRemoteInvitationReceived(RemoteInvitation inviation) {

                // Only invitations whose getState() is 1 are handled; any other state returns at
                // once.
                if (inviation.getState() != 1) {
                    return;
                }
                // A user already in a call has the new invitation refused at once; otherwise the
                // invitation is stored in RongIM so a later accept or refuse can answer it.
                if (!VoiceUtils.IS_IN_CALLING) {
                    RongIM.getInstance().setRemoteInvitation(inviation);
                    String channelID = inviation.getChannelId();
                    String account = inviation.getCallerId();

                    String extra = inviation.getContent();
                    Log.e("sw", "VideoActivity信令收到呼叫邀请：channelID：" + channelID + "对方account是：" + account + "extra是" + extra);


                    MeetingHelper.isHost = false;
                    JSONObject obj = null;
                    try {
                        // If the content is not valid JSON, obj stays null and the fields below
                        // are read from it anyway.
                        obj = new JSONObject(extra);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String callType = ActivityUtil.getDataFromJson(obj, "callType");
                    String memberList = ActivityUtil.getDataFromJson(obj, "memberList");

                    MeetingHelper.HostId = ActivityUtil.getDataFromJson(obj, "hostId");

                    String name = "通话";
                    // A callType containing MEETING flags the call as a meeting and preloads
                    // totalMemberList from the payload, so the callee screen knows who is invited.
                    if (callType.contains("MEETING")) {
                        MeetingHelper.isMeeting = true;
                        MeetingHelper.totalMemberList.clear();
                        MeetingHelper.totalMemberList.addAll(MeetingHelper.getMeetingMemberList(memberList));
                        name = "会议";
                    }

                    String pushMessage = "";
                    // Audio versus video is chosen by searching the raw extra for VOICE, both for
                    // the notification text and for which activity opens.
                    if (StringUtils.isNotEmpty(extra) && extra.contains("VOICE")) {

                        pushMessage = "发起音频" + name;
                    } else {
                        pushMessage = "发起视频" + name;
                    }
                    String callerName = VoiceUtils.getUserName(account, VideoChatViewActivity.this);
                    PushManager.getInstance().pushMessage(VideoChatViewActivity.this, callerName + pushMessage, null, false);


                    String finalAccount = account;
                    String finalChannelID = channelID;
                    String finalExtra = extra;
                    // After permissions are obtained, a new call screen opens for the caller on
                    // the UI thread; if the caller has no known name nothing opens. A denial
                    // refuses the invitation.
                    VoiceUtils.getPermission(extra, VideoChatViewActivity.this, new VideoCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            Log.e("sw", "3getPermission");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String userName = callerName;
                                    if (StringUtil.isNotEmpty(userName)) {
                                        if (StringUtils.isNotEmpty(finalExtra) && finalExtra.contains("VOICE")) {
                                            VoiceUtils.intentVoiceActivity(VideoChatViewActivity.this, userName, finalChannelID, finalAccount, VoiceUtils.getImageUrl(finalAccount), false, MeetingHelper.isMeeting);
                                        } else {
                                            VoiceUtils.intentVideoActivity(VideoChatViewActivity.this, userName, finalChannelID, finalAccount, VoiceUtils.getImageUrl(finalAccount), false, MeetingHelper.isMeeting);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail(Object data) {
                            Log.e("sw", "4getPermission");
                            refuseCalling();
                        }
                    });
                } else {
                    VoiceUtils.sendRefuseMsg(inviation.getCallerId(), inviation);
                }
            }
        });
    }


    //************************************视频开关的相关处理*****************************************************************

    //双人对话界面中对方摄像头的关闭打开
    public void openOrCloseRemoteView(String closeAccount, boolean closeOrOpen) {
        // closeAccount holds a verb: closeLocal forces the peer camera closed, unCloseLocal forces
        // it open, and any other value keeps the flag passed in. The result becomes isPeerClose
        // and 1040 redraws the two-person layout.
        if ("closeLocal".equals(closeAccount)) {
            closeOrOpen = true;
        } else if ("unCloseLocal".equals(closeAccount)) {
            closeOrOpen = false;
        }
        MeetingHelper.isPeerClose = closeOrOpen;
        handler.sendEmptyMessage(1040);
    }

    //多人会议中，有人 关闭/开启 摄像头的通知
    public void openOrCloseVideoInMeeting(String account, String closeAccount) {
        // Any verb other than closeLocal counts as open. The member whose id equals account gets
        // the camera flag, and the verb is rebroadcast so the receiver's closeLocal/unCloseLocal
        // branch rebuilds the lists and redraws the centre when that member is shown there.
        boolean closeOrOpen = false;
        if ("closeLocal".equals(closeAccount)) {
            closeOrOpen = true;
        } else if ("unCloseLocal".equals(closeAccount)) {
            closeOrOpen = false;
        }
        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
            MeetingMember member = MeetingHelper.totalMemberList.get(i);

            if (account.equals(member.getuserId())) {
                member.setcloseCamera(closeOrOpen);


            }

        }
        MeetingHelper.getInstance().sendBroadCastMsg(this, closeAccount, account, 0);
    }


    public void openOrCloseMute(boolean isMute) {
        // Applies a mute state that comes from outside the button, such as host commands or echoes
        // of this user's own mute, without toggling: button, MeetingHelper.isMute and engine are
        // all set to the given value.
        iv_user_call_mute.setSelected(isMute);
        MeetingHelper.isMute = isMute;
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalAudioStream(isMute);
        }
    }

    /****************************************视图转换***********************************************************************/

    public void timeAppear() {
        // Restarts the title timer from now; paths that must keep an existing duration set a saved
        // base instead, as initBackCall and changeVideoMeeting do.
        tv_user_title_time.setVisibility(View.VISIBLE);
        tv_user_title_time.setBase(SystemClock.elapsedRealtime());
        tv_user_title_time.setFormat("%s");
        tv_user_title_time.start();
    }

    /**
     * Binds every view and sets localised labels; it runs once from onCreate after initParams. The
     * small container starts hidden, and the narrow button is hidden unless a meeting is already
     * active. Video profile setup comes last and needs the engine.
     */
    public void initView() {
        tv_video_meeting_change = findViewById(R.id.tv_video_meeting_change);
        tv_video_meeting_change.setText(LanguageUtil.getText(this, "video_conference1"));
        TextView tv_all_silent = findViewById(R.id.tv_all_silent);
        tv_all_silent.setText(LanguageUtil.getText(this, "all_silent"));
        TextView tv_all_close = findViewById(R.id.tv_all_close);
        tv_all_close.setText(LanguageUtil.getText(this, "all_close"));


        rl_video_member_list = findViewById(R.id.rl_video_member_list);
        rl_video_member_list.setVisibility(View.GONE);
        ll_center = findViewById(R.id.ll_center);
        rl_video_incall_title = findViewById(R.id.rl_video_incall_title);
        rl_video_meeting_operation = findViewById(R.id.rl_video_meeting_operation);
        rl_video_meeting_add = findViewById(R.id.rl_video_meeting_add);
        rl_video_meeting_muteAll = findViewById(R.id.rl_video_meeting_muteAll);
        rl_video_meeting_closeAll = findViewById(R.id.rl_video_meeting_closeAll);
        rl_video_meeting_num = findViewById(R.id.rl_video_meeting_num);
        tv_video_meeting_num = findViewById(R.id.tv_video_meeting_num);
        tv_video_meeting_num2 = findViewById(R.id.tv_video_meeting_num2);
        tv_video_meeting_num2.setText(LanguageUtil.getText(this, "people_are_in_the_meeting"));
        tv_video_meeting_num3 = findViewById(R.id.tv_video_meeting_num3);
        tv_video_meeting_add = findViewById(R.id.tv_video_meeting_add);
        rl_video_meeting_operation.setVisibility(View.GONE);
        tv_user_title_name = findViewById(R.id.tv_user_title_name);
        tv_user_title_time = findViewById(R.id.tv_user_title_time);
        tv_call_send_cancel = findViewById(R.id.tv_call_send_cancel);
        tv_call_send_cancel.setText(LanguageUtil.getText(this, "over"));
        TextView tv_video_mute = findViewById(R.id.tv_video_mute);
        tv_video_mute.setText(LanguageUtil.getText(this, "silent"));
        TextView tv_video_speaker = findViewById(R.id.tv_video_speaker);
        tv_video_speaker.setText(LanguageUtil.getText(this, "mianti"));
        TextView tv_video_camera_close = findViewById(R.id.tv_video_camera_close);
        tv_video_camera_close.setText(LanguageUtil.getText(this, "close_camera"));
        TextView tv_video_camera_change = findViewById(R.id.tv_video_camera_change);
        tv_video_camera_change.setText(LanguageUtil.getText(this, "change_camera"));


        containerLocal = findViewById(R.id.local_video_view_container);
        // Tapping the small window swaps who is shown large, using the title text as the state: if
        // it is not me, this user moves to the big view with the peer small; otherwise the peer
        // goes big. Each user's camera flag travels with them, so a closed camera stays a
        // placeholder after the swap.
        containerLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LanguageUtil.getText(VideoChatViewActivity.this, "me").equals(tv_user_title_name.getText())) {
                    tv_user_title_name.setText(LanguageUtil.getText(VideoChatViewActivity.this, "me"));
                    setupVideoView(userId, MeetingHelper.isPeerClose, VoiceUtils.getMyUserId(), MeetingHelper.isMeClose);
                } else {
                    tv_user_title_name.setText(MeetingHelper.showUserName(userId + "", VideoChatViewActivity.this));
                    setupVideoView(VoiceUtils.getMyUserId(), MeetingHelper.isMeClose, userId, MeetingHelper.isPeerClose);
                }
            }
        });
        iv_user_call_end = findViewById(R.id.iv_user_call_end);
        // The label depends on the meeting state at creation; initCall, setItemClick and
        // changeVideoMeeting replace it once the role is known.
        iv_user_call_end.setText(LanguageUtil.getText(this, MeetingHelper.isMeeting ? "is_exit" : "over"));
        container = findViewById(R.id.remote_video_view_container);
        ll_user_call = findViewById(R.id.ll_user_call);
        ll_user_receive = findViewById(R.id.ll_user_receive);
        iv_user_head = findViewById(R.id.iv_user_head);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_name2 = findViewById(R.id.tv_user_time);

        iv_narrow = findViewById(R.id.iv_narrow);
        if (!MeetingHelper.isMeeting) {
            iv_narrow.setVisibility(View.GONE);
        }
        tv_user_name2.setVisibility(View.INVISIBLE);
        int portraitId = R.drawable.rc_default_portrait;
        iv_user_call_mute = findViewById(R.id.iv_user_call_mute);
        iv_user_call_speaker = findViewById(R.id.iv_user_call_speaker);
        iv_user_call_speaker.setSelected(MeetingHelper.isSpeak);
        iv_user_call_closecamera = findViewById(R.id.iv_user_call_closecamera);
        iv_user_call_changecamera = findViewById(R.id.iv_user_call_changecamera);
        iv_user_head.setAvatar(headImageUri, portraitId);
        tv_user_name.setText(userName);
        containerLocal.setVisibility(View.GONE);
        recycler_video_meeting = findViewById(R.id.recycler_video_member_list);
        recycler_video_meeting_view = findViewById(R.id.recycler_video_meeting_view);
        tv_video_meeting_num3.setText(LanguageUtil.getText(this, "Invited") + " " + MeetingHelper.totalMemberList.size() + " " + LanguageUtil.getText(this, "person"));
        setupVideoProfile();
    }


    /**
     * Checks each entry of permissions; if any is missing, all of them are requested under
     * requestCode and onRequestPermissionsResult continues the flow. If none is missing, the same
     * follow-up runs now: initChannel for startRequestCode, joining and view setup for
     * inRequestCode.
     */
    private void initPermission(int requestCode) {
        mPermissionList.clear();

//判断哪些权限未授予
        for (int i = 0; i < permissions.length; i++) {

            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            if (requestCode == startRequestCode) {
                initChannel();
            } else if (requestCode == inRequestCode) {
                initAgoraEngineAndJoinChannel(channelName, userId);
            }

        }
    }


    /**
     * Chooses the flow once permissions are granted. A caller starting a meeting joins the media
     * channel at once and shows the host layout; a caller of a plain call shows the self preview
     * and starts the ringing notice, joining media after the peer accepts (1020). Either caller
     * then joins the signalling channel, which sends the plain-call invitation; a callee only sees
     * the incoming-call layout.
     */
    private void initChannel() {
        if (isSend) {
            if (MeetingHelper.isMeeting) {
                joinChannel(channelName, Integer.parseInt(VoiceUtils.getMyUserId()));
                initMeetingCallPeer();
            } else {
                initCallPeer();
                VoiceUtils.startNotice(this);
            }
            joinSignChannel(channelName);

        } else {
            initReceive();
        }
    }

    /**
     * Incoming-call layout: hides the caller controls and title, shows accept and refuse, and
     * writes the caller's name followed by whether this is a call or a meeting invitation.
     */
    public void initReceive() {
        tv_call_send_cancel.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.GONE);
        ll_user_receive.setVisibility(View.VISIBLE);
        rl_video_incall_title.setVisibility(View.GONE);
        tv_video_meeting_change.setVisibility(View.GONE);


        String name = LanguageUtil.getText(this, MeetingHelper.isMeeting ? "Invite_you_to_a_video_conference" : "Invite_you_to_a_video_call");
        tv_user_name2.setVisibility(View.VISIBLE);
        tv_user_name2.setText(userName + " " + name);
    }

    /**
     * Outgoing plain-call layout: the title shows the callee with a waiting text in the timer
     * slot, the large view previews this user's camera, and only the cancel button is offered
     * until the peer answers.
     */
    public void initCallPeer() {
        ll_center.setVisibility(View.GONE);
        rl_video_incall_title.setVisibility(View.VISIBLE);
        if (MeetingHelper.isMeeting) {
            rl_video_member_list.setVisibility(View.VISIBLE);
        }
        tv_user_title_name.setText(MeetingHelper.showUserName(userId + "", this));
        tv_user_title_time.setText(LanguageUtil.getText(this, "wait_people_answer"));
        tv_video_meeting_change.setVisibility(View.VISIBLE);
        ll_user_call.setVisibility(View.GONE);
        tv_call_send_cancel.setVisibility(View.VISIBLE);
        iv_user_call_end.setVisibility(View.GONE);
        tv_video_meeting_change.setVisibility(View.VISIBLE);
        setupBigVideo(VoiceUtils.getMyUserId(), false);
        if (mRtcEngine != null) mRtcEngine.startPreview();


    }

    /**
     * Host layout for a meeting being started: marks this user as host and starts the timer right
     * away rather than waiting for an answer. It builds both member strips and their click
     * handlers, shows host tools and previews this user's camera in the large view. The adapters
     * must exist before setItemClickBottom and setItemClick set listeners on them.
     */
    public void initMeetingCallPeer() {
        MeetingHelper.isHost = true;

        ll_user_call.setVisibility(View.VISIBLE);
        ll_center.setVisibility(View.GONE);
        rl_video_incall_title.setVisibility(View.VISIBLE);
        rl_video_member_list.setVisibility(View.VISIBLE);
        tv_user_title_name.setText(LanguageUtil.getText(this, "me"));
        tv_user_title_time.setText(LanguageUtil.getText(this, "wait_people_answer"));
        tv_call_send_cancel.setVisibility(View.VISIBLE);
        iv_user_call_end.setVisibility(View.GONE);
        tv_video_meeting_change.setVisibility(View.GONE);

        timeAppear();
        initTopAdapter();
        initBottomAdapter();
        setItemClickBottom();
        rl_video_meeting_operation.setVisibility(View.VISIBLE);
        rl_video_meeting_closeAll.setVisibility(View.VISIBLE);
        rl_video_meeting_muteAll.setVisibility(View.VISIBLE);

        setupBigVideo(VoiceUtils.getMyUserId(), false);
        if (mRtcEngine != null) mRtcEngine.startPreview();
        setItemClick(VoiceUtils.getMyUserId());
        try {
            MeetingHelper.totalNum = this.mostNum - MeetingHelper.totalMemberList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * In-call layout after an answer, used by the callee on accept and by the caller through 1020
     * and 1024. In a meeting, a HostId equal to this user makes it host, the layout switches to
     * meeting mode, and host or member controls are shown. A plain call shows both video
     * containers instead. timeAppear at the end restarts the title timer from now in both cases.
     */
    public void initCall() {
        tv_video_meeting_change.setVisibility(View.VISIBLE);

        rl_video_incall_title.setVisibility(View.VISIBLE);
        iv_user_head.setVisibility(View.GONE);
        tv_user_name.setVisibility(View.GONE);
        tv_user_name2.setVisibility(View.GONE);
        tv_call_send_cancel.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);

        iv_user_call_speaker.setEnabled(true);

        iv_user_call_speaker.setSelected(MeetingHelper.isSpeak);

        iv_narrow.setVisibility(View.VISIBLE);


        iv_user_call_end.setVisibility(View.VISIBLE);
        tv_user_title_name.setText(userName);

        if (MeetingHelper.isMeeting) {
            if (MeetingHelper.HostId.equals(VoiceUtils.getMyUserId())) {
                MeetingHelper.isHost = true;
            }
            try {
                MeetingHelper.totalNum = this.mostNum - MeetingHelper.totalMemberList.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            changeVideoMeeting(SystemClock.elapsedRealtime(), false);

            rl_video_member_list.setVisibility(View.VISIBLE);
            tv_video_meeting_change.setVisibility(View.GONE);
            rl_video_meeting_operation.setVisibility(View.VISIBLE);
            if (MeetingHelper.isHost) {
                rl_video_meeting_muteAll.setVisibility(View.VISIBLE);
                rl_video_meeting_closeAll.setVisibility(View.VISIBLE);
                iv_user_call_end.setText(LanguageUtil.getText(this, "finish_the_meeting"));
            } else {
                iv_user_call_end.setText(LanguageUtil.getText(this, "action_exit"));
            }

        } else {
            container.setVisibility(View.VISIBLE);
            containerLocal.setVisibility(View.VISIBLE);
            rl_video_meeting_operation.setVisibility(View.GONE);

            tv_video_meeting_change.setVisibility(View.VISIBLE);
            rl_video_member_list.setVisibility(View.GONE);
        }
        timeAppear();


    }

    /**
     * Rebuilds the in-call screen when returning from the floating window. The timer continues
     * from baseTime, and the button states come back from MeetingHelper flags. A meeting restores
     * the centre user from centerViewId, the strips, host or member controls and the counters; a
     * plain call posts 1040 to redraw the two-person video from the camera flags.
     */
    public void initBackCall(long baseTime) {


        rl_video_incall_title.setVisibility(View.VISIBLE);
        iv_user_head.setVisibility(View.GONE);
        tv_user_name.setVisibility(View.GONE);
        tv_user_name2.setVisibility(View.GONE);
        tv_call_send_cancel.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        iv_user_call_end.setVisibility(View.VISIBLE);
        containerLocal.setVisibility(View.VISIBLE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);

        iv_user_call_speaker.setEnabled(true);
        iv_user_call_mute.setSelected(MeetingHelper.isMute);
        iv_user_call_speaker.setSelected(MeetingHelper.isSpeak);
        iv_user_call_closecamera.setSelected(MeetingHelper.isCameraClose);
        iv_user_call_changecamera.setSelected(MeetingHelper.isCameraChange);
        iv_narrow.setVisibility(View.VISIBLE);

        tv_user_title_time.setVisibility(View.VISIBLE);
        tv_user_title_time.setBase(baseTime);
        tv_user_title_time.setFormat("%s");
        tv_user_title_time.start();

        if (MeetingHelper.isMeeting) {
            Log.e("sww", "isbackview:" + MeetingHelper.isHost);

            tv_user_title_name.setText(MeetingHelper.showUserName(MeetingHelper.centerViewId + "", this));
            try {
                // get(0) throws on an empty list; the exception is printed and the rest of the
                // restore still runs.
                setupBigVideo(MeetingHelper.centerViewId + "", MeetingHelper.memberViewList.get(0).getcloseCamera());
            } catch (Exception e) {
                e.printStackTrace();

            }

            rl_video_member_list.setVisibility(View.VISIBLE);

            tv_user_title_time.setVisibility(View.VISIBLE);
            tv_user_title_time.setBase(baseTime);
            tv_user_title_time.setFormat("%s");
            tv_user_title_time.start();
            ll_center.setVisibility(View.GONE);
            tv_video_meeting_change.setVisibility(View.GONE);
            initTopAdapter();
            initBottomAdapter();
            if (MeetingHelper.isHost) {
                iv_user_call_end.setText(LanguageUtil.getText(this, "finish_the_meeting"));
                rl_video_meeting_closeAll.setVisibility(View.VISIBLE);
                rl_video_meeting_muteAll.setVisibility(View.VISIBLE);

                setItemClick(VoiceUtils.getMyUserId());
            } else {
                iv_user_call_end.setText(LanguageUtil.getText(this, "action_exit"));

                setItemClick(userId + "");
            }
            rl_video_meeting_operation.setVisibility(View.VISIBLE);
            containerLocal.removeAllViews();
            containerLocal.setVisibility(View.GONE);
            setItemClickBottom();
            // Free slots, floored at zero, e.g. a limit of 9 with 4 listed members shows 5.
            MeetingHelper.totalNum = this.mostNum - MeetingHelper.totalMemberList.size();
            if (MeetingHelper.totalNum < 0) {
                MeetingHelper.totalNum = 0;
            }
            tv_video_meeting_add.setText(MeetingHelper.totalNum + " " + LanguageUtil.getText(this, "person"));
            tv_video_meeting_num.setText(MeetingHelper.memberViewList.size() + "");
            tv_video_meeting_num3.setText(LanguageUtil.getText(this, "Invited") + " " + MeetingHelper.totalMemberList.size() + " " + LanguageUtil.getText(this, "person"));


        } else {

            handler.sendEmptyMessage(1040);


        }
    }


    /**
     * Joins the media channel with this user's numeric id, then shows the remote user large and
     * this user small, both with cameras open.
     */
    private void initAgoraEngineAndJoinChannel(String channel, String remoteAccount) {
        joinChannel(channel, Integer.parseInt(VoiceUtils.getMyUserId()));
        setupVideoView(VoiceUtils.getMyUserId(), false, remoteAccount, false);
    }



    /**
     * RTC engine callbacks. They keep MeetingHelper.memberNumberInChannel as a count of remote
     * users in the media channel and hand view work to the handler or runOnUiThread instead of
     * touching views inline.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Log.e("sww", "onLeaveChannel:::" + stats);
        }

        // A remote user joined the media channel: the count goes up and, in a meeting, 1022 with
        // arg1 0 marks that member connected and refreshes the strips.
        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.e("sww", "onUserJoined:" + uid);
            MeetingHelper.memberNumberInChannel++;
            String finalAccount2 = uid + "";
            if (finalAccount2.contains("_pc")) {
                finalAccount2 = finalAccount2.replace("_pc", "");


            }
            if (MeetingHelper.isMeeting) {
                Message message = Message.obtain();
                message.what = 1022;
                message.obj = finalAccount2;
                message.arg1 = 0;
                handler.sendMessage(message);

            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        }

        // A remote user left, so ringing stops. In a meeting the member is marked as left (state
        // 4), and a hangUp broadcast with type 2 lets the receiver move the centre view if needed.
        // In a plain call the caller files the call report and sends a result message with the
        // timer's seconds, and then the call ends.
        @Override
        public void onUserOffline(int uid, int reason) {

            Log.e("sww", "onUserOffline:" + uid);
            MeetingHelper.memberNumberInChannel--;
            String finalAccount = uid + "";
            VoiceUtils.stopNotice();
            if (finalAccount.contains("_pc")) {
                finalAccount = finalAccount.replace("_pc", "");


            }
            if (MeetingHelper.isMeeting) {

                String finalAccount1 = finalAccount;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MeetingHelper.notifyItemState(finalAccount1, MeetingHelper.totalMemberList, videoMeetingAdapter, 4);
                        MeetingHelper.getInstance().sendBroadCastMsg(VideoChatViewActivity.this, "hangUp", finalAccount1, 2);
                    }
                });
            } else {
                // The report's account is this user when calling and the peer when answering.
                String account = isSend ? VoiceUtils.getMyUserId() : userId;


                List<String> list = new ArrayList<String>();
                list.add(VoiceUtils.getMyUserId());
                list.add(userId);
                if (isSend) {
                    String time = VoiceUtils.getChronometerSeconds(tv_user_title_time);

                    MeetingHelper.reportCallDetail(null, channelName, 1, 2, 2, account, 0, Integer.parseInt(time), list, VoiceUtils.getMyUserId(), 10, null);

                    VoiceUtils.sendVoiceMessage(VideoChatViewActivity.this, finalAccount, "2", time, encrpty_real_targetId);
                }
                // With the floating window up the channel is left directly; otherwise the hangUp
                // broadcast with type 1 makes the receiver call leaveChannel.
                if (MeetingHelper.isFloatWindowShowing()) {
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

                    MeetingHelper.getInstance().sendBroadCastMsg(VideoChatViewActivity.this, "hangUp", finalAccount, 1);

                }

            }


            super.onUserOffline(uid, reason);
        }

        // A remote camera was turned off or on. In a plain call isPeerClose is updated and the
        // layout redrawn, through handler 1040 when the floating window is up or through a 1040
        // broadcast otherwise. In a meeting the change is applied 2.1 s later through
        // openOrCloseVideoInMeeting with the matching verb.
        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            super.onUserMuteVideo(uid, muted);
            Log.e("sw", "用户关视频account" + uid + muted);


            //关闭或打开视频
            if (!MeetingHelper.isMeeting) {
                MeetingHelper.isPeerClose = muted;
                if (MeetingHelper.isFloatWindowShowing()) {
                    handler.sendEmptyMessage(1040);
                } else {
                    MeetingHelper.getInstance().sendBroadCastMsg(VideoChatViewActivity.this, "1040", VoiceUtils.getMyUserId(), 0);
                }
            } else {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (muted) {
                            openOrCloseVideoInMeeting(uid + "", "closeLocal");
                        } else {
                            openOrCloseVideoInMeeting(uid + "", "unCloseLocal");
                        }
                    }
                }, 2100);
            }


        }

    };

    /**
     * Back is consumed by returning true, so it cannot close an active call; the screen is left
     * through the end button or the floating window. Other keys keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    /**
     * Central message loop of this screen; it is created with the thread that builds the activity,
     * so each case runs there and may touch views. Many codes are posted from this class itself,
     * and the handler is also passed to PopupWindowUtils dialogs and MeetingHelper calls.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 对成员静音或取消静音
                case 1001:
                    // Toggles a member's mute: a member in state 0 gets mutePeer on the channel, a
                    // local broadcast and 1008 to mark them muted; any other state gets
                    // unmutePeer.
                    MeetingMember member1 = (MeetingMember) msg.obj;
                    if (member1.gettype() == 0) {
                        MeetingHelper.sendChannelMessage(channelName, member1.getuserId(), "mutePeer");
                        MeetingHelper.getInstance().sendBroadCastMsg(VideoChatViewActivity.this, "mutePeer", member1.getuserId(), 0);
                        Message message = Message.obtain();
                        message.obj = member1.getuserId();
                        message.what = 1008;
                        handler.sendMessage(message);
                    } else {
                        MeetingHelper.sendChannelMessage(channelName, member1.getuserId(), "unmutePeer");
                        MeetingHelper.getInstance().sendBroadCastMsg(VideoChatViewActivity.this, "unmutePeer", member1.getuserId(), 0);
                    }
                    break;
                // 切换中间的大视图
                case 1002:
                    // Local-only switch of the centre view, used by member taps; 1003 does the
                    // same and also sends focus, so the other members switch too.
                    MeetingMember member12 = (MeetingMember) msg.obj;
                    String account12 = member12.getuserId();
                    changeShowView(account12);
                    break;
                // 切换大视图并通知频道内其他人
                case 1003:
                    String account2 = ((MeetingMember) msg.obj).getuserId();
                    changeShowView(account2);

                    MeetingHelper.sendChannelMessage(channelName, account2, "focus");
                    break;
                // 重新邀请成员
                case 1004:
                    // Reinvites one member through MeetingHelper.sendInviteMeeting and marks them
                    // as being invited (state 1) in the list.
                    String account = ((MeetingMember) msg.obj).getuserId();
                    List<String> list = new ArrayList<>();
                    list.add(account);

                    MeetingHelper.sendInviteMeeting(channelName, MeetingHelper.totalMemberList, list, "VIDEOMEETING", handler);
                    MeetingHelper.notifyItemState(account, MeetingHelper.totalMemberList, videoMeetingAdapter, 1);
                    break;
                // 移除成员
                case 1005:
                    // Sends removePeer for the member on the channel, then applies the removal on
                    // this device through 1007.
                    MeetingMember member = (MeetingMember) msg.obj;
                    MeetingHelper.sendChannelMessage(channelName, member.getuserId(), "removePeer");
                    Message removePeerMesage = Message.obtain();
                    removePeerMesage.what = 1007;
                    removePeerMesage.obj = member.getuserId();
                    handler.sendMessage(removePeerMesage);
                    break;
                // 转让主持人
                case 1006:
                    // Hands the host role to the chosen member: transfer goes on the channel, a
                    // toast confirms, and 1010 moves the centre to the new host. Because
                    // setItemClick then compares that account with this user, this device switches
                    // to the member menu.
                    String account1 = ((MeetingMember) msg.obj).getuserId();
                    MeetingHelper.sendChannelMessage(channelName, account1, "transfer");
                    Toast toast = Toast.makeText(VideoChatViewActivity.this, LanguageUtil.getText(VideoChatViewActivity.this, "Successful_Transfer_of_Host"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    Message message1 = Message.obtain();
                    message1.what = 1010;
                    message1.obj = account1;
                    handler.sendMessage(message1);
                    break;
                // 本地移除成员并刷新视图
                case 1007:
                    // Removes the member locally, then moves the centre to the first remaining
                    // connected member, so at least one must remain or get(0) throws; 1030
                    // refreshes the title and counters.
                    MeetingHelper.removePeerInVideo((String) msg.obj, videoMeetingAdapter, new com.ecology.view.task.Callback() {
                        @Override
                        public void onCallback(Object object) {
                            endCall();
                        }
                    });
                    setMemberViewList(handler);
                    MeetingHelper.centerViewId = Integer.parseInt(MeetingHelper.memberViewList.get(0).getuserId());
                    videoMeetingViewAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(1030);
                    break;
                // 成员被静音
                case 1008:
                    // State 5 marks a member as muted in the list; if that member is this user,
                    // the local mute is applied as well.
                    String muteAccount = (String) msg.obj;
                    MeetingHelper.notifyItemState(muteAccount, MeetingHelper.totalMemberList, videoMeetingAdapter, 5);
                    if (muteAccount.equals(VoiceUtils.getMyUserId())) {
                        openOrCloseMute(true);
                    }
                    break;
                // 成员取消静音
                case 1009:
                    // State 0 marks the member as unmuted; for this user the local microphone is
                    // reopened.
                    String unmuteAccount = (String) msg.obj;
                    MeetingHelper.notifyItemState(unmuteAccount, MeetingHelper.totalMemberList, videoMeetingAdapter, 0);
                    if (unmuteAccount.equals(VoiceUtils.getMyUserId())) {
                        openOrCloseMute(false);
                    }
                    break;
                // 主持人变更后刷新
                case 1010:
                    // The new host goes to the centre and the tap menu is rebuilt for the new
                    // roles.
                    String account6 = (String) msg.obj;
                    if (account6.contains("_pc")) {
                        account6 = account6.replace("_pc", "");
                    }
                    changeShowView(account6);
                    setItemClick(account6);
                    break;
                // 全员静音
                case 1011:
                    // Mute-all, where obj is the host's id. Everyone but the host mutes.
                    // onLocalAudioMuteClicked is called only when the button is unselected, since
                    // calling it on an already muted user would toggle them back to unmuted;
                    // isMute and the engine are then forced to muted either way.
                    Log.e("sw", "全员静音222");
                    if (MeetingHelper.isInChannel) {
                        String hostAccount2 = (String) msg.obj;
                        Log.e("sw", "全员静音333" + hostAccount2);
                        if (!VoiceUtils.getMyUserId().equals(hostAccount2)) {
                            if (!iv_user_call_mute.isSelected()) {
                                onLocalAudioMuteClicked(iv_user_call_mute);
                            }
                            MeetingHelper.isMute = true;
                            if (mRtcEngine != null) {
                                mRtcEngine.muteLocalAudioStream(true);
                            }
                        }
                        MeetingHelper.getInstance().notifyItemmuteAllinVideo(videoMeetingAdapter, hostAccount2);
                    }
                    break;
                // 全员取消静音
                case 1012:
                    // Unmute-all mirrors 1011 but sets the button and engine directly, without
                    // sending unmuteLocal for this user.
                    if (MeetingHelper.isInChannel) {
                        String hostAccount12 = (String) msg.obj;
                        if (!VoiceUtils.getMyUserId().equals(hostAccount12)) {
                            iv_user_call_mute.setSelected(false);
                            MeetingHelper.isMute = false;
                            if (mRtcEngine != null) {
                                mRtcEngine.muteLocalAudioStream(false);
                            }
                        }
                        MeetingHelper.notifyItemUnmuteAll(videoMeetingAdapter, hostAccount12);
                    }
                    break;
                // Redraws the centre for the given id, but only once this side is in the channel.
                case 1013:
                    if (MeetingHelper.isInChannel) {
                        changeShowView((String) msg.obj);
                    }
                    break;
                // 双人通话转为视频会议
                case 1014:
                    // Turns the two-person call into a meeting locally: the two parties are listed
                    // with the host first, then the layout switches while keeping the timer value
                    // parsed from the title text.
                    MeetingHelper.isMeeting = true;
                    MeetingHelper.totalMemberList.clear();
                    if (MeetingHelper.isHost) {
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(), 0));
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "", 0));
                    } else {
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "", 0));
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(), 0));
                    }
                    setMemberViewList(handler);
                    changeVideoMeeting(VoiceUtils.convertStrTimeToLong(tv_user_title_time.getText().toString()), true);
                    break;
                // 被邀请进入视频会议
                case 1015:
                    // Prepares the callee's screen for a meeting invitation: both parties are
                    // listed with the inviter first and this user as a non-host member.
                    MeetingHelper.isMeeting = true;
                    MeetingHelper.totalMemberList.clear();
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "", 0));
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(), 0));
                    MeetingHelper.isHost = false;
                    tv_user_name2.setText(userName + " " + LanguageUtil.getText(VideoChatViewActivity.this, "Invite_you_to_a_video_conference"));
                    break;
                // 刷新被邀请的成员
                case 1016:
                    // Same refresh as notifyInviteMember, taking the invite payload from obj.
                    MeetingHelper.notifyData(MeetingHelper.totalMemberList, MeetingHelper.getMeetingMemberList((String) msg.obj), videoMeetingAdapter);
                    try {
                        tv_user_title_name.setText(MeetingHelper.showUserName(MeetingHelper.centerViewId + "", VideoChatViewActivity.this));
                        MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (MeetingHelper.totalNum < 0) {
                        MeetingHelper.totalNum = 0;
                    }
                    tv_video_meeting_add.setText(MeetingHelper.totalNum + " " + LanguageUtil.getText(VideoChatViewActivity.this, "person"));
                    tv_video_meeting_num.setText(MeetingHelper.memberViewList.size() + "");
                    tv_video_meeting_num3.setText(LanguageUtil.getText(VideoChatViewActivity.this, "Invited") + " " + MeetingHelper.totalMemberList.size() + " " + LanguageUtil.getText(VideoChatViewActivity.this, "person"));
                    break;
                // 成员加入后刷新并同步成员状态
                case 1017:
                    // A member connected: the strips are rebuilt, creating the bottom adapter if
                    // none exists yet, and the new status list is sent on the channel.
                    setMemberViewList(handler);
                    if (videoMeetingViewAdapter == null) {
                        initBottomAdapter();
                    } else {
                        videoMeetingViewAdapter.notifyDataSetChanged();
                    }
                    MeetingHelper.sendChannelMessageupdateMembersStatus(channelName, (String) msg.obj);
                    break;
                // 对方接受后开始通话
                case 1020:
                    // The peer answered: switch to the in-call layout, then check permissions
                    // under inRequestCode, which joins the media channel and sets up the videos
                    // when granted.
                    initCall();
                    initPermission(inRequestCode);
                    break;
                case 1021:
                    leaveChannel();
                    break;
                // 成员状态变化
                case 1022:
                    // Member state change, where arg1 is the state (0 when a user joins). If the
                    // centre member is the one that changed and the state is 4, the centre moves
                    // to the first connected member and 1013 redraws it.
                    if (MeetingHelper.isInChannel) {
                        String finalAccount2 = (String) msg.obj;
                        MeetingHelper.notifyItemState(finalAccount2, MeetingHelper.totalMemberList, videoMeetingAdapter, msg.arg1);
                        setMemberViewList(handler);
                        if (videoMeetingViewAdapter == null) {
                            initBottomAdapter();
                        } else {
                            videoMeetingViewAdapter.notifyDataSetChanged();
                        }

                        if (MeetingHelper.centerViewId == Integer.parseInt(finalAccount2) && msg.arg1 == 4) {
                            setMemberViewList(handler);
                            MeetingHelper.centerViewId = Integer.parseInt(MeetingHelper.memberViewList.get(0).getuserId());
                            videoMeetingViewAdapter.notifyDataSetChanged();
                            Message message = Message.obtain();
                            message.what = 1013;
                            message.obj = MeetingHelper.centerViewId + "";
                            handler.sendMessage(message);
                        }
                    }
                    break;
                // 结束或退出会议
                case 1023:
                    // The host sends meetingEnd before ending; a member only leaves.
                    if (MeetingHelper.isHost) {
                        MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "meetingEnd");
                    }
                    endCall();
                    break;
                // Switches to the in-call layout without the permission step that 1020 adds.
                case 1024:
                    initCall();
                    break;
                // 主持人等待中有成员接通
                case 1025:
                    // First answer while the host waits: the cancel button gives way to
                    // end-meeting, the member is marked with arg1, and the strips are rebuilt. The
                    // local preview is stopped and the large view shows the first connected
                    // member, then the new status list is sent on the channel.
                    iv_user_call_end.setVisibility(View.VISIBLE);
                    tv_call_send_cancel.setVisibility(View.GONE);
                    iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "finish_the_meeting"));
                    iv_narrow.setVisibility(View.VISIBLE);
                    MeetingHelper.notifyItemState((String) msg.obj, MeetingHelper.totalMemberList, videoMeetingAdapter, msg.arg1);
                    setMemberViewList(handler);
                    initBottomAdapter();
                    if (mRtcEngine != null) {
                        mRtcEngine.stopPreview();
                    }
                    try {
                        setupBigVideo(MeetingHelper.memberViewList.get(0).getuserId(), false);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    setItemClickBottom();
                    MeetingHelper.sendChannelMessageupdateMembersStatus(channelName, (String) msg.obj);
                    break;
                // Same member and view refresh as 1025, without the button changes or the channel
                // update.
                case 1026:
                    MeetingHelper.notifyItemState((String) msg.obj, MeetingHelper.totalMemberList, videoMeetingAdapter, msg.arg1);
                    setMemberViewList(handler);
                    initBottomAdapter();
                    mRtcEngine.stopPreview();
                    setupBigVideo(MeetingHelper.memberViewList.get(0).getuserId(), false);
                    setItemClickBottom();
                    break;
                // 重新刷新成员列表和视频视图
                case 1027:
                    // Rebuilds both strips and the large view from the current lists, creating the
                    // top adapter if needed; each view step is wrapped so one failure leaves the
                    // others done.
                    try {

                        setMemberViewList(handler);


                        if (videoMeetingAdapter == null) {
                            initTopAdapter();
                        }
                        videoMeetingAdapter.notifyDataSetChanged();
                        try {
                            if (videoMeetingViewAdapter != null) {
                                videoMeetingViewAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            setupBigVideo(MeetingHelper.memberViewList.get(0).getuserId(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!MeetingHelper.isMeeting) {
                            // In a plain call the loop looks at the first two members and puts
                            // whichever is not shown large into the small view; totalMemberList
                            // needs at least two entries here.
                            for (int p = 0; p < 2; p++) {
                                if (!MeetingHelper.totalMemberList.get(p).getuserId().equals(MeetingHelper.memberViewList.get(0).getuserId())) {
                                    try {
                                        setupSmallVideo(Integer.parseInt(MeetingHelper.totalMemberList.get(p).getuserId()), false);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }


                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                // 对方忙，稍后离开频道
                case 1028:
                    // The peer was busy or refused: a centred toast, then the channel is left
                    // after one second so the toast can be seen.
                    Toast busyToast = Toast.makeText(VideoChatViewActivity.this, LanguageUtil.getText(VideoChatViewActivity.this, "The_other_side_is_busy"), Toast.LENGTH_SHORT);
                    busyToast.setGravity(Gravity.CENTER, 0, 0);
                    busyToast.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            leaveChannel();
                        }
                    }, 1000);
                    break;
                // 刷新标题和人数
                case 1030:
                    // Refreshes the title from centerViewId and the three counters, flooring free
                    // slots at zero.
                    try {
                        tv_user_title_name.setText(MeetingHelper.showUserName(MeetingHelper.centerViewId + "", VideoChatViewActivity.this));
                        MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (MeetingHelper.totalNum < 0) {
                        MeetingHelper.totalNum = 0;
                    }
                    tv_video_meeting_add.setText(MeetingHelper.totalNum + " " + LanguageUtil.getText(VideoChatViewActivity.this, "person"));
                    tv_video_meeting_num.setText(MeetingHelper.memberViewList.size() + "");
                    tv_video_meeting_num3.setText(LanguageUtil.getText(VideoChatViewActivity.this, "Invited") + " " + MeetingHelper.totalMemberList.size() + " " + LanguageUtil.getText(VideoChatViewActivity.this, "person"));
                    break;
                // 双人视频中摄像头开关后刷新视图
                case 1040:
                    // Whoever is in the centre stays large: if it is this user, the peer goes
                    // small; otherwise this user goes small and the peer large.
                    if ((MeetingHelper.centerViewId + "").equals(VoiceUtils.getMyUserId())) {
                        setupVideoView(userId, MeetingHelper.isPeerClose, MeetingHelper.centerViewId + "", MeetingHelper.isMeClose);
                    } else {
                        setupVideoView(VoiceUtils.getMyUserId(), MeetingHelper.isMeClose, userId, MeetingHelper.isPeerClose);
                    }

                    tv_user_title_name.setText(MeetingHelper.showUserName(MeetingHelper.centerViewId + "", VideoChatViewActivity.this));
                    break;
                // 会议中成员摄像头状态变化
                case 1041:
                    // A member's camera changed: the lists are rebuilt and, if that member is in
                    // the centre, the large view is redrawn with the first connected member's
                    // flag.
                    String account3 = (String) msg.obj;
                    setMemberViewList(handler);
                    if (account3.equals(MeetingHelper.centerViewId + "")) {
                        setupBigVideo(MeetingHelper.centerViewId + "", MeetingHelper.memberViewList.get(0).getcloseCamera());
                    }
                    videoMeetingViewAdapter.notifyDataSetChanged();
                    break;
                // 全员关闭摄像头
                case 1042:
                    // All cameras closed by the host: the centre becomes a placeholder and this
                    // user's camera flags and button show closed.
                    if (MeetingHelper.isInChannel) {
                        setupBigVideo(MeetingHelper.centerViewId + "", true);
                        iv_user_call_closecamera.setSelected(true);
                        MeetingHelper.isCameraClose = true;
                        MeetingHelper.isMeClose = true;
                        videoMeetingViewAdapter.notifyDataSetChanged();
                    }
                    break;
                // 主持人邀请开启摄像头
                case 1043:
                    // The host asks members to reopen cameras; the prompt appears only if this
                    // user's camera is closed.
                    if (MeetingHelper.isCameraClose) {
                        PopupWindowUtils.openVideoViewDialog(VideoChatViewActivity.this, LanguageUtil.getText(VideoChatViewActivity.this, "The_host_invites_you_to_turn_on_the_camera_Do_you_agree"), handler);
                    }
                    break;
                // Sets the button selected first, so closeOrOpenCamera toggles it to unselected,
                // which opens the camera.
                case 1044:
                    iv_user_call_closecamera.setSelected(true);
                    closeOrOpenCamera(iv_user_call_closecamera);
                    break;
                // 邀请超时
                case 1050:
                    Log.e("sw10", "IM邀请对方userTimeout1050：");
                    // An invitation timed out; it is treated as a failure with an empty error
                    // through onInviteFailed.
                    String timeoutAccount = (String) msg.obj;
                    onInviteFailed(timeoutAccount, channelName, "");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Resets isFinished and stops ringing. The receiver is unregistered only when not in a
     * channel; while still in a channel, as after showFloatButton finishes the activity, it stays
     * registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeetingHelper.isFinished = false;
        Log.e("sww", "onDestroy: " + getClass().getSimpleName() + MeetingHelper.isFinished);
        if (!MeetingHelper.isInChannel)
            if (receiveSignlingCallbackBroadcast2 != null) {
                unregisterReceiver(receiveSignlingCallbackBroadcast2);
            }
        VoiceUtils.stopNotice();

    }

    /**
     * Finishes at once if a cancel arrived while the app was in the background, clearing meeting
     * state first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("sww", "onResume: " + getClass().getSimpleName() + MeetingHelper.isFinished);
        if (MeetingHelper.isFinished) {
            Log.e("sww", "onResumeisFinished: ");
            MeetingHelper.clearState();
            finish();
        }
    }

    /**
     * Clears isFinished when the screen leaves the foreground; onRemoteInvitationCanceled sets it
     * again if a cancel arrives after that.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MeetingHelper.isFinished = false;
        Log.e("sww", "onPause: " + getClass().getSimpleName());
    }

    /**
     * Request code 10 returns from the overlay settings and only warns if the permission is still
     * missing. Code 102 returns from the member picker started by onVideoMeetingAdd; with
     * RESULT_OK and the microphone permission, invitations go out and 1030 refreshes the counters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (!Settings.canDrawOverlays(this)) {
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(this, "open_float_perssion"));
            }
        }
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                if (VoiceUtils.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                    MeetingHelper.selectAndSendInvite(this, channelName, videoMeetingAdapter, "VIDEOMEETING", handler);
                    handler.sendEmptyMessage(1030);
                } else {
                    Toast.makeText(this, "请允许相关权限后使用音视频功能", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }


    public static class InvitationTimeOut implements Runnable {
        String channenId;
        List<MeetingMember> inviteList;
        VideoMeetingAdapter videoMeetingAdapter;

        InvitationTimeOut(String channelId) {
            this.inviteList = new ArrayList<MeetingMember>(inviteList);
            this.videoMeetingAdapter = videoMeetingAdapter;
            this.channenId = channelId;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Decides host or member mode by comparing currentAccount, with any _pc removed, against this
     * user, and sets MeetingHelper.isHost to match. The host gets end-meeting text, mute-all and
     * close-all, and a tap on any member opens the action popup labelled mute, or unmute for a
     * member in state 5. Others get exit text and no host tools; tapping a connected member (state
     * 0 or 5) posts 1002. videoMeetingAdapter must already exist.
     */
    private void setItemClick(String currentAccount) {
        boolean isHost = currentAccount.contains("_pc") ? currentAccount.replace("_pc", "").equals(VoiceUtils.getMyUserId()) : currentAccount.equals(VoiceUtils.getMyUserId());

        if (isHost) {
            MeetingHelper.isHost = true;
            iv_user_call_end.setText(LanguageUtil.getText(this, "finish_the_meeting"));
            rl_video_meeting_muteAll.setVisibility(View.VISIBLE);
            rl_video_meeting_closeAll.setVisibility(View.VISIBLE);
            videoMeetingAdapter.setItemClickListener(new VideoMeetingAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    MeetingMember member = MeetingHelper.totalMemberList.get(position);
                    String text = LanguageUtil.getText(VideoChatViewActivity.this, "mute");
                    text = member.gettype() == 5 ? LanguageUtil.getText(VideoChatViewActivity.this, "unmute") : text;
                    PopupWindowUtils.itemClickInVideoMeeting(text, VideoChatViewActivity.this, member, handler);
                }
            });
        } else {
            MeetingHelper.isHost = false;
            iv_user_call_end.setText(LanguageUtil.getText(this, "is_exit"));
            rl_video_meeting_muteAll.setVisibility(View.GONE);
            rl_video_meeting_closeAll.setVisibility(View.GONE);
            videoMeetingAdapter.setItemClickListener(new VideoMeetingAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    MeetingMember member = MeetingHelper.totalMemberList.get(position);
                    if (member.gettype() == 0 || member.gettype() == 5) {
                        Message message = Message.obtain();
                        message.what = 1002;
                        message.obj = member;
                        handler.sendMessage(message);
                    }

                }
            });
        }
    }


    /**
     * Moves a member to the centre: the top list is reordered by notifyItemChangePosition, the
     * lists are rebuilt and centerViewId is set. The large view is drawn with the camera flag of
     * the first connected member, and the title shows me for this user. currentAccount must be
     * numeric and videoMeetingViewAdapter must exist.
     */
    public void changeShowView(String currentAccount) {
        MeetingHelper.notifyItemChangePosition(currentAccount, videoMeetingAdapter);

        setMemberViewList(handler);

        MeetingHelper.centerViewId = Integer.parseInt(currentAccount);
        setupBigVideo(MeetingHelper.centerViewId + "", MeetingHelper.memberViewList.get(0).getcloseCamera());
        videoMeetingViewAdapter.notifyDataSetChanged();
        if (currentAccount.equals(VoiceUtils.getMyUserId())) {
            tv_user_title_name.setText(LanguageUtil.getText(this, "me"));
        } else {
            tv_user_title_name.setText(MeetingHelper.showUserName(currentAccount + "", VideoChatViewActivity.this));
        }


    }


    /**
     * Switches the screen to meeting layout, continuing the timer from baseTime. A muted user
     * re-announces muteLocal so the new member list shows it. The host shows themselves large and
     * gets host tools, while a member shows the peer large. The small container is cleared and
     * hidden because the bottom strip takes its place.
     */
    public void changeVideoMeeting(long baseTime, boolean isClick) {

        MeetingHelper.isMeeting = true;
        tv_user_title_time.setVisibility(View.VISIBLE);
        tv_user_title_time.setBase(baseTime);
        tv_user_title_time.setFormat("%s");
        tv_user_title_time.start();
        ll_center.setVisibility(View.GONE);
        tv_video_meeting_change.setVisibility(View.GONE);
        iv_narrow.setVisibility(View.VISIBLE);
        initTopAdapter();

        if (MeetingHelper.isMute) {
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "muteLocal");

            MeetingHelper.getInstance().sendBroadCastMsg(VideoChatViewActivity.this, "muteLocal", VoiceUtils.getMyUserId(), 0);

        }
        if (isClick) {
            rl_video_member_list.setVisibility(View.VISIBLE);
        }


        if (MeetingHelper.isHost) {
            setupBigVideo(VoiceUtils.getMyUserId(), MeetingHelper.isMeClose);
            iv_user_call_end.setText(LanguageUtil.getText(this, "finish_the_meeting"));
            rl_video_meeting_closeAll.setVisibility(View.VISIBLE);
            rl_video_meeting_muteAll.setVisibility(View.VISIBLE);
            setItemClick(VoiceUtils.getMyUserId());
        } else {
            setupBigVideo(userId, MeetingHelper.isPeerClose);
            iv_user_call_end.setText(LanguageUtil.getText(this, "action_exit"));
            setItemClick(userId + "");
        }
        rl_video_meeting_operation.setVisibility(View.VISIBLE);
        containerLocal.removeAllViews();
        containerLocal.setVisibility(View.GONE);
        initBottomAdapter();
        setItemClickBottom();
    }


    /**
     * Creates a new adapter over the shared totalMemberList, so edits to that list appear after
     * notifyDataSetChanged; a listener set on an earlier adapter must be set again through
     * setItemClick.
     */
    public void initTopAdapter() {
        videoMeetingAdapter = new VideoMeetingAdapter(this, MeetingHelper.totalMemberList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_video_meeting.setLayoutManager(linearLayoutManager);
        SpaceItemDecoration space = new SpaceItemDecoration(20, 0);
        recycler_video_meeting.addItemDecoration(space);
        recycler_video_meeting.setAdapter(videoMeetingAdapter);
    }

    /**
     * Same as initTopAdapter for the bottom strip, backed by memberViewBottomList;
     * setItemClickBottom must run again after each call.
     */
    private void initBottomAdapter() {
        videoMeetingViewAdapter = new VideoMeetingViewAdapter(this, MeetingHelper.memberViewBottomList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_video_meeting_view.setLayoutManager(linearLayoutManager);

        SpaceItemDecoration space = new SpaceItemDecoration(20, 0);
        recycler_video_meeting_view.addItemDecoration(space);
        recycler_video_meeting_view.setAdapter(videoMeetingViewAdapter);
    }


    /**
     * Ends this side's call and then leaves. In a meeting the host cancels any outstanding
     * invitation for every member under both the plain and _pc keys, files a report with the
     * timer's seconds, gives up the host flag and sends meetingEnd. totalMemberList is replaced by
     * a new empty list. In a plain call the caller cancels both invitation copies, files the
     * report and sends a result message with the duration.
     */
    public void endCall() {
        try {
            RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", false).commit();
            FloatWindow.destroy();
            List<String> list = new ArrayList<String>();
            if (MeetingHelper.isMeeting) {

                if (MeetingHelper.isHost) {
                    for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                        try {
                            VoiceUtils.cancelRtmInvite(MeetingHelper.totalMemberList.get(i).getuserId() + "_pc", VoiceUtils.localInvitationMap.get(MeetingHelper.totalMemberList.get(i).getuserId() + "_pc"));
                            VoiceUtils.cancelRtmInvite(MeetingHelper.totalMemberList.get(i).getuserId(), VoiceUtils.localInvitationMap.get(MeetingHelper.totalMemberList.get(i).getuserId()));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        list.add(MeetingHelper.totalMemberList.get(i).getuserId());
                    }
                    VoiceUtils.localInvitationMap.clear();
                    MeetingHelper.reportCallDetail(null, channelName, 2, 2, 2, VoiceUtils.getMyUserId(), 0, Integer.parseInt(VoiceUtils.getChronometerSeconds(tv_user_title_time)), list, VoiceUtils.getMyUserId(), 10, list);
                    MeetingHelper.isHost = false;
                    MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "meetingEnd");
                    Log.e("sww", "sendChannelMessage:" + "meetingEnd");
                }
                MeetingHelper.totalMemberList = new ArrayList<>();

            } else {
                String time = VoiceUtils.getChronometerSeconds(tv_user_title_time);
                if (isSend) {
                    VoiceUtils.cancelRtmInvite(userId + "_pc", VoiceUtils.localInvitationMap.get(userId + "_pc"));
                    VoiceUtils.cancelRtmInvite(userId, VoiceUtils.localInvitationMap.get(userId));
                    VoiceUtils.localInvitationMap.clear();


                    list.add(VoiceUtils.getMyUserId());
                    list.add(userId + "");
                    MeetingHelper.reportCallDetail(null, channelName, 1, 2, 2, VoiceUtils.getMyUserId(), 0, Integer.parseInt(time), list, VoiceUtils.getMyUserId(), 3, null);
                    VoiceUtils.sendVoiceMessage(VideoChatViewActivity.this, userId + "", "2", time + "", encrpty_real_targetId);
                }

            }
            // An exception anywhere above skips the rest of this try, leaveChannel included; it is
            // only printed.
            MeetingHelper.HostId = "";
            leaveChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the member picker with the free-slot count, floored at zero, and request code 102,
     * which onActivityResult handles.
     */
    public void onVideoMeetingAdd(View view) {
        if (MeetingHelper.totalNum < 0) {
            MeetingHelper.totalNum = 0;
        }

        MeetingHelper.chooseMember(this, MeetingHelper.totalNum, 102);


    }

    /**
     * Shows or hides the two detail lines together, using the first line's visibility as the
     * state.
     */
    public void onMeetingNumShow(View view) {
        if (tv_video_meeting_num2.getVisibility() == View.VISIBLE) {
            tv_video_meeting_num2.setVisibility(View.GONE);
            tv_video_meeting_num3.setVisibility(View.GONE);
        } else {
            tv_video_meeting_num2.setVisibility(View.VISIBLE);
            tv_video_meeting_num3.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Tapping a bottom tile shows that member large; positions index memberViewBottomList, which
     * leaves out the first connected member.
     */
    public void setItemClickBottom() {
        videoMeetingViewAdapter.setItemClickListener(new VideoMeetingViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Message message = Message.obtain();
                message.what = 1002;
                message.obj = MeetingHelper.memberViewBottomList.get(position);
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Host toggle: selected sends muteAll, unselected sends unmuteAll. The same command is also
     * posted locally as 1011 or 1012 with this user's id as the host, so this device updates its
     * list without muting itself.
     */
    public void onVideoMeetingMuteAll(View view) {
        Log.e("sw", "点击了全员静音按钮");
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
        if (view.isSelected()) {
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "muteAll");
            Message message = new Message();
            message.obj = VoiceUtils.getMyUserId();
            message.what = 1011;
            handler.sendMessage(message);


        } else {
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "unmuteAll");
            Message message = new Message();
            message.obj = VoiceUtils.getMyUserId();
            message.what = 1012;
            handler.sendMessage(message);
        }
    }

    /**
     * Selected closes: the host's own video stream is muted, closeAll goes out, every connected
     * member is marked closed and 1042 turns the centre into a placeholder. Unselected: a tip
     * dialog is shown, the host's own camera is reopened if closed, and unCloseAll asks the others
     * to reopen theirs.
     */
    public void onVideoMeetingCloseAll(View view) {
        Log.e("sw", "点击了全员关闭按钮");
        if (view.isSelected()) {
            view.setSelected(false);
            MeetingHelper.isCameraClose = false;
        } else {
            view.setSelected(true);
            MeetingHelper.isCameraClose = true;
        }
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalVideoStream(view.isSelected());
        }

        if (view.isSelected()) {
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "closeAll");
            for (int p = 0; p < MeetingHelper.totalMemberList.size(); p++) {
                MeetingMember member = MeetingHelper.totalMemberList.get(p);
                if (member.gettype() == 0 || member.gettype() == 5) {
                    member.setcloseCamera(true);
                }
            }

            setMemberViewList(handler);
            handler.sendEmptyMessage(1042);


        } else {


            PopupWindowUtils.tipVideoViewDialog(this, LanguageUtil.getText(this, "All_members_have_been_invited_to_turn_on_the_camera"), handler);
            if (MeetingHelper.isMeClose) {
                closeOrOpenCamera(iv_user_call_closecamera);
            }
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "unCloseAll");
        }
    }


    /**
     * Switches between cameras; the button state is kept in isCameraChange for initBackCall. A
     * failure such as a null engine is caught and the button still toggles.
     */
    public void onSwitchCameraClicked(View view) {
        ImageView iv = (ImageView) view;
        try {
            mRtcEngine.switchCamera();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (iv.isSelected()) {
            iv.setSelected(false);
        } else {
            iv.setSelected(true);
        }
        MeetingHelper.isCameraChange = view.isSelected();
    }

    public void onLocalVideoMuteClicked(View view) {
        closeOrOpenCamera(view);
    }

    /**
     * Toggles this user's camera, where selected means closed. The verb goes on the channel,
     * isMeClose and isCameraClose follow, the engine stops or resumes sending video, and this
     * user's entry in totalMemberList is updated. A meeting then broadcasts closeLocal for both
     * directions, since the receiver reads the flag from the list; a plain call posts 1040.
     */
    private void closeOrOpenCamera(View view) {
        ImageView iv = (ImageView) view;

        if (iv.isSelected()) {
            iv.setSelected(false);
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "unCloseLocal");
            MeetingHelper.isMeClose = false;
            MeetingHelper.isCameraClose = false;

        } else {
            iv.setSelected(true);
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "closeLocal");
            MeetingHelper.isMeClose = true;
            MeetingHelper.isCameraClose = true;
        }
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalVideoStream(iv.isSelected());
        }

        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
            MeetingMember member = MeetingHelper.totalMemberList.get(i);
            if (VoiceUtils.getMyUserId().equals(member.getuserId())) {
                member.setcloseCamera(MeetingHelper.isCameraClose);
            }
        }

        if (MeetingHelper.isMeeting) {
            MeetingHelper.getInstance().sendBroadCastMsg(VideoChatViewActivity.this, "closeLocal", VoiceUtils.getMyUserId(), 0);
        } else {

            handler.sendEmptyMessage(1040);
        }

    }


    /**
     * Turns the current one-to-one call into a meeting with this user as host. If already in the
     * channel, both parties are listed with their camera flags. If the peer has not answered yet,
     * the peer is listed with type 1, the media channel is joined and the host layout shown. The
     * change is announced, a report filed, and the layout switched while keeping the timer value.
     */
    public void onVideoMeetingChange(View view) {
        VoiceUtils.stopNotice();
        MeetingHelper.isMeeting = true;
        MeetingHelper.isHost = true;
        MeetingHelper.HostId = VoiceUtils.getMyUserId();
        tv_user_title_name.setText(LanguageUtil.getText(this, "me"));
        iv_user_call_end.setText(LanguageUtil.getText(this, "finish_the_meeting"));
        MeetingHelper.HostId = VoiceUtils.getMyUserId();
        MeetingMember member1 = MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(), 0);
        member1.setcloseCamera(MeetingHelper.isCameraClose);
        MeetingMember member2 = MeetingHelper.createMeetingMember(userId + "", 0);
        member2.setcloseCamera(MeetingHelper.isPeerClose);
        MeetingHelper.totalMemberList.clear();

        if (MeetingHelper.isInChannel) {
            MeetingHelper.totalMemberList.add(member1);
            MeetingHelper.totalMemberList.add(member2);
        } else {
            MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(), 0));
            MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "", 1));
            joinChannel(channelName, Integer.parseInt(VoiceUtils.getMyUserId()));
            initMeetingCallPeer();
        }


        MeetingHelper.sendChangeMeetingMessage(channelName, userId + "", MeetingHelper.totalMemberList, "videoMeeting", MeetingHelper.isInChannel);

        List<String> list = new ArrayList<>();
        for (int p = 0; p < MeetingHelper.totalMemberList.size(); p++) {
            list.add(MeetingHelper.totalMemberList.get(p).getuserId());
        }


        MeetingHelper.reportCallDetail(null, channelName, 2, 2, 1, VoiceUtils.getMyUserId(), 0, 0, list, VoiceUtils.getMyUserId(), 11, list);


        setMemberViewList(handler);
        changeVideoMeeting(VoiceUtils.convertStrTimeToLong(tv_user_title_time.getText().toString()), true);

    }


    /**
     * Rebuilds the two derived lists from totalMemberList: memberViewList holds connected members
     * (type 0 or 5) in list order, and memberViewBottomList is the same minus its first entry. For
     * example types 0, 1, 5, 2 for A, B, C, D give [A, C] and [C]. It ends with a 1030 broadcast
     * so the receiver refreshes the title and counters.
     */
    public void setMemberViewList(Handler handler) {
        try {
            MeetingHelper.memberViewList.clear();
            MeetingHelper.memberViewBottomList.clear();

            for (int p = 0; p < MeetingHelper.totalMemberList.size(); p++) {
                MeetingMember member = MeetingHelper.totalMemberList.get(p);
                if (member.gettype() == 0 || member.gettype() == 5) {
                    MeetingHelper.memberViewList.add(member);
                }
            }
            MeetingHelper.memberViewBottomList.addAll(MeetingHelper.memberViewList);
            if (MeetingHelper.memberViewList.size() >= 1) {
                MeetingHelper.memberViewBottomList.remove(0);
            }

            Intent broadcast = new Intent("Receive_signling_callback_Tag");
            broadcast.putExtra("message", "1030");
            sendBroadcast(broadcast);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Receiver for the Receive_signling_callback_Tag broadcasts. The message extra is the verb,
     * msg an optional JSON payload, userid the target account, type an int read as index, and
     * account is kept in receiveBroadcastAccount. It is registered without a handler, so onReceive
     * runs on the main thread and branches update views directly.
     */
    public class ReceiveSignlingCallbackBroadcast2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            receiveBroadcastAccount = intent.getStringExtra("account");
            String type = intent.getStringExtra("message");

            String message = intent.getStringExtra("msg");
            String account = intent.getStringExtra("userid");
            int index = intent.getIntExtra("type", 0);
            JSONObject json = null;
            try {
                // A missing or empty payload leaves json null; a malformed one is printed and also
                // leaves it null.
                if (StringUtil.isNotEmpty(message)) {
                    json = new JSONObject(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (type != null) {
                if (type.equals("changeMeeting")) {
                    tv_user_name2.setText(userName + " " + LanguageUtil.getText(VideoChatViewActivity.this, "Invite_you_to_a_video_conference"));
                } else if (type.equals("hangUp")) {
                    // Index 1 comes from a plain call ending and tears the channel down; index 2
                    // comes from a meeting member leaving.
                    if (1 == index) {
                        leaveChannel();
                    } else if (2 == index) {
                        if (MeetingHelper.isInChannel) {
                            MeetingHelper.notifyItemState(account, MeetingHelper.totalMemberList, videoMeetingAdapter, 4);
                            setMemberViewList(handler);

                            if (videoMeetingViewAdapter == null) {
                                initBottomAdapter();
                            } else {
                                videoMeetingViewAdapter.notifyDataSetChanged();
                            }
                            // If the member who left was in the centre, the first connected member
                            // takes over and changeShowView redraws it.
                            if (MeetingHelper.centerViewId == Integer.parseInt(account)) {

                                setMemberViewList(handler);
                                MeetingHelper.centerViewId = Integer.parseInt(MeetingHelper.memberViewList.get(0).getuserId());
                                videoMeetingViewAdapter.notifyDataSetChanged();

                                if (MeetingHelper.isInChannel) {
                                    changeShowView(MeetingHelper.centerViewId + "");
                                }
                            }
                        }

                    }
                } else if (type.equals("1040")) {


                    // Same two-person redraw as handler 1040: whoever is in the centre stays
                    // large.
                    if ((MeetingHelper.centerViewId + "").equals(VoiceUtils.getMyUserId())) {
                        setupVideoView(userId, MeetingHelper.isPeerClose, MeetingHelper.centerViewId + "", MeetingHelper.isMeClose);
                    } else {
                        setupVideoView(VoiceUtils.getMyUserId(), MeetingHelper.isMeClose, userId, MeetingHelper.isPeerClose);
                    }

                    tv_user_title_name.setText(MeetingHelper.showUserName(MeetingHelper.centerViewId + "", VideoChatViewActivity.this));


                } else if (type.equals("meetingEnd")) {
                    // A meetingEnd relayed from the channel ends this side's call.
                    endCall();
                } else if (type.equals("invite")) {

                    notifyInviteMember(account);

                } else if (type.equals("inviteFailed")) {

                    // Ignored until this side is in a channel. The index is applied as the member
                    // state, and a state of 4 for the centre member moves centerViewId to the
                    // first connected one.
                    if (!MeetingHelper.isInChannel) {
                        return;
                    }


                    MeetingHelper.notifyItemState(account, MeetingHelper.totalMemberList, videoMeetingAdapter, index);
                    setMemberViewList(handler);

                    if (videoMeetingViewAdapter == null) {
                        initBottomAdapter();
                    } else {
                        videoMeetingViewAdapter.notifyDataSetChanged();
                    }
                    if (MeetingHelper.centerViewId == Integer.parseInt(account)) {
                        if (index == 4) {
                            setMemberViewList(handler);
                            MeetingHelper.centerViewId = Integer.parseInt(MeetingHelper.memberViewList.get(0).getuserId());
                            videoMeetingViewAdapter.notifyDataSetChanged();
                            if (MeetingHelper.isInChannel) {
                                changeShowView(account);
                            }
                        }
                    }

                } else if (type.equals("muteAll")) {
                    // Same as handler 1011, with account as the host id.
                    if (MeetingHelper.isInChannel) {
                        Log.e("sw", "全员静音333" + account);
                        if (!VoiceUtils.getMyUserId().equals(account)) {
                            if (!iv_user_call_mute.isSelected()) {
                                onLocalAudioMuteClicked(iv_user_call_mute);
                            }
                            MeetingHelper.isMute = true;
                            if (mRtcEngine != null) {
                                mRtcEngine.muteLocalAudioStream(true);
                            }
                        }
                        MeetingHelper.getInstance().notifyItemmuteAllinVideo(videoMeetingAdapter, account);
                    }
                } else if (type.equals("unmuteAll")) {
                    // Same as handler 1012, with account as the host id.
                    if (MeetingHelper.isInChannel) {
                        if (!VoiceUtils.getMyUserId().equals(account)) {
                            iv_user_call_mute.setSelected(false);
                            MeetingHelper.isMute = false;
                            if (mRtcEngine != null) {
                                mRtcEngine.muteLocalAudioStream(false);
                            }

                        }
                        MeetingHelper.notifyItemUnmuteAll(videoMeetingAdapter, account);
                    }
                } else if (type.equals("removePeer")) {
                    // A removal of this user ends the call; any other removal is applied locally
                    // once in the channel, moving the centre to the first remaining connected
                    // member and refreshing the counters.
                    if (account.equals(VoiceUtils.getMyUserId())) {
                        endCall();
                    } else {
                        if (MeetingHelper.isInChannel) {
                            MeetingHelper.removePeerInVideo(account, videoMeetingAdapter, new com.ecology.view.task.Callback() {
                                @Override
                                public void onCallback(Object object) {
                                    endCall();
                                }
                            });

                            setMemberViewList(handler);
                            MeetingHelper.centerViewId = Integer.parseInt(MeetingHelper.memberViewList.get(0).getuserId());
                            videoMeetingViewAdapter.notifyDataSetChanged();


                            try {
                                tv_user_title_name.setText(MeetingHelper.showUserName(MeetingHelper.centerViewId + "", VideoChatViewActivity.this));
                                MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (MeetingHelper.totalNum < 0) {
                                MeetingHelper.totalNum = 0;
                            }
                            tv_video_meeting_add.setText(MeetingHelper.totalNum + " " + LanguageUtil.getText(VideoChatViewActivity.this, "person"));
                            tv_video_meeting_num.setText(MeetingHelper.memberViewList.size() + "");
                            tv_video_meeting_num3.setText(LanguageUtil.getText(VideoChatViewActivity.this, "Invited") + " " + MeetingHelper.totalMemberList.size() + " " + LanguageUtil.getText(VideoChatViewActivity.this, "person"));


                        }

                    }
                } else if (type.equals("muteLocal")) {
                    // Mirrors handler 1008 for mute echoes relayed from the channel.
                    Log.e("sww", "执行了muteLocal：" + account);
                    MeetingHelper.notifyItemState(account, MeetingHelper.totalMemberList, videoMeetingAdapter, 5);
                    if (account.equals(VoiceUtils.getMyUserId())) {
                        openOrCloseMute(true);
                    }
                } else if (type.equals("unmuteLocal")) {
                    Log.e("sww", "执行了unmuteLocal：" + account);
                    MeetingHelper.notifyItemState(account, MeetingHelper.totalMemberList, videoMeetingAdapter, 0);
                    if (account.equals(VoiceUtils.getMyUserId())) {
                        openOrCloseMute(false);
                    }
                } else if (type.equals("transfer")) {
                    // Another member became host: they move to the centre and setItemClick
                    // switches this device to the member menu.
                    Log.e("sww", "transfer");

                    if (account.contains("_pc")) {
                        account = account.replace("_pc", "");
                    }
                    changeShowView(account);
                    setItemClick(account);
                } else if (type.equals("transferMe")) {
                    // This host handed the role to account: transfer is sent, isHost cleared and
                    // HostId set, the new host moves to the centre and the end button becomes
                    // exit.
                    Log.e("sww", "transferMe");
                    MeetingHelper.sendChannelMessage(channelName, account, "transfer");
                    Toast toast = Toast.makeText(VideoChatViewActivity.this, LanguageUtil.getText(VideoChatViewActivity.this, "Successful_Transfer_of_Host"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (account.contains("_pc")) {
                        account = account.replace("_pc", "");
                    }
                    MeetingHelper.HostId = account;
                    MeetingHelper.isHost = false;
                    changeShowView(account);
                    setItemClick(account);

                    tv_call_send_cancel.setVisibility(View.GONE);
                    iv_user_call_end.setVisibility(View.VISIBLE);
                    iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "action_exit"));
                } else if (type.equals("closeAll")) {
                    // Closes this user's camera in the UI when in a channel; the outgoing video
                    // stream is muted even when not.
                    if (MeetingHelper.isInChannel) {
                        setupBigVideo(MeetingHelper.centerViewId + "", true);
                        iv_user_call_closecamera.setSelected(true);
                        MeetingHelper.isCameraClose = true;
                        MeetingHelper.isMeClose = true;
                        videoMeetingViewAdapter.notifyDataSetChanged();
                    }
                    if (mRtcEngine != null) {
                        mRtcEngine.muteLocalVideoStream(true);
                    }
                } else if (type.equals("unCloseAll")) {
                    // Asks to reopen the camera only if it is currently closed.
                    if (MeetingHelper.isCameraClose) {
                        PopupWindowUtils.openVideoViewDialog(VideoChatViewActivity.this, LanguageUtil.getText(VideoChatViewActivity.this, "The_host_invites_you_to_turn_on_the_camera_Do_you_agree"), handler);
                    }
                } else if (type.equals("mutePeer")) {

                    // Host mute or unmute of a single member; for this user the local state
                    // follows.
                    MeetingHelper.notifyItemState(account, MeetingHelper.totalMemberList, videoMeetingAdapter, 5);
                    if (account.equals(VoiceUtils.getMyUserId())) {
                        openOrCloseMute(true);

                    }
                } else if (type.equals("unmutePeer")) {

                    MeetingHelper.notifyItemState(account, MeetingHelper.totalMemberList, videoMeetingAdapter, 0);
                    if (account.equals(VoiceUtils.getMyUserId())) {
                        openOrCloseMute(false);

                    }

                } else if (type.equals("focus")) {
                    // The host focused a member, so the centre follows once in the channel.
                    if (MeetingHelper.isInChannel) {
                        changeShowView(account);
                    }
                } else if (type.equals("unCloseAllAfter")) {
                    // Same trick as handler 1044: select first so closeOrOpenCamera opens the
                    // camera.
                    iv_user_call_closecamera.setSelected(true);
                    closeOrOpenCamera(iv_user_call_closecamera);
                } else if (type.contains("closeLocal") || type.contains("unCloseLocal")) {
                    // Camera change for account; the lists are rebuilt and the centre redrawn if
                    // that member is shown there.
                    Log.e("sww", "closeLocal111" + account);

                    setMemberViewList(handler);
                    if (account.equals(MeetingHelper.centerViewId + "")) {
                        if (MeetingHelper.memberViewList != null) {
                            setupBigVideo(MeetingHelper.centerViewId + "", MeetingHelper.memberViewList.get(0).getcloseCamera());
                        }
                    }
                    videoMeetingViewAdapter.notifyDataSetChanged();
                } else if (type.equals("updateMembersStatus")) {
                    // The payload names an account and carries an extra array with the member
                    // states. Only a message addressed to this user replaces the list through
                    // jsonArraytoList and rebuilds the strips and videos as in handler 1027.
                    String acc = ActivityUtil.getDataFromJson(json, "account");
                    Log.e("sww", "updateMembersStatus::" + acc);
                    JSONArray jsonArray = MessageUtils.getArrDataFromJson(json, "extra");

                    if (acc.equals(VoiceUtils.getMyUserId())) {

                        MeetingHelper.jsonArraytoList(jsonArray);
                        try {
                            setMemberViewList(handler);


                            if (videoMeetingAdapter == null) {
                                initTopAdapter();
                            }
                            videoMeetingAdapter.notifyDataSetChanged();
                            try {
                                if (videoMeetingViewAdapter != null) {
                                    videoMeetingViewAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                setupBigVideo(MeetingHelper.memberViewList.get(0).getuserId(), MeetingHelper.memberViewList.get(0).getcloseCamera());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!MeetingHelper.isMeeting) {
                                for (int p = 0; p < 2; p++) {
                                    if (!MeetingHelper.totalMemberList.get(p).getuserId().equals(MeetingHelper.memberViewList.get(0).getuserId())) {
                                        try {
                                            setupSmallVideo(Integer.parseInt(MeetingHelper.totalMemberList.get(p).getuserId()), false);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (type.equals("videoMeeting")) {
                    // The peer turned the call into a meeting; the layout switches while keeping
                    // the current timer value.
                    changeVideoMeeting(VoiceUtils.convertStrTimeToLong(tv_user_title_time.getText().toString()), true);
                } else if (type.equals("1030")) {

                    // Counter refresh sent by every setMemberViewList call, the same as handler
                    // 1030.
                    try {

                        tv_user_title_name.setText(MeetingHelper.showUserName(MeetingHelper.centerViewId + "", VideoChatViewActivity.this));
                        MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (MeetingHelper.totalNum < 0) {
                        MeetingHelper.totalNum = 0;
                    }
                    tv_video_meeting_add.setText(MeetingHelper.totalNum + " " + LanguageUtil.getText(VideoChatViewActivity.this, "person"));
                    tv_video_meeting_num.setText(MeetingHelper.memberViewList.size() + "");
                    tv_video_meeting_num3.setText(LanguageUtil.getText(VideoChatViewActivity.this, "Invited") + " " + MeetingHelper.totalMemberList.size() + " " + LanguageUtil.getText(VideoChatViewActivity.this, "person"));


                } else if (type.equals("inviteRefused")) {
                    // Marks a refusing member with state 3 and refreshes both strips, creating the
                    // bottom adapter if needed.
                    MeetingHelper.notifyItemState(account, MeetingHelper.totalMemberList, videoMeetingAdapter, 3);
                    setMemberViewList(handler);
                    videoMeetingAdapter.notifyDataSetChanged();
                    if (videoMeetingViewAdapter == null) {
                        initBottomAdapter();
                    } else {
                        videoMeetingViewAdapter.notifyDataSetChanged();
                    }
                } else if (type.equals("inviteCancel")) {
                    // The invitation was cancelled: ringing stops, the floating window is removed
                    // on the UI thread and the channel is left.
                    Log.e("sw", "对方已取消，结束呼叫");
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
                } else if (type.equals("inviteRefused2")) {

                    // Invitation results relayed by broadcast reuse the RTM paths, with
                    // receiveBroadcastAccount as the callee.
                    onInviteRefused(receiveBroadcastAccount, channelName);
                } else if (type.equals("inviteAccept")) {

                    onInviteAccept(receiveBroadcastAccount, channelName);
                } else if (type.equals("1017")) {
                    // A member accepted during a meeting: marked connected (state 0), strips
                    // rebuilt and the new status list sent on the channel.
                    MeetingHelper.notifyItemState(account, MeetingHelper.totalMemberList, videoMeetingAdapter, 0);
                    setMemberViewList(handler);
                    if (videoMeetingViewAdapter == null) {
                        initBottomAdapter();
                    } else {
                        videoMeetingViewAdapter.notifyDataSetChanged();
                    }
                    MeetingHelper.sendChannelMessageupdateMembersStatus(channelName, account);
                } else if (type.equals("receiveChannelMsg")) {

                    // A channel message relayed by broadcast goes through the same dispatch as RTM
                    // channel messages.
                    onReceiveChannelMsg(message, receiveBroadcastAccount);
                } else if (type.equals("userTimeout")) {
                    Log.e("sw10", "IM邀请对方userTimeout：" + account);
                    // Starts a 30-second timeout for this invite; if it runs out, handler 1050
                    // treats the invite as failed.
                    Message message3 = Message.obtain();
                    message3.obj = account;
                    message3.what = 1050;
                    handler.sendMessageDelayed(message3, 30000);
                }
            }
        }
    }


}
