/*
 * Full-width action bar popup for text selection in an InkBrowser. The constructor wires five
 * buttons from the layout to one listener. The listener sends each button's id to the matching
 * InkBrowser call: finish, select all, copy, cut or paste. After copy or cut, it resets the shape
 * UI's copy/paste view, when there is one, to its copy-and-cut buttons.
 */
package com.lornevan.enote.notepad.ui.popmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.widget.InkBrowser;
import com.elnovex.widget.ui.CopyPasteAndExtendView;
import com.elnovex.widget.ui.ShapeUI;

public class PageEditActionBarWindow extends NotePopupWindow {

	/**
	 * These hide the parent's constants; only the width is applied, by the constructor, so the
	 * height stays the parent's WRAP_CONTENT.
	 */
	public static final int DROPDOWN_MENU_WIDTH = LayoutParams.MATCH_PARENT;

	public static final int DROPDOWN_MENU_HEIGHT = LayoutParams.WRAP_CONTENT;

	private View mFinishView;
	private View mSelectionAllView;
	private View mCopyView;
	private View mPasteView;
	private View mCutView;
	private InkBrowser mInkBrowser;
	/**
	 * The field is built before the constructor body runs, but mInkBrowser is set before any
	 * button gets this listener, so clicks always see it.
	 */
	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.page_title_selection_finish) {
				mInkBrowser.clearSelection();
			} else if (id == R.id.page_title_selection_all) {
				mInkBrowser.selectionTextAll();
			} else if (id == R.id.page_title_selection_copy) {
				// After copying, the copy/paste view is reset to copy-and-cut, the same as after
				// cut.
				mInkBrowser.copy(false);
				//为了产看到copy后的效果，这里把copy后的view还原到copy_cut
				ShapeUI shapeUI = mInkBrowser.getUI(ShapeUI.class);
				if (shapeUI != null && shapeUI.getCopyPasteAndExtendView() != null) {
					shapeUI.getCopyPasteAndExtendView().setShowButton(CopyPasteAndExtendView.STYLES_COPY_AND_CUT_ATTRS);
				}
			} else if (id == R.id.page_title_selection_cut) {
				mInkBrowser.cut();
				//为了产看到cut后的效果，这里把copy后的view还原到copy_cut
				ShapeUI shapeUI = mInkBrowser.getUI(ShapeUI.class);
				if (shapeUI != null && shapeUI.getCopyPasteAndExtendView() != null) {
					shapeUI.getCopyPasteAndExtendView().setShowButton(CopyPasteAndExtendView.STYLES_COPY_AND_CUT_ATTRS);
				}
			} else if (id == R.id.page_title_selection_paste) {
				mInkBrowser.paste();
			}
		}
	};

	public PageEditActionBarWindow(Context context, int layoutResourceId, InkBrowser inkBrowser) {
		super(context, layoutResourceId);
		// Replaces the WRAP_CONTENT width the parent constructor set, so the bar spans its parent.
		setWidth(DROPDOWN_MENU_WIDTH);
		mInkBrowser = inkBrowser;
		// The layout must contain all five ids; a missing one is null and the setOnClickListener
		// calls below throw.
		mFinishView = findViewById(R.id.page_title_selection_finish);
		mSelectionAllView = findViewById(R.id.page_title_selection_all);
		mCopyView = findViewById(R.id.page_title_selection_copy);
		mCutView = findViewById(R.id.page_title_selection_cut);
		mPasteView = findViewById(R.id.page_title_selection_paste);
		mFinishView.setOnClickListener(clickListener);
		mSelectionAllView.setOnClickListener(clickListener);
		mCopyView.setOnClickListener(clickListener);
		mPasteView.setOnClickListener(clickListener);
		mCutView.setOnClickListener(clickListener);
	}

	/**
	 * Same placement as the parent: offsets are added to the parent view's position on screen.
	 */
	public void showAsPullUp(View parent, int xOffset, int yOffset) {
		int[] xy = new int[2];
		parent.getLocationOnScreen(xy);
		this.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, xOffset + xy[0], yOffset + xy[1]);
	}

	public void dismiss() {
		super.dismiss();
	}


}
