package com.talrilia.common;

import android.content.Context;

import com.talrilia.imkit.RongContext;

/**
 * Keeps Serializable objects in files of the program's storage, one file a name. The calls
 * without a context use the kit's context (they do nothing before the kit is initialised); the
 * others are the program's own store, weaver.fw.com.util.ObjectToFile.
 */
public class ObjectToFile {

    public static Object readObject(String name) {
        Context context = RongContext.getInstance();
        return context == null ? null : weaver.fw.com.util.ObjectToFile.readObject(context, name, null);
    }

    public static boolean writeObject(Object object, String name) {
        Context context = RongContext.getInstance();
        return context != null && weaver.fw.com.util.ObjectToFile.writeObject(context, object, name, null);
    }

    public static void writeObjectInBackground(final Object object, final String name) {
        RongContext context = RongContext.getInstance();
        if (context == null) return;
        context.executorBackground(new Runnable() {
            @Override
            public void run() {
                writeObject(object, name);
            }
        });
    }

    public static Object readObject(Context context, String name, String folder) {
        return weaver.fw.com.util.ObjectToFile.readObject(context, name, folder);
    }

    public static boolean writeObject(Context context, Object object, String name, String folder) {
        return weaver.fw.com.util.ObjectToFile.writeObject(context, object, name, folder);
    }
}
