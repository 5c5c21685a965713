/*
 * Holds HTTP headers for image loading; the Builder fills them and the package-private getHeaders
 * reads them.
 */
package com.zalmevel.teams.imkit;

import okhttp3.Headers;

public class ImageLoadConfig {

    private final Headers headers;

    public static ImageLoadConfig.Builder newBuilder() {
        return new ImageLoadConfig.Builder();
    }

    private ImageLoadConfig(Builder builder) {
        // The okhttp Headers are built once here, so later addHeader calls on the same Builder
        // leave this config unchanged.
        headers = builder.headers.build();
    }

    Headers getHeaders() {
        return headers;
    }

    public static class Builder {

        private Headers.Builder headers;

        public Builder() {
            headers = new Headers.Builder();
        }

        public ImageLoadConfig.Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public ImageLoadConfig build() {
            return new ImageLoadConfig(this);
        }
    }

}
