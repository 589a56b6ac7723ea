package com.dalrivio.publik.ui;

/**
 * Told by the timeline's thumbnail lines when an item's range is dragged: the item's id and its new
 * start and end (ms), and when a finger goes down on or leaves the lines.
 */
public interface SubtitleThumbNailListener {

    void onMove(int id, int start, int end);

    default void onDown() {
    }

    default void onTouchUp() {
    }
}
