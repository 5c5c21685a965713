/*
 * Renders ExtensionMessage items as a card and supplies their conversation-list summaries. newView
 * inflates the layout once and caches the child views in a RedPackentViewHolder stored as the tag.
 * bindView resets the texts on every bind. Only when the extra's "pushType" is
 * "weaver_redPacketMsg" does it fill in the message and sender name, then choose a left or right
 * background and action label by message direction. A click shows a fixed toast, and a long press
 * offers the shared long-click actions.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.ExtensionMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = ExtensionMessage.class)
public class ExtensionMessageProvider extends IContainerItemProvider.MessageProvider<ExtensionMessage> {
    /**
     * Captured in newView and used by both summary methods and by the click toast, so newView must
     * run first.
     */
    private Context context;

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.redpakcet_msg_layout, null);
        RedPackentViewHolder holder = new RedPackentViewHolder();
        holder.hongbao_content = view.findViewById(R.id.hongbao_content);
        holder.hongbao_content.setText("恭喜发财,大吉大利");
        holder.hongbao_action = view.findViewById(R.id.hongbao_action);
        holder.hongbao_name = view.findViewById(R.id.hongbao_name);
        holder.rp_bg = view.findViewById(R.id.rp_bg);
        holder.ll_parent = view.findViewById(R.id.ll_parent);

        view.setTag(holder);
        return view;
    }

    @Override
    public Spannable getReplayContent(ExtensionMessage extensionMessage) {

        return null;
    }

    @Override
    public View bindView(View v, int position, ExtensionMessage content, UIMessage message) {
        RedPackentViewHolder h = (RedPackentViewHolder) v.getTag();
        String pushType = MessageUtils.getExtraDataBykey(content, "pushType");
        // Reset to the defaults on every bind, so a recycled row does not keep the previous
        // message's texts when pushType does not match.
        h.hongbao_content.setText("恭喜发财,大吉大利");
        h.hongbao_name.setText("");

        if (StringUtil.isNotEmpty(pushType) && pushType.equals("weaver_redPacketMsg")) {
            String msg = MessageUtils.getExtraDataBykey(content, "message");
            String sendName = MessageUtils.getExtraDataBykey(content, "name");

            h.hongbao_content.setText(msg);
            h.hongbao_name.setText(sendName);
            // Sent messages get the right-side background and received ones the left, each with
            // its own fixed action label.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                h.rp_bg.setBackgroundResource(R.drawable.hongbao_right_bg);
                h.hongbao_action.setText("查看红包");
            } else {
                h.rp_bg.setBackgroundResource(R.drawable.hongbao_left_bg);
                h.hongbao_action.setText("领取红包");

            }

        }

        return v;
    }

    @Override
    public Spannable getContentSummary(ExtensionMessage receiptMessage) {

        // The summary is the localized label wrapped in brackets, for example "[label]".
        return new SpannableString("[" + LanguageUtil.getText(context, "red_packet") + "]");

    }

    @Override
    public Spannable getOfflineContentSummary(String... strings) {
        // strings[1] is used as the sender's user id, so at least two arguments are required;
        // fewer throws ArrayIndexOutOfBoundsException. When the lookup yields no user info, no
        // summary is returned.
        String id = strings[1];
        UserInfo userinfo = RongUserInfoManager.getInstance().getUserInfo(id);
        if (userinfo != null) {
            String name = userinfo.getName();
            return new SpannableString(name + ":[" + LanguageUtil.getText(context, "red_packet") + "]");
        } else {

            return null;
        }

    }

    @Override
    public void onItemClick(View view, int i, ExtensionMessage extensionMessage, UIMessage uiMessage) {
        Toast.makeText(context, "红包功能停止服务", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onItemLongClick(final View view, final int position, final ExtensionMessage extensionMessage, final UIMessage uiMessage) {

        // The action list is fetched before the popup is shown, and the clicked index is used
        // directly as a position in this same list.
        final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(uiMessage);
        OptionsPopupDialog.newInstance(view.getContext()).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                messageItemLongClickActions.get(which).listener.onMessageItemLongClick(view.getContext(), view, uiMessage);
            }
        }).showNew(view, uiMessage);


    }

    class RedPackentViewHolder {
        TextView hongbao_content;
        TextView hongbao_name;
        TextView hongbao_action;
        RelativeLayout ll_parent;
        ImageView rp_bg;
    }
}
