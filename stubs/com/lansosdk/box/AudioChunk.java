// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

/** One chunk of recorded PCM with its time stamp. */
final class AudioChunk {
    final long timestamp;
    final byte[] data;

    AudioChunk(long timestamp, byte[] data) {
        this.timestamp = timestamp;
        this.data = data;
    }
}
