/*
 * Static helpers that build, decode, crop, rotate, scale and save Android bitmaps, and render SVG
 * text into bitmaps. Both decodeBitmap overloads read the image bounds first, pick a power-of-two
 * sample size through calculateInSampleSize, and then decode again. The file overload also applies
 * the EXIF rotation that getBitmapDegree reports. getSvgBitmap loads SVG text into an SvgUtils,
 * sizes the bitmap from the view box, centres the drawing with getOffset and draws it through
 * fillAfter. readAsBitmap and saveAsPngFile move pixels between OpenCV Mat objects and bitmaps,
 * and the class keeps no state between calls.
 */
package com.valnero.animation.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.TypedValue;

import com.valnero.animation.widget.handdraw.SvgUtils;

import java.io.IOException;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class BitmapUtils
{

    public static Bitmap alphaInvert(Bitmap bitmap)
    {
        // Null or zero-sized input returns null, because createBitmap rejects a zero dimension.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
        {
            return null;
        }

        // The copy is always ARGB_8888, whatever the source config, so it has an alpha channel to
        // receive the inverted values.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        Paint paint = new Paint();
        // ColorMatrix is a row-major 4x5 matrix. The R, G and B rows here are identity, and the
        // alpha row gives A' = -A + 255, so an alpha of 200 becomes 55 and fully transparent
        // pixels become opaque.
        ColorMatrix colorMatrix = new ColorMatrix(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, -1, 255 });

        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        canvas.drawBitmap(bitmap, 0, 0, paint);
        return newBitmap;
    }

    /**
     * Reads outWidth and outHeight, so the options must come from a bounds-only decode. For a
     * 4000x3000 image and a 1000x750 request, the halves are 2000x1500. Sample 1 passes (2000 >=
     * 1000, 1500 >= 750) and becomes 2. Sample 2 passes (1000, 750) and becomes 4. Sample 4 fails
     * (500 < 1000), so 4 is returned and the decode comes out at 1000x750.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth)
        {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // The loop doubles only while both halves still meet their targets, so sampling never
            // takes either side below its request.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Zero width or height returns null. An empty or null color falls back to the fixed literal,
     * and Color.parseColor throws IllegalArgumentException for a string it can't parse.
     */
    public static Bitmap createBitmapFromColor(int width, int height, String color)
    {
        if (0 == width || 0 == height)
        {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (!TextUtils.isEmpty(color))
        {
            bitmap.eraseColor(Color.parseColor(color));
        } else
        {
            bitmap.eraseColor(Color.parseColor("#FF0000"));
        }

        return bitmap;
    }

    /**
     * The rectangle is in fractions of the decoded image, not in pixels. For a 1000x800 file and
     * rectf (0.1, 0.2, 0.6, 0.7), the output is 500x400, copied from source pixels (100,160) to
     * (600,560).
     */
    public static Bitmap cropBitmap(String path, RectF rectf)
    {
        Bitmap oldBitMap = BitmapFactory.decodeFile(path);
        float targetWidth = oldBitMap.getWidth() * rectf.width();
        float targetHeight = oldBitMap.getHeight() * rectf.height();
        // The int casts truncate the target size to whole pixels.
        Bitmap bitmap = Bitmap.createBitmap((int) targetWidth, (int) targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Turns on anti-aliasing and bitmap filtering for every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(oldBitMap, new Rect((int) (oldBitMap.getWidth() * rectf.left), (int) (oldBitMap.getHeight() * rectf.top), (int) (oldBitMap.getWidth() * rectf.right),
                (int) (oldBitMap.getHeight() * rectf.bottom)), new RectF(0, 0, targetWidth, targetHeight), null);
        return bitmap;
    }

    /**
     * 图片裁剪
     *
     * @param ratio  缩放比例
     */
    public static Bitmap cropBitmap(Bitmap bitmap, float ratio, float ratio1)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The output is width*ratio by height*ratio1, so each axis has its own ratio.
        Bitmap bitmap1 = Bitmap.createBitmap((int) (width * ratio), (int) (height * ratio1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap1);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The whole source is scaled uniformly by the larger ratio and drawn from the top-left
        // corner, so the axis with the smaller ratio overflows and is cut off on the right or
        // bottom. For 400x300 with ratio 0.5 and ratio1 1.0, the output is 200x300 and the
        // destination is 400x300, so only the unscaled left half remains.
        float maxRatio = (ratio > ratio1) ? ratio : ratio1;
        RectF rectF = new RectF(0, 0, (int) (width * maxRatio), (int) (height * maxRatio));
        canvas.drawBitmap(bitmap, rect, rectF, null);
        return bitmap1;
    }

    /**
     * Only 90 and 270 are redrawn. Orientations 0 and 180 return the sampled bitmap as decoded.
     */
    public static Bitmap decodeBitmap(String path, int width, int height)
    {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills the out
        // fields.
        BitmapFactory.decodeFile(path, options);

        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degree = getBitmapDegree(path);
        if (degree == 90 || degree == 270)
        {
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            // Width and height are swapped because a quarter turn exchanges them.
            Bitmap newBitmap = Bitmap.createBitmap(bitmapHeight, bitmapWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.rotate(degree, canvas.getWidth() / 2, canvas.getHeight() / 2);
            // Centres the source on the swapped canvas before rotating. For a 400x300 bitmap the
            // canvas is 300x400, left = 150 - 200 = -50 and top = 200 - 150 = 50. That gives a
            // destination of (-50,50) to (350,350), centred at (150,200), and a quarter turn about
            // that point fills the canvas. The halves use integer division, so odd sizes round
            // down.
            float left = bitmapHeight / 2 - bitmapWidth / 2, top = bitmapWidth / 2 - bitmapHeight / 2;
            float right = bitmap.getWidth() + left, bottom = bitmap.getHeight() + top;
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(left, top, right, bottom), null);
            bitmap = newBitmap;
        }
        return bitmap;
    }

    /**
     * Sets inTargetDensity to the resource's own density from getValue. Source and target
     * densities then match, so the decoded size is not rescaled for the screen.
     */
    public static Bitmap decodeBitmap(Context context, int resId, int w, int h)
    {
        TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = value.density;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, w, h);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Draws the loaded SVG shifted by the negated offset from getOffset, which centres its
     * content. save and restore keep that translation away from later draws. An empty svgRes draws
     * nothing, and the sizes are truncated to int.
     */
    private static void fillAfter(Canvas glitchCanvas, String svgRes, SvgUtils svgUtils, float[] offset, float scaleX, float scaleY)
    {
        if (!TextUtils.isEmpty(svgRes))
        {
            glitchCanvas.save();
            glitchCanvas.translate(-offset[0], -offset[1]);
            svgUtils.drawSvgAfter(glitchCanvas, (int) (scaleX), (int) (scaleY));
            glitchCanvas.restore();
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees. A missing tag defaults to normal, and mirrored or
     * other orientations and an IOException while reading all yield 0.
     */
    public static int getBitmapDegree(String path)
    {
        int degree = 0;
        try
        {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e)
        {
        }
        return degree;
    }

    /**
     * svg 的 offset
     */
    private static float[] getOffset(SvgUtils svgUtils, int scaleX, int scaleY)
    {
        // Paths are requested for the viewport size that getSvgBitmap also uses for the bitmap.
        List<SvgUtils.SvgPath> paths = svgUtils.getPathsForViewport(scaleX, scaleY);
        // Holds left, top, right and bottom of the union of all path bounds. The first path seeds
        // it, so the zero start values never enter the union.
        float bounds[] = new float[]{ 0, 0, 0, 0 };
        for (int i = 0; i < paths.size(); i++)
        {
            Path path = paths.get(i).path;
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            if (i == 0)
            {
                bounds[0] = rectF.left;
                bounds[1] = rectF.top;
                bounds[2] = rectF.right;
                bounds[3] = rectF.bottom;
            } else
            {
                if (rectF.left < bounds[0])
                {
                    bounds[0] = rectF.left;
                }
                if (rectF.top < bounds[1])
                {
                    bounds[1] = rectF.top;
                }
                if (rectF.right > bounds[2])
                {
                    bounds[2] = rectF.right;
                }
                if (rectF.bottom > bounds[3])
                {
                    bounds[3] = rectF.bottom;
                }
            }
        }

        float offsetX = 0;
        float offsetY = 0;
        // An empty path list leaves the offset at (0,0), so nothing is shifted.
        if (!paths.isEmpty())
        {
            // The offset is the union's centre minus the viewport centre. For a union of (10,20)
            // to (110,120) in a 100x100 viewport, (60,70) - (50,50) gives (10,20), and fillAfter
            // then translates by (-10,-20). scaleX / 2 is integer division.
            offsetX = (bounds[2] + bounds[0]) / 2 - scaleX / 2;
            offsetY = (bounds[3] + bounds[1]) / 2 - scaleY / 2;
        }

        return new float[]{ offsetX, offsetY };
    }

    /**
     * Height follows the view box aspect ratio, so width 200 and a 100x50 view box give a 200x100
     * bitmap.
     */
    public static Bitmap getSvgBitmap(String svgContent, float width)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        SvgUtils svgUtils = new SvgUtils(paint);
        svgUtils.load(svgContent);
        RectF rectF = svgUtils.getViewBox();
        float height = width * rectF.height() / rectF.width();
        // The offset is computed at the same truncated int sizes the bitmap uses.
        float[] offset = getOffset(svgUtils, (int) width, (int) height);
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        fillAfter(canvas, svgContent, svgUtils, offset, width, height);
        canvas.restore();
        return bitmap;
    }

    /**
     * Loads the SVG only to read its view box. The paint serves only the SvgUtils constructor.
     */
    public static RectF getSvgBox(String svgContent)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        SvgUtils svgUtils = new SvgUtils(paint);
        svgUtils.load(svgContent);
        return svgUtils.getViewBox();
    }

    /**
     * IMREAD_UNCHANGED keeps every channel the file has, including alpha when present.
     */
    public static Bitmap readAsBitmap(String pngFilePath)
    {
        Mat src = Imgcodecs.imread(pngFilePath, Imgcodecs.IMREAD_UNCHANGED);
        Mat dst = new Mat();
        // Conversion code 5 is the same one saveAsPngFile applies before writing, so reading and
        // saving use one conversion.
        Imgproc.cvtColor(src, dst, 5);
        // The bitmap takes its size from the converted Mat, and matToBitmap copies the pixels into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dst, bitmap);
        return bitmap;
    }

    /**
     * Returns false for an empty path or a null bitmap. Otherwise it converts and writes, then
     * returns true.
     */
    public static boolean saveAsPngFile(String pngFilePath, Bitmap bitmap)
    {
        if (TextUtils.isEmpty(pngFilePath) || bitmap == null)
        {
            return false;
        }

        // mat 像素格式为 BGR 位深, bitmap 像素格式为 RGB 位深
        Mat src = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        // bitmapToMat fills the four-channel Mat from the bitmap's pixels.
        Utils.bitmapToMat(bitmap, src);

        Mat dst = new Mat();
        Imgproc.cvtColor(src, dst, 5);
        // imwrite picks the encoder from the file extension in the path.
        Imgcodecs.imwrite(pngFilePath, dst);
        return true;
    }

    /**
     * Both sides are scaled by one factor and truncated, so 301x201 at 0.5 becomes 150x100. With
     * filtering off, each output pixel takes one source sample without smoothing.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale)
    {
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
    }

}
