// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

public enum TransitionType {
    TRANSITION_NULL;
}
