/*
 * Reads the whole file into memory in one call; a missing or unreadable path throws IOException.
 */
package bodyseg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Reads a file's bytes. */
public class FileUtil {
    public static byte[] readFileByBytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    private FileUtil() {
    }
}
