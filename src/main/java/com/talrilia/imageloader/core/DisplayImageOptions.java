/*
 * Options are fixed once built: the Builder collects values and build copies them into a new
 * immutable object. createSimple gives the Builder defaults, which are memory and disk caching on,
 * no view reset and ARGB_8888.
 */
package com.talrilia.imageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * How an image is shown: whether the view is cleared first, whether it is kept in memory and on
 * disk, the bitmap format, and the handler on which results are delivered.
 */
public class DisplayImageOptions {
    /**
     * Package-private so that ImageLoader reads the values directly, without getters.
     */
    final boolean resetViewBeforeLoading;
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final Bitmap.Config bitmapConfig;
    final Handler handler;

    private DisplayImageOptions(Builder builder) {
        resetViewBeforeLoading = builder.resetViewBeforeLoading;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        bitmapConfig = builder.bitmapConfig;
        handler = builder.handler;
    }

    public static DisplayImageOptions createSimple() {
        return new Builder().build();
    }

    public static class Builder {
        private boolean resetViewBeforeLoading;
        private boolean cacheInMemory = true;
        private boolean cacheOnDisk = true;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        /**
         * Left null by default; ImageLoader then delivers results through its main-thread handler.
         */
        private Handler handler;

        public Builder resetViewBeforeLoading(boolean reset) {
            resetViewBeforeLoading = reset;
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            cacheOnDisk = cache;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public Builder handler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public DisplayImageOptions build() {
            // Each call copies the builder's current values into a new object, so one builder can
            // be changed and built again without altering earlier results.
            return new DisplayImageOptions(this);
        }
    }
}
