package app.edit.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The face recognizer of the face stickers: each sticker's face is registered under a key, and a face
 * found in a frame is recognized as the registered face nearest to it, or "false" when none is near
 * enough. Faces are compared as small grey thumbnails with their brightness levelled, by the mean
 * difference of their pixels.
 */
public class TimelineController {

    private static final int SIZE = 16;
    /** Largest mean difference (0..1) of two thumbnails that still counts as the same face. */
    private static final float MAX_DISTANCE = 0.12f;

    private final Map<String, float[]> faces = new LinkedHashMap<>();

    public TimelineController(Context context) {
    }

    /** Registers the face under the key and returns the key; a face that cannot be read is not kept. */
    public synchronized String register(String key, Bitmap face) {
        float[] signature = signature(face);
        if (signature != null) {
            faces.put(key, signature);
        }
        return key;
    }

    /** The key of the registered face nearest to this one, or "false". */
    public synchronized String recognize(Bitmap face) {
        float[] signature = signature(face);
        if (signature == null) return "false";
        String best = "false";
        float bestDistance = MAX_DISTANCE;
        for (Map.Entry<String, float[]> entry : faces.entrySet()) {
            float distance = distance(signature, entry.getValue());
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = entry.getKey();
            }
        }
        return best;
    }

    public synchronized void clear() {
        faces.clear();
    }

    private static float[] signature(Bitmap face) {
        if (face == null || face.isRecycled() || face.getWidth() <= 0 || face.getHeight() <= 0) return null;
        Bitmap small = Bitmap.createScaledBitmap(face, SIZE, SIZE, true);
        float[] grey = new float[SIZE * SIZE];
        float sum = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int c = small.getPixel(x, y);
                float v = (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)) / 255f;
                grey[y * SIZE + x] = v;
                sum += v;
            }
        }
        if (small != face) small.recycle();
        float mean = sum / grey.length;
        for (int i = 0; i < grey.length; i++) {
            grey[i] -= mean;
        }
        return grey;
    }

    private static float distance(float[] a, float[] b) {
        float total = 0;
        for (int i = 0; i < a.length; i++) {
            total += Math.abs(a[i] - b[i]);
        }
        return total / a.length;
    }
}
