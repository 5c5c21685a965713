package com.zalmevel.platform.adapter;

import android.content.Context;

import com.zalmevel.platform.bean.MeetingMember;

import weaver.fw.com.weaverlibrary.R;

/**
 * The state text of a meeting member, from the member's type (MeetingHelper's codes: 0 in the
 * meeting, 1 invited, 2 joined, 5 muted) and whether the camera is off.
 */
final class MeetingStates {

    private MeetingStates() {
    }

    static String text(Context context, MeetingMember member, boolean video) {
        if (video && member.getcloseCamera()) {
            return context.getString(R.string.platform_meeting_camera_off);
        }
        if (member.isMute || member.gettype() == 5) {
            return context.getString(R.string.platform_meeting_muted);
        }
        if (member.gettype() == 1) {
            return context.getString(R.string.platform_meeting_invited);
        }
        return "";
    }
}
