package com.elnovex.widget.ui;

/**
 * The editing interface of selected shapes (ink): its copy, cut and paste bar.
 */
public class ShapeUI {
	private final CopyPasteAndExtendView copyPasteAndExtendView;

	public ShapeUI(CopyPasteAndExtendView copyPasteAndExtendView) {
		this.copyPasteAndExtendView = copyPasteAndExtendView;
	}

	public CopyPasteAndExtendView getCopyPasteAndExtendView() {
		return copyPasteAndExtendView;
	}
}
