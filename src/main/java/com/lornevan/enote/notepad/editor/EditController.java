package com.lornevan.enote.notepad.editor;

import android.view.View;

import com.lornevan.enote.notepad.widget.InkBrowser;

/**
 * Drives the page being edited: its ink and, in text mode, the text box written into with its
 * control bar.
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
}
