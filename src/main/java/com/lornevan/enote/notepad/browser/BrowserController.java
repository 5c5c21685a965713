/*
 * Runs a notebook page browser screen. It binds a draggable thumbnail grid and, when the layout
 * has a mode switch, an expandable list to the shared BrowserModel singleton, and routes clicks
 * and long presses through three edit states kept in editMode. Entering select or drag mode starts
 * an action mode through ActionModeHandler under a flag (2 or 1), and exiting finishes it only if
 * that flag still matches. Adapters are created on the first show, after which
 * notifyDataSetChanged refreshes whichever view is current. Opening a page goes through PageUtils,
 * with an extra password-repair branch in backToEditor.
 */
package com.lornevan.enote.notepad.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.logic.model.browser.DragMode;
import com.lornevan.enote.notepad.logic.model.browser.ILoadDataObersver;
import com.lornevan.enote.notepad.ui.ActionModeHandler;
import com.lornevan.enote.notepad.ui.adapter.BrowserGridAdapter;
import com.lornevan.enote.notepad.ui.adapter.BrowserListAdapter;
import com.lornevan.enote.notepad.umeng.UmengAgent;
import com.lornevan.enote.notepad.utils.DefineSdkConstant;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.widget.DragableExpandListView;
import com.lornevan.enote.notepad.widget.DraggableGridView;

/**
 * As an ILoadDataObersver, loaded() is the callback that shows the grid once page data is ready.
 */
public class BrowserController implements ILoadDataObersver {
	private Context context;
	private View rootView;
	private DraggableGridView gridView;
	private DragableExpandListView listView;
	/**
	 * Grid or list position last clicked or long-pressed; -1 means none, and getPageNumber only
	 * uses it when it is not -1.
	 */
	private int selectedPosition = -1;
	// -1: normal, 1: drag mode, 2: select mode
	private int editMode = -1;
	private BrowserGridAdapter gridAdapter;
	private BrowserListAdapter listAdapter;
	private ActionModeHandler actionModeHandler;
	private PageAnimationController pageAnimationController;
	/**
	 * When true, drags cannot start (isStartDragEnable) and the model is rebuilt to hold only
	 * marked pages.
	 */
	private boolean isFilterMarkMode;
	/**
	 * Set through setRequestFlush and consumed once by update(), which then refreshes the page
	 * label.
	 */
	private boolean isRequestFlush;
	protected boolean isGridBrowserMode = true;
	/**
	 * True when the layout has no switch_view_mode group; listView, mGridMode and mListMode then
	 * stay null and every list path must be skipped.
	 */
	private boolean isOnlyGridMode = true;
	private View loadingView;
	/**
	 * Starting page passed in; getPageNumber overwrites and clamps it, so later calls start from
	 * the last result.
	 */
	private int pageNumber;
	private RelativeLayout mGridMode;
	private RelativeLayout mListMode;
	/**
	 * Static list scroll state shared across controllers, saved by getListPosition and restored in
	 * showListView. Both start at 0, so the first restore scrolls to the top unless
	 * setListPosition(-1) was called.
	 */
	public static int yPosition ;
	public static int topPosition ;

	public BrowserController(Context context, View rootView,
			ActionModeHandler actionModeHandler, int pageNumber) {
		this.context = context;
		this.rootView = rootView;
		this.actionModeHandler = actionModeHandler;
		this.pageNumber = pageNumber;
		bindViews();
		setPageNumbersLabel();
		// The layout listener attached in bindViews reads this controller only when a layout pass
		// runs, which happens after the constructor returns.
		pageAnimationController = new PageAnimationController(context);
	}

