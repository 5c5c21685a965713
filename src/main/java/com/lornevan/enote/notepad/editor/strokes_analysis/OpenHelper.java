/*
 * Runs an ExportTask that reports to the given callback, and opens the exported Word file in
 * another app through a view intent. The task is kept so that cancel can stop the latest export.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.editor.strokes_analysis.task.ExportTask;

import java.io.File;

public class OpenHelper {

    private Context context;
    private ExportTask task;

    public OpenHelper(Context context) {
        this.context = context;
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Each call builds a new task and replaces the stored one, so cancel only reaches the most
     * recent export.
     */
    public void exportToWord(String fileName, ExportTask.ExportCallBack callBack) {
        task = new ExportTask(context);
        task.setCallBack(callBack);
        task.execute(fileName);
    }

    public void openByWord() {
        File file = new File(PathDef.SHARE_PATH, "rec.temp_temp.docx");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // From Android 7, file URIs handed to other apps are rejected, so a FileProvider content
        // URI with a read grant is used instead. Its authority must match the provider declared in
        // the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.lornevan.enote.enotepad.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/msword");
        } else {
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/msword");
        }
        ((Activity) context).startActivity(intent);
    }
}
