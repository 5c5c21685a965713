/*
 * Dialog that lets the user pick an export format (PDF, Word or image) from a spinner and type a
 * file name, then reports the choice to a registered listener. The spinner position is kept in
 * mExportMode and turned into a TaskMode only when the export is confirmed, either by the confirm
 * button or by the Enter key. The name field and the path label are looked up during onCreate, so
 * setExportName and setExportPath work only after the dialog has been created. Callers read the
 * name back with getExportName or getExportFullName, passing the mode they were given.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.browser.task.TaskManager.TaskMode;
import com.lornevan.enote.notepad.umeng.UmengAgent;

public class ExportFormatDialog extends Dialog {

	private EditText mExportName;
	private Context context;
	/**
	 * Spinner position of the chosen format: 0 is PDF, 1 is Word and 2 is image. It starts at 0,
	 * which matches the first adapter item.
	 */
	private int mExportMode;
	private OnConfirmExportFormatListener onConfirmExportListener;

	public ExportFormatDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pages_browser_export);
		setTitle(R.string.label_export);

		bindActions();
	}

	public void setOnConfirmExportListener(
			OnConfirmExportFormatListener onConfirmExportListener) {
		this.onConfirmExportListener = onConfirmExportListener;
	}

	/**
	 * True when the field is empty or holds only whitespace, because "  " becomes an empty string
	 * after trim.
	 */
	public boolean exportNameIsNull() {
		return TextUtils.isEmpty(mExportName.getText().toString().trim());
	}

	/**
	 * Records an analytics event for the mode and returns the field text without trimming it. Any
	 * other mode, such as NOTHING, records no event and returns an empty string.
	 */
	public String getExportName(TaskMode exportMode) {
		if (exportMode == TaskMode.EXPORT_IMAGE_TO_WORD) {
			UmengAgent.onEvent(context, "notepad_export_word");
			return mExportName.getText().toString();
		} else if (exportMode == TaskMode.EXPORT_IMAGE) {
			UmengAgent.onEvent(context, "notepad_exporte_image");
			return mExportName.getText().toString();
		} else if (exportMode == TaskMode.EXPORT_PDF) {
			UmengAgent.onEvent(context, "notepad_exporte_pdf");
			return mExportName.getText().toString();
		}
		return "";
	}

	/**
	 * Builds on getExportName, so each call also records its analytics event. With the name
	 * "notes", PDF gives "notes.pdf", Word gives "notes.docx" and image gives plain "notes".
	 */
	public String getExportFullName(TaskMode exportMode) {
		String name = getExportName(exportMode);
		if (exportMode == TaskMode.EXPORT_IMAGE_TO_WORD) {
			return name + ".docx";
		} else if (exportMode == TaskMode.EXPORT_IMAGE) {
			return name;
		} else if (exportMode == TaskMode.EXPORT_PDF) {
			return name + ".pdf";
		}
		return "";
	}

	public void setExportName(String name) {
		mExportName.setText(name);
		// Moves the cursor to the end of the text. This is skipped for null or empty text.
		if (!TextUtils.isEmpty(name)) {
			mExportName.setSelection(name.length());
		}
	}

	public void setExportPath(String name) {
		// The resource is a format pattern, and the given name is inserted into it before it is
		// shown in the path label.
		String str = GDef.getResources().getString(R.string.export_path);
		String exportPath = String.format(str, name);
		((TextView)findViewById(R.id.export_path)).setText(exportPath);
	}

	private void bindActions() {
		formatSpinnerAction();
		buttonAction();
	}

	private void formatSpinnerAction() {
		Spinner spinner = (Spinner) findViewById(R.id.export_format_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				R.layout.export_type_spinner_item);
		adapter.add(context.getString(R.string.label_format_pdf));
		adapter.add(context.getString(R.string.label_format_word));
		adapter.add(context.getString(R.string.label_format_image));
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order in which items were added to the adapter above, and
				// getExportMode relies on that same order.
				mExportMode = position;
				// 0 = pdf, 1 = word, 2 = image (image export takes no name)
				if (mExportMode == 0) {
					mExportName.setEnabled(true);
				} else if (1 == mExportMode) {
					mExportName.setEnabled(true);
				} else if (2 == mExportMode) {
					mExportName.setEnabled(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * Both buttons share this listener. Either button dismisses the dialog, and only the confirm
	 * button then notifies the listener.
	 */
	public View.OnClickListener mExportDlgClicked = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
			if (v.getId() == R.id.confirm_export) {
				confirmExport();
			}
		}
	};

	private void buttonAction() {
		Button cancelBtn = (Button) findViewById(R.id.cancel_export);
		Button confirmBtn = (Button) findViewById(R.id.confirm_export);

		cancelBtn.setOnClickListener(mExportDlgClicked);
		confirmBtn.setOnClickListener(mExportDlgClicked);

		// mExportName is assigned here during onCreate, which is why the name accessors need the
		// dialog to be created first.
		mExportName = (EditText) findViewById(R.id.export_name);
		mExportName.setOnKeyListener(keyListener);
	}

	/**
	 * A position outside 0 to 2 yields NOTHING, and for that mode the name getters return an empty
	 * string.
	 */
	private TaskMode getExportMode() {
		switch (mExportMode) {
		case 0:
			return TaskMode.EXPORT_PDF;
		case 1:
			return TaskMode.EXPORT_IMAGE_TO_WORD;
		case 2:
			return TaskMode.EXPORT_IMAGE;
		default:
			return TaskMode.NOTHING;
		}
	}

	private android.view.View.OnKeyListener keyListener = new android.view.View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Enter confirms only on key release, so one press fires once. Unlike the confirm
			// button, this path leaves the dialog open, and returning false passes the key on to
			// the field's default handling.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					confirmExport();
				}
			}
			return false;
		}

	};

	private void confirmExport() {
		// Without a registered listener, a confirmation does nothing.
		if (onConfirmExportListener != null) {
			onConfirmExportListener.onConfirmExportFormat(getExportMode());
		}
	}

	public interface OnConfirmExportFormatListener {
		public void onConfirmExportFormat(TaskMode exportMode);
	}
}
