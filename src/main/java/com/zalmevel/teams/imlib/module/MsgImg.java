/*
 * Holds four string values for an image in a message and carries them across Android parcels,
 * writing and reading them in one fixed order: src, s, w, h.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image sent in a message: its file id, size and dimensions (as text).
 */
public class MsgImg implements Parcelable {

    private String src;
    private String s;
    private String w;
    private String h;

    public MsgImg() {
    }

    /**
     * Stores the arguments as given, without checks. Any of them may be null, and null survives a
     * parcel round trip because writeString and readString keep it.
     */
    public MsgImg(String src, String s, String w, String h) {
        this.src = src;
        this.s = s;
        this.w = w;
        this.h = h;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing either order on
     * its own shifts every later value into the wrong field.
     */
    protected MsgImg(Parcel in) {
        this.src = in.readString();
        this.s = in.readString();
        this.w = in.readString();
        this.h = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.src);
        dest.writeString(this.s);
        dest.writeString(this.w);
        dest.writeString(this.h);
    }

    /**
     * The Android parcel machinery finds this field by name to rebuild instances; newArray backs
     * typed array reads.
     */
    public static final Creator<MsgImg> CREATOR = new Creator<MsgImg>() {
        @Override
        public MsgImg createFromParcel(Parcel source) {
            return new MsgImg(source);
        }

        @Override
        public MsgImg[] newArray(int size) {
            return new MsgImg[size];
        }
    };
}
