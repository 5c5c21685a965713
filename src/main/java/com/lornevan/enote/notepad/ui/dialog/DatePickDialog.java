/*
 * Lets the user pick a date for a page, starting from the page's pick date or, when that is null,
 * its modify date. A flag records whether the picker changed after it was set up. The confirm
 * click dismisses the dialog and, only if the date changed, reports midnight of the chosen day to
 * the DateChangedListener. upDatePosition moves the window to the bottom centre and offsets an
 * arrow view, and it needs the content view to exist first.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends Dialog {

	private PageInfo mPageInfo;
	/**
	 * Set by the picker's change callback and reset to false in onCreate after initView, so the
	 * initial date alone never counts as a change.
	 */
	private boolean mIsChanged;
	private DatePicker mDatePicker;
	private DateChangedListener dateChangedListener;
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			if (mIsChanged) {
				Calendar calendar = Calendar.getInstance();
				// Month is zero-based as the picker reports it; hours, minutes and seconds become
				// zero, while milliseconds keep the value from getInstance.
				calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), 0, 0, 0);
				if (dateChangedListener != null) {
					dateChangedListener.onPageDateChanged(calendar.getTime());
				}
			}
		}
	};

	public DatePickDialog(Context context, PageInfo pageInfo) {
		super(context, R.style.Theme_Date_Pick);
		this.mPageInfo = pageInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_picker_dialog);
		initView();
		mIsChanged = false;
	}

	private void initView() {
		mDatePicker = (DatePicker) findViewById(R.id.editor_date_picker);
		mDatePicker.setCalendarViewShown(false);
		Date publishDate = mPageInfo.getPickDate();
		if (publishDate == null) {
			// If both dates are null, calendar.setTime below throws NullPointerException.
			publishDate = mPageInfo.getModifyDate();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(publishDate);
		mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mIsChanged = true;
					}
				});
		disableInputMethod();

		findViewById(R.id.confirm_date_pick).setOnClickListener(mClickListener);
	}

	/**
	 * Walks the picker's internal view tree, expecting its first child to hold a LinearLayout of
	 * NumberPickers whose first child is an EditText. Turning off focus in touch mode keeps a tap
	 * from opening text entry, and the casts depend on that layout.
	 */
	private void disableInputMethod() {
		LinearLayout ll = (LinearLayout) mDatePicker.getChildAt(0);
		LinearLayout ll2 = (LinearLayout) ll.getChildAt(0);

		int count = ll2.getChildCount();
		for (int i = 0; i < count; i++) {
			NumberPicker picker = (NumberPicker) ll2.getChildAt(i);
			EditText et = (EditText) picker.getChildAt(0);
			et.setFocusableInTouchMode(false);
		}
	}

	public void setDateChangedListener(DateChangedListener dateChangedListener) {
		this.dateChangedListener = dateChangedListener;
	}

	/**
	 * show in bottom center
	 */
	public void upDatePosition() {
		Window win = getWindow();
		WindowManager.LayoutParams attr = win.getAttributes();
		attr.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		win.setAttributes(attr);

		View view = findViewById(R.id.arrow);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		// Dimension resources come back in pixels as floats and are truncated to int.
		lp.leftMargin = (int) getContext().getResources().getDimension(R.dimen.arrow_left_offset);
		lp.bottomMargin = (int) getContext().getResources().getDimension(R.dimen.arrow_buttom_offset);

		view.setLayoutParams(lp);
	}

	public interface DateChangedListener {
		void onPageDateChanged(Date date);
	}

}
