package weaver.fw.com.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import weaver.fw.com.WeaverApplication;

/**
 * The texts the program shows, by key: the texts of the language chosen from the server's
 * list first (kept in memory and in a file), else the string resource of that name.
 */
public class LanguageUtil {
    private static final HashMap<String, String> multiLanguageHashMap = new HashMap<String, String>();

    public static String getText(Context context, String key) {
        String text = multiLanguageHashMap.get(key);
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        if (context == null) {
            context = WeaverApplication.application;
        }
        if (context == null) {
            return key;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        return key;
    }

    /** As getText, with the text to show where neither the language nor the resources have one. */
    public static String getText(Context context, String key, String defaultText) {
        String text = getText(context, key);
        return key.equals(text) ? defaultText : text;
    }

    public static HashMap<String, String> getMultiLanguageHashMap() {
        return multiLanguageHashMap;
    }

    /** The key-text pairs of a language's detail (a JSON object); null when it can't be read. */
    public static Map<String, String> getMapForJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Loads the texts of the chosen language that an earlier run kept in a file. */
    public static void setMultiLanguageCacheDataToHashMap(Activity activity) {
        Object detail = ObjectToFile.readObjectInMultiLanguage(activity, "langDetailList", "");
        if (detail instanceof String) {
            Map<String, String> map = getMapForJson((String) detail);
            if (map != null && map.size() > 0) {
                multiLanguageHashMap.putAll(map);
            }
        }
    }

    /** Whether the server offers a list of languages to choose from. */
    public static boolean getMutiLanguageStatus(Context context) {
        return WeaverApplication.config != null && WeaverApplication.config.enable_multiLanguage;
    }
}
