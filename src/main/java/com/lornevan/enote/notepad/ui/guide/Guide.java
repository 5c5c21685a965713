/*
 * Base for hint dialogs that Wizard shows and dismisses on a timer. Each subclass supplies a
 * layout, a check that decides whether it appears, and the action for its never button. The
 * instance's SharedPreferences are where subclasses keep their counts.
 */
package com.lornevan.enote.notepad.ui.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.ui.dialog.EasyDialog;

/**
 * Timed hint dialog. The layout must contain R.id.never, or onCreate throws when wiring the
 * button.
 */
public abstract class Guide extends EasyDialog implements View.OnClickListener {

	protected SharedPreferences preferences;

	private final int contentView;

	public static final int DEFAULT_TIMES = 3;

	protected Guide(Context context, SharedPreferences preferences, int contentView) {
		super(context);
		this.preferences = preferences;
		this.contentView = contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		findViewById(R.id.never).setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Dismiss runs first, then never() records the choice in the preferences, so the dialog closes
	 * even if recording fails.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.never) {
			dismiss();
			never();
		}
	}

	/**
	 * Called once per guide by Wizard.load; the AudioMsgGuide version also spends one showing, so
	 * calling it is not side-effect free.
	 */
	public abstract boolean updateNecessary();

	protected abstract void never();

	/**
	 * Time in milliseconds between this guide's SHOW and DISMISS messages in Wizard.start.
	 */
	public long getDuring() {
		return 4 * 1000;
	}
}
