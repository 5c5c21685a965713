/*
 * Shows a popup for handwriting input and routes everything typed in it to one listener.
 * HandInputView reports recognition results to this window, which hands them to the candidate bar.
 * Candidate picks, symbol-table keys and the fixed buttons all funnel into defaultCommitText or
 * defaultCommitKey, which forward to the InputResultListener given to setInputResultListener.
 * switchInputView toggles between the handwriting panel and a symbol table. Holding backspace
 * starts a delete that repeats on the content view's handler until release or dismiss, and once
 * registMethodReceiver is called a broadcast can also trigger single deletes.
 */
package com.elnovex.enote.draft.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.input.FreeScale;
import com.elnovex.enote.draft.input.HandInputView;
import com.elnovex.enote.draft.input.SymbolAdapter;
import com.elnovex.enote.draft.util.UMengAgent;
import com.elnovex.enote.draft.widget.symbolkey.KeyTable;
import com.elnovex.enote.draft.widget.symbolkey.SymbolInputView;
import com.elnovex.pennable.content.ink.Strokes;

import java.util.List;

/**
 * 界面：手写输入界面
 */
public class EnoteInputWindow extends PopupWindow implements HandInputView.RecognizeCallback, View.OnClickListener, TableView.OnItemClickListener {
	/**
	 * Values match the modes setInputMode handles: 0 keeps the candidate bar visible and 1 hides
	 * it.
	 */
	public static final int INPUT_TYPE_TEXT = 0;
	public static final int INPUT_TYPE_CONTROL = 1;

	// 输入框控制键的编号定义
	public static final int INPUT_KEY_ENTER = 0;
	public static final int INPUT_KEY_BACKSPACE = 1;
	public static final int INPUT_KEY_PASTE = 2;
	/**
	 * Sent by the switch button and also by every dismiss, each time with a count of 0.
	 */
	public static final int INPUT_KEY_SWITCH_WINDOW_INPUT_MODE = 3;
	public static final int INPUT_KEY_SWITCH_FREE_INPUT_MODE = 4;
	public static final int INPUT_KEY_SHOW_FREE_SYMBOL_WINDOW = 5;
	public static final int INPUT_KEY_SWITCH_KEYBOARD_MODE = 6;

	private EnoteCandidateBar mCandidateBar;
	private HandInputView mHandInputView;
	/**
	 * Symbol grid shown in place of the handwriting panel; its cells come from mKeyTable.
	 */
	private TableView mSymbolInputView;
	private LinearLayout mSymbolContainer;

	/**
	 * Both the adapter and onItemClick read this table, so a row and column from a click resolve
	 * to the key that was drawn there.
	 */
	private KeyTable mKeyTable;

	private ArrowCursor mArrowCursor;
	/**
	 * Last x and y passed to show or update, returned by the position getters; the arrow cursor
	 * follows pX.
	 */
	private int pX;
	private int pY;

	private HandInputView.InputResultListener mInputResultListener;
	/**
	 * Filled lazily by getKeyTable, so each XML table is parsed at most once per window.
	 */
	private KeyTable mKeyTable_Symbols_pinyin;
	private KeyTable mKeyTable_Symbols_pinyin_second;

	/**
	 * Set at the end of init; until then setInputMode only records the mode.
	 */
	private boolean isInited = false;
	/**
	 * Only stored and reported back; nothing in this class acts on it.
	 */
	private boolean isAutoHide = false;

	/**
	 * Converts the strokes of final recognition results before they reach the candidate bar.
	 */
	private FreeScale mFreeScale = new FreeScale(30,75);

	private Context mContext;
	/**
	 * Kept so that switchInputView can reapply candidate-bar visibility when returning to
	 * handwriting.
	 */
	private int mInputMode;

	/**
	 * init runs here, so every view field is set by the time the constructor returns.
	 */
	public EnoteInputWindow(Context context) {
		super(context);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.mContext = context;
		init();
	}

	/**
	 * Moves the arrow to the new x first; the -1 width and height tell PopupWindow.update to keep
	 * the current size.
	 */
	public void update(View parent, int x, int y) {
		this.pX = x;
		this.pY = y;
		mArrowCursor.updateArrowPostion(pX);
		super.update(x, y, -1, -1);
	}

	/**
	 * With TOP|LEFT gravity, x and y are offsets from the top-left of the parent's window.
	 */
	public void show(View parent, int x, int y) {
		this.pX = x;
		this.pY = y;
		mArrowCursor.updateArrowPostion(pX);
		showAtLocation(parent, Gravity.TOP | Gravity.LEFT, x, y);
	}

