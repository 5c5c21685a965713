package weaver.fw.com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

/** Small file operations: delete, check, and save a picture. */
public class FileUtil {

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    public static boolean hasFile(String path) {
        return path != null && new File(path).exists();
    }

    /** Saves a picture as JPEG in the program's cache and gives its address; null when it can't. */
    public static Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        try {
            File file = new File(context.getExternalCacheDir(), "pic_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
