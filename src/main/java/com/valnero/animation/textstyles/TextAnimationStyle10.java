/*
 * Rotate-style caption whose initAnimation runs the inherited release and clearAllDrawables steps,
 * then builds an AllLineTextAnimationDrawable10 over the stored lines and prepares it.
 */
package com.valnero.animation.textstyles;

import android.content.Context;

import com.valnero.animation.captions.AllLineTextAnimationDrawable;
import com.valnero.animation.captions.AllLineTextAnimationDrawable10;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class TextAnimationStyle10 extends TextAnimationRotateStyle {

	public TextAnimationStyle10(Context context, ArrayList<LineInfo> lineInfos) {
		super(context, lineInfos);
	}

	@Override
	public void initAnimation() {
		release();
		clearAllDrawables();
		// With a null or empty line list nothing is assigned to mDrawable1 here.
		if (mLineInfos != null && !mLineInfos.isEmpty()) {
			mDrawable1 = new AllLineTextAnimationDrawable10(mContext,mLineInfos);
			((AllLineTextAnimationDrawable) mDrawable1).prepare();
		}
	}

}
