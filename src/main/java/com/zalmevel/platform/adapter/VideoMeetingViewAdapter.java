package com.zalmevel.platform.adapter;

import android.content.Context;

import com.zalmevel.platform.bean.MeetingMember;

import java.util.List;

/**
 * The small video views of a video meeting, in a row under the large one. One cell a member: the member's name and, under it, the
 * member's state (invited, joined, muted, camera off).
 */
public class VideoMeetingViewAdapter extends MeetingMemberAdapter {

    public VideoMeetingViewAdapter(Context context, List<MeetingMember> members) {
        super(context, members, true);
    }
}
