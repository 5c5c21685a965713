/*
 * Renders shake messages as a centered row holding only a tip line, and builds their text
 * summaries. newView inflates the layout and keeps a ViewHolder in the view tag. bindView reads
 * that tag back, parses a pushType from the message extra JSON, and picks the tip text from it and
 * from the sender's user info. getContentSummary reads the same extra and branches on shake versus
 * voice-call push types; on any failure it falls back to the plain shake string. The voice-call
 * strings read the context field that newView sets, so that branch relies on a view having been
 * created first.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.message.ShakeMessage;
import com.talrilia.voice.VoiceUtils;

import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Binds this provider to ShakeMessage; the flags center the row and turn off portrait, progress,
 * warning and the name-prefixed summary.
 */
@ProviderTag(messageContent = ShakeMessage.class,centerInHorizontal = true,showProgress = false,showWarning = false,showPortrait = false,showSummaryWithName = false)
public class ShakeMessageItemProvider extends IContainerItemProvider.MessageProvider<ShakeMessage> {

    /**
     * Cached view lookup, stored in the inflated view's tag so that bindView skips findViewById on
     * each bind.
     */
    class ViewHolder {
        TextView tv_shake_tip;
    }

    /**
     * Set on each newView call; getContentSummary passes it to LanguageUtil for the voice-call
     * texts.
     */
    private Context context;

    /**
     * Holds the last holder created; bindView reads the holder from the tag of the view it is
     * given, so each row uses its own.
     */
    private ViewHolder holder;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        this.context = context;
        // Inflated with a null root, so the layout's root params are not resolved against
        // viewGroup.
        View view = LayoutInflater.from(context).inflate(R.layout.shake_msg_layout, null);
        holder = new ViewHolder();
        holder.tv_shake_tip = (TextView) view.findViewById(R.id.tv_shake_tip);
        view.setTag(holder);
        return view;
    }

    @Override
    public View bindView(View view, int i, ShakeMessage shakeMessage, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String extra = shakeMessage.getExtra();
        String name = "";
        String pushType = null;

        // A parse failure is logged and leaves pushType null, which sends control to the
        // sender-name branch.
        if(StringUtil.isNotEmpty(extra)) {
            try {
                JSONObject vedioJson = new JSONObject(extra);
                pushType = ActivityUtil.getDataFromJson(vedioJson, "pushType");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (StringUtil.isNotEmpty(pushType) && pushType.equals("weaver_voipMsg")) { //语音消息不显示名称
            name = "";
        } else {
            try {
                // If no user info comes back, the name stays empty and the fallback below is used.
                UserInfo userByReceiveUserId = RongUserInfoManager.getInstance().getUserInfo(uiMessage.getSenderUserId());
                name = userByReceiveUserId != null ? userByReceiveUserId.getName() : null;
                // Example: if the cached name is X, the tip becomes "X:" followed by the shake_you
                // string; with no cached name the tip is whatever getUserNameByRYID returns, with
                // no suffix.
                if (StringUtil.isEmpty(name)) {
                    name = ActivityUtil.getUserNameByRYID(uiMessage.getSenderUserId());
                } else {
                    name = name + ":" + RongContext.getInstance().getString(R.string.shake_you);
                }
            } catch (Exception e) {
                // On an exception, name keeps whatever value it was last given before the throw.
                e.printStackTrace();
            }

        }

        viewHolder.tv_shake_tip.setText(name);
        return view;
    }

    /**
     * Tints the view's current background with a color string such as "#FF0000"; mutate stops the
     * tint from reaching other views that share the drawable's state, and a bad color string is
     * caught and logged.
     */
    private void setMessageViewBackground(View view, String strColor) {
        try {
            Drawable drawable = view.getBackground().mutate();
            // API 16 and above use setBackground; older versions use setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                view.setBackground(tintDrawable(drawable, ColorStateList.valueOf(Color.parseColor(strColor))));
            else view.setBackgroundDrawable(tintDrawable(drawable, ColorStateList.valueOf(Color.parseColor(strColor))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the drawable with DrawableCompat so that setTintList takes effect on older API levels;
     * callers must use the returned wrapper in place of the original.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    @Override
    public Spannable getContentSummary(ShakeMessage shakeMessage) {
        try {
            String strext = shakeMessage.getExtra();
            String name = "";

            // A malformed extra throws here and lands in the outer catch, which gives the plain
            // shake_you summary.
            JSONObject extraJson = new JSONObject(strext);
            String current_msg_userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
            int pIndex = current_msg_userId.indexOf("|");
            {
                String pushType = ActivityUtil.getDataFromJson(extraJson, "pushType");
                String duration = ActivityUtil.getDataFromJson(extraJson, "voip_duration");
                if ("weaver_shakeMsg".equals(pushType)) {
                    // When the config hides private-chat names, no lookup runs and the summary is
                    // the shake string alone.
                    if(WeaverApplication.config == null || !WeaverApplication.config.client_PrivateChat_HiddenName) {
                        String shakeFromUser = ActivityUtil.getDataFromJson(extraJson, "shakeFromUser");
                        try {
                            String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                            // The user is looked up as shakeFromUser + "|" + the stored ryudid; a
                            // null result throws on getName, is caught, and leaves name empty for
                            // the database fallback.
                            UserInfo userByReceiveUserId = RongUserInfoManager.getInstance().getUserInfo(shakeFromUser + "|" + ryudid);
                            name = userByReceiveUserId.getName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (StringUtil.isEmpty(name)) {
                                name = SQLTransaction.getInstance().queryNameByID(shakeFromUser);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (StringUtil.isEmpty(name)) {
                        return new SpannableString(RongContext.getInstance().getString(R.string.shake_you));
                    } else
                        return new SpannableString(name + ":" + RongContext.getInstance().getString(R.string.shake_you));
                } else if ("weaver_voipMsg".equals(pushType)) { //如果是语音类型的消息则需要根据语音时长处理
                    // A duration of "0" selects the not-connected text instead of a call time.
                    if("0".equals(duration)) {
                        return new SpannableString("[" + LanguageUtil.getText(context,"rc_plugins_voip1") + "]" + LanguageUtil.getText(context,"Not_connected_click_redial") );
                    }
                    // A non-numeric or absent duration throws NumberFormatException and falls to
                    // the default summary; otherwise VoiceUtils.change formats the integer value.
                    duration=VoiceUtils.change(Integer.parseInt(duration));
                    return new SpannableString("[" + LanguageUtil.getText(context,"rc_plugins_voip1") + "]" + LanguageUtil.getText(context,"call_time") + duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for any other push type and after any exception above.
        return new SpannableString(RongContext.getInstance().getString(R.string.shake_you));
    }

    @Override
    public Spannable getReplayContent(ShakeMessage content) {
        return null;
    }

    @Override
    public Spannable getOfflineContentSummary(String... contents) {
        Spannable spannable = null;
        if (contents.length > 1) {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(contents[1]);
            if (userInfo != null) {
                spannable = new SpannableString(userInfo.getName() + ":" + RongContext.getInstance().getString(R.string.shake_you));
            }
        }
        return spannable;
    }

    /**
     * Taps and long presses do nothing on shake rows.
     */
    @Override
    public void onItemClick(View view, int i, ShakeMessage shakeMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, ShakeMessage shakeMessage, UIMessage uiMessage) {

    }
}
