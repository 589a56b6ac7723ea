/*
 * Rotate-style caption that turns off the inherited edit flag when built, and whose initAnimation
 * runs the inherited cleanup, then builds and prepares an AllLineTextAnimationDrawable9.
 */
package com.valnero.animation.textstyles;

import android.content.Context;

import com.valnero.animation.captions.AllLineTextAnimationDrawable;
import com.valnero.animation.captions.AllLineTextAnimationDrawable9;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class TextAnimationStyle9 extends TextAnimationRotateStyle {

	public TextAnimationStyle9(Context context, ArrayList<LineInfo> lineInfos) {
		super(context, lineInfos);
		// Runs after the base constructor has finished, so every instance of this style starts
		// with setEdit(false) applied.
		setEdit(false);
	}
	@Override
	public void initAnimation() {
		release();
		clearAllDrawables();
		// With a null or empty line list nothing is assigned to mDrawable1.
		if (mLineInfos != null && !mLineInfos.isEmpty()) {
			mDrawable1 = new AllLineTextAnimationDrawable9(mContext, mLineInfos);
			((AllLineTextAnimationDrawable) mDrawable1).prepare();
		}
	}
	
}
