/*
 * Base for horizontal caption styles. initAnimation resets earlier drawables, marks each line as
 * horizontal, and gives it the type from getLineAnimationType. It then builds the subclass's
 * drawable and prepares it.
 */
package com.valnero.animation.textstyles.horizontal;

import android.content.Context;

import com.valnero.animation.AnimationDrawable;
import com.valnero.animation.captions.AllLineTextAnimationDrawable;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * 横排字幕样式基类
 */
public abstract class TextAnimationHorizontalStyle extends CaptionStyle {

    public TextAnimationHorizontalStyle(Context mContext, ArrayList<LineInfo> mLineInfos) {
        super(mContext, mLineInfos);
    }

    protected abstract AnimationDrawable createAnimationDrawable();

    /**
     * The default type written to every line; subclasses can override it.
     */
    protected int getLineAnimationType() {
        return 2;
    }

    @Override
    public void initAnimation() {
        release();
        clearAllDrawables();
        // With no lines, the method stops after the reset and creates no drawable.
        if (mLineInfos == null || mLineInfos.isEmpty()) {
            return;
        }
        // The flags are set before the drawable is created and prepared.
        for (LineInfo line : mLineInfos) {
            line.setVertical(false);
            line.setAnimationType(getLineAnimationType());
        }
        mDrawable1 = createAnimationDrawable();
        // createAnimationDrawable must return an AllLineTextAnimationDrawable, otherwise this cast
        // throws ClassCastException.
        AllLineTextAnimationDrawable allLineTextAnimationDrawable = (AllLineTextAnimationDrawable)mDrawable1;
        allLineTextAnimationDrawable.prepare();
    }
}
