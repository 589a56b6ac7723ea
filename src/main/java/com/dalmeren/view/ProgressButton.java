/*
 * Button that fills a rounded bar from the left in proportion to progress between minProgress and
 * maxProgress. Colours, corner radius, inset margin and the initial range come from styled
 * attributes. setProgress swaps the background to the track colour and redraws, and onDraw paints
 * the bar beneath the text. When progress reaches maxProgress the bar is drawn once more, the
 * plain background returns and finished latches, after which setProgress ignores new values.
 */
package com.dalmeren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.dalmeren.ui.R;

public class ProgressButton extends AppCompatButton {
	private GradientDrawable backDrawable;

	private GradientDrawable progressDrawable;

	private GradientDrawable progressBackDrawable;

	private int progress;

	/**
	 * 进度按钮值，为100%时不再改变
	 */
	private boolean finished;

	private float cornerRadius = 0;
	private float progressMargin = 0;

	private int maxProgress = 100;
	private int minProgress = 0;

	private int buttonColor = Color.parseColor("#e0e0e0");
	private int progressColor = Color.parseColor("#80cc33");
	private int progressBackColor = Color.parseColor("#e0e0e0");

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttributes(context, attrs);
	}
	
	public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

	private void initAttributes(Context context, AttributeSet attrs) {
        progressBackDrawable = new GradientDrawable();
        progressDrawable = new GradientDrawable();
        backDrawable = new GradientDrawable();

		TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.ProgressButton);
		try {
			progressMargin = 
			    a.getDimension(R.styleable.ProgressButton_progressMargin, 
			            progressMargin);
			cornerRadius = 
			    a.getDimension(R.styleable.ProgressButton_cornerRadius, 
			            cornerRadius);
			
			buttonColor = 
			    a.getColor(R.styleable.ProgressButton_buttonColor, buttonColor);
	        backDrawable.setColor(buttonColor);

			progressBackColor = a.getColor(R.styleable.ProgressButton_progressBackColor, 
			        progressBackColor);
	        progressBackDrawable.setColor(progressBackColor);

			progressColor = a.getColor(R.styleable.ProgressButton_progressColor, 
			        progressColor);
	        progressDrawable.setColor(progressColor);
	        
	        progress = a.getInteger(R.styleable.ProgressButton_progress, 
	                progress);
	        
	        minProgress = a.getInteger(R.styleable.ProgressButton_minProgress, 
	                minProgress);
	        maxProgress = a.getInteger(R.styleable.ProgressButton_maxProgress, 
	                maxProgress);
		} finally {
			a.recycle();
		}

		backDrawable.setCornerRadius(cornerRadius);
		progressBackDrawable.setCornerRadius(cornerRadius);
		// Shrinking the inner radius by the margin keeps the bar's corners concentric with the
		// button's.
		progressDrawable.setCornerRadius(cornerRadius - progressMargin);

		setBackgroundDrawable(backDrawable);
		finished = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The range check also implies maxProgress > minProgress, so the divisor below is never
		// zero; progress equal to minProgress draws nothing.
		if (progress > minProgress && progress <= maxProgress && !finished) {
			// With a range of 0..100, progress 30 and a 200-pixel width, the bar is 60 pixels wide
			// before insetting.
			float width = (float) getMeasuredWidth()
					* ((float) (progress - minProgress) / (float) (maxProgress - minProgress));
			
			// 保证width>=2*cornerRadius
			if (width < cornerRadius * 2) {
				width = cornerRadius * 2;
			}

			progressDrawable.setBounds((int) progressMargin, (int) progressMargin, (int) (width - progressMargin),
					getMeasuredHeight() - (int) progressMargin);
			progressDrawable.draw(canvas);

			if (progress == maxProgress) {
				setBackgroundDrawable(backDrawable);
				finished = true;
			}
		}

		// The superclass draws the text after the bar, so the label stays on top.
		super.onDraw(canvas);
	}

	public void setMaxProgress(int maxProgress) {
		// Neither range setter redraws; a new range applies at the next invalidate.
		this.maxProgress = maxProgress;
	}

	public void setMinProgress(int minProgress) {
		this.minProgress = minProgress;
	}

	/**
	 * 设置进度值
	 * @param progress 进度值
	 */
	public void setProgress(int progress) {
		if (!finished) {
			this.progress = progress;

			// Each accepted value shows the track colour behind the bar until the maximum is
			// reached.
			setBackgroundDrawable(progressBackDrawable);
			invalidate();
		}
	}

}
