/*
 * Binds chat messages into a list with two row layouts: the right layout when the sender is the
 * logged-in user, the left layout otherwise. The caller converts UIMessage lists into
 * MessageListItem copies and sets the chat target, listener and sender-name flag. Each bind pushes
 * that shared state, plus the item, into the row's AbstractMessageView. Opening a row's context
 * menu builds entries from the item and history mode, and records the row position so the host can
 * read it through getContextMenuIndex when an entry is picked. Binding a row near the end of the
 * list asks the listener to fetch more.
 */
package com.zalmevel.teams.imkit.adapter;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.widget.AbstractMessageView;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter
		extends BaseMultiItemQuickAdapter<MessageListAdapter.MessageListItem, BaseViewHolder> {

	/**
	 * Values returned by MessageListItem.getItemType and mapped to the left and right layouts in
	 * the constructor.
	 */
	private static final int TYPE_LEFT = 1;
	private static final int TYPE_RIGHT = 2;

	/**
	 * Adapter position of the row whose context menu was built last; it keeps that value until
	 * another menu opens.
	 */
	private int contextMenuIndex;

	private boolean mIsHistory; //记录模式
	private boolean mHideSenderName; //隐藏发送者姓名
	private ChatTarget mChatTarget;
	private MessageAdapterListener mListener;

	/**
	 * Unlike the other setters, this rebinds every row at once; setChatTarget and
	 * setMessageViewListener only reach rows bound afterwards.
	 */
	public void hideSenderName(boolean hide) {
		this.mHideSenderName = hide;
		notifyDataSetChanged();
	}

	public void setChatTarget(ChatTarget chatTarget) {
		this.mChatTarget = chatTarget;
	}

	public void setMessageViewListener(MessageAdapterListener listener) {
		this.mListener = listener;
	}

	public int getContextMenuIndex() {
		return contextMenuIndex;
	}

	public MessageListAdapter(List<MessageListItem> data) {
		this(data, false);
	}

	public MessageListAdapter(List<MessageListItem> data, boolean isHistory) {
		super(data);
		// Both layouts must contain et_message_view, since convert looks it up for either type.
		addItemType(TYPE_LEFT, R.layout.et_list_item_left_message);
		addItemType(TYPE_RIGHT, R.layout.et_list_item_right_message);
		this.mIsHistory = isHistory;
	}

	@Override
	protected void convert(@NonNull final BaseViewHolder helper, final MessageListItem item) {
		AbstractMessageView messageView = helper.getView(R.id.et_message_view);
		// Any exception while configuring the view is printed and swallowed, so one bad message
		// does not stop the rest of the list from binding.
		try {
			messageView.setMessageViewListener(mListener);
			messageView.setChatTarget(mChatTarget);
			messageView.hideSenderName(mHideSenderName);
			messageView.setIsHistory(mIsHistory);
			messageView.setMessage(item);
			messageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					// Reading the position when the menu opens, not at bind time, keeps it right
					// if items have shifted since the row was bound.
					contextMenuIndex = helper.getAdapterPosition();
					// Revoke needs live mode, an own message and an age under 2 * 60 * 1000 =
					// 120000 ms: a message sent 90 s ago (90000 ms) gets the entry, one sent 150 s
					// ago does not. Message type 12 counts as revoked and suppresses every entry
					// except resend.
					boolean revoked = item.messageType == 12;
					//撤回
					if (!mIsHistory && item.sender.isLoginUser()
							&& System.currentTimeMillis() - item.time < 2 * 60 * 1000 && !revoked) {
						// Each item id equals its order, so the host can switch on the chosen
						// item's id to know which action was picked.
						menu.add(Menu.NONE, 0, 0, R.string.et_revoke);
					}
					if (item.messageType == 1 && !revoked) {
						//复制
						menu.add(Menu.NONE, 1, 1, R.string.et_copy);
					}
					if (!revoked) {
						//转发
						menu.add(Menu.NONE, 2, 2, R.string.et_forward);
					}
					// Resend is offered for failed messages even when revoked, but never in
					// history mode.
					if (!mIsHistory && item.failedMsg) {
						//重发
						menu.add(Menu.NONE, 3, 3, R.string.et_resend);
					}
					// Types 10 and 11 get neither reply nor quote. Reply is further limited to
					// other people's messages in group conversations, while quote also covers own
					// messages.
					if (!mIsHistory && item.messageType != 10 && item.messageType != 11 && !revoked) {
						if (!item.sender.isLoginUser() && mChatTarget.getConversationType() == ConversationType.GROUP) {
							//回复
							menu.add(Menu.NONE, 4, 4, R.string.et_reply);
						}
						//引用
						menu.add(Menu.NONE, 5, 5, R.string.et_ref);
					}
				}
			});
			// With 20 items, positions 18 and 19 give 2 and 1, below 3, and fire onUpFetch;
			// position 17 gives 3 and does not. Each bind in that range fires again, so the
			// listener may be called several times.
			if (mListener != null && getItemCount() - helper.getAdapterPosition() < 3) {
				mListener.onUpFetch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onViewRecycled(@NonNull BaseViewHolder holder) {
		super.onViewRecycled(holder);
		// Clearing the listeners drops the closure over the old item and holder, so a recycled
		// view cannot open a menu for a message it no longer shows.
		View view = holder.getView(R.id.et_message_view);
		if (view != null) {
			view.setOnLongClickListener(null);
			view.setOnCreateContextMenuListener(null);
		}
	}

	/**
	 * Wraps a UIMessage so the multi-type adapter can pick its layout from the sender.
	 */
	public static class MessageListItem extends UIMessage implements MultiItemEntity {

		@Override
		public int getItemType() {
			if (sender.isLoginUser()) {
				return TYPE_RIGHT;
			} else {
				return TYPE_LEFT;
			}
		}

		/**
		 * Keeps the input order; an empty input gives an empty list.
		 */
		public static List<MessageListItem> transformUIMessageList(List<UIMessage> messageList) {
			List<MessageListItem> items = new ArrayList<>();
			for (UIMessage message : messageList) {
				items.add(new MessageListItem(message));
			}
			return items;
		}

		/**
		 * Copies the listed fields by plain assignment, so object fields such as sender are shared
		 * with the source message rather than duplicated.
		 */
		public MessageListItem(UIMessage message) {
			this.id = message.id;
			this.oldId = message.oldId;
			this.nextId = message.nextId;
			this.anonymous = message.anonymous;
			this.time = message.time;
			this.showTime = message.showTime;
			this.messageType = message.messageType;
			this.sender = message.sender;
			this.progress = message.progress;
			this.content = message.content;
			this.replyMessage = message.replyMessage;
			this.atLinkList = message.atLinkList;
			this.file = message.file;
			this.fileId = message.fileId;
			this.fileLength = message.fileLength;
			this.extension = message.extension;
			this.txtImgCenterHorizontal = message.txtImgCenterHorizontal;
			this.txtImgTitle = message.txtImgTitle;
			this.txtImgSubtitle = message.txtImgSubtitle;
			this.duration = message.duration;
			this.imgWidth = message.imgWidth;
			this.imgHeight = message.imgHeight;
			this.latitude = message.latitude;
			this.longitude = message.longitude;
			this.coordType = message.coordType;
			this.locationTitle = message.locationTitle;
			this.locationContent = message.locationContent;
			this.locationImg = message.locationImg;
			this.entityName = message.entityName;
			this.entityType = message.entityType;
			this.entityIcon = message.entityIcon;
			this.entityId = message.entityId;
			this.entityModuleName = message.entityModuleName;
			this.entityImType = message.entityImType;
			this.read = message.read;
			this.unreadCount = message.unreadCount;
			this.failedMsg = message.failedMsg;
			this.extra = message.extra;
		}
	}

	/**
	 * 消息列表的监听
	 */
	public interface MessageAdapterListener extends AbstractMessageView.MessageViewListener {
		/**
		 * 上拉拉取
		 */
		void onUpFetch();
	}
}
