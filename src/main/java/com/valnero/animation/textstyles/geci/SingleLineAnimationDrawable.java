package com.valnero.animation.textstyles.geci;

import android.content.Context;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * One text line placed on a picture video: the line drawn in its style while its time runs,
 * with the draw config (place, scale, turn) that the text edit view moves.
 */
public class SingleLineAnimationDrawable extends GeciTextAnimationDrawable {

    public SingleLineAnimationDrawable(Context context, LineInfo lineInfo) {
        super(context, new ArrayList<>(java.util.Collections.singletonList(lineInfo)));
    }
}
