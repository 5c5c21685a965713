package com.elnovex.enote.draft.function.selection.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteSelection;

/**
 * The other words the handwriting recognizer read for the selected text, to put in its place.
 * The program carries no handwriting recognizer, so there are never any: the selection bar then
 * shows its style settings only.
 */
public class SelectionCandidateView extends LinearLayout {

	public SelectionCandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Readies the recognizer; there is none to ready. */
	public static void initRecognizer(Context context) {
	}

	/** Releases the recognizer; there is none to release. */
	public static void disposeRecognizer() {
	}

	/** Whether there are candidates to show for the selection. */
	public boolean isEnableCandidate() {
		return getChildCount() > 0;
	}

	/** Shows the candidates of the selection: none, without a recognizer. */
	public void refreshView(EnoteEditor editor, EnoteSelection selection) {
		clearRes();
	}

	/** Shows no candidates. */
	public void clearRes() {
		removeAllViews();
	}
}
