/*
 * Follows the same checks as the unite_type 1 resend: it stores the selection in RongContext, sets
 * Constants.unite_count to 50 when it is 0 or above 50, and rejects an oversized selection or
 * images while chat photos are disabled. It then opens ResendListActivity with unite_type 2, the
 * encrypted target id and the type read from the hosting ConversationActivity. Multi-select is
 * reset 1000 ms after the launch.
 */
package com.talrilia.imkit.action;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.fragment.MessageListFragment;
import com.talrilia.imkit.widget.adapter.IClickActions;
import com.talrilia.message.ImageMessage;

import io.rong.imlib.model.Message;

import java.util.List;

import weaver.fw.com.ConversationActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class UniteResendClickAction implements IClickActions {
    /**
     * Set by obtainPluginTitle and read by onClick for the limit toast, so the title must be
     * fetched before a click.
     */
    private Context context;
    @Override
    public CharSequence obtainPluginTitle(Context context) {
        this.context=context;
        return LanguageUtil.getText(context,"unite_send");
    }

    @Override
    public String obtainDrawable(Context context) {
        return ""+ R.drawable.options_unite_resend;
    }

    @Override
    public void onClick(Fragment fragment) {
        final MessageListFragment listFragment = (MessageListFragment)fragment;
        List<Message> messages = listFragment.getAdapter().getCheckedMessage();
        if(messages == null || messages.size() <= 0){
            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(fragment.getActivity(),"please_select_an_entry"));
            return;
        }
        // Stored before the checks, so a rejected selection still stays in RongContext.
        RongContext.getInstance().setCheckedMessages(messages);
        // This limit is the same static the unite_type 1 action writes, so a value set by either
        // action applies to both; 0 or 80 becomes 50.
        if(com.zalmevel.platform.util.Constants.unite_count==0||com.zalmevel.platform.util.Constants.unite_count>50){
            com.zalmevel.platform.util.Constants.unite_count =50;
        }
        if(messages!=null&&messages.size()>com.zalmevel.platform.util.Constants.unite_count){
            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(context,"out_of_send_limit")+" "+com.zalmevel.platform.util.Constants.unite_count+" ！");
            return;
        }
        // Checked only while chat photos are disabled, and any image message rejects the whole
        // selection.
        if(RongContext.getInstance()!=null&&!RongContext.getInstance().isChatPhoto()){
            boolean flag = false;
            for(Message message : messages){
                if(message.getContent() instanceof ImageMessage){
                    if(RongContext.getInstance().isChatPhoto() == false){
                        flag = true;
                    }
                }
            }
            if(flag){
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(WeaverApplication.application,"no_image_pression"));
                return;
            }
        }

        // The host activity must be a ConversationActivity; any other activity throws
        // ClassCastException.
        ConversationActivity conversationActivity = (ConversationActivity)fragment.getActivity();
        Intent resendMessageListIntent = new Intent(conversationActivity, ResendListActivity.class);
        resendMessageListIntent.putExtra("unite_type",2);
        resendMessageListIntent.putExtra("unite",true);
        // The target id and type are read from the activity when the click happens.
        resendMessageListIntent.putExtra("encrpty_targetId",conversationActivity.getEncrpty_realTarget_id());
        resendMessageListIntent.putExtra("encrpty_type",conversationActivity.getEncrptyType());
        fragment.getActivity().startActivity(resendMessageListIntent);
        // The handler runs on the calling thread, and the reset comes 1000 ms after the launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listFragment.resetMoreActionState();
            }
        },1000);
    }
}
