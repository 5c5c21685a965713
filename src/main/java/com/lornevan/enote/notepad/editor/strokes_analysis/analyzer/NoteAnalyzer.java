package com.lornevan.enote.notepad.editor.strokes_analysis.analyzer;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the analysis of the current page, one result per character of its text, and keeps it in
 * step with the user's edits of that text.
 */
public class NoteAnalyzer {
	private static NoteAnalyzer instance;
	private final List<AnalysisResult> results = new ArrayList<AnalysisResult>();

	public static synchronized NoteAnalyzer getInstance() {
		if (instance == null) {
			instance = new NoteAnalyzer();
		}
		return instance;
	}

	/**
	 * Analyzes the page. The handwriting recognizer is not part of this program, so a page's
	 * analysis starts from the text it last saved; strokes give no new characters.
	 */
	public synchronized void analyze(PageInfo pageInfo) {
		results.clear();
		String text = pageInfo == null ? null : pageInfo.getAnalysisResult();
		if (text != null) {
			insert(text, 0);
		}
	}

	public synchronized List<AnalysisResult> getResults() {
		return Collections.unmodifiableList(new ArrayList<AnalysisResult>(results));
	}

	public synchronized String getAnalysisText() {
		StringBuilder sb = new StringBuilder();
		for (AnalysisResult result : results) {
			sb.append(result.getText());
		}
		return sb.toString();
	}

	/** Follows an edit: deletedCount characters at start gave way to the added text. */
	public synchronized void adjustmentResult(String addedText, int start, int deletedCount, int addCnt) {
		if (start < 0 || start > results.size()) {
			return;
		}
		int end = Math.min(results.size(), start + deletedCount);
		results.subList(start, end).clear();
		insert(addedText.substring(0, Math.min(addCnt, addedText.length())), start);
	}

	/**
	 * The user picked candidate index of a character: the character whose candidates hold that
	 * text at that index takes it, one that has not chosen it yet first.
	 */
	public synchronized void updateResult(String selectedText, int index) {
		AnalysisResult match = null;
		for (AnalysisResult result : results) {
			List<String> candidates = result.getCandidateLable();
			if (index < candidates.size() && candidates.get(index).equals(selectedText)) {
				if (match == null || match.getCandidateIndex() == index) {
					match = result;
				}
			}
		}
		if (match != null) {
			match.choose(selectedText, index);
		}
	}

	private void insert(String text, int at) {
		for (int i = 0; i < text.length(); i++) {
			String ch = String.valueOf(text.charAt(i));
			List<String> candidates = new ArrayList<String>();
			candidates.add(ch);
			results.add(at + i, new AnalysisResult(ch, candidates, 0, null));
		}
	}
}
