package model;

import android.graphics.Bitmap;

/**
 * One picture of the GIF maker: type 1 is a picture loaded from its source (a file path or URL,
 * cached under its key); any other type holds its bitmap in memory.
 */
public class ImageItem2 {
    public static final int TYPE_SOURCE = 1;
    public static final int TYPE_BITMAP = 0;

    private int type;
    private String source;
    private String key;
    private String path;
    private Bitmap bitmap;

    public ImageItem2() {
    }

    /** A picture loaded from a path; the path is its source and its cache key. */
    public ImageItem2(String path) {
        this.type = TYPE_SOURCE;
        this.path = path;
        this.source = path;
        this.key = path;
    }

    public ImageItem2(Bitmap bitmap, String key) {
        this.type = TYPE_BITMAP;
        this.bitmap = bitmap;
        this.key = key;
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
}
