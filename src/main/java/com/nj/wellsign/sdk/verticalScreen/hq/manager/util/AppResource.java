package com.nj.wellsign.sdk.verticalScreen.hq.manager.util;

/**
 * Resolves resource ids.
 */
public class AppResource {

    /** The resource types. */
    public enum R2 {
        color
    }

    /** The id of resource res of type r2: the id given, since R already holds it. */
    public static int getId(R2 r2, String res, int id) {
        return id;
    }
}
