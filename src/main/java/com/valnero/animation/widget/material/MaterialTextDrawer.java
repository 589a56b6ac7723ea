package com.valnero.animation.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.textstyles.geci.GeciTextAnimationDrawable;

import java.util.ArrayList;

/**
 * Draws the text lines of material templates, in template space (600 wide). A line is placed by
 * its alignment: alignX 0 puts its left at offsetX, 1 (the templates' own) centres it at 300 +
 * offsetX, 2 puts its right at 600 + offsetX; its top is offsetY (alignY 0). It is scaled by the
 * line's scale and turned by the unit's rotation about its centre. The drawn area is stored on
 * the unit.
 */
public class MaterialTextDrawer {

    private final GeciTextAnimationDrawable mDrawable;

    public MaterialTextDrawer(Context context, ArrayList<LineInfo> lineInfos) {
        mDrawable = new GeciTextAnimationDrawable(context, lineInfos);
    }

    /**
     * The area the line takes in template space, before rotation: its unscaled box placed by its
     * alignment and offsets (as LineInfo.onAlignIndexChange keeps them), then scaled about its
     * centre.
     */
    public RectF getLineArea(LineInfo lineInfo, Rect wh) {
        float scale = lineInfo.getScale() > 0 ? lineInfo.getScale() : 1f;
        float anchorX;
        if (lineInfo.getAlignX() == 0) {
            anchorX = wh.width() / 2f;
        } else if (lineInfo.getAlignX() == 2) {
            anchorX = 600 - wh.width() / 2f;
        } else {
            anchorX = 300;
        }
        float centerX = anchorX + lineInfo.getOffsetX();
        float centerY = wh.height() / 2f + lineInfo.getOffsetY();
        float halfWidth = wh.width() * scale / 2;
        float halfHeight = wh.height() * scale / 2;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    public void draw(Canvas canvas, MaterialTextLineInfo textLineInfo, long timeUs) {
        LineInfo lineInfo = textLineInfo.getLineInfo();
        if (lineInfo == null) {
            return;
        }
        // Laid out at each draw: the line may have been edited since.
        Rect wh = mDrawable.getLineSize(lineInfo);
        RectF area = getLineArea(lineInfo, wh);
        textLineInfo.setArea(area);
        float scale = lineInfo.getScale() > 0 ? lineInfo.getScale() : 1f;
        canvas.save();
        canvas.rotate(textLineInfo.getRotateDegree(), area.centerX(), area.centerY());
        canvas.translate(area.left, area.top);
        canvas.scale(scale, scale);
        mDrawable.drawLine(canvas, timeUs, lineInfo, wh.width(), wh.height(), 255, Color.WHITE, 0f);
        canvas.restore();
    }
}
