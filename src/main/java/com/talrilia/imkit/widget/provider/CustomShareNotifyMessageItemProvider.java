/*
 * Renders a share-notification message as one centered line of text with tappable parts. newView
 * inflates the row and keeps its TextView in a ViewHolder stored as the view's tag. bindView reads
 * the message's extra as JSON and, when it holds an "s_action" template, fills in the
 * "${s_userid}" and "${s_object}" placeholders. It makes the user's cached name open a person card
 * and the object text open an H5 page through messageItemClick. Without a template it shows the
 * message's plain content, or a localized unknown-message text when that is empty.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.CustomShareNotifyMessage;

import io.rong.imlib.model.Message;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Registers this provider for CustomShareNotifyMessage rows: no portrait, centered, and a summary
 * without the sender's name.
 */
@ProviderTag(messageContent = CustomShareNotifyMessage.class,  showSummaryWithName = false,showPortrait = false,centerInHorizontal = true)
public class CustomShareNotifyMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomShareNotifyMessage> {

    /**
     * Holds the row's TextView so bindView can reach it through the view's tag without looking it
     * up again.
     */
    class ViewHolder {
        TextView contentTextView;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_discussion_notification_message, null);

        ViewHolder holder = new ViewHolder();
        holder.contentTextView = (TextView)view.findViewById(R.id.rc_msg);
        // LinkMovementMethod is what routes taps to the ClickableSpan onClick handlers set in
        // bindView; without it the spans would only be styled.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(holder);

