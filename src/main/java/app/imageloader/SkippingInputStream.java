/*
 * Filter stream whose skip keeps going until n bytes are passed or the stream ends, rather than
 * returning after a single short skip.
 */
package app.imageloader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkippingInputStream extends FilterInputStream {

    public SkippingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long totalSkipped = 0L;
        while (totalSkipped < n) {
            long skipped;
            skipped = in.skip(n - totalSkipped);

            // When the underlying skip makes no progress, one byte is read instead. This moves the
            // position forward or detects the end of the stream, and keeps the loop from spinning.
            if (skipped == 0L) {
                int val = read();
                if (val < 0) {
                    break; // we reached EOF
                }
                skipped = 1; // we read one byte
            }
            totalSkipped += skipped;
        }
        return totalSkipped;
    }
}
