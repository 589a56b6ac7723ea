package app.cache;

public class MusicCache {
}
