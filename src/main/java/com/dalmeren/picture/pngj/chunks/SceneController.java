package com.dalmeren.picture.pngj.chunks;

/** A chunk source tied to the source image's data, which a copy must not carry over. */
public interface SceneController extends ChunkSource {
}
