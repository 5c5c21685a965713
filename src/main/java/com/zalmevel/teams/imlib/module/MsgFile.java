/*
 * Holds six strings for a file in a message (nm, path, id, src, s and ext) and moves them through
 * an Android Parcel in that order; CREATOR rebuilds instances through the Parcel constructor.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file sent in a message.
 */
public class MsgFile implements Parcelable {

    private String nm;
    private String path;
    private String id;
    private String src;
    private String s;
    private String ext;

    /**
     * Leaves every field null.
     */
    public MsgFile() {
    }

    /**
     * All six parameters are Strings, so passing them in the wrong order still compiles; the order
     * is nm, path, id, src, s, ext, the same as the fields.
     */
    public MsgFile(String nm, String path, String id, String src, String s, String ext) {
        this.nm = nm;
        this.path = path;
        this.id = id;
        this.src = src;
        this.s = s;
        this.ext = ext;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Reads the six strings in the order writeToParcel writes them. Since every field is a string,
     * a mismatch would not fail but would put values in the wrong fields.
     */
    protected MsgFile(Parcel in) {
        this.nm = in.readString();
        this.path = in.readString();
        this.id = in.readString();
        this.src = in.readString();
        this.s = in.readString();
        this.ext = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nm);
        dest.writeString(this.path);
        dest.writeString(this.id);
        dest.writeString(this.src);
        dest.writeString(this.s);
        dest.writeString(this.ext);
    }

    public static final Creator<MsgFile> CREATOR = new Creator<MsgFile>() {
        @Override
        public MsgFile createFromParcel(Parcel source) {
            return new MsgFile(source);
        }

        @Override
        public MsgFile[] newArray(int size) {
            return new MsgFile[size];
        }
    };
}
