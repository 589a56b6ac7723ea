/*
 * Decodes with two reads of the encoded image: the first reads only the bounds. The second decodes
 * a whole picture into a pooled bitmap, or a part through a region decoder. The decode buffer and
 * any pooled bitmap are returned to their pools on every path. The returned reference decides, on
 * close, whether the bitmap goes back to the pool or is recycled.
 */
package decoder.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.os.Build;

import androidx.core.util.Pools;

import com.facebook.common.memory.DecodeBufferHelper;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BitmapPool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Decodes an encoded image with the platform's BitmapFactory: a decode buffer of the pool is the
 * decoder's scratch space, and a whole picture is decoded into a bitmap of the bitmap pool (sized
 * by getBitmapSize), which goes back to the pool when its reference is closed.
 */
public abstract class PlatformDecoder implements ImageDecoder {
    private final BitmapPool bitmapPool;
    private final Pools.Pool<ByteBuffer> decodeBuffers;
    private final PlatformDecoderOptions options;

    public PlatformDecoder(BitmapPool bitmapPool, Pools.Pool<ByteBuffer> decodeBuffers, PlatformDecoderOptions options) {
        this.bitmapPool = bitmapPool;
        this.decodeBuffers = decodeBuffers;
        this.options = options;
    }

    /** The bytes a bitmap of this size takes in the configuration the options decode to. */
    public abstract int getBitmapSize(int width, int height, BitmapFactory.Options bitmapOptions);

    @Override
    public CloseableReference<Bitmap> decode(EncodedImage encodedImage, Bitmap.Config bitmapConfig, Rect region, ColorSpace colorSpace) {
        return decodeSampled(encodedImage, bitmapConfig, region, encodedImage.getSampleSize(), colorSpace);
    }

    @Override
    public CloseableReference<Bitmap> decodeSampled(EncodedImage encodedImage, Bitmap.Config bitmapConfig, Rect region,
                                                    int sampleSize, ColorSpace colorSpace) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A size of 0 or less is taken as 1, meaning no sampling.
        opts.inSampleSize = Math.max(1, sampleSize);
        opts.inJustDecodeBounds = true;
        try (InputStream in = encodedImage.getInputStream()) {
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
        // A failed bounds read leaves no size, so nothing is decoded.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = bitmapConfig;
        opts.inMutable = true;
        if (colorSpace != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            opts.inPreferredColorSpace = colorSpace;
        }
        Bitmap pooled = null;
        // Only whole pictures use the pool, because the size requested comes from the whole
        // picture's bounds; getAvoidPoolGet turns the pool off.
        if (region == null && !options.getAvoidPoolGet()) {
            pooled = bitmapPool.get(getBitmapSize(opts.outWidth, opts.outHeight, opts));
            opts.inBitmap = pooled;
        }
        ByteBuffer buffer = decodeBuffers.acquire();
        if (buffer == null) {
            // When the buffer pool is empty a new buffer is made, and afterwards it is released
            // into the pool like a pooled one.
            buffer = ByteBuffer.allocate(DecodeBufferHelper.getRecommendedDecodeBufferSize());
        }
        Bitmap bitmap = null;
        // A second stream is opened because the first was used up reading the bounds.
        try (InputStream in = encodedImage.getInputStream()) {
            opts.inTempStorage = buffer.array();
            if (region != null) {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                if (decoder != null) {
                    try {
                        bitmap = decoder.decodeRegion(region, opts);
                    } finally {
                        decoder.recycle();
                    }
                }
            } else {
                bitmap = BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (IOException | IllegalArgumentException e) {
            bitmap = null;
        } finally {
            decodeBuffers.release(buffer);
        }
        // A pooled bitmap the decoder did not return, because it failed or made a new bitmap, goes
        // straight back to the pool.
        if (pooled != null && pooled != bitmap) {
            bitmapPool.release(pooled);
        }
        if (bitmap == null) {
            return null;
        }
        if (bitmap == pooled && !options.getAvoidPoolRelease()) {
            // Closing this reference hands the bitmap back to the pool. Every other result is
            // recycled on close, including a pooled bitmap when getAvoidPoolRelease is set.
            return CloseableReference.of(bitmap, bitmapPool);
        }
        return CloseableReference.of(bitmap, Bitmap::recycle);
    }
}
