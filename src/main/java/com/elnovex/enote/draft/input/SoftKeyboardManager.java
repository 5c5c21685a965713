package com.elnovex.enote.draft.input;

/**
 * Hides the draft's input window while a dialog is up and brings it back afterwards.
 */
public class SoftKeyboardManager {
	private static final int SHOW_DELAY = 300;
	private static SoftKeyboardManager sInstance;
	private EnoteInputEditor mInputEditor;
	private boolean mHasHide;

	public static synchronized SoftKeyboardManager getInstance() {
		if (sInstance == null) {
			sInstance = new SoftKeyboardManager();
		}
		return sInstance;
	}

	/** The input editor whose window this manages; null when its screen goes. */
	public void attach(EnoteInputEditor inputEditor) {
		mInputEditor = inputEditor;
		mHasHide = false;
	}

	/** Whether the input window is hidden for now. */
	public boolean isHasHide() {
		return mHasHide;
	}

	/** Hides the input window for now, if it shows. */
	public void dismissTemp() {
		if (mInputEditor != null && mInputEditor.isInputWindowShowing()) {
			mInputEditor.dismissInputWindow();
			mHasHide = true;
		}
	}

	/** Brings back, a moment later, the input window hidden for now. */
	public void showTempDelayed(boolean show) {
		if (!mHasHide || mInputEditor == null) {
			return;
		}
		mHasHide = false;
		if (show) {
			final EnoteInputEditor inputEditor = mInputEditor;
			inputEditor.postDelayed(new Runnable() {
				@Override
				public void run() {
					inputEditor.showInputWindow(inputEditor.getLastWindowX(), inputEditor.getLastWindowY());
				}
			}, SHOW_DELAY);
		}
	}
}
