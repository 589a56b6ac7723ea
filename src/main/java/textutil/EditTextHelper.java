package textutil;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into letters (one code point each, so that a surrogate pair stays one letter) for
 * the per-letter subtitle styles, and sets up the app's text inputs.
 */
public class EditTextHelper {

    /** One entry per code point: one char, or the two chars of a surrogate pair. */
    public static List<Character[]> splitCharacters(String text) {
        List<Character[]> out = new ArrayList<>();
        if (text == null) return out;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isHighSurrogate(c) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1))) {
                out.add(new Character[]{c, text.charAt(i + 1)});
                i += 2;
            } else {
                out.add(new Character[]{c});
                i++;
            }
        }
        return out;
    }

    /** The index of the unit that holds the char at offset; past the end, the last unit. */
    public static int indexOfOffset(List<Character[]> units, int offset) {
        int pos = 0;
        for (int i = 0; i < units.size(); i++) {
            pos += units.get(i).length;
            if (offset < pos) return i;
        }
        return Math.max(0, units.size() - 1);
    }

    public static String characterString(List<Character[]> units, int index) {
        StringBuilder sb = new StringBuilder();
        for (Character c : units.get(index)) sb.append(c.charValue());
        return sb.toString();
    }

    public static ArrayList<String> splitToLetters(String text) {
        List<Character[]> units = splitCharacters(text);
        ArrayList<String> out = new ArrayList<>(units.size());
        for (int i = 0; i < units.size(); i++) out.add(characterString(units, i));
        return out;
    }

    public static String getLetter(List<String> letters, int index) {
        return index >= 0 && index < letters.size() ? letters.get(index) : "";
    }

    /** Keeps emoji (code points outside the basic plane) out of the input, beside its own filters. */
    public static void setup(EditText editText) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isSurrogate(c)) {
                        if (sb == null) sb = new StringBuilder(source.subSequence(start, i));
                    } else if (sb != null) {
                        sb.append(c);
                    }
                }
                return sb;
            }
        };
        editText.setFilters(filters);
    }

    public static void configure(EditText editText) {
        setup(editText);
    }

    private EditTextHelper() {
    }
}
