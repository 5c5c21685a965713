package com.elnovex.freeinputeditor.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * The text area of a free input editor. A tap tells whether the pen, its side key or a finger
 * touched it.
 */
public class EditableText extends EditText {

	public interface ClickEventListener {
		void onSideKeyClicked();

		void onPenClicked();

		void onFiguerClicked();
	}

	private ClickEventListener clickEventListener;

	public EditableText(Context context) {
		super(context);
	}

	public EditableText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClickEventListener(ClickEventListener listener) {
		clickEventListener = listener;
	}

	/** The view the soft keyboard is shown for. */
	public View getShowView() {
		return this;
	}

	public void deleteSelection() {
		int start = Math.min(getSelectionStart(), getSelectionEnd());
		int end = Math.max(getSelectionStart(), getSelectionEnd());
		if (start >= 0 && end > start) {
			getText().delete(start, end);
		}
	}

	/** Deletes count characters before the cursor. */
	public void delete(int count) {
		int end = getSelectionStart();
		int start = Math.max(0, end - count);
		if (end > start) {
			Editable text = getText();
			text.delete(start, end);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP && clickEventListener != null) {
			int toolType = event.getToolType(0);
			if (toolType == MotionEvent.TOOL_TYPE_STYLUS
					&& (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0) {
				clickEventListener.onSideKeyClicked();
			} else if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
				clickEventListener.onPenClicked();
			} else {
				clickEventListener.onFiguerClicked();
			}
		}
		return handled;
	}
}
