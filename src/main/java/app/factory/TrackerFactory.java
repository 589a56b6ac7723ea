/*
 * Reduces the four corners to an axis-aligned pixel box and samples its grey levels into a
 * template. On each frame it searches around the box's last place, first on a grid spaced by the
 * sample step, then pixel by pixel near the best hit. initialize must succeed before process does
 * anything, and both share the box, step and template fields. A found offset shifts all four
 * corners by the same whole pixels, so the quad keeps its shape.
 */
package app.factory;

import boofcv.struct.image.GrayU8;

import app.quadtrack.QuadTracker;
import app.quadtrack.TrackerConfig;
import app.shape.Quad;

/**
 * Builds the object trackers of the track panel. The tracker follows the region's look from frame
 * to frame: it looks for the place, near where the region was, whose grey levels differ least from
 * the region's (sampled on a grid of at most 24 x 24 points), and moves the region there. A stable
 * tracker keeps the first frame's look; the other takes the look of each frame it found.
 */
public final class TrackerFactory {

    private TrackerFactory() {
    }

    /**
     * The cast holds because only GrayU8 passes the check; a null config gives a tracker that
     * resamples its template every frame.
     */
    @SuppressWarnings("unchecked")
    public static <T> QuadTracker<T> createTracker(TrackerConfig config, Class<T> imageType) {
        if (imageType != GrayU8.class) {
            throw new IllegalArgumentException("grey images only: " + imageType);
        }
        return (QuadTracker<T>) new TemplateTracker(config != null && config.stable);
    }

    private static final class TemplateTracker implements QuadTracker<GrayU8> {
        private static final int SAMPLES = 24;
        /** Largest mean grey difference (0..255) at which the region still counts as found. */
        private static final int LOST = 40;

        private final boolean stable;
        private int[] template;
        private int left, top, width, height, step;

        TemplateTracker(boolean stable) {
            this.stable = stable;
        }

        @Override
        public boolean initialize(GrayU8 image, Quad location) {
            // Bounding box of the four corners, widened outward to whole pixels and then clipped
            // to the image: corners with x from 10.3 to 50.7 give left 10 and a width of 41.
            left = (int) Math.floor(Math.min(Math.min(location.a.x, location.b.x), Math.min(location.c.x, location.d.x)));
            top = (int) Math.floor(Math.min(Math.min(location.a.y, location.b.y), Math.min(location.c.y, location.d.y)));
            int right = (int) Math.ceil(Math.max(Math.max(location.a.x, location.b.x), Math.max(location.c.x, location.d.x)));
            int bottom = (int) Math.ceil(Math.max(Math.max(location.a.y, location.b.y), Math.max(location.c.y, location.d.y)));
            left = Math.max(0, left);
            top = Math.max(0, top);
            width = Math.min(image.width, right) - left;
            height = Math.min(image.height, bottom) - top;
            // A box under 4 pixels on a side clears the template, so process keeps returning false
            // until initialize succeeds again.
            if (width < 4 || height < 4) {
                template = null;
                return false;
            }
            // Spreads about 24 samples along the longer side: a 100 x 60 box gets step 4 and a
            // grid of 25 x 15 = 375 samples.
            step = Math.max(1, Math.max(width, height) / SAMPLES);
            template = sample(image, left, top);
            return true;
        }

        @Override
        public boolean process(GrayU8 image, Quad location) {
            if (template == null) return false;
            // The search reaches half the longer side either way, at least 8 pixels: the 100 x 60
            // box is sought 50 pixels around its last place, every 4 pixels.
            int radius = Math.max(8, Math.max(width, height) / 2);
            int bestX = left, bestY = top;
            long best = Long.MAX_VALUE;
            int coarse = Math.max(1, step);
            for (int y = top - radius; y <= top + radius; y += coarse) {
                for (int x = left - radius; x <= left + radius; x += coarse) {
                    long d = difference(image, x, y, best);
                    if (d < best) {
                        best = d;
                        bestX = x;
                        bestY = y;
                    }
                }
            }
            int cx = bestX, cy = bestY;
            // Then tries every pixel within one coarse step of the coarse best, a 7 x 7 window
            // when the step is 4.
            for (int y = cy - coarse + 1; y < cy + coarse; y++) {
                for (int x = cx - coarse + 1; x < cx + coarse; x++) {
                    long d = difference(image, x, y, best);
                    if (d < best) {
                        best = d;
                        bestX = x;
                        bestY = y;
                    }
                }
            }
            // Fails when no candidate lay inside the image, or when the mean difference per
            // sample, rounded down, is above LOST: with 375 samples a sum of 15000 passes and
            // 15375 fails.
            if (best == Long.MAX_VALUE || best / template.length > LOST) return false;
            double dx = bestX - left;
            double dy = bestY - top;
            left = bestX;
            top = bestY;
            location.a.setTo(location.a.x + dx, location.a.y + dy);
            location.b.setTo(location.b.x + dx, location.b.y + dy);
            location.c.setTo(location.c.x + dx, location.c.y + dy);
            location.d.setTo(location.d.x + dx, location.d.y + dy);
            if (!stable) {
                template = sample(image, left, top);
            }
            return true;
        }

        private int[] sample(GrayU8 image, int x0, int y0) {
            // Rounds up so a last, partial column and row still get a point; difference reads the
            // template in this same row-major order.
            int cols = (width + step - 1) / step;
            int rows = (height + step - 1) / step;
            int[] values = new int[cols * rows];
            int i = 0;
            for (int y = 0; y < height; y += step) {
                for (int x = 0; x < width; x += step) {
                    values[i++] = image.data[image.startIndex + (y0 + y) * image.stride + x0 + x] & 0xFF;
                }
            }
            return values;
        }

        /** The summed grey difference at (x0, y0); Long.MAX_VALUE outside the image or once past limit. */
        private long difference(GrayU8 image, int x0, int y0, long limit) {
            if (x0 < 0 || y0 < 0 || x0 + width > image.width || y0 + height > image.height) return Long.MAX_VALUE;
            long sum = 0;
            int i = 0;
            for (int y = 0; y < height; y += step) {
                int row = image.startIndex + (y0 + y) * image.stride + x0;
                for (int x = 0; x < width; x += step) {
                    sum += Math.abs((image.data[row + x] & 0xFF) - template[i++]);
                }
                // Checked once per row: once the partial sum reaches the limit the place cannot
                // win, and the rest is skipped; equal sums lose, so ties keep the earlier place.
                if (sum >= limit) return Long.MAX_VALUE;
            }
            return sum;
        }
    }
}
