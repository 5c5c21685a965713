/*
 * Holds the metadata of an uploaded staging file and moves it between Android components as a
 * Parcelable. The metadata covers name, url, type, size, reference flags, id and thumbnail size.
 * All twelve fields are strings, including size and the 1/other flags. writeToParcel, the Parcel
 * constructor and readFromParcel each handle them in one fixed order.
 */
package com.zalmevel.teams.im.ettalk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 更改暂存文件需要上传的相关字段
 */
public class TempFile implements Parcelable {

    /**
     * Like url, image and hasRef, this field has no getter or setter, so it only travels through
     * the Parcel methods.
     */
    private String uploadTime;
    //	文件名称
    private String name;
    //	下载文件的url路径
    private String url;
    //	文件类型
    private String type;
    //	文件大小(单位:字节B)
    private String size;
    //	文档类型(有值:文档修改引用的文档, 无值:评论区和讨论区的附件)
    private String docType;
    //	是否为图片(1:是; 其它:不是)
    private String image;
    //	文件是否被引用(1:是; 其它:不是)
    private String hasRef;
    //	扩展名
    private String extName;
    //	文件的ID
    private String id;
    //	小图片的高度
    private String smallImgHeight = "50";
    //	小图片的宽度
    private String smallImgWidth = "50";

    /**
     * Leaves every field null except smallImgHeight and smallImgWidth, which start at "50". Fields
     * are only filled through Parcel reads or the two thumbnail setters.
     */
    public TempFile() {

    }

    /**
     * CREATOR uses this constructor, and its read order must match writeToParcel field for field.
     * A null thumbnail size written by the sender comes back as null, not as the "50" default.
     */
    protected TempFile(Parcel in) {
        this.uploadTime = in.readString();
        this.name = in.readString();
        this.url = in.readString();
        this.type = in.readString();
        this.size = in.readString();
        this.docType = in.readString();
        this.image = in.readString();
        this.hasRef = in.readString();
        this.extName = in.readString();
        this.id = in.readString();
        this.smallImgHeight = in.readString();
        this.smallImgWidth = in.readString();
    }

    /**
     * Refills an existing instance in place from a Parcel, using the same order as the
     * constructor. It must be kept in step with writeToParcel as well.
     */
    public void readFromParcel(Parcel in) {
        this.uploadTime = in.readString();
        this.name = in.readString();
        this.url = in.readString();
        this.type = in.readString();
        this.size = in.readString();
        this.docType = in.readString();
        this.image = in.readString();
        this.hasRef = in.readString();
        this.extName = in.readString();
        this.id = in.readString();
        this.smallImgHeight = in.readString();
        this.smallImgWidth = in.readString();
    }

    public String getSmallImgHeight() {
        return smallImgHeight;
    }

    public void setSmallImgHeight(String smallImgHeight) {
        this.smallImgHeight = smallImgHeight;
    }

    public String getSmallImgWidth() {
        return smallImgWidth;
    }

    public void setSmallImgWidth(String smallImgWidth) {
        this.smallImgWidth = smallImgWidth;
    }

    public String getType() {
        return type;
    }

    public String getDocType() {
        return docType;
    }

    public String getExtName() {
        return extName;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getId() {
        return id;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve strings go out in the order both readers expect. Changing the order or count here
        // without changing both readers garbles every later field.
        dest.writeString(this.uploadTime);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.type);
        dest.writeString(this.size);
        dest.writeString(this.docType);
        dest.writeString(this.image);
        dest.writeString(this.hasRef);
        dest.writeString(this.extName);
        dest.writeString(this.id);
        dest.writeString(this.smallImgHeight);
        dest.writeString(this.smallImgWidth);
    }

    public static final Creator<TempFile> CREATOR = new Creator<TempFile>() {
        @Override
        public TempFile createFromParcel(Parcel source) {
            return new TempFile(source);
        }

        @Override
        public TempFile[] newArray(int size) {
            return new TempFile[size];
        }
    };
}
