/*
 * Draws a row of tab titles for a ViewPager and keeps the two in step both ways. setViewPager
 * hooks a page-change listener and builds the tabs, and notifyDataSetChanged rebuilds one TextView
 * per adapter page. Tapping a tab calls setCurrentItem. The pager's scroll callbacks update
 * currentPosition and currentOffset, and onDraw uses these to slide the indicator between tabs.
 * Style setters either restyle the existing tabs or only redraw.
 */
package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tabs above a pager: one tab a page (its title), the current one in the selected colour
 * with a line under it; tapping a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The scroll view's only child; tab i is child i, which updateTabStyles and onDraw rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * During a swipe this is the page at the left edge of the scroll, so it can differ from the
     * page that ends up selected.
     */
    private int currentPosition;
    /**
     * Fraction, from 0 up to 1, of the way from tab currentPosition to the next tab.
     */
    private float currentOffset;
    /**
     * True gives every tab an equal share of the width; false lets each tab take the width of its
     * text.
     */
    private boolean shouldExpand;
    private int textColor = Color.DKGRAY;
    private int selectedTextColor = Color.BLUE;
    private int indicatorColor = Color.BLUE;
    private int underlineColor = Color.LTGRAY;
    private int dividerColor = Color.TRANSPARENT;
    private int indicatorHeight;
    private int underlineHeight;
    private int textSize;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the container stretch to the strip's width, which equal-width tabs
        // need when their total is narrower than the strip.
        setFillViewport(true);
        // Lets onDraw run for this container, since the underline and the indicator are drawn
        // there.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // 3 dp and 1 dp in pixels; at density 2 these are 6 and 2.
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) (1 * density);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // onPageScrolled only moves the indicator; onPageSelected also recolours the titles.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTabStyles();
            }
        });
        // Builds tabs for the adapter the pager has now; an adapter set or changed later needs
        // another call.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // With no pager or no adapter the count is 0, leaving an empty strip that still draws its
        // underline.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab instead of failing.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab does not restyle itself; the pager's listener updates the indicator
                    // and the colours as it moves.
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Reads the pager's page, so the highlighted tab matches after a rebuild.
        currentPosition = pager == null ? 0 : pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Pixel unit, because textSize already holds pixels: 14 sp converted in the
            // constructor, or the value given to setTextSize.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the full tab row, which can be wider than the visible strip when it
        // scrolls.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        View current = tabsContainer.getChildAt(currentPosition);
        // With no tab at that index, for example with no tabs at all, neither the indicator nor
        // the dividers are drawn.
        if (current == null) return;
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Each edge moves toward the next tab's edge. With the current tab at 0–100, the next at
        // 100–180 and an offset of 0.25, left becomes 25 and right becomes 120.
        if (next != null && currentOffset > 0) {
            left = left + (next.getLeft() - left) * currentOffset;
            right = right + (next.getRight() - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(dividerColor);
        // Draws a divider at the right edge of every tab but the last, over the middle half of the
        // height; with the default transparent colour nothing shows.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), height / 4f, tab.getRight(), height * 3 / 4f, paint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Without a pager there are no tabs to rebuild; the next notifyDataSetChanged uses the new
        // setting.
        if (pager != null) notifyDataSetChanged();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        this.indicatorHeight = px;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        this.underlineHeight = px;
        invalidate();
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through the current context.
     */
    public void setDividerColorResource(int resId) {
        this.dividerColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }
}
