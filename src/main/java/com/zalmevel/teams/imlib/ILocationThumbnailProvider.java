/*
 * Supplies a preview image Uri for a latitude and longitude in a named coordinate system.
 */
package com.zalmevel.teams.imlib;

import android.net.Uri;

public interface ILocationThumbnailProvider {
    Uri getLocationPreview(double lat, double lon, String coordType);
}
