/*
 * Carries an i18n string and a map of string keys to string values. Both are parcelled as the
 * string, then a count, then alternating key and value strings.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class GroupOpContent implements Parcelable {
    public GroupOpContent() {
    }

    private String i18n;
    /**
     * The map starts empty, so a fresh object parcels a count of zero; setKeys can replace it.
     */
    private Map<String, String> keys = new HashMap<String, String>();

    protected GroupOpContent(Parcel in) {
        readFromParcel(in);
    }

    public String getI18n() {
        return i18n;
    }

    public void setI18n(String i18n) {
        this.i18n = i18n;
    }

    public Map<String, String> getKeys() {
        return keys;
    }

    public void setKeys(Map<String, String> keys) {
        this.keys = keys;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.i18n);
        // The count goes first so the reader knows how many pairs follow. For example, {a=1, b=2}
        // writes i18n, 2, a, 1, b, 2, with the pairs in whatever order the HashMap iterates.
        dest.writeInt(this.keys.size());
        for (Map.Entry<String, String> entry : this.keys.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public void readFromParcel(Parcel in) {
        this.i18n = in.readString();
        int size = in.readInt();
        // A new map replaces the old one instead of adding to it, so calling readFromParcel on an
        // existing object drops any previous entries.
        this.keys = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            this.keys.put(key, value);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupOpContent> CREATOR = new Creator<GroupOpContent>() {
        @Override
        public GroupOpContent createFromParcel(Parcel source) {
            return new GroupOpContent(source);
        }

        @Override
        public GroupOpContent[] newArray(int size) {
            return new GroupOpContent[size];
        }
    };
}
