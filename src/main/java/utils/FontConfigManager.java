package utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The symbol (icon) font that the cards and chat titles draw their star, comment, back and more marks
 * with: the font file fonts/symbol.ttf in the app's files folder, and beside it symbol.json, which maps
 * each mark's name to its character in that font. Without the font there is no path, and a mark is "".
 */
public class FontConfigManager {
    private static final String FONT_FILE = "fonts/symbol.ttf";
    private static final String CHARS_FILE = "fonts/symbol.json";
    private static final FontConfigManager INSTANCE = new FontConfigManager();

    private final HashMap<String, String> charsMap = new HashMap<>();
    private String fontPath;

    public static FontConfigManager getInstance() {
        return INSTANCE;
    }

    public static FontConfigManager get() {
        return INSTANCE;
    }

    /** The symbol font's path, or null while it is not on the device; loads its chars map once found. */
    public synchronized String getSymbolFontPath(Context context) {
        File font = new File(context.getFilesDir(), FONT_FILE);
        if (!font.isFile()) {
            fontPath = null;
            charsMap.clear();
            return null;
        }
        if (!font.getPath().equals(fontPath)) {
            fontPath = font.getPath();
            loadChars(new File(context.getFilesDir(), CHARS_FILE));
        }
        return fontPath;
    }

    public String getFontPath(Context context) {
        return getSymbolFontPath(context);
    }

    /** The character of the named mark in the symbol font, "" when unknown. */
    public synchronized String getSymbol(String name) {
        String s = charsMap.get(name);
        return TextUtils.isEmpty(s) ? "" : s;
    }

    public synchronized HashMap<String, String> getCharsMap() {
        return new HashMap<>(charsMap);
    }

    private void loadChars(File file) {
        charsMap.clear();
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            JSONObject json = new JSONObject(new String(data, 0, n, StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                charsMap.put(key, json.optString(key));
            }
        } catch (Exception e) {
            charsMap.clear();
        }
    }
}
