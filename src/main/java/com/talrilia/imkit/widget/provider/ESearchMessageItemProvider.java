/*
 * Renders a chat message from an ESearchMessage's text and optional JSON extra, and opens a web
 * page when the message is tapped. newView inflates the item layout once and caches its child
 * views, plus the content view's original text colors, in a ViewHolder stored as the view's tag.
 * bindView reuses that holder on every recycled row. Gson parses the extra into
 * ESearchResult.ESearchData both for display and for the click target. The context captured in
 * newView is reused later by bindView and onItemClick.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.ESearchMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.ESearchResult;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = ESearchMessage.class)
public class ESearchMessageItemProvider extends IContainerItemProvider.MessageProvider<ESearchMessage> {
    /**
     * Set by newView and read by bindView and onItemClick, so newView must have run on this
     * provider before either of them.
     */
    private Context context;

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.esearch_message_item, null);
        ViewHolder holder = new ViewHolder();

        holder.tev_answer_title = view.findViewById(R.id.tev_answer_title);
        holder.tev_content = view.findViewById(R.id.tev_content);
        holder.tv_detail_msg = view.findViewById(R.id.tv_detail_msg);
        holder.lel_answer_list = view.findViewById(R.id.lel_answer_list);
        holder.lel_answer_item = view.findViewById(R.id.lel_answer_item);
        holder.img_close_hint= view.findViewById(R.id.img_close_hint);
        holder.lel_close_hint= view.findViewById(R.id.lel_close_hint);
        // Captured before any bind changes the color, so every bind can restore the layout's
        // default color on a recycled row.
        holder.tev_content_colors = holder.tev_content.getTextColors();
        view.setTag(holder);
        return view;
    }

    @Override
    public Spannable getReplayContent(ESearchMessage eSearchMessage) {
        return null;
    }

    @Override
    public View bindView(View v, int position, ESearchMessage content, UIMessage message) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        String message_text = content.getContent();
        // Empty or null text clears the title rather than leaving a recycled row's previous text.
        if (!TextUtils.isEmpty(message_text)) {
            holder.tev_answer_title.setText(message_text);
        } else {
            holder.tev_answer_title.setText("");
        }
        holder.tv_detail_msg.setText(LanguageUtil.getText(context,"check_detail"));
        TextView left_content = holder.tev_answer_title;
        // The title's direct parent is treated as the bubble. Its background is reset to the left
        // bubble drawable and then tinted; passing a null color makes the "#ffffff" default apply.
        View bubbble = (View) left_content.getParent();
        bubbble.setBackgroundResource(R.drawable.common_left);
        setMessageViewBackground(null, bubbble, "#ffffff");
        // Resetting text and color before parsing means a row with no extra, or with bad JSON,
        // shows no leftover content from a recycled row.
        holder.tev_content.setText("");
        holder.tev_content.setTextColor(holder.tev_content_colors);
        try {
            if (!TextUtils.isEmpty(content.getExtra())) {
                ESearchResult.ESearchData eSearchData = (new Gson()).fromJson(content.getExtra(), ESearchResult.ESearchData.class);
                holder.tev_content.setText(eSearchData.getAutomaticContent());
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // the catch below logs it, so the content text stays set but keeps the default
                // color.
                if (!TextUtils.isEmpty(  eSearchData.getAutomaticContentColor())) holder.tev_content.setTextColor(Color.parseColor(eSearchData.getAutomaticContentColor()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Tints the bubble's current background with backgroundColor, or with defaultColor when
     * backgroundColor is empty; for example, null and "#ffffff" give a white tint. Any exception,
     * such as an unparsable color, is logged and the background is left as it was.
     */
    private void setMessageViewBackground(String backgroundColor, View bubble, String defaultColor) {
        try {
            if (StringUtil.isEmpty(backgroundColor)) {
                backgroundColor = defaultColor;
            }
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views built from the same resource.
            Drawable leftBG = bubble.getBackground().mutate();

            // setBackground exists from API 16; older devices fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                bubble.setBackground(tintDrawable(leftBG, ColorStateList.valueOf(Color.parseColor(backgroundColor))));
            } else {
                bubble.setBackgroundDrawable(tintDrawable(leftBG, ColorStateList.valueOf(Color.parseColor(backgroundColor))));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned wrapper, not the original drawable, is what carries the tint, so callers must
     * install the return value.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);

        return wrappedDrawable;
    }

    @Override
    public void onItemClick(View view, int position, ESearchMessage content, UIMessage message) {
        try {
            if (!TextUtils.isEmpty(content.getExtra())) {
                ESearchResult.ESearchData eSearchData = (new Gson()).fromJson(content.getExtra(), ESearchResult.ESearchData.class);
                // Only messages whose extra names a view URL respond to taps.
                if (!TextUtils.isEmpty(eSearchData.getView())) {
                    String question=null, userName = null;
                    try {
                        // URLEncoder turns spaces into "+", so they are rewritten as "%20"; "a b"
                        // becomes "a%20b".
                        question = URLEncoder.encode(content.getContent() == null ? "" : content.getContent(), "UTF-8").replaceAll("\\+", "%20");
                        userName = URLEncoder.encode(WeaverApplication.config.contacts.userName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String url = eSearchData.getView()+   (eSearchData.getView().contains("?") ? "" : "?");

                    // The r parameter carries the current time in milliseconds, which makes each
                    // request URL different.
                    url  += "&userId="+ WeaverApplication.application.getBaseUserId()+"&userName="+userName+"&question="+question+"&r="+System.currentTimeMillis() +"&isShowTitle="+ 1;

                    WebViewActivity.startActivity(context, WeaverApplication.application.getServerAddress(),url, eSearchData.getQuestion(), message.getTargetId(), eSearchData.getReqType(),eSearchData.getAlert_title(),true);

                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-row cache of child views, looked up once in newView and attached as the row view's tag.
     */
    private class ViewHolder {

        TextView tev_answer_title;
        TextView  tev_content;
        TextView  tv_detail_msg;
        LinearLayout lel_answer_list;
        LinearLayout lel_answer_item;

        LinearLayout lel_close_hint;
        ImageView img_close_hint;
        ColorStateList tev_content_colors;

    }

    @Override
    public Spannable getContentSummary(ESearchMessage data) {
        return null;
    }

    @Override
    public Spannable getOfflineContentSummary(String... s) {
        return null;
    }

    /**
     * Long presses do nothing for this message type.
     */
    @Override
    public void onItemLongClick(View view, int position, ESearchMessage content, UIMessage message) {

    }


}
