package stitch;

import android.graphics.Bitmap;

/**
 * One picture of the long-picture stitch: its file and decoded bitmap (with the sample size used),
 * its view size and scale, and the kept band between top and bottom cut lines (px of the view), as
 * being edited (current) and as last saved; state 1 while its cut is being adjusted.
 */
public class StitchItem {
    public String path;
    public Bitmap bitmap;
    public int sampleSize = 1;
    public int viewWidth;
    public int viewHeight;
    public float scaleRatio = 1f;
    public int currentTopY;
    public int currentBottomY;
    public int savedTopY;
    public int savedBottomY;
    public int state;
    public boolean adjusted;
    public boolean needAutoCut = true;
}
