package app.zipexception;

public class ZipException {
}