	public int getWindowPositionX() {
		return pX;
	}

	public int getWindowPositionY() {
		return pY;
	}

	public boolean isAutoHide() {
		return isAutoHide;
	}

	public void resetAutoHide(boolean autoHide) {
		this.isAutoHide = autoHide;
	}

	/**
	 * The isInited guard makes repeat calls no-ops, so views and listeners are wired only once.
	 */
	private void init() {
		if (isInited) {
			return;
		}
		setOutsideTouchable(false);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.enote_input_window, null, false);
		setContentView(contentView);

		mArrowCursor = (ArrowCursor) contentView.findViewById(R.id.arrow_cursor);

		mCandidateBar = (EnoteCandidateBar) contentView.findViewById(R.id.candidate_container);
		mCandidateBar.setCandidateListener(candidateListener);

		mHandInputView = (HandInputView) contentView.findViewById(R.id.hand_input_view);
		mHandInputView.setRecognizeCallback(this);
		mHandInputView.setPositionAndScaleIndicator(100, 50, 80);

		mSymbolInputView = (TableView) contentView.findViewById(R.id.symbol_input_view);

		mKeyTable = new KeyTable(3);
		mKeyTable.inflateFromXML(mContext.getResources(), R.xml.symbols_pinyin);
		mSymbolInputView.setAdapter(new SymbolAdapter(mKeyTable, mContext));
		mSymbolInputView.setOnItemClickListener(this);

		mSymbolContainer = (LinearLayout) contentView.findViewById(R.id.symbol_container);

		contentView.findViewById(R.id.backspace_btn).setOnClickListener(this);
		// The backspace button has both a click listener and a touch listener; the touch one
		// drives the repeat.
		contentView.findViewById(R.id.backspace_btn).setOnTouchListener(backKeyTouchListener);
		contentView.findViewById(R.id.enter_btn).setOnClickListener(this);
		contentView.findViewById(R.id.space_btn).setOnClickListener(this);

