package com.pelvovik.demo.live;

import android.graphics.Color;

import com.vecore.models.MediaObject;
import com.vecore.models.VisualFilterConfig;

/**
 * The live room's key of the camera picture: a green screen (type 0) or a picked colour (type 1),
 * each with its own strength and shadow (0 to 1). applyKeying puts the chosen key on the camera
 * picture.
 */
public class KeyingHelper {

    /** The camera picture the key goes on; null while there is none. */
    public interface Target {
        MediaObject getCameraMedia();
    }

    private final VisualFilterConfig.ChromaKey greenScreen = new VisualFilterConfig.ChromaKey(Color.GREEN);
    private final VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(Color.GREEN);
    private final Target target;
    private int keyType;

    public KeyingHelper(Target target) {
        this.target = target;
    }

    public VisualFilterConfig.ChromaKey getGreenScreen() {
        return greenScreen;
    }

    public VisualFilterConfig.ChromaKey getChromaKey() {
        return chromaKey;
    }

    public int getKeyType() {
        return keyType;
    }

    /** 0 keys the green screen, 1 the picked colour; applied at once. */
    public void setKeyType(int type) {
        keyType = type;
        applyKeying();
    }

    /** Puts a copy of the chosen key on the camera picture. */
    public void applyKeying() {
        MediaObject media = target.getCameraMedia();
        if (media == null) {
            return;
        }
        media.setChromaKey((keyType == 1 ? chromaKey : greenScreen).copy());
        media.refresh();
    }
}
