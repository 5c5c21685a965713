/*
 * Asks what to do when an export target already exists: overwrite the old name or export a copy
 * under a new name. After the dialog is created, the caller supplies both names through setMessage
 * and setRenameMsg. The radio group tracks the choice in mOverwriteOrCopyFlag, and the confirm
 * button dismisses and hands the matching name to the listener. The rename line is hidden while
 * overwrite is picked and shown for copy. A task mode can be stored and read back by the caller.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.browser.task.TaskManager;

public class ExportConverDialog extends Dialog {

	private String mOldName;
	private String mNewName;
	private TextView mMessage;
	private TextView mRename;
	private Context mContext;
	private OnConfirmExportConverListener onConfirmExportConverListener;
	public View.OnClickListener mExportDlgClicked = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
			int id = v.getId();
			// Cancel only dismisses; confirm also reports the chosen name, which may be null if
			// its setter was never called.
			if (id == R.id.export_overwrite_confirm) {
				if (onConfirmExportConverListener != null) {
					onConfirmExportConverListener.onConfirmExportConver(getExportName());
				}
			}
		}
	};

	public enum Operation {
		Overwrite, Copy
	}

	private TaskManager.TaskMode taskMode;

	public void setTaskMode(TaskManager.TaskMode mode) {
		this.taskMode = mode;
	}

	public TaskManager.TaskMode getTaskMode() {
		return taskMode;
	}

	/**
	 * Stays Copy until the radio group reports another check, so confirming with no change returns
	 * mNewName.
	 */
	private Operation mOverwriteOrCopyFlag = Operation.Copy;

	private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.export_overwrite) {
				mOverwriteOrCopyFlag = Operation.Overwrite;
			} else if (checkedId == R.id.export_copy) {
				mOverwriteOrCopyFlag = Operation.Copy;
			}
		}
	};

	public ExportConverDialog(Context context) {
		super(context);
		mContext = context;
	}

	public void setOnConfirmExportConverListener(OnConfirmExportConverListener listener) {
		onConfirmExportConverListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_ask_dialog);
		setTitle(R.string.label_export);
		setCanceledOnTouchOutside(false);
		mMessage = (TextView) this.findViewById(R.id.export_ask_message_textview);
		mRename = (TextView) this.findViewById(R.id.export_ask_rename);
		RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.export_ask_radioGroup);
		radioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
		Button cancel = (Button) this.findViewById(R.id.export_overwrite_cancel);
		Button confirm = (Button) this.findViewById(R.id.export_overwrite_confirm);
		cancel.setOnClickListener(mExportDlgClicked);
		confirm.setOnClickListener(mExportDlgClicked);
		// These click listeners only toggle the rename line; the check-change listener above keeps
		// the chosen operation, so both are needed.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.export_overwrite) {
					// INVISIBLE keeps the line's space, so the layout does not shift when
					// switching.
					findViewById(R.id.export_ask_rename).setVisibility(View.INVISIBLE);
				} else if (id == R.id.export_copy) {
					findViewById(R.id.export_ask_rename).setVisibility(View.VISIBLE);
				}
			}
		};
		RadioButton overwrite = (RadioButton) this.findViewById(R.id.export_overwrite);
		RadioButton copy = (RadioButton) this.findViewById(R.id.export_copy);
		overwrite.setOnClickListener(listener);
		copy.setOnClickListener(listener);
	}

	/**
	 * Needs onCreate to have run, since mMessage is found there; the old name is also kept for the
	 * overwrite choice.
	 */
	public void setMessage(String oldName) {
		String message = mContext.getText(R.string.pages_export_word_ask_msg).toString();
		mMessage.setText(String.format(message, oldName));
		mOldName = oldName;
	}

	/**
	 * Same precondition as setMessage; the new name is kept for the copy choice.
	 */
	public void setRenameMsg(String newName) {
		String rename = mContext.getText(R.string.pages_export_word_copy_rename).toString();
		mRename.setText(String.format(rename, newName));
		mNewName = newName;
	}

	/**
	 * Returns the name matching the current choice, or null for whichever name was never set.
	 */
	private String getExportName() {
		String exportName = null;
		switch (mOverwriteOrCopyFlag) {
		case Overwrite:
			exportName = mOldName;
			break;
		case Copy:
			exportName = mNewName;
			break;
		default:
			break;
		}
		return exportName;
	}

	public interface OnConfirmExportConverListener {
		void onConfirmExportConver(String exportName);
	}
}
