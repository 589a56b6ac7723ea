package misc;

import android.graphics.Bitmap;

/**
 * VisionProcessorBase implements this; after stop, its late results are dropped.
 */
public interface BitmapAnalyzer {
    /**
     * Analyzes the given bitmap.
     *
     * @param data : Image data.
     */
    void analyze(Bitmap data);

    /**
     * Stops the processing.
     */
    void stop();
}
