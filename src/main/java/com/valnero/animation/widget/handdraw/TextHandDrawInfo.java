/*
 * Describes a text element of a hand-draw video, built around one LineInfo and starting with the
 * gradual-draw entry and easy-out exit animations. setText writes into the line it holds and does
 * nothing while no line is set. checkValid needs a line with non-empty text. copy gives the new
 * info the line's clone rather than sharing the line.
 */
package com.valnero.animation.widget.handdraw;

import android.text.TextUtils;

import com.valnero.animation.data.LineInfo;

/** A hand-drawn text element: a caption line written out stroke by stroke. */
public class TextHandDrawInfo extends HandDrawInfo {

    private static final long serialVersionUID = 4556699887722L;

    private LineInfo lineInfo;

    public TextHandDrawInfo() {
        setElementAppearAnimationType(ElementAppearAnimationType.DRAW_GRADUALLY);
        setElementDisappearAnimationType(ElementDisappearAnimationType.DISAPPEAR_TYPE_EASY_OUT);
    }

    public LineInfo getLineInfo() {
        return lineInfo;
    }

    public void setLineInfo(LineInfo lineInfo) {
        this.lineInfo = lineInfo;
    }

    public void setText(String text) {
        // Without a line the text is dropped, so the line must be set first.
        if (lineInfo != null) {
            lineInfo.setStr(text);
        }
    }

    /** Valid when it has text to write. */
    @Override
    public boolean checkValid() {
        return lineInfo != null && !TextUtils.isEmpty(lineInfo.getStr());
    }

    @Override
    public HandDrawInfo copy() {
        TextHandDrawInfo info = new TextHandDrawInfo();
        copyInfo(info);
        info.lineInfo = lineInfo == null ? null : lineInfo.clone();
        return info;
    }
}