	private void bindViews() {
		RadioGroup switchModeGroup = (RadioGroup) rootView
				.findViewById(R.id.switch_view_mode);
		// Whether the mode radio group exists decides grid-only mode for the controller's
		// lifetime.
		if (switchModeGroup == null)
			isOnlyGridMode = true;
		else {
			isOnlyGridMode = false;
			switchModeGroup.setOnCheckedChangeListener(mSwitchBrowseMode);
		}

		gridView = (DraggableGridView) rootView.findViewById(R.id.thumb_content);
		// Layout passes of the grid can trigger the page-opening animation; animationLaucher gates
		// it with isAnimation().
		gridView.addOnLayoutChangeListener(animationLaucher);
		gridView.setBrowserController(this);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(longClickListener);

		if (!isOnlyGridMode) {
			listView = (DragableExpandListView) rootView
					.findViewById(R.id.list_content);
			listView.setOnChildClickListener(mChildClickListener);
			listView.setOnGroupClickListener(mGroupClickListener);
			listView.setOnItemLongClickListener(mListLongClickListener);
			listView.setSpliteLineView(rootView
					.findViewById(R.id.list_drag_splite_line));
			listView.setBrowserController(this);
			listView.setOnCollapseAndExpandListener();
			mListMode = (RelativeLayout) rootView.findViewById(R.id.list_content_panel);
			mGridMode = (RelativeLayout) rootView.findViewById(R.id.grid_content_panel);
		}

		rootView.findViewById(R.id.filter_mark).setOnClickListener(
				filterMarkListener);
		loadingView = rootView.findViewById(R.id.loading_page_data);
	}

	/**
	 * Checking a radio button fires mSwitchBrowseMode when the checked state changes, which may
	 * swap the visible panels.
	 */
	private void setBrowserModeChecked(boolean isGridMode) {
		((RadioButton) rootView.findViewById(R.id.grid_mode))
				.setChecked(isGridMode);
		((RadioButton) rootView.findViewById(R.id.list_mode))
				.setChecked(!isGridMode);
	}

	public void setNumColumns(int columnCount) {
		if (gridView == null)
			return;
		gridView.setNumColumns(columnCount);
	}

