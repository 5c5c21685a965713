package weaver.fw.com.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Hands pictures and files to other apps through the system's share sheet. */
public class ShareUtils {

    /** The address of a file that other apps may read (through the program's FileProvider). */
    public static Uri getFileUri(Context context, File file) {
        return DealFilePath.getUriForFile(context, file);
    }

    public static void sharePicture(Context context, Uri uri) {
        share(context, uri, "image/*");
    }

    public static void shareFile(Context context, Uri uri) {
        share(context, uri, "*/*");
    }

    private static void share(Context context, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, LanguageUtil.getText(context, "share"));
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
