package com.talrilia.imkit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.InputView;
import com.talrilia.imkit.widget.provider.InputProvider;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

/**
 * The input bar of the conversation on screen: the kit's primary input provider as the bar and
 * the extend providers registered for the conversation's type in its "+" panel. Activities that
 * providers start report back to the provider that started them.
 */
public class MessageInputFragment extends Fragment {
    private InputView mInputView;
    private Conversation mConversation;
    private final List<InputProvider> mProviders = new ArrayList<>();
    /** The provider that started the activity of each pending request code. */
    private final java.util.Map<Integer, InputProvider> mPendingProviders = new java.util.HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInputView = new InputView(requireContext());
        if (mConversation != null) {
            attachProviders();
        }
        return mInputView;
    }

    public InputView getInputView() {
        return mInputView;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    /** Shows the bar of conversation: its providers are attached and told the conversation. */
    public void setConversation(Conversation conversation) {
        mConversation = conversation;
        if (mInputView != null) {
            attachProviders();
        }
    }

    private void attachProviders() {
        detachProviders();
        RongContext context = RongContext.getInstance();
        if (context == null) return;
        InputProvider.MainInputProvider main = context.getPrimaryInputProvider();
        InputProvider.MainInputProvider slave = context.getSecondaryInputProvider();
        List<InputProvider.ExtendProvider> extend = context.getRegisteredExtendProviderList(mConversation.getConversationType());
        for (InputProvider provider : new InputProvider[]{main, slave}) {
            if (provider != null) mProviders.add(provider);
        }
        mProviders.addAll(extend);
        for (InputProvider provider : mProviders) {
            provider.setCurrentConversation(mConversation);
            provider.onAttached(this, mInputView);
        }
        mInputView.setInputProvider(main, slave);
        mInputView.setExtendProvider(extend);
        if (main != null) {
            main.onInputResume(mInputView, mConversation);
        }
    }

    private void detachProviders() {
        for (InputProvider provider : mProviders) {
            provider.onDetached();
        }
        mProviders.clear();
    }

    /** Starts intent for provider; the result goes back to it with requestCode. */
    public void startActivityFromProvider(InputProvider provider, Intent intent, int requestCode) {
        if (!mProviders.contains(provider)) {
            throw new IllegalArgumentException("The provider is not attached to this input bar");
        }
        mPendingProviders.put(requestCode, provider);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InputProvider provider = mPendingProviders.remove(requestCode);
        if (provider != null) {
            provider.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The voice-to-text panel opens over the bar: the bar goes back to the text input. */
    public void resetVoiceToTextView() {
        if (mInputView != null && mInputView.mMainProvider instanceof com.talrilia.imkit.widget.provider.VoiceInputProvider
                && mInputView.mSlaveProvider != null) {
            mInputView.setInputProvider(mInputView.mSlaveProvider, mInputView.mMainProvider);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        InputProvider.MainInputProvider main = mInputView == null ? null : mInputView.mMainProvider;
        if (main != null) {
            main.onInputPause();
        }
    }

    @Override
    public void onDestroyView() {
        detachProviders();
        super.onDestroyView();
    }
}
