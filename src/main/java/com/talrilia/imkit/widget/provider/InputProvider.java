package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.fragment.MessageInputFragment;
import com.talrilia.imkit.widget.InputView;

import io.rong.imlib.model.Conversation;

/**
 * A part of the conversation's input bar. The main provider is the bar itself (the text box);
 * an extend provider is one entry of the "+" panel (pictures, files, location...). A provider
 * is attached to the input fragment of the conversation on screen, knows that conversation, and
 * starts activities whose results come back to its onActivityResult.
 */
public abstract class InputProvider {
    protected final RongContext mContext;
    private MessageInputFragment mFragment;
    private InputView mInputView;
    protected Conversation mCurrentConversation;

    public InputProvider(RongContext context) {
        mContext = context;
    }

    public RongContext getContext() {
        return mContext;
    }

    public Conversation getCurrentConversation() {
        return mCurrentConversation;
    }

    public void setCurrentConversation(Conversation conversation) {
        mCurrentConversation = conversation;
    }

    public InputView getInputView() {
        return mInputView;
    }

    public MessageInputFragment getFragment() {
        return mFragment;
    }

    public void onAttached(MessageInputFragment fragment, InputView inputView) {
        mFragment = fragment;
        mInputView = inputView;
    }

    public void onDetached() {
        mFragment = null;
    }

    /** Starts intent; its result comes back to this provider's onActivityResult with requestCode. */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mFragment == null) {
            throw new IllegalStateException("The provider is not attached to an input bar");
        }
        mFragment.startActivityFromProvider(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The input fragment of the conversation on screen. */
    public MessageInputFragment getCurrentFragment() {
        return mFragment;
    }

    /** Sends content to the conversation of the bar. */
    public void publish(io.rong.imlib.model.MessageContent content) {
        if (mCurrentConversation == null || content == null) return;
        // as the program's other sends do: a text with a blocked word does not go out (the user is told)
        if (!weaver.fw.com.librarydemo.MessageUtils.dealSensitive(content)) return;
        com.talrilia.imkit.RongIM.getInstance().sendMessage(io.rong.imlib.model.Message.obtain(mCurrentConversation.getTargetId(),
                mCurrentConversation.getConversationType(), content), null, null, (io.rong.imlib.RongIMClient.SendMessageCallback) null);
    }

    /** The input bar: the view it shows, and what it does when it comes and goes. */
    public abstract static class MainInputProvider extends InputProvider {

        public MainInputProvider(RongContext context) {
            super(context);
        }

        /** The picture of the button that switches to this provider. */
        public abstract Drawable obtainSwitchDrawable(Context context);

        public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, InputView inputView);

        public void onActive(Context context) {
        }

        public void onInactive(Context context) {
        }

        public void onSwitch(Context context) {
        }

        public void onInputResume(InputView inputView, Conversation conversation) {
        }

        public void onInputPause() {
        }
    }

    /** One entry of the "+" panel: its picture (a drawable id as text, or an address) and title. */
    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract String obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);
    }
}
