/*
 * Handles taps inside message content, on a URL or an @-mention target, each with a Context.
 */
package com.zalmevel.teams.imkit.listener;

import android.content.Context;

import com.zalmevel.teams.domain.AtTarget;

public interface MessageContentListener {
    void onUrlClick(Context context, String url);

    void onAtTargetClick(Context context, AtTarget info);
}
