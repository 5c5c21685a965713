package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnovex.freeinputeditor.FreeInputEditText;

/**
 * The editor of the analysis screen: it tells its listener which candidate of an analyzed
 * character the user picked.
 */
public class NoteFreeInputEditText extends FreeInputEditText {

	public interface OnSelectAnalyzerTextCandidateListener {
		void selectAnalyzerText(int offset, int which, String selectedText);
	}

	private OnSelectAnalyzerTextCandidateListener candidateListener;

	public NoteFreeInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectAnalyzerTextCandidateListener(OnSelectAnalyzerTextCandidateListener listener) {
		candidateListener = listener;
	}

	@Override
	protected void onCandidateSelected(int offset, int which, String candidate) {
		if (candidateListener != null) {
			candidateListener.selectAnalyzerText(offset, which, candidate);
		}
	}
}
