/*
 * Builds a system message row in code as a vertical LinearLayout holding the time, avatar, title,
 * subtitle, content, handler line and an agree/refuse bar. setUiSysMessage fills the row from a
 * UISysMessage, and show hides every text view that has nothing to display. One click handler
 * routes clicks on the two buttons, the avatar and the row itself to the matching
 * SysMsgViewListener method, passing the message last bound.
 */
package com.zalmevel.teams.imkit.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalmevel.teams.domain.UISysMessage;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.utils.AvatarDisplay;
import com.zalmevel.teams.utils.DateTimeUtils;

/**
 * One system message: its time, title (bold while unread), subtitle, text, and who handled it.
 */
public class SysMsgView extends LinearLayout implements View.OnClickListener {

    /**
     * 系统消息的监听
     */
    public interface SysMsgViewListener {
        /**
         * Called for a click anywhere on the row outside the buttons and the avatar; the view
         * passed is the whole row.
         */
        void onSysMsgClick(View view, UISysMessage sysMessage);

        /**
         * Called from the agree button, which is shown only for an unhandled message of group 102.
         */
        void onAgreeClick(View view, UISysMessage sysMessage);

        void onRefuseClick(View view, UISysMessage sysMessage);

        void onAvatarClick(View view, UISysMessage sysMessage);
    }

    private final TextView tvTime;
    private final TextView tvTitle;
    private final TextView tvSubTitle;
    private final TextView tvContent;
    private final TextView tvHandler;
    private final FrescoView avatar;
    private final LinearLayout actions;
    private final TextView btnAgree;
    private final TextView btnRefuse;
    /**
     * Set by the host; while it is null, clicks do nothing.
     */
    private SysMsgViewListener listener;
    /**
     * The message last bound by setUiSysMessage; it is null before the first bind, which also
     * makes clicks do nothing.
     */
    private UISysMessage message;

    public SysMsgView(Context context) {
        this(context, null);
    }

    public SysMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12 dp in pixels, e.g. 36 px at density 3.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Children are added top to bottom in call order, so the order of these assignments fixes
        // the order of the rows on screen.
        tvTime = addText(12);
        float density = getResources().getDisplayMetrics().density;
        avatar = new FrescoView(context);
        avatar.setOnClickListener(this);
        addView(avatar, new LayoutParams((int) (36 * density), (int) (36 * density)));
        tvTitle = addText(16);
        tvSubTitle = addText(14);
        tvContent = addText(14);
        tvHandler = addText(12);
        actions = new LinearLayout(context);
        addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // addButton adds into actions, so actions has to be created before these two calls.
        btnAgree = addButton("同意");
        btnRefuse = addButton("拒绝");
        int subColor = ContextCompat.getColor(context, R.color.et_list_item_sub_title);
        tvTime.setTextColor(subColor);
        tvSubTitle.setTextColor(subColor);
        tvHandler.setTextColor(subColor);
        setOnClickListener(this);
    }

    private TextView addText(int sp) {
        TextView text = new TextView(getContext());
        text.setTextSize(sp);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    private TextView addButton(String text) {
        TextView button = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.et_primary_color));
        button.setOnClickListener(this);
        actions.addView(button);
        return button;
    }

    public void setSysMsgViewListener(SysMsgViewListener listener) {
        this.listener = listener;
    }

    public void setUiSysMessage(UISysMessage message) {
        this.message = message;
        // The time line shows only when showTime is set and time is positive; otherwise null hides
        // it.
        show(tvTime, message.showTime && message.time > 0 ? DateTimeUtils.getDateTimeDisplay(message.time) : null);
        show(tvTitle, message.title);
        // Unread messages get a bold title and read ones a normal title; the typeface is set on
        // every bind, so a reused view does not keep the old style.
        tvTitle.setTypeface(null, message.read ? Typeface.NORMAL : Typeface.BOLD);
        show(tvSubTitle, message.subTitle);
        // Prefers content and falls back to message when content is empty.
        show(tvContent, !TextUtils.isEmpty(message.content) ? message.content : message.message);
        // Any positive handleResult counts as handled; zero or a negative value gives the
        // unhandled text.
        String handled = message.handleResult > 0 ? getContext().getString(R.string.et_handled)
                : getContext().getString(R.string.et_unhandled);
        // The handler line is hidden whenever no handler is named, whatever the result.
        show(tvHandler, TextUtils.isEmpty(message.handler) ? null : message.handler + " " + handled);
        // When sender is null the avatar is left as it was.
        if (message.sender != null) {
            AvatarDisplay.displayPersonalAvatar(avatar, message.sender);
        }
        // Approval requests (group 102) can be answered here while they are not handled yet.
        actions.setVisibility(message.group == 102L && message.handleResult == 0 ? VISIBLE : GONE);
    }

    private static void show(TextView view, CharSequence text) {
        // The text is set even when it will be hidden, and null or empty hides the view.
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until both a listener and a message are set.
        if (listener == null || message == null) {
            return;
        }
        if (v == btnAgree) {
            listener.onAgreeClick(v, message);
        } else if (v == btnRefuse) {
            listener.onRefuseClick(v, message);
        } else if (v == avatar) {
            listener.onAvatarClick(v, message);
        } else {
            // Any other source is the row itself, since only it, the avatar and the two buttons
            // have this listener.
            listener.onSysMsgClick(this, message);
        }
    }
}
