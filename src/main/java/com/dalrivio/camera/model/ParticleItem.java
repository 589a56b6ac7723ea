package com.dalrivio.camera.model;

/**
 * One emitter of a particle effect with the place it is bound to (null: it follows the touch).
 */
public class ParticleItem {
    private final ParticleType type;
    private final ParticleEffect particle;

    public ParticleItem(ParticleType type, ParticleEffect particle) {
        this.type = type;
        this.particle = particle;
    }

    public ParticleType getType() {
        return type;
    }

    public ParticleEffect getParticle() {
        return particle;
    }
}
