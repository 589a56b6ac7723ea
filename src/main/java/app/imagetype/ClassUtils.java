package app.imagetype;

import boofcv.struct.image.GrayF32;
import boofcv.struct.image.GrayF64;
import boofcv.struct.image.ImageBase;
import boofcv.struct.image.InterleavedF32;
import boofcv.struct.image.InterleavedF64;
import boofcv.struct.image.ImageInterleaved;

/** Image type lookups. */
public class ClassUtils {

    private ClassUtils() {
    }

    /**
     * The floating point type an image type is converted to by default: a double type stays,
     * every other gray image becomes GrayF32 and every other interleaved image InterleavedF32.
     */
    public static Class<? extends ImageBase> defaultClass(Class<? extends ImageBase> type) {
        if (type == GrayF64.class || type == InterleavedF64.class) {
            return type;
        }
        return ImageInterleaved.class.isAssignableFrom(type) ? InterleavedF32.class : GrayF32.class;
    }
}
