/*
 * Caches each key's seal image as a single file per serial number, with a memory map in front of
 * it. A disk load or a save also fills the memory map, so later lookups skip the disk. Every
 * method is static synchronized, so the map and the folder are updated under one lock.
 */
package com.elnevel.manager;

import android.content.Context;
import android.util.Base64;

import com.elnevel.bean.UkeyModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Seal images read from keys, kept by key serial number in memory and in the app's files folder
 * (ukey_cache/&lt;serial&gt;/&lt;file name&gt;), so that a key's seal is read from the device once.
 */
public class QysCacheManager {
    /**
     * Shared by all callers. It is only touched inside the synchronized methods.
     */
    private static final Map<String, UkeyModel> MEMORY = new HashMap<String, UkeyModel>();

    private static File dir(Context context, String sn) {
        return new File(new File(context.getFilesDir(), "ukey_cache"), String.valueOf(sn));
    }

    public static synchronized UkeyModel loadUkeyMemoryCache(String sn) {
        return sn == null ? null : MEMORY.get(sn);
    }

    public static synchronized UkeyModel loadUkeyDiskCache(Context context, String sn) {
        // listFiles gives null when the serial's folder does not exist, which is treated as not
        // cached.
        File[] files = dir(context, sn).listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        // A save clears the folder before writing, so the folder normally holds just the one seal
        // file.
        File file = files[0];
        // The buffer size comes from the file length cast to int, so the file must fit in an
        // int-sized array.
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0;
                int n;
                // read can return fewer bytes than asked, so reading repeats until the buffer is
                // full or the stream ends.
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                    off += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        UkeyModel model = new UkeyModel();
        // The bytes are re-encoded to Base64 because UkeyModel takes the seal as a Base64 string.
        model.setSealModel(Base64.encodeToString(bytes, Base64.NO_WRAP), file.getName());
        MEMORY.put(sn, model);
        return model;
    }

    public static synchronized void savaUkeyDiskCache(Context context, String sn, String fileName, byte[] seal) {
        File dir = dir(context, sn);
        // Old files and the memory entry go first, so a key never keeps two seal files.
        deleteUkeyCache(context, sn);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try {
            // getName keeps only the last part of the given name, so the file is always written
            // inside the serial's folder.
            FileOutputStream out = new FileOutputStream(new File(dir, new File(fileName).getName()));
            try {
                out.write(seal);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // If the write fails, the cache stays empty for this key, since the old entry was
            // already deleted.
            return;
        }
        UkeyModel model = new UkeyModel();
        model.setSealModel(Base64.encodeToString(seal, Base64.NO_WRAP), fileName);
        MEMORY.put(sn, model);
    }

    public static synchronized void deleteUkeyCache(Context context, String sn) {
        // Clears both layers. The folder itself is left in place, empty.
        MEMORY.remove(sn);
        File[] files = dir(context, sn).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
