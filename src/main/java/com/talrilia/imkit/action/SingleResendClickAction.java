/*
 * Opens ResendListActivity with unite_type 1 for the checked messages. onClick stores the
 * selection in RongContext for the next screen. It sets the shared Constants.unite_count limit to
 * 50 when that limit is 0 or above 50. It rejects a selection larger than the limit, and it
 * rejects any image message while chat photos are disabled. It then starts the screen and resets
 * multi-select 1000 ms later.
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

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class SingleResendClickAction implements IClickActions {
    /**
     * Set by obtainPluginTitle and used for the limit toast, so obtainPluginTitle must run before
     * a click.
     */
    private Context context;
    @Override
    public CharSequence obtainPluginTitle(Context context) {
        this.context=context;
        return LanguageUtil.getText(context,"send_by_send");
    }

    @Override
    public String obtainDrawable(Context context) {
        return ""+ R.drawable.options_single_resend;
    }

    @Override
    public void onClick(Fragment fragment) {
        final MessageListFragment listFragment = (MessageListFragment)fragment;
        List<Message> messages = listFragment.getAdapter().getCheckedMessage();
        if(messages == null || messages.size() <= 0){
            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(fragment.getActivity(),"please_select_an_entry"));
            return;
        }
        // The selection is stored before the checks, so a rejected selection still stays in
        // RongContext.
        RongContext.getInstance().setCheckedMessages(messages);
        // Writes back to the shared static: 0 becomes 50, 80 becomes 50, 30 stays 30, and a
        // negative value is left as it is.
        if(com.zalmevel.platform.util.Constants.unite_count==0||com.zalmevel.platform.util.Constants.unite_count>50){
            com.zalmevel.platform.util.Constants.unite_count =50;
        }
        if(messages!=null&&messages.size()>com.zalmevel.platform.util.Constants.unite_count){
            // With the limit at 50 the toast reads the limit text followed by " 50 ！".
            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(context,"out_of_send_limit")+" "+com.zalmevel.platform.util.Constants.unite_count+" ！");
            return;
        }
        // Images are checked only while chat photos are disabled, and a single image rejects the
        // whole selection.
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
        Intent resendMessageListIntent = new Intent(fragment.getActivity(), ResendListActivity.class);
        resendMessageListIntent.putExtra("unite_type",1);
        resendMessageListIntent.putExtra("unite",true);
        fragment.getActivity().startActivity(resendMessageListIntent);
        // The handler runs on the calling thread's looper, and the reset follows the activity
        // launch by 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listFragment.resetMoreActionState();
            }
        },1000);
    }
}
