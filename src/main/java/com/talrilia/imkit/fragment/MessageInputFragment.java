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
        int index = mProviders.indexOf(provider);
        if (index < 0) {
            throw new IllegalArgumentException("The provider is not attached to this input bar");
        }
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        startActivityForResult(intent, ((index + 1) << 8) + requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < mProviders.size()) {
            mProviders.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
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
