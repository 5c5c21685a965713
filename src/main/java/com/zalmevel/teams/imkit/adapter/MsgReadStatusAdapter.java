/*
 * Shows one row per ReadStatus, with the user's name and avatar, a read or unread label colored by
 * state, and the time the status carries.
 */
package com.zalmevel.teams.imkit.adapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.utils.AvatarDisplay;
import com.zalmevel.teams.imkit.widget.FrescoView;
import com.zalmevel.teams.imlib.module.ReadStatus;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.utils.DateTimeUtils;

import java.util.List;

public class MsgReadStatusAdapter extends BaseQuickAdapter<ReadStatus, BaseViewHolder> {

	public MsgReadStatusAdapter(List<ReadStatus> data) {
		super(R.layout.et_list_item_msg_read_status, data);
	}


	@Override
	protected void convert(@NonNull BaseViewHolder helper, ReadStatus item) {
		// Name and avatar appear only when the user is a UserInfo; otherwise the name is blank and
		// the avatar view is left as it was.
		User itemUser = item.getUser();
		UserInfo user = null;
		if (itemUser instanceof UserInfo) {
			user = (UserInfo) itemUser;
		}
		// A status of 0 shows unread in the alert color, and any other value shows read. A time of
		// 0 shows blank; any other time is multiplied by 1000 before formatting, so 5 becomes
		// 5000.
		FrescoView portrait = helper
				.setText(R.id.et_tv_name, user == null ? "" : user.getName())
				.setText(R.id.et_tv_read_status, item.status == 0 ? R.string.et_unread : R.string.et_read)
				.setText(R.id.et_tv_time, item.getTime() == 0 ? "" :
						DateTimeUtils.getDateTimeDisplay(item.getTime() * 1000))
				.setTextColor(R.id.et_tv_read_status, ContextCompat.getColor(mContext, item.status == 0 ?
						R.color.et_alert_text_color : R.color.et_list_item_sub_title)).getView(R.id.et_avatar);
		if (user != null) {
			AvatarDisplay.displayPersonalAvatar(portrait, user);
		}
	}
}
