package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Decodes, scales, draws and saves bitmaps: files, resources and the text logo. */
public class BitmapFileUtils {

    /** Decodes a file at a sample size that keeps it at least reqWidth x reqHeight. */
    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).exists()) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (o.outWidth / (sample * 2) >= reqWidth && o.outHeight / (sample * 2) >= reqHeight) sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        return decodeSampled(path, reqWidth, reqHeight);
    }

    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        return decodeSampled(path, reqWidth, reqHeight);
    }

    public static Bitmap fromFile(String path, int reqWidth, int reqHeight) {
        return decodeSampled(path, reqWidth, reqHeight);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap fromResource(Context context, int resId) {
        return decodeResource(context, resId);
    }

    public static Bitmap getResourceBitmap(Context context, int resId) {
        return decodeResource(context, resId);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** Writes the bitmap as PNG (JPEG when the path ends in .jpg/.jpeg); true when written. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        String lower = path.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's bytes in Base64, or null when it can't be read. */
    public static String encodeFile(String path) {
        if (path == null) return null;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    private static int color(String s, int def) {
        if (s == null || s.length() == 0) return def;
        try {
            return Color.parseColor(s.startsWith("#") ? s : "#" + s);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /** Draws the text logo: fill (plain or a gradient), border stroke and shadow. */
    public static Bitmap createTextBitmap(int textSize, String fontPath, String textColor, int borderWidth,
                                          String borderColor, boolean gradient, String[] gradientColors,
                                          String shadowColor, int shadowRadius, String text) {
        if (text == null || text.length() == 0) text = " ";
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize > 0 ? textSize : 40);
        if (fontPath != null && new File(fontPath).exists()) {
            try {
                paint.setTypeface(Typeface.createFromFile(fontPath));
            } catch (RuntimeException ignored) {
                // an unreadable font file keeps the default face
            }
        }
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int pad = borderWidth + shadowRadius + 2;
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)) + pad * 2);
        int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent) + pad * 2);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float x = pad;
        float y = pad - fm.ascent;
        if (shadowRadius > 0) paint.setShadowLayer(shadowRadius, 2, 2, color(shadowColor, Color.BLACK));
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(color(borderColor, Color.BLACK));
            canvas.drawText(text, x, y, paint);
            paint.clearShadowLayer();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color(textColor, Color.WHITE));
        if (gradient && gradientColors != null && gradientColors.length > 1) {
            int[] cs = new int[gradientColors.length];
            for (int i = 0; i < cs.length; i++) cs[i] = color(gradientColors[i], Color.WHITE);
            paint.setShader(new LinearGradient(0, 0, width, 0, cs, null, Shader.TileMode.CLAMP));
        }
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }

    public static Bitmap fromText(int textSize, String fontPath, String textColor, int borderWidth,
                                  String borderColor, boolean gradient, String[] gradientColors,
                                  String shadowColor, int shadowRadius, String text) {
        return createTextBitmap(textSize, fontPath, textColor, borderWidth, borderColor, gradient, gradientColors,
                shadowColor, shadowRadius, text);
    }

    private BitmapFileUtils() {
    }
}
