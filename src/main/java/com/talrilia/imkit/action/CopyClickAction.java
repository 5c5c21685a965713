/*
 * Copies the checked messages to the system clipboard as text. The sender's name is looked up in
 * the user-info cache, and the text is the summary produced by the message template registered for
 * the content class. Messages with no content are skipped, and a failed summary is logged and
 * dropped, so the copy can hold fewer entries than were selected. The multi-select state is reset
 * 500 ms later whether or not anything was copied.
 */
package com.talrilia.imkit.action;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;

import androidx.fragment.app.Fragment;

import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.fragment.MessageListFragment;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.adapter.IClickActions;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class CopyClickAction implements IClickActions {

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context,"copy");
    }

    @Override
    public String obtainDrawable(Context context) {
        return ""+ R.drawable.options_copy;
    }

    @Override
    public void onClick(Fragment fragment) {
        // The cast requires a MessageListFragment host.
        final MessageListFragment listFragment = (MessageListFragment)fragment;
        List<Message> messages = listFragment.getAdapter().getCheckedMessage();
        if(messages == null || messages.size() <= 0){
            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(fragment.getActivity(),"please_select_an_entry"));
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Each entry is "name:summary", and entries are joined with "\n" with none after the last
        // entry. For example, two messages from senders named A and B give "A:hi\nB:ok".
        for(int k =0;k < messages.size();k++){
            Message message = messages.get(k);
            // Null messages and messages without content add neither an entry nor a separator.
            if(message == null || message.getContent() == null){continue;}
            UserInfo userInfo = null;
            try{
                // If the lookup throws or returns null, the entry has no "name:" prefix and holds
                // the summary alone.
                String senderUserId = message.getSenderUserId();
                userInfo = RongUserInfoManager.getInstance().getUserInfo(senderUserId);
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                Class<? extends MessageContent> class1 = message.getContent().getClass();
                // An exception from the template or its summary drops this whole entry, whereas a
                // failed name lookup above only drops the prefix.
                Spannable spannable = RongContext.getInstance().getMessageTemplate(class1).getContentSummary(message.getContent());
                String name = "";
                // The separator depends on whether the buffer is non-empty, not on k, so skipped
                // messages at the start leave no leading newline.
                if(stringBuffer.length() > 0 ){
                    if(userInfo != null){name=userInfo.getName()+":";}
                    stringBuffer.append("\n"+name+spannable);
                }else{
                    if(userInfo != null){name=userInfo.getName()+":";}
                    stringBuffer.append(name+spannable);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The reset is scheduled before the copy, so it runs even when nothing is copied or the
        // clipboard write fails.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listFragment.resetMoreActionState();
            }
        },500);
        String msg = stringBuffer.toString();
        // An empty result writes nothing to the clipboard and shows no toast.
        if(stringBuffer.length() >0 ){
            try{
                ClipboardManager cmb = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(msg);
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(fragment.getActivity(),"copy_success"));
            }catch (Exception e){e.printStackTrace();}
        }

    }
}
