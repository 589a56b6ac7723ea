package com.valnero.animation.widget.handdraw;

/** How a hand-drawn element goes out. */
public enum ElementDisappearAnimationType {
    DISAPPEAR_TYPE_NONE,
    DISAPPEAR_TYPE_EASY_OUT,
    /** Rubbed out with the eraser gesture. */
    DISAPPEAR_ERASE,
    /** Back to its outline, then gone. */
    DISAPPEAR_SUMIAO,
    /** Shrunk to its centre. */
    DISAPPEAR_TO_CENTER
}
