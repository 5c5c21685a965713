package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrilia.imkit.model.MessageBean;

import java.util.List;

/**
 * Keeps the section title (titleTag) of the first visible row drawn at the top of the list.
 */
public class ItemHeaderDecoration extends RecyclerView.ItemDecoration {
    private final List<MessageBean> data;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;

    public ItemHeaderDecoration(Context context, List<MessageBean> data) {
        this.data = data;
        float density = context.getResources().getDisplayMetrics().density;
        height = (int) (30 * density);
        background.setColor(Color.parseColor("#F2F2F2"));
        text.setColor(Color.DKGRAY);
        text.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0 || data == null) return;
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position < 0 || position >= data.size()) return;
        String tag = data.get(position).titleTag;
        if (tag == null) return;
        c.drawRect(parent.getPaddingLeft(), 0, parent.getWidth() - parent.getPaddingRight(), height, background);
        c.drawText(tag, parent.getPaddingLeft() + height / 2f, height * 0.68f, text);
    }
}
