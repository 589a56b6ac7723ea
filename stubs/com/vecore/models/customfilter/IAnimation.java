// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models.customfilter;

/** A registered custom filter: its id. */
public interface IAnimation {
    int getId();
}
