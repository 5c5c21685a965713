// Stand-in for Google Play services' Base64Utils (com.google.android.gms), which is not had here.
package com.google.android.gms.common.util;

import android.util.Base64;

public final class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
