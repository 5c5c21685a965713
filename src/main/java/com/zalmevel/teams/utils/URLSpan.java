/*
 * Clickable text span that holds the context and URL passed to its constructor; its onClick
 * override has an empty body.
 */
package com.zalmevel.teams.utils;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

public class URLSpan extends ClickableSpan{

    private String mUrl;
    private Context mContext;
    public URLSpan(Context mContext, String url) {
        super();
        this.mContext = mContext;
        this.mUrl = url;
    }
    
    @Override
    public void onClick(View widget) {
    }

}
