package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talrilia.imkit.widget.provider.IContainerItemProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The part of a list row that a provider fills: it shows the view of the provider given, made
 * once per provider and kept for the row's later uses.
 */
public class ProviderContainerView extends FrameLayout {
    private final Map<IContainerItemProvider, View> views = new HashMap<>();

    public ProviderContainerView(Context context) {
        super(context);
    }

    public ProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows provider's view (made now if this row has none yet) and returns it. */
    public View inflate(IContainerItemProvider provider) {
        View view = views.get(provider);
        if (view == null) {
            view = provider.newView(getContext(), this);
            views.put(provider, view);
        }
        if (getChildCount() != 1 || getChildAt(0) != view) {
            removeAllViews();
            addView(view);
        }
        return view;
    }

    /** Puts the shown view at the left (a received message). */
    public void containerViewLeft() {
        setChildGravity(Gravity.LEFT);
    }

    /** Puts the shown view at the right (a sent message). */
    public void containerViewRight() {
        setChildGravity(Gravity.RIGHT);
    }

    /** Puts the shown view in the middle (a notice). */
    public void containerViewCenter() {
        setChildGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void setChildGravity(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.gravity = gravity;
            child.setLayoutParams(params);
        }
    }
}
