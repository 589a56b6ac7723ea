/*
 * Abstract caption base for vertical text: initAnimation runs the inherited cleanup, marks every
 * line vertical with animation type 2, then asks the subclass for the drawable and prepares it.
 */
package com.valnero.animation.textstyles;

import android.content.Context;

import com.valnero.animation.AnimationDrawable;
import com.valnero.animation.captions.AllLineTextAnimationDrawable;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public abstract class TextAnimationVerticalStyle extends CaptionStyle {

	public TextAnimationVerticalStyle(Context context,	ArrayList<LineInfo> lineInfos) {
		super(context, lineInfos);
	}
	
	@Override
	public void initAnimation() {
		release();
		clearAllDrawables();
		if (mLineInfos != null && !mLineInfos.isEmpty()) {
			// The line objects are changed in place, before createAnimationDrawable is called.
			for (LineInfo lineInfo : mLineInfos) {
				lineInfo.setVertical(true);
				lineInfo.setAnimationType(2);
			}
			mDrawable1 = createAnimationDrawable();
			((AllLineTextAnimationDrawable) mDrawable1).prepare();
		}
	}
	
	/**
	 * Whatever this returns is cast to AllLineTextAnimationDrawable before prepare(), so any other
	 * type throws ClassCastException.
	 */
	abstract protected AnimationDrawable createAnimationDrawable();

}
