// Stand-in for Fresco (com.facebook.drawee): the served 2.6.0 image pipeline needs native libraries
// that do not load on the JVM. Builds a hierarchy.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchyBuilder {
    private Drawable placeholder;

    public GenericDraweeHierarchyBuilder(Resources resources) {
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(placeholder);
    }
}
