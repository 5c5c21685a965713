/*
 * Keeps a media attachment as plain strings and carries it across an Android Parcel. Every field
 * starts as an empty string. The four-argument constructor fills only s, w, h and dur, and setters
 * fill the rest. writeToParcel and readFromParcel walk the same ten fields in the same order, and
 * CREATOR rebuilds an instance through the protected Parcel constructor, which hands off to
 * readFromParcel.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgMedia implements Parcelable{
    private String nm = "";
    private String t = "";
    private String id = "";
    private String md5 = "";
    private String ext = "";
    private String src = "";
    private String s = "";
    private String dur = "";

    private String w = "";//图片宽
    private String h = "";//图片高

    public MsgMedia(String s, String w, String h, String dur) {
        this.s = s;
        this.w = w;
        this.h = h;
        this.dur = dur;
    }

    public MsgMedia() {
    }

    /**
     * Field initializers run first, so each field briefly holds "" before readFromParcel replaces
     * it with the parcelled value, which is null if null was written.
     */
    protected MsgMedia(Parcel pra){
        readFromParcel(pra);
    }
    
    /**
     * Reads must follow writeToParcel's order exactly (nm, t, id, md5, ext, src, s, dur, w, h),
     * because a Parcel stores no field names. A new field must go at the same position in both
     * methods, or every later string shifts into the wrong field. Being public, it can also refill
     * an existing instance in place.
     */
    public void readFromParcel(Parcel pra){
        nm = pra.readString();
        t = pra.readString();
        id = pra.readString();
        md5 = pra.readString();
        ext = pra.readString();
        src = pra.readString();
        s = pra.readString();
        dur = pra.readString();
        w = pra.readString();
        h = pra.readString();
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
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

    public String getDur() {
        return dur;
    }

    public void setDur(String dur) {
        this.dur = dur;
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

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nm);
        dest.writeString(t);
        dest.writeString(id);
        dest.writeString(md5);
        dest.writeString(ext);
        dest.writeString(src);
        dest.writeString(s);
        dest.writeString(dur);
        dest.writeString(w);
        dest.writeString(h);
    }

    /**
     * The framework looks up this static field by name to unparcel the type, so renaming or
     * removing it breaks reading.
     */
    public static final Creator<MsgMedia> CREATOR = new Creator<MsgMedia>() {
        @Override
        public MsgMedia createFromParcel(Parcel source) {
            return new MsgMedia(source);
        }

        @Override
        public MsgMedia[] newArray(int size) {
            return new MsgMedia[size];
        }
    };
}
