/*
 * Runs as an AsyncTask. The background step has DocxWriter write the first parameter's text to a
 * fixed file under PathDef.SHARE_PATH, with a "docx" folder under TEMP_PATH as scratch space. The
 * main thread then passes DocxWriter's boolean to the callback.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis.task;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovex.enote.docx.DocxWriter;
import com.lornevan.enote.notepad.app.PathDef;

import java.io.File;

/**
 * Writes the analyzed text into a Word document, "rec.temp_temp.docx" in the share folder.
 */
public class ExportTask extends AsyncTask<String, Void, Boolean> {

	public interface ExportCallBack {
		void completeExport(boolean success);
	}

	private final Context context;
	private ExportCallBack callBack;

	public ExportTask(Context context) {
		this.context = context;
	}

	public void setCallBack(ExportCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File out = new File(PathDef.SHARE_PATH, "rec.temp_temp.docx");
		// execute needs at least one argument: with none, params[0] throws.
		return DocxWriter.write(params[0], new File(PathDef.TEMP_PATH, "docx"), out);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// With no callback set, the result is dropped.
		if (callBack != null) {
			callBack.completeExport(success);
		}
	}
}
