package com.valnero.animation.widget.handdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.textstyles.geci.GeciTextAnimationDrawable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A text element: its line laid out in its style (wrapped, spaced, aligned), fitted into the
 * element's area. A new text takes the size its words need; later the area keeps its width and
 * follows the text's proportions.
 */
public class TextHandDrawObject extends HandDrawObject {

    private final TextHandDrawInfo mTextInfo;
    private GeciTextAnimationDrawable mText;
    private Rect mSize;

    public TextHandDrawObject(Context context, TextHandDrawInfo info, HandGesture gesture) {
        super(context, info, gesture);
        mTextInfo = info;
    }

    @Override
    public void init() {
        LineInfo line = mTextInfo.getLineInfo();
        if (line == null) {
            mSize = null;
            return;
        }
        if (mText == null) {
            mText = new GeciTextAnimationDrawable(mContext, new ArrayList<>(Collections.singletonList(line)));
        }
        mSize = mText.getLineSize(line);
        if (mSize == null || mSize.width() <= 0 || mSize.height() <= 0) {
            return;
        }
        if (mTextInfo.getHeight() <= 0) {
            mTextInfo.setWidth(mSize.width());
            mTextInfo.setHeight(mSize.height());
        } else {
            mTextInfo.setHeight(mTextInfo.getWidth() * mSize.height() / mSize.width());
        }
    }

    /** The line's spacing or alignment changed: it is laid out afresh by the next init. */
    public void onLineMarginChange() {
        mText = null;
    }

    @Override
    protected void drawContent(Canvas canvas, float width, float height) {
        LineInfo line = mTextInfo.getLineInfo();
        if (mText == null || mSize == null || line == null || mSize.width() <= 0 || mSize.height() <= 0) {
            return;
        }
        canvas.save();
        canvas.scale(width / mSize.width(), height / mSize.height());
        mText.drawLine(canvas, 0, line, mSize.width(), mSize.height(), 255, Color.BLACK, 0f);
        canvas.restore();
    }
}
