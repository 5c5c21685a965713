/*
 * Wraps one SharedPreferences file as a lazily built singleton, with getters and savers for these
 * keys; getters return "" or false when nothing has been saved. Each save uses commit, which
 * writes to disk before it returns, so it blocks the calling thread.
 */
package weaver.fw.com.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The program's small settings that outlive a login: language choice and privacy notice. */
public class SPUtil {
    private static final String NAME = "weaver_sp";
    private static final String KEY_LANGUAGE_TAG = "currentLanguageTag";
    private static final String KEY_LANGUAGE_VERSION = "currentLanguageVersion";
    private static final String KEY_OPENED_MULTI_LANGUAGE = "hasOpenedMultiLanguage";
    private static final String KEY_PRIVACY_SHOWN = "privacyAlertDialogHasShow";
    private static SPUtil instance;
    private final SharedPreferences sp;

    private SPUtil(Context context) {
        // Keeps the application context rather than the caller's, since the instance outlives any
        // screen.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtil getInstance(Context context) {
        // Only the first call's context is used; later calls get the same instance whatever they
        // pass.
        if (instance == null) {
            instance = new SPUtil(context);
        }
        return instance;
    }

    public String getCurrentLanguageTag() {
        // An empty tag means no language was chosen, and LocalManageUtil then uses the system
        // locale.
        return sp.getString(KEY_LANGUAGE_TAG, "");
    }

    public void saveCurrentLanguageTag(String tag) {
        sp.edit().putString(KEY_LANGUAGE_TAG, tag).commit();
    }

    public String getCurrentLanguageVersion() {
        return sp.getString(KEY_LANGUAGE_VERSION, "");
    }

    public void saveCurrentLanguageVersion(String version) {
        sp.edit().putString(KEY_LANGUAGE_VERSION, version).commit();
    }

    public void saveHasOpenedMultiLanguage(boolean opened) {
        sp.edit().putBoolean(KEY_OPENED_MULTI_LANGUAGE, opened).commit();
    }

    public boolean getPrivacyAlertDialogHasShow() {
        return sp.getBoolean(KEY_PRIVACY_SHOWN, false);
    }

    public void savePrivacyAlertDialogHasShow(boolean shown) {
        sp.edit().putBoolean(KEY_PRIVACY_SHOWN, shown).commit();
    }
}
