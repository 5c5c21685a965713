package com.alderel.umplus.util;

import com.google.gson.Gson;

/**
 * JSON answers of the certificate server into their classes.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * @return the parsed object, or null when the text is no such JSON
     */
    public static <T> T parseJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
