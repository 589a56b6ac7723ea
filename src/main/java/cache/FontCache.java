package cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvovik.model.TtfInfo;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;

import app.media.PathUtils2;

/**
 * A category's font list kept in the font folder as JSON (category + ".json"), so that the font
 * grid can show it without asking the server again.
 */
public class FontCache {

    /** The cached list of the category, or null when there is none or it can't be read. */
    public static ArrayList<TtfInfo> getTtfList(String category) {
        if (category == null || category.isEmpty()) {
            return null;
        }
        File file = new File(PathUtils2.getFontDir(), category + ".json");
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, new TypeToken<ArrayList<TtfInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
