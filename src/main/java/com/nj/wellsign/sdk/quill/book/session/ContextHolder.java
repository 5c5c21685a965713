package com.nj.wellsign.sdk.quill.book.session;

import android.content.Context;

/**
 * Holds the context a book session works in (its screen).
 */
public class ContextHolder {
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
