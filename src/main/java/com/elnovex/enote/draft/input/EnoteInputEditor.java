/*
 * Ties the draft editor found in this layout to its input surfaces: a hand input window placed
 * below the cursor in window mode, a control bar in free mode, a lazily made symbol window, a
 * select action window over selections, and the soft keyboard. Text and control keys from those
 * windows come back through the InputResultListener methods and reach the editor as inserts,
 * deletes and pastes. mWindowMode picks which surface shows, and mPenSelect keeps taps from
 * opening the hand window. onFinishInflate must run first, since it finds the editor and creates
 * the windows the other methods use.
 */
package com.elnovex.enote.draft.input;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteClipboard;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.enote.draft.widget.EnoteInputWindow;
import com.elnovex.enote.draft.widget.EnoteSelectActionWindow;
import com.elnovex.pennable.content.ink.Strokes;

/**
 * Joins the draft's editor to its inputs: the hand input window under the cursor (window mode),
 * or the control bar with the symbol window (free mode), and the soft keyboard.
 */
public class EnoteInputEditor extends FrameLayout implements HandInputView.InputResultListener {
	/** The input method of window mode: the hand input window under the cursor. */
	public static final int INPUT_METHOD_HAND_WINDOW = 11;
	private static final String GUIDE_PREFS = "enote_guide";
	private EnoteEditor mEditor;
	private EnoteInputWindow mInputWindow;
	private FreeInputControlWindow mFreeInputControlWindow;
	private SymbolWindow mSymbolWindow;
	private EnoteSelectActionWindow mSelectActionWindow;
	/**
	 * Starts in window mode; switchInputMode flips it.
	 */
	private boolean mWindowMode = true;
	private boolean mPenSelect;
	/**
	 * The last position asked of showInputWindow, in this view's coordinates, kept even when the
	 * window could not be shown.
	 */
	private int mLastWindowX;
	private int mLastWindowY;

