package app.media;

public class BitmapSaver {
}
