package com.zalmevel.teams.utils;

import com.zalmevel.teams.domain.LatLng;

public class CommonUtils {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Compares two longs: negative, zero or positive as x is less than, equal to or greater than y.
     */
    public static int compare(long x, long y) {
        return x < y ? -1 : (x == y ? 0 : 1);
    }

    /**
     * Converts a BD-09 point to the GCJ-02 coordinate system.
     */
    public static LatLng bdDecrypt(double bdLat, double bdLon) {
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
