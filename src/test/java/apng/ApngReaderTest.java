/*
 * Builds a minimal two-frame animated PNG in memory, writes it to a temporary file and reads it
 * back through ApngReader in the order readHeader, skipHeader, then nextFrame until it returns
 * null. The chunk and fctl helpers assemble the raw chunk bytes. The assertions cover the header,
 * each frame's delay, offset and dispose and blend ops, and the standalone PNG rebuilt for each
 * frame, whose image data idat pulls back out.
 */
package apng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The APNG sticker conversion: frame count and timing from the header, each frame as its own PNG. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApngReaderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Appends one PNG chunk: a 4-byte big-endian length, the 4-byte ASCII type, the data, then a
   * CRC-32 computed over type and data but not the length, as the PNG format requires. The cast to
   * int keeps the low 32 bits of the unsigned CRC value.
   */
  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
    out.write(ByteBuffer.allocate(4).putInt(data.length).array());
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    out.write(t);
    out.write(data);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
  }

  /**
   * Packs a 26-byte fcTL body: sequence number, width, height and x and y offsets as 4-byte ints,
   * the delay numerator and denominator as 2-byte shorts, then the dispose and blend bytes (5*4 +
   * 2*2 + 2 = 26).
   */
  private static byte[] fctl(int seq, int w, int h, int x, int y, int num, int den, int dispose, int blend) {
    return ByteBuffer.allocate(26).putInt(seq).putInt(w).putInt(h).putInt(x).putInt(y)
        .putShort((short) num).putShort((short) den).put((byte) dispose).put((byte) blend).array();
  }

  @Test
  public void readsFramesWithTheirTimingAndRebuildsEachAsAPng() throws IOException {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
    // IHDR body: width 4, height 3, bit depth 8, colour type 6 (RGBA); the last three bytes stay
    // zero from allocate.
    chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(4).putInt(3).put((byte) 8).put((byte) 6).array());
    // acTL declares 2 frames and a play count of 0.
    chunk(png, "acTL", ByteBuffer.allocate(8).putInt(2).putInt(0).array());
    // The first frame covers the whole 4x3 canvas with a delay of 1/10 s, dispose op 1 and blend
    // op 0.
    chunk(png, "fcTL", fctl(0, 4, 3, 0, 0, 1, 10, 1, 0));
    chunk(png, "IDAT", new byte[] {1, 2, 3});
    chunk(png, "fcTL", fctl(1, 2, 1, 2, 2, 0, 0, 0, 1));
    // An fdAT body begins with its own 4-byte sequence number (here 2), so the frame's image data
    // is only 7, 8.
    chunk(png, "fdAT", new byte[] {0, 0, 0, 2, 7, 8});
    chunk(png, "IEND", new byte[0]);
    File file = tmp.newFile("a.png");
    Files.write(file.toPath(), png.toByteArray());

    ApngReader reader = new ApngReader(file.getPath());
    ApngHeader header = reader.readHeader();
    assertEquals(2, header.getFrameCount());
    assertEquals(4, header.getWidth());
    reader.skipHeader();

    FrameData first = reader.nextFrame();
    // 1 * 1000 / 10 = 100 ms.
    assertEquals(100, Math.round(first.getDelayNum() * 1000f / first.getDelayDen()));
    assertEquals(FrameData.DISPOSE_BACKGROUND, first.getDisposeOp());
    byte[] firstPng = readAll(first.getDataStream());
    assertArrayEquals(new byte[] {1, 2, 3}, idat(firstPng));

    FrameData second = reader.nextFrame();
    assertEquals(100, second.getDelayDen()); // a 0 denominator means hundredths
    assertEquals(2, second.getxOffset());
    assertEquals(FrameData.BLEND_OVER, second.getBlendOp());
    byte[] secondPng = readAll(second.getDataStream());
    // Offset 16 skips the 8-byte signature, the 4-byte length and the 4-byte "IHDR" type, which
    // lands on the IHDR width.
    assertEquals(2, ByteBuffer.wrap(secondPng, 16, 4).getInt()); // IHDR width is the frame's
    assertArrayEquals(new byte[] {7, 8}, idat(secondPng)); // fdAT without its sequence number
    assertNull(reader.nextFrame());
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[256];
    // read returns -1 at end of stream; otherwise the first n bytes of buf are copied.
    for (int n; (n = in.read(buf)) != -1; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  /**
   * Walks the chunks after the 8-byte signature and returns the data of the first IDAT, or null if
   * there is none; 12 bytes is the smallest possible chunk (length, type and CRC with empty data).
   */
  private static byte[] idat(byte[] png) {
    ByteBuffer b = ByteBuffer.wrap(png);
    b.position(8);
    while (b.remaining() >= 12) {
      int len = b.getInt();
      byte[] type = new byte[4];
      b.get(type);
      byte[] data = new byte[len];
      b.get(data);
      // Skips the CRC.
      b.getInt();
      if ("IDAT".equals(new String(type, StandardCharsets.US_ASCII))) {
        return data;
      }
    }
    return null;
  }
}
