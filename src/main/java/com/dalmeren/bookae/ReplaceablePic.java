package com.dalmeren.bookae;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A replaceable picture: the chosen image fills its frame (centre-crop), moved and zoomed by the
 * user. Its crop is what the AE animation shows at picIndex; a full-page picture is used whole.
 */
public class ReplaceablePic extends ReplaceableItem {
    private final int picIndex;
    private final boolean fullPage;
    private String imagePath;
    private String cropPath;
    private Bitmap bitmap;
    private float offsetX;
    private float offsetY;
    private float userScale = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ReplaceablePic(int pageWidth, int pageHeight, ConfigInfo.ChangeablePic pic) {
        super(pageWidth, pageHeight, pic);
        this.picIndex = pic.getPicIndex();
        this.fullPage = pic.isFullPage();
        if (fullPage) {
            frame.set(0, 0, pageWidth, pageHeight);
        }
        this.imagePath = pic.getDefaultPath();
        this.cropPath = pic.getDefaultPath();
    }

    public int getPicIndex() {
        return picIndex;
    }

    public boolean isFullPage() {
        return fullPage;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    /** Puts another image in the frame, centred again; a full-page picture uses it as is. */
    public void setImagePath(String path) {
        imagePath = path;
        bitmap = null;
        offsetX = 0;
        offsetY = 0;
        userScale = 1f;
        if (fullPage) {
            cropPath = path;
        }
    }

    /** Moves the image in its frame by page pixels. */
    public void moveBy(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
    }

    /** Zooms the image in its frame, never below filling it. */
    public void scaleBy(float factor) {
        userScale = Math.max(1f, userScale * factor);
    }

    private Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        return bitmap;
    }

    /** The image's matrix in frame coordinates: centre-crop, then the user's zoom and move. */
    private Matrix frameMatrix(Bitmap image) {
        float scale = Math.max(frame.width() / image.getWidth(), frame.height() / image.getHeight()) * userScale;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((frame.width() - image.getWidth() * scale) / 2 + offsetX,
                (frame.height() - image.getHeight() * scale) / 2 + offsetY);
        return matrix;
    }

    /** The frame-sized part of the image that the page shows; null without an image. */
    public Bitmap createCropBitmap() {
        Bitmap image = getBitmap();
        if (image == null || frame.width() < 1 || frame.height() < 1) {
            return null;
        }
        Bitmap crop = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        new Canvas(crop).drawBitmap(image, frameMatrix(image), paint);
        return crop;
    }

    @Override
    public void draw(Canvas canvas, long presentationTimeUs) {
        Bitmap image = getBitmap();
        if (image == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(frame);
        canvas.translate(frame.left, frame.top);
        canvas.drawBitmap(image, frameMatrix(image), paint);
        canvas.restore();
    }
}
