/*
 * Both directions walk the message's class and each superclass, stopping before MessageContent.
 * Fields declared in an intermediate class are covered too. Static and transient fields are
 * skipped both ways, and each field's name is its key. That keeps encode and decode symmetric for
 * any subclass without per-class code.
 */
package com.talrilia.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

/**
 * Encodes a message's own fields to the JSON text that is stored and sent, one key a field
 * under the field's name (a Uri as its text), the sender under "user"; and reads them back.
 */
final class MessageJson {
    private MessageJson() {
    }

    static byte[] encode(MessageContent content) {
        JSONObject json = new JSONObject();
        try {
            // getDeclaredFields gives only one class's own fields, so the loop climbs the chain; a
            // superclass field with the same name as a subclass field is put later and overwrites
            // that key.
            for (Class<?> c = content.getClass(); c != MessageContent.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                    f.setAccessible(true);
                    Object v = f.get(content);
                    // Null fields are left out, so decode keeps such a field at its default
                    // instead of setting null.
                    if (v == null) continue;
                    // Other values go in as they are; a double such as 39.9 becomes a JSON number
                    // and a boolean a JSON boolean.
                    json.put(f.getName(), v instanceof Uri ? v.toString() : v);
                }
            }
            JSONObject user = content.getJSONUserInfo();
            if (user != null) json.put("user", user);
        } catch (IllegalAccessException | JSONException e) {
            // A reflection or JSON failure becomes an unchecked error, so encode never returns
            // partial bytes.
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    static void decode(MessageContent content, byte[] data) {
        // Null or unparsable data leaves the message as it was rather than failing.
        if (data == null) return;
        JSONObject json;
        try {
            json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return;
        }
        try {
            for (Class<?> c = content.getClass(); c != MessageContent.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // A missing key or a JSON null keeps the field's current value; field types
                    // outside the list below are never set.
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || !json.has(f.getName()) || json.isNull(f.getName())) continue;
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    String k = f.getName();
                    // The opt readers convert the JSON value, so a string "5" read into an int
                    // field gives 5.
                    if (t == String.class) f.set(content, json.optString(k));
                    else if (t == Uri.class) f.set(content, Uri.parse(json.optString(k)));
                    else if (t == int.class || t == Integer.class) f.set(content, json.optInt(k));
                    else if (t == long.class || t == Long.class) f.set(content, json.optLong(k));
                    else if (t == double.class || t == Double.class) f.set(content, json.optDouble(k));
                    else if (t == boolean.class || t == Boolean.class) f.set(content, json.optBoolean(k));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The sender is read last and only when the key exists; parseJsonToUserInfo gets null when
        // "user" is not an object.
        if (json.has("user")) content.setUserInfo(content.parseJsonToUserInfo(json.optJSONObject("user")));
    }
}
