package com.valnero.animation.data;

import java.io.Serializable;

/**
 * One word of a line and the part of the line's span it is sung in, as fractions {begin, end} of
 * the line's duration (0 to 1).
 */
public class WordProgress implements Serializable {

    private String text;
    private float[] progressRange;

    public WordProgress(String text, float[] progressRange) {
        this.text = text;
        this.progressRange = progressRange;
    }

    public String getText() {
        return text;
    }

    public float[] getProgressRange() {
        return progressRange;
    }
}
