/*
 * Builds the action-sheet and alert dialogs used to start calls and meetings and to act on members
 * during a meeting. Each method creates an IosDialog or AlertDialog and picks its items from
 * global configuration flags such as enable_video and block_voip_video. A click then does one of
 * four things: launches a voice or video activity through VoiceUtils, dials a phone number, posts
 * a Message to the caller's Handler, or sends a meeting broadcast through MeetingHelper. Dialing
 * checks the local database first and falls back to getUserPhoneDataFromServer, which fetches the
 * number asynchronously and dials it in its callback. The only shared state written here is
 * MeetingHelper.isCameraClose; the rest is read from the application configuration.
 */
package com.zalmevel.platform.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.MeetingMember;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.voice.MeetingHelper;
import com.talrilia.voice.VideoCallback;
import com.talrilia.voice.VoiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/*
        弹窗工具类
 */
public class PopupWindowUtils {

    //显示语音弹窗
    public static void createVoicePop(final Activity context, final String targetId, final String sessionid, final int sound_meetturn, final String targetIdUrl) {
        // Feature gate: when video is disabled in the configuration, only a toast is shown and no
        // dialog is built, so neither voice nor video can be started from here.
        if (!WeaverApplication.application.configInfo.enable_video) {
            ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "not_use"));
            return;
        }

        IosDialog iosDialog = new IosDialog(context);
        // The title shows targetId exactly as passed, so callers must supply a displayable value
        // rather than a raw key.
        iosDialog.setTitle(LanguageUtil.getText(context, "call") + " " + targetId);
        List<SheetItem> list = new ArrayList<>();
        // The last SheetItem argument is the number the click switch below matches on: 1 for
        // voice, 2 for video.
        SheetItem voice = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(context, "voice_call"), "#000000", 1);
        SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(context, "video_call"), "#000000", 2);
        list.add(voice);
        // Voice is always offered once past the gate; video is added only while block_voip_video
        // is false.
        if (!WeaverApplication.config.block_voip_video)
            list.add(video);
        // The switch cases match the numbers given to the SheetItems, not their order in the list,
        // so a new item needs its own distinct number and a matching case.
        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                //点击语音聊天
                //进行启动聊天界面的处理
                switch (position) {
                    case 1:
                        // sound_meetturn is turned into a string by appending "". Both trailing
                        // flags are false for these one-to-one calls, whereas the meeting launches
                        // further down pass true as the last flag.
                        VoiceUtils.sendVoiceActivity(context, targetId, sessionid,
                                sound_meetturn + "", targetIdUrl,
                                false, false);
                        break;
                    //点击视频聊天
                    case 2:
                        VoiceUtils.sendVideoActivity(context, targetId, sessionid,
                                sound_meetturn + "", targetIdUrl,
                                false, false);
                        break;
                }
            }
        });
        iosDialog.show();
    }

    //长语音通话弹窗
    public static void createCallPopwinds(final Activity roomActivity, String targetId,
                                          final String targetId2, final String sessionid, final String targetIdUrl, String real_targetId) {

        // targetId is only parsed for its user id below; the dialog title and the launched calls
        // use targetId2 instead.
        IosDialog iosDialog = new IosDialog(roomActivity);

        iosDialog.setTitle(LanguageUtil.getText(roomActivity, "call") + " " + targetId2);

        List<SheetItem> list = new ArrayList<>();
        SheetItem voice = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(roomActivity, "voice_call"), "#000000", 1);
        SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(roomActivity, "video_call"), "#000000", 2);
        SheetItem phone = new SheetItem(R.drawable.tel_call_icon, LanguageUtil.getText(roomActivity, "normal_call"), "#000000", 3);

        // With video disabled, the sheet holds only the phone item. Otherwise the order is phone,
        // voice, then video unless it is blocked, and the switch still routes by item number.
        if (!WeaverApplication.application.configInfo.enable_video) {
            phone = new SheetItem(R.drawable.tel_call_icon, LanguageUtil.getText(roomActivity, "call_phone"), "#000000", 3);//如果没有网络电话 更换normal为call_phone
            list.add(phone);
        } else {
            list.add(phone);
            list.add(voice);
            if (!WeaverApplication.config.block_voip_video)
                list.add(video);
        }
        // Precondition: targetId must contain "|", and the text before the first "|" is taken as
        // the user id. For example, "1234|abc" yields "1234".
        String uid = targetId.substring(0, targetId.indexOf("|"));
        int parseInt = 0;
        // If the prefix is not an integer, a toast appears at once but the dialog still opens with
        // uid_int left at 0. Voice and video calls then carry "0" as their id.
        try {
            parseInt = Integer.parseInt(uid);
        } catch (NumberFormatException e) {
            Toast.makeText(roomActivity, LanguageUtil.getText(roomActivity, "request_failed"), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // The parsed value is copied into a final local so that the anonymous click listener can
        // capture it.
        final int uid_int = parseInt;
        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                //点击语音聊天
                //进行启动聊天界面的处理
                switch (position) {
                    case 1:
                        // Voice and video calls here pass uid_int as a string, plus real_targetId
                        // as an extra argument that createVoicePop does not have.
                        VoiceUtils.sendVoiceActivity(roomActivity, targetId2, sessionid,
                                uid_int + "", targetIdUrl, false, false, real_targetId);
                        break;
                    //点击视频聊天
                    case 2:
                        VoiceUtils.sendVideoActivity(roomActivity, targetId2, sessionid,
                                uid_int + "", targetIdUrl, false, false, real_targetId);
                        break;
                    //点击普通通话
                    case 3:
                        // This runs before either dialing path, the local lookup and the server
                        // fallback alike.
                        PatternLockUtils.setThirdChangeSymb();
                        // The uid is re-cut from targetId instead of reusing uid_int, so the phone
                        // lookup keeps the raw prefix. For example, "007|x" queries "007", while
                        // uid_int would be 7.
                        int indexOf = targetId.indexOf("|");
                        String uid = targetId.substring(0, indexOf);
                        Map<String, String> tele = SQLTransaction.getInstance().queryTelephoneById(uid);
                        // A local number is used only when the map is non-null and non-empty and
                        // its "telephone" entry is not empty; every other case falls through to
                        // the server request.
                        if (tele != null && tele.size() > 0 && StringUtil.isNotEmpty(tele.get("telephone"))) {
                            ActivityUtil.callTel(roomActivity, tele.get("telephone"), LanguageUtil.getText(roomActivity, "no_cellphone"));
                        } else {
                            getUserPhoneDataFromServer(roomActivity, uid);
                        }

                        break;
                }
            }
        });
        iosDialog.show();
    }

    //当在本地数据库中找不到该用户的手机号码时，从网上重新搜索手机号码
    public static void getUserPhoneDataFromServer(final Context context, final String targetId) {
        // Runs the Callable off the main thread while showing the "loading" text. Its returned
        // string goes to the first callback, which dials, and any thrown exception goes to the
        // second, which shows a toast.
        EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "loading"), new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        //拼接getuser_url
                        String getuser_url = RongContext.getInstance().getCurrentServiceUrl() + "/api/baseuser/get?id=" + targetId;
                        JSONObject getuser_url_result = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJson(getuser_url);
                        String user_code = ActivityUtil.getDataFromJson(getuser_url_result, "errcode");
                        // Only an errcode of exactly "0" leads to the user list being read; any
                        // other code ends in a null result.
                        if ("0".equals(user_code)) {
                            JSONArray user_list_array = ActivityUtil.getArrDataFromJson(getuser_url_result, "userlist");
                            // main_tenant_id decides which userlist entry supplies the phone. The
                            // first entry whose tenant_id matches it ignoring case wins: with main
                            // "T1" and entries "t2" then "T1", the second entry's mobile is
                            // returned.
                            String maintentid = ActivityUtil.getDataFromJson(getuser_url_result, "main_tenant_id");
                            for (int i = 0; i < user_list_array.length(); i++) {
                                JSONObject jsonObject = (JSONObject) user_list_array.get(i);
                                if (maintentid.equalsIgnoreCase(ActivityUtil.getDataFromJson(jsonObject, "tenant_id"))) {
                                    return ActivityUtil.getDataFromJson(jsonObject, "mobile");
                                }
                            }
                        }
                        // Null is returned when errcode is not "0" or no tenant matches, and the
                        // success callback still receives that null.
                        return null;
                    }
                }, new Callback<String>() {
                    @Override
                    public void onCallback(String phone) {
                        // The result, possibly null, goes straight to callTel together with the
                        // "no_cellphone" text, the same pair the local-database path passes.
                        ActivityUtil.callTel(context, phone, LanguageUtil.getText(context, "no_cellphone"));
                    }
                }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {
                // A failed request or JSON read ends here, shows only the "no_cellphone" toast and
                // dials nothing.
                Toast.makeText(context, LanguageUtil.getText(context, "no_cellphone"), Toast.LENGTH_SHORT).show();
            }
        }, false, true);
    }

    //语音会议中点击
    public static void itemClickInVoiceMeeting(String title, String transform, final Activity voiceActivity, final MeetingMember member, final Handler mHandler) {
        // When the tapped member is the current user, the sheet has a single item labelled with
        // transform.
        if (member.getuserId().equals(VoiceUtils.getMyUserId())) { //点击自己的话进行 静音操作
            IosDialog iosDialog = new IosDialog(voiceActivity);
            List<SheetItem> list = new ArrayList<>();
            // transform supplies the item text, so the caller decides whether it reads as mute or
            // unmute.
            SheetItem jing_item = new SheetItem(transform, "#000000", 1);
            list.add(jing_item);
            iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                @Override
                public void onClickItem(int position) {
                    switch (position) {
                        //取消静音，或者静音
                        case 1:
                            //发送消息
                            Message v_message1 = Message.obtain();
                            // Sends 1001 with the member as obj without touching isMute, whereas
                            // the branch for other members flips isMute before sending the same
                            // code.
                            v_message1.what = 1001;
                            v_message1.obj = member;
                            mHandler.sendMessage(v_message1);
                            //这里发送改变状态的指令修改

                            break;
                    }
                }
            });
            iosDialog.show();
        } else {
            // Members of type 0 or 5 get mute, transfer-host and remove; types 2, 3 and 4 get
            // redial and remove. Any other type gets no dialog at all.
            if (member.gettype() == 0 || 5 == member.gettype()) {
                IosDialog iosDialog = new IosDialog(voiceActivity);
                List<SheetItem> list = new ArrayList<>();
                SheetItem jing_item = new SheetItem(transform, "#000000", 1);
                SheetItem tran_host = new SheetItem(LanguageUtil.getText(voiceActivity, "Transfer_Host"), "#0094FF", 2);
                SheetItem remove = new SheetItem(LanguageUtil.getText(voiceActivity, "remove"), "#ffff0000", 3);
                list.add(jing_item);
                list.add(tran_host);
                list.add(remove);
                iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                    @Override
                    public void onClickItem(int position) {
                        switch (position) {
                            //取消静音，或者静音
                            case 1:
                                // The flag is flipped before the message is posted, so the Handler
                                // receives the member already carrying the new mute state.
                                member.setisMute(!member.isMute);
                                //发送消息
                                Message v_message1 = Message.obtain();
                                v_message1.what = 1001;
                                v_message1.obj = member;
                                mHandler.sendMessage(v_message1);
                                //这里发送改变状态的指令修改
                                break;
                            //转主持人
                            case 2:
                                Message v_message2 = Message.obtain();
                                // In the voice meeting, 1002 carries the transfer-host choice.
                                v_message2.what = 1002;
                                v_message2.obj = member;
                                mHandler.sendMessage(v_message2);
                                break;
                            //移除该用户
                            case 3:
                                Message v_message3 = Message.obtain();
                                // In the voice meeting, 1003 means remove; the video meeting
                                // reuses 1003 for full-screen viewing, so the codes are not shared
                                // between the two Handlers.
                                v_message3.what = 1003;
                                v_message3.obj = member;
                                mHandler.sendMessage(v_message3);
                                break;
                        }
                    }
                });
                iosDialog.show();
            } else if (2 == member.gettype() || 4 == member.gettype() || 3 == member.gettype()) {
                IosDialog iosDialog = new IosDialog(voiceActivity);
                List<SheetItem> list = new ArrayList<>();
                SheetItem recall = new SheetItem(LanguageUtil.getText(voiceActivity, "re_call"), "#000000", 1);
                SheetItem remove = new SheetItem(LanguageUtil.getText(voiceActivity, "remove"), "#ffff0000", 2);
                list.add(recall);
                list.add(remove);
                iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                    @Override
                    public void onClickItem(int position) {
                        switch (position) {
                            //重新拨号
                            case 1:
                                Message v_message1 = Message.obtain();
                                // 1004 carries the redial choice for members of type 2, 3 or 4.
                                v_message1.what = 1004;
                                v_message1.obj = member;
                                mHandler.sendMessage(v_message1);
                                break;
                            //移除
                            case 2:
                                Message v_message3 = Message.obtain();
                                // Removal from the redial sheet uses the same 1003 as removal from
                                // the full sheet, so the Handler sees one code for both.
                                v_message3.what = 1003;
                                v_message3.obj = member;
                                mHandler.sendMessage(v_message3);
                                break;
                        }
                    }
                });
                iosDialog.show();
            }
        }
    }

    //视频会议中点击
    public static void itemClickInVideoMeeting(String transform, final Activity videoActivity, final MeetingMember member, final Handler mHandler) {
        // Same self-check as the voice meeting: the current user gets only the mute item.
        if (member.getuserId().equals(VoiceUtils.getMyUserId())) { //点击自己的话进行 静音操作
            IosDialog iosDialog = new IosDialog(videoActivity);
            List<SheetItem> list = new ArrayList<>();
            SheetItem jing_item = new SheetItem(transform, "#000000", 1);
            list.add(jing_item);
            iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                @Override
                public void onClickItem(int position) {
                    switch (position) {
                        //取消静音，或者静音
                        case 1:
                            //发送消息
                            Message v_message1 = Message.obtain();
                            // As in the voice meeting, own mute sends 1001 without flipping isMute
                            // here.
                            v_message1.what = 1001;
                            v_message1.obj = member;
                            mHandler.sendMessage(v_message1);
                            //这里发送改变状态的指令修改
                            break;
                    }
                }
            });
            iosDialog.show();
        } else {
            // Same type split as the voice meeting: 0 or 5 get the full sheet, 2, 3 or 4 get
            // redial and remove, and other types get nothing.
            if (member.gettype() == 0 || 5 == member.gettype()) {
                IosDialog iosDialog = new IosDialog(videoActivity);
                List<SheetItem> list = new ArrayList<>();
                SheetItem jing_item = new SheetItem(transform, "#000000", 1);
                // The full sheet has five items in this order: mute, view, view full-screen,
                // transfer host and remove, numbered 1 to 5.
                SheetItem chakan_item = new SheetItem(LanguageUtil.getText(videoActivity, "kan_ta"), "#0094FF", 2);
                SheetItem all_look_be = new SheetItem(LanguageUtil.getText(videoActivity, "Look_at_him_in_full"), "#0094FF", 3);
                SheetItem tran_host = new SheetItem(LanguageUtil.getText(videoActivity, "Transfer_Host"), "#0094FF", 4);
                SheetItem remove = new SheetItem(LanguageUtil.getText(videoActivity, "remove"), "#ffff0000", 5);
                list.add(jing_item);
                list.add(chakan_item);
                list.add(all_look_be);
                list.add(tran_host);
                list.add(remove);
                iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                    @Override
                    public void onClickItem(int position) {
                        switch (position) {
                            //取消静音，或者静音
                            case 1:
                                // The mute state is flipped before posting, matching the voice
                                // meeting's behaviour for other members.
                                member.setisMute(!member.isMute);
                                //发送消息
                                Message v_message1 = Message.obtain();
                                v_message1.what = 1001;
                                v_message1.obj = member;
                                mHandler.sendMessage(v_message1);
                                //这里发送改变状态的指令修改
                                break;
                            //查看它的视频
                            case 2:
                                Message v_message2 = Message.obtain();
                                // In the video meeting, 1002 is sent for the view item, whereas
                                // the voice meeting uses 1002 for transfer host.
                                v_message2.what = 1002;
                                v_message2.obj = member;
                                mHandler.sendMessage(v_message2);
                                break;
                            //全屏看他
                            case 3:
                                Message v_message4 = Message.obtain();
                                // Here 1003 is the full-screen view, not removal.
                                v_message4.what = 1003;
                                v_message4.obj = member;
                                mHandler.sendMessage(v_message4);
                                break;
                            //转主持人
                            case 4:
                                // Transfer host bypasses the Handler and broadcasts "transferMe"
                                // with the member's user id directly.
                                MeetingHelper.getInstance().sendBroadCastMsg(videoActivity, "transferMe", member.getuserId(), 0);
                                break;
                            //移除该用户
                            case 5:
                                Message v_message3 = Message.obtain();
                                // Removal in the video meeting is 1005, so a Handler written for
                                // the voice meeting's 1003 would not match it.
                                v_message3.what = 1005;
                                v_message3.obj = member;
                                mHandler.sendMessage(v_message3);
                                break;
                        }
                    }
                });
                iosDialog.show();
            } else if (2 == member.gettype() || 4 == member.gettype() || 3 == member.gettype()) {
                IosDialog iosDialog = new IosDialog(videoActivity);
                List<SheetItem> list = new ArrayList<>();
                SheetItem recall = new SheetItem(LanguageUtil.getText(videoActivity, "re_call"), "#000000", 1);
                SheetItem remove = new SheetItem(LanguageUtil.getText(videoActivity, "remove"), "#ffff0000", 2);
                list.add(recall);
                list.add(remove);
                iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                    @Override
                    public void onClickItem(int position) {
                        switch (position) {
                            //重新拨号
                            case 1:
                                Message v_message1 = Message.obtain();
                                // 1004 carries redial, the same as in the voice meeting.
                                v_message1.what = 1004;
                                v_message1.obj = member;
                                mHandler.sendMessage(v_message1);
                                break;
                            //移除
                            case 2:
                                Message v_message3 = Message.obtain();
                                // The redial sheet's remove also sends 1005, consistent with the
                                // full sheet in this method.
                                v_message3.what = 1005;
                                v_message3.obj = member;
                                mHandler.sendMessage(v_message3);
                                break;
                        }
                    }
                });
                iosDialog.show();
            }
        }
    }

    //通讯录发起会议弹窗
    public static void itemClickInSystemphoneForPerosinCard(final Activity activity, int Singleorder, final String targetid, final List<String> memberlist, boolean enableVideo) {
        // Whether voice and video are offered comes from the enableVideo argument;
        // itemClickInSystemphone reads the configuration flag instead.
        IosDialog iosDialog = new IosDialog(activity);
        List<SheetItem> list = new ArrayList<>();
        final SheetItem tel = new SheetItem(R.drawable.tel_call_icon, LanguageUtil.getText(activity, "normal_call"), "#000000", 1);
        final SheetItem yuyin = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity, "voice_call"), "#000000", 2);
        final SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity, "video_call"), "#000000", 3);
        final SheetItem voice_meeting = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity, "audio_conference1"), "#000000", 4);
        final SheetItem video_meeting = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity, "video_conference1"), "#000000", 5);
        // A Singleorder of 1 builds the one-to-one sheet. Any other value builds the meeting
        // sheet, listing video meeting first and then voice meeting, the reverse of
        // itemClickInSystemphone.
        if (Singleorder == 1) {
            // The title resolves the target's display name through VoiceUtils.getUserName rather
            // than showing the raw id.
            iosDialog.setTitle(LanguageUtil.getText(activity, "call") + " " + VoiceUtils.getUserName(targetid, activity));
            list.add(tel);
            if (enableVideo) {
                list.add(yuyin);
                if (!WeaverApplication.config.block_voip_video)
                    list.add(video);
            }
        } else {
            iosDialog.setTitle(LanguageUtil.getText(activity, "sponsor_conference1"));
            if (!WeaverApplication.config.block_voip_video)
                list.add(video_meeting);
            list.add(voice_meeting);
        }

        // One UUID is made per dialog before any click, so every option in this sheet shares it
        // and each new dialog gets a fresh one.
        final String voice_session_id = StringUtil.getUUID();
        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                switch (position) {
                    //电话聊天
                    case 1:
                        // This phone path skips the PatternLockUtils call that the other two phone
                        // paths make before looking up the number.
                        Map<String, String> tele = SQLTransaction.getInstance().queryTelephoneById(targetid);
                        if (tele != null && tele.size() > 0 && StringUtil.isNotEmpty(tele.get("telephone"))) {
                            ActivityUtil.callTel(activity, tele.get("telephone"), LanguageUtil.getText(activity, "no_cellphone"));
                        } else {
                            getUserPhoneDataFromServer(activity, targetid);
                        }

                        break;
                    //点击voice
                    case 2:
                        // targetid is passed as the id argument, while the name and avatar URL are
                        // looked up from it.
                        VoiceUtils.sendVoiceActivity(activity, VoiceUtils.getUserName(targetid, activity), voice_session_id, targetid, VoiceUtils.getImageUrl(targetid), false, false);
                        break;
                    //点击视频聊天
                    case 3:
                        VoiceUtils.sendVideoActivity(activity, VoiceUtils.getUserName(targetid, activity), voice_session_id, targetid, VoiceUtils.getImageUrl(targetid), false, false);
                        break;
                    //点击开启语音会议
                    case 4:
                        // Meetings first ask for permissions. On success the activity opens with
                        // its last flag true; on failure a fixed-text toast appears that does not
                        // go through LanguageUtil.
                        VoiceUtils.getPermission("VOICEMEETING", activity, new VideoCallback() {
                            @Override
                            public void onFail(Object s) {
                                Toast.makeText(activity, "请允许相关权限后使用音视频功能", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Object result) {
                                VoiceUtils.sendVoiceActivity(activity, VoiceUtils.getUserName(targetid, activity), voice_session_id, targetid, VoiceUtils.getImageUrl(targetid), false, true);
                                // The invitation follows the activity launch and carries the same
                                // session id, so the invited members and the starter share one
                                // session.
                                MeetingHelper.inviteNewMeeting(voice_session_id, memberlist, "VOICEMEETING");
                            }
                        });
                        break;
                    //点击开启视频会议
                    case 5:
                        VoiceUtils.getPermission("VIDEOMEETING", activity, new VideoCallback() {
                            @Override
                            public void onFail(Object s) {
                                Toast.makeText(activity, "请允许相关权限后使用音视频功能", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // Mirrors the voice meeting, but launches the video activity and
                                // invites with "VIDEOMEETING".
                                VoiceUtils.sendVideoActivity(activity, VoiceUtils.getUserName(targetid, activity), voice_session_id, targetid, VoiceUtils.getImageUrl(targetid), false, true);
                                MeetingHelper.inviteNewMeeting(voice_session_id, memberlist, "VIDEOMEETING");
                            }
                        });
                        break;
                }
            }
        });

        iosDialog.show();
    }

    //通讯录瞬时弹窗
    public static void itemClickInSystemphone(final Activity activity, int Singleorder, final String targetid, final List<String> memberlist) {
        IosDialog iosDialog = new IosDialog(activity);
        List<SheetItem> list = new ArrayList<>();
        final SheetItem tel = new SheetItem(R.drawable.tel_call_icon, LanguageUtil.getText(activity, "normal_call"), "#000000", 1);
        final SheetItem yuyin = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity, "voice_call"), "#000000", 2);
        final SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity, "video_call"), "#000000", 3);
        final SheetItem voice_meeting = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity, "audio_conference1"), "#000000", 4);
        final SheetItem video_meeting = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity, "video_conference1"), "#000000", 5);
        // Unlike itemClickInSystemphoneForPerosinCard, the one-to-one branch here sets no title.
        if (Singleorder == 1) {
            list.add(tel);
            //不能给自己发起网络通话
            if(WeaverApplication.application.configInfo.enable_video){
                // The id is compared with the logged-in user's contacts id ignoring case; voice
                // and video are omitted on a match, leaving only the phone item.
                if(!targetid.equalsIgnoreCase(WeaverApplication.config.contacts.userId)){
                    list.add(yuyin);
                    if (!WeaverApplication.config.block_voip_video) {
                        list.add(video);
                    }
                }
            }
        } else {
            // The meeting sheet lists voice meeting first and video meeting second, with video
            // dropped when blocked.
            iosDialog.setTitle(LanguageUtil.getText(activity, "sponsor_conference1"));
            list.add(voice_meeting);
            if (!WeaverApplication.config.block_voip_video)
                list.add(video_meeting);
        }

        // One UUID per dialog, shared by every option, as in the person-card variant.
        final String voice_session_id = StringUtil.getUUID();
        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                switch (position) {
                    //电话聊天
                    case 1:
                        // This call comes before the lookup, as in createCallPopwinds.
                        PatternLockUtils.setThirdChangeSymb();
                        // targetid is used directly as the lookup key, with no "|" parsing.
                        Map<String, String> tele = SQLTransaction.getInstance().queryTelephoneById(targetid);
                        if (tele != null && tele.size() > 0 && StringUtil.isNotEmpty(tele.get("telephone"))) {
                            ActivityUtil.callTel(activity, tele.get("telephone"), LanguageUtil.getText(activity, "no_cellphone"));
                        } else {
                            getUserPhoneDataFromServer(activity, targetid);
                        }
                        break;
                    //点击voice
                    case 2:
                        VoiceUtils.sendVoiceActivity(activity, VoiceUtils.getUserName(targetid, activity), voice_session_id, targetid, VoiceUtils.getImageUrl(targetid), false, false);
                        break;
                    //点击视频聊天
                    case 3:
                        VoiceUtils.sendVideoActivity(activity, VoiceUtils.getUserName(targetid, activity), voice_session_id, targetid, VoiceUtils.getImageUrl(targetid), false, false);
                        break;
                    //点击开启语音会议
                    case 4:
                        VoiceUtils.getPermission("VOICEMEETING", activity, new VideoCallback() {
                            @Override
                            public void onFail(Object s) {
                                Toast.makeText(activity, "请允许相关权限后使用音视频功能", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // On granted permission the voice activity opens with its meeting
                                // flag set, then the member list is invited into the same session.
                                VoiceUtils.sendVoiceActivity(activity, VoiceUtils.getUserName(targetid, activity), voice_session_id, targetid, VoiceUtils.getImageUrl(targetid), false, true);
                                MeetingHelper.inviteNewMeeting(voice_session_id, memberlist, "VOICEMEETING");
                            }
                        });
                        break;
                    //点击开启视频会议
                    case 5:
                        VoiceUtils.getPermission("VIDEOMEETING", activity, new VideoCallback() {
                            @Override
                            public void onFail(Object s) {
                                Toast.makeText(activity, "请允许相关权限后使用音视频功能", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // The video counterpart follows the same order: launch first, then
                                // invite with "VIDEOMEETING".
                                VoiceUtils.sendVideoActivity(activity, VoiceUtils.getUserName(targetid, activity), voice_session_id, targetid, VoiceUtils.getImageUrl(targetid), false, true);
                                MeetingHelper.inviteNewMeeting(voice_session_id, memberlist, "VIDEOMEETING");
                            }
                        });
                        break;
                }
            }
        });

        iosDialog.show();
    }

    //发起语音/视频会议 弹窗
    public static void createMeetingPop(final Activity context) {
        IosDialog iosDialog = new IosDialog(context);
        // The title is always the conference text; audio is always offered and video only while
        // block_voip_video is false.
        iosDialog.setTitle(LanguageUtil.getText(context, "sponsor_conference1"));

        List<SheetItem> list = new ArrayList<>();
        SheetItem audio = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(context, "audio_conference1"), "#000000", 1);
        SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(context, "video_conference1"), "#000000", 2);
        list.add(audio);
        if (!WeaverApplication.config.block_voip_video)
            list.add(video);

        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                switch (position) {
                    case 1:
                        // The member chooser is capped at video_count_limit minus one, so a limit
                        // of 9 allows 8 picks. 1003 marks audio and 1004 marks video for whoever
                        // receives the chooser's result.
                        MeetingHelper.chooseMember(context, WeaverApplication.config.video_count_limit - 1, 1003);
                        break;
                    case 2:
                        MeetingHelper.chooseMember(context, WeaverApplication.config.video_count_limit - 1, 1004);
                        break;
                }
            }
        });
        iosDialog.show();
    }

    //会话中发起会议选择弹窗
    public static void createMeetingPopInConversation(final Activity context, final String targetid) {
        IosDialog iosDialog = new IosDialog(context);
        iosDialog.setTitle(LanguageUtil.getText(context, "sponsor_conference1"));

        List<SheetItem> list = new ArrayList<>();
        SheetItem audio = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(context, "audio_conference1"), "#000000", 1);
        SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(context, "video_conference1"), "#000000", 2);
        list.add(audio);
        if (!WeaverApplication.config.block_voip_video)
            list.add(video);

        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                switch (position) {
                    case 1:
                        // The mode goes in as a string, "1" for audio and "2" for video. The limit
                        // expression evaluates left to right: the subtraction happens first and
                        // then the "" turns it into text, so a limit of 9 gives "8", not "91".
                        MessageUtils.openCurrentDiscussionSelectMember(context, targetid, "1", WeaverApplication.config.video_count_limit - 1 + "");
                        break;
                    case 2:
                        MessageUtils.openCurrentDiscussionSelectMember(context, targetid, "2", WeaverApplication.config.video_count_limit - 1 + "");
                        break;
                }
            }
        });
        iosDialog.show();
    }

    //挂断主持人弹窗提醒
    public static void createCloseDialog(final Context context, String s, Handler handler) {

        // The dialog is not cancelable, so it closes only through one of its buttons.
        final AlertDialog dialog = new AlertDialog(context).builder();
        dialog.setTitle(s);
        dialog.setCancelable(false);
        dialog.setPositiveButton(LanguageUtil.getText(context, "sure"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm broadcasts "meetingEnd" with the current user's id before dismissing;
                // cancel only dismisses and sends nothing.
                MeetingHelper.getInstance().sendBroadCastMsg(context, "meetingEnd", VoiceUtils.getMyUserId(), 0);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(LanguageUtil.getText(context, "cancle"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //请求打开视频弹窗提醒
    public static void openVideoViewDialog(final Context context, String s, Handler handler) {

        // Same non-cancelable pattern, with accept and decline buttons.
        final AlertDialog dialog = new AlertDialog(context).builder();
        dialog.setTitle(s);
        dialog.setCancelable(false);
        dialog.setPositiveButton(LanguageUtil.getText(context, "accept"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static camera flag is cleared first, so it already reads false when the
                // "unCloseAllAfter" broadcast, sent with an empty id, goes out. Declining leaves
                // the flag unchanged.
                MeetingHelper.isCameraClose = false;
                MeetingHelper.getInstance().sendBroadCastMsg(context, "unCloseAllAfter", "", 0);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(LanguageUtil.getText(context, "not_accept"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //视频会议提示弹窗
    public static void tipVideoViewDialog(final Context context, String s, Handler handler) {

        // A single-button notice: the "know" button only dismisses it, with no broadcast or
        // Handler message.
        final AlertDialog dialog = new AlertDialog(context).builder();
        dialog.setTitle(s);
        dialog.setCancelable(false);
        dialog.setPositiveButton(LanguageUtil.getText(context, "know"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
