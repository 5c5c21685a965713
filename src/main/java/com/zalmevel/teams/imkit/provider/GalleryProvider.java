package com.zalmevel.teams.imkit.provider;

import java.util.List;

/**
 * Implemented by a conversation's host to let the user pick pictures and videos from the
 * gallery; callback gets the paths of the chosen files.
 */
public interface GalleryProvider {
    void getGallery(Provider<List<String>> callback);
}
