/*
 * Carries a text message body with its extra data (an Aus list, an i18n string, a string map and a
 * Skv map) through an Android Parcel. writeToParcel emits the three scalar strings, the typed list
 * and i18n, then each map as a count followed by its entries. readFromParcel consumes exactly that
 * sequence and rebuilds both maps as fresh HashMaps. The maps start non-null, while v, aus and
 * i18n start null unless set.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsgTxt implements Parcelable {
    private String v;
    // 是否有更多
    private String next = "0";
    private String ft = "china";

    /**
     * Travels through writeTypedList, so a null list comes back null and an empty list comes back
     * empty.
     */
    private ArrayList<Aus> aus;
    private String i18n;

    private Map<String, String> kvs = new HashMap<String, String>();

    private Map<String, Skv> skv = new HashMap<String, Skv>();

    public MsgTxt(String v) {
        this.v = v;
    }
    
    protected MsgTxt(Parcel pra){
        readFromParcel(pra);
    }

    public String getI18n() {
        return i18n;
    }

    public void setI18n(String i18n) {
        this.i18n = i18n;

    }

    /**
     * Returns the stored map itself, not a copy, so changes made by a caller alter this message
     * directly.
     */
    public Map<String, String> getKvs() {
        return kvs;
    }

    public void setKvs(Map<String, String> kvs) {
        this.kvs = kvs;
    }

    public Map<String, Skv> getSkv() {
        return skv;
    }

    public void setSkv(Map<String, Skv> skv) {
        this.skv = skv;
    }

    public ArrayList<Aus> getAus() {
        return aus;
    }

    public void setAus(ArrayList<Aus> aus) {
        this.aus = aus;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }
    
    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public MsgTxt() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(v);
        dest.writeString(next);
        dest.writeString(ft);
        dest.writeTypedList(aus);
        dest.writeString(i18n);
        // A null map is written as a count of 0, so after reading it becomes an empty HashMap
        // rather than null. Example: {"a":"1"} is written as 1, "a", "1" and read back into a
        // one-entry map.
        if (kvs != null) {
            dest.writeInt(kvs.size());
            for (Map.Entry<String, String> entry : kvs.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }else {
            dest.writeInt(0);
        }
        if (skv != null) {
            dest.writeInt(skv.size());
            for (Map.Entry<String, Skv> entry : skv.entrySet()) {
                dest.writeString(entry.getKey());
                // writeParcelable records the value's class name before its data so readParcelable
                // can find the matching CREATOR; a null value is written as null and read back as
                // null.
                dest.writeParcelable(entry.getValue(), flags);
            }
        }else {
            dest.writeInt(0);
        }
    }
    
    public void readFromParcel(Parcel pra){
        v = pra.readString();
        next = pra.readString();
        ft = pra.readString();
        aus = pra.createTypedArrayList(Aus.CREATOR);
        i18n = pra.readString();
        
        int size = pra.readInt();
        // Presizes the new map with the written count; the written map's iteration order does not
        // matter because entries land in a new HashMap.
        kvs = new HashMap<String, String>(size);
        for (int i = 0; i < size; i++) {
            String key = pra.readString();
            String value = pra.readString();
            kvs.put(key, value);
        }
        
        size = pra.readInt();
        skv = new HashMap<String, Skv>(size);
        for (int i = 0; i < size; i++) {
            String key = pra.readString();
            // Skv's class loader lets the parcel resolve the class name that writeParcelable
            // recorded.
            Skv value = pra.readParcelable(Skv.class.getClassLoader());
            skv.put(key, value);
        }
    }

    public static final Creator<MsgTxt> CREATOR = new Creator<MsgTxt>() {
        @Override
        public MsgTxt createFromParcel(Parcel source) {
            return new MsgTxt(source);
        }

        @Override
        public MsgTxt[] newArray(int size) {
            return new MsgTxt[size];
        }
    };
}
