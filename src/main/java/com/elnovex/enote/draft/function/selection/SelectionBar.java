/*
 * Shows a floating bar for the note editor's current selection in its own window, added through
 * WindowManager, and lets the user switch between a style panel and a candidate panel. refresh
 * clones the selection, picks text or math-ink mode, works out a start position, refreshes both
 * panels and chooses which one is visible. show adds the window, updatePosition slides it toward a
 * scroll-adjusted target, and dismiss removes it. The slide runs on a ScrollTimer whose background
 * ticks post steps to a ScrollHandler, which moves the window. The last panel the user picked is
 * held in a static field, so every bar shares it.
 */
package com.elnovex.enote.draft.function.selection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteSelection;
import com.elnovex.enote.draft.function.selection.candidate.SelectionCandidateView;
import com.elnovex.enote.draft.function.selection.style.SelectionStyleView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own two switch buttons. initView must have succeeded before
 * any other method is used, because the others dereference the view fields without checks.
 */
public class SelectionBar implements View.OnClickListener {

    private static final String TAG = "SelectionBar";

    private EnoteEditor mEditor;
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * True from a successful show until dismiss. hide only changes visibility, so a hidden bar
     * still counts as showing.
     */
    private boolean mShowing;
    /**
     * Stays null until the first panel switch, and toStyleView and toCandidateView use that null
     * to skip animations on the first display.
     */
    private VIEW_TYPE showingViewType = null;
    private View mView;

    private SelectionStyleView mStyleView;
    private SelectionCandidateView mCandidateView;
    private Button mToStyleButton;
    private Button mToCandidateButton;
    private EnoteSelection mSelection;
    
    /**
     * Non-null only while a slide is in progress. It is cleared by the handler's cancel message or
     * by dismiss.
     */
    private ScrollTimer mScrollTimer;

    /**
     * Fallback x and y used when the selection has no usable points.
     */
    private static final int[] DEFAULT_LOCATION = { 50, 100 };
    /**
     * Static, so the panel the user chose last carries over to every later bar.
     */
    private static VIEW_TYPE mDefaultViewType = VIEW_TYPE.STYLE;
    /**
     * Static, but initView overwrites it each time a bar is built.
     */
    private static int mActionBarHeight = 0;
    
    // initial data
    private int mInitialScrollX;
    /**
     * Content coordinates: the editor's scrollY is subtracted to get the window y.
     */
    private int mInitialScrollY;
    /**
     * Target in window coordinates, written by updatePosition and read on every timer tick.
     */
    private int mDestinateScrollX;
    private int mDestinateScrollY;

    /**
     * initView must run before refresh, because refresh uses the panels and layout params that
     * initView creates.
     */
    public SelectionBar(EnoteEditor editor, EnoteSelection selection) {
        this.mEditor = editor;
        this.mContext = mEditor.getContext();

        initView();
        refresh(selection);
    }
    
    /**
     * Sets up static resources shared by all bars. clearData disposes the recognizer started here.
     */
    public static void prepareData(Context context){
        SelectionStyleView.prepareData(context); 
        SelectionCandidateView.initRecognizer(context);
    }
    
    public static void clearData() {
        SelectionCandidateView.disposeRecognizer();
    }

    /**
     * The order matters: initMode sets mLayoutParams.width before initXY uses that width to centre
     * and clamp x.
     */
    public void refresh(EnoteSelection selection) {
        if (mEditor == null) {
            Log.e(TAG, "[initData] editor is null!");
            return;
        }

        if (selection == null || selection.getStartPosition() == null || selection.getEndPosition() == null) {
            Log.e(TAG, "[initData] selection is null!");
            return;
        }
        
        // A selection with the same start and end positions as the current one is ignored, so the
        // bar keeps its position and panel.
        if (mSelection != null
                && selection.getStartPosition().equals(mSelection.getStartPosition())
                && selection.getEndPosition().equals(mSelection.getEndPosition())) {
            return;
        }

        // init mSelection
        mSelection = selection.clone();

        // init the mode
        initMode();

        // init initial x,y position
        initXY();

        // refresh style and candidate views
        mStyleView.refreshView(mEditor, mSelection);

        // In math-ink mode the candidate panel is cleared rather than refreshed, since its button
        // is hidden.
        if (mMode == MODE.MATH_INK) {
            mCandidateView.clearRes();
        } else {
            mCandidateView.refreshView(mEditor, mSelection);
        }

        // refresh showing view of selection bar
        refreshShowingView();
    }

