package com.talrilia.imkit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrilia.imkit.RongContext;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * The red circle that follows the finger while an unread badge of the conversation list is
 * dragged. It lies over the content of the badge's screen; dropped far enough from where it
 * started (three radii), it clears the unread messages of the badge's conversation, else the
 * badge comes back.
 */
public class UnreadDragCircle extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius;
    private float startX;
    private float startY;
    private float offX;
    private float offY;
    private String message;
    private View orginView;
    private boolean single;
    private String targetId;
    private int type;

    public UnreadDragCircle(Context context) {
        super(context);
        circlePaint.setColor(Color.parseColor("#F43530"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        setVisibility(GONE);
    }

    /** The finger went down on a badge of radius, centred at (x, y) of the content, showing message. */
    public void down(int radius, int x, int y, String message) {
        this.radius = radius;
        this.startX = x;
        this.startY = y;
        this.offX = 0;
        this.offY = 0;
        this.message = message;
        invalidate();
    }

    /** The badge that is dragged; the circle lies over the content of its screen. */
    public void setOrginView(View view) {
        orginView = view;
        Context context = view.getContext();
        if (getParent() == null && context instanceof Activity) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            if (content != null) {
                content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void move(float offx, float offy) {
        this.offX = offx;
        this.offY = offy;
        invalidate();
    }

    /** Whether one conversation's unread messages are cleared (not all of them). */
    public void setSingle(boolean single) {
        this.single = single;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /** The conversation type's value. */
    public void setType(int type) {
        this.type = type;
    }

    /** The finger went up: far enough away, the conversation's unread messages are cleared. */
    public void up() {
        boolean clear = Math.hypot(offX, offY) > radius * 3;
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (clear && single && !TextUtils.isEmpty(targetId)) {
            Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(type);
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
            RongContext.getInstance().putCacheUnreadCount(targetId, 0);
            if (RongContext.getInstance().getConversationListAdapter() != null) {
                RongContext.getInstance().getConversationListAdapter().notifyDataSetChanged();
            }
        } else if (orginView != null) {
            orginView.setVisibility(VISIBLE);
        }
        orginView = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) return;
        float cx = startX + offX;
        float cy = startY + offY;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (!TextUtils.isEmpty(message)) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(message, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }
}
