package com.elnovex.enote.draft.content;

import android.content.Context;
import android.text.Spanned;

import com.elnovex.enote.draft.function.setting.ParaIndentSpan;
import com.elnovex.enote.draft.util.ParagraphUtil;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;

import android.widget.EditText;

/**
 * The draft's text laid out in paragraphs, one a line, each marked with the paragraph indent
 * setting: first the saved setting, then the mark the paragraphs were last given.
 */
public class EnoteLayout {
	private final EditText mEditor;
	private Paragraphs mParagraphs;
	private String mLaidOutText;

	public EnoteLayout(EditText editor) {
		mEditor = editor;
	}

	/** The paragraphs of the current text. */
	public Paragraphs getParagraphs() {
		if (mParagraphs == null || !mEditor.getText().toString().equals(mLaidOutText)) {
			relayout();
		}
		return mParagraphs;
	}

	public void relayout() {
		mLaidOutText = mEditor.getText().toString();
		boolean indent = mParagraphs != null && mParagraphs.count() > 0
				? ParagraphUtil.isIndent(mParagraphs.getParagraph(0))
				: mEditor.getContext().getSharedPreferences("enote_document_info", Context.MODE_PRIVATE)
						.getBoolean("paragraph_indent", false);
		Paragraphs paragraphs = new Paragraphs();
		for (String line : mLaidOutText.split("\n", -1)) {
			ParagraphNode node = new ParagraphNode(line, mEditor);
			node.getTextEditable().setSpan(new ParaIndentSpan(indent), 0, node.getTextEditable().length(),
					Spanned.SPAN_MARK_MARK);
			paragraphs.add(node);
		}
		mParagraphs = paragraphs;
	}
}
