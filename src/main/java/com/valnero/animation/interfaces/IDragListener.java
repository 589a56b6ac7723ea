package com.valnero.animation.interfaces;

/** The play bar's events: play and pause pressed, and a drag of its thumb (progress 0 to 1). */
public interface IDragListener {

    void onStart();

    void onPause();

    void onDragBegin();

    void onDragging(float progress);

    void onDragEnd(float progress);
}
