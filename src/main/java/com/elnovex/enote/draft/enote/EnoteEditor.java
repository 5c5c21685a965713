package com.elnovex.enote.draft.enote;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elnovex.enote.draft.content.EnoteLayout;
import com.elnovex.pennable.PennableLayout;
import com.elnovex.pennable.content.ink.DrawingAttributes;

/**
 * The draft's page: the text written so far, with the cursor where the next input goes.
 */
public class EnoteEditor extends EditText {
	public interface SelectionChangeListener {
		void onSelectionChanged(int start, int end);
	}

	private boolean mModified;
	private SelectionChangeListener mSelectionChangeListener;
	private final EnoteLayout mEnoteLayout = new EnoteLayout(this);
	private final EditorCursor mEditorCursor = new EditorCursor(this);
	private final PennableLayout mPennableLayout = new PennableLayout(new DrawingAttributes(0xffb81d1d, 3f));

	public EnoteEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShowSoftInputOnFocus(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mModified = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setSelectionChangeListener(SelectionChangeListener listener) {
		mSelectionChangeListener = listener;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		if (mSelectionChangeListener != null) {
			mSelectionChangeListener.onSelectionChanged(selStart, selEnd);
		}
	}

	public EnoteLayout getEnoteLayout() {
		return mEnoteLayout;
	}

	public EditorCursor getEditorCursor() {
		return mEditorCursor;
	}

	/** The ink written on the page in free mode. */
	public PennableLayout getPennableLayout() {
		return mPennableLayout;
	}

	/** The width, in dp, of the ink written on the page. */
	public void setStrokeWidth(float width) {
		mPennableLayout.getDrawingAttributes().setWidth(width * getResources().getDisplayMetrics().density);
	}

	public boolean isModified() {
		return mModified;
	}

	public void setModified(boolean modified) {
		mModified = modified;
	}

	/** Puts text in place of the selection, or at the cursor. */
	public void insertText(CharSequence text) {
		int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
		int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
		getText().replace(start, end, text);
	}

	/** Deletes the selection, or count characters before the cursor. */
	public void deleteBackward(int count) {
		int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
		int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
		if (end == start) {
			start = Math.max(0, end - Math.max(1, count));
		}
		if (end > start) {
			getText().delete(start, end);
		}
	}

	/** Pastes the clipboard's text at the cursor. */
	public void doPasteAction() {
		ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm == null ? null : cm.getPrimaryClip();
		if (clip != null && clip.getItemCount() > 0) {
			CharSequence text = clip.getItemAt(0).coerceToText(getContext());
			if (text != null && text.length() > 0) {
				insertText(text);
			}
		}
	}
}
