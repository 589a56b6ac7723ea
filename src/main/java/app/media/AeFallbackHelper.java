package app.media;

/**
 * The AE list's fallback when the server gives no type list: the screen hides its pager and shows
 * its fallback container itself; show is told of it and is handed nothing more to show.
 */
public class AeFallbackHelper {

    public static void show() {
    }
}
