/*
 * Renders call-record chat rows for VoIpMessage and starts a new call when a row is tapped.
 * newView inflates the row, stores a ViewHolder as the view's tag, and saves the Context into a
 * field. bindView, both summary methods and onItemClick all read that field, so they rely on
 * newView having run first. bindView parses the message's JSON extra for a call type and a
 * duration, then picks the bubble side, tint, icon and label text from them.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.message.VoIpMessage;
import com.talrilia.voice.VoiceUtils;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = VoIpMessage.class)
public class VoIpMessageItemProvider extends IContainerItemProvider.MessageProvider<VoIpMessage> {
    class ViewHolder {
        View ll_parent;
        ImageView iv_item_icon;
        TextView tv_item_tip;
    }
    /**
     * Assigned only in newView; null until then.
     */
    private Context context;
    private ViewHolder holder;
    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.voip_msg_layout,null);
        holder = new ViewHolder();
        holder.ll_parent = view.findViewById(R.id.ll_parent);
        holder.iv_item_icon = (ImageView) view.findViewById(R.id.iv_shake_icon);
        holder.tv_item_tip = (TextView) view.findViewById(R.id.tv_shake_tip);
        view.setTag(holder);
        return view;
    }


    @Override
    public View bindView(View view, int i, VoIpMessage voIpMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String extra = voIpMessage.getExtra();

        // Both stay null when the extra is empty or fails to parse. Then neither type branch below
        // matches and the view is returned unchanged.
        String type = null;
        String length = null;
        if(StringUtil.isNotEmpty(extra)){
            try {
                JSONObject jsonObject = new JSONObject(extra);
                type = ActivityUtil.getDataFromJson(jsonObject,"voip_type");
                length = ActivityUtil.getDataFromJson(jsonObject,"voip_duration");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Types "0" and "1" both render as a voice call, but onItemClick starts a call only for
        // "1" or "2".
        if ((StringUtil.isNotEmpty(type)&&type.equals("1")) || (StringUtil.isNotEmpty(type)&&type.equals("0"))){
            //语音
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND){
                holder.ll_parent.setBackgroundResource(R.drawable.common_right);
                // Must follow setBackgroundResource so the tint applies to the bubble drawable
                // just set, not to an earlier background.
                setMessageViewBackground(holder.ll_parent,"#a1d3ff");
                holder.iv_item_icon.setImageResource(R.drawable.custom_voip_voice);
                holder.tv_item_tip.setTextColor(context.getResources().getColor(R.color.white));
                // A duration of "0" means the call never connected. Outgoing rows then offer a
                // redial and incoming rows say it was not connected. Any other numeric value is
                // formatted by VoiceUtils.change and appended to the call-length label, and a
                // missing or non-numeric value shows the label alone.
                if (StringUtil.isNotEmpty(length) && length.equals("0")){
                    holder.tv_item_tip.setText(LanguageUtil.getText(context,"Not_connected_click_redial"));
                }else {
                    // A null or non-numeric length such as "abc" makes parseInt throw, so
                    // formatLength returns "" and only the label shows.
                    String change = formatLength(length);
                    holder.tv_item_tip.setText(LanguageUtil.getText(context,"voice_call_length")+change);
                }
            }else {
                holder.ll_parent.setBackgroundResource(R.drawable.common_left);
                setMessageViewBackground(holder.ll_parent,"#a1d3ff");
                holder.iv_item_icon.setImageResource(R.drawable.custom_voip_voice);
                holder.tv_item_tip.setTextColor(context.getResources().getColor(R.color.white));
                if (StringUtil.isNotEmpty(length) && length.equals("0")){
                    holder.tv_item_tip.setText(LanguageUtil.getText(context,"call_no_connect"));
                }else {
                    String change = formatLength(length);
                    holder.tv_item_tip.setText(LanguageUtil.getText(context,"voice_call_length")+change);
                }
            }
        }
        if (StringUtil.isNotEmpty(type)&&type.equals("2")){
            //视频
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND){
                holder.ll_parent.setBackgroundResource(R.drawable.common_right);
                setMessageViewBackground(holder.ll_parent,"#a1d3ff");
                holder.iv_item_icon.setImageResource(R.drawable.custom_voip_video);
                holder.tv_item_tip.setTextColor(context.getResources().getColor(R.color.white));
                if (StringUtil.isNotEmpty(length) && length.equals("0")){
                    holder.tv_item_tip.setText(LanguageUtil.getText(context,"Not_connected_click_redial"));
                }else {
                    String change = formatLength(length);
                    holder.tv_item_tip.setText(LanguageUtil.getText(context,"voice_call_length")+change);
                }
            }else {
                holder.ll_parent.setBackgroundResource(R.drawable.common_left);
                setMessageViewBackground(holder.ll_parent,"#a1d3ff");
                holder.iv_item_icon.setImageResource(R.drawable.custom_voip_video);
                holder.tv_item_tip.setTextColor(context.getResources().getColor(R.color.white));
                if (StringUtil.isNotEmpty(length) && length.equals("0")){
                    holder.tv_item_tip.setText(LanguageUtil.getText(context,"call_no_connect"));
                }else {
                    String change = formatLength(length);
                    holder.tv_item_tip.setText(LanguageUtil.getText(context,"voice_call_length")+change);
                }
            }
        }
        return view;
    }

    @Override
    public Spannable getContentSummary(VoIpMessage voIpMessage) {
        // The same text is returned for every message, whatever its call type or duration.
        return new SpannableString("["+LanguageUtil.getText(context,"rc_plugins_voip1") + "/" + LanguageUtil.getText(context,"video_call")+ "]");
    }

    @Override
    public Spannable getOfflineContentSummary(String... title) {
        // The second title entry is read as the other user's id, so a call with fewer than two
        // entries throws ArrayIndexOutOfBoundsException.
        String targetUserID = title[1];
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetUserID);
        if (userInfo!=null){
            String name = userInfo.getName();
            return new SpannableString( name+":"+ "["+LanguageUtil.getText(context,"rc_plugins_voip1") + "/" + LanguageUtil.getText(context,"video_call")+ "]");
        }else {
            // Null is returned when no UserInfo is found for that id.
            return null;
        }

    }

    @Override
    public Spannable getReplayContent(VoIpMessage voIpMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, VoIpMessage voIpMessage, UIMessage uiMessage) {
        try {
            // A null or malformed extra, missing user info, or a target id without '|' throws
            // inside this block. The catch prints the exception and the tap does nothing.
            JSONObject jsonObject = new JSONObject(voIpMessage.getExtra());
            String type = ActivityUtil.getDataFromJson(jsonObject,"voip_type");

            String targetId = uiMessage.getTargetId();
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
            // A user with no portrait passes null on to the call screen.
            Uri url = userInfo.getPortraitUri();
            String s = null;
            if (url!=null){
                s = url.toString();
            }
            // the callee id is the part of the target id before '|'
            String id = targetId.substring(0,targetId.indexOf("|"));

            if ("1".equals(type)){
                // Each tap passes a new value from StringUtil.getUUID, so redialing twice from the
                // same row gets two different ids.
                VoiceUtils.sendVoiceActivity(context,userInfo.getName(), StringUtil.getUUID(),id,s, false,false);
            }else if ("2".equals(type)){
                VoiceUtils.sendVideoActivity(context,userInfo.getName(), StringUtil.getUUID(),id,s, false,false);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onItemLongClick(View view, int i, VoIpMessage voIpMessage, UIMessage uiMessage) {

    }


    /**
     * Wraps VoiceUtils.change so a bad duration yields an empty suffix instead of an exception.
     * For example, "65" is parsed to 65 before formatting.
     */
    private static String formatLength(String length) {
        try {
            return VoiceUtils.change(Integer.parseInt(length));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * mutate() gives this view its own drawable state, so tinting does not recolor other views
     * that share the same background resource. A view with no background throws
     * NullPointerException, which the catch absorbs, leaving the view untinted.
     */
    private void setMessageViewBackground(View skinView, String colorString) {
        try {
            Drawable drawable = skinView.getBackground().mutate();
            // setBackground exists only from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                skinView.setBackground(tintDrawable(drawable, ColorStateList.valueOf(Color.parseColor(colorString))));
            } else {
                skinView.setBackgroundDrawable(tintDrawable(drawable, ColorStateList.valueOf(Color.parseColor(colorString))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * DrawableCompat.wrap may return a different object than the one passed in, so callers must
     * use the returned drawable for the tint to show.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
