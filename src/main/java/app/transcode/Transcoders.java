/*
 * Holds the Transcoder implementations. Default keeps its two image classes only to report them,
 * and converts through GConvertImage.
 */
package app.transcode;

import boofcv.core.image.GConvertImage;
import boofcv.struct.image.ImageBase;

/** The transcoders TranscoderFactory hands out. */
public class Transcoders {

    private Transcoders() {
    }

    /** Converts pixel by pixel through BoofCV's generic image conversion. */
    public static class Default<I extends ImageBase<I>, D extends ImageBase<D>> implements Transcoder<I, D> {
        private final Class<I> inputType;
        private final Class<D> outputType;

        public Default(Class<I> inputType, Class<D> outputType) {
            this.inputType = inputType;
            this.outputType = outputType;
        }

        @Override
        public void process(I input, D output) {
            // Reshaping first makes output take input's width and height, so convert writes into a
            // matching image whatever size output had before.
            output.reshape(input.width, input.height);
            GConvertImage.convert(input, output);
        }

        @Override
        public Class<I> getInputType() {
            return inputType;
        }

        @Override
        public Class<D> getOutputType() {
            return outputType;
        }
    }
}
