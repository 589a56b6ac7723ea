package app.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream copies that report their progress and may be stopped by the listener, and quiet closes. */
public final class IoUtils {

    public static final int DEFAULT_BUFFER_SIZE = 32 * 1024;
    /** Percent of the total from which a stopped copy is still finished. */
    private static final int CONTINUE_LOADING_PERCENTAGE = 75;

    /** Told of each step of a copy; returning false stops it. */
    public interface CopyProgressListener {
        boolean onBytesCopied(int current, int total);
    }

    private IoUtils() {
    }

    /**
     * Copies the stream; true when all of it was copied, false when the listener stopped the copy
     * before three quarters of it.
     */
    public static boolean copy(InputStream is, OutputStream os, CopyProgressListener listener, int bufferSize) throws IOException {
        int current = 0;
        int total = is.available();
        if (total <= 0) {
            total = 500 * 1024;
        }
        byte[] bytes = new byte[bufferSize];
        int count;
        if (shouldStop(listener, current, total)) {
            return false;
        }
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldStop(listener, current, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }

    public static boolean copy(InputStream is, OutputStream os, CopyProgressListener listener) throws IOException {
        return copy(is, os, listener, DEFAULT_BUFFER_SIZE);
    }

    private static boolean shouldStop(CopyProgressListener listener, int current, int total) {
        if (listener != null && !listener.onBytesCopied(current, total)) {
            return 100 * current / total < CONTINUE_LOADING_PERCENTAGE;
        }
        return false;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }
}
