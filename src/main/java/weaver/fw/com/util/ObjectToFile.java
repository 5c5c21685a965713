/*
 * Builds each file path from the files dir, then objects or multiLanguage, then an optional sub
 * folder, then the name, and writes or reads one object with Java serialization. Reads and writes
 * go through synchronized static methods, so only one of them touches the files at a time.
 * Failures are printed and returned as false or null rather than thrown.
 */
package weaver.fw.com.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects (the config, the keys, caches) in files of the program's own
 * storage, one file a name. The last argument names a sub folder; null or "" is none.
 * The multi-language texts have a folder of their own.
 */
public class ObjectToFile {
    private static final String DIR = "objects";
    private static final String DIR_MULTI_LANGUAGE = "multiLanguage";

    public static boolean writeObject(Context context, Object object, String name, String folder) {
        return write(getFile(context, DIR, name, folder), object);
    }

    public static Object readObject(Context context, String name, String folder) {
        return read(getFile(context, DIR, name, folder));
    }

    public static boolean writeObjectInMultiLanguage(Context context, Object object, String name, String folder) {
        return write(getFile(context, DIR_MULTI_LANGUAGE, name, folder), object);
    }

    public static Object readObjectInMultiLanguage(Context context, String name, String folder) {
        return read(getFile(context, DIR_MULTI_LANGUAGE, name, folder));
    }

    private static File getFile(Context context, String dir, String name, String folder) {
        // Uses the application context's files dir, so the path is the same whichever context is
        // passed.
        File base = new File(context.getApplicationContext().getFilesDir(), dir);
        // For example, name "config" with folder "a" gives files/objects/a/config, and folder null
        // gives files/objects/config.
        if (folder != null && folder.length() > 0) {
            base = new File(base, folder);
        }
        return new File(base, name);
    }

    private static synchronized boolean write(File file, Object object) {
        File parent = file.getParentFile();
        // Missing folders are created first; the result of mkdirs is not checked, so a failure
        // shows up as the stream exception below.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            // FileOutputStream replaces any earlier content of the file, so each name holds only
            // the last object written.
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static synchronized Object read(File file) {
        // A missing file gives null, the same as a failed read, so callers can't tell the two
        // apart.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
