// Stand-in for Android-PickerView (com.bigkoo.pickerview), whose version here the registry does not serve:
// the choice is made in the system's own dialogs.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/** Picks one of a list of options, in a single-choice dialog. */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, android.view.View v);
    }

    private final Builder builder;
    private List<String> options = new ArrayList<String>();

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<String> options) {
        this.options = options == null ? new ArrayList<String>() : options;
    }

    public void show() {
        String[] items = options.toArray(new String[0]);
        new AlertDialog.Builder(builder.context)
                .setSingleChoiceItems(items, builder.selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The choice is reported as soon as an item is tapped, with 0 for the
                        // second and third indexes and a null view, unlike the library, which
                        // reports it on its submit button.
                        builder.listener.onOptionsSelect(which, 0, 0, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        final Context context;
        final OnOptionsSelectListener listener;
        int selected = -1;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * This setter and the other setters that only return this ignore their argument and leave
         * the dialog unchanged, unlike the library, which applies them.
         */
        public Builder setSubmitText(String text) {
            return this;
        }

        public Builder setSubCalSize(int size) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public Builder setCyclic(boolean c1, boolean c2, boolean c3) {
            return this;
        }

        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public Builder setSelectOptions(int option) {
            this.selected = option;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
