package filter;

import com.dalrivio.camera.model.FilterItem;
import com.vecore.models.VisualFilterConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Turns a downloaded filter into the engine's filter config: a folder whose config.json names the
 * built-in "MosaicPixel" is the mosaic; any other downloaded file or folder is a lookup filter.
 */
public final class FilterConfigConverter {
    private static final String CONFIG_FILE = "config.json";
    private static final String BUILT_IN_MOSAIC = "MosaicPixel";

    private FilterConfigConverter() {
    }

    /** The item's config, or null when the item or its file is missing. */
    public static VisualFilterConfig convert(FilterItem item) {
        if (item == null || item.getLocalPath() == null) {
            return null;
        }
        File local = new File(item.getLocalPath());
        if (!local.exists()) {
            return null;
        }
        File config = new File(local, CONFIG_FILE);
        if (local.isDirectory() && config.isFile()) {
            try {
                String json = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
                if (BUILT_IN_MOSAIC.equals(new JSONObject(json).optString("builtIn"))) {
                    return new VisualFilterConfig.Pixelate(true);
                }
            } catch (IOException | JSONException e) {
                return null;
            }
        }
        return new VisualFilterConfig(local.getAbsolutePath());
    }
}
