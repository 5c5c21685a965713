// Stand-in for the rich text library's OnUrlClickListener (com.zzhoujay.richtext.callback): told when a link is tapped.
package com.zzhoujay.richtext.callback;

public interface OnUrlClickListener {
    boolean urlClicked(String url);
}
