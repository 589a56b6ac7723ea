package app.convert;

public class BitmapConverter {
}
