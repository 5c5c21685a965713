package com.talrilia.imkit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.provider.InputProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.rong.imlib.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class MessageInputFragmentTest {

    /** An entry of the "+" panel that picks something through another screen. */
    static class PickProvider extends InputProvider.ExtendProvider {
        View clicked;
        int resultRequest = -1;
        Intent resultData;

        PickProvider(RongContext context) {
            super(context);
        }

        @Override
        public String obtainPluginDrawable(Context context) {
            return String.valueOf(android.R.drawable.ic_menu_gallery);
        }

        @Override
        public CharSequence obtainPluginTitle(Context context) {
            return "Pick";
        }

        @Override
        public void onPluginClick(View view) {
            clicked = view;
            startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            resultRequest = requestCode;
            resultData = data;
        }
    }

    @Test
    public void theRegisteredEntryShowsInThePanelAndGetsTheResultOfWhatItStarted() {
        RongContext.init(RuntimeEnvironment.getApplication());
        PickProvider provider = new PickProvider(RongContext.getInstance());
        RongContext.getInstance().addInputExtentionProvider(Conversation.ConversationType.DISCUSSION, provider);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageInputFragment fragment = new MessageInputFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Conversation conversation = Conversation.obtain(Conversation.ConversationType.DISCUSSION, "group1", "Team");
        fragment.setConversation(conversation);

        assertSame(conversation, provider.getCurrentConversation());
        assertEquals(1, fragment.getInputView().mPluginsLayout.getChildCount());
        fragment.getInputView().mPluginsLayout.getChildAt(0).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        Intent picked = new Intent().putExtra("path", "/sdcard/a.jpg");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(7, provider.resultRequest);
        assertSame(picked, provider.resultData);

        RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.DISCUSSION, PickProvider.class);
        assertEquals(0, RongContext.getInstance().getRegisteredExtendProviderList(Conversation.ConversationType.DISCUSSION).size());
    }
}
