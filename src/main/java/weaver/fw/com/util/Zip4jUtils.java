/*
 * Writes each regular file under dirPath into a new zip at zipPath, naming entries from the
 * folder's own name down, so /x/logs/a/b.txt becomes logs/a/b.txt. add recurses through folders
 * and copies each file in 8 KB chunks, and empty folders get no entry.
 */
package weaver.fw.com.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs a folder (with its sub folders) into one zip file, such as the logs to upload. */
public class Zip4jUtils {

    public static void packageZip(String dirPath, String zipPath) throws IOException {
        File dir = new File(dirPath);
        File zip = new File(zipPath);
        File parent = zip.getParentFile();
        // Creates any missing folders above the zip, since FileOutputStream cannot open a file in
        // a folder that does not exist.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            add(out, dir, dir.getName(), zip);
        }
    }

    private static void add(ZipOutputStream out, File file, String name, File zip) throws IOException {
        // Skips the zip itself when it lies inside the folder being packed, so it is not read
        // while it is being written.
        if (file.getAbsolutePath().equals(zip.getAbsolutePath())) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                add(out, child, name + "/" + child.getName(), zip);
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
