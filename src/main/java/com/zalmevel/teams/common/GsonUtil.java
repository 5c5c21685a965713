/*
 * Converts between JSON text and objects through one shared Gson. The getters check for null or
 * empty text first and return null or an empty list without calling Gson.
 */
package com.zalmevel.teams.common;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalmevel.teams.utils.UriDeserializer;
import com.zalmevel.teams.utils.UriSerializer;

import java.util.ArrayList;

/**
 * Json <-> object with one shared Gson (Uri fields are written as their string form).
 */
public class GsonUtil {

  /**
   * Gson instances are thread-safe, so this one instance serves every caller, and getGson hands
   * out the same one.
   */
  private static final Gson GSON = new GsonBuilder()
      .registerTypeAdapter(Uri.class, new UriSerializer())
      .registerTypeAdapter(Uri.class, new UriDeserializer())
      .create();

  public static Gson getGson() {
    return GSON;
  }

  /**
   * Null or "" gives null. Any other text goes to Gson, which throws on malformed JSON.
   */
  public static <T> T getObject(String json, Class<T> clazz) {
    if (json == null || json.length() == 0) {
      return null;
    }
    return GSON.fromJson(json, clazz);
  }

  public static <T> ArrayList<T> getObjects(String json, Class<T> clazz) {
    ArrayList<T> list = new ArrayList<>();
    if (json == null || json.length() == 0) {
      return list;
    }
    // The text must be a JSON array, because getAsJsonArray throws for an object or primitive.
    // "[]" gives an empty list, and each element is converted on its own.
    JsonArray array = JsonParser.parseString(json).getAsJsonArray();
    for (JsonElement element : array) {
      list.add(GSON.fromJson(element, clazz));
    }
    return list;
  }

  public static String toJson(Object object) {
    return GSON.toJson(object);
  }
}
