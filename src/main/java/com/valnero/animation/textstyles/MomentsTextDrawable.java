package com.valnero.animation.textstyles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.textstyles.geci.GeciTextAnimationDrawable;

import java.util.ArrayList;

/**
 * The texts of a moments card (nicknames, content, place, comments): each line laid out in its
 * style, wrapped at its sub-line width, and drawn whole with its top left at the canvas origin.
 * Text with no colour of its own is black, as on the white card.
 */
public class MomentsTextDrawable extends GeciTextAnimationDrawable {

    public MomentsTextDrawable(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    /** The line's size as laid out now (empty for a line with nothing to draw). */
    public Rect getBounds(LineInfo lineInfo) {
        Rect size = getLineSize(lineInfo);
        return size != null ? size : new Rect();
    }

    /** Draws the line at the origin and gives the area it covers. */
    public RectF draw(Canvas canvas, LineInfo lineInfo) {
        Rect size = getBounds(lineInfo);
        if (size.width() > 0 && size.height() > 0) {
            drawLine(canvas, 0, lineInfo, size.width(), size.height(), 255, Color.BLACK, 0f);
        }
        return new RectF(0, 0, size.width(), size.height());
    }
}
