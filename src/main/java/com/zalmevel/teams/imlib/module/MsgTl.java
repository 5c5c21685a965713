/*
 * Carries five string values of a card-style message, t, s, l, src and m, and serializes them to
 * an Android parcel in that order. Only the no-argument constructor is public, so callers fill an
 * instance through setters.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text-with-image (card) message: title, subtitle, link, image and layout flag.
 */
public class MsgTl implements Parcelable {

    private String t;
    private String s;
    private String l;
    private String src;
    private String m;

    public MsgTl() {
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    /**
     * Reads t, s, l, src, m in the same order writeToParcel writes them. That order is the only
     * thing tying each string to its field.
     */
    protected MsgTl(Parcel in) {
        this.t = in.readString();
        this.s = in.readString();
        this.l = in.readString();
        this.src = in.readString();
        this.m = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.t);
        dest.writeString(this.s);
        dest.writeString(this.l);
        dest.writeString(this.src);
        dest.writeString(this.m);
    }

    /**
     * The parcel framework reads this static field by name. Both methods hand straight off to the
     * constructor or to a plain array.
     */
    public static final Creator<MsgTl> CREATOR = new Creator<MsgTl>() {
        @Override
        public MsgTl createFromParcel(Parcel source) {
            return new MsgTl(source);
        }

        @Override
        public MsgTl[] newArray(int size) {
            return new MsgTl[size];
        }
    };
}
