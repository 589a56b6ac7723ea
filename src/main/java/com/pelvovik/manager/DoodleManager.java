/*
 * Builds DoodleInfoConfig objects for two built-in brushes. Each brush's zip is unpacked from the
 * app assets on first use, when its local folder is missing, and its config.json is then parsed. A
 * process-wide singleton keeps a cache from a brush's local path to its parsed config, so later
 * parses of the same path reuse the result. recycle empties that cache.
 */
package com.pelvovik.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.doodle.DoodleInfoConfig;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.media.PathUtils2;

public class DoodleManager {


    /**
     * Keyed by a brush's local path. Only configs that parsed successfully are stored.
     */
    private final HashMap<String, DoodleInfoConfig> configCache;

    @SuppressLint("StaticFieldLeak")
    private volatile static DoodleManager instance;

    /**
     * Lazy singleton with double-checked locking. The volatile field makes the fully constructed
     * instance visible to other threads once it is published.
     */
    public static DoodleManager getInstance() {
        if (instance == null) {
            synchronized (DoodleManager.class) {
                if (instance == null) {
                    instance = new DoodleManager();
                }
            }
        }
        return instance;
    }

    private DoodleManager() {
        configCache = new HashMap<>();
    }

    /**
     * 基础画笔
     */
    public DoodleInfoConfig getBaseConfig(Context context) {
        DoodleInfoConfig info = new DoodleInfoConfig(
                new ISortApi("-101", "\u57fa\u7840\u753b\u7b14"),
                new ICategoryApi("asset://brush/basicPen/file.zip",
                        "", "\u57fa\u7840\u753b\u7b14")
        );
        // When the unpacked folder is missing, the asset zip is copied to a temp file and unzipped
        // into the local path. If unzip throws IOException, the config is returned without being
        // parsed.
        if (!FileUtils.isExist(info.getLocalPath())) {//无
            String zipPath = PathUtils2.getTempPath(String.valueOf(1004181940));
            CoreUtils.assetRes2File(context.getAssets(), "brush/basicPen/file.zip", zipPath);
            try {
                FileUtils.unzip(zipPath, info.getLocalPath());
            } catch (IOException e) {
                return info;
            }
        }

        parsingConfig(info);
        return info;
    }


    /**
     * 橡皮擦
     */
    public DoodleInfoConfig getEraseConfig(Context context) {
        DoodleInfoConfig info = new DoodleInfoConfig(
                new ISortApi("-100", "\u6a61\u76ae\u6aab"),
                new ICategoryApi("asset://brush/erase/file.zip",
                        "", "\u6a61\u76ae\u6aab")
        );
        // Same unpack-then-parse sequence as getBaseConfig, using the eraser's asset zip and its
        // own temp name.
        if (!FileUtils.isExist(info.getLocalPath())) {//无
            String zipPath = PathUtils2.getTempPath(String.valueOf(29435415));
            CoreUtils.assetRes2File(context.getAssets(), "brush/erase/file.zip", zipPath);
            try {
                FileUtils.unzip(zipPath, info.getLocalPath());
            } catch (IOException e) {
                return info;
            }
        }

        parsingConfig(info);
        return info;
    }


    /**
     * 加载config
     */
    public void parsingConfig(DoodleInfoConfig info) {
        // If a config is already cached for the same local path, it is attached and parsing is
        // skipped.
        for (Map.Entry<String, DoodleInfoConfig> entry : configCache.entrySet()) {//本地
            if (entry.getKey().equals(info.getLocalPath())) {
                info.setConfig(entry.getValue());
                return;
            }
        }
        // config.json is located through findFilePath under the local path. Its parent directory
        // is passed to parsingConfig along with the file text.
        String configPath = PathUtils2.findFilePath(info.getLocalPath(), "config.json");
        if (configPath == null) {
            return;
        }
        File file = new File(configPath);
        String fileDirPath = file.getParent();
        String str = PathUtils2.readFileText(fileDirPath, "config.json");

        if (TextUtils.isEmpty(str))
            return;
        boolean success = info.parsingConfig(fileDirPath, str);
        // Only successful parses are cached, so a failed or empty config is parsed again on the
        // next call.
        if (success) {
            configCache.put(info.getLocalPath(), info);
        }
    }

    public void recycle() {
        configCache.clear();
    }
}
