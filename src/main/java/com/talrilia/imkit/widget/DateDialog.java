package com.talrilia.imkit.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * Picks a day and a time in one box; OK tells the listener both (the month counts from 0).
 */
public class DateDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int hour, int min);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DateDialog(Context context, final OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth, int hour, int min) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        datePicker.init(year, monthOfYear, dayOfMonth, null);
        layout.addView(datePicker);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(hour);
        timePicker.setMinute(min);
        layout.addView(timePicker);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void showPicker() {
        show();
    }
}
