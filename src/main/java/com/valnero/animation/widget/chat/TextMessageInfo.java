/*
 * A plain text message whose text and styling live in a LineInfo; the getters and setters forward
 * to it, and do nothing or return null when it is null. One constructor builds a new LineInfo with
 * empty text, size 22 and a dark color. The other adopts the caller's LineInfo as it is.
 */
package com.valnero.animation.widget.chat;

import android.text.TextUtils;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.UID;

/**
 * 文本气泡
 */
public class TextMessageInfo extends MessageInfo {

    private LineInfo lineInfo;

    public TextMessageInfo() {
        super(MESSAGE_TYPE_TEXT);
        setPopStyle(POP_STYLE_TEXT_DEFAULT);
        this.lineInfo = new LineInfo();
        lineInfo.setId("sid_" + UID.next());
        lineInfo.setTextColor("#292929");
        lineInfo.setTextSize(22);
        lineInfo.setStr("");
        lineInfo.setAlignX(0);
    }

    public LineInfo getLineInfo() {
        return lineInfo;
    }

    public String getText() {
        if (lineInfo != null) {
            return lineInfo.getStr();
        }
        return null;
    }

    /**
     * True for a null LineInfo and for text that is null or "", so a freshly built message counts
     * as empty.
     */
    public boolean isEmpty() {
        return lineInfo == null || TextUtils.isEmpty(lineInfo.getStr());
    }

    public void setLineInfo(LineInfo lineInfo) {
        this.lineInfo = lineInfo;
    }

    public void setLineMargin(float margin) {
        if (lineInfo != null) {
            lineInfo.setLineMargin(margin);
        }
    }

    public void setText(String text) {
        if (lineInfo != null) {
            lineInfo.setStr(text);
        }
    }

    public void setTextColor(String textColor) {
        if (lineInfo != null) {
            lineInfo.setTextColor(textColor);
        }
    }

    public void setTextSize(int textSize) {
        if (lineInfo != null) {
            lineInfo.setTextSize(textSize);
        }
    }

    public void setWordMargin(float margin) {
        if (lineInfo != null) {
            lineInfo.setWordMargin(margin);
        }
    }

    public TextMessageInfo(LineInfo lineInfo) {
        super(MESSAGE_TYPE_TEXT);
        setPopStyle(POP_STYLE_TEXT_DEFAULT);
        // Stores the given object itself without setting its id, color or size. A null argument
        // yields a message that reports empty.
        this.lineInfo = lineInfo;
    }
}
