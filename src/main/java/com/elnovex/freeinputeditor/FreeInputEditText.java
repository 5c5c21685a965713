/*
 * Stacks a hidden, horizontally scrolling candidate bar above an EditableText and forwards each
 * text change to one listener. setCandidateData fills the bar and decides whether it shows. A tap
 * on a candidate calls onCandidateSelected and then writes the candidate into the text at the
 * cursor, hiding the bar when asked.
 */
package com.elnovex.freeinputeditor;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovex.freeinputeditor.view.EditableText;

import java.util.ArrayList;

/**
 * A text editor with a candidate bar above its text: picking a candidate replaces the character
 * before the cursor.
 */
public class FreeInputEditText extends LinearLayout {

	public interface FreeInputTextChangeListener {
		void onTextChanged(CharSequence text, int start, int deletedCount, int addCnt);
	}

	private final EditableText editText;
	private final HorizontalScrollView candidateWindow;
	private final LinearLayout candidateBar;
	private FreeInputTextChangeListener textChangeListener;

	public FreeInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		candidateWindow = new HorizontalScrollView(context);
		candidateBar = new LinearLayout(context);
		candidateWindow.addView(candidateBar);
		candidateWindow.setVisibility(GONE);
		addView(candidateWindow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		editText = new EditableText(context);
		editText.setBackgroundColor(Color.TRANSPARENT);
		// Zero height with weight 1 lets the text take all the height the candidate bar leaves.
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (textChangeListener != null) {
					// The watcher's before and count arrive as the listener's deletedCount and
					// addCnt.
					textChangeListener.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public EditableText getEditText() {
		return editText;
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
		// Moves the cursor to the end, so a later candidate pick acts on the last character.
		editText.setSelection(editText.getText().length());
	}

	public int getCursorPositon() {
		return editText.getSelectionStart();
	}

	public void setFreeInputTextChangeListener(FreeInputTextChangeListener listener) {
		textChangeListener = listener;
	}

	public void setClickEventListener(EditableText.ClickEventListener listener) {
		editText.setClickEventListener(listener);
	}

	public void hideCandidateWindow() {
		candidateWindow.setVisibility(GONE);
	}

	/**
	 * Fills the candidate bar, marking the one at selectedIndex. The bar shows only when show is
	 * set; with replace set, picking a candidate replaces the character before the cursor.
	 */
	public void setCandidateData(ArrayList<String> candidates, boolean replace, boolean append,
			int selectedIndex, boolean autoHide, boolean show) {
		// With append set, the new candidates go after those already shown.
		if (!append) {
			candidateBar.removeAllViews();
		}
		for (int i = 0; i < candidates.size(); i++) {
			final String candidate = candidates.get(i);
			// A 1-based position across the whole bar that counts candidates already there:
			// appending two to a bar of three numbers them 4 and 5.
			final int which = candidateBar.getChildCount() + 1;
			final boolean replaceChar = replace;
			final boolean hideAfter = autoHide;
			TextView item = new TextView(getContext());
			item.setText(candidate);
			item.setTextSize(20);
			item.setPadding(20, 8, 20, 8);
			// selectedIndex counts within this call's list only, so with append it marks a
			// candidate of the new batch.
			item.setTextColor(i == selectedIndex ? Color.rgb(0xd0, 0x40, 0x20) : Color.BLACK);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pickCandidate(which, candidate, replaceChar);
					if (hideAfter) {
						hideCandidateWindow();
					}
				}
			});
			candidateBar.addView(item);
		}
		// An empty bar stays hidden even when show is set.
		candidateWindow.setVisibility(show && candidateBar.getChildCount() > 0 ? VISIBLE : GONE);
	}

	private void pickCandidate(int which, String candidate, boolean replace) {
		int cursor = editText.getSelectionStart();
		// With replace, cursor 5 gives offset 4 and the character at 4 is replaced; at cursor 0
		// the offset stays 0 and the candidate is just inserted. Without replace, the candidate is
		// inserted at the cursor.
		int offset = replace ? Math.max(0, cursor - 1) : cursor;
		// Called before the edit, so an override still sees the old text.
		onCandidateSelected(offset, which, candidate);
		editText.getText().replace(offset, Math.max(offset, cursor), candidate);
	}

	/** Called before a picked candidate (1-based which) goes into the text at offset. */
	protected void onCandidateSelected(int offset, int which, String candidate) {
	}
}
