package app.transcode;

import boofcv.struct.image.ImageBase;

/** Turns an image of one BoofCV type into an image of another. */
public interface Transcoder<I extends ImageBase<I>, D extends ImageBase<D>> {

    /** Writes input into output, which is reshaped to input's size. */
    void process(I input, D output);

    Class<I> getInputType();

    Class<D> getOutputType();
}
