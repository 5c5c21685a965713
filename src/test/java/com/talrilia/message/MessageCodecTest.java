/*
 * Checks that message contents survive encoding and decoding through
 * NativeClient.renderMessageContent, which chooses a content class by object name. roundTrip
 * stores a content's encoded JSON as bytes, decodes it under a given name and returns the result.
 * The tests cover fields and sender info of four kit types, an unknown name giving an
 * UnknownMessage with its original bytes, and a voice file left short in the cache being written
 * out to full length.
 */
package com.talrilia.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import io.rong.imlib.NativeClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class MessageCodecTest {

    /**
     * Also fails the calling test unless decoding put objectName on the Message it was given.
     */
    private static MessageContent roundTrip(MessageContent content, String objectName) {
        // As the message store reads a row back: the stored JSON text, decoded by its object name.
        byte[] stored = new String(content.encode()).getBytes();
        Message message = new Message();
        MessageContent decoded = NativeClient.getNativeInstance().renderMessageContent(objectName, stored, message);
        assertEquals(objectName, message.getObjectName());
        return decoded;
    }

    @Test
    public void theKitsTypesComeBackWithTheirFieldsAndSender() {
        // The text includes "@all" and must come back unchanged.
        TextMessage text = TextMessage.obtain("hello @all");
        text.setExtra("{\"k\":1}");
        // The sender's name and portrait are encoded with the content, and both are checked after
        // decoding.
        text.setUserInfo(new UserInfo("u1", "Ann", Uri.parse("http://host/a.png")));
        TextMessage textBack = (TextMessage) roundTrip(text, "RC:TxtMsg");
        assertEquals("hello @all", textBack.getContent());
        assertEquals("{\"k\":1}", textBack.getExtra());
        assertEquals("Ann", textBack.getUserInfo().getName());
        assertEquals("http://host/a.png", textBack.getUserInfo().getPortraitUri().toString());

        ImageMessage image = new ImageMessage();
        image.setThumUri(Uri.parse("file:///sdcard/t.jpg"));
        image.setRemoteUri(Uri.parse("http://host/i.jpg"));
        ImageMessage imageBack = (ImageMessage) roundTrip(image, "RC:ImgMsg");
        assertEquals("file:///sdcard/t.jpg", imageBack.getThumUri().toString());
        assertEquals("http://host/i.jpg", imageBack.getRemoteUri().toString());

        VoiceMessage voiceBack = (VoiceMessage) roundTrip(VoiceMessage.obtain(Uri.parse("file:///v.amr"), 7), "RC:VcMsg");
        assertEquals(7, voiceBack.getDuration());
        assertEquals("file:///v.amr", voiceBack.getUri().toString());

        LocationMessage placeBack = (LocationMessage) roundTrip(LocationMessage.obtain(31.2, 121.5, "Bund", null), "RC:LBSMsg");
        // A delta of 0 requires 31.2 to survive the JSON text exactly.
        assertEquals(31.2, placeBack.getLat(), 0);
        assertEquals("Bund", placeBack.getPoi());
    }

    @Test
    public void anUnregisteredObjectNameGivesAnUnknownMessageKeepingItsBytes() {
        byte[] json = "{\"a\":\"b\"}".getBytes();
        // A null Message is passed here; an unregistered name still yields content, and encoding
        // it gives back the same JSON bytes.
        MessageContent content = NativeClient.getNativeInstance().renderMessageContent("FW:NoSuchType", json, null);
        assertTrue(content instanceof UnknownMessage);
        assertEquals("{\"a\":\"b\"}", new String(content.encode()));
    }

    @Test
    public void aVoiceLeftHalfWrittenInTheCacheIsWrittenWhole() throws Exception {
        RongIM.init(RuntimeEnvironment.getApplication(), "codec");
        // 16 bytes: six for "#!AMR" plus the newline, then ten digits.
        byte[] audio = "#!AMR\n0123456789".getBytes();
        String content = Base64.encodeToString(audio, Base64.DEFAULT);
        // Names the cache file from the hex hash of the Base64 text and the audio length, giving
        // "voice_<hex>_16.amr".
        File kept = new File(RongContext.getInstance().getCacheDir(), "voice_" + Integer.toHexString(content.hashCode()) + "_" + audio.length + ".amr");
        try (FileOutputStream out = new FileOutputStream(kept)) {
            // Only the first 4 of the 16 bytes are written, leaving a partial file under that
            // name.
            out.write(audio, 0, 4);
        }
        byte[] stored = new JSONObject().put("content", content).put("duration", 2).toString().getBytes();
        VoiceMessage voice = (VoiceMessage) NativeClient.getNativeInstance().renderMessageContent("RC:VcMsg", stored, new Message());
        // Decoding must leave the file at the voice's Uri holding all 16 bytes.
        assertEquals(audio.length, new File(voice.getUri().getPath()).length());
    }
}
