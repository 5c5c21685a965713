/*
 * Wraps the platform contextual action mode for a page browser and records which caller started
 * it, drag or select, in actionModeFlag. startActionMode saves the action bar's navigation mode,
 * starts the mode with this object as callback, attaches a count view that is inflated once and
 * reused, and restyles the title text; finishActionMode undoes this. The menu inflated in
 * onCreateActionMode is kept in mMenu so changeMenuMode can show, hide and relabel items while the
 * mode is alive. Item clicks and the end of the mode are reported to the SelectionListener.
 */
package com.lornevan.enote.notepad.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;

public class ActionModeHandler implements ActionMode.Callback {
    /**
     * inActionMode treats any value above -1 as active, so DRAG_MODE and SELECT_MODE both count as
     * in action mode.
     */
    public static final int NO_ACTION_MODE = -1;
    public static final int DRAG_MODE = 1;
    public static final int SELECT_MODE = 2;
    private ActionMode mActionMode;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; changeMenuMode does
     * nothing outside that span.
     */
    private Menu mMenu;
    private Activity mActivity;
    /**
     * Created by startActionMode or setSelectCount, whichever runs first, and reused by later
     * modes.
     */
    private View mCustomView;
    private TextView mSelectedCount;
    private LayoutInflater mInflater;
    private ActionBar mActionBar;
    /**
     * Navigation mode the action bar had before startActionMode forced standard; finishActionMode
     * restores it.
     */
    private int mNavigationMode;
    private SelectionListener mSelectionListener;
    private int actionModeFlag = NO_ACTION_MODE; //标志是哪个actionBar的启动者

