package com.lornevan.enote.notepad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.browser.BrowserController;
import com.lornevan.enote.notepad.browser.SaveController;
import com.lornevan.enote.notepad.editor.ActionBarController;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.editor.OutlineController;
import com.lornevan.enote.notepad.editor.audio.AudioController;
import com.lornevan.enote.notepad.editor.audio.AudioUtil;
import com.lornevan.enote.notepad.editor.audio.IAudioStatusObserver;
import com.lornevan.enote.notepad.editor.audio.IStopAudioNotify;
import com.lornevan.enote.notepad.logic.data.AnalysisResultWriter;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.data.SafeRecordWriter;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.service.IAudioService;
import com.lornevan.enote.notepad.ui.ActionModeHandler;
import com.lornevan.enote.notepad.ui.PageEditView;
import com.lornevan.enote.notepad.ui.guide.Wizard;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.widget.ActionBar;
import com.lornevan.enote.notepad.widget.InkBrowser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The page editor: one page of a note book, with its bars, ink and dialogs. The intent's data is
 * the book's folder and "page_number" the page to open (the first by default); its extras may
 * carry the to-do actions the page editor offers. From its bar the page browser of the book opens
 * in its place.
 */
public class EditActivity extends Activity {
	private static final int REQUEST_PASSWORD = 1003;
	public static boolean isPaused;
	private static boolean needShowInk = true;
	private static boolean noNeedPwd;

	private PageEditView pageEditView;
	private InkBrowser inkBrowser;
	private AudioController audioController;
	private EditController editController;
	private ActionBarController actionBarController;
	private BrowserController browserController;
	private long onStopTime = -1;

