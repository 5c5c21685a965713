/*
 * Abstract base for the meeting member lists; the subclasses shown only choose whether the meeting
 * is video. Each cell is built in code as two centred texts, one above the other. The name comes
 * from turning the member's user id with getRYUserId and looking it up with getNameByRYID. The
 * state line comes from MeetingStates. The constructor's list is held as it is and changed in
 * place by notifyOneItem and removeOneItem, which also tell the RecyclerView which cells to
 * redraw.
 */
package com.zalmevel.platform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.platform.bean.MeetingMember;
import com.zalmevel.platform.util.ActivityUtil;

import java.util.List;

/**
 * The members of a meeting, one cell a member: the member's name and, under it, the member's state
 * (invited, joined, muted and, in a video meeting, camera off).
 */
public abstract class MeetingMemberAdapter extends RecyclerView.Adapter<MeetingMemberAdapter.ViewHolder> {

    /**
     * Receives the adapter position of the tapped cell.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<MeetingMember> members;
    private final boolean video;
    /**
     * May stay null, in which case taps do nothing.
     */
    private OnItemClickListener itemClickListener;

    protected MeetingMemberAdapter(Context context, List<MeetingMember> members, boolean video) {
        this.context = context;
        // Not copied: the caller and this adapter share one list, so a change made through either
        // one is seen by both.
        this.members = members;
        this.video = video;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** Puts member at position and redraws that cell. */
    public void notifyOneItem(int position, MeetingMember member) {
        // Positions outside the list are ignored instead of throwing.
        if (position < 0 || position >= members.size()) {
            return;
        }
        members.set(position, member);
        notifyItemChanged(position);
    }

    /** Removes member (at position) from the list and its cell. */
    public void removeOneItem(int position, MeetingMember member) {
        // remove(Object) finds the member by equals, not by position, and nothing is notified if
        // the member isn't in the list. The cells from position to the end are then rebound so
        // their positions shift down: removing position 2 of 6 rebinds 3 cells, positions 2 to 4.
        if (members.remove(member)) {
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, members.size() - position);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;

        ViewHolder(LinearLayout view, TextView name, TextView state) {
            super(view);
            this.name = name;
            this.state = state;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        int padding = ActivityUtil.dip2px(context, 8);
        cell.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name.setGravity(Gravity.CENTER);
        TextView state = new TextView(context);
        state.setTextColor(Color.LTGRAY);
        state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        state.setGravity(Gravity.CENTER);
        cell.addView(name);
        cell.addView(state);
        // RecyclerView.LayoutParams is used because the cell is a direct child of the
        // RecyclerView. Wrap_content lets the cell's width follow its text.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(cell, name, state);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MeetingMember member = members.get(position);
        // The member's id is first mapped by getRYUserId, and getNameByRYID looks up the shown
        // name from that result, with null as its second argument.
        String name = ActivityUtil.getNameByRYID(ActivityUtil.getRYUserId(member.getuserId()), null);
        holder.name.setText(name);
        // Camera off comes before muted, and muted before invited. Any other state shows an empty
        // line.
        holder.state.setText(MeetingStates.text(context, member, video));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return members == null ? 0 : members.size();
    }
}
