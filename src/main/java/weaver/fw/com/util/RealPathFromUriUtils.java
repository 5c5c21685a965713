package weaver.fw.com.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** The file of an address that another app shared with the program. */
public class RealPathFromUriUtils {

    public static String getFilePathFromURI(Context context, Uri uri) {
        return DealFilePath.getPath(context, uri);
    }

    public static File getFileFromURI(Context context, Uri uri) {
        String path = getFilePathFromURI(context, uri);
        return path == null ? null : new File(path);
    }
}
