package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.provider.InputProvider;

import java.util.List;

/**
 * The input bar of a conversation: the main provider's view (the text box), and under it the
 * panels that one of them shows at a time: the extend layout (emoji and the like), the "+"
 * panel of extend providers (mPluginsLayout), the phrases (phase_layout) and the voice input
 * (input_voice_layout). The bar's state changes are posted on the kit's event bus as Event.
 */
public class InputView extends LinearLayout {

    /** What happened to the bar: a control of it was tapped, or it went idle. */
    public enum Event {
        CLICK, INACTION, ACTION, DESTROY
    }

    public InputProvider.MainInputProvider mMainProvider;
    public InputProvider.MainInputProvider mSlaveProvider;
    public final FrameLayout mInputLayout;
    public final FrameLayout mExtendLayout;
    public final GridLayout mPluginsLayout;
    public final LinearLayout phase_layout;
    public final FrameLayout input_voice_layout;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F7F7F7"));
        mInputLayout = new FrameLayout(context);
        addView(mInputLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mExtendLayout = panel(context);
        mPluginsLayout = new GridLayout(context);
        mPluginsLayout.setColumnCount(4);
        mPluginsLayout.setVisibility(GONE);
        addView(mPluginsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        phase_layout = new LinearLayout(context);
        phase_layout.setOrientation(VERTICAL);
        phase_layout.setVisibility(GONE);
        addView(phase_layout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input_voice_layout = panel(context);
    }

    private FrameLayout panel(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setVisibility(GONE);
        addView(layout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** Shows main as the bar (and keeps slave to switch to). */
    public void setInputProvider(InputProvider.MainInputProvider main, InputProvider.MainInputProvider slave) {
        if (mMainProvider != null && mMainProvider != main) {
            mMainProvider.onInactive(getContext());
        }
        mMainProvider = main;
        mSlaveProvider = slave;
        mInputLayout.removeAllViews();
        if (main != null) {
            View view = main.onCreateView(LayoutInflater.from(getContext()), mInputLayout, this);
            if (view != null && view.getParent() == null) {
                mInputLayout.addView(view);
            }
            main.onActive(getContext());
        }
    }

    /** Fills the "+" panel with the extend providers, each a picture over its title. */
    public void setExtendProvider(List<InputProvider.ExtendProvider> providers) {
        mPluginsLayout.removeAllViews();
        if (providers == null) return;
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (final InputProvider.ExtendProvider provider : providers) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = size / 6;
            item.setPadding(pad, pad, pad, pad);
            AsyncImageView icon = new AsyncImageView(getContext());
            String drawable = provider.obtainPluginDrawable(getContext());
            if (!TextUtils.isEmpty(drawable) && TextUtils.isDigitsOnly(drawable)) {
                icon.setImageResource(Integer.parseInt(drawable));
            } else {
                icon.setAvatar(drawable, 0);
            }
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            item.addView(icon, new LayoutParams(size, size));
            TextView title = new TextView(getContext());
            title.setText(provider.obtainPluginTitle(getContext()));
            title.setTextSize(12);
            title.setGravity(Gravity.CENTER);
            item.addView(title);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    provider.onPluginClick(v);
                }
            });
            mPluginsLayout.addView(item);
        }
    }

    public FrameLayout getExtendLayout() {
        return mExtendLayout;
    }

    private void showOnly(View panel, int visibility) {
        mExtendLayout.setVisibility(panel == mExtendLayout ? visibility : GONE);
        mPluginsLayout.setVisibility(panel == mPluginsLayout ? visibility : GONE);
        phase_layout.setVisibility(panel == phase_layout ? visibility : GONE);
        input_voice_layout.setVisibility(panel == input_voice_layout ? visibility : GONE);
        post(visibility == VISIBLE ? Event.ACTION : Event.INACTION);
    }

    private void post(Event event) {
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().post(event);
        }
    }

    public void setExtendLayoutVisibility(int visibility) {
        showOnly(mExtendLayout, visibility);
    }

    public void setExtendInputsVisibility(int visibility) {
        showOnly(mPluginsLayout, visibility);
    }

    public void setPhaseLayoutVisibility(int visibility) {
        showOnly(phase_layout, visibility);
    }

    /** The phrase panel. */
    public LinearLayout getPhaseLayoutVisibility() {
        return phase_layout;
    }

    public void setInputVoiceLayoutVisible(int visibility) {
        showOnly(input_voice_layout, visibility);
    }

    /** The bar is in use: its panels close. */
    public void onProviderActive(Context context) {
        showOnly(null, GONE);
        post(Event.ACTION);
    }

    /** The bar is left: its panels close. */
    public void onProviderInactive(Context context) {
        showOnly(null, GONE);
    }

    public void onEmojiProviderActive(Context context) {
        setExtendLayoutVisibility(VISIBLE);
    }

    public void onExtendProviderActive(Context context) {
        setExtendInputsVisibility(VISIBLE);
    }

    public void onPhaseProvideActive(Context context) {
        setPhaseLayoutVisibility(VISIBLE);
    }

    public void onInputVoiceProvideActive(Context context) {
        setInputVoiceLayoutVisible(VISIBLE);
    }
}
