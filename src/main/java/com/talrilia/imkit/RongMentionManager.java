package com.talrilia.imkit;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.InputView;
import com.talrilia.imkit.widget.provider.InputProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.rong.imlib.common.IMentionedInputListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

/**
 * The mentions ("@name") typed in a discussion's input box. Typing "@" asks the mention
 * listener to let the user pick members; picked members are written into the box as "@name "
 * and remembered as blocks of text, which go as one when deleted and are sent as the message's
 * mentioned users. The box is the text box of the kit's input bar.
 */
public class RongMentionManager {
    /** The id that mentions everybody. */
    public static final String MENTION_ALL_ID = "msg_at_all";

    private static final RongMentionManager sInstance = new RongMentionManager();

    private final Map<String, List<MentionBlock>> mBlocks = new HashMap<>();
    private IMentionedInputListener mListener;
    private Conversation.ConversationType mCurrentType;
    private String mCurrentTargetId;
    private int mTextLength = -1;

    private static class MentionBlock {
        final String userId;
        final String name;
        int start;
        int end;

        MentionBlock(String userId, String name, int start, int end) {
            this.userId = userId;
            this.name = name;
            this.start = start;
            this.end = end;
        }
    }

    public static RongMentionManager getInstance() {
        return sInstance;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        mListener = listener;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "#" + targetId;
    }

    private List<MentionBlock> blocks(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        List<MentionBlock> list = mBlocks.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mBlocks.put(key, list);
        }
        return list;
    }

    /** The text box of the input bar on screen, or null. */
    private EditText editText() {
        RongContext context = RongContext.getInstance();
        InputProvider.MainInputProvider provider = context == null ? null : context.getPrimaryInputProvider();
        InputView inputView = provider == null ? null : provider.getInputView();
        View edit = inputView == null ? null : inputView.findViewById(android.R.id.edit);
        return edit instanceof EditText ? (EditText) edit : null;
    }

    /**
     * Told of each change of the box's text: count characters were put at start. Blocks after
     * the change move by the change of the text's length; a single "@" asks the listener to pick members.
     */
    public void onTextEdit(Conversation.ConversationType type, String targetId, int start, int count, String text) {
        int length = text == null ? 0 : text.length();
        boolean sameBox = mTextLength >= 0 && type == mCurrentType && targetId != null && targetId.equals(mCurrentTargetId);
        int shift = sameBox ? length - mTextLength : count;
        mTextLength = length;
        mCurrentType = type;
        mCurrentTargetId = targetId;
        for (MentionBlock block : blocks(type, targetId)) {
            if (block.start >= start) {
                block.start += shift;
                block.end += shift;
            }
        }
        if (count == 1 && text != null && start < text.length() && text.charAt(start) == '@' && mListener != null) {
            mListener.onMentionedInput(type, targetId);
        }
    }

    /** Writes the picked user after the "@" just typed. */
    public void mentionMember(UserInfo userInfo) {
        if (userInfo == null || mCurrentType == null) {
            return;
        }
        insert(userInfo.getUserId(), userInfo.getName(), true);
    }

    public void mentionMembers(List<UserInfo> users) {
        if (users == null) {
            return;
        }
        for (int i = 0; i < users.size(); i++) {
            insert(users.get(i).getUserId(), users.get(i).getName(), i == 0);
        }
    }

    /** Mentions the sender of a message (a long press on its portrait): "@name " at the caret. */
    public void mentionMember(Conversation.ConversationType type, String targetId, String userId) {
        if (userId == null) {
            return;
        }
        mCurrentType = type;
        mCurrentTargetId = targetId;
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(userId);
        insert(userId, user == null || user.getName() == null ? userId : user.getName(), false);
    }

    private void insert(String userId, String name, boolean afterTypedAt) {
        EditText edit = editText();
        if (edit == null) {
            return;
        }
        Editable text = edit.getText();
        int caret = Math.max(0, edit.getSelectionStart());
        boolean typedAt = afterTypedAt && caret > 0 && text.charAt(caret - 1) == '@';
        String inserted = (typedAt ? "" : "@") + name + " ";
        int blockStart = typedAt ? caret - 1 : caret;
        // The block is recorded after the edit: the text watcher has then moved the older blocks.
        text.insert(caret, inserted);
        blocks(mCurrentType, mCurrentTargetId).add(new MentionBlock(userId, name, blockStart, blockStart + inserted.length()));
        edit.setSelection(Math.min(text.length(), caret + inserted.length()));
    }

    /**
     * Told when delete is pressed with the caret at cursor: a block ending there is deleted as a
     * whole (it is then kept out of the message's mentions).
     */
    public void onDeleteClick(Conversation.ConversationType type, String targetId, EditText editText, int cursor) {
        Iterator<MentionBlock> it = blocks(type, targetId).iterator();
        while (it.hasNext()) {
            MentionBlock block = it.next();
            if (block.end == cursor && block.start >= 0 && block.end <= editText.length()) {
                it.remove();
                // The deleted key removes the last character itself: the rest of the block goes here.
                editText.getText().delete(block.start, block.end - 1);
                return;
            }
        }
    }

    /** The users mentioned by the text being sent in the current conversation; null when none. */
    public MentionedInfo onSendButtonClick() {
        if (mCurrentType == null) {
            return null;
        }
        List<MentionBlock> list = blocks(mCurrentType, mCurrentTargetId);
        if (list.isEmpty()) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        boolean all = false;
        for (MentionBlock block : list) {
            if (MENTION_ALL_ID.equals(block.userId)) {
                all = true;
            }
            // "msg_at_all" stays among the ids: the receivers read it from the message's msg_at_userid
            if (!ids.contains(block.userId)) {
                ids.add(block.userId);
            }
        }
        list.clear();
        return new MentionedInfo(all ? MentionedInfo.MentionedType.ALL : MentionedInfo.MentionedType.PART, ids, null);
    }

    public void clearMentionBlock(Conversation.ConversationType type, String targetId) {
        blocks(type, targetId).clear();
    }

    /** Forgets the mentions and takes their text out of the box. */
    public void clearMentionBlockAndInput(Conversation.ConversationType type, String targetId) {
        List<MentionBlock> list = blocks(type, targetId);
        EditText edit = editText();
        if (edit != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                MentionBlock block = list.get(i);
                if (block.start >= 0 && block.end <= edit.length()) {
                    edit.getText().delete(block.start, block.end);
                }
            }
        }
        list.clear();
    }
}
