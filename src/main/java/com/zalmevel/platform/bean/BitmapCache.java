/*
 * displayBmp first looks up the cache under its key, which is the thumbnail path when given and
 * the source path otherwise. On a hit it calls back at once on the caller's thread. On a miss it
 * decodes on one of two pool threads, trying the thumbnail file first and then a reduced decode of
 * the source. The result is stored as a soft reference and the callback is posted to the main
 * looper. The map is shared by these threads and is always used inside synchronized(cache).
 */
package com.zalmevel.platform.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the small pictures of the album grid off the main thread and keeps them (softly) by
 * path; the callback gets each picture on the main thread.
 */
public class BitmapCache {

    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    /**
     * The longest side, in pixels, that the reduced source decode stops halving at.
     */
    private static final int THUMB_SIDE = 256;

    /**
     * Soft references let the system reclaim pictures when memory runs low; a cleared entry then
     * counts as a miss and is decoded again.
     */
    private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<>();
    /**
     * At most two pictures decode at once, and later requests wait in the pool's queue. The pool's
     * threads stay alive as long as they aren't shut down.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows the picture of sourcePath (from its thumbnail when there is one) in imageView through
     * callback, which receives sourcePath as its first parameter.
     */
    public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath, final ImageCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            return;
        }
        // A picture decoded from the source is still cached under the thumbnail path whenever a
        // thumbnail path was given.
        final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        Bitmap cached = get(key);
        if (cached != null) {
            if (callback != null) {
                // On a hit the callback runs synchronously, before displayBmp returns.
                callback.imageLoad(imageView, cached, sourcePath);
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(thumbPath)) {
                    bitmap = BitmapFactory.decodeFile(thumbPath);
                }
                if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
                    bitmap = decodeSmall(sourcePath);
                }
                // If neither file decodes, the callback is never called for this request and
                // nothing is cached.
                if (bitmap == null) {
                    return;
                }
                synchronized (cache) {
                    cache.put(key, new SoftReference<>(bitmap));
                }
                final Bitmap result = bitmap;
                // Posting to the main looper lets the callback safely change the view.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.imageLoad(imageView, result, sourcePath);
                        }
                    }
                });
            }
        });
    }

    private Bitmap get(String key) {
        synchronized (cache) {
            SoftReference<Bitmap> reference = cache.get(key);
            return reference == null ? null : reference.get();
        }
    }

    private static Bitmap decodeSmall(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves until both sides fit. A 4000x3000 picture goes through sample 2, 4 and 8
        // (500x375, still too big) to 16, which gives 250x187. If the bounds can't be read the
        // width is -1, so the loop stops at 1 and the decode returns null.
        while (options.outWidth / sample > THUMB_SIDE || options.outHeight / sample > THUMB_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
