package app.media;

public class AppInitializer {
}
