package com.dalrivio.api.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language the screens show: the one of the device's configuration, and a context whose
 * resources use a given language.
 */
public class ChangeLanguageHelper {

    private ChangeLanguageHelper() {
    }

    private static Locale localeOf(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    /** Language code of the context's configuration, such as "zh" or "en". */
    public static String getAppLanguage(Context context) {
        Locale locale = localeOf(context);
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }

    public static boolean isZh(Context context) {
        return "zh".equalsIgnoreCase(getAppLanguage(context));
    }

    /** True for every language other than Chinese, which the screens show in English. */
    public static boolean isEn(Context context) {
        return !isZh(context);
    }

    /** A context whose resources are in the given language; the context itself when none is given. */
    public static Context attachBaseContext(Context context, String language) {
        if (context == null || TextUtils.isEmpty(language)) {
            return context;
        }
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
