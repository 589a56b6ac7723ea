package model;

/**
 * Where a picture sits in a stitch layout: its file, its rectangle (px) and the layout's own
 * parameter for that cell.
 */
public class PhotoRectInfo {
    public String path;
    public String param;
    public int x;
    public int y;
    public int width;
    public int height;
}
