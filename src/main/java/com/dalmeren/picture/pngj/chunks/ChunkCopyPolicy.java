/*
 * Pairs a chunk source with a copyable flag, which is false only when that source is a
 * SceneController.
 */
package com.dalmeren.picture.pngj.chunks;

public class ChunkCopyPolicy {
    private final ChunkSource chunk;
    private final boolean copyable;

    public ChunkCopyPolicy(ChunkSource chunk) {
        this.chunk = chunk;
        this.copyable = ((!(chunk instanceof SceneController)));
    }
}
