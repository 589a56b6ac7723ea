package app.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.io.IoUtils;

/** A disk cache of images by uri: saves streams and bitmaps, finds their files, empties itself. */
public interface ImageCache2 {

    /** Saves the stream under the uri; false when the listener stopped the copy. */
    boolean save(String imageUri, InputStream imageStream, IoUtils.CopyProgressListener listener) throws IOException;

    boolean saveBitmap(String imageUri, Bitmap bitmap) throws IOException;

    /** The cached file of the uri, or null. */
    File get(String imageUri);

    void close();

    void clear();
}
