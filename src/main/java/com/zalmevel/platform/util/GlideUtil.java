/*
 * A single shared loader that puts pictures into image views with Glide. Each public load first
 * asks canLoad whether the request may start, then builds options from the placeholder. Depending
 * on the call, it adds a circle crop, cache skipping or a result listener before handing the
 * request to the view. Apart from the lazily made instance, it keeps no state, so the calls may
 * come in any order.
 */
package com.zalmevel.platform.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Loads pictures into image views with Glide: as they are, round (head portraits) or with round
 * corners. A placeholder of -1 means none.
 */
public class GlideUtil {

    private static GlideUtil instance;

    /**
     * Made lazily under the class lock, so two threads calling this first still share one object.
     */
    public static synchronized GlideUtil getInstance() {
        if (instance == null) {
            instance = new GlideUtil();
        }
        return instance;
    }

    private GlideUtil() {
    }

    /**
     * Glide will not start a load for an Activity that is finishing or destroyed, so such calls,
     * and a null context or view, are dropped quietly. Application and service contexts always
     * pass.
     */
    private static boolean canLoad(Context context, ImageView imageView) {
        if (context == null || imageView == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    private static RequestOptions options(int placeholder) {
        RequestOptions options = new RequestOptions();
        // One drawable serves while loading and stays if the load fails, e.g. a default head
        // picture remains when the url cannot be reached.
        if (placeholder != -1) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        return options;
    }

    public void load(Context context, ImageView imageView, String url, int placeholder) {
        load(context, imageView, url, placeholder, false);
    }

    /**
     * @param skipCache true for pictures that the server may change under the same address
     *                  (logos, menu icons): they are fetched again each time.
     */
    public void load(Context context, ImageView imageView, String url, int placeholder, boolean skipCache) {
        if (!canLoad(context, imageView)) {
            return;
        }
        RequestOptions options = options(placeholder);
        if (skipCache) {
            // Skipping both the memory and the disk cache forces a fresh fetch of the url on every
            // call.
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /** Loads url, telling listener how it went. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void load(Context context, ImageView imageView, String url, int placeholder, RequestListener listener) {
        if (!canLoad(context, imageView)) {
            return;
        }
        // The listener is a raw type, which is why unchecked and raw warnings are suppressed
        // above.
        RequestBuilder<Drawable> builder = Glide.with(context).load(url).apply(options(placeholder));
        if (listener != null) {
            builder = builder.listener(listener);
        }
        builder.into(imageView);
    }

    public void loadCicle(Context context, ImageView imageView, String url, int placeholder) {
        loadCicle(context, imageView, url, placeholder, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadCicle(Context context, ImageView imageView, String url, int placeholder, RequestListener listener) {
        if (!canLoad(context, imageView)) {
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(url).apply(options(placeholder).circleCrop());
        if (listener != null) {
            builder = builder.listener(listener);
        }
        builder.into(imageView);
    }

    public void loadFileRound(Context context, ImageView imageView, File file, int placeholder) {
        if (!canLoad(context, imageView)) {
            return;
        }
        // Caches are skipped so that a file rewritten at the same path shows its new content
        // instead of a cached copy.
        Glide.with(context).load(file).apply(options(placeholder).circleCrop()
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);
    }

    /**
     * Makes a GIF play the given number of times instead of looping forever.
     */
    public static void setGifLoadTimes(Drawable resource, int times) {
        // Other drawables are left alone; a GIF given 1 plays once and then stops.
        if (resource instanceof GifDrawable) {
            ((GifDrawable) resource).setLoopCount(times);
        }
    }
}
