/*
 * Picks the platform decoder by SDK level and builds the pool of decode buffers that it uses.
 * create returns the Oreo variant from API 26 on and the legacy one below that. Both variants take
 * the factory's bitmap pool. The buffer pool is either the shared DecodeBufferHelper instance or a
 * synchronized pool that is filled up front.
 */
package decoder.platform

import com.facebook.imagepipeline.memory.PoolFactory
import android.os.Build
import androidx.core.util.Pools
import com.facebook.common.memory.DecodeBufferHelper
import java.nio.ByteBuffer

/*
平台解码器方案
*/
object PlatformDecoderFactory {
    @JvmStatic
    @JvmOverloads
    fun create(
        poolFactory: PoolFactory,
        isGingerbreadDecoderEnabled: Boolean,
        useDecodeBufferHelper: Boolean,
        decoderOptions: PlatformDecoderOptions
    ): ImageDecoder {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LegacyPlatformDecoder(poolFactory.getBitmapPool(),
                createBufferPool(poolFactory, useDecodeBufferHelper), decoderOptions)
        } else OreoPlatformDecoder(poolFactory.getBitmapPool(),
            createBufferPool(poolFactory, useDecodeBufferHelper), decoderOptions)
    }

    @JvmStatic
    fun createBufferPool(poolFactory: PoolFactory,
                         useDecodeBufferHelper: Boolean): Pools.Pool<ByteBuffer?> {
        if (useDecodeBufferHelper) {
            return DecodeBufferHelper.INSTANCE
        }
        // One buffer is made for each thread: with 4 threads, four buffers of the recommended size
        // are allocated and released into the pool, so acquire finds them ready.
        val bufferPoolSize: Int = poolFactory.getFlexByteArrayPoolMaxNumThreads()
        val buffersPool: Pools.Pool<ByteBuffer?> = Pools.SynchronizedPool(bufferPoolSize)
        for (i in 0 until bufferPoolSize) {
            val newByteBuffer: ByteBuffer = ByteBuffer.allocate(DecodeBufferHelper.getRecommendedDecodeBufferSize())
            buffersPool.release(newByteBuffer)
        }
        return buffersPool
    }
}
