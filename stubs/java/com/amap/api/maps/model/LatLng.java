// Stand-in for the map and location SDK (com.amap.api), a map renderer, a location device and an online search
// service that cannot be had here. Plain stand-in: the map draws nothing but keeps its camera and markers; a
// location request and a search are answered on the main thread with an error.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
