package weaver.fw.com.util;

import android.text.TextUtils;

import weaver.fw.com.WeaverApplication;

/** Keeps a server's screen settings (SettingInfo and the like) in a file of that server. */
public class SettingInfoUtil {

    private static String folder(String server) {
        return "setting_" + Integer.toHexString(TextUtils.isEmpty(server) ? 0 : server.hashCode());
    }

    public static boolean writeObject(String server, String name, Object object) {
        return ObjectToFile.writeObject(WeaverApplication.application, object, name, folder(server));
    }

    public static Object readObject(String server, String name) {
        return ObjectToFile.readObject(WeaverApplication.application, name, folder(server));
    }
}
