// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models.customfilter;

import com.vecore.models.TransitionType;

/** A registered transition: its id, and its built-in type where it is one (else null). */
public interface ITransition {
    int getId();

    TransitionType getTransitionType();
}