        return view;
    }

    @Override
    public View bindView(View view, final int position, final CustomShareNotifyMessage message, final UIMessage uiMessage) {
        // The view must come from newView, since the holder is read back from its tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.contentTextView.setVisibility(View.VISIBLE);
        final String extra = message.getExtra();
        String s_action = null;
        String s_userid = null;
        String s_object = null;
        // Any JSON parse failure is caught and logged, which leaves s_action null and sends
        // control to the plain-content branch below.
        try{
            JSONObject jsonObject = new JSONObject(extra);
            s_action = MessageUtils.getDataFromJson(jsonObject,"s_action");
            // The id and object are only read when a template exists, because they are only used
            // to fill that template.
            if(StringUtil.isNotEmpty(s_action)){
                s_userid = MessageUtils.getDataFromJson(jsonObject,"s_userid");
                s_object = MessageUtils.getDataFromJson(jsonObject,"s_object");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Picks the layout by which fields exist. Example: template "${s_userid} shared
        // ${s_object}", id "42" cached as "Ann", object "Plan" gives "Ann shared Plan", a name
        // span over 0..3 and an object span over 11..15.
        if(StringUtil.isNotEmpty(s_action)){
            // Final copies are needed so the anonymous span classes below can capture them.
            final String finalS_userid = s_userid;
            final String finalS_object = s_object;
            SpannableStringBuilder spannableStringBuilder;
            if(StringUtil.isNotEmpty(s_userid) && StringUtil.isNotEmpty(s_object)){
                final String s_userNmae = MessageUtils.getUserNameFromRongUserInfoCache(s_userid);
                // With no cached name the placeholder becomes an empty string, so the text has no
                // name and the name span is skipped.
                String txt = s_action.replace("${s_userid}",StringUtil.isEmpty(s_userNmae)?"":s_userNmae);
                txt = txt.replace("${s_object}",s_object);
                // The object span goes on the first occurrence of the object text in the finished
                // line, not on where the placeholder stood.
                final int startIndex = txt.indexOf(s_object);
                spannableStringBuilder = new SpannableStringBuilder(txt);
                // The name span covers the first occurrence of the name in the text. The index
                // check keeps setSpan from throwing when the name is not found.
                final int userStart = StringUtil.isEmpty(s_userNmae) ? -1 : txt.indexOf(s_userNmae);
                if(StringUtil.isNotEmpty(s_userNmae) && spannableStringBuilder.length()>=s_userNmae.length() && userStart != -1){
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            try {
                                // The cast needs an Activity context; any failure, including a
                                // failed cast, is caught and logged so the tap does nothing.
                                Activity activity = (Activity) view.getContext();
                                WeaverUtil.openPersonCard(activity, RongContext.getInstance().getCurrentServiceUrl(),finalS_userid,null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Uses the theme's link color and drops the underline that
                            // ClickableSpan draws by default.
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }

                    }, userStart, userStart + s_userNmae.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A fixed-color ForegroundColorSpan is laid over the same range as the
                    // clickable name.
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color
                            .parseColor("#40A9FF")), userStart, userStart + s_userNmae
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The object span is added only when the object text was found in the line.
                if (startIndex != -1) {
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            messageItemClick(view,position,message,uiMessage);
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }

                    }, startIndex, startIndex + s_object.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color
                            .parseColor("#40A9FF")), startIndex,
                            startIndex + s_object.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }else if(StringUtil.isEmpty(s_userid) && !StringUtil.isEmpty(s_object)) {
                String txt = s_action.replace("${s_object}",s_object);
                spannableStringBuilder = new SpannableStringBuilder(txt);
                final int startIndex = txt.indexOf(s_object);
                if(startIndex!=-1) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color
                                    .parseColor("#40A9FF")), startIndex, startIndex+s_object.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            messageItemClick(view,position,message,uiMessage);
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Only the underline is turned off here, so the text color comes from
                            // the ForegroundColorSpan set above.
                            ds.setUnderlineText(false);
                        }

                    }, startIndex, startIndex+s_object.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }else{
                // Reached whenever s_object is empty; only the user placeholder is replaced, and
                // "${s_object}" is left as written.
                final String s_userNmae = MessageUtils.getUserNameFromRongUserInfoCache(s_userid);
                String txt = s_action.replace("${s_userid}",s_userNmae==null?"":s_userNmae);
                spannableStringBuilder = new SpannableStringBuilder(txt);
                // An empty name gives -1, so no span is added.
                final int userStart = StringUtil.isEmpty(s_userNmae) ? -1 : txt.indexOf(s_userNmae);
                if(userStart != -1){
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color
                            .parseColor("#40A9FF")), userStart, userStart + s_userNmae
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            try {
                                Activity activity = (Activity) view.getContext();
                                WeaverUtil.openPersonCard(activity, RongContext.getInstance().getCurrentServiceUrl(),finalS_userid,null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }
                    }, userStart, userStart + s_userNmae.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Set again on each bind because the TextView may be a recycled row.
            holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentTextView.setText(spannableStringBuilder);
        }else{
            // Without a template the message's plain content is shown; an empty one falls back to
            // the localized "unkown_message" text.
            String txt = message.getContent();
            holder.contentTextView.setText(txt);
            if (TextUtils.isEmpty(txt)) {
                holder.contentTextView.setText(LanguageUtil.getText(view.getContext(),"unkown_message"));
            } else {
                holder.contentTextView.setText(txt);
            }
        }


        return view;
    }

    /**
     * Parses the extra again and hands the message content, the Activity, the current service URL,
     * the JSON, a direction tag, the target id, the sender id and an empty source to
     * FuncUtil.opemH5Msg; any failure, such as bad JSON or a non-Activity context, is logged and
     * nothing opens.
     */
    private void messageItemClick(View view,int position,CustomShareNotifyMessage message,UIMessage uiMessage){
        final String extra = message.getExtra();
        try{
            JSONObject jsonObject = new JSONObject(extra);
            // 收到的消息为 shareMy，自己发送的消息为 myShare
            String typeOfMessage = uiMessage.getMessageDirection()==Message.MessageDirection.RECEIVE?"shareMy":"myShare";
            // 发送者ID
            String messageId = uiMessage.getSenderUserId();
            String source = "";
            FuncUtil.opemH5Msg(message.getContent(),(Activity) view.getContext(), RongContext.getInstance().getCurrentServiceUrl(),jsonObject,typeOfMessage, uiMessage.getTargetId(),messageId,source);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty: a tap on the row itself does nothing, and clicks only act through the text spans.
     */
    @Override
    public void onItemClick(View view, int position, CustomShareNotifyMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, CustomShareNotifyMessage content, UIMessage message) {

    }

    /**
     * The list summary is the message's content, or a fixed fallback label when that content is
     * empty.
     */
    @Override
    public Spannable getContentSummary(CustomShareNotifyMessage data) {
        String txt = data.getContent();
        if (StringUtil.isNotEmpty(txt)) {
            return (new SpannableString(txt));
        }else{
            return (new SpannableString("小灰条消息"));
        }
    }

    /**
     * No reply preview text is given for this message type.
     */
    @Override
    public Spannable getReplayContent(CustomShareNotifyMessage data) {
        return null;
    }

    @Override
    public Spannable getOfflineContentSummary(String... conversationTitle) {
        // Needs at least one title argument; the first one is used as the offline summary.
        return (new SpannableString(conversationTitle[0]));
    }
}
