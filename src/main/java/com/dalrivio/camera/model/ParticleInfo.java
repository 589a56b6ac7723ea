package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.vecore.base.lib.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One camera particle effect of the server list: its sort, name and cover, the archive's URL and the
 * folder it is unpacked to, and the detector it needs (0 none, 1 face, 2 hand). The unpacked folder's
 * {@value #CONFIG} lists its emitters: {@code {"particles":[{"type":"eyeLeft","image":"a.png",
 * "maxParticles":100,"size":0.5,"speed":0.5,"mode":0}]}} (type empty for one that follows the touch).
 */
public class ParticleInfo {
    public static final String CONFIG = "config.json";

    private final String id;
    private final String sort;
    private final String name;
    private final String cover;
    private final String networkData;
    private final String localPath;
    private final int detector;
    private List<ParticleItem> particleItems;

    public ParticleInfo(String id, String sort, String name, String cover, String networkData, String localPath,
                        int detector) {
        this.id = id;
        this.sort = sort;
        this.name = name;
        this.cover = cover;
        this.networkData = networkData;
        this.localPath = localPath;
        this.detector = detector;
    }

    public String getId() {
        return id;
    }

    public String getSort() {
        return sort;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getNetworkData() {
        return networkData;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getDetector() {
        return detector;
    }

    /** The emitters of the unpacked effect, read once; empty while it is not unpacked. */
    public List<ParticleItem> getParticleItems() {
        if (particleItems == null) {
            String json = FileUtils.readTxtFile(new File(localPath, CONFIG));
            if (TextUtils.isEmpty(json)) {
                return new ArrayList<>();
            }
            particleItems = parse(json);
        }
        return particleItems;
    }

    private List<ParticleItem> parse(String json) {
        List<ParticleItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).optJSONArray("particles");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ParticleEffect effect = new ParticleEffect(new File(localPath, o.optString("image")).getAbsolutePath());
                effect.getConfig().setMaxParticles(o.optInt("maxParticles", 100));
                effect.getConfig().setSourceRendingMode(o.optInt("mode"));
                effect.setSize((float) o.optDouble("size", 0.5));
                effect.setSpeed((float) o.optDouble("speed", 0.5));
                items.add(new ParticleItem(ParticleType.of(o.optString("type")), effect));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
