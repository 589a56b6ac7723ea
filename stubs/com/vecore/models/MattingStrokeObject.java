// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** The outline drawn round a cut-out: colour, width, offset and alpha. */
public class MattingStrokeObject {
    private final int id;
    private int color;
    private String localPath;
    private float line, offSetX, offSetY, alpha = 1f;

    public MattingStrokeObject(int id) {
        this.id = id;
    }

    public int getId() { return id; }
    /** The folder of the stroke's effect files. */
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getLine() { return line; }
    public void setLine(float line) { this.line = line; }
    public float getOffSetX() { return offSetX; }
    public void setOffSetX(float x) { offSetX = x; }
    public float getOffSetY() { return offSetY; }
    public void setOffSetY(float y) { offSetY = y; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
}
