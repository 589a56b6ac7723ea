/*
 * Writes a small PNG, gets a decoder from PlatformDecoderFactory with a Fresco pool factory, and
 * checks that decodeSampled shrinks the picture by the sample size given.
 */
package decoder.platform;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The platform decoder that the factory picks decodes a picture file at the sample size asked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlatformDecoderFactoryTest {

    /**
     * The supplier opens a new stream on every call. A missing file is rethrown as
     * IllegalStateException because the supplier cannot throw the checked exception.
     */
    private static EncodedImage encoded(File file) {
        return new EncodedImage(() -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aPictureIsDecodedAtTheSampleSizeAsked() throws IOException {
        File png = File.createTempFile("decoder", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageDecoder decoder = PlatformDecoderFactory.create(new PoolFactory(PoolConfig.newBuilder().build()),
                false, false, new PlatformDecoderOptions());

        // Sample size 2 halves each side, so the 40 by 20 picture decodes to 20 by 10.
        CloseableReference<Bitmap> ref = decoder.decodeSampled(encoded(png), Bitmap.Config.ARGB_8888, null, 2, null);
        assertEquals(20, ref.get().getWidth());
        assertEquals(10, ref.get().getHeight());
        // Closing the reference releases the decoded bitmap.
        ref.close();
    }
}
