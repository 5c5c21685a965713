/*
 * Extends User with a display name, a pinyin sort key and a portrait Uri, and orders users by that
 * pinyin. Only the two cid/uid constructors reject empty ids. Parceling writes the User fields
 * first through super, then name, portrait and pinyin, and readFromParcel, which the Parcel
 * constructor calls, reads them back in that order. fromUserDetail builds an instance from a
 * UserDetail.
 */
package com.zalmevel.teams.domain;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.imlib.module.UserDetail;

public class UserInfo extends User implements Comparable<UserInfo> {

    //拼音，
    private String pinyin;
    private String name;
    private Uri portraitUri;

    public UserInfo(String cid, String uid, String name, Uri portraitUri) {
        super(cid, uid);

        // The check runs after super(cid, uid) because Java requires the super call first; an
        // empty string is rejected just like null, both with NullPointerException.
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(uid)) {
            throw new NullPointerException("cid or uid cannot be null");
        }

        this.name = name;
        this.portraitUri = portraitUri;
    }

    public UserInfo(String cid, String uid, String name, String pinyin, Uri portraitUri) {
        super(cid, uid);

        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(uid)) {
            throw new NullPointerException("cid or uid cannot be null");
        }

        this.name = name;
        this.pinyin = pinyin;
        this.portraitUri = portraitUri;
    }

    public UserInfo(User user, String name, Uri portraitUri) {
        this.cid = user.getCid();
        this.uid = user.getUid();
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.name);
        dest.writeParcelable(this.portraitUri, flags);
        dest.writeString(this.pinyin);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.name = in.readString();
        this.portraitUri = in.readParcelable(Uri.class.getClassLoader());
        this.pinyin = in.readString();
    }

    protected UserInfo(Parcel in) {
        readFromParcel(in);
    }

    public static UserInfo fromUserDetail(UserDetail mb) {
        User info = mb.getUser();
        // A null or empty head picture gives a null portrait; otherwise the key goes through the
        // client's file URL generator to get its large-image URL.
        UserInfo data = new UserInfo(info.getCid(), info.getUid(), mb.getName(), mb.getPinyin(),
                TextUtils.isEmpty(mb.getHead_pic()) ? null
                        : Uri.parse(TalriLiaClient.getFileUrlGenerator().getImageLargeUrl(mb.getHead_pic())));
        return data;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int compareTo(UserInfo another) {
        // Sorts by pinyin ascending, with null or empty pinyin last: "li" against "" returns -1,
        // so "li" comes first, and two empty values tie at 0.
        if (!TextUtils.isEmpty(pinyin)
                && !TextUtils.isEmpty(another.pinyin)) {
            return pinyin.compareTo(another.pinyin);
        } else if (TextUtils.isEmpty(pinyin)
                && TextUtils.isEmpty(another.pinyin)) {
            return 0;
        } else if (TextUtils.isEmpty(pinyin)
                && !TextUtils.isEmpty(another.pinyin)) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
