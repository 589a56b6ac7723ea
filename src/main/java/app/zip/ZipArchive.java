package app.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * One zip archive of downloaded material (backgrounds, templates), read from its central
 * directory: stored and deflated entries, plain or with the zip format's traditional password
 * encryption. Its failures come out as {@link ZipException}.
 */
public class ZipArchive {

    private static final int EOCD = 0x06054b50;
    private static final int CENTRAL = 0x02014b50;
    private static final int LOCAL = 0x04034b50;

    private static final class Entry {
        String name;
        int flags;
        int method;
        long compressedSize;
        long localOffset;
    }

    private final File file;
    private char[] password;
    private List<Entry> entries;

    public ZipArchive(String path) {
        this.file = new File(path);
    }

    public boolean isValidZipFile() {
        try {
            entries();
            return true;
        } catch (ZipException e) {
            return false;
        }
    }

    public boolean isValid() {
        return isValidZipFile();
    }

    public boolean isEncrypted() throws ZipException {
        for (Entry e : entries()) {
            if ((e.flags & 1) != 0) {
                return true;
            }
        }
        return false;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public void extract(String destDir) throws ZipException {
        extractAll(destDir);
    }

    public void extractAll(String destDir) throws ZipException {
        File root = new File(destDir);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            for (Entry e : entries()) {
                File out = new File(root, e.name);
                if (e.name.endsWith("/")) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                byte[] data = readData(raf, e);
                try (OutputStream os = new FileOutputStream(out)) {
                    os.write(data);
                }
            }
        } catch (ZipException e) {
            throw e;
        } catch (IOException e) {
            throw new ZipException(e);
        }
    }

    private byte[] readData(RandomAccessFile raf, Entry e) throws IOException {
        raf.seek(e.localOffset);
        byte[] head = new byte[30];
        raf.readFully(head);
        ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        if (h.getInt(0) != LOCAL) {
            throw new ZipException("bad local header: " + e.name);
        }
        raf.seek(e.localOffset + 30 + (h.getShort(26) & 0xFFFF) + (h.getShort(28) & 0xFFFF));
        byte[] data = new byte[(int) e.compressedSize];
        raf.readFully(data);
        if ((e.flags & 1) != 0) {
            data = decrypt(data, e);
        }
        if (e.method == 0) {
            return data;
        }
        if (e.method != 8) {
            throw new ZipException("unsupported compression " + e.method + ": " + e.name);
        }
        Inflater inflater = new Inflater(true);
        inflater.setInput(data);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(data.length * 3);
        byte[] buf = new byte[16384];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException ex) {
            throw new ZipException(password == null ? "corrupt entry: " + e.name : "wrong password");
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /** The traditional PKWARE stream cipher: three keys stirred by the password, then by each plain byte. */
    private byte[] decrypt(byte[] data, Entry e) throws ZipException {
        if (password == null) {
            throw new ZipException("password needed: " + e.name);
        }
        int[] keys = {0x12345678, 0x23456789, 0x34567890};
        for (byte b : new String(password).getBytes(StandardCharsets.UTF_8)) {
            updateKeys(keys, b);
        }
        byte[] plain = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            int temp = (keys[2] | 2) & 0xFFFF;
            plain[i] = (byte) (data[i] ^ ((temp * (temp ^ 1)) >>> 8));
            updateKeys(keys, plain[i]);
        }
        byte[] out = new byte[Math.max(0, plain.length - 12)];
        System.arraycopy(plain, 12, out, 0, out.length);
        return out;
    }

    private static void updateKeys(int[] keys, byte b) {
        keys[0] = crc(keys[0], b);
        keys[1] = (keys[1] + (keys[0] & 0xFF)) * 134775813 + 1;
        keys[2] = crc(keys[2], (byte) (keys[1] >>> 24));
    }

    private static int crc(int crc, byte b) {
        int c = (crc ^ b) & 0xFF;
        for (int k = 0; k < 8; k++) {
            c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
        }
        return (crc >>> 8) ^ c;
    }

    private List<Entry> entries() throws ZipException {
        if (entries != null) {
            return entries;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long len = raf.length();
            int tail = (int) Math.min(len, 22 + 65535);
            byte[] end = new byte[tail];
            raf.seek(len - tail);
            raf.readFully(end);
            ByteBuffer b = ByteBuffer.wrap(end).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = tail - 22; i >= 0; i--) {
                if (b.getInt(i) == EOCD) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                throw new ZipException("not a zip file: " + file);
            }
            int count = b.getShort(eocd + 10) & 0xFFFF;
            long cdSize = b.getInt(eocd + 12) & 0xFFFFFFFFL;
            long cdOffset = b.getInt(eocd + 16) & 0xFFFFFFFFL;
            byte[] cd = new byte[(int) cdSize];
            raf.seek(cdOffset);
            raf.readFully(cd);
            ByteBuffer c = ByteBuffer.wrap(cd).order(ByteOrder.LITTLE_ENDIAN);
            List<Entry> list = new ArrayList<>();
            int p = 0;
            for (int i = 0; i < count; i++) {
                if (c.getInt(p) != CENTRAL) {
                    throw new ZipException("bad central directory: " + file);
                }
                Entry e = new Entry();
                e.flags = c.getShort(p + 8) & 0xFFFF;
                e.method = c.getShort(p + 10) & 0xFFFF;
                e.compressedSize = c.getInt(p + 20) & 0xFFFFFFFFL;
                int nameLen = c.getShort(p + 28) & 0xFFFF;
                int extraLen = c.getShort(p + 30) & 0xFFFF;
                int commentLen = c.getShort(p + 32) & 0xFFFF;
                e.localOffset = c.getInt(p + 42) & 0xFFFFFFFFL;
                e.name = new String(cd, p + 46, nameLen, (e.flags & 0x800) != 0 ? StandardCharsets.UTF_8 : java.nio.charset.Charset.forName("GBK"));
                list.add(e);
                p += 46 + nameLen + extraLen + commentLen;
            }
            entries = list;
            return list;
        } catch (ZipException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw new ZipException(e);
        }
    }
}
