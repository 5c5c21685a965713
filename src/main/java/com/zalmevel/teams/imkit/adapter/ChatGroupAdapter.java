/*
 * Binds each Group to a row of the et_list_item_im_group layout: the member count in square
 * brackets, the group name as the title, and a group avatar that AvatarDisplay resolves from the
 * group id and type.
 */
package com.zalmevel.teams.imkit.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.utils.AvatarDisplay;
import com.zalmevel.teams.imkit.widget.FrescoView;
import com.zalmevel.teams.imlib.module.Group;

import java.util.List;

public class ChatGroupAdapter extends BaseQuickAdapter<Group, BaseViewHolder> {

    public ChatGroupAdapter(List<Group> data) {
        super(R.layout.et_list_item_im_group, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Group group) {
        // setText returns the same helper, so this chain fills both text views and then fetches
        // the avatar view; a user_num of 12 shows as "[12]".
        FrescoView avatar = (FrescoView)helper.setText(R.id.et_tv_user_num,"[" + group.getUser_num() + "]").setText(R.id.et_tv_title, group.getName()).getView(R.id.et_iv_avatar);
        AvatarDisplay.displayGroupAvatar(avatar, group.getGroup_id(), group.getType());
    }
}
