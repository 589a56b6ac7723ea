// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

/** PCM helpers of the engine. */
final class BridaTixAudio {
    private BridaTixAudio() {
    }

    /** Scales 16-bit little-endian PCM in by volume into out, clipping to the 16-bit range. */
    static void scaleVolume(int channels, byte[] in, float volume, byte[] out) {
        int n = Math.min(in.length, out.length) & ~1;
        for (int i = 0; i < n; i += 2) {
            int sample = (short) ((in[i] & 0xff) | (in[i + 1] << 8));
            int scaled = Math.round(sample * volume);
            if (scaled > Short.MAX_VALUE) {
                scaled = Short.MAX_VALUE;
            } else if (scaled < Short.MIN_VALUE) {
                scaled = Short.MIN_VALUE;
            }
            out[i] = (byte) scaled;
            out[i + 1] = (byte) (scaled >> 8);
        }
    }
}
