/*
 * Shows search results grouped by session type. Each group row has a title, a read-more control
 * and a nested RecyclerView of its items, bound by SearchImTypeAdapter. Clicks on an item's image
 * or content area in the nested list, and read-more clicks, all go back through one Listener, so
 * the host handles all three in one place.
 */
package com.zalmevel.teams.imkit.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.domain.SearchSessionGroup;
import com.zalmevel.teams.domain.UISearchSessionItem;
import com.zalmevel.teams.imkit.R;

import java.util.List;

public class SearchImAdapter extends BaseQuickAdapter<SearchSessionGroup, BaseViewHolder> {

	private Listener mListener;
	/**
	 * Read only when a group binds, so a change shows up after the groups are rebound.
	 */
	private String mKeyword;

	public SearchImAdapter(List<SearchSessionGroup> data) {
		super(R.layout.et_list_item_search_im, data);
	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}

	@Override
	protected void convert(@NonNull BaseViewHolder helper, SearchSessionGroup item) {
		// setGone shows the read-more control and divider only when the group has more results;
		// each click listener captures its own group.
		helper.setText(R.id.et_tv_title, item.name)
				.setGone(R.id.et_read_more, item.hasMore)
				.setGone(R.id.et_divider, item.hasMore)
				.setOnClickListener(R.id.et_read_more, new OnReadMoreClickListener(item));
		RecyclerView recyclerView = helper.getView(R.id.et_group_item_list);
		// A new layout manager and child adapter are created on every bind, so a recycled row
		// never keeps the previous group's items.
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		SearchImTypeAdapter adapter = new SearchImTypeAdapter(item.itemList);
		adapter.setKeyword(mKeyword);
		adapter.setOnItemChildClickListener(new OnResultItemClick());
		recyclerView.setAdapter(adapter);
	}

	private class OnResultItemClick implements OnItemChildClickListener {

		@Override
		public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
			// Dispatches by the child view ids registered in SearchImTypeAdapter; clicks on other
			// ids are ignored.
			if (view.getId() == R.id.et_image) {
				mListener.onAvatarClick((UISearchSessionItem) adapter.getItem(position));
			} else if (view.getId() == R.id.et_content_layout) {
				mListener.onResultItemClick((UISearchSessionItem) adapter.getItem(position));
			}
		}
	}

	private class OnReadMoreClickListener implements View.OnClickListener {

		private SearchSessionGroup item;

		OnReadMoreClickListener(SearchSessionGroup item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onReadMore(item);
			}
		}
	}

	public interface Listener {
		void onAvatarClick(UISearchSessionItem item);

		void onResultItemClick(UISearchSessionItem item);

		void onReadMore(SearchSessionGroup item);
	}
}
