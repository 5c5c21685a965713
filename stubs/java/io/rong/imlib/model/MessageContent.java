// Stand-in for the IM client library's MessageContent (io.rong.imlib.model): the base of every message type,
// which encodes itself to JSON bytes and is decoded from them by the constructor of its type.
package io.rong.imlib.model;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;
    private boolean destruct;
    private transient String uuid;
    private transient boolean atStyle;

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    /** The id the sender gave the message. */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** Whether the message mentions (@) the current user. */
    public boolean isAtStyle() {
        return atStyle;
    }

    public void setAtStyle(boolean atStyle) {
        this.atStyle = atStyle;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo info) {
        this.mentionedInfo = info;
    }

    /** The sender's user info as the JSON object that the encoders put under "user". */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            if (userInfo.getName() != null) json.put("name", userInfo.getName());
            if (userInfo.getPortraitUri() != null) json.put("portrait", userInfo.getPortraitUri().toString());
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /** Reads the "user" object written by getJSONUserInfo. */
    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null) return null;
        String id = json.optString("id", null);
        if (id == null) return null;
        String portrait = json.optString("portrait", null);
        return new UserInfo(id, json.optString("name", null), portrait == null ? null : android.net.Uri.parse(portrait));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
