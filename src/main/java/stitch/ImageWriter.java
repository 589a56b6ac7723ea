/*
 * stitch first measures every source by reading only its bounds, which fixes the output size. It
 * then decodes each source in turn, draws that source's band into the output scaled to full width,
 * and recycles it. Finally it compresses the output to outputPath. outputPath must be set before
 * stitch. Any failure returns "", and the output bitmap is recycled on every path.
 */
package stitch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Writes the long picture: the kept band (top, bottom; px of the file) of each source picture, one
 * under another, each scaled to the first picture's width, as a JPEG at the output path.
 */
public class ImageWriter {
    private int quality = 90;
    private String outputPath;

    public void setQuality(int quality) {
        // Clamped to the range 0..100; for example, 120 becomes 100.
        this.quality = Math.max(0, Math.min(100, quality));
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /** The written file's path, or "" when there is nothing to write or it could not be written. */
    public String stitch(List srcList, List cutList) {
        // srcList holds file paths, and cutList holds Integer pairs (top, bottom) at the same
        // index. Cuts beyond the number of sources are ignored.
        if (outputPath == null || srcList == null || srcList.isEmpty() || cutList == null || cutList.size() < srcList.size()) {
            return "";
        }
        int n = srcList.size();
        Rect[] bands = new Rect[n];
        int width = -1;
        int height = 0;
        for (int i = 0; i < n; i++) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile((String) srcList.get(i), o);
            if (o.outWidth <= 0 || o.outHeight <= 0) {
                return "";
            }
            Pair cut = (Pair) cutList.get(i);
            // Clamped into the picture. For example, in a file 2000 px high, a cut of (-50, 2500)
            // keeps rows 0..2000, and a cut of (1500, 1000) gives an empty band at row 1500.
            int top = Math.max(0, Math.min(o.outHeight, (Integer) cut.first));
            int bottom = Math.max(top, Math.min(o.outHeight, (Integer) cut.second));
            bands[i] = new Rect(0, top, o.outWidth, bottom);
            if (width < 0) {
                width = o.outWidth;
            }
            // Each band's height is scaled to the first picture's width. For example, a 600-row
            // band of a 720-wide picture under a 1080-wide first picture adds round(600 × 1080 /
            // 720) = 900 rows.
            height += Math.round(bands[i].height() * (float) width / o.outWidth);
        }
        if (height <= 0) {
            return "";
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // White shows wherever the drawn pixels are transparent, since JPEG keeps no alpha.
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (int i = 0; i < n; i++) {
            Bitmap src = BitmapFactory.decodeFile((String) srcList.get(i));
            if (src == null) {
                out.recycle();
                return "";
            }
            // Uses the same formula as the first pass, so when the decoded width equals the
            // measured one, the bands together fill the height exactly.
            int h = Math.round(bands[i].height() * (float) width / src.getWidth());
            canvas.drawBitmap(src, bands[i], new Rect(0, y, width, y + h), null);
            y += h;
            // Recycled at once, so only one source bitmap is held beside the output at a time.
            src.recycle();
        }
        File file = new File(outputPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (!out.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                return "";
            }
        } catch (Exception e) {
            return "";
        } finally {
            // Runs on every path out of the try, including the early returns.
            out.recycle();
        }
        return file.getPath();
    }
}
