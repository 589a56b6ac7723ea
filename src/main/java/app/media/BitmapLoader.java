package app.media;

public class BitmapLoader {
}
