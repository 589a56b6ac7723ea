package editor.hooks;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * A pooled byte buffer that the engine hooks read their requests from and write their answers to:
 * big-endian ints, booleans as one byte, strings as an int byte count and their UTF-8 bytes.
 * obtain() takes one from the pool, recycle() puts it back.
 */
public final class ByteWriter {

    private static final ArrayDeque<ByteWriter> POOL = new ArrayDeque<>();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    private ByteWriter() {
    }

    public static ByteWriter obtain() {
        synchronized (POOL) {
            ByteWriter w = POOL.poll();
            return w != null ? w : new ByteWriter();
        }
    }

    public void recycle() {
        out.reset();
        in = null;
        synchronized (POOL) {
            if (POOL.size() < 4) {
                POOL.push(this);
            }
        }
    }

    /** Reads from length bytes of data from offset on. */
    public void setData(byte[] data, int offset, int length) {
        in = ByteBuffer.wrap(data, offset, length);
    }

    public int readInt() {
        return in.getInt();
    }

    public boolean readBoolean() {
        return in.get() != 0;
    }

    public String readString() {
        int length = in.getInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public void writeInt(int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public void writeBoolean(boolean value) {
        out.write(value ? 1 : 0);
    }

    public void writeString(String value) {
        if (value == null) {
            writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
