/*
 * Cuts bitmaps by an android Path and flood-fills colour regions, using Canvas Porter-Duff modes
 * and OpenCV. clipToPath keeps the picture inside the path and cutOutPath removes it; when opacity
 * is below 100 each builds a blurred mask through createStyledMask, so the cut edge fades instead
 * of ending sharply. floodFillWithRange removes the connected colour region around a touch point
 * from a copy of the bitmap.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageEffects {
	
	// 剪切到path指定的范围内，并加一点阴影
	public static Bitmap clipToPath(Bitmap oriBmp, Path path, int width, int opacity) {
		if (oriBmp == null || oriBmp.isRecycled() || path == null) {
			return oriBmp;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(oriBmp.getWidth(), oriBmp.getHeight(), Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		
		canvas.isHardwareAccelerated();
		
		// 绘制阴影
		// 边框颜色全白
		Paint paint = PaintUtil.newPaint(width, 0xFFFFFFFF);
		paint.setStyle(Style.FILL_AND_STROKE);
		
		// Worked case: opacity 70 gives 30, a 30x30 blur, so the kept area fades at its edge;
		// opacity 100 or more gives 0 or less and takes the hard-clip branch.
		int shadowOpacity = 100 - opacity;
		if (shadowOpacity > 0) {
			canvas.save();
			// The original is drawn first, then the blurred mask in DST_IN keeps original pixels
			// only where the mask has alpha, scaled by that alpha.
			canvas.drawBitmap(oriBmp, 0, 0, paint);
			Bitmap shadowBitmap = createFilledMask(oriBmp, path, width, shadowOpacity);
			// 去掉四周，只保留中间
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(shadowBitmap, 0, 0, paint);
			
			canvas.restore();
		} else {
			canvas.save();
			// From API 28 clip ops that widen the clip are not allowed, so the one-argument
			// intersecting call is used; on this fresh canvas it gives the same clip as REPLACE.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
				canvas.clipPath(path);
	        }else{
	        	//noinspection deprecation
	        	canvas.clipPath(path, Region.Op.REPLACE);
	        }
			canvas.drawBitmap(oriBmp, 0, 0, paint);
			
			canvas.restore();
		}
		
		return bitmap;
	}
	
	// 镂空路径对应内容
	public static Bitmap cutOutPath(Bitmap oriBmp, Path path, int width, int opacity) {
		if (oriBmp == null || oriBmp.isRecycled() || path == null) {
			return oriBmp;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(oriBmp.getWidth(), oriBmp.getHeight(), Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		
		canvas.isHardwareAccelerated();
		
		// 边框颜色全白
		Paint paint = PaintUtil.newPaint(width, 0xFFFFFFFF);
		canvas.save();
		// 绘制原始图案
		canvas.drawBitmap(oriBmp, 0, 0, paint);
		// Positive values soften the hole: the outline mask is white except along the blurred
		// stroke, so DST_IN leaves a faded gap there; otherwise DST_OUT clears the pixels the path
		// covers.
		int shadowOpacity = 100 - opacity;
		if (shadowOpacity > 0) {
			// 绘制描边蒙版
			Bitmap shadowBitmap = createOutlineMask(oriBmp, path, width, shadowOpacity);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(shadowBitmap, 0, 0, paint);
		} else {
			// 绘制路径
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			canvas.drawPath(path, paint);
			// 恢复画笔
			paint.setXfermode(null);
		}
		canvas.restore();
		
		return bitmap;
	}
	
	/**
	 * The path is filled and stroked, so the blurred mask covers the interior as well as the
	 * border.
	 */
	private static Bitmap createFilledMask(Bitmap oriBitmap, Path path, int width, int radius) {
		return createStyledMask(oriBitmap, path, width, radius, Style.FILL_AND_STROKE);
	}
	
	/**
	 * Draws the path, then the original in SRC_IN so only original pixels under the path remain,
	 * then box-blurs all channels, alpha included, with a radius x radius kernel. Both callers
	 * reach it only with a positive radius. The intermediate bitmap is recycled before the blurred
	 * copy is returned.
	 */
	private static Bitmap createStyledMask(Bitmap oriBitmap, Path path, int width, int radius, Style style) {
		Bitmap bitmap = Bitmap.createBitmap(oriBitmap.getWidth(), oriBitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		canvas.isHardwareAccelerated();
		
		// 边框颜色全白
		Paint paint = PaintUtil.newPaint(width, 0xFFFFFFFF);
		paint.setStyle(style);
		// 保存画布
		canvas.save();
		// 绘制路径
		canvas.drawPath(path, paint);
		// 以SRC_IN模式绘制图片，仅显示两个图片相交的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(oriBitmap, 0, 0, paint);
		// 恢复画笔
		paint.setXfermode(null);
		// 恢复画布
		canvas.restore();
		// 以上步骤，取到了描边的区域
		
		// 得到掩膜位图
		Mat src = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC3);
		Utils.bitmapToMat(bitmap, src);
		Mat dest = new Mat();
		Size sz = new Size(radius, radius);
		Imgproc.blur(src, dest, sz);

		Bitmap shadow = Bitmap.createBitmap(dest.width(), dest.height(), Config.ARGB_8888);
		Utils.matToBitmap(dest, shadow);
		src.release();
		dest.release();
		
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		return shadow;
	}

	/**
	 * Starts from solid white and removes the blurred stroke with DST_OUT, leaving a mask opaque
	 * everywhere except a soft band along the path.
	 */
	private static Bitmap createOutlineMask(Bitmap oriBitmap, Path path, int width, int radius) {
		Bitmap bitmap = createStyledMask(oriBitmap, path, width, radius, Style.STROKE);
		Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		
		canvas.isHardwareAccelerated();
		
		// 涂成白色
		Paint paint = PaintUtil.newColorPaint(0xFFFFFFFF);
		// 全白背景
		canvas.drawRect(new Rect(0, 0, mask.getWidth(), mask.getHeight()), paint);
		// 蒙版中除去描边路径的黑影
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// 描边蒙版
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		
		return mask;
	}
	
	/**
	 * Uses 30 as both the lower and the upper tolerance on every channel.
	 */
	public static Bitmap floodFillAt(Bitmap bitmap, float x, float y) {
		//采用四连法扩散填充，即只考虑上下左右四个方向
		final double tole = 30.0d;
		return floodFillWithRange(bitmap, x, y, tole, tole);
	}
	
	public static Bitmap floodFillWithRange(Bitmap bitmap, float x, float y, double tolerantRangeR, double tolerantRangeG) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		
		// 坐标小于0时按0处理
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		if (x >= bitmap.getWidth()) x = bitmap.getWidth() - 1;
		if (y >= bitmap.getHeight()) y = bitmap.getHeight() - 1;
		
		// 获取点击坐标的颜色。如果点中区域已经是透明色，那么填充透明色没卵用，所以直接忽略
		int pointColor = bitmap.getPixel((int) x, (int) y);
		// A fully transparent seed pixel returns the input bitmap itself, not a copy.
		if (pointColor == 0 || Color.alpha(pointColor) == 0) {
			return bitmap;
		}
		
		Mat src = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC3);
		Utils.bitmapToMat(bitmap, src);

		Mat grey = new Mat();
		Imgproc.cvtColor(src, grey, Imgproc.COLOR_RGBA2RGB);

		int width = grey.width();
		int height = grey.height();

		Point seedPoint;
		// Point为坐标系，与Matrix正好相反
		if (x <= 0) {
			x = 1;
		} else if (x >= width) {
			x = width - 1;
		} 
		if (y <= 0) {
			y = 1;
		} else if (y >= height) {
			y = height - 1;
		}
		seedPoint = new Point(x, y);

		// mask参数需要H和W都加2
		Mat myMask = Mat.zeros(src.rows() + 2, src.cols() + 2, CvType.CV_8UC1);

		// With FLOODFILL_FIXED_RANGE each pixel is compared with the seed colour, so at 30/30 a
		// seed of (100,100,100) takes in connected pixels whose channels all lie within 70..130.
		Scalar lo = new Scalar(tolerantRangeR, tolerantRangeR, tolerantRangeR);
		Scalar hi = new Scalar(tolerantRangeG, tolerantRangeG, tolerantRangeG);

		Scalar min = new Scalar(0);

		// 低位为0表示四连通
		Imgproc.floodFill(grey, myMask, seedPoint, min, null, lo, hi, Imgproc.FLOODFILL_FIXED_RANGE);
		// Filled pixels are now 0; a single channel lets grey serve as the copy mask.
		Imgproc.cvtColor(grey, grey, Imgproc.COLOR_RGB2GRAY);

		Mat newMat = new Mat(grey.size(), CvType.CV_8UC3);
		// Source pixels are copied only where grey is non-zero, so the filled region and pixels
		// that were already pure black are left out.
		src.copyTo(newMat, grey);
		Bitmap newMap = Bitmap.createBitmap(newMat.width(), newMat.height(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(newMat, newMap);
		newMap.setHasAlpha(true);
		return newMap;
	}
}
