package com.zalmevel.platform.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Asks the location service for the phone's position (with its address); the result goes to the
 * listener. Made, it starts at once: one fix when once is set, else a fix every two seconds
 * until destroyLocation.
 */
public class LocationUtil {

    private AMapLocationClient client;

    public LocationUtil(Context context, AMapLocationListener listener, boolean once) {
        try {
            client = new AMapLocationClient(context.getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            option.setOnceLocation(once);
            if (!once) {
                option.setInterval(2000);
            }
            client.setLocationOption(option);
            client.setLocationListener(listener);
            client.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                AMapLocation failure = new AMapLocation("");
                failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
                failure.setErrorInfo(String.valueOf(e.getMessage()));
                listener.onLocationChanged(failure);
            }
        }
    }

    /** Stops asking and lets the location service go. */
    public void destroyLocation() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            client = null;
        }
    }
}
