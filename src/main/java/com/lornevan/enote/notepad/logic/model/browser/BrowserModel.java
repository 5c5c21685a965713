package com.lornevan.enote.notepad.logic.model.browser;

import android.graphics.Color;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The pages of the open book as the page browser lists them. Pages in a row with the same title
 * form a group ("subject"): the grid shows a collapsed group as its first page, an expanded one as
 * all its pages; the list shows a group as one row with its pages as children. In mark filter
 * mode only the marked pages are shown.
 */
public class BrowserModel {
	/** The colours that tell the groups of the grid apart, in turn. */
	private static final int[] GROUP_COLORS = { Color.argb(60, 93, 162, 202), Color.argb(60, 230, 150, 60),
			Color.argb(60, 110, 180, 90), Color.argb(60, 190, 100, 170) };
	/** Pages dragged since the selection began. */
	public static int mdragcount;
	private static BrowserModel instance;
	private final List<PageInfo> pages = new ArrayList<PageInfo>();
	private final List<List<PageInfo>> listGroups = new ArrayList<List<PageInfo>>();
	private final List<PageInfo> gridItems = new ArrayList<PageInfo>();
	private final Set<Integer> expandedNumbers = new HashSet<Integer>();
	private final Map<Integer, PageInfo> selectedPages = new LinkedHashMap<Integer, PageInfo>();
	private int currentPageNumber = 1;
	private boolean filterMark;
	private boolean loading;

	public static synchronized BrowserModel getInstance() {
		if (instance == null) {
			instance = new BrowserModel();
		}
		return instance;
	}

	/** The book's pages, in page order (entry 0 is page 1). */
	public synchronized void setPages(List<PageInfo> bookPages) {
		pages.clear();
		pages.addAll(bookPages);
		buildData();
	}

	/** All the pages of the book. */
	public synchronized List<PageInfo> getPages() {
		return new ArrayList<PageInfo>(pages);
	}

	public synchronized int getCount() {
		return pages.size();
	}

	public synchronized PageInfo getPageInfo(int index) {
		return pages.get(index);
	}

	public synchronized int getCurrentPageNumber() {
		return currentPageNumber;
	}

	/** While the pages are read, the browser shows that it is loading. */
	public synchronized boolean isLoading() {
		return loading;
	}

