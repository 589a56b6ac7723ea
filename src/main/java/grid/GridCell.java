package grid;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.vecore.models.MediaObject;

/**
 * One medium of a splice: the medium, its cover picture and path, its pixel rect, the cell spec it
 * is shown in, and what the user framed (the view's matrix values and the medium's clip, px).
 */
public class GridCell {

    private MediaObject mediaObject;
    private Bitmap bitmap;
    private String path;
    private Rect rect = new Rect();
    private GridLayoutSpec layoutSpec;
    private float[] matrixValue;
    private RectF clipRectF;

    public void setMedia(MediaObject media, Bitmap cover, String mediaPath) {
        mediaObject = media;
        bitmap = cover;
        path = mediaPath;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect == null ? new Rect() : rect;
    }

    public GridLayoutSpec getLayoutSpec() {
        return layoutSpec;
    }

    public void setLayoutSpec(GridLayoutSpec spec) {
        layoutSpec = spec;
    }

    public float[] getMatrixValue() {
        return matrixValue;
    }

    public void setMatrixValue(float[] values) {
        matrixValue = values;
    }

    /**
     * The clip from the two corners that SpliceLayoutHelper.mapClipPoint gave: lt's origin moves
     * rb, the clip scaled to the far corner. Null corners clear the clip.
     */
    public void setClipCorners(RectF lt, RectF rb) {
        if (lt == null || rb == null) {
            clipRectF = null;
            return;
        }
        clipRectF = new RectF(rb);
        clipRectF.offset(lt.left, lt.top);
        clipRectF.sort();
    }

    /** The part of the medium shown (px), or null for all of it. */
    public RectF getClipRectF() {
        return clipRectF;
    }

    /** The medium's volume (0 for a picture). */
    public int getMixFactor() {
        return mediaObject == null ? 0 : mediaObject.getMixFactor();
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
