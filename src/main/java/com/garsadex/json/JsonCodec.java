package com.garsadex.json;

import com.google.gson.Gson;

/**
 * The SDK's JSON reading and writing (on Gson).
 */
public class JsonCodec {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
