package app.convert;

import android.graphics.Bitmap;

import boofcv.struct.image.GrayU8;

import org.ddogleg.struct.DogArray_I8;

/** Pictures as the tracker reads them: a bitmap turned into grey levels. */
public final class BitmapConverter {

    private BitmapConverter() {
    }

    /**
     * Writes the bitmap's grey levels (0.299 R + 0.587 G + 0.114 B) into image, which takes the
     * bitmap's size. storage is a work buffer that may be reused between calls.
     */
    public static void bitmapToImage(Bitmap bitmap, GrayU8 image, DogArray_I8 storage) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        image.reshape(width, height);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            int index = image.startIndex + y * image.stride;
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int grey = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
                image.data[index + x] = (byte) grey;
            }
        }
    }
}
