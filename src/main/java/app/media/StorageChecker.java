package app.media;

public class StorageChecker {
}
