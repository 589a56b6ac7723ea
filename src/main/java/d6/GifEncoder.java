/*
 * Builds a GIF89a file by hand on its own thread and hands the outcome to the listener through a
 * main-thread handler. write puts out the header, a loop block, and for each bitmap a control
 * block, a descriptor with a local palette and compressed data. indexes maps pixels onto the
 * palette, lzw packs those indexes with BitWriter, and writeBlocks cuts the result into
 * sub-blocks.
 */
package d6;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes pictures as an animated GIF (GIF89a, looping, one delay for every frame) on a background
 * thread, and reports the file on the main thread. Colours go to a fixed 6x7x6 palette; pixels
 * that are mostly transparent stay transparent.
 */
public class GifEncoder {
    /**
     * The palette fills entries 0 to 251 (6 x 7 x 6 = 252), so 252 is the first free entry and
     * marks transparency.
     */
    private static final int TRANSPARENT = 252;
    private final int delayMs;
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface OnEncodeListener {
        /** @param path the GIF written, or null when it could not be written */
        void onEncodeFinished(String path);
    }

    /** @param delayMs how long each frame shows */
    public GifEncoder(int delayMs) {
        this.delayMs = delayMs;
    }

    public void encode(List<Bitmap> frames, final String outputPath, final OnEncodeListener listener) {
        // Only the list is copied and the bitmaps are shared; a bitmap recycled before the thread
        // reads it makes getPixels throw, and the listener then gets null.
        final List<Bitmap> copy = new ArrayList<>(frames);
        new Thread(() -> {
            String result;
            try {
                write(copy, outputPath);
                result = outputPath;
            } catch (IOException | RuntimeException e) {
                new File(outputPath).delete();
                result = null;
            }
            final String path = result;
            if (listener != null) main.post(() -> listener.onEncodeFinished(path));
        }, "gif-encoder").start();
    }

    private void write(List<Bitmap> frames, String outputPath) throws IOException {
        // The screen is as large as the largest frame, at least 1 x 1; smaller frames sit at its
        // top-left corner.
        int width = 1, height = 1;
        for (Bitmap b : frames) {
            width = Math.max(width, b.getWidth());
            height = Math.max(height, b.getHeight());
        }
        File out = new File(outputPath);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            os.write("GIF89a".getBytes("US-ASCII"));
            short16(os, width);
            short16(os, height);
            os.write(new byte[]{0, 0, 0}); // no global colour table
            // loop forever
            os.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
            os.write("NETSCAPE2.0".getBytes("US-ASCII"));
            // A sub-block of 3 bytes: 1, then a loop count of 0, which means forever, then the
            // terminator.
            os.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
            byte[] palette = palette();
            // GIF delays are in hundredths of a second: 100 ms becomes 10, and 44 ms rounds to 4.
            int delay = Math.max(0, Math.round(delayMs / 10f));
            for (Bitmap b : frames) {
                // graphic control: restore to background, transparent index
                os.write(new byte[]{0x21, (byte) 0xF9, 0x04, (byte) ((2 << 2) | 1)});
                short16(os, delay);
                os.write(new byte[]{(byte) TRANSPARENT, 0});
                os.write(0x2C);
                short16(os, 0);
                short16(os, 0);
                short16(os, b.getWidth());
                short16(os, b.getHeight());
                // Flag 0x80 turns on a local table, and size field 7 means 2 to the 8th, 256
                // entries, which matches the 768-byte palette.
                os.write(0x80 | 7); // local colour table of 256
                os.write(palette);
                os.write(8);
                writeBlocks(os, lzw(indexes(b)));
            }
            os.write(0x3B);
        }
    }

    private static void short16(OutputStream os, int v) throws IOException {
        os.write(v & 0xff);
        os.write((v >> 8) & 0xff);
    }

    private static byte[] palette() {
        byte[] p = new byte[256 * 3];
        for (int r = 0; r < 6; r++) {
            for (int g = 0; g < 7; g++) {
                for (int b = 0; b < 6; b++) {
                    int i = (r * 42 + g * 6 + b) * 3;
                    p[i] = (byte) (r * 255 / 5);
                    p[i + 1] = (byte) (g * 255 / 6);
                    p[i + 2] = (byte) (b * 255 / 5);
                }
            }
        }
        return p;
    }

    private static byte[] indexes(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        byte[] out = new byte[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // Pixels under half alpha become transparent. The rest round each channel to the
            // nearest level: red 200 gives (1000 + 127) / 255 = 4, and white maps to 5 * 42 + 6 *
            // 6 + 5 = 251.
            if (Color.alpha(c) < 128) {
                out[i] = (byte) TRANSPARENT;
            } else {
                int r = (Color.red(c) * 5 + 127) / 255;
                int g = (Color.green(c) * 6 + 127) / 255;
                int bl = (Color.blue(c) * 5 + 127) / 255;
                out[i] = (byte) (r * 42 + g * 6 + bl);
            }
        }
        return out;
    }

    /** LZW with 8-bit symbols: codes of 9 to 12 bits, a clear code first and when the table is full. */
    static byte[] lzw(byte[] data) {
        final int clear = 256, eoi = 257;
        BitWriter bits = new BitWriter();
        Map<Integer, Integer> dict = new HashMap<>();
        int codeSize = 9;
        int nextCode = 258;
        bits.write(clear, codeSize);
        // An empty frame gives only the clear and end codes, 18 bits in 3 bytes.
        if (data.length == 0) {
            bits.write(eoi, codeSize);
            return bits.toBytes();
        }
        int prefix = data[0] & 0xff;
        for (int i = 1; i < data.length; i++) {
            int k = data[i] & 0xff;
            // The key packs the current code (at most 12 bits) above the next byte, so each prefix
            // and byte pair has its own key.
            Integer code = dict.get((prefix << 8) | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.write(prefix, codeSize);
            if (nextCode < 4096) {
                dict.put((prefix << 8) | k, nextCode++);
                // Codes widen once nextCode passes the limit: adding entry 512 makes nextCode 513,
                // and codes written after that take 10 bits.
                if (nextCode > (1 << codeSize) && codeSize < 12) codeSize++;
            } else {
                // With all 4096 codes used, the pair is not added; a clear code at 12 bits resets
                // the table and the width to their starting state.
                bits.write(clear, codeSize);
                dict.clear();
                codeSize = 9;
                nextCode = 258;
            }
            prefix = k;
        }
        bits.write(prefix, codeSize);
        if (nextCode >= (1 << codeSize) && codeSize < 12) codeSize++;
        bits.write(eoi, codeSize);
        return bits.toBytes();
    }

    private static void writeBlocks(OutputStream os, byte[] data) throws IOException {
        // Sub-blocks hold at most 255 bytes, each after its length: 600 bytes give 255, 255 and
        // 90, then a 0 ends the data.
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            os.write(n);
            os.write(data, i, n);
        }
        os.write(0);
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int acc;
        private int count;

        void write(int code, int size) {
            // Codes are packed from the low bit up, and at most 7 bits wait in acc between calls,
            // so a 12-bit code fits.
            acc |= code << count;
            count += size;
            while (count >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                count -= 8;
            }
        }

        byte[] toBytes() {
            if (count > 0) {
                out.write(acc & 0xff);
                acc = 0;
                count = 0;
            }
            return out.toByteArray();
        }
    }
}
