package app.media;

public class CacheHolder {
}
