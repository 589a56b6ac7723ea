package grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The splice layouts for a number of media, each medium's cover picture, and the conversions
 * between a layout cell, the preview and the medium's clip.
 */
public class SpliceLayoutHelper {

    /** The spacing inside each cell, as a fraction of the frame width. */
    private static final float CELL_MARGIN = 0.005f;
    /** The longest side of a cover picture (px). */
    private static final int COVER_SIZE = 720;

    /**
     * The layouts for count media: one row, one column, a grid (rows of up to √count, the last
     * row's cells widened to fill it) and, from three media on, a large first cell over a row of
     * the others.
     */
    public List<SpliceModeSpec> getModeSpecs(Context context, int count) {
        List<SpliceModeSpec> list = new ArrayList<>();
        if (count <= 0) {
            return list;
        }
        list.add(rows(new int[]{count}));
        list.add(columns(count));
        int perRow = (int) Math.ceil(Math.sqrt(count));
        int rowCount = (int) Math.ceil(count / (float) perRow);
        if (rowCount > 1) {
            int[] rows = new int[rowCount];
            for (int i = 0; i < rowCount; i++) {
                rows[i] = Math.min(perRow, count - i * perRow);
            }
            list.add(rows(rows));
        }
        if (count >= 3) {
            list.add(rows(new int[]{1, count - 1}));
        }
        return list;
    }

    /** Rows of equal height, rows[i] cells of equal width in row i. */
    private static SpliceModeSpec rows(int[] rows) {
        List<GridLayoutSpec> cells = new ArrayList<>();
        float height = 1f / rows.length;
        for (int r = 0; r < rows.length; r++) {
            float width = 1f / rows[r];
            for (int c = 0; c < rows[r]; c++) {
                cells.add(new GridLayoutSpec(new RectF(c * width, r * height, (c + 1) * width, (r + 1) * height), CELL_MARGIN));
            }
        }
        return new SpliceModeSpec(cells);
    }

    private static SpliceModeSpec columns(int count) {
        int[] ones = new int[count];
        Arrays.fill(ones, 1);
        return rows(ones);
    }

    /**
     * Puts media into cell with its cover picture (a video's first frame), its path and its pixel
     * rect. The cover is null when it cannot be read.
     */
    public void loadMedia(Context context, MediaObject media, GridCell cell) {
        String path = media.getMediaPath();
        Bitmap cover = media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE ? videoFrame(path) : decode(path);
        int width = media.getWidth();
        int height = media.getHeight();
        if ((width <= 0 || height <= 0) && cover != null) {
            width = cover.getWidth();
            height = cover.getHeight();
        }
        cell.setMedia(media, cover, path);
        cell.setRect(new Rect(0, 0, Math.max(width, 0), Math.max(height, 0)));
        cell.setMatrixValue(null);
        cell.setClipCorners(null, null);
    }

    private static Bitmap decode(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= COVER_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap videoFrame(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The shape image that masks a cell: a file, or an asset under "asset://"; null for a plain
     * rectangle or one that cannot be read.
     */
    public Bitmap loadShape(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String asset = "asset://";
        if (path.startsWith(asset)) {
            try (InputStream in = context.getAssets().open(path.substring(asset.length()))) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Where a cell stands in the preview, as fractions of it: the frame less pad (px) on each
     * side, the cell's bounds within it, less margin (a fraction of the frame width) on each side.
     */
    public RectF computeShowRect(int parentWidth, int parentHeight, RectF bounds, float pad, float margin) {
        if (parentWidth <= 0 || parentHeight <= 0) {
            return new RectF(bounds);
        }
        float contentWidth = parentWidth - 2 * pad;
        float contentHeight = parentHeight - 2 * pad;
        float inset = margin * parentWidth;
        RectF px = new RectF(pad + bounds.left * contentWidth + inset, pad + bounds.top * contentHeight + inset,
                pad + bounds.right * contentWidth - inset, pad + bounds.bottom * contentHeight - inset);
        return new RectF(px.left / parentWidth, px.top / parentHeight, px.right / parentWidth, px.bottom / parentHeight);
    }

    /**
     * The clip scaled to the medium's corner (x, y) (px): clip is the part of the picture the cell
     * shows, as fractions of the picture turned by angle (a multiple of 90 degrees); it is turned
     * back first. The top-left corner (0, 0) gives the empty origin, the bottom-right one (width,
     * height) the clip in the medium's pixels. viewRect is the cell on the preview (px).
     */
    public RectF mapClipPoint(float x, float y, RectF clip, RectF viewRect, int angle) {
        RectF c = unrotate(clip, angle);
        return new RectF(c.left * x, c.top * y, c.right * x, c.bottom * y);
    }

    /** The fractions of a picture turned clockwise by angle, back in the unturned picture. */
    static RectF unrotate(RectF r, int angle) {
        switch (((angle % 360) + 360) % 360) {
            case 90:
                return new RectF(r.top, 1 - r.right, r.bottom, 1 - r.left);
            case 180:
                return new RectF(1 - r.right, 1 - r.bottom, 1 - r.left, 1 - r.top);
            case 270:
                return new RectF(1 - r.bottom, r.left, 1 - r.top, r.right);
            default:
                return new RectF(r);
        }
    }
}
