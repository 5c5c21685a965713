/*
 * Drives RongMentionManager through a real EditText hosted by MessageInputFragment. TextBox
 * reports each edit to onTextEdit together with the current conversation. Typing @ asks the
 * mentioned-input listener about the conversation. mentionMember writes the picked user's name and
 * a trailing space after the @. onSendButtonClick returns the mentions once, then null. The second
 * test checks that a mention still deletes as one block after an edit earlier in the text has
 * shifted it.
 */
package com.talrilia.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.talrilia.imkit.fragment.MessageInputFragment;
import com.talrilia.imkit.widget.InputView;
import com.talrilia.imkit.widget.provider.InputProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.common.IMentionedInputListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class RongMentionManagerTest {

    /** A text box that tells the mention manager of its edits, as the kit's text input does. */
    static class TextBox extends InputProvider.MainInputProvider {
        /**
         * Set only when the fragment inflates the input view, so tests read it after the fragment
         * is committed.
         */
        EditText edit;

        TextBox(RongContext context) {
            super(context);
        }

        @Override
        public Drawable obtainSwitchDrawable(Context context) {
            return null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, InputView inputView) {
            edit = new EditText(inflater.getContext());
            edit.setId(android.R.id.edit);
            edit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // setConversation must run before the first edit, because the conversation is
                    // read here on every change.
                    Conversation c = getCurrentConversation();
                    // start and count are onTextChanged's values, meaning count characters were
                    // placed at start. Typing @ at 3 in "hi " gives start 3, count 1.
                    RongMentionManager.getInstance().onTextEdit(c.getConversationType(), c.getTargetId(), start, count, s.toString());
                }

                public void afterTextChanged(Editable s) {
                }
            });
            return edit;
        }
    }

    @Test
    public void typingAtAsksForMembersAndThePickedOnesAreWrittenAndSentAsMentions() {
        RongContext.init(RuntimeEnvironment.getApplication());
        TextBox box = new TextBox(RongContext.getInstance());
        // The box becomes the primary input before the fragment is added, so the fragment builds
        // its input view from it and box.edit gets set.
        RongContext.getInstance().setPrimaryInputProvider(box);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageInputFragment fragment = new MessageInputFragment();
        // commitNow attaches the fragment synchronously, so the view, and with it box.edit, exists
        // by the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setConversation(Conversation.obtain(Conversation.ConversationType.DISCUSSION, "group1", "Team"));

        final List<String> asked = new ArrayList<>();
        RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(Conversation.ConversationType type, String targetId) {
                asked.add(targetId);
                return true;
            }
        });
        // setText reports start 0 and count 3 without an @, so only the later insert of @ reaches
        // the listener, as the size check of 1 shows.
        box.edit.setText("hi ");
        box.edit.setSelection(3);
        box.edit.getText().insert(3, "@");
        assertEquals(1, asked.size());
        assertEquals("group1", asked.get(0));

        // mentionMember puts the display name, not the id, after the @ and adds a space, so the 4
        // characters of "hi @" become 8. The id is kept for sending.
        RongMentionManager.getInstance().mentionMember(new UserInfo("u7", "Ann", null));
        assertEquals("hi @Ann ", box.edit.getText().toString());

        // The picked member comes back as a PART mention with its user id. The call also empties
        // what was collected, so the second call returns null.
        MentionedInfo mentioned = RongMentionManager.getInstance().onSendButtonClick();
        assertEquals(MentionedInfo.MentionedType.PART, mentioned.getType());
        assertEquals("u7", mentioned.getMentionedUserIdList().get(0));
        assertNull(RongMentionManager.getInstance().onSendButtonClick());
    }

    /** A word before a mention is overwritten; deleting at the mention's end still takes it as a whole. */
    @Test
    public void aMentionAfterAReplacedWordIsStillDeletedWhole() {
        RongContext.init(RuntimeEnvironment.getApplication());
        TextBox box = new TextBox(RongContext.getInstance());
        RongContext.getInstance().setPrimaryInputProvider(box);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageInputFragment fragment = new MessageInputFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setConversation(Conversation.obtain(Conversation.ConversationType.DISCUSSION, "group2", "Sales"));

        // The @ arrives through setText this time, and mentionMember uses the caret at 4, right
        // after the @, as the place for the name.
        box.edit.setText("hi @");
        box.edit.setSelection(4);
        RongMentionManager.getInstance().mentionMember(new UserInfo("u7", "Ann", null));
        // Replacing "hi" (2 characters) with "hello" (5) shifts the later text by 3, so the
        // mention that sat at 3 to 7 now sits at 6 to 10, with 10 right after it.
        box.edit.getText().replace(0, 2, "hello");
        assertEquals("hello @Ann ", box.edit.getText().toString());

        // delete pressed with the caret after "@Ann": the manager takes the block, the key the character before the caret
        box.edit.setSelection(10);
        // The manager's deletion and the key's one-character delete together remove the four
        // characters of the mention. That takes the 11-character text down to 7, leaving the
        // spaces on either side.
        RongMentionManager.getInstance().onDeleteClick(Conversation.ConversationType.DISCUSSION, "group2", box.edit, 10);
        int caret = box.edit.getSelectionStart();
        box.edit.getText().delete(caret - 1, caret);
        assertEquals("hello  ", box.edit.getText().toString());
        // With the mention deleted, send reports no mentions.
        assertNull(RongMentionManager.getInstance().onSendButtonClick());
    }
}
