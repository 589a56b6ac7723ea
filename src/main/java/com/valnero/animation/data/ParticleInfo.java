/*
 * Holds a particle entry's id and element string with adjustable count, direction and speed, and
 * copies itself through JSON.
 */
package com.valnero.animation.data;

import com.google.gson.Gson;

import java.io.Serializable;

public class ParticleInfo implements Serializable, Cloneable {
    private String element;
    private int id;
    /**
     * Constructor-built objects start with count 1.0, direction 0.0 and speed 0.5 until a setter
     * changes them.
     */
    private float particleCount = 1.0f;
    private float particleDirection = 0.0f;
    private float particleSpeed = 0.5f;

    public ParticleInfo(int id, String element) {
        this.id = id;
        this.element = element;
    }

    /**
     * Returns a deep copy made by a Gson JSON round trip rather than Object.clone, so callers have
     * no CloneNotSupportedException to handle and all five fields are copied.
     */
    @Override
    public ParticleInfo clone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), ParticleInfo.class);
    }

    public String getElement() {
        return this.element;
    }

    public int getId() {
        return this.id;
    }

    public float getParticleCount() {
        return this.particleCount;
    }

    public float getParticleDirection() {
        return this.particleDirection;
    }

    public float getParticleSpeed() {
        return this.particleSpeed;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParticleCount(float particleCount) {
        this.particleCount = particleCount;
    }

    public void setParticleDirection(float particleDirection) {
        this.particleDirection = particleDirection;
    }

    public void setParticleSpeed(float particleSpeed) {
        this.particleSpeed = particleSpeed;
    }
}
