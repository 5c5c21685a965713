/*
 * A full-width popup that shows a horizontal strip of pages above a scroll bar with a movable
 * block and a page-number label. When the strip's current item changes, a posted task moves the
 * block to that page. Dragging on the bar moves the block and label directly, and lifting the
 * finger jumps the strip to the page shown in the label. Block offsets come from the bar's pixel
 * length divided by the page count, so strip and bar stay in step. The caller supplies the
 * adapter, the item click listener and the dismiss listener.
 */
package com.lornevan.enote.notepad.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.ui.gesture.ScaleInController;
import com.lornevan.enote.notepad.widget.HorizontalListView;

public class NavigateWindow extends PopupWindow {
    // scroll block width in dp
    public static final int DEFAULT_BLOCK_WIDTH = 85;
    /**
     * 545dp converted with system display metrics and cut to whole pixels; at density 2 this is
     * 1090.
     */
    private static final float PAGE_NUMBER_BAR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 545f,
            Resources.getSystem().getDisplayMetrics());
    private static final int PAGE_NUMBER_LEFT_OFFSET = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f,
            Resources.getSystem().getDisplayMetrics());

    /**
     * Block width in pixels, used to center the block under the finger.
     */
    public static final int BLOCK_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BLOCK_WIDTH,
            Resources.getSystem().getDisplayMetrics());
    private Context context;
    private HorizontalListView mHListView; // pages listview
    private TextView pageNumber;
    private View contentView;
    private Animation fadeIn;
    private int mPageCount; // total pages
    private View mProgressBar; // progress bar

    private ImageView mScrollBlock;
    private float mPageNumSpace;

    /**
     * position is zero-based and becomes a one-based page. The update is posted to the content
     * view's handler, so it runs on the UI thread after the current callback.
     */
    private HorizontalListView.OnItemPositionChanged itemPositionChanged = new HorizontalListView.OnItemPositionChanged() {

        @Override
        public void itemPositionChanged(AdapterView<?> adapterView, View view, final int position) {
            contentView.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    setScrollPosition(position + 1);
                }
            });
        }
    };

    public NavigateWindow(Context context, int pageCount, OnDismissListener dismissListener,
                          AdapterView.OnItemClickListener clickListener) {
        super(context);
        this.context = context;
        mPageCount = pageCount;
        // Pixels per page. Example: 1090 px over 10 pages gives 109. Float division, so a count of
        // 0 gives Infinity.
        mPageNumSpace = PAGE_NUMBER_BAR / (float) pageCount;
        initComponent();
        setHListViewListener(dismissListener, clickListener);
        // Keeps the soft keyboard hidden while the popup is shown.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setHListViewListener(OnDismissListener dismissListener,
                                      AdapterView.OnItemClickListener clickListener) {
        setOnDismissListener(dismissListener);
        // Touches on the strip go to ScaleInController.
        mHListView.setOnTouchListener(new ScaleInController(mHListView, context));
        mHListView.setOnItemClickListener(clickListener);
        mHListView.setOnItemPositionChanged(itemPositionChanged);
    }

    public void setHListViewAdapter(BaseAdapter adapter) {
        mHListView.setAdapter(adapter);
    }

    public void jumpToPosition(int pos) {
        mHListView.jumpTo(pos);
    }

    /**
     * The scroll bar fades in each time it is shown.
     */
    public void showProgressBar(boolean isShow) {
        if (isShow) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.startAnimation(fadeIn);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void onPause() {
        // Hides the content on pause without dismissing the popup; onResume shows it again.
        if (isShowing())
            contentView.setVisibility(View.INVISIBLE);
    }

    public void onResume() {
        if (isShowing())
            contentView.setVisibility(View.VISIBLE);
    }

    public int getCurrentPositon() {
        return mHListView.getCurrentPosition();
    }

    /**
     * Moves the strip and the block together, while jumpToPosition moves only the strip.
     */
    public void updatePostion(int position) {
        mHListView.jumpTo(position);
        setScrollPosition(position + 1);
    }

    private void initComponent() {
        contentView = LayoutInflater.from(context).inflate(R.layout.turn_page_hlist, null);
        TextView title = (TextView) contentView.findViewById(R.id.turn_page_title);
        title.setText(GDef.getShowBookName());
        mProgressBar = contentView.findViewById(R.id.scroll_page_bar);
        mProgressBar.setOnTouchListener(mScrollBarTouchListener);
        mScrollBlock = (ImageView) contentView.findViewById(R.id.scroll_block);
        mHListView = (HorizontalListView) contentView
                .findViewById(R.id.turn_page_gallery);
        pageNumber = (TextView) contentView.findViewById(R.id.page_number);
        // set popup window
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(DeviceInfo.windowHeight);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // The scroll bar appears only with more than one page.
        showProgressBar(mPageCount > 1);
    }

    /**
     * pageNumber is one-based. The last page is pinned to the bar's end. Example: 1090 px and 10
     * pages put page 4 at 327, and page 10 at 1090 instead of 981.
     */
    private void setScrollPosition(int pageNumber) {
        int leftMargin;
        if (mPageCount == pageNumber) {
            leftMargin = (int) PAGE_NUMBER_BAR;
        } else {
            leftMargin = (int) (mPageNumSpace * (pageNumber - 1));
        }
        updateBlockPosition(leftMargin, pageNumber);
    }

    private View.OnTouchListener mScrollBarTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            int action = e.getAction();
            if (action == MotionEvent.ACTION_MOVE) {
                // Centers the block under the finger, then clamps its left edge to the range 0 to
                // bar length.
                float scrollX = e.getX() - BLOCK_WIDTH / 2;
                if (scrollX < 0) {
                    scrollX = 0;
                }
                if (scrollX > PAGE_NUMBER_BAR) {
                    scrollX = PAGE_NUMBER_BAR;
                }

                // The bar's end yields mPageCount, one past the last index, hence the clamp.
                // Example: scrollX 1090 / 109 = 10, clamped to 9, shown as page 10.
                int targetPage = (int) (scrollX / mPageNumSpace);
                if (targetPage >= mPageCount) {
                    targetPage = mPageCount - 1;
                }
                updateBlockPosition((int) scrollX, targetPage + 1);
            } else if (action == MotionEvent.ACTION_UP && !TextUtils.isEmpty(pageNumber.getText())) {
                int targetPosition = Integer.parseInt(pageNumber.getText().toString().trim()) - 1;
                jumpToPosition(targetPosition);
            }
            // Returns true for every event, so the bar consumes all touches.
            return true;
        }

    };

    private void updateBlockPosition(int leftMargin, int pageNum) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScrollBlock
                .getLayoutParams();
        lp.leftMargin = leftMargin;
        mScrollBlock.setLayoutParams(lp);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) pageNumber
                .getLayoutParams();
        // The label moves by the same margin as the block, shifted right by 18dp.
        lp2.leftMargin = PAGE_NUMBER_LEFT_OFFSET + leftMargin;
        pageNumber.setText(String.valueOf(pageNum));
        pageNumber.setLayoutParams(lp2);
    }
}
