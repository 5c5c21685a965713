// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh 1.x): a plain text footer ("loading" / "no more data").
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {
    private final TextView mTitle;
    private float mDrawableSize = 20;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mTitle = new TextView(context);
        addView(mTitle);
    }

    /**
     * Only the text's drawable padding changes and the size is stored unused; the library's footer
     * also resizes its arrow and progress images, which this stub does not have.
     */
    public ClassicsFooter setDrawableSize(float size) {
        mDrawableSize = size;
        mTitle.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size / 2,
                getResources().getDisplayMetrics()));
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onLoading(boolean loading, boolean noMoreData) {
        mTitle.setText(noMoreData ? "No more data" : loading ? "Loading..." : "");
    }
}
