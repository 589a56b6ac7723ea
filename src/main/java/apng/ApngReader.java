/*
 * Reads the whole file once, checks the PNG signature and splits the file into a list of chunks up
 * to IEND. While splitting, it keeps IHDR's data and collects the chunks that come before the
 * first IDAT or fdAT. readHeader takes the canvas size from IHDR and the frame and play counts
 * from acTL. nextFrame moves a cursor over the chunk list: at each fcTL it reads the frame fields
 * and joins the IDAT or fdAT data that follows until the next fcTL or IEND. framePng then wraps
 * that data into a separate PNG. Frames come out in file order, and skipHeader is the only way
 * back to the first one.
 */
package apng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Reads an APNG file chunk by chunk: its header (IHDR and acTL), then its frames in order, each
 * frame (fcTL with its IDAT or fdAT data) handed out as a standalone PNG of the frame's size that
 * carries the file's shared chunks (palette, transparency, gamma ...).
 */
public class ApngReader {

    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private static final class Chunk {
        final String type;
        final byte[] data;

        Chunk(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * All chunks in file order, through IEND; nextFrame walks this list.
     */
    private final List<Chunk> chunks = new ArrayList<>();
    /** IHDR's data, and the chunks every frame's PNG carries between IHDR and its data. */
    private byte[] ihdr;
    private final List<Chunk> shared = new ArrayList<>();
    /**
     * Index of the next chunk to examine; 0 means no frame has been read yet.
     */
    private int position;

    public ApngReader(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        if (bytes.length < SIGNATURE.length || !Arrays.equals(Arrays.copyOf(bytes, SIGNATURE.length), SIGNATURE)) {
            throw new IOException("not a PNG file: " + path);
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.position(SIGNATURE.length);
        boolean beforeData = true;
        // A chunk needs at least 12 bytes: length, type and CRC of 4 bytes each. Shorter trailing
        // bytes end the loop without an error.
        while (buf.remaining() >= 12) {
            int length = buf.getInt();
            byte[] type = new byte[4];
            buf.get(type);
            // The length must leave 4 bytes for the CRC. For example, with 100 bytes left after
            // the type, a length of 97 is rejected.
            if (length < 0 || length > buf.remaining() - 4) {
                throw new IOException("broken chunk in " + path);
            }
            byte[] data = new byte[length];
            buf.get(data);
            // The stored CRC is read past; writeChunk computes new CRCs for each frame's PNG.
            buf.getInt(); // crc
            Chunk chunk = new Chunk(new String(type, StandardCharsets.US_ASCII), data);
            chunks.add(chunk);
            switch (chunk.type) {
                case "IHDR":
                    ihdr = data;
                    break;
                case "IDAT":
                case "fdAT":
                    // Once image data starts, later ancillary chunks are not added to every frame.
                    beforeData = false;
                    break;
                case "acTL":
                case "fcTL":
                case "IEND":
                    break;
                default:
                    // Ancillary chunks before the data, such as PLTE, tRNS and gAMA, are written
                    // into each frame's PNG.
                    if (beforeData) {
                        shared.add(chunk);
                    }
            }
            if ("IEND".equals(chunk.type)) {
                break;
            }
        }
        // IHDR needs its full 13 bytes, because readHeader and framePng read the width and height
        // from them.
        if (ihdr == null || ihdr.length < 13) {
            throw new IOException("no IHDR in " + path);
        }
    }

    public ApngHeader readHeader() {
        ByteBuffer h = ByteBuffer.wrap(ihdr);
        int width = h.getInt();
        int height = h.getInt();
        for (Chunk c : chunks) {
            // The two ints of acTL are the frame count and the play count; only the first acTL
            // with 8 bytes counts.
            if ("acTL".equals(c.type) && c.data.length >= 8) {
                ByteBuffer a = ByteBuffer.wrap(c.data);
                return new ApngHeader(width, height, a.getInt(), a.getInt());
            }
        }
        return new ApngHeader(width, height, 1, 0);
    }

    /** Moves to the first frame control, past the header and a default image that is no frame. */
    public void skipHeader() {
        position = 0;
        while (position < chunks.size() && !"fcTL".equals(chunks.get(position).type)) {
            position++;
        }
    }

    /** The next frame, or null after the last one. */
    public FrameData nextFrame() throws IOException {
        // On the first call the cursor jumps to the first fcTL. IDAT that comes before it is a
        // default image and belongs to no frame.
        if (position == 0) {
            skipHeader();
        }
        // After a frame, the cursor already rests on the next fcTL, so this loop only passes over
        // chunks that belong to no frame.
        while (position < chunks.size() && !"fcTL".equals(chunks.get(position).type)) {
            position++;
        }
        if (position >= chunks.size()) {
            return null;
        }
        ByteBuffer f = ByteBuffer.wrap(chunks.get(position).data);
        f.getInt(); // sequence number
        int width = f.getInt();
        int height = f.getInt();
        int x = f.getInt();
        int y = f.getInt();
        // The mask keeps the delay fields unsigned, so 0x8000 reads as 32768 and not as a negative
        // number.
        int delayNum = f.getShort() & 0xFFFF;
        int delayDen = f.getShort() & 0xFFFF;
        int dispose = f.get();
        int blend = f.get();
        position++;
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        while (position < chunks.size()) {
            Chunk c = chunks.get(position);
            if ("IDAT".equals(c.type)) {
                image.write(c.data);
            } else if ("fdAT".equals(c.type)) {
                // fdAT data begins with a 4-byte sequence number; dropping it leaves plain IDAT
                // data.
                image.write(c.data, 4, c.data.length - 4);
            } else if ("fcTL".equals(c.type) || "IEND".equals(c.type)) {
                // The cursor stays on this fcTL or IEND, which is where the next call starts.
                break;
            }
            position++;
        }
        return new FrameData(width, height, x, y, delayNum, delayDen, dispose, blend, framePng(width, height, image.toByteArray()));
    }

    private byte[] framePng(int width, int height, byte[] imageData) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SIGNATURE);
        // The clone keeps the canvas size in ihdr. Only the first 8 bytes, width and height, are
        // replaced; the other IHDR fields are copied unchanged.
        byte[] header = ihdr.clone();
        ByteBuffer.wrap(header).putInt(width).putInt(height);
        writeChunk(out, "IHDR", header);
        for (Chunk c : shared) {
            writeChunk(out, c.type, c.data);
        }
        // All of the frame's data goes into a single IDAT.
        writeChunk(out, "IDAT", imageData);
        writeChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        // getValue returns a long; the int cast keeps the 32 bits of the CRC.
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
