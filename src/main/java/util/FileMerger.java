package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** Joins recorded pieces into one file, byte after byte, in list order. */
public class FileMerger {
    /** @param files File objects or paths; a piece that can't be read or written fails the merge. */
    public static void merge(List<?> files, File out) throws IOException {
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            for (Object o : files) {
                File f = o instanceof File ? (File) o : new File(String.valueOf(o));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
                }
            }
        }
    }

    private FileMerger() {
    }
}
