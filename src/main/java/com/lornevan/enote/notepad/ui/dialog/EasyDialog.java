package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog with no title that can be placed at a position of the screen.
 */
public class EasyDialog extends Dialog {

	public EasyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Places the dialog's top left corner at x, y of the screen. */
	public void setPosition(int x, int y) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.x = x;
		lp.y = y;
		window.setAttributes(lp);
	}
}
