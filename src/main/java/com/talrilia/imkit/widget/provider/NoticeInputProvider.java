/*
 * Adds a notice entry to the conversation's extension panel and turns the text a user writes into
 * a notice message. A click loads the discussion behind the current conversation and opens
 * NoticeEditPopWinActivity only for its creator or an admin. When that activity returns an
 * "inputStr" extra, setNoticeMessage first posts the group id, text and sender id to the server
 * through XmppClient. Only when the server reports success is a NoticeMessage sent into the
 * conversation, with the server's id stored as "notice_id" in its extra. Later callbacks use the
 * Activity captured in obtainPluginDrawable, so that method must run before any click.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.NoticeEditPopWinActivity;
import com.talrilia.message.NoticeMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class NoticeInputProvider extends InputProvider.ExtendProvider {

    /**
     * Request code shared by startActivityForResult and onActivityResult; results with any other
     * code are ignored.
     */
    private static final int NoticeEditPopWin = 123;
    /**
     * Set only in obtainPluginDrawable and used by the toasts, the intent and the string lookups
     * below; it stays null until the panel has asked for the icon.
     */
    private Activity context;
    public NoticeInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        // The cast throws ClassCastException if the panel is not hosted by an Activity.
        this.context = (Activity) context;
        return "" + R.drawable.rc_ic_notice;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context,"notice");
    }

    @Override
    public void onPluginClick(View view) {
        final Conversation currentConversation = getCurrentConversation();
        RongIM.getInstance().getDiscussion(currentConversation.getTargetId(), new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                // Permission rule: the creator or any user in the discussion's admin list may
                // publish; everyone else gets a toast and no editor.
                if (MessageUtils.isCurrentUser(discussion.getCreatorId()) || MessageUtils.isManagerUser(discussion.getAdmins())) {
                    Intent intent = new Intent(context, NoticeEditPopWinActivity.class);
                    startActivityForResult(intent, NoticeEditPopWin);
                }else {
                    ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(context,"no_pression_send_notice"));
                }
            }
            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });

    }

    private void setNoticeMessage(final String inputStr){
        try {
            JSONObject json = new JSONObject();
            String groupId = getCurrentConversation().getTargetId();
            json.put("groupId", groupId);
            json.put("content", inputStr);

            SharedPreferences sharedPreference = RongContext.getInstance().sharedPreferences;
            // The sender id is the stored user id with the "|" plus device-id suffix removed, e.g.
            // "u7|d3" with ryudid "d3" gives "u7".
            String sendId = sharedPreference.getString("current_msg_userId", "").replace("|" + sharedPreference.getString("ryudid", ""), "");
            json.put("sendId",sendId);
            // The server call comes first; the chat message is sent only from onScuccess, so a
            // server failure leaves the conversation unchanged.
            XmppClient.getInstance().setNoticeToServer(json,new OnMessageSendStatueCallBack() {
                @Override
                public void onScuccess(String messageuuid, Object status) {
                    NoticeMessage noticeMessage = new NoticeMessage();
                    noticeMessage.setContent(inputStr);
                    try {
                        // If status is not a JSONObject or cannot be read, the exception is caught
                        // and the notice is still sent, just without the "notice_id" extra.
                        JSONObject broadCastStatus = (JSONObject) status;
                        String msg_id = MessageUtils.getDataFromJson(broadCastStatus,"success");
                        JSONObject extraJson = new JSONObject();
                        extraJson.put("notice_id", msg_id);
                        noticeMessage.setExtra(extraJson.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // A failed send shows a toast; a successful send needs no feedback.
                    RongIM.getInstance().sendMessage(getCurrentConversation().getConversationType(),getCurrentConversation().getTargetId(),noticeMessage,context.getString(R.string.notice),null,new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                            Toast.makeText(context, LanguageUtil.getText(context,"Send_failed"), Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onSuccess(Integer integer) {
                        }
                    }, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                        }
                        @Override
                        public void onSuccess(io.rong.imlib.model.Message message) {
                        }
                    });
                }

                @Override
                public void onFailed(String messageId, Object status) {
                    Toast.makeText(context, LanguageUtil.getText(context,"Send_failed"), Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, LanguageUtil.getText(context,"Send_failed"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent is ignored and resultCode is not checked, so any returned data counts as
        // confirmed text, even an absent "inputStr".
        if(requestCode == NoticeEditPopWin && data !=null){
            String inputStr = data.getStringExtra("inputStr");
            setNoticeMessage(inputStr);
        }
    }
}
