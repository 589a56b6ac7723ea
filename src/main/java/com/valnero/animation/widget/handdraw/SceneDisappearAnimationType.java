package com.valnero.animation.widget.handdraw;

/** How a scene of a hand-draw video goes out. */
public enum SceneDisappearAnimationType {
    DISAPPEAR_TYPE_NONE,
    DISAPPEAR_TYPE_PAGE_TURN
}