	public EnoteInputEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mEditor = (EnoteEditor) findViewById(R.id.enote_editor);
		mInputWindow = new EnoteInputWindow(getContext());
		mInputWindow.setInputResultListener(this);
		// The hand window follows cursor moves only while it is showing, so a dismissed window
		// stays closed.
		mEditor.getEditorCursor().setCursorChangeListener(new com.elnovex.enote.draft.enote.EditorCursor.CursorChangeListener() {
			@Override
			public void onCursorChanged() {
				if (mInputWindow.isShowing()) {
					showInputWindowAtCursor();
				}
			}
		});
		mEditor.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// The draft's own select action window replaces the system's text actions.
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
		mSelectActionWindow = new EnoteSelectActionWindow(getContext());
		mSelectActionWindow.setEnoteSelectActionListener(mSelectActionListener);
		// Each selection change the editor reports either moves the select action window to the
		// selection or, for an empty one, dismisses it.
		mEditor.setSelectionChangeListener(new EnoteEditor.SelectionChangeListener() {
			@Override
			public void onSelectionChanged(int start, int end) {
				showSelectActionWindow(start, end);
			}
		});
		mEditor.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Posting runs the placement after the editor has handled this up event itself,
				// which it still does because the listener returns false, so the cursor is already
				// at the tapped spot.
				if (event.getActionMasked() == MotionEvent.ACTION_UP && mWindowMode && !mPenSelect) {
					v.post(new Runnable() {
						@Override
						public void run() {
							showInputWindowAtCursor();
						}
					});
				}
				return false;
			}
		});
	}

	public EnoteEditor getEnoteEditor() {
		return mEditor;
	}

	public EnoteInputWindow getEnoteInputWindow() {
		return mInputWindow;
	}

	/** Over a selection, the select action window offers its copy, cut, delete and paste. */
	private void showSelectActionWindow(int start, int end) {
		// A popup needs the view attached to a window; with no window token, or with an empty
		// selection, the action window is dismissed instead.
		if (start == end || getWindowToken() == null) {
			mSelectActionWindow.dismiss();
			return;
		}
		// Paste is offered only when the draft clipboard has content.
		mSelectActionWindow.setActionType(EnoteClipboard.hasContent(getContext())
				? EnoteSelectActionWindow.ACTION_ITEM_ALL : EnoteSelectActionWindow.ACTION_ITEM_WITHOUT_PASTE);
		Layout layout = mEditor.getLayout();
		int x = 0;
		int y = 0;
		if (layout != null) {
			// The window goes to the top of the line holding the selection's lower end, in editor
			// coordinates less its scroll, and is then shifted by this view's place in the window.
			int first = Math.min(start, end);
			x = (int) layout.getPrimaryHorizontal(first) + mEditor.getPaddingLeft();
			y = layout.getLineTop(layout.getLineForOffset(first)) + mEditor.getPaddingTop() - mEditor.getScrollY();
		}
		int[] xy = new int[2];
		getLocationInWindow(xy);
		if (mSelectActionWindow.isShowing()) {
			mSelectActionWindow.updatePositon(this, xy[0] + x, xy[1] + y, EnoteSelectActionWindow.WINDOW_POSITON_TOP);
		} else {
			mSelectActionWindow.showInPosition(this, xy[0] + x, xy[1] + y, EnoteSelectActionWindow.WINDOW_POSITON_TOP);
		}
	}

	private final EnoteSelectActionWindow.EnoteSelectActionListener mSelectActionListener =
			new EnoteSelectActionWindow.EnoteSelectActionListener() {
		@Override
		public void copyButtonClicked() {
			copySelection();
			// After copying, the selection collapses to its later end.
			mEditor.setSelection(Math.max(mEditor.getSelectionStart(), mEditor.getSelectionEnd()));
		}

		@Override
		public void deleteButtonClicked() {
			mEditor.deleteBackward(1);
		}

		@Override
		public void cutButtonClicked() {
			copySelection();
			mEditor.deleteBackward(1);
		}

		@Override
		public void pasteButtonClicked() {
			mEditor.doPasteAction();
		}
	};

	private void copySelection() {
		// A selection made backwards has its start after its end, so min and max order them before
		// the text is cut out.
		int start = Math.min(mEditor.getSelectionStart(), mEditor.getSelectionEnd());
		int end = Math.max(mEditor.getSelectionStart(), mEditor.getSelectionEnd());
		ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("draft", mEditor.getText().subSequence(start, end)));
	}

	/** The view written on in free mode: the page itself. */
	public EnoteEditor getFreeInputView() {
		return mEditor;
	}

	public FreeInputControlWindow getFreeInputControlWindow() {
		return mFreeInputControlWindow;
	}

	/** Turns to an input method; INPUT_METHOD_HAND_WINDOW is window mode, any other free mode. */
	public void setInputMethod(int method) {
		// A request for the mode already on only re-places the hand window in window mode; in free
		// mode it does nothing.
		if ((method == INPUT_METHOD_HAND_WINDOW) != mWindowMode) {
			switchInputMode();
		} else if (mWindowMode) {
			showInputWindowAtCursor();
		}
	}

	/** With pen select on, the pen selects text and taps open no input window. */
	public void doPenSelectAction(boolean enable) {
		mPenSelect = enable;
		// Turning pen select off does not reopen the window; the next tap does.
		if (enable) {
			dismissInputWindow();
		}
	}

	/** The user asked not to be shown the guide of that type again. */
	public void resetGuideParam(int type) {
		// Stores false under "guide_" plus the type, e.g. guide_3, in a private preferences file;
		// commit writes it before returning.
		getContext().getSharedPreferences(GUIDE_PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("guide_" + type, false).commit();
	}

	public void setFreeInputControlWindow(FreeInputControlWindow window) {
		mFreeInputControlWindow = window;
		// The bar reports its keys to this view and stays hidden until free mode shows it.
		window.setInputResultListener(this);
		window.dismiss();
	}

	public boolean isInputWindowShowing() {
		return mInputWindow.isShowing();
	}

	int getLastWindowX() {
		return mLastWindowX;
	}

	int getLastWindowY() {
		return mLastWindowY;
	}

	/** Shows the hand input window at x, y of this view. */
	public void showInputWindow(int x, int y) {
		// Saved before the attach check so getLastWindowX and getLastWindowY reflect the latest
		// request.
		mLastWindowX = x;
		mLastWindowY = y;
		if (getWindowToken() == null) {
			return;
		}
		int[] xy = new int[2];
		getLocationInWindow(xy);
		if (mInputWindow.isShowing()) {
			// A window already showing is moved rather than shown again.
			mInputWindow.update(this, xy[0] + x, xy[1] + y);
		} else {
			mInputWindow.show(this, xy[0] + x, xy[1] + y);
		}
	}

	private void showInputWindowAtCursor() {
		Layout layout = mEditor.getLayout();
		int x = 0;
		int y = 0;
		if (layout != null) {
			// getSelectionStart can be -1 with no selection, which is clamped to 0; the window
			// sits below the bottom of the cursor's line.
			int offset = Math.max(0, mEditor.getSelectionStart());
			int line = layout.getLineForOffset(offset);
			x = (int) layout.getPrimaryHorizontal(offset) + mEditor.getPaddingLeft();
			y = layout.getLineBottom(line) + mEditor.getPaddingTop() - mEditor.getScrollY();
		}
		showInputWindow(x, y);
	}

	public void dismissInputWindow() {
		mInputWindow.onlyDissmiss();
	}

	public void dismissCadidateWindow() {
		mInputWindow.cleanCandidateBar();
	}

	public void showFreeInputControlWindow() {
		if (mFreeInputControlWindow != null) {
			mFreeInputControlWindow.show();
			updateFreeInputInfo();
		}
	}

	private void updateFreeInputInfo() {
		Layout layout = mEditor.getLayout();
		// The line shown is one-based and is 1 when there is no layout yet; the second figure is
		// the length of the whole text.
		int line = layout == null ? 0 : layout.getLineForOffset(Math.max(0, mEditor.getSelectionStart()));
		mFreeInputControlWindow.setLineInfo(getContext().getString(R.string.enote_line_info, line + 1));
		mFreeInputControlWindow.setWordsInfo(getContext().getString(R.string.enote_words_info,
				mEditor.getText().length()));
	}

	@Override
	public void inputTextResult(String text, Strokes[] strokes) {
		// The strokes are not used; only the recognized text is inserted.
		mEditor.insertText(text);
	}

	@Override
	public void inputControlResult(int key, int repeatCount) {
		switch (key) {
			case EnoteInputWindow.INPUT_KEY_ENTER:
				mEditor.insertText("\n");
				break;
			case EnoteInputWindow.INPUT_KEY_BACKSPACE:
				mEditor.deleteBackward(repeatCount);
				break;
			case EnoteInputWindow.INPUT_KEY_PASTE:
				mEditor.doPasteAction();
				break;
			case EnoteInputWindow.INPUT_KEY_SWITCH_WINDOW_INPUT_MODE:
				switchInputMode();
				break;
			case EnoteInputWindow.INPUT_KEY_SHOW_FREE_SYMBOL_WINDOW:
				// The symbol window is made once, on first request, and shown at the left edge
				// halfway down this view, only while attached.
				if (mSymbolWindow == null) {
					mSymbolWindow = new SymbolWindow(getContext());
					mSymbolWindow.setInputResultListener(this);
				}
				if (getWindowToken() != null) {
					mSymbolWindow.show(this, 0, getHeight() / 2);
				}
				break;
			case EnoteInputWindow.INPUT_KEY_SWITCH_KEYBOARD_MODE:
				// Keyboard input hides the hand window and gives the editor focus before the soft
				// keyboard is asked for.
				dismissInputWindow();
				mEditor.requestFocus();
				EnoteUtil.showSoftInput(mEditor, true);
				break;
			default:
				break;
		}
		// In free mode the bar's line and length figures are refreshed after every control key.
		if (mFreeInputControlWindow != null && !mWindowMode) {
			updateFreeInputInfo();
		}
	}

	/** Window mode shows the hand input window; free mode shows the control bar instead. */
	private void switchInputMode() {
		// Leaving window mode only dismisses the hand window; the free bar appears only if
		// setFreeInputControlWindow was called.
		mWindowMode = !mWindowMode;
		if (mWindowMode) {
			if (mFreeInputControlWindow != null) {
				mFreeInputControlWindow.dismiss();
			}
			showInputWindowAtCursor();
		} else {
			mInputWindow.onlyDissmiss();
			showFreeInputControlWindow();
		}
	}

	/**
	 * Button clicks from the input windows need no handling here.
	 */
	@Override
	public void inputButtonClicked(int viewId) {
	}
}
