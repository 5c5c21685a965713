package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talrilia.imkit.widget.provider.IContainerItemProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The quote inside a reply: it shows the reply view of the quoted message's provider, made once
 * per provider and kept for the row's later uses.
 */
public class ProviderReplyContentView extends FrameLayout {
    private final Map<IContainerItemProvider.MessageProvider, View> views = new HashMap<>();

    public ProviderReplyContentView(Context context) {
        super(context);
    }

    public ProviderReplyContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows provider's reply view (made now if this quote has none yet) and returns it. */
    public View InfalteReplyView(IContainerItemProvider.MessageProvider provider) {
        View view = views.get(provider);
        if (view == null) {
            view = provider.replyView(getContext(), this);
            views.put(provider, view);
        }
        if (getChildCount() != 1 || getChildAt(0) != view) {
            removeAllViews();
            addView(view);
        }
        return view;
    }
}
