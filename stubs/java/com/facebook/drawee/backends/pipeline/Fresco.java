// Stand-in for Fresco (com.facebook.drawee): the served 2.6.0 image pipeline needs native libraries
// that do not load on the JVM. Only the controller builder that this program calls.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public class Fresco {

    public static ControllerBuilder newDraweeControllerBuilder() {
        return new ControllerBuilder();
    }

    public static class ControllerBuilder {
        private Uri uri;

        public ControllerBuilder setUri(String uriString) {
            this.uri = uriString == null ? null : Uri.parse(uriString);
            return this;
        }

        public ControllerBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public DraweeController build() {
            final Uri target = uri;
            return new DraweeController() {
                @Override
                public Uri getUri() {
                    return target;
                }
            };
        }
    }
}
