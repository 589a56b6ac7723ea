/*
 * Loads the filter list from filters.json with Gson on first use and then holds it in memory. Each
 * change edits that list through replace or remove and then writes the whole list back. Entries
 * are identified by their url. The public methods are synchronized on the instance, so loading,
 * lookups and writes don't interleave. If init was never called, the file is located through
 * AppContext.
 */
package store;

import android.content.Context;

import com.dalrivio.camera.model.FilterItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.context.AppContext;

/**
 * The filters known on this device (listed by the server before, with the file each one was
 * downloaded to), kept in the app's files folder as JSON, one a download url.
 */
public class ContentModel {

    private static final String FILE_NAME = "filters.json";
    /**
     * The TypeToken keeps the generic element type, so Gson builds FilterItem objects rather than
     * maps.
     */
    private static final Type LIST_TYPE = new TypeToken<ArrayList<FilterItem>>() {
    }.getType();
    private static final ContentModel INSTANCE = new ContentModel();

    private final Gson gson = new Gson();
    private Context context;
    private ArrayList<FilterItem> items;

    private ContentModel() {
    }

    public static ContentModel getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept when there is one, so the singleton does not keep an
        // activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private File file() {
        // Falls back to AppContext when init was not called. With neither context there is no
        // file, so nothing is loaded and writes are skipped.
        Context c = context != null ? context : AppContext.get();
        return c == null ? null : new File(c.getFilesDir(), FILE_NAME);
    }

    private synchronized ArrayList<FilterItem> items() {
        if (items == null) {
            items = new ArrayList<>();
            File file = file();
            // A missing file, an unreadable file or bad JSON leaves an empty list, and the next
            // write replaces the file with whatever is in memory.
            if (file != null && file.isFile()) {
                try {
                    ArrayList<FilterItem> read = gson.fromJson(
                            new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), LIST_TYPE);
                    if (read != null) {
                        items = read;
                    }
                } catch (IOException | RuntimeException e) {
                    items = new ArrayList<>();
                }
            }
        }
        return items;
    }

    private synchronized void write() {
        File file = file();
        if (file == null) {
            return;
        }
        try {
            Files.write(file.toPath(), gson.toJson(items(), LIST_TYPE).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    public synchronized ArrayList<FilterItem> getFilterList() {
        // A new list, so callers cannot change the stored order; the FilterItem objects in it are
        // the stored ones.
        return new ArrayList<>(items());
    }

    public synchronized FilterItem findByUrl(String url) {
        for (FilterItem item : items()) {
            // A null url never matches, so findByUrl(null) returns null and delete(null) does
            // nothing.
            if (url != null && url.equals(item.getUrl())) {
                return item;
            }
        }
        return null;
    }

    public synchronized void delete(String url) {
        FilterItem item = findByUrl(url);
        if (item != null) {
            items().remove(item);
            write();
        }
    }

    /** Stores the filter in place of the one with its url. */
    public synchronized void update(FilterItem item) {
        replace(item);
        write();
    }

    public synchronized void saveAll(List<FilterItem> list) {
        for (FilterItem item : list) {
            replace(item);
        }
        write();
    }

    private void replace(FilterItem item) {
        ArrayList<FilterItem> all = items();
        for (int i = 0; i < all.size(); i++) {
            // A stored entry with a null url is never replaced, and an item with a null url is
            // always appended.
            if (all.get(i).getUrl() != null && all.get(i).getUrl().equals(item.getUrl())) {
                all.set(i, item);
                return;
            }
        }
        all.add(item);
    }
}
