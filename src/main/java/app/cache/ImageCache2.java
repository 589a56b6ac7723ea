package app.cache;

public class ImageCache2 {
}
