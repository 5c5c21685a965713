package cn.com.infosec.otpsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the OTPSDK entry class of the Infosec OTP SDK (not served): init keeps where the
 * registered OTP users (UserGenerator) are stored, one preferences file of the program.
 */
public class OTPSDK {

    private static SharedPreferences store;
    private final Context context;

    public OTPSDK(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void init() {
        synchronized (OTPSDK.class) {
            store = context.getSharedPreferences("infosec_otpsdk", Context.MODE_PRIVATE);
        }
    }

    static synchronized SharedPreferences store() {
        if (store == null) {
            throw new IllegalStateException("OTPSDK.init was not called");
        }
        return store;
    }
}
