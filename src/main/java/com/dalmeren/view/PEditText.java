/*
 * Draws the EditText's text twice per frame: first filled, straight onto the view's canvas, then
 * outlined in a separate colour into an offscreen bitmap that is drawn over the filled text. The
 * stroke colour and stroke width setters each request a redraw. onDraw changes the paint's style
 * and shader and the text colour, then restores them before returning.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalmeren.ui.R;

import subtitle.render.FontCache;

/**
 * 带空心字的EditText
 *
 */
public class PEditText extends AppCompatEditText {
	private LinearGradient shader;

	private float strokeWidth;

	private int strokeColor;

	private Bitmap cacheBitmap;

	private Canvas cacheCanvas;

	/**
	 * True only while onDraw runs; invalidate checks it so that the setTextColor calls made during
	 * onDraw do not each schedule yet another draw.
	 */
	private boolean drawing;

	public PEditText(Context context) {
		this(context, null);
	}

	public PEditText(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.editTextStyle);
	}

	public PEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void invalidate() {
		if (drawing) {
			return;
		}

		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawing = true;
		// The offscreen bitmap matches the canvas size: it is created on the first draw, and
		// replaced (the old one recycled) whenever the canvas size changes.
		if (cacheBitmap == null) {
			cacheBitmap = Bitmap.createBitmap(canvas.getWidth(),
					canvas.getHeight(), Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
		} else if (cacheCanvas.getWidth() != canvas.getWidth()
				|| cacheCanvas.getHeight() != canvas.getHeight()) {
			cacheBitmap.recycle();
			cacheBitmap = Bitmap.createBitmap(canvas.getWidth(),
					canvas.getHeight(), Config.ARGB_8888);
			cacheCanvas.setBitmap(cacheBitmap);
		}

		getPaint().setShader(shader);
		super.onDraw(canvas); // 绘制实心字

		int textColor = getCurrentTextColor();
		cacheBitmap.eraseColor(Color.TRANSPARENT);

		Paint paint = getPaint();
		// 绘制空心字
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setShader(null);
		setTextColor(strokeColor);
		// With a width of zero or less the outline pass is skipped, but the paint and colour
		// changes above are still undone below.
		if (strokeWidth > 0) {
			super.onDraw(cacheCanvas);
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}

		setTextColor(textColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		drawing = false;
	}

	public void setStrokeColor(String strokeColorStr) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, and the
		// previous colour stays in place.
		strokeColor = Color.parseColor(strokeColorStr);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
	}

	public void setTypeface(String typefaceName) {
		Typeface face = FontCache.loadTypeface(typefaceName);
		setTypeface(face);
	}

}
