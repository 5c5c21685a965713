/*
 * Exports a draft's text to a file off the main thread. The constructor copies the editor text, so
 * the background step never reads the view. onPreExecute shows a cancellable progress dialog, and
 * doInBackground runs the static export. onPostExecute or onCancelled then dismisses the dialog,
 * and onPostExecute also opens the finish dialog or shows a failure toast.
 */
package com.elnovex.enote.draft.function.export;

import android.os.AsyncTask;

import com.elnovex.enote.docx.DocxWriter;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.widget.EnoteToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the draft into the export file while a progress dialog shows, then offers to open it.
 * The draft keeps text only, so every content type exports the text.
 */
public class ExportAction extends AsyncTask<Void, Void, Boolean> {
	private final EnoteEditor mEditor;
	private final ExportFileInfo mInfo;
	private final String mText;
	private ExportProgressDialog mProgressDialog;

	public ExportAction(EnoteEditor editor, ExportFileInfo info) {
		mEditor = editor;
		mInfo = info;
		mText = editor.getText().toString();
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ExportProgressDialog(mEditor.getContext());
		mProgressDialog.setCancelProgressListener(new ExportProgressDialog.CancelProgressListener() {
			@Override
			public void cancelProgress() {
				// cancel(false) lets a running write finish; its result then goes to onCancelled,
				// which only dismisses the dialog.
				cancel(false);
			}
		});
		mProgressDialog.show();
		mProgressDialog.setTextInfo(R.string.export_title, null);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return export(mText, mInfo);
	}

	/** Writes the text to the info's full path in its format. */
	public static boolean export(String text, ExportFileInfo info) {
		File out = new File(info.getFullPath());
		if (info.getExportFormat() == Media.ExportFormat.Word) {
			// Word output goes through DocxWriter, with a hidden temporary file next to the target
			// that is named with System.nanoTime().
			return DocxWriter.write(text, new File(out.getParentFile(), ".docx_" + System.nanoTime()), out);
		}
		out.getParentFile().mkdirs();
		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			// The text is written as UTF-8 bytes with no byte order mark.
			os.write(text.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		mProgressDialog.dismiss();
	}

	@Override
	protected void onPostExecute(Boolean success) {
		mProgressDialog.dismiss();
		if (success) {
			new ExportFinishDialog(mEditor, mInfo).show();
		} else {
			EnoteToast.show(mEditor.getContext(), R.string.export_fail_dialog_title);
		}
	}
}
