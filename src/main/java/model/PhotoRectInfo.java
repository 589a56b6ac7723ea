package model;

/** Where a picture sits in a stitch layout: its file and its rectangle (px). */
public class PhotoRectInfo {
    public String path;
    public int x;
    public int y;
    public int width;
    public int height;
}
