/*
 * Builds a default Transcoder between two BoofCV image classes; a null output class is replaced by
 * ClassUtils.defaultClass(inputClass) through an unchecked cast.
 */
package app.factory;

import boofcv.struct.image.ImageBase;

import app.imagetype.ClassUtils;
import app.transcode.Transcoder;
import app.transcode.Transcoders;

public class TranscoderFactory {
    public static <I extends ImageBase<I>, D extends ImageBase<D>>
    Transcoder<I, D> create(Class<I> inputClass, Class<D> outputClass) {
        final Class<D> realOutputClass = (outputClass == null
                ? (Class<D>) ClassUtils.defaultClass(inputClass)
                : outputClass);
        return new Transcoders.Default<>(inputClass, realOutputClass);
    }
}
