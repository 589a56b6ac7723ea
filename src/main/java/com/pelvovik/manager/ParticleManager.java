package com.pelvovik.manager;

import com.pelvovik.model.ParticleConfigInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads the particles downloaded from the server list: each unpacked folder's config.json. */
public class ParticleManager {

    private static ParticleManager instance;

    public static synchronized ParticleManager getInstance() {
        if (instance == null) {
            instance = new ParticleManager();
        }
        return instance;
    }

    /** The config of the particle unpacked in dir; null when it holds no readable config.json. */
    public ParticleConfigInfo parsingConfig(String dir) {
        File config = dir == null ? null : new File(dir, "config.json");
        if (config == null || !config.isFile()) {
            return null;
        }
        try {
            return new ParticleConfigInfo(dir, new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
