/*
 * A centred TextView used as a list footer or as the view shown instead of a list. The three show
 * methods only swap its text.
 */
package com.zalmevel.teams.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.teams.imkit.R;

/**
 * The line under (or instead of) a list that tells its state: loading, no data, no more data.
 */
public class ListStatusView extends TextView {

    public ListStatusView(Context context) {
        this(context, null);
    }

    public ListStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 16 dp in pixels for all four sides, e.g. 48 px at density 3.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // RecyclerView layout params that make the view full width and as tall as its text, so it
        // can be used as a RecyclerView item.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showLoadingText() {
        setText(R.string.et_loading_data);
    }

    public void showNoDataText() {
        setText(R.string.et_no_data);
    }

    public void showNoMoreDataText() {
        setText(R.string.et_no_more_data);
    }
}
