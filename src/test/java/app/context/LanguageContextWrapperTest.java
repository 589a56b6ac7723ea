/*
 * Wraps the application context with each of two LanguageUtils choices and reads the first locale
 * of the wrapped context's resource configuration. English is expected to map to Locale.ENGLISH
 * and Chinese to Locale.SIMPLIFIED_CHINESE.
 */
package app.context;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Locale;

import language.LanguageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

/** A context wrapped with a language reads its resources in that language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanguageContextWrapperTest {

    @Test
    public void theWrappedContextCarriesTheChosenLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        ContextWrapper english = LanguageContextWrapper.wrap(context, LanguageUtils.ENGLISH);
        // get(0) is the highest-priority locale in the configuration's locale list.
        assertEquals(Locale.ENGLISH, english.getResources().getConfiguration().getLocales().get(0));
        ContextWrapper chinese = LanguageContextWrapper.wrap(context, LanguageUtils.CHINESE);
        assertEquals(Locale.SIMPLIFIED_CHINESE, chinese.getResources().getConfiguration().getLocales().get(0));
    }
}
