package language;

import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The languages offered for the system text-to-speech engine, as language tags, and setting one
 * on an engine. A language is picked by its tag or by its index in the list ("0" is the first).
 */
public class LanguageSource {
    private static final List<String> LANGUAGES = Collections.unmodifiableList(Arrays.asList(
            "zh-CN", "en-US", "zh-TW", "ja-JP", "ko-KR", "fr-FR", "de-DE", "es-ES", "ru-RU", "it-IT", "pt-BR"));

    public List<String> getLanguages() {
        return LANGUAGES;
    }

    private static Locale toLocale(String nameOrIndex) {
        String tag = nameOrIndex;
        if (nameOrIndex != null && nameOrIndex.matches("\\d+")) {
            int i = Integer.parseInt(nameOrIndex);
            tag = i < LANGUAGES.size() ? LANGUAGES.get(i) : LANGUAGES.get(0);
        }
        return tag == null || tag.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    /**
     * Sets the language on the engine; the engine's answer: 0 or 1 when it speaks it,
     * negative when the language is missing or unsupported.
     */
    public int checkLanguage(String name, TextToSpeech tts) {
        if (tts == null) return TextToSpeech.LANG_NOT_SUPPORTED;
        return tts.setLanguage(toLocale(name));
    }

    public void applyLanguage(String sortId, TextToSpeech tts) {
        checkLanguage(sortId, tts);
    }
}
