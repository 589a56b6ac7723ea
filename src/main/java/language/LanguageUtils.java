package language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the app's screens use: 0 follows the device, 1 is Chinese, 2 is English (the two
 * languages the screens are written in).
 */
public class LanguageUtils {
    public static final int FOLLOW_SYSTEM = 0;
    public static final int CHINESE = 1;
    public static final int ENGLISH = 2;

    private LanguageUtils() {
    }

    public static Locale toLocale(int language) {
        switch (language) {
            case CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            case ENGLISH:
                return Locale.ENGLISH;
            default:
                return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }

    /** Sets the language on the context's resources, so that strings read from them use it. */
    public static void setLanguage(Context context, int language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(toLocale(language));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
