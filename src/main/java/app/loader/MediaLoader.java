package app.loader;

public class MediaLoader {
}
