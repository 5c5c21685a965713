package com.zalmevel.platform.adapter;

import android.content.Context;

import com.zalmevel.platform.bean.MeetingMember;

import java.util.List;

/**
 * The members of a voice meeting, as a grid. One cell a member: the member's name and, under it, the
 * member's state (invited, joined, muted).
 */
public class VoiceMeetingAdapter extends MeetingMemberAdapter {

    public VoiceMeetingAdapter(Context context, List<MeetingMember> members) {
        super(context, members, false);
    }
}
