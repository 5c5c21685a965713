/*
 * Lists group members in rows showing the avatar, the name and a role label whose text and
 * background come from GroupMemberRoleHelper. Every item must be non-null, because its role and
 * name are read directly. A middle divider separates rows and a bottom divider appears only on the
 * last row. Long-pressing a row opens a context menu with kick-out when the viewer outranks that
 * member, and the row position is kept in contextMenuIndex for the caller.
 */
package com.zalmevel.teams.imkit.adapter;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.domain.GroupMember;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.utils.AvatarDisplay;
import com.zalmevel.teams.imkit.widget.FrescoView;
import com.zalmevel.teams.utils.GroupMemberRoleHelper;

import java.util.List;

public class GroupMemberListAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {

    /**
     * Viewer's role type used for the kick-out check; it stays 0 until setMyRoleType is called.
     */
    private int myRoleType;

    /**
     * Adapter position of the member whose context menu last received the kick-out entry.
     */
    private int contextMenuIndex;

    public GroupMemberListAdapter(List<GroupMember> mGroupMembers) {
        super(R.layout.et_list_item_group_member, mGroupMembers);
    }

    public void setMyRoleType(int myRoleType) {
        this.myRoleType = myRoleType;
    }

    public int getContextMenuIndex() {
        return contextMenuIndex;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GroupMember item) {
        int position = helper.getAdapterPosition();
        // The tag text is resolved from resources before binding; roles whose tag string is empty
        // lose the label entirely.
        String roleTips = mContext.getResources().getString(GroupMemberRoleHelper.getTagByRole(item.getRoleType()));

        // The middle divider shows on every row except the last, and the bottom divider only on
        // the last; with 5 items, positions 0 to 3 get the middle one and position 4 the bottom
        // one.
        AvatarDisplay.displayPersonalAvatar((FrescoView) helper.setText(R.id.et_tv_username, item.getName())
                .setGone(R.id.et_tv_role, !TextUtils.isEmpty(roleTips))
                .setText(R.id.et_tv_role, roleTips)
                .setBackgroundColor(R.id.et_tv_role, mContext.getResources().getColor(GroupMemberRoleHelper.getColorByRole(item.getRoleType())))
                .setVisible(R.id.et_v_middle, position < getItemCount() - 1)
                .setVisible(R.id.et_v_bottom, helper.getAdapterPosition() == getItemCount() - 1)
                .getView(R.id.et_avatar), item);
        helper.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The same rule as the grid: kick-out appears only when the viewer's role order
                // value is strictly smaller than the member's.
                if (GroupMemberRoleHelper.getRoleTypeOrder(myRoleType) < GroupMemberRoleHelper.getRoleTypeOrder(item.getRoleType())) {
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
