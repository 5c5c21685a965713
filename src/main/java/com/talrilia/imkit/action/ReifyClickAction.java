/*
 * A configurable menu entry that passes the udids of the checked messages to an extension item
 * described by a JSON object. The name, logo, URL and item are set from outside, and the menu
 * shows the name and logo strings as given. onClick splits the selection with
 * WeaverUtil.isShowMsgMenu. Accepted messages add their udid to a comma list, and rejected ones
 * add a type label to a list of distinct labels. With no rejected messages the item is invoked at
 * once. Otherwise a confirmation dialog names the rejected types, and continuing invokes the item
 * with the accepted udids only.
 */
package com.talrilia.imkit.action;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.fragment.MessageListFragment;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.adapter.IClickActions;
import com.talrilia.message.TextMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class ReifyClickAction implements IClickActions{
    private String extend_name;
    private String extend_logo;
    private String extend_url;
    /**
     * The same JSON item decides which messages are accepted and is handed to
     * WeaverUtil.MsgMenuClick.
     */
    private JSONObject item;

    public void setExtend_name(String extend_name) {
        this.extend_name = extend_name;
    }

    public void setExtend_logo(String extend_logo) {
        this.extend_logo = extend_logo;
    }

    public void setExtend_url(String extend_url) {
        this.extend_url = extend_url;
    }
    public JSONObject getItem() {
        return item;
    }

    public void setItem(JSONObject item) {
        this.item = item;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return extend_name;
    }

    @Override
    public String obtainDrawable(Context context) {
        // The logo string is returned unchanged, not turned into a drawable resource id.
        return extend_logo;
    }

    @Override
    public void onClick(Fragment fragment) {
        final MessageListFragment listFragment = (MessageListFragment) fragment;
        List<Message> messages = listFragment.getAdapter().getCheckedMessage();
        if (messages == null || (messages != null && messages.isEmpty())) {
            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(fragment.getActivity(), "please_select_an_entry"));
            return;
        }
        StringBuilder targets = new StringBuilder();
        List<String> showMsgTypes = new ArrayList<>();
        // Records whether a udid was already appended, so commas fall only between entries; udids
        // a and b give "a,b".
        boolean validFlag = false;
        for (Message message : messages) {
            if (WeaverUtil.isShowMsgMenu(message, getItem())) {
                if (validFlag) {
                    //加一个分隔符
                    targets.append(",");
                }
                //这里需要拼接消息的udid
                targets.append(MessageUtils.getMessageUdid(message.getContent()));
                validFlag = true;
            } else {
                MessageContent msgContent = null;
                String style = "";
                msgContent = message.getContent();
                // Text messages get a fixed label without consulting their message template.
                if (msgContent instanceof TextMessage) {
                    String str = "[文本]";
                    // The label list keeps first-seen order and drops duplicates, so three
                    // rejected messages of one type give a single label.
                    if(!showMsgTypes.contains(str)){
                        showMsgTypes.add(str);
                    }
                    continue;
                }
                // The summary is cut after its first "]", so "[Image] a.png" becomes "[Image]".
                // With no "]", the whole summary is kept as the label.
                style = "" + RongContext.getInstance().getMessageTemplate(msgContent.getClass()).getContentSummary(msgContent);
                try {
                    int end = style.indexOf("]");
                    if (end >= 0) {
                        style = style.substring(0, end + 1);
                    }
                    if(!showMsgTypes.contains(style)){
                        showMsgTypes.add(style);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(!showMsgTypes.contains(style)){
                        showMsgTypes.add(style);
                    }
                }
            }
        }
        StringBuilder typesMsgContentBuilder = new StringBuilder();
        if(showMsgTypes.size() > 0){
            int count = 0;
            for(String msgName : showMsgTypes){
                if(count != 0){
                    typesMsgContentBuilder.append("\u3001");
                    typesMsgContentBuilder.append(msgName);
                }else{
                    typesMsgContentBuilder.append(msgName);
                }
                count++;
            }
        }
        FragmentActivity activity = fragment.getActivity();
        if(showMsgTypes.isEmpty()){
            // Every checked message was accepted here, so targets holds one udid per message and
            // no dialog is shown.
            WeaverUtil.MsgMenuClick(getItem(), targets.toString());
            listFragment.resetMoreActionState();
        }else{
            // The language text is used as a format string, with the joined labels as its only
            // argument.
            String tips = LanguageUtil.getText(activity, "options_multiple_hint");
            tips = String.format(tips,typesMsgContentBuilder);
            AlertDialog alertDialog = new AlertDialog(fragment.getActivity()).builder();
            alertDialog.setMsg(tips);
            TextView textView = alertDialog.getContentView();
            textView.setTextColor(ContextCompat.getColor(activity,R.color.text_low_color));
            textView.setTextSize(16);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            // Margins are given in dp and converted to pixels for the layout params.
            marginLayoutParams.topMargin = SizeUtils.dp2px(33);
            marginLayoutParams.bottomMargin = SizeUtils.dp2px(23);
            // With cancel disabled, the dialog closes only through its buttons.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(LanguageUtil.getText(activity, "pl_continue"), new View.OnClickListener() {//点击了确定按钮
                @Override
                public void onClick(View view) {
                    // If every message was rejected, targets is empty and the item is still
                    // invoked with an empty string.
                    WeaverUtil.MsgMenuClick(getItem(), targets.toString());
                    listFragment.resetMoreActionState();
                }
            });
            alertDialog.setNegativeButton(LanguageUtil.getText(activity, "rc_cs_cancel"), new View.OnClickListener() {//点击了取消按钮
                // Cancel performs no action of its own, so the selection and multi-select state
                // stay as they were.
                @Override
                public void onClick(View v) {

                }
            });
            alertDialog.getPosBtn().setTextColor(Color.parseColor("#4997d9"));
            alertDialog.getNegBtn().setTextColor(ContextCompat.getColor(activity, R.color.text_low_color));
            alertDialog.show();
        }
    }
}
