package com.dalrivio.camera.model;

/**
 * Where a particle emitter sits: on a face landmark (the eyes, the mouth) or on a hand gesture (a
 * pointing finger, a finger heart, a thumbs-up). An emitter without a type follows the touch.
 */
public enum ParticleType {
    eyeLeft, eyeRight, mouth, handPoint, lovePoint, handGood;

    /** The type of that name, or null for none or an unknown one. */
    public static ParticleType of(String name) {
        for (ParticleType t : values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }
}
