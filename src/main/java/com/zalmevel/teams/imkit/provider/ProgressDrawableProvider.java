/*
 * Produces a Drawable for progress display each time it is called.
 */
package com.zalmevel.teams.imkit.provider;

import android.graphics.drawable.Drawable;

public interface ProgressDrawableProvider {
    public Drawable newProgressDrawable();

}
