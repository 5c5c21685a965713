/*
 * Lists chat history search hits with the avatar, sender name, time and content, recoloring the
 * em-marked parts of the content. It asks a LoadMoreListener for the next page when binding nears
 * the end of the list.
 */
package com.zalmevel.teams.imkit.adapter;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.listener.LoadMoreListener;
import com.zalmevel.teams.imkit.utils.AvatarDisplay;
import com.zalmevel.teams.imkit.widget.FrescoView;
import com.zalmevel.teams.utils.DateTimeUtils;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

public class SearchChatHistoryAdapter extends BaseQuickAdapter<UIMessage, BaseViewHolder> {

	private LoadMoreListener mListener;

	public SearchChatHistoryAdapter(List<UIMessage> data) {
		super(R.layout.et_list_item_search_chat_history, data);
	}

	public void setListener(LoadMoreListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void convert(@NonNull BaseViewHolder helper, UIMessage item) {
		AvatarDisplay.displayPersonalAvatar((FrescoView) helper.getView(R.id.et_avatar), item.sender);
		// Null or empty content leaves the content text blank.
		CharSequence spanned = "";
		if (!TextUtils.isEmpty(item.content)) {
			Document doc = Jsoup.parse(item.content);
			// Each em element becomes a DataNode holding font markup around its text. A DataNode
			// is written out as is, so "a <em>b</em>" reaches Html.fromHtml as "a <font
			// color=...>b</font>" and b is drawn in that color.
			for (Element e : doc.getAllElements()) {
				Tag tag = e.tag();
				if (tag != null && "em".equals(tag.getName())) {
					e.replaceWith(new DataNode("<font color='#DE5B5A'>" + e.text() + "</font>"));
				}
			}
			spanned = Html.fromHtml(doc.toString());
		}
		helper.setText(R.id.et_tv_title, item.sender.getName())
				.setText(R.id.et_tv_content, spanned)
				.setText(R.id.et_tv_time, DateTimeUtils.getDateTimeDisplay(item.time));

		// With 10 items, positions 8 and 9 fire onLoadMore, and every bind in that range fires it
		// again.
		if (mListener != null && helper.getAdapterPosition() >= getItemCount() - 2) {
			mListener.onLoadMore();
		}
	}
}
