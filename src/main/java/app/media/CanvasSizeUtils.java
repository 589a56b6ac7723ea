package app.media;

public class CanvasSizeUtils {
}
