/*
 * Opens the voice and video call screens for an incoming call from Bob and checks their state, and
 * also tests MeetingHelper and VoiceUtils helpers. signalling runs before each test: it starts the
 * kit, makes sure config and its contacts exist, stores the app id, then sets up the engine. The
 * tests check that the screens stay open and show the caller, that members invited again are not
 * listed twice, that durations of an hour or more are formatted with hours, and that a member's
 * own mute survives a mute-all.
 */
package com.talrilia.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.zalmevel.platform.adapter.VoiceMeetingAdapter;
import com.zalmevel.platform.bean.MeetingMember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weaver.fw.com.WeaverApplication;

/** The incoming call screens as VoiceUtils opens them once the signalling client is set up. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    @Before
    public void signalling() {
        RongIM.init(RuntimeEnvironment.getApplication(), "calls");
        // config is a static field, so it is created only when absent and reused across tests.
        if (WeaverApplication.config == null) WeaverApplication.config = new weaver.fw.com.bean.Config();
        if (WeaverApplication.config.contacts == null) WeaverApplication.config.contacts = new weaver.fw.com.bean.Contacts();
        // commit writes synchronously, so "app1" is stored under SWappId before setupAgoraEngine
        // runs on the next line.
        RongContext.getInstance().sharedPreferences.edit().putString("SWappId", "app1").commit();
        RongIM.setupAgoraEngine();
    }

    /**
     * Extras as both call screens receive them: caller name Bob, user id bob, channel c1 with key
     * k, and send, isBack and isMeeting all false.
     */
    private static Intent incoming(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("userName", "Bob").putExtra("send", false)
                .putExtra("channelName", "c1").putExtra("channelKey", "k").putExtra("userId", "bob")
                .putExtra("isBack", false).putExtra("isMeeting", false);
    }

    private static String texts(View root) {
        StringBuilder all = new StringBuilder();
        if (root instanceof TextView) all.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void incomingVoiceCallShowsTheCaller() {
        VoiceChatViewActivity activity = Robolectric.buildActivity(VoiceChatViewActivity.class, incoming(VoiceChatViewActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that the screen did not close itself on these extras before its text is read.
        assertFalse(activity.isFinishing());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Bob"));
    }

    @Test
    public void incomingVideoCallShowsTheCaller() {
        VideoChatViewActivity activity = Robolectric.buildActivity(VideoChatViewActivity.class, incoming(VideoChatViewActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Bob"));
    }

    @Test
    public void membersInvitedAgainAreListedOnce() {
        // Two members at 3; the same two ids are then passed again, and the list must stay at two
        // entries.
        List<MeetingMember> meeting = new ArrayList<>(Arrays.asList(MeetingHelper.createMeetingMember("bob", 3), MeetingHelper.createMeetingMember("carol", 3)));
        MeetingHelper.notifyData(meeting, MeetingHelper.getMeetingMemberList("[\"bob\",\"carol\"]"), new VoiceMeetingAdapter(RuntimeEnvironment.getApplication(), meeting));
        assertEquals(2, meeting.size());
    }

    @Test
    public void callsOfAnHourOrMoreShowTheirHours() {
        // 3600 s is 1 h 0 m 0 s, giving "01:00:00"; 3660 s is 1 h 1 m 0 s, giving "01:01:00".
        assertEquals("01:00:00", VoiceUtils.change(3600));
        assertEquals("01:01:00", VoiceUtils.change(3660));
    }

    @Test
    public void aMemberWhoIsMutedStaysMutedWhenTheHostMutesAll() {
        VideoChatViewActivity activity = Robolectric.buildActivity(VideoChatViewActivity.class, incoming(VideoChatViewActivity.class)).setup().get();
        activity.initTopAdapter();
        MeetingHelper.isInChannel = true;
        // The member mutes first, then the host's muteAll message arrives. After idling, both the
        // mute button's selected state and MeetingHelper.isMute must still be true.
        activity.openOrCloseMute(true);
        activity.onReceiveChannelMsg("{\"account\":\"bob\",\"msg\":\"muteAll\"}", "bob");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.iv_user_call_mute.isSelected());
        assertTrue(MeetingHelper.isMute);
        // MeetingHelper's isInChannel and isMute are static, so they are reset at the end of this
        // test.
        MeetingHelper.clearState();
    }
}
