package mime;

/** Kinds of media by MIME type ("image/gif", "video/mp4", ...). */
public class MimeTypeUtils {
    public static boolean isGif(String mimeType) {
        return mimeType != null && (mimeType.equalsIgnoreCase("image/gif") || mimeType.equalsIgnoreCase("image/GIF"));
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("image");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("video");
    }

    private MimeTypeUtils() {
    }
}
