package utils;

import android.content.Context;

import com.dalrivio.publik.utils.FileUtils2;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;

import app.util.JsonUtils;

/**
 * The symbol (icon) font that the chat and moments screens draw their small signs with: the font
 * file symbol.ttf in the font folder, and symbol.json beside it, which maps each sign's name
 * ("back", "more", "comment", "star" ...) to its character in that font. Without the font the
 * path is null and the map is empty.
 */
public class FontConfigManager {
    private static final String FONT_FILE = "symbol.ttf";
    private static final String CHARS_FILE = "symbol.json";
    private static final FontConfigManager INSTANCE = new FontConfigManager();

    private HashMap<String, String> charsMap;

    public static FontConfigManager get() {
        return INSTANCE;
    }

    public static FontConfigManager getInstance() {
        return INSTANCE;
    }

    /** The symbol font's path, or null while it is not there. */
    public String getFontPath(Context context) {
        File font = new File(FileUtils2.getFontDir(), FONT_FILE);
        return font.isFile() ? font.getAbsolutePath() : null;
    }

    public String getSymbolFontPath(Context context) {
        return getFontPath(context);
    }

    public synchronized HashMap<String, String> getCharsMap() {
        if (charsMap == null || charsMap.isEmpty()) {
            HashMap<String, String> map = null;
            String json = FileUtils2.readFile(new File(FileUtils2.getFontDir(), CHARS_FILE).getAbsolutePath());
            if (json != null && !json.isEmpty()) {
                map = JsonUtils.fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
            }
            charsMap = map != null ? map : new HashMap<>();
        }
        return charsMap;
    }

    /** The character of the named sign in the symbol font, or "" (the cards put it before their text). */
    public String getSymbol(String name) {
        String symbol = getCharsMap().get(name);
        return symbol != null ? symbol : "";
    }
}
