/*
 * Shows filter conditions in sections. Header entries use the header layout and show their text;
 * other entries use the item layout, with the condition name colored by its selected flag.
 */
package com.zalmevel.teams.imkit.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.fragment.SysMessageFilterFragment.FilterCondition;

import java.util.List;

public class SysMsgTypeListAdapter
		extends BaseSectionQuickAdapter<SysMsgTypeListAdapter.ConditionListItem, BaseViewHolder> {


	public SysMsgTypeListAdapter(List<ConditionListItem> data) {
		super(R.layout.et_list_item_sys_msg_type, R.layout.et_list_section_header_sys_msg_type, data);
	}


	@Override
	protected void convertHead(BaseViewHolder helper, ConditionListItem item) {
		// Header entries carry only the header string; their t is not used.
		helper.setText(R.id.et_text, item.header);
	}

	@Override
	protected void convert(BaseViewHolder helper, ConditionListItem item) {
		// The color is read at bind time, so toggling selected needs a rebind before it shows.
		helper.setText(R.id.et_text, item.t.name)
				.setTextColor(R.id.et_text, ContextCompat.getColor(mContext, item.t.selected ?
						R.color.et_filter_text_color_selected : R.color.et_filter_text_color));
	}

	public static class ConditionListItem extends SectionEntity<FilterCondition> {
		/**
		 * Use this constructor with isHeader true for section titles, and the other one for
		 * conditions.
		 */
		public ConditionListItem(boolean isHeader, String header) {
			super(isHeader, header);
		}

		public ConditionListItem(FilterCondition condition) {
			super(condition);
		}
	}

}
