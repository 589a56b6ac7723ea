package com.dalrivio.camera.model;

/**
 * A step a template asks of the camera picture before it is recorded; a segment step cuts the person
 * out of the background.
 */
public class PreProcessInfo {

    private final boolean segment;

    public PreProcessInfo(boolean segment) {
        this.segment = segment;
    }

    public boolean isSegment() {
        return segment;
    }
}
