/*
 * Popup base that inflates a layout and offers helpers to place it, line up an arrow under an
 * anchor view and attach click listeners to views by id. The window wraps its content and can be
 * closed by a touch outside it. Subclasses reach their views through findViewById, which searches
 * the inflated content.
 */
package com.lornevan.enote.notepad.ui.popmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.utils.ShowLogUtils;

public class NotePopupWindow extends PopupWindow {

	public static final int DROPDOWN_MENU_WIDTH = LayoutParams.WRAP_CONTENT;

	public static final int DROPDOWN_MENU_HEIGHT = LayoutParams.WRAP_CONTENT;


	protected View contentView;
	protected Context context;

	public NotePopupWindow(Context context, int layoutResourceId) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(layoutResourceId, null);

		setContentView(contentView);
		setWidth(DROPDOWN_MENU_WIDTH);
		setHeight(DROPDOWN_MENU_HEIGHT);
		setOutsideTouchable(true);

		// A background drawable, here fully transparent, is what lets the outside touch set above
		// close the popup.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void showAsPullUp(View parent, int xOffset, int yOffset) {
		int[] xy = new int[2];
		parent.getLocationOnScreen(xy);
		// Offsets are added to the parent's position on screen, so (0, 0) places the popup's
		// top-left at the parent's top-left.
		this.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, xOffset + xy[0], yOffset + xy[1]);
	}

	public void updateArrowPosition(View anchor, int arrowViewId) {
		View view;
		int[] xy = new int[2];
		anchor.getLocationOnScreen(xy);
		view = contentView.findViewById(arrowViewId);
		int marginRight = (int) context.getResources().getDimension(R.dimen.menu_arrow_width);
		
		// Right margin that centres the arrow under the anchor, measured from the screen's right
		// edge: width 1080, anchor at x 800, 100 wide, arrow 20 wide gives 1080 - 800 - 50 - 10 =
		// 220.
		int right = DeviceInfo.windowWidth - xy[0] - anchor.getWidth() / 2 - marginRight / 2;
		// The arrow's parent must be a LinearLayout, or this cast throws.
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		lp.rightMargin = right;
		view.setLayoutParams(lp);
	}

	public void setListener(int[] ids, View.OnClickListener listener) {
		for (int id : ids) {
			View view = contentView.findViewById(id);
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}

	}

	// 根据isShows是否显示对应的分割线
	public void setListener(int[] ids, View.OnClickListener listener, boolean[] isShows, int[] isShowIds) {
		// ids, isShows and isShowIds are read in step by index i, so the last two arrays need at
		// least as many entries as ids; i advances even when a view is missing.
		int i = 0;
		for (int id : ids) {
			View view = contentView.findViewById(id);
			View isShow = contentView.findViewById(isShowIds[i]);
			ShowLogUtils.showLog("isshow" + i, isShows[i]);
			if (view != null) {
				if (!isShows[i]) {
					if (isShow != null) {
						isShow.setVisibility(View.GONE);
					}
				} else {
					if (isShow != null) {
						isShow.setVisibility(View.VISIBLE);
					}
				}
				view.setOnClickListener(listener);
			}
			i++;
		}

	}
	public View findViewById(int id) {
		return contentView.findViewById(id);
	}
}
