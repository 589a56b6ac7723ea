package com.valnero.animation.widget.handdraw;

/** How a hand-drawn element comes in. */
public enum ElementAppearAnimationType {
    /** Drawn stroke by stroke, following the gesture. */
    DRAW_GRADUALLY,
    /** Shown at once. */
    APPEAR_DIRECTLY,
    MOVE_LEFT_2_RIGHT,
    MOVE_TOP_2_BOTTOM,
    MOVE_BOTTOM_2_TOP,
    MOVE_RIGHT_2_LEFT,
    /** Uncovered from top to bottom. */
    DRAW_DIRECTLY_TOP_2_BOTTOM,
    /** Uncovered from left to right. */
    DRAW_DIRECTLY_LEFT_2_RIGHT,
    /** The outline first, then filled (a sketch spreading). */
    APPEAR_SUMIAO,
    /** Turned from the previous element of its group into this one. */
    APPEAR_A2B,
    /** Grown from its own centre. */
    APPEAR_FROM_SELF_CENTER
}
