/*
 * Holds a shared location: latitude and longitude, a place name, a map image address, and optional
 * base64 text and extra. Every instance field goes into the JSON that MessageJson writes, under
 * its own name. Renaming a field therefore changes its key in stored and sent messages. The parcel
 * creator rebuilds the message from those same bytes.
 */
package com.talrilia.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "RC:LBSMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISCOUNTED)
public class LocationMessage extends JsonMessageContent {
    private double lat;
    private double lng;
    private String poi;
    /**
     * Written as its text and rebuilt with Uri.parse on decode; a null value is left out of the
     * JSON.
     */
    private Uri imgUri;
    private String base64;
    private String extra;

    public LocationMessage() {
    }

    public LocationMessage(byte[] data) {
        // Null or unparsable data leaves every field at its default, such as lat and lng at 0.0,
        // without an error.
        MessageJson.decode(this, data);
    }

    /**
     * base64 and extra stay null here, so encode leaves them out until they are set.
     */
    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage m = new LocationMessage();
        m.lat = lat;
        m.lng = lng;
        m.poi = poi;
        m.imgUri = imgUri;
        return m;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public Uri getImgUri() {
        return imgUri;
    }

    public void setImgUri(Uri imgUri) {
        this.imgUri = imgUri;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public static final Creator<LocationMessage> CREATOR = new Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel in) {
            return new LocationMessage(in.createByteArray());
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };
}
