package com.valnero.animation.textstyles;

import android.content.Context;

import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * The numbered line-by-line styles (TextAnimationStyle1 to 11): each builds one
 * AllLineTextAnimationDrawable that brings every line in with its own turn, fade or slide.
 */
public abstract class TextAnimationRotateStyle extends CaptionStyle {

    public TextAnimationRotateStyle(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    @Override
    public abstract void initAnimation();
}
