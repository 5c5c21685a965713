package com.nj.wellsign.sdk.verticalScreen.hq.manager.util;

import java.util.UUID;

/**
 * Document helpers.
 */
public class AppDmUtil {

    /** A random UUID whose dashes are replaced by deliUUID (kept when deliUUID is null). */
    public static String randomUUID(String deliUUID) {
        String randID = UUID.randomUUID().toString();
        if (deliUUID != null) {
            randID = randID.replace("-", deliUUID);
        }
        return randID;
    }
}
