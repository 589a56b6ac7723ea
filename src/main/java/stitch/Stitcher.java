package stitch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds where two pictures of the long-picture stitch overlap: a band of rows near the top of the
 * lower picture is looked for in the upper one. The match gives the row at which the upper picture is
 * cut (upperBottomY) and the row from which the lower one is kept (lowerTopY), both in the upper
 * picture's pixels (the lower one measured at the upper one's width). Results come on the main thread;
 * a task overtaken by a newer one reports onCancel.
 */
public class Stitcher {
    private static final int SAMPLES = 32;
    private static final int MAX_BAND = 80;
    private static final int MIN_BAND = 8;
    private static final float MAX_DIFF = 8f;
    private static final float MIN_DETAIL = 2f;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int generation;

    public interface StitchCallback {
        void onCancel();

        void onFail();

        void onSuccess(StitchResult result);
    }

    public static class StitchResult {
        public int upperBottomY;
        public int lowerTopY;
    }

    public Runnable createMatchTask(final Bitmap upper, final Bitmap lower, final StitchCallback callback) {
        final int gen = ++generation;
        return () -> {
            StitchResult result;
            try {
                result = match(upper, lower);
            } catch (RuntimeException | OutOfMemoryError e) {
                result = null;
            }
            final StitchResult r = result;
            main.post(() -> {
                if (gen != generation) {
                    callback.onCancel();
                } else if (r == null) {
                    callback.onFail();
                } else {
                    callback.onSuccess(r);
                }
            });
        };
    }

    static StitchResult match(Bitmap upper, Bitmap lower) {
        if (upper == null || lower == null || upper.isRecycled() || lower.isRecycled()) {
            return null;
        }
        float f = (float) upper.getWidth() / lower.getWidth();
        int h1 = upper.getHeight();
        int h2 = Math.round(lower.getHeight() * f);
        int band = Math.min(MAX_BAND, h2 / 4);
        if (band < MIN_BAND || h1 < band * 2) {
            return null;
        }
        int[][] up = rows(upper, h1, 1f);
        int[][] low = rows(lower, h2, f);
        for (int s = h2 / 10; s + band <= h2 / 2; s += band) {
            if (detail(low, s, band) < MIN_DETAIL) {
                continue;
            }
            int bestP = -1;
            float best = Float.MAX_VALUE;
            for (int p = h1 / 3; p + band <= h1; p++) {
                float d = diff(up, p, low, s, band, best);
                if (d < best) {
                    best = d;
                    bestP = p;
                }
            }
            if (bestP >= 0 && best <= MAX_DIFF) {
                StitchResult r = new StitchResult();
                r.upperBottomY = bestP;
                r.lowerTopY = s;
                return r;
            }
        }
        return null;
    }

    /** Grey samples across each of n rows; row i is the picture's row i / scale. */
    private static int[][] rows(Bitmap b, int n, float scale) {
        int w = b.getWidth();
        int h = b.getHeight();
        int[][] out = new int[n][SAMPLES];
        for (int i = 0; i < n; i++) {
            int y = Math.min(h - 1, (int) (i / scale));
            for (int j = 0; j < SAMPLES; j++) {
                int c = b.getPixel(Math.min(w - 1, (int) ((j + 0.5f) * w / SAMPLES)), y);
                out[i][j] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            }
        }
        return out;
    }

    /** How much the band's rows differ from one another (a blank band matches anywhere). */
    private static float detail(int[][] r, int s, int band) {
        long sum = 0;
        for (int i = s + 1; i < s + band; i++) {
            for (int j = 0; j < SAMPLES; j++) {
                sum += Math.abs(r[i][j] - r[i - 1][j]) + Math.abs(r[i][j] - r[i][(j + 1) % SAMPLES]);
            }
        }
        return sum / (float) ((band - 1) * SAMPLES);
    }

    private static float diff(int[][] a, int p, int[][] b, int s, int band, float stopAbove) {
        long limit = (long) (stopAbove * band * SAMPLES);
        long sum = 0;
        for (int i = 0; i < band; i++) {
            int[] ra = a[p + i];
            int[] rb = b[s + i];
            for (int j = 0; j < SAMPLES; j++) {
                sum += Math.abs(ra[j] - rb[j]);
            }
            if (sum > limit) {
                return Float.MAX_VALUE;
            }
        }
        return sum / (float) (band * SAMPLES);
    }
}
