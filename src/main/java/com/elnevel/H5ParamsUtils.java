package com.elnevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Builds the JSON answer to the web page: {"code": "0", "message": "", "data": {...}}; parent
 * params go next to "data" (overriding code and message), params go inside it.
 */
class H5ParamsUtils {
    private final JSONObject parent = new JSONObject();
    private final JSONObject data = new JSONObject();

    private H5ParamsUtils() {
        try {
            parent.put("code", "0");
            parent.put("message", "");
        } catch (JSONException ignored) {
            // constant keys
        }
    }

    /**
     * A new builder each time.
     */
    static H5ParamsUtils getInstance() {
        return new H5ParamsUtils();
    }

    H5ParamsUtils addParentParams(String key, String value) {
        try {
            parent.put(key, value);
        } catch (JSONException ignored) {
            // a null key is not used
        }
        return this;
    }

    H5ParamsUtils addParams(String key, Object value) {
        try {
            data.put(key, value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
        } catch (JSONException ignored) {
            // a null key is not used
        }
        return this;
    }

    String build() {
        try {
            parent.put("data", data);
        } catch (JSONException ignored) {
            // constant key
        }
        return parent.toString();
    }
}
