package com.valnero.animation.interfaces;

/**
 * What a player drives on its play bar: play and pause state, the play head (progress 0 to 1),
 * and the drag listener through which the bar drives the player back.
 */
public interface IPlayerController {

    void start();

    void pause();

    void setProgress(float progress);

    boolean isDragging();

    void setDragListener(IDragListener listener);
}
