// Stand-in for the map and location SDK (com.amap.api), a map renderer, a location device and an online search
// service that cannot be had here. Plain stand-in: the map draws nothing but keeps its camera and markers; a
// location request and a search are answered on the main thread with an error.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() { return point; }
    public float getRadius() { return radius; }
    public String getLatLonType() { return latLonType; }
}
