/*
 * Callbacks before and after a link preview, the latter given the SourceContent and a null flag.
 */
package com.zalmevel.teams.imkit.preview;

public interface LinkPreviewCallback {
    public void onPre();

    public void onPos(final SourceContent sourceContent, final boolean isNull);
}
