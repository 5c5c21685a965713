/*
 * Lays out two containers in code, hosts a MessageListFragment and a MessageInputFragment in them
 * as child fragments, and passes the address to both in initFragment. The container ids are
 * generated once and saved, so after recreation the restored children find containers with the
 * same ids. The children are looked up by the tags "list" and "input". The remaining methods read
 * or reset the list's picking state and the input bar's panels through the two children.
 */
package com.talrilia.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrilia.imkit.widget.InputView;
import com.talrilia.imkit.widget.adapter.MessageListAdapter;

import io.rong.imlib.model.Conversation;

/**
 * The conversation screen's body, from the address "rong://PACKAGE/conversation/TYPE?targetId=ID
 * &title=TITLE": the message list above, the input bar below.
 */
public class ConversationFragment extends UriFragment {
    /** The message list of the conversation. */
    public MessageListFragment mListFragment;
    private MessageInputFragment mInputFragment;
    private int mListContainerId;
    private int mInputContainerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ids from the saved state let restored child fragments reattach to the containers built
        // in onCreateView.
        if (savedInstanceState != null) {
            mListContainerId = savedInstanceState.getInt("listContainerId");
            mInputContainerId = savedInstanceState.getInt("inputContainerId");
        }
        // Zero means no saved id, so a fresh pair is generated.
        if (mListContainerId == 0 || mInputContainerId == 0) {
            mListContainerId = View.generateViewId();
            mInputContainerId = View.generateViewId();
        }
        mListFragment = (MessageListFragment) getChildFragmentManager().findFragmentByTag("list");
        mInputFragment = (MessageInputFragment) getChildFragmentManager().findFragmentByTag("input");
        // Both children are created together, and only when no "list" child was restored.
        if (mListFragment == null) {
            mListFragment = new MessageListFragment();
            mInputFragment = new MessageInputFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("listContainerId", mListContainerId);
        outState.putInt("inputContainerId", mInputContainerId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout list = new FrameLayout(inflater.getContext());
        list.setId(mListContainerId);
        FrameLayout input = new FrameLayout(inflater.getContext());
        input.setId(mInputContainerId);
        // Height 0 with weight 1 gives the list all the height left by the input bar, which is
        // sized to its content.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The children are added only once, since restored ones are already added.
        // commitNowAllowingStateLoss attaches them synchronously, even when the state has already
        // been saved.
        if (!mListFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(list.getId(), mListFragment, "list")
                    .add(input.getId(), mInputFragment, "input")
                    .commitNowAllowingStateLoss();
        }
        return root;
    }

    @Override
    protected void initFragment(Uri uri) {
        Conversation.ConversationType type = MessageListFragment.conversationTypeOf(uri);
        String targetId = uri.getQueryParameter("targetId");
        mListFragment.setUri(uri);
        // The list gets the address in every case. The input bar gets its conversation only when
        // the address yields both a type and a "targetId".
        if (type != null && targetId != null) {
            mInputFragment.setConversation(Conversation.obtain(type, targetId, uri.getQueryParameter("title")));
        }
    }

    public MessageListAdapter getMessageListAdapter() {
        return mListFragment.getAdapter();
    }

    public ListView getMessageListView() {
        return mListFragment.getListView();
    }

    /** Whether a panel of the input bar (emoji, "+", phrases, voice) or the picking of messages shows. */
    public boolean isRcextensionShow() {
        InputView inputView = mInputFragment.getInputView();
        // Picking is checked first, so it counts even while the input bar has no view yet.
        boolean picking = mListFragment.getAdapter() != null && mListFragment.getAdapter().isShowCheckbox();
        if (inputView == null) return picking;
        return picking || inputView.mExtendLayout.getVisibility() == View.VISIBLE
                || inputView.mPluginsLayout.getVisibility() == View.VISIBLE
                || inputView.phase_layout.getVisibility() == View.VISIBLE
                || inputView.input_voice_layout.getVisibility() == View.VISIBLE;
    }

    /** Closes the input bar's panels and ends the picking of messages. */
    public void hideMoreSelectLayout() {
        InputView inputView = mInputFragment.getInputView();
        if (inputView != null) {
            // Hides the four panels that isRcextensionShow tests, then the list leaves picking
            // mode.
            inputView.setExtendLayoutVisibility(View.GONE);
            inputView.mPluginsLayout.setVisibility(View.GONE);
            inputView.setPhaseLayoutVisibility(View.GONE);
            inputView.setInputVoiceLayoutVisible(View.GONE);
        }
        mListFragment.resetMoreActionState();
    }
}
