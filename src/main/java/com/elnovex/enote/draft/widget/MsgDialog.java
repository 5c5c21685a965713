/*
 * Builds an AlertDialog whose content is one inflated layout with a text view. The constructor
 * sets that view, a confirm button and non-cancelable mode through super, because the setView and
 * button overrides below ignore their arguments. Callers change the text with setMessage and the
 * confirm button with setButton, then call show.
 */
package com.elnovex.enote.draft.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnovex.enote.draft.R;

public class MsgDialog extends AlertDialog {
	private MsgDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialog.Builder {
		private View mView;

		public Builder(Context context) {
			super(context);
			mView = LayoutInflater.from(context)
					.inflate(R.layout.msg_dialog, null);
			// These calls must go through super, since this class overrides the same methods to do
			// nothing.
			super.setView(mView);
			super.setPositiveButton(R.string.confirm, null);
			super.setNegativeButton("", null);
			// With cancelable false, neither the back key nor an outside touch closes the dialog;
			// only a button does.
			setCancelable(false);
		}
		
		@Override
		public MsgDialog.Builder setMessage(int resId) {
			// The resource is resolved to text and written into the layout's own text view, so
			// AlertDialog's built-in message area is never used.
			String msg = getContext().getString(resId);
			((TextView)mView.findViewById(R.id.msg_dialog_text)).setText(msg);
			return this;
		}
		
		@Override
		public MsgDialog.Builder setMessage(CharSequence msg) {
			((TextView)mView.findViewById(R.id.msg_dialog_text)).setText(msg);
			return this;
		}
		
		/**
		 * Replaces the positive button's label and listener; a later call overwrites the earlier
		 * one.
		 */
		public void setButton(int resId, DialogInterface.OnClickListener listener)
        {
            setButton(getContext().getString(resId), listener);
        }

        public void setButton(String s, DialogInterface.OnClickListener listener)
        {
            super.setPositiveButton(s, listener);
        }

		@Override
		public AlertDialog show() {
			return super.show();
		}

		@Override
		@Deprecated
		public AlertDialog.Builder setView(View view) {
			return this;
		}

		@Override
		@Deprecated
		public AlertDialog.Builder setView(View view, int viewSpacingLeft,
				int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
			return this;
		}

		@Override
		@Deprecated
		public AlertDialog.Builder setPositiveButton(int textId, OnClickListener listener) {
			return this;
		}

		@Override
		@Deprecated
		public AlertDialog.Builder setPositiveButton(CharSequence text,
				OnClickListener listener) {
			return this;
		}

		@Override
		@Deprecated
		public AlertDialog.Builder setNegativeButton(int textId, OnClickListener listener) {
			return this;
		}

		@Override
		@Deprecated
		public AlertDialog.Builder setNegativeButton(CharSequence text,
				OnClickListener listener) {
			return this;
		}

		@Override
		@Deprecated
		public AlertDialog.Builder setNeutralButton(int textId, OnClickListener listener) {
			return this;
		}

		@Override
		@Deprecated
		public AlertDialog.Builder setNeutralButton(CharSequence text,
				OnClickListener listener) {
			return this;
		}
	}
}
