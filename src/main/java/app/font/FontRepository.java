/*
 * Holds one list of favourite fonts, read from favourites.json with Gson on first use and written
 * back whole after each change. Every method that touches the list or the file is synchronized on
 * the single instance.
 */
package app.font;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvovik.model.ICategoryApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.media.PathUtils2;

/**
 * The fonts of the favourites tab: the fonts imported from the device and those collected from the
 * font list, newest first. The list is kept in the font folder (favourites.json) across restarts.
 */
public class FontRepository {

    private static final FontRepository INSTANCE = new FontRepository();

    private ArrayList<ICategoryApi> fonts;

    public static FontRepository getInstance() {
        return INSTANCE;
    }

    private File file() {
        return new File(PathUtils2.getFontDir(), "favourites.json");
    }

    /**
     * A missing file, or one that fails to read or parse, leaves the list empty; the next save
     * then writes only what is added from here on.
     */
    private synchronized List<ICategoryApi> fonts() {
        if (fonts == null) {
            fonts = new ArrayList<>();
            File file = file();
            if (file.exists()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    List<ICategoryApi> saved = new Gson().fromJson(reader, new TypeToken<ArrayList<ICategoryApi>>() {
                    }.getType());
                    if (saved != null) {
                        fonts.addAll(saved);
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return fonts;
    }

    private synchronized void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file()), StandardCharsets.UTF_8)) {
            new Gson().toJson(fonts(), writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When either font has a file name, the two match by file name alone; only when both have none
     * do their local paths decide, so a font with a file name never matches one without.
     */
    private static boolean sameFont(ICategoryApi a, ICategoryApi b) {
        if (!TextUtils.isEmpty(a.getFile()) || !TextUtils.isEmpty(b.getFile())) {
            return Objects.equals(a.getFile(), b.getFile());
        }
        return Objects.equals(a.getLocalPath(), b.getLocalPath());
    }

    /**
     * A copy, so callers cannot change the kept list.
     */
    public synchronized ArrayList<ICategoryApi> getLocalFonts() {
        return new ArrayList<>(fonts());
    }

    /** A font imported from the device; one already there is not added again. */
    public synchronized void insert(ICategoryApi info) {
        for (ICategoryApi font : fonts()) {
            if (sameFont(font, info)) {
                return;
            }
        }
        // Index 0 keeps the newest first.
        fonts().add(0, info);
        save();
    }

    /** A font of the list collected. */
    public void addCollect(ICategoryApi info) {
        insert(info);
    }

    /** The collected font of that file and version leaves the favourites. */
    public synchronized void removeCollect(String file, String updatetime) {
        boolean removed = false;
        // Walks from the end so that removing an entry does not shift the ones still to be
        // checked; every entry with that file and update time goes, and the file is written only
        // if one did.
        for (int i = fonts().size() - 1; i >= 0; i--) {
            ICategoryApi font = fonts().get(i);
            if (Objects.equals(font.getFile(), file) && Objects.equals(font.getUpdatetime(), updatetime)) {
                fonts().remove(i);
                removed = true;
            }
        }
        if (removed) {
            save();
        }
    }
}
