package com.dalrivio.publik.utils;

import com.vecore.VirtualVideo;

import app.edit.callback.VideoCallback;

/**
 * Fills a fresh video with the scenes to capture or export; it is the video callback that the capture
 * helpers take, under the name the lite screens use.
 */
public interface SceneBuilder extends VideoCallback {

    void build(VirtualVideo video);

    @Override
    default void onVideoReady(VirtualVideo video) {
        build(video);
    }
}
