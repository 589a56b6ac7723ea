/*
 * Contract for decoding an encoded image into a pooled bitmap reference, whole or limited to a
 * region, with a given bitmap config and optional color space; decodeSampled also takes a sample
 * size.
 */
package decoder.platform

import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.graphics.Rect
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.image.EncodedImage

/**
 * 解码图片
 */
interface ImageDecoder {
    fun decode(
        encodedImage: EncodedImage, bitmapConfig: Bitmap.Config,
        region: Rect?, colorSpace: ColorSpace?
    ): CloseableReference<Bitmap>?

    fun decodeSampled(
        encodedImage: EncodedImage,
        bitmapConfig: Bitmap.Config,
        region: Rect?,
        sampleSize: Int, colorSpace: ColorSpace?
    ): CloseableReference<Bitmap>?
}