    /**
     * A shown but hidden bar is only made visible again, without being moved. On the first show, y
     * is the content y minus the current scroll, and it is not clamped here.
     */
    public void show() {
        Log.d(TAG, "[show]");

        if (mShowing) {
            if (mView.getVisibility() == View.GONE) {
                mView.setVisibility(View.VISIBLE);
                return;
            }
            Log.e(TAG, "[show] I'm already showing. Get out of here!");
            return;
        }

        mLayoutParams.x = mInitialScrollX;
        mLayoutParams.y = mInitialScrollY - mEditor.getScrollY();
        mView.setVisibility(View.VISIBLE);
        mWindowManager.addView(mView, mLayoutParams);
        mShowing = true;
    }
    
    /**
     * Clamps the target y to the range from actionBarHeight to editorHeight + actionBarHeight -
     * 50. For example, with an action bar of 48, an editor height of 800, an initial y of 1000 and
     * a scroll of 100, y becomes 900, which is clamped to 798.
     */
    public void updatePosition() {

        if (!mShowing) {
            Log.e(TAG, "[updatePosition] I'm not showing!");
            return;
        }

        // final destination point
        int x = mInitialScrollX;
        int y = mInitialScrollY - mEditor.getScrollY();
        
        // check selection bar in screen
        if (y < mActionBarHeight)
            y = mActionBarHeight;
        else if (y > mEditor.getHeight() + mActionBarHeight - 50)
            y = mEditor.getHeight() + mActionBarHeight - 50;

        mDestinateScrollX = x;
        mDestinateScrollY = y;

        // execute the scroll animation
        if (mScrollTimer == null || mScrollTimer.isCanceled()) {
            mScrollTimer = new ScrollTimer();
            mScrollTimer.start();
        }
        
    }

    /**
     * Keeps the window attached and mShowing true, so show can restore the bar cheaply.
     */
    public void hide() {
        mView.setVisibility(View.GONE);
    }

    /**
     * The timer is cancelled and purged so that no further ticks are scheduled for the removed
     * window.
     */
    public void dismiss() {
        if (!mShowing) {
            Log.e(TAG, "[dismiss] I'm not showing, why you invoke me?");
            return;
        }

        mWindowManager.removeView(mView);
        mShowing = false;
        
        if(mScrollTimer != null){
            mScrollTimer.cancel();
            mScrollTimer.purge();
            mScrollTimer = null;
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * The choice is also stored in the static default, which refreshShowingView applies to later
     * selections.
     */
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.selectionbar_style_bt){
            toStyleView();
            mDefaultViewType = VIEW_TYPE.STYLE;
        }else if(id == R.id.selectionbar_candidate_bt){
            toCandidateView();
            mDefaultViewType = VIEW_TYPE.CANDIDATE;
        }
    }

    /**
     * If the context is null, every field stays null.
     */
    private void initView() {
        if (mContext == null) {
            Log.e(TAG, "[initView] editor is null!");
            return;
        }
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mActionBarHeight = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_height);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = inflater.inflate(R.layout.selection_bar, null);
        mStyleView = (SelectionStyleView) mView.findViewById(R.id.selectionbar_style_view);
        mCandidateView = (SelectionCandidateView) mView.findViewById(R.id.selectionbar_candidate_view);
        mToStyleButton = (Button) mView.findViewById(R.id.selectionbar_style_bt);
        mToCandidateButton = (Button) mView.findViewById(R.id.selectionbar_candidate_bt);
        mToCandidateButton.setOnClickListener(this);
        mToStyleButton.setOnClickListener(this);

