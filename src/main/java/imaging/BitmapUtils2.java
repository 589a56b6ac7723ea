package imaging;

import android.graphics.BitmapFactory;

/** Sample sizes for decoding a picture file within a side or pixel budget. */
public class BitmapUtils2 {

    /** The file's size only (outWidth, outHeight; -1 each when it is no picture). */
    public static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    /**
     * The power of two to decode with so that the picture's shorter side stays at least minSideLength
     * (-1: no bound) and its pixels at most maxNumOfPixels (-1: no bound); 1 for an unknown size.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return 1;
        }
        int lower = maxNumOfPixels < 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upper = minSideLength < 0 ? Integer.MAX_VALUE
                : (int) Math.max(1, Math.floor(Math.min(w, h) / minSideLength));
        int size = Math.max(1, Math.min(lower, upper));
        int pow = 1;
        while (pow < size) {
            pow <<= 1;
        }
        return pow;
    }

    private BitmapUtils2() {
    }
}
