/*
 * Decoder for Android O and later, built on PlatformDecoder like the older variant. It sizes
 * bitmaps by the config the decode reported in outConfig rather than the requested one.
 */
package decoder.platform

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.util.Pools
import com.facebook.imageutils.BitmapUtil
import com.facebook.imagepipeline.memory.BitmapPool
import java.nio.ByteBuffer

/**
 * Platform decoder for Android O and later; falls back to ARGB_8888 when no output config is known.
 */
@TargetApi(Build.VERSION_CODES.O)
class OreoPlatformDecoder(
    bitmapPool: BitmapPool,
    decodeBuffers: Pools.Pool<ByteBuffer?>,
    platformDecoderOptions: PlatformDecoderOptions
) : PlatformDecoder(bitmapPool, decodeBuffers, platformDecoderOptions) {
    private val decoderOptions: PlatformDecoderOptions
    /**
     * If outConfig is null the size falls back to ARGB_8888, so the !! cannot throw; for example,
     * 100x50 pixels at 4 bytes each give 20000 bytes.
     */
    override fun getBitmapSize(width: Int, height: Int, bitmapOptions: BitmapFactory.Options): Int {
        return BitmapUtil.getSizeInByteForBitmap(
            width,
            height,
            (if (bitmapOptions.outConfig != null) bitmapOptions.outConfig else Bitmap.Config.ARGB_8888)!!
        )
    }

    init {
        decoderOptions = platformDecoderOptions
    }
}
