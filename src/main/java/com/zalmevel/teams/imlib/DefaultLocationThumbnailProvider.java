/*
 * Turns a coordinate pair into a location preview Uri, and handles only the bd09ll coordinate
 * type.
 */
package com.zalmevel.teams.imlib;

import android.net.Uri;

import com.zalmevel.teams.domain.LatLng;
import com.zalmevel.teams.utils.ApiUtils;
import com.zalmevel.teams.utils.CommonUtils;

public class DefaultLocationThumbnailProvider implements ILocationThumbnailProvider {
    @Override
    public Uri getLocationPreview(double lat, double lon, String coordType) {
        // equals is called on the literal, so a null coordType cannot throw. Any other type yields
        // null.
        if("bd09ll".equals(coordType))
        {
            // Converted with CommonUtils.bdDecrypt before the URL is built.
            LatLng bdPoint = CommonUtils.bdDecrypt(lat, lon);
            return Uri.parse(ApiUtils.getLatLngUrl(bdPoint.latitude, bdPoint.longitude));
        }
        return null;
    }
}
