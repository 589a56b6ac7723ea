/*
 * Rotate-style caption whose initAnimation runs the inherited cleanup steps, then builds and
 * prepares an AllLineTextAnimationDrawable7, and which also offers a scaled copy of the inherited
 * scale.
 */
package com.valnero.animation.textstyles;

import android.content.Context;

import com.valnero.animation.captions.AllLineTextAnimationDrawable;
import com.valnero.animation.captions.AllLineTextAnimationDrawable7;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class TextAnimationStyle7 extends TextAnimationRotateStyle {

	// 缩小
	private static final float SUO_XIAO = 1.0f;
	private static final float DISTINCT_RATIO = 1.0f;

	public TextAnimationStyle7(Context context, ArrayList<LineInfo> lineInfos) {
		super(context, lineInfos);
	}
	
	/**
	 * Multiplies getScale() by SUO_XIAO; at 1.0f the result equals getScale(), so 1.2 stays 1.2,
	 * while a factor of 0.5f would turn 1.2 into 0.6.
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
			mDrawable1 = new AllLineTextAnimationDrawable7(mContext, mLineInfos);
			((AllLineTextAnimationDrawable) mDrawable1).prepare();
		}
	}
	
}
