/*
 * Attaches a MessageInputFragment, gives it a discussion conversation, and checks its plugin
 * panel. The panel must hold four entries, the same number the kit has registered as extend
 * providers for private conversations. The fourth entry must be labelled "Drawing board", and
 * clicking it must start HandWritingActivity.
 */
package com.talrilia.imkit.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrilia.imkit.RongContext;
import com.zalmevel.platform.HandWritingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class MessageInputFragmentTest {

    @Test
    public void aGroupsPanelOffersTheKitsEntriesAndTheDrawingBoardOpens() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageInputFragment fragment = new MessageInputFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Called after commitNow, so the fragment's views already exist when the conversation is
        // set.
        fragment.setConversation(Conversation.obtain(Conversation.ConversationType.DISCUSSION, "g1", "Project Team"));

        android.view.ViewGroup panel = fragment.getInputView().mPluginsLayout;
        assertEquals(4, panel.getChildCount());
        assertEquals(RongContext.getInstance().getRegisteredExtendProviderList(Conversation.ConversationType.PRIVATE).size(), 4);
        // Index 3 is the fourth entry. Each entry is a LinearLayout whose second child, index 1,
        // is its label.
        LinearLayout drawing = (LinearLayout) panel.getChildAt(3);
        assertEquals("Drawing board", ((TextView) drawing.getChildAt(1)).getText().toString());
        drawing.performClick();
        // getNextStartedActivity returns the intent that the click started, and its component
        // names the screen that was opened.
        assertEquals(HandWritingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
