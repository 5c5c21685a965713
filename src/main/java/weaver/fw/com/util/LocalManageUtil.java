package weaver.fw.com.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/** The language the user chose (a tag such as zh_CN, zh_TW, en) and the locale it stands for. */
public class LocalManageUtil {

    public static void saveSelectLanguage(Context context, String languageTag) {
        SPUtil.getInstance(context).saveCurrentLanguageTag(languageTag);
        setLocal(context);
    }

    /** The locale of the chosen language; the system's where none was chosen. */
    public static Locale getSetLanguageLocale(Context context) {
        String tag = SPUtil.getInstance(context).getCurrentLanguageTag();
        if (TextUtils.isEmpty(tag)) {
            return getSystemLocale(context);
        }
        if ("zh_CN".equals(tag) || "zh".equals(tag)) {
            return Locale.CHINA;
        }
        if ("zh_TW".equals(tag)) {
            return Locale.TAIWAN;
        }
        if ("en".equals(tag)) {
            return Locale.ENGLISH;
        }
        String[] parts = tag.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** The device's locale, as the shared constants for Chinese (simplified, traditional) and English. */
    public static Locale getSystemLocale(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return Locale.TAIWAN;
            }
            return Locale.CHINA;
        }
        if ("en".equals(locale.getLanguage())) {
            return Locale.ENGLISH;
        }
        return locale;
    }

    /** A context whose resources use the chosen language. */
    public static Context setLocal(Context context) {
        Locale locale = getSetLanguageLocale(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
