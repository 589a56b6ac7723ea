/*
 * Rotate-style caption whose initAnimation runs the inherited release and clearAllDrawables steps,
 * then builds an AllLineTextAnimationDrawable3 over the stored lines and prepares it.
 */
package com.valnero.animation.textstyles;

import android.content.Context;

import com.valnero.animation.captions.AllLineTextAnimationDrawable;
import com.valnero.animation.captions.AllLineTextAnimationDrawable3;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class TextAnimationStyle3 extends TextAnimationRotateStyle {

	public TextAnimationStyle3(Context context, ArrayList<LineInfo> lineInfos) {
		super(context, lineInfos);
	}

	@Override
	public void initAnimation() {
		release();
		clearAllDrawables();
		// With a null or empty line list nothing is assigned to mDrawable1 here.
		if (mLineInfos != null && !mLineInfos.isEmpty()) {
			mDrawable1 = new AllLineTextAnimationDrawable3(mContext,mLineInfos);
			((AllLineTextAnimationDrawable) mDrawable1).prepare();
		}
	}

}
