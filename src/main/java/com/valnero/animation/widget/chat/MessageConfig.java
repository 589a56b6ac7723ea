/*
 * Holds the presets a role hands to its new messages. Only isSystem and isSelf are fixed at
 * construction; isSystem alone chooses the starting size, colour and bubble style, and the setters
 * may change all three afterwards.
 */
package com.valnero.animation.widget.chat;

import java.io.Serializable;

/**
 * How a role's new messages look: text size and colour, font and bubble style. System notices
 * start small and grey with the system bubble; the others as TextMessageInfo's defaults.
 */
public class MessageConfig implements Serializable {

    private final boolean isSystem;
    private final boolean isSelf;
    private int textSize;
    private String textColor;
    /**
     * This is the only style field whose default does not depend on isSystem: it starts empty for
     * every role.
     */
    private String fontPath = "";
    private int popStyle;

    public MessageConfig(boolean isSystem, boolean isSelf) {
        this.isSystem = isSystem;
        this.isSelf = isSelf;
        // For example, new MessageConfig(true, false) starts at size 18, colour #A3B0B9 and the
        // system bubble; isSelf has no effect on the defaults.
        if (isSystem) {
            textSize = 18;
            textColor = "#A3B0B9";
            popStyle = MessageInfo.POP_STYLE_SYSTEM;
        } else {
            textSize = 22;
            textColor = "#292929";
            popStyle = MessageInfo.POP_STYLE_TEXT_DEFAULT;
        }
    }

    public boolean isSystem() {
        return isSystem;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getPopStyle() {
        return popStyle;
    }

    public void setPopStyle(int popStyle) {
        this.popStyle = popStyle;
    }
}
