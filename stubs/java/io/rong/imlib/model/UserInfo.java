// Stand-in for the IM client library's UserInfo (io.rong.imlib.model): a user's id, name and portrait.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable, java.io.Serializable {
    private String userId;
    private String name;
    private transient Uri portraitUri;
    /** What the program shows for the user without a portrait: the name letters and their colour. */
    public String default_show_name;
    public String default_show_color;
    /** The user's work state, its emoji and its text. */
    public String work_cond_icon;
    public String work_cond_txt;
    /** How the user's unread messages are counted and cleared. */
    public String count_type;
    public String count_clear_type;
    /** The main account of a user with several. */
    public String main_base_user_id;
    public String main_base_user_name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Uri getPortraitUri() { return portraitUri; }
    public void setPortraitUri(Uri portraitUri) { this.portraitUri = portraitUri; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(portraitUri == null ? null : portraitUri.toString());
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            String id = in.readString();
            String name = in.readString();
            String uri = in.readString();
            return new UserInfo(id, name, uri == null ? null : Uri.parse(uri));
        }

        @Override
        public UserInfo[] newArray(int size) { return new UserInfo[size]; }
    };
}
