package com.elnovex.enote.draft.function.setting;

/**
 * Marks whether a paragraph's first line is indented.
 */
public class ParaIndentSpan {
	private final boolean mIndent;

	public ParaIndentSpan(boolean indent) {
		mIndent = indent;
	}

	public boolean isIndent() {
		return mIndent;
	}
}
