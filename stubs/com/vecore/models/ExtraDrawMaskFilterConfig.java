// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** Settings of the mask edge: light wrapping and smoothing. */
public class ExtraDrawMaskFilterConfig {
    public float lightWrapping;
    public float sigmaSpace;
}
