/*
 * Renders markdown chat messages inside a coloured bubble. newView inflates the row and caches its
 * child views in a ViewHolder stored as the view tag, and bindView reads that holder back.
 * bindView reads the message id and bubble colour from the optional JSON extra, then picks the
 * bubble side and the read-status handling by message direction. It tints the bubble and renders
 * the markdown through RichText with a link handler. The context field is set only in newView and
 * is used by bindView's read-status call and link handler, so newView must run on this provider
 * before bindView.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.MarkdownMessage;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.RichType;
import com.zzhoujay.richtext.callback.OnUrlClickListener;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.DrawableTintUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = MarkdownMessage.class)
public class MarkdownMsgItemProvider extends IContainerItemProvider.MessageProvider<MarkdownMessage> {
    /**
     * Caches the row's child views so bindView avoids repeated findViewById calls, and the row can
     * be recycled for another message.
     */
    private class ViewHolder {
        TextView tv_readstatus;
        View lel_root;
        TextView tev_content;
        View parent;
    }

    /**
     * Holds the context from the last newView call. It is shared by every row this provider binds.
     */
    private Context context;

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;

        // Inflated without a parent, so the layout's root layout params are not applied against
        // the list container.
        View view = LayoutInflater.from(context).inflate(R.layout.markdown_msg_item, null);

        ViewHolder holder = new ViewHolder();
        holder.tv_readstatus = view.findViewById(R.id.tv_readstatus);
        holder.lel_root = view.findViewById(R.id.lel_root);
        holder.tev_content = view.findViewById(R.id.tev_content);
        holder.parent = view.findViewById(R.id.parent);
        // bindView casts the tag back to ViewHolder, so every view passed to bindView must come
        // from this newView.
        view.setTag(holder);

        return view;
    }

    @Override
    public View bindView(final View view, final int position, final MarkdownMessage content, final UIMessage data) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // If the extra is empty, or parsing throws, uuid and bubbleColor stay null. Each bubble
        // then gets its side's default colour.
        String extra = content.getExtra();
        String uuid = null;
        String bubbleColor = null;

        try {
            if (!TextUtils.isEmpty(content.getExtra())) {
                JSONObject jsonObject = new JSONObject(content.getExtra());
                uuid = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
                bubbleColor = ActivityUtil.getDataFromJson(jsonObject, "bubblecolor").toLowerCase();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Sent messages show the read-status label and a right-side bubble with default colour
        // #a1d3ff. Received messages hide the label and use a left-side bubble with default colour
        // #ffffff.
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.tv_readstatus.setVisibility(View.VISIBLE);

            MessageUtils.setSendMsgReadStatus(context, holder.tv_readstatus, uuid, data, extra, content);
            holder.parent.setBackgroundResource(R.drawable.common_right);
            setMessageViewBackground(bubbleColor, holder.parent, "#a1d3ff", holder.tev_content);
        } else {
            holder.tv_readstatus.setVisibility(View.GONE);

            MessageUtils.checkReciveMsgReadStatus(uuid, data, content);
            holder.parent.setBackgroundResource(R.drawable.common_left);
            setMessageViewBackground(bubbleColor, holder.parent, "#ffffff", holder.tev_content);
        }

        // The click listener is an anonymous class, so it needs an effectively final copy of uuid.
        final String finalUuid = uuid;
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only discussion conversations open the read-detail screen. Taps in other
                // conversation types do nothing.
                if (data.getConversationType() != Conversation.ConversationType.DISCUSSION) {
                    return;
                } else {
                    Intent intent = new Intent();

                    try {
                        intent.putExtra("Msg_Only_UUID", finalUuid);
                        intent.putExtra("targetId", data.getTargetId());
                        intent.setClass(v.getContext(), MsgReadDetailActivity.class);
                        v.getContext().startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // The message body is parsed as markdown and drawn into the content TextView. Link taps go
        // to the listener below instead of the default handling.
        RichText.from(content.getContent())
                .type(RichType.markdown)
                .urlClick(new OnUrlClickListener() {
                    @Override
                    public boolean urlClicked(String url) {
                        // code:// links only show their text
                        if (url.startsWith("code://")) {
                            Toast.makeText(context, url.replaceFirst("code://", ""), Toast.LENGTH_SHORT).show();
                        } else {
                            // Every other link opens in WebViewActivity, together with the
                            // application's server address.
                            WebViewActivity.startActivity(
                                    context, WeaverApplication.application.getServerAddress(), url, "");
                        }

                        // Returning true reports the click as handled for both link kinds.
                        return true;
                    }
                })
                .into(holder.tev_content);

        // Returns the content TextView, not the whole inflated row.
        return holder.tev_content;
    }

    @Override
    public Spannable getContentSummary(MarkdownMessage content) {
        // The summary is the raw markdown source, so markup characters appear as typed.
        return new SpannableString(content.getContent());
    }

    @Override
    public Spannable getOfflineContentSummary(String... insetParam) {
        return null;
    }

    /**
     * Tints the bubble with bubbleColor, or with defaultColor when bubbleColor is empty. It then
     * picks a text colour that contrasts with that tint.
     */
    private void setMessageViewBackground(String bubbleColor, View view, String defaultColor, TextView textView) {
        try {
            String color = StringUtil.isEmpty(bubbleColor) ? defaultColor : bubbleColor;
            // mutate() gives this view's background its own drawable state, so the tint does not
            // spread to other views that share the same resource.
            view.getBackground().mutate();

            DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(Color.parseColor(color)), view);
            // When ActivityUtil.isLowRGB reports true for the colour, the text uses the light
            // message colour; otherwise it is white.
            if (ActivityUtil.isLowRGB(color)) {
                textView.setTextColor(WeaverApplication.application.getResources().getColor(R.color.sdl_message_text_light));
            } else {
                textView.setTextColor(WeaverApplication.application.getResources().getColor(R.color.white));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position, MarkdownMessage content, UIMessage data) {

    }

    @Override
    public void onItemLongClick(View view, int position, MarkdownMessage content, UIMessage data) {

    }

    @Override
    public Spannable getReplayContent(MarkdownMessage message) {
        return null;
    }
}
