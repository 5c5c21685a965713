package com.talrilia.imkit.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talrilia.imkit.widget.IEmoticonTab;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji board of the input bar: the page of the chosen tab above a row of tab buttons. The
 * tabs are the board's own emoji (initTabs) and then the server's groups (addTab), each under a
 * tag; bindView puts the board into its container.
 */
public class EmoticonTabAdapter {
    private final ViewGroup mContainer;
    private final EditText mEdit;
    private final List<IEmoticonTab> mTabs = new ArrayList<>();
    private final List<String> mTags = new ArrayList<>();
    private FrameLayout mPage;
    private int mSelected;

    public EmoticonTabAdapter(ViewGroup container, EditText edit) {
        mContainer = container;
        mEdit = edit;
    }

    /** Starts the board with its first tab. */
    public void initTabs(IEmoticonTab tab, String tag) {
        mTabs.clear();
        mTags.clear();
        addTab(tab, tag);
    }

    public void addTab(IEmoticonTab tab, String tag) {
        if (mTags.contains(tag)) return;
        mTabs.add(tab);
        mTags.add(tag);
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public EditText getEditText() {
        return mEdit;
    }

    /** Shows the board in parent, the first tab chosen. */
    public void bindView(ViewGroup parent) {
        ViewGroup target = parent != null ? parent : mContainer;
        LinearLayout board = new LinearLayout(target.getContext());
        board.setOrientation(LinearLayout.VERTICAL);
        mPage = new FrameLayout(target.getContext());
        board.addView(mPage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (200 * target.getResources().getDisplayMetrics().density)));
        LinearLayout bar = new LinearLayout(target.getContext());
        for (int i = 0; i < mTabs.size(); i++) {
            final int index = i;
            Button button = new Button(target.getContext());
            button.setText(mTabs.get(i).obtainTabTitle(target.getContext()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            bar.addView(button);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(target.getContext());
        scroll.addView(bar);
        board.addView(scroll);
        target.removeAllViews();
        target.addView(board);
        select(0);
    }

    private void select(int index) {
        if (mPage == null || index < 0 || index >= mTabs.size()) return;
        mSelected = index;
        mPage.removeAllViews();
        mPage.addView(mTabs.get(index).obtainTabPager(mPage.getContext()));
    }

    public int getSelected() {
        return mSelected;
    }
}
