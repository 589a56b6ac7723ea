package com.dalrivio.publik.utils;

/**
 * The editor's time line zoom: scale (kept in step by DragListener) and the share of the frames
 * that the time line strip draws (thumbScale; 1 draws them all).
 */
public class EditorConfig {

    public static float scale = 1f;
    public static float thumbScale = 1f;

    private EditorConfig() {
    }
}
