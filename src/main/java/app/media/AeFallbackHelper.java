package app.media;

public class AeFallbackHelper {
}
