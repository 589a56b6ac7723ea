/*
 * Static Canvas and Bitmap helpers that make rounded-corner copies of bitmaps, draw them with a
 * background, frame or progress arc onto a caller's canvas, turn drawables into bitmaps and scale
 * bitmaps. The composite draw methods chain the others. scaleBitmap stretches the source,
 * roundCornersWithBorder or toRoundBitmap masks it, the result is drawn into a rect inset by the
 * stroke width, and the temporary bitmaps are recycled right after use. None of these methods
 * recycles a bitmap passed in by the caller.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * 描述<b>bitmap 静态工具类</b>
 */

public class BitmapUtils2 {

    /**
     * 绘制圆角位图
     */
    public static Bitmap roundCornersWithBorder(Bitmap bitmap, int pixels, int border, int borderColor) {
        // The output is a new transparent ARGB_8888 bitmap the same size as the input, and the
        // input bitmap is left untouched.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff000000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawARGB(0, 0, 0, 0);

        // The opaque rounded rect acts as a mask. With SRC_IN set next, the source bitmap is kept
        // only where this shape has alpha, so the corners outside the radius stay transparent.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // 画边
        paint.setStyle(Paint.Style.STROKE);
        // The paint still carries SRC_IN, so the stroke only keeps alpha where the masked image
        // already has it. A borderColor of 0, which the callers in this class pass, makes the
        // stroke band along the edge transparent. The stroke is centred on the rect edge, so only
        // its inner half lands inside the bitmap.
        paint.setColor(borderColor);
        paint.setStrokeWidth(border);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        return output;
    }

    /**
     * Uses the same mask-then-SRC_IN steps as roundCornersWithBorder but draws no border stroke.
     * pixels is the corner radius in both x and y.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int pixels) {
        int width = bitmap.getWidth();

        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        int color = 0xff000000;

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, width, height);

        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        paint.setColor(color);

        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // 设置两张图片相交时的模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;

    }

    /**
     * 在其上方画一圆弧
     */
    public static void drawProgressArc(Canvas canvas, int pW, int pH, int strokeWidth, int progressColor, boolean showProgress, int progressVal) {
        if (showProgress) {
            // Insetting by half the stroke keeps the whole stroke, which is centred on the path,
            // inside pW by pH. For example, strokeWidth 6 makes the oval run from 3 to pW-3.
            Rect mArcRect = new Rect(strokeWidth / 2, strokeWidth / 2, pW - strokeWidth / 2, pH - strokeWidth / 2);
            Paint mArcPaint = new Paint();
            mArcPaint.setAntiAlias(true);
            // 画圆弧
            mArcPaint.setColor(progressColor);
            mArcPaint.setStyle(Paint.Style.STROKE);
            mArcPaint.setStrokeWidth(strokeWidth);
            // A start angle of 270 is the top of the oval, and the sweep goes clockwise. The sweep
            // uses integer maths, so progressVal 25 gives 9000/100 = 90 degrees, and values of 100
            // or more draw the full ring.
            canvas.drawArc(new RectF(mArcRect), 270, 360 * progressVal / 100, false, mArcPaint);
        }
    }

