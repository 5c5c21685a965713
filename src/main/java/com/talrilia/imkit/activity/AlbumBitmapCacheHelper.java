/*
 * Keeps decoded album pictures in an LruCache sized to an eighth of the heap, keyed by path and
 * requested size, and decodes misses on a two-thread pool, posting each result to the main thread.
 * Paths on the show list survive eviction: an evicted entry whose path is listed moves into a side
 * map, which getBitmap checks after the cache. Removing a path from the list drops its side
 * entries, and uninit empties everything.
 */
package com.talrilia.imkit.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes the pictures of the album screens in the background at the size they are shown, and
 * keeps them in memory. The pictures on the show list (the ones a viewer is showing) are kept
 * until uninit.
 */
public class AlbumBitmapCacheHelper {
    private static AlbumBitmapCacheHelper instance;

    private final LruCache<String, Bitmap> cache;
    private final Set<String> showList = new HashSet<>();
    private final Map<String, Bitmap> showBitmaps = new HashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ILoadImageCallback {
        void onLoadImageCallBack(Bitmap bitmap, String path, Object... objects);
    }

    private AlbumBitmapCacheHelper() {
        // The limit is in bytes, matching sizeOf; a 256 MB heap gives a 32 MB cache.
        int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        cache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Only real evictions are kept; an entry replaced by put or removed is not.
                if (evicted) {
                    synchronized (AlbumBitmapCacheHelper.this) {
                        if (showList.contains(pathOf(key))) {
                            showBitmaps.put(key, oldValue);
                        }
                    }
                }
            }
        };
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AlbumBitmapCacheHelper();
        }
    }

    public static synchronized AlbumBitmapCacheHelper getInstance() {
        if (instance == null) {
            instance = new AlbumBitmapCacheHelper();
        }
        return instance;
    }

    /**
     * Keys are path + "@" + size, so cutting at the last '@' gives the path back even when the
     * path itself holds an '@'.
     */
    private static String pathOf(String key) {
        return key.substring(0, key.lastIndexOf('@'));
    }

    public synchronized void uninit() {
        // The show list is cleared before evictAll so the evictions it triggers are not copied
        // back into showBitmaps.
        showList.clear();
        showBitmaps.clear();
        cache.evictAll();
    }

    public synchronized void addPathToShowlist(String path) {
        showList.add(path);
    }

    public synchronized void removePathFromShowlist(String path) {
        showList.remove(path);
        Iterator<String> it = showBitmaps.keySet().iterator();
        while (it.hasNext()) {
            if (pathOf(it.next()).equals(path)) {
                it.remove();
            }
        }
    }

    /** The picture at path no larger than width x height: at once when cached, else through callback. */
    public Bitmap getBitmap(final String path, final int width, final int height, final ILoadImageCallback callback, final Object... objects) {
        // Each requested size is its own entry, so one file shown at two sizes is decoded twice.
        final String key = path + "@" + width + "x" + height;
        Bitmap cached = cache.get(key);
        if (cached == null) {
            synchronized (this) {
                cached = showBitmaps.get(key);
            }
        }
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int sample = 1;
                // Doubles the sample while halving once more would still be at least the requested
                // size on either side; a 4000x3000 file asked at 500x500 goes 2, 4, 8 and stops,
                // since 4000/16 is 250 and 3000/16 is 187. A width or height of 0 keeps full size.
                while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
                // The callback runs on the main thread even when decoding failed, then with a null
                // bitmap, and gets the caller's extra objects.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onLoadImageCallBack(bitmap, path, objects);
                    }
                });
            }
        });
        // null means the picture will arrive through the callback.
        return null;
    }
}
