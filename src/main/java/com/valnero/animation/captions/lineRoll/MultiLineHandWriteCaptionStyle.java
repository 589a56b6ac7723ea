package com.valnero.animation.captions.lineRoll;

import android.content.Context;

import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Lines written one after another, word by word, and kept; the window's height
 * (multiLineShowHeight) is set with the frame's up-down handle.
 */
public class MultiLineHandWriteCaptionStyle extends CaptionStyle {

    public MultiLineHandWriteCaptionStyle(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    @Override
    public void initAnimation() {
        release();
        clearAllDrawables();
        if (mLineInfos != null && !mLineInfos.isEmpty()) {
            mDrawable1 = new MultiLineDrawable(mContext, mLineInfos, true);
        }
    }
}
