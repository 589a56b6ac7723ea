// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

public enum FlipType {
    FLIP_TYPE_NONE, FLIP_TYPE_HORIZONTAL, FLIP_TYPE_VERTICAL, FLIP_TYPE_VERTICAL_HORIZONTAL;
}
