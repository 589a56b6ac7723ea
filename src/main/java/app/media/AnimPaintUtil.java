package app.media;

public class AnimPaintUtil {
}