	public synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}

	/** Builds the grid and list again from the pages (only the marked ones when filterMark is set). */
	public synchronized void reBuildData(boolean filterMark, int currentPage) {
		this.filterMark = filterMark;
		currentPageNumber = currentPage;
		buildData();
	}

	private void buildData() {
		listGroups.clear();
		List<PageInfo> run = null;
		for (PageInfo page : pages) {
			if (filterMark && page.getSpecialMark() <= 0) {
				continue;
			}
			String title = page.getPageTitle();
			if (run != null && title != null && title.length() > 0 && title.equals(run.get(0).getPageTitle())) {
				run.add(page);
			} else {
				run = new ArrayList<PageInfo>();
				run.add(page);
				listGroups.add(run);
			}
		}
		gridItems.clear();
		for (List<PageInfo> group : listGroups) {
			boolean subject = group.size() > 1;
			String span = subject ? group.get(0).getPageNumber() + "-" + group.get(group.size() - 1).getPageNumber() : null;
			for (PageInfo page : group) {
				page.setGroupSubject(subject);
				page.setGroupNumberSpace(span);
			}
			if (subject && !expandedNumbers.contains(group.get(0).getPageNumber())) {
				gridItems.add(group.get(0));
			} else {
				gridItems.addAll(group);
			}
		}
	}

	private List<PageInfo> groupOf(int pageNumber) {
		for (List<PageInfo> group : listGroups) {
			for (PageInfo page : group) {
				if (page.getPageNumber() == pageNumber) {
					return group;
				}
			}
		}
		return null;
	}

	/** The pages a grid cell stands for: a collapsed group's cell stands for the whole group. */
	private List<PageInfo> pagesOfGridItem(PageInfo item) {
		List<PageInfo> group = groupOf(item.getPageNumber());
		if (group != null && item.isGroupSubject() && !gridIsExpanded(item.getPageNumber())) {
			return group;
		}
		List<PageInfo> one = new ArrayList<PageInfo>();
		one.add(item);
		return one;
	}

	public synchronized int getGridCount() {
		return gridItems.size();
	}

	public synchronized PageInfo getGridItem(int position) {
		return position >= 0 && position < gridItems.size() ? gridItems.get(position) : null;
	}

	/** The grid cell of the current page. */
	public synchronized int getGridViewPosition() {
		for (int i = 0; i < gridItems.size(); i++) {
			List<PageInfo> group = pagesOfGridItem(gridItems.get(i));
			for (PageInfo page : group) {
				if (page.getPageNumber() == currentPageNumber) {
					return i;
				}
			}
		}
		return 0;
	}

	/** The list row of the current page's group. */
	public synchronized int getListViewPosition() {
		List<PageInfo> group = groupOf(currentPageNumber);
		return group == null ? 0 : Math.max(0, listGroups.indexOf(group));
	}

	/** Whether the group that holds the page is shown expanded in the grid. */
	public synchronized boolean gridIsExpanded(int pageNumber) {
		List<PageInfo> group = groupOf(pageNumber);
		return group != null && expandedNumbers.contains(group.get(0).getPageNumber());
	}

	/** Folds (isFlush) or expands the group that holds the page. */
	public synchronized void adjustExpandedNumbers(boolean isFlush, int pageNumber) {
		List<PageInfo> group = groupOf(pageNumber);
		if (group == null) {
			return;
		}
		if (isFlush) {
			expandedNumbers.remove(group.get(0).getPageNumber());
		} else {
			expandedNumbers.add(group.get(0).getPageNumber());
		}
	}

	/** Builds the grid again after the group at that cell was folded or expanded. */
	public synchronized void buildGridGroupData(int position, String groupTitle, int pageNumber, boolean isFlush) {
		buildData();
	}

	/** Every group is shown folded from the next time the grid is built. */
	public synchronized void clearExpandedNumbers() {
		expandedNumbers.clear();
	}

	/** Whether pages with that title form a group. */
	public synchronized boolean isSeriesSubject(String title) {
		if (title == null || title.length() == 0) {
			return false;
		}
		for (List<PageInfo> group : listGroups) {
			if (group.size() > 1 && title.equals(group.get(0).getPageTitle())) {
				return true;
			}
		}
		return false;
	}

	/** The colour that marks the page's group in the grid. */
	public synchronized int getGridGroupColor(PageInfo pageInfo) {
		int index = 0;
		for (List<PageInfo> group : listGroups) {
			if (group.size() > 1) {
				if (group.contains(pageInfo)) {
					return GROUP_COLORS[index % GROUP_COLORS.length];
				}
				index++;
			}
		}
		return Color.TRANSPARENT;
	}

	/** Whether any page of the page's group is marked. */
	public synchronized boolean hasSpecialMarkFromGrid(PageInfo pageInfo) {
		List<PageInfo> group = groupOf(pageInfo.getPageNumber());
		if (group == null) {
			return pageInfo.getSpecialMark() > 0;
		}
		for (PageInfo page : group) {
			if (page.getSpecialMark() > 0) {
				return true;
			}
		}
		return false;
	}

	/** The number of marked pages. */
	public synchronized int getMarkCount() {
		int count = 0;
		for (PageInfo page : pages) {
			if (page.getSpecialMark() > 0) {
				count++;
			}
		}
		return count;
	}

	public synchronized int getListGroupCount() {
		return listGroups.size();
	}

	/** A list row: a single page, or the first page of a group. */
	public synchronized PageInfo getListGroupItem(int groupPosition) {
		return groupPosition >= 0 && groupPosition < listGroups.size() ? listGroups.get(groupPosition).get(0) : null;
	}

	public synchronized int getListChildCount(int groupPosition) {
		if (groupPosition < 0 || groupPosition >= listGroups.size()) {
			return 0;
		}
		List<PageInfo> group = listGroups.get(groupPosition);
		return group.size() > 1 ? group.size() : 0;
	}

	public synchronized PageInfo getListChildItem(int groupPosition, int childPosition) {
		if (childPosition < 0 || childPosition >= getListChildCount(groupPosition)) {
			return null;
		}
		return listGroups.get(groupPosition).get(childPosition);
	}

	/**
	 * How much of the group at that row is selected: 1 none of its pages, 2 some, 3 all.
	 */
	public synchronized int getChildSelectedSpace(Map<Integer, PageInfo> selected, int groupPosition) {
		List<PageInfo> group = listGroups.get(groupPosition);
		int count = 0;
		for (PageInfo page : group) {
			if (selected.containsKey(page.getPageNumber())) {
				count++;
			}
		}
		return count == 0 ? 1 : count < group.size() ? 2 : 3;
	}

	public synchronized boolean isSelected(int pageNumber) {
		return selectedPages.containsKey(pageNumber);
	}

	private void toggle(List<PageInfo> group, boolean selectAll) {
		boolean all = true;
		for (PageInfo page : group) {
			all &= selectedPages.containsKey(page.getPageNumber());
		}
		for (PageInfo page : group) {
			if (all && !selectAll) {
				selectedPages.remove(page.getPageNumber());
			} else {
				selectedPages.put(page.getPageNumber(), page);
			}
		}
	}

	/**
	 * Selects the pages of the grid cell (a collapsed group's cell: the whole group); unless
	 * selectAll is set, a selected cell is unselected.
	 */
	public synchronized void selectPageFromGrid(int pageNumber, int position, boolean selectAll) {
		PageInfo item = getGridItem(position);
		if (item == null || item.getPageNumber() != pageNumber) {
			List<PageInfo> group = groupOf(pageNumber);
			if (group == null) {
				return;
			}
			for (PageInfo page : group) {
				if (page.getPageNumber() == pageNumber) {
					item = page;
				}
			}
		}
		toggle(pagesOfGridItem(item), selectAll);
	}

	public synchronized void cancelSelectPageFromGrid(int pageNumber, int position) {
		PageInfo item = getGridItem(position);
		if (item == null) {
			return;
		}
		for (PageInfo page : pagesOfGridItem(item)) {
			selectedPages.remove(page.getPageNumber());
		}
	}

	/** Selects or unselects a list row: a group's row (childPosition -1) stands for all its pages. */
	public synchronized void selectPageFromList(int groupPosition, int childPosition, PageInfo pageInfo) {
		if (groupPosition < 0 || groupPosition >= listGroups.size()) {
			return;
		}
		List<PageInfo> pagesOfRow;
		if (childPosition == -1) {
			pagesOfRow = listGroups.get(groupPosition);
		} else {
			pagesOfRow = new ArrayList<PageInfo>();
			pagesOfRow.add(pageInfo);
		}
		toggle(pagesOfRow, false);
	}

	/** The selected pages by page number, in the order they were selected. */
	public synchronized Map<Integer, PageInfo> getSelectedPages() {
		return selectedPages;
	}

	public synchronized Integer[] getSelectPagesNumbers() {
		return selectedPages.keySet().toArray(new Integer[0]);
	}

	public synchronized void clearSelectedPages() {
		selectedPages.clear();
	}

	private void movePages(List<PageInfo> moved, PageInfo before) {
		pages.removeAll(moved);
		int at = before == null ? pages.size() : pages.indexOf(before);
		pages.addAll(at < 0 ? pages.size() : at, moved);
		mdragcount++;
		buildData();
	}

	/** Moves the grid cell at dragPosition (a collapsed group with all its pages) to dropPosition. */
	public synchronized void draggedChangeGridData(int dragPosition, int dropPosition) {
		PageInfo dragged = getGridItem(dragPosition);
		PageInfo target = getGridItem(dropPosition);
		if (dragged == null || target == null || dragged == target) {
			return;
		}
		List<PageInfo> moved = pagesOfGridItem(dragged);
		List<PageInfo> targetPages = pagesOfGridItem(target);
		PageInfo before;
		if (dropPosition > dragPosition) {
			int after = pages.indexOf(targetPages.get(targetPages.size() - 1)) + 1;
			before = after < pages.size() ? pages.get(after) : null;
		} else {
			before = targetPages.get(0);
		}
		movePages(moved, before);
	}

	/** Moves the list row at groupDragFrom (with its pages) to the row groupDrop. */
	public synchronized void draggedChangeListData(int groupDragFrom, int groupDrop) {
		if (groupDragFrom == groupDrop || groupDragFrom < 0 || groupDrop < 0
				|| groupDragFrom >= listGroups.size() || groupDrop >= listGroups.size()) {
			return;
		}
		List<PageInfo> moved = new ArrayList<PageInfo>(listGroups.get(groupDragFrom));
		List<PageInfo> target = listGroups.get(groupDrop);
		PageInfo before;
		if (groupDrop > groupDragFrom) {
			before = groupDrop + 1 < listGroups.size() ? listGroups.get(groupDrop + 1).get(0) : null;
		} else {
			before = target.get(0);
		}
		movePages(moved, before);
	}

	/** Moves the page (child childId of the row groupFrom) behind the pages of the row groupDrop. */
	public synchronized void draggedChangeListData(int groupDrop, int groupFrom, long childId) {
		if (groupFrom < 0 || groupFrom >= listGroups.size() || groupDrop < 0 || groupDrop >= listGroups.size()) {
			return;
		}
		List<PageInfo> from = listGroups.get(groupFrom);
		if (childId < 0 || childId >= from.size()) {
			return;
		}
		List<PageInfo> moved = new ArrayList<PageInfo>();
		moved.add(from.get((int) childId));
		List<PageInfo> target = listGroups.get(groupDrop);
		int after = pages.indexOf(target.get(target.size() - 1)) + 1;
		PageInfo before = after < pages.size() ? pages.get(after) : null;
		if (before == moved.get(0)) {
			return;
		}
		movePages(moved, before);
	}
}
