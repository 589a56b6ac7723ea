/*
 * Wraps another InputStream so that available() reports a fixed content length given at
 * construction. Every read, skip, mark, reset and close goes straight to the wrapped stream, so
 * callers can ask for the full size before reading.
 */
package app.imageloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 为InputStream增加获取长度的函数 {@link #available()} available()被重写,返回的是content-length.
 */
public class ContentLengthInputStream extends InputStream {

    private final InputStream stream;
    /**
     * This is the fixed value that available() returns. It does not drop as bytes are read: a
     * length of 500 still reports 500 after 200 bytes are consumed.
     */
    private final int length;

    public ContentLengthInputStream(InputStream stream, int length) {
        this.stream = stream;
        this.length = length;
    }

    @Override
    public int available() {
        // 返回设置的content-length
        return length;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return stream.skip(n);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return stream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return stream.read(buffer, offset, length);
    }
}
