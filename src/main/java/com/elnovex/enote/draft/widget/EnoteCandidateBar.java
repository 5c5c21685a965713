/*
 * Lists a result's candidates as tappable text and tracks the one committed through the listener.
 * A later pick first deletes that many characters and then commits its own text along with its
 * strokes.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovex.pennable.content.ink.Strokes;

import java.util.List;

/**
 * The candidates of the last written character. A final result commits its first candidate at
 * once; picking another one takes the committed text back and commits the pick instead.
 */
public class EnoteCandidateBar extends LinearLayout {

	public interface CandidateListener {
		void selectCandidate(String result, Strokes[] strokes);

		void deleteCandidate(int method);
	}

	private CandidateListener mListener;
	private String mCommitted;

	public EnoteCandidateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setCandidateListener(CandidateListener listener) {
		mListener = listener;
	}

	public void setCandidateData(View inputView, List<String> candidates, boolean isFinal, Strokes[][] strokes) {
		removeAllViews();
		// Cleared first, so a new result never deletes text committed for the previous one.
		mCommitted = null;
		for (int i = 0; i < candidates.size(); i++) {
			final String candidate = candidates.get(i);
			// Strokes are matched to candidates by index; a candidate past the end of the array
			// gets none.
			final Strokes[] candidateStrokes = strokes != null && i < strokes.length ? strokes[i] : null;
			TextView item = new TextView(getContext());
			item.setText(candidate);
			item.setTextSize(20);
			item.setTextColor(Color.BLACK);
			item.setPadding(16, 8, 16, 8);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(candidate, candidateStrokes);
				}
			});
			addView(item);
		}
		if (isFinal && !candidates.isEmpty()) {
			select(candidates.get(0), strokes != null && strokes.length > 0 ? strokes[0] : null);
		}
	}

	private void select(String candidate, Strokes[] strokes) {
		// Tapping the committed candidate again does nothing; without a listener nothing is
		// committed or recorded.
		if (candidate.equals(mCommitted) || mListener == null) {
			return;
		}
		if (mCommitted != null) {
			// E.g. with "好" committed and then "号" tapped, one character is deleted before "号" is
			// committed.
			mListener.deleteCandidate(mCommitted.length());
		}
		mListener.selectCandidate(candidate, strokes);
		mCommitted = candidate;
	}

	public void cleanCandidate() {
		removeAllViews();
		mCommitted = null;
	}
}
