package com.zalmevel.teams.utils;

import java.util.Locale;

public class ApiUtils {

    /**
     * The static map picture centred on a point, with a marker on it.
     */
    public static String getLatLngUrl(double latitude, double longitude) {
        String location = String.format(Locale.US, "%.6f,%.6f", longitude, latitude);
        return "https://restapi.amap.com/v3/staticmap?zoom=15&size=400*200&location=" + location
                + "&markers=mid,,A:" + location;
    }
}
