/*
 * Binds system messages into SysMsgView rows and offers a single mark read/unread context entry.
 * It remembers which row opened the menu, for getContextMenuIndex, and calls onUpFetch when the
 * last row binds.
 */
package com.zalmevel.teams.imkit.adapter;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.domain.UISysMessage;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.widget.SysMsgView;

import java.util.List;

public class SysMsgListAdapter extends BaseQuickAdapter<UISysMessage, BaseViewHolder> {

	private SysMsgListAdapterListener mListener;

	private int contextMenuIndex;

	public int getContextMenuIndex() {
		return contextMenuIndex;
	}

	public SysMsgListAdapter(List<UISysMessage> data, SysMsgListAdapterListener listener) {
		super(R.layout.et_list_item_sys_msg, data);
		this.mListener = listener;
	}

	@Override
	protected void convert(@NonNull final BaseViewHolder helper, final UISysMessage item) {
		SysMsgView messageView = helper.getView(R.id.et_sys_msg_view);
		messageView.setSysMsgViewListener(mListener);
		messageView.setUiSysMessage(item);
		messageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Captured when the menu opens, so it matches the row's current position.
				contextMenuIndex = helper.getAdapterPosition();
				// The single entry has id 0, and its label flips with the read flag, so the host
				// toggles the state for whichever row contextMenuIndex names.
				menu.add(Menu.NONE, 0, 0, item.read ? R.string.et_mark_unread : R.string.et_mark_read);
			}
		});
		// Strictly greater: with 10 items only position 9 fires, one row later than the other list
		// adapters here.
		if (mListener != null && helper.getAdapterPosition() > getItemCount() - 2) {
			mListener.onUpFetch();
		}
	}

	/**
	 * 消息列表的监听
	 */
	public interface SysMsgListAdapterListener extends SysMsgView.SysMsgViewListener {
		/**
		 * 上拉拉取
		 */
		void onUpFetch();
	}
}
