package com.elnovex.widget.inkBrowser.gvt.enote;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.elnovex.pennable.enote.content.Paragraph;

/**
 * A paragraph as a view draws it: its text and its ink, each an editable.
 */
public class ParagraphNode implements Paragraph {
	private final Editable textEditable;
	private final Editable strokeEditable = new SpannableStringBuilder();
	private final View owner;

	public ParagraphNode(CharSequence text, View owner) {
		this.textEditable = new SpannableStringBuilder(text);
		this.owner = owner;
	}

	public Editable getTextEditable() {
		return textEditable;
	}

	public Editable getStrokeEditable() {
		return strokeEditable;
	}

	@Override
	public Editable[] getEditable() {
		return new Editable[] { textEditable, strokeEditable };
	}

	/** Has the view that shows the paragraph drawn again. */
	public void invalidate() {
		if (owner != null) {
			owner.invalidate();
		}
	}
}
