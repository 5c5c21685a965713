/*
 * Shows group members as a grid. A null item acts as an invite tile: a local drawable, centred
 * vertically, with no name or role label. Real members show their avatar, name and a role tag
 * colored by role. A long press on an avatar opens a context menu that offers kick-out only to
 * viewers who outrank the member, and records the row position in contextMenuIndex for
 * getContextMenuIndex to read when the menu item is handled.
 */
package com.zalmevel.teams.imkit.adapter;

import android.view.ContextMenu;
import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.domain.GroupMember;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.utils.AvatarDisplay;
import com.zalmevel.teams.imkit.widget.FrescoView;
import com.zalmevel.teams.utils.GroupMemberRoleHelper;

public class GroupMemberAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {

    /**
     * Viewer's role type, compared through GroupMemberRoleHelper order values; it stays 0 until
     * setMyRoleType is called.
     */
    private int myRoleType;
    /**
     * Adapter position of the member whose context menu was last built with the kick-out entry.
     */
    private int contextMenuIndex;

    public GroupMemberAdapter() {
        super(R.layout.et_grid_item_group_member);
    }

    public int getContextMenuIndex() {
        return contextMenuIndex;
    }

    public void setMyRoleType(int myRoleType) {
        this.myRoleType = myRoleType;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GroupMember item) {
        FrescoView imageView = helper.addOnClickListener(R.id.et_avatar).getView(R.id.et_avatar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (item == null) {
            imageView.setImageURI("res://" + mContext.getPackageName() + "/" + R.drawable.et_ic_invite_group_member);
            helper.setGone(R.id.et_tv_member_name, false).setVisible(R.id.et_tv_group_host, false);
            // Centering is added here and removed for members, because grid cells are reused
            // between the invite tile and member tiles.
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            AvatarDisplay.displayPersonalAvatar(imageView, item);
            // The role tag is hidden as invisible, keeping its space, for role type 1.
            helper.setGone(R.id.et_tv_member_name, true)
                    .setText(R.id.et_tv_member_name, item.getName())
                    .setBackgroundColor(R.id.et_tv_group_host, mContext.getResources().getColor(GroupMemberRoleHelper.getColorByRole(item.getRoleType())))
                    .setText(R.id.et_tv_group_host, GroupMemberRoleHelper.getTagByRole(item.getRoleType()))
                    .setVisible(R.id.et_tv_group_host, item.getRoleType() != 1);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }
        imageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Kick-out is offered only when the viewer's order value is strictly smaller than
                // the member's; equal orders and the invite tile get an empty menu.
                if (item != null && GroupMemberRoleHelper.getRoleTypeOrder(myRoleType) < GroupMemberRoleHelper.getRoleTypeOrder(item.getRoleType())) {
                    contextMenuIndex = helper.getAdapterPosition();
                    menu.add(0, 1, 1, R.string.et_kick_out);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears any long-click listener left on the recycled row.
        holder.itemView.setOnLongClickListener(null);
    }
}
