/*
 * Rotate-style caption whose initAnimation runs the inherited cleanup steps, then builds and
 * prepares an AllLineTextAnimationDrawable5, and which also offers a scaled copy of the inherited
 * scale.
 */
package com.valnero.animation.textstyles;

import android.content.Context;

import com.valnero.animation.captions.AllLineTextAnimationDrawable;
import com.valnero.animation.captions.AllLineTextAnimationDrawable5;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class TextAnimationStyle5 extends TextAnimationRotateStyle {

	// 缩小
	private static final float SUO_XIAO = 1.0f;
	private static final float DISTINCT_RATIO = 1.0f;

	public TextAnimationStyle5(Context context, ArrayList<LineInfo> lineInfos) {
		super(context, lineInfos);
	}
	
	/**
	 * Multiplies getScale() by SUO_XIAO; at 1.0f the result equals getScale(), so 2.0 stays 2.0,
	 * while a factor of 0.5f would turn 2.0 into 1.0.
	 */
	public float getScale1() {
		return SUO_XIAO * getScale();
	}

	@Override
	public void initAnimation() {
		release();
		clearAllDrawables();
		// With a null or empty line list nothing is assigned to mDrawable1.
		if (mLineInfos != null && !mLineInfos.isEmpty()) {
			mDrawable1 = new AllLineTextAnimationDrawable5(mContext, mLineInfos);
			((AllLineTextAnimationDrawable) mDrawable1).prepare();
		}
	}
	
}
