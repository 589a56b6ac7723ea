/*
 * Creates a GrayU8-to-GrayF32 transcoder with a null output type and checks that GrayF32 is
 * reported as the output type, that the 1x1 output is resized to the 3x2 input, and that pixel
 * values carry over unchanged: the single set pixel of 200 stays 200 and unset pixels stay 0.
 */
package app.factory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.transcode.Transcoder;
import boofcv.struct.image.GrayF32;
import boofcv.struct.image.GrayU8;

/** An image transcoder made with no output type converts to the default floating point type. */
public class TranscoderFactoryTest {

    @Test
    public void aGrayByteImageBecomesAFloatImageOfTheSameValues() {
        Transcoder<GrayU8, GrayF32> transcoder = TranscoderFactory.create(GrayU8.class, null);
        GrayU8 in = new GrayU8(3, 2);
        in.set(2, 1, 200);
        GrayF32 out = new GrayF32(1, 1);
        transcoder.process(in, out);
        assertEquals(GrayF32.class, transcoder.getOutputType());
        assertEquals(3, out.width);
        assertEquals(200f, out.get(2, 1), 0f);
        assertEquals(0f, out.get(0, 0), 0f);
    }
}
