package com.nj.wellsign.young.quill.jtar.data;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * Where the notebooks are kept: one folder for each book (named by its UUID) under the app's
 * files folder.
 */
public class Storage {
    private final Context context;
    private final File root;

    public Storage(Context context) {
        this.context = context;
        root = new File(context.getFilesDir(), "notebooks");
        if (!root.exists()) {
            root.mkdirs();
        }
    }

    public Context getContext() {
        return context;
    }

    public File getRoot() {
        return root;
    }

    /** The folder of the book, made when missing. */
    public File getBookDirectory(UUID uuid) {
        File dir = new File(root, uuid.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
