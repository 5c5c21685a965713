/*
 * Static helpers and process-wide state for one-to-one and meeting voice and video calls. Call
 * signaling is built as JSON text and sent either as IM transport messages or as RTM call
 * invitations, chosen by isOwnVideoMeetingIm. Incoming RTM invitations become a permission check,
 * a notification and a call screen. Both outgoing and incoming paths fetch a channel key on a
 * background thread with getChannelKey, and only then start the voice or video activity.
 * getTransportMsgContentInvite stores the last invite in CURRENT_IM_EXTRA, which setmsgType and
 * setChannelMsg later rewrite, so it must run first. Ringing, vibration, duration formatting and
 * dictation-result merging share static fields across all callers.
 */
package com.talrilia.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.Log;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.ecology.view.task.Callback;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.luck.picture.lib.tools.ToastUtils;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.MeetingMember;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.JsonParser;
import com.talrilia.message.TransportMsg;
import com.talrilia.message.VoIpMessage;
import com.yhao.floatwindow.FloatWindow;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Holds only static members, so every field is shared by the whole process; two calls or screens
 * running at once read and overwrite the same values.
 */
public class VoiceUtils {

    public static final List<String> totalUserIdList=new ArrayList<>();//会议的全部参与人
    /**
     * When true, signaling goes through IM transport messages and the builders below return the
     * wrapped {content, fuser} JSON. When false, signaling goes through the RTM call manager's
     * invitations and the builders return only the inner content text.
     */
    public static boolean isOwnVideoMeetingIm=false;
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    /**
     * These are filled by getChannelKey. When the response has private_enable 1, private_appdomain
     * and private_mode are copied from it. Otherwise private_enable is forced to 0 and
     * private_appdomain to "", while private_mode keeps its previous value.
     */
    public static String private_appdomain;
    public static int private_enable, private_mode;
    /**
     * 30 seconds expressed in milliseconds (30 * 1000 = 30000).
     */
    public static final long TIME_OUT_VIDEOMEETING = 30 * 1000;
    /**
     * Built once when the class loads, from the configured server address. The text ends with
     * channel_name= so that a channel name can be appended to it.
     */
    public static String NEW_CHANNELKEY_BASE_URL = WeaverApplication.application.config.contacts.server + "/api/video/getchannelkeyV6?channel_name=";
    public static String OLD_CHANNELKEY_BASE_URL = NEW_CHANNELKEY_BASE_URL;
    /**
     * Holds the raw server entries from the last getChannelKey response. Each call assigns a new
     * list rather than clearing the old one, so code holding an older reference keeps the old
     * entries.
     */
    public static ArrayList iplist = new ArrayList();
    /**
     * Read here to refuse incoming invitations and to block new outgoing calls; this class only
     * reads it and never assigns it.
     */
    public static boolean IS_IN_CALLING = false;

    /**
     * Wrapper JSON of the most recent invite, kept so that later accept, cancel, refuse and
     * channel messages reuse its channel, members and host through setmsgType and setChannelMsg.
     */
    public static String CURRENT_IM_EXTRA="";


