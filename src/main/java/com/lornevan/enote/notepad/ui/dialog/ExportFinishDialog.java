/*
 * Shown when an export finishes, offering to close the dialog or to open the export folder. The
 * look button dismisses the dialog and records an analytics event through UmengAgent. It then
 * starts an activity through a custom intent action, passing the folder path as an extra.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.umeng.UmengAgent;

public class ExportFinishDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String exportPath;

	public ExportFinishDialog(Context context, String exportPath) {
		super(context);
		setCanceledOnTouchOutside(false);
		setTitle(R.string.export_finish_title);
		this.context = context;
		this.exportPath = exportPath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_finish);
		buttonAction();
	}

	private void buttonAction() {
		Button finish = (Button) this.findViewById(R.id.export_finish);
		Button look = (Button) this.findViewById(R.id.export_look);
		finish.setOnClickListener(this);
		look.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.export_finish) {
			dismiss();
		} else if (id == R.id.export_look) {
			dismiss();
			UmengAgent.onEvent(context, "notepad_export_browser");
			openDir();
		}
	}

	private void openDir() {
		Intent intent = new Intent();
		intent.setAction("com.elnovex.filemanager.action.NAV_FMC_ENTRY");
		// The new-task flag allows starting an activity from a context that is not itself an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("logicback", false);
		intent.putExtra("open_directory", exportPath);
		// If no activity handles this action, startActivity throws ActivityNotFoundException.
		context.startActivity(intent);
	}
}
