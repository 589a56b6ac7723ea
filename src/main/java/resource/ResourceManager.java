package resource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.PathUtils2;

/**
 * The shared resources that template drafts use (the files under the template folder), loaded
 * once per run and found by key.
 */
public class ResourceManager {

    /** The key of the template folder's resources. */
    public static final String KEY = "template";

    private static ResourceManager instance;

    private final Map<String, List<File>> loaded = new HashMap<>();

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    /** The resources loaded under the key; null before load. */
    public synchronized List<File> find(String key) {
        return loaded.get(key);
    }

    /** Lists the template folder's files under KEY. */
    public synchronized void load() {
        File[] files = new File(PathUtils2.getTemplateDir()).listFiles();
        loaded.put(KEY, files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files)));
    }
}
