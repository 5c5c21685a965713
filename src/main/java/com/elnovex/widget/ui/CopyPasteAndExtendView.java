/*
 * Shows one of two button sets over selected ink, chosen by setShowButton: copy, cut and
 * attributes, or paste alone. All four buttons exist at once, and only their visibility changes.
 */
package com.elnovex.widget.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The small bar over selected ink: copy and cut with the attributes button, or paste alone.
 */
public class CopyPasteAndExtendView extends LinearLayout {
	public static final int STYLES_COPY_AND_CUT_ATTRS = 1;
	public static final int STYLES_PASTE = 2;

	private final Button copyButton;
	private final Button cutButton;
	private final Button attrsButton;
	private final Button pasteButton;

	public CopyPasteAndExtendView(Context context) {
		super(context);
		copyButton = addButton(context, "复制");
		cutButton = addButton(context, "剪切");
		attrsButton = addButton(context, "属性");
		pasteButton = addButton(context, "粘贴");
		setShowButton(STYLES_COPY_AND_CUT_ATTRS);
	}

	/**
	 * Appends the button to the layout, so the buttons sit in the order they are created.
	 */
	private Button addButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		addView(button);
		return button;
	}

	/** Shows the buttons of a style. */
	public void setShowButton(int style) {
		// Only STYLES_COPY_AND_CUT_ATTRS picks the copy set; any other value, such as STYLES_PASTE
		// (2) or 0, shows paste alone.
		boolean copyStyle = style == STYLES_COPY_AND_CUT_ATTRS;
		copyButton.setVisibility(copyStyle ? VISIBLE : GONE);
		cutButton.setVisibility(copyStyle ? VISIBLE : GONE);
		attrsButton.setVisibility(copyStyle ? VISIBLE : GONE);
		pasteButton.setVisibility(copyStyle ? GONE : VISIBLE);
	}
}
