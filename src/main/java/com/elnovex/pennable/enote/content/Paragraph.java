package com.elnovex.pennable.enote.content;

import android.text.Editable;

/**
 * A paragraph of a document: its editables, text first.
 */
public interface Paragraph {
	Editable[] getEditable();
}
