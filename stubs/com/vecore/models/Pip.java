// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/**
 * A picture-in-picture layer of the engine: the video keeps it by reference (addPip, deletePIP).
 * A particle layer keeps its size, speed and density (0..1); refresh has the engine redraw it.
 */
public class Pip {
    private float size = 0.5f, speed = 0.5f, density = 0.5f;

    public void setSize(float size) { this.size = size; }
    public float getSize() { return size; }
    public void setSpeed(float speed) { this.speed = speed; }
    public float getSpeed() { return speed; }
    public void setDensity(float density) { this.density = density; }
    public float getDensity() { return density; }
    public void refresh() { }
}