    public ActionModeHandler(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mActionBar = mActivity.getActionBar();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Returning true lets the mode start with the edit bar menu.
        inflater.inflate(R.menu.pages_browser_edit_bar, menu);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (mSelectionListener != null) {
            mSelectionListener.onActionItemClicked(item);
        }
        // Returns false, so the click is not marked handled here and the mode stays open; the
        // listener decides what to do.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mMenu = null;
        if (mSelectionListener != null) {
            // finishActionMode resets the flag before calling finish, so a mode ended there
            // reports which as NO_ACTION_MODE; a mode ended any other way reports its starter.
            mSelectionListener.onSelectionModeChange(actionModeFlag, NO_ACTION_MODE);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    private void setMenuItemVisibility(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        // Ids missing from the menu are ignored.
        if (item == null) return;
        item.setVisible(visible);
    }

    /**
     * Only the select-all item is changed, and only when the model has pages. Example: 10 pages
     * and count 10 gives the deselect icon and title and stores true; count 7 with isSelectAllMode
     * false gives select-all and stores false; count 7 with isSelectAllMode true and a mark count
     * of 7 gives deselect.
     */
    private void setMenuItemStatus(Menu menu, int id, int count, boolean isSelectAllMode) {
        MenuItem item = menu.findItem(id);
        SharedPreferences sp = mActivity.getSharedPreferences("select", Context.MODE_PRIVATE);

        if (item != null) {
            BrowserModel model = BrowserModel.getInstance();
            if (R.id.action_select_all == id && model.getCount() > 0) {
                if (model.getCount() == count || (isSelectAllMode
                        && count == model.getMarkCount())) {
                    // Activity.getDrawable needs API 21, so older devices change only the title.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        item.setIcon(mActivity.getDrawable(R.drawable.ic_action_select_all_no));
                    item.setTitle(mActivity.getString(R.string.action_select_all_no));

                    // commit writes the flag synchronously under "isSelectAllMode" in the private
                    // "select" preferences.
                    sp.edit().putBoolean("isSelectAllMode", true).commit();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        item.setIcon(mActivity.getDrawable(R.drawable.ic_action_select_all));
                    item.setTitle(mActivity.getString(R.string.label_select_all));

                    sp.edit().putBoolean("isSelectAllMode", false).commit();
                }
            }
        }
    }

    /**
     * Call after each selection change. With a count of zero the select-all, export and delete
     * items are hidden.
     */
    public void changeMenuMode(int selectCount, boolean isSelectAllMode) {

        if (mMenu == null) return;
        setMenuItemVisibility(mMenu, R.id.action_select_all, selectCount > 0);
        setMenuItemStatus(mMenu, R.id.action_select_all, selectCount, isSelectAllMode);

        //是否显示导出按钮
        setMenuItemVisibility(mMenu, R.id.action_export, selectCount > 0);
        //是否显示删除按钮
        setMenuItemVisibility(mMenu, R.id.action_delete, selectCount > 0);

        mActivity.getResources().getDisplayMetrics();

        // Relies on startActionMode having inflated mCustomView. Drag mode shows the cancel item
        // and a drag hint; select mode hides cancel and makes the count view INVISIBLE, which
        // keeps its space, at zero.
        if (actionModeFlag == DRAG_MODE) {
            setMenuItemVisibility(mMenu, R.id.drag_cancel, true);
            // 重新设置提示语
            mCustomView.setVisibility(View.VISIBLE);
            mSelectedCount.setText(R.string.grid_drag_hint);
        } else if (actionModeFlag == SELECT_MODE) {
            setMenuItemVisibility(mMenu, R.id.drag_cancel, false);
            // 没有选中时不显示数量
            mCustomView.setVisibility(selectCount > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // 调整ActionMode标题文字的大小和颜色
    private void initActionBarText() {
        // Works only when the custom view sits in an appcompat ActionBarContextView. It scans that
        // view's first child from the last child backward and styles the first TextView it meets,
        // then stops.
        ViewParent viewParent = mCustomView.getParent();
        if (viewParent != null && viewParent instanceof ActionBarContextView) {
            ActionBarContextView contextView = (ActionBarContextView) viewParent;

            if (contextView.getChildCount() > 0) {
                View parentView = contextView.getChildAt(0);
                if (parentView != null && parentView instanceof ViewGroup) {
                    ViewGroup parentViewGroup = (ViewGroup) parentView;
                    for (int i = parentViewGroup.getChildCount() - 1; i >= 0; i--) {
                        View textView = parentViewGroup.getChildAt(i);
                        if (textView != null && textView instanceof TextView) {
                            ((TextView) textView).setTextSize(18);
                            ((TextView) textView).setTextColor(mActivity.getResources().getColor(R.color.white));
                            return;
                        }
                    }
                }
            }
        }
    }

    //开启ActionMode，并记录启动者
    public void startActionMode(int whichModel) {
        mNavigationMode = mActionBar.getNavigationMode();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // This object becomes the callback, so its onCreateActionMode inflates the menu into
        // mMenu.
        mActionMode = mActivity.startActionMode(this);
        if (mCustomView == null) {
            mCustomView = mInflater.inflate(R.layout.select_pages_count, null);
            mSelectedCount = (TextView) mCustomView.findViewById(R.id.select_pages_count);
        }
        // The custom view is attached before initActionBarText, which needs the view's parent.
        mActionMode.setCustomView(mCustomView);

        initActionBarText();

        // The flag is what changeMenuMode and onDestroyActionMode use to tell drag mode from
        // select mode.
        actionModeFlag = whichModel;
    }

    //结束模式，并恢复原来的导航模式
    public void finishActionMode() {
        // Repeated calls return early and don't restore the navigation mode a second time.
        if (actionModeFlag == NO_ACTION_MODE) return;
        actionModeFlag = NO_ACTION_MODE;
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        mActionBar.setNavigationMode(mNavigationMode);
    }

    //设置选择的page的页数
    public void setSelectCount(int count) {
        Resources res = mActivity.getResources();
        // count both picks the plural form and fills its placeholder.
        String title = res.getQuantityString(R.plurals.bar_edite_selector_count, count, count);
        // Covers a call made before startActionMode; the view created here is then reused when the
        // mode starts.
        if (mCustomView == null || mSelectedCount == null) {
            mCustomView = mInflater.inflate(R.layout.select_pages_count, null);
            mSelectedCount = (TextView) mCustomView.findViewById(R.id.select_pages_count);
        }
        mSelectedCount.setText(title);
    }

    public void setTitle(String title) {
        // Needs startActionMode or setSelectCount to have run first, since mSelectedCount is
        // created only there.
        mSelectedCount.setText(title);
    }

    public boolean inActionMode() {
        return actionModeFlag > NO_ACTION_MODE;
    }

    public void setActionModeFlag(int actionModeFlag) {
        // Changes the flag only; no mode is started or finished.
        this.actionModeFlag = actionModeFlag;
    }

    public int getActionModeFlag() {
        return actionModeFlag;
    }

    public void setOnSelectionListener(SelectionListener listener) {
        this.mSelectionListener = listener;
    }

    public interface SelectionListener {
        void onActionItemClicked(MenuItem item); //点击事件

        /**
         * which is the starter flag and to is the new one; this class only ever passes
         * NO_ACTION_MODE as to.
         */
        void onSelectionModeChange(int which, int to); //多选模式的状态转换之间可能要进行UI改变
    }


}
