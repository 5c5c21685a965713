/*
 * Callback base with empty warning and message hooks, so a subclass overrides only the hooks it
 * needs.
 */
package com.nj.wellsign.sdk.quill;

public class StatusListener {
    public void onWarning(String warning){

    }

    public void onMessage(String message){

    }
}
