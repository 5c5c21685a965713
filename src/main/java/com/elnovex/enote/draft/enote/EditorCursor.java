package com.elnovex.enote.draft.enote;

/**
 * The draft editor's cursor: keeps it in view and tells a listener when it moved.
 */
public class EditorCursor {

	public interface CursorChangeListener {
		void onCursorChanged();
	}

	private final EnoteEditor mEditor;
	private CursorChangeListener mListener;

	EditorCursor(EnoteEditor editor) {
		mEditor = editor;
	}

	public void setCursorChangeListener(CursorChangeListener listener) {
		mListener = listener;
	}

	/** Scrolls the editor so the cursor shows. */
	public void updateCursorPosition() {
		mEditor.bringPointIntoView(Math.max(0, mEditor.getSelectionStart()));
	}

	public void showCursor(boolean show) {
		mEditor.setCursorVisible(show);
	}

	/** Once the editor has laid out, brings the cursor into view and tells the listener. */
	public void postCursorChange() {
		mEditor.post(new Runnable() {
			@Override
			public void run() {
				updateCursorPosition();
				if (mListener != null) {
					mListener.onCursorChanged();
				}
			}
		});
	}
}
