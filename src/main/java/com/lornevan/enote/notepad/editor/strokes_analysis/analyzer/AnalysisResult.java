package com.lornevan.enote.notepad.editor.strokes_analysis.analyzer;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * One analyzed character: its text, the candidates the recognizer offered with the one chosen, and
 * the rectangles of the strokes it came from.
 */
public class AnalysisResult {
	private String text;
	private final List<String> candidateLable;
	private int candidateIndex;
	private final List<RectF> inputRectF;

	public AnalysisResult(String text, List<String> candidates, int candidateIndex, List<RectF> rects) {
		this.text = text;
		this.candidateLable = candidates == null ? new ArrayList<String>() : candidates;
		this.candidateIndex = candidateIndex;
		this.inputRectF = rects == null ? new ArrayList<RectF>() : rects;
	}

	public String getText() {
		return text;
	}

	public List<String> getCandidateLable() {
		return candidateLable;
	}

	public int getCandidateIndex() {
		return candidateIndex;
	}

	public List<RectF> getInputRectF() {
		return inputRectF;
	}

	void choose(String text, int candidateIndex) {
		this.text = text;
		this.candidateIndex = candidateIndex;
	}
}
