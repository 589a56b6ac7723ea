/*
 * A system message: fixes the type to MESSAGE_TYPE_SYSTEM and the style to POP_STYLE_SYSTEM. Its
 * text lives in a LineInfo built in the constructor with a grey color and size 18, and the setters
 * forward to that LineInfo.
 */
package com.valnero.animation.widget.chat;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.UID;

/**
 * 系统气泡
 */
public class SystemMessageInfo extends MessageInfo {

    private LineInfo lineInfo;

    public SystemMessageInfo() {
        // Starts with empty text; setText can fill it in later.
        this("");
    }

    public LineInfo getLineInfo() {
        return lineInfo;
    }

    public void setLineInfo(LineInfo lineInfo) {
        this.lineInfo = lineInfo;
    }

    public void setText(String text) {
        // After setLineInfo(null), this setter and the other setters do nothing.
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

    public SystemMessageInfo(String text) {
        super(MESSAGE_TYPE_SYSTEM);
        setPopStyle(POP_STYLE_SYSTEM);
        this.lineInfo = new LineInfo();
        lineInfo.setId("sid_" + UID.next());
        lineInfo.setTextColor("#A3B0B9");
        lineInfo.setTextSize(18);
        lineInfo.setStr(text);
        lineInfo.setAlignX(0);
    }
}
