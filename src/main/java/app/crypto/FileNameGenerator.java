package app.crypto;

/** Turns an image's uri into the name of its file in the disk cache. */
public interface FileNameGenerator {
    String hash(String source);
}
