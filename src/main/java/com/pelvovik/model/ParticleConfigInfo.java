package com.pelvovik.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A particle's config.json and its folder: the emitter settings the engine draws with. */
public class ParticleConfigInfo {

    private final String mFolder;
    private final JSONObject mConfig;

    public ParticleConfigInfo(String folder, JSONObject config) {
        mFolder = folder;
        mConfig = config;
    }

    /** The emitter of that name in the file (null: the whole file), each a copy of its own. */
    public ParticleConfigInfo getConfig(String name) {
        JSONObject part = name == null ? mConfig : mConfig.optJSONObject(name);
        return part == null ? null : new ParticleConfigInfo(mFolder, part).copy();
    }

    public ParticleConfigInfo copy() {
        try {
            return new ParticleConfigInfo(mFolder, new JSONObject(mConfig.toString()));
        } catch (JSONException e) {
            return new ParticleConfigInfo(mFolder, mConfig);
        }
    }
}
