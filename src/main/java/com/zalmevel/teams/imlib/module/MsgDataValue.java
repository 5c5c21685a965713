/*
 * Holds eight optional message parts, one field per kind, and moves them through an Android
 * Parcel. Each field is written with writeParcelable and read with readParcelable in the same
 * fixed order, so unset parts stay null after the trip. CREATOR rebuilds the whole value through
 * the Parcel constructor.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part of a message body: text, image, file, voice, video, location, card or entity.
 */
public class MsgDataValue implements Parcelable {

    private MsgTxt txt;
    private MsgImg img;
    private MsgFile file;
    private MsgMedia media;
    private MsgVideo video;
    private MsgLocation location;
    private MsgTl tl;
    private MsgEntity entity;

    public MsgDataValue() {
    }

    public MsgTxt getTxt() {
        return txt;
    }

    public void setTxt(MsgTxt txt) {
        this.txt = txt;
    }

    public MsgImg getImg() {
        return img;
    }

    public void setImg(MsgImg img) {
        this.img = img;
    }

    public MsgFile getFile() {
        return file;
    }

    public void setFile(MsgFile file) {
        this.file = file;
    }

    public MsgMedia getMedia() {
        return media;
    }

    public void setMedia(MsgMedia media) {
        this.media = media;
    }

    public MsgVideo getVideo() {
        return video;
    }

    public void setVideo(MsgVideo video) {
        this.video = video;
    }

    public MsgLocation getLocation() {
        return location;
    }

    public void setLocation(MsgLocation location) {
        this.location = location;
    }

    public MsgTl getTl() {
        return tl;
    }

    public void setTl(MsgTl tl) {
        this.tl = tl;
    }

    public MsgEntity getEntity() {
        return entity;
    }

    public void setEntity(MsgEntity entity) {
        this.entity = entity;
    }

    /**
     * Reads the eight fields in the order writeToParcel writes them, and each readParcelable gets
     * the field's own class loader so the named class can be found. Nothing here requires exactly
     * one part to be set: any mix of null and non-null fields is read back as written.
     */
    protected MsgDataValue(Parcel in) {
        this.txt = in.readParcelable(MsgTxt.class.getClassLoader());
        this.img = in.readParcelable(MsgImg.class.getClassLoader());
        this.file = in.readParcelable(MsgFile.class.getClassLoader());
        this.media = in.readParcelable(MsgMedia.class.getClassLoader());
        this.video = in.readParcelable(MsgVideo.class.getClassLoader());
        this.location = in.readParcelable(MsgLocation.class.getClassLoader());
        this.tl = in.readParcelable(MsgTl.class.getClassLoader());
        this.entity = in.readParcelable(MsgEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the object's own fields, and a null field
        // is written as a null marker, so every slot takes space in the Parcel whether it is set
        // or not.
        dest.writeParcelable(this.txt, flags);
        dest.writeParcelable(this.img, flags);
        dest.writeParcelable(this.file, flags);
        dest.writeParcelable(this.media, flags);
        dest.writeParcelable(this.video, flags);
        dest.writeParcelable(this.location, flags);
        dest.writeParcelable(this.tl, flags);
        dest.writeParcelable(this.entity, flags);
    }

    public static final Creator<MsgDataValue> CREATOR = new Creator<MsgDataValue>() {
        @Override
        public MsgDataValue createFromParcel(Parcel source) {
            return new MsgDataValue(source);
        }

        @Override
        public MsgDataValue[] newArray(int size) {
            return new MsgDataValue[size];
        }
    };
}