	/**
	 * The flag is set before setupAnimation, so later layout passes return early while
	 * isAnimation() reports true, even if no matching child was found.
	 */
	private View.OnLayoutChangeListener animationLaucher = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight,
				int oldBottom) {
			if (pageAnimationController.isAnimation())
				return;
			pageAnimationController.setAnimation(true);
			setupAnimation();
		}
	};

	private void setupAnimation() {
		// Finds the child whose tag equals the model's saved grid position and animates from its
		// thumbnail's screen rectangle. For example, a 120x160 thumb at screen (40,300) gives
		// Rect(40,300,160,460).
		for (int i = 0, count = gridView.getChildCount(); i < count; i++) {
			View child = gridView.getChildAt(i);
			if (child.getTag() != null
					&& BrowserModel.getInstance().getGridViewPosition() == (Integer) child
							.getTag()) {
				View thumbView = child.findViewById(R.id.page_image);
				Rect fromRect = new Rect(0, 0, thumbView.getWidth(),
						thumbView.getHeight());
				int location[] = new int[2];
				thumbView.getLocationOnScreen(location);
				fromRect.offset(location[0], location[1]);
				pageAnimationController.startAnimation(fromRect);
				break;
			}
		}
	}

	/**
	 * Recomputes the page count from the book files, stores it in BookModel, and formats the label
	 * with the book name and that count.
	 */
	private void setPageNumbersLabel() {
		TextView pageNumbers = (TextView) rootView
				.findViewById(R.id.page_numbers);
		String format = context.getText(R.string.page_numbers_format)
				.toString();
		BookModel.current().setPageCount(BookFilesManager.calcPageCount());
		pageNumbers.setText(String.format(format, GDef.getShowBookName(),
				BookModel.current().getPageCount()));

		String toastStr = DefineSdkConstant.normalNoteConfiguration
				.getNoteName();
		// An empty note name, or one containing the fixed marker text, switches to the no-name
		// format with an empty name.
		if (toastStr.equals("") || toastStr.contains("手写笔记丨")) {
			String formatStr = context
					.getText(R.string.page_numbers_format_noname).toString();
			pageNumbers.setText(String.format(formatStr, "",
					BookModel.current().getPageCount()));
		}
	}

	private RadioGroup.OnCheckedChangeListener mSwitchBrowseMode = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Any id other than grid_mode selects list mode.
			if (checkedId == R.id.grid_mode) {
				isGridBrowserMode = true;
			} else if (checkedId == R.id.list_mode) {
				isGridBrowserMode = false;
			} else {
				isGridBrowserMode = false;
			}
			changBrowserMode(isGridBrowserMode);
		}
	};

	/**
	 * Both mode radio buttons are hidden on every edit-mode change, then the filter button is
	 * refreshed for the new editMode.
	 */
	private void setBrowserMode() {
		((RadioButton) rootView.findViewById(R.id.grid_mode))
				.setVisibility(View.GONE);
		((RadioButton) rootView.findViewById(R.id.list_mode))
				.setVisibility(View.GONE);
		setFilterButtonVisibility();
	}

	public void enterSelectMode() {
		// editMode is set before the action-mode check, so a repeated call while an action mode is
		// open only updates the mode and controls and keeps the current selection.
		editMode = 2;
		setBrowserMode();
		if (actionModeHandler.inActionMode())
			return;

		BrowserModel.getInstance().clearSelectedPages();
		enableFilterMark(false);
		// Flag 2 marks a select action mode; exitSelectMode finishes the action mode only when it
		// sees this flag.
		actionModeHandler.startActionMode(2);
		gridAdapter.setSelectionMode(true);

		if (!isOnlyGridMode && listAdapter != null) {
			listAdapter.setCheckBoxStatus(true);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 退出选择模式 isData 是否刷新grid页面
	 */
	public void exitSelectMode(boolean isData) {
		// With isData false, the adapters stay in selection mode and selectedPosition is kept;
		// only the mode, the selection and the action mode are reset.
		editMode = -1;
		setBrowserMode();
		if (isData) {
			if (gridAdapter != null) {
				gridAdapter.setSelectionMode(false);
				if (listAdapter != null) {
					listAdapter.setCheckBoxStatus(false);
				}
				notifyDataSetChanged();
			}
		}
		BrowserModel.getInstance().clearSelectedPages();
		// An action mode started for dragging (flag 1) is left open here.
		if (actionModeHandler
				.getActionModeFlag() == 2) {
			enableFilterMark(true);
			actionModeHandler.finishActionMode();
		}
		if (isData) {
			selectedPosition = -1;
		}
	}

	public boolean isStartDragEnable() {
		return !isFilterMarkMode;
	}

	public boolean isDragMode() {
		return editMode == 1;
	}

	public void enterDragMode() {
		editMode = 1;
        setBrowserMode();
		// Clearing the flag first means exitSelectMode will not finish this action mode. If one is
		// already open it is reused, and only a new one is started under flag 1.
		actionModeHandler.setActionModeFlag(-1);
		if (!actionModeHandler.inActionMode()) {
			enableFilterMark(false);
			if (listAdapter != null) {
				listAdapter.setCheckBoxStatus(false);
				listAdapter.notifyDataSetChanged();
			}
			actionModeHandler.startActionMode(1);
			// A menu for zero selected pages is shown while dragging.
			actionModeHandler.changeMenuMode(0, isFilterMarkMode);

		}
	}

	public void cancelDrag() {
		// Reordered data is committed through DragMode only when the grid or the list reports a
		// change; listView is null in grid-only mode.
		boolean dataChanged = gridView.isDataChanged();
        boolean dataListChanged = listView != null && listView.isDataChanged();
        if (dataChanged || dataListChanged) {
			DragMode.getInstance().adjustData();
		}
		gridView.cancelDrag();
		if (listView != null)
			listView.cancelDrag();
		exitDragMode();
		notifyDataSetChanged();
	}

	private void exitDragMode() {
		editMode = -1;
        setBrowserMode();
		if (listAdapter != null)
			listAdapter.setCheckBoxStatus(false);
		// The action mode is finished only if it was started for dragging.
		if (actionModeHandler
				.getActionModeFlag() == 1) {
			enableFilterMark(true);
			actionModeHandler.finishActionMode();
		}
		selectedPosition = -1;
	}

	/**
	 * 组合按钮状态只是展开和收起，重组数据
	 * 
	 * @param pageNumber
	 *            在网格中的位置
	 */
	public void foldGridGroup(PageInfo pageInfo, int pageNumber, boolean isFlush) {
		// Group expansion is ignored while dragging or selecting.
		if (1 == getEditMode()
				|| 2 == getEditMode()) {
			return;
		}
		// The group head's page number keys the expanded set, while the pageNumber argument is the
		// grid position used to rebuild the group.
		int gridItemNum = pageInfo.getPageNumber();
		String groupTitle = pageInfo.getPageTitle();
		BrowserModel.getInstance().adjustExpandedNumbers(isFlush, gridItemNum);
		BrowserModel.getInstance().buildGridGroupData(pageNumber, groupTitle,
				gridItemNum, isFlush);
		notifyDataSetChanged();

	}

	@Override
	public void loaded() {
		// Only the grid is refreshed here; the list is set up by showPages.
		showGridView();
	}

	public void showPages() {
		// While the model is loading only the spinner is shown; loaded() later finishes the job.
		if (BrowserModel.getInstance().isLoading()) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			showGridView();
			if (!isOnlyGridMode) {
				showListView();
				// Re-checking the saved mode may fire mSwitchBrowseMode and bring the matching
				// panel to the front.
				setBrowserModeChecked(isGridBrowserMode);
			}
		}
	}

	private void showGridView() {
		// The first call creates the adapter; later calls refresh the adapter of the current mode,
		// which may be the list.
		if (gridAdapter == null) {
			gridAdapter = new BrowserGridAdapter(context, this);
			gridView.setAdapter(gridAdapter);
		} else {
			notifyDataSetChanged();
		}
		gridView.setSelection(BrowserModel.getInstance().getGridViewPosition());
		setFilterButtonVisibility();
		loadingView.setVisibility(View.GONE);
	}

	private void showListView() {
		if (listAdapter == null) {
			listAdapter = new BrowserListAdapter(context);
			listView.setAdapter(listAdapter);
		} else {
			notifyDataSetChanged();
		}
		listView.setSelection(BrowserModel.getInstance().getListViewPosition());
		setFilterButtonVisibility();
		// Restores the scroll saved by getListPosition, overriding the model position set just
		// above.
		if(yPosition != -1){
			listView.setSelectionFromTop(yPosition, topPosition);
		}
		loadingView.setVisibility(View.GONE);
	}
    public void getListPosition(){
    	if(listView != null){
    		 // topPosition is the pixel top of the first visible row, negative when that row is
    		 // partly scrolled off. It keeps its old value if the list has no children.
    		 int firtPos=listView.getFirstVisiblePosition();
    		 setListPosition(firtPos);
    		 View itemView=listView.getChildAt(0);
    		 if(itemView !=null){
    	       topPosition = itemView.getTop();
    		 }
    	}
    }
    
    public void setListPosition(int position){
    	yPosition = position;
    }
	public void selectAllPages() {
		showPages();
		enterSelectMode();
		BrowserModel browserModel = BrowserModel.getInstance();
		// Select mode is entered even when there are no pages, and it stays on in that case
		// because updateSelectedCount is not reached.
		if (browserModel.getCount() <= 0)
			return;
		for (int i = 0; i < browserModel.getCount(); i++) {
			// Only indexes below the grid count are selected; with a count of 10 and 6 grid items,
			// six pages get selected.
			if (i < browserModel.getGridCount()) {
				PageInfo groupPageInfo = browserModel.getGridItem(i);
				browserModel.selectPageFromGrid(groupPageInfo.getPageNumber(),
						i, true);
			}
		}
		updateSelectedCount();
		notifyDataSetChanged();
	}

	public void cancelSelectAllPages() {
		showPages();
		enterSelectMode();
		BrowserModel browserModel = BrowserModel.getInstance();
		if (browserModel.getCount() <= 0)
			return;
		// Deselects each grid item; if the selection ends empty, updateSelectedCount leaves select
		// mode.
		for (int i = 0; i < browserModel.getCount(); i++) {
			if (i < browserModel.getGridCount()) {
				PageInfo groupPageInfo = browserModel.getGridItem(i);
				browserModel.cancelSelectPageFromGrid(
						groupPageInfo.getPageNumber(), i);
			}
		}
		updateSelectedCount();
		notifyDataSetChanged();
	}

	protected void resetListAdapter() {
		// Replaces the list adapter; listView must be non-null, so this cannot run in grid-only
		// mode.
		listAdapter = new BrowserListAdapter(context);
		listView.setAdapter(listAdapter);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			BrowserModel browserModel = BrowserModel.getInstance();
			PageInfo groupPageInfo = browserModel.getGridItem(position);
			selectedPosition = position;
			// In select mode a tap toggles the page; in drag mode it only records the position;
			// otherwise it opens a page or expands a group.
			if (BrowserController.this.editMode == 2) {
				browserModel.selectPageFromGrid(groupPageInfo.getPageNumber(),
						position, false);
				updateSelectedCount();
				notifyDataSetChanged();
			} else if (BrowserController.this.editMode != 1) {
				// Screen x, y, width and height of the thumbnail, handed to the editor for its
				// transition.
				int[] thumbXY = getItemViewXY(view);
				// Tapping a collapsed group head expands it; tapping an expanded head opens that
				// page.
				if (groupPageInfo.isGroupSubject()) {
					if (browserModel.gridIsExpanded(groupPageInfo
							.getPageNumber()))
						backToEditor(thumbXY, groupPageInfo.getPagePath(), true);
					else
						foldGridGroup(groupPageInfo, position, false);// 点击展开全部，调的是折叠方法
				} else {
					backToEditor(thumbXY, groupPageInfo.getPagePath(), true);
				}
			}
		}
	};

	public void update() {
		BrowserModel browserModel = BrowserModel.getInstance();
		// Clears the selection and drag data before leaving any edit mode, so the exits below see
		// empty state.
		browserModel.clearSelectedPages();
		DragMode.getInstance().cleaerDragData();
		if (isRequestFlush) {
			setPageNumbersLabel();
			if (browserModel.isLoading())
				loadingView.setVisibility(View.VISIBLE);
			// The flush request is consumed so later updates skip the label recount.
			isRequestFlush = false;
		}
		if (isDragMode()) {
			exitDragMode();
			// The grid is re-enabled in case a drag disabled it.
			setGridEnabled(true);
		}
		if (editMode == 2) {
			exitSelectMode(true);
		}
		selectedPosition = -1;
	}

	public void updateSelectedCount() {
		int selectedNum = BrowserModel.getInstance().getSelectedPages().size();
		// Dropping to zero selections leaves select mode before the menu is updated with the count
		// 0.
		if (selectedNum < 1) {
			exitSelectMode(true);
		}
		changMenuMode(selectedNum);
	}

	public void changMenuMode(int selectedNum) {
		actionModeHandler.setSelectCount(selectedNum);
		actionModeHandler.changeMenuMode(selectedNum, isFilterMarkMode);

	}

	public void notifyDataSetChanged() {
		// Only the adapter of the visible mode is refreshed, and missing adapters are skipped.
		if (isGridBrowserMode) {
			if (gridAdapter == null) {
				return;
			}
			gridAdapter.notifyDataSetChanged();
		} else {
			if (isOnlyGridMode) {
				return;
			}
			if (listAdapter == null) {
				return;
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	public void onDestroy() {
		// The adapter is detached from the grid before its own resources are released.
		gridView.setAdapter(null);
		if (gridAdapter != null) {
			gridAdapter.destroy();
		}
	}

	public void setRequestFlush(boolean isRequestFlush) {
		this.isRequestFlush = isRequestFlush;
	}

	public void setFilterMarkMode(boolean isFilterMarkMode) {
		// Unlike the filter button's click, this changes only the flag and the button's look, not
		// the model data.
		this.isFilterMarkMode = isFilterMarkMode;
		setMarkButtonBackground((Button) rootView
				.findViewById(R.id.filter_mark));
	}

	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			selectedPosition = position;
			// The delayed drag message is posted before the mode check, so it is sent in drag mode
			// as well.
			gridView.sendMsgDelayed(selectedPosition);
			if (BrowserController.this.editMode == 1) {
				// 如果已经是点击进入拖动模式状态下,什么都不做

			} else {
				// 上下文操作
				enterSelectMode();
				BrowserModel browserModel = BrowserModel.getInstance();
				// Resets the model's static drag counter before the first page of the new
				// selection is picked.
				BrowserModel.mdragcount = 0;
				PageInfo groupPageInfo = browserModel.getGridItem(position);
				browserModel.selectPageFromGrid(groupPageInfo.getPageNumber(),
						position, false);
				updateSelectedCount();
				notifyDataSetChanged();
				UmengAgent.onEvent(context,"notepad_thumb_mode_long_press");
			}
			// The long press is always consumed, so no click follows it.
			return true;
		}
	};

	public void backToEditor(int[] thumbXY, final String filePath,
			boolean isSelectMode) {
		BrowserModel.getInstance().clearExpandedNumbers();
		// The expanded groups are cleared, then the target page is resolved from selectedPosition
		// and the selection.
		int openPageNo = getPageNumber(isSelectMode);
		boolean isRePairPassword = EncryptHelper
				.isRequestRepairPassword(openPageNo);
		Activity activity = (Activity) context;
		// When a password repair is required, the editor is told to exit by broadcast and book
		// maintenance opens instead of the page.
		if (isRePairPassword) {
			Intent brocast = new Intent(
					"com.lornevan.enote.action.EDIT_EXIT");
			context.sendBroadcast(brocast);
			PageUtils.startBookMaintain(activity, GDef.getBookPath()
					.getPath());
		} else {
			PageUtils.backToPageEdit(activity, openPageNo, thumbXY, filePath);
		}

	}

	private View.OnClickListener filterMarkListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Button filterBtn = (Button) view;
			// Toggling clears expanded groups and rebuilds the model with the new filter, so
			// positions saved before the toggle no longer match.
			isFilterMarkMode = !isFilterMarkMode;
			setMarkButtonBackground(filterBtn);
			BrowserModel.getInstance().clearExpandedNumbers();
			BrowserModel.getInstance().reBuildData(isFilterMarkMode,
					1);
			notifyDataSetChanged();
		}
	};

	private void setFilterButtonVisibility() {
		Button button = (Button) rootView.findViewById(R.id.filter_mark);
		button.setTextColor(isFilterMarkMode ? Color.rgb(93, 162, 202)
				: Color.rgb(255, 255, 255));
		BrowserModel browserModel = BrowserModel.getInstance();
		// The mark count shows only in normal mode with at least one mark. INVISIBLE keeps the
		// button's layout space.
		boolean editable = editMode == -1;
		if (browserModel.getMarkCount() > 0 && editable) {
			button.setText(String.valueOf(browserModel.getMarkCount()));
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.INVISIBLE);
		}
	}

	private void enableFilterMark(boolean enabled) {
		rootView.findViewById(R.id.filter_mark).setEnabled(enabled);
	}

	public void setGridEnabled(boolean enabled) {
		gridView.setEnabled(enabled);
	}

	public boolean isFilterMarkMode() {
		return isFilterMarkMode;
	}

	public int getEditMode() {
		return editMode;
	}
 
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public int getPageNumber(boolean isSelectMode) {
		// With a recorded position, the page is the item's page number minus the number of
		// selected pages, made positive. For example, page 7 with 2 selected gives 5.
		if (-1 != selectedPosition && isSelectMode) {
			BrowserModel browserModel = BrowserModel.getInstance();
			PageInfo groupPageInfo = browserModel.getGridItem(selectedPosition);
			pageNumber = groupPageInfo.getPageNumber();
			pageNumber = Math.abs(pageNumber
					- browserModel.getSelectedPages().size());
		}
		int pageCount = BookFilesManager.calcPageCount();
		// The result is clamped to 1 through the page count, so with 4 pages a 5 becomes 4 and a 0
		// becomes 1.
		if (pageCount < pageNumber)
			pageNumber = pageCount;
		if (pageNumber < 1)
			pageNumber = 1;
		return pageNumber;
	}

	private AdapterView.OnItemLongClickListener mListLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// While any group is expanded, a long press only collapses them all and is consumed.
			if (foldAllListGroup())
				return true;
			if (2 == getEditMode()) {
				BrowserModel browserModel = BrowserModel.getInstance();
				// In select mode the raw position is treated as a group index, and the press stops
				// here while anything is still selected.
				PageInfo pInfo = browserModel.getListGroupItem(position);
				listAdapter.setCheckBoxStatus(true);
				browserModel.selectPageFromList(position, -1, pInfo);
				updateSelectedCount();
				notifyDataSetChanged();
				if (BrowserModel.getInstance().getSelectedPages().size() > 0)
					return true;
			}
			listView.sendMsgDelayed();

			if (1 == getEditMode()) {
				// 如果已经是拖动状态，返回true禁用长按
				return true;
			} else {
				enterSelectMode();
				// Rows carry their group and child indexes as tags; a child index of -1 marks a
				// group row.
				int groupNumber = (Integer) view
						.getTag(R.id.list_group_key);
				int childNumber = (Integer) view
						.getTag(R.id.list_child_key);
				PageInfo pageInfo;
				if (-1 == childNumber) {
					pageInfo = BrowserModel.getInstance().getListGroupItem(
							groupNumber);
				} else {
					pageInfo = BrowserModel.getInstance().getListChildItem(
							groupNumber, childNumber);
				}
				BrowserModel.getInstance().selectPageFromList(groupNumber,
						childNumber, pageInfo);
				updateSelectedCount();
				notifyDataSetChanged();
			}
			return true;
		}
	};

	/**
	 * Returns true if at least one group was collapsed.
	 */
	public boolean foldAllListGroup() {
		int groupTotal = BrowserModel.getInstance().getListGroupCount();
		boolean isFolded = false;
		for (int id = 0; id < groupTotal; id++) {
			if (listView.isGroupExpanded(id)) {
				listView.collapseGroup(id);
				isFolded = true;
			}
		}
		return isFolded;
	}

	/**
	 * Groups open and close only through this toggle, because the group click listener consumes
	 * clicks.
	 */
	public void foldListGroup(int groupPosition) {
		if (listView.isGroupExpanded(groupPosition))
			listView.collapseGroup(groupPosition);
		else
			listView.expandGroup(groupPosition);
	}

	private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			PageInfo pageInfo = BrowserModel.getInstance()
					.getListChildItem(groupPosition, childPosition);
			// 如果编辑模式为选择模式时
			if (BrowserController.this.editMode == 2) {
				listAdapter.setCheckBoxStatus(true);
				BrowserModel.getInstance().selectPageFromList(groupPosition,
						childPosition, pageInfo);
				updateSelectedCount();
				notifyDataSetChanged();
			} else if (BrowserController.this.editMode != 1) {
				backToPageEdit((Activity) context, pageInfo);
			}
			// Returning false lets the list continue its own click handling.
			return false;
		}
	};

	protected void backToPageEdit(Activity activity,
			PageInfo pageInfo) {
		// No thumbnail coordinates are passed, so list rows open the editor without the grid's
		// origin rectangle.
		PageUtils.backToPageEdit(activity, pageInfo.getPageNumber(), null,
				pageInfo.getPagePath());
	}

	private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// In select mode a group row toggles its page; in drag mode it is ignored; otherwise a
			// plain page opens and a group toggles its expansion.
			PageInfo pageInfo = BrowserModel.getInstance().getListGroupItem(
					groupPosition);
			// 如果编辑模式为选择模式时
			if (BrowserController.this.editMode == 2) {
				listAdapter.setCheckBoxStatus(true);
				BrowserModel.getInstance().selectPageFromList(groupPosition,
						-1, pageInfo);
				updateSelectedCount();
				notifyDataSetChanged();
			} else if (BrowserController.this.editMode == 1) {
				return true;
			} else {
				if (!pageInfo.isGroupSubject()) {
					backToPageEdit((Activity) context, pageInfo);
				} else {
					foldListGroup(groupPosition);
				}
			}
			return true;// 屏蔽展开收起操作
		}
	};

	private int[] getItemViewXY(View view) {
		view = view.findViewById(R.id.page_image);
		// getLocationOnScreen fills the first two slots with x and y; the last two hold the
		// thumbnail's width and height.
		int[] location = new int[4];
		view.getLocationOnScreen(location);
		location[2] = view.getWidth();
		location[3] = view.getHeight();
		return location;
	}

	private void setMarkButtonBackground(Button filterBtn) {
		// The icon, text color and background all follow isFilterMarkMode, matching the colors set
		// in setFilterButtonVisibility.
		filterBtn.setCompoundDrawablesWithIntrinsicBounds(isFilterMarkMode ? R.drawable.filter_mark_press
				: R.drawable.filter_mark_normal, 0, 0, 0);
		filterBtn
				.setTextColor(isFilterMarkMode ? Color.rgb(93, 162, 202) : Color
						.rgb(255, 255, 255));
		filterBtn.setBackgroundResource(isFilterMarkMode ? R.drawable.btn_filter_mark_press
				: R.drawable.btn_filter_mark_normal);
	}

	private void changBrowserMode(boolean isGridMode) {
		setGridAndListVisibility(isGridMode);
	}

	/**
	 * Reached only from the mode radio group, which exists only when both panels were bound. A
	 * panel is refreshed only when it goes from hidden to shown.
	 */
	private void setGridAndListVisibility(boolean isGrid) {
		if (isGrid) {
			if (mGridMode.getVisibility() == View.GONE) {
				showGridView();
				mGridMode.setVisibility(View.VISIBLE);
			}
			if(mListMode.getVisibility() == View.VISIBLE){
				mListMode.setVisibility(View.GONE);
			}			
		} else {
			if (mListMode.getVisibility() == View.GONE) {
				showListView();
				mListMode.setVisibility(View.VISIBLE);
			}
			if(mGridMode.getVisibility() == View.VISIBLE){
				mGridMode.setVisibility(View.GONE);
			}
			
		}
	}
}