	/** The note was saved from the bar: the editor is done. */
	private final Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SaveController.MSG_NOTE_SAVED) {
				finish();
			}
		}
	};

	/** Whether the page's ink shows when the editor comes back. */
	public void isNeedShowInk(boolean show) {
		needShowInk = show;
	}

	/** Set before leaving for a screen of this program: coming back asks no password. */
	public void isNoNeedPwd(boolean noNeed) {
		noNeedPwd = noNeed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		File book = data != null && data.getPath() != null ? new File(data.getPath()) : new File(PathDef.STORAGE_PATH);
		GDef.init(this, book);
		List<PageInfo> pages = loadPages(book);
		BookInfo bookInfo = new BookInfo(book.getName());
		bookInfo.setPageCount(pages.size());
		bookInfo.setEncrypted(!pages.isEmpty() && EncryptHelper.isEncrypted(pages.get(0).getPagePath()));
		BookModel.setBooks(Collections.singletonList(bookInfo), bookInfo);
		int pageNumber = Math.max(1, Math.min(getIntent().getIntExtra("page_number", 1), pages.size()));
		PageModel.open(pages, pages.get(pageNumber - 1));
		BrowserModel.getInstance().setPages(pages);
		BrowserModel.getInstance().reBuildData(false, pageNumber);

		pageEditView = (PageEditView) LayoutInflater.from(this).inflate(R.layout.page_edit_view, null);
		setContentView(pageEditView);
		inkBrowser = (InkBrowser) pageEditView.findViewById(R.id.ink_browser);
		editController = new EditController(inkBrowser, null, null);
		pageEditView.setEditController(editController);
		pageEditView.setDropAndClickAction(getIntent());
		pageEditView.updateUI();
		audioController = new AudioController(this, pageEditView.findViewById(R.id.audio_container));
		audioController.setRecordLength(PageModel.curentPageInfo().getAudioDuration());
		// The recorder's views follow the state of the recording.
		audioController.addObserver(audioController);
		PageAudioService audioService = new PageAudioService();
		audioController.addObserver(audioService);
		inkBrowser.setService(audioService);

		OutlineController outlineController = new OutlineController(this, pageEditView, editController,
				new OutlineController.ItemClickedListener() {
					@Override
					public void onOutlineItemClicked(int pageNumber) {
						openPage(pageNumber);
					}
				});
		pageEditView.setHideOutlineNotifyReceiver(outlineController);
		ActionBar actionBar = (ActionBar) pageEditView.findViewById(R.id.page_action_bar);
		actionBarController = new ActionBarController(this, actionBar, editController);
		actionBarController.setStopAudioNotify(new IStopAudioNotify() {
			@Override
			public void stopAudio() {
				audioController.stop();
			}
		});
		actionBar.setControllers(actionBarController, outlineController, editController, saveHandler);
		audioController.addObserver(actionBarController);
		audioController.addObserver(outlineController);
		// The platform bar carries the page browser's selection; the editor has a bar of its own.
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		Wizard.startOnNecessary(this);
	}

	/** Shows the pages of the book in place of the page being edited; a page tapped opens again. */
	public void showBrowserPages() {
		View browser = LayoutInflater.from(this).inflate(R.layout.pages_browser, null);
		setContentView(browser);
		getActionBar().setTitle(GDef.getBookName());
		getActionBar().show();
		int pageNumber = PageModel.curentPageInfo().getPageNumber();
		BrowserModel.getInstance().reBuildData(false, pageNumber);
		ActionModeHandler actionModeHandler = new ActionModeHandler(this);
		actionModeHandler.setOnSelectionListener(new ActionModeHandler.SelectionListener() {
			@Override
			public void onActionItemClicked(MenuItem item) {
				BrowserModel model = BrowserModel.getInstance();
				int id = item.getItemId();
				if (id == R.id.action_select_all) {
					if (model.getSelectedPages().size() == model.getCount()) {
						browserController.cancelSelectAllPages();
					} else {
						browserController.selectAllPages();
					}
				} else if (id == R.id.action_delete) {
					deleteSelectedPages();
				} else if (id == R.id.drag_cancel) {
					browserController.cancelDrag();
				}
			}

			@Override
			public void onSelectionModeChange(int which, int to) {
				// The user closed the bar: the selection or the drag ends with it.
				if (which == ActionModeHandler.SELECT_MODE) {
					browserController.exitSelectMode(true);
				} else if (which == ActionModeHandler.DRAG_MODE) {
					browserController.cancelDrag();
				}
			}
		});
		browserController = new BrowserController(this, browser, actionModeHandler, pageNumber);
		browserController.showPages();
	}

	/** Deletes the pages selected in the page browser; the others keep their order. */
	private void deleteSelectedPages() {
		BrowserModel model = BrowserModel.getInstance();
		List<PageInfo> pages = model.getPages();
		for (PageInfo page : new ArrayList<PageInfo>(model.getSelectedPages().values())) {
			new File(page.getPagePath()).delete();
			SafeRecordWriter.deleteRecord(page);
			AnalysisResultWriter.deleteAnalysisResult(page);
			pages.remove(page);
		}
		BookFilesManager.reorderPages(pages);
		model.setPages(pages);
		browserController.setRequestFlush(true);
		browserController.update();
		browserController.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Back from the page browser opens the page again.
		if (browserController != null) {
			browserController.backToEditor(null, PageModel.curentPageInfo().getPagePath(), false);
		} else {
			super.onBackPressed();
		}
	}

	/** Opens the page with that number in the editor, the page being edited saved first. */
	private void openPage(int pageNumber) {
		for (PageInfo page : BrowserModel.getInstance().getPages()) {
			if (page.getPageNumber() == pageNumber) {
				editController.syncSavePage(false);
				PageUtils.backToPageEdit(this, pageNumber, null, page.getPagePath());
				return;
			}
		}
	}

	/** The page's recorder as the editor's views ask it: whether it records, and for which page. */
	private class PageAudioService implements IAudioService, IAudioStatusObserver {
		private boolean recording;

		@Override
		public void stop() {
			audioController.stop();
		}

		@Override
		public boolean isRecording() {
			return recording;
		}

		@Override
		public boolean isValueWithIntent(String key, String value) {
			return recording && "page_path".equals(key) && PageModel.curentPageInfo().getPagePath().equals(value);
		}

		@Override
		public void audioStatusChanged(AudioController.AudioStatus status) {
			recording = status == AudioController.AudioStatus.START_RECORD
					|| status == AudioController.AudioStatus.PAUSE_RECORD
					|| status == AudioController.AudioStatus.RESTART_RECORD;
		}
	}

	/** The pages of the book folder in page order; a book with none gets a first, empty page. */
	private static List<PageInfo> loadPages(File book) {
		File[] files = book.listFiles();
		List<File> pageFiles = new ArrayList<File>();
		if (files != null) {
			for (File file : files) {
				if (PathDef.isPage(file)) {
					pageFiles.add(file);
				}
			}
		}
		File[] sorted = pageFiles.toArray(new File[0]);
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				int na = leadingNumber(a.getName());
				int nb = leadingNumber(b.getName());
				return na != nb ? Integer.compare(na, nb) : a.getName().compareTo(b.getName());
			}
		});
		List<PageInfo> pages = new ArrayList<PageInfo>();
		for (File file : sorted) {
			PageInfo page = new PageInfo(file.getPath(), pages.size() + 1);
			page.setModifyDate(new Date(file.lastModified()));
			AnalysisResultWriter.loadAnalysisResult(page);
			page.setAudioDuration(AudioUtil.getFileDuration(SafeRecordWriter.getRecordFile(file.getPath()).getPath()));
			pages.add(page);
		}
		if (pages.isEmpty()) {
			pages.add(new PageInfo(new File(book, "1" + PathDef.PAGE_EXT_NAME).getPath(), 1));
		}
		return pages;
	}

	private static int leadingNumber(String name) {
		int i = 0;
		while (i < name.length() && Character.isDigit(name.charAt(i))) {
			i++;
		}
		return i == 0 || i > 9 ? Integer.MAX_VALUE : Integer.parseInt(name.substring(0, i));
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		audioController.registerHeadSetReceiver();
		inkBrowser.setVisibility(needShowInk ? View.VISIBLE : View.INVISIBLE);
		// An encrypted book asks its password again when the editor comes back from elsewhere.
		if (onStopTime >= 0 && !noNeedPwd && BookModel.current().isEncrypted()) {
			PageUtils.requestPassword(this, PageModel.curentPageInfo().getPagePath(), REQUEST_PASSWORD);
		}
		onStopTime = -1;
		noNeedPwd = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		// Recording or playing ends when the editor goes to the background.
		audioController.stop();
		audioController.unRegisterHeadSetReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		onStopTime = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		Wizard.close();
		actionBarController.saveSidekeyStatu();
		if (browserController != null) {
			browserController.onDestroy();
		}
		audioController.deleteObserver();
		audioController.deleteRecordFile();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PASSWORD) {
			if (resultCode != RESULT_OK) {
				finish();
			} else {
				GDef.setPassword(data.getStringExtra("password"));
			}
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PageUtils.REQUEST_INSERT_IMAGE && data != null && data.getData() != null) {
			insertImage(data.getData());
		} else if (requestCode == PageUtils.REQUEST_CAMERA_CAPTURE) {
			insertImage(Uri.fromFile(new File(PathDef.PHOTO_IMAGE_PATH)));
		} else {
			pageEditView.onActivityResult(requestCode, data);
		}
	}

	/** Puts the image picked or photographed into the page. */
	private void insertImage(Uri uri) {
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			Bitmap image = in == null ? null : BitmapFactory.decodeStream(in);
			if (image != null) {
				inkBrowser.insertImage(image);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}
}
