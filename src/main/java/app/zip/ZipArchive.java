package app.zip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * One zip archive of downloaded material (backgrounds, templates, effects), read through zip4j:
 * plain or password-protected, its failures coming out as zip4j's {@link ZipException}. The name
 * keeps it apart from java.util.zip.ZipFile in the classes that use both.
 */
public class ZipArchive extends ZipFile {

    public ZipArchive(String path) {
        super(path);
    }

    /** The same as isValidZipFile. */
    public boolean isValid() {
        return isValidZipFile();
    }

    /** Unpacks every entry into the folder. */
    public void extract(String destDir) throws ZipException {
        extractAll(destDir);
    }
}
