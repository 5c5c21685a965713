/*
 * Renders text chat messages as rows of a message list and handles taps and long presses on them.
 * newView inflates the row and caches its child views in a ViewHolder stored as the view's tag.
 * bindView reads that holder back and, from the message's extra JSON, picks one of three layouts:
 * a plain bubble when extra is empty, a ding_info card, or a normal bubble with an optional quoted
 * reply, a search-answer button and a read status. A quoted message is drawn by the provider
 * registered for its content class, through that provider's replyView and bindReplyView. Taps
 * share the mStartTime timestamp to detect double taps, and longClickBiDa stops the tap that ends
 * a long press on the card title from also opening it.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.activity.ShowLargeContentActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.utils.ReplyMessageUtil;
import com.talrilia.imkit.widget.EllipsizeTextView;
import com.talrilia.imkit.widget.ILinkClickListener;
import com.talrilia.imkit.widget.LinkTextViewMovementMethod;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.imkit.widget.ProviderReplyContentView;
import com.talrilia.imkit.widget.adapter.MessageListAdapter;
import com.talrilia.message.TextMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.DrawableTintUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 类描述： 发送的消息长按,点击，发送和接收的相关操作
 */
@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage>
		 implements MessageItemLongClickActionManager.uniteMessageItemLongClickListener {

	/**
	 * Time in milliseconds of the last tap that started a double-tap window, or -1 right after a
	 * double tap fired. It is a field of the provider, not of a row, so doInDelayTime compares
	 * taps from every row this instance binds.
	 */
	private long mStartTime;

	// 解决必达长按+点击冲突问题
	private boolean longClickBiDa = false;

	/**
	 * Child views looked up once in newView and kept as the row's tag, so bindView can reuse a
	 * recycled row through getTag without searching the layout again.
	 */
	class ViewHolder {
		LinearLayout lel_send_root;
		TextView tv_readstatus;
		TextView message;
		TextView tev_answer_count;
		TextView tev_left_answer_account;
		ImageView img_e_search;
		ImageView img_left_e_search;
		LinearLayout lel_send_e;
		LinearLayout lel_receive_e;
		// 必达chat页面用的控件
		View parent;
		LinearLayout ll_biContent;
		EllipsizeTextView tv_biText;

		// 回复控件
		LinearLayout ll_reply_parent;
		ProviderReplyContentView reply_content;
		View reply_stamp;

	}

	/**
	 * Tag of the view built by replyView; bindReplyView reads it back to fill the quoted sender
	 * name and text.
	 */
	class ReplyViewHolder {
		TextView tv_name;
		TextView tv_replycontent;
	}

	/**
	 * Inflates the row with no parent, fills a ViewHolder and attaches it as the tag that bindView
	 * casts back.
	 */
	@Override
	public View newView(Context context, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(R.layout.text_message_item, null);
		ViewHolder holder = new ViewHolder();
		holder.parent = view.findViewById(R.id.parent);
		holder.message = (TextView) view.findViewById(R.id.tv_txt);
		holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
		holder.lel_send_root = (LinearLayout) view.findViewById(R.id.lel_send_root);
		holder.lel_send_e = (LinearLayout) view.findViewById(R.id.lel_send_e);
		holder.img_e_search = (ImageView) view.findViewById(R.id.img_e_search);
		holder.tev_answer_count = (TextView) view.findViewById(R.id.tev_answer_count);
		holder.lel_receive_e = (LinearLayout) view.findViewById(R.id.lel_receive_e);
		holder.tev_left_answer_account = (TextView) view.findViewById(R.id.tev_left_answer_account);
		holder.img_left_e_search = (ImageView) view.findViewById(R.id.img_left_e_search);
		holder.ll_biContent = (LinearLayout) view.findViewById(R.id.ll_biContent);
		holder.tv_biText = (EllipsizeTextView) view.findViewById(R.id.tv_biText);
		// The ClickableSpan that bindView puts on the card title only receives taps when the
		// TextView has a link movement method.
		holder.tv_biText.setMovementMethod(LinkMovementMethod.getInstance());

		holder.ll_reply_parent = (LinearLayout) view.findViewById(R.id.ll_reply_parent);
		holder.reply_content = (ProviderReplyContentView) view.findViewById(R.id.reply_content);
		holder.reply_stamp = view.findViewById(R.id.reply_stamp);
		view.setTag(holder);
		return view;
	}

	/**
	 * Builds the compact view used when this text message is shown as the quoted part of another
	 * message.
	 */
	@Override
	public View replyView(Context context, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(R.layout.reply_txt_layout, null);
		ReplyViewHolder holder = new ReplyViewHolder();
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holder.tv_replycontent = (TextView) view.findViewById(R.id.tv_replycontent);
		view.setTag(holder);
		return view;
	}

	/**
	 * Shows the quoted sender's cached name followed by a colon, and the quoted text with its
	 * links opening in WebViewActivity; direction and answerBubbleColor choose the text and link
	 * colors.
	 */
	@Override
	public void bindReplyView(final View v, TextMessage textMessage, Message replyMessage, String answerBubbleColor,
			Message.MessageDirection direction, UIMessage uiMessage) {
		ReplyViewHolder rholder = (ReplyViewHolder) v.getTag();
		UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(replyMessage.getSenderUserId());
		// When the sender is unknown, the name is cleared so a recycled view shows no stale name.
		if (userInfo != null) {
			rholder.tv_name.setText(userInfo.getName() + ":");
		} else {
			rholder.tv_name.setText("");
		}
		UIMessage item = UIMessage.obtain(replyMessage);
		rholder.tv_replycontent.setText(item.getTextMessageContent());

		// 内容中存在链接的点击事件，需要处理
		LinkTextViewMovementMethod mMethod = new LinkTextViewMovementMethod(new ILinkClickListener() {
			@Override
			public boolean onLinkClick(String url) {
				// Since "https" also starts with "http", the first test alone accepts both
				// schemes; any other link returns false, so this listener does not report it as
				// handled.
				if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
					Intent intent = new Intent(v.getContext(), WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", LanguageUtil.getText(v.getContext(), "details"));
					v.getContext().startActivity(intent);
					return true;
				}
				return false;
			}
		});
		rholder.tv_replycontent.setMovementMethod(mMethod);
		
		// 颜色的自适应
		ReplyMessageUtil.setReplyTextViewColorAndLinkColor(direction, answerBubbleColor, rholder.tv_name,
				rholder.tv_replycontent);
	}

	/**
	 * Because a recycled row may last have shown another layout, each branch sets the visibility
	 * of the card and reply sections again. The ding_info branch returns holder.parent; the other
	 * paths return holder.message.
	 */
	@Override
	public View bindView(final View convertView, final int position, final TextMessage content, final UIMessage data) {

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		// Current user id from preferences, with "" as the default; it hides the read status when
		// chatting with oneself and ends the receive branch early for the user's own messages.
		final String userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
		final String targetId = data.getTargetId();

		// With no extra JSON, only the plain bubble is drawn, and the long-click listener is
		// cleared. The early return skips the color, read-status and link setup further down.
		if (StringUtil.isEmpty(content.getExtra())) {
			holder.ll_biContent.setVisibility(View.GONE);
			holder.ll_reply_parent.setVisibility(View.GONE);
			holder.parent.setOnLongClickListener(null);
			if (data.getMessageDirection() == Message.MessageDirection.SEND) {
				holder.tv_readstatus.setVisibility(View.VISIBLE);
				holder.parent.setBackgroundResource(R.drawable.common_right);
			} else {
				holder.lel_send_root.setVisibility(View.GONE);
				holder.tv_readstatus.setVisibility(View.GONE);
				holder.parent.setBackgroundResource(R.drawable.common_left);
			}
			holder.message.setText(data.getTextMessageContent());
			return holder.message;
		}

		// Filled in order from extra. If parsing throws part way, the fields not yet read stay
		// null; msg_id comes first, so it survives a later failure.
		String uuid = null;
		JSONObject ding_info = null;
		String bubblecolor = null;
		String reply_msg_id = null;
		try {
			JSONObject jsonObject = new JSONObject(content.getExtra());
			uuid = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
			bubblecolor = ActivityUtil.getDataFromJson(jsonObject, "bubblecolor").toLowerCase();
			if (jsonObject.has("ding_info")) {
				ding_info = ActivityUtil.getJSONFromJson(jsonObject, "ding_info");
			}
			if (jsonObject.has("reply_msg_id")) {
				reply_msg_id = ActivityUtil.getDataFromJson(jsonObject, "reply_msg_id");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The ding_info card shows a label made of a fixed prefix, the sender's name if cached, a
		// fixed suffix and the title. Only the title range is colored and clickable.
		if (ding_info != null && ding_info.length() > 0) {
			// 必达的类型
			String sender = ActivityUtil.getDataFromJson(ding_info, "sender");
			String title = ActivityUtil.getDataFromJson(ding_info, "title");
			final String bi_id = ActivityUtil.getDataFromJson(ding_info, "id");
			holder.ll_biContent.setVisibility(View.VISIBLE);
			holder.ll_reply_parent.setVisibility(View.GONE);
			holder.message.setText(data.getTextMessageContent());
			UserInfo userInfo = null;

			try {
				// The user is looked up under sender joined by "|" to the "ryudid" preference; a
				// failed lookup leaves userInfo null and the name is left out.
				userInfo = RongUserInfoManager.getInstance().getUserInfo(
						sender + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringBuilder sb = new StringBuilder();
			sb.append("来自");
			if (userInfo != null) {
				sb.append(userInfo.getName());
			}
			sb.append("的必达：");

			// Span start is the length before the title is appended. For example, with a
			// 9-character prefix, name and suffix and a 6-character title, both spans cover 9 to
			// 15.
			int start = sb.toString().length();

			sb.append(title);

			SpannableString spannableString = new SpannableString(sb);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#40A9FF")), start, sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			spannableString.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// While the list shows selection checkboxes, a tap on the title does nothing.
					// If the adapter lookup throws, the error is printed and the click goes on.
					try {
						MessageListAdapter messageListAdapter = RongContext.getInstance().getMessageListAdapter();
						boolean isShowCheckbox = messageListAdapter.isShowCheckbox();
						if (isShowCheckbox) {
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Consumes the flag set by the long-click listener, so the single tap that
					// reaches the span after a long press is ignored once.
					if (TextMessageItemProvider.this.longClickBiDa) {
						TextMessageItemProvider.this.longClickBiDa = false;
						return;
					}

					MessageUtils.clickBiDaTipMethod(convertView.getContext(), bi_id);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Removes the default underline of ClickableSpan; the color comes from the
					// ForegroundColorSpan above.
					ds.setUnderlineText(false);
				}
			}, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_biText.setText(spannableString);

			// Direction picks the read-status handling, the bubble drawable and the fallback tint
			// color passed to setMessageViewBackground.
			if (data.getMessageDirection() == Message.MessageDirection.SEND) {
				holder.tv_readstatus.setVisibility(View.VISIBLE);
				MessageUtils.setSendMsgReadStatusForAtTag(convertView.getContext(), holder.tv_readstatus, uuid, data,
						holder.message);
				holder.parent.setBackgroundResource(R.drawable.common_right);
				setMessageViewBackground(bubblecolor, holder.parent, "#a1d3ff", holder.message);
			} else {
				holder.tv_readstatus.setVisibility(View.GONE);
				MessageUtils.checkReciveMsgReadStatus(uuid, data, content);
				holder.parent.setBackgroundResource(R.drawable.common_left);
				setMessageViewBackground(bubblecolor, holder.parent, "#ffffff", holder.message);
			}

			// The flag is set before the options dialog opens. Returning false means the long
			// press is not reported as consumed, and the flag covers the span click that can still
			// follow.
			holder.tv_biText.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					TextMessageItemProvider.this.longClickBiDa = true;
					TextMessageItemProvider.this.onItemLongClick(v, position, content, data);
					return false;
				}
			});
			// The card path returns the whole parent view rather than only the message text.
			return holder.parent;
		}

		// Both optional sections start hidden on the normal path; the reply section is shown again
		// only when a quoted message is found.
		holder.ll_biContent.setVisibility(View.GONE);
		holder.ll_reply_parent.setVisibility(View.GONE);
		if (StringUtil.isNotEmpty(reply_msg_id)) {
			holder.ll_reply_parent.setVisibility(View.VISIBLE);
			// The quoted message comes only from ReplyMessageUtil.replyMessageCache; when it is
			// not cached, the reply area stays hidden below.
			final Message replyMessage = ReplyMessageUtil.replyMessageCache.get(reply_msg_id);

			// These defaults are the same fallbacks later passed to setMessageViewBackground, so
			// the stamp, the quoted text and the bubble agree. Because bubblecolor is reassigned
			// here, the later call receives a non-empty color.
			if (StringUtil.isEmpty(bubblecolor)) {
				if (data.getMessageDirection() == Message.MessageDirection.SEND) {
					bubblecolor = "#a1d3ff";
				} else {
					bubblecolor = "#ffffff";
				}
			}

			// The same ActivityUtil.isLowRGB test chooses the text color in
			// setMessageViewBackground, so the stamp shade follows the text shade.
			if (ActivityUtil.isLowRGB(bubblecolor)) {
				holder.reply_stamp.setBackgroundColor(Color.parseColor("#FF8C8C8C"));
			} else {
				holder.reply_stamp.setBackgroundColor(Color.parseColor("#FFC8C8C8"));
			}

			if (replyMessage != null && replyMessage.getContent() != null) {
				holder.ll_reply_parent.setVisibility(View.VISIBLE);

				// The provider registered for the quoted content's class builds and binds the
				// quoted view, using this message's bubble color and direction so its colors match
				// this bubble.
				final IContainerItemProvider.MessageProvider messageTemplate = RongContext.getInstance()
						.getMessageTemplate(replyMessage.getContent().getClass());
				View v = holder.reply_content.InfalteReplyView(messageTemplate);
				messageTemplate.bindReplyView(v, replyMessage.getContent(), replyMessage, bubblecolor,
						data.getMessageDirection(), data);
				// In checkbox mode, tapping the quote toggles this message's selection, when the
				// adapter allows it, instead of opening the quote. Otherwise the quoted provider's
				// onReplyContentClick decides; for a quoted text message that method does nothing.
				holder.ll_reply_parent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							MessageListAdapter messageListAdapter = RongContext.getInstance().getMessageListAdapter();
							if (messageListAdapter != null && messageListAdapter.isShowCheckbox()) {
								if (messageListAdapter.allowShowCheckButton(data)) {
									boolean tobeChecked = !data.isChecked();
									data.setChecked(tobeChecked);
									try {
										data.checkBoxView.setChecked(tobeChecked);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						messageTemplate.onReplyContentClick(holder.ll_reply_parent, replyMessage.getContent(),
								replyMessage);
					}
				});
			} else {
				holder.ll_reply_parent.setVisibility(View.GONE);
			}
		} else {
			holder.ll_reply_parent.setVisibility(View.GONE);
		}

		// The view four levels above the row. If any level is missing or is not a View, the
		// exception is caught, grandParent stays null and its visibility is left unchanged.
		View grandParent = null;
		try {
			grandParent = (View) convertView.getParent().getParent().getParent().getParent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Carriage returns become newlines and are written back into the TextMessage, which later
		// feeds the search link and the double-tap screen; for example "a\r\nb" is stored as
		// "a\n\nb".
		if (data.getTextMessageContent() != null) {
			String text = data.getTextMessageContent().toString();
			if (text.contains("\r")) {
				text = text.replaceAll("\r", "\n");
				content.setContent(text);
			}
			holder.message.setText(data.getTextMessageContent());
		}

		if (data.getMessageDirection() == Message.MessageDirection.SEND) {
			holder.tv_readstatus.setVisibility(View.VISIBLE);
			if (grandParent != null) grandParent.setVisibility(View.VISIBLE);
			holder.lel_send_root.setVisibility(View.VISIBLE);
			holder.lel_receive_e.setVisibility(View.GONE);
			holder.lel_send_e.setVisibility(View.GONE);

			// When the target is the current user, compared without case, no read status is shown.
			if (targetId.equalsIgnoreCase(userId)) {
				holder.tv_readstatus.setVisibility(View.GONE);
			} else {
				holder.tv_readstatus.setVisibility(View.VISIBLE);

				// The read status appears only for messages whose send succeeded and that are not
				// in unite style.
				if (data.getSentStatus() == Message.SentStatus.SENT && !data.getMessage().isUniteStyle()) {
					holder.tv_readstatus.setVisibility(View.VISIBLE);

					MessageUtils.setSendMsgReadStatusForAtTag(convertView.getContext(), holder.tv_readstatus, uuid,
							data, holder.message);
				} else {
					holder.tv_readstatus.setVisibility(View.GONE);
				}
			}

			try {
				// The search button appears only when the answer count is non-zero. The count text
				// is set but its view stays hidden. A custom icon URL loads through GlideUtil with
				// e_search_white as the fallback; otherwise "person" requests get findperson. An
				// invalid icon_color makes Color.parseColor throw, which the catch turns into
				// skipping the rest of this block.
				if (data.getE_search_answer_amount() != 0) {
					holder.lel_send_e.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(data.getIcon_color())) {
						DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(Color.parseColor(data.getIcon_color())),
								holder.lel_send_e);
					}
					holder.tev_answer_count.setVisibility(View.GONE);
					holder.tev_answer_count.setText(data.getE_search_answer_amount() + "");

					if (TextUtils.isEmpty(data.getIcon_url())) {
						if ("person".equals(data.getReqType())) {
							holder.img_e_search.setImageResource(R.drawable.findperson);
						} else {
							holder.img_e_search.setImageResource(R.drawable.e_search_white);
						}
					} else {
						GlideUtil.getInstance().load(convertView.getContext(), holder.img_e_search, data.getIcon_url(),
								R.drawable.e_search_white);
					}

					holder.lel_send_e.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							eSearchClick(content, data);
						}
					});
				} else {
					holder.lel_send_e.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.parent.setBackgroundResource(R.drawable.common_right);
			setMessageViewBackground(bubblecolor, holder.parent, "#a1d3ff", holder.message);

		} else if (data.getMessageDirection() == Message.MessageDirection.RECEIVE) {
			// Received messages start with the send-side views and the search button hidden; the
			// search button is shown again below when there is a count.
			holder.tv_readstatus.setVisibility(View.GONE);
			if (grandParent != null) grandParent.setVisibility(View.GONE);
			holder.lel_send_root.setVisibility(View.GONE);
			holder.lel_receive_e.setVisibility(View.GONE);

			// mi distance 1-1是以会话的形式显示
			if (userId.equals(data.getSenderUserId()) && !data.getMessage().isUniteStyle()) {
				if (grandParent != null) grandParent.setVisibility(View.GONE);
				holder.tv_readstatus.setVisibility(View.GONE);
				return holder.message;
			}

			if (grandParent != null) grandParent.setVisibility(View.VISIBLE);
			holder.tv_readstatus.setVisibility(View.GONE);
			// Read reporting and the @-mention view apply only to messages that are not in unite
			// style.
			if (!data.getMessage().isUniteStyle()) {
				MessageUtils.checkReciveMsgReadStatus(uuid, data, content);
				MessageUtils.setReciveMessageAtView(convertView.getContext(), data, holder.message);
			}

			try {
				if (data.getE_search_answer_amount() != 0) {
					holder.lel_receive_e.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(data.getIcon_color())) {
						DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(Color.parseColor(data.getIcon_color())),
								holder.lel_receive_e);
					}
					holder.tev_left_answer_account.setVisibility(View.GONE);
					holder.tev_left_answer_account.setText(data.getE_search_answer_amount() + "");

					if (TextUtils.isEmpty(data.getIcon_url())) {
						if ("person".equals(data.getReqType())) {
							holder.img_left_e_search.setImageResource(R.drawable.findperson);
						} else {
							holder.img_left_e_search.setImageResource(R.drawable.e_search_white);
						}
					} else {
						GlideUtil.getInstance().load(convertView.getContext(), holder.img_left_e_search,
								data.getIcon_url(), R.drawable.e_search_white);
					}

					holder.lel_receive_e.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							eSearchClick(content, data);
						}
					});
				} else {
					holder.lel_receive_e.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.parent.setBackgroundResource(R.drawable.common_left);
			setMessageViewBackground(bubblecolor, holder.parent, "#ffffff", holder.message);
		}

		// uuid is assigned inside the try block, so it is not effectively final; the anonymous
		// listener needs this final copy.
		final String finalUuid = uuid;
		holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReadStatusClick(convertView, finalUuid, data);
			}
		});

		// A single tap only records the time; a second tap within 1000 ms opens the full-text
		// screen.
		holder.message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDoubleClick(1000, convertView, content);
			}
		});

		// Same web-link handling as in bindReplyView, but it also passes the conversation's
		// targetId, and it ignores empty URLs before checking the scheme.
		LinkTextViewMovementMethod mMethod = new LinkTextViewMovementMethod(new ILinkClickListener() {
			@Override
			public boolean onLinkClick(String url) {
				if (StringUtil.isNotEmpty(url) && (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https"))) {
					Intent intent = new Intent(convertView.getContext(), WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("targetId", targetId);
					intent.putExtra("title",
							LanguageUtil.getText(convertView.getContext(), "details"));
					convertView.getContext().startActivity(intent);
					return true;
				}
				return false;
			}
		});
		holder.message.setMovementMethod(mMethod);

		// Long presses open a menu only for received messages or sent ones with status SENT.
		// Otherwise the listener is cleared, so a recycled row does not keep an old one.
		if (data.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE
				|| data.getMessage().getSentStatus() == Message.SentStatus.SENT) {
			holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (data.isUniteStyle()) {
						uniteMessageItemLongClickListener(v, position, data.getContent(), data);
					} else {
						TextMessageItemProvider.this.onItemLongClick(v, position, content, data);
					}
					return false;
				}
			});
		} else {
			holder.parent.setOnLongClickListener(null);
		}
		return holder.message;
	}

	/**
	 * Opens the answer page only when answer_url is not empty. Any encoding or launch exception is
	 * printed and nothing opens.
	 */
	private void eSearchClick(TextMessage content, UIMessage uiMessage) {
		try {
			// URLEncoder turns spaces into "+", so "hello world" becomes "hello+world" and then
			// "hello%20world". The user name is encoded but keeps its "+" signs.
			String question = URLEncoder.encode(content.getContent(), "UTF-8").replaceAll("\\+", "%20");
			String userName = URLEncoder.encode(WeaverApplication.config.contacts.userName, "UTF-8");
			if (!TextUtils.isEmpty(uiMessage.getAnswer_url())) {
				String url;
				// A URL without a query gets "?" first, so "/answer" becomes "/answer?&userId=…".
				// The "r" parameter is the current time in milliseconds, which makes each request
				// URL differ.
				if (!uiMessage.getAnswer_url().contains("?")) {
					url = uiMessage.getAnswer_url() + "?";
				} else {
					url = uiMessage.getAnswer_url();
				}
				url += "&userId=" + WeaverApplication.application.getBaseUserId() + "&userName=" + userName
						+ "&question=" + question + "&r=" + System.currentTimeMillis() + "&isShowTitle=" + 1;
				WebViewActivity.startActivity(WeaverApplication.application,
						WeaverApplication.application.getServerAddress(), url, uiMessage.getQuestion(),
						uiMessage.getTargetId(), uiMessage.getReqType(), uiMessage.getAlert_title(), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Summary text limited to the first 100 characters before emoji conversion; a 250-character
	 * message yields its first 100. A null message or content gives null.
	 */
	@Override
	public Spannable getContentSummary(TextMessage data) {
		if (data != null && data.getContent() != null) {
			String emojiBin = data.getContent();
			if (StringUtil.isNotEmpty(emojiBin) && emojiBin.length() > 100) {
				emojiBin = emojiBin.substring(0, 100);
				return new SpannableString(AndroidEmoji.ensure(emojiBin));
			} else {
				return new SpannableString(AndroidEmoji.ensure(data.getContent()).toString());
			}
		}
		return null;
	}

	/**
	 * The raw message text is used when this message is quoted.
	 */
	@Override
	public Spannable getReplayContent(TextMessage content) {
		return new SpannableString(content.getContent());
	}

	/**
	 * Tapping a quoted text message triggers no action.
	 */
	@Override
	public void onReplyContentClick(View v, TextMessage content, Message message) {
	}

	/**
	 * s[0] is the text and s[1] the sender id. The result is "name:text", or null when the user is
	 * not cached, or when the lookup throws, for example with fewer than two arguments.
	 */
	@Override
	public Spannable getOfflineContentSummary(String... s) {

		try {
			UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(s[1]);
			if (userInfo != null) {
				return new SpannableString(userInfo.getName() + ":" + s[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * A row tap goes through the same 1000 ms double-tap check as a tap on the text.
	 */
	@Override
	public void onItemClick(View convertView, int position, TextMessage content, final UIMessage data) {
		doDoubleClick(1000, convertView, content);
	}

	/**
	 * Targets starting with "private_" go to setOnMiMessageLongClick, whose body is empty, so no
	 * menu opens for them. Exceptions, such as a null targetId, are caught and printed.
	 */
	@Override
	public void onItemLongClick(View convertView, int position, TextMessage content, final UIMessage data) {
		try {
			if (data.getTargetId().startsWith("private_")) {
				setOnMiMessageLongClick(data);
			} else {
				setOnTextMessageLongClick(convertView, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 正常的独立消息长按
	 */
	private void setOnTextMessageLongClick(final View v, final UIMessage data) {
		// The dialog's which index goes straight into this list, so the options that showNew
		// displays must keep the list's order.
		final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager
				.getInstance().getMessageItemLongClickActions(data);
		OptionsPopupDialog.newInstance(v.getContext())
				.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
					@Override
					public void onOptionsItemClicked(int which) {
						MessageItemLongClickAction messageItemLongClickAction = messageItemLongClickActions.get(which);
						messageItemLongClickAction.listener.onMessageItemLongClick(v.getContext(),
								v, data);
					}
				}).showNew(v, data);
	}

	/**
	 * distance 1-1 的长按
	 */
	private void setOnMiMessageLongClick(final UIMessage data) {
	}

	/**
	 * 聚合独立消息的长按事件 用OptionsPopupDialog实现
	 */
	@Override
	public void uniteMessageItemLongClickListener(final View v, final int position, final MessageContent content,
			final UIMessage data) {
		// Titles are collected in list order and translated through LanguageUtil, so the index the
		// dialog reports matches the action at that position.
		final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager
				.getInstance().getUniteMessageItemLongClickActions(data);

		List<String> strings = new ArrayList<>();
		final Context curContext = v.getContext();
		for (MessageItemLongClickAction action : messageItemLongClickActions) {
			strings.add(LanguageUtil.getText(v.getContext(), action.getTitle(curContext)));
		}

		OptionsPopupDialog.newInstance(curContext, strings.toArray(new String[strings.size()]))
				.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
					@Override
					public void onOptionsItemClicked(int which) {
						MessageItemLongClickAction messageItemLongClickAction = messageItemLongClickActions.get(which);
						messageItemLongClickAction.listener.onMessageItemLongClick(curContext, v, data);
					}
				}).show();
	}

	/**
	 * device is the fallback color when bubblecolor is empty. Callers set the background resource
	 * first, because getBackground is tinted here. mutate keeps the tint from spreading to other
	 * views that share the drawable's state. A bad color string makes Color.parseColor throw; the
	 * catch then also skips the text color change.
	 */
	private void setMessageViewBackground(String bubblecolor, View layout, String device, TextView textView) {
		try {
			if (StringUtil.isEmpty(bubblecolor)) {
				bubblecolor = device;
			}

			if (layout != null) {
				Drawable drawable = layout.getBackground().mutate();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(
							tintDrawable(drawable, ColorStateList.valueOf(Color.parseColor(bubblecolor))));
				} else {
					layout.setBackgroundDrawable(
							tintDrawable(drawable, ColorStateList.valueOf(Color.parseColor(bubblecolor))));
				}
			}

			// 字体颜色的改变
			if (ActivityUtil.isLowRGB(bubblecolor)) {
				textView.setTextColor(
						WeaverApplication.application.getResources().getColor(R.color.sdl_message_text_light));
				textView.setLinkTextColor(WeaverApplication.application.getResources().getColor(R.color.sdl_message_text_light));
			} else {
				textView.setTextColor(WeaverApplication.application.getResources().getColor(R.color.white));
				textView.setLinkTextColor(WeaverApplication.application.getResources().getColor(R.color.white));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * DrawableCompat.wrap gives a drawable that supports tinting on older API levels. Callers must
	 * use the returned drawable, not the one passed in.
	 */
	public static Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
		drawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTintList(drawable, tint);
		return drawable;
	}

	/**
	 * The boolean result of doInDelayTime is dropped; the caller only needs the side effect.
	 */
	public void doDoubleClick(int time, View convertView, TextMessage data) {
		doInDelayTime(time, convertView, data);
	}

	/**
	 * For example, a tap at 5000 ms with mStartTime 0 gives a gap over 1000, so 5000 is stored and
	 * false is returned. A tap at 5600 gives a gap of 600, which opens the screen and resets
	 * mStartTime to -1. A third tap at 5900 then gives a gap of 5901 and starts a new window.
	 */
	protected boolean doInDelayTime(int time, View convertView, TextMessage data) {
		long currentTimeMillis = System.currentTimeMillis();
		if ((currentTimeMillis - mStartTime) <= time) {
			afterDoubleClick(convertView, data);
			mStartTime = -1;
			return true;
		} else {
			mStartTime = currentTimeMillis;
		}
		return false;
	}

	/**
	 * Opens ShowLargeContentActivity with the full text under the "content" extra.
	 */
	private void afterDoubleClick(View v, TextMessage data) {
		Intent intent = new Intent(v.getContext(), ShowLargeContentActivity.class);
		intent.putExtra("content", data.getContent());
		v.getContext().startActivity(intent);
	}

	/**
	 * Only DISCUSSION conversations open the read-detail screen, keyed by the message uuid and
	 * targetId; taps in other conversation types do nothing.
	 */
	public void onReadStatusClick(View convertView, String uuid, UIMessage data) {
		if (data.getConversationType() == Conversation.ConversationType.DISCUSSION) {
			Intent intent = new Intent();
			try {
				intent.putExtra("Msg_Only_UUID", uuid);
				intent.putExtra("targetId", data.getTargetId());
				intent.setClass(convertView.getContext(), MsgReadDetailActivity.class);
				convertView.getContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
