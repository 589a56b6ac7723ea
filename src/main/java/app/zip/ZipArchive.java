package app.zip;

public class ZipArchive {
}
