/*
 * Gson deserializer that rebuilds an android Uri from a JSON string using Uri.parse. It reads back
 * the toString() form that UriSerializer writes.
 */
package com.zalmevel.teams.utils;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UriDeserializer implements JsonDeserializer<Uri> {

  @Override
  public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    return Uri.parse(json.getAsString());
  }

}
