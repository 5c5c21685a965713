/*
 * Offers, once an export completes, either to close or to open the exported file. "Look" launches
 * a chooser to view the file, then finishes the writer activity. mConfirm is set around that
 * dismiss so the soft keyboard is not re-shown when leaving for another app.
 */
package com.elnovex.enote.draft.function.export;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnovex.enote.draft.ENoteWriterActivity;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.enote.draft.input.SoftKeyboardManager;

import java.io.File;

public class ExportFinishDialog extends Dialog implements android.view.View.OnClickListener{
	
	private EnoteEditor mEditor;
	private ExportFileInfo mExportFileInfo;
	private boolean mConfirm;
	
	public ExportFinishDialog(EnoteEditor editor, ExportFileInfo fileInfo) {
		super(editor.getContext());
		setCanceledOnTouchOutside(false);
		this.mExportFileInfo = fileInfo;
		this.mEditor=editor;
		setTitle(R.string.export_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_finish);
		buttonAction();
	}
	
	private void buttonAction() {
		Button finish = (Button) findViewById(R.id.export_finish);
		finish.setOnClickListener(this);
		Button look = (Button) findViewById(R.id.export_look);
		look.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.export_finish) {
			dismiss();
		} else if(id == R.id.export_look) {
			mConfirm = true;
			openFile();
			dismiss();
			// Reset so that any later dismiss re-shows the keyboard again.
			mConfirm = false;
		}
	}
	
	private void openFile() {
		String fullPath = mExportFileInfo.getFullPath();
		// If the file is missing, nothing opens, but the caller still dismisses the dialog.
		if(fullPath != null) {
			File file = new File(fullPath);
			if(file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				// The MIME type comes from EnoteUtil, so the chooser lists only apps registered
				// for that type.
				intent.setDataAndType(Uri.fromFile(file), EnoteUtil.getMIMEType(file));
				getContext().startActivity(Intent.createChooser(intent, "")); 
				ENoteWriterActivity.getInstance().finish();
			}
		}
	}
	
	/**
	 * Asks the file manager to open the export's parent folder and turns off the password check on
	 * the writer's next resume. A missing file manager is silently ignored.
	 */
	private void openDir() {
		try {
			Intent intent = new Intent();
			intent.setAction("com.elnovex.filemanager.action.NAV_FMC_ENTRY");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("logicback", false);
			intent.putExtra("open_directory", mExportFileInfo.getParentPath());
			mEditor.getContext().startActivity(intent);
			if (ENoteWriterActivity.getInstance() != null) {
			    ENoteWriterActivity.getInstance().setNeedValidatePswWhenOnResume(false);
			}
		} catch(ActivityNotFoundException e) {}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (!mConfirm) {
            SoftKeyboardManager softKeyboardManager = SoftKeyboardManager.getInstance();
            softKeyboardManager.showTempDelayed(true);
		}
	}
	
}
