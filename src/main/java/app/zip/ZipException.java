package app.zip;

public class ZipException {
}
