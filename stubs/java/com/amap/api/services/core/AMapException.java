// Stand-in for the map and location SDK (com.amap.api), a map renderer, a location device and an online search
// service that cannot be had here. Plain stand-in: the map draws nothing but keeps its camera and markers; a
// location request and a search are answered on the main thread with an error.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The search service could not be reached. */
    public static final int CODE_AMAP_CLIENT_IO_EXCEPTION = 1802;

    private final int errorCode;

    public AMapException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
