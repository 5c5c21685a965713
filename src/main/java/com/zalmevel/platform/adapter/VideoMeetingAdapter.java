package com.zalmevel.platform.adapter;

import android.content.Context;

import com.zalmevel.platform.bean.MeetingMember;

import java.util.List;

/**
 * The members of a video meeting, in a row. One cell a member: the member's name and, under it, the
 * member's state (invited, joined, muted, camera off).
 */
public class VideoMeetingAdapter extends MeetingMemberAdapter {

    public VideoMeetingAdapter(Context context, List<MeetingMember> members) {
        super(context, members, true);
    }
}
