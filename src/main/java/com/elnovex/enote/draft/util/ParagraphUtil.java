/*
 * Decides a paragraph's indent from the indent spans on its first editable text only.
 */
package com.elnovex.enote.draft.util;

import android.text.Editable;

import com.elnovex.enote.draft.function.setting.ParaIndentSpan;
import com.elnovex.pennable.enote.content.Paragraph;

public class ParagraphUtil {

	/** Whether the paragraph's text carries an indent mark that is on. */
	public static boolean isIndent(Paragraph paragraph) {
		Editable[] editables = paragraph.getEditable();
		if (editables == null || editables.length == 0) {
			return false;
		}
		ParaIndentSpan[] spans = editables[0].getSpans(0, editables[0].length(), ParaIndentSpan.class);
		// With several indent spans over the text, the last one returned decides; no span means
		// not indented.
		return spans.length > 0 && spans[spans.length - 1].isIndent();
	}
}