    public static void drawRoundImageWithProgress(Canvas canvas, int bgWidth, int bgWeight, Bitmap srcImg, int frameCorner, int strokeWidth, int progressColor, int bgColor, boolean showProgress, int progressVal) {
        // 原始圖片拉伸至頭像大小
        Bitmap mBitmap = scaleBitmap(srcImg, bgWidth, bgWeight);
        // 拉伸後圖片圓角處理
        Bitmap handle = roundCornersWithBorder(mBitmap, frameCorner, strokeWidth, 0);
        // scaleBitmap may return srcImg itself, so only a separate scaled copy is recycled here
        // and the caller's bitmap is never freed.
        if (mBitmap != srcImg) {
            mBitmap.recycle();
        }
        // 頭像圖片繪製位置
        Rect mRect = new Rect(strokeWidth, strokeWidth, bgWidth - strokeWidth, bgWeight - strokeWidth);
        RectF mRectF = new RectF(mRect);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // 绘制圆角背景
        mPaint.setColor(bgColor);
        canvas.drawRoundRect(mRectF, frameCorner, frameCorner, mPaint);
        // 绘制头像
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.BLACK);
        // The whole rounded bitmap, bgWidth by bgWeight, is shrunk into mRect, which is
        // 2*strokeWidth smaller in each dimension.
        canvas.drawBitmap(handle, new Rect(0, 0, bgWidth, bgWeight), mRect, mPaint);
        handle.recycle();
        // 画圆弧
        if (showProgress) {
            mPaint.setColor(progressColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);
            canvas.drawArc(new RectF(mRect), 270, 360 * progressVal / 100, false, mPaint);
        }
    }

    public static void drawRoundImage(Canvas canvas, int bgWidth, int bgWeight, Bitmap srcImg, int frameCorner, int strokeWidth) {
        // 圖片圓角處理
        Bitmap handle = roundCornersWithBorder(srcImg, frameCorner / 2, strokeWidth, 0);
        // 頭像圖片繪製位置
        Rect mRect = new Rect(strokeWidth, strokeWidth, bgWidth - strokeWidth, bgWeight - strokeWidth);
        canvas.drawBitmap(handle, null, mRect, null);
        handle.recycle();
    }

    /**
     * 画圆角，同时显示图片
     */
    public static void drawRoundImageWithBorder(Canvas canvas, int pW, int pH, Bitmap srcImg, int strokeWidth, int progressColor, int bgColor, int frameCorner) {
        // 原始圖片拉伸至頭像大小
        Bitmap tempBitmap = scaleBitmap(srcImg, pW, pH);
        // 拉伸後圖片圓角處理
        Bitmap handle = toRoundBitmap(tempBitmap, frameCorner);
        if (tempBitmap != srcImg) {
            tempBitmap.recycle();
        }

        // 頭像圖片繪製位置
        RectF mRectF = new RectF(strokeWidth, strokeWidth, pW - strokeWidth, pH - strokeWidth);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // 绘制圆角背景
        mPaint.setColor(bgColor);
        // The background fill, masked image and stroked frame share one inset rect and radius, so
        // the three layers line up. The frame is drawn last, so it covers the image edge.
        canvas.drawRoundRect(mRectF, frameCorner, frameCorner, mPaint);
        // 绘制头像
        mPaint.setColor(Color.BLACK);
        canvas.drawBitmap(handle, new Rect(0, 0, pW, pH), mRectF, mPaint);
        handle.recycle();
        // 画圆角
        mPaint.setColor(progressColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(mRectF, frameCorner, frameCorner, mPaint);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Uses the drawable's current bounds first, then its intrinsic size. Returns null when
        // neither gives a positive width and height, for example a colour drawable with no bounds
        // set.
        Rect bound = drawable.getBounds();
        if (bound != null && !bound.isEmpty()) {
            return drawableToBitmapOfSize(drawable, bound.width(), bound.height());
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width > 0 && height > 0) {
            return drawableToBitmapOfSize(drawable, width, height);
        }
        return null;
    }

    public static Bitmap drawableToBitmapOfSize(Drawable drawable, int mWidth, int mHeight) {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A BitmapDrawable whose bitmap is already recycled cannot be drawn, so the newly
        // allocated target is recycled and null is returned instead.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
            //recycle
            bitmap.recycle();
            Log.e("GraphicsHelper", "getBitmap:  is recyced");
            return null;
        }
        // setBounds changes the drawable's own bounds for good, and a later drawableToBitmap call
        // on the same drawable will pick up these bounds.
        drawable.setBounds(0, 0, mWidth, mHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int orgWidth = bitmap.getWidth();
        int orgHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The scale factors are computed in float. For example, 200x100 scaled to 100x100 gives
        // 0.5 horizontally and 1.0 vertically.
        matrix.postScale(((float) newWidth) / orgWidth, ((float) newHeight) / orgHeight);
        // Bitmap.createBitmap can return the source itself when the matrix is identity and the
        // source is immutable. That is why callers compare the result with the input before
        // recycling it. Filtering is on, so downscaling is smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, orgWidth, orgHeight, matrix, true);
    }
}
