package com.dalrivio.camera.model;

import android.graphics.PointF;

/**
 * One particle emitter as the recorder draws it: its source image, how many particles it keeps, their
 * size and speed (0 to 1) and where it emits (fractions of the preview).
 */
public class ParticleEffect {

    /** The emitter's settings. */
    public static class Config {
        private int maxParticles;
        /** 1: the particles are drawn at a fixed place that a touch does not move. */
        private int sourceRendingMode;

        public int getMaxParticles() {
            return maxParticles;
        }

        public void setMaxParticles(int maxParticles) {
            this.maxParticles = maxParticles;
        }

        public int getSourceRendingMode() {
            return sourceRendingMode;
        }

        public void setSourceRendingMode(int sourceRendingMode) {
            this.sourceRendingMode = sourceRendingMode;
        }
    }

    private final String imagePath;
    private final Config config = new Config();
    private float size = 0.5f;
    private float speed = 0.5f;
    private PointF emitPosition = new PointF(0.5f, 0.5f);

    public ParticleEffect(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Config getConfig() {
        return config;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public PointF getEmitPosition() {
        return emitPosition;
    }

    public void setEmitPosition(PointF emitPosition) {
        this.emitPosition = emitPosition;
    }

    /**
     * Commits the changed settings. The recorder (RecorderCore, a stand-in here) reads the emitter's
     * fields on each frame, so nothing more is to be done.
     */
    public void refreshConfig() {
    }
}
