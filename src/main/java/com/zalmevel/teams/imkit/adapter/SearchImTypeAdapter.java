/*
 * Binds one search result row: icon, keyword-highlighted title, optional company suffix and a
 * subtitle chosen by the item type. The keyword is set by the parent adapter before binding.
 * Binding near the end of the list requests the next page from a LoadMoreListener.
 */
package com.zalmevel.teams.imkit.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.domain.UISearchSessionItem;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.listener.LoadMoreListener;
import com.zalmevel.teams.imkit.widget.FrescoView;

import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

public class SearchImTypeAdapter extends BaseQuickAdapter<UISearchSessionItem, BaseViewHolder> {

	private String mKeyword;
	private LoadMoreListener mListener;

	public SearchImTypeAdapter(List<UISearchSessionItem> data) {
		super(R.layout.et_list_item_search_session_item, data);
	}

	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}

	public void setListener(LoadMoreListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void convert(@NonNull BaseViewHolder helper, UISearchSessionItem item) {
		FrescoView frescoView = helper.getView(R.id.et_image);
		frescoView.setImageURI(item.icon);
		CharSequence titleCs = highlightKeyword(item.name, mKeyword);
		if (!TextUtils.isEmpty(item.corpName)) {
			// Appended as plain text after the highlighted title, so "Ann" with corpName "X" gives
			// "Ann(X)".
			titleCs = TextUtils.concat(titleCs, "(" + item.corpName + ")");
		}
		helper.setText(R.id.et_tv_title, titleCs)
				.setGone(R.id.et_divider, helper.getAdapterPosition() < getItemCount() - 1)
				.addOnClickListener(R.id.et_image, R.id.et_content_layout);
		CharSequence subtitle = "";
		// Type 7 shows the mobile number with the keyword highlighted. Other types show ext with
		// em tags recolored, and type 6 gets the et_contains text in front. A null or empty ext
		// leaves the subtitle empty and its layout hidden.
		if (item.type == 7) {
			subtitle = highlightKeyword(item.mobile, mKeyword);
		} else if (!TextUtils.isEmpty(item.ext)) {
			String ext = item.ext;
			if (item.type == 6) {
				ext = mContext.getString(R.string.et_contains) + ext;
			}
			Document doc = Jsoup.parse(ext);
			for (Element e : doc.getAllElements()) {
				Tag tag = e.tag();
				if (tag != null && "em".equals(tag.getName())) {
					e.replaceWith(new DataNode("<font color='#DE5B5A'>" + e.text() + "</font>"));
				}
			}
			subtitle = Html.fromHtml(doc.toString());
		}
		TextView subTv = helper.getView(R.id.et_tv_content);
		subTv.setText(subtitle, TextView.BufferType.SPANNABLE);
		helper.setGone(R.id.et_subtitle_layout, !TextUtils.isEmpty(subtitle));
		// For types 8 and 9 with JSON ext, a count key replaces the content text with the
		// formatted count string, overriding the subtitle set above. Parse errors are printed, and
		// the earlier subtitle stays.
		if ((item.type == 8 || item.type == 9)
				&& !TextUtils.isEmpty(item.ext) && item.ext.startsWith("{")) {
			try {
				JSONObject jsonObject = new JSONObject(item.ext);
				if (jsonObject.has("count")) {
					helper.setText(R.id.et_tv_content, mContext.getString(R.string.et_chat_record_with_count,
							jsonObject.getInt("count")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With 10 items, positions 8 and 9 fire onLoadMore.
		if (mListener != null && helper.getAdapterPosition() >= getItemCount() - 2) {
			mListener.onLoadMore();
		}
	}

	/**
	 * Returns src unchanged when the keyword is null, empty or only whitespace. Otherwise it wraps
	 * each case-sensitive occurrence in font markup, so "Alice" with keyword "li" becomes "A",
	 * then a highlighted "li", then "ce".
	 */
	private CharSequence highlightKeyword(CharSequence src, String keyword) {
		if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
			return src;
		}
		String replacement = "<font color='#DE5B5A'>" + keyword + "</font>";
		String str = src.toString();
		// literal match: the keyword is user input, not a pattern
		str = str.replace(keyword, replacement);
		return Html.fromHtml(str);
	}
}
