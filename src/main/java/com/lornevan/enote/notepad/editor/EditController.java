package com.lornevan.enote.notepad.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.data.AnalysisResultWriter;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.data.SafeRecordWriter;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.adapter.BrowserGridAdapter;
import com.lornevan.enote.notepad.utils.FileUtils;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.widget.InkBrowser;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Drives the page being edited: its ink and, in text mode, the text box written into with its
 * control bar; saves the page and adds or deletes pages of the book.
 */
public class EditController {
	private final InkBrowser inkBrowser;
	private final View freeInputEditText;
	private final View freeControlView;
	private boolean textMode;

	public EditController(InkBrowser inkBrowser, View freeInputEditText, View freeControlView) {
		this.inkBrowser = inkBrowser;
		this.freeInputEditText = freeInputEditText;
		this.freeControlView = freeControlView;
	}

	public InkBrowser getInkBrowser() {
		return inkBrowser;
	}

	/** Whether the page is written as text (a text box) rather than as ink. */
	public boolean isCurrTextMode() {
		return textMode;
	}

	public void setTextMode(boolean textMode) {
		this.textMode = textMode;
		showFreeInputEditText(textMode);
		setFreeControllView(textMode);
	}

	public void showFreeInputEditText(boolean show) {
		if (freeInputEditText != null) {
			freeInputEditText.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setFreeControllView(boolean show) {
		if (freeControlView != null) {
			freeControlView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** Back to writing ink: text mode and any writing or selection under way end. */
	public void setToDefaultShow() {
		if (textMode) {
			setTextMode(false);
		}
		inkBrowser.endActiveShapeUI();
		inkBrowser.endEditUI();
		inkBrowser.clearSelection();
	}

	/** Whether the current page could be read: a page whose file can't be read can't be changed. */
	public boolean isDataNormal() {
		PageInfo page = PageModel.curentPageInfo();
		if (page == null) {
			return false;
		}
		File file = new File(page.getPagePath());
		return !file.exists() || (file.isFile() && file.canRead());
	}

	/** Whether the page has nothing on it (counting text boxes when countText is set). */
	public boolean pageIsEmpty(boolean countText) {
		return inkBrowser.isEmpty(countText);
	}

	/**
	 * Saves the current page if it changed: its change date and its thumbnail, the page's picture
	 * at the size the page browser shows. inBackground writes the picture on a worker thread.
	 */
	public void syncSavePage(boolean inBackground) {
		final PageInfo page = PageModel.curentPageInfo();
		if (page == null || !inkBrowser.isModified()) {
			return;
		}
		page.setModifyDate(new Date());
		inkBrowser.setModified(false);
		final Bitmap picture = inkBrowser.getInkData().toBitmap();
		if (picture == null || !page.getPagePath().startsWith(PathDef.SCAN_ROOT_FOLDER)) {
			return;
		}
		Runnable write = new Runnable() {
			@Override
			public void run() {
				writeThumb(page, picture);
			}
		};
		if (inBackground) {
			new Thread(write).start();
		} else {
			write.run();
		}
	}

	private static void writeThumb(PageInfo page, Bitmap picture) {
		int scale = BrowserGridAdapter.IMAGE_SIZE_SCALE;
		Bitmap thumb = Bitmap.createScaledBitmap(picture, Math.max(1, picture.getWidth() / scale),
				Math.max(1, picture.getHeight() / scale), true);
		FileUtils.saveBitmap(thumb, PathDef.getRelatedThumbFile(new File(page.getPagePath())));
	}

	/** The intent that names the current page, e.g. for an audio note recorded on it. */
	public Intent createCurPageIntent() {
		PageInfo page = PageModel.curentPageInfo();
		Intent intent = new Intent();
		intent.putExtra("page_path", page.getPagePath());
		intent.putExtra("page_number", page.getPageNumber());
		return intent;
	}

	/** Adds an empty page as page pageNumber (the pages from it on move one back) and opens it. */
	public void insertPage(int pageNumber) {
		List<PageInfo> pages = BrowserModel.getInstance().getPages();
		File book = new File(PageModel.curentPageInfo().getPagePath()).getParentFile();
		File file = new File(book, "new_" + System.currentTimeMillis() + PathDef.PAGE_EXT_NAME);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		int at = Math.max(0, Math.min(pageNumber - 1, pages.size()));
		PageInfo page = new PageInfo(file.getPath(), pageNumber);
		pages.add(at, page);
		BookFilesManager.reorderPages(pages);
		openPage(page);
	}

	/** Deletes the current page with its recording and analysis, and opens the page in its place. */
	public void deleteCurrentPage() {
		PageInfo current = PageModel.curentPageInfo();
		List<PageInfo> pages = BrowserModel.getInstance().getPages();
		int index = pages.indexOf(current);
		new File(current.getPagePath()).delete();
		SafeRecordWriter.deleteRecord(current);
		AnalysisResultWriter.deleteAnalysisResult(current);
		pages.remove(current);
		BookFilesManager.reorderPages(pages);
		if (pages.isEmpty()) {
			openPage(new PageInfo(current.getPagePath(), 1));
		} else {
			openPage(pages.get(Math.max(0, Math.min(index, pages.size() - 1))));
		}
	}

	private void openPage(PageInfo page) {
		inkBrowser.setModified(false);
		PageUtils.backToPageEdit((Activity) inkBrowser.getContext(), page.getPageNumber(), null, page.getPagePath());
	}
}
