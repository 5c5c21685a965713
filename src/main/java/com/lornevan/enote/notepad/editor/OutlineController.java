/*
 * Slides the page content sideways to reveal an outline list of the book's pages, and slides it
 * back. showPageList sizes the list panel, saves the page and moves page_content right by the
 * panel width; hidePageList moves it back to x 0. Both slides share one animation listener, which
 * does the rest when the slide ends: opening fills the list, or shows a loading view until
 * loaded() fills it; closing undoes any mark filter and hides the list. Taps on pages go to the
 * ItemClickedListener as page numbers, and while audio is recording the list cannot be opened.
 */
package com.lornevan.enote.notepad.editor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.editor.audio.AudioController;
import com.lornevan.enote.notepad.editor.audio.IAudioStatusObserver;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.logic.model.browser.ILoadDataObersver;
import com.lornevan.enote.notepad.ui.PageEditView;
import com.lornevan.enote.notepad.ui.adapter.OutlineAdapter;
import com.lornevan.enote.notepad.utils.ResouresUtils;
import com.lornevan.enote.notepad.widget.ENoteToast;

public class OutlineController implements PageEditView.HideOutlineNotifyReceiver, ILoadDataObersver, IAudioStatusObserver {
    /**
     * Fraction of the page width used as the list width; passed to ResouresUtils.getFloat as the
     * fallback for the page_list_width_scale resource.
     */
    public static final float PAGE_MOVE_DISTANCE_DEFAULT = 0.6f;
    /**
     * Length of each slide animation in milliseconds, used for both opening and closing.
     */
    public static final long PAGE_LIST_MOVE_ITEM = 200;
    /**
     * Receives the page number of the outline entry the user tapped, so the owner can navigate to
     * it.
     */
    public static interface ItemClickedListener{
        public void onOutlineItemClicked(int pageNumber);
    }

    private Context context;
    private View rootView;
    private View container;
    private EditController editController;
    private OutlineAdapter listAdapter;
    private ExpandableListView listView;
    private ItemClickedListener itemClickedListener;

    /**
     * Set before each slide starts, because the shared animation listener reads it when the slide
     * ends to decide whether it is opening or closing.
     */
    private boolean isPageListMode;
    /**
     * Mark filter state, toggled by the list_filter button; setListVisibility clears it whenever
     * the list is hidden, so each opening starts unfiltered.
     */
    private boolean isFilterMark;
    /**
     * Kept up to date by audioStatusChanged; while it is true showPageList refuses to open the
     * list.
     */
    private boolean isRecording;
    /**
     * The listener fields are initialised before this constructor body runs, so the references
     * passed to the list view and filter button are non-null.
     */
    public OutlineController(Context context,View rootView,EditController editController, ItemClickedListener itemClickedListener) {
        this.context = context;
        this.rootView = rootView;
        this.container = rootView.findViewById(R.id.pages_list);
        this.editController = editController;

        this.itemClickedListener = itemClickedListener;
        listView = (ExpandableListView) container.findViewById(R.id.list_view);
        // A cache colour hint of 0 is transparent, so the list does not paint a solid colour
        // behind itself while scrolling.
        listView.setCacheColorHint(0);
        listView.setOnChildClickListener(childClickListener);
        listView.setOnGroupClickListener(groupClickListener);
        container.findViewById(R.id.list_filter).setOnClickListener(clickListener);
    }

    /**
     * Only starts the slide back to x 0; hiding the list, undoing the filter and redrawing the ink
     * view wait until onAnimationEnd.
     */
    public void hidePageList() {
        container.setBackground(null);
        isPageListMode = false;
        editController.getInkBrowser().resetUI(editController.getInkBrowser().enableRecognize());
        ObjectAnimator objectAnimator = getAnimation(rootView.findViewById(R.id.page_content), 0, PAGE_LIST_MOVE_ITEM);
        objectAnimator.start();
        setSwitchViewBg(false);
    }

    public void switchListView() {
        if (isPageListMode) {
            this.hidePageList();
        } else {
            this.showPageList();
        }
    }

