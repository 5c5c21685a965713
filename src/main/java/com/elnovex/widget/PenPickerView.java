package com.elnovex.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovex.penpanel.PenPanel;

/**
 * A row of pens (colour and width); picking one tells the callback and closes the picker.
 */
public class PenPickerView extends LinearLayout {
	private static final PenPanel.Pen[] PENS = {
			new PenPanel.Pen("black", Color.BLACK, 2.3f),
			new PenPanel.Pen("red", Color.RED, 2.3f),
			new PenPanel.Pen("blue", Color.BLUE, 2.3f),
			new PenPanel.Pen("bold", Color.BLACK, 9f) };
	private final String packageName;
	private PenPanel.Callback callback;
	private Dialog dialog;

	public PenPickerView(Context context, String packageName) {
		super(context);
		this.packageName = packageName;
		setOrientation(HORIZONTAL);
		for (final PenPanel.Pen pen : PENS) {
			TextView item = new TextView(context);
			item.setText(pen.getPenName());
			item.setTextColor(pen.getPenColor());
			item.setPadding(24, 24, 24, 24);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.sendPenChanged(getContext(), pen);
					}
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			addView(item);
		}
	}

	/** Attaches the picker; parent may be null when it is shown as a window. */
	public void onAdded(View parent, PenPanel.Callback callback) {
		this.callback = callback;
	}

	/** Shows the picker in a window over the activity. */
	public void show(Activity activity, View anchor) {
		dialog = new Dialog(activity);
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		dialog.setContentView(this);
		dialog.show();
	}
}
