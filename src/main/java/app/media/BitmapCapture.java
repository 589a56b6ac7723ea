package app.media;

public class BitmapCapture {
}