    public static String getTransportMsgContentInvite(String channelID, String callType, String memberList, String hostId, String message){
        // Builds the invite with msgType "1" and sourceType "0" by plain concatenation. Values are
        // inserted as-is, so they must not contain double quotes or backslashes. memberList is
        // written raw, as a JSON array, unless StringUtil.isEmpty reports it empty, in which case
        // it is wrapped in quotes.
        String content="{" +
                "\"callType\":"+"\""+ callType +"\""+","+
                "\"msgType\":"+"\""+"1"+"\""+","+
                "\"hostId\":"+"\""+hostId+"\""+","+
                "\"channelID\":"+"\""+channelID+"\""+","+
                "\"memberList\":"+((StringUtil.isEmpty(memberList))?("\""+(memberList+"\"")):memberList)+","+
                "\"message\":"+"\""+message+"\""+","+
                "\"sourceType\":"+"\""+"0"+"\""+
                "}";

        // The wrapper adds the sender id from getMyUserId. It is stored in CURRENT_IM_EXTRA in
        // both modes, so setmsgType and setChannelMsg work whichever transport is used.
        JSONObject json=new JSONObject();
        try {
            json.put("content", content);
            json.put("fuser", getMyUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CURRENT_IM_EXTRA=json.toString();
        Log.e("sww", "getTransportMsgContentInvite--" + CURRENT_IM_EXTRA);
        // In own-IM mode the whole wrapper is returned. Otherwise only the inner content text is
        // returned, which is the form used as an RTM invitation's content.
        return isOwnVideoMeetingIm?json.toString():content;

    }

    /**
     * Same layout as the invite payload but without channelID. memberList is always inserted raw,
     * so it must already be valid JSON. Unlike the invite builder, this method leaves
     * CURRENT_IM_EXTRA untouched.
     */
    public static String getTransportMsgContentCancel(String callType, String memberList, String hostId, String message){
        String content="{" +
                "\"callType\":"+"\""+ callType +"\""+","+
                "\"msgType\":"+"\""+"1"+"\""+","+
                "\"hostId\":"+"\""+hostId+"\""+","+
                "\"memberList\":"+memberList+","+
                "\"message\":"+"\""+message+"\""+","+
                "\"sourceType\":"+"\""+"0"+"\""+
                "}";

        JSONObject json=new JSONObject();
        try {
            json.put("content", content);
            json.put("fuser", getMyUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isOwnVideoMeetingIm?json.toString():content;

    }



    /**
     * Copies the stored invite with a new msgType; for example, setmsgType(4) yields a refuse
     * message for the same channel and members. The stored CURRENT_IM_EXTRA is not changed. If the
     * stored text fails to parse, json stays null and null is returned. If only the inner content
     * fails to parse, the wrapper is returned unchanged, because the puts below never run.
     */
    public static String setmsgType(int msgType){

        String content=null;
        JSONObject json=null;
        try {
            if(CURRENT_IM_EXTRA != null){
                json=new JSONObject(CURRENT_IM_EXTRA);
                content= ActivityUtil.getDataFromJson(json,"content");
                JSONObject jsonObject=new JSONObject(content);
                jsonObject.put("msgType",""+msgType);

                json.put("content",jsonObject.toString());
                json.put("fuser",getMyUserId());

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json!=null?json.toString():content;

    }

    /**
     * Performs the same msgType rewrite as setmsgType, but on the given wrapper text instead of
     * the stored one. It also adds isVibrate as a string; the callers here pass 1 for an invite
     * and 0 for a cancel. A null input returns null. If the outer parse fails, both json and
     * innerContent stay null, so null is returned.
     */
    public static String setOutLineivContent(String content,int msgType,int isVibrate){
        String innerContent=null;
        JSONObject json=null;
        if(content == null){
            return null;
        }

        try {
            json=new JSONObject(content);
            innerContent= ActivityUtil.getDataFromJson(json,"content");
            JSONObject jsonObject=new JSONObject(innerContent);
            jsonObject.put("msgType",""+msgType);

            json.put("content",jsonObject.toString());
            json.put("fuser",getMyUserId());
            json.put("isVibrate",""+isVibrate);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json!=null?json.toString():innerContent;
    }

    /**
     * Works like setmsgType but also replaces the message field with channelMsg, keeping the last
     * invite's channel, host and members.
     */
    public static String setChannelMsg(int msgType,String channelMsg){
        String content=null;
        JSONObject json=null;
        try {
            if(CURRENT_IM_EXTRA != null){
                json=new JSONObject(CURRENT_IM_EXTRA);
                content= ActivityUtil.getDataFromJson(json,"content");
                JSONObject jsonObject=new JSONObject(content);
                jsonObject.put("msgType",""+msgType);
                jsonObject.put("message",channelMsg);

                json.put("content",jsonObject.toString());
                json.put("fuser",getMyUserId());

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json!=null?json.toString():content;
    }

    /**
     * The permission set is chosen from the payload text. Content containing "VOICE" needs only
     * the microphone; anything else, including null or empty content, needs camera and microphone.
     * The denial dialog is attached to AppClose's current activity, not to the activity argument.
     */
    public static void getPermission(String content,Activity activity,VideoCallback video){
        Activity context = AppClose.getInstance().getCurrActivity();

        String permissiontext= "";
        PermissionUtils mPermission;

        if(StringUtils.isNotEmpty(content) && content.contains("VOICE")){
            permissiontext="获取麦克风权限失败:将无法使用语音通话功能，请到到设置页面手动授权";
            mPermission=PermissionUtils.permission("android.permission-group.MICROPHONE", android.Manifest.permission.RECORD_AUDIO);
        }else{
            permissiontext="获取麦克风或相机权限失败:将无法使用视频通话功能，请到到设置页面手动授权";
            mPermission=PermissionUtils.permission("android.permission-group.CAMERA", "android.permission-group.MICROPHONE", android.Manifest.permission.RECORD_AUDIO);
        }

        long current = System.currentTimeMillis();

        final String text=permissiontext;

        // The callback is always told first. On denial, video.onFail has already run before the
        // dialog appears, so the dialog's buttons only lead the user to settings or show a toast;
        // they do not report back to the caller.
        mPermission.callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                video.onSuccess(0);
            }

            @Override
            public void onDenied() {
                video.onFail(0);
                new AlertDialog.Builder(context).setTitle("申请权限")
                        .setMessage(text)
                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Opens this app's system details page so the user can grant the
                                // permission by hand. The package name comes from
                                // WeaverApplication.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", WeaverApplication.application.getPackageName(), null);
                                intent.setData(uri);
                                context.startActivity(intent);
                                dialog.dismiss();
                            }
                        })

                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                // The cancel button and dismissing the dialog by back or outside
                                // touch both end in the same toast.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context,"未授予权限:将导致无法使用音视频功能",Toast.LENGTH_SHORT).show();

                                    }
                                });

                            }

                        })

                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override

                            public void onCancel(DialogInterface dialog) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context,"未授予权限:将导致无法使用音视频功能",Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }

                        })

                        .show();
            }
        }).request();
    }


    /**
     * Created lazily by startVibrate and reused by later calls; stopViberate cancels it.
     */
    static Vibrator vibrator;
    /**
     * Remembers the first failed leg of a call, either the phone account or its "_pc" twin, until
     * ifAllFailedAndFinish sees the matching second leg. The empty string means no failure is
     * pending.
     */
    public static String refuseAccount="";

    /**
     * In own-IM mode the refusal is the stored invite rewritten to msgType 4 and sent to account.
     * Otherwise remoteInvitation is refused through the RTM call manager, and the outcome is only
     * logged.
     */
    public static void sendRefuseMsg(String account, RemoteInvitation remoteInvitation){
        if(isOwnVideoMeetingIm){
            sendTransportMsg(setmsgType(4),account,"");
        }else{
            RongIM.getInstance().getRtmCallManager().refuseRemoteInvitation(remoteInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.e("sw", "拒绝成功");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.e("sw", "拒绝失败");
                }
            });
        }

    }

    /**
     * Follows the same split as sendRefuseMsg but uses msgType 2. In RTM mode a failed accept is
     * ignored.
     */
    public static void sendAcceptMsg(String account, RemoteInvitation remoteInvitation){
        if(isOwnVideoMeetingIm){
            sendTransportMsg(setmsgType(2),account,"");
        }else{
            RongIM.getInstance().getRtmCallManager().acceptRemoteInvitation(remoteInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.e("sw", "信令点击接收按钮接受邀请，channelID：");



                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                }
            });
        }
    }

    public static void sendTransportMsg(String content,String account,String discussid) {


        // Accounts containing "_pc" are skipped, so only the phone leg receives IM signaling.
        if (account.contains("_pc")) {
            return;
        }

        String ryudid= RongContext.getInstance().sharedPreferences.getString("ryudid", "");


        Conversation.ConversationType targetConversationType;
        String conversationTargetIdId;
        // A non-empty discussid sends to that discussion. Otherwise the target is the private chat
        // account + "|" + ryudid, for example "1001|abc".
        if (StringUtil.isNotEmpty(discussid)) {
            targetConversationType = Conversation.ConversationType.DISCUSSION;
            conversationTargetIdId = discussid;
        } else {//单聊
            targetConversationType = Conversation.ConversationType.PRIVATE;
            conversationTargetIdId =account + "|" + ryudid;
        }







        // The signaling JSON travels in the message's extra field, with the visible content left
        // empty. Both send callbacks only log.
        TransportMsg message = new TransportMsg();
        message.setContent("");
        message.setExtra(content);

        Log.e("sww", "sendTransportMsg--" + content);
        RongIM.getInstance().sendMessage(targetConversationType, conversationTargetIdId, message, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                Log.e("sw", "sendTransportMsg失败");
            }

            @Override
            public void onSuccess(Integer integer) {
                Log.e("sw", "sendTransportMsg成功");


            }
        }, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void onSuccess(Message message) {
            }
        });

    }

    public static void inviteUserToChannel(final String mRemoteUid, final String channelID, final String account, String extra, Handler mHandler) {



        // The offline push is sent first in both modes, carrying the payload rewritten to msgType
        // 1 with vibration on. mRemoteUid is passed as the push's first argument.
        sendOutlineVoice(mRemoteUid, setOutLineivContent(extra, 1,1), account);

        if(isOwnVideoMeetingIm){
            sendTransportMsg(extra,account,"");
            // One second after sending, a broadcast with action Receive_signling_callback_Tag,
            // message "userTimeout" and this account is sent from the top activity.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent=new Intent("Receive_signling_callback_Tag");
                    intent.putExtra("message", "userTimeout");
                    intent.putExtra("userid", account);
                    ActivityUtils.getTopActivity().sendBroadcast(intent);


                }
            },1000);
        }else{
            // RTM mode invites both the phone account and account + "_pc" to the same channel with
            // the same payload. Send results are ignored.
            LocalInvitation localInvitation = RongIM.getInstance().getRtmCallManager().createLocalInvitation(account);
            localInvitation.setChannelId(channelID);
            localInvitation.setContent(extra);
            RongIM.getInstance().getRtmCallManager().sendLocalInvitation(localInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                }
            });

            // Each invitation is stored under its own exact key, so that cancelRtmInvite can later
            // cancel both legs.
            localInvitationMap.put(account, localInvitation);

            LocalInvitation localInvitation2 = RongIM.getInstance().getRtmCallManager().createLocalInvitation(account+"_pc");
            localInvitation2.setChannelId(channelID);
            localInvitation2.setContent(extra);
            RongIM.getInstance().getRtmCallManager().sendLocalInvitation(localInvitation2, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                }
            });

            localInvitationMap.put(account+"_pc", localInvitation2);
            Log.e("sw", "信令邀请对方，channelID：" + channelID + "extra:" + extra);
        }


    }

    /**
     * Keyed by the exact invited account, both with and without "_pc". A later invite to the same
     * account overwrites its entry, and no method here removes entries.
     */
    public static Map<String, LocalInvitation> localInvitationMap = new HashMap<String, LocalInvitation>();

    public static void cancelRtmInvite(String account, io.agora.rtm.LocalInvitation localInvitation) {
        // The offline push rewrites CURRENT_IM_EXTRA to msgType 3 with vibration off.
        // sendOutlineVoice and sendTransportMsg both return early for "_pc" accounts, so for the
        // pc leg this method only cancels the RTM invitation. In own-IM mode the localInvitation
        // argument is not consulted.
        sendOutlineVoice("对方已取消呼叫", setOutLineivContent(CURRENT_IM_EXTRA, 3,0), account);

        if (isOwnVideoMeetingIm) {
            sendTransportMsg(setmsgType(3),account,"");
        } else {
            RongIM.getInstance().getRtmCallManager().cancelLocalInvitation(localInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.e("sw", "取消呼叫成功");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.e("sw", "取消呼叫失败" + errorInfo.getErrorDescription() + errorInfo.getErrorCode());
                }
            });
        }

    }


    /**
     * The call is ended only after both legs of the same user have failed. Example: a failure for
     * "u1_pc" is stored. A later failure for "u1" matches once "_pc" is stripped from both, so
     * refuseAccount is reset, the gray message is sent, both invitations are cancelled and the
     * activity finishes. The same leg reported twice also matches. A failure from a different user
     * matches nothing, and refuseAccount keeps the first value.
     */
    public static void ifAllFailedAndFinish(String account, final Activity activity, String channelName, String text, String oldSecond) {
        if (refuseAccount.equals("")) {
            refuseAccount = account;
        } else {
            if (refuseAccount.replace("_pc", "").equals(account.replace("_pc", ""))) {
                refuseAccount = "";

                sendVoiceMessage(activity, account, text, oldSecond);
                cancelRtmInvite(account, localInvitationMap.get(account));
                cancelRtmInvite(account + "_pc", localInvitationMap.get(account + "_pc"));
                activity.finish();
            }
        }

    }

    /**
     * The parameter shadows the static refuseAccount field, which this method leaves as is. Work
     * is done on the base account, so "u1_pc" becomes "u1". Both RTM legs are cancelled only in
     * RTM mode, and MeetingHelper is then told "inviteCancel" in every mode.
     */
    public static void ifAllFailedAndCancel(String refuseAccount, final Activity activity, String text, String oldSecond) {
        String account = refuseAccount;
        if (refuseAccount.contains("_pc")) {
            account = refuseAccount.replace("_pc", "");
        }
        if(!isOwnVideoMeetingIm){
            cancelRtmInvite(account, localInvitationMap.get(account));
            cancelRtmInvite(account + "_pc", localInvitationMap.get(account + "_pc"));
        }
        MeetingHelper.sendInstanceMessage(account, 0, "inviteCancel");
    }

    /**
     * Replaces the RTM call manager's event listener, so only the most recent registration
     * receives events. Mainactivity is captured for UI-thread work and is finished when the caller
     * cancels. Only three events act: local cancellation, remote invitation received and remote
     * invitation cancelled.
     */
    public static void onSinlingCallback(Activity Mainactivity){
        // One-element array so the anonymous listener can assign the channel id from inside its
        // methods.
        final String[] channelName = {null};
        RongIM.getInstance().getRtmCallManager().setEventListener(new RtmCallEventListener() {
            @Override
            public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {

            }

            @Override
            public void onLocalInvitationAccepted(LocalInvitation localInvitation, String s) {

            }

            @Override
            public void onLocalInvitationRefused(LocalInvitation localInvitation, String s) {

            }

            @Override
            public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
                Log.e("sw", "信令对方取消呼叫,MainActivity，channelID：");
                // Stops any ringing or vibration first, then removes the minimized call window on
                // the UI thread. Exceptions from FloatWindow.destroy are caught and printed.
                VoiceUtils.stopNotice();

                Mainactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FloatWindow.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });//关闭最小化的悬浮窗

            }

            @Override
            public void onLocalInvitationFailure(LocalInvitation localInvitation, int i) {

            }

            @Override
            public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {




                // Only invitations in state 1 are handled; any other state is dropped without a
                // reply.
                if(remoteInvitation.getState() != 1){
                    return;
                }

                String account=remoteInvitation.getCallerId();



                // While a call is already in progress, the else branch refuses the invitation at
                // once.
                if (!IS_IN_CALLING) {
                    String channelID = remoteInvitation.getChannelId();
                    String extra = remoteInvitation.getContent();
                    // The invitation is kept on RongIM so that intentVoiceActivity and
                    // intentVideoActivity can hand it to CallService.launch.
                    RongIM.getInstance().setRemoteInvitation(remoteInvitation);
                    Log.e("sw", "Voiceutil信令收到呼叫邀请：channelID：" + channelID + "对方account是：" + account + "extra是" + extra);


                    String callType = "";
                    MeetingHelper.isHost = false;
                    JSONObject json=null;
                    // A parse error is only printed, and the field lookups below then run on
                    // whatever json holds.
                    try {
                        json=new JSONObject(extra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callType= ActivityUtil.getDataFromJson(json,"callType");
                    String memberList=ActivityUtil.getDataFromJson(json,"memberList");
                    MeetingHelper.HostId = ActivityUtil.getDataFromJson(json,"hostId");

                    channelName[0] = channelID;
                    String textt = "通话";
                    // A callType containing MEETING marks the call as a meeting, replaces
                    // MeetingHelper.totalMemberList with the members parsed from memberList, and
                    // switches the wording. Only this branch assigns MeetingHelper.isMeeting here.
                    if (callType.contains("MEETING")) {
                        MeetingHelper.isMeeting = true;
                        MeetingHelper.totalMemberList.clear();
                        MeetingHelper.totalMemberList.addAll(MeetingHelper.getMeetingMemberList(memberList));
                        textt = "会议";
                    }
                    String message = "发起视频" + textt;
                    // Voice versus video is decided by the raw content text containing VOICE, not
                    // by the parsed callType.
                    if (StringUtils.isNotEmpty(extra) && extra.contains("VOICE")) {
                        message = "发起音频" + textt;
                    }
                    // getUserName runs synchronously on the listener's thread and may query the
                    // server before the notification is pushed.
                    String callerName = VoiceUtils.getUserName(account, Mainactivity);
                    PushManager.getInstance().pushMessage(Mainactivity, callerName + message, null, false);

                    // A denied permission refuses the invitation. A granted one opens the incoming
                    // voice or video screen on the UI thread, with isBack false.
                    getPermission(extra, Mainactivity, new VideoCallback() {
                        @Override
                        public void onFail(Object object) {
                            sendRefuseMsg(account,remoteInvitation);
                        }

                        @Override
                        public void onSuccess(Object object) {
                            Log.e("swww", "获取了权限");



                            if (StringUtils.isNotEmpty(extra) && extra.contains("VOICE")) {
                                Mainactivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        intentVoiceActivity(Mainactivity, callerName, channelID, account, getImageUrl(account), false, MeetingHelper.isMeeting);

                                    }
                                });

                            } else {
                                Mainactivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        intentVideoActivity(Mainactivity, callerName, channelID, account, getImageUrl(account), false, MeetingHelper.isMeeting);

                                    }
                                });

                            }
                        }
                    });


                } else {
                    Log.e("sw", "在会议中");
                    sendRefuseMsg(account, remoteInvitation);
                }
            }

            @Override
            public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {

            }

            @Override
            public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {

            }

            @Override
            public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
                String account = remoteInvitation.getCallerId();
                // Marks the meeting finished and pushes a notice, then finishes the activity that
                // was passed to onSinlingCallback.
                MeetingHelper.isFinished = true;
                PushManager.getInstance().pushMessage(Mainactivity, "对方已取消呼叫", null, false);
                Mainactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Mainactivity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int i) {

            }
        });



    }


    public static String getMyUserId() {
        // Returns the part before the first "|" of the stored current_msg_userId; for example,
        // "1001|abc" gives "1001". When there is no "|", the whole value is returned, and a
        // missing key gives "".
        String ryudid= StringUtils.substringBefore(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""),"|");
        return ryudid;
    }

    public static String getChannelKey(String channelName) {
        // Makes a blocking HTTP GET, so it must run off the main thread; every caller in this
        // class uses an AsyncTask or the RxJava io scheduler. A request failure is logged to a
        // file, and the lookups then run on a null jsonObject. Besides returning channel_key, it
        // overwrites the static private fields and iplist.
        String requestUrl = WeaverApplication.application.config.contacts.server + "/api/video/getchannelkey?channel_name=" + channelName;
        Log.e("sw", "当前地址：" + requestUrl);
        JSONObject jsonObject = null;
        try {
            jsonObject = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJson(requestUrl);
        } catch (Exception e) {
            LogUtils.writeLog2File("sw/异常","getChannelKey异常：\ntype = "+e.getMessage());
            e.printStackTrace();
        }

        String channelKey = ActivityUtil.getDataFromJson(jsonObject, "channel_key");
        private_enable = ActivityUtil.getIntegerDataFromJson(jsonObject, "private_enable");

        // When private_enable is 1, iplist is replaced with a new list of the server entries. Any other
        // value resets the private fields to their defaults and replaces iplist with a new empty
        // list.
        if (private_enable == 1) {
            try {
                private_appdomain = ActivityUtil.getDataFromJson(jsonObject, "private_appdomain");
                private_mode = ActivityUtil.getIntegerDataFromJson(jsonObject, "mode");

                JSONArray iplistS = ActivityUtil.getArrDataFromJson(jsonObject, "iplist");

                Log.e("sw", "iplist" + iplistS.toString()+jsonObject.toString());
                // Elements are copied exactly as JSONArray.get returns them, so iplist may hold
                // strings, numbers or JSON objects.
                ArrayList ips = new ArrayList();
                for (int i = 0; i < iplistS.length(); i++) {
                    ips.add(iplistS.get(i));
                }
                iplist = ips;
            } catch (JSONException e) {
                LogUtils.writeLog2File("sw/异常","getChannelKey2异常：\ntype = "+e.getMessage());
                e.printStackTrace();
            }
        } else {
            private_enable = 0;
            private_appdomain = "";
            iplist = new ArrayList();
        }

        return channelKey;

    }

    /**
     * Latest background task started by the intent and back methods. Each launch overwrites this
     * field without cancelling the earlier task.
     */
    public static AsyncTask<Void, Void, String> channelTask;




    public static void intentVoiceActivity(final Activity context, final String username, final String channelID, final String account, final String imageurl, final boolean isBack,final boolean isMeeting) {
        // Incoming-call path. It starts CallService with the stored remote invitation, fetches the
        // channel key in the background, then opens VoiceChatViewActivity with send false. context
        // must still be alive when the task completes, because startActivity is called on it
        // afterward.
        boolean send=account.equals(getMyUserId());
        CallService.launch(context, account, RongIM.getInstance().getRemoteInvitation());
        channelTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String channelKey = getChannelKey(channelID);
                return channelKey;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Only NumberFormatException is caught here; in that case a request_failed toast
                // is shown instead of the call screen.
                try {
                    Intent intent = new Intent(context, VoiceChatViewActivity.class);
                    intent.putExtra("userName", username);
                    intent.putExtra("headImageUri", imageurl);
                    intent.putExtra("send", false);
                    intent.putExtra("channelName", channelID);
                    intent.putExtra("channelKey", s);
                    intent.putExtra("userId", account);
                    intent.putExtra("isBack", isBack);
                    intent.putExtra("isMeeting", isMeeting);
                    context.startActivity(intent);
                } catch (NumberFormatException e) {
                    ActivityUtil.DisplayToast(context, LanguageUtil.getText(context,"request_failed"));
                    e.printStackTrace();
                }
            }
        };
        channelTask.execute();

    }

    public static void intentVideoActivity(final Activity context, final String username, final String channelID, final String account, final String imageurl, final boolean isBack,final boolean isMeeting) {
        // Same flow as the voice version, but for video. CallService.launch runs before the
        // block_voip_video check, so the service is started even when video is disabled and only
        // the toast is shown.
        boolean send=account.equals(getMyUserId());
        CallService.launch(context, account, RongIM.getInstance().getRemoteInvitation());
        if(WeaverApplication.config.block_voip_video){
            ActivityUtil.DisplayToast(context,"相关功能未开启");
            return;
        }
        channelTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String channelKey = getChannelKey(channelID);
                return channelKey;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                Intent intent = new Intent(context, VideoChatViewActivity.class);
                intent.putExtra("userName", username);
                intent.putExtra("headImageUri", imageurl);
                intent.putExtra("send", false);
                intent.putExtra("channelName", channelID);
                intent.putExtra("channelKey", s);
                intent.putExtra("userId", account);
                intent.putExtra("isBack", isBack);
                intent.putExtra("isMeeting", isMeeting);
                context.startActivity(intent);
            }
        };
        channelTask.execute();

    }


    public static void sendVoiceActivity(Context context,String username,String channelID,String account,String imageurl,boolean isBack, boolean isMeeting,String text){
        // Outgoing voice call. It stores isMeeting in MeetingHelper and starts CallService. Then,
        // if not already in a call, it reports the call and fetches the key on an io thread before
        // opening the screen with send true. context must be an Activity, because it is cast for
        // CallService.launch.
        Log.e("sww","sendVoiceActivity:"+isMeeting);
        MeetingHelper.isMeeting = isMeeting;//赋值是否为会议控制
        CallService.launch((Activity) context, account, RongIM.getInstance().getRemoteInvitation());
        if (!IS_IN_CALLING) {

            List<String> memberList=new ArrayList<>();
            // The pc suffix is stripped so that reports and the screen use the base user id; for
            // example, "1001_pc" becomes "1001".
            final String calleeId = account.contains("_pc") ? account.replace("_pc","") : account;
            // For a one-to-one call the members are the callee and self; for a meeting they are
            // every id in MeetingHelper.totalMemberList. The third reportCallDetail argument is 1
            // or 2 for these two cases. The fourth argument is 1 here and 2 in sendVideoActivity.
            if (!MeetingHelper.isMeeting) {
                memberList.add(""+calleeId);
                memberList.add(getMyUserId());


                MeetingHelper.reportCallDetail(null,channelID,1,1,1,getMyUserId(),System.currentTimeMillis(),0, memberList,getMyUserId(),1, memberList);
            }else{

                for(int i=0;i<MeetingHelper.totalMemberList.size();i++){
                    memberList.add(MeetingHelper.totalMemberList.get(i).getuserId());
                }

                MeetingHelper.reportCallDetail(null,channelID,2,1,1,getMyUserId(),System.currentTimeMillis(),0, memberList,getMyUserId(),1, memberList);
            }
            // If getChannelKey returns null, RxJava 2's create emitter turns onNext(null) into
            // onError, so the net_error toast appears instead of the call screen.
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    String channelKey = getChannelKey(channelID);
                    emitter.onNext(channelKey);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())//请求在新的线程中执行
                    .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {


                        }

                        @Override
                        public void onNext(Object o) {
                            Intent intent=new Intent(context, VoiceChatViewActivity.class);
                            intent.putExtra("userName", username);
                            intent.putExtra("headImageUri", imageurl);
                            intent.putExtra("send",true);
                            intent.putExtra("channelName",channelID);
                            intent.putExtra("channelKey",(String)o);
                            intent.putExtra("userId",""+calleeId);
                            intent.putExtra("isBack",isBack);
                            intent.putExtra("isMeeting",MeetingHelper.isMeeting);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToast(context, LanguageUtil.getText(context,"net_error"));
                        }

                        @Override
                        public void onComplete() {




                        }
                    });

        }
        else {
            Toast.makeText(context, "正在通话中，请结束后再试", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Delegates with a null text argument.
     */
    public static void sendVoiceActivity(Context context,String username,String channelID,String account,String imageurl,boolean isBack, boolean isMeeting){
        sendVoiceActivity(context,username,channelID,account,imageurl,isBack,isMeeting,null);
    }

    public static void sendVideoActivity(Context context,String username,String channelID,String account,String imageurl,boolean isBack, boolean isMeeting,String text){
        // Video counterpart of sendVoiceActivity. isMeeting is stored and CallService is started
        // before the block_voip_video check, which returns early with a toast.
        MeetingHelper.isMeeting = isMeeting;//赋值是否为会议控制

        CallService.launch((Activity) context, account, RongIM.getInstance().getRemoteInvitation());
        if(WeaverApplication.config.block_voip_video){
             ActivityUtil.DisplayToast(context,"相关功能未开启");
             return;
         }
        if(!IS_IN_CALLING) {

            List<String> memberList=new ArrayList<>();
            // As in the voice path, the member list and the report use the callee id without the
            // "_pc" suffix.
            final String calleeId = account.contains("_pc") ? account.replace("_pc","") : account;
            if (!MeetingHelper.isMeeting) {
                memberList.add(""+calleeId);
                memberList.add(getMyUserId());


                MeetingHelper.reportCallDetail(null,channelID,1,2,1,getMyUserId(),System.currentTimeMillis(),0, memberList,getMyUserId(),1, memberList);
            }else{

                for(int i=0;i<MeetingHelper.totalMemberList.size();i++){
                    memberList.add(MeetingHelper.totalMemberList.get(i).getuserId());
                }

                MeetingHelper.reportCallDetail(null,channelID,2,2,1,getMyUserId(),System.currentTimeMillis(),0, memberList,getMyUserId(),1, memberList);
            }


            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    String channelKey = getChannelKey(channelID);
                    emitter.onNext(channelKey);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())//请求在新的线程中执行
                    .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            Intent intent = new Intent(context, VideoChatViewActivity.class);
                            intent.putExtra("userName", username);
                            intent.putExtra("headImageUri", imageurl);
                            intent.putExtra("send", true);
                            intent.putExtra("channelName", channelID);
                            intent.putExtra("channelKey", (String)o);
                            intent.putExtra("userId", calleeId);
                            intent.putExtra("isBack", isBack);
                            intent.putExtra("isMeeting",MeetingHelper.isMeeting);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToast(context, LanguageUtil.getText(context,"net_error"));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
        else {
            Toast.makeText(context, "正在通话中，请结束后再试", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Delegates with a null text argument.
     */
    public static void sendVideoActivity(Context context,String username,String channelID,String account,String imageurl,boolean isBack, boolean isMeeting){
        sendVideoActivity(context,username,channelID,account,imageurl,isBack,isMeeting,null);
    }

    public static void backVoiceActivity(Context context,String username,String channelID,String account,String imageurl,boolean isBack,long backTime,boolean isMeeting){
        // Reopens a running voice call with send true and forwards backTime. Unlike the send
        // methods, it neither checks IS_IN_CALLING nor starts CallService.
        channelTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String channelKey = getChannelKey(channelID);
                return channelKey;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                Intent intent=new Intent(context, VoiceChatViewActivity.class);
                intent.putExtra("userName", username);
                intent.putExtra("headImageUri", imageurl);
                intent.putExtra("send",true);
                intent.putExtra("channelName",channelID);
                intent.putExtra("channelKey",s);
                intent.putExtra("userId",account);
                intent.putExtra("isBack",isBack);
                intent.putExtra("backTime",backTime);
                intent.putExtra("isMeeting",isMeeting);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        channelTask.execute();
    }

    public static void backVideoActivity(Context context,String username,String channelID,String account,String imageurl,boolean isBack,long backTime,boolean isMeeting){
        // Video version of backVoiceActivity, with the same missing call-state check and the same
        // forwarded backTime.
        channelTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String channelKey = getChannelKey(channelID);
                return channelKey;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                Intent intent=new Intent(context, VideoChatViewActivity.class);
                intent.putExtra("userName", username);
                intent.putExtra("headImageUri", imageurl);
                intent.putExtra("send",true);
                intent.putExtra("channelName",channelID);
                intent.putExtra("channelKey",s);
                intent.putExtra("userId",account);
                intent.putExtra("isBack",isBack);
                intent.putExtra("backTime",backTime);
                intent.putExtra("isMeeting",isMeeting);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        channelTask.execute();
    }

    public static void recordImformation(String swusername,String swchannelID,String swaccount,String swimageurl,String swchannelKey){
        // Each value is written with its own commit(), so five synchronous preference writes
        // happen in sequence on the calling thread.
        RongContext.getInstance().sharedPreferences.edit().putString("swusername", swusername).commit();
        RongContext.getInstance().sharedPreferences.edit().putString("swchannelID", swchannelID).commit();
        RongContext.getInstance().sharedPreferences.edit().putString("swaccount", swaccount).commit();
        RongContext.getInstance().sharedPreferences.edit().putString("swimageurl", swimageurl).commit();
        RongContext.getInstance().sharedPreferences.edit().putString("swchannelKey", swchannelKey).commit();
    }

    public static boolean checkSelfPermission(Activity context, String permission, int requestCode) {
        Log.i("sw", "checkSelfPermission " + permission + " " + requestCode);
        // Returns true only when the permission is already granted. Otherwise it starts the system
        // request and returns false at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult under requestCode.
        if (ContextCompat.checkSelfPermission(context,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(context,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }

    public static String getImageUrl(String account){
        // Strips "_pc", then looks up the cached user under account + "|" + ryudid. Any exception
        // in the lookup or in building the URI string is printed, and null is returned.
        if(account.contains("_pc")){
            account = account.replace("_pc","");
        }
        String userId2 = "";
        try{
            userId2 = account + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", "");
            return RongUserInfoManager.getInstance().getUserInfo(userId2).getPortraitUri().toString();
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;

    }

    public static void getUserName2(final String account, final Context context, final Callback callback) {
        // The local name counts as unresolved when it equals the composed id, is empty, or
        // contains "|". In that case the server is queried on an AsyncTask, and callback receives
        // the name, or null, on that background thread. A resolved local name is instead delivered
        // synchronously on the caller's thread.
        String ac = account;
        if(ac.contains("_pc")){
            ac = ac.replace("_pc","");
        }
        String userId2 = ac + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        String userName = ActivityUtil.getUserNameByRYID(userId2);

        if(userId2.equals(userName) || StringUtil.isEmpty(userName) || userName.contains("|")){
            final String finalUserId = ac;
            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    List<String> userIdList = new ArrayList<String>();
                    userIdList.add(finalUserId);
                    JSONArray arr = null;
                    String userName = null;
                    try {
                        arr = ActivityUtil.getUserDataIfNoLocalByServer(context, userIdList);
                        Log.e("sww","getUserName21::"+arr.toString());
                    } catch (Exception e) {
                        Log.e("sww","getUserName22::"+e.getMessage());
                        e.printStackTrace();
                    }

                    if (arr != null && arr.length() > 0) {
                        JSONObject jsonObject = null;
                        try {
                            Log.e("sww","getUserName4::");
                            jsonObject = arr.getJSONObject(0);
                            Log.e("sww","getUserName5::"+jsonObject.toString());
                            userName = ActivityUtil.getDataFromJson(jsonObject, "user_name");
                            Log.e("sww","getUserName6::"+userName);

                        } catch (Exception e) {
                            Log.e("sww","getUserName7::"+e.getMessage());
                            e.printStackTrace();
                        }

                    }


                    callback.onCallback(userName);
                    return userName;
                }

            };
            asyncTask.execute();



        }else{
            callback.onCallback(userName);
        }


    }

    /**
     * Synchronous version of getUserName2 with the same unresolved test. It may make the server
     * request on the calling thread, and returns "..." when the reply is empty, missing or
     * unreadable.
     */
    public static String getUserName(String account, Context context) {
        String ac = account;

        if(ac.contains("_pc")){
            ac = ac.replace("_pc","");
        }
        String userId2 = ac + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        String userName = ActivityUtil.getUserNameByRYID(userId2);

        if(userId2.equals(userName) || StringUtil.isEmpty(userName) || userName.contains("|")){
            Log.e("sww","getUserNameuserNameByRYID::"+userName);
            List<String> userIdList = new ArrayList<String>();
            userIdList.add(ac);
            JSONArray arr = null;

            try {
                arr = ActivityUtil.getUserDataIfNoLocalByServer(context, userIdList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (arr != null && arr.length() > 0) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = arr.getJSONObject(0);
                    return ActivityUtil.getDataFromJson(jsonObject, "user_name");

                } catch (Exception e) {
                    e.printStackTrace();
                    return "...";
                }

            }
            return "...";

        }else{
            return userName;
        }

    }

    public static void sendOutlineVoice(String content,String s,String account) {
        // Sends an offline voice notification through XmppClient to account + "|" + ryudid. "_pc"
        // accounts are skipped, so only the phone leg is notified. The second argument carries the
        // JSON built by setOutLineivContent, and results are only logged.
        if (account.contains("_pc")) {
            return;
        }
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        String conversationTargetId = "";

        conversationTargetId = account + "|" + ryudid;//单聊

        List<String> userList = new ArrayList<>();
        userList.add(conversationTargetId);


        XmppClient.getInstance().CreateVoice(content, s, userList, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String id, Object obj) {
                Log.e("sw", "发送离线消息成功");
            }

            @Override
            public void onFailed(String failId, Object obj) {
                Log.e("sw", "发送离线消息失败");
            }
        });
    }

    public static void sendOutlineVoice(String content, String s, List<MeetingMember> meetingMemberList){
        // Sends one notification to every meeting member except the current user. Unlike the
        // single-account version, no "_pc" filter is applied.
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        List<String> userList = new ArrayList<>();

        for (int i=0;i<meetingMemberList.size();i++){
            String memberUserId=meetingMemberList.get(i).getuserId();
            if(!memberUserId.equals(getMyUserId())){
                memberUserId=memberUserId+"|"+ryudid;
                userList.add(memberUserId);
            }
        }

        XmppClient.getInstance().CreateVoice(content, s, userList, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String id, Object obj) {
                Log.e("sw", "发送离线消息成功");
            }

            @Override
            public void onFailed(String failId, Object obj) {
                Log.e("sw", "发送离线消息失败");
            }
        });
    }



    /**
     * 根据通话类型和时长发送小灰条消息
     */
    public static void sendVoiceMessage(Context context, String account, final String voipType, final String  oldSecond, String discussid) {

        // Sends the gray call-summary message; "_pc" accounts are skipped. voipType "1" or "2"
        // produces text: oldSecond "0" gives the not-connected text, and any other value is parsed
        // as seconds and formatted by change, so "75" gives call_time + "01:15". Any other
        // voipType sends empty content. oldSecond must be an integer string, otherwise parseInt
        // throws.
        if (account.contains("_pc")) {
            return;
        }

        String ryudid= RongContext.getInstance().sharedPreferences.getString("ryudid", "");


        Conversation.ConversationType targetConversationType;
        String conversationTargetIdId;
        if (StringUtil.isNotEmpty(discussid)) {
            targetConversationType = Conversation.ConversationType.DISCUSSION;
            conversationTargetIdId = discussid;
        } else {//单聊
            targetConversationType = Conversation.ConversationType.PRIVATE;
            conversationTargetIdId =account + "|" + ryudid;
        }




        VoIpMessage message = new VoIpMessage();
        JSONObject extra = new JSONObject();
        try {
            extra.put("pushType", "weaver_voipMsg");
            // receiverids always uses the private-chat id, even when discussid sends the message
            // to a discussion.
            extra.put("receiverids", account + "|" + ryudid);
            extra.put("voip_type", voipType);
            extra.put("voip_duration", oldSecond);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SpannableString spannableString= new SpannableString("");
        if ("1".equals(voipType)) {
            if ("0".equals(oldSecond)) {
                spannableString= new SpannableString(LanguageUtil.getText(context,"Not_connected_click_redial"));
            } else {
                String exit_time = change(Integer.parseInt(oldSecond));
                spannableString= new SpannableString(LanguageUtil.getText(context,"call_time") + exit_time);

            }
        } else if ("2".equals(voipType)) {
            if ("0".equals(oldSecond)) {
                spannableString= new SpannableString((LanguageUtil.getText(context,"Not_connected_click_redial")));
            } else {
                String exit_time = change(Integer.parseInt(oldSecond));
                spannableString= new SpannableString(LanguageUtil.getText(context,"call_time")+ exit_time);

            }
        }
        message.setContent(spannableString.toString());
        message.setExtra(extra.toString());
        RongIM.getInstance().sendMessage(targetConversationType, conversationTargetIdId, message, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                Log.e("sw", "发送小灰条消息失败");
            }

            @Override
            public void onSuccess(Integer integer) {
                Log.e("sw", "发送小灰条消息成功");
            }
        }, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void onSuccess(Message message) {
            }
        });

    }

    /**
     * Delegates with a null discussid, so the message goes to the private chat.
     */
    public static void sendVoiceMessage(Context context, String account, final String voipType, final String  oldSecond) {
         sendVoiceMessage(context,account,voipType,oldSecond,null);
    }

    /**
     * 根据string类型的时间(00:00)，将这段时间距当前时间的差值
     */
    protected static long convertStrTimeToLong(String strTime) {
        long longTime;

        // Converts "MM:SS" or "HH:MM:SS" to milliseconds and subtracts the result from
        // elapsedRealtime, giving a start point on that clock, such as a Chronometer base.
        // Example: "01:30" is 90000 ms. Any other shape counts as 0, so the current
        // elapsedRealtime is returned. A non-numeric part throws NumberFormatException.
        String[] timeArray = strTime.split(":");
        if (timeArray.length == 2) {// 00:00格式
            // 分钟
            longTime = Integer.parseInt(timeArray[0]) * 1000 * 60
                    + Integer.parseInt(timeArray[1]) * 1000;
        } else if (timeArray.length == 3) {// 00:00:00格式
            // 小时
            longTime = Integer.parseInt(timeArray[0]) * 1000 * 60 * 60
                    + Integer.parseInt(timeArray[1]) * 1000 * 60
                    + Integer.parseInt(timeArray[2]) * 1000;
        } else {
            longTime = 0;
        }

        return SystemClock.elapsedRealtime() - longTime;
    }

    /**
     * 将Chronometer中的内容由"00:00"或"00:00:00"格式转化为秒数
     */
    public static String getChronometerSeconds(Chronometer chronometer) {
        int i = 0;
        // The format is chosen by text length. Seven characters means H:MM:SS, so "1:02:05" gives
        // 3725. Five characters means MM:SS, so "01:15" gives 75. Any other length, such as the
        // eight-character "10:00:00", returns "0".
        String chronometerText = chronometer.getText().toString();
        if (chronometerText.length() == 7) {
            String[] result = chronometerText.split(":");
            i = Integer.parseInt(result[0])*3600+Integer.parseInt(result[1])*60+Integer.parseInt(result[2]);
        } else if (chronometerText.length() == 5) {
            String[] result = chronometerText.split(":");
            i = Integer.parseInt(result[0])*60+Integer.parseInt(result[1]);
        }
        return String.valueOf(i);
    }

    /**
     * 将传来的秒数转换为时间字符串
     */
    public static String change(int i) {
        // Hours are shown from 3600 seconds on; e.g. 75 gives "01:15" and 3725 gives hour 1 and
        // remainder 125, i.e. "01:02:05".
        int second = i % 3600;
        int fen = 0;
        int hour = 0;
        String s, f, h;
        s = "";
        h = "";
        f = "";
        // In the hour branch, the remainder below 3600 is split into minutes and seconds only when
        // it reaches 60. For example, 7200 leaves a remainder of 0 and returns "02:00:00". Each
        // field is padded to two digits, and the hour field is dropped whenever it formats as
        // "00".
        if (i >= 3600) {

            hour = i / 3600;

            if (second != 0) {
                if (second >= 60) {
                    fen = second / 60;
                    second = second % 60;
                    if (second == 0) {
                        second = 0;
                    }
                }
            } else {
                second = 0;
            }

        } else {
            fen = i / 60;
            second = i % 60;
        }
        if (fen < 10) {

            f = "0" + fen;
        } else {
            f = "" + fen;
        }
        if (hour < 10) {
            h = "0" + hour;
        } else {
            h = "" + hour;
        }

        if (second < 10) {
            s = "0" + second;

        } else {
            s = "" + second;
        }
        if ("00".equals(h)) {
            return f + ":" + s;
        }
        return h + ":" + f + ":" + s;
    }

    /**
     * 获取系统默认铃声的Uri
     */
    public static Uri getSystemDefultRingtoneUri(Context context) {
        // startAlarm2 falls back to this URI when the bundled call sound cannot be loaded.
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * Single ring player shared by startAlarm, startAlarm2 and stopAlarm. stopAlarm releases it
     * and sets the field to null.
     */
    static MediaPlayer mMediaPlayer;


    public static void startAlarm2(Context mContext) {
        // Loops the bundled call sound, falling back to the default ringtone when create returns
        // null. The inner catch keeps a failing prepare() from skipping start(). Unlike
        // startAlarm, it does not stop an existing player before replacing mMediaPlayer.
        mMediaPlayer = MediaPlayer.create(mContext, R.raw.call);
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(mContext, getSystemDefultRingtoneUri(mContext));
        }
        try {
            mMediaPlayer.setLooping(true);
            try {
                mMediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void startAlarm(final Context context) {
        // stopNotice runs first, so the previous player is released and vibration cancelled before
        // the new player takes its place in mMediaPlayer.
        stopNotice();
        mMediaPlayer = new MediaPlayer();//重新创建
        Uri ring_uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.call);
        try {
            //重置mediaplayer
            mMediaPlayer.reset();
            //设置播放的音频流类型为铃声
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            //设置你要播放的音频的uri
            mMediaPlayer.setDataSource(context, ring_uri);
            mMediaPlayer.setLooping(true);
            //实现mediaplayer的prepared监听
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Playback starts in onPrepared once the asynchronous prepare finishes, so this method
            // returns before the ring is heard; an IOException from setting the source is only
            // printed.
            mMediaPlayer.prepareAsync();

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * The player is stopped if it is playing, and released in any case.
     */
    public static void stopAlarm() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // Release runs whether or not the player was playing, and the field is cleared so that
            // a second call does nothing.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public static void startVibrate(Vibrator vibrator, Context mContext) {
        // Uses the static vibrator, created from the system service on first use. The pattern
        // repeats until stopViberate or stopNotice cancels it.
        if (VoiceUtils.vibrator == null) {
            VoiceUtils.vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        //第一个参数为震动模式：先等待1000毫秒，再震动1400毫秒；第二个参数为0表示从头循环重复
        long[] pattern = {1000, 1400};
        VoiceUtils.vibrator.vibrate(pattern, 0);

    }

    public static void stopViberate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public static void startNotice(Context mContext) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        //正常模式响铃，其余模式振动
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            startAlarm(mContext.getApplicationContext());
        } else {
            startVibrate(vibrator, mContext.getApplicationContext());
        }
    }

    public static void stopNotice() {
        // Both halves check for null first, so calling this with nothing active does nothing.
        stopAlarm();
        stopViberate();
    }




    public static SpeechRecognizer initIflytekVoice(Context context,SpeechRecognizer mIat){
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APP_ID");
        }
        if(mIat==null){
            mIat = SpeechRecognizer.createRecognizer(context, new InitListener() {
                @Override
                public void onInit(int i) { }
            });
        }
        // 清空参数
        mIat.setParameter("subject", null);
        mIat.setParameter("params", null);
        mIat.setParameter("cloud_grammar", null);
        // Dictation settings: domain iat, a sample rate of 16000 and vad_eos 1000.
        mIat.setParameter("domain", "iat");
        mIat.setParameter("sample_rate", "16000");
        mIat.setParameter("vad_eos", "1000");
        // 开启听写结果动态修正
        mIat.setParameter("dwa", "wpgs");
        
        return mIat;
    }

    public static StringBuffer setIflytekRecognizerResult(RecognizerResult results, HashMap<String, String> mIatResults){
        // Merges one streaming dictation result into mIatResults under its sn. It returns every
        // stored piece concatenated in the map's iteration order, and the caller keeps the map
        // between results.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        String pgs = null;
        // 读取json结果中的sn字段
        JSONObject resultJson = null;
        String rg = null;
        try {
            resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
            pgs = resultJson.optString("pgs");
            rg = resultJson.optString("rg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With pgs "rpl", rg names the earlier results that this one replaces; for example, rg
        // "[2,3]" removes keys "2" and "3" before the new text is stored. If the JSON fails to
        // parse, sn stays null and the text is stored under the null key.
        if (pgs != null && pgs.equals("rpl") && rg != null) {
            String substring = rg.replace("[", "").replace("]", "");
            String[] split = substring.split(",");
            int fristString = Integer.parseInt(split[0]);
            int lastString = Integer.parseInt(split[1]);
            for (int i = fristString; i <= lastString; i++) {
                mIatResults.remove(i + "");
            }
        }
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        return resultBuffer;
    }

    /**
     * The ordinals match the msgType numbers used above: invite 1 in the builders, accept 2,
     * didCanceled 3 and refuse 4.
     */
    public enum MsgType{
        FWVoipCallOperateType_default,
        FWVoipCallOperateType_invite,
        FWVoipCallOperateType_accept,
        FWVoipCallOperateType_didCanceled,
        FWVoipCallOperateType_refuse,
        FWVoipCallOperateType_instantMessage,
        FWVoipCallOperateType_channelMessage
    }
}
