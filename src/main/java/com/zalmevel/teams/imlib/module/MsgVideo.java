/*
 * Describes a video message with string fields and copies them through an Android Parcel. The
 * five-argument constructor sets nm, ext, src, s and dur, leaving t at "1", id and md5 empty, and
 * ver null. writeToParcel and readFromParcel handle the same nine fields in the same order, and
 * CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频消息
 */
public class MsgVideo implements Parcelable {

    private String t = "1";
    private String id = "";
    private String nm = "";
    private String md5 = "";
    private String ext = "";
    private String src = "";
    private String s = "";
    private String dur = "";
    /**
     * Has no initial value, unlike the other fields, so it stays null until setVer or
     * readFromParcel sets it.
     */
    private String ver;

    /**
     * 
     * @param nm
     *            视频名称
     * @param ext
     *            视频格式
     * @param src
     *            视频文件存放路径
     * @param s
     *            视频文件大小
     * @param dur
     *            视频时长
     */
    public MsgVideo(String nm, String ext, String src, String s,
            String dur) {
        this.nm = nm;
        this.ext = ext;
        this.src = src;
        this.s = s;
        this.dur = dur;
    }

    public MsgVideo() {
    }
    
    /**
     * Values read replace the field defaults, so t after unparcelling is whatever was written, not
     * necessarily "1".
     */
    protected MsgVideo(Parcel pra){
        readFromParcel(pra);
    }

    /**
     * The order here (t, ver, id, nm, md5, ext, src, s, dur) differs from the declaration order
     * but must match writeToParcel. Every field is a string, so swapping two reads would silently
     * exchange their values with no error.
     */
    public void readFromParcel(Parcel pra){
        t = pra.readString();
        ver = pra.readString();
        id = pra.readString();
        nm = pra.readString();
        md5 = pra.readString();
        ext = pra.readString();
        src = pra.readString();
        s = pra.readString();
        dur = pra.readString();
    }
    
    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getDur() {
        return dur;
    }

    public void setDur(String dur) {
        this.dur = dur;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(t);
        dest.writeString(ver);
        dest.writeString(id);
        dest.writeString(nm);
        dest.writeString(md5);
        dest.writeString(ext);
        dest.writeString(src);
        dest.writeString(s);
        dest.writeString(dur);
    }

    public static final Creator<MsgVideo> CREATOR = new Creator<MsgVideo>() {
        @Override
        public MsgVideo createFromParcel(Parcel source) {
            return new MsgVideo(source);
        }

        @Override
        public MsgVideo[] newArray(int size) {
            return new MsgVideo[size];
        }
    };
}
