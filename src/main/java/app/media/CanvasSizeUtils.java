package app.media;

/**
 * The size of the editor's canvas (the preview container) in pixels, set when its layout is known
 * and read by the views that place items on it.
 */
public final class CanvasSizeUtils {

    /** Text size new text items start with. */
    public static int defaultSize = 40;

    public static float width = 1080f;
    public static float height = 1920f;
    public static float WIDTH = width;
    public static float HEIGHT = height;

    private CanvasSizeUtils() {
    }

    public static void setCanvasSize(int w, int h) {
        if (w > 0 && h > 0) {
            width = WIDTH = w;
            height = HEIGHT = h;
        }
    }

    public static void setSize(int w, int h) {
        setCanvasSize(w, h);
    }
}
