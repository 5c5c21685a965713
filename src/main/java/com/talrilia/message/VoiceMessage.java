package com.talrilia.message;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import com.talrilia.imkit.RongContext;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;

/**
 * A message of type "RC:VcMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends JsonMessageContent {
    private Uri uri;
    private int duration;
    private String base64;
    private String extra;

    public VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        MessageJson.decode(this, data);
        Uri inline = audioFile(data);
        if (inline != null) {
            uri = inline;
        }
    }

    /**
     * The audio that came inline, base64 in "content" (as XmppClient sends it), kept as a file in
     * the cache so that it can be played (a "uri" sent with it is the sender's own file); null
     * where none came or it can't be kept.
     */
    private static Uri audioFile(byte[] data) {
        try {
            String audio = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("content");
            Context context = RongContext.getInstance();
            if (audio.isEmpty() || context == null) {
                return null;
            }
            byte[] bytes = Base64.decode(audio, Base64.DEFAULT);
            File file = new File(context.getCacheDir(), "voice_" + Integer.toHexString(audio.hashCode()) + "_" + bytes.length + ".amr");
            if (!file.exists() || file.length() != bytes.length) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage m = new VoiceMessage();
        m.uri = uri;
        m.duration = duration;
        return m;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel in) {
            return new VoiceMessage(in.createByteArray());
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