    public boolean isFilterMark() {
        return isFilterMark;
    }

    public boolean isPageListMode() {
        return isPageListMode;
    }

    /*set filter button's look for the current filter state*/
    private void setFilterButton(Button button) {
        button.setCompoundDrawablesWithIntrinsicBounds(isFilterMark ? R.drawable.filter_mark_press : R.drawable.filter_mark_normal, 0, 0, 0);
        button.setTextColor(isFilterMark ? Color.rgb(93, 162, 202) : Color.rgb(255, 255, 255));
        button.setBackgroundResource(isFilterMark ? R.drawable.btn_filter_mark_press : R.drawable.btn_filter_mark_normal);
    }

    private void setFilterButtonVisibility() {
        Button button = (Button) container.findViewById(R.id.list_filter);
        setFilterButton(button);

        // The mark count is shown as the button text, so with 3 marks the button reads "3"; with
        // none it becomes INVISIBLE, which keeps its layout space.
        BrowserModel browserModel = BrowserModel.getInstance();
        if (browserModel.getMarkCount() > 0) {
            button.setText(String.valueOf(browserModel.getMarkCount()));
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    private void setListVisibility(int visibility) {
        View listContent = container.findViewById(R.id.outline_content);
        listContent.setVisibility(visibility);
        // Any state other than VISIBLE also drops the filter, including the loading state at the
        // start of an opening.
        if (visibility != View.VISIBLE) {
            isFilterMark = false;
        }
    }

    private void setAdapter() {
        // A new adapter is built on every opening; the list then scrolls to the position stored in
        // BrowserModel and expands that group.
        listAdapter = new OutlineAdapter(context);
        listView.setAdapter(listAdapter);
        int position = BrowserModel.getInstance().getListViewPosition();
        listView.setSelection(position);
        listView.expandGroup(position);
    }

    private void setLoadViewVisibility(int visibility) {
        container.findViewById(R.id.loading_page_list).setVisibility(visibility);
    }

    private void setTitleDes() {
        String formatStr = context.getText(R.string.page_numbers_format).toString();
        TextView textView = (TextView) container.findViewById(R.id.title_des);
        BookInfo bookInfo = BookModel.current();
        // The format string takes the book name first and the page count second.
        String formatString = String.format(formatStr, GDef.getBookName(), bookInfo.getPageCount());
        textView.setText(formatString);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the filter, clears the stored expanded groups and rebuilds the model data
            // with the new filter state. It passes 1 where the closing path passes the current
            // page number, then refreshes the adapter.
            isFilterMark = !isFilterMark;
            Button button = (Button) v;
            setFilterButton(button);

            BrowserModel.getInstance().clearExpandedNumbers();
            BrowserModel.getInstance().reBuildData(isFilterMark, 1);
            listAdapter.notifyDataSetChanged();
        }
    };
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Returns true so the list view treats the tap as handled.
            PageInfo item = BrowserModel.getInstance().getListChildItem(groupPosition, childPosition);
            if (itemClickedListener != null)
                itemClickedListener.onOutlineItemClicked(item.getPageNumber());
            return true;
        }
    };

    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            PageInfo item = BrowserModel.getInstance().getListGroupItem(groupPosition);
            // Subject groups toggle their expansion instead of navigating, so a tap on one never
            // reports a page number.
            if (item.isGroupSubject()) {//fold or extend sub page
                foldListGroup(groupPosition);
            } else if (itemClickedListener != null) {//go to the page
                itemClickedListener.onOutlineItemClicked(item.getPageNumber());
            }
            return true;//click is handled here
        }
    };

    private void foldListGroup(int groupPos) {
        if (listView.isGroupExpanded(groupPos)) {
            listView.collapseGroup(groupPos);
        } else {
            listView.expandGroup(groupPos);
        }
    }

    private float getPageMoveDistance() {
        // Starts from the window width and uses the current book's document width instead when
        // that is known and positive. For example, a width of 1000 with the default ratio 0.6
        // gives 600 pixels.
        int w = DeviceInfo.windowWidth;
        BookInfo info = BookModel.current();
        if (info != null && !(info.getDocWidth() <= 0)) {
            w = (int) info.getDocWidth(); //if we know the page width, we can calculate the exact distance
        }
        float ratio = ResouresUtils.getFloat(context.getResources(), R.string.page_list_width_scale, PAGE_MOVE_DISTANCE_DEFAULT);
        return w * ratio;
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Runs at the end of both slides; the mode flag set before the slide decides which
            // branch is taken.
            if (isPageListMode) {
                // If data is still loading, only the loading view is shown, and loaded() fills the
                // list when loading finishes, provided the list is still open.
                if (BrowserModel.getInstance().isLoading()) {
                    setListVisibility(View.INVISIBLE);
                    setLoadViewVisibility(View.VISIBLE);
                } else {
                    setViewVisibility();
                    setAdapter();
                }

            } else { /*back to normal edit mode*/
                // This must come before setListVisibility below, which clears isFilterMark; in the
                // other order the unfiltered rebuild would be skipped.
                if (isFilterMark) {
                    BrowserModel.getInstance().reBuildData(false, PageModel.curentPageInfo().getPageNumber());
                }
                setListVisibility(View.INVISIBLE);
                editController.getInkBrowser().invalidate();
            }
            rootView.requestLayout();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    private ObjectAnimator getAnimation(View target, float distance, long duration) {
        // With a single value the animator moves the view from its current x to the given x, so a
        // slide that is interrupted continues from where it stopped.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "x", new float[]{distance});
        animator.setDuration(duration);
        animator.addListener(animatorListener);
        return animator;
    }

    private void showPageList() {
        // Opening is blocked during recording; the toast explains why and no state changes.
        if (isRecording) {
            ENoteToast.show(context, R.string.recording_ban);
            return;
        }
        container.setBackgroundResource(R.drawable.outline_shadow);
        isPageListMode = true;
        // Saves the current page before the list opens.
        editController.syncSavePage(false);
        // View.findViewById matches the view itself first, so this lookup returns container, whose
        // id is pages_list.
        RelativeLayout outlines = (RelativeLayout) container.findViewById(R.id.pages_list);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) outlines.getLayoutParams();
        // The panel width and the slide distance are the same value, so the page content ends
        // exactly at the panel's right edge.
        lp.width = (int) getPageMoveDistance();
        outlines.setLayoutParams(lp);
        ObjectAnimator objectAnimator = getAnimation(rootView.findViewById(R.id.page_content), lp.width, PAGE_LIST_MOVE_ITEM);
        objectAnimator.start();
        setSwitchViewBg(true);
    }

    private void setSwitchViewBg(boolean isPageListModel) {
        View switcher = rootView.findViewById(R.id.outline_switcher);
        // The switcher shows a close icon while the list is open and an open icon otherwise.
        switcher.setBackgroundResource(isPageListModel ? R.drawable.btn_outline_close_selector : R.drawable.btn_outline_open_selector);
    }

    private void setViewVisibility() {
        // The filter button, title and loading view are updated before the list is made visible.
        setFilterButtonVisibility();
        setTitleDes();
        setLoadViewVisibility(View.INVISIBLE);
        setListVisibility(View.VISIBLE);
    }

    @Override
    public boolean onHideNotify() {
        if (this.isPageListMode()) {
            hidePageList();
            return true;
        }
        return false;
    }

    @Override
    public void loaded() {
        if (isPageListMode) {
            setViewVisibility();
            setAdapter();
        }
    }

    @Override
    public void audioStatusChanged(AudioController.AudioStatus audioStatus) {
        // Starting, pausing or restarting a recording all count as recording, so the list stays
        // blocked while a recording is paused; any other status unblocks it.
        if (audioStatus == AudioController.AudioStatus.START_RECORD || audioStatus == AudioController.AudioStatus.PAUSE_RECORD || audioStatus == AudioController.AudioStatus.RESTART_RECORD)
            isRecording = true;
        else
            isRecording = false;
    }
}
