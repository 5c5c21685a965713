// Stand-in for the map and location SDK (com.amap.api), a map renderer, a location device and an online search
// service that cannot be had here. Plain stand-in: the map draws nothing but keeps its camera and markers; a
// location request and a search are answered on the main thread with an error.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    /** The region around the camera; without a renderer its size is a fixed share of a degree by zoom. */
    public VisibleRegion getVisibleRegion() {
        LatLng c = map.getCameraPosition() == null ? new LatLng(0, 0) : map.getCameraPosition().target;
        double span = 180 / Math.pow(2, map.getCameraPosition() == null ? 3 : map.getCameraPosition().zoom);
        return new VisibleRegion(new LatLngBounds(new LatLng(c.latitude - span, c.longitude - span), new LatLng(c.latitude + span, c.longitude + span)));
    }
}
