/*
 * Decoder for releases before Android O, built on PlatformDecoder with a bitmap pool and a pool of
 * decode buffers; its only own logic is how many bytes a bitmap takes.
 */
package decoder.platform

import android.annotation.TargetApi
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.util.Pools
import com.facebook.imageutils.BitmapUtil
import com.facebook.imagepipeline.memory.BitmapPool
import java.nio.ByteBuffer

/*
自定义解码器
*/
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LegacyPlatformDecoder(
    bitmapPool: BitmapPool,
    decodeBuffers: Pools.Pool<ByteBuffer?>,    //内存池
    platformDecoderOptions: PlatformDecoderOptions
) : PlatformDecoder(bitmapPool, decodeBuffers, platformDecoderOptions) {
    /**
     * The size comes from the requested inPreferredConfig; checkNotNull throws
     * IllegalStateException when that config is null.
     */
    override fun getBitmapSize(width: Int, height: Int, bitmapOptions: BitmapFactory.Options): Int {
        return BitmapUtil.getSizeInByteForBitmap(
            width, height,
            checkNotNull(bitmapOptions.inPreferredConfig)
        )
    }
}
