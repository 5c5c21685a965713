/*
 * displayImage records which address each view last asked for, then wraps the caller's listener so
 * that a completed load is applied only when the address still matches. load answers from the
 * memory cache on the calling thread, or else hands the work to a three-thread pool. There fetch
 * turns the address into a local file, downloading http(s) addresses into a temporary file that is
 * renamed into the disk cache; the file is decoded and the result is posted to the options'
 * handler or the main thread.
 */
package com.talrilia.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.talrilia.imageloader.core.assist.FailReason;
import com.talrilia.imageloader.core.assist.ImageSize;
import com.talrilia.imageloader.core.listener.ImageLoadingListener;
import com.talrilia.imageloader.core.listener.ImageLoadingProgressListener;
import com.talrilia.imkit.RongContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from "http(s)://", "file://" addresses and plain paths in the background, keeps
 * downloaded ones in a disk cache and decoded ones in memory, and shows them in image views or
 * hands them to a listener on the main thread. A view that is given another address before its
 * load ends does not get the older image.
 */
public class ImageLoader {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built loader.
     */
    private static volatile ImageLoader instance;

    /**
     * At most three loads run at once; further ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit is counted in bytes through sizeOf: a 1000×1000 ARGB_8888 bitmap takes 4,000,000
     * bytes, so two fit in 8,388,608 and a third evicts the least recently used.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Weak keys let views be collected; the map is used under its own lock because WeakHashMap is
     * not thread safe and callbacks can come from another handler's thread.
     */
    private final Map<View, String> viewUris = new WeakHashMap<>();
    private final DiskCache diskCache = new DiskCache();

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** The downloaded images, one file an address, in the application's cache folder. */
    public static class DiskCache {
        File getDirectory() {
            Context context = RongContext.getInstance();
            // Falls back to the JVM temp folder while the kit has no context.
            File dir = new File(context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getCacheDir(), "talrilia-images");
            if (!dir.exists()) dir.mkdirs();
            return dir;
        }

        public File get(String imageUri) {
            // The file name is the decimal hashCode of the address, which can be negative, such as
            // "-1234".
            File file = new File(getDirectory(), String.valueOf(imageUri.hashCode()));
            return file.exists() ? file : null;
        }

        File fileFor(String imageUri) {
            // Same name as get but without the existence check; used as the rename target of a
            // finished download.
            return new File(getDirectory(), String.valueOf(imageUri.hashCode()));
        }

