package weaver.fw.com.util;

import org.json.JSONObject;

/** Told the device's location (as JSON), or why it could not be had. */
public interface LocationResultListener {
    void success(JSONObject location);

    void faile(JSONObject error);
}