		contentView.findViewById(R.id.switch_input_mode_btn).setOnClickListener(this);
		contentView.findViewById(R.id.paste_btn).setOnClickListener(this);
		contentView.findViewById(R.id.comma_btn).setOnClickListener(this);
		contentView.findViewById(R.id.question_mark_btn).setOnClickListener(this);
		contentView.findViewById(R.id.period_btn).setOnClickListener(this);
		contentView.findViewById(R.id.more_symbol_btn).setOnClickListener(this);
		contentView.findViewById(R.id.select_mode_keyboard_btn).setOnClickListener(this);
		// The flag must be true before setInputMode, otherwise that call would skip the visibility
		// update.
		isInited = true;
		setInputMode(mInputMode);// 为了初始化
	}

	/**
	 * Uses isShown on the handwriting view to choose the direction. isShown is false while the
	 * popup is not attached, so a call made then always takes the restore-handwriting branch.
	 */
	private void switchInputView() {
		if (mHandInputView.isShown()) {
			mSymbolInputView.setVisibility(View.VISIBLE);
			mHandInputView.setVisibility(View.INVISIBLE);
			mCandidateBar.setVisibility(View.INVISIBLE);
			mSymbolContainer.setVisibility(View.INVISIBLE);
		} else {
			mSymbolInputView.setVisibility(View.INVISIBLE);
			mHandInputView.setVisibility(View.VISIBLE);
			mSymbolContainer.setVisibility(View.VISIBLE);
			mCandidateBar.setVisibility(View.VISIBLE);
			// Step 156 made the candidate bar visible, so the mode is reapplied to hide it again
			// in mode 1.
			setInputMode(mInputMode);
		}
	}

	/**
	 * After committing, it also clears the candidate bar so stale candidates don't stay on screen;
	 * function id 30 is the same toggle code that onItemClick checks.
	 */
	private SymbolInputView.SymbolKeyClickListener mSymbolKeyClickListener = new SymbolInputView.SymbolKeyClickListener() {
		@Override
		public void commitText(String text, Strokes[] strokes) {
			defaultCommitText(text, strokes);
			mCandidateBar.cleanCandidate();
		}

		@Override
		public void functionKeyClicked(int functionId) {
			// 30：切换符号表的功能键
			if (functionId == 30) {
				switchInputView();
			}
		}
	};

	/**
	 * With no listener set, the text is dropped silently; the same holds for keys in
	 * defaultCommitKey.
	 */
	public void defaultCommitText(String text, Strokes[] strokes) {
		if (mInputResultListener != null) {
			mInputResultListener.inputTextResult(text, strokes);
		}
	}

	public void defaultCommitKey(int key, int repeateCount) {
		if (mInputResultListener != null) {
			mInputResultListener.inputControlResult(key, repeateCount);
		}
	}

	public View getHandInputView() {
		return mHandInputView;
	}

	/**
	 * Null or empty results are ignored, so the bar keeps its previous candidates. Final results
	 * are passed with true and converted strokes, while onTemporaryRecognize passes false and no
	 * strokes.
	 */
	@Override
	public void onCompleteRecognize(List<String> candidates, Strokes[][] strales) {
		if (candidates != null && candidates.size() > 0) {
			Strokes[][] strokes = mFreeScale.computeFreeStroke(candidates, strales);
			mCandidateBar.setCandidateData(mHandInputView, candidates, true, strokes);
		}
	}

	@Override
	public void onTemporaryRecognize(List<String> candidates, Strokes[][] strokes) {
		if (candidates != null && candidates.size() > 0) {
			mCandidateBar.setCandidateData(mHandInputView, candidates, false, (Strokes[][])null);
		}
	}

	/**
	 * @param inputResultListener
	 *            a listener that trigger when get input result
	 */
	public void setInputResultListener(HandInputView.InputResultListener inputResultListener) {
		this.mInputResultListener = inputResultListener;
	}

	public void cleanCandidateBar() {
		if (mCandidateBar != null)
			mCandidateBar.cleanCandidate();
	}

	/**
	 * A candidate pick commits text with its strokes; a delete becomes a backspace whose repeat
	 * count is the bar's method value.
	 */
	private EnoteCandidateBar.CandidateListener candidateListener = new EnoteCandidateBar.CandidateListener() {
		@Override
		public void selectCandidate(String result, Strokes[] strokes) {
			defaultCommitText(result, strokes);
		}

		@Override
		public void deleteCandidate(int method) {
			defaultCommitKey(INPUT_KEY_BACKSPACE, method);
		}
	};

	private View.OnTouchListener backKeyTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Only down, up and cancel matter here; MOVE and other actions leave the repeat as it
            // is.
            switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN: {  
            	startRepeatDelete();
                break;  
            }
            case MotionEvent.ACTION_UP: {  
            	stopRepeatDelete();
                break;  
            }  
            case MotionEvent.ACTION_CANCEL: {  
            	stopRepeatDelete();
                break;  
            }
        } 
        // Returning false lets the normal click still fire, so a tap sends one backspace from
        // onClick and a hold adds the repeats. Holding for 1 s gives about 3 repeats, at
        // 300, 600 and 900 ms, plus the click: 4 backspaces.
        return false;
    }  
};

	/**
	 * Any mode other than 0 or 1 is stored but changes no visibility.
	 */
	public void setInputMode(int inputMode) {
		mInputMode = inputMode;
		if (isInited) {
			if (inputMode == 0) {
				mCandidateBar.setVisibility(View.VISIBLE);
			} else if (inputMode == 1) {
				mCandidateBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Stops the repeat before hiding so the runnable does not keep deleting. It then reports
	 * INPUT_KEY_SWITCH_WINDOW_INPUT_MODE, which onlyDissmiss does not.
	 */
	@Override
	public void dismiss() {
		stopRepeatDelete();
		super.dismiss();
		defaultCommitKey(INPUT_KEY_SWITCH_WINDOW_INPUT_MODE, 0);
	}

	public void onlyDissmiss() {
		stopRepeatDelete();
		super.dismiss();
	}

	/**
	 * Each button becomes either a key with a count (1 for backspace, 0 for the others) or text
	 * from a string resource with null strokes. Every branch also logs an analytics event through
	 * UMengAgent.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backspace_btn) {
			defaultCommitKey(INPUT_KEY_BACKSPACE, 1);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_backspace");
		} else if (id == R.id.enter_btn) {
			defaultCommitKey(INPUT_KEY_ENTER, 0);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_enter");
		}else if (id == R.id.space_btn) {
			defaultCommitText(mContext.getString(R.string.space),null);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_space");
		}else if (id == R.id.switch_input_mode_btn) {
			defaultCommitKey(INPUT_KEY_SWITCH_WINDOW_INPUT_MODE, 0);
			UMengAgent.onEvent(v.getContext(), "draft_switch_to_free_mode");
		}else if (id == R.id.select_mode_keyboard_btn) {
			defaultCommitKey(INPUT_KEY_SWITCH_KEYBOARD_MODE, 0);
			UMengAgent.onEvent(v.getContext(), "draft_switch_to_keyboard_mode");
		} else if (id == R.id.paste_btn) {
			defaultCommitKey(INPUT_KEY_PASTE,0);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_paste");
		} else if (id == R.id.comma_btn) {
			defaultCommitText(mContext.getString(R.string.comma),null);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_comma");
		} else if (id == R.id.question_mark_btn) {
			defaultCommitText(mContext.getString(R.string.question_mark),null);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_question_mark");
		} else if (id == R.id.period_btn) {
			defaultCommitText(mContext.getString(R.string.period),null);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_period");
		} else if (id == R.id.more_symbol_btn) {
			switchInputView();
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_button");
		}
	}

	/**
	 * Table id 5 loads symbols_pinyin and id 12 loads symbols_pinyin_second, each on first
	 * request. Any other id returns null.
	 */
	private KeyTable getKeyTable(int tableId) {
		KeyTable keyTable = null;
		switch (tableId) {
		case 5:
			if (mKeyTable_Symbols_pinyin == null) {
				mKeyTable_Symbols_pinyin = new KeyTable(3);
				mKeyTable_Symbols_pinyin.inflateFromXML(mContext.getResources(), R.xml.symbols_pinyin);
			}
			keyTable = mKeyTable_Symbols_pinyin;
			break;
		case 12:
			if (mKeyTable_Symbols_pinyin_second == null) {
				mKeyTable_Symbols_pinyin_second = new KeyTable(3);
				mKeyTable_Symbols_pinyin_second.inflateFromXML(mContext.getResources(), R.xml.symbols_pinyin_second);
			}
			keyTable = mKeyTable_Symbols_pinyin_second;
			break;
		default:
			break;
		}
		return keyTable;
	}

	/**
	 * Only the exact action "KeyFunc:Delete" triggers one backspace; every other action is
	 * ignored.
	 */
	private class MethodReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
				if (action != null && action.equals("KeyFunc:Delete")) {
					performRepeateDelete();
			}
		}
	}

	/**
	 * Exceptions from the listener are caught so they do not escape from the repeat.
	 */
	private void performRepeateDelete() {
		try {
			defaultCommitKey(INPUT_KEY_BACKSPACE, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True while mRepeatDelete is posted; both start and stop check it so the runnable is never
	 * queued twice.
	 */
	public boolean mIsStarDelete = false;

	/** Deletes once and comes back 300 ms later, until stopRepeatDelete removes it. */
	private Runnable mRepeatDelete = new Runnable() {
		@Override
		public void run() {
			performRepeateDelete();
			// The runnable reposts itself, which makes the 300 ms loop; only removeCallbacks in
			// stopRepeatDelete ends it.
			getContentView().postDelayed(this, 300);
		}
	};

	public void startRepeatDelete() {
		// The flag prevents a second repeat when ACTION_DOWN arrives again before ACTION_UP.
		if (!mIsStarDelete) {
			getContentView().postDelayed(mRepeatDelete, 300);
			mIsStarDelete = true;
		}
	}

	public void stopRepeatDelete() {
		if (mIsStarDelete) {
			// Removes the pending post; a run already in progress has already reposted, and this
			// call clears that post too.
			getContentView().removeCallbacks(mRepeatDelete);
			mIsStarDelete = false;
		}
	}

	/**
	 * Null whenever no receiver is registered, which is what unRegistMethodReceiver checks.
	 */
	private MethodReceiver mMethodReceiver;

	/**
	 * Registers on mContext, so it must be paired with unRegistMethodReceiver on the same window
	 * before that context goes away.
	 */
	public void registMethodReceiver() {
		IntentFilter filter = new IntentFilter("KeyFunc:Delete");
		filter.addAction("KeyFunc:Delete:all");
		mMethodReceiver = new MethodReceiver();
		mContext.registerReceiver(mMethodReceiver, filter);
	}

	public void unRegistMethodReceiver() {
		if (mMethodReceiver != null) {
			mContext.unregisterReceiver(mMethodReceiver);
			mMethodReceiver = null;
		}
	}

	/**
	 * Key lookup uses mKeyTable, the table the adapter shows. Shift code 30 toggles back to
	 * handwriting; any other key commits its shift text with null strokes and clears the
	 * candidates.
	 */
	@Override
	public void onItemClick(int row, int col, View view, TableView tableView) {
		KeyTable.KeyItem item = mKeyTable.getRowItem(row).getKeyItem(col);
		if (item.getShiftCode() == 30) {
			switchInputView();
		} else
			mSymbolKeyClickListener.commitText(item.getmShiftText(), null);

	}

	/**
	 * Gestures are accepted and ignored.
	 */
	@Override
	public void onGesture(String result) {
	}
}
