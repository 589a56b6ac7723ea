package com.pelvovik.model;

import com.vecore.models.Pip;

/**
 * An object placed over the main track (picture in picture, effect, text, sticker): its engine
 * pip, its id and its timeline range.
 */
public interface IPip {

    Pip getPip();

    int getId();

    /** Start on the timeline, ms. */
    int getStart();

    /** End on the timeline, ms. */
    int getEnd();

    IPip copy();
}
