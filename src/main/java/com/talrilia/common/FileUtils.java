package com.talrilia.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the kit: copying, deleting, naming files, turning content addresses into
 * files, and clearing the program's caches and stored messages.
 */
public class FileUtils {

    /** A content address for file that other programs may open (the program's file provider). */
    public static Uri getFileProvideUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    /**
     * The intent of the kit's file picker: one file (singleMode) or several up to maxCount (0: any),
     * starting in rootPath (null: the device's storage); fileTypes and showHidden are not used by it.
     */
    public static android.content.Intent startFileManage(Context context, boolean singleMode, String[] fileTypes, boolean showHidden,
                                                          String rootPath, int maxCount) {
        android.content.Intent intent = new android.content.Intent(context, com.talrilia.imkit.activity.FileChooserActivity.class);
        intent.putExtra("singleMode", singleMode);
        intent.putExtra("maxCount", maxCount);
        if (rootPath != null) intent.putExtra("rootPath", rootPath);
        return intent;
    }

    /** The last part of a path. */
    public static String getFileName(String path) {
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** Copies source into folder targetDir under fileName; returns the copy, or null on failure. */
    public static File copyFile(File source, String targetDir, String fileName) {
        if (source == null || !source.exists()) return null;
        File dir = new File(targetDir);
        if (!dir.exists()) dir.mkdirs();
        File target = new File(dir, fileName);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File copyFile(String sourcePath, String targetDir, String fileName) {
        return sourcePath == null ? null : copyFile(new File(sourcePath), targetDir, fileName);
    }

    /** Copies the file at sourcePath to the file targetPath; tag names the copy in the log. */
    public static boolean copyFile2(String sourcePath, String targetPath, String tag) {
        File source = new File(sourcePath);
        if (!source.exists()) return false;
        File target = new File(targetPath);
        if (target.getParentFile() != null && !target.getParentFile().exists()) target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            RLog.e("FileUtils", tag + ": " + e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static byte[] file2byte(File file) {
        try (InputStream in = new FileInputStream(file); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes the files directly inside directory (not its sub folders). */
    public static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files == null) return;
            for (File item : files) {
                if (item.isFile()) item.delete();
            }
        }
    }

    /** Deletes dir and all it holds. */
    public static void removeDir(File dir) {
        if (dir == null || !dir.exists()) return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) removeDir(f);
                else f.delete();
            }
        }
        dir.delete();
    }

    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    public static void cleanFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    public static void cleanDatabases(Context context) {
        deleteFilesByDirectory(new File(context.getApplicationInfo().dataDir, "databases"));
    }

    /** Deletes the stored messages: the databases of the message store. */
    public static void cleanMessageData(Context context) {
        for (String name : context.databaseList()) {
            if (name.startsWith("rong_imlib_") || name.toLowerCase().contains("message")) {
                context.deleteDatabase(name);
            }
        }
    }

    /** Deletes the message databases of the current server and user. */
    public static void cleanCurrentEnvironmentMessgaeDBFiles() {
        Context context = com.talrilia.imkit.RongContext.getInstance();
        if (context != null) {
            cleanMessageData(context);
        }
    }

    public static void clearGlideCache(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    /** The file path of a "file://" or "content://" address, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    if (index >= 0 && cursor.getString(index) != null) return cursor.getString(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            File file = uriToFile(context, uri);
            return file == null ? null : file.getPath();
        }
        return uri.getPath();
    }

    /** Copies what uri holds into a file of the program's cache and returns it. */
    public static File uriToFile(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return new File(uri.getPath());
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) name = getFileName(cursor.getString(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name == null) name = String.valueOf(System.currentTimeMillis());
        File target = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) return null;
            copy(in, out);
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
