package app.crypto;

public class FileNameGenerator {
}
