/*
 * Loads an equalizer preset from a resource directory's JSON file, fills in any missing bands, and
 * caches the result under the directory path. Callers get the one shared instance from
 * getInstance, then call parsingConfig to read and cache a preset; getEqualizer only finds paths
 * that parsingConfig has already cached. Both lookups hand back the result of onCopy on the cached
 * object instead of the cached object itself.
 */
package com.pelvovik.model.equalizer;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import app.media.PathUtils2;

/**
 * 均衡器管理类，单例，主要用做文件加载和解析
 */
public class EqualizerManager {
    /**
     * 配置文件名称
     */
    private static final String CONFIG = "config.json";
    /**
     * 最大增益
     */
    public final static float MAX_GAIN = 20.0f;
    /**
     * 实例类
     */
    private volatile static EqualizerManager sInstance;
    /**
     * 已经解析过的数据
     */
    private  final HashMap<String, Equalizer> mParsingData = new HashMap<>();

    /**
     * Private so that the only instance is the one created in getInstance.
     */
    private EqualizerManager() {
    }

    /**
     * 解析方案log纠正,防止有丢值的情况存在
     */
    private void correction(Equalizer eq) {
        EqualizerItem[] eqItems = eq.getEq();
        // A preset with no band array gets ten flat bands, from 31 Hz to 16000 Hz, each with 0.0
        // gain.
        if (eqItems == null) {
            eq.setEq(new EqualizerItem[]{
                    new EqualizerItem(31, 0.0f),
                    new EqualizerItem(63, 0.0f),
                    new EqualizerItem(125, 0.0f),
                    new EqualizerItem(250, 0.0f),
                    new EqualizerItem(500, 0.0f),
                    new EqualizerItem(1000, 0.0f),
                    new EqualizerItem(2000, 0.0f),
                    new EqualizerItem(4000, 0.0f),
                    new EqualizerItem(8000, 0.0f),
                    new EqualizerItem(16000, 0.0f)
            });
        } else if (eqItems.length < 10) {
            // With fewer than ten bands, each item is placed in its slot on a flat ten-band
            // template by its frequency. For example, items at 63 and 1000 fill slots 1 and 5, and
            // the other eight slots stay at 0.0. Items at other frequencies are dropped, and a
            // repeated frequency keeps the last item. Arrays with ten or more entries are left as
            // they are.
            EqualizerItem[] ambItems = new EqualizerItem[]{
                    new EqualizerItem(31, 0.0f),
                    new EqualizerItem(63, 0.0f),
                    new EqualizerItem(125, 0.0f),
                    new EqualizerItem(250, 0.0f),
                    new EqualizerItem(500, 0.0f),
                    new EqualizerItem(1000, 0.0f),
                    new EqualizerItem(2000, 0.0f),
                    new EqualizerItem(4000, 0.0f),
                    new EqualizerItem(8000, 0.0f),
                    new EqualizerItem(16000, 0.0f)
            };

            for (EqualizerItem item : eqItems) {

                int frequency = item.getFrequency();
                if (frequency == 31) {
                    ambItems[0] = item;
                } else if (frequency == 63) {
                    ambItems[1] = item;
                } else if (frequency == 125) {
                    ambItems[2] = item;
                } else if (frequency == 250) {
                    ambItems[3] = item;
                } else if (frequency == 500) {
                    ambItems[4] = item;
                } else if (frequency == 1000) {
                    ambItems[5] = item;
                } else if (frequency == 2000) {
                    ambItems[6] = item;
                } else if (frequency == 4000) {
                    ambItems[7] = item;
                } else if (frequency == 8000) {
                    ambItems[8] = item;
                } else if (frequency == 16000) {
                    ambItems[9] = item;
                }
            }
            eq.setEq(ambItems);
        }
    }

    /**
     * 获取Eq管理对象
     *
     * @return Eq管理对象
     */
    public static EqualizerManager getInstance() {
        // Double-checked locking: the volatile field lets a second thread see the fully built
        // instance once the first has set it, and the lock allows only one construction.
        if (sInstance == null) {
            synchronized (EqualizerManager.class) {
                if (sInstance == null) {
                    sInstance = new EqualizerManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * 对已解析的Eq进行新的复制
     *
     * @param localPath Eq对应的目录
     * @return 对应的Eq对象
     */
    public Equalizer getEqualizer(String localPath) {
        Equalizer doodleDraw1 = null;
        // Looks for the cached entry whose key equals localPath and returns null if that path has
        // never been parsed.
        for (Map.Entry<String, Equalizer> entry : mParsingData.entrySet()) {
            if (entry.getKey().equals(localPath)) {
                doodleDraw1 = entry.getValue();
                break;
            }
        }
        return doodleDraw1 != null ? doodleDraw1.onCopy() : null;
    }

    /**
     * @param response Eq对应的配置信息
     */
    public Equalizer parsingConfig(EqualizerResponse response) {
        String localPath = response.getLocalPath();
        // Empty or null paths return null before the cache or the file system is touched.
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }

        // A cache hit skips reading and parsing the file again.
        for (Map.Entry<String, Equalizer> entry : mParsingData.entrySet()) {
            if (entry.getKey().equals(localPath)) {
                return entry.getValue().onCopy();
            }
        }

        // Reads config.json first and falls back to the ".json" name; null is returned if both
        // come back empty.
        String resourceJSon = PathUtils2.readFileText(localPath, CONFIG);
        if (TextUtils.isEmpty(resourceJSon)) {
            resourceJSon = PathUtils2.readFileText(localPath, ".json");
            if (TextUtils.isEmpty(resourceJSon)) {
                return null;
            }
        }

        Equalizer ambSound = new Gson().
                fromJson(resourceJSon, new TypeToken<Equalizer>() {
                }.getType());
        if (ambSound != null) {
            // Bands are corrected and the path and resource id are set before caching, so every
            // later copy carries the completed data.
            correction(ambSound);
            ambSound.setLocalPath(localPath);
            ambSound.setResourceId(response.getResourceId());
            mParsingData.put(localPath, ambSound);
            return ambSound.onCopy();
        } else {
            return null;
        }
    }
}
