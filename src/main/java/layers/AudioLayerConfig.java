package layers;

import com.lansosdk.box.LSOAudioLayer;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * What the editor keeps of one sound layer: its file, the name the timeline shows, its start and
 * cut range. Instances are saved in a draft (EditCache); the static side keeps one per live layer.
 */
public class AudioLayerConfig {
    private static final Map<LSOAudioLayer, AudioLayerConfig> CACHE = new IdentityHashMap<>();

    private String path;
    private String name;
    private long startTimeOfComp;
    private long cutStartTimeUs;
    private long cutEndTimeUs;
    private float volume = 1f;

    private static AudioLayerConfig of(LSOAudioLayer layer) {
        synchronized (CACHE) {
            AudioLayerConfig config = CACHE.get(layer);
            if (config == null) {
                config = new AudioLayerConfig();
                config.path = layer.getPath();
                CACHE.put(layer, config);
            }
            return config;
        }
    }

    public static void savePath(LSOAudioLayer layer, String path) {
        of(layer).path = path;
    }

    public static void saveName(LSOAudioLayer layer, String name) {
        of(layer).name = name;
    }

    public static String getAudioLayerName(LSOAudioLayer layer) {
        String name = of(layer).name;
        return name == null ? "" : name;
    }

    /** Binds a saved config to the layer rebuilt from it. */
    public static void save2Cache(LSOAudioLayer layer, AudioLayerConfig config) {
        synchronized (CACHE) {
            CACHE.put(layer, config);
        }
    }

    public static void removeFromCache(LSOAudioLayer layer) {
        synchronized (CACHE) {
            CACHE.remove(layer);
        }
    }

    /** The layer's config with its current start, cut range and volume, ready to save. */
    public static AudioLayerConfig getLsoAudioLayerConfig(LSOAudioLayer layer) {
        AudioLayerConfig config = of(layer);
        config.startTimeOfComp = layer.getStartTimeOfComp();
        config.cutStartTimeUs = layer.getCutStartTimeUs();
        config.cutEndTimeUs = layer.getCutEndTimeUs();
        config.volume = layer.getAudioVolume();
        return config;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getStartTimeOfComp() {
        return startTimeOfComp;
    }

    public long getCutStartTimeUs() {
        return cutStartTimeUs;
    }

    public long getCutEndTimeUs() {
        return cutEndTimeUs;
    }

    public float getVolume() {
        return volume;
    }
}
