/*
 * Sets the language on a context and returns that context wrapped, so the caller gets a context
 * created after the language was applied.
 */
package app.context;

import android.content.Context;
import android.content.ContextWrapper;

public class LanguageContextWrapper extends ContextWrapper {
    public LanguageContextWrapper(Context base) {
        super(base);
    }

    /**
     * The language is set on the passed context before it is wrapped; the wrapper adds nothing
     * beyond its base context.
     */
    public static ContextWrapper wrap(Context context, int currentLanguage) {
        language.LanguageUtils.setLanguage(context, currentLanguage);

        return new LanguageContextWrapper(context);
    }

}
