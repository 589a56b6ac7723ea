package com.pelvovik.model.flower;

import android.content.Context;

import java.io.IOException;

/**
 * The flower-text styles bundled in the assets ("flower/flowerN.zip" with the preview
 * "flower/flower_N.png", N from 1, as the subtitle panel lists them). The default is flower 1 when
 * the assets hold it, else null (no flower).
 */
public class FlowerManager {

    private static final String FOLDER = "flower";

    private static FlowerManager instance;

    public static synchronized FlowerManager getInstance() {
        if (instance == null) {
            instance = new FlowerManager();
        }
        return instance;
    }

    private FlowerManager() {
    }

    public Flower getDefault(Context context) {
        if (context == null) {
            return null;
        }
        try {
            String[] names = context.getAssets().list(FOLDER);
            if (names != null) {
                for (String name : names) {
                    if ("flower1.zip".equals(name)) {
                        return new Flower("asset://" + FOLDER + "/flower1.zip",
                                "file:///android_asset/" + FOLDER + "/flower_1.png", "0", "1");
                    }
                }
            }
        } catch (IOException ignored) {
            // no bundled flower
        }
        return null;
    }
}