        public void clear() {
            // Deletes every file in the folder, leftover .tmp downloads included.
            File[] files = getDirectory().listFiles();
            if (files != null) {
                for (File f : files) f.delete();
            }
        }
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, null, null, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options, null, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, imageView, options, listener, null);
    }

    public void displayImage(final String uri, final ImageView imageView, DisplayImageOptions options,
                             final ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        if (options == null) options = DisplayImageOptions.createSimple();
        synchronized (viewUris) {
            // Recorded before loading starts, so the completion callback can tell whether this
            // view was given a newer address since.
            viewUris.put(imageView, uri);
        }
        if (options.resetViewBeforeLoading) {
            imageView.setImageDrawable(null);
        }
        load(uri, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (listener != null) listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) listener.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                String current;
                synchronized (viewUris) {
                    current = viewUris.get(imageView);
                }
                // Example: the view is given A, then B; when A completes, current is B, so A is
                // reported as cancelled and the view keeps B's result.
                if (uri != null && !uri.equals(current)) {
                    if (listener != null) listener.onLoadingCancelled(imageUri, view);
                    return;
                }
                imageView.setImageBitmap(loadedImage);
                if (listener != null) listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (listener != null) listener.onLoadingCancelled(imageUri, view);
            }
        }, progressListener);
    }

    public void loadImage(String uri, ImageSize targetSize, DisplayImageOptions options,
                          ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        load(uri, null, options == null ? DisplayImageOptions.createSimple() : options, listener, progressListener);
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        loadImage(uri, null, null, listener, null);
    }

    private void load(final String uri, final View view, final DisplayImageOptions options,
                      final ImageLoadingListener listener, final ImageLoadingProgressListener progressListener) {
        // Progress and result callbacks of background loads run on this handler; memory-cache hits
        // and early failures do not go through it.
        final Handler handler = options.handler != null ? options.handler : mainHandler;
        // Called synchronously on the caller's thread, before any cache lookup.
        if (listener != null) listener.onLoadingStarted(uri, view);
        // A null or empty address fails at once with UNKNOWN on the caller's thread; no background
        // work is queued.
        if (uri == null || uri.length() == 0) {
            if (listener != null) listener.onLoadingFailed(uri, view, new FailReason(FailReason.FailType.UNKNOWN, null));
            return;
        }
        // Looked up only when memory caching is on; a hit completes synchronously on the caller's
        // thread.
        Bitmap cached = options.cacheInMemory ? memoryCache.get(uri) : null;
        if (cached != null) {
            if (listener != null) listener.onLoadingComplete(uri, view, cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                FailReason reason = null;
                File file = null;
                try {
                    // Returns the local file, the disk-cache file, or a downloaded temporary file;
                    // it throws IOException for missing files, unsupported schemes and network
                    // errors.
                    file = fetch(uri, options, view, progressListener, handler);
                    BitmapFactory.Options decode = new BitmapFactory.Options();
                    decode.inPreferredConfig = options.bitmapConfig;
                    bitmap = BitmapFactory.decodeFile(file.getPath(), decode);
                    // BitmapFactory returns null for data it cannot decode, which is reported as
                    // DECODING_ERROR rather than as an exception.
                    if (bitmap == null) reason = new FailReason(FailReason.FailType.DECODING_ERROR, null);
                } catch (IOException e) {
                    reason = new FailReason(FailReason.FailType.IO_ERROR, e);
                } catch (OutOfMemoryError e) {
                    reason = new FailReason(FailReason.FailType.OUT_OF_MEMORY, e);
                } finally {
                    // Runs after decoding so the file still exists while it is read; only a
                    // temporary download left in the cache folder is deleted, while local files
                    // and renamed cache files stay.
                    if (file != null && file.getName().endsWith(".tmp") && diskCache.getDirectory().equals(file.getParentFile())) file.delete();
                }
                final Bitmap result = bitmap;
                final FailReason failReason = reason;
                // Cached on the worker thread before the result is posted, so a request made
                // meanwhile can already hit memory.
                if (result != null && options.cacheInMemory) memoryCache.put(uri, result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a listener the decoded bitmap is only cached, never shown.
                        if (listener == null) return;
                        if (result != null) listener.onLoadingComplete(uri, view, result);
                        else listener.onLoadingFailed(uri, view, failReason);
                    }
                });
            }
        });
    }

    private File fetch(final String uri, DisplayImageOptions options, final View view,
                       final ImageLoadingProgressListener progressListener, Handler handler) throws IOException {
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = scheme == null ? uri : parsed.getPath();
            File file = new File(path);
            if (!file.exists()) throw new IOException("No file " + path);
            return file;
        }
        // Any other scheme, such as content, ends as an IO_ERROR failure in load.
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IOException("Unsupported address " + uri);
        }
        // The disk cache is read even when cacheOnDisk is off; that flag only decides whether a
        // new download is stored.
        File cached = diskCache.get(uri);
        if (cached != null) return cached;
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        // Created in the cache folder so that the later rename stays within one folder.
        File target = File.createTempFile("img", ".tmp", diskCache.getDirectory());
        // getContentLength returns -1 when the server sends no length; progress is then not
        // reported.
        final int total = connection.getContentLength();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            int current = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                // One update is posted per read; with full 8192-byte reads and total 20000, the
                // updates are 8192, 16384 and 20000.
                if (progressListener != null && total > 0) {
                    final int now = current;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onProgressUpdate(uri, view, now, total);
                        }
                    });
                }
            }
        } catch (IOException e) {
            // The partial file is removed before the error is rethrown, so no truncated image is
            // left behind.
            target.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        if (options.cacheOnDisk) {
            File cacheFile = diskCache.fileFor(uri);
            // When caching is off or the rename fails, the temporary file is returned and load
            // deletes it after decoding.
            if (target.renameTo(cacheFile)) return cacheFile;
        }
        return target;
    }
}
