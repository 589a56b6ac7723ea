package app.zip;

import net.lingala.zip4j.ZipFile;

/**
 * One zip archive of downloaded material (backgrounds, templates), plain or password protected,
 * read through zip4j; its failures come out as {@link ZipException}.
 */
public class ZipArchive {

    private final ZipFile zipFile;

    public ZipArchive(String path) {
        this.zipFile = new ZipFile(path);
    }

    public boolean isValidZipFile() {
        return zipFile.isValidZipFile();
    }

    public boolean isValid() {
        return isValidZipFile();
    }

    public boolean isEncrypted() throws ZipException {
        try {
            return zipFile.isEncrypted();
        } catch (net.lingala.zip4j.exception.ZipException e) {
            throw new ZipException(e);
        }
    }

    public void setPassword(char[] password) {
        zipFile.setPassword(password);
    }

    public void extractAll(String destDir) throws ZipException {
        try {
            zipFile.extractAll(destDir);
        } catch (net.lingala.zip4j.exception.ZipException e) {
            throw new ZipException(e);
        }
    }

    public void extract(String destDir) throws ZipException {
        extractAll(destDir);
    }
}
