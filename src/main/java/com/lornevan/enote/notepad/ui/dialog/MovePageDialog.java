/*
 * Dialog that lets the user choose a target notebook for the currently selected pages and passes
 * the move on by starting an activity. A worker thread loads the book infos, groups them by fence
 * with the default fence at group 0, and sorts each group by time or by name. A message to handler
 * then builds the expandable list on the thread that created the dialog. Clicking a child records
 * its group and child positions and enables confirm. Confirm sends the target book name, the
 * duplicate flag and the selected page paths. Dismissing the dialog sets a volatile flag that
 * stops the worker before it hands off its results.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.editor.PaperResourceHandler;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.adapter.MovePageListAdapter;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.widget.ENoteToast;
import com.elnovex.enote.fence.FenceManager;
import com.elnovex.enote.shared.utils.other.PinyinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MovePageDialog extends Dialog {

	/**
	 * Extra keys under which movePage puts its data.
	 */
	public static final String KEY_DUPLICATE = "key_move_duplicate";
	public static final String KEY_TARGET_BOOK_NAME = "key_move_target_book_name";
	public static final String KEY_DATA = "key_move_data";
	/**
	 * Sort code for time order; getSortType yields 0 for name order.
	 */
	private static final int DEFAULT_SORT_TYPE = 1;
	private static final int LOAD_BOOKINFO_FINISHED_MSG = 1000;
	private ExpandableListView listView;
	private MovePageListAdapter adapter;
	private Context context;
	private View progressView;
	/**
	 * Group labels, with the default fence name at index 0 followed by the fences listed by
	 * FenceManager.
	 */
	private List<String> fenceName;
	/**
	 * One sorted list of books for each entry of fenceName, in the same order; prepareNotepadsData
	 * appends to it.
	 */
	private List<List<BookAttrs>> notepadsName = new ArrayList<List<BookAttrs>>();
	/**
	 * The value -1 means no book has been chosen yet, and movePage checks for it.
	 */
	private int groupPosition = -1;
	private int childPosition = -1;
	private boolean isMoveDuplicate = true;
	/**
	 * It is volatile because dismissListener sets it on the UI thread while the loader thread
	 * reads it.
	 */
	private volatile boolean isLoadBookCancle;

	public int getGroupPosition() {
		return groupPosition;
	}
	
	public int getChildPosition() {
		return childPosition;
	}

	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Consuming group clicks keeps the groups from collapsing; setTargetBookList expands
			// all of them.
			return true;
		}
	};

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The adapter was given this dialog, so after notifyDataSetChanged it can read the
			// choice through the getters.
			MovePageDialog.this.groupPosition = groupPosition;
			MovePageDialog.this.childPosition = childPosition;
			setFunctionEnable(true);
			adapter.notifyDataSetChanged();
			return false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.move_page_cancel:
				dismiss();
				break;
			case R.id.move_page_confirm:
				movePage(groupPosition, childPosition);

				break;
			default:
				break;
			}

		}
	};

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isMoveDuplicate = isChecked;
		}
	};

	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			isLoadBookCancle = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_page_dialog);
		setTitle(R.string.move_page_title);
		setOnDismissListener(dismissListener);
		bindView();
		// Views must be bound first, because the handler later hides progressView and shows
		// listView.
		loadBookInfoData();
	}

	private void setFunctionEnable(boolean bool) {
		findViewById(R.id.move_page_confirm).setEnabled(bool);

	}

	private void bindView() {
		findViewById(R.id.move_page_cancel).setOnClickListener(clickListener);
		Button confirmBtn = ((Button) findViewById(R.id.move_page_confirm));
		confirmBtn.setOnClickListener(clickListener);
		confirmBtn.setEnabled(false);
		((CheckBox) findViewById(R.id.check_move_duplicate))
				.setOnCheckedChangeListener(checkedChangeListener);
		progressView = findViewById(R.id.load_bookinfo_progress);
	}

	public MovePageDialog(Context context) {
		super(context);
		this.context = context;
	}

	private void setTargetBookList() {
		listView = (ExpandableListView) findViewById(R.id.book_list);
		listView.setOnChildClickListener(childClickListener);
		listView.setOnGroupClickListener(groupClickListener);
		adapter = new MovePageListAdapter(context, fenceName, notepadsName,
				this);
		listView.setAdapter(adapter);
		// Every group is expanded up front, and a null fence list gives zero groups.
		int count = fenceName == null ? 0 : fenceName.size();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
	}

	private void movePage(int groupPosition, int childPosition) {
		// Confirm stays disabled until a child is clicked, so this toast covers only the case
		// where nothing has been chosen.
		if (-1 == groupPosition || -1 == childPosition) {
			ENoteToast.show(context, R.string.move_page_target_null);
		} else {
			Intent intent = new Intent("lornevan.intent.action.MOVE_PAGE");
			intent.setPackage(context.getPackageName());
			intent.putExtra(KEY_DUPLICATE, isMoveDuplicate);
			String bookName = adapter.getChild(groupPosition, childPosition).bookName;
			intent.putExtra(KEY_TARGET_BOOK_NAME, bookName);
			BrowserModel model = BrowserModel.getInstance();
			// Each selected number indexes BrowserModel's selected pages, and their paths are sent
			// in that order.
			Integer[] selectNums = model.getSelectPagesNumbers();
			ArrayList<String> path = new ArrayList<String>();
			for (Integer num : selectNums) {
				String selectPath = model.getSelectedPages().get(num)
						.getPagePath();
				path.add(selectPath);
			}
			intent.putStringArrayListExtra(KEY_DATA, path);
			intent.putExtra("password", GDef.getPassword());
			context.startActivity(intent);
			dismiss();
		}

	}

	private void prepareFenceData() {
		FenceManager fm = FenceManager.getInstance();
		fm.reload();
		fenceName = fm.listFences();
		String defaultName = GDef.getResources()
				.getText(R.string.fence_default_name).toString();
		// Index 0 holds the default fence, which prepareNotepadsData queries with a null name
		// instead of this display text.
		fenceName.add(0, defaultName); // add default fence
	}

	private void prepareNotepadsData(List<BookInfo> bookInfos,
			List<String> fences) {
		final FenceManager fenceManager = FenceManager.getInstance();
		fenceManager.reload();

		for (int i = 0; i < fences.size(); i++) {
			// Group 0 is the default fence, so it is queried with null rather than with its label.
			final String fenceName = i == 0 ? null : fences.get(i);
			final List<String> allBooks = fenceManager.listNotepads(fenceName);
			final List<BookAttrs> books = new ArrayList<BookAttrs>();

			for (BookInfo bi : bookInfos) {
				// Checked for each book so that a dismissed dialog stops the loop quickly. In that
				// case notepadsName holds fewer lists than fenceName, but the handler is never
				// messaged.
				if (isLoadBookCancle) {
					return;
				}
				if(allBooks.contains(bi.getName())) {
					BookAttrs sb = new BookAttrs();
					sb.bookName = bi.getName();
					sb.imageId = PaperResourceHandler.getCoverId(bi
							.getCoverIndex());
					sb.isEncrypted = bi.isEncrypted();
					String modifyDate = bi.getModifyDate();
					// A book with no stored date gets the current time, so under time order it
					// sorts among the newest.
					if (StringUtils.isEmpty(modifyDate)) {
						modifyDate = StringUtils.dateToString(
								"yyyy-MM-dd HH:mm:ss", new Date());
					}
					sb.modifyDate = modifyDate;
					books.add(sb);
				}
			}

			// The sort file is checked again for each fence.
			final Comparator<BookAttrs> comparator = (getSortType() == DEFAULT_SORT_TYPE) ? comparatorByTime
					: comparatorByName;
			Collections.sort(books, comparator);
			notepadsName.add(books);
		}
	}

	private void loadBookInfoData() {
		new Thread() {
			public void run() {
				List<BookInfo> bookInfo = BookModel.loadBookInfos();

				prepareFenceData();
				if (isLoadBookCancle) {
					return;
				}
				prepareNotepadsData(bookInfo, fenceName);
				if (isLoadBookCancle) {
					return;
				}
				// Handing off to handler moves list building to the dialog's creating thread,
				// because views must not be touched from this worker.
				handler.sendEmptyMessage(LOAD_BOOKINFO_FINISHED_MSG);
			}
		}.start();
	}

	/**
	 * Created with the no-argument constructor while the dialog is being constructed, so it is
	 * bound to that thread's looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			final int message = msg.what;
			switch (message) {
			case LOAD_BOOKINFO_FINISHED_MSG:
				setTargetBookList();
				listView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	public class BookAttrs {
		public String bookName;
		public int imageId;
		public String modifyDate;
		public boolean isEncrypted;
	}

	private int getSortType() {
		// A file named "0" inside the sort directory selects name order, and its absence means
		// time order.
		if (new File(PathDef.BOOK_SORT_FILE, "0").exists()) {
			return 0;
		} else {
			return 1;
		}
	}

	private Comparator<BookAttrs> comparatorByName = new Comparator<BookAttrs>() {
		@Override
		public int compare(BookAttrs o1, BookAttrs o2) {
			return compareByName(o1.bookName, o2.bookName);
		}

	};

	/**
	 * Non-Hanzi names come before Hanzi names. Two Hanzi names compare by pinyin, and two other
	 * names compare by String.compareTo. For example, "Alpha" against a Hanzi name returns -1, so
	 * "Alpha" comes first.
	 */
	private int compareByName(String book1, String book2) {
		if (PinyinUtil.isHanzi(book1)) {
			if (PinyinUtil.isHanzi(book2)) {
				return (PinyinUtil.getPinYin(book1)
						.compareTo(PinyinUtil.getPinYin(book2)));
			} else
				return 1;
		} else {
			if (PinyinUtil.isHanzi(book2)) {
				return -1;
			} else
				return book1.compareTo(book2);
		}
	}

	// newest first
	private Comparator<BookAttrs> comparatorByTime = new Comparator<BookAttrs>() {
		@Override
		public int compare(BookAttrs o1, BookAttrs o2) {
			Date firstTime = StringUtils.stringToDate(
					"yyyy-MM-dd HH:mm:ss", o1.modifyDate);
			Date secondTime = StringUtils.stringToDate(
					"yyyy-MM-dd HH:mm:ss", o2.modifyDate);
			// Comparing the second date to the first reverses the natural order. Both strings use
			// the same pattern that prepareNotepadsData writes for missing dates.
			return Long.compare(secondTime.getTime(), firstTime.getTime());
		}
	};
}
