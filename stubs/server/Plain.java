// Stand-in for the app's model services (voice, cut-out, body segmentation): what a plain model makes, shared by
// their handlers: silent speech as long as the text takes to say, an empty cut-out of a picture's size.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/** Silent speech (MP3 or WAV), empty pictures, and the request body encryption the app's voice calls use. */
public final class Plain {
    /** Milliseconds a character takes to say at the normal rate. */
    static final int CHAR_MS = 250;
    /** One MPEG-2 Layer III frame: 16 kHz mono at 8 kbit/s, 576 samples (36 ms) in 36 bytes. */
    static final int FRAME_MS = 36;
    private static final byte[] FRAME = new byte[36];

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xF3; // MPEG-2, Layer III, no CRC
        FRAME[2] = (byte) 0x18; // 8 kbit/s, 16000 Hz, no padding
        FRAME[3] = (byte) 0xC4; // mono, original; side info and main data all zero: silence
    }

    private Plain() {
    }

    /**
     * How long saying the text takes: its characters (spaces left out) at CHAR_MS each, at the speech rate
     * (-500 half as fast, 0 normal, 500 twice as fast).
     */
    public static long speechMillis(String text, int rate) {
        long chars = text.codePoints().filter(c -> !Character.isWhitespace(c)).count();
        int r = Math.max(-500, Math.min(500, rate));
        double speed = r >= 0 ? 1 + r / 500.0 : 1 / (1 - r / 500.0);
        return Math.round(chars * CHAR_MS / speed);
    }

    /** Silent MP3 of the given length (at least one frame). */
    public static byte[] mp3(long millis) {
        int frames = (int) Math.max(1, Math.round(millis / (double) FRAME_MS));
        ByteArrayOutputStream out = new ByteArrayOutputStream(frames * FRAME.length);
        for (int i = 0; i < frames; i++) {
            out.write(FRAME, 0, FRAME.length);
        }
        return out.toByteArray();
    }

    /** Silent 16-bit mono PCM WAV of the given length. */
    public static byte[] wav(long millis, int sampleRate) {
        int data = (int) (millis * sampleRate / 1000) * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return b.array();
    }

    /** The picture's size, or null if the bytes are no picture. */
    public static int[] size(byte[] picture) {
        try {
            BufferedImage image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));
            return image == null ? null : new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException e) {
            return null;
        }
    }

    /** Base64 of a PNG of the size, all transparent (type ARGB) or all zero (type GRAY). */
    public static String emptyPng(int[] size, int type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size[0], size[1], type), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * A body the app encrypted (AES/ECB, PKCS#7, Base64) with its server key, decrypted with the same key: the
     * secretKey of keys.properties (the file the build takes the app's key from), 24 zero bytes without one.
     * Null if it does not decrypt.
     */
    public static String decrypt(byte[] body) {
        try {
            Properties keys = new Properties();
            File file = new File("keys.properties");
            if (file.isFile()) {
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    keys.load(in);
                }
            }
            String key = keys.getProperty("secretKey", "");
            byte[] keyBytes = key.isEmpty() ? new byte[24] : key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] text = cipher.doFinal(Base64.getMimeDecoder().decode(body));
            return new String(text, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
