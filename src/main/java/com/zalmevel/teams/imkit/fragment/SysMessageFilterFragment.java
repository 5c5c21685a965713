/*
 * Builds a single list of header rows and filter rows: fixed time ranges, then one row for each
 * message type loaded from the local database. The fragment tracks one selected time condition,
 * which is always present, and at most one selected type condition. Each click updates the
 * selection flags, redraws the list, and passes a time window, plus a type if one is selected, to
 * the activity when that activity implements ISysMsgListHost.
 */
package com.zalmevel.teams.imkit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.db.IMDatabase;
import com.zalmevel.teams.db.SysTypeEntity;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.adapter.SysMsgTypeListAdapter;
import com.zalmevel.teams.imkit.adapter.SysMsgTypeListAdapter.ConditionListItem;
import com.zalmevel.teams.imkit.listener.ISysMsgListHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of the system message list: a time range, then the message types kept in the local
 * database. Picking one tells the host screen (an ISysMsgListHost).
 */
public class SysMessageFilterFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * One choice: a time range (days back, 0 for any time) or a message type.
     */
    public static class FilterCondition {
        public String name;
        public boolean selected;
        public int days;
        /**
         * 0 for time rows; the stored type value for type rows. onItemClick uses a value above 0
         * to tell the two kinds apart.
         */
        public int type;

        public FilterCondition(String name, int days, int type) {
            this.name = name;
            this.days = days;
            this.type = type;
        }
    }

    private final List<ConditionListItem> items = new ArrayList<>();
    private SysMsgTypeListAdapter adapter;
    /**
     * The chosen time row. Some time row is always selected, and the "all" row is selected first.
     */
    private FilterCondition time;
    /**
     * The chosen type row, or null when no type filters the list.
     */
    private FilterCondition type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and the type choice are rebuilt every time the view is created, and the time
        // choice goes back to "all".
        items.clear();
        type = null;
        items.add(new ConditionListItem(true, "时间"));
        // Days 0 marks the "all" range, which later becomes a start and end of 0.
        time = new FilterCondition(getString(R.string.et_all), 0, 0);
        time.selected = true;
        items.add(new ConditionListItem(time));
        items.add(new ConditionListItem(new FilterCondition("今天", 1, 0)));
        items.add(new ConditionListItem(new FilterCondition("近一周", 7, 0)));
        items.add(new ConditionListItem(new FilterCondition("近一月", 30, 0)));
        List<SysTypeEntity> types = IMDatabase.getInstance().sysTypeDao().loadAllSysTypes();
        // The type header is added only if the database holds at least one type.
        if (!types.isEmpty()) {
            items.add(new ConditionListItem(true, "类型"));
            for (SysTypeEntity entity : types) {
                items.add(new ConditionListItem(new FilterCondition(entity.zh_cn, 0, (int) entity.type)));
            }
        }
        RecyclerView recyclerView = view.findViewById(R.id.et_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new SysMsgTypeListAdapter(items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ConditionListItem item = items.get(position);
        if (item.isHeader) {
            return;
        }
        FilterCondition condition = item.t;
        // Clicking the selected type clears it; clicking another type moves the selection there.
        if (condition.type > 0) {
            if (type != null) {
                type.selected = false;
            }
            type = condition == type ? null : condition;
            condition.selected = type != null;
        } else {
            // A time row always replaces the current time choice, so exactly one stays selected.
            time.selected = false;
            time = condition;
            condition.selected = true;
        }
        this.adapter.notifyDataSetChanged();
        long endTime = System.currentTimeMillis();
        // For 7 days the start is the current time minus 604,800,000 ms. For "all", both start and
        // end are sent as 0.
        long startTime = time.days == 0 ? 0 : endTime - time.days * DAY;
        if (getActivity() instanceof ISysMsgListHost) {
            ISysMsgListHost host = (ISysMsgListHost) getActivity();
            // The overload without a type is used when no type is selected.
            if (type == null) {
                host.filterSysMsg(startTime, time.days == 0 ? 0 : endTime);
            } else {
                host.filterSysMsg(startTime, time.days == 0 ? 0 : endTime, type.type);
            }
        }
    }
}
