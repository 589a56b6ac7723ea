package com.dalmeren.picture.pngj.chunks;

/** Where a chunk to copy comes from: the chunk read from the source file. */
public interface ChunkSource {
}