        // The view is inflated with a null parent, so it usually has no WindowManager params, and
        // fresh ones are created.
        if (mView.getLayoutParams() instanceof WindowManager.LayoutParams)
            mLayoutParams = (WindowManager.LayoutParams) mView.getLayoutParams();
        else
            mLayoutParams = new WindowManager.LayoutParams();
        // The width is provisional: initMode replaces it according to the mode.
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.selectionbar_height);
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so the editor keeps input focus. Not touch-modal, so touches outside the
        // bar reach the windows behind it.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.format = PixelFormat.TRANSPARENT;
        mLayoutParams.windowAnimations = R.style.Animation_FadeInOut;
        mLayoutParams.packageName = mContext.getPackageName();
        mView.setLayoutParams(mLayoutParams);
    }

    /**
     * Computes the bar's start position in content coordinates and stores it in mInitialScrollX
     * and mInitialScrollY.
     */
    private void initXY() {
        if (mSelection == null || mSelection.getStartPoint() == null || mSelection.getEndPoint() == null) {
            Log.e(TAG, "[getShowLocation] Selection data is not filled!");
            mInitialScrollX = DEFAULT_LOCATION[0];
            mInitialScrollY = DEFAULT_LOCATION[1];
            return;
        }

        // The start point is taken from getStartTopPoint, which the first check does not cover, so
        // it is null-checked again.
        Point startPoint = mSelection.getStartTopPoint();
        Point endPoint = mSelection.getEndPoint();
        if (startPoint == null || endPoint == null) {
            mInitialScrollX = DEFAULT_LOCATION[0];
            mInitialScrollY = DEFAULT_LOCATION[1];
            return;
        }

        int scrollY = mEditor.getScrollY();
        int y = 0;

        // 判断放置SelectionBar的三个位置是否符合条件，优先放置到选中词的上侧，
        // 若上侧无法放置下，则放在选中词的下侧，若上下两侧均无法放置下，则放在
        // 屏幕的中间位置。
        int offsetY = 50;
        int actionBarHeight = mActionBarHeight;
        int barHeight = mLayoutParams.height;
        int editable_height = mEditor.getHeight() + actionBarHeight - offsetY; // 可放置弹出框的区域的底边y坐标

        // The position the bar would take directly above the selection's top. For example, with a
        // start y of 30, a bar height of 60 and an action bar of 48, topY is 18.
        int topY = startPoint.y - barHeight + actionBarHeight;
        int bottomY = endPoint.y + mSelection.getEndFlagHeight() + actionBarHeight;

        // With a scrollY of 0, the topY of 18 from the example is below 48, so the above slot
        // fails. With an end y of 100 and a flag height of 20, bottomY is 168, which is within
        // 798, so the bar goes below at the end point's x.
        if (topY >= scrollY + actionBarHeight) { // 在选中词上侧可以放下SelectionBar
            mInitialScrollX = startPoint.x + mEditor.getPaddingLeft();
            y = topY;
        } else if (bottomY <= scrollY + editable_height) { // 在选中词下侧可以放下SelectionBar
            mInitialScrollX = endPoint.x;
            y = bottomY;
        } else { // 在屏幕中间位置
            // Centres the bar horizontally, and vertically within the visible editor area.
            mInitialScrollX = mEditor.getWidth() / 2 - mLayoutParams.width / 2;
            y = mEditor.getHeight() / 2 + actionBarHeight + scrollY;
        }

        // Limits x so the bar's right edge stays inside the right padding. If the bar is too wide
        // to fit that way, x is centred instead. Only an upper limit is applied.
        int maxX = mEditor.getWidth() - mLayoutParams.width - mEditor.getPaddingRight();
        if (maxX < mEditor.getPaddingLeft()) {
            maxX = (mEditor.getWidth() - mLayoutParams.width) / 2;
        }
        mInitialScrollX = (mInitialScrollX > maxX) ? maxX : mInitialScrollX;

        mInitialScrollY = y;
    }

    /**
     * Integer mode constants, compared against mMode.
     */
    private static interface MODE {
        public static final int TEXT = 0;
        public static final int MATH_INK = 1;
    }

    /**
     * Set by initMode on each refresh, and read by refresh and toStyleView.
     */
    private int mMode;

    /**
     * 初始化当前模式 mode
     */
    private void initMode() {
        // Math-ink mode is chosen only when the start position has its focus on a stroke.
        boolean isMathInk = mSelection.getStartPosition().isFocusStroke;
        mMode = isMathInk ? MODE.MATH_INK : MODE.TEXT;

        if (mMode != MODE.MATH_INK) {
            // 只有文字状态才显示候选结果
            if (mLayoutParams != null)
                mLayoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.selectionbar_text_width);
            // When the candidate panel is already showing, its button stays hidden.
            if (showingViewType != VIEW_TYPE.CANDIDATE)
                mView.findViewById(R.id.selectionbar_candidate_bt).setVisibility(View.VISIBLE);
        } else {
            if (mLayoutParams != null)
                mLayoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.selectionbar_stroke_width);
            mView.findViewById(R.id.selectionbar_candidate_bt).setVisibility(View.GONE);
        }
    }

    private static enum VIEW_TYPE {
        STYLE, CANDIDATE
    }

    /**
     * If candidates are not supported, the button is greyed out and the style panel is forced, but
     * the stored default is left unchanged.
     */
    private void refreshShowingView() {
        Button candidateButton = (Button) mView.findViewById(R.id.selectionbar_candidate_bt);
        if (!mCandidateView.isEnableCandidate()) { // 不支持显示候选结果
            candidateButton.setEnabled(false);
            candidateButton.setTextColor(Color.GRAY);
            toStyleView();
            return;
        } else { // 支持显示候选结果
            candidateButton.setEnabled(true);
            candidateButton.setTextColor(Color.WHITE);
            if (mDefaultViewType == VIEW_TYPE.STYLE) {
                toStyleView();
            } else {
                toCandidateView();
            }
        }
    }

    /**
     * 隐藏格式设置界面，显示文字识别候选结果
     */
    private void toCandidateView() {
        // Does nothing when the candidate panel is already showing, so repeated calls do not
        // restart its animations.
        if (showingViewType == VIEW_TYPE.CANDIDATE)
            return;

        // 首次显示不需要动画
        if (showingViewType != null) {
            // Attaches the transition animations before the visibility changes below, so the
            // panels animate as they swap.
            mView.findViewById(R.id.selectionbar_candidate_view).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.selectionbar_candidate_view_show));
            mView.findViewById(R.id.selectionbar_candidate_bt).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.selectionbar_candidate_bt_dismiss));
            mView.findViewById(R.id.selectionbar_style_view).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.selectionbar_style_view_dismiss));
            mView.findViewById(R.id.selectionbar_style_bt).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.selectionbar_style_bt_show));
        }

        // candidate view
        mView.findViewById(R.id.selectionbar_candidate_view).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.selectionbar_candidate_bt).setVisibility(View.GONE);
        // style view
        mView.findViewById(R.id.selectionbar_style_view).setVisibility(View.GONE);
        mView.findViewById(R.id.selectionbar_style_bt).setVisibility(View.VISIBLE);

        showingViewType = VIEW_TYPE.CANDIDATE;

    }

    /**
     * 隐藏候选结果，显示格式设置
     */
    private void toStyleView() {
        // Does nothing when the style panel is already showing.
        if (showingViewType == VIEW_TYPE.STYLE)
            return;

        // 首次显示不需要动画
        if (showingViewType != null) {
            mView.findViewById(R.id.selectionbar_candidate_view).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.selectionbar_candidate_view_dismiss));
            mView.findViewById(R.id.selectionbar_candidate_bt).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.selectionbar_candidate_bt_show));
            mView.findViewById(R.id.selectionbar_style_view).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.selectionbar_style_view_show));
            mView.findViewById(R.id.selectionbar_style_bt).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.selectionbar_style_bt_dismiss));
        }

        // candidate view
        mView.findViewById(R.id.selectionbar_candidate_view).setVisibility(View.GONE);
        // In math-ink mode the candidate button stays hidden even after switching back to the
        // style panel.
        if (mMode != MODE.MATH_INK) // 只有文字状态才显示候选结果
            mView.findViewById(R.id.selectionbar_candidate_bt).setVisibility(View.VISIBLE);
        // style view
        mView.findViewById(R.id.selectionbar_style_view).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.selectionbar_style_bt).setVisibility(View.GONE);

        showingViewType = VIEW_TYPE.STYLE;

    }

    /**
     * Every 10 ms on the Timer's thread, the bar moves one third of its remaining distance, at
     * least one pixel. For example, a gap of 10 takes steps of 3, 2, 1, 1, 1, 1 and 1. Integer
     * division truncates toward zero, so -10 gives a step of -3.
     */
    private class ScrollTimer extends Timer {

        private static final int SPEED = 3;

        private ScrollHandler mScrollHandler;
        private boolean mCanceled;

        public ScrollTimer() {
            mScrollHandler = new ScrollHandler();
        }
        
        /**
         * Records the cancellation, because Timer cannot report whether it has been cancelled, and
         * updatePosition relies on this flag.
         */
        public void cancel(){
            super.cancel();
            mCanceled = true;
        }
        
        public boolean isCanceled(){
            return mCanceled;
        }

        /**
         * The task runs immediately and then repeats every 10 ms until it is cancelled.
         */
        public void start() {
            if (mCanceled) {
                Log.e(TAG, "[ScrollTimer.start] I'm already canceled!");
                return;
            }

            schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    int x = mDestinateScrollX - mLayoutParams.x;
                    int y = mDestinateScrollY - mLayoutParams.y;
                    // Once at the target, the timer passes itself in obj so the handler cancels
                    // only this timer.
                    if (y == 0 && x == 0) {
                        msg.what = ScrollHandler.HANDLER_CANCEL;
                        msg.obj = ScrollTimer.this;
                        mScrollHandler.sendMessage(msg);
                    } else {
                        msg.what = ScrollHandler.HANDLER_SCROLL;
                        if (x == 0)
                            msg.arg1 = mDestinateScrollX;
                        else {
                            int dx = x / SPEED;
                            if (dx == 0)
                                dx = x > 0 ? 1 : -1;
                            msg.arg1 = mLayoutParams.x + dx;
                        }

                        if (y == 0)
                            msg.arg2 = mDestinateScrollY;
                        else {
                            int dy = y / SPEED;
                            if (dy == 0)
                                dy = y > 0 ? 1 : -1;
                            msg.arg2 = mLayoutParams.y + dy;
                        }

                        mScrollHandler.sendMessage(msg);
                    }
                }
            }, 0, 10);
        }
    }

    /**
     * Created with no Looper argument, so messages run on the thread that called updatePosition,
     * and that thread must have a Looper.
     */
    private class ScrollHandler extends Handler {

        public static final int HANDLER_SCROLL = 1;
        public static final int HANDLER_CANCEL = 2;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_CANCEL){
                // The identity check stops a late cancel message from a replaced timer from
                // stopping a newer slide.
                if(mScrollTimer != null && mScrollTimer == msg.obj){
                    mScrollTimer.cancel();
                    mScrollTimer.purge();
                    mScrollTimer = null;
                }
            }else if (msg.what == HANDLER_SCROLL) {
                mLayoutParams.x = msg.arg1;
                mLayoutParams.y = msg.arg2;
                try {
                    // Failures here are logged instead of thrown, so a scroll step that arrives
                    // for a view no longer attached does not crash the app.
                    mWindowManager.updateViewLayout(mView, mLayoutParams);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.w(TAG, "[ScrollHandler] " + e.getMessage());
                }
            }
        }
    }

}
